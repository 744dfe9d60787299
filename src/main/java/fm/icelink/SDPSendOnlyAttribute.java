package fm.icelink;

/**
 * The "sendonly" flag attribute: Only sends media.
 */
public class SDPSendOnlyAttribute extends SDPAttribute
{
    public SDPSendOnlyAttribute()
    {
        super("sendonly", null);
    }
}

package fm.icelink;

/**
 * The "recvonly" flag attribute: Only receives media.
 */
public class SDPReceiveOnlyAttribute extends SDPAttribute
{
    public SDPReceiveOnlyAttribute()
    {
        super("recvonly", null);
    }
}

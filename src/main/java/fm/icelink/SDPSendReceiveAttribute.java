package fm.icelink;

/**
 * The "sendrecv" flag attribute: Sends and receives media.
 */
public class SDPSendReceiveAttribute extends SDPAttribute
{
    public SDPSendReceiveAttribute()
    {
        super("sendrecv", null);
    }
}

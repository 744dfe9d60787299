package fm.icelink;

/**
 * The "inactive" flag attribute: Neither sends nor receives media.
 */
public class SDPInactiveAttribute extends SDPAttribute
{
    public SDPInactiveAttribute()
    {
        super("inactive", null);
    }
}

package fm.icelink;

/**
 * The media types of the SDP media line (RFC 4566 section 5.14).
 */
public class SDPMediaType
{
    public static String getAudio()
    {
        return "audio";
    }

    public static String getVideo()
    {
        return "video";
    }

    public static String getText()
    {
        return "text";
    }

    public static String getApplication()
    {
        return "application";
    }

    public static String getMessage()
    {
        return "message";
    }
}

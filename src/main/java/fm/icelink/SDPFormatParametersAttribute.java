/*
 * Holds a format parameters line as a format token and the parameter text after it; fromValue
 * splits at the first space and getValue joins the two with one space.
 */
package fm.icelink;

/**
 * The format parameters attribute (RFC 4566 section 6): "fmtp:format parameters".
 */
public class SDPFormatParametersAttribute extends SDPAttribute
{
    private String _format;
    private String _formatSpecificParameters;

    public SDPFormatParametersAttribute(String format, String formatSpecificParameters)
    {
        super("fmtp", null);
        _format = format;
        _formatSpecificParameters = formatSpecificParameters;
    }

    public String getFormat()
    {
        return _format;
    }

    public String getFormatSpecificParameters()
    {
        return _formatSpecificParameters;
    }

    public String getValue()
    {
        return _format + " " + _formatSpecificParameters;
    }

    static SDPFormatParametersAttribute fromValue(String value)
    {
        value = value.trim();
        // Only the first space splits, so the parameters may themselves contain spaces.
        int space = value.indexOf(' ');
        if (space < 0)
        {
            // With no space the parameters are empty, and getValue then ends in a trailing space.
            return new SDPFormatParametersAttribute(value, "");
        }
        return new SDPFormatParametersAttribute(value.substring(0, space), value.substring(space + 1).trim());
    }
}

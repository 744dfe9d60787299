package fm.icelink;

/**
 * An SDP media line (RFC 4566 section 5.14):
 * "m=media port[/number-of-ports] proto fmt ...".
 */
public class SDPMedia
{
    private String _mediaType;
    private int _transportPort;
    private int _numberOfPorts;
    private String _transportProtocol;
    private String[] _formatDescriptions;

    public SDPMedia(String mediaType, int transportPort, String transportProtocol, String[] formatDescriptions)
    {
        _mediaType = mediaType;
        _transportPort = transportPort;
        _transportProtocol = transportProtocol;
        _formatDescriptions = (formatDescriptions == null) ? new String[0] : formatDescriptions;
    }

    /**
     * Gets the media type, e.g. "audio".
     */
    public String getMediaType()
    {
        return _mediaType;
    }

    public int getTransportPort()
    {
        return _transportPort;
    }

    public void setTransportPort(int value)
    {
        _transportPort = value;
    }

    /**
     * Gets the number of ports, or 0 when the line gives none.
     */
    public int getNumberOfPorts()
    {
        return _numberOfPorts;
    }

    public void setNumberOfPorts(int value)
    {
        _numberOfPorts = value;
    }

    /**
     * Gets the transport protocol, e.g. "RTP/SAVPF" or "DTLS/SCTP".
     */
    public String getTransportProtocol()
    {
        return _transportProtocol;
    }

    /**
     * Gets the media format descriptions (payload types for RTP).
     */
    public String[] getFormatDescriptions()
    {
        return _formatDescriptions;
    }

    /**
     * Writes the value of the media line, without its "m=" prefix.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(_mediaType).append(' ').append(_transportPort);
        if (_numberOfPorts > 0)
        {
            sb.append('/').append(_numberOfPorts);
        }
        sb.append(' ').append(_transportProtocol);
        for (String format : _formatDescriptions)
        {
            sb.append(' ').append(format);
        }
        return sb.toString();
    }

    /**
     * Parses the value of a media line, with or without its "m=" prefix.
     */
    public static SDPMedia parse(String s) throws Exception
    {
        s = s.trim();
        if (s.startsWith("m="))
        {
            s = s.substring(2);
        }
        String[] parts = SDPAttribute.splitWhitespace(s);
        if (parts.length < 3)
        {
            throw new Exception("Invalid SDP media line: " + s);
        }
        int port;
        int numberOfPorts = 0;
        int slash = parts[1].indexOf('/');
        if (slash >= 0)
        {
            port = Integer.parseInt(parts[1].substring(0, slash));
            numberOfPorts = Integer.parseInt(parts[1].substring(slash + 1));
        }
        else
        {
            port = Integer.parseInt(parts[1]);
        }
        String[] formats = new String[parts.length - 3];
        System.arraycopy(parts, 3, formats, 0, formats.length);

        SDPMedia media;
        if (parts[2].indexOf("SCTP") >= 0)
        {
            media = new SDPSctpMedia(parts[0], port, parts[2], formats.length > 0 ? formats[0] : null);
        }
        else if (parts[2].startsWith("RTP/") || parts[2].indexOf("/RTP/") >= 0)
        {
            int[] payloadTypes = new int[formats.length];
            for (int i = 0; i < formats.length; i++)
            {
                payloadTypes[i] = Integer.parseInt(formats[i]);
            }
            media = new SDPRtpAvpMedia(parts[0], port, parts[2], payloadTypes);
        }
        else
        {
            media = new SDPMedia(parts[0], port, parts[2], formats);
        }
        media.setNumberOfPorts(numberOfPorts);
        return media;
    }
}

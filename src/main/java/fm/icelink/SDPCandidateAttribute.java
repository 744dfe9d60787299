/*
 * Holds the fields of one ICE candidate line and converts them to and from the space-separated
 * value text. fromValue maps the fixed leading tokens by position, then reads the remaining tokens
 * as name/value pairs. raddr and rport go to their own fields, and any other pairs are kept as raw
 * extension text. getValue writes the fixed fields, then the related address and port, then the
 * extension text, so a parsed line is written back in that order.
 */
package fm.icelink;

/**
 * The ICE candidate attribute (RFC 5245 section 15.1):
 * "candidate:foundation component transport priority address port typ type [raddr a rport p]".
 */
public class SDPCandidateAttribute extends SDPAttribute
{
    private String _foundation;
    private int _componentId;
    /**
     * Defaults to "udp"; only fromValue sets another value, since the constructor takes no
     * protocol.
     */
    private String _protocol = "udp";
    private long _priority;
    private String _connectionAddress;
    private int _port;
    private String _candidateType;
    private String _relatedAddress;
    private int _relatedPort;
    private String _extensions;

    public SDPCandidateAttribute(String foundation, int componentId, long priority, String connectionAddress, int port, String candidateType, String relatedAddress, int relatedPort)
    {
        super("candidate", null);
        _foundation = foundation;
        _componentId = componentId;
        _priority = priority;
        _connectionAddress = connectionAddress;
        _port = port;
        _candidateType = candidateType;
        _relatedAddress = relatedAddress;
        _relatedPort = relatedPort;
    }

    public String getFoundation()
    {
        return _foundation;
    }

    public int getComponentId()
    {
        return _componentId;
    }

    /**
     * Gets the transport protocol, e.g. "udp".
     */
    public String getProtocol()
    {
        return _protocol;
    }

    public long getPriority()
    {
        return _priority;
    }

    public String getConnectionAddress()
    {
        return _connectionAddress;
    }

    public int getPort()
    {
        return _port;
    }

    public String getCandidateType()
    {
        return _candidateType;
    }

    public String getRelatedAddress()
    {
        return _relatedAddress;
    }

    public int getRelatedPort()
    {
        return _relatedPort;
    }

    public String getValue()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(_foundation).append(' ').append(_componentId).append(' ').append(_protocol).append(' ')
          .append(_priority).append(' ').append(_connectionAddress).append(' ').append(_port)
          .append(" typ ").append(_candidateType);
        // The raddr/rport pair is written only when a related address is set; the port then
        // follows even if it is 0.
        if (_relatedAddress != null)
        {
            sb.append(" raddr ").append(_relatedAddress).append(" rport ").append(_relatedPort);
        }
        if (_extensions != null)
        {
            sb.append(' ').append(_extensions);
        }
        return sb.toString();
    }

    static SDPCandidateAttribute fromValue(String value) throws Exception
    {
        String[] parts = splitWhitespace(value);
        // The length test runs first so parts[6] is only read when it exists; eight tokens is the
        // minimum, ending with the candidate type after "typ".
        if (parts.length < 8 || !parts[6].equals("typ"))
        {
            throw new Exception("Invalid SDP candidate attribute: " + value);
        }
        SDPCandidateAttribute attribute = new SDPCandidateAttribute(parts[0], Integer.parseInt(parts[1]), Long.parseLong(parts[3]), parts[4], Integer.parseInt(parts[5]), parts[7], null, 0);
        attribute._protocol = parts[2];
        StringBuilder extensions = new StringBuilder();
        // Tokens are taken two at a time from index 8; with an odd count the last token has no
        // partner and the loop ends before it. For "... typ host generation 0", i=8 reads
        // "generation" and "0" into the extensions.
        for (int i = 8; i + 1 < parts.length; i += 2)
        {
            if (parts[i].equals("raddr"))
            {
                attribute._relatedAddress = parts[i + 1];
            }
            else if (parts[i].equals("rport"))
            {
                attribute._relatedPort = Integer.parseInt(parts[i + 1]);
            }
            else
            {
                if (extensions.length() > 0)
                {
                    extensions.append(' ');
                }
                extensions.append(parts[i]).append(' ').append(parts[i + 1]);
            }
        }
        if (extensions.length() > 0)
        {
            attribute._extensions = extensions.toString();
        }
        return attribute;
    }
}

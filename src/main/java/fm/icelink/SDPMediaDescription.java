/*
 * Collects one media section: its media line, optional connection data, other lines kept as raw
 * text, and its attributes. toString writes the m= line, then i= lines, the c= line, the remaining
 * raw lines and finally each attribute as an a= line, each ended by CRLF. The attribute list is
 * locked on itself, and getMediaAttributes hands out a copied array, so toString iterates a
 * snapshot rather than the live list.
 */
package fm.icelink;

import java.util.ArrayList;

/**
 * An SDP media description (RFC 4566 section 5): a media line followed by its optional
 * information, connection, bandwidth and key lines and its attributes.
 */
public class SDPMediaDescription
{
    private SDPMedia _media;
    private SDPConnectionData _connectionData;
    /**
     * Lines keep their "x=" prefix; SDPMessage.parse adds every line of the section that is not
     * m=, a= or c=.
     */
    private ArrayList<String> _otherLines = new ArrayList<String>();
    private ArrayList<SDPAttribute> _mediaAttributes = new ArrayList<SDPAttribute>();

    public SDPMediaDescription(SDPMedia media)
    {
        _media = media;
    }

    public SDPMedia getMedia()
    {
        return _media;
    }

    public SDPConnectionData getConnectionData()
    {
        return _connectionData;
    }

    public void setConnectionData(SDPConnectionData value)
    {
        _connectionData = value;
    }

    public SDPAttribute[] getMediaAttributes()
    {
        synchronized (_mediaAttributes)
        {
            return _mediaAttributes.toArray(new SDPAttribute[0]);
        }
    }

    public void addMediaAttribute(SDPAttribute attribute)
    {
        synchronized (_mediaAttributes)
        {
            _mediaAttributes.add(attribute);
        }
    }

    public boolean removeMediaAttribute(SDPAttribute attribute)
    {
        synchronized (_mediaAttributes)
        {
            // Removes the first element equal to the argument and returns false when there is
            // none.
            return _mediaAttributes.remove(attribute);
        }
    }

    void addOtherLine(String line)
    {
        _otherLines.add(line);
    }

    /**
     * Writes the media description, each line ended by CRLF.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("m=").append(_media.toString()).append("\r\n");
        // i= comes before c=, b= and k= come after it (RFC 4566 section 5)
        for (String line : _otherLines)
        {
            if (line.startsWith("i="))
            {
                sb.append(line).append("\r\n");
            }
        }
        if (_connectionData != null)
        {
            sb.append("c=").append(_connectionData.toString()).append("\r\n");
        }
        // All raw lines other than i= keep their stored order here, after c=.
        for (String line : _otherLines)
        {
            if (!line.startsWith("i="))
            {
                sb.append(line).append("\r\n");
            }
        }
        for (SDPAttribute attribute : getMediaAttributes())
        {
            sb.append("a=").append(attribute.toString()).append("\r\n");
        }
        return sb.toString();
    }
}

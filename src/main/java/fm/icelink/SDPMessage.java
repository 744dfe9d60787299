/*
 * Models a whole session description. parse keeps the v=, o= and s= values until the first other
 * line, then builds the message and routes each later line. m= starts a media description; a= and
 * c= go to the current media description or, before any m=, to the session; other lines are stored
 * as raw text. toString writes the session lines in SDP order, filling in defaults for s= and t=,
 * then each media description. Session attributes and media descriptions are locked on their
 * lists, and the getters return copied arrays that toString iterates.
 */
package fm.icelink;

import java.util.ArrayList;

/**
 * An SDP session description (RFC 4566): session-level lines and attributes followed by
 * media descriptions. parse reads the text form; toString writes it, each line ended by CRLF.
 */
public class SDPMessage
{
    /**
     * Defaults to "0"; parse replaces it with the v= value.
     */
    private String _version = "0";
    private SDPOrigin _origin;
    private String _sessionName;
    private SDPConnectionData _connectionData;
    /**
     * t= and r= lines, kept with their prefixes.
     */
    private ArrayList<String> _timings = new ArrayList<String>();
    /**
     * Other session-level lines with their prefixes; toString writes them in three groups: b=
     * after c=, z= and k= after the timings, and all the rest before c=.
     */
    private ArrayList<String> _otherLines = new ArrayList<String>();
    private ArrayList<SDPAttribute> _sessionAttributes = new ArrayList<SDPAttribute>();
    private ArrayList<SDPMediaDescription> _mediaDescriptions = new ArrayList<SDPMediaDescription>();

    public SDPMessage(SDPOrigin origin, String sessionName)
    {
        _origin = origin;
        _sessionName = sessionName;
    }

    public String getVersion()
    {
        return _version;
    }

    public SDPOrigin getOrigin()
    {
        return _origin;
    }

    public String getSessionName()
    {
        return _sessionName;
    }

    public SDPConnectionData getConnectionData()
    {
        return _connectionData;
    }

    public void setConnectionData(SDPConnectionData value)
    {
        _connectionData = value;
    }

    public SDPAttribute[] getSessionAttributes()
    {
        synchronized (_sessionAttributes)
        {
            return _sessionAttributes.toArray(new SDPAttribute[0]);
        }
    }

    public void addSessionAttribute(SDPAttribute attribute)
    {
        synchronized (_sessionAttributes)
        {
            _sessionAttributes.add(attribute);
        }
    }

    public SDPMediaDescription[] getMediaDescriptions()
    {
        synchronized (_mediaDescriptions)
        {
            return _mediaDescriptions.toArray(new SDPMediaDescription[0]);
        }
    }

    public void addMediaDescription(SDPMediaDescription mediaDescription)
    {
        synchronized (_mediaDescriptions)
        {
            _mediaDescriptions.add(mediaDescription);
        }
    }

    /**
     * Writes the session description, each line ended by CRLF.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("v=").append(_version).append("\r\n");
        sb.append("o=").append(_origin.toString()).append("\r\n");
        // A null or empty name is written as "-", so the s= line always has a value.
        sb.append("s=").append(_sessionName == null || _sessionName.length() == 0 ? "-" : _sessionName).append("\r\n");
        // i= u= e= p= come before c=, b= after it
        for (String line : _otherLines)
        {
            if (!line.startsWith("b=") && !line.startsWith("z=") && !line.startsWith("k="))
            {
                sb.append(line).append("\r\n");
            }
        }
        if (_connectionData != null)
        {
            sb.append("c=").append(_connectionData.toString()).append("\r\n");
        }
        for (String line : _otherLines)
        {
            if (line.startsWith("b="))
            {
                sb.append(line).append("\r\n");
            }
        }
        // With no parsed timing lines "t=0 0" is written; otherwise the t= and r= lines come out
        // in stored order.
        if (_timings.size() == 0)
        {
            sb.append("t=0 0\r\n");
        }
        else
        {
            for (String timing : _timings)
            {
                sb.append(timing).append("\r\n");
            }
        }
        for (String line : _otherLines)
        {
            if (line.startsWith("z=") || line.startsWith("k="))
            {
                sb.append(line).append("\r\n");
            }
        }
        for (SDPAttribute attribute : getSessionAttributes())
        {
            sb.append("a=").append(attribute.toString()).append("\r\n");
        }
        for (SDPMediaDescription mediaDescription : getMediaDescriptions())
        {
            sb.append(mediaDescription.toString());
        }
        return sb.toString();
    }

    /**
     * Parses a session description. Lines may end in CRLF or LF.
     */
    public static SDPMessage parse(String s) throws Exception
    {
        if (s == null)
        {
            throw new Exception("SDP message cannot be null.");
        }
        SDPMessage message = null;
        SDPMediaDescription mediaDescription = null;
        String version = "0";
        SDPOrigin origin = null;
        String sessionName = null;
        ArrayList<String> pending = new ArrayList<String>();

        // Splits on LF with an optional CR before it, and trim also removes spaces around each
        // line.
        for (String line : s.split("\r?\n"))
        {
            line = line.trim();
            // Blank lines and lines without "=" as their second character are skipped silently.
            if (line.length() < 2 || line.charAt(1) != '=')
            {
                continue;
            }
            char type = line.charAt(0);
            String value = line.substring(2);

            // The message is built only at the first line that is not v=, o= or s=, since its
            // constructor needs the origin and session name; an o= line must have come before that
            // line.
            if (message == null)
            {
                if (type == 'v')
                {
                    version = value;
                    continue;
                }
                if (type == 'o')
                {
                    origin = SDPOrigin.parse(value);
                    continue;
                }
                if (type == 's')
                {
                    sessionName = value;
                    continue;
                }
                if (origin == null)
                {
                    throw new Exception("SDP message has no origin line before: " + line);
                }
                message = new SDPMessage(origin, sessionName);
                // The constructor takes no version, so the parsed one is set afterwards.
                message._version = version;
            }

            // mediaDescription tracks the section being read; each m= line replaces it, so later
            // a=, c= and other lines belong to the newest section.
            if (type == 'm')
            {
                mediaDescription = new SDPMediaDescription(SDPMedia.parse(value));
                message.addMediaDescription(mediaDescription);
            }
            else if (type == 'a')
            {
                SDPAttribute attribute = SDPAttribute.parse(value);
                if (mediaDescription == null)
                {
                    message.addSessionAttribute(attribute);
                }
                else
                {
                    mediaDescription.addMediaAttribute(attribute);
                }
            }
            else if (type == 'c')
            {
                if (mediaDescription == null)
                {
                    message.setConnectionData(SDPConnectionData.parse(value));
                }
                else
                {
                    mediaDescription.setConnectionData(SDPConnectionData.parse(value));
                }
            }
            else if (mediaDescription != null)
            {
                // Once an m= line has been read, every other line type, t= and r= included, is
                // stored as a raw line of the current media description.
                mediaDescription.addOtherLine(line);
            }
            else if (type == 't' || type == 'r')
            {
                message._timings.add(line);
            }
            else
            {
                message._otherLines.add(line);
            }
        }

        // Input made only of v=, o= and s= lines never builds the message in the loop; input with
        // no o= line, such as empty text, fails here.
        if (message == null)
        {
            if (origin == null)
            {
                throw new Exception("SDP message has no origin line.");
            }
            message = new SDPMessage(origin, sessionName);
            message._version = version;
        }
        return message;
    }
}

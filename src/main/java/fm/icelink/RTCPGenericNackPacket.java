/*
 * Keeps the generic NACK entries of a transport feedback packet with feedback message type 1, and
 * converts between that list and the FCI payload in 4-byte steps. deserializeFCI rebuilds the list
 * from the payload, and serializeFCI writes the list back as a fresh payload.
 */
package fm.icelink;

import java.util.ArrayList;

/**
 * An RTCP generic NACK packet (RFC 4585 section 6.2.1): transport layer feedback (RTPFB, packet
 * type 205) with FMT 1, whose FCI is a list of generic NACK entries.
 */
public class RTCPGenericNackPacket extends RTCPFeedbackPacket
{
    private ArrayList<RTCPFbGenericNack> _genericNACKs = new ArrayList<RTCPFbGenericNack>();

    public RTCPGenericNackPacket()
    {
        super(RTCPGenericNackPacket.getFeedbackMessageTypeByte());
    }

    public static byte getFeedbackMessageTypeByte()
    {
        return (byte)1;
    }

    public RTCPFbGenericNack[] getGenericNACKs()
    {
        return _genericNACKs.toArray(new RTCPFbGenericNack[0]);
    }

    public void addGenericNACK(RTCPFbGenericNack value)
    {
        _genericNACKs.add(value);
    }

    protected void deserializeFCI()
    {
        _genericNACKs.clear();
        byte[] fci = super.getFCIPayload();
        // Reads whole 4-byte entries only, so a 10-byte FCI gives two entries and its last 2 bytes
        // are ignored.
        for (int offset = 0; offset + 4 <= fci.length; offset += 4)
        {
            _genericNACKs.add(RTCPFbGenericNack.parseBytes(fci, offset));
        }
    }

    protected void serializeFCI()
    {
        // One 4-byte slot per entry, so three entries make a 12-byte FCI.
        byte[] fci = new byte[_genericNACKs.size() * 4];
        for (int i = 0; i < _genericNACKs.size(); i++)
        {
            System.arraycopy(_genericNACKs.get(i).getBytes(), 0, fci, i * 4, 4);
        }
        super.setFCIPayload(fci);
    }
}

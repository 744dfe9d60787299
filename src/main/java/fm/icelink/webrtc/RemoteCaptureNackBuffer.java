package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.DateExtensions;
import fm.HashMapExtensions;
import fm.Holder;
import fm.LongExtensions;
import fm.MathAssistant;
import fm.ParseAssistant;
import fm.icelink.RTCPFbGenericNack;
import fm.icelink.RTCPGenericNackPacket;
import fm.icelink.RTPPacket;

import java.util.ArrayList;
import java.util.HashMap;

class RemoteCaptureNackBuffer
{
    private RTPPacket[] _buffer;
    private int _length;
    private String _name;
    private long _sequenceNumberRolloverCounter = 0;
    private int _highestSequenceNumber = -1;
    private long _highestPacketIndex = 0;
    private long _timestampRolloverCounter = 0;
    private long _highestTimestamp = -1;
    private ArrayList<String> _recentTimestampsUsedToNack;
    private HashMap<String, String> _recentNackedPacketIndexes;
    private int _retransmissionTimeout;

    private long getLongTimestamp(long timestamp)
    {
        // allow the timestamp to either increase and roll over but
        // not decrease in magnitude without a reset.

        // set highest (used to determine rollover)
        if (_highestTimestamp == -1)
        {
            _highestTimestamp = timestamp;
            return timestamp;
        }

        // check if timestamp is decreasing
        long crc = 0;
        if (_highestTimestamp < 2147483648L)
        {
            if (timestamp - _highestTimestamp > 2147483648L)
            {
                // timestamp has decreased (because it's probably from before a rollover)
                crc = (_timestampRolloverCounter - 1) % 4294967296L;
            }
            else
            {
                // no rollover
                crc = _timestampRolloverCounter;
                _highestTimestamp = MathAssistant.max(_highestTimestamp, timestamp);
            }
        }
        else if (_highestTimestamp - 2147483648L > timestamp)
        {
            // timestamp has increased (because it's rollover)
            crc = (_timestampRolloverCounter + 1) % 4294967296L;
            _highestTimestamp = timestamp;
            _timestampRolloverCounter = crc;
        }
        else
        {
            // no rollover
            crc = _timestampRolloverCounter;
            _highestTimestamp = MathAssistant.max(_highestTimestamp, timestamp);
        }

        // return long timestamp
        long newTimestamp = (crc * 4294967296L) + (long)timestamp;
        return newTimestamp;
    }

    private RTPPacket getPacket(long packetIndex)
    {
        int bufferIndex = (int)(packetIndex % ArrayExtensions.getLength(_buffer));
        RTPPacket rtpPacket = _buffer[bufferIndex];
        if (rtpPacket != null && rtpPacket.getSequenceNumber() == packetIndex % 65536)
        {
            return rtpPacket;
        }
        else
        {
            return null;
        }
    }

    private long getPacketIndex(int sequenceNumber)
    {
        // allow the sequence number to either increase and roll over but never
        // decrease in magnitude during the session.

        // if this is the first packet, set the highest sequence number we've seen
        if (_highestSequenceNumber == -1)
        {
            _highestSequenceNumber = sequenceNumber;
            return sequenceNumber;
        }

        // check if sequence number is decreasing
        long crc = 0;
        if (_highestSequenceNumber < 32768)
        {
            if (sequenceNumber - _highestSequenceNumber > 32768)
            {
                // sequence number has decreased (because it's probably from before a rollover)
                crc = (_sequenceNumberRolloverCounter - 1) % 4294967296L;
            }
            else
            {
                // no rollover
                crc = _sequenceNumberRolloverCounter;
                _highestSequenceNumber = MathAssistant.max(_highestSequenceNumber, sequenceNumber);
            }
        }
        else if (_highestSequenceNumber - 32768 > sequenceNumber)
        {
            // sequence number has increased (because it's rollover)
            crc = (_sequenceNumberRolloverCounter + 1) % 4294967296L;
            _highestSequenceNumber = sequenceNumber;
            _sequenceNumberRolloverCounter = crc;
        }
        else
        {
            // no rollover
            crc = _sequenceNumberRolloverCounter;
            _highestSequenceNumber = MathAssistant.max(_highestSequenceNumber, sequenceNumber);
        }
        return (crc * 65536) + (long)sequenceNumber;
    }

    public int getLength()
    {
        return _length;
    }

    private void setLength(int value)
    {
        _length = value;
    }

    public String getName()
    {
        return _name;
    }

    private void setName(String value)
    {
        _name = value;
    }

    public int getRetransmissionTimeout()
    {
        return _retransmissionTimeout;
    }

    public void setRetransmissionTimeout(int value)
    {
        _retransmissionTimeout = value;
    }

    public RTPPacket read(int sequenceNumber, long contextTimestamp, Holder<RTCPGenericNackPacket> nackPacketOut) throws Exception
    {
        // get packet index
        long packetIndex = getPacketIndex(sequenceNumber);

        // if packet is ahead of what we've seen, return
        if (packetIndex > _highestPacketIndex)
        {
            nackPacketOut.setValue(null);
            return null;
        }

        // get packet
        RTPPacket rtpPacket = getPacket(packetIndex);
        if (rtpPacket != null)
        {
            // remove packet timestamp
            _recentTimestampsUsedToNack.remove(LongExtensions.toString(rtpPacket.getTimestamp()));

            // return packet
            nackPacketOut.setValue(null);
            return rtpPacket;
        }

        // if we nacked for this packet recently, return
        long nowTicks = DateExtensions.getTicks(DateExtensions.getUtcNow()) / 10000;
        String packetIndexString = LongExtensions.toString(packetIndex);
        if (_recentNackedPacketIndexes.containsKey(packetIndexString))
        {
            long lastNackSent = ParseAssistant.parseLongValue(HashMapExtensions.getItem(_recentNackedPacketIndexes).get(packetIndexString));
            if (lastNackSent > 0 && nowTicks - lastNackSent < getRetransmissionTimeout())
            {
                nackPacketOut.setValue(null);
                return null;
            }
        }

        // if we recorded a nack for this timestamp, return
        if (contextTimestamp != -1)
        {
            String timestampString = LongExtensions.toString(contextTimestamp);
            if (_recentTimestampsUsedToNack.contains(timestampString))
            {
                // return null
                nackPacketOut.setValue(null);
                return rtpPacket;
            }
            else
            {
                // record we used this timestamp
                _recentTimestampsUsedToNack.add(timestampString);
            }
        }

        // build NACK request
        _recentNackedPacketIndexes.put(packetIndexString, LongExtensions.toString(nowTicks));
        long offset = _highestPacketIndex - packetIndex;
        nackPacketOut.setValue(new RTCPGenericNackPacket());
        RTCPFbGenericNack nackValue = new RTCPFbGenericNack();
        nackValue.setPacketId(sequenceNumber);
        for (int i = 1; i <= 16; i++)
        {
            if (offset > i)
            {
                nackValue.setLostPacketIdPlus(i, getPacket(packetIndex + i) == null);
            }
        }
        nackPacketOut.getValue().addGenericNACK(nackValue);

        // return null
        return null;
    }

    public boolean write(RTPPacket rtpPacket)
    {
        // get buffer index
        long packetIndex = getPacketIndex(rtpPacket.getSequenceNumber());
        int bufferIndex = (int)packetIndex % ArrayExtensions.getLength(_buffer);

        // if we have a packet at this index that's newer, return
        RTPPacket oldPacket = _buffer[bufferIndex];
        if (oldPacket != null && getLongTimestamp(oldPacket.getTimestamp()) > getLongTimestamp(rtpPacket.getTimestamp()))
        {
            return false;
        }

        // write packet, update highest packet index
        _buffer[bufferIndex] = rtpPacket;
        _highestPacketIndex = MathAssistant.max(_highestPacketIndex, packetIndex);

        return true;
    }

    public RemoteCaptureNackBuffer(String name, int length)
    {
        setName(name);
        setLength(length);
        _buffer = new RTPPacket[length];
        _recentTimestampsUsedToNack = new ArrayList<String>();
        _recentNackedPacketIndexes = new HashMap<String, String>();
    }
}

package fm.icelink.webrtc;

import fm.ArrayListExtensions;
import fm.DateExtensions;
import fm.DoubleFunction;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.icelink.CompareResult;
import fm.icelink.RTPPacket;
import fm.icelink.Sort;

import java.util.ArrayList;

class RemoteCaptureJitterBuffer
{
    private int _clockRate;
    private int _length;
    private int _maxLength;
    private int _minLength;
    private String _name;

    private ArrayList<RTPPacket> _buffer = new ArrayList<RTPPacket>();
    private int _lastReturnedSequenceNumber = -1;
    private long _lastIncreaseTimestamp = -1;

    // basic adaptation algorithm
    //
    // increases buffer length by ten milliseconds whenever a late packet
    // arrives. this is not an estimate of the actual time that the packet
    // was late for but rather an increase until observed packets stop being
    // late. increases are limited to one per interval (in ticks, so one
    // second) to prevent increasing the buffer length by a very large amount
    // if many packets are late because of the same issue.
    private int _increaseMillis = 10;
    private int _minIncreaseInterval = 10000000;

    // because we are working in units of milliseconds, we need a way to
    // deal with the RTP timestamp rolling over. we track the highest
    // timestamp seen and a rollover counter, and use them to generate
    // the long-form timestamp.
    private long _timestampRolloverCounter = 0;
    private long _highestTimestamp = -1;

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

    private int getDeltaMillis()
    {
        // return if empty
        if (ArrayListExtensions.getCount(_buffer) == 0)
        {
            return -1;
        }

        // calculate
        int deltaMillis = (int)(((getLongTimestamp(ArrayListExtensions.getItem(_buffer).get(ArrayListExtensions.getCount(_buffer) - 1).getTimestamp()) - getLongTimestamp(ArrayListExtensions.getItem(_buffer).get(0).getTimestamp())) * 1000) / getClockRate());

        // if < 0, the remote timestamps were reset
        if (deltaMillis < 0)
        {
            Log.debug("Timestamp reset detected on the remote stream.");
            return getLength() + 1;
        }
        else
        {
            return deltaMillis;
        }
    }

    private boolean canIncreaseLength()
    {
        return (_lastIncreaseTimestamp == -1 || DateExtensions.getTicks(DateExtensions.getUtcNow()) - _lastIncreaseTimestamp > _minIncreaseInterval);
    }

    private CompareResult compareSequenceNumbers(RTPPacket rtpPacket1, RTPPacket rtpPacket2)
    {
        int delta = RTPPacket.getSequenceNumberDelta(rtpPacket1.getSequenceNumber(), rtpPacket2.getSequenceNumber());
        if (delta > 0)
        {
            return CompareResult.Positive;
        }
        else if (delta < 0)
        {
            return CompareResult.Negative;
        }
        else
        {
            return CompareResult.Equal;
        }
    }

    private void increaseLength()
    {
        int newLength = MathAssistant.min(getLength() + _increaseMillis, getMaxLength());
        if (newLength != getLength())
        {
            Log.infoFormat("Increasing {0} jitter buffer length to {1} ms.", new String[] { getName(), IntegerExtensions.toString(newLength) });
            setLength(newLength);
        }
        _lastIncreaseTimestamp = DateExtensions.getTicks(DateExtensions.getUtcNow());
    }

    public int getClockRate()
    {
        return _clockRate;
    }

    private void setClockRate(int value)
    {
        _clockRate = value;
    }

    public int getLength()
    {
        return _length;
    }

    private void setLength(int value)
    {
        _length = value;
    }

    public int getMaxLength()
    {
        return _maxLength;
    }

    private void setMaxLength(int value)
    {
        _maxLength = value;
    }

    public int getMinLength()
    {
        return _minLength;
    }

    private void setMinLength(int value)
    {
        _minLength = value;
    }

    public String getName()
    {
        return _name;
    }

    private void setName(String value)
    {
        _name = value;
    }

    public RTPPacket[] pull()
    {
        // generate result
        ArrayList<RTPPacket> oldPackets = new ArrayList<RTPPacket>();

        // while the difference between the lowest and highest RTP timestamp
        // in the buffer is greater than the buffer duration...
        while (getDeltaMillis() > getLength())
        {
            RTPPacket nextPacket = ArrayListExtensions.getItem(_buffer).get(0);
            _lastReturnedSequenceNumber = nextPacket.getSequenceNumber();
            oldPackets.add(nextPacket);
            ArrayListExtensions.removeAt(_buffer, 0);
        }

        return oldPackets.toArray(new RTPPacket[0]);
    }

    public boolean push(RTPPacket rtpPacket)
    {
        // if we've already returned a packet with a more recent
        // sequence number, immediately return. because we return packets right
        // after the duration of the jitter buffer is exceeded (which leads to
        // minimal latency), there is a possibility that an incoming packet
        // would already be expected to be returned, which means it is
        // always late.
        if (_lastReturnedSequenceNumber != -1 && RTPPacket.getSequenceNumberDelta(rtpPacket.getSequenceNumber(), _lastReturnedSequenceNumber) <= 0)
        {
            // we do try to glide the jitter buffer length upwards as
            // late packets arrive (e.g. when there are short bursts
            // of packet loss).
            if (canIncreaseLength())
            {
                increaseLength();
            }
            return false;
        }

        // add packet
        _buffer.add(rtpPacket);

        // sort packets by sequence number (intentionally not by RTP
        // timestamp). this means that the last packet in the list should
        // always have the newest timestamp.
        Sort.quickSort(_buffer, new DoubleFunction<RTPPacket, RTPPacket, CompareResult>()
            {
                public CompareResult invoke(RTPPacket packet1, RTPPacket packet2)
                {
                    try
                    {
                        return compareSequenceNumbers(packet1, packet2);
                    }
                    catch (Exception ex)
                    {
                        return null;
                    }
                }
            }
        );

        return true;
    }

    public RemoteCaptureJitterBuffer(String name, int clockRate, int defaultLength, int maxLength)
    {
        setName(name);
        setLength(defaultLength);
        setMaxLength(maxLength);
        setClockRate(clockRate);
    }
}

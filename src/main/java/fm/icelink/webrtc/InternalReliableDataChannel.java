/*
 * Pairs a ReliableDataChannel with its SCTP channel index, its current ReliableChannelState and a
 * list of ReliableMessage objects waiting to be sent. It has no logic of its own: every field can
 * be changed through its setter, and the constructor always starts with an empty outgoing buffer.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;

class InternalReliableDataChannel
{
    public ReliableDataChannel getChannelInfo()
    {
        return _channelInfo;
    }
    private ReliableDataChannel _channelInfo;

    /**
     * Returns the live list, not a copy, so callers change the buffer directly. Nothing here locks
     * it.
     */
    public ArrayList<ReliableMessage> getOutgoingBuffer()
    {
        return _outgoingBuffer;
    }
    private ArrayList<ReliableMessage> _outgoingBuffer;

    public int getSCTPChannelIndex()
    {
        return _sctpChannelIndex;
    }
    private int _sctpChannelIndex;

    public ReliableChannelState getState()
    {
        return _state;
    }
    private ReliableChannelState _state;

    public InternalReliableDataChannel(int sctpChannelIndex, ReliableChannelState state, ReliableDataChannel channelInfo)
    {
        setSCTPChannelIndex(sctpChannelIndex);
        setState(state);
        setChannelInfo(channelInfo);

        // Always a new empty list, so each channel owns its own buffer.
        setOutgoingBuffer(new ArrayList<ReliableMessage>());
    }

    public void setChannelInfo(ReliableDataChannel value)
    {
        _channelInfo = value;
    }

    public void setOutgoingBuffer(ArrayList<ReliableMessage> value)
    {
        _outgoingBuffer = value;
    }

    public void setSCTPChannelIndex(int value)
    {
        _sctpChannelIndex = value;
    }

    public void setState(ReliableChannelState value)
    {
        _state = value;
    }
}

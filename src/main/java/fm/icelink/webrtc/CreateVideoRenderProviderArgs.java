package fm.icelink.webrtc;

import fm.Dynamic;

public class CreateVideoRenderProviderArgs extends Dynamic
{
    private String _peerId;
    private Object _peerState;

    /**
    * Gets the peer ID of the the peer.
    */
    public String getPeerId()
    {
      return _peerId;
    }
    void setPeerId(String value)
    {
      _peerId = value;
    }

    /**
    * Gets the peer state of the peer.
    */
    public Object getPeerState()
    {
      return _peerState;
    }
    void setPeerState(Object value)
    {
      _peerState = value;
    }
}

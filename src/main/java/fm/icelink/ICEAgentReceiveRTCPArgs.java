/*
 * Carries the details of a received batch of RTCP packets: the packets themselves, the media
 * stream with its media index, and a stream index. Getters are public but setters are
 * package-private, so only code in fm.icelink fills it in.
 */
package fm.icelink;

import fm.Dynamic;

class ICEAgentReceiveRTCPArgs extends Dynamic {
  
  //
  // Fields
  //

  private int _mediaIndex;
  public int getMediaIndex() {
    return _mediaIndex;
  }
  
  private ICEMediaStream _mediaStream;
  public ICEMediaStream getMediaStream() {
    return _mediaStream;
  }
  
  private RTCPPacket[] _packets;
  public RTCPPacket[] getPackets() {
    return _packets;
  }
  
  private int _streamIndex;
  public int getStreamIndex() {
    return _streamIndex;
  }
  
  //
  // Constructors
  //

  public ICEAgentReceiveRTCPArgs()
  {
    super();
  }

  //
  // Methods
  //

  void setMediaIndex(int value) {
    _mediaIndex = value;
  }
  
  void setMediaStream(ICEMediaStream value) {
    _mediaStream = value;
  }
  
  void setPackets(RTCPPacket[] value) {
    // Keeps the caller's array reference itself, so later changes to that array show through
    // getPackets.
    _packets = value;
  }
  
  void setStreamIndex(int value) {
    _streamIndex = value;
  }
}

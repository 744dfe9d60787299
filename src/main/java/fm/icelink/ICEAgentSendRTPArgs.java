/*
 * Carries the details of one outgoing RTP packet: the packet, its media format, the media stream
 * with its media index, and a stream index. Unlike the RTCP receive arguments, it holds a single
 * packet rather than an array. Setters are package-private, so only fm.icelink code fills it in.
 */
package fm.icelink;

import fm.Dynamic;

class ICEAgentSendRTPArgs extends Dynamic {
  
  //
  // Fields
  //

  private ICEMediaFormat _mediaFormat;
  public ICEMediaFormat getMediaFormat() {
    return _mediaFormat;
  }
  
  private int _mediaIndex;
  public int getMediaIndex() {
    return _mediaIndex;
  }
  
  private ICEMediaStream _mediaStream;
  public ICEMediaStream getMediaStream() {
    return _mediaStream;
  }
  
  private RTPPacket _packet;
  public RTPPacket getPacket() {
    return _packet;
  }
  
  private int _streamIndex;
  public int getStreamIndex() {
    return _streamIndex;
  }
  
  //
  // Constructors
  //

  public ICEAgentSendRTPArgs()
  {
    super();
  }

  //
  // Methods
  //

  void setMediaFormat(ICEMediaFormat value) {
    _mediaFormat = value;
  }
  
  void setMediaIndex(int value) {
    _mediaIndex = value;
  }
  
  void setMediaStream(ICEMediaStream value) {
    _mediaStream = value;
  }
  
  void setPacket(RTPPacket value) {
    _packet = value;
  }
  
  void setStreamIndex(int value) {
    _streamIndex = value;
  }
}

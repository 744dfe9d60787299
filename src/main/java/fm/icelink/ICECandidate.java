/*
 * Abstract base for candidates that extends TransportAddress with ICE data: component ID, media
 * type and stream index, priority, base-candidate details, credentials, role, and callback hooks
 * installed by the owner. calculatePriority combines type preference, local preference and
 * component ID into one number, and setPriority(byte, int) first shifts the type preference by
 * whether the base address is private. fromSDPCandidateAttribute picks the concrete subclass from
 * the SDP candidate type. toSDPCandidateAttribute goes the other way, filling the related address
 * from the base or, for relayed candidates, from the mapped address. The foundation is a hex MD5
 * of type, base IP and server address, so subclasses must supply getServerAddress.
 */
package fm.icelink;

import fm.Action3;
import fm.Action4;
import fm.BitAssistant;
import fm.DoubleFunction;
import fm.EmptyAction;
import fm.Global;
import fm.IntegerExtensions;
import fm.LongExtensions;
import fm.NullableInteger;
import fm.SingleAction;
import fm.SingleFunction;

/**
 * 
 *  Represents an arbitrary ICE candidate.
 * 

 */
abstract class ICECandidate extends TransportAddress {
  
  //
  // Fields
  //

  private SingleFunction<ICECandidatePair, ICECandidatePair> _findMatchingCandidatePair;
  /**
   * The callback fields below are installed by the owner; in this class only OnLearnedCandidate is
   * invoked, through raiseLearnedCandidate.
   */
  SingleFunction<ICECandidatePair, ICECandidatePair> getFindMatchingCandidatePair() {
    return _findMatchingCandidatePair;
  }
  void setFindMatchingCandidatePair(SingleFunction<ICECandidatePair, ICECandidatePair> value) {
    _findMatchingCandidatePair = value;
  }
  
  private SingleAction<ICECandidatePair> _onValidPairFound;
  SingleAction<ICECandidatePair> getOnValidPairFound() {
    return _onValidPairFound;
  }
  void setOnValidPairFound(SingleAction<ICECandidatePair> value) {
    _onValidPairFound = value;
  }
  
  /**
   * Filled only by updateFromBaseCandidate; while it is null, setPriority treats the base as
   * private.
   */
  private String _baseCandidateIPAddress;
  /**
   * 
   *  Gets the base candidate IP address.
   * 

   */
  public String getBaseCandidateIPAddress() {
    return _baseCandidateIPAddress;
  }
  private void setBaseCandidateIPAddress(String value) {
    _baseCandidateIPAddress = value;
  }
  
  private int _baseCandidatePort;
  /**
   * 
   *  Gets the base candidate port.
   * 

   */
  public int getBaseCandidatePort() {
    return _baseCandidatePort;
  }
  private void setBaseCandidatePort(int value) {
    _baseCandidatePort = value;
  }
  
  private String _baseCandidateString;
  /**
   * 
   *  Gets the base candidate string.
   * 

   */
  public String getBaseCandidateString() {
    return _baseCandidateString;
  }
  private void setBaseCandidateString(String value) {
    _baseCandidateString = value;
  }
  
  private boolean _closing;
  /**
   * 
   *  Gets whether the candidate is currently closing.
   * 

   */
  boolean getClosing() {
    return _closing;
  }
  void setClosing(boolean value) {
    _closing = value;
  }
  
  private String _cname;
  /**
   * 
   *  Gets the candidate CNAME.
   * 

   */
  String getCname() {
    return _cname;
  }
  void setCname(String value) {
    _cname = value;
  }
  
  /**
   * Fixed by the constructor because the setter is private; calculatePriority rejects values
   * outside 1 to 256.
   */
  private int _componentId;
  /**
   * 
   *  Gets the candidate component ID.
   * 

   */
  int getComponentId() {
    return _componentId;
  }
  private void setComponentId(int value) {
    _componentId = value;
  }
  
  private boolean _disableKeepAliveThread;
  /**
   * 
   *  Gets whether the candidate keep-alive thread is disabled.
   * 

   */
  boolean getDisableKeepAliveThread() {
    return _disableKeepAliveThread;
  }
  void setDisableKeepAliveThread(boolean value) {
    _disableKeepAliveThread = value;
  }
  
  /**
   * 
   *  Gets the candidate foundation.
   * 

   */
  public String getFoundation() throws Exception {
    // Joins type, base IP and server address with a pipe, using "-" when there is no server, so
    // candidates that agree on all three get the same foundation.
    TransportAddress serverAddress = getServerAddress();
    String concat = fm.StringExtensions.format("{0}|{1}|{2}", SDPCandidateType.getCandidateTypeForCandidate(this), getBaseCandidateIPAddress(), serverAddress != null ? serverAddress.toString() : "-");
    return BitAssistant.getHexString(Crypto.getMd5Hash(concat));
  }
  
  private SingleAction<ICECandidate> _onLearnedCandidate;
  SingleAction<ICECandidate> getOnLearnedCandidate() {
    return _onLearnedCandidate;
  }
  void setOnLearnedCandidate(SingleAction<ICECandidate> value) {
    _onLearnedCandidate = value;
  }
  
  private EmptyAction _onNominatedPairFound;
  EmptyAction getOnNominatedPairFound() {
    return _onNominatedPairFound;
  }
  void setOnNominatedPairFound(EmptyAction value) {
    _onNominatedPairFound = value;
  }
  
  private SingleAction<ICECandidatePair> _onRelayFailure;
  SingleAction<ICECandidatePair> getOnRelayFailure() {
    return _onRelayFailure;
  }
  void setOnRelayFailure(SingleAction<ICECandidatePair> value) {
    _onRelayFailure = value;
  }
  
  private Action3<byte[], ICECandidate, TransportAddress> _onData;
  Action3<byte[], ICECandidate, TransportAddress> getOnData() {
    return _onData;
  }
  void setOnData(Action3<byte[], ICECandidate, TransportAddress> value) {
    _onData = value;
  }
  
  private Action4<STUNMessage, ICECandidate, TransportAddress, Boolean> _onSTUNRequest;
  Action4<STUNMessage, ICECandidate, TransportAddress, Boolean> getOnSTUNRequest() {
    return _onSTUNRequest;
  }
  void setOnSTUNRequest(Action4<STUNMessage, ICECandidate, TransportAddress, Boolean> value) {
    _onSTUNRequest = value;
  }
  
  private Action3<STUNMessage, ICECandidate, TransportAddress> _onSTUNResponse;
  Action3<STUNMessage, ICECandidate, TransportAddress> getOnSTUNResponse() {
    return _onSTUNResponse;
  }
  void setOnSTUNResponse(Action3<STUNMessage, ICECandidate, TransportAddress> value) {
    _onSTUNResponse = value;
  }
  
  private SingleAction<ICESendRequestArgs> _onSendRequest;
  SingleAction<ICESendRequestArgs> getOnSendRequest() {
    return _onSendRequest;
  }
  void setOnSendRequest(SingleAction<ICESendRequestArgs> value) {
    _onSendRequest = value;
  }
  
  private SingleAction<ICESendResponseArgs> _onSendResponse;
  SingleAction<ICESendResponseArgs> getOnSendResponse() {
    return _onSendResponse;
  }
  void setOnSendResponse(SingleAction<ICESendResponseArgs> value) {
    _onSendResponse = value;
  }
  
  private int _mediaStreamIndex;
  int getMediaStreamIndex() {
    return _mediaStreamIndex;
  }
  private void setMediaStreamIndex(int value) {
    _mediaStreamIndex = value;
  }
  
  private DoubleFunction<String, Integer, ICECandidate> _findMatchingLocalCandidate;
  DoubleFunction<String, Integer, ICECandidate> getFindMatchingLocalCandidate() {
    return _findMatchingLocalCandidate;
  }
  void setFindMatchingLocalCandidate(DoubleFunction<String, Integer, ICECandidate> value) {
    _findMatchingLocalCandidate = value;
  }
  
  private String _password;
  String getPassword() {
    return _password;
  }
  void setPassword(String value) {
    _password = value;
  }
  
  /**
   * Zero until a setPriority overload runs; fromSDPCandidateAttribute copies it straight from the
   * attribute.
   */
  private long _priority;
  /**
   * 
   *  Gets the ICE represented priority of this candidate.
   * 

   */
  public long getPriority() {
    return _priority;
  }
  
  /**
   * 
   *  Gets a key identifying the candidate address together with its base.
   * 

   */
  public String getRedundancyKey() {
    // Two candidates share a key only when address, port and base string all match; the base
    // string comes from the base candidate's toString, which includes its priority.
    return fm.StringExtensions.format("{0}:{1} BASE {2}", super.getIPAddress(), IntegerExtensions.toString(Integer.valueOf(super.getPort())), getBaseCandidateString());
  }
  
  private ICEAgentRole _role;
  ICEAgentRole getRole() {
    return _role;
  }
  void setRole(ICEAgentRole value) {
    _role = value;
  }
  
  private String _sdpMediaType;
  String getSdpMediaType() {
    return _sdpMediaType;
  }
  private void setSdpMediaType(String value) {
    _sdpMediaType = value;
  }
  
  private long _tieBreaker;
  long getTieBreaker() {
    return _tieBreaker;
  }
  void setTieBreaker(long value) {
    _tieBreaker = value;
  }
  
  private String _username;
  String getUsername() {
    return _username;
  }
  void setUsername(String value) {
    _username = value;
  }
  
  //
  // Constructors
  //

  public ICECandidate(String address, int port, int componentId, String sdpMediaType, int mediaStreamIndex) {
    // Address and port go to TransportAddress; component, media type and stream index have private
    // setters, so they keep the values given here.
    super(address, port);
    setComponentId(componentId);
    setSdpMediaType(sdpMediaType);
    setMediaStreamIndex(mediaStreamIndex);
  }

  //
  // Methods
  //

  /**
   * 
   *  Calculates the priority to use for an ICE candidate.
   * 
   *  @param typePreference A value between 0 and 126 inclusive, 126
   *      meaning highest preference.
   *  @param localPreference The local preference.
   *  @param componentId ID of the associated component
   *      (must be 1 to 256 inclusive).
   * 

   */
  public static long calculatePriority(byte typePreference, int localPreference, int componentId) throws Exception {
    // Both range checks run before any arithmetic, so out-of-range input throws instead of
    // producing a priority.
    if (typePreference > 126 || typePreference < 0) {
      throw new Exception("typePreference must be an integer from 0 to 126 inclusive.");
    }
    if (componentId < 1 || componentId > 256) {
      throw new Exception("componentId must be an integer from 1 to 256 inclusive.");
    }

    // Type preference fills the top bits (times 2^24), local preference the middle (times 2^8),
    // and 256 minus the component ID the low byte. Example: 126, 65535 and 1 give 2113929216 +
    // 16776960 + 255 = 2130706431. The sum is computed in int before widening to long.
    long priority = typePreference * 16777216 + localPreference * 256 + (256 - componentId);

    // A negative sum is returned as 0; it comes from a negative localPreference or from one large
    // enough to wrap the int arithmetic.
    if (priority >= 0) {
      return priority;
    }
    else {
      return (long)(0);
    }
  }
  
  /**
   * 
   *  Create an ICE candidate from an SDP one.
   * 

   */
  public static ICECandidate fromSDPCandidateAttribute(SDPCandidateAttribute attribute, ICEComponent component) throws Exception {
    // The candidate type decides the subclass; related address and port become the base for
    // reflexive types and the mapped address for relayed ones.
    ICECandidate candidate;

    if (Global.equals(attribute.getCandidateType(), SDPCandidateType.getHost())) {
      candidate = new ICEUdpHostCandidate(attribute.getConnectionAddress(), attribute.getPort(), component.getId(), component.getSdpMediaType(), component.getMediaStreamIndex());
    }
    else if (Global.equals(attribute.getCandidateType(), SDPCandidateType.getServerReflexive())) {
      candidate = new ICEUdpServerReflexiveCandidate(attribute.getConnectionAddress(), attribute.getPort(), component.getId(), component.getSdpMediaType(), component.getMediaStreamIndex(), new ICEUdpHostCandidate(attribute.getRelatedAddress(), attribute.getRelatedPort(), component.getId(), component.getSdpMediaType(), component.getMediaStreamIndex()), new TransportAddress("127.0.0.1", 3478));
    }
    else if (Global.equals(attribute.getCandidateType(), SDPCandidateType.getPeerReflexive())) {
      candidate = new ICEUdpPeerReflexiveCandidate(attribute.getConnectionAddress(), attribute.getPort(), component.getId(), component.getSdpMediaType(), component.getMediaStreamIndex(), new ICEUdpHostCandidate(attribute.getRelatedAddress(), attribute.getRelatedPort(), component.getId(), component.getSdpMediaType(), component.getMediaStreamIndex()));
    }
    else if (Global.equals(attribute.getCandidateType(), SDPCandidateType.getRelayed())) {
      // The related address and port become the mapped address, which toSDPCandidateAttribute
      // reads back as the related address.
      candidate = new ICEUdpRelayedCandidate(attribute.getConnectionAddress(), attribute.getPort(), component.getId(), component.getSdpMediaType(), component.getMediaStreamIndex(), null, new TransportAddress(attribute.getRelatedAddress(), attribute.getRelatedPort()), new TransportAddress("127.0.0.1", 3478), 0, null, null, null, null);
    }
    else {
      // Any other type string ends here with an exception.
      throw new Exception("Only host, server reflexive, peer reflexive, and relayed candidates are supported by ICE.");
    }

    // The priority is taken verbatim from the attribute rather than recomputed through
    // calculatePriority.
    candidate.setPriority(attribute.getPriority());
    return candidate;
  }
  
  public void raiseLearnedCandidate(ICECandidate candidate){
    // Requires OnLearnedCandidate to be set; with a null callback this throws
    // NullPointerException.
    getOnLearnedCandidate().invoke(candidate);
  }

  /**
   * getFoundation writes a null result as "-".
   */
  public abstract TransportAddress getServerAddress();

  /**
   * 
   *  Converts the ICE candidate to a Candidate.
   * 

   */
  public Candidate toCandidate() throws Exception {
    Candidate candidate = new Candidate();
    // The SDP media index is always this candidate's media stream index.
    candidate.setSdpMediaIndex(new NullableInteger(getMediaStreamIndex()));
    candidate.setSdpCandidateAttribute(toSDPCandidateAttribute().toString());

    return candidate;
  }
  
  /**
   * 
   *  Converts an ICE candidate to an SDP one.
   * 

   */
  public static SDPCandidateAttribute toSDPCandidateAttribute(ICECandidate candidate) throws Exception {
    String candidateTypeForCandidate = SDPCandidateType.getCandidateTypeForCandidate(candidate);

    // Host candidates keep these defaults, a null address and port 0; only reflexive and relayed
    // types overwrite them.
    String relatedAddress = null;
    int relatedPort = 0;

    if (Global.equals(candidateTypeForCandidate, SDPCandidateType.getServerReflexive()) || Global.equals(candidateTypeForCandidate, SDPCandidateType.getPeerReflexive())) {
      relatedAddress = candidate.getBaseCandidateIPAddress();
      relatedPort = candidate.getBaseCandidatePort();
    }
    else if (Global.equals(candidateTypeForCandidate, SDPCandidateType.getRelayed())) {
      // The cast assumes that any candidate typed as relay is an ICEUdpRelayedCandidate; its
      // related address is the mapped address, not the base.
      ICEUdpRelayedCandidate relayedCandidate = (ICEUdpRelayedCandidate)(candidate);
      relatedAddress = relayedCandidate.getMappedAddress().getIPAddress();
      relatedPort = relayedCandidate.getMappedAddress().getPort();
    }

    return new SDPCandidateAttribute(candidate.getFoundation(), candidate.getComponentId(), candidate.getPriority(), candidate.getIPAddress(), candidate.getPort(), candidateTypeForCandidate, relatedAddress, relatedPort);
  }
  
  /**
   * 
   *  Converts the ICE candidate to an SDP one.
   * 

   */
  public SDPCandidateAttribute toSDPCandidateAttribute() throws Exception {
    return ICECandidate.toSDPCandidateAttribute(this);
  }
  
  /**
   * 
   *  Gets a string representation of the object.
   *  <returns>A string representation of the object.</returns>
   * 

   */
  public String toString() {
    String type;

    // Host maps to "private", relay stays "relay", and any other type, such as server reflexive,
    // becomes "public". If the type lookup throws, "Unknown" is used instead. Example: a
    // server-reflexive candidate with priority 1694498815 prints as its address followed by
    // "(public, priority 1694498815)".
    try {
      type = SDPCandidateType.getCandidateTypeForCandidate(this);
      if (Global.equals(type, "host")) {
        type = "private";
      }
      else if (!Global.equals(type, "relay")) {
        type = "public";
      }
    }
    catch (Exception ex) {
      type = "Unknown";
    }

    return fm.StringExtensions.format("{0} ({1}, priority {2})", super.toString(), type, LongExtensions.toString(getPriority()));
  }
  
  public void updateFromBaseCandidate(ICECandidate baseCandidate) {
    // A null base is ignored and leaves any earlier base values in place.
    if (baseCandidate != null) {
      setBaseCandidateIPAddress(baseCandidate.getIPAddress());
      setBaseCandidatePort(baseCandidate.getPort());
      // This string captures the base's priority at this moment, so later priority changes on the
      // base do not reach getRedundancyKey.
      setBaseCandidateString(baseCandidate.toString());
    }
  }
  
  /**
   * 
   * 
   *  Set the ICE candidate priority.
   * 

   */
  public void setPriority(byte preference, int localPreference) throws Exception {
    // preference is the type preference, shifted by 36 toward the range that matches the base
    // address before the priority is computed.
    int localPreference2 = (int)(preference);
    // A missing base IP counts as private, as does one that TransportAddress.isPrivate accepts.
    boolean priorityPrivate = ((getBaseCandidateIPAddress() != null && TransportAddress.isPrivate(getBaseCandidateIPAddress())) || getBaseCandidateIPAddress() == null);

    // Examples: 126 with a public base becomes 90, and 40 with a private or missing base becomes
    // 76; 126 with a private base and 40 with a public one stay unchanged. calculatePriority still
    // rejects results outside 0 to 126, such as -10 with a public base.
    if (localPreference2 > 50) {
      if (!priorityPrivate) {
        localPreference2 = (int)(localPreference2 - 36);
      }
    }
    else {
      if (priorityPrivate) {
        localPreference2 = (int)(localPreference2 + 36);
      }
    }

    // The component ID set at construction fills the low byte of the priority.
    setPriority(calculatePriority((byte)(localPreference2), localPreference, getComponentId()));
  }
  
  /**
   * 
   *  Sets the candidate priority.
   * 

   */
  public void setPriority(long priority) {
    // Stored without any range check, unlike the byte overload, which validates through
    // calculatePriority.
    _priority = priority;
  }

}

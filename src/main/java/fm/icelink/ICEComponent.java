/*
 * Keeps one ICE component's local and remote candidates, pairs them into a check list, and carries
 * media over the best nominated pair from the valid list. Candidates report events back through
 * callbacks that setCandidateCallbacks installs, and these feed the process methods: STUN traffic
 * and data refresh the receive time, valid pairs fill the valid list, and a nomination starts a
 * background DTLS handshake when getUseDtls is true. For Rtp the handshake yields SRTP keys for an
 * Encryptor; for Sctp it brings up an SCTP association inside DTLS. Outgoing data goes through
 * sendRaw on the active pair. close sets the closing flag, waits for running handlers, then stops
 * keep-alives, relays and host candidates through a chain of callbacks.
 */
package fm.icelink;

import fm.Action3;
import fm.Action4;
import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.BitAssistant;
import fm.ByteInputStream;
import fm.CallbackState;
import fm.DateExtensions;
import fm.DoubleAction;
import fm.DoubleFunction;
import fm.EmptyAction;
import fm.Global;
import fm.IntegerExtensions;
import fm.IntegerHolder;
import fm.Log;
import fm.LongExtensions;
import fm.ManagedThread;
import fm.NetworkBuffer;
import fm.SingleAction;
import fm.SingleFunction;
import fm.StringExtensions;

import java.util.ArrayList;

/**
 * Component state is touched from candidate callbacks, the DTLS thread and callers of sendRaw and
 * close, so the local lists, remote lists, active pair, receive time, close counters and handshake
 * states each have their own lock object.
 */
class ICEComponent {

  /**
   * Set by setCompleted and not cleared anywhere in this class; doDtls reads it so that a
   * handshake error on a component already marked completed is not logged.
   */
  private boolean __completed;

  public boolean getCompleted() {
    return __completed;
  }

  public void setCompleted() {
    __completed = true;
  }

  /**
   * Volatile because handler threads poll it while close waits on them; setting it also pushes the
   * new value to the listed candidates.
   */
  private volatile boolean __closing;

  public boolean getClosing() {
    return __closing;
  }

  public void setClosing(boolean value) {
    __closing = value;
    // Each of these setters pushes every component setting again to the listed candidates, so a
    // change made after candidates were added still reaches them. Suppressed candidates keep the
    // values they had when they were added.
    updateCandidateProps();
  }

  private String __cname;

  String getCname() {
    return __cname;
  }

  void setCname(String value) {
    __cname = value;
    updateCandidateProps();
  }

  private boolean __disableKeepAliveThread;

  boolean getDisableKeepAliveThread() {
    return __disableKeepAliveThread;
  }

  void setDisableKeepAliveThread(boolean value) {
    __disableKeepAliveThread = value;
    updateCandidateProps();
  }

  private String __username;

  String getUsername() {
    return __username;
  }

  void setUsername(String value) {
    __username = value;
    updateCandidateProps();
  }

  private String __password;

  String getPassword() {
    return __password;
  }

  void setPassword(String value) {
    __password = value;
    updateCandidateProps();
  }

  private ICEAgentRole __role;

  ICEAgentRole getRole() {
    return __role;
  }

  void setRole(ICEAgentRole value) {
    __role = value;
    updateCandidateProps();
  }

  private long __tieBreaker;

  long getTieBreaker() {
    return __tieBreaker;
  }

  void setTieBreaker(long value) {
    __tieBreaker = value;
    updateCandidateProps();
  }

  /**
   * Guards the seven local candidate lists; each getter returns an array copy taken under the
   * lock, so callers can iterate without holding it.
   */
  private Object _candidatesLock = new Object();

  private ArrayList<ICEUdpHostCandidate> __hostCandidates = new ArrayList<ICEUdpHostCandidate>();

  public ICEUdpHostCandidate[] getHostCandidates() {
    synchronized (_candidatesLock) {
      return __hostCandidates.toArray(new ICEUdpHostCandidate[0]);
    }
  }

  private ArrayList<ICEUdpServerReflexiveCandidate> __serverReflexiveCandidates = new ArrayList<ICEUdpServerReflexiveCandidate>();

  public ICEUdpServerReflexiveCandidate[] getServerReflexiveCandidates() {
    synchronized (_candidatesLock) {
      return __serverReflexiveCandidates.toArray(new ICEUdpServerReflexiveCandidate[0]);
    }
  }

  private ArrayList<ICEUdpPeerReflexiveCandidate> __peerReflexiveCandidates = new ArrayList<ICEUdpPeerReflexiveCandidate>();

  public ICEUdpPeerReflexiveCandidate[] getPeerReflexiveCandidates() {
    synchronized (_candidatesLock) {
      return __peerReflexiveCandidates.toArray(new ICEUdpPeerReflexiveCandidate[0]);
    }
  }

  private ArrayList<ICEUdpRelayedCandidate> __relayedCandidates = new ArrayList<ICEUdpRelayedCandidate>();

  public ICEUdpRelayedCandidate[] getRelayedCandidates() {
    synchronized (_candidatesLock) {
      return __relayedCandidates.toArray(new ICEUdpRelayedCandidate[0]);
    }
  }

  /**
   * A candidate whose kind was suppressed when it was added goes into one of these lists instead.
   * These lists are left out of getCandidates, updateCandidateProps and removeCandidate, but close
   * still shuts down their host sockets and relay allocations.
   */
  private ArrayList<ICEUdpHostCandidate> __suppressedHostCandidates = new ArrayList<ICEUdpHostCandidate>();

  public ICEUdpHostCandidate[] getSuppressedHostCandidates() {
    synchronized (_candidatesLock) {
      return __suppressedHostCandidates.toArray(new ICEUdpHostCandidate[0]);
    }
  }

  private ArrayList<ICEUdpServerReflexiveCandidate> __suppressedServerReflexiveCandidates = new ArrayList<ICEUdpServerReflexiveCandidate>();

  public ICEUdpServerReflexiveCandidate[] getSuppressedServerReflexiveCandidates() {
    synchronized (_candidatesLock) {
      return __suppressedServerReflexiveCandidates.toArray(new ICEUdpServerReflexiveCandidate[0]);
    }
  }

  private ArrayList<ICEUdpRelayedCandidate> __suppressedRelayedCandidates = new ArrayList<ICEUdpRelayedCandidate>();

  public ICEUdpRelayedCandidate[] getSuppressedRelayedCandidates() {
    synchronized (_candidatesLock) {
      return __suppressedRelayedCandidates.toArray(new ICEUdpRelayedCandidate[0]);
    }
  }

  /**
   * Builds a single snapshot in the order host, server reflexive, relayed, peer reflexive;
   * suppressed candidates are not part of it.
   */
  public ICECandidate[] getCandidates() {
    ArrayList<ICECandidate> candidates = new ArrayList<ICECandidate>();
    synchronized (_candidatesLock) {
      for (ICEUdpHostCandidate candidate : __hostCandidates) {
        candidates.add(candidate);
      }
      for (ICEUdpServerReflexiveCandidate candidate : __serverReflexiveCandidates) {
        candidates.add(candidate);
      }
      for (ICEUdpRelayedCandidate candidate : __relayedCandidates) {
        candidates.add(candidate);
      }
      for (ICEUdpPeerReflexiveCandidate candidate : __peerReflexiveCandidates) {
        candidates.add(candidate);
      }
    }
    return candidates.toArray(new ICECandidate[0]);
  }

  /**
   * addCandidate and addRemoteCandidate each take their own list lock, release it, and only then
   * read the other side's snapshot, so neither method holds both locks at once.
   */
  private Object _remoteCandidatesLock = new Object();

  private ArrayList<ICEUdpHostCandidate> __remoteHostCandidates = new ArrayList<ICEUdpHostCandidate>();

  public ICEUdpHostCandidate[] getHostRemoteCandidates() {
    synchronized (_remoteCandidatesLock) {
      return __remoteHostCandidates.toArray(new ICEUdpHostCandidate[0]);
    }
  }

  private ArrayList<ICEUdpServerReflexiveCandidate> __remoteServerReflexiveCandidates = new ArrayList<ICEUdpServerReflexiveCandidate>();

  public ICEUdpServerReflexiveCandidate[] getServerReflexiveRemoteCandidates() {
    synchronized (_remoteCandidatesLock) {
      return __remoteServerReflexiveCandidates.toArray(new ICEUdpServerReflexiveCandidate[0]);
    }
  }

  private ArrayList<ICEUdpPeerReflexiveCandidate> __remotePeerReflexiveCandidates = new ArrayList<ICEUdpPeerReflexiveCandidate>();

  public ICEUdpPeerReflexiveCandidate[] getPeerReflexiveRemoteCandidates() {
    synchronized (_remoteCandidatesLock) {
      return __remotePeerReflexiveCandidates.toArray(new ICEUdpPeerReflexiveCandidate[0]);
    }
  }

  private ArrayList<ICEUdpRelayedCandidate> __remoteRelayedCandidates = new ArrayList<ICEUdpRelayedCandidate>();

  public ICEUdpRelayedCandidate[] getRelayedRemoteCandidates() {
    synchronized (_remoteCandidatesLock) {
      return __remoteRelayedCandidates.toArray(new ICEUdpRelayedCandidate[0]);
    }
  }

  public ICECandidate[] getRemoteCandidates() {
    ArrayList<ICECandidate> candidates = new ArrayList<ICECandidate>();
    synchronized (_remoteCandidatesLock) {
      for (ICEUdpHostCandidate candidate : __remoteHostCandidates) {
        candidates.add(candidate);
      }
      for (ICEUdpServerReflexiveCandidate candidate : __remoteServerReflexiveCandidates) {
        candidates.add(candidate);
      }
      for (ICEUdpRelayedCandidate candidate : __remoteRelayedCandidates) {
        candidates.add(candidate);
      }
      for (ICEUdpPeerReflexiveCandidate candidate : __remotePeerReflexiveCandidates) {
        candidates.add(candidate);
      }
    }
    return candidates.toArray(new ICECandidate[0]);
  }

  /**
   * Stamps the candidate with the component settings and callbacks, then files it by concrete
   * type. Host, server reflexive and relayed candidates go to their suppressed list when the
   * matching suppress flag is set; peer reflexive candidates are always listed. Any other type
   * returns false without pairing, although its props and callbacks have already been set.
   */
  public boolean addCandidate(ICECandidate candidate, ICEAgentRole ourRole) throws Exception {
    synchronized (_candidatesLock) {
      updateCandidateProps(candidate);
      setCandidateCallbacks(candidate);
      if (candidate instanceof ICEUdpHostCandidate) {
        if (getSuppressPrivateCandidates() == false) {
          __hostCandidates.add((ICEUdpHostCandidate)candidate);
        }
        else {
          __suppressedHostCandidates.add((ICEUdpHostCandidate)candidate);
        }
      }
      else if (candidate instanceof ICEUdpServerReflexiveCandidate) {
        if (getSuppressPublicCandidates() == false) {
          __serverReflexiveCandidates.add((ICEUdpServerReflexiveCandidate)candidate);
        }
        else {
          __suppressedServerReflexiveCandidates.add((ICEUdpServerReflexiveCandidate)candidate);
        }
      }
      else if (candidate instanceof ICEUdpPeerReflexiveCandidate) {
        __peerReflexiveCandidates.add((ICEUdpPeerReflexiveCandidate)candidate);
      }
      else if (candidate instanceof ICEUdpRelayedCandidate) {
        if (getSuppressRelayCandidates() == false) {
          __relayedCandidates.add((ICEUdpRelayedCandidate)candidate);
        }
        else {
          __suppressedRelayedCandidates.add((ICEUdpRelayedCandidate)candidate);
        }
      }
      else {
        return false;
      }
    }
    // Peer reflexive candidates form no pairs here. Any other local candidate, suppressed or not,
    // is paired with each remote candidate whose LocalNetwork address type equals its own. For
    // example, three remotes of which two share the local type give two Waiting pairs, prioritized
    // with the ourRole argument.
    if (!(candidate instanceof ICEUdpPeerReflexiveCandidate)) {
      for (ICECandidate remoteCandidate : getRemoteCandidates()) {
        if (Global.equals(LocalNetwork.getAddressType(candidate.getIPAddress()), LocalNetwork.getAddressType(remoteCandidate.getIPAddress()))) {
          ICECandidatePair pair = new ICECandidatePair(candidate, remoteCandidate);
          pair.setKeepAliveInterval(getKeepAliveInterval());
          pair.assignPriority(ourRole);
          pair.setState(ICECandidatePairState.Waiting);
          getCheckList().addCandidatePair(pair);
        }
      }
    }
    return true;
  }

  /**
   * Mirrors addCandidate for the remote side, with differences: no props or callbacks are set,
   * nothing is suppressed, pairs use only listed local candidates from getCandidates, and
   * priorities come from getRole().
   */
  public boolean addRemoteCandidate(ICECandidate candidate) {
    synchronized (_remoteCandidatesLock) {
      if (candidate instanceof ICEUdpHostCandidate) {
        __remoteHostCandidates.add((ICEUdpHostCandidate)candidate);
      }
      else if (candidate instanceof ICEUdpServerReflexiveCandidate) {
        __remoteServerReflexiveCandidates.add((ICEUdpServerReflexiveCandidate)candidate);
      }
      else if (candidate instanceof ICEUdpPeerReflexiveCandidate) {
        __remotePeerReflexiveCandidates.add((ICEUdpPeerReflexiveCandidate)candidate);
      }
      else if (candidate instanceof ICEUdpRelayedCandidate) {
        __remoteRelayedCandidates.add((ICEUdpRelayedCandidate)candidate);
      }
      else {
        return false;
      }
    }
    if (!(candidate instanceof ICEUdpPeerReflexiveCandidate)) {
      for (ICECandidate localCandidate : getCandidates()) {
        if (Global.equals(LocalNetwork.getAddressType(localCandidate.getIPAddress()), LocalNetwork.getAddressType(candidate.getIPAddress()))) {
          ICECandidatePair pair = new ICECandidatePair(localCandidate, candidate);
          pair.setKeepAliveInterval(getKeepAliveInterval());
          pair.assignPriority(getRole());
          pair.setState(ICECandidatePairState.Waiting);
          getCheckList().addCandidatePair(pair);
        }
      }
    }
    return true;
  }

  /**
   * Removes only from the listed lists, using ArrayList.remove(Object) equality. Suppressed
   * candidates stay, and pairs already in the check list are not touched.
   */
  public void removeCandidate(ICECandidate candidate) {
    synchronized (_candidatesLock) {
      if (candidate instanceof ICEUdpHostCandidate) {
        __hostCandidates.remove((ICEUdpHostCandidate)candidate);
      }
      else if (candidate instanceof ICEUdpServerReflexiveCandidate) {
        __serverReflexiveCandidates.remove((ICEUdpServerReflexiveCandidate)candidate);
      }
      else if (candidate instanceof ICEUdpPeerReflexiveCandidate) {
        __peerReflexiveCandidates.remove((ICEUdpPeerReflexiveCandidate)candidate);
      }
      else if (candidate instanceof ICEUdpRelayedCandidate) {
        __relayedCandidates.remove((ICEUdpRelayedCandidate)candidate);
      }
    }
  }

  /**
   * Check list pairs built from the removed remote candidate stay in place.
   */
  public void removeRemoteCandidate(ICECandidate candidate) {
    synchronized (_remoteCandidatesLock) {
      if (candidate instanceof ICEUdpHostCandidate) {
        __remoteHostCandidates.remove((ICEUdpHostCandidate)candidate);
      }
      else if (candidate instanceof ICEUdpServerReflexiveCandidate) {
        __remoteServerReflexiveCandidates.remove((ICEUdpServerReflexiveCandidate)candidate);
      }
      else if (candidate instanceof ICEUdpPeerReflexiveCandidate) {
        __remotePeerReflexiveCandidates.remove((ICEUdpPeerReflexiveCandidate)candidate);
      }
      else if (candidate instanceof ICEUdpRelayedCandidate) {
        __remoteRelayedCandidates.remove((ICEUdpRelayedCandidate)candidate);
      }
    }
  }

  /**
   * Installs the callbacks again on every listed candidate. Each wrapper below catches Exception:
   * the two finder callbacks turn it into null and the others drop it, so a failing handler does
   * not throw back into the candidate.
   */
  public void setCandidateCallbacks() throws Exception {
    setCandidateCallbacks(getCandidates());
  }

  private void setCandidateCallbacks(ICECandidate[] candidates) throws Exception {
    if (candidates != null) {
      for (ICECandidate candidate : candidates) {
        setCandidateCallbacks(candidate);
      }
    }
  }

  private void setCandidateCallbacks(ICECandidate candidate) throws Exception {
    final ICEComponent component = this;
    // The two finder callbacks let a candidate match incoming traffic against this component's
    // check list; the remaining callbacks forward events to the process methods.
    candidate.setFindMatchingLocalCandidate(new DoubleFunction<String,Integer,ICECandidate>() {
      public ICECandidate invoke(String sourceIPAddress, Integer sourcePort) {
        try {
          return component.findMatchingLocalCandidate(sourceIPAddress, sourcePort);
        }
        catch (Exception ex) {
          return null;
        }
      }
    });
    candidate.setFindMatchingCandidatePair(new SingleFunction<ICECandidatePair,ICECandidatePair>() {
      public ICECandidatePair invoke(ICECandidatePair suppliedPair) {
        try {
          return component.findMatchingCandidatePair(suppliedPair);
        }
        catch (Exception ex) {
          return null;
        }
      }
    });
    candidate.setOnValidPairFound(new SingleAction<ICECandidatePair>() {
      public void invoke(ICECandidatePair pair) {
        try {
          component.processValidPairFound(pair);
        }
        catch (Exception ex) {
          // ignore
        }
      }
    });
    candidate.setOnNominatedPairFound(new EmptyAction() {
      public void invoke() {
        try {
          component.processNominatedPairFound();
        }
        catch (Exception ex) {
          // ignore
        }
      }
    });
    candidate.setOnRelayFailure(new SingleAction<ICECandidatePair>() {
      public void invoke(ICECandidatePair pair) {
        try {
          component.processRelayFailure(pair);
        }
        catch (Exception ex) {
          // ignore
        }
      }
    });
    candidate.setOnSendRequest(new SingleAction<ICESendRequestArgs>() {
      public void invoke(ICESendRequestArgs args) {
        try {
          component.processSendRequest(args);
        }
        catch (Exception ex) {
          // ignore
        }
      }
    });
    candidate.setOnSendResponse(new SingleAction<ICESendResponseArgs>() {
      public void invoke(ICESendResponseArgs args) {
        try {
          component.processSendResponse(args);
        }
        catch (Exception ex) {
          // ignore
        }
      }
    });
    // The candidate's isProbe flag arrives in processSTUNRequest as firstRequest and is handed
    // unchanged to the user's onSTUNRequest.
    candidate.setOnSTUNRequest(new Action4<STUNMessage,ICECandidate,TransportAddress,Boolean>() {
      public void invoke(STUNMessage request, ICECandidate localCandidate, TransportAddress arg, Boolean isProbe) {
        try {
          component.processSTUNRequest(request, localCandidate, arg, isProbe);
        }
        catch (Exception ex) {
          // ignore
        }
      }
    });
    candidate.setOnSTUNResponse(new Action3<STUNMessage,ICECandidate,TransportAddress>() {
      public void invoke(STUNMessage response, ICECandidate localCandidate, TransportAddress arg) {
        try {
          component.processSTUNResponse(response, localCandidate, arg);
        }
        catch (Exception ex) {
          // ignore
        }
      }
    });
    candidate.setOnData(new Action3<byte[],ICECandidate,TransportAddress>() {
      public void invoke(byte[] buffer, ICECandidate localCandidate, TransportAddress remoteHost) {
        try {
          component.processData(buffer, localCandidate, remoteHost);
        }
        catch (Exception ex) {
          // ignore
        }
      }
    });
    // A learned candidate is fed back through addCandidate with the current role, so it is stamped
    // and filed like any other local candidate.
    candidate.setOnLearnedCandidate(new SingleAction<ICECandidate>() {
      public void invoke(ICECandidate learnedCandidate) {
        try {
          component.processLearnedCandidate(learnedCandidate);
        }
        catch (Exception ex) {
          // ignore
        }
      }
    });
  }

  private int _id;

  public int getId() {
    return _id;
  }

  private void setId(int value) {
    _id = value;
  }

  private int _mediaStreamIndex;

  int getMediaStreamIndex() {
    return _mediaStreamIndex;
  }

  void setMediaStreamIndex(int value) {
    _mediaStreamIndex = value;
  }

  private String _sdpMediaType;

  String getSdpMediaType() {
    return _sdpMediaType;
  }

  void setSdpMediaType(String value) {
    _sdpMediaType = value;
  }

  /**
   * Selects the data path. With Sctp every incoming packet goes to DTLS and an SCTP association is
   * opened over the handshake; with Rtp the handshake exports SRTP keys and processData checks the
   * first byte.
   */
  private StreamProtocol _protocol;

  StreamProtocol getProtocol() {
    return _protocol;
  }

  void setProtocol(StreamProtocol value) {
    _protocol = value;
  }

  private int _sctpPort;

  int getSctpPort() {
    return _sctpPort;
  }

  void setSctpPort(int value) {
    _sctpPort = value;
  }

  private int _sctpChannelCount;

  int getSctpChannelCount() {
    return _sctpChannelCount;
  }

  void setSctpChannelCount(int value) {
    _sctpChannelCount = value;
  }

  private long _sctpMaxMessageSize;

  long getSctpMaxMessageSize() {
    return _sctpMaxMessageSize;
  }

  void setSctpMaxMessageSize(long value) {
    _sctpMaxMessageSize = value;
  }

  private String _sctpProtocol;

  String getSctpProtocol() {
    return _sctpProtocol;
  }

  void setSctpProtocol(String value) {
    _sctpProtocol = value;
  }

  private String _dtlsLocalFingerprint;

  String getDtlsLocalFingerprint() {
    return _dtlsLocalFingerprint;
  }

  void setDtlsLocalFingerprint(String value) {
    _dtlsLocalFingerprint = value;
  }

  private String _dtlsLocalFingerprintAlgorithm;

  String getDtlsLocalFingerprintAlgorithm() {
    return _dtlsLocalFingerprintAlgorithm;
  }

  void setDtlsLocalFingerprintAlgorithm(String value) {
    _dtlsLocalFingerprintAlgorithm = value;
  }

  private String _dtlsRemoteFingerprint;

  String getDtlsRemoteFingerprint() {
    return _dtlsRemoteFingerprint;
  }

  void setDtlsRemoteFingerprint(String value) {
    _dtlsRemoteFingerprint = value;
  }

  private String _dtlsRemoteFingerprintAlgorithm;

  String getDtlsRemoteFingerprintAlgorithm() {
    return _dtlsRemoteFingerprintAlgorithm;
  }

  void setDtlsRemoteFingerprintAlgorithm(String value) {
    _dtlsRemoteFingerprintAlgorithm = value;
  }

  /**
   * Invoked by doDtls after a handshake attempt, whether it finished or failed, and without a null
   * check; callers read getDtlsState to learn the result.
   */
  private EmptyAction _onDTLSFinished;

  EmptyAction getOnDTLSFinished() {
    return _onDTLSFinished;
  }

  void setOnDTLSFinished(EmptyAction value) {
    _onDTLSFinished = value;
  }

  private SingleAction<byte[]> _onDTLSRemoteCertificate;

  SingleAction<byte[]> getOnDTLSRemoteCertificate() {
    return _onDTLSRemoteCertificate;
  }

  void setOnDTLSRemoteCertificate(SingleAction<byte[]> value) {
    _onDTLSRemoteCertificate = value;
  }

  private SingleAction<EncryptionMode> _onDTLSEncryptionMode;

  SingleAction<EncryptionMode> getOnDTLSEncryptionMode() {
    return _onDTLSEncryptionMode;
  }

  void setOnDTLSEncryptionMode(SingleAction<EncryptionMode> value) {
    _onDTLSEncryptionMode = value;
  }

  private EmptyAction _onSCTPFinished;

  EmptyAction getOnSCTPFinished() {
    return _onSCTPFinished;
  }

  void setOnSCTPFinished(EmptyAction value) {
    _onSCTPFinished = value;
  }

  private DoubleAction<SCTPMessage,Integer> _onSCTPMessage;

  DoubleAction<SCTPMessage,Integer> getOnSCTPMessage() {
    return _onSCTPMessage;
  }

  void setOnSCTPMessage(DoubleAction<SCTPMessage,Integer> value) {
    _onSCTPMessage = value;
  }

  private Action4<STUNMessage,ICECandidate,TransportAddress,Boolean> _onSTUNRequest;

  Action4<STUNMessage,ICECandidate,TransportAddress,Boolean> getOnSTUNRequest() {
    return _onSTUNRequest;
  }

  void setOnSTUNRequest(Action4<STUNMessage,ICECandidate,TransportAddress,Boolean> value) {
    _onSTUNRequest = value;
  }

  /**
   * The three suppress flags are read only when a candidate is added, so changing them later does
   * not move candidates between lists.
   */
  private boolean _suppressPrivateCandidates;

  boolean getSuppressPrivateCandidates() {
    return _suppressPrivateCandidates;
  }

  void setSuppressPrivateCandidates(boolean value) {
    _suppressPrivateCandidates = value;
  }

  private boolean _suppressPublicCandidates;

  boolean getSuppressPublicCandidates() {
    return _suppressPublicCandidates;
  }

  void setSuppressPublicCandidates(boolean value) {
    _suppressPublicCandidates = value;
  }

  private boolean _suppressRelayCandidates;

  boolean getSuppressRelayCandidates() {
    return _suppressRelayCandidates;
  }

  void setSuppressRelayCandidates(boolean value) {
    _suppressRelayCandidates = value;
  }

  /**
   * Copied into each pair when the pair is created; pairs that already exist keep the value they
   * received.
   */
  private int _keepAliveInterval;

  int getKeepAliveInterval() {
    return _keepAliveInterval;
  }

  void setKeepAliveInterval(int value) {
    _keepAliveInterval = value;
  }

  private boolean _useDtls;

  boolean getUseDtls() {
    return _useDtls;
  }

  void setUseDtls(boolean value) {
    _useDtls = value;
  }

  private ICEMediaFormat[] _mediaFormats;

  ICEMediaFormat[] getMediaFormats() {
    return _mediaFormats;
  }

  void setMediaFormats(ICEMediaFormat[] value) {
    _mediaFormats = value;
  }

  /**
   * The check list and the valid list are created by the constructor, and their private setters
   * are called from nowhere else.
   */
  private ICECheckList _checkList;

  public ICECheckList getCheckList() {
    return _checkList;
  }

  private void setCheckList(ICECheckList value) {
    _checkList = value;
  }

  private ICEValidList _validList;

  public ICEValidList getValidList() {
    return _validList;
  }

  private void setValidList(ICEValidList value) {
    _validList = value;
  }

  /**
   * These four counters are kept in the range 0 to 2^32-1 by processRTPData.
   */
  private long _packetsReceivedRTP;

  long getPacketsReceivedRTP() {
    return _packetsReceivedRTP;
  }

  void setPacketsReceivedRTP(long value) {
    _packetsReceivedRTP = value;
  }

  private long _bytesReceivedRTP;

  long getBytesReceivedRTP() {
    return _bytesReceivedRTP;
  }

  void setBytesReceivedRTP(long value) {
    _bytesReceivedRTP = value;
  }

  private long _packetsReceivedRTCP;

  long getPacketsReceivedRTCP() {
    return _packetsReceivedRTCP;
  }

  void setPacketsReceivedRTCP(long value) {
    _packetsReceivedRTCP = value;
  }

  private long _bytesReceivedRTCP;

  long getBytesReceivedRTCP() {
    return _bytesReceivedRTCP;
  }

  void setBytesReceivedRTCP(long value) {
    _bytesReceivedRTCP = value;
  }

  private EmptyAction _onRelayFailure;

  EmptyAction getOnRelayFailure() {
    return _onRelayFailure;
  }

  void setOnRelayFailure(EmptyAction value) {
    _onRelayFailure = value;
  }

  private Action3<RTCPPacket[],ICECandidate,TransportAddress> _onRTCPPackets;

  Action3<RTCPPacket[],ICECandidate,TransportAddress> getOnRTCPPackets() {
    return _onRTCPPackets;
  }

  void setOnRTCPPackets(Action3<RTCPPacket[],ICECandidate,TransportAddress> value) {
    _onRTCPPackets = value;
  }

  private Action3<RTPPacket,ICECandidate,TransportAddress> _onRTPPacket;

  Action3<RTPPacket,ICECandidate,TransportAddress> getOnRTPPacket() {
    return _onRTPPacket;
  }

  void setOnRTPPacket(Action3<RTPPacket,ICECandidate,TransportAddress> value) {
    _onRTPPacket = value;
  }

  /**
   * Created by doDtls for Sctp streams and set back to null by close; sendSCTP and
   * processSCTPPacket go through it.
   */
  ICESctpManager __sctpManager;

  /**
   * These three flags are raised while a STUN request handler, a STUN response handler or a data
   * handler runs, so close can spin until that work has drained.
   */
  private volatile boolean _processingSTUNRequest = false;

  private volatile boolean _processingSTUNResponse = false;

  private volatile boolean _processingData = false;

  /**
   * Returns at once while closing. Otherwise it marks itself busy for close, refreshes the receive
   * time and sends the buffer either to DTLS or to RTP/RTCP decryption.
   */
  private void processData(byte[] buffer, ICECandidate localCandidate, TransportAddress remoteHost) throws Exception {
    if (getClosing()) {
      return;
    }
    _processingData = true;
    try {
      // Checked again after the flag is raised. If close set closing and read the flag between the
      // first check and the flag being raised, this second check makes the handler quit instead of
      // running after close has moved on.
      if (getClosing()) {
        return;
      }
      receivedSomething();
      // On Sctp streams every packet is treated as DTLS, because SCTP packets reach this component
      // only through the DTLS receive callback.
      if (Global.equals(getProtocol(), StreamProtocol.Sctp)) {
        processDTLSData(buffer, localCandidate, remoteHost);
      }
      else {
        if (ArrayExtensions.getLength(buffer) > 0 && buffer[0] >= 20 && buffer[0] <= 63) {
          // A first byte between 20 and 63 marks a DTLS packet.
          processDTLSData(buffer, localCandidate, remoteHost);
        }
        else {
          // Everything else, including an empty buffer, is treated as SRTP or SRTCP.
          processRTPData(buffer, localCandidate, remoteHost);
        }
      }
    }
    finally {
      _processingData = false;
    }
  }

  /**
   * Maps each configured mode to the SRTP profile number offered in the handshake; any mode other
   * than the four listed gives 0.
   */
  private static int getSrtpProtectionProfile(EncryptionMode mode) {
    if (Global.equals(mode, EncryptionMode.Default)) {
      return SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_80();
    }
    else if (Global.equals(mode, EncryptionMode.Aes128Weak)) {
      return SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32();
    }
    else if (Global.equals(mode, EncryptionMode.NullStrong)) {
      return SRTPProtectionProfile.getSRTP_NULL_HMAC_SHA1_80();
    }
    else if (Global.equals(mode, EncryptionMode.NullWeak)) {
      return SRTPProtectionProfile.getSRTP_NULL_HMAC_SHA1_32();
    }
    else {
      return 0;
    }
  }

  /**
   * Reverses getSrtpProtectionProfile for the four known profiles and returns Null for any other
   * negotiated value.
   */
  private static EncryptionMode getEncryptionMode(int srtpProtectionProfile) {
    if (srtpProtectionProfile == SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_80()) {
      return EncryptionMode.Default;
    }
    else if (srtpProtectionProfile == SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32()) {
      return EncryptionMode.Aes128Weak;
    }
    else if (srtpProtectionProfile == SRTPProtectionProfile.getSRTP_NULL_HMAC_SHA1_80()) {
      return EncryptionMode.NullStrong;
    }
    else if (srtpProtectionProfile == SRTPProtectionProfile.getSRTP_NULL_HMAC_SHA1_32()) {
      return EncryptionMode.NullWeak;
    }
    else {
      return EncryptionMode.Null;
    }
  }

  /**
   * These handshake inputs are stored by initializeDtls and read by doDtls, so initializeDtls must
   * run before startDtls.
   */
  private EncryptionMode[] __encryptionModes;

  private Certificate __localCertificate;

  private CipherSuite[] __cipherSuites;

  private ProtocolVersion __serverMinVersion;

  private ProtocolVersion __serverMaxVersion;

  private ProtocolVersion __clientVersion;

  /**
   * Stays false unless a role of Passive is given, so the component acts as DTLS client by
   * default.
   */
  private boolean __dtlsIsServer = false;

  /**
   * Only Active and Passive change the DTLS role; any other encryptionRole leaves the previous
   * role in place while the other inputs are still replaced.
   */
  public void initializeDtls(EncryptionRole encryptionRole, ICEAgentRole role, EncryptionMode[] encryptionModes, Certificate localCertificate, CipherSuite[] cipherSuites, ProtocolVersion serverMinVersion, ProtocolVersion serverMaxVersion, ProtocolVersion clientVersion) {
    if (Global.equals(encryptionRole, EncryptionRole.Active)) {
      __dtlsIsServer = false;
    }
    else if (Global.equals(encryptionRole, EncryptionRole.Passive)) {
      __dtlsIsServer = true;
    }
    __encryptionModes = encryptionModes;
    __localCertificate = localCertificate;
    __cipherSuites = cipherSuites;
    __serverMinVersion = serverMinVersion;
    __serverMaxVersion = serverMaxVersion;
    __clientVersion = clientVersion;
  }

  /**
   * Changes the role only. doDtls reads the role when it builds the endpoint and again when it
   * assigns the key halves.
   */
  public void updateDtls(EncryptionRole encryptionRole) {
    if (Global.equals(encryptionRole, EncryptionRole.Active)) {
      __dtlsIsServer = false;
    }
    else if (Global.equals(encryptionRole, EncryptionRole.Passive)) {
      __dtlsIsServer = true;
    }
  }

  /**
   * Runs on the background thread from startDtls, between loopBegin and loopEnd. It builds the
   * server or client endpoint, opens the SCTP manager for Sctp streams, runs the handshake through
   * open with sendDTLS as transport, then either installs an Encryptor or starts SCTP. Last, it
   * records the state and notifies.
   */
  private void doDtls(final ManagedThread managedThread) throws Exception {
    managedThread.loopBegin();
    try {
      // One profile per configured mode, in the same order. For example, [Default, NullWeak] gives
      // the AES128_CM_HMAC_SHA1_80 and NULL_HMAC_SHA1_32 profile numbers.
      int[] srtpProfiles = new int[ArrayExtensions.getLength(__encryptionModes)];
      for (int i = 0; i < ArrayExtensions.getLength(__encryptionModes); i++) {
        srtpProfiles[i] = getSrtpProtectionProfile(__encryptionModes[i]);
      }
      if (__dtlsIsServer) {
        final ICEComponent component = this;
        __dtlsServer = new DTLSServer(__localCertificate, __cipherSuites, __serverMinVersion, __serverMaxVersion, getDtlsRemoteFingerprintAlgorithm(), getDtlsRemoteFingerprint(), getProtocol(), new SingleAction<byte[]>() {
          public void invoke(byte[] certificate) {
            try {
              component.processDtlsRemoteCertificate(certificate);
            }
            catch (Exception ex) {
              // ignore
            }
          }
        });
        // SRTP profiles are offered only for Rtp streams; Sctp streams never read keying material.
        if (Global.equals(getProtocol(), StreamProtocol.Rtp)) {
          __dtlsServer.setSupportedSrtpProtectionProfiles(srtpProfiles);
        }
      }
      else {
        final ICEComponent component = this;
        __dtlsClient = new DTLSClient(__localCertificate, __cipherSuites, __clientVersion, getDtlsRemoteFingerprintAlgorithm(), getDtlsRemoteFingerprint(), getProtocol(), new SingleAction<byte[]>() {
          public void invoke(byte[] certificate) {
            try {
              component.processDtlsRemoteCertificate(certificate);
            }
            catch (Exception ex) {
              // ignore
            }
          }
        });
        if (Global.equals(getProtocol(), StreamProtocol.Rtp)) {
          __dtlsClient.setSupportedSrtpProtectionProfiles(srtpProfiles);
        }
      }
      // The state lock lets only the caller that finds SCTP Inactive move it to Running. In any
      // other state doDtls returns straight away, before the handshake, before the state updates
      // and before the onDTLSFinished call below.
      if (Global.equals(getProtocol(), StreamProtocol.Sctp)) {
        // Initialize SCTP
        boolean shouldInitialize = false;
        synchronized (__sctpStateLock) {
          if (Global.equals(__sctpState, ICESctpInitializationState.Inactive)) {
            __sctpState = ICESctpInitializationState.Running;
            shouldInitialize = true;
          }
        }
        if (!shouldInitialize) {
          return;
        }
        final ICEComponent component = this;
        // SCTP takes the same server or client role as DTLS, and the manager keeps its own copy of
        // that role.
        __sctpIsServer = __dtlsIsServer;
        __sctpManager = new ICESctpManager(this, getSctpChannelCount(), getSctpChannelCount(), 131072L, new EmptyAction() {
          public void invoke() {
            try {
              component.sctpInitializationSuccess();
            }
            catch (Exception ex) {
              // ignore
            }
          }
        }, new EmptyAction() {
          public void invoke() {
            try {
              component.sctpInitializationFailure();
            }
            catch (Exception ex) {
              // ignore
            }
          }
        });
        __sctpManager._sctpIsServer = __sctpIsServer;
        __sctpManager.setOnSCTPMessage(new DoubleAction<SCTPMessage,Integer>() {
          public void invoke(SCTPMessage message, Integer port) {
            try {
              component.processSCTPMessage(message, port);
            }
            catch (Exception ex) {
              // ignore
            }
          }
        });
        __sctpManager.open();
      }
      Log.debug("Starting DTLS key exchange.");
      int srtpProtectionProfile = 0;
      byte[] key = null;
      if (__dtlsIsServer) {
        // Accept client
        Log.debug("Accepting DTLS client connection.");
        //Handle incoming SCTP packet
        if (Global.equals(getProtocol(), StreamProtocol.Sctp)) {
          final ICEComponent component = this;
          // Registered before open, so any SCTP packet the DTLS server decrypts is handed to
          // processSCTPPacket.
          __dtlsServer.setSctpReceiveCallback(new DoubleAction<byte[],IntegerHolder>() {
            public void invoke(byte[] buffer, IntegerHolder avail) {
              try {
                component.processSCTPPacket(buffer, avail);
              }
              catch (Exception ex) {
                // ignore
              }
            }
          });
        }
        // open runs the handshake and sends each outgoing flight through sendDTLS, while incoming
        // DTLS packets reach the endpoint through processDTLSData. A false result becomes an
        // exception, which the catch below records as Failed.
        if (__dtlsServer.open(new SingleAction<byte[]>() {
          public void invoke(byte[] buffer) {
            try {
              sendDTLS(buffer);
            }
            catch (Exception ex) {
              // ignore
            }
          }
        }) == false) {
          throw new Exception("Could not accept DTLS client connection.");
        }
        Log.debug("Accepted DTLS client connection.");
        if (Global.equals(getProtocol(), StreamProtocol.Rtp)) {
          // Only Rtp streams need the negotiated profile and the exported keying material.
          srtpProtectionProfile = __dtlsServer.getSelectedSrtpProtectionProfile();
          key = __dtlsServer.getKeyingMaterial();
        }
      }
      else {
        // Connect to server
        Log.debug("Connecting to DTLS server.");
        //Handle incoming SCTP packet
        if (Global.equals(getProtocol(), StreamProtocol.Sctp)) {
          final ICEComponent component = this;
          // The client side registers the same SCTP handler before open.
          __dtlsClient.setSctpReceiveCallback(new DoubleAction<byte[],IntegerHolder>() {
            public void invoke(byte[] buffer, IntegerHolder avail) {
              try {
                component.processSCTPPacket(buffer, avail);
              }
              catch (Exception ex) {
                // ignore
              }
            }
          });
        }
        if (__dtlsClient.open(new SingleAction<byte[]>() {
          public void invoke(byte[] buffer) {
            try {
              sendDTLS(buffer);
            }
            catch (Exception ex) {
              // ignore
            }
          }
        }) == false) {
          throw new Exception("Could not connect to DTLS server.");
        }
        Log.debug("Connected to DTLS server.");
        if (Global.equals(getProtocol(), StreamProtocol.Rtp)) {
          srtpProtectionProfile = __dtlsClient.getSelectedSrtpProtectionProfile();
          key = __dtlsClient.getKeyingMaterial();
        }
      }
      Log.debug("Completed DTLS key exchange.");
      if (Global.equals(getProtocol(), StreamProtocol.Rtp)) {
        EncryptionMode encryptionMode = getEncryptionMode(srtpProtectionProfile);
        // The keying material is read in the order client key, server key, client salt, server
        // salt: 16 + 16 + 14 + 14 = 60 bytes.
        ByteInputStream keyStream = new ByteInputStream(key);
        int keyLength = 16;
        int saltLength = 14;
        byte[] clientWriteKey = NetworkBuffer.readStream(keyLength, keyStream);
        byte[] serverWriteKey = NetworkBuffer.readStream(keyLength, keyStream);
        byte[] clientWriteSalt = NetworkBuffer.readStream(saltLength, keyStream);
        byte[] serverWriteSalt = NetworkBuffer.readStream(saltLength, keyStream);
        byte[] localKey;
        byte[] localSalt;
        byte[] remoteKey;
        byte[] remoteSalt;
        // The server takes the client-write halves as local and the server-write halves as remote;
        // the client does the reverse. Encryptor receives them in the order remote key, remote
        // salt, local key, local salt.
        if (__dtlsIsServer) {
          localKey = clientWriteKey;
          localSalt = clientWriteSalt;
          remoteKey = serverWriteKey;
          remoteSalt = serverWriteSalt;
        }
        else {
          localKey = serverWriteKey;
          localSalt = serverWriteSalt;
          remoteKey = clientWriteKey;
          remoteSalt = clientWriteSalt;
        }
        // onDTLSEncryptionMode must be set for Rtp streams, since it is invoked without a null
        // check and before the Encryptor is installed.
        getOnDTLSEncryptionMode().invoke(encryptionMode);
        setEncryptor(new Encryptor(getProtocol(), encryptionMode, remoteKey, remoteSalt, localKey, localSalt));
      }
      // For Rtp streams Finished is recorded only after setEncryptor has run.
      synchronized (__dtlsStateLock) {
        __dtlsState = ICEDtlsHandshakeState.Finished;
      }
      // Only the SCTP client initiates the association, and only once DTLS has finished.
      if (Global.equals(getProtocol(), StreamProtocol.Sctp) && __sctpIsServer == false) {
        __sctpManager.initiate();
      }
    }
    catch (Exception ex) {
      // A handshake error after setCompleted is not logged, but both the DTLS and the SCTP state
      // are still set to Failed.
      if (getCompleted() == false) {
        Log.error("DTLS key exchange failed.", ex);
      }
      synchronized (__dtlsStateLock) {
        __dtlsState = ICEDtlsHandshakeState.Failed;
        __sctpState = ICESctpInitializationState.Failed;
      }
    }
    // Reached on success and on failure alike, so onDTLSFinished fires for each handshake attempt
    // that gets past the SCTP gate.
    getOnDTLSFinished().invoke();
    managedThread.loopEnd();
  }

  /**
   * The client endpoint takes priority when deciding where an incoming DTLS packet goes.
   */
  private void processDTLSData(byte[] buffer, ICECandidate localCandidate, TransportAddress remoteHost) throws Exception {
    try {
      if (__dtlsClient != null) {
        __dtlsClient.receive(buffer);
      }
      else if (__dtlsServer != null) {
        // Check for FINISHED resend
        DTLSMessage[] messages = DTLSMessage.parseMultiple(buffer);
        for (DTLSMessage message : messages) {
          // The field is read once into a local, so the null check and the send use the same array
          // even if sendDTLS replaces it at the same time.
          byte[] lastDtlsFinishedFlight = _lastDtlsFinishedFlight;
          if (message.getContentType() == DTLSContentType.getChangeCipherSpec() && lastDtlsFinishedFlight != null) {
            sendRaw(lastDtlsFinishedFlight);
          }
        }
        __dtlsServer.receive(buffer);
      }
    }
    catch (Exception ex) {
      // Parse and endpoint errors are logged and dropped, so a bad packet does not end the receive
      // path.
      Log.warn(StringExtensions.format("Could not process DTLS packet from {0}.", remoteHost.toString()), ex);
    }
  }

  private void processDtlsRemoteCertificate(byte[] certificate) {
    getOnDTLSRemoteCertificate().invoke(certificate);
  }

  private void processLearnedCandidate(ICECandidate learnedCandidate) throws Exception {
    addCandidate(learnedCandidate, getRole());
  }

  /**
   * Called for every nominated pair that is found; startDtls ignores every call after the first.
   */
  private void processNominatedPairFound() throws Exception {
    if (getUseDtls()) {
      startDtls();
    }
  }

  /**
   * A relay failure on any pair other than the current active one is ignored.
   */
  private void processRelayFailure(ICECandidatePair fromPair) {
    // If the pair that encountered a failure is our active component, notify the user
    if (Global.equals(fromPair, getActiveCandidatePair())) {
      getOnRelayFailure().invoke();
    }
  }

  /**
   * Returns true when the packet was delivered, or when no Encryptor is set, in which case the
   * packet is dropped without a log. Returns false when the packet was filtered out or failed to
   * decrypt.
   */
  private boolean processRTPData(byte[] buffer, ICECandidate localCandidate, TransportAddress remoteHost) throws Exception {
    // Check if we have an encryptor.
    if (getEncryptor() == null) {
      return true;
    }
    try {
      // Check the payload type.
      boolean match = false;
      // Payload types are checked only for buffers of at least 12 bytes; shorter ones go straight
      // to decryption. The type is the low 7 bits of the second byte, so 0xE0 gives 96, which must
      // match a media format. Types 72 through 76 skip this check.
      if (ArrayExtensions.getLength(buffer) >= 12) {
        int payloadType = buffer[1] & 127;
        if (payloadType < 72 || payloadType > 76) {
          for (ICEMediaFormat mf : getMediaFormats()) {
            if (mf.getRtpPayloadType() == payloadType) {
              match = true;
              break;
            }
          }
          if (match == false) {
            Log.debugFormat("Ignoring RTP packet with payload type {0}, which does not match any known payload types.", new String[] { IntegerExtensions.toString(payloadType) });
            return false;
          }
        }
      }
      // RTP decryption is tried first. A null result falls back to RTCP, and a null or empty RTCP
      // result drops the packet with a warning.
      RTPPacket rtpPacket = getEncryptor().decryptRTP(buffer);
      if (rtpPacket == null) {
        RTCPPacket[] rtcpPackets = getEncryptor().decryptRTCP(buffer);
        if (rtcpPackets == null) {
          Log.warnFormat("Could not decrypt data from {0} for {1} stream.", new String[] { remoteHost.toString(), getSdpMediaType() });
          return false;
        }
        if (ArrayExtensions.getLength(rtcpPackets) == 0) {
          Log.warnFormat("Could not parse RTCP packets from {0} for {1} stream.", new String[] { remoteHost.toString(), getSdpMediaType() });
          return false;
        }
        // Counters wrap at 2^32. For example, 4294967000 bytes plus a 500-byte packet gives
        // 4294967500, which is stored as 204; a packet count of 4294967295 plus one becomes 0.
        long newBytes = getBytesReceivedRTCP() + ArrayExtensions.getLength(buffer);
        setBytesReceivedRTCP(newBytes >= 4294967296L ? newBytes - 4294967296L : newBytes);
        long newPackets = getPacketsReceivedRTCP() + 1;
        setPacketsReceivedRTCP(newPackets >= 4294967296L ? newPackets - 4294967296L : newPackets);
        getOnRTCPPackets().invoke(rtcpPackets, localCandidate, remoteHost);
      }
      else {
        long newBytes = getBytesReceivedRTP() + ArrayExtensions.getLength(buffer);
        setBytesReceivedRTP(newBytes >= 4294967296L ? newBytes - 4294967296L : newBytes);
        long newPackets = getPacketsReceivedRTP() + 1;
        setPacketsReceivedRTP(newPackets >= 4294967296L ? newPackets - 4294967296L : newPackets);
        getOnRTPPacket().invoke(rtpPacket, localCandidate, remoteHost);
      }
    }
    catch (Exception ex) {
      Log.warn(StringExtensions.format("Could not decrypt data from {0} for {1} stream.", remoteHost.toString(), getSdpMediaType()), ex);
      return false;
    }
    return true;
  }

  private void processSCTPMessage(SCTPMessage message, int id) {
    getOnSCTPMessage().invoke(message, id);
  }

  /**
   * Counts as received traffic for liveness. The value of avail is passed to the manager as a
   * plain int, and SCTP errors are logged here rather than thrown back into the DTLS endpoint.
   */
  private void processSCTPPacket(byte[] buffer, IntegerHolder avail) throws Exception {
    receivedSomething();
    if (this.__sctpManager != null) {
      try {
        __sctpManager.processIncomingSCTPPacket(buffer, avail.getValue());
      }
      catch (Exception ex) {
        Log.error("Could not process SCTP packet.", ex);
      }
    }
  }

  /**
   * Outgoing STUN traffic runs the dead-stream check, which only measures anything once the active
   * pair is locked.
   */
  private void processSendRequest(ICESendRequestArgs args) {
    sendingSomething();
  }

  private void processSendResponse(ICESendResponseArgs args) {
    sendingSomething();
  }

  private void processSTUNRequest(STUNMessage request, ICECandidate candidate, TransportAddress remoteHost, boolean firstRequest) {
    if (getClosing()) {
      return;
    }
    _processingSTUNRequest = true;
    try {
      if (getClosing()) {
        return;
      }
      receivedSomething();
      getOnSTUNRequest().invoke(request, candidate, remoteHost, firstRequest);
    }
    finally {
      _processingSTUNRequest = false;
    }
  }

  /**
   * Unlike requests, responses reach no user callback; they only refresh the receive time, behind
   * the same two closing checks.
   */
  private void processSTUNResponse(STUNMessage response, ICECandidate candidate, TransportAddress remoteHost) {
    if (getClosing()) {
      return;
    }
    _processingSTUNResponse = true;
    try {
      if (getClosing()) {
        return;
      }
      receivedSomething();
    }
    finally {
      _processingSTUNResponse = false;
    }
  }

  /**
   * A linear search that returns the check list's own instance equal to the supplied pair, or
   * null.
   */
  private ICECandidatePair findMatchingCandidatePair(ICECandidatePair candidatePair) {
    for (ICECandidatePair checkPair : getCheckList().getCandidatePairs()) {
      if (candidatePair.equals(checkPair)) {
        return checkPair;
      }
    }
    return null;
  }

  private ICECandidate findMatchingLocalCandidate(String remoteIPAddress, int remotePort) {
    return getCheckList().findMatchingLocalCandidate(remoteIPAddress, remotePort);
  }

  /**
   * Valid pairs collected here are the source for getNominatedCandidatePairs and so for the active
   * pair.
   */
  private void processValidPairFound(ICECandidatePair validPair) {
    getValidList().addCandidatePair(validPair);
  }

  /**
   * Switches getActiveCandidatePair from choosing again on every call to returning the pair fixed
   * by lockActiveCandidatePair; it also enables the dead-stream check.
   */
  private boolean _activeCandidateLocked = false;

  private Object _activeCandidateLock = new Object();

  /**
   * Before locking, each call chooses again under _activeCandidateLock, checking the flag a second
   * time so a lock taken meanwhile is respected, and the answer can change as nominations arrive.
   * After locking, the stored pair is returned.
   */
  public ICECandidatePair getActiveCandidatePair() {
    if (_activeCandidateLocked == false) {
      synchronized (_activeCandidateLock) {
        if (_activeCandidateLocked == false) {
          return selectActiveCandidatePair();
        }
      }
    }
    return __activeCandidatePair;
  }

  private ICECandidatePair __activeCandidatePair = null;

  private ICECandidatePair __lastActiveCandidatePair = null;

  /**
   * Picks the nominated pair with the highest priority; ties keep the earliest, so priorities 5,
   * 9, 9 choose index 1. Returns null when nothing is nominated, and logs only when the choice
   * differs from the previous one.
   */
  private ICECandidatePair selectActiveCandidatePair() {
    ICECandidatePair chosen = null;
    ICECandidatePair[] nominatedCandidatePairs = getNominatedCandidatePairs();
    if (ArrayExtensions.getLength(nominatedCandidatePairs) == 0) {
      return null;
    }
    chosen = nominatedCandidatePairs[0];
    if (ArrayExtensions.getLength(nominatedCandidatePairs) > 1) {
      for (int i = 1; i < ArrayExtensions.getLength(nominatedCandidatePairs); i++) {
        ICECandidatePair candidatePair = nominatedCandidatePairs[i];
        if (candidatePair.getPriority() > chosen.getPriority()) {
          chosen = candidatePair;
        }
      }
    }
    if (Global.equals(chosen, __lastActiveCandidatePair) == false) {
      Log.debugFormat("Using active candidate pair {0} for {1} stream.", new String[] { chosen.toString(), getSdpMediaType() });
      __lastActiveCandidatePair = chosen;
    }
    return chosen;
  }

  /**
   * Stores the current UTC time in ticks; checkForLiveness measures the gap from this value.
   */
  private void receivedSomething() {
    synchronized (_lastReceivedTicksLock) {
      _lastReceivedTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
    }
  }

  private void sendingSomething() {
    checkForLiveness();
  }

  private Object _lastReceivedTicksLock = new Object();

  private long _lastReceivedTicks;

  /**
   * Milliseconds: checkForLiveness multiplies it by 10000 to get ticks and divides the gap by
   * 10000 when logging milliseconds.
   */
  private int _deadStreamTimeout;

  int getDeadStreamTimeout() {
    return _deadStreamTimeout;
  }

  void setDeadStreamTimeout(int value) {
    _deadStreamTimeout = value;
  }

  private EmptyAction _onDeadComponent;

  EmptyAction getOnDeadComponent() {
    return _onDeadComponent;
  }

  void setOnDeadComponent(EmptyAction value) {
    _onDeadComponent = value;
  }

  /**
   * Computed from the timeout on the first check and cached; while it is 0 it is computed again on
   * every call.
   */
  private long _maxTickDifference;

  private volatile boolean _checkingForLiveness = false;

  /**
   * Runs on each send. It returns early while another check runs or once a dead stream has been
   * reported, and it measures only after the active pair is locked. For example, a timeout of
   * 30000 gives 300,000,000 ticks; a 31 s gap is 310,000,000 ticks, so onDeadComponent fires and
   * the log shows 31000ms.
   */
  private void checkForLiveness() {
    try {
      if (_maxTickDifference == 0) {
        _maxTickDifference = getDeadStreamTimeout() * 10000;
      }
      if (_checkingForLiveness || _deadStream) {
        return;
      }
      _checkingForLiveness = true;
      if (_activeCandidateLocked) {
        long lastReceivedTicks = 0;
        synchronized (_lastReceivedTicksLock) {
          lastReceivedTicks = _lastReceivedTicks;
        }
        long tickDiff = DateExtensions.getTicks(DateExtensions.getUtcNow()) - lastReceivedTicks;
        if (tickDiff > _maxTickDifference) {
          _deadStream = true;
          if (Log.getIsDebugEnabled()) {
            Log.debug(StringExtensions.format("Dead stream detected. {0}ms elapsed since last received packet.", LongExtensions.toString(tickDiff / 10000)));
          }
          getOnDeadComponent().invoke();
        }
      }
    }
    finally {
      _checkingForLiveness = false;
    }
  }

  /**
   * Needs the SCTP manager created by doDtls; close sets it to null.
   */
  void sendSCTP(SendSCTPArgs args) throws Exception {
    __sctpManager.sendData(args);
  }

  /**
   * Sends the specified data to the remote ICE peer.
   * @param buffer The data to send.
   * @return The socket status, if available. Returns -1 if not.
   */
  public int sendRaw(byte[] buffer) throws Exception {
    if (getClosing()) {
      return -1;
    }
    // The liveness check runs before the closing checks and the busy flag, the same closing
    // pattern used by processData.
    sendingSomething();
    int socketStatus = -1;
    _sendingRaw = true;
    try {
      if (getClosing()) {
        return socketStatus;
      }
      ICECandidatePair activeCandidatePair = getActiveCandidatePair();
      if (activeCandidatePair == null) {
        return socketStatus;
      }
      TransportAddress serverAddress = null;
      // Only a relayed local candidate supplies a server address to the message broker; every
      // other kind passes null.
      if (activeCandidatePair.getLocalCandidate() instanceof ICEUdpRelayedCandidate) {
        serverAddress = ((ICEUdpRelayedCandidate)activeCandidatePair.getLocalCandidate()).getServerAddress();
      }
      activeCandidatePair.notifyDataSent();
      socketStatus = ((ICEUdpCandidate)activeCandidatePair.getLocalCandidate()).getMessageBroker().sendData(buffer, activeCandidatePair.getRemoteCandidate(), serverAddress);
      // A -1 from the broker becomes an exception, whereas the early returns above give -1 without
      // throwing.
      if (socketStatus == -1) {
        throw new Exception("Socket closed.");
      }
    }
    finally {
      _sendingRaw = false;
    }
    return socketStatus;
  }

  private volatile boolean _sendingRaw = false;

  /**
   * Fixes the current best nominated pair as active and resets the receive time, so the
   * dead-stream timeout counts from the lock rather than from older traffic.
   */
  public void lockActiveCandidatePair() {
    synchronized (_activeCandidateLock) {
      __activeCandidatePair = selectActiveCandidatePair();
      _lastReceivedTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
      _activeCandidateLocked = true;
    }
    Log.debugFormat("Locked active candidate pair {0} for {1} stream.", new String[] { __activeCandidatePair.toString(), getSdpMediaType() });
  }

  private volatile boolean _deadStream = false;

  private Encryptor _encryptor;

  public Encryptor getEncryptor() {
    return _encryptor;
  }

  public void setEncryptor(Encryptor value) {
    _encryptor = value;
  }

  /**
   * True as soon as any pair in the valid list is nominated.
   */
  public boolean getHasNominated() {
    ICECandidatePair[] candidatePairs = getValidList().getCandidatePairs();
    for (ICECandidatePair candidatePair : candidatePairs) {
      if (candidatePair.getNominated()) {
        return true;
      }
    }
    return false;
  }

  public boolean getHasValid() {
    return ArrayExtensions.getLength(getValidList().getCandidatePairs()) > 0;
  }

  public ICECandidatePair[] getNominatedCandidatePairs() {
    ArrayList<ICECandidatePair> candidatePairs = new ArrayList<ICECandidatePair>();
    for (ICECandidatePair candidatePair : getValidList().getCandidatePairs()) {
      if (candidatePair.getNominated()) {
        candidatePairs.add(candidatePair);
      }
    }
    return candidatePairs.toArray(new ICECandidatePair[0]);
  }

  private DTLSClient __dtlsClient = null;

  private DTLSServer __dtlsServer = null;

  /**
   * Used for data that must travel inside DTLS. The server endpoint takes priority if both exist;
   * with neither, the data is dropped with an error log.
   */
  void encryptAndSendWithDTLS(byte[] defaultMessage) throws Exception {
    if (defaultMessage == null) {
      throw new Exception("Cannot encrypt a null packet.");
    }
    else if (__dtlsServer != null) {
      __dtlsServer.send(defaultMessage);
    }
    else if (__dtlsClient != null) {
      __dtlsClient.send(defaultMessage);
    }
    else {
      Log.error("No DTLS entity is available to send SCTP messages");
    }
  }

  /**
   * Guards the two countdowns that close's callbacks decrement.
   */
  private Object _closeLock = new Object();

  public void close(String reason, boolean forceClosed, CallbackState callbackState) throws Exception {
    // Setting closing first makes new handlers and sends return early; the loops then wait for the
    // ones already running.
    setClosing(true);
    while (_processingSTUNRequest || _processingSTUNResponse || _sendingRaw) {
      ManagedThread.sleep(1);
    }
    // Unless forced, wait for in-flight data processing to finish.
    if (forceClosed == false) {
      while (_processingData) {
        ManagedThread.sleep(1);
      }
    }
    // The DTLS endpoints and the SCTP manager are closed and set to null; failures are only logged
    // so that shutdown continues.
    if (__dtlsClient != null) {
      try {
        __dtlsClient.close();
      }
      catch (Exception ex) {
        Log.warn("Could not close DTLS client.", ex);
      }
      __dtlsClient = null;
    }
    if (__dtlsServer != null) {
      try {
        __dtlsServer.close();
      }
      catch (Exception ex) {
        Log.warn("Could not close DTLS server.", ex);
      }
      __dtlsServer = null;
    }
    if (__sctpManager != null) {
      try {
        __sctpManager.close();
      }
      catch (Exception ex) {
        Log.warn("Could not close SCTP association.", ex);
      }
      __sctpManager = null;
    }
    // Starts a chain of steps: stop each nominated pair's keep-alive, then deallocate relays, then
    // close host candidates and run callbackState. For example, with 2 pairs and 3 relays, the
    // first keep-alive callback lowers the count to 1 and stops; the second lowers it to 0 and
    // starts the 3 deallocations, and the third relay callback closes the hosts.
    ICECandidatePair[] candidatePairs = getNominatedCandidatePairs();
    _candidatePairCloseRemaining = ArrayExtensions.getLength(candidatePairs);
    // Suppressed relays are counted too, because stopRelayCandidates deallocates both lists with
    // the same callback.
    _relayCandidatesCloseRemaining = ArrayListExtensions.getCount(__relayedCandidates) + ArrayListExtensions.getCount(__suppressedRelayedCandidates);
    if (_candidatePairCloseRemaining > 0) {
      final ICEComponent component = this;
      for (ICECandidatePair candidatePair : candidatePairs) {
        candidatePair.stopKeepAlive(new CallbackState(new SingleAction<Object>() {
          public void invoke(Object arg) {
            try {
              component.closeStopKeepAliveComplete((CallbackState)arg);
            }
            catch (Exception ex) {
              // ignore
            }
          }
        }, callbackState));
      }
    }
    else if (_relayCandidatesCloseRemaining > 0) {
      final ICEComponent component = this;
      stopRelayCandidates(new CallbackState(new SingleAction<Object>() {
        public void invoke(Object arg) {
          try {
            component.closeStopRelayCandidatesComplete((CallbackState)arg);
          }
          catch (Exception ex) {
            // ignore
          }
        }
      }, callbackState));
    }
    else {
      // With nothing to wait for, the host candidates are closed and callbackState runs before
      // close returns.
      closeHostCandidates(callbackState);
    }
    // The Encryptor is cleared right after the chain has started, not after it completes.
    if (this.getEncryptor() != null) {
      try {
        this.getEncryptor().clear();
      }
      catch (Exception ex) {
        Log.warn("Could not clear the encryptor", ex);
      }
      this.setEncryptor(null);
    }
  }

  private int _candidatePairCloseRemaining = 0;

  private int _relayCandidatesCloseRemaining = 0;

  /**
   * Decrements under _closeLock; only the call that brings the count to 0 moves on to the relays
   * or the host candidates.
   */
  private void closeStopKeepAliveComplete(CallbackState callbackState) throws Exception {
    synchronized(_closeLock) {
      if (--_candidatePairCloseRemaining > 0) {
        return;
      }
    }
    if (_relayCandidatesCloseRemaining > 0) {
      final ICEComponent component = this;
      stopRelayCandidates(new CallbackState(new SingleAction<Object>() {
        public void invoke(Object arg) {
          try {
            component.closeStopRelayCandidatesComplete((CallbackState)arg);
          }
          catch (Exception ex) {
            // ignore
          }
        }
      }, callbackState));
    }
    else {
      closeHostCandidates(callbackState);
    }
  }

  /**
   * Each relay deallocation calls back here; the one that brings the count to 0 closes the host
   * candidates.
   */
  private void closeStopRelayCandidatesComplete(CallbackState callbackState) {
    synchronized (_closeLock) {
      if (--_relayCandidatesCloseRemaining > 0) {
        return;
      }
    }
    closeHostCandidates(callbackState);
  }

  /**
   * Closes listed and suppressed host candidates, ignoring errors, then runs the caller's
   * callbackState if one was given; every close path ends here.
   */
  private void closeHostCandidates(CallbackState callbackState) {
    for (ICEUdpHostCandidate hostCandidate : getHostCandidates()) {
      try {
        hostCandidate.close();
      }
      catch (Exception ex) {
        // ignore
      }
    }
    for (ICEUdpHostCandidate hostCandidate : getSuppressedHostCandidates()) {
      try {
        hostCandidate.close();
      }
      catch (Exception ex) {
        // ignore
      }
    }
    if (callbackState != null) {
      callbackState.execute();
    }
  }

  /**
   * Each relay, listed or suppressed, gets the same callbackState, so
   * _relayCandidatesCloseRemaining must equal the total of both lists.
   */
  private void stopRelayCandidates(CallbackState callbackState) throws Exception {
    for (ICEUdpRelayedCandidate relayedCandidate : __relayedCandidates) {
      relayedCandidate.deallocate(callbackState);
    }
    for (ICEUdpRelayedCandidate relayedCandidate : __suppressedRelayedCandidates) {
      relayedCandidate.deallocate(callbackState);
    }
  }

  /**
   * The id also serves as the string form; the check list and valid list start empty.
   */
  public ICEComponent(int id) {
    setId(id);
    setCheckList(new ICECheckList());
    setValidList(new ICEValidList());
  }

  public String toString() {
    return IntegerExtensions.toString(getId());
  }

  public void updateCandidateProps() {
    updateCandidateProps(getCandidates());
  }

  private void updateCandidateProps(ICECandidate[] candidates) {
    if (candidates != null) {
      for (ICECandidate candidate : candidates) {
        updateCandidateProps(candidate);
      }
    }
  }

  /**
   * Copies the seven component settings onto one candidate. addCandidate calls this before filing,
   * so suppressed candidates also start with the current values.
   */
  private void updateCandidateProps(ICECandidate candidate) {
    candidate.setRole(getRole());
    candidate.setCname(getCname());
    candidate.setUsername(getUsername());
    candidate.setPassword(getPassword());
    candidate.setTieBreaker(getTieBreaker());
    candidate.setDisableKeepAliveThread(getDisableKeepAliveThread());
    candidate.setClosing(getClosing());
  }

  /**
   * Moves from Inactive to Running in startDtls, then to Finished or Failed in doDtls; writes take
   * __dtlsStateLock, and the getter reads without it.
   */
  private ICEDtlsHandshakeState __dtlsState = ICEDtlsHandshakeState.Inactive;

  public ICEDtlsHandshakeState getDtlsState() {
    return __dtlsState;
  }

  /**
   * Moves from Inactive to Running in doDtls, then to Finished or Failed through the SCTP manager
   * callbacks or a failed handshake.
   */
  private ICESctpInitializationState __sctpState = ICESctpInitializationState.Inactive;

  public ICESctpInitializationState getSctpState() {
    return __sctpState;
  }

  private Object __dtlsStateLock = new Object();

  private Object __sctpStateLock = new Object();

  private ManagedThread __dtlsThread = null;

  private boolean __sctpIsServer = false;

  /**
   * Only a call that finds the state Inactive starts a handshake; later calls return, even after
   * Failed. The thread is a background thread, and the wrapper drops any exception that escapes
   * doDtls.
   */
  public void startDtls() throws Exception {
    synchronized (__dtlsStateLock) {
      if (Global.equals(__dtlsState, ICEDtlsHandshakeState.Inactive) == false) {
        return;
      }
      __dtlsState = ICEDtlsHandshakeState.Running;
    }
    final ICEComponent component = this;
    __dtlsThread = new ManagedThread(new SingleAction<ManagedThread>() {
      public void invoke(ManagedThread managedThread) {
        try {
          component.doDtls(managedThread);
        }
        catch (Exception ex) {
          // ignore
        }
      }
    });
    __dtlsThread.setIsBackground(true);
    __dtlsThread.start();
  }

  /**
   * Success and failure both call onSCTPFinished; getSctpState tells which one happened.
   */
  private void sctpInitializationSuccess() {
    synchronized (__sctpStateLock) {
      __sctpState = ICESctpInitializationState.Finished;
    }
    getOnSCTPFinished().invoke();
  }

  private void sctpInitializationFailure() {
    synchronized (__sctpStateLock) {
      __sctpState = ICESctpInitializationState.Failed;
    }
    getOnSCTPFinished().invoke();
  }

  /**
   * Used only when this component is the DTLS server. This flag carries over between messages and
   * between calls, so a Change Cipher Spec that ends one flight marks the first message of the
   * next flight.
   */
  private boolean _nextMessageDtlsFinished;

  /**
   * Holds the last outgoing Change Cipher Spec record; it becomes the first part of the final
   * flight that is replayed.
   */
  private byte[] _lastDtlsChangeCipherSpec;

  /**
   * The Change Cipher Spec record plus the handshake record that follows it; processDTLSData sends
   * it again when the peer repeats its Change Cipher Spec.
   */
  private byte[] _lastDtlsFinishedFlight;

  /**
   * For the server, it records the final flight before sending. Given a flight [ChangeCipherSpec,
   * Handshake]: the first message sets the flag and stores its bytes; the second, being Handshake
   * with the flag set, is appended to them to form _lastDtlsFinishedFlight, and the flag is
   * cleared. A flight with more than two messages only triggers a warning.
   */
  private void sendDTLS(byte[] buffer) throws Exception {
    if (__dtlsServer != null) {
      DTLSMessage[] messages = DTLSMessage.parseMultiple(buffer);
      for (DTLSMessage message : messages) {
        if (_nextMessageDtlsFinished) {
          byte[] changeCipherSpec = null;
          if (message.getContentType() == DTLSContentType.getHandshake()) {
            changeCipherSpec = message.getRaw();
          }
          if (changeCipherSpec != null) {
            byte[] newLastDtlsFlight = new byte[ArrayExtensions.getLength(_lastDtlsChangeCipherSpec) + ArrayExtensions.getLength(changeCipherSpec)];
            BitAssistant.copy(_lastDtlsChangeCipherSpec, 0, newLastDtlsFlight, 0, ArrayExtensions.getLength(_lastDtlsChangeCipherSpec));
            BitAssistant.copy(changeCipherSpec, 0, newLastDtlsFlight, ArrayExtensions.getLength(_lastDtlsChangeCipherSpec), ArrayExtensions.getLength(changeCipherSpec));
            _lastDtlsFinishedFlight = newLastDtlsFlight;
          }
          _nextMessageDtlsFinished = false;
        }
        byte[] changeCipherSpecMessage = null;
        if (message.getContentType() == DTLSContentType.getChangeCipherSpec()) {
          changeCipherSpecMessage = message.getRaw();
        }
        if (changeCipherSpecMessage != null) {
          _nextMessageDtlsFinished = true;
          if (ArrayExtensions.getLength(messages) > 2) {
            Log.warn("Outgoing DTLS flight with a Change Cipher Spec message contains more than two messages.");
          }
          _lastDtlsChangeCipherSpec = changeCipherSpecMessage;
        }
        else {
          _nextMessageDtlsFinished = false;
        }
      }
    }
    // The buffer is sent unchanged after this inspection, by both client and server.
    sendRaw(buffer);
  }
}

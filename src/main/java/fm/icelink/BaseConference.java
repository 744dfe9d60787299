package fm.icelink;

import fm.ArrayExtensions;
import fm.Dynamic;
import fm.Global;
import fm.Holder;
import fm.IntegerExtensions;
import fm.IntegerHolder;
import fm.Log;
import fm.ParseAssistant;

import java.util.ArrayList;

/**
 * Provides a base class for objects that interact with a WebRTC and/or ICE conference.
 */
public abstract class BaseConference extends Dynamic
{
  /**
   * Initializes a new instance of the class.
   */
  protected BaseConference()
  {
    __keepAliveInterval = 1000;
    __deadStreamTimeout = 15000;
    __dtlsCipherSuites = new CipherSuite[] {
      CipherSuite.Aes128Sha,
      CipherSuite.DhRsaAes128Sha,
      CipherSuite.EcdhRsaAes128Sha,
      CipherSuite.DheRsaAes128Sha,
      CipherSuite.EcdheRsaAes128Sha,
      CipherSuite.EcdheEcdsaAes128Sha,
      CipherSuite.Aes128GcmSha256,
      CipherSuite.DhRsaAes128GcmSha256,
      CipherSuite.EcdhRsaAes128GcmSha256,
      CipherSuite.DheRsaAes128GcmSha256,
      CipherSuite.EcdheRsaAes128GcmSha256,
      CipherSuite.EcdheEcdsaAes128GcmSha256};
    __dtlsServerMinVersion = ProtocolVersion.Dtls10;
    __dtlsServerMaxVersion = ProtocolVersion.Dtls12;
    __dtlsClientVersion = ProtocolVersion.Dtls10;
    __rtpPortMin = 1024;
    __sctpPortMin = 1024;
    __rtpPortMax = 65534;
    __sctpPortMax = 65534;
    __candidateMode = CandidateMode.Late;
    __earlyCandidatesTimeout = 500;
  }

  void copyFrom(
    BaseConference copy) throws Exception
  {
    this.setSuppressPrivateCandidates(copy.getSuppressPrivateCandidates());
    this.setSuppressPublicCandidates(copy.getSuppressPublicCandidates());
    this.setSuppressRelayCandidates(copy.getSuppressRelayCandidates());
    this.setDisableAutomaticReports(copy.getDisableAutomaticReports());
    this.setKeepAliveInterval(copy.getKeepAliveInterval());
    this.setDeadStreamTimeout(copy.getDeadStreamTimeout());
    this.setDtlsCertificate(copy.getDtlsCertificate());
    this.setDtlsCipherSuites(copy.getDtlsCipherSuites());
    this.setDtlsServerMinVersion(copy.getDtlsServerMinVersion());
    this.setDtlsServerMaxVersion(copy.getDtlsServerMaxVersion());
    this.setDtlsClientVersion(copy.getDtlsClientVersion());
    this.setIceUsernameFragment(copy.getIceUsernameFragment());
    this.setIcePassword(copy.getIcePassword());
    this.setCname(copy.getCname());
    this.setRtpPortMin(copy.getRtpPortMin());
    this.setRtpPortMax(copy.getRtpPortMax());
    this.setSctpPortMin(copy.getSctpPortMin());
    this.setSctpPortMax(copy.getSctpPortMax());
    this.setCandidateMode(copy.getCandidateMode());
    this.setEarlyCandidatesTimeout(copy.getEarlyCandidatesTimeout());
    this.setPublicIPAddress(copy.getPublicIPAddress());
    this.setPrivateIPAddress(copy.getPrivateIPAddress());
    this.setVirtualAdapters(copy.getVirtualAdapters());
  }

  private CandidateMode __candidateMode;
  /**
   * Gets the candidate mode.
   * @return
   * The candidate mode.
   */
  public CandidateMode getCandidateMode()
  {
    return __candidateMode;
  }

  /**
   * Gets a value indicating whether the conference can receive media.
   * @return
   * A value indicating whether the conference can receive media.
   */
  public boolean getCanReceive()
  {
    boolean canReceive_Local = false;
    Stream[] collection_Local = this.getStreams();
    {
      Stream streamsItem_Local;
      for(int index_Local = 0; index_Local < ArrayExtensions.getLength(collection_Local); index_Local++)
      {
        streamsItem_Local = collection_Local[index_Local];
        canReceive_Local = (canReceive_Local || Global.equals(streamsItem_Local.getDirection(), Direction.SendReceive) || Global.equals(streamsItem_Local.getDirection(), Direction.ReceiveOnly));
      }
    }
    return canReceive_Local;
  }

  /**
   * Gets a value indicating whether the conference can send media.
   * @return
   * A value indicating whether the conference can send media.
   */
  public boolean getCanSend()
  {
    boolean canSend_Local = false;
    Stream[] collection_Local = this.getStreams();
    {
      Stream streamsItem_Local;
      for(int index_Local = 0; index_Local < ArrayExtensions.getLength(collection_Local); index_Local++)
      {
        streamsItem_Local = collection_Local[index_Local];
        canSend_Local = (canSend_Local || Global.equals(streamsItem_Local.getDirection(), Direction.SendReceive) || Global.equals(streamsItem_Local.getDirection(), Direction.SendOnly));
      }
    }
    return canSend_Local;
  }

  private String _cname;
  /**
   * Gets the canonical name (CNAME) for the conference.
   * @return
   * The canonical name (CNAME) for the conference.
   */
  public String getCname()
  {
    return _cname;
  }

  private int __deadStreamTimeout;
  /**
   * Gets the dead stream timeout (ms).
   * @default 15000
   * @return
   * The dead stream timeout (ms).
   */
  public int getDeadStreamTimeout()
  {
    return __deadStreamTimeout;
  }

  private boolean _disableAutomaticReports;
  /**
   * Gets a value indicating whether to disable automatic reports.
   * @return
   * A value indicating whether to disable automatic reports.
   */
  public boolean getDisableAutomaticReports()
  {
    return _disableAutomaticReports;
  }

  private Certificate _dtlsCertificate;
  /**
   * Gets the DTLS certificate.
   * @return
   * The DTLS certificate.
   */
  public Certificate getDtlsCertificate()
  {
    return _dtlsCertificate;
  }

  private CipherSuite[] __dtlsCipherSuites;
  /**
   * Gets the DTLS cipher suites.
   * @default new[] {
   *                  CipherSuite.Aes128Sha,
   *                  CipherSuite.DhRsaAes128Sha,
   *                  CipherSuite.EcdhRsaAes128Sha,
   *                  CipherSuite.DheRsaAes128Sha,
   *                  CipherSuite.EcdheRsaAes128Sha,
   *                  CipherSuite.EcdheEcdsaAes128Sha,
   *                  CipherSuite.Aes128GcmSha256,
   *                  CipherSuite.DhRsaAes128GcmSha256,
   *                  CipherSuite.EcdhRsaAes128GcmSha256,
   *                  CipherSuite.DheRsaAes128GcmSha256,
   *                  CipherSuite.EcdheRsaAes128GcmSha256,
   *                  CipherSuite.EcdheEcdsaAes128GcmSha256
   *                }
   * @return
   * The DTLS cipher suites.
   */
  public CipherSuite[] getDtlsCipherSuites()
  {
    return __dtlsCipherSuites;
  }

  private ProtocolVersion __dtlsClientVersion;
  /**
   * Gets the DTLS client version.
   * @default ProtocolVersion.Dtls10
   * @return
   * The DTLS client version.
   */
  public ProtocolVersion getDtlsClientVersion()
  {
    return __dtlsClientVersion;
  }

  private ProtocolVersion __dtlsServerMaxVersion;
  /**
   * Gets the maximum version (inclusive) of DTLS support.
   * @default ProtocolVersion.Dtls12
   * @return
   * The maximum version (inclusive) of DTLS support.
   */
  public ProtocolVersion getDtlsServerMaxVersion()
  {
    return __dtlsServerMaxVersion;
  }

  private ProtocolVersion __dtlsServerMinVersion;
  /**
   * Gets the minimum version (inclusive) of DTLS support.
   * @default ProtocolVersion.Dtls10
   * @return
   * The minimum version (inclusive) of DTLS support.
   */
  public ProtocolVersion getDtlsServerMinVersion()
  {
    return __dtlsServerMinVersion;
  }

  private int __earlyCandidatesTimeout;
  /**
   * Gets the timeout for early candidates.
   * @default 500
   * @return
   * The early candidates timeout.
   */
  public int getEarlyCandidatesTimeout()
  {
    return __earlyCandidatesTimeout;
  }

  private String _icePassword;
  /**
   * Gets the ICE password.
   * @return
   * The ICE password.
   */
  public String getIcePassword()
  {
    return _icePassword;
  }

  private String _iceUsernameFragment;
  /**
   * Gets the ICE username fragment.
   * @return
   * The ICE username fragment.
   */
  public String getIceUsernameFragment()
  {
    return _iceUsernameFragment;
  }

  private String _id;
  /**
   * Gets the conference ID.
   * @return
   * The conference ID.
   */
  public String getId()
  {
    return _id;
  }

  private int __keepAliveInterval;
  /**
   * Gets the keep-alive interval (ms).
   * @default 1000
   * @return
   * The keep-alive interval (ms).
   */
  public int getKeepAliveInterval()
  {
    return __keepAliveInterval;
  }

  /**
   * Gets the first private IP address to include during interactive connectivity establishment (ICE).
   * @return
   * The private IP address.
   */
  public String getPrivateIPAddress()
  {
    String privateIPAddress_Local = null;
    String[] collection_Local = this.getPrivateIPAddresses();
    if (collection_Local != null && ArrayExtensions.getLength(collection_Local) > 0)
    {
      privateIPAddress_Local = collection_Local[0];
    }
    return privateIPAddress_Local;
  }

  private String[] _privateIPAddresses;
  /**
   * Gets all private IP addresses to include during interactive connectivity establishment (ICE).
   * @return
   * The private IP addresses.
   */
  public String[] getPrivateIPAddresses()
  {
    return _privateIPAddresses;
  }

  /**
   * Gets the first public IP address to include during interactive connectivity establishment (ICE).
   * @return
   * The public IP address.
   */
  public String getPublicIPAddress()
  {
    String publicIPAddress_Local = null;
    String[] collection_Local = this.getPublicIPAddresses();
    if (collection_Local != null && ArrayExtensions.getLength(collection_Local) > 0)
    {
      publicIPAddress_Local = collection_Local[0];
    }
    return publicIPAddress_Local;
  }

  private String[] _publicIPAddresses;
  /**
   * Gets all public IP addresses to include during interactive connectivity establishment (ICE).
   * @return
   * The public IP addresses.
   */
  public String[] getPublicIPAddresses()
  {
    return _publicIPAddresses;
  }

  /**
   * Gets a relay password used to communicate with relay servers.
   * @return
   * The relay password.
   */
  public String getRelayPassword()
  {
    String relayPassword_Local = null;
    String[] collection_Local = this.getRelayPasswords();
    if (collection_Local != null && ArrayExtensions.getLength(collection_Local) > 0)
    {
      relayPassword_Local = collection_Local[0];
    }
    return relayPassword_Local;
  }

  private String[] _relayPasswords;
  /**
   * Gets relay passwords used to communicate with relay servers.
   * @return
   * The relay passwords.
   */
  public String[] getRelayPasswords()
  {
    return _relayPasswords;
  }

  /**
   * Gets a relay realm used to communicate with relay servers.
   * @return
   * The relay realm.
   */
  public String getRelayRealm()
  {
    String relayRealm_Local = null;
    String[] collection_Local = this.getRelayRealms();
    if (collection_Local != null && ArrayExtensions.getLength(collection_Local) > 0)
    {
      relayRealm_Local = collection_Local[0];
    }
    return relayRealm_Local;
  }

  private String[] _relayRealms;
  /**
   * Gets relay realms used to communicate with relay servers.
   * @return
   * The relay realms.
   */
  public String[] getRelayRealms()
  {
    return _relayRealms;
  }

  /**
   * Gets a relay username used to communicate with relay servers.
   * @return
   * The relay username.
   */
  public String getRelayUsername()
  {
    String relayUsername_Local = null;
    String[] collection_Local = this.getRelayUsernames();
    if (collection_Local != null && ArrayExtensions.getLength(collection_Local) > 0)
    {
      relayUsername_Local = collection_Local[0];
    }
    return relayUsername_Local;
  }

  private String[] _relayUsernames;
  /**
   * Gets relay usernames used to communicate with relay servers.
   * @return
   * The relay usernames.
   */
  public String[] getRelayUsernames()
  {
    return _relayUsernames;
  }

  private int __rtpPortMax;
  /**
   * Gets the max value for RTP port allocations (for sending/receiving RTP and RTCP).
   * @default 65534
   * @return
   * The max value for RTP port allocations.
   */
  public int getRtpPortMax()
  {
    return __rtpPortMax;
  }

  private int __rtpPortMin;
  /**
   * Gets the min value for RTP port allocations (for sending/receiving RTP and RTCP).
   * @default 1024
   * @return
   * The min value for RTP port allocations.
   */
  public int getRtpPortMin()
  {
    return __rtpPortMin;
  }

  private int __sctpPortMax;
  /**
   * Gets the max value for SCTP port allocations.
   * @default 65534
   * @return
   * The max value for SCTP port allocations.
   */
  public int getSctpPortMax()
  {
    return __sctpPortMax;
  }

  private int __sctpPortMin;
  /**
   * Gets the min value for SCTP port allocations.
   * @default 1024
   * @return
   * The min value for SCTP port allocations.
   */
  public int getSctpPortMin()
  {
    return __sctpPortMin;
  }

  /**
   * Gets the first ICE server address.
   * @return
   * The server address.
   */
  public String getServerAddress()
  {
    String serverIPAddress_Local = null;
    String[] collection_Local = this.getServerAddresses();
    if (collection_Local != null && ArrayExtensions.getLength(collection_Local) > 0)
    {
      serverIPAddress_Local = collection_Local[0];
    }
    return serverIPAddress_Local;
  }

  private String[] _serverAddresses;
  /**
   * Gets the ICE server addresses.
   * @return
   * The server addresses.
   */
  public String[] getServerAddresses()
  {
    return _serverAddresses;
  }

  /**
   * Gets the ICE server IP address.
   * @return
   * The ICE server IP address.
   */
  public String getServerIPAddress()
  {
    return this.getServerAddress();
  }

  /**
   * Gets the ICE server port.
   * @default 3478
   * @return
   * The ICE server port.
   */
  public int getServerPort()
  {
    int serverPort_Local = 3478;
    String serverAddress_Local = this.getServerAddress();
    if (serverAddress_Local != null)
    {
      Holder<String> host_Local = new Holder<>(null);
      IntegerHolder port_Local = new IntegerHolder(0);
      {
        String value_Local = serverAddress_Local;
        host_Local.setValue(null);
        port_Local.setValue(3478);
        boolean result_Local = false;
        if (value_Local == null)
        {
          result_Local = false;
        }
        else
        {
          String[] parts_Local = null;
          if (value_Local.startsWith("["))
          {
            String valueTrimmed_Local = null;
            valueTrimmed_Local = fm.StringExtensions.substring(value_Local, 1, fm.StringExtensions.getLength(value_Local) - 1);
            parts_Local = valueTrimmed_Local.split("\\]:?");
          }
          else
          {
            parts_Local = fm.StringExtensions.split(value_Local, new char[] { ':' });
          }
          if (ArrayExtensions.getLength(parts_Local) > 0)
          {
            host_Local.setValue(parts_Local[0]);
          }
          if (ArrayExtensions.getLength(parts_Local) > 1)
          {
            port_Local.setValue(parseServerPort(parts_Local[1]));
          }
          result_Local = true;
        }
        port_Local.getValue();
        host_Local.getValue();
        if (result_Local)
        {
          serverPort_Local = port_Local.getValue();
        }
      }
    }
    return serverPort_Local;
  }

  private Stream[] __streams;
  /**
   * Gets the streams.
   * @return
   * The streams.
   */
  public Stream[] getStreams()
  {
    return __streams;
  }

  private boolean _suppressPrivateCandidates;
  /**
   * Gets a value indicating whether private candidates should be suppressed during interactive connectivity establishment (ICE).
   * @return
   * A value indicating whether private candidates should be suppressed.
   */
  public boolean getSuppressPrivateCandidates()
  {
    return _suppressPrivateCandidates;
  }

  private boolean _suppressPublicCandidates;
  /**
   * Gets a value indicating whether public candidates should be suppressed during interactive connectivity establishment (ICE).
   * @return
   * A value indicating whether public candidates should be suppressed.
   */
  public boolean getSuppressPublicCandidates()
  {
    return _suppressPublicCandidates;
  }

  private boolean _suppressRelayCandidates;
  /**
   * Gets a value indicating whether relay candidates should be suppressed during interactive connectivity establishment (ICE).
   * @return
   * A value indicating whether relay candidates should be suppressed.
   */
  public boolean getSuppressRelayCandidates()
  {
    return _suppressRelayCandidates;
  }

  private VirtualAdapter[] _virtualAdapters;
  /**
   * Gets the virtual adapters.
   * @return
   * The virtual adapters.
   */
  public VirtualAdapter[] getVirtualAdapters()
  {
    return _virtualAdapters;
  }

  static boolean parseAddress(
    String value,
    Holder<String> host,
    IntegerHolder port)
  {
    host.setValue(null);
    port.setValue(3478);
    boolean result_Local = false;
    if (value == null)
    {
      result_Local = false;
    }
    else
    {
      String[] parts_Local = null;
      if (value.startsWith("["))
      {
        String valueTrimmed_Local = null;
        valueTrimmed_Local = fm.StringExtensions.substring(value, 1, fm.StringExtensions.getLength(value) - 1);
        parts_Local = valueTrimmed_Local.split("\\]:?");
      }
      else
      {
        parts_Local = fm.StringExtensions.split(value, new char[] { ':' });
      }
      if (ArrayExtensions.getLength(parts_Local) > 0)
      {
        host.setValue(parts_Local[0]);
      }
      if (ArrayExtensions.getLength(parts_Local) > 1)
      {
        port.setValue(parseServerPort(parts_Local[1]));
      }
      result_Local = true;
    }
    return result_Local;
  }

  private static int parseServerPort(
    String portText)
  {
    int sanitizedPort_Local = 0;
    boolean fooRan_Local_1 = false;
    IntegerHolder outValue_Local_2 = new IntegerHolder(0);
    if (ParseAssistant.tryParseIntegerValue(portText, outValue_Local_2))
    {
      fooRan_Local_1 = true;
      sanitizedPort_Local = outValue_Local_2.getValue();
    }
    int port_Local = sanitizedPort_Local;
    if (fooRan_Local_1)
    {
      return port_Local;
    }
    else
    {
      return 3478;
    }
  }

  /**
   * Sets the candidate mode.
   * @param value
   * The candidate mode.
   */
  public void setCandidateMode(
    CandidateMode value)
  {
    __candidateMode = value;
  }

  /**
   * Sets the canonical name (CNAME) for the conference.
   * @param value
   * The canonical name (CNAME) for the conference.
   */
  public void setCname(
    String value)
  {
    _cname = value;
  }

  /**
   * Sets the dead stream timeout (ms).
   * @default 15000
   * @param value
   * The dead stream timeout (ms).
   */
  public void setDeadStreamTimeout(
    int value)
  {
    __deadStreamTimeout = value;
  }

  /**
   * Sets a value indicating whether to disable automatic reports.
   * @param value
   * A value indicating whether to disable automatic reports.
   */
  public void setDisableAutomaticReports(
    boolean value)
  {
    _disableAutomaticReports = value;
  }

  /**
   * Sets the DTLS certificate.
   * @param value
   * The DTLS certificate.
   */
  public void setDtlsCertificate(
    Certificate value)
  {
    _dtlsCertificate = value;
  }

  /**
   * Sets the DTLS cipher suites.
   * @param value
   * The DTLS cipher suites.
   */
  public void setDtlsCipherSuites(
    CipherSuite[] value)
  {
    __dtlsCipherSuites = value;
  }

  /**
   * Sets the DTLS client version.
   * @default ProtocolVersion.Dtls10
   * @param value
   * The DTLS client version.
   */
  public void setDtlsClientVersion(
    ProtocolVersion value)
  {
    __dtlsClientVersion = value;
  }

  /**
   * Sets the maximum version (inclusive) of DTLS support.
   * @param value
   * The maximum version (inclusive) of DTLS support.
   */
  public void setDtlsServerMaxVersion(
    ProtocolVersion value)
  {
    __dtlsServerMaxVersion = value;
  }

  /**
   * Sets the minimum version (inclusive) of DTLS support.
   * @param value
   * The minimum version (inclusive) of DTLS support.
   */
  public void setDtlsServerMinVersion(
    ProtocolVersion value)
  {
    __dtlsServerMinVersion = value;
  }

  /**
   * Sets the timeout for early candidates.
   * @default 500
   * @param value
   * The early candidates timeout.
   */
  public void setEarlyCandidatesTimeout(
    int value)
  {
    __earlyCandidatesTimeout = value;
  }

  /**
   * Sets the ICE password.
   * @param value
   * The ICE password.
   */
  public void setIcePassword(
    String value)
  {
    _icePassword = value;
  }

  /**
   * Sets the ICE username fragment.
   * @param value
   * The ICE username fragment.
   */
  public void setIceUsernameFragment(
    String value)
  {
    _iceUsernameFragment = value;
  }

  /**
   * Sets the conference ID.
   * @param value
   * The conference ID.
   */
  public void setId(
    String value)
  {
    _id = value;
  }

  /**
   * Sets the keep-alive interval (ms).
   * @default 1000
   * @param value
   * The keep-alive interval (ms).
   */
  public void setKeepAliveInterval(
    int value)
  {
    __keepAliveInterval = value;
  }

  /**
   * Sets a single private IP address to include during interactive connectivity establishment (ICE).
   * @param value
   * The private IP address.
   */
  public void setPrivateIPAddress(
    String value)
  {
    if (value == null)
    {
      this.setPrivateIPAddresses(null);
    }
    else
    {
      this.setPrivateIPAddresses(new String[] {value});
    }
  }

  /**
   * Sets all private IP addresses to include during interactive connectivity establishment (ICE).
   * @param value
   * The private IP addresses.
   */
  public void setPrivateIPAddresses(
    String[] value)
  {
    _privateIPAddresses = value;
  }

  /**
   * Sets a single public IP address to include during interactive connectivity establishment (ICE).
   * @param value
   * The public IP address.
   */
  public void setPublicIPAddress(
    String value)
  {
    if (value == null)
    {
      this.setPublicIPAddresses(null);
    }
    else
    {
      this.setPublicIPAddresses(new String[] {value});
    }
  }

  /**
   * Sets all public IP addresses to include during interactive connectivity establishment (ICE).
   * @param value
   * The public IP addresses.
   */
  public void setPublicIPAddresses(
    String[] value)
  {
    _publicIPAddresses = value;
  }

  /**
   * Sets a relay password used to communicate with relay servers.
   * @param value
   * The relay password.
   */
  public void setRelayPassword(
    String value)
  {
    if (value == null)
    {
      this.setRelayPasswords(null);
    }
    else
    {
      this.setRelayPasswords(new String[] {value});
    }
  }

  /**
   * Sets relay passwords used to communicate with relay servers.
   * @param value
   * The relay passwords.
   */
  public void setRelayPasswords(
    String[] value)
  {
    _relayPasswords = value;
  }

  /**
   * Sets a relay realm used to communicate with relay servers.
   * @param value
   * The relay realm.
   */
  public void setRelayRealm(
    String value)
  {
    if (value == null)
    {
      this.setRelayRealms(null);
    }
    else
    {
      this.setRelayRealms(new String[] {value});
    }
  }

  /**
   * Sets relay realms used to communicate with relay servers.
   * @param value
   * The relay realms.
   */
  public void setRelayRealms(
    String[] value)
  {
    _relayRealms = value;
  }

  /**
   * Sets a relay username used to communicate with relay servers.
   * @param value
   * The relay username.
   */
  public void setRelayUsername(
    String value)
  {
    if (value == null)
    {
      this.setRelayUsernames(null);
    }
    else
    {
      this.setRelayUsernames(new String[] {value});
    }
  }

  /**
   * Sets relay usernames used to communicate with relay servers.
   * @param value
   * The relay usernames.
   */
  public void setRelayUsernames(
    String[] value)
  {
    _relayUsernames = value;
  }

  /**
   * Sets the max value for RTP port allocations (for sending/receiving RTP and RTCP).
   * @default 65534
   * @param value
   * The max value for RTP port allocations.
   */
  public void setRtpPortMax(
    int value) throws Exception
  {
    if ((int)(value % 2) == 1)
    {
      throw new Exception("RTP port numbers must be even.");
    }
    if (value >= 1024 && value <= 65534)
    {
      __rtpPortMax = value;
    }
    else
    {
      throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
    }
  }

  /**
   * Sets the min value for RTP port allocations (for sending/receiving RTP and RTCP).
   * @default 1024
   * @param value
   * The min value for RTP port allocations.
   */
  public void setRtpPortMin(
    int value) throws Exception
  {
    if ((int)(value % 2) == 1)
    {
      throw new Exception("RTP port numbers must be even.");
    }
    if (value >= 1024 && value <= 65534)
    {
      __rtpPortMin = value;
    }
    else
    {
      throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
    }
  }

  /**
   * Sets the max value for SCTP port allocations.
   * @default 65534
   * @param value
   * The max value for SCTP port allocations.
   */
  public void setSctpPortMax(
    int value) throws Exception
  {
    if (value >= 1024 && value <= 65534)
    {
      __sctpPortMax = value;
    }
    else
    {
      throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
    }
  }

  /**
   * Sets the min value for SCTP port allocations.
   * @default 1024
   * @param value
   * The min value for SCTP port allocations.
   */
  public void setSctpPortMin(
    int value) throws Exception
  {
    if (value >= 1024 && value <= 65534)
    {
      __sctpPortMin = value;
    }
    else
    {
      throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
    }
  }

  /**
   * Sets a single ICE server address.
   * @param value
   * The server address.
   */
  public void setServerAddress(
    String value)
  {
    if (value == null)
    {
      this.setServerAddresses(null);
    }
    else
    {
      this.setServerAddresses(new String[] {value});
    }
  }

  /**
   * Sets the ICE server addresses.
   * @param value
   * The server addresses.
   */
  public void setServerAddresses(
    String[] value)
  {
    _serverAddresses = value;
  }

  /**
   * Sets the ICE server IP address.
   * @param value
   * The ICE server IP address.
   */
  public void setServerIPAddress(
    String value)
  {
    this.setServerAddress(value);
  }

  /**
   * Sets the ICE server port.
   * @default 3478
   * @param value
   * The ICE server port.
   */
  public void setServerPort(
    int value)
  {
    String serverAddress_Local = this.getServerAddress();
    String host_Local = null;
    boolean serverExistingParseSuccess_Local = false;
    if (serverAddress_Local != null)
    {
      Holder<String> host_Local2 = new Holder<>(null);
      IntegerHolder port_Local = new IntegerHolder(0);
      {
        String value_Local = serverAddress_Local;
        host_Local2.setValue(null);
        port_Local.setValue(3478);
        boolean result_Local = false;
        if (value_Local == null)
        {
          result_Local = false;
        }
        else
        {
          String[] parts_Local = null;
          if (value_Local.startsWith("["))
          {
            String valueTrimmed_Local = null;
            valueTrimmed_Local = fm.StringExtensions.substring(value_Local, 1, fm.StringExtensions.getLength(value_Local) - 1);
            parts_Local = valueTrimmed_Local.split("\\]:?");
          }
          else
          {
            parts_Local = fm.StringExtensions.split(value_Local, new char[] { ':' });
          }
          if (ArrayExtensions.getLength(parts_Local) > 0)
          {
            host_Local2.setValue(parts_Local[0]);
          }
          if (ArrayExtensions.getLength(parts_Local) > 1)
          {
            port_Local.setValue(parseServerPort(parts_Local[1]));
          }
          result_Local = true;
        }
        port_Local.getValue();
        host_Local2.getValue();
        serverExistingParseSuccess_Local = result_Local;
      }
      host_Local = host_Local2.getValue();
      if (!serverExistingParseSuccess_Local)
      {
        Log.error("Could not parse existing server address.");
      }
    }
    this.setServerAddress(fm.StringExtensions.format("{0}:{1}", (host_Local == null ? "" : host_Local), IntegerExtensions.toString(Integer.valueOf(value))));
  }

  /**
   * Sets the streams, ordering audio first, then video, then all others.
   * @param value
   * The streams.
   */
  public void setStreams(
    Stream[] value) throws Exception
  {
    if (value == null)
    {
      throw new Exception("Streams cannot be null.");
    }
    ArrayList<Stream> orderedStreams_Local = new ArrayList<Stream>();
    StreamType[] streamTypes_Local = new StreamType[] {
      StreamType.Audio,
      StreamType.Video};
    StreamType priorityType_Local;
    for(int i_Local = 0; i_Local < ArrayExtensions.getLength(streamTypes_Local); i_Local++)
    {
      priorityType_Local = streamTypes_Local[i_Local];
      Stream inputStream_Local;
      for(int index_Local = 0; index_Local < ArrayExtensions.getLength(value); index_Local++)
      {
        inputStream_Local = value[index_Local];
        if (Global.equals(inputStream_Local.getType(), priorityType_Local))
        {
          orderedStreams_Local.add(inputStream_Local);
        }
      }
    }
    Stream inputStream_Local2;
    for(int index_Local2 = 0; index_Local2 < ArrayExtensions.getLength(value); index_Local2++)
    {
      inputStream_Local2 = value[index_Local2];
      if (!Global.equals(inputStream_Local2.getType(), StreamType.Audio) && !Global.equals(inputStream_Local2.getType(), StreamType.Video))
      {
        orderedStreams_Local.add(inputStream_Local2);
      }
    }
    __streams = (Stream[])orderedStreams_Local.toArray(new Stream[0]);
  }

  /**
   * Sets a value indicating whether private candidates should be suppressed during interactive connectivity establishment (ICE).
   * @param value
   * A value indicating whether private candidates should be suppressed.
   */
  public void setSuppressPrivateCandidates(
    boolean value)
  {
    _suppressPrivateCandidates = value;
  }

  /**
   * Sets a value indicating whether public candidates should be suppressed during interactive connectivity establishment (ICE).
   * @param value
   * A value indicating whether public candidates should be suppressed.
   */
  public void setSuppressPublicCandidates(
    boolean value)
  {
    _suppressPublicCandidates = value;
  }

  /**
   * Sets a value indicating whether relay candidates should be suppressed during interactive connectivity establishment (ICE).
   * @param value
   * A value indicating whether relay candidates should be suppressed.
   */
  public void setSuppressRelayCandidates(
    boolean value)
  {
    _suppressRelayCandidates = value;
  }

  /**
   * Sets the virtual adapters.
   * @param value
   * The virtual adapters.
   */
  public void setVirtualAdapters(
    VirtualAdapter[] value)
  {
    _virtualAdapters = value;
  }
}

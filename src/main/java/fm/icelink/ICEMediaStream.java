/*
 * Represents one media stream of an ICE session: it builds the stream from an SDP media section or
 * renders it as one, gathers and publishes local candidates, sets up SDES or DTLS encryption, and
 * moves RTP, RTCP and SCTP traffic through one or two ICEComponent objects. The constructor fixes
 * the component count: one when RTP and RTCP are multiplexed or the protocol is SCTP, otherwise
 * two with ids 1 and 2. Most property setters push their value to the components through
 * updateComponentProps. Discovery runs gatherHostCandidates and then startHostCandidates, whose
 * asynchronous STUN bind and TURN allocate callbacks retry, move to the next server or raise the
 * stored actions. Inbound packets reach the process methods through the callbacks wired by
 * setComponentCallbacks and update receive statistics under two locks. Outbound RTP is cached in a
 * 1000-slot ring so generic NACKs can resend it, and RTCP reports go out about once per second.
 */
package fm.icelink;

import fm.SingleAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ICEMediaStream extends fm.Dynamic
{
	/**
	 * Handed to every real UdpSocket that createSocket opens; nothing else in the stream reads it.
	 */
	int _maxQueuedPackets = -1;
	/**
	 * Port range bounds for gatherHostCandidates. Both are halved with integer division before a
	 * seed is drawn, so 10000 to 10099 gives seeds 5000 to 5049 and even RTP ports 10000 to 10098.
	 */
	int _portMin = -1;
	int _portMax = -1;

	/**
	 * Keys under which the originating bind or allocate args ride on each outgoing request as a
	 * dynamic value, so the asynchronous success and failure handlers can recover the args and
	 * then unset them.
	 */
	private String _serverAllocateArgsKey = "fm.icelink.icemediastream.serverallocateargs";
	private String _serverBindArgsKey = "fm.icelink.icemediastream.serverbindArgs";

	/**
	 * Per-server TURN credentials saved by discoverCandidates; startHostCandidates copies them
	 * into every allocate request, including the ones started again after an allocation mismatch.
	 */
	private String[] _turnUsernames;
	private String[] _turnRealms;
	private String[] _turnPasswords;

	/**
	 * Scratch flags reused by processGenericNACK: slot 0 stands for the NACKed packet id itself
	 * and slots 1 to 16 for the bits of its follow-up mask.
	 */
	private boolean[] _sequenceNumberPlus = new boolean[17];

	/**
	 * Components still closing; close sets it to the component count and closeComplete counts it
	 * down under _closeLock.
	 */
	private int _closeRemaining = 0;
	private Object _closeLock = new Object();

	/**
	 * Checks the three required arguments, reduces the DTLS request, picks or generates the SSRC,
	 * stores every setting and finally creates the components. Setters that run before
	 * setComponents reach updateComponentProps with null components, which it skips, so the final
	 * updateComponentProps call pushes all of these values at once. Throws when an SCTP stream
	 * ends up without DTLS.
	 */
	public ICEMediaStream(fm.icelink.TransportAddress[] serverAddresses, fm.icelink.ICEMediaFormat[] mediaFormats, String sdpMediaType, fm.icelink.StreamProtocol protocol, fm.icelink.RtpMode rtpMode, fm.icelink.Direction direction, fm.icelink.EncryptionMode[] encryptionModes, fm.icelink.EncryptionRole encryptionRole, boolean useDtls, boolean multiplexRtpRtcp, String sctpProtocol, int sctpChannelCount, int sctpPort, long sctpMaxMessageSize, long synchronizationSource, int index)
	throws Exception
	{
		if (serverAddresses == null)
		{
			throw new Exception("serverAddresses cannot be null.");
		}

		if (mediaFormats == null)
		{
			throw new Exception("mediaFormats cannot be null.");
		}

		if (sdpMediaType == null)
		{
			throw new Exception("sdpMediaType cannot be null.");
		}

		// DTLS survives only when every listed mode is Default; a single other mode, for example
		// {Default, NullWeak}, switches it off. When useDtls is true, encryptionModes must not be
		// null because it is iterated here.
		if (useDtls)
		{
			for (fm.icelink.EncryptionMode mode : encryptionModes)
			{
				if (!fm.Global.equals(mode, fm.icelink.EncryptionMode.Default))
				{
					useDtls = false;
					break;
				}
			}
		}

		// A non-positive SSRC, such as the 0 that fromSDPMediaDescription passes when no cname
		// ssrc line was found, is replaced by four random bytes read in network order into a long.
		if (synchronizationSource <= 0)
		{
			byte[] bytes = new byte[4];
			fm.LockedRandomizer.nextBytes(bytes);
			synchronizationSource = fm.BitAssistant.toLongFromIntegerNetwork(bytes, 0);
		}

		this.setSynchronizationSource(synchronizationSource);
		this.setServerAddresses(serverAddresses);
		this.setSdpMediaType(sdpMediaType);
		this.setIndex(index);
		this.setRtpMode(rtpMode);
		this.setDirection(direction);
		this.setProtocol(protocol);

		// Checked after the DTLS reduction above, so an SCTP stream also fails here when any
		// requested mode is not Default.
		if (fm.Global.equals(protocol, fm.icelink.StreamProtocol.Sctp) && !useDtls)
		{
			throw new Exception("SCTP streams require DTLS.");
		}

		fm.ArrayListExtensions.addRange(this.__encryptionModes, encryptionModes);
		fm.ArrayListExtensions.addRange(this.__mediaFormats, mediaFormats);

		this.setEncryptionRole(encryptionRole);
		this.setOfferDtls(useDtls);
		this.setMultiplexRtpRtcp(multiplexRtpRtcp);
		this.setSctpProtocol(sctpProtocol);
		this.setSctpChannelCount(sctpChannelCount);
		this.setSctpPort(sctpPort);
		this.setSctpMaxMessageSize(sctpMaxMessageSize);

		// An empty mode list falls back to Default, so a freshly built stream always reports at
		// least one mode.
		if (fm.ArrayListExtensions.getCount(this.__encryptionModes) == 0)
		{
			this.__encryptionModes.add(fm.icelink.EncryptionMode.Default);
		}

		// Ids start at 1 and fetchComponentById maps id n to slot n - 1; in the single-component
		// case slot 0 serves RTP, RTCP and SCTP alike.
		if (multiplexRtpRtcp || fm.Global.equals(this.getProtocol(), fm.icelink.StreamProtocol.Sctp))
		{
			this.setComponents(new fm.icelink.ICEComponent[] { new fm.icelink.ICEComponent(1) });
		}
		else
		{
			this.setComponents(new fm.icelink.ICEComponent[] { new fm.icelink.ICEComponent(1), new fm.icelink.ICEComponent(2) });
		}

		// Pushes every property stored above to the new components in one pass.
		this.updateComponentProps();
	}

	/**
	 * Sends an RTCP BYE first on RTP streams, then starts closing every component. The caller's
	 * state only runs once the last component has reported completion through closeComplete.
	 */
	public void close(String reason, boolean force, fm.CallbackState state)
	throws Exception
	{
		if (fm.Global.equals(this.getProtocol(), fm.icelink.StreamProtocol.Rtp))
		{
			this.sendBye(reason);
		}

		// Set before any component starts closing, so a component that finishes inside its own
		// close call already counts down from the full total.
		this._closeRemaining = fm.ArrayExtensions.getLength(this.getComponents());

		final fm.icelink.ICEMediaStream self = this;

		for (fm.icelink.ICEComponent component : this.getComponents())
		{
			// Each component gets its own callback wrapper around the caller's state; an exception
			// in closeComplete is swallowed so it cannot escape into the component.
			component.close(reason, force, new fm.CallbackState(new fm.SingleAction<Object>()
			{
				public void invoke(Object completeState)
				{
					try
					{
						self.closeComplete(completeState);
					}
					catch (Exception ex)
					{
					}
				}
			}, state));
		}
	}

	private void closeComplete(Object state)
	{
		// the callback runs only once every component has closed
		synchronized (this._closeLock)
		{
			// Decrement and test happen together under the lock, so two components finishing at
			// once cannot both see a positive count and skip the final step, and only the last one
			// falls through.
			this._closeRemaining--;

			if (this._closeRemaining > 0)
			{
				return;
			}
		}

		// The state is executed outside the lock; a null state ends the close silently.
		if (state != null)
		{
			((fm.CallbackState)state).execute();
		}
	}

	/**
	 * Negotiation entry point; delegates to the private encryption setup against the remote
	 * stream's crypto attributes and DTLS offer, so both must already be known.
	 */
	public void initialize(fm.icelink.ICEMediaStream remoteStream)
	throws Exception
	{
		this.initializeEncryption(remoteStream);
	}

	/**
	 * Chooses one of five outcomes from whether each side offers crypto attributes or DTLS: a Null
	 * encryptor, an early return when both offer DTLS, matched SDES keys, or an exception naming
	 * the mismatch.
	 */
	private void initializeEncryption(fm.icelink.ICEMediaStream remoteStream)
	throws Exception
	{
		// A side counts as encrypting when it has at least one crypto attribute or offers DTLS.
		boolean encrypt = fm.ArrayExtensions.getLength(this.getCryptoAttributes()) > 0 || this.getOfferDtls();
		boolean remoteEncrypt = fm.ArrayExtensions.getLength(remoteStream.getCryptoAttributes()) > 0 || remoteStream.getOfferDtls();

		if (!encrypt && !remoteEncrypt)
		{
			// Null mode with no keys; a single encryptor instance is shared by all components.
			fm.icelink.Encryptor encryptor = new fm.icelink.Encryptor(this.getProtocol(), fm.icelink.EncryptionMode.Null, null, null, null, null);

			for (fm.icelink.ICEComponent component : this.getComponents())
			{
				component.setEncryptor(encryptor);
			}
		}
		else if (encrypt && remoteEncrypt)
		{
			// Only when both sides offer DTLS; if just one does, the crypto attribute search below
			// still runs.
			if (this.getOfferDtls() && remoteStream.getOfferDtls())
			{
				return; //no cryptos for dtls, encryption is set up by the components
			}

			// Local attributes are tried in their own order, so the first local suite that the
			// remote also lists wins; local {AES_CM_128_HMAC_SHA1_80, AES_CM_128_HMAC_SHA1_32}
			// against remote {AES_CM_128_HMAC_SHA1_32, AES_CM_128_HMAC_SHA1_80} picks the 80
			// suite.
			for (fm.icelink.SDPCryptoAttribute localCryptoAttribute : this.getCryptoAttributes())
			{
				for (fm.icelink.SDPCryptoAttribute remoteCryptoAttribute : remoteStream.getCryptoAttributes())
				{
					if (fm.Global.equals(localCryptoAttribute.getCryptoSuite(), remoteCryptoAttribute.getCryptoSuite()))
					{
						if (fm.Global.equals(localCryptoAttribute.getCryptoSuite(), fm.icelink.SDPCryptoSuite.getAESCM128HMACSHA180()) ||
						fm.Global.equals(localCryptoAttribute.getCryptoSuite(), fm.icelink.SDPCryptoSuite.getAESCM128HMACSHA132()) ||
						fm.Global.equals(localCryptoAttribute.getCryptoSuite(), fm.icelink.SDPCryptoSuite.getNULLHMACSHA180()) ||
						fm.Global.equals(localCryptoAttribute.getCryptoSuite(), fm.icelink.SDPCryptoSuite.getNULLHMACSHA132()))
						{
							// The local key and salt come first and the remote pair second; the
							// one encryptor built here is set on every component before returning.
							fm.icelink.Encryptor encryptor = new fm.icelink.Encryptor
							(
								this.getProtocol(),
								fm.icelink.SDPCryptoSuite.getEncryptionMode(localCryptoAttribute.getCryptoSuite()),
								localCryptoAttribute.getKey(),
								localCryptoAttribute.getSalt(),
								remoteCryptoAttribute.getKey(),
								remoteCryptoAttribute.getSalt()
							);

							for (fm.icelink.ICEComponent component : this.getComponents())
							{
								component.setEncryptor(encryptor);
							}

							return;
						}

						// A suite both sides list but outside the four handled ones is logged and
						// the search goes on with the next pair.
						fm.Log.warnFormat("A common encryption standard was detected but not recognized: {0}", new String[] { localCryptoAttribute.getCryptoSuite() });
					}
				}
			}

			// Reached when no pair matched a handled suite, including when one list is empty
			// because that side offered only DTLS.
			throw new Exception("A common encryption standard could not be negotiated.");
		}
		else if (encrypt && !remoteEncrypt)
		{
			// This side wants encryption but the remote offers neither crypto attributes nor DTLS.
			throw new Exception("Remote stream is not secure.");
		}
		else if (!encrypt && remoteEncrypt)
		{
			// The remote demands security this side did not offer; the message names DTLS or lists
			// every remote suite, joined with commas.
			if (remoteStream.getOfferDtls())
			{
				throw new Exception("Remote stream requires a secure connection using DTLS.");
			}

			List<String> remoteSuites = new ArrayList<String>();

			for (fm.icelink.SDPCryptoAttribute cryptoAttribute : remoteStream.getCryptoAttributes())
			{
				remoteSuites.add(cryptoAttribute.getCryptoSuite());
			}

			throw new Exception(fm.StringExtensions.format("Remote stream requires a secure connection using one of the following crypto suites: {0}", fm.StringExtensions.join(", ", remoteSuites.toArray(new String[0]))));
		}
	}

	/**
	 * Prepares local keying material. With DTLS on, every component gets a DTLS setup and the
	 * SHA-256 fingerprint is published, which needs the certificate, cipher suites and versions to
	 * be set beforehand; in every case fresh SDES attributes are then appended for each supported
	 * mode.
	 */
	public void initializeEncryption(boolean useDtls)
	throws Exception
	{
		// Goes through setUseDtls so the flag also reaches each component through
		// updateComponentProps before initializeDtls runs.
		this.setUseDtls(useDtls);

		if (this.getUseDtls())
		{
			for (fm.icelink.ICEComponent component : this.getComponents())
			{
				// Each component receives its own clone of the certificate rather than the shared
				// instance.
				component.initializeDtls(this.getEncryptionRole(), this.getRole(), this.getEncryptionModes(), this.getDtlsCertificate().clone(), this.getDtlsCipherSuites(), this.getDtlsServerMinVersion(), this.getDtlsServerMaxVersion(), this.getDtlsClientVersion());
			}

			// The algorithm name is fixed to sha-256 and the fingerprint is taken from the
			// certificate's X.509 form; both setters push it to the components.
			this.setDtlsLocalFingerprintAlgorithm("sha-256");
			this.setDtlsLocalFingerprint(this.getDtlsCertificate().toX509().getSha256FingerprintString());
		}

		List<fm.icelink.SDPCryptoAttribute> cryptoAttributes = new ArrayList<fm.icelink.SDPCryptoAttribute>();
		java.security.SecureRandom random = new java.security.SecureRandom();

		// Only these four modes yield an SDES attribute; any other mode, such as Null, adds
		// nothing.
		for (fm.icelink.EncryptionMode mode : this.getEncryptionModes())
		{
			if (mode == fm.icelink.EncryptionMode.Default || mode == fm.icelink.EncryptionMode.Aes128Weak ||
			mode == fm.icelink.EncryptionMode.NullStrong || mode == fm.icelink.EncryptionMode.NullWeak)
			{
				// A 16-byte master key and a 14-byte master salt from SecureRandom, the same sizes
				// for each of the four suites.
				byte[] key = new byte[16];
				random.nextBytes(key);
				byte[] salt = new byte[14];
				random.nextBytes(salt);
				String cryptoSuite = fm.icelink.SDPCryptoSuite.getCryptoSuite(mode);

				// Every generated attribute uses tag 1.
				cryptoAttributes.add(new fm.icelink.SDPCryptoAttribute(1, cryptoSuite).setKeySalt(key, salt));
			}
		}

		// Appended to the existing list rather than replacing it, so a second call leaves two sets
		// of attributes.
		fm.ArrayListExtensions.addRange(this.__cryptoAttributes, cryptoAttributes.toArray(new fm.icelink.SDPCryptoAttribute[0]));
	}

	/**
	 * Binds sockets on one local address at random even ports in the configured range, drawing
	 * again until the RTP port, or the RTP and RTCP pair, is free, and returns one candidate per
	 * component. Throws once every possible seed has been found busy.
	 */
	private fm.icelink.ICEUdpHostCandidate[] gatherHostCandidates(fm.icelink.ICELocalAddress localAddress)
	throws Exception
	{
		List<fm.icelink.ICEUdpHostCandidate> hostCandidates = new ArrayList<fm.icelink.ICEUdpHostCandidate>();

		// RTP ports found busy, stored as strings; used both to skip known busy ports and to
		// detect exhaustion.
		ArrayList<String> usedPortHash = new ArrayList<String>();
		// Starts true so the loop runs at least once; createSocket clears it when a bind succeeds.
		boolean inUse = true;

		boolean ipv6 = true;

		if (fm.Global.equals(fm.icelink.LocalNetwork.getAddressType(localAddress.getIPAddress()), fm.icelink.AddressType.IPv6))
		{
			ipv6 = true;
		}
		else
		{
			ipv6 = false;
		}

		while (inUse)
		{
			// Halving and then doubling forces an even RTP port with RTCP on the next odd port;
			// seed 5012 gives RTP 10024 and RTCP 10025.
			int seed = fm.LockedRandomizer.next(this._portMin / 2, (this._portMax / 2) + 1);

			int rtpPort = seed * 2;
			int rtcpPort = rtpPort + 1;

			// A port already known busy is skipped but still passes through the exhaustion check
			// below.
			if (!usedPortHash.contains(fm.IntegerExtensions.toString(Integer.valueOf(rtpPort))))
			{
				fm.Holder<fm.UdpSocket> rtpUdpSocketHolder = new fm.Holder<fm.UdpSocket>(null);
				fm.Holder<fm.icelink.VirtualUdpSocket> rtpVirtualSocketHolder = new fm.Holder<fm.icelink.VirtualUdpSocket>(null);
				fm.BooleanHolder rtpInUseHolder = new fm.BooleanHolder(inUse);

				// The holders act as out parameters: createSocket fills either the real or the
				// virtual socket and reports whether the port was busy.
				this.createSocket(ipv6, localAddress.getIPAddress(), rtpPort, rtpUdpSocketHolder, rtpVirtualSocketHolder, rtpInUseHolder);

				fm.UdpSocket rtpUdpSocket = rtpUdpSocketHolder.getValue();
				fm.icelink.VirtualUdpSocket rtpVirtualSocket = rtpVirtualSocketHolder.getValue();
				inUse = rtpInUseHolder.getValue();

				// Busy RTP port: remember it and draw another seed.
				if (inUse)
				{
					usedPortHash.add(fm.IntegerExtensions.toString(Integer.valueOf(rtpPort)));
				}
				else if (this.getMultiplexRtpRtcp() || fm.Global.equals(this.getProtocol(), fm.icelink.StreamProtocol.Sctp))
				{
					// Single-component case: one candidate for component 1, carrying the adapter
					// speed and mask of the local address.
					hostCandidates.add(new fm.icelink.ICEUdpHostCandidate(rtpUdpSocket, rtpVirtualSocket, this.getComponents()[0].getId(), this.getComponents()[0].getSdpMediaType(), this.getComponents()[0].getMediaStreamIndex(), localAddress.getAdapterSpeed(), localAddress.getMask(), this.getProtocol()));
				}
				else
				{
					// Two-component case: the RTCP socket goes on rtpPort + 1.
					fm.Holder<fm.UdpSocket> rtcpUdpSocketHolder = new fm.Holder<fm.UdpSocket>(null);
					fm.Holder<fm.icelink.VirtualUdpSocket> rtcpVirtualSocketHolder = new fm.Holder<fm.icelink.VirtualUdpSocket>(null);
					fm.BooleanHolder rtcpInUseHolder = new fm.BooleanHolder(inUse);

					this.createSocket(ipv6, localAddress.getIPAddress(), rtcpPort, rtcpUdpSocketHolder, rtcpVirtualSocketHolder, rtcpInUseHolder);

					fm.UdpSocket rtcpUdpSocket = rtcpUdpSocketHolder.getValue();
					fm.icelink.VirtualUdpSocket rtcpVirtualSocket = rtcpVirtualSocketHolder.getValue();
					inUse = rtcpInUseHolder.getValue();

					// A busy RTCP port closes whichever RTP socket was opened and loops again, but
					// the RTP port is not recorded, so only busy RTP ports count towards
					// exhaustion.
					if (inUse)
					{
						if (rtpUdpSocket != null)
						{
							rtpUdpSocket.close();
						}

						if (rtpVirtualSocket != null)
						{
							rtpVirtualSocket.close();
						}
					}
					else
					{
						// Component 1 gets the RTP socket and component 2 the RTCP socket, both
						// with the same adapter speed and mask.
						hostCandidates.add(new fm.icelink.ICEUdpHostCandidate(rtpUdpSocket, rtpVirtualSocket, this.getComponents()[0].getId(), this.getComponents()[0].getSdpMediaType(), this.getComponents()[0].getMediaStreamIndex(), localAddress.getAdapterSpeed(), localAddress.getMask(), this.getProtocol()));
						hostCandidates.add(new fm.icelink.ICEUdpHostCandidate(rtcpUdpSocket, rtcpVirtualSocket, this.getComponents()[1].getId(), this.getComponents()[1].getSdpMediaType(), this.getComponents()[1].getMediaStreamIndex(), localAddress.getAdapterSpeed(), localAddress.getMask(), this.getProtocol()));
					}
				}
			}

			// The limit is the number of possible seeds; 10000 to 10099 allows 50, so the 50th
			// busy RTP port throws.
			if (fm.ArrayListExtensions.getCount(usedPortHash) >= (this._portMax / 2) - (this._portMin / 2) + 1)
			{
				throw new Exception("All ports are in use.");
			}
		}

		return hostCandidates.toArray(new fm.icelink.ICEUdpHostCandidate[0]);
	}

	/**
	 * Entry point for candidate gathering: saves the TURN credentials, gathers host candidates on
	 * every local address, assigns their local preferences and starts them, which in turn launches
	 * the STUN and TURN requests.
	 */
	public void discoverCandidates(fm.icelink.ICELocalAddress[] localAddresses, String[] usernames, String[] realms, String[] passwords)
	throws Exception
	{
		this._turnUsernames = usernames;
		this._turnRealms = realms;
		this._turnPasswords = passwords;

		ArrayList<fm.icelink.ICEUdpHostCandidate> hostCandidates = new ArrayList<fm.icelink.ICEUdpHostCandidate>();

		for (fm.icelink.ICELocalAddress localAddress : localAddresses)
		{
			// A failing address, for instance one whose ports are all busy, is logged and skipped
			// so the remaining addresses still yield candidates.
			try
			{
				fm.ArrayListExtensions.addRange(hostCandidates, this.gatherHostCandidates(localAddress));
			}
			catch (Exception ex)
			{
				fm.Log.warn(fm.StringExtensions.format("Could not gather host candidates from {0}.", localAddress.toString()), ex);
			}
		}

		fm.icelink.ICEUdpHostCandidate[] _hostCandidates = hostCandidates.toArray(new fm.icelink.ICEUdpHostCandidate[0]);

		// Preferences must be set before startHostCandidates adds and announces the candidates.
		this.assignLocalPreferencesToHostCandidates(_hostCandidates);
		this.startHostCandidates(_hostCandidates);
	}

	/**
	 * Scales each candidate's adapter speed linearly into 0..65535 and then nudges values until no
	 * two candidates share a local preference.
	 */
	private void assignLocalPreferencesToHostCandidates(fm.icelink.ICEUdpHostCandidate[] hostCandidates)
	throws Exception
	{
		long[] adapterSpeeds = new long[hostCandidates.length];
		long min = -1;
		long max = -1;

		// First pass finds the lowest and highest adapter speed; -1 marks a bound not yet set.
		for (int a = 0; a < hostCandidates.length; a++)
		{
			fm.icelink.ICEUdpHostCandidate hostCandidate = hostCandidates[a];
			long adapterSpeed = hostCandidate.getAdapterSpeed();
			adapterSpeeds[a] = adapterSpeed;

			if (min == -1 || adapterSpeed < min)
			{
				min = adapterSpeed;
			}

			if (max == -1 || adapterSpeed > max)
			{
				max = adapterSpeed;
			}
		}

		long range = max - min;
		double modifier = 0;

		// Equal speeds make the range 0, so the modifier stays 0 and the scaling below is skipped.
		if (range > 0)
		{
			modifier = (double)65535 / range;
		}

		java.util.HashMap<String, Object> usedLocalPreferences = new java.util.HashMap<String, Object>();

		for (int a = 0; a < hostCandidates.length; a++)
		{
			fm.icelink.ICEUdpHostCandidate hostCandidate = hostCandidates[a];
			long adapterSpeed = hostCandidate.getAdapterSpeed();
			long adjp = adapterSpeed - min;

			// With equal speeds every candidate starts at 65535 and only the uniqueness pass
			// spreads them apart.
			if (modifier == 0)
			{
				hostCandidate.setLocalPreference(65535);
			}
			else
			{
				// Speeds 100 and 1000 give range 900 and a modifier of about 72.8, so the slow
				// adapter gets 0 and the fast one (1000 - 100) * 72.8 = 65535.
				int lp = (int)(adjp * modifier);
				hostCandidate.setLocalPreference(lp);
			}

			// A taken preference is lowered by one until free; once a taken value of 0 is reached
			// the search switches to counting upwards. Three equal-speed candidates end at 65535,
			// 65534 and 65533.
			boolean isSub = true;

			while (usedLocalPreferences.containsKey(fm.IntegerExtensions.toString(Integer.valueOf(hostCandidate.getLocalPreference()))))
			{
				if (hostCandidate.getLocalPreference() == 0)
				{
					isSub = false;
				}

				hostCandidate.setLocalPreference(isSub ? hostCandidate.getLocalPreference() - 1 : hostCandidate.getLocalPreference() + 1);
			}

			// Keys are the preferences as strings; the stored object is only a presence marker.
			fm.HashMapExtensions.getItem(usedLocalPreferences).put(fm.IntegerExtensions.toString(Integer.valueOf(hostCandidate.getLocalPreference())), new Object());
		}
	}

	/**
	 * Opens either a virtual UDP socket on the virtual adapter with the matching IP address, when
	 * virtual adapters are configured, or a real UdpSocket; the holder for the unused kind is set
	 * to null.
	 */
	private void createSocket(boolean ipv6, String bindAddress, int port, fm.Holder<fm.UdpSocket> udpSocketHolder, fm.Holder<fm.icelink.VirtualUdpSocket> virtualSocketHolder, fm.BooleanHolder inUseHolder)
	throws Exception
	{
		fm.icelink.VirtualAdapter[] virtualAdapters = this.getVirtualAdapters();
		fm.icelink.VirtualAdapter virtualAdapter = null;

		// With virtual adapters configured, the bind address must equal one adapter's IP address
		// or the method throws.
		if (virtualAdapters != null)
		{
			udpSocketHolder.setValue(null);

			for (fm.icelink.VirtualAdapter adapter : this.getVirtualAdapters())
			{
				if (fm.Global.equals(adapter.getIPAddress(), bindAddress))
				{
					virtualAdapter = adapter;
					break;
				}
			}

			if (virtualAdapter == null)
			{
				throw new Exception("Could not find matching virtual adapter.");
			}

			// Virtual binds are always reported as free, so a virtual port is accepted on the
			// first draw.
			inUseHolder.setValue(false);
			virtualSocketHolder.setValue(new fm.icelink.VirtualUdpSocket(virtualAdapter));
			virtualSocketHolder.getValue().bind(bindAddress, port);
		}
		else
		{
			virtualSocketHolder.setValue(null);
			udpSocketHolder.setValue(new fm.UdpSocket(ipv6));
			udpSocketHolder.getValue().setMaxQueuedPackets(this._maxQueuedPackets);
			// A real socket reports a busy port through inUseHolder rather than by throwing.
			udpSocketHolder.getValue().bind(bindAddress, port, inUseHolder);
		}
	}

	/**
	 * Adds the server-reflexive and relayed candidates of a TURN allocation to the host
	 * candidate's component and announces each, skipping any whose redundancy key the component
	 * already holds.
	 */
	private void discoverCandidatesServerAllocateSuccess(fm.icelink.ICEServerAllocateSuccessArgs args)
	throws Exception
	{
		fm.icelink.ICEComponent component = this.fetchComponentById(args.getHostCandidate().getComponentId());

		if (!this.isRedundant(args.getServerReflexiveCandidate(), component))
		{
			component.addCandidate(args.getServerReflexiveCandidate(), this.getRole());
			this.raiseLocalCandidate(args.getServerReflexiveCandidate());
		}

		if (!this.isRedundant(args.getRelayedCandidate(), component))
		{
			component.addCandidate(args.getRelayedCandidate(), this.getRole());
			this.raiseLocalCandidate(args.getRelayedCandidate());
		}
	}

	/**
	 * Adds the server-reflexive candidate of a STUN bind or public-address entry to the host
	 * candidate's component and announces it, unless an equal redundancy key is already present.
	 */
	private void discoverCandidatesServerBindSuccess(fm.icelink.ICEServerBindSuccessArgs args)
	throws Exception
	{
		fm.icelink.ICEComponent component = this.fetchComponentById(args.getHostCandidate().getComponentId());

		if (!this.isRedundant(args.getServerReflexiveCandidate(), component))
		{
			component.addCandidate(args.getServerReflexiveCandidate(), this.getRole());
			this.raiseLocalCandidate(args.getServerReflexiveCandidate());
		}
	}

	/**
	 * Ids are 1-based: id 1 maps to slot 0 and id 2 to slot 1; an id above the component count
	 * throws ArrayIndexOutOfBoundsException.
	 */
	fm.icelink.ICEComponent fetchComponentById(int componentId)
	{
		return this.getComponents()[componentId - 1];
	}

	/**
	 * Builds a remote stream from one SDP media section. Session attributes are read first and
	 * media attributes second, so media-level values replace session-level ones while crypto
	 * attributes gather from both; protocol, formats, modes, setup role and SCTP or RTP settings
	 * are then derived and passed to the constructor, and the ICE credentials, cname and
	 * fingerprint are set afterwards.
	 */
	public static fm.icelink.ICEMediaStream fromSDPMediaDescription(fm.icelink.SDPMediaDescription mediaDescription, fm.icelink.SDPMessage sdpMessage, fm.icelink.TransportAddress[] serverAddresses, int index)
	throws Exception
	{
		ArrayList<fm.icelink.SDPRtpMapAttribute> rtpMapAttributes = new ArrayList<fm.icelink.SDPRtpMapAttribute>();
		ArrayList<fm.icelink.SDPCryptoAttribute> cryptoAttributes = new ArrayList<fm.icelink.SDPCryptoAttribute>();
		fm.icelink.Direction direction = fm.icelink.Direction.SendReceive;
		fm.icelink.SDPFingerprintAttribute fingerprintAttribute = null;
		fm.icelink.SDPSetupAttribute setupAttribute = null;

		fm.icelink.SDPSctpMapAttribute sctpMapAttribute = null;
		fm.icelink.SDPIceUfragAttribute iceUfragAttribute = null;
		fm.icelink.SDPIcePasswordAttribute icePasswordAttribute = null;

		// Session-level pass supplying defaults for crypto, fingerprint, ICE credentials, setup
		// and direction.
		for (fm.icelink.SDPAttribute attribute : sdpMessage.getSessionAttributes())
		{
			if (attribute instanceof fm.icelink.SDPCryptoAttribute)
			{
				cryptoAttributes.add((fm.icelink.SDPCryptoAttribute)attribute);
			}
			else if (attribute instanceof fm.icelink.SDPFingerprintAttribute)
			{
				fingerprintAttribute = (fm.icelink.SDPFingerprintAttribute)attribute;
			}
			else if (attribute instanceof fm.icelink.SDPIceUfragAttribute)
			{
				iceUfragAttribute = (fm.icelink.SDPIceUfragAttribute)attribute;
			}
			else if (attribute instanceof fm.icelink.SDPIcePasswordAttribute)
			{
				icePasswordAttribute = (fm.icelink.SDPIcePasswordAttribute)attribute;
			}
			else if (attribute instanceof fm.icelink.SDPSetupAttribute)
			{
				setupAttribute = (fm.icelink.SDPSetupAttribute)attribute;
			}
			else if (attribute instanceof fm.icelink.SDPSendReceiveAttribute)
			{
				direction = fm.icelink.Direction.SendReceive;
			}
			else if (attribute instanceof fm.icelink.SDPSendOnlyAttribute)
			{
				direction = fm.icelink.Direction.SendOnly;
			}
			else if (attribute instanceof fm.icelink.SDPReceiveOnlyAttribute)
			{
				direction = fm.icelink.Direction.ReceiveOnly;
			}
			else if (attribute instanceof fm.icelink.SDPInactiveAttribute)
			{
				direction = fm.icelink.Direction.Inactive;
			}
		}

		fm.icelink.SDPRtcpMuxAttribute rtcpMuxAttribute = null;
		fm.icelink.SDPSctpMaxMessageSizeAttribute sctpMaxMessageSizeAttribute = null;
		fm.icelink.SDPSsrcAttribute ssrcAttribute = null;

		// Media-level pass; a later attribute of a kind replaces an earlier one, except rtpmap and
		// crypto, which collect.
		for (fm.icelink.SDPAttribute attribute : mediaDescription.getMediaAttributes())
		{
			if (attribute instanceof fm.icelink.SDPRtpMapAttribute)
			{
				rtpMapAttributes.add((fm.icelink.SDPRtpMapAttribute)attribute);
			}
			else if (attribute instanceof fm.icelink.SDPCryptoAttribute)
			{
				cryptoAttributes.add((fm.icelink.SDPCryptoAttribute)attribute);
			}
			else if (attribute instanceof fm.icelink.SDPFingerprintAttribute)
			{
				fingerprintAttribute = (fm.icelink.SDPFingerprintAttribute)attribute;
			}
			else if (attribute instanceof fm.icelink.SDPIceUfragAttribute)
			{
				iceUfragAttribute = (fm.icelink.SDPIceUfragAttribute)attribute;
			}
			else if (attribute instanceof fm.icelink.SDPIcePasswordAttribute)
			{
				icePasswordAttribute = (fm.icelink.SDPIcePasswordAttribute)attribute;
			}
			else if (attribute instanceof fm.icelink.SDPSetupAttribute)
			{
				setupAttribute = (fm.icelink.SDPSetupAttribute)attribute;
			}
			else if (attribute instanceof fm.icelink.SDPRtcpMuxAttribute)
			{
				rtcpMuxAttribute = (fm.icelink.SDPRtcpMuxAttribute)attribute;
			}
			else if (attribute instanceof fm.icelink.SDPSendReceiveAttribute)
			{
				direction = fm.icelink.Direction.SendReceive;
			}
			else if (attribute instanceof fm.icelink.SDPSendOnlyAttribute)
			{
				direction = fm.icelink.Direction.SendOnly;
			}
			else if (attribute instanceof fm.icelink.SDPReceiveOnlyAttribute)
			{
				direction = fm.icelink.Direction.ReceiveOnly;
			}
			else if (attribute instanceof fm.icelink.SDPInactiveAttribute)
			{
				direction = fm.icelink.Direction.Inactive;
			}
			else if (attribute instanceof fm.icelink.SDPSctpPortAttribute)
			{
				//the sctp-port attribute is not used
			}
			else if (attribute instanceof fm.icelink.SDPSctpMaxMessageSizeAttribute)
			{
				sctpMaxMessageSizeAttribute = (fm.icelink.SDPSctpMaxMessageSizeAttribute)attribute;
			}
			else if (attribute instanceof fm.icelink.SDPSctpMapAttribute)
			{
				sctpMapAttribute = (fm.icelink.SDPSctpMapAttribute)attribute;
			}
			else if (attribute instanceof fm.icelink.SDPSsrcAttribute)
			{
				// Only an ssrc line named cname is kept; its SSRC and value are used further down.
				fm.icelink.SDPSsrcAttribute _ssrcAttribute = (fm.icelink.SDPSsrcAttribute)attribute;

				if (fm.Global.equals(_ssrcAttribute.getAttributeName(), "cname"))
				{
					ssrcAttribute = _ssrcAttribute;
				}
			}
		}

		// Protocol name used when an SCTP section has no sctpmap attribute.
		String sctpProtocol = "icelink";
		fm.icelink.StreamProtocol streamProtocol = null;

		// Any transport protocol containing SCTP selects SCTP; everything else is treated as RTP.
		if (fm.StringExtensions.indexOf(mediaDescription.getMedia().getTransportProtocol(), "SCTP") >= 0)
		{
			streamProtocol = fm.icelink.StreamProtocol.Sctp;
		}
		else
		{
			streamProtocol = fm.icelink.StreamProtocol.Rtp;
		}

		fm.icelink.ICEMediaFormat[] mediaFormats = null;

		if (fm.Global.equals(streamProtocol, fm.icelink.StreamProtocol.Sctp))
		{
			sctpProtocol = sctpMapAttribute != null ? sctpMapAttribute.getSctpProtocol() : sctpProtocol;
			// SCTP streams carry no RTP formats.
			mediaFormats = new fm.icelink.ICEMediaFormat[0];
		}
		else
		{
			mediaFormats = new fm.icelink.ICEMediaFormat[fm.ArrayListExtensions.getCount(rtpMapAttributes)];

			for (int a = 0; a < fm.ArrayListExtensions.getCount(rtpMapAttributes); a++)
			{
				fm.icelink.SDPRtpMapAttribute rtpMapAttribute = fm.ArrayListExtensions.getItem(rtpMapAttributes).get(a);
				// One format per rtpmap line in SDP order, so the payload type order of the
				// section is kept.
				mediaFormats[a] = new fm.icelink.ICEMediaFormat(rtpMapAttribute.getPayloadType(), rtpMapAttribute.getEncodingName(), rtpMapAttribute.getClockRate(), rtpMapAttribute.getEncodingParameters());
			}
		}

		ArrayList<fm.icelink.EncryptionMode> encryptionModes = new ArrayList<fm.icelink.EncryptionMode>();
		// A fingerprint attribute alone marks the remote as using DTLS.
		boolean remoteUseDtls = fingerprintAttribute != null;

		// Suites map onto modes; an unknown suite adds no mode, but its attribute is still kept by
		// setCryptoAttributes below.
		for (fm.icelink.SDPCryptoAttribute cryptoAttribute : cryptoAttributes)
		{
			if (fm.Global.equals(cryptoAttribute.getCryptoSuite(), fm.icelink.SDPCryptoSuite.getAESCM128HMACSHA180()))
			{
				encryptionModes.add(fm.icelink.EncryptionMode.Default);
			}
			else if (fm.Global.equals(cryptoAttribute.getCryptoSuite(), fm.icelink.SDPCryptoSuite.getAESCM128HMACSHA132()))
			{
				encryptionModes.add(fm.icelink.EncryptionMode.Aes128Weak);
			}
			else if (fm.Global.equals(cryptoAttribute.getCryptoSuite(), fm.icelink.SDPCryptoSuite.getNULLHMACSHA180()))
			{
				encryptionModes.add(fm.icelink.EncryptionMode.NullStrong);
			}
			else if (fm.Global.equals(cryptoAttribute.getCryptoSuite(), fm.icelink.SDPCryptoSuite.getNULLHMACSHA132()))
			{
				encryptionModes.add(fm.icelink.EncryptionMode.NullWeak);
			}
		}

		// No SDES suite and no fingerprint means an unencrypted remote, expressed as the Null
		// mode; with a fingerprint and no suite the list stays empty and the constructor adds
		// Default.
		if (fm.ArrayListExtensions.getCount(encryptionModes) == 0 && !remoteUseDtls)
		{
			encryptionModes.add(fm.icelink.EncryptionMode.Null);
		}

		// A setup value of active or passive maps to the matching role; any other value, or no
		// setup attribute, leaves Default.
		fm.icelink.EncryptionRole encryptionRole = fm.icelink.EncryptionRole.Default;

		if (setupAttribute != null)
		{
			if (fm.Global.equals(setupAttribute.getSetup(), fm.icelink.SDPSetup.getActive()))
			{
				encryptionRole = fm.icelink.EncryptionRole.Active;
			}
			else if (fm.Global.equals(setupAttribute.getSetup(), fm.icelink.SDPSetup.getPassive()))
			{
				encryptionRole = fm.icelink.EncryptionRole.Passive;
			}
		}

		// Defaults used when the SDP is silent; the channel count is never taken from the SDP,
		// only compared with its stream count.
		int sctpPort = 5000;
		long sctpMaxMessageSize = 65536;
		int sctpChannelCount = 65535;
		boolean multiplexRtpRtcp = false;
		fm.icelink.RtpMode rtpMode = fm.icelink.RtpMode.Extended;

		if (fm.Global.equals(streamProtocol, fm.icelink.StreamProtocol.Sctp))
		{
			if (sctpMapAttribute != null)
			{
				sctpPort = sctpMapAttribute.getPort();

				if (sctpChannelCount < sctpMapAttribute.getStreams())
				{
					//remote client requests more inbound streams than we can support
					fm.Log.warn(fm.StringExtensions.format("Remote client requests {0} inbound streams, while this client is setup to accept {1} streams.", Integer.valueOf(sctpMapAttribute.getStreams()), Integer.valueOf(sctpChannelCount)));
					//we do not stop for this. we just post a message to the log
				}
			}

			if (sctpMaxMessageSizeAttribute != null)
			{
				sctpMaxMessageSize = sctpMaxMessageSizeAttribute.getMaxMessageSize();
			}
		}
		else
		{
			// An rtcp-mux attribute means one component; the RTP mode is read from the transport
			// protocol string.
			if (rtcpMuxAttribute != null)
			{
				multiplexRtpRtcp = true;
			}

			rtpMode = fm.icelink.SDPRtpAvpMedia.toRtpMode(mediaDescription.getMedia().getTransportProtocol());
		}

		// 0 makes the constructor generate a random SSRC when the remote announced none.
		long synchronizationSource = 0;

		if (ssrcAttribute != null)
		{
			synchronizationSource = ssrcAttribute.getSynchronizationSource();
		}

		fm.icelink.ICEMediaStream mediaStream = new fm.icelink.ICEMediaStream
		(
			serverAddresses,
			mediaFormats,
			mediaDescription.getMedia().getMediaType(),
			streamProtocol,
			rtpMode,
			direction,
			encryptionModes.toArray(new fm.icelink.EncryptionMode[0]),
			encryptionRole,
			remoteUseDtls,
			multiplexRtpRtcp,
			sctpProtocol,
			sctpChannelCount,
			sctpPort,
			sctpMaxMessageSize,
			synchronizationSource,
			index
		);

		// Replaces the crypto list with every parsed attribute, including those whose suite had no
		// matching mode.
		mediaStream.setCryptoAttributes(cryptoAttributes);

		// The remote fingerprint is stored in the local fingerprint fields of this remote stream
		// object, so its getFingerprintAttribute returns it.
		if (fingerprintAttribute != null)
		{
			mediaStream.setFingerprintAttribute(fingerprintAttribute);
		}

		// Port 0 in the media line marks the section as disabled.
		if (mediaDescription.getMedia().getTransportPort() == 0)
		{
			mediaStream.setDisabled(true);
		}

		if (ssrcAttribute != null)
		{
			mediaStream.setCname(ssrcAttribute.getAttributeValue());
		}

		// Remote ICE ufrag and password become this stream object's username and password.
		if (iceUfragAttribute != null)
		{
			mediaStream.setUsername(iceUfragAttribute.getUfrag());
		}

		if (icePasswordAttribute != null)
		{
			mediaStream.setPassword(icePasswordAttribute.getPassword());
		}

		return mediaStream;
	}

	/**
	 * Converts each media section in order; its 0-based position becomes the stream's media index.
	 */
	public static fm.icelink.ICEMediaStream[] fromSDPMediaDescriptions(fm.icelink.SDPMediaDescription[] mediaDescriptions, fm.icelink.SDPMessage sdpMessage, fm.icelink.TransportAddress[] serverAddresses)
	throws Exception
	{
		List<fm.icelink.ICEMediaStream> mediaStreams = new ArrayList<fm.icelink.ICEMediaStream>();
		int index = 0;

		for (fm.icelink.SDPMediaDescription mediaDescription : mediaDescriptions)
		{
			fm.icelink.ICEMediaStream mediaStream = fm.icelink.ICEMediaStream.fromSDPMediaDescription(mediaDescription, sdpMessage, serverAddresses, index);

			mediaStreams.add(mediaStream);

			index++;
		}

		return mediaStreams.toArray(new fm.icelink.ICEMediaStream[0]);
	}

	/**
	 * Linear scan over the component's candidates; a match on redundancy key makes the candidate
	 * redundant.
	 */
	private boolean isRedundant(fm.icelink.ICECandidate candidate, fm.icelink.ICEComponent component)
	{
		for (fm.icelink.ICECandidate sibling : component.getCandidates())
		{
			if (fm.Global.equals(sibling.getRedundancyKey(), candidate.getRedundancyKey()))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs three passes in order: add every candidate to its component, announce each one, then
	 * start each message broker and send server requests, so all host candidates are registered
	 * before the first one is announced.
	 */
	private void startHostCandidates(fm.icelink.ICEUdpHostCandidate[] hostCandidates)
	throws Exception
	{
		for (fm.icelink.ICEUdpHostCandidate hostCandidate : hostCandidates)
		{
			this.fetchComponentById(hostCandidate.getComponentId()).addCandidate(hostCandidate, this.getRole());
		}

		for (fm.icelink.ICEUdpHostCandidate hostCandidate : hostCandidates)
		{
			this.raiseLocalCandidate(hostCandidate);
		}

		final fm.icelink.ICEMediaStream self = this;

		for (fm.icelink.ICEUdpHostCandidate hostCandidate : hostCandidates)
		{
			// The broker starts listening before any request goes out, so replies to the bind and
			// allocate requests below can be received.
			hostCandidate.getMessageBroker().startListening();

			// With server addresses configured, each host candidate sends one binding request and
			// one allocate request, both starting at the current index of a fresh args object.
			if (fm.ArrayExtensions.getLength(this.getServerAddresses()) > 0)
			{
				fm.icelink.ICEServerBindArgs bindArgs = new fm.icelink.ICEServerBindArgs(hostCandidate, this.getServerAddresses());
				bindArgs.setOnSuccess(new fm.SingleAction<fm.icelink.ICEServerBindSuccessArgs>()
				{
					public void invoke(fm.icelink.ICEServerBindSuccessArgs _args)
					{
						try
						{
							self.discoverCandidatesServerBindSuccess(_args);
						}
						catch (Exception ex)
						{
						}
					}
				});

				this.serverBind(bindArgs);

				// serverAllocate later skips servers when neither a username nor a password is
				// given for the current entry.
				fm.icelink.ICEServerAllocateArgs allocateArgs = new fm.icelink.ICEServerAllocateArgs(hostCandidate, this.getServerAddresses(), this._turnUsernames, this._turnRealms, this._turnPasswords);
				allocateArgs.setOnSuccess(new fm.SingleAction<fm.icelink.ICEServerAllocateSuccessArgs>()
				{
					public void invoke(fm.icelink.ICEServerAllocateSuccessArgs _args)
					{
						try
						{
							self.discoverCandidatesServerAllocateSuccess(_args);
						}
						catch (Exception ex)
						{
						}
					}
				});

				this.serverAllocate(allocateArgs);
			}

			// Each configured public IP yields a server-reflexive candidate at the host
			// candidate's port directly, without any network request.
			if (this.getPublicIPAddresses() != null)
			{
				for (String publicIPAddress : this.getPublicIPAddresses())
				{
					fm.icelink.TransportAddress publicAddress = new fm.icelink.TransportAddress(publicIPAddress, hostCandidate.getPort());
					fm.icelink.ICEServerBindArgs bindArgs = new fm.icelink.ICEServerBindArgs(hostCandidate, new fm.icelink.TransportAddress[] { publicAddress });
					bindArgs.setOnSuccess(new fm.SingleAction<fm.icelink.ICEServerBindSuccessArgs>()
					{
						public void invoke(fm.icelink.ICEServerBindSuccessArgs _args)
						{
							try
							{
								self.discoverCandidatesServerBindSuccess(_args);
							}
							catch (Exception ex)
							{
							}
						}
					});

					// a public address is treated like a successful bind
					this.raiseServerBindSuccess(bindArgs, new fm.icelink.ICEUdpServerReflexiveCandidate(publicIPAddress, hostCandidate.getPort(), hostCandidate.getComponentId(), hostCandidate.getSdpMediaType(), hostCandidate.getMediaStreamIndex(), hostCandidate, publicAddress));
				}
			}
		}
	}

	/**
	 * Renders this stream through the static overload.
	 */
	public fm.icelink.SDPMediaDescription toSDPMediaDescription()
	throws Exception
	{
		return fm.icelink.ICEMediaStream.toSDPMediaDescription(this);
	}

	/**
	 * Renders a local stream as an SDP media section: media line, connection data and ICE
	 * credentials, direction and rtcp-mux for RTP, then a fingerprint with setup role or else SDES
	 * crypto lines, and finally sctpmap, or rtpmap and ssrc lines. Throws for an SCTP stream
	 * without a fingerprint.
	 */
	public static fm.icelink.SDPMediaDescription toSDPMediaDescription(fm.icelink.ICEMediaStream mediaStream)
	throws Exception
	{
		fm.icelink.SDPMedia media = null;

		if (fm.Global.equals(mediaStream.getProtocol(), fm.icelink.StreamProtocol.Sctp))
		{
			String sctpProtocol = fm.icelink.SDPSctpMedia.getDtlsSctpTransportProtocol();

			// SCTP media line with port 0 when disabled, otherwise 9, and the SCTP port as its
			// format.
			media = new fm.icelink.SDPSctpMedia(mediaStream.getSdpMediaType(), mediaStream.getDisabled() ? 0 : 9, sctpProtocol, fm.IntegerExtensions.toString(Integer.valueOf(mediaStream.getSctpPort())));
		}
		else
		{
			// The format list holds each media format's payload type in stored order.
			int[] mediaFormatIds = new int[fm.ArrayExtensions.getLength(mediaStream.getMediaFormats())];

			for (int a = 0; a < fm.ArrayExtensions.getLength(mediaStream.getMediaFormats()); a++)
			{
				mediaFormatIds[a] = mediaStream.getMediaFormats()[a].getRtpPayloadType();
			}

			// Secure when a local fingerprint exists or crypto attributes were generated; this
			// selects the secure transport profile string.
			boolean secure = mediaStream.getFingerprintAttribute() != null || fm.ArrayExtensions.getLength(mediaStream.getCryptoAttributes()) > 0;
			String transportProtocol = fm.icelink.SDPRtpAvpMedia.fromRtpMode(mediaStream.getRtpMode(), secure);

			// Disabled streams get port 0, the others port 1.
			media = new fm.icelink.SDPRtpAvpMedia(mediaStream.getSdpMediaType(), !mediaStream.getDisabled() ? 1 : 0, transportProtocol, mediaFormatIds);
		}

		fm.icelink.SDPMediaDescription mediaDescription = new fm.icelink.SDPMediaDescription(media);

		if (fm.Global.equals(mediaStream.getProtocol(), fm.icelink.StreamProtocol.Rtp))
		{
			mediaDescription.addMediaAttribute(new fm.icelink.SDPRtcpAttribute(1, "0.0.0.0"));
		}

		mediaDescription.setConnectionData(new fm.icelink.SDPConnectionData("0.0.0.0"));
		mediaDescription.addMediaAttribute(new fm.icelink.SDPIceUfragAttribute(mediaStream.getUsername()));
		mediaDescription.addMediaAttribute(new fm.icelink.SDPIcePasswordAttribute(mediaStream.getPassword()));

		// Direction and rtcp-mux attributes are written for RTP streams only.
		if (fm.Global.equals(mediaStream.getProtocol(), fm.icelink.StreamProtocol.Rtp))
		{
			if (fm.Global.equals(mediaStream.getDirection(), fm.icelink.Direction.SendReceive))
			{
				mediaDescription.addMediaAttribute(new fm.icelink.SDPSendReceiveAttribute());
			}
			else if (fm.Global.equals(mediaStream.getDirection(), fm.icelink.Direction.SendOnly))
			{
				mediaDescription.addMediaAttribute(new fm.icelink.SDPSendOnlyAttribute());
			}
			else if (fm.Global.equals(mediaStream.getDirection(), fm.icelink.Direction.ReceiveOnly))
			{
				mediaDescription.addMediaAttribute(new fm.icelink.SDPReceiveOnlyAttribute());
			}
			else if (fm.Global.equals(mediaStream.getDirection(), fm.icelink.Direction.Inactive))
			{
				mediaDescription.addMediaAttribute(new fm.icelink.SDPInactiveAttribute());
			}

			if (mediaStream.getMultiplexRtpRtcp())
			{
				mediaDescription.addMediaAttribute(new fm.icelink.SDPRtcpMuxAttribute());
			}
		}

		fm.icelink.SDPFingerprintAttribute fingerprintAttribute = mediaStream.getFingerprintAttribute();

		// Default is offered as actpass, leaving the choice to the other side; Active and Passive
		// map to their own setup values.
		if (fingerprintAttribute != null)
		{
			mediaDescription.addMediaAttribute(fingerprintAttribute);

			if (fm.Global.equals(mediaStream.getEncryptionRole(), fm.icelink.EncryptionRole.Default))
			{
				mediaDescription.addMediaAttribute(new fm.icelink.SDPSetupAttribute(fm.icelink.SDPSetup.getActPass()));
			}
			else if (fm.Global.equals(mediaStream.getEncryptionRole(), fm.icelink.EncryptionRole.Active))
			{
				mediaDescription.addMediaAttribute(new fm.icelink.SDPSetupAttribute(fm.icelink.SDPSetup.getActive()));
			}
			else if (fm.Global.equals(mediaStream.getEncryptionRole(), fm.icelink.EncryptionRole.Passive))
			{
				mediaDescription.addMediaAttribute(new fm.icelink.SDPSetupAttribute(fm.icelink.SDPSetup.getPassive()));
			}
		}
		else if (fm.Global.equals(mediaStream.getProtocol(), fm.icelink.StreamProtocol.Sctp))
		{
			// SCTP streams need DTLS, so a missing fingerprint stops the rendering.
			throw new Exception("SCTP streams must have a fingerprint attribute.");
		}

		// Crypto lines are written only without a fingerprint, so a DTLS stream never advertises
		// SDES keys.
		if (fingerprintAttribute == null)
		{
			for (fm.icelink.SDPCryptoAttribute cryptoAttribute : mediaStream.getCryptoAttributes())
			{
				mediaDescription.addMediaAttribute(cryptoAttribute);
			}
		}

		if (fm.Global.equals(mediaStream.getProtocol(), fm.icelink.StreamProtocol.Sctp))
		{
			// The sctpmap always advertises 1024 streams, independent of the configured channel
			// count.
			mediaDescription.addMediaAttribute(new fm.icelink.SDPSctpMapAttribute(mediaStream.getSctpPort(), mediaStream.getSctpProtocol(), 1024));
		}
		else
		{
			// An empty format list is logged as an error but the description is still returned.
			if (fm.ArrayExtensions.getLength(mediaStream.getMediaFormats()) == 0)
			{
				fm.Log.error(fm.StringExtensions.format("No media formats/codecs were defined for {0} stream!", mediaStream.getSdpMediaType()));
			}

			for (fm.icelink.ICEMediaFormat mediaFormat : mediaStream.getMediaFormats())
			{
				mediaDescription.addMediaAttribute(new fm.icelink.SDPRtpMapAttribute(mediaFormat.getRtpPayloadType(), mediaFormat.getEncodingName(), mediaFormat.getClockRate(), mediaFormat.getEncodingParameters()));
			}

			// The ssrc line pairs this stream's SSRC with its cname.
			mediaDescription.addMediaAttribute(new fm.icelink.SDPSsrcAttribute(mediaStream.getSynchronizationSource(), "cname", mediaStream.getCname()));
		}

		return mediaDescription;
	}

	/**
	 * Converts each stream in array order.
	 */
	public static fm.icelink.SDPMediaDescription[] toSDPMediaDescriptions(fm.icelink.ICEMediaStream[] mediaStreams)
	throws Exception
	{
		List<fm.icelink.SDPMediaDescription> mediaDescriptions = new ArrayList<fm.icelink.SDPMediaDescription>();

		for (fm.icelink.ICEMediaStream mediaStream : mediaStreams)
		{
			mediaDescriptions.add(fm.icelink.ICEMediaStream.toSDPMediaDescription(mediaStream));
		}

		return mediaDescriptions.toArray(new fm.icelink.SDPMediaDescription[0]);
	}

	/**
	 * The SDP media type doubles as the display name.
	 */
	public String toString()
	{
		return this.getSdpMediaType();
	}

	/**
	 * Sends a keep-alive only through components whose active pair's local candidate has its
	 * keep-alive thread disabled; components without an active pair are skipped.
	 */
	public void keepAlive()
	throws Exception
	{
		for (fm.icelink.ICEComponent component : this.getComponents())
		{
			fm.icelink.ICECandidatePair pair = component.getActiveCandidatePair();

			if (pair != null)
			{
				fm.icelink.ICECandidate candidate = pair.getLocalCandidate();

				if (candidate != null && candidate.getDisableKeepAliveThread())
				{
					pair.keepAlive();
				}
			}
		}
	}

	/**
	 * On a role collision the DTLS role becomes Passive, otherwise Active, and the new role goes
	 * to every component; without DTLS nothing changes.
	 */
	public void updateEncryption(boolean isColliding)
	{
		if (this.getUseDtls())
		{
			if (isColliding)
			{
				this.setEncryptionRole(fm.icelink.EncryptionRole.Passive);
			}
			else
			{
				this.setEncryptionRole(fm.icelink.EncryptionRole.Active);
			}

			for (fm.icelink.ICEComponent component : this.getComponents())
			{
				component.updateDtls(this.getEncryptionRole());
			}
		}
	}

	/**
	 * Raised by any component; the dead-stream action receives the whole stream and must be set,
	 * as it is invoked without a null check.
	 */
	void processDeadComponent()
	{
		this.getOnDeadStream().invoke(this);
	}

	/**
	 * Same as above for relay failures; the action must be set.
	 */
	void processRelayFailure()
	{
		this.getOnRelayFailure().invoke(this);
	}

	/**
	 * Answers an ICE connectivity check. A request without a username, with a username other than
	 * this stream's username, a colon and the peer's username (abc and xyz expect abc:xyz), or
	 * failing the short-term integrity check is dropped with a debug log; a valid one gets a
	 * binding success response and is forwarded to the STUN-request action.
	 */
	private void processSTUNRequest(fm.icelink.STUNMessage message, fm.icelink.ICECandidate rawLocalCandidate, fm.icelink.TransportAddress remoteEndPoint, boolean isRetransmit)
	throws Exception
	{
		fm.icelink.STUNUsernameAttribute usernameAttribute = message.getUsername();

		// A rejected request gets no reply at all.
		if (usernameAttribute == null)
		{
			if (fm.Log.getIsDebugEnabled())
			{
				fm.Log.debugFormat("Ignoring request from {0}. Username required.", new String[] { remoteEndPoint.toString() });
			}
		}
		else if (!fm.Global.equals(usernameAttribute.getValue(), fm.StringExtensions.format("{0}:{1}", this.getUsername(), this.getPeerUsername())))
		{
			if (fm.Log.getIsDebugEnabled())
			{
				fm.Log.debugFormat("Ignoring request from {0}. Username '{1}' does not match expected value '{2}'.", new String[] { remoteEndPoint.toString(), usernameAttribute.getValue(), fm.StringExtensions.format("{0}:{1}", this.getUsername(), this.getPeerUsername()) });
			}
		}
		else if (!message.getMessageIntegrity().isValid(fm.icelink.STUN.createShortTermKey(this.getPassword())))
		{
			if (fm.Log.getIsDebugEnabled())
			{
				fm.Log.debugFormat("Ignoring request from {0}. Message integrity check failed.", new String[] { remoteEndPoint.toString() });
			}
		}
		else
		{
			// The response reuses the request's transaction id, reports the sender's address as
			// the XOR-mapped address, is signed with the same short-term key built from the local
			// password and ends with a fingerprint.
			fm.icelink.STUNBindingResponse bindingResponse = new fm.icelink.STUNBindingResponse(message.getTransactionId(), true);

			bindingResponse.setXorMappedAddress(new fm.icelink.STUNXorMappedAddressAttribute(remoteEndPoint.getIPAddress(), remoteEndPoint.getPort(), message.getTransactionId()));
			bindingResponse.setMessageIntegrity(new fm.icelink.STUNMessageIntegrityAttribute(fm.icelink.STUN.createShortTermKey(this.getPassword())));
			bindingResponse.setFingerprint(new fm.icelink.STUNFingerprintAttribute());

			fm.icelink.TransportAddress turnRelay = null;

			// When the check arrived through a TURN relay, the reply is routed back through that
			// relay's server address.
			if (rawLocalCandidate instanceof fm.icelink.ICEUdpRelayedCandidate)
			{
				turnRelay = ((fm.icelink.ICEUdpRelayedCandidate)rawLocalCandidate).getServerAddress();
			}

			fm.icelink.ICESendResponseArgs responseArgs = new fm.icelink.ICESendResponseArgs(bindingResponse, remoteEndPoint);
			responseArgs.setTurnRelay(turnRelay);

			((fm.icelink.ICEUdpCandidate)rawLocalCandidate).getMessageBroker().sendResponse(responseArgs);

			// Raised after the response is sent, with the retransmit flag passed through
			// unchanged.
			this.getOnSTUNRequest().invoke(message, rawLocalCandidate, remoteEndPoint, isRetransmit);
		}
	}

	/**
	 * For each NACK entry, resends the listed packet id and every id flagged in its 16-bit
	 * follow-up mask from the sent-packet ring, marking each one actually resent as handled.
	 */
	private void processGenericNACK(fm.icelink.RTCPGenericNackPacket packet)
	throws Exception
	{
		for (fm.icelink.RTCPFbGenericNack nack : packet.getGenericNACKs())
		{
			int packetId = nack.getPacketId();
			// Slot 0 is always set, so the base packet id is always attempted.
			this._sequenceNumberPlus[0] = true;
			for (int a = 1; a <= 16; a++)
			{
				this._sequenceNumberPlus[a] = nack.getLostPacketIdPlus(a);
			}

			for (int a = 0; a < fm.ArrayExtensions.getLength(this._sequenceNumberPlus); a++)
			{
				if (this._sequenceNumberPlus[a])
				{
					// Sequence numbers wrap at 65536, so packet id 65530 with offset 10 resends
					// sequence number 4.
					if (this.resendPacket((packetId + a) % 65536))
					{
						nack.setLostPacketIdPlusHandled(a, true);
					}
				}
			}
		}
	}

	/**
	 * Logs each inbound RTCP packet type, records sender-report timing, feeds report blocks into
	 * the round-trip and loss figures, serves generic NACKs, and finally hands the whole compound
	 * packet to the RTCP action.
	 */
	private void processRTCPPackets(fm.icelink.RTCPPacket[] packets, fm.icelink.ICECandidate localCandidate, fm.icelink.TransportAddress remoteEndPoint)
	throws Exception
	{
		for (fm.icelink.RTCPPacket packet : packets)
		{
			if (packet instanceof fm.icelink.RTCPByePacket)
			{
				if (fm.Log.getIsDebugEnabled())
				{
					fm.Log.debugFormat("Received RTCP goodbye for {0} stream.", new String[] { this.getSdpMediaType() });
				}
			}
			else if (packet instanceof fm.icelink.RTCPSrPacket)
			{
				if (fm.Log.getIsDebugEnabled())
				{
					fm.Log.debugFormat("Received RTCP sender report for {0} stream.", new String[] { this.getSdpMediaType() });
				}

				fm.icelink.RTCPSrPacket packet2 = (fm.icelink.RTCPSrPacket)packet;

				// validateReportPacket reads these two fields under the same lock, so it always
				// sees a matching pair.
				synchronized (this._receiveRTCPLock)
				{
					// The NTP time of the sender report and its local arrival ticks are stored
					// together; validateReportPacket later turns them into the LSR and DLSR fields
					// of outgoing reports.
					this._lastSenderReportNTPTimestamp = packet2.getNTPTimestamp();
					this._lastSenderReportTicks = fm.DateExtensions.getTicks(fm.DateExtensions.getUtcNow());

					fm.icelink.RTCPReportBlock reportBlock = packet2.getReportBlock();

					if (reportBlock != null)
					{
						this.processRTCPReportBlock(reportBlock);
					}
				}
			}
			else if (packet instanceof fm.icelink.RTCPRrPacket)
			{
				if (fm.Log.getIsDebugEnabled())
				{
					fm.Log.debugFormat("Received RTCP receiver report for {0} stream.", new String[] { this.getSdpMediaType() });
				}

				fm.icelink.RTCPRrPacket packet2 = (fm.icelink.RTCPRrPacket)packet;

				synchronized (this._receiveRTCPLock)
				{
					fm.icelink.RTCPReportBlock reportBlock = packet2.getReportBlock();

					if (reportBlock != null)
					{
						this.processRTCPReportBlock(reportBlock);
					}
				}
			}
			else if (packet instanceof fm.icelink.RTCPAppPacket)
			{
				if (fm.Log.getIsDebugEnabled())
				{
					fm.Log.debugFormat("Received RTCP application-specific message for {0} stream.", new String[] { this.getSdpMediaType() });
				}
			}
			else if (packet instanceof fm.icelink.RTCPSdesPacket)
			{
				if (fm.Log.getIsDebugEnabled())
				{
					fm.Log.debugFormat("Received RTCP source description for {0} stream.", new String[] { this.getSdpMediaType() });
				}
			}
			else if (packet instanceof fm.icelink.RTCPAfbPacket)
			{
				if (fm.Log.getIsDebugEnabled())
				{
					fm.Log.debugFormat("Received RTCP application feedback for {0} stream.", new String[] { this.getSdpMediaType() });
				}
			}
			else if (packet instanceof fm.icelink.RTCPPliPacket)
			{
				if (fm.Log.getIsDebugEnabled())
				{
					fm.Log.debugFormat("Received RTCP picture loss indication for {0} stream.", new String[] { this.getSdpMediaType() });
				}
			}
			else if (packet instanceof fm.icelink.RTCPSliPacket)
			{
				if (fm.Log.getIsDebugEnabled())
				{
					fm.Log.debugFormat("Received RTCP slice loss indication for {0} stream.", new String[] { this.getSdpMediaType() });
				}
			}
			else if (packet instanceof fm.icelink.RTCPRpsiPacket)
			{
				if (fm.Log.getIsDebugEnabled())
				{
					fm.Log.debugFormat("Received RTCP reference picture selection indication for {0} stream.", new String[] { this.getSdpMediaType() });
				}
			}
			else if (packet instanceof fm.icelink.RTCPGenericNackPacket)
			{
				fm.icelink.RTCPGenericNackPacket packet2 = (fm.icelink.RTCPGenericNackPacket)packet;
				// NACKs are served first, whether or not debug logging is on; only the statistics
				// below depend on it.
				this.processGenericNACK(packet2);

				if (fm.Log.getIsDebugEnabled())
				{
					// The count advances only while debug logging is enabled, and is logged and
					// reset once more than 1000 ms have passed since the last log.
					this._nacksReceivedDuringInterval++;

					if (this._lastNackReportTicks == -1)
					{
						this._lastNackReportTicks = fm.DateExtensions.getTicks(fm.DateExtensions.getUtcNow());
					}

					long ticksNow = fm.DateExtensions.getTicks(fm.DateExtensions.getUtcNow());
					// Ticks are 100 ns units, so dividing by 10000 gives milliseconds.
					long elapsed = (ticksNow - this._lastNackReportTicks) / this._ticksPerMillisecond;

					if (elapsed > this._nackReportingInterval)
					{
						fm.Log.debugFormat("Received {0} generic NACKs in the last {1}ms.", new String[] { fm.IntegerExtensions.toString(Integer.valueOf(this._nacksReceivedDuringInterval)), fm.LongExtensions.toString(Long.valueOf(elapsed)) });
						this._nacksReceivedDuringInterval = 0;
						this._lastNackReportTicks = ticksNow;
					}
				}
			}
		}

		// Raised for every compound packet, including ones whose packets were only logged.
		this.getOnRTCPPackets().invoke(packets, localCandidate, remoteEndPoint, this);
	}

	/**
	 * Updates the smoothed round-trip time from a report block that echoes one of this stream's
	 * sender reports, and always records the remote side's cumulative loss as outbound loss.
	 */
	private void processRTCPReportBlock(fm.icelink.RTCPReportBlock reportBlock)
	{
		// An LSR of 0 means the remote has no sender report to echo, so no round-trip sample is
		// taken.
		if (reportBlock.getLastSenderReportTimestamp() > 0)
		{
			// LSR is a compact 32-bit NTP value; passing the current time through the same compact
			// form puts both values on the same wrapped time base before subtracting, all in
			// milliseconds.
			long lastReportNTPTimestamp = fm.DateExtensions.getTicks(fm.icelink.NetworkTimeProtocol.compactNTPToDateTime(reportBlock.getLastSenderReportTimestamp())) / this._ticksPerMillisecond;
			// DLSR counts 1/65536 of a second, so 32768 becomes 500 ms.
			long delaySinceLastReport = reportBlock.getDelaySinceLastSenderReport() * 1000 / 65536;
			long rawRoundTripTime = fm.DateExtensions.getTicks(fm.icelink.NetworkTimeProtocol.compactNTPToDateTime(fm.icelink.NetworkTimeProtocol.dateTimeToCompactNTP(fm.DateExtensions.getUtcNow()))) / this._ticksPerMillisecond;

			// RTT is now minus LSR minus DLSR, in seconds: now 10250 ms, LSR 10000 ms and DLSR 100
			// ms give 0.15 s.
			double roundTripTime = (rawRoundTripTime - lastReportNTPTimestamp - delaySinceLastReport) / 1000d;

			// The first sample is taken as it is; later ones keep 75% of the old value and add 25%
			// of the new, so 0.2 then 0.1 gives 0.175.
			if (this.getRoundTripTime() == 0)
			{
				this.setRoundTripTime(roundTripTime);
			}
			else
			{
				this.setRoundTripTime((this.getRoundTripTime() * _roundTripTimeAlpha) + (roundTripTime * (1 - _roundTripTimeAlpha)));
			}
		}

		this.setOutboundPacketsLostRTP(reportBlock.getCumulativeNumberOfPacketsLost());
	}

	/**
	 * Stamps, encrypts, caches and sends one RTP packet on the RTP component, updating counters
	 * and possibly triggering a periodic report. Returns -1 without a component, an encryptor or
	 * encrypted bytes, getSocketClosed() when the socket is closed, and otherwise the bytes sent
	 * minus the estimated header and auth-tag overhead.
	 */
	public int sendRTP(fm.icelink.RTPPacket packet)
	throws Exception
	{
		fm.icelink.ICEComponent component = this.getRtpComponent();

		if (component != null)
		{
			fm.icelink.Encryptor encryptor = component.getEncryptor();

			if (encryptor != null)
			{
				// A negative sequence number asks for one to be assigned from the stream counter,
				// which wraps from 65535 back to 0.
				if (packet.getSequenceNumber() < 0)
				{
					packet.setSequenceNumber(this._sendSequenceNumber);
					this._sendSequenceNumber++;

					if (this._sendSequenceNumber == 65536)
					{
						this._sendSequenceNumber = 0;
					}
				}

				// SSRC 0 is replaced with the stream's own SSRC.
				if (packet.getSynchronizationSource() == 0)
				{
					packet.setSynchronizationSource(this.getSynchronizationSource());
				}

				// The first send fixes the reference for sender reports: first RTP timestamp,
				// wall-clock ticks and clock cycles per 100 ns tick, 0.009 for a 90000 Hz clock.
				// Its payload type must match a known format, since that format is dereferenced
				// here.
				if (this._firstSendRTPTimestamp == -1)
				{
					fm.icelink.ICEMediaFormat mediaFormat = this.getMediaFormatFromPayloadType(packet.getPayloadType());

					this._firstSendRTPTimestamp = packet.getTimestamp();
					this._firstSendTicks = fm.DateExtensions.getTicks(fm.DateExtensions.getUtcNow());
					this._sendRTPCyclesPerTick = mediaFormat.getClockRate() / 10000000d;
				}

				// Taken before encryption, so the octet count for sender reports covers plain
				// payload bytes only.
				int payloadSize = fm.ArrayExtensions.getLength(packet.getPayload());

				byte[] bytes = encryptor.encryptRTP(packet);

				// no encrypted packet is available, nothing is sent
				if (bytes == null)
				{
					return -1;
				}

				// The encrypted bytes are cached before sending, keyed by the sequence number read
				// from bytes 2 and 3.
				this.writeSentPacket(bytes);

				long bytesSentRTP = this.getBytesSentRTP() + fm.ArrayExtensions.getLength(bytes);
				// The counters wrap at 2^32: 4294967295 plus 10 bytes becomes 9.
				this.setBytesSentRTP(bytesSentRTP >= 0x100000000L ? bytesSentRTP - 0x100000000L : bytesSentRTP);

				long packetsSentRTP = this.getPacketsSentRTP() + 1;
				this.setPacketsSentRTP(packetsSentRTP >= 0x100000000L ? packetsSentRTP - 0x100000000L : packetsSentRTP);

				// sendRaw returns -1 for a closed socket; 0 leaves the overhead uncorrected.
				int bytesSent = component.sendRaw(bytes);

				if (bytesSent == -1) //socket closed
				{
					return fm.icelink.ICEMediaStream.getSocketClosed();
				}
				else if (bytesSent > 0)
				{
					bytesSent -= 12; //rtp header

					// With Default mode, 1200 bytes sent report 1200 - 12 - 10 = 1178.
					fm.icelink.EncryptionMode em = encryptor.getEncryptionMode();

					if (fm.Global.equals(em, fm.icelink.EncryptionMode.Default) || fm.Global.equals(em, fm.icelink.EncryptionMode.NullStrong))
					{
						bytesSent -= 10; //hmac sha1
					}
					else if (fm.Global.equals(em, fm.icelink.EncryptionMode.Aes128Weak) || fm.Global.equals(em, fm.icelink.EncryptionMode.NullWeak))
					{
						bytesSent -= 4; //hmac sha1
					}
				}

				// Sender-report counters are kept apart under _sentCountsLock so validateSrPacket
				// reads a consistent pair.
				synchronized (this._sentCountsLock)
				{
					long sentPacketCount = this._sentPacketCount + 1;
					this._sentPacketCount = sentPacketCount >= 0x100000000L ? sentPacketCount - 0x100000000L : sentPacketCount;

					long sentOctetCount = this._sentOctetCount + payloadSize;
					this._sentOctetCount = sentOctetCount >= 0x100000000L ? sentOctetCount - 0x100000000L : sentOctetCount;
				}

				// Every send may trigger the periodic RTCP report.
				this.sendReportIfNeeded();

				return bytesSent;
			}
		}

		return -1;
	}

	/**
	 * Builds a compound RTCP packet led by a report and an SDES, fills unset fields of each packet
	 * through the validate methods, then encrypts and sends it on the RTCP component. Returns -1
	 * when nothing is sent, getSocketClosed() for a closed socket, and otherwise the bytes sent
	 * minus an estimated per-packet overhead.
	 */
	public int sendRTCP(fm.icelink.RTCPPacket[] packets)
	throws Exception
	{
		if (fm.ArrayExtensions.getLength(packets) > 0)
		{
			// A compound packet must open with a sender or receiver report, so a fresh one is
			// inserted at the front when the first packet is neither.
			if (!(fm.ArrayExtensions.getLength(packets) >= 1 && (packets[0] instanceof fm.icelink.RTCPSrPacket || packets[0] instanceof fm.icelink.RTCPRrPacket)))
			{
				fm.icelink.RTCPReportPacket report = this.getReport();

				if (report != null)
				{
					ArrayList<fm.icelink.RTCPPacket> packetList = new ArrayList<fm.icelink.RTCPPacket>();

					for (fm.icelink.RTCPPacket packet : packets)
					{
						packetList.add(packet);
					}

					fm.ArrayListExtensions.insert(packetList, 0, report);

					packets = packetList.toArray(new fm.icelink.RTCPPacket[0]);
				}
			}

			// The second slot must hold an SDES: {Bye} becomes {Sr, Sdes, Bye}, and sendBye's {Sr,
			// Bye} becomes {Sr, Sdes, Bye}.
			if (!(fm.ArrayExtensions.getLength(packets) >= 2 && packets[1] instanceof fm.icelink.RTCPSdesPacket))
			{
				fm.icelink.RTCPSdesPacket sdesPacket = this.getSdes();

				if (sdesPacket != null)
				{
					ArrayList<fm.icelink.RTCPPacket> packetList = new ArrayList<fm.icelink.RTCPPacket>();

					for (fm.icelink.RTCPPacket packet : packets)
					{
						packetList.add(packet);
					}

					fm.ArrayListExtensions.insert(packetList, 1, sdesPacket);

					packets = packetList.toArray(new fm.icelink.RTCPPacket[0]);
				}
			}

			// Validation overwrites SSRCs and fills fields still at 0 or -1 with live statistics,
			// so callers may pass partly built packets.
			for (fm.icelink.RTCPPacket packet : packets)
			{
				if (packet instanceof fm.icelink.RTCPSrPacket)
				{
					fm.icelink.RTCPSrPacket packet2 = (fm.icelink.RTCPSrPacket)packet;

					this.validateSrPacket(packet2);
				}
				else if (packet instanceof fm.icelink.RTCPRrPacket)
				{
					fm.icelink.RTCPRrPacket packet2 = (fm.icelink.RTCPRrPacket)packet;

					this.validateRrPacket(packet2);
				}
				else if (packet instanceof fm.icelink.RTCPSdesPacket)
				{
					fm.icelink.RTCPSdesPacket packet2 = (fm.icelink.RTCPSdesPacket)packet;

					this.validateSdesPacket(packet2);
				}
				else if (packet instanceof fm.icelink.RTCPFeedbackPacket)
				{
					fm.icelink.RTCPFeedbackPacket packet2 = (fm.icelink.RTCPFeedbackPacket)packet;

					this.validateFeedbackPacket(packet2);
				}
				else if (packet instanceof fm.icelink.RTCPByePacket)
				{
					fm.icelink.RTCPByePacket packet2 = (fm.icelink.RTCPByePacket)packet;

					this.validateByePacket(packet2);
				}
				else if (packet instanceof fm.icelink.RTCPAppPacket)
				{
					fm.icelink.RTCPAppPacket packet2 = (fm.icelink.RTCPAppPacket)packet;

					this.validateAppPacket(packet2);
				}
			}

			fm.icelink.ICEComponent component = this.getRtcpComponent();

			if (component != null)
			{
				fm.icelink.Encryptor encryptor = component.getEncryptor();

				if (encryptor != null)
				{
					// The outgoing-RTCP action sees the final, validated packets before
					// encryption.
					this.getOnSendRTCPPackets().invoke(packets, this);

					byte[] bytes = encryptor.encryptRTCP(packets);

					if (bytes == null)
					{
						return -1;
					}

					long bytesSentRTCP = this.getBytesSentRTCP() + fm.ArrayExtensions.getLength(bytes);
					this.setBytesSentRTCP(bytesSentRTCP >= 0x100000000L ? bytesSentRTCP - 0x100000000L : bytesSentRTCP);

					long packetsSentRTCP = this.getPacketsSentRTCP() + 1;
					this.setPacketsSentRTCP(packetsSentRTCP >= 0x100000000L ? packetsSentRTCP - 0x100000000L : packetsSentRTCP);

					int bytesSent = component.sendRaw(bytes);

					if (bytesSent == -1) //socket closed
					{
						return fm.icelink.ICEMediaStream.getSocketClosed();
					}
					else if (bytesSent > 0)
					{
						// Overhead is estimated per packet, 8 header bytes plus 14 when encrypted:
						// three packets in 300 bytes report 300 - 3 * 22 = 234.
						for (int z = 0; z < fm.ArrayExtensions.getLength(packets); z++)
						{
							bytesSent -= 8; //rtcp header

							if (!fm.Global.equals(encryptor.getEncryptionMode(), fm.icelink.EncryptionMode.Null))
							{
								bytesSent -= 4; //srtcp index
								bytesSent -= 10; //hmac sha1
							}
						}
					}

					return bytesSent;
				}
			}
		}

		return -1;
	}

	/**
	 * Goes through slot 0, the only component an SCTP stream has.
	 */
	public void sendSCTP(fm.icelink.SendSCTPArgs args)
	throws Exception
	{
		this.getSctpComponent().sendSCTP(args);
	}

	/**
	 * Starts a TURN allocation at attempt 0 with no nonce and the configured realm; a completed
	 * stream sends nothing.
	 */
	private boolean serverAllocate(fm.icelink.ICEServerAllocateArgs args)
	throws Exception
	{
		if (this.getCompleted())
		{
			return false;
		}

		return this.serverAllocate(args, 0, null, args.getRealm());
	}

	/**
	 * Sends one allocate request to the current server, or moves on when the address families
	 * differ or no credentials are set. Returns false only when moving on finds no further server.
	 */
	private boolean serverAllocate(final fm.icelink.ICEServerAllocateArgs args, final int tryCount, final String nonce, final String realm)
	throws Exception
	{
		fm.icelink.AddressType hostAddressType = fm.icelink.LocalNetwork.getAddressType(args.getHostCandidate().getIPAddress());
		fm.icelink.AddressType serverAddressType = fm.icelink.LocalNetwork.getAddressType(args.getServerAddress().getIPAddress());

		// An IPv4 host is never paired with an IPv6 server or the other way round; such servers
		// are skipped.
		if (!fm.Global.equals(hostAddressType, serverAddressType))
		{
			return this.serverAllocateNext(args);
		}

		// Skipped only when both username and password are empty; either one is enough to try.
		if (fm.StringExtensions.isNullOrEmpty(args.getUsername()) && fm.StringExtensions.isNullOrEmpty(args.getPassword()))
		{
			return this.serverAllocateNext(args);
		}

		fm.icelink.STUNAllocateRequest allocateRequest = new fm.icelink.STUNAllocateRequest();
		allocateRequest.setRequestedTransport(new fm.icelink.STUNRequestedTransportAttribute(fm.icelink.STUNRequestedTransportAttribute.getUdpProtocol()));

		// IPv6 servers are asked for an IPv6 relay address explicitly.
		if (fm.Global.equals(fm.icelink.LocalNetwork.getAddressType(args.getServerAddress().getIPAddress()), fm.icelink.AddressType.IPv6))
		{
			allocateRequest.setRequestedAddressFamily(new fm.icelink.STUNRequestedAddressFamilyAttribute(fm.icelink.STUNAddressFamily.getIPv6()));
		}

		boolean hasRealm = false;
		boolean hasNonce = false;

		allocateRequest.setEvenPort(new fm.icelink.STUNEvenPortAttribute(false));
		allocateRequest.setUsername(new fm.icelink.STUNUsernameAttribute(args.getUsername()));

		if (!fm.StringExtensions.isNullOrEmpty(realm))
		{
			allocateRequest.setRealm(new fm.icelink.STUNRealmAttribute(realm));
			hasRealm = true;
		}

		if (!fm.StringExtensions.isNullOrEmpty(nonce))
		{
			allocateRequest.setNonce(new fm.icelink.STUNNonceAttribute(nonce));
			hasNonce = true;
		}

		// Integrity is added only once both realm and nonce are known; the first request has no
		// nonce and therefore always goes out unsigned, and the realm and nonce arrive through the
		// unauthorized handling in serverAllocateFailure.
		if (hasRealm && hasNonce)
		{
			allocateRequest.setMessageIntegrity(new fm.icelink.STUNMessageIntegrityAttribute(fm.icelink.STUN.createLongTermKey(args.getUsername(), realm, args.getPassword())));
		}

		fm.icelink.ICESendRequestArgs requestArgs = new fm.icelink.ICESendRequestArgs(allocateRequest, args.getServerAddress());
		requestArgs.setAttempt(tryCount);
		// serverAllocateFailure abandons the server once the attempt number reaches this limit of
		// 5.
		requestArgs.setMaxAttempts(5);

		final fm.icelink.ICEMediaStream self = this;

		requestArgs.setOnSuccess(new fm.SingleAction<fm.icelink.ICESendRequestSuccessArgs>()
		{
			public void invoke(fm.icelink.ICESendRequestSuccessArgs _args)
			{
				try
				{
					self.serverAllocateSuccess(_args);
				}
				catch (Exception ex)
				{
				}
			}
		});

		requestArgs.setOnFailure(new fm.SingleAction<fm.icelink.ICESendRequestFailureArgs>()
		{
			public void invoke(fm.icelink.ICESendRequestFailureArgs _args)
			{
				try
				{
					self.serverAllocateFailure(_args);
				}
				catch (Exception ex)
				{
				}
			}
		});

		// The args ride on the request so the success and failure handlers can find them again.
		requestArgs.setDynamicValue(this._serverAllocateArgsKey, args);

		args.getHostCandidate().getMessageBroker().sendRequest(requestArgs);

		return true;
	}

	/**
	 * Moves to the next server address and starts it at attempt 0; at the last index it returns
	 * false, so with two servers index 1 makes the caller raise failure and completion.
	 */
	private boolean serverAllocateNext(fm.icelink.ICEServerAllocateArgs args)
	throws Exception
	{
		int nextIndex = args.getIndex() + 1;
		if (nextIndex >= fm.ArrayExtensions.getLength(args.getServerAddresses())) return false;
		args.setIndex(nextIndex);
		this.serverAllocate(args);
		return true;
	}

	/**
	 * Turns an allocate response into server-reflexive and relayed candidates and raises success
	 * and completion, or treats a reply from an unexpected address as a failure for this server.
	 */
	private void serverAllocateSuccess(fm.icelink.ICESendRequestSuccessArgs args)
	throws Exception
	{
		fm.icelink.ICEServerAllocateArgs serverAllocateArgs = (fm.icelink.ICEServerAllocateArgs)args.getDynamicValue(this._serverAllocateArgsKey);
		args.unsetDynamicValue(this._serverAllocateArgsKey);

		if (args.getDiscardedPacketCount() > 0)
		{
			fm.Log.debugFormat("{0} packets discarded while allocating for {1} stream.", new String[] { fm.IntegerExtensions.toString(Integer.valueOf(args.getDiscardedPacketCount())), this.getSdpMediaType() });
		}

		// A reply from any address other than the targeted server moves to the next server, or
		// fails the allocation when none remains.
		if (!args.getRemoteAddress().equals(serverAllocateArgs.getServerAddress()))
		{
			String msg = fm.StringExtensions.format("TURN allocate response source {0} does not match targeted endpoint {1} for {2} stream.", args.getRemoteAddress().toString(), serverAllocateArgs.getServerAddress().toString(), this.getSdpMediaType());

			fm.Log.debug(msg);

			if (!this.serverAllocateNext(serverAllocateArgs))
			{
				this.raiseServerAllocateFailure(serverAllocateArgs, new Exception(msg));
				this.raiseServerAllocateComplete(serverAllocateArgs);
			}
		}
		else
		{
			fm.icelink.STUNNonceAttribute nonceAttribute = args.getRequest().getNonce();
			fm.icelink.STUNRealmAttribute realmAttribute = args.getRequest().getRealm();
			fm.icelink.STUNLifetimeAttribute lifetime = args.getResponse().getLifetime();
			fm.icelink.ICEUdpHostCandidate hostCandidate = serverAllocateArgs.getHostCandidate();
			fm.icelink.STUNXorMappedAddressAttribute xorMapped = args.getResponse().getXorMappedAddress();
			fm.icelink.STUNXorRelayedAddressAttribute xorRelayed = args.getResponse().getXorRelayedAddress();

			// A wildcard relayed address is replaced by the server's own IP address.
			if (fm.icelink.TransportAddress.isAny(xorRelayed.getIPAddress()))
			{
				xorRelayed.setIPAddress(serverAllocateArgs.getServerAddress().getIPAddress());
			}

			// Server-reflexive candidate at the XOR-mapped address, based on the host candidate.
			fm.icelink.ICEUdpServerReflexiveCandidate serverReflexiveCandidate = new fm.icelink.ICEUdpServerReflexiveCandidate
			(
				xorMapped.getIPAddress(),
				xorMapped.getPort(),
				hostCandidate.getComponentId(),
				hostCandidate.getSdpMediaType(),
				hostCandidate.getMediaStreamIndex(),
				hostCandidate,
				serverAllocateArgs.getServerAddress()
			);

			// The relayed candidate records the mapped address, server, lifetime and credentials,
			// plus the realm and nonce of the request that succeeded, falling back to the
			// configured realm and an empty nonce.
			fm.icelink.ICEUdpRelayedCandidate relayedCandidate = new fm.icelink.ICEUdpRelayedCandidate
			(
				xorRelayed.getIPAddress(),
				xorRelayed.getPort(),
				hostCandidate.getComponentId(),
				hostCandidate.getSdpMediaType(),
				hostCandidate.getMediaStreamIndex(),
				hostCandidate,
				new fm.icelink.TransportAddress(xorMapped.getIPAddress(), xorMapped.getPort()),
				serverAllocateArgs.getServerAddress(),
				lifetime.getLifetime(),
				serverAllocateArgs.getUsername(),
				realmAttribute == null ? serverAllocateArgs.getRealm() : realmAttribute.getValue(),
				serverAllocateArgs.getPassword(),
				nonceAttribute == null ? fm.StringExtensions.empty : nonceAttribute.getValue()
			);

			// Success is raised before completion.
			this.raiseServerAllocateSuccess(serverAllocateArgs, serverReflexiveCandidate, relayedCandidate);
			this.raiseServerAllocateComplete(serverAllocateArgs);
		}
	}

	/**
	 * Chooses between retrying on the same server, restarting with a new host candidate on
	 * allocation mismatch, moving to the next server, or raising the final failure and completion.
	 */
	private void serverAllocateFailure(fm.icelink.ICESendRequestFailureArgs args)
	throws Exception
	{
		fm.icelink.ICEServerAllocateArgs serverAllocateArgs = (fm.icelink.ICEServerAllocateArgs)args.getDynamicValue(this._serverAllocateArgsKey);
		args.unsetDynamicValue(this._serverAllocateArgsKey);

		// Failures after the stream completed are dropped without raising anything.
		if (this.getCompleted())
		{
			return;
		}

		int tryCount = args.getAttempt();
		int maxTries = args.getMaxAttempts();

		// Once the attempt number reaches the limit, this server is abandoned.
		if (tryCount >= maxTries)
		{
			String msg = fm.StringExtensions.format("TURN allocate request to {0} from {1} for {2} stream failed after several attempts. {3}", serverAllocateArgs.getServerAddress().toString(), serverAllocateArgs.getHostCandidate().getIPAddress(), this.getSdpMediaType(), args.getException().getMessage());

			fm.Log.debug(msg);

			if (!this.serverAllocateNext(serverAllocateArgs))
			{
				this.raiseServerAllocateFailure(serverAllocateArgs, new Exception(msg, args.getException()));
				this.raiseServerAllocateComplete(serverAllocateArgs);
			}
		}
		else
		{
			// Stays 0 for stale-nonce and try-alternate retries, which restart the count at 0;
			// unauthorized and server errors retry with one more attempt.
			int iterateTryCount = 0;
			String nextNonce = null;
			fm.icelink.STUNNonceAttribute nonceAttribute = args.getRequest().getNonce();

			if (nonceAttribute != null)
			{
				nextNonce = nonceAttribute.getValue();
			}

			String nextRealm = null;
			fm.icelink.STUNRealmAttribute realmAttribute = args.getRequest().getRealm();

			if (realmAttribute != null)
			{
				nextRealm = realmAttribute.getValue();
			}

			// The realm and nonce of the failed request carry over unless the error supplies new
			// ones.
			boolean staleNonce = args.getException() instanceof fm.icelink.STUNStaleNonceException;
			boolean alternate = args.getException() instanceof fm.icelink.STUNTryAlternateException;
			boolean serverError = args.getException() instanceof fm.icelink.STUNServerErrorException;
			boolean unauthorized = args.getException() instanceof fm.icelink.STUNUnauthorizedException;

			if (args.getException() instanceof fm.icelink.STUNAllocationMismatchException)
			{
				// Special handling needs a single component; with two components a mismatch falls
				// through to the generic branch below.
				if (this.getMultiplexRtpRtcp() || fm.Global.equals(this.getProtocol(), fm.icelink.StreamProtocol.Sctp))
				{
					fm.icelink.ICEUdpHostCandidate origHostCandidate = serverAllocateArgs.getHostCandidate();
					fm.icelink.ICELocalAddress localAddress = new fm.icelink.ICELocalAddress(origHostCandidate.getIPAddress(), origHostCandidate.getMask(), origHostCandidate.getAdapterSpeed());
					// A fresh host candidate is gathered on the same address; when exactly one
					// results it takes the old preference and starts, sending its own bind and
					// allocate requests.
					fm.icelink.ICEUdpHostCandidate[] hostCandidates = this.gatherHostCandidates(localAddress);

					String preMsg = fm.StringExtensions.format("TURN allocate request to {0} from {1} for {2} stream failed: allocation mismatch detected.", serverAllocateArgs.getServerAddress().toString(), serverAllocateArgs.getHostCandidate().getIPAddress(), this.getSdpMediaType());

					if (fm.ArrayExtensions.getLength(hostCandidates) != 1)
					{
						fm.Log.debug(preMsg);
					}
					else
					{
						fm.Log.debugFormat("{0} Trying again with a new host candidate...", new String[] { preMsg });

						fm.icelink.ICEUdpHostCandidate hostCandidate = hostCandidates[0];
						hostCandidate.setLocalPreference(origHostCandidate.getLocalPreference());

						this.startHostCandidates(hostCandidates);
					}

					// The original host candidate still moves to its next server, or fails when
					// none remains.
					if (!this.serverAllocateNext(serverAllocateArgs))
					{
						this.raiseServerAllocateFailure(serverAllocateArgs, new Exception(preMsg));
						this.raiseServerAllocateComplete(serverAllocateArgs);
					}

					return;
				}
			}

			if (staleNonce || alternate || serverError || unauthorized)
			{
				if (staleNonce)
				{
					fm.icelink.STUNStaleNonceException ex = (fm.icelink.STUNStaleNonceException)args.getException();

					if (ex.getNonce() != null)
					{
						nextNonce = ex.getNonce().getValue();
					}

					if (ex.getRealm() != null)
					{
						nextRealm = ex.getRealm().getValue();
					}
				}
				else if (alternate)
				{
					fm.icelink.STUNTryAlternateException ex = (fm.icelink.STUNTryAlternateException)args.getException();
					// Try-alternate overwrites the current server slot in place, so the retry
					// targets the alternate address.
					serverAllocateArgs.getServerAddresses()[serverAllocateArgs.getIndex()] = new fm.icelink.TransportAddress(ex.getAlternateServer().getIPAddress(), ex.getAlternateServer().getPort());
				}
				else if (unauthorized)
				{
					fm.icelink.STUNUnauthorizedException ex = (fm.icelink.STUNUnauthorizedException)args.getException();
					iterateTryCount = tryCount + 1;

					if (ex.getNonce() != null)
					{
						nextNonce = ex.getNonce().getValue();
					}

					if (ex.getRealm() != null)
					{
						nextRealm = ex.getRealm().getValue();
					}
				}
				else
				{
					iterateTryCount = tryCount + 1;
				}

				fm.ManagedThread.sleep(20); //prevents a tight loop

				// Retries on the same server index with the chosen attempt number, nonce and
				// realm.
				this.serverAllocate(serverAllocateArgs, iterateTryCount, nextNonce, nextRealm);
			}
			else
			{
				// Any other error abandons this server without retrying.
				String msg = fm.StringExtensions.format("TURN allocate request to {0} from {1} for {2} stream failed. {3}", serverAllocateArgs.getServerAddress().toString(), serverAllocateArgs.getHostCandidate().getIPAddress(), this.getSdpMediaType(), args.getException().getMessage());

				fm.Log.debug(msg);

				if (!this.serverAllocateNext(serverAllocateArgs))
				{
					this.raiseServerAllocateFailure(serverAllocateArgs, new Exception(msg, args.getException()));
					this.raiseServerAllocateComplete(serverAllocateArgs);
				}
			}
		}
	}

	/**
	 * Starts a STUN binding request at attempt 0 with no nonce; a completed stream sends nothing.
	 */
	private boolean serverBind(fm.icelink.ICEServerBindArgs args)
	throws Exception
	{
		if (this.getCompleted())
		{
			return false;
		}

		return this.serverBind(args, 0, null);
	}

	/**
	 * Unlike allocation, binding needs no credentials and skips only servers of the other address
	 * family.
	 */
	private boolean serverBind(final fm.icelink.ICEServerBindArgs args, int tryCount, String nonce)
	throws Exception
	{
		fm.icelink.AddressType hostAddressType = fm.icelink.LocalNetwork.getAddressType(args.getHostCandidate().getIPAddress());
		fm.icelink.AddressType serverAddressType = fm.icelink.LocalNetwork.getAddressType(args.getServerAddress().getIPAddress());

		if (!fm.Global.equals(hostAddressType, serverAddressType))
		{
			return this.serverBindNext(args);
		}

		fm.icelink.STUNBindingRequest bindingRequest = new fm.icelink.STUNBindingRequest();

		// A nonce is added only when a stale-nonce error supplied one.
		if (!fm.StringExtensions.isNullOrEmpty(nonce))
		{
			bindingRequest.setNonce(new fm.icelink.STUNNonceAttribute(nonce));
		}

		fm.icelink.ICESendRequestArgs requestArgs = new fm.icelink.ICESendRequestArgs(bindingRequest, args.getServerAddress());
		requestArgs.setAttempt(tryCount);
		requestArgs.setMaxAttempts(5);

		final fm.icelink.ICEMediaStream self = this;

		requestArgs.setOnSuccess(new fm.SingleAction<fm.icelink.ICESendRequestSuccessArgs>()
		{
			public void invoke(fm.icelink.ICESendRequestSuccessArgs _args)
			{
				try
				{
					self.serverBindSuccess(_args);
				}
				catch (Exception ex)
				{
				}
			}
		});

		requestArgs.setOnFailure(new fm.SingleAction<fm.icelink.ICESendRequestFailureArgs>()
		{
			public void invoke(fm.icelink.ICESendRequestFailureArgs _args)
			{
				try
				{
					self.serverBindFailure(_args);
				}
				catch (Exception ex)
				{
				}
			}
		});

		// The args ride on the request for the success and failure handlers.
		requestArgs.setDynamicValue(this._serverBindArgsKey, args);

		args.getHostCandidate().getMessageBroker().sendRequest(requestArgs);

		return true;
	}

	/**
	 * Moves to the next server address at attempt 0; returns false at the last index.
	 */
	private boolean serverBindNext(fm.icelink.ICEServerBindArgs args)
	throws Exception
	{
		int nextIndex = args.getIndex() + 1;
		if (nextIndex >= fm.ArrayExtensions.getLength(args.getServerAddresses())) return false;
		args.setIndex(nextIndex);
		this.serverBind(args);
		return true;
	}

	/**
	 * Turns a binding response into a server-reflexive candidate and raises success and
	 * completion, or treats a reply from an unexpected address as a failure for this server.
	 */
	private void serverBindSuccess(fm.icelink.ICESendRequestSuccessArgs args)
	throws Exception
	{
		fm.icelink.ICEServerBindArgs serverBindArgs = (fm.icelink.ICEServerBindArgs)args.getDynamicValue(this._serverBindArgsKey);
		args.unsetDynamicValue(this._serverBindArgsKey);

		if (args.getDiscardedPacketCount() > 0)
		{
			fm.Log.debugFormat("{0} packets discarded while binding for {1} stream.", new String[] { fm.IntegerExtensions.toString(Integer.valueOf(args.getDiscardedPacketCount())), this.getSdpMediaType() });
		}

		if (!args.getRemoteAddress().equals(serverBindArgs.getServerAddress()))
		{
			String msg = fm.StringExtensions.format("STUN bind response source {0} does not match targeted endpoint {1} for {2} stream.", args.getRemoteAddress().toString(), serverBindArgs.getServerAddress().toString(), this.getSdpMediaType());

			fm.Log.debug(msg);

			if (!this.serverBindNext(serverBindArgs))
			{
				this.raiseServerBindFailure(serverBindArgs, new Exception(msg));
				this.raiseServerBindComplete(serverBindArgs);
			}
		}
		else
		{
			fm.icelink.ICEUdpHostCandidate hostCandidate = serverBindArgs.getHostCandidate();
			String ipAddress = null;
			int port = 0;

			fm.icelink.STUNXorMappedAddressAttribute xorMapped = args.getResponse().getXorMappedAddress();

			// The XOR-mapped address is preferred, the plain mapped address is the fallback; with
			// neither, the candidate gets a null address and port 0.
			if (xorMapped != null)
			{
				ipAddress = xorMapped.getIPAddress();
				port = xorMapped.getPort();
			}
			else
			{
				fm.icelink.STUNMappedAddressAttribute mapped = args.getResponse().getMappedAddress();

				if (mapped != null)
				{
					ipAddress = mapped.getIPAddress();
					port = mapped.getPort();
				}
			}

			fm.icelink.ICEUdpServerReflexiveCandidate serverReflexiveCandidate = new fm.icelink.ICEUdpServerReflexiveCandidate
			(
				ipAddress,
				port,
				hostCandidate.getComponentId(),
				hostCandidate.getSdpMediaType(),
				hostCandidate.getMediaStreamIndex(),
				hostCandidate,
				serverBindArgs.getServerAddress()
			);

			this.raiseServerBindSuccess(serverBindArgs, serverReflexiveCandidate);
			this.raiseServerBindComplete(serverBindArgs);
		}
	}

	/**
	 * Applies the allocation retry policy without unauthorized or mismatch handling: stale nonce
	 * and try-alternate retry from attempt 0, server errors retry with one more attempt, and other
	 * errors or an exhausted count move to the next server.
	 */
	private void serverBindFailure(fm.icelink.ICESendRequestFailureArgs args)
	throws Exception
	{
		fm.icelink.ICEServerBindArgs serverBindArgs = (fm.icelink.ICEServerBindArgs)args.getDynamicValue(this._serverBindArgsKey);
		args.unsetDynamicValue(this._serverBindArgsKey);

		if (this.getCompleted())
		{
			return;
		}

		int tryCount = args.getAttempt();
		int maxTries = args.getMaxAttempts();

		if (tryCount >= maxTries)
		{
			String msg = fm.StringExtensions.format("STUN bind request to {0} from {1} for {2} stream failed after several attempts. {3}", serverBindArgs.getServerAddress().toString(), serverBindArgs.getHostCandidate().getIPAddress(), this.getSdpMediaType(), args.getException().getMessage());

			fm.Log.debug(msg);

			if (!this.serverBindNext(serverBindArgs))
			{
				this.raiseServerBindFailure(serverBindArgs, new Exception(msg, args.getException()));
				this.raiseServerBindComplete(serverBindArgs);
			}
		}
		else
		{
			int iterateTryCount = 0;
			String nextNonce = null;
			fm.icelink.STUNNonceAttribute nonceAttribute = args.getRequest().getNonce();

			if (nonceAttribute != null)
			{
				nextNonce = nonceAttribute.getValue();
			}

			boolean staleNonce = args.getException() instanceof fm.icelink.STUNStaleNonceException;
			boolean alternate = args.getException() instanceof fm.icelink.STUNTryAlternateException;
			boolean serverError = args.getException() instanceof fm.icelink.STUNServerErrorException;

			if (staleNonce || alternate || serverError)
			{
				if (staleNonce)
				{
					fm.icelink.STUNStaleNonceException ex = (fm.icelink.STUNStaleNonceException)args.getException();
					// A stale-nonce error here must carry a nonce, as it is read without a null
					// check.
					nextNonce = ex.getNonce().getValue();
				}
				else if (alternate)
				{
					fm.icelink.STUNTryAlternateException ex = (fm.icelink.STUNTryAlternateException)args.getException();
					serverBindArgs.getServerAddresses()[serverBindArgs.getIndex()] = new fm.icelink.TransportAddress(ex.getAlternateServer().getIPAddress(), ex.getAlternateServer().getPort());
				}
				else
				{
					iterateTryCount = tryCount + 1;
				}

				fm.ManagedThread.sleep(20); //prevents a tight loop

				this.serverBind(serverBindArgs, iterateTryCount, nextNonce);
			}
			else
			{
				String msg = fm.StringExtensions.format("STUN bind request to {0} from {1} for {2} stream failed: {3}", serverBindArgs.getServerAddress().toString(), serverBindArgs.getHostCandidate().getIPAddress(), this.getSdpMediaType(), args.getException().getMessage());

				fm.Log.debug(msg);

				if (!this.serverBindNext(serverBindArgs))
				{
					this.raiseServerBindFailure(serverBindArgs, new Exception(msg, args.getException()));
					this.raiseServerBindComplete(serverBindArgs);
				}
			}
		}
	}

	/**
	 * The local-candidate action must be set before discovery; it is invoked without a null check.
	 */
	private void raiseLocalCandidate(fm.icelink.ICECandidate candidate)
	{
		this.getOnLocalCandidate().invoke(candidate);
	}

	/**
	 * Hands the peer's close reason to the peer-close action.
	 */
	private void raisePeerClose(String reason)
	{
		this.getOnPeerClose().invoke(reason);
	}

	/**
	 * Copies server, host candidate, credentials and dynamic properties into fresh completion
	 * args; nothing happens without a completion action.
	 */
	private void raiseServerAllocateComplete(fm.icelink.ICEServerAllocateArgs args)
	{
		if (args.getOnComplete() != null)
		{
			fm.icelink.ICEServerAllocateCompleteArgs cArgs = new fm.icelink.ICEServerAllocateCompleteArgs();
			cArgs.setServerAddress(args.getServerAddress());
			cArgs.setHostCandidate(args.getHostCandidate());
			cArgs.setUsername(args.getUsername());
			cArgs.setRealm(args.getRealm());
			cArgs.setPassword(args.getPassword());
			cArgs.setDynamicProperties(args.getDynamicProperties());
			cArgs.setMediaStream(this);

			args.getOnComplete().invoke(cArgs);
		}
	}

	/**
	 * Builds failure args like the completion args plus the exception; nothing happens without a
	 * failure action.
	 */
	private void raiseServerAllocateFailure(fm.icelink.ICEServerAllocateArgs args, Exception ex)
	{
		if (args.getOnFailure() != null)
		{
			fm.icelink.ICEServerAllocateFailureArgs fArgs = new fm.icelink.ICEServerAllocateFailureArgs();
			fArgs.setServerAddress(args.getServerAddress());
			fArgs.setHostCandidate(args.getHostCandidate());
			fArgs.setUsername(args.getUsername());
			fArgs.setRealm(args.getRealm());
			fArgs.setPassword(args.getPassword());
			fArgs.setDynamicProperties(args.getDynamicProperties());
			fArgs.setMediaStream(this);
			fArgs.setException(ex);

			args.getOnFailure().invoke(fArgs);
		}
	}

	/**
	 * Builds success args with both new candidates; nothing happens without a success action.
	 */
	private void raiseServerAllocateSuccess(fm.icelink.ICEServerAllocateArgs args, fm.icelink.ICEUdpServerReflexiveCandidate serverReflexiveCandidate, fm.icelink.ICEUdpRelayedCandidate relayedCandidate)
	{
		if (args.getOnSuccess() != null)
		{
			fm.icelink.ICEServerAllocateSuccessArgs sArgs = new fm.icelink.ICEServerAllocateSuccessArgs();
			sArgs.setServerAddress(args.getServerAddress());
			sArgs.setHostCandidate(args.getHostCandidate());
			sArgs.setUsername(args.getUsername());
			sArgs.setRealm(args.getRealm());
			sArgs.setPassword(args.getPassword());
			sArgs.setDynamicProperties(args.getDynamicProperties());
			sArgs.setMediaStream(this);
			sArgs.setServerReflexiveCandidate(serverReflexiveCandidate);
			sArgs.setRelayedCandidate(relayedCandidate);

			args.getOnSuccess().invoke(sArgs);
		}
	}

	/**
	 * Builds bind completion args without credentials; nothing happens without a completion
	 * action.
	 */
	private void raiseServerBindComplete(fm.icelink.ICEServerBindArgs args)
	{
		if (args.getOnComplete() != null)
		{
			fm.icelink.ICEServerBindCompleteArgs cArgs = new fm.icelink.ICEServerBindCompleteArgs();
			cArgs.setServerAddress(args.getServerAddress());
			cArgs.setHostCandidate(args.getHostCandidate());
			cArgs.setDynamicProperties(args.getDynamicProperties());
			cArgs.setMediaStream(this);

			args.getOnComplete().invoke(cArgs);
		}
	}

	/**
	 * Builds bind failure args with the exception; nothing happens without a failure action.
	 */
	private void raiseServerBindFailure(fm.icelink.ICEServerBindArgs args, Exception ex)
	{
		if (args.getOnFailure() != null)
		{
			fm.icelink.ICEServerBindFailureArgs fArgs = new fm.icelink.ICEServerBindFailureArgs();
			fArgs.setServerAddress(args.getServerAddress());
			fArgs.setHostCandidate(args.getHostCandidate());
			fArgs.setDynamicProperties(args.getDynamicProperties());
			fArgs.setMediaStream(this);
			fArgs.setException(ex);

			args.getOnFailure().invoke(fArgs);
		}
	}

	/**
	 * Builds bind success args with the server-reflexive candidate; nothing happens without a
	 * success action.
	 */
	private void raiseServerBindSuccess(fm.icelink.ICEServerBindArgs args, fm.icelink.ICEUdpServerReflexiveCandidate serverReflexiveCandidate)
	{
		if (args.getOnSuccess() != null)
		{
			fm.icelink.ICEServerBindSuccessArgs sArgs = new fm.icelink.ICEServerBindSuccessArgs();
			sArgs.setServerAddress(args.getServerAddress());
			sArgs.setHostCandidate(args.getHostCandidate());
			sArgs.setDynamicProperties(args.getDynamicProperties());
			sArgs.setMediaStream(this);
			sArgs.setServerReflexiveCandidate(serverReflexiveCandidate);

			args.getOnSuccess().invoke(sArgs);
		}
	}

	/**
	 * Caches an encrypted RTP packet in slot sequence number mod 1000, overwriting the previous
	 * occupant: sequence 12345 lands in slot 345.
	 */
	private void writeSentPacket(byte[] bytes)
	{
		int sequenceNumber = fm.NetworkBuffer.fromData16(bytes, 2);
		int index = sequenceNumber % fm.ArrayExtensions.getLength(this.__sentPackets);
		this.__sentPackets[index] = bytes;
	}

	/**
	 * Returns the cached packet only when its stored sequence number matches, so asking for 345
	 * while slot 345 holds 1345 yields null.
	 */
	private byte[] readSentPacket(int sequenceNumber)
	{
		int index = sequenceNumber % fm.ArrayExtensions.getLength(this.__sentPackets);
		byte[] bytes = this.__sentPackets[index];

		if (bytes != null)
		{
			int newSequenceNumber = fm.NetworkBuffer.fromData16(bytes, 2);

			if (newSequenceNumber == sequenceNumber)
			{
				return bytes;
			}
		}

		return null;
	}

	/**
	 * Resends the cached bytes unchanged, already encrypted, on the RTP component; returns false
	 * when the packet is no longer cached.
	 */
	private boolean resendPacket(int sequenceNumber)
	throws Exception
	{
		byte[] bytes = this.readSentPacket(sequenceNumber);

		if (bytes == null)
		{
			return false;
		}

		this.getRtpComponent().sendRaw(bytes);
		return true;
	}

	/**
	 * Returns rollover count times 65536 plus the sequence number, updating the highest sequence
	 * number and the rollover count as side effects.
	 */
	private long getReceivedPacketIndex(int sequenceNumber)
	{
		/*
			The 16 bit sequence numbers are mapped to extended ones
			by adding a "roll-over count" in the upper bits.

			The roll-over is not carried by the protocol, so it is derived from the incoming
			sequence number and the highest sequence number received so far.
		*/

		if (this._receivedHighestSequenceNumber == -1) //init
		{
			// First packet: its index is just its sequence number and it becomes the highest seen.
			return this._receivedHighestSequenceNumber = sequenceNumber;
		}

		long newPacketIndex = 0;

		if (this._receivedHighestSequenceNumber < 0x8000)
		{
			// Highest 10 and incoming 65530 differ by 65520, more than 32768, so the packet
			// belongs to the previous cycle.
			if (sequenceNumber - this._receivedHighestSequenceNumber > 0x8000)
			{
				/*
					- Previous _receivedHighestSequenceNumber < 0x8000 (32768)

					- Current sequenceNumber - _receivedHighestSequenceNumber > 0x8000 (32768)

					- This case indicates a late packet from before the last roll-over.
				*/

				//don't update _receivedHighestSequenceNumber
				newPacketIndex = (this._receivedROC-1) % 0x100000000L; //correct out-of-order packet
			}
			else
			{
				//no roll-over
				newPacketIndex = this._receivedROC;
				this._receivedHighestSequenceNumber = fm.MathAssistant.max(this._receivedHighestSequenceNumber, (long)sequenceNumber);
			}
		}
		else
		{
			// Highest 65530 and incoming 5: 65530 - 32768 = 32762 exceeds 5, so the count advances
			// and with ROC 0 the index becomes 65536 + 5 = 65541.
			if (this._receivedHighestSequenceNumber - 0x8000 > sequenceNumber)
			{
				/*
					- Previous _receivedHighestSequenceNumber >= 0x8000 (32768)

					- Current _receivedHighestSequenceNumber - sequenceNumber > 0x8000 (32768)

					- This case indicates that a roll-over has occured
				*/

				newPacketIndex = (this._receivedROC+1) % 0x100000000L;
				this._receivedROC = newPacketIndex;
				this._receivedHighestSequenceNumber = sequenceNumber;
			}
			else
			{
				//no roll-over
				newPacketIndex = this._receivedROC;
				this._receivedHighestSequenceNumber = fm.MathAssistant.max(this._receivedHighestSequenceNumber, (long)sequenceNumber);
			}
		}

		return newPacketIndex*0x10000 + sequenceNumber; //+ This is the packet index
	}

	/**
	 * The first call only starts the clock; later calls send a report once more than 10,000,000
	 * ticks (one second) have passed. The time is checked again under the lock so two threads
	 * crossing the interval together send only one report.
	 */
	private void sendReportIfNeeded()
	throws Exception
	{
		if (this._lastReportSent == -1)
		{
			this._lastReportSent = fm.DateExtensions.getTicks(fm.DateExtensions.getUtcNow());
		}
		else
		{
			long ticksNow = fm.DateExtensions.getTicks(fm.DateExtensions.getUtcNow());

			if (ticksNow - this._lastReportSent > this._reportIntervalInTicks)
			{
				boolean sendReport = false;

				synchronized (this._lastReportLock)
				{
					if (ticksNow - this._lastReportSent > this._reportIntervalInTicks)
					{
						sendReport = true;
						this._lastReportSent = ticksNow;
					}
				}

				if (sendReport)
				{
					this.sendReport();
				}
			}
		}
	}

	/**
	 * One chunk for this stream's SSRC carrying a single CNAME item.
	 */
	private fm.icelink.RTCPSdesPacket getSdes()
	{
		fm.icelink.RTCPSdesPacket sdesPacket = new fm.icelink.RTCPSdesPacket();

		fm.icelink.RTCPSourceDescriptionChunk[] chunks = new fm.icelink.RTCPSourceDescriptionChunk[1];
		fm.icelink.RTCPSourceDescriptionChunk chunk = new fm.icelink.RTCPSourceDescriptionChunk();
		chunk.setSynchronizationSource(this.getSynchronizationSource());

		fm.icelink.RTCPSourceDescriptionItem item = null;

		fm.icelink.RTCPSourceDescriptionItem[] items = new fm.icelink.RTCPSourceDescriptionItem[1];
		item = new fm.icelink.RTCPSourceDescriptionItem();
		item.setType(this._sdesCnameType);
		item.setText(this.getCname());
		items[0] = item;

		chunk.setSourceDescriptionItems(items);
		chunks[0] = chunk;

		sdesPacket.setSourceDescriptionChunks(chunks);

		return sdesPacket;
	}

	/**
	 * Receive-only streams send a receiver report, all others a sender report; one empty report
	 * block is attached only once RTP has been received, and its unset fields are filled by
	 * validateReportPacket.
	 */
	private fm.icelink.RTCPReportPacket getReport()
	{
		fm.icelink.RTCPReportPacket packet = null;

		if (fm.Global.equals(this.getDirection(), fm.icelink.Direction.ReceiveOnly))
		{
			fm.Log.debug("Generating RTCP receiver report.");
			packet = new fm.icelink.RTCPRrPacket();
		}
		else
		{
			fm.Log.debug("Generating RTCP sender report.");
			packet = new fm.icelink.RTCPSrPacket();
		}

		if (this._maxReceivedPacketIndex > -1)
		{
			// Report blocks contain statistics about received
			// RTP packets from the source indicated by the SSRC field.

			fm.icelink.RTCPReportBlock[] reportBlocks = new fm.icelink.RTCPReportBlock[1];
			reportBlocks[0] = new fm.icelink.RTCPReportBlock();
			packet.setReportBlocks(reportBlocks);
		}

		return packet;
	}

	/**
	 * Sends a report plus BYE, to which sendRTCP adds the SDES; a closed socket or any exception
	 * is only logged at debug level.
	 */
	private void sendBye(String reason)
	throws Exception
	{
		try //best attempt
		{
			fm.icelink.RTCPPacket[] packets = new fm.icelink.RTCPPacket[2];
			packets[0] = this.getReport();

			fm.icelink.RTCPByePacket byePacket = new fm.icelink.RTCPByePacket(new long[] { this.getSynchronizationSource() });
			byePacket.setReasonForLeaving(reason);

			packets[1] = byePacket;

			if (this.sendRTCP(packets) == fm.icelink.ICEMediaStream.getSocketClosed())
			{
				fm.Log.debug("Could not send RTCP goodbye. Socket closed.");
			}
		}
		catch (Exception ex)
		{
			fm.Log.debug("Could not send RTCP goodbye.", ex);
		}
	}

	/**
	 * Skipped when automatic reports are disabled; errors are only logged.
	 */
	private void sendReport()
	throws Exception
	{
		try //best attempt
		{
			if (!this.getDisableAutomaticReports())
			{
				if (this.sendRTCP(new fm.icelink.RTCPPacket[] { this.getReport() }) == fm.icelink.ICEMediaStream.getSocketClosed())
				{
					fm.Log.debug("Could not send RTCP report. Socket closed.");
				}
			}
		}
		catch (Exception ex)
		{
			fm.Log.debug("Could not send RTCP report.", ex);
		}
	}

	/**
	 * Overwrites the sender SSRC with this stream's.
	 */
	private void validateAppPacket(fm.icelink.RTCPAppPacket appPacket)
	{
		appPacket.setSynchronizationSource(this.getSynchronizationSource());
	}

	/**
	 * Replaces the source list with this stream's SSRC alone.
	 */
	private void validateByePacket(fm.icelink.RTCPByePacket byePacket)
	{
		byePacket.setSynchronizationAndContributingSources(new long[] { this.getSynchronizationSource() });
	}

	/**
	 * The sender is this stream; the media source is the remote SSRC learned from the first
	 * received RTP packet, still -1 before that.
	 */
	private void validateFeedbackPacket(fm.icelink.RTCPFeedbackPacket feedbackPacket)
	{
		feedbackPacket.setPacketSenderSynchronizationSource(this.getSynchronizationSource());
		feedbackPacket.setMediaSourceSynchronizationSource(this._remoteSynchronizationSource);
	}

	/**
	 * For each report block, sets the remote SSRC and fills fields still at -1 from the receive
	 * statistics; with no RTP received yet the block is removed instead.
	 */
	private void validateReportPacket(fm.icelink.RTCPReportPacket reportPacket)
	{
		if (reportPacket.getReportBlocks() != null)
		{
			if (this._maxReceivedPacketIndex == -1)
			{
				// no media received yet, so there is nothing to report
				reportPacket.setReportBlock(null);
			}
			else
			{
				for (fm.icelink.RTCPReportBlock block : reportPacket.getReportBlocks())
				{
					block.setSynchronizationSource(this._remoteSynchronizationSource);

					long lastSenderReportNtp;
					long lastSenderReportTicks;

					synchronized (this._receiveRTCPLock)
					{
						lastSenderReportNtp = this._lastSenderReportNTPTimestamp;
						lastSenderReportTicks = this._lastSenderReportTicks;
					}

					long extendedHighestSequenceNumber;
					long totalExpectedPackets;
					long totalReceivedPackets;
					long intervalExpectedPackets;
					long intervalReceivedPackets;
					long receiveJitter;

					// All receive statistics are read and the interval snapshots replaced in one
					// locked step, so a concurrent RTP packet cannot split them.
					synchronized (this._receiveRTPLock)
					{
						extendedHighestSequenceNumber = this._maxReceivedPacketIndex; //this value has a roll-over count embedded within it

						// Expected packets span lowest to highest extended index: indices 100 to
						// 199 expect 100.
						totalExpectedPackets = this._maxReceivedPacketIndex - this._minReceivedPacketIndex + 1;
						totalReceivedPackets = this._receivedPacketCount;
						// Interval figures are differences from the snapshot taken at the previous
						// report, which is then replaced.
						intervalExpectedPackets = totalExpectedPackets - this._lastExpectedPacketCount;
						this._lastExpectedPacketCount = totalExpectedPackets; //cache _lastExpectedPacketCount for next interval

						intervalReceivedPackets = totalReceivedPackets - this._lastReceivedPacketCount;
						this._lastReceivedPacketCount = totalReceivedPackets; //cache _lastReceivedPacketCount for next interval

						receiveJitter = (long)this._receiveJitter;
					}

					// 100 expected and 95 received give 5 lost; duplicates can drive this below 0.
					int cumulativePacketsLost = (int)(totalExpectedPackets - totalReceivedPackets);
					int intervalPacketsLost = (int)(intervalExpectedPackets - intervalReceivedPackets);
					short fractionLost = 0;

					if (intervalExpectedPackets != 0 && intervalPacketsLost > 0)
					{
						// An 8-bit fixed-point fraction of the interval: 5 lost of 100 expected
						// gives (5 << 8) / 100 = 12.
						fractionLost = (short)((intervalPacketsLost << 8) / intervalExpectedPackets);
					}

					// middle 32 bits of the 64 bit NTP timestamp
					long lsr = fm.Binary.fromBytes32(fm.Binary.toBytes64(lastSenderReportNtp, false), 2, false);
					long dlsr = 0;

					// DLSR stays 0 until a sender report has arrived; 1.5 s is 15,000,000 ticks,
					// which becomes 98304.
					if (lastSenderReportTicks > 0)
					{
						// ticks to units of 1/65536 seconds
						dlsr = (long)((fm.DateExtensions.getTicks(fm.DateExtensions.getUtcNow()) - lastSenderReportTicks) * 0.0065536);
					}

					if (block.getFractionLost() == -1)
					{
						block.setFractionLost(fractionLost);
					}

					if (block.getCumulativeNumberOfPacketsLost() == -1)
					{
						block.setCumulativeNumberOfPacketsLost(cumulativePacketsLost);
						// The same value is also recorded as inbound loss.
						this.setInboundPacketsLostRTP(cumulativePacketsLost);
					}

					if (block.getExtendedHighestSequenceNumberReceived() == -1)
					{
						block.setExtendedHighestSequenceNumberReceived(extendedHighestSequenceNumber);
					}

					if (block.getInterarrivalJitter() == -1)
					{
						block.setInterarrivalJitter(receiveJitter);
					}

					if (block.getLastSenderReportTimestamp() == -1)
					{
						block.setLastSenderReportTimestamp(lsr);
					}

					if (block.getDelaySinceLastSenderReport() == -1)
					{
						block.setDelaySinceLastSenderReport(dlsr);
					}
				}
			}
		}
	}

	/**
	 * Sets this stream's SSRC, then fills the report blocks.
	 */
	private void validateRrPacket(fm.icelink.RTCPRrPacket rrPacket)
	{
		rrPacket.setSynchronizationSource(this.getSynchronizationSource());
		this.validateReportPacket(rrPacket);
	}

	/**
	 * Forces every chunk to this stream's SSRC and every CNAME item to its cname; other item types
	 * stay as given.
	 */
	private void validateSdesPacket(fm.icelink.RTCPSdesPacket sdesPacket)
	{
		if (sdesPacket.getSourceDescriptionChunks() != null)
		{
			for (fm.icelink.RTCPSourceDescriptionChunk chunk : sdesPacket.getSourceDescriptionChunks())
			{
				chunk.setSynchronizationSource(this.getSynchronizationSource());

				if (chunk.getSourceDescriptionItems() != null)
				{
					for (fm.icelink.RTCPSourceDescriptionItem item : chunk.getSourceDescriptionItems())
					{
						if (item.getType() == this._sdesCnameType)
						{
							item.setText(this.getCname());
						}
					}
				}
			}
		}
	}

	/**
	 * Fills sender-report fields left at 0: the NTP time now, an RTP timestamp extrapolated from
	 * the first sent packet, and the sent packet and octet counts, then fills its report blocks.
	 */
	private void validateSrPacket(fm.icelink.RTCPSrPacket srPacket)
	{
		Date utcNow = fm.DateExtensions.getUtcNow();

		long sentPacketCount;
		long sentOctetCount;

		synchronized (this._sentCountsLock)
		{
			sentPacketCount = this._sentPacketCount;
			sentOctetCount = this._sentOctetCount;
		}

		long ntpTimestamp = 0;
		long rtpTimestamp = 0;

		srPacket.setSynchronizationSource(this.getSynchronizationSource());

		if (srPacket.getNTPTimestamp() == 0)
		{
			ntpTimestamp = fm.icelink.NetworkTimeProtocol.dateTimeToNTP(utcNow);
			srPacket.setNTPTimestamp(ntpTimestamp);
		}

		if (srPacket.getRTPTimestamp() == 0)
		{
			// No media sent yet leaves the RTP timestamp at 0.
			if (sentPacketCount == 0)
			{
				rtpTimestamp = 0;
			}
			else
			{
				long ticksNow = fm.DateExtensions.getTicks(utcNow);
				long ticksSinceFirst = ticksNow - this._firstSendTicks;
				// RTP time is the first timestamp plus ticks since the first send times cycles per
				// tick: 2 s is 20,000,000 ticks, times 0.009 gives 180000 on top.
				rtpTimestamp = (long)(ticksSinceFirst * this._sendRTPCyclesPerTick);
				rtpTimestamp += this._firstSendRTPTimestamp;
			}

			srPacket.setRTPTimestamp(rtpTimestamp);
		}

		if (srPacket.getPacketCount() == 0)
		{
			srPacket.setPacketCount(sentPacketCount);
		}

		if (srPacket.getOctetCount() == 0)
		{
			srPacket.setOctetCount(sentOctetCount);
		}

		this.validateReportPacket(srPacket);
	}

	/**
	 * First format whose payload type matches, or null.
	 */
	private fm.icelink.ICEMediaFormat getMediaFormatFromPayloadType(byte payloadType)
	{
		for (fm.icelink.ICEMediaFormat mf : this.getMediaFormats())
		{
			if (mf.getRtpPayloadType() == payloadType)
			{
				return mf;
			}
		}

		return null;
	}

	/**
	 * Computes the extended index, drops packets with unknown payload types, then updates receive
	 * statistics and the jitter estimate under _receiveRTPLock before handing the packet to the
	 * RTP action and possibly sending a report.
	 */
	public void processRTPPacket(fm.icelink.RTPPacket packet, fm.icelink.ICECandidate rawLocalCandidate, fm.icelink.TransportAddress remoteEndPoint)
	throws Exception
	{
		// Computed before the payload check, so even a dropped packet advances the highest
		// sequence number and rollover count.
		long rtpPacketIndex = this.getReceivedPacketIndex(packet.getSequenceNumber());

		fm.icelink.ICEMediaFormat mediaFormat = this.getMediaFormatFromPayloadType(packet.getPayloadType());

		// packets with an unknown payload type are ignored
		if (mediaFormat == null)
		{
			return;
		}

		synchronized (this._receiveRTPLock)
		{
			long utcTicks = fm.DateExtensions.getTicks(fm.DateExtensions.getUtcNow());

			if (this._remoteSynchronizationSource == -1)
			{
				// First packet, provide base case for calculations
				this._remoteSynchronizationSource = packet.getSynchronizationSource();
				this._minReceivedRTPTimestamp = packet.getTimestamp();
				this._minReceivedTicks = utcTicks;
				this._minReceivedPacketIndex = rtpPacketIndex;
				this._maxReceivedPacketIndex = rtpPacketIndex;
				this._receiveRTPCyclesPerTick = mediaFormat.getClockRate() / 10000000d;
			}

			//
			// Update RTP stats
			//

			this._minReceivedRTPTimestamp = fm.MathAssistant.min(packet.getTimestamp(), this._minReceivedRTPTimestamp);
			this._minReceivedTicks = fm.MathAssistant.min(utcTicks, this._minReceivedTicks);
			this._minReceivedPacketIndex = fm.MathAssistant.min(rtpPacketIndex, this._minReceivedPacketIndex);
			this._maxReceivedPacketIndex = fm.MathAssistant.max(rtpPacketIndex, this._maxReceivedPacketIndex);

			this._receivedPacketCount++;

			// Expected RTP time of arrival: 0.5 s after the earliest arrival at 90 kHz gives 45000
			// on top of the lowest timestamp.
			long calculatedRTPTimestamp = (long)((utcTicks - this._minReceivedTicks) * this._receiveRTPCyclesPerTick);
			calculatedRTPTimestamp = calculatedRTPTimestamp + this._minReceivedRTPTimestamp;

			// interarrival jitter estimate
			long receiveTransit = calculatedRTPTimestamp - packet.getTimestamp();
			// Change in transit time since the previous packet; the first packet compares against
			// 0.
			long receiveTransitDiff = receiveTransit - this._lastReceiveTransit;
			this._lastReceiveTransit = receiveTransit;
			long absReceiveTransitDiff = receiveTransitDiff < 0 ? -receiveTransitDiff : receiveTransitDiff ;

			// Jitter moves 1/16 of the way towards each new absolute difference: jitter 32 and
			// difference 48 give 33.
			this._receiveJitter += ((absReceiveTransitDiff - this._receiveJitter) / 16D);
		}

		//
		// Raise event to process RTP packet
		//

		this.getOnRTPPacket().invoke(packet, rawLocalCandidate, remoteEndPoint, mediaFormat, this);

		//
		// Send receiver/sender report if necessary
		//

		this.sendReportIfNeeded();
	}

	/**
	 * Appends the mode a component settled on over DTLS, without checking for duplicates.
	 */
	private void processDTLSEncryptionMode(fm.icelink.EncryptionMode encryptionMode)
	{
		this.__encryptionModes.add(encryptionMode);
	}

	private void processDTLSFinished()
	{
		this.getOnDTLSFinished().invoke();
	}

	private void processSCTPFinished()
	{
		this.getOnSCTPFinished().invoke();
	}

	private void processSCTPMessage(fm.icelink.SCTPMessage message, int channelId)
	{
		this.getOnSCTPMessage().invoke(message, channelId, this);
	}

	private void processDTLSRemoteCertificate(byte[] certificate)
	{
		this.getOnDTLSRemoteCertificate().invoke(certificate);
	}

	/**
	 * Removes one occurrence of the mode and every crypto attribute whose suite maps to it; the
	 * loop walks a copied array, so removing from the list is allowed.
	 */
	void removeEncryptionMode(fm.icelink.EncryptionMode encryptionMode)
	{
		this.__encryptionModes.remove(encryptionMode);

		for (fm.icelink.SDPCryptoAttribute cryptoAttribute : this.getCryptoAttributes())
		{
			if (fm.Global.equals(encryptionMode, fm.icelink.SDPCryptoSuite.getEncryptionMode(cryptoAttribute.getCryptoSuite())))
			{
				this.__cryptoAttributes.remove(cryptoAttribute);
			}
		}
	}

	/**
	 * Sentinel for a closed socket in sendRTP and sendRTCP, distinct from -1, which means nothing
	 * was sent.
	 */
	public static int getSocketClosed()
	{
		return -2;
	}

	/**
	 * Only the RTP component in slot 0 receives the updated format list.
	 */
	public void addMediaFormat(fm.icelink.ICEMediaFormat mediaFormat)
	{
		this.__mediaFormats.add(mediaFormat);
		this.updateComponentProps(this.getRtpComponent());
	}

	/**
	 * Returns whether the format was found; the RTP component is refreshed either way.
	 */
	public boolean removeMediaFormat(fm.icelink.ICEMediaFormat mediaFormat)
	{
		boolean removed = this.__mediaFormats.remove(mediaFormat);
		this.updateComponentProps(this.getRtpComponent());
		return removed;
	}

	public boolean getDisabled()
	{
		return this._disabled;
	}

	public void setDisabled(boolean value)
	{
		this._disabled = value;
	}
	/**
	 * Set by fromSDPMediaDescription for port-0 sections and rendered as port 0 by
	 * toSDPMediaDescription.
	 */
	private boolean _disabled;

	/**
	 * These read from the RTP or RTCP component, which is the same object for one-component
	 * streams.
	 */
	long getBytesReceivedRTP()
	{
		return this.getRtpComponent().getBytesReceivedRTP();
	}

	long getBytesReceivedRTCP()
	{
		return this.getRtcpComponent().getBytesReceivedRTCP();
	}

	long getPacketsReceivedRTP()
	{
		return this.getRtpComponent().getPacketsReceivedRTP();
	}

	long getPacketsReceivedRTCP()
	{
		return this.getRtcpComponent().getPacketsReceivedRTCP();
	}

	/**
	 * Resend ring for outbound RTP: 1000 slots indexed by sequence number mod 1000.
	 */
	private byte[][] __sentPackets = new byte[1000][];

	public boolean getCompleted()
	{
		return this._completed;
	}

	private void setCompleted(boolean completed)
	{
		this._completed = completed;
	}
	private boolean _completed;

	/**
	 * Marks every component completed, then the stream; a completed stream starts no further bind
	 * or allocate requests and ignores their failures.
	 */
	public void setCompleted()
	{
		for (fm.icelink.ICEComponent component : this.getComponents())
		{
			component.setCompleted();
		}

		this.setCompleted(true);
	}

	/**
	 * Random starting sequence number offset by 512, counted up by sendRTP.
	 */
	private int _sendSequenceNumber = fm.LockedRandomizer.next(64512) + 512;

	/**
	 * Sender-report counters, wrapped at 2^32 and guarded by _sentCountsLock.
	 */
	private long _sentPacketCount = 0L;

	private long _sentOctetCount = 0L;

	private Object _sentCountsLock = new Object();

	/**
	 * -1 until the first sendRTP; validateSrPacket extrapolates RTP timestamps from these.
	 */
	private long _firstSendRTPTimestamp = -1;

	private long _firstSendTicks = -1;

	private double _sendRTPCyclesPerTick = -1;

	/**
	 * -1 until the first send or receive starts the report clock.
	 */
	private long _lastReportSent = -1;

	private Object _lastReportLock = new Object();

	// The interval at which reports are sent.
	private int _reportIntervalInTicks = 1000 * 10000;

	/**
	 * Must run before traffic flows, since component events only reach this stream once wired.
	 */
	public void setComponentCallbacks()
	throws Exception
	{
		this.setComponentCallbacks(this.getComponents());
	}

	/**
	 * A null array is ignored.
	 */
	public void setComponentCallbacks(fm.icelink.ICEComponent[] components)
	throws Exception
	{
		if (components != null)
		{
			for (fm.icelink.ICEComponent component : components)
			{
				this.setComponentCallbacks(component);
			}
		}
	}

	/**
	 * Wires every component event to the matching process method; each wrapper swallows exceptions
	 * so a failing handler cannot propagate into the component. Ends by letting the component wire
	 * its candidates.
	 */
	private void setComponentCallbacks(fm.icelink.ICEComponent component)
	throws Exception
	{
		final fm.icelink.ICEMediaStream self = this;

		component.setOnRelayFailure(new fm.EmptyAction()
		{
			@Override
			public void invoke()
			{
				try
				{
					self.processRelayFailure();
				}
				catch (Exception ex)
				{
				}
			}
		});

		component.setOnDeadComponent(new fm.EmptyAction()
		{
			@Override
			public void invoke()
			{
				try
				{
					self.processDeadComponent();
				}
				catch (Exception ex)
				{
				}
			}
		});

		component.setOnSTUNRequest(new fm.Action4<fm.icelink.STUNMessage, fm.icelink.ICECandidate, fm.icelink.TransportAddress, Boolean>()
		{
			@Override
			public void invoke(fm.icelink.STUNMessage message, fm.icelink.ICECandidate candidate, fm.icelink.TransportAddress address, Boolean isRetransmit)
			{
				try
				{
					self.processSTUNRequest(message, candidate, address, isRetransmit);
				}
				catch (Exception ex)
				{
				}
			}
		});

		component.setOnRTCPPackets(new fm.Action3<fm.icelink.RTCPPacket[], fm.icelink.ICECandidate, fm.icelink.TransportAddress>()
		{
			@Override
			public void invoke(fm.icelink.RTCPPacket[] packets, fm.icelink.ICECandidate candidate, fm.icelink.TransportAddress address)
			{
				try
				{
					self.processRTCPPackets(packets, candidate, address);
				}
				catch (Exception ex)
				{
				}
			}
		});

		component.setOnRTPPacket(new fm.Action3<fm.icelink.RTPPacket, fm.icelink.ICECandidate, fm.icelink.TransportAddress>()
		{
			@Override
			public void invoke(fm.icelink.RTPPacket packet, fm.icelink.ICECandidate candidate, fm.icelink.TransportAddress address)
			{
				try
				{
					self.processRTPPacket(packet, candidate, address);
				}
				catch (Exception ex)
				{
				}
			}
		});

		component.setOnSCTPMessage(new fm.DoubleAction<fm.icelink.SCTPMessage, Integer>()
		{
			@Override
			public void invoke(fm.icelink.SCTPMessage message, Integer channelId)
			{
				try
				{
					self.processSCTPMessage(message, channelId);
				}
				catch (Exception ex)
				{
				}
			}
		});

		component.setOnDTLSEncryptionMode(new fm.SingleAction<fm.icelink.EncryptionMode>()
		{
			@Override
			public void invoke(fm.icelink.EncryptionMode mode)
			{
				try
				{
					self.processDTLSEncryptionMode(mode);
				}
				catch (Exception ex)
				{
				}
			}
		});

		component.setOnDTLSFinished(new fm.EmptyAction()
		{
			@Override
			public void invoke()
			{
				try
				{
					self.processDTLSFinished();
				}
				catch (Exception ex)
				{
				}
			}
		});

		component.setOnSCTPFinished(new fm.EmptyAction()
		{
			@Override
			public void invoke()
			{
				try
				{
					self.processSCTPFinished();
				}
				catch (Exception ex)
				{
				}
			}
		});

		component.setOnDTLSRemoteCertificate(new fm.SingleAction<byte[]>()
		{
			@Override
			public void invoke(byte[] certificate)
			{
				try
				{
					self.processDTLSRemoteCertificate(certificate);
				}
				catch (Exception ex)
				{
				}
			}
		});

		component.setCandidateCallbacks();
	}

	/**
	 * Pushes every shared setting to all components.
	 */
	public void updateComponentProps()
	{
		this.updateComponentProps(this.getComponents());
	}

	public void updateComponentProps(fm.icelink.ICEComponent[] components)
	{
		if (components != null)
		{
			for (fm.icelink.ICEComponent component : components)
			{
				this.updateComponentProps(component);
			}
		}
	}

	/**
	 * Copies the stream's shared settings to one component and lets it refresh its candidates.
	 * Most setters call this, so each such change rewrites every setting on every component.
	 */
	private void updateComponentProps(fm.icelink.ICEComponent component)
	{
		component.setRole(this.getRole());
		component.setUseDtls(this.getUseDtls());
		component.setMediaStreamIndex(this.getIndex());
		component.setCname(this.getCname());
		component.setUsername(this.getUsername());
		component.setPassword(this.getPassword());
		component.setTieBreaker(this.getTieBreaker());
		component.setDisableKeepAliveThread(this.getDisableKeepAliveThread());
		component.setSdpMediaType(this.getSdpMediaType());
		component.setDtlsLocalFingerprintAlgorithm(this.getDtlsLocalFingerprintAlgorithm());
		component.setDtlsLocalFingerprint(this.getDtlsLocalFingerprint());
		component.setDtlsRemoteFingerprintAlgorithm(this.getDtlsRemoteFingerprintAlgorithm());
		component.setDtlsRemoteFingerprint(this.getDtlsRemoteFingerprint());
		component.setProtocol(this.getProtocol());
		component.setSctpProtocol(this.getSctpProtocol());
		component.setSctpChannelCount(this.getSctpChannelCount());
		component.setSctpPort(this.getSctpPort());
		component.setSctpMaxMessageSize(this.getSctpMaxMessageSize());
		component.setSuppressPrivateCandidates(this.getSuppressPrivateCandidates());
		component.setSuppressPublicCandidates(this.getSuppressPublicCandidates());
		component.setSuppressRelayCandidates(this.getSuppressRelayCandidates());
		component.setKeepAliveInterval(this.getKeepAliveInterval());
		component.setDeadStreamTimeout(this.getDeadStreamTimeout());
		component.setMediaFormats(this.getMediaFormats());

		component.updateCandidateProps();
	}

	/**
	 * Cumulative loss this stream reports about the remote's packets, set by validateReportPacket.
	 */
	int _inboundPacketsLostRTP;

	void setInboundPacketsLostRTP(int value)
	{
		this._inboundPacketsLostRTP = value;
	}

	int getInboundPacketsLostRTP()
	{
		return this._inboundPacketsLostRTP;
	}

	/**
	 * Cumulative loss the remote reports about this stream's packets, set by
	 * processRTCPReportBlock.
	 */
	int _outboundPacketsLostRTP;

	void setOutboundPacketsLostRTP(int value)
	{
		this._outboundPacketsLostRTP = value;
	}

	int getOutboundPacketsLostRTP()
	{
		return this._outboundPacketsLostRTP;
	}

	/**
	 * Sent byte and packet totals for RTP and RTCP, each wrapped at 2^32 by its sender.
	 */
	private long _bytesSentRTP;

	void setBytesSentRTP(long value)
	{
		this._bytesSentRTP = value;
	}

	long getBytesSentRTP()
	{
		return this._bytesSentRTP;
	}

	private long _bytesSentRTCP;

	void setBytesSentRTCP(long value)
	{
		this._bytesSentRTCP = value;
	}

	long getBytesSentRTCP()
	{
		return this._bytesSentRTCP;
	}

	private long _packetsSentRTP;

	void setPacketsSentRTP(long value)
	{
		this._packetsSentRTP = value;
	}

	long getPacketsSentRTP()
	{
		return this._packetsSentRTP;
	}

	private long _packetsSentRTCP;

	void setPacketsSentRTCP(long value)
	{
		this._packetsSentRTCP = value;
	}

	long getPacketsSentRTCP()
	{
		return this._packetsSentRTCP;
	}

	private byte _sdesCnameType = 1; //CNAME item type

	/**
	 * -1 until the first RTP packet with a known payload type; processRTPPacket treats it as its
	 * first-packet marker.
	 */
	private long _remoteSynchronizationSource = -1;

	/**
	 * Lowest and highest extended indices received; -1 makes getReport omit the block and
	 * validateReportPacket remove it.
	 */
	private long _minReceivedPacketIndex = -1;

	private long _maxReceivedPacketIndex = -1;

	private long _receivedPacketCount = 0; //this is total received packets (valid RTP payload type)

	/**
	 * Snapshots from the last report, used for the interval loss.
	 */
	private long _lastReceivedPacketCount = 0;

	private long _lastExpectedPacketCount = 0;

	/**
	 * Previous transit value for the jitter update.
	 */
	private long _lastReceiveTransit = 0;

	/**
	 * Interarrival jitter in RTP clock units, kept as a running average.
	 */
	private double _receiveJitter = 0;

	/**
	 * NTP timestamp of the last received sender report, guarded by _receiveRTCPLock together with
	 * its arrival ticks.
	 */
	private long _lastSenderReportNTPTimestamp = 0;

	private long _lastSenderReportTicks = 0; //when we last received a sender report in ticks

	/**
	 * Earliest RTP timestamp and arrival ticks seen, the base for expected arrival times.
	 */
	private long _minReceivedRTPTimestamp = -1;

	private long _minReceivedTicks = -1;

	/**
	 * Clock rate per 100 ns tick, taken from the first received packet's format.
	 */
	private double _receiveRTPCyclesPerTick = -1;

	private Object _receiveRTPLock = new Object();

	private Object _receiveRTCPLock = new Object();

	/**
	 * Minimum milliseconds between debug logs of NACK counts.
	 */
	private int _nackReportingInterval = 1000;

	private int _nacksReceivedDuringInterval = 0;

	private long _lastNackReportTicks = -1;

	private int _ticksPerMillisecond = 10000; //1000*10000 ticks in 1s

	/**
	 * -1 until the first packet; afterwards the highest 16-bit sequence number of the current
	 * cycle.
	 */
	private long _receivedHighestSequenceNumber = -1;

	/**
	 * Rollover count of received sequence numbers.
	 */
	private long _receivedROC = 0;

	int getIndex()
	{
		return this.__index;
	}

	private void setIndex(int value)
	{
		this.__index = value;
		this.updateComponentProps();
	}
	private int __index;

	fm.icelink.ICEAgentRole getRole()
	{
		return this.__role;
	}

	/**
	 * Like most setters here, pushes the value to the components at once.
	 */
	void setRole(fm.icelink.ICEAgentRole value)
	{
		this.__role = value;
		this.updateComponentProps();
	}
	private fm.icelink.ICEAgentRole __role;

	boolean getUseDtls()
	{
		return this.__useDtls;
	}

	private void setUseDtls(boolean value)
	{
		this.__useDtls = value;
		this.updateComponentProps();
	}
	private boolean __useDtls;

	String getCname()
	{
		return this.__cname;
	}

	void setCname(String value)
	{
		this.__cname = value;
		this.updateComponentProps();
	}
	private String __cname;

	String getUsername()
	{
		return this.__username;
	}

	void setUsername(String value)
	{
		this.__username = value;
		this.updateComponentProps();
	}
	private String __username;

	String getPassword()
	{
		return this.__password;
	}

	void setPassword(String value)
	{
		this.__password = value;
		this.updateComponentProps();
	}
	private String __password;

	String getPeerCname()
	{
		return this.__peerCname;
	}

	void setPeerCname(String value)
	{
		this.__peerCname = value;
		this.updateComponentProps();
	}
	private String __peerCname;

	String getPeerUsername()
	{
		return this.__peerUsername;
	}

	void setPeerUsername(String value)
	{
		this.__peerUsername = value;
		this.updateComponentProps();
	}
	private String __peerUsername;

	String getPeerPassword()
	{
		return this.__peerPassword;
	}

	void setPeerPassword(String value)
	{
		this.__peerPassword = value;
		this.updateComponentProps();
	}
	private String __peerPassword;

	long getTieBreaker()
	{
		return this.__tieBreaker;
	}

	void setTieBreaker(long value)
	{
		this.__tieBreaker = value;
		this.updateComponentProps();
	}
	private long __tieBreaker;

	boolean getDisableKeepAliveThread()
	{
		return this.__disableKeepAliveThread;
	}

	void setDisableKeepAliveThread(boolean value)
	{
		this.__disableKeepAliveThread = value;
		this.updateComponentProps();
	}
	private boolean __disableKeepAliveThread;

	/**
	 * Built fresh from the local algorithm and fingerprint; null until both are set, which makes
	 * toSDPMediaDescription fall back to crypto lines.
	 */
	public fm.icelink.SDPFingerprintAttribute getFingerprintAttribute()
	{
		if (this.getDtlsLocalFingerprintAlgorithm() != null && this.getDtlsLocalFingerprint() != null)
		{
			return new fm.icelink.SDPFingerprintAttribute(this.getDtlsLocalFingerprintAlgorithm(), this.getDtlsLocalFingerprint());
		}

		return null;
	}

	/**
	 * Null turns off the DTLS offer; otherwise the fingerprint is stored as this stream's local
	 * one.
	 */
	private void setFingerprintAttribute(fm.icelink.SDPFingerprintAttribute value)
	{
		if (value == null)
		{
			this.setOfferDtls(false);
		}
		else
		{
			this.setDtlsLocalFingerprint(value.getFingerprint());
			this.setDtlsLocalFingerprintAlgorithm(value.getHashFunction());
		}
	}

	/**
	 * Null switches DTLS off for the stream and its components; otherwise the remote fingerprint
	 * and algorithm are stored and pushed to the components.
	 */
	public void setRemoteFingerprintAttribute(fm.icelink.SDPFingerprintAttribute value)
	{
		if (value == null)
		{
			this.setUseDtls(false);
		}
		else
		{
			this.setDtlsRemoteFingerprint(value.getFingerprint());
			this.setDtlsRemoteFingerprintAlgorithm(value.getHashFunction());
		}
	}

	String getDtlsLocalFingerprintAlgorithm()
	{
		return this.__dtlsLocalFingerprintAlgorithm;
	}

	private void setDtlsLocalFingerprintAlgorithm(String value)
	{
		this.__dtlsLocalFingerprintAlgorithm = value;
		this.updateComponentProps();
	}

	private String __dtlsLocalFingerprintAlgorithm;

	String getDtlsLocalFingerprint()
	{
		return this.__dtlsLocalFingerprint;
	}

	private void setDtlsLocalFingerprint(String value)
	{
		this.__dtlsLocalFingerprint = value;
		this.updateComponentProps();
	}
	private String __dtlsLocalFingerprint;

	String getDtlsRemoteFingerprintAlgorithm()
	{
		return this.__dtlsRemoteFingerprintAlgorithm;
	}

	private void setDtlsRemoteFingerprintAlgorithm(String value)
	{
		this.__dtlsRemoteFingerprintAlgorithm = value;
		this.updateComponentProps();
	}

	private String __dtlsRemoteFingerprintAlgorithm;

	String getDtlsRemoteFingerprint()
	{
		return this.__dtlsRemoteFingerprint;
	}

	private void setDtlsRemoteFingerprint(String value)
	{
		this.__dtlsRemoteFingerprint = value;
		this.updateComponentProps();
	}
	private String __dtlsRemoteFingerprint;

	/**
	 * Whether this stream's description offers DTLS; unlike the use-DTLS flag, it is not pushed to
	 * components.
	 */
	private boolean _offerDtls;

	public boolean getOfferDtls()
	{
		return this._offerDtls;
	}

	private void setOfferDtls(boolean value)
	{
		this._offerDtls = value;
	}

	private void setEncryptionRole(fm.icelink.EncryptionRole value)
	{
		this._encryptionRole = value;
	}

	public fm.icelink.EncryptionRole getEncryptionRole()
	{
		return this._encryptionRole;
	}
	/**
	 * The DTLS role reaches components only through initializeDtls and updateDtls, not
	 * updateComponentProps.
	 */
	private fm.icelink.EncryptionRole _encryptionRole;

	private boolean _multiplexRtpRtcp;

	private void setMultiplexRtpRtcp(boolean value)
	{
		this._multiplexRtpRtcp = value;
	}

	boolean getMultiplexRtpRtcp()
	{
		return this._multiplexRtpRtcp;
	}

	private void setRtpMode(fm.icelink.RtpMode value)
	{
		this._rtpMode = value;
	}

	fm.icelink.RtpMode getRtpMode()
	{
		return this._rtpMode;
	}
	private fm.icelink.RtpMode _rtpMode;

	private void setSdpMediaType(String value)
	{
		this.__sdpMediaType = value;
		this.updateComponentProps();
	}

	String getSdpMediaType()
	{
		return this.__sdpMediaType;
	}
	private String __sdpMediaType;

	private void setDirection(fm.icelink.Direction value)
	{
		this._direction = value;
	}

	fm.icelink.Direction getDirection()
	{
		return this._direction;
	}
	private fm.icelink.Direction _direction;

	/**
	 * Returns a new array on each call, so changes to it do not reach the stream.
	 */
	public fm.icelink.EncryptionMode[] getEncryptionModes()
	{
		return this.__encryptionModes.toArray(new fm.icelink.EncryptionMode[0]);
	}
	private ArrayList<fm.icelink.EncryptionMode> __encryptionModes = new ArrayList<fm.icelink.EncryptionMode>();

	/**
	 * Adopts the given list itself as the backing list.
	 */
	private void setCryptoAttributes(ArrayList<fm.icelink.SDPCryptoAttribute> value)
	{
		this.__cryptoAttributes = value;
	}

	public fm.icelink.SDPCryptoAttribute[] getCryptoAttributes()
	{
		return this.__cryptoAttributes.toArray(new fm.icelink.SDPCryptoAttribute[0]);
	}
	private ArrayList<fm.icelink.SDPCryptoAttribute> __cryptoAttributes = new ArrayList<fm.icelink.SDPCryptoAttribute>();

	public fm.icelink.ICEMediaFormat[] getMediaFormats()
	{
		return this.__mediaFormats.toArray(new fm.icelink.ICEMediaFormat[0]);
	}
	private ArrayList<fm.icelink.ICEMediaFormat> __mediaFormats = new ArrayList<fm.icelink.ICEMediaFormat>();

	/**
	 * Set once by the constructor with one or two components.
	 */
	private fm.icelink.ICEComponent[] _components;

	private void setComponents(fm.icelink.ICEComponent[] value)
	{
		this._components = value;
	}

	fm.icelink.ICEComponent[] getComponents()
	{
		return this._components;
	}

	private fm.icelink.StreamProtocol __protocol;

	private void setProtocol(fm.icelink.StreamProtocol value)
	{
		this.__protocol = value;
		this.updateComponentProps();
	}

	fm.icelink.StreamProtocol getProtocol()
	{
		return this.__protocol;
	}

	String getSctpProtocol()
	{
		return this.__sctpProtocol;
	}

	private void setSctpProtocol(String value)
	{
		this.__sctpProtocol = value;
		this.updateComponentProps();
	}
	private String __sctpProtocol;

	int getSctpChannelCount()
	{
		return this.__sctpChannelCount;
	}

	private void setSctpChannelCount(int value)
	{
		this.__sctpChannelCount = value;
		this.updateComponentProps();
	}
	private int __sctpChannelCount;

	int getSctpPort()
	{
		return this.__sctpPort;
	}

	private void setSctpPort(int value)
	{
		this.__sctpPort = value;
		this.updateComponentProps();
	}
	private int __sctpPort;

	long getSctpMaxMessageSize()
	{
		return this.__sctpMaxMessageSize;
	}

	private void setSctpMaxMessageSize(long value)
	{
		this.__sctpMaxMessageSize = value;
		this.updateComponentProps();
	}
	private long __sctpMaxMessageSize;

	long getSynchronizationSource()
	{
		return this._synchronizationSource;
	}

	void setSynchronizationSource(long value)
	{
		this._synchronizationSource = value;
	}
	/**
	 * Not pushed to components; outgoing RTP, RTCP and SDP read it from here.
	 */
	private long _synchronizationSource;

	int getKeepAliveInterval()
	{
		return this.__keepAliveInterval;
	}

	void setKeepAliveInterval(int value)
	{
		this.__keepAliveInterval = value;
		this.updateComponentProps();
	}
	private int __keepAliveInterval;

	int getDeadStreamTimeout()
	{
		return this.__deadStreamTimeout;
	}

	void setDeadStreamTimeout(int value)
	{
		this.__deadStreamTimeout = value;
		this.updateComponentProps();
	}
	private int __deadStreamTimeout;

	fm.icelink.TransportAddress[] getServerAddresses()
	{
		return this._serverAddresses;
	}

	private void setServerAddresses(fm.icelink.TransportAddress[] value)
	{
		this._serverAddresses = value;
	}
	private fm.icelink.TransportAddress[] _serverAddresses;

	fm.icelink.VirtualAdapter[] getVirtualAdapters()
	{
		return this._virtualAdapters;
	}

	void setVirtualAdapters(fm.icelink.VirtualAdapter[] value)
	{
		this._virtualAdapters = value;
	}
	private fm.icelink.VirtualAdapter[] _virtualAdapters;

	String[] getPublicIPAddresses()
	{
		return this._publicIPAddresses;
	}

	void setPublicIPAddresses(String[] value)
	{
		this._publicIPAddresses = value;
	}
	private String[] _publicIPAddresses;

	boolean getSuppressPrivateCandidates()
	{
		return this.__suppressPrivateCandidates;
	}

	void setSuppressPrivateCandidates(boolean value)
	{
		this.__suppressPrivateCandidates = value;
		this.updateComponentProps();
	}
	private boolean __suppressPrivateCandidates;

	boolean getSuppressPublicCandidates()
	{
		return this.__suppressPublicCandidates;
	}

	void setSuppressPublicCandidates(boolean value)
	{
		this.__suppressPublicCandidates = value;
		this.updateComponentProps();
	}
	private boolean __suppressPublicCandidates;

	boolean getSuppressRelayCandidates()
	{
		return this.__suppressRelayCandidates;
	}

	void setSuppressRelayCandidates(boolean value)
	{
		this.__suppressRelayCandidates = value;
		this.updateComponentProps();
	}
	private boolean __suppressRelayCandidates;

	boolean getDisableAutomaticReports()
	{
		return this._disableAutomaticReports;
	}

	void setDisableAutomaticReports(boolean value)
	{
		this._disableAutomaticReports = value;
	}
	private boolean _disableAutomaticReports;

	double getRoundTripTime()
	{
		return this._roundTripTime;
	}

	void setRoundTripTime(double value)
	{
		this._roundTripTime = value;
	}
	/**
	 * Smoothed round-trip time in seconds; 0 means no sample yet.
	 */
	private double _roundTripTime;
	/**
	 * Share of the old value kept at each round-trip update.
	 */
	private static double _roundTripTimeAlpha = 0.75;

	fm.icelink.Certificate getDtlsCertificate()
	{
		return this._dtlsCertificate;
	}

	void setDtlsCertificate(fm.icelink.Certificate value)
	{
		this._dtlsCertificate = value;
	}
	private fm.icelink.Certificate _dtlsCertificate;

	fm.icelink.CipherSuite[] getDtlsCipherSuites()
	{
		return this._dtlsCipherSuites;
	}

	void setDtlsCipherSuites(fm.icelink.CipherSuite[] value)
	{
		this._dtlsCipherSuites = value;
	}
	private fm.icelink.CipherSuite[] _dtlsCipherSuites;

	fm.icelink.ProtocolVersion getDtlsServerMinVersion()
	{
		return this._dtlsServerMinVersion;
	}

	void setDtlsServerMinVersion(fm.icelink.ProtocolVersion value)
	{
		this._dtlsServerMinVersion = value;
	}
	private fm.icelink.ProtocolVersion _dtlsServerMinVersion;

	fm.icelink.ProtocolVersion getDtlsServerMaxVersion()
	{
		return this._dtlsServerMaxVersion;
	}

	void setDtlsServerMaxVersion(fm.icelink.ProtocolVersion value)
	{
		this._dtlsServerMaxVersion = value;
	}
	private fm.icelink.ProtocolVersion _dtlsServerMaxVersion;

	fm.icelink.ProtocolVersion getDtlsClientVersion()
	{
		return this._dtlsClientVersion;
	}

	void setDtlsClientVersion(fm.icelink.ProtocolVersion value)
	{
		this._dtlsClientVersion = value;
	}
	private fm.icelink.ProtocolVersion _dtlsClientVersion;

	/**
	 * Event actions set by the owner and invoked without null checks, except where noted in the
	 * raise methods.
	 */
	SingleAction<fm.icelink.ICECandidate> getOnLocalCandidate()
	{
		return this._onLocalCandidate;
	}

	void setOnLocalCandidate(SingleAction<fm.icelink.ICECandidate> value)
	{
		this._onLocalCandidate = value;
	}
	private SingleAction<fm.icelink.ICECandidate> _onLocalCandidate;

	SingleAction<ICEMediaStream> getOnDeadStream()
	{
		return this._onDeadStream;
	}

	void setOnDeadStream(SingleAction<ICEMediaStream> value)
	{
		this._onDeadStream = value;
	}
	private SingleAction<ICEMediaStream> _onDeadStream;

	SingleAction<String> getOnPeerClose()
	{
		return this._onPeerClose;
	}

	void setOnPeerClose(SingleAction<String> value)
	{
		this._onPeerClose = value;
	}
	private SingleAction<String> _onPeerClose;

	SingleAction<ICEMediaStream> getOnRelayFailure()
	{
		return this._onRelayFailure;
	}

	void setOnRelayFailure(SingleAction<ICEMediaStream> value)
	{
		this._onRelayFailure = value;
	}
	private SingleAction<ICEMediaStream> _onRelayFailure;

	fm.Action4<fm.icelink.RTCPPacket[], fm.icelink.ICECandidate, fm.icelink.TransportAddress, ICEMediaStream> getOnRTCPPackets()
	{
		return this._onRTCPPackets;
	}

	void setOnRTCPPackets(fm.Action4<fm.icelink.RTCPPacket[], fm.icelink.ICECandidate, fm.icelink.TransportAddress, ICEMediaStream> value)
	{
		this._onRTCPPackets = value;
	}
	private fm.Action4<fm.icelink.RTCPPacket[], fm.icelink.ICECandidate, fm.icelink.TransportAddress, ICEMediaStream> _onRTCPPackets;

	fm.DoubleAction<fm.icelink.RTCPPacket[], ICEMediaStream> getOnSendRTCPPackets()
	{
		return this._onSendRTCPPackets;
	}

	void setOnSendRTCPPackets(fm.DoubleAction<fm.icelink.RTCPPacket[], ICEMediaStream> value)
	{
		this._onSendRTCPPackets = value;
	}
	private fm.DoubleAction<fm.icelink.RTCPPacket[], ICEMediaStream> _onSendRTCPPackets;

	fm.Action5<fm.icelink.RTPPacket, fm.icelink.ICECandidate, fm.icelink.TransportAddress, fm.icelink.ICEMediaFormat, ICEMediaStream> getOnRTPPacket()
	{
		return this._onRTPPacket;
	}

	void setOnRTPPacket(fm.Action5<fm.icelink.RTPPacket, fm.icelink.ICECandidate, fm.icelink.TransportAddress, fm.icelink.ICEMediaFormat, ICEMediaStream> value)
	{
		this._onRTPPacket = value;
	}
	private fm.Action5<fm.icelink.RTPPacket, fm.icelink.ICECandidate, fm.icelink.TransportAddress, fm.icelink.ICEMediaFormat, ICEMediaStream> _onRTPPacket;

	fm.Action3<fm.icelink.SCTPMessage, Integer, ICEMediaStream> getOnSCTPMessage()
	{
		return this._onSCTPMessage;
	}

	void setOnSCTPMessage(fm.Action3<fm.icelink.SCTPMessage, Integer, ICEMediaStream> value)
	{
		this._onSCTPMessage = value;
	}
	private fm.Action3<fm.icelink.SCTPMessage, Integer, ICEMediaStream> _onSCTPMessage;

	fm.Action4<fm.icelink.STUNMessage, fm.icelink.ICECandidate, fm.icelink.TransportAddress, Boolean> getOnSTUNRequest()
	{
		return this._onSTUNRequest;
	}

	void setOnSTUNRequest(fm.Action4<fm.icelink.STUNMessage, fm.icelink.ICECandidate, fm.icelink.TransportAddress, Boolean> value)
	{
		this._onSTUNRequest = value;
	}
	private fm.Action4<fm.icelink.STUNMessage, fm.icelink.ICECandidate, fm.icelink.TransportAddress, Boolean> _onSTUNRequest;

	fm.EmptyAction getOnDTLSFinished()
	{
		return this._onDTLSFinished;
	}

	void setOnDTLSFinished(fm.EmptyAction value)
	{
		this._onDTLSFinished = value;
	}
	private fm.EmptyAction _onDTLSFinished;

	fm.EmptyAction getOnSCTPFinished()
	{
		return this._onSCTPFinished;
	}

	void setOnSCTPFinished(fm.EmptyAction value)
	{
		this._onSCTPFinished = value;
	}
	private fm.EmptyAction _onSCTPFinished;

	fm.SingleAction<byte[]> getOnDTLSRemoteCertificate()
	{
		return this._onDTLSRemoteCertificate;
	}

	void setOnDTLSRemoteCertificate(fm.SingleAction<byte[]> value)
	{
		this._onDTLSRemoteCertificate = value;
	}
	private fm.SingleAction<byte[]> _onDTLSRemoteCertificate;

	/**
	 * Slot 0 carries RTP in both layouts.
	 */
	private fm.icelink.ICEComponent getRtpComponent()
	{
		return this.getComponents()[0];
	}

	/**
	 * SCTP streams have one component, in slot 0.
	 */
	private fm.icelink.ICEComponent getSctpComponent()
	{
		return this.getComponents()[0];
	}

	/**
	 * Slot 1 when RTCP has its own component, otherwise the shared slot 0.
	 */
	private fm.icelink.ICEComponent getRtcpComponent()
	{
		if (fm.ArrayExtensions.getLength(this.getComponents()) == 1)
		{
			return this.getComponents()[0];
		}

		return this.getComponents()[1];
	}
}

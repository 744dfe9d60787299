/*
 * Maintains a full-mesh set of peer links keyed by peer ID: it creates each Link, drives its
 * offer/answer exchange, and relays its events to conference-level subscribers and to an optional
 * SignalProvider. A link starts either locally through link, which ends in an offer, or remotely
 * through receiveOfferAnswer, which ends in an answer. Both paths go through cacheLink, whose
 * initialize callback registers the link in _links, replays candidates that arrived early and then
 * resumes the chosen path. Each created offer or answer starts a per-peer TimeoutTimer, and
 * link-up, link-down, failures and timeout all converge on dropLink, which uses that timer to
 * decide which path tears the link down. Three separate lock objects guard the link map, the
 * early-candidate map and the timer map.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.AsyncException;
import fm.Delegate;
import fm.DoubleAction;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.IntegerMap;
import fm.LockedRandomizer;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;
import fm.TimeoutTimer;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * Represents a full-mesh conference of participants.
 */
public class Conference extends BaseConference {
	/**
	 * Keys under which cacheLink parks per-link data as dynamic values on a new Link, so
	 * onLinkInitialize can read them back once initialization completes; the callback entry is
	 * removed as soon as it is read.
	 */
	private static String _callbackKey = "fm.icelink.conference.callback";
	private static String _peerIdKey = "fm.icelink.conference.peerId";
	private static String _peerStateKey = "fm.icelink.conference.peerState";
	private static String _stateKey = "fm.icelink.conference.state";

	/**
	 * The setter detaches the conference's two receive handlers from the current provider before
	 * swapping, then attaches them to the new one, so a replaced provider stops delivering into
	 * this conference. A null value leaves the conference without a provider; created offers,
	 * answers and candidates are then only raised as events.
	 */
	private SignalProvider __signalProvider;
	public SignalProvider getSignalProvider() {
		return this.__signalProvider;
	}

	public void setSignalProvider(SignalProvider value) {
		this.detachSignalEvents();
		this.__signalProvider = value;
		this.attachSignalEvents();
	}

	/**
	 * Initialized links by peer ID. A link is put here only in onLinkInitialize and removed only
	 * in performDropLink. Every access holds _linksLock, and callers that iterate work on a
	 * snapshot from getLinks.
	 */
	private HashMap<String, Link> _links = new HashMap<String, Link>();
	private Object _linksLock = new Object();
	/**
	 * Remote candidates received for a peer ID that has no initialized link yet; receiveCandidate
	 * appends to these lists, and onLinkInitialize replays each list and then removes it.
	 */
	private HashMap<String, ArrayList<Candidate>> _earlyCandidates = new HashMap<String, ArrayList<Candidate>>();
	private Object _earlyCandidatesLock = new Object();
	/**
	 * At most one TimeoutTimer per peer ID. A timer is created when an offer or answer is
	 * generated, and it is removed by link-up, by dropLink or by replacement in addTimeoutTimer.
	 */
	private HashMap<String, TimeoutTimer> _timeoutTimers = new HashMap<String, TimeoutTimer>();
	private Object _timeoutTimersLock = new Object();

	/**
	 * Zero or negative means no limit. cacheLink only creates a link while the number of entries
	 * in _links is below this value; for example, with a limit of 2 and two links present, a third
	 * request gets a null link.
	 */
	private int _maxLinks;
	public int getMaxLinks() {
		return _maxLinks;
	}
	/** 
	 * The maximum number of allowable links. 
	 * Additional offer/answer pairs or calls to Link will be ignored.
	 */
	public void setMaxLinks(int value) {
		_maxLinks = value;
	}

	/**
	 * When set and more than one server is configured, cacheLink shuffles each new link's copy of
	 * the server list together with its credentials.
	 */
	private boolean _randomizeServers;
	public boolean getRandomizeServers() {
		return _randomizeServers;
	}
	/** 
	 * Randomize the order of servers in the list.
	 */
	public void setRandomizeServers(boolean value) {
		_randomizeServers = value;
	}

	/**
	 * Prefixes for IPv4 loopback and private ranges plus IPv6 loopback and unique-local addresses.
	 * isPrivate does a plain startsWith test, and onlyPrivateCandidates lowercases the address
	 * first so the hex prefixes match.
	 */
	private String[] _privatePrefixes = {
		"127.",
		"10.",
		"172.16.",
		"172.17.",
		"172.18.",
		"172.19.",
		"172.20.",
		"172.21.",
		"172.22.",
		"172.23.",
		"172.24.",
		"172.25.",
		"172.26.",
		"172.27.",
		"172.28.",
		"172.29.",
		"172.30.",
		"172.31.",
		"192.168.",
		"::1",
		"fc",
		"fd"
	};
	/** 
	 * Returns true if provided address appears to be private.
	 */
	private boolean isPrivate(String address) {
		// Returns on the first matching prefix; an address matching none gives false. Its only use
		// is the timeout diagnostics; candidates are never filtered by it.
		for (String privatePrefix : _privatePrefixes) {
			if (address.startsWith(privatePrefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handlers are built once in the constructor and shared by every link, so the same instances
	 * can later be passed to each link's remove methods in attachEvents and detachEvents.
	 */
	private SingleAction<LinkOfferAnswerArgs> _onLinkRemoteOfferAnswerEvent;
	private SingleAction<LinkCandidateArgs> _onLinkCandidateEvent;
	private SingleAction<LinkCandidateArgs> _onLinkRemoteCandidateEvent;
	private SingleAction<LinkLocalAddressesArgs> _onLinkLocalAddressesEvent;
	private SingleAction<LinkInitArgs> _onLinkInitEvent;
	private SingleAction<LinkUpArgs> _onLinkUpEvent;
	private SingleAction<LinkDownArgs> _onLinkDownEvent;
	private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;
	private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;
	private SingleAction<LinkReceiveSCTPArgs> _onLinkReceiveSCTPEvent;
	private SingleAction<LinkSendRTPArgs> _onLinkSendRTPEvent;
	private SingleAction<LinkSendRTCPArgs> _onLinkSendRTCPEvent;

	/**
	 * Handlers attached to the signal provider; they route received offers/answers and candidates
	 * into receiveOfferAnswer and receiveCandidate.
	 */
	private SingleAction<ReceiveOfferAnswerArgs> _receivedOfferAnswerEvent;
	private SingleAction<ReceiveCandidateArgs> _receivedCandidateEvent;

	/**
	 * Milliseconds passed to each link's TimeoutTimer in createAndSend; a negative value is logged
	 * there as disabled.
	 */
	private int _timeout;
	public int getTimeout() {
		return _timeout;
	}
	/** 
	 * The amount of time, in milliseconds, to wait before timing out and disconnecting a link that failed to connect.
	 */
	public void setTimeout(int value) {
		_timeout = value;
	}


	/** 
	 * Creates a new conference.
	 */
	private Conference() throws Exception {
		// Default of 30000 ms, so a link has 30 seconds to come up after its offer or answer is
		// created.
		this.setTimeout(30000);

		// Each wrapper forwards to the matching process method and discards any exception it
		// throws, so a failing handler never propagates back into the Link that raised the event.
		final Conference conference = this;

		_onLinkRemoteOfferAnswerEvent = new SingleAction<LinkOfferAnswerArgs>() {
			public void invoke(LinkOfferAnswerArgs e) {
				try {conference.processOnLinkRemoteOfferAnswer(e); } catch (Exception eInvoke) { }
			}
		};
		_onLinkCandidateEvent = new SingleAction<LinkCandidateArgs>() {
			public void invoke(LinkCandidateArgs e) {
				try {conference.processOnLinkCandidate(e); } catch (Exception eInvoke) { }
			}
		};
		_onLinkRemoteCandidateEvent = new SingleAction<LinkCandidateArgs>() {
			public void invoke(LinkCandidateArgs e) {
				try {conference.processOnLinkRemoteCandidate(e); } catch (Exception eInvoke) { }
			}
		};
		_onLinkLocalAddressesEvent = new SingleAction<LinkLocalAddressesArgs>() {
			public void invoke(LinkLocalAddressesArgs e) {
				try {conference.processOnLinkLocalAddresses(e); } catch (Exception eInvoke) { }
			}
		};
		_onLinkInitEvent = new SingleAction<LinkInitArgs>() {
			public void invoke(LinkInitArgs e) {
				try {conference.processOnLinkInit(e); } catch (Exception eInvoke) { }
			}
		};
		_onLinkUpEvent = new SingleAction<LinkUpArgs>() {
			public void invoke(LinkUpArgs e) {
				try {conference.processOnLinkUp(e); } catch (Exception eInvoke) { }
			}
		};
		_onLinkDownEvent = new SingleAction<LinkDownArgs>() {
			public void invoke(LinkDownArgs e) {
				try {conference.processOnLinkDown(e); } catch (Exception eInvoke) { }
			}
		};
		_onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>() {
			public void invoke(LinkReceiveRTPArgs e) {
				try {conference.processOnLinkReceiveRTP(e); } catch (Exception eInvoke) { }
			}
		};
		_onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>() {
			public void invoke(LinkReceiveRTCPArgs e) {
				try {conference.processOnLinkReceiveRTCP(e); } catch (Exception eInvoke) { }
			}
		};
		_onLinkReceiveSCTPEvent = new SingleAction<LinkReceiveSCTPArgs>() {
			public void invoke(LinkReceiveSCTPArgs e) {
				try {conference.processOnLinkReceiveSCTP(e); } catch (Exception eInvoke) { }
			}
		};
		_onLinkSendRTPEvent = new SingleAction<LinkSendRTPArgs>() {
			public void invoke(LinkSendRTPArgs e) {
				try {conference.processOnLinkSendRTP(e); } catch (Exception eInvoke) { }
			}
		};
		_onLinkSendRTCPEvent = new SingleAction<LinkSendRTCPArgs>() {
			public void invoke(LinkSendRTCPArgs e) {
				try {conference.processOnLinkSendRTCP(e); } catch (Exception eInvoke) { }
			}
		};

		// Provider handlers use the same discard-on-exception wrapping, so an exception thrown by
		// receiveOfferAnswer or receiveCandidate, such as for a null peer ID, does not reach the
		// provider.
		_receivedOfferAnswerEvent = new SingleAction<ReceiveOfferAnswerArgs>() {
			public void invoke(ReceiveOfferAnswerArgs e) {
				try {conference.processReceivedOfferAnswer(e); } catch (Exception eInvoke) { }
			}
		};
		_receivedCandidateEvent = new SingleAction<ReceiveCandidateArgs>() {
			public void invoke(ReceiveCandidateArgs e) {
				try {conference.processReceivedCandidate(e); } catch (Exception eInvoke) { }
			}
		};
	}

	/** 
	 * Creates a new conference. 
	 * @param host The host on which to locate a STUN or TURN server.
	 * @param port The port on which to locate a STUN or TURN server.
	 * @param stream The media stream to use for this conference.
	 */
	public Conference(String host, int port, Stream stream) throws Exception {
		// Host and port become one "host:port" entry; for example, host "server" and port 3478
		// give "server:3478".
		this(new String[] { StringExtensions.format("{0}:{1}", host, IntegerExtensions.toString(port)) }, new Stream[] { stream });
	}

	/** 
	 * Creates a new conference. 
	 * @param stream The media stream to use for this conference.
	 */
	public Conference(Stream stream) throws Exception {
		// An empty server list gives links no STUN/TURN server; if such a link then times out,
		// timerTimeoutCallback reports that no server was provided.
		this(new String[0], new Stream[] { stream });
	}

	/** 
	 * Creates a new conference. 
	 * @param host The host on which to locate a STUN or TURN server.
	 * @param port The port on which to locate a STUN or TURN server.
	 * @param streams The media streams to use for this conference.
	 */
	public Conference(String host, int port, Stream[] streams) throws Exception {
		this(new String[] { StringExtensions.format("{0}:{1}", host, IntegerExtensions.toString(port)) }, streams);
	}

	/** 
	 * Creates a new conference. 
	 * @param streams The media streams to use for this conference.
	 */
	public Conference(Stream[] streams) throws Exception {
		this(new String[0], streams);
	}

	/** 
	 * Creates a new conference. 
	 * @param serverAddresses The hosts on which to locate a STUN or TURN server.
	 * @param stream The media stream to use for this conference.
	 */
	public Conference(String[] serverAddresses, Stream stream) throws Exception {
		this(serverAddresses, new Stream[] { stream });
	}

	/** 
	 * Creates a new conference. 
	 * @param serverAddress The host on which to locate a STUN or TURN server.
	 * @param stream The media stream to use for this conference.
	 */
	public Conference(String serverAddress, Stream stream) throws Exception {
		this(new String[] { serverAddress }, new Stream[] { stream });
	}

	/** 
	 * Creates a new conference. 
	 * @param serverAddress The host on which to locate a STUN or TURN server.
	 * @param streams The media streams to use for this conference.
	 */
	public Conference(String serverAddress, Stream[] streams) throws Exception {
		this(new String[] { serverAddress }, streams);
	}

	/** 
	 * Creates a new conference. 
	 * @param serverAddresses The hosts on which to locate a STUN or TURN server.
	 * @param streams The media streams to use for this conference.
	 */
	public Conference(String[] serverAddresses, Stream[] streams) throws Exception {
		// The private constructor runs first, so the handlers and the default timeout exist before
		// the base-class server and stream settings are applied.
		this();

		this.setServerAddresses(serverAddresses);
		this.setStreams(streams);
	}


	/** 
	 * A handler for callback exceptions.
	 */
	public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> value) {
		// Delegate.combine chains handlers, and the same instance is returned so the caller can
		// keep it for removal. raiseUnhandledException reads this field once before invoking it.
		_onUnhandledException = Delegate.combine(_onUnhandledException, value);
		return value;
	}
	private SingleAction<UnhandledExceptionArgs> _onUnhandledException;
	/** 
	 * A handler for callback exceptions.
	 */
	public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> value) {
		_onUnhandledException = Delegate.remove(_onUnhandledException, value);
	}

	/** 
	 * Fired when a link's local offer/answer should be sent to its remote peer.
	 */
	public SingleAction<LinkOfferAnswerArgs> addOnLinkOfferAnswer(SingleAction<LinkOfferAnswerArgs> value) {
		// Raised from raiseLinkOfferAnswer after the signal provider, if any, has been handed the
		// same offer or answer. Without a provider, subscribers must deliver it to the peer
		// themselves.
		_onLinkOfferAnswer = Delegate.combine(_onLinkOfferAnswer, value);
		return value;
	}
	private SingleAction<LinkOfferAnswerArgs> _onLinkOfferAnswer;
	/** 
	 * Fired when a link's local offer/answer should be sent to its remote peer.
	 */
	public void removeOnLinkOfferAnswer(SingleAction<LinkOfferAnswerArgs> value) {
		_onLinkOfferAnswer = Delegate.remove(_onLinkOfferAnswer, value);
	}

	/** 
	 * Fired when a link's remote offer/answer is received.
	 */
	public SingleAction<LinkOfferAnswerArgs> addOnLinkRemoteOfferAnswer(SingleAction<LinkOfferAnswerArgs> value) {
		_onLinkRemoteOfferAnswer = Delegate.combine(_onLinkRemoteOfferAnswer, value);
		return value;
	}
	private SingleAction<LinkOfferAnswerArgs> _onLinkRemoteOfferAnswer;
	/** 
	 * Fired when a link's remote offer/answer is received.
	 */
	public void removeOnLinkRemoteOfferAnswer(SingleAction<LinkOfferAnswerArgs> value) {
		_onLinkRemoteOfferAnswer = Delegate.remove(_onLinkRemoteOfferAnswer, value);
	}

	/** 
	 * Fired when a link's local candidate is received.
	 */
	public SingleAction<LinkCandidateArgs> addOnLinkCandidate(SingleAction<LinkCandidateArgs> value) {
		_onLinkCandidate = Delegate.combine(_onLinkCandidate, value);
		return value;
	}
	private SingleAction<LinkCandidateArgs> _onLinkCandidate;
	/** 
	 * Fired when a link's local candidate is received.
	 */
	public void removeOnLinkCandidate(SingleAction<LinkCandidateArgs> value) {
		_onLinkCandidate = Delegate.remove(_onLinkCandidate, value);
	}

	/** 
	 * Fired when a link's remote candidate is received.
	 */
	public SingleAction<LinkCandidateArgs> addOnLinkRemoteCandidate(SingleAction<LinkCandidateArgs> value) {
		_onLinkRemoteCandidate = Delegate.combine(_onLinkRemoteCandidate, value);
		return value;
	}
	private SingleAction<LinkCandidateArgs> _onLinkRemoteCandidate;
	/** 
	 * Fired when a link's remote candidate is received.
	 */
	public void removeOnLinkRemoteCandidate(SingleAction<LinkCandidateArgs> value) {
		_onLinkRemoteCandidate = Delegate.remove(_onLinkRemoteCandidate, value);
	}

	/** 
	 * Fired when a link's local addresses are available.
	 */
	public SingleAction<LinkLocalAddressesArgs> addOnLinkLocalAddresses(SingleAction<LinkLocalAddressesArgs> value) {
		_onLinkLocalAddresses = Delegate.combine(_onLinkLocalAddresses, value);
		return value;
	}
	private SingleAction<LinkLocalAddressesArgs> _onLinkLocalAddresses;
	/** 
	 * Fired when a link's local addresses are available.
	 */
	public void removeOnLinkLocalAddresses(SingleAction<LinkLocalAddressesArgs> value) {
		_onLinkLocalAddresses = Delegate.remove(_onLinkLocalAddresses, value);
	}

	/** 
	 * Fired when a link has been initialized.
	 */
	public SingleAction<LinkInitArgs> addOnLinkInit(SingleAction<LinkInitArgs> value) {
		_onLinkInit = Delegate.combine(_onLinkInit, value);
		return value;
	}
	private SingleAction<LinkInitArgs> _onLinkInit;
	/** 
	 * Fired when a link has been initialized.
	 */
	public void removeOnLinkInit(SingleAction<LinkInitArgs> value) {
		_onLinkInit = Delegate.remove(_onLinkInit, value);
	}

	/** 
	 * Fired when a link is up.
	 */
	public SingleAction<LinkUpArgs> addOnLinkUp(SingleAction<LinkUpArgs> value) {
		_onLinkUp = Delegate.combine(_onLinkUp, value);
		return value;
	}
	private SingleAction<LinkUpArgs> _onLinkUp;
	/** 
	 * Fired when a link is up.
	 */
	public void removeOnLinkUp(SingleAction<LinkUpArgs> value) {
		_onLinkUp = Delegate.remove(_onLinkUp, value);
	}

	/** 
	 * Fired when a link is down.
	 */
	public SingleAction<LinkDownArgs> addOnLinkDown(SingleAction<LinkDownArgs> value) {
		_onLinkDown = Delegate.combine(_onLinkDown, value);
		return value;
	}
	private SingleAction<LinkDownArgs> _onLinkDown;
	/** 
	 * Fired when a link is down.
	 */
	public void removeOnLinkDown(SingleAction<LinkDownArgs> value) {
		_onLinkDown = Delegate.remove(_onLinkDown, value);
	}

	/** 
	 * Fired when a link has received RTP packets.
	 */
	public SingleAction<LinkReceiveRTPArgs> addOnLinkReceiveRTP(SingleAction<LinkReceiveRTPArgs> value) {
		_onLinkReceiveRTP = Delegate.combine(_onLinkReceiveRTP, value);
		return value;
	}
	private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTP;
	/** 
	 * Fired when a link has received RTP packets.
	 */
	public void removeOnLinkReceiveRTP(SingleAction<LinkReceiveRTPArgs> value) {
		_onLinkReceiveRTP = Delegate.remove(_onLinkReceiveRTP, value);
	}

	/** 
	 * Fired when a link has sent RTP packets.
	 */
	public SingleAction<LinkSendRTPArgs> addOnLinkSendRTP(SingleAction<LinkSendRTPArgs> value) {
		_onLinkSendRTP = Delegate.combine(_onLinkSendRTP, value);
		return value;
	}
	private SingleAction<LinkSendRTPArgs> _onLinkSendRTP;
	/** 
	 * Fired when a link has sent RTP packets.
	 */
	public void removeOnLinkSendRTP(SingleAction<LinkSendRTPArgs> value) {
		_onLinkSendRTP = Delegate.remove(_onLinkSendRTP, value);
	}

	/** 
	 * Fired when a link has received RTCP packets.
	 */
	public SingleAction<LinkReceiveRTCPArgs> addOnLinkReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> value) {
		_onLinkReceiveRTCP = Delegate.combine(_onLinkReceiveRTCP, value);
		return value;
	}
	private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCP;
	/** 
	 * Fired when a link has received RTCP packets.
	 */
	public void removeOnLinkReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> value) {
		_onLinkReceiveRTCP = Delegate.remove(_onLinkReceiveRTCP, value);
	}

	/** 
	 * Fired when a link has sent RTCP packets.
	 */
	public SingleAction<LinkSendRTCPArgs> addOnLinkSendRTCP(SingleAction<LinkSendRTCPArgs> value) {
		_onLinkSendRTCP = Delegate.combine(_onLinkSendRTCP, value);
		return value;
	}
	private SingleAction<LinkSendRTCPArgs> _onLinkSendRTCP;
	/** 
	 * Fired when a link has sent RTCP packets.
	 */
	public void removeOnLinkSendRTCP(SingleAction<LinkSendRTCPArgs> value) {
		_onLinkSendRTCP = Delegate.remove(_onLinkSendRTCP, value);
	}

	/** 
	 * Fired when a link has received SCTP packets.
	 */
	public SingleAction<LinkReceiveSCTPArgs> addOnLinkReceiveSCTP(SingleAction<LinkReceiveSCTPArgs> value) {
		_onLinkReceiveSCTP = Delegate.combine(_onLinkReceiveSCTP, value);
		return value;
	}
	private SingleAction<LinkReceiveSCTPArgs> _onLinkReceiveSCTP;
	/** 
	 * Fired when a link has received SCTP packets.
	 */
	public void removeOnLinkReceiveSCTP(SingleAction<LinkReceiveSCTPArgs> value) {
		_onLinkReceiveSCTP = Delegate.remove(_onLinkReceiveSCTP, value);
	}


	/** 
	 * Returns the array of links associated with this conference.
	 * @return A collection containing all of the links in this conference.
	 */
	public Link[] getLinks() {
		// Values are copied under the lock into an array, so callers can loop and send without
		// holding _linksLock and without seeing later adds or removals.
		ArrayList<Link> links = new ArrayList<Link>();
		synchronized (_linksLock) {
			for (Link link : _links.values()) {
				links.add(link);
			}
		}
		Link[] linksArray = new Link[0];
		return links.toArray(linksArray);
	}

	/** 
	 * Returns the array of peer IDs associated with each link in this conference.
	 * @return A collection containing all of the peer IDs in this conference.
	 */
	public String[] getPeerIds() {
		// Built from the getLinks snapshot, so the order follows the map's iteration order at that
		// moment.
		ArrayList<String> peerIds = new ArrayList<String>();
		Link[] links = this.getLinks();
		for (Link link : links) {
			peerIds.add(link.getPeerId());
		}
		String[] peerIdsArray = new String[0];
		return peerIds.toArray(peerIdsArray);
	}

	/** 
	 * Returns the state object for the link with the specified peer ID.
	 * @return The state object for the specified peer ID.
	 */
	public Object getPeerState(String peerId) {
		// Returns null both when the peer has no link and when the link's peer state is null.
		Link link = this.getLink(peerId);
		if (link == null) {
			return null;
		} else {
			return link.getPeerState();
		}
	}

	/** 
	 * Returns a map of link states and their corresponding peer ID.
	 * @return A map containing all of the link states and their corresponding peer IDs in this conference.
	 */
	public HashMap<String, Object> getPeerStates() {
		// Keys are peer IDs; a link with a null peer state still gets an entry whose value is
		// null.
		HashMap<String, Object> peerStates = new HashMap<String, Object>();
		Link[] links = this.getLinks();
		for (Link link : links) {
			peerStates.put(link.getPeerId(), link.getPeerState());
		}
		return peerStates;
	}

	/** 
	 * Returns the link with the specified ID.
	 * @param peerId The ID of the link to retrieve.
	 * @return The link associated with the specified ID, or null if a link associated with the specified ID does not exist.
	 */
	public Link getLink(String peerId) {
		// tryGetValue fills the holder on success; on a miss the result is forced to null, so a
		// stale holder value is never returned.
		synchronized (_linksLock) {
			Link link = null;
			Holder<Link> linkTempHolder00 = new Holder<Link>(link);
			if (!HashMapExtensions.<String, Link>tryGetValue(_links, peerId, linkTempHolder00)) {
			link = linkTempHolder00.getValue();
                linkTempHolder00.setValue(null);
				link = null;
			} else {
			link = linkTempHolder00.getValue();
                linkTempHolder00.setValue(null);
			}
			return link;
		}
	}

	/** 
	 * Returns true if the link with the specified ID has been created.
	 * @param peerId The ID of the link.
	 * @return A value indicating whether a link associated with the specified ID exists.
	 */
	public boolean isLinked(String peerId) {
		// True only once the link has finished initializing, because _links is filled in
		// onLinkInitialize; a link that is still initializing reports false.
		return this.getLink(peerId) != null;
	}


	/** 
	 * Creates a link with a peer using the peer ID of the peer.
	 * @param peerId The unique ID of the peer with which to link.
	 * @param peerState The state of the peer.
	 * @param force A value indicating if this is a forced link and will override any existing link.
	 * @return A value indicating whether the link request will be attempted.
	 */
	public boolean link(String peerId, Object peerState, boolean force) throws Exception {
		// The check and the creation run under _linksLock. Java monitors are reentrant, so unlink
		// and getLink below can take the same lock again.
		synchronized (_linksLock) {
			if (_links.containsKey(peerId)) {
				// Without force, an existing link is kept and the call reports false. With force,
				// the old link is dropped first, which raises its down event and closes it.
				if (!force) {
					return false;
				}

				this.unlink(peerId, "New link requested.");
			}

			final Conference conference = this;
			// The callback runs after the link initializes, or immediately with a null link when
			// the maxLinks limit refuses it; linkCacheLinkCallback then creates and sends an
			// offer.
			this.cacheLink(peerId, peerState, new DoubleAction<Link, Object>() {
				public void invoke(Link link, Object state) {
					try {conference.linkCacheLinkCallback(link, state); } catch (Exception eInvoke) { }
				}
			}, null);
			return true;
		}
	}

	/** 
	 * Creates a link with a peer using the peer ID of the peer.
	 * @param peerId The unique ID of the peer with which to link.
	 * @param peerState The state of the peer.
	 * @return A value indicating whether the link request will be attempted.
	 */
	public boolean link(String peerId, Object peerState) throws Exception {
		// This form always forces, so calling it for a peer that already has a link replaces that
		// link.
		return this.link(peerId, peerState, true);
	}

	/** 
	 * Creates a link with a peer using the peer ID of the peer.
	 * @param peerId The unique ID of the peer with which to link.
	 * @return A value indicating whether the link request will be attempted.
	 */
	public boolean link(String peerId) throws Exception {
		return this.link(peerId, null);
	}

	/** 
	* Removes a link from the conference using the peer ID of the link.
	* @param peerId The unique ID of the peer to unlink.
	* @param reason Provide a reason for the unlink.
	* @return A value indicating whether a link was removed.
	*/
	public boolean unlink(String peerId, String reason) throws Exception {
		// A null or empty reason becomes the default message; otherwise the reason is appended.
		// For example, "bye" gives the exception message "Unlink invoked. (bye)", while "bye"
		// alone is the close reason.
		String message = "Unlink invoked.";
		if (StringExtensions.isNullOrEmpty(reason)) {
			reason = message;
		} else {
			message = StringExtensions.concat(message, " (", reason, ")");
		}
		// The drop is neither timed out nor forced, so it raises the link's down event and closes
		// the link; the result is false when no link exists for the peer.
		return this.dropLink(peerId, new Exception(message), reason, false, false, false, false, false, false);
	}

	/** 
	 * Removes a link from the conference using the peer ID of the link.
	 * @param peerId The unique ID of the peer to unlink.
	 * @return A value indicating whether a link was removed.
	 */
	public boolean unlink(String peerId) throws Exception {
		return this.unlink(peerId, null);
	}

	/** 
	* Removes all links from the conference.
	* @param reason Provide a reason for the unlink.
	*/
	public void unlinkAll(String reason) throws Exception {
		// Keys are copied under the lock and unlinked afterwards, because each unlink removes
		// entries from _links and raises events, which must not happen while iterating the live
		// key set.
		ArrayList<String> peerIds = new ArrayList<String>();
		synchronized (_linksLock) {
			for (String peerId : _links.keySet()) {
				peerIds.add(peerId);
			}
		}

		for (String peerId : peerIds) {
			this.unlink(peerId, reason);
		}
	}

	/** 
	 * Removes all links from the conference.
	 */
	public void unlinkAll() throws Exception {
		this.unlinkAll(null);
	}


	/** 
	 * Sends RTCP data to all links on a stream.
	 * @param stream The stream over which to send the data.
	 * @param packets The RTCP packets to send.
	 * @return A map of the number of bytes sent, by peer ID.
	 */
	public IntegerMap sendRTCP(Stream stream, RTCPPacket[] packets) throws Exception {
		// Each link's returned byte count is stored under its peer ID; a conference with no links
		// yields an empty map.
		Link[] links = this.getLinks();
		IntegerMap result = new IntegerMap();
		for (Link link : links) {
			IntegerMap integerMapTempHolder00 = result;
			Link linkTempHolder00 = link;
			HashMapExtensions.<String, Integer>getItem(integerMapTempHolder00).put(linkTempHolder00.getPeerId(), linkTempHolder00.sendRTCP(stream, packets));
		}
		return result;
	}

	/** 
	 * Sends RTCP data to all links on a stream.
	 * @param stream The stream over which to send the data.
	 * @param packet The RTCP packet to send.
	 * @return A map of the number of bytes sent, by peer ID.
	 */
	public IntegerMap sendRTCP(Stream stream, RTCPPacket packet) throws Exception {
		return this.sendRTCP(stream, new RTCPPacket[] { packet });
	}

	/** 
	 * Sends RTCP data on a stream.
	 * @param stream The stream over which to send the data.
	 * @param packets The RTCP packets to send.
	 * @param peerId The peer ID of the link used to send the data.
	 * @return The number of bytes sent.
	 */
	public int sendRTCP(Stream stream, RTCPPacket[] packets, String peerId) throws Exception {
		Link link = this.getLink(peerId);
		if (link != null) {
			return link.sendRTCP(stream, packets);
		} else {
			// -1 signals that no link exists for the peer, which sets it apart from a byte count.
			return -1;
		}
	}

	/** 
	 * Sends RTCP data on a stream.
	 * @param stream The stream over which to send the data.
	 * @param packet The RTCP packet to send.
	 * @param peerId The peer ID of the link used to send the data.
	 * @return The number of bytes sent.
	 */
	public int sendRTCP(Stream stream, RTCPPacket packet, String peerId) throws Exception {
		return this.sendRTCP(stream, new RTCPPacket[] { packet }, peerId);
	}


	/** 
	 * Sends RTP data to all links on a stream.
	 * @param stream The stream over which to send the data.
	 * @param format The stream format of the packet.
	 * @param packet Holds the RTP packet data to send.
	 * @return A map of the number of bytes sent, by peer ID.
	 */
	public IntegerMap sendRTP(Stream stream, StreamFormat format, RTPPacket packet) throws Exception {
		Link[] links = this.getLinks();
		IntegerMap result = new IntegerMap();
		for (Link link : links) {
			IntegerMap integerMapTempHolder00 = result;
			Link linkTempHolder00 = link;
			HashMapExtensions.<String, Integer>getItem(integerMapTempHolder00).put(linkTempHolder00.getPeerId(), linkTempHolder00.sendRTP(stream, format, packet));
		}
		return result;
	}

	/** 
	 * Sends RTP data on a stream.
	 * @param stream The stream over which to send the data.
	 * @param format The stream format of the packet.
	 * @param packet Holds the RTP packet data to send.
	 * @param peerId The peer ID of the link that sends the data.
	 * @return The number of bytes sent.
	 */
	public int sendRTP(Stream stream, StreamFormat format, RTPPacket packet, String peerId) throws Exception {
		Link link = this.getLink(peerId);
		if (link != null) {
			return link.sendRTP(stream, format, packet);
		} else {
			return -1;
		}
	}


	/** 
	 * Sends SCTP data to all links.
	 */
	public void sendSCTP(SendSCTPArgs e) throws Exception {
		// Sends the same args to every link in the getLinks snapshot.
		Link[] links = this.getLinks();
		for (Link link : links) {
			link.sendSCTP(e);
		}
	}

	/** 
	 * Sends SCTP data.
	 * @param peerId The peer ID of the link that sends the data.
	 * @return A value indicating whether a link with the peer ID was found.
	 */
	public boolean sendSCTP(SendSCTPArgs e, String peerId) throws Exception {
		// False only when no link exists for the peer; true says nothing about delivery.
		Link link = this.getLink(peerId);
		if (link != null) {
			link.sendSCTP(e);
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Creates and initializes a Link unless the maxLinks limit is reached, parking peer ID, peer
	 * state, callback and state as dynamic values for onLinkInitialize. The callback runs later
	 * from there, or at once with a null link when the limit refuses the request. The state
	 * carries the remote offer on the answering path and is null on the offering path.
	 */
	private void cacheLink(String peerId, Object peerState, DoubleAction<Link, Object> callback, Object state) throws Exception {
		Link link = null;
		// The count covers only links already in _links, that is, links whose initialization has
		// completed.
		if (this.getMaxLinks() <= 0 || (HashMapExtensions.getCount(_links)) < this.getMaxLinks()) {
			link = new Link();
			// Null peer ID, peer state and state are not stored, and onLinkInitialize reads null
			// for them anyway; the callback is always stored.
			if (peerId != null) {
				link.setDynamicValue(_peerIdKey, peerId);
			}
			if (peerState != null) {
				link.setDynamicValue(_peerStateKey, peerState);
			}
			link.setDynamicValue(_callbackKey, callback);
			if (state != null) {
				link.setDynamicValue(_stateKey, state);
			}

			String[] serverAddresses;
			String[] relayUsernames;
			String[] relayPasswords;
			String[] relayRealms;

			// Per-link copies are built so that shuffling never reorders the conference's own
			// arrays.
			if (super.getServerAddresses() != null) {
				serverAddresses = new String[ArrayExtensions.getLength(super.getServerAddresses())];
				relayUsernames = new String[ArrayExtensions.getLength(super.getServerAddresses())];
				relayPasswords = new String[ArrayExtensions.getLength(super.getServerAddresses())];
				relayRealms = new String[ArrayExtensions.getLength(super.getServerAddresses())];

				for (int i = 0; i < ArrayExtensions.getLength(serverAddresses); i++) {
					serverAddresses[i] = super.getServerAddresses()[i];
					// Credential arrays may be null or shorter than the server list, and missing
					// entries become empty strings; for example, three servers with one username
					// give usernames [u0, "", ""].
					relayUsernames[i] = (super.getRelayUsernames() != null && i < ArrayExtensions.getLength(super.getRelayUsernames())) ? super.getRelayUsernames()[i] : "";
					relayPasswords[i] = (super.getRelayPasswords() != null && i < ArrayExtensions.getLength(super.getRelayPasswords())) ? super.getRelayPasswords()[i] : "";
					relayRealms[i] = (super.getRelayRealms() != null && i < ArrayExtensions.getLength(super.getRelayRealms())) ? super.getRelayRealms()[i] : "";
				}

				// randomize
				if (this.getRandomizeServers() && ArrayExtensions.getLength(serverAddresses) > 1) {
					// A Fisher–Yates shuffle from the last index down. The same i and j are
					// swapped in all four arrays, so each server keeps its own username, password
					// and realm.
					for (int i = ArrayExtensions.getLength(serverAddresses) - 1; i > 0; i--) {
						int j = LockedRandomizer.next(i + 1);
						String tempHost = serverAddresses[i];
						serverAddresses[i] = serverAddresses[j];
						serverAddresses[j] = tempHost;
						String tempUsername = relayUsernames[i];
						relayUsernames[i] = relayUsernames[j];
						relayUsernames[j] = tempUsername;
						String tempPassword = relayPasswords[i];
						relayPasswords[i] = relayPasswords[j];
						relayPasswords[j] = tempPassword;
						String tempRelay = relayRealms[i];
						relayRealms[i] = relayRealms[j];
						relayRealms[j] = tempRelay;
					}
				}
			} else {
				serverAddresses = null;
				relayUsernames = null;
				relayPasswords = null;
				relayRealms = null;
			}

			final Conference conference = this;
			// Initialization finishes in onLinkInitialize; until then the link is not in _links
			// and incoming candidates for the peer are buffered.
			link.initialize(serverAddresses, relayUsernames, relayPasswords, relayRealms, super.getStreams(), new SingleAction<Link>() {
				public void invoke(Link link) {
					try {conference.onLinkInitialize(link); } catch (Exception eInvoke) { }
				}
			});
		}
		// Only a refused request, with link still null, invokes the callback here; accepted
		// requests invoke it from onLinkInitialize.
		if (link == null) {
			callback.invoke(link, state);
		}
	}

	/**
	 * Offering path. A null link means maxLinks refused it, and nothing further happens.
	 */
	private void linkCacheLinkCallback(Link link, Object state) throws Exception {
		if (link != null) {
			this.createAndSendOffer(link);
		}
	}

	/**
	 * Answering path. The state is the remote offer passed through cacheLink; the new link accepts
	 * it and, on success, creates the answer.
	 */
	private void receiveOfferAnswerCacheLinkCallback(Link link, Object state) throws Exception {
		if (link != null) {
			final Conference conference = this;
			this.accept(link, (OfferAnswer)state, new SingleAction<AcceptSuccessArgs>() {
				public void invoke(AcceptSuccessArgs e) {
					try {conference.receiveOfferAnswerCacheLinkAcceptCallback(e); } catch (Exception eInvoke) { }
				}
			});
		}
	}

	/**
	 * An accept failure always drops the link with "Accept failed.". The success callback may be
	 * null, as when an answer is accepted in receiveOfferAnswer.
	 */
	private void accept(Link link, OfferAnswer offerAnswer, SingleAction<AcceptSuccessArgs> callback) throws Exception {
		AcceptArgs acceptArgs = new AcceptArgs(offerAnswer);
		acceptArgs.setOnSuccess(callback);
		final Conference conference = this;
		acceptArgs.setOnFailure(new SingleAction<AcceptFailureArgs>() {
			public void invoke(AcceptFailureArgs e) {
				try {conference.onAcceptFailure(e); } catch (Exception eInvoke) { }
			}
		});
		link.accept(acceptArgs);
	}

	/**
	 * Runs after the remote offer has been accepted, so the answer is created against it.
	 */
	private void receiveOfferAnswerCacheLinkAcceptCallback(AcceptSuccessArgs e) throws Exception {
		this.createAndSendAnswer(e.getLink());
	}

	/**
	 * The peer's timeout is started before the link is asked for an offer or answer, so a create
	 * that never completes still times out. Success hands the result to raiseLinkOfferAnswer;
	 * failure drops the link.
	 */
	private void createAndSend(Link link, boolean offer) throws Exception {
		// addTimeoutTimer stops and replaces any earlier timer for the same peer.
		TimeoutTimer timer = this.addTimeoutTimer(link);
		// A negative timeout is only logged here and is still passed to start unchanged.
		if (this.getTimeout() < 0) {
			Log.info("Conference timeout disabled. Link will not time out.");
		}
		timer.start(this.getTimeout());

		CreateArgs createArgs = new CreateArgs();
		final Conference conference = this;
		createArgs.setOnFailure(new SingleAction<CreateFailureArgs>() {
			public void invoke(CreateFailureArgs e) {
				try {conference.onCreateFailure(e); } catch (Exception eInvoke) { }
			}
		});
		createArgs.setOnSuccess(new SingleAction<CreateSuccessArgs>() {
			public void invoke(CreateSuccessArgs e) {
				try {conference.onCreateSuccess(e); } catch (Exception eInvoke) { }
			}
		});

		if (offer) {
			link.createOffer(createArgs);
		} else {
			link.createAnswer(createArgs);
		}
	}

	/**
	 * Completes cacheLink. It reads the parked values, binds the link to this conference and
	 * registers it, replays early candidates, and then resumes the offering or answering path
	 * through the stored callback.
	 */
	private void onLinkInitialize(Link link) throws Exception {
		String peerId = (String)Global.tryCast(link.getDynamicValue(_peerIdKey), String.class);
		Object peerState = (Object)link.getDynamicValue(_peerStateKey);
		// The callback entry is cleared once read, so the link no longer holds it.
		DoubleAction<Link, Object> callback = (DoubleAction<Link, Object>)link.getDynamicValue(_callbackKey); link.unsetDynamicValue(_callbackKey);
		Object state = (Object)link.getDynamicValue(_stateKey);

		link.setPeerId(peerId);
		link.setPeerState(peerState);
		link.setConference(this);
		link.copyFrom(this);

		// attachEvents removes each handler before adding it, so calling it on the same link again
		// never double-subscribes.
		this.attachEvents(link);

		// The link must be in _links before early candidates are replayed: receiveCandidate looks
		// the peer up and would otherwise buffer the candidates again instead of adding them to
		// the link.
		synchronized (_linksLock) {
			HashMapExtensions.<String, Link>getItem(_links).put(link.getPeerId(), link);
		}

		ArrayList<Candidate> earlyCandidates = null;
		synchronized (_earlyCandidatesLock) {
			Holder<ArrayList<Candidate>> earlyCandidatesTempHolder00 = new Holder<ArrayList<Candidate>>(earlyCandidates);
			if (!HashMapExtensions.<String, ArrayList<Candidate>>tryGetValue(_earlyCandidates, link.getPeerId(), earlyCandidatesTempHolder00)) {
			earlyCandidates = earlyCandidatesTempHolder00.getValue();
                earlyCandidatesTempHolder00.setValue(null);
				earlyCandidates = null;
			} else {
			earlyCandidates = earlyCandidatesTempHolder00.getValue();
                earlyCandidatesTempHolder00.setValue(null);
			}
		}
		// Candidates are replayed outside the lock, and then the peer's list is removed. A
		// candidate arriving after registration goes straight to the link rather than into this
		// list.
		if (earlyCandidates != null) {
			for (Candidate candidate : earlyCandidates) {
				this.receiveCandidate(candidate, link.getPeerId());
			}
			synchronized (_earlyCandidatesLock) {
				HashMapExtensions.<String, ArrayList<Candidate>>remove(_earlyCandidates, link.getPeerId());
			}
		}

		// Continues with linkCacheLinkCallback or receiveOfferAnswerCacheLinkCallback, depending
		// on which path created the link.
		callback.invoke(link, state);
	}

	/**
	 * Removing each handler before adding it keeps at most one subscription per handler, even if a
	 * link is attached twice.
	 */
	private void attachEvents(Link link) {
		link.removeOnRemoteOfferAnswer(_onLinkRemoteOfferAnswerEvent);
		link.removeOnCandidate(_onLinkCandidateEvent);
		link.removeOnRemoteCandidate(_onLinkRemoteCandidateEvent);
		link.removeOnLocalAddresses(_onLinkLocalAddressesEvent);
		link.removeOnInit(_onLinkInitEvent);
		link.removeOnUp(_onLinkUpEvent);
		link.removeOnReceiveRTP(_onLinkReceiveRTPEvent);
		link.removeOnReceiveSCTP(_onLinkReceiveSCTPEvent);
		link.removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
		link.removeOnSendRTP(_onLinkSendRTPEvent);
		link.removeOnSendRTCP(_onLinkSendRTCPEvent);
		link.removeOnDown(_onLinkDownEvent);

		link.addOnRemoteOfferAnswer(_onLinkRemoteOfferAnswerEvent);
		link.addOnCandidate(_onLinkCandidateEvent);
		link.addOnRemoteCandidate(_onLinkRemoteCandidateEvent);
		link.addOnLocalAddresses(_onLinkLocalAddressesEvent);
		link.addOnInit(_onLinkInitEvent);
		link.addOnUp(_onLinkUpEvent);
		link.addOnReceiveRTP(_onLinkReceiveRTPEvent);
		link.addOnReceiveSCTP(_onLinkReceiveSCTPEvent);
		link.addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
		link.addOnSendRTP(_onLinkSendRTPEvent);
		link.addOnSendRTCP(_onLinkSendRTCPEvent);
		link.addOnDown(_onLinkDownEvent);
	}

	/**
	 * Called from performDropLink, so events a removed link raises afterwards no longer reach this
	 * conference.
	 */
	private void detachEvents(Link link) {
		link.removeOnRemoteOfferAnswer(_onLinkRemoteOfferAnswerEvent);
		link.removeOnCandidate(_onLinkCandidateEvent);
		link.removeOnRemoteCandidate(_onLinkRemoteCandidateEvent);
		link.removeOnLocalAddresses(_onLinkLocalAddressesEvent);
		link.removeOnInit(_onLinkInitEvent);
		link.removeOnUp(_onLinkUpEvent);
		link.removeOnReceiveRTP(_onLinkReceiveRTPEvent);
		link.removeOnReceiveSCTP(_onLinkReceiveSCTPEvent);
		link.removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
		link.removeOnSendRTP(_onLinkSendRTPEvent);
		link.removeOnSendRTCP(_onLinkSendRTCPEvent);
		link.removeOnDown(_onLinkDownEvent);
	}

	/**
	 * The same remove-then-add pattern means a provider is never subscribed twice; nothing happens
	 * without a provider.
	 */
	private void attachSignalEvents() {
		if (this.getSignalProvider() != null) {
			this.getSignalProvider().removeReceivedOfferAnswer(_receivedOfferAnswerEvent);
			this.getSignalProvider().removeReceivedCandidate(_receivedCandidateEvent);
			this.getSignalProvider().addReceivedOfferAnswer(_receivedOfferAnswerEvent);
			this.getSignalProvider().addReceivedCandidate(_receivedCandidateEvent);
		}
	}

	/**
	 * setSignalProvider calls this before the field changes, so it is the old provider that loses
	 * the handlers.
	 */
	private void detachSignalEvents() {
		if (this.getSignalProvider() != null) {
			this.getSignalProvider().removeReceivedOfferAnswer(_receivedOfferAnswerEvent);
			this.getSignalProvider().removeReceivedCandidate(_receivedCandidateEvent);
		}
	}

	/**
	 * The process methods are what the per-link handlers call; most wrap their raise method and
	 * log any exception rather than letting it escape.
	 */
	private void processOnLinkLocalAddresses(LinkLocalAddressesArgs e) throws Exception {
		try {
			this.raiseLinkLocalAddresses(e);
		} catch (Exception exLocalAddresses) {
			Log.error("Could not raise link local addresses.", exLocalAddresses);
		}
	}

	/**
	 * Unlike its siblings this one has no logging; any exception reaches the handler wrapper,
	 * which discards it.
	 */
	private void processOnLinkInit(LinkInitArgs e) throws Exception {
		this.raiseLinkInit(e);
	}

	/**
	 * Link-up is raised only while the peer still has a timer. The timer is removed first; if
	 * stop() returns false, the link is closed and no up event is raised. A link with no timer
	 * raises nothing here.
	 */
	private void processOnLinkUp(LinkUpArgs e) throws Exception {
		TimeoutTimer timeoutTimer = this.getTimeoutTimer(e.getLink().getPeerId());
		if (timeoutTimer != null) {
			this.removeTimeoutTimer(e.getLink().getPeerId());
			if (!timeoutTimer.stop()) {
				e.getLink().close();
				return;
			}

			this.raiseLinkUp(e);
		}
	}

	/**
	 * The link has already gone down, so dropLink is forced: it unregisters the link and detaches
	 * its events without raising down a second time or closing it again.
	 */
	private void processOnLinkDown(LinkDownArgs e) throws Exception {
		this.raiseLinkDown(e);
		this.dropLink(e.getLink().getPeerId(), e.getException(), e.getReason(), false, true, e.getIsSwitchingRoles(), e.getDeadStreamDetected(), e.getRelayFailureDetected(), e.getNewOfferReceived());

		// On retry, link re-creates the peer with the same peer state; since that overload forces,
		// any link registered meanwhile is replaced and a fresh offer is sent.
		if (e.getRetry()) {
			this.link(e.getLink().getPeerId(), e.getLink().getPeerState());
		}
	}

	private void processOnLinkReceiveRTP(LinkReceiveRTPArgs e) throws Exception {
		try {
			this.raiseLinkReceiveRTP(e);
		} catch (Exception exReceiveRTP) {
			Log.error("Could not raise link-received RTP packets.", exReceiveRTP);
		}
	}

	private void processOnLinkReceiveRTCP(LinkReceiveRTCPArgs e) throws Exception {
		try {
			this.raiseLinkReceiveRTCP(e);
		} catch (Exception exReceiveRTCP) {
			Log.error("Could not raise link-received RTCP packets.", exReceiveRTCP);
		}
	}

	private void processOnLinkReceiveSCTP(LinkReceiveSCTPArgs e) throws Exception {
		try {
			this.raiseLinkReceiveSCTP(e);
		} catch (Exception exReceiveSCTP) {
			Log.error("Could not raise link-received SCTP packets.", exReceiveSCTP);
		}
	}

	private void processOnLinkSendRTP(LinkSendRTPArgs e) throws Exception {
		try {
			this.raiseLinkSendRTP(e);
		} catch (Exception exSendRTP) {
			Log.error("Could not raise link-sent RTP packets.", exSendRTP);
		}
	}

	private void processOnLinkSendRTCP(LinkSendRTCPArgs e) throws Exception {
		try {
			this.raiseLinkSendRTCP(e);
		} catch (Exception exSendRTCP) {
			Log.error("Could not raise link-sent RTCP packets.", exSendRTCP);
		}
	}

	private void processOnLinkRemoteOfferAnswer(LinkOfferAnswerArgs e) throws Exception {
		try {
			this.raiseLinkRemoteOfferAnswer(e);
		} catch (Exception exRemoteOfferAnswer) {
			Log.error("Could not raise link remote offer/answer.", exRemoteOfferAnswer);
		}
	}

	private void processOnLinkCandidate(LinkCandidateArgs e) throws Exception {
		try {
			this.raiseLinkCandidate(e);
		} catch (Exception exOnCandidate) {
			Log.error("Could not raise link candidate.", exOnCandidate);
		}
	}

	private void processOnLinkRemoteCandidate(LinkCandidateArgs e) throws Exception {
		try {
			this.raiseLinkRemoteCandidate(e);
		} catch (Exception exRemoteCandidate) {
			Log.error("Could not raise link remote candidate.", exRemoteCandidate);
		}
	}

	/**
	 * Arbitrates teardown against the peer's timeout. Any timer is removed and, except on the
	 * timeout path, stopped; if that stop() returns false, the call returns true without dropping
	 * and leaves teardown to the timer callback. With timedOut set, the timer is not stopped and
	 * the drop always proceeds.
	 */
	private boolean dropLink(String peerId, Exception ex, String message, boolean timedOut, boolean force, boolean disambiguated, boolean dead, boolean relayFailed, boolean newOffer) throws Exception {
		TimeoutTimer timeoutTimer = this.getTimeoutTimer(peerId);
		if (timeoutTimer != null) {
			this.removeTimeoutTimer(peerId);
			if (!timedOut && !timeoutTimer.stop()) {
				return true;
			}

			return this.performDropLink(peerId, ex, message, timedOut, force, disambiguated, dead, relayFailed, newOffer);
		}
		return this.performDropLink(peerId, ex, message, timedOut, force, disambiguated, dead, relayFailed, newOffer);
	}

	/**
	 * The link is removed from _links before down is raised, so down handlers already see the peer
	 * as unlinked. force skips raising down and closing, for links that reported down themselves;
	 * events are detached either way. Returns false only when the peer has no link.
	 */
	private boolean performDropLink(String peerId, Exception ex, String message, boolean timedOut, boolean force, boolean disambiguated, boolean dead, boolean relayFailed, boolean newOffer) throws Exception {
		Link link = this.getLink(peerId);

		if (link == null) {
			return false;
		}

		synchronized (_linksLock) {
			HashMapExtensions.<String, Link>remove(_links, peerId);
		}

		if (!force) {
			link.raiseDown(ex, message, timedOut, disambiguated, dead, relayFailed, newOffer);
		}

		this.detachEvents(link);

		if (!force) {
			link.close(new CloseArgs(message));
		}
		return true;
	}

	/**
	 * Accept and create failures tear the link down as an ordinary drop, which raises down and
	 * closes it.
	 */
	private void onAcceptFailure(AcceptFailureArgs e) throws Exception {
		this.dropLink(e.getLink().getPeerId(), e.getException(), "Accept failed.", false, false, false, false, false, false);
	}

	private void createAndSendAnswer(Link link) throws Exception {
		this.createAndSend(link, false);
	}

	/**
	 * Any exception from raiseLinkOfferAnswer is logged, so a successful create never fails the
	 * link afterwards.
	 */
	private void onCreateSuccess(CreateSuccessArgs e) throws Exception {
		try {
			this.raiseLinkOfferAnswer(e.getLink(), e.getOfferAnswer());
		} catch (Exception ex) {
			Log.error("Could not raise created offer/answer.", ex);
		}
	}

	private void onCreateFailure(CreateFailureArgs e) throws Exception {
		this.dropLink(e.getLink().getPeerId(), e.getException(), "Create failed.", false, false, false, false, false, false);
	}

	private void createAndSendOffer(Link link) throws Exception {
		this.createAndSend(link, true);
	}

	/**
	 * The created offer or answer first goes to the signal provider with the link's peer ID and
	 * state, and then OnLinkOfferAnswer is raised. Each step has its own try, so a failing
	 * provider does not stop the event. An exception not marked handled is rethrown asynchronously
	 * through AsyncException.
	 */
	private void raiseLinkOfferAnswer(Link link, OfferAnswer offerAnswer) throws Exception {
		if (this.getSignalProvider() != null) {
			try {
				SendOfferAnswerArgs sendOfferAnswerArgs = new SendOfferAnswerArgs();
				sendOfferAnswerArgs.setOfferAnswer(offerAnswer);
				sendOfferAnswerArgs.setPeerId(link.getPeerId());
				sendOfferAnswerArgs.setPeerState(link.getPeerState());
				this.getSignalProvider().sendOfferAnswer(sendOfferAnswerArgs);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "SignalProvider -> SendOfferAnswer");
				}
			}
		}

		if (_onLinkOfferAnswer != null) {
			try {
				LinkOfferAnswerArgs args = new LinkOfferAnswerArgs();
				args.setConference(this);
				args.setLink(link);
				args.setOfferAnswer(offerAnswer);
				args.setDynamicProperties(super.getDynamicProperties());
				_onLinkOfferAnswer.invoke(args);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Conference -> OnLinkOfferAnswer");
				}
			}
		}
	}

	/**
	 * Local candidates follow the same order: first forwarded to the provider, then the link's own
	 * args are stamped and raised to OnLinkCandidate.
	 */
	private void raiseLinkCandidate(LinkCandidateArgs e) throws Exception {
		if (this.getSignalProvider() != null) {
			try {
				SendCandidateArgs sendCandidateArgs = new SendCandidateArgs();
				sendCandidateArgs.setCandidate(e.getCandidate());
				sendCandidateArgs.setPeerId(e.getLink().getPeerId());
				sendCandidateArgs.setPeerState(e.getLink().getPeerState());
				this.getSignalProvider().sendCandidate(sendCandidateArgs);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "SignalProvider -> SendOfferAnswer");
				}
			}
		}

		e.setConference(this);
		e.setDynamicProperties(super.getDynamicProperties());
		if (_onLinkCandidate != null) {
			try {
				_onLinkCandidate.invoke(e);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Conference -> OnLinkCandidate");
				}
			}
		}
	}

	/**
	 * Each raise method stamps the args with this conference and its dynamic properties before
	 * invoking, so subscribers see both. Exceptions go to raiseUnhandledException and are rethrown
	 * asynchronously only if no handler marks them handled.
	 */
	private void raiseLinkRemoteOfferAnswer(LinkOfferAnswerArgs e) throws Exception {
		e.setConference(this);
		e.setDynamicProperties(super.getDynamicProperties());
		if (_onLinkRemoteOfferAnswer != null) {
			try {
				_onLinkRemoteOfferAnswer.invoke(e);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Conference -> OnLinkRemoteOfferAnswer");
				}
			}
		}
	}

	private void raiseLinkRemoteCandidate(LinkCandidateArgs e) throws Exception {
		e.setConference(this);
		e.setDynamicProperties(super.getDynamicProperties());
		if (_onLinkRemoteCandidate != null) {
			try {
				_onLinkRemoteCandidate.invoke(e);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Conference -> OnLinkRemoteCandidate");
				}
			}
		}
	}

	private void raiseLinkLocalAddresses(LinkLocalAddressesArgs e) throws Exception {
		e.setConference(this);
		e.setDynamicProperties(super.getDynamicProperties());
		if (_onLinkLocalAddresses != null) {
			try {
				_onLinkLocalAddresses.invoke(e);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Conference -> OnLinkLocalAddresses");
				}
			}
		}
	}

	private void raiseLinkInit(LinkInitArgs e) throws Exception {
		e.setConference(this);
		e.setDynamicProperties(super.getDynamicProperties());
		if (_onLinkInit != null) {
			try {
				_onLinkInit.invoke(e);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Conference -> OnLinkInit");
				}
			}
		}
	}

	/**
	 * Reached only from processOnLinkUp, after the peer's timer was stopped in time.
	 */
	private void raiseLinkUp(LinkUpArgs e) throws Exception {
		e.setConference(this);
		e.setDynamicProperties(super.getDynamicProperties());
		if (_onLinkUp != null) {
			try {
				_onLinkUp.invoke(e);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Conference -> OnLinkUp");
				}
			}
		}
	}

	private void raiseLinkDown(LinkDownArgs e) throws Exception {
		e.setConference(this);
		e.setDynamicProperties(super.getDynamicProperties());
		if (_onLinkDown != null) {
			try {
				_onLinkDown.invoke(e);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Conference -> OnLinkDown");
				}
			}
		}
	}

	private void raiseLinkReceiveRTP(LinkReceiveRTPArgs e) throws Exception {
		e.setConference(this);
		e.setDynamicProperties(super.getDynamicProperties());
		if (_onLinkReceiveRTP != null) {
			try {
				_onLinkReceiveRTP.invoke(e);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Conference -> OnLinkReceiveRTP");
				}
			}
		}
	}

	private void raiseLinkSendRTP(LinkSendRTPArgs e) throws Exception {
		e.setConference(this);
		e.setDynamicProperties(super.getDynamicProperties());
		if (_onLinkSendRTP != null) {
			try {
				_onLinkSendRTP.invoke(e);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Conference -> OnLinkSendRTP");
				}
			}
		}
	}

	private void raiseLinkReceiveRTCP(LinkReceiveRTCPArgs e) throws Exception {
		e.setConference(this);
		e.setDynamicProperties(super.getDynamicProperties());
		if (_onLinkReceiveRTCP != null) {
			try {
				_onLinkReceiveRTCP.invoke(e);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Conference -> OnLinkReceiveRTCP");
				}
			}
		}
	}

	private void raiseLinkSendRTCP(LinkSendRTCPArgs e) throws Exception {
		e.setConference(this);
		e.setDynamicProperties(super.getDynamicProperties());
		if (_onLinkSendRTCP != null) {
			try {
				_onLinkSendRTCP.invoke(e);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Conference -> OnLinkSendRTCP");
				}
			}
		}
	}

	private void raiseLinkReceiveSCTP(LinkReceiveSCTPArgs e) throws Exception {
		e.setConference(this);
		e.setDynamicProperties(super.getDynamicProperties());
		if (_onLinkReceiveSCTP != null) {
			try {
				_onLinkReceiveSCTP.invoke(e);
			} catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Conference -> OnLinkReceiveSCTP");
				}
			}
		}
	}

	/** 
	 * Passes an exception to the unhandled exception handlers.
	 * @return A value indicating whether a handler marked the exception as handled.
	 */
	private boolean raiseUnhandledException(Exception exception) throws Exception {
		// The delegate is read once, so a concurrent remove cannot null it between the check and
		// the invoke. The Handled flag is returned even if a handler threw; that exception is
		// itself rethrown asynchronously.
		SingleAction<UnhandledExceptionArgs> onUnhandledException = _onUnhandledException;
		if (onUnhandledException != null) {
			UnhandledExceptionArgs args = new UnhandledExceptionArgs();
			args.setException(exception);
			try {
				onUnhandledException.invoke(args);
			} catch (Exception ex) {
				AsyncException.asyncThrow(ex, "Conference -> OnUnhandledException");
			}
			return args.getHandled();
		}
		return false;
	}

	/**
	 * The timer's callback receives the link itself as the timed object, which
	 * timerTimeoutCallback casts back. An existing timer for the peer is stopped and replaced, so
	 * only the newest offer/answer attempt can time out the link.
	 */
	private TimeoutTimer addTimeoutTimer(Link link) throws Exception {
		final Conference conference = this;
		TimeoutTimer timer = new TimeoutTimer(new SingleAction<Object>() { public void invoke(Object timedObject) { try { conference.timerTimeoutCallback(timedObject); } catch (Exception ex) { } } }, link);
		synchronized (_timeoutTimersLock) {
			if (_timeoutTimers.containsKey(link.getPeerId())) {
				HashMapExtensions.getItem(_timeoutTimers).get(link.getPeerId()).stop();
				HashMapExtensions.<String, TimeoutTimer>remove(_timeoutTimers, link.getPeerId());
			}
			HashMapExtensions.<String, TimeoutTimer>getItem(_timeoutTimers).put(link.getPeerId(), timer);
			return timer;
		}
	}

	/**
	 * Returns whether an entry existed for the peer.
	 */
	private boolean removeTimeoutTimer(String peerId) {
		synchronized (_timeoutTimersLock) {
			return HashMapExtensions.<String, TimeoutTimer>remove(_timeoutTimers, peerId);
		}
	}

	/**
	 * Same tryGetValue pattern as getLink; returns null when the peer has no pending timer.
	 */
	private TimeoutTimer getTimeoutTimer(String peerId) {
		synchronized (_timeoutTimersLock) {
			TimeoutTimer timeoutTimer = null;
			Holder<TimeoutTimer> timeoutTimerTempHolder00 = new Holder<TimeoutTimer>(timeoutTimer);
			if (!HashMapExtensions.<String, TimeoutTimer>tryGetValue(_timeoutTimers, peerId, timeoutTimerTempHolder00)) {
			timeoutTimer = timeoutTimerTempHolder00.getValue();
                timeoutTimerTempHolder00.setValue(null);
				timeoutTimer = null;
			} else {
			timeoutTimer = timeoutTimerTempHolder00.getValue();
                timeoutTimerTempHolder00.setValue(null);
			}
			return timeoutTimer;
		}
	}

	/**
	 * Builds one message from the reachability checks. For example, an unreached peer with no
	 * servers configured gives the base timeout sentence, then the SDP sentence, then the
	 * no-server sentence. The offer/answer and candidate checks only log. The link is then dropped
	 * with timedOut set, which dropLink lets through without stopping the timer.
	 */
	private void timerTimeoutCallback(Object timedObject) throws Exception {
		Link link = (Link)timedObject;
		String message = "Link timed out before a connection could be made.";
		// hasServers decides whether an unreached server is reported as unreachable or as never
		// configured.
		boolean hasServers = (super.getServerAddresses() != null && ArrayExtensions.getLength(super.getServerAddresses()) > 0);

		// log
		if (!link.getReachedPeer()) {
			Log.warn("No SDP messages were received from the signalling server (the peer could not be reached).");
			message = StringExtensions.format("{0} {1}", message, "No SDP messages were received from the signalling server (the peer could not be reached).");
		}
		if (!link.getReachedServer()) {
			if (hasServers) {
				Log.warn("No responses were received from the STUN/TURN server (the server could not be reached).");
				message = StringExtensions.format("{0} {1}", message, "No responses were received from the STUN/TURN server (the server could not be reached).");
			} else {
				Log.warn("A STUN/TURN server was not provided - make sure this device has a publicly-accessible IP address.");
				message = StringExtensions.format("{0} {1}", message, "A STUN/TURN server was not provided - make sure this device has a publicly-accessible IP address.");
			}
		}
		if (link.getLocalOfferAnswer() == null) {
			Log.error("A local offer/answer was not created!");
		}
		if (link.getRemoteOfferAnswer() == null) {
			Log.error("A remote offer/answer was not received!");
		}
		// Zero candidates is checked first, because onlyPrivateCandidateTypes returns true for an
		// empty array. An error is logged when every candidate is private both by type and by
		// address; a warning when all are private by type but at least one address falls outside
		// the prefixes.
		if (ArrayExtensions.getLength(link.getAllLocalCandidates()) == 0) {
			Log.error("No local candidates were created!");
		} else if (this.onlyPrivateCandidateTypes(link.getAllLocalCandidateTypes())) {
			if (this.onlyPrivateCandidates(link.getAllLocalCandidates())) {
				Log.error("All local candidates were in the private IP range.");
			} else {
				Log.warn("All local candidates were private.");
			}
		}
		if (ArrayExtensions.getLength(link.getAllRemoteCandidates()) == 0) {
			Log.error("No remote candidates were received!");
		} else if (this.onlyPrivateCandidateTypes(link.getAllRemoteCandidateTypes())) {
			if (this.onlyPrivateCandidates(link.getAllRemoteCandidates())) {
				Log.error("All remote candidates were in the private IP range.");
			} else {
				Log.warn("All remote candidates were private.");
			}
		}

		// drop link
		this.dropLink(link.getPeerId(), new Exception(message), "Link timed out.", true, false, false, false, false, false);
	}

	/**
	 * True for an empty array; returns false at the first type other than Private.
	 */
	private boolean onlyPrivateCandidateTypes(CandidateType[] types) {
		for (CandidateType type : types) {
			if (!Global.equals(type, CandidateType.Private)) {
				return false;
			}
		}
		return true;
	}

	private boolean onlyPrivateCandidates(Candidate[] candidates) {
		for (Candidate candidate : candidates) {
			// The type is checked first, so the SDP string is only parsed for Private-type
			// candidates.
			if (!Global.equals(candidate.getType(), CandidateType.Private)) {
				return false;
			}

			String ipAddress = StringExtensions.toLower(StringExtensions.split(candidate.getSdpCandidateAttribute().substring(StringExtensions.indexOf(candidate.getSdpCandidateAttribute(), "candidate:") + StringExtensions.getLength("candidate:")), new char[] { ' ' })[4]);
			if (!this.isPrivate(ipAddress)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The provider handlers forward received data to the public receive methods, exactly as an
	 * application would call them.
	 */
	private void processReceivedOfferAnswer(ReceiveOfferAnswerArgs e) throws Exception {
		this.receiveOfferAnswer(e.getOfferAnswer(), e.getPeerId(), e.getPeerState());
	}

	private void processReceivedCandidate(ReceiveCandidateArgs e) throws Exception {
		this.receiveCandidate(e.getCandidate(), e.getPeerId());
	}

	/** 
	 * Adds a link that was created using the provided offer/answer.
	 * @param peerOfferAnswer The remote peer's offer or answer used to establish this link.
	 * @param peerId The ID of the remote peer.
	 * @param peerState The state of the peer.
	 * @return A value indicating whether the link request will be attempted.
	 */
	public boolean receiveOfferAnswer(OfferAnswer peerOfferAnswer, String peerId, Object peerState) throws Exception {
		// Offers and answers take different paths. An offer replaces or competes with any existing
		// link and creates a new answering link; an answer must match an existing link and is
		// simply accepted. A null peer ID throws before anything changes.
		if (peerId == null) {
			throw new Exception("Peer ID cannot be null.");
		}

		// Held for the whole decision, so a local link call cannot interleave between the lookup
		// and the drop or create.
		synchronized (_linksLock) {
			Link link = this.getLink(peerId);

			if (peerOfferAnswer.getIsOffer()) {
				if (link != null) {
					// An opened link that receives an offer is dropped with newOffer set, and the
					// link is then rebuilt as the answerer.
					if (link.getIsOpened()) {
						this.dropLink(peerId, new Exception("Peer is offering new link."), "Peer is offering new link.", false, false, false, false, false, true);
					} else {
						// Competing offers on a link that is not yet open: if the local
						// tie-breaker compares greater, the remote offer is ignored and false is
						// returned. Otherwise, including when the remote has no tie-breaker, the
						// local link is dropped as disambiguated and this side answers.
						if (peerOfferAnswer.getTieBreaker() != null) {
							int comparison = link.getTieBreaker().compareTo(peerOfferAnswer.getTieBreaker());
							if (comparison > 0) {
								Log.debug("Competing offer detected/ignored. Other side will switch to answering role.");
								return false;
							}
						}

						this.dropLink(peerId, new Exception("Competing offer detected. Switching to answering role."), "Competing offer detected. Switching to answering role.", false, false, true, false, false, false);
					}
				}

				// The remote offer rides through cacheLink as the state, so
				// receiveOfferAnswerCacheLinkCallback can accept it after initialization.
				final Conference conference = this;
				this.cacheLink(peerId, peerState, new DoubleAction<Link, Object>() {
					public void invoke(Link localLink, Object state) {
						try {conference.receiveOfferAnswerCacheLinkCallback(localLink, state); } catch (Exception eInvoke) { }
					}
				}, peerOfferAnswer);
			} else {
				// An answer with no registered link, because the link was never created, was
				// dropped or is still initializing, is logged and rejected with false.
				if (link == null) {
					Log.warn("Answer received, but no link exists!");
					return false;
				}

				// No success callback is given, because accepting the answer completes the
				// exchange; a failure still drops the link through onAcceptFailure.
				this.accept(link, peerOfferAnswer, null);
			}
			return true;
		}
	}

	/** 
	 * Adds a link that was created using the provided offer/answer.
	 * @param peerOfferAnswer The remote peer's offer or answer used to establish this link.
	 * @param peerId The ID of the remote peer.
	 */
	public void receiveOfferAnswer(OfferAnswer peerOfferAnswer, String peerId) throws Exception {
		this.receiveOfferAnswer(peerOfferAnswer, peerId, null);
	}

	/** 
	 * Adds an ICE candidate for a link that is being established.
	 * @param peerCandidate The remote peer's candidate used to establish this link.
	 * @param peerId The ID of the remote peer.
	 */
	public void receiveCandidate(Candidate peerCandidate, String peerId) throws Exception {
		// Candidates for a peer without an initialized link are buffered per peer ID and replayed
		// by onLinkInitialize; all others go straight to the link.
		if (peerId == null) {
			throw new Exception("Peer ID cannot be null.");
		}

		Link link = this.getLink(peerId);
		if (link == null) {
			// The lookup-or-create runs under _earlyCandidatesLock, so two early candidates for
			// the same peer land in one list.
			synchronized (_earlyCandidatesLock) {
				ArrayList<Candidate> earlyCandidates = null;
				Holder<ArrayList<Candidate>> earlyCandidatesTempHolder00 = new Holder<ArrayList<Candidate>>(earlyCandidates);
				boolean blnTempHolder00 = HashMapExtensions.<String, ArrayList<Candidate>>tryGetValue(_earlyCandidates, peerId, earlyCandidatesTempHolder00);
				earlyCandidates = earlyCandidatesTempHolder00.getValue();
                earlyCandidatesTempHolder00.setValue(null);
				if (!(blnTempHolder00)) {
					earlyCandidates = new ArrayList<Candidate>();
					HashMapExtensions.<String, ArrayList<Candidate>>getItem(_earlyCandidates).put(peerId, earlyCandidates);
				}

				earlyCandidates.add(peerCandidate);
			}
			Log.debug("Candidate cached for future link that does not yet exist.");
		} else {
			link.addRemoteCandidate(peerCandidate);
		}
	}
}

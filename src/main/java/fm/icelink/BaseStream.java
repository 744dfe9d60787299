/*
 * Holds a stream's type and protocol, which are set at construction, plus changeable direction,
 * RTP/RTCP multiplexing and DTLS-offer flags. Callers can subscribe handlers to link lifecycle and
 * packet-receive events. Each add/remove pair folds handlers into one combined delegate per event
 * through fm.Delegate. The package-level raise methods build or forward event arguments and invoke
 * that delegate. Any exception a handler throws goes to raiseUnhandledException and is rethrown
 * asynchronously, labelled with the event name, unless an unhandled-exception handler marks it
 * handled.
 */
package fm.icelink;

import fm.ArrayExtensions;

/**
 * Represents the base network stream.
 */
public abstract class BaseStream extends fm.Dynamic {

	/**
	 * Fires when a stream link goes down.
	 */
	private fm.SingleAction<StreamLinkDownArgs> _onLinkDown;

	/**
	 * Returns the handler it was given, so the caller can keep that reference and later pass it to
	 * the matching remove method.
	 */
	public fm.SingleAction<StreamLinkDownArgs> addOnLinkDown(fm.SingleAction<StreamLinkDownArgs> value) {
		_onLinkDown = (fm.SingleAction<StreamLinkDownArgs>)fm.Delegate.combine(_onLinkDown, value);
		return value;
	}

	/**
	 * Fires when a stream link is initialized.
	 */
	private fm.SingleAction<StreamLinkInitArgs> _onLinkInit;

	public fm.SingleAction<StreamLinkInitArgs> addOnLinkInit(fm.SingleAction<StreamLinkInitArgs> value) {
		_onLinkInit = (fm.SingleAction<StreamLinkInitArgs>)fm.Delegate.combine(_onLinkInit, value);
		return value;
	}

	/**
	 * Fires when a stream link receives an RTCP message.
	 */
	private fm.SingleAction<StreamLinkReceiveRTCPArgs> _onLinkReceiveRTCP;

	public fm.SingleAction<StreamLinkReceiveRTCPArgs> addOnLinkReceiveRTCP(fm.SingleAction<StreamLinkReceiveRTCPArgs> value) {
		_onLinkReceiveRTCP = (fm.SingleAction<StreamLinkReceiveRTCPArgs>)fm.Delegate.combine(_onLinkReceiveRTCP, value);
		return value;
	}

	/**
	 * Fires when a stream link receives an RTP packet.
	 */
	private fm.SingleAction<StreamLinkReceiveRTPArgs> _onLinkReceiveRTP;

	public fm.SingleAction<StreamLinkReceiveRTPArgs> addOnLinkReceiveRTP(fm.SingleAction<StreamLinkReceiveRTPArgs> value) {
		_onLinkReceiveRTP = (fm.SingleAction<StreamLinkReceiveRTPArgs>)fm.Delegate.combine(_onLinkReceiveRTP, value);
		return value;
	}

	/**
	 * Fires when a stream link receives an SCTP packet.
	 */
	private fm.SingleAction<StreamLinkReceiveSCTPArgs> _onLinkReceiveSCTP;

	public fm.SingleAction<StreamLinkReceiveSCTPArgs> addOnLinkReceiveSCTP(fm.SingleAction<StreamLinkReceiveSCTPArgs> value) {
		_onLinkReceiveSCTP = (fm.SingleAction<StreamLinkReceiveSCTPArgs>)fm.Delegate.combine(_onLinkReceiveSCTP, value);
		return value;
	}

	/**
	 * Fires when a stream link comes up.
	 */
	private fm.SingleAction<StreamLinkUpArgs> _onLinkUp;

	public fm.SingleAction<StreamLinkUpArgs> addOnLinkUp(fm.SingleAction<StreamLinkUpArgs> value) {
		_onLinkUp = (fm.SingleAction<StreamLinkUpArgs>)fm.Delegate.combine(_onLinkUp, value);
		return value;
	}

	/**
	 * Fires when a stream event handler throws an exception.
	 */
	private fm.SingleAction<UnhandledExceptionArgs> _onUnhandledException;

	public fm.SingleAction<UnhandledExceptionArgs> addOnUnhandledException(fm.SingleAction<UnhandledExceptionArgs> value) {
		_onUnhandledException = (fm.SingleAction<UnhandledExceptionArgs>)fm.Delegate.combine(_onUnhandledException, value);
		return value;
	}

	/**
	 * Initializes a new instance of the Stream class.
	 * @param type The stream type.
	 * @param protocol The stream protocol.
	 */
	public BaseStream(StreamType type, StreamProtocol protocol) {
		// The type and protocol setters are package-private, so code outside the package can only
		// fix these values here.
		this.setType(type);
		this.setProtocol(protocol);
	}

	private fm.icelink.Direction _direction;

	/**
	 * Gets or sets the direction of the stream.
	 */
	public fm.icelink.Direction getDirection() {
		return _direction;
	}

	private boolean _multiplexRtpRtcp;

	/**
	 * Gets or sets a value indicating whether RTP and RTCP should be multiplexed over a single port.
	 */
	public boolean getMultiplexRtpRtcp() {
		return _multiplexRtpRtcp;
	}

	private boolean _offerDtls;

	/**
	 * Gets or sets a value indicating whether to offer DTLS for an SRTP key exchange.
	 */
	public boolean getOfferDtls() {
		return _offerDtls;
	}

	private fm.icelink.StreamProtocol _protocol;

	/**
	 * Gets the stream protocol.
	 */
	public fm.icelink.StreamProtocol getProtocol() {
		return _protocol;
	}

	private fm.icelink.StreamType _type;

	/**
	 * Gets the stream type.
	 */
	public fm.icelink.StreamType getType() {
		return _type;
	}

	void raiseDown(LinkDownArgs baseArgs, int streamIndex, int negotiatedStreamIndex) throws Exception {
		// The field is read into a local once, so the null check and the invoke use the same
		// delegate even if handlers are added or removed in between.
		fm.SingleAction<StreamLinkDownArgs> action = _onLinkDown;
		if (action != null) {
			try {
				StreamLinkDownArgs args = new StreamLinkDownArgs();
				// The cast assumes this instance is a Stream. If it is not, the ClassCastException
				// is thrown inside the try and is routed through raiseUnhandledException like a
				// handler failure.
				args.setStream((Stream)(Object)this);
				args.setStreamIndex(streamIndex);
				args.setConference(baseArgs.getConference());
				args.setLink(baseArgs.getLink());
				args.setTimedOut(baseArgs.getTimedOut());
				args.setIsSwitchingRoles(baseArgs.getIsSwitchingRoles());
				args.setDeadStreamDetected(baseArgs.getDeadStreamDetected());
				args.setRelayFailureDetected(baseArgs.getRelayFailureDetected());
				args.setNewOfferReceived(baseArgs.getNewOfferReceived());
				// Handlers receive the stream's dynamic properties from fm.Dynamic along with the
				// link details taken from baseArgs.
				args.setDynamicProperties(super.getDynamicProperties());
				args.setException(baseArgs.getException());
				action.invoke(args);
			}
			catch (Exception ex) {
				// False means either no unhandled-exception handler is subscribed or none set
				// Handled, so the error is rethrown asynchronously instead of being dropped.
				if (!this.raiseUnhandledException(ex)) {
					fm.AsyncException.asyncThrow(ex, "Stream -> OnLinkDown");
				}
			}
		}
	}

	/**
	 * Follows the same pattern as raiseDown, but from baseArgs it carries only the conference,
	 * link and initiator flag.
	 */
	void raiseInit(LinkInitArgs baseArgs, int streamIndex, int negotiatedStreamIndex) throws Exception {
		fm.SingleAction<StreamLinkInitArgs> action = _onLinkInit;
		if (action != null) {
			try {
				StreamLinkInitArgs args = new StreamLinkInitArgs();
				args.setStream((Stream)(Object)this);
				args.setStreamIndex(streamIndex);
				args.setConference(baseArgs.getConference());
				args.setLink(baseArgs.getLink());
				args.setDynamicProperties(super.getDynamicProperties());
				args.setInitiator(baseArgs.getInitiator());
				action.invoke(args);
			}
			catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					fm.AsyncException.asyncThrow(ex, "Stream -> OnLinkInit");
				}
			}
		}
	}

	/**
	 * Receive events pass the caller-built args straight through, so every field handlers see is
	 * whatever the caller set.
	 */
	void raiseReceiveRTCP(StreamLinkReceiveRTCPArgs args) throws Exception {
		fm.SingleAction<StreamLinkReceiveRTCPArgs> action = _onLinkReceiveRTCP;
		if (action != null) {
			try {
				action.invoke(args);
			}
			catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					fm.AsyncException.asyncThrow(ex, "Stream -> OnLinkReceiveRTCP");
				}
			}
		}
	}

	void raiseReceiveRTP(StreamLinkReceiveRTPArgs args) throws Exception {
		fm.SingleAction<StreamLinkReceiveRTPArgs> action = _onLinkReceiveRTP;
		if (action != null) {
			try {
				action.invoke(args);
			}
			catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					fm.AsyncException.asyncThrow(ex, "Stream -> OnLinkReceiveRTP");
				}
			}
		}
	}

	void raiseReceiveSCTP(StreamLinkReceiveSCTPArgs args) throws Exception {
		fm.SingleAction<StreamLinkReceiveSCTPArgs> action = _onLinkReceiveSCTP;
		if (action != null) {
			try {
				action.invoke(args);
			}
			catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					fm.AsyncException.asyncThrow(ex, "Stream -> OnLinkReceiveSCTP");
				}
			}
		}
	}

	/**
	 * Returns the Handled flag left on the args, or false when no handler is subscribed. If the
	 * unhandled-exception handler itself throws, that error is rethrown asynchronously instead of
	 * re-entering this method. The flag is still read afterwards, so it holds whatever the handler
	 * set before failing.
	 */
	boolean raiseUnhandledException(Exception ex) throws Exception {
		fm.SingleAction<UnhandledExceptionArgs> action = _onUnhandledException;
		if (action != null) {
			UnhandledExceptionArgs args = new UnhandledExceptionArgs();
			args.setException(ex);
			try {
				action.invoke(args);
			}
			catch (Exception ex2) {
				fm.AsyncException.asyncThrow(ex2, "Stream -> OnUnhandledException");
			}
			return args.getHandled();
		}
		return false;
	}

	void raiseUp(LinkUpArgs baseArgs, int streamIndex, int negotiatedStreamIndex) throws Exception {
		fm.SingleAction<StreamLinkUpArgs> action = _onLinkUp;
		if (action != null) {
			try {
				// The array is fetched once, so the null check, the length check and the indexing
				// all use the same array.
				Stream[] baseNegotiatedStreams = baseArgs.getNegotiatedStreams();
				StreamLinkUpArgs args = new StreamLinkUpArgs();
				args.setStream((Stream)(Object)this);
				args.setStreamIndex(streamIndex);
				args.setConference(baseArgs.getConference());
				args.setLink(baseArgs.getLink());
				args.setDynamicProperties(super.getDynamicProperties());
				args.setNegotiatedStreams(baseNegotiatedStreams);
				// Picks the negotiated stream at negotiatedStreamIndex, or null when there is no
				// array or the index is at or past its end. For example, with two negotiated
				// streams, index 1 gives the second stream and index 2 gives null.
				args.setNegotiatedStream((baseNegotiatedStreams == null || (negotiatedStreamIndex < ArrayExtensions.getLength(baseNegotiatedStreams)) == false) ? null : baseNegotiatedStreams[negotiatedStreamIndex]);
				action.invoke(args);
			}
			catch (Exception ex) {
				if (!this.raiseUnhandledException(ex)) {
					fm.AsyncException.asyncThrow(ex, "Stream -> OnLinkUp");
				}
			}
		}
	}

	/**
	 * Removal only takes effect for the same handler reference that was passed to, and returned
	 * by, addOnLinkDown.
	 */
	public void removeOnLinkDown(fm.SingleAction<StreamLinkDownArgs> value) {
		_onLinkDown = (fm.SingleAction<StreamLinkDownArgs>)fm.Delegate.remove(_onLinkDown, value);
	}

	public void removeOnLinkInit(fm.SingleAction<StreamLinkInitArgs> value) {
		_onLinkInit = (fm.SingleAction<StreamLinkInitArgs>)fm.Delegate.remove(_onLinkInit, value);
	}

	public void removeOnLinkReceiveRTCP(fm.SingleAction<StreamLinkReceiveRTCPArgs> value) {
		_onLinkReceiveRTCP = (fm.SingleAction<StreamLinkReceiveRTCPArgs>)fm.Delegate.remove(_onLinkReceiveRTCP, value);
	}

	public void removeOnLinkReceiveRTP(fm.SingleAction<StreamLinkReceiveRTPArgs> value) {
		_onLinkReceiveRTP = (fm.SingleAction<StreamLinkReceiveRTPArgs>)fm.Delegate.remove(_onLinkReceiveRTP, value);
	}

	public void removeOnLinkReceiveSCTP(fm.SingleAction<StreamLinkReceiveSCTPArgs> value) {
		_onLinkReceiveSCTP = (fm.SingleAction<StreamLinkReceiveSCTPArgs>)fm.Delegate.remove(_onLinkReceiveSCTP, value);
	}

	public void removeOnLinkUp(fm.SingleAction<StreamLinkUpArgs> value) {
		_onLinkUp = (fm.SingleAction<StreamLinkUpArgs>)fm.Delegate.remove(_onLinkUp, value);
	}

	public void removeOnUnhandledException(fm.SingleAction<UnhandledExceptionArgs> value) {
		_onUnhandledException = (fm.SingleAction<UnhandledExceptionArgs>)fm.Delegate.remove(_onUnhandledException, value);
	}

	public void setDirection(fm.icelink.Direction value) {
		_direction = value;
	}

	public void setMultiplexRtpRtcp(boolean value) {
		_multiplexRtpRtcp = value;
	}

	public void setOfferDtls(boolean value) {
		_offerDtls = value;
	}

	void setProtocol(fm.icelink.StreamProtocol value) {
		_protocol = value;
	}

	void setType(fm.icelink.StreamType value) {
		_type = value;
	}

}

/*
 * Bridges an ActionScript native-extension context to a single Link. The constructor subscribes to
 * Link events and forwards each one as an asynchronous status event, with the event name as the
 * code and a JSON or pipe-separated string as the level. ActionScript calls back through the named
 * functions that getFunctions returns. Each one decodes its FREObject arguments, calls the
 * matching Link method, and logs any failure instead of throwing it. Received RTP and RTCP packets
 * take two steps: the handler queues the args and dispatches an empty event, and ActionScript must
 * then call receiveRTP or receiveRTCP to pop them in arrival order.
 */
package fm.icelink;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.EmptyAction;
import fm.Log;
import fm.SingleAction;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Adobe AIR ActionScript 3 to Java Bridge */
public class AdobeLink extends FREContext {
	/**
	 * The one Link behind this context, created in the constructor and used by every inner
	 * function class.
	 */
	Link link;

	/**
	 * FIFO of received RTCP args. The onReceiveRTCP handler fills it and ReceiveRTCP drains it,
	 * and it is only touched while holding receiveRTCPArgsQueueLock.
	 */
	private Queue<LinkReceiveRTCPArgs> receiveRTCPArgsQueue = new LinkedList<LinkReceiveRTCPArgs>();
	private Queue<LinkReceiveRTPArgs> receiveRTPArgsQueue = new LinkedList<LinkReceiveRTPArgs>();
	/**
	 * RTP and RTCP each have their own lock, so pushing or popping one kind of packet never waits
	 * on the other.
	 */
	private Object receiveRTCPArgsQueueLock = new Object();
	private Object receiveRTPArgsQueueLock = new Object();

	public AdobeLink() throws Exception {
		// Registering here lets Log output reach ActionScript as "log" and "writeLine" status
		// events through this context; dispose unregisters it.
		AdobeLogProvider.addContext(this);

		link = new Link();
		// Alias captured by the anonymous handlers below, whose own "this" is the handler, not the
		// context.
		final AdobeLink context = this;

		link.addOnCandidate(new SingleAction<LinkCandidateArgs>() {
			public void invoke(final LinkCandidateArgs args) {
				// The level carries the local candidate serialized as JSON.
				context.dispatchStatusEventAsync("onCandidate", args.getCandidate().toJson());
			}
		});
		link.addOnDown(new SingleAction<LinkDownArgs>() {
			public void invoke(final LinkDownArgs args) {
				// The level is the exception message and the down reason joined by "|", so
				// ActionScript splits on the first "|" to separate them.
				context.dispatchStatusEventAsync("onDown", args.getException().getMessage() + "|" + args.getReason());
			}
		});
		link.addOnInit(new SingleAction<LinkInitArgs>() {
                        public void invoke(final LinkInitArgs args) {
                                // The initiator flag travels as the string "true" or "false",
                                // because status-event levels are strings.
                                context.dispatchStatusEventAsync("onInit", args.getInitiator() ? "true" : "false");
                        }
		});
		link.addOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>() {
			public void invoke(final LinkOfferAnswerArgs args) {
				context.dispatchStatusEventAsync("onOfferAnswer", args.getOfferAnswer().toJson());
			}
		});
		link.addOnReceiveRTCP(new SingleAction<LinkReceiveRTCPArgs>() {
			public void invoke(final LinkReceiveRTCPArgs args) {
				try {
					// The args are queued before the event is dispatched, so an entry is already
					// waiting when ActionScript reacts by calling receiveRTCP. Each event matches
					// exactly one queued entry, and the level is left empty because the data is
					// fetched by popping.
					pushReceiveRTCPArgs(args);
                                	context.dispatchStatusEventAsync("onReceiveRTCP", "");
				} catch (Exception e) {
					Log.error("Could not raise Link.onReceiveRTCP", e);
				}
			}
		});
		link.addOnReceiveRTP(new SingleAction<LinkReceiveRTPArgs>() {
			public void invoke(final LinkReceiveRTPArgs args) {
				try {
					// Same push-then-dispatch order as RTCP, so each onReceiveRTP event has
					// exactly one entry for a later receiveRTP call to pop.
					pushReceiveRTPArgs(args);
					context.dispatchStatusEventAsync("onReceiveRTP", "");
				} catch (Exception e) {
					Log.error("Could not raise Link.onReceiveRTP", e);
				}
			}
		});
		link.addOnUp(new SingleAction<LinkUpArgs>() {
                        public void invoke(final LinkUpArgs args) {
				// The level is a JSON array of the streams negotiated when the link came up.
				context.dispatchStatusEventAsync("onUp", Stream.toJsonMultiple(args.getNegotiatedStreams()));
                        }
		});
	}
	
	// AdobeLink Dispose
	public void dispose() {
		// Only unregisters from log forwarding; the Link itself is not closed here.
		AdobeLogProvider.removeContext(this);
	}
	
	// Map Functions
	public Map<String, FREFunction> getFunctions() {
	    // The keys are the function names ActionScript passes when calling into the extension.
	    // Each call to getFunctions builds new instances, so the send and close functions each get
	    // their own new executor.
	    Map<String, FREFunction> map = new HashMap<String, FREFunction>();
	    map.put("getSuppressPrivateCandidates", new GetSuppressPrivateCandidates());
	    map.put("setSuppressPrivateCandidates", new SetSuppressPrivateCandidates());
	    map.put("getSuppressPublicCandidates", new GetSuppressPublicCandidates());
	    map.put("setSuppressPublicCandidates", new SetSuppressPublicCandidates());
	    map.put("getSuppressRelayCandidates", new GetSuppressRelayCandidates());
	    map.put("setSuppressRelayCandidates", new SetSuppressRelayCandidates());
	    map.put("getRtpPortMin", new GetRtpPortMin());
	    map.put("setRtpPortMin", new SetRtpPortMin());
	    map.put("getRtpPortMax", new GetRtpPortMax());
	    map.put("setRtpPortMax", new SetRtpPortMax());
	    map.put("getRelayUsername", new GetRelayUsername());
	    map.put("setRelayUsername", new SetRelayUsername());
	    map.put("getRelayRealm", new GetRelayRealm());
	    map.put("setRelayRealm", new SetRelayRealm());
	    map.put("getRelayPassword", new GetRelayPassword());
	    map.put("setRelayPassword", new SetRelayPassword());
	    map.put("getCandidateMode", new GetCandidateMode());
	    map.put("setCandidateMode", new SetCandidateMode());
	    map.put("getEarlyCandidatesTimeout", new GetEarlyCandidatesTimeout());
	    map.put("setEarlyCandidatesTimeout", new SetEarlyCandidatesTimeout());
	    map.put("getServerAddresses", new GetServerAddresses());
	    map.put("setServerAddresses", new SetServerAddresses());
	    map.put("getStreams", new GetStreams());
	    map.put("setStreams", new SetStreams());
	    map.put("receiveRTCP", new ReceiveRTCP());
	    map.put("receiveRTP", new ReceiveRTP());
	    map.put("initializeInternal", new InitializeInternal());
	    map.put("createInternal", new CreateInternal());
	    map.put("acceptInternal", new AcceptInternal());
	    map.put("addRemoteCandidateInternal", new AddRemoteCandidateInternal());
	    map.put("closeInternal", new CloseInternal());
	    map.put("sendRTPInternal", new SendRTPInternal());
	    map.put("sendRTCPInternal", new SendRTCPInternal());
	    return map;
    }

	/**
	 * Called from Link receive callbacks; add never blocks because LinkedList is unbounded.
	 */
	private void pushReceiveRTCPArgs(final LinkReceiveRTCPArgs receiveRTCPArgs) {
		synchronized (receiveRTCPArgsQueueLock) {
			receiveRTCPArgsQueue.add(receiveRTCPArgs);
		}
	}

	private void pushReceiveRTPArgs(final LinkReceiveRTPArgs receiveRTPArgs) {
		synchronized (receiveRTPArgsQueueLock) {
			receiveRTPArgsQueue.add(receiveRTPArgs);
		}
	}

	private LinkReceiveRTCPArgs popReceiveRTCPArgs() {
		synchronized (receiveRTCPArgsQueueLock) {
			// Queue.remove throws NoSuchElementException when the queue is empty, so a receive
			// call with no pending event ends in the caller's catch, which logs it and returns
			// null.
			return receiveRTCPArgsQueue.remove();
		}
	}

	private LinkReceiveRTPArgs popReceiveRTPArgs() {
		synchronized (receiveRTPArgsQueueLock) {
			return receiveRTPArgsQueue.remove();
		}
	}

	class SendRTCPInternal implements FREFunction {
		/**
		 * A single-thread executor runs sends one at a time in the order ActionScript issued them,
		 * and keeps the network work off the calling thread.
		 */
		ExecutorService background = Executors.newSingleThreadExecutor();

		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// args[0] holds the raw bytes, which may contain several RTCP packets parsed
				// together; args[1] is the media index. A parse error is logged as "dispatch" and
				// nothing is queued.
				final RTCPPacket[] packets = RTCPPacket.parseBytes(AdobeUtil.toData(args[0]));
				final int mediaIndex = args[1].getAsInt();

				// Send RTCPs on a separate thread.
				background.execute(new Runnable() {
					public void run() {
						try {
							// Failures inside the background task are logged as "call", which
							// tells them apart from argument-parsing failures logged as
							// "dispatch".
							link.sendRTCPInternal(packets, mediaIndex);
						} catch (Exception e) {
							Log.error("Could not call Link.sendRTCPInternal.", e);
						}
					}
				});
			} catch (Exception e) {
				Log.error("Could not dispatch Link.sendRTCPInternal.", e);
			}
			return null;
		}
	}

	class SendRTPInternal implements FREFunction {
		ExecutorService background = Executors.newSingleThreadExecutor();

		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// The arguments are one RTP packet's bytes, the payload type and the media index,
				// all read on the calling thread before the task is queued.
				final RTPPacket packet = RTPPacket.parseBytes(AdobeUtil.toData(args[0]));
				final int payloadType = args[1].getAsInt();
				final int mediaIndex = args[2].getAsInt();
				
				// Send RTPs on a separate thread.
				background.execute(new Runnable() {
                                        public void run() {
                                                try {
                                                        link.sendRTPInternal(packet, payloadType, mediaIndex);
                                                } catch (Exception e) {
                                                        Log.error("Could not call Link.sendRTPInternal.", e);
                                                }
                                        }
                                });
			} catch (Exception e) {
				Log.error("Could not dispatch Link.sendRTPInternal.", e);
			}
			return null;
		}
	}

	
	class CloseInternal implements FREFunction {
		ExecutorService background = Executors.newSingleThreadExecutor();

		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// args[0] is the CloseArgs JSON and args[1] is the event code ActionScript waits
				// on to learn the close has finished.
				final CloseArgs closeArgs = CloseArgs.fromJson(args[0].getAsString());
				final String completeCode = args[1].getAsString();

				background.execute(new Runnable() {
                                        public void run() {
                                                try {
                                                	link.closeInternal(closeArgs, new SingleAction<Exception>() {                                               		
								public void invoke(final Exception e) {
									// One completion event serves both outcomes: the level is
									// empty on success and holds the exception message on failure.
									context.dispatchStatusEventAsync(completeCode, (e == null) ? "" : e.getMessage());
                                                		}
							});
                                                } catch (Exception e) {
                                                        Log.error("Could not call Link.closeInternal.", e);
                                                }
                                        }
                                });
			} catch (Exception e) {
				Log.error("Could not call Link.closeInternal.", e);
			}
			return null;
		}
	}

	
	class AddRemoteCandidateInternal implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// Runs synchronously on the calling thread. args[0] is a candidate JSON string, as
				// received from the remote peer's onCandidate event.
				Candidate candidate = Candidate.fromJson(args[0].getAsString());
				link.addRemoteCandidateInternal(candidate);
			} catch (Exception e) {
				Log.error("Could not call Link.addRemoteCandidateInternal.", e);
			}
			return null;
		}
	}

	class AcceptInternal implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// args[0] is the AcceptArgs JSON; args[1] and args[2] are the status codes
				// dispatched on success (empty level) and failure (exception message).
				AcceptArgs acceptArgs = AcceptArgs.fromJson(args[0].getAsString());
				final String successCode = args[1].getAsString();
				final String failureCode = args[2].getAsString();

				link.acceptInternal(acceptArgs, new EmptyAction() {
					public void invoke() {
						context.dispatchStatusEventAsync(successCode, "");
					}
				}, new SingleAction<Exception>() { 
					public void invoke(final Exception ex) {
						context.dispatchStatusEventAsync(failureCode, ex.getMessage());
					}
				});
			} catch (Exception e) {
				Log.error("Could not call Link.acceptInternal.", e);
			}
			return null;
		}
	}

	class CreateInternal implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				CreateArgs createArgs = CreateArgs.fromJson(args[0].getAsString());
				final String successCode = args[1].getAsString();
				final String failureCode = args[2].getAsString();
				
				// On success the generated offer or answer is sent back as JSON under successCode;
				// on failure the exception message goes under failureCode.
				link.createInternal(createArgs, new SingleAction<OfferAnswer>() {
					public void invoke(final OfferAnswer offerAnswer) {
						context.dispatchStatusEventAsync(successCode, offerAnswer.toJson());
					}					
				}, new SingleAction<Exception>() { 
					public void invoke(final Exception ex) {
						context.dispatchStatusEventAsync(failureCode, ex.getMessage());
					}
				});
			} catch (Exception e) {
				Log.error("Could not call Link.createInternal.", e);
			}
			return null;
		}
	}

	class InitializeInternal implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// The only argument is the event code dispatched with an empty level once the Link
				// finishes initializing.
				final String completeCode = args[0].getAsString();

				link.initializeInternal(new SingleAction<Link>() { 
					public void invoke(final Link link) {
						context.dispatchStatusEventAsync(completeCode, "");
					}
				});
			} catch (Exception e) {
				Log.error("Could not call Link.initializeInternal.", e);
			}
			return null;
		}

	}

	class ReceiveRTP implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// Pops the oldest pending RTP args. The packet bytes go back through the context's
				// ActionScript data, and the return value is the stream JSON and the stream-format
				// JSON joined by "|".
				LinkReceiveRTPArgs receiveRTPArgs = popReceiveRTPArgs();			
				context.setActionScriptData(AdobeUtil.fromData(receiveRTPArgs.getPacket().getBytes()));
				return FREObject.newObject(receiveRTPArgs.getStream().toJson() + "|" + receiveRTPArgs.getStreamFormat().toJson());
			} catch (Exception e) {
				Log.error("Could not call Link.receiveRTP.", e);
				return null;
			}
		}
	}
	
	class ReceiveRTCP implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				LinkReceiveRTCPArgs receiveRTCPArgs = popReceiveRTCPArgs();
				// All RTCP packets from one receive are packed into one byte buffer by
				// getBytesMultiple; the returned string is only the stream JSON.
				context.setActionScriptData(AdobeUtil.fromData(RTCPPacket.getBytesMultiple(receiveRTCPArgs.getPackets())));
				return FREObject.newObject(receiveRTCPArgs.getStream().toJson());
			} catch (Exception e) {
				Log.error("Could not call Link.receiveRTCP.", e);
				return null;
			}
		}
	}

	class SetStreams implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// args[0] is a JSON array of streams, decoded by Stream.fromJsonMultiple, the
				// inverse of the serializer GetStreams uses.
				link.setStreams(Stream.fromJsonMultiple(args[0].getAsString()));
			} catch (Exception e) {
				Log.error("Could not call Link.setStreams.", e);
			}
			return null;
		}
	}
	
	class GetStreams implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(Stream.toJsonMultiple(link.getStreams()));
			} catch (Exception e) {
				Log.error("Could not call Link.getStreams.", e);
				return null;
			}
		}
	}

	class SetServerAddresses implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// args[0] must be an ActionScript array, which is converted to a string array.
				link.setServerAddresses(AdobeUtil.toStrings((FREArray) args[0]));
			} catch (Exception e) {
				Log.error("Could not call Link.setServerAddresses.", e);
			}
			return null;
		}
	}

	class GetServerAddresses implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				return AdobeUtil.fromStrings(link.getServerAddresses());
			} catch (Exception e) {
				Log.error("Could not call Link.getServerAddresses.", e);
				return null;
			}
		}
	}

	class SetEarlyCandidatesTimeout implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				link.setEarlyCandidatesTimeout(args[0].getAsInt());
			} catch (Exception e) {
				Log.error("Could not call Link.setEarlyCandidatesTimeout.", e);
			}
			return null;
		}
	}

	class GetEarlyCandidatesTimeout implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(link.getEarlyCandidatesTimeout());
			} catch (Exception e) {
				Log.error("Could not call Link.getEarlyCandidatesTimeout.", e);
				return null;
			}
		}
	}

	class SetCandidateMode implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// The mode crosses the bridge as its assigned integer, and GetCandidateMode
				// returns the same integer, so both sides must agree on the numbering.
				link.setCandidateMode(CandidateMode.getByAssignedValue(args[0].getAsInt()));
			} catch (Exception e) {
				Log.error("Could not call Link.setCandidateMode.", e);
			}
			return null;
		}
	}

	class GetCandidateMode implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(link.getCandidateMode().getAssignedValue());
			} catch (Exception e) {
				Log.error("Could not call Link.getCandidateMode.", e);
				return null;
			}
		}
	}

	class SetRelayPassword implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// The ActionScript value is converted through AdobeUtil.toString, and
				// GetRelayPassword converts it back with AdobeUtil.fromString.
				link.setRelayPassword(AdobeUtil.toString((FREObject) args[0]));
			} catch (Exception e) {
				Log.error("Could not call Link.setRelayPassword.", e);
			}
			return null;
		}
	}

	class GetRelayPassword implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				return AdobeUtil.fromString(link.getRelayPassword());
			} catch (Exception e) {
				Log.error("Could not call Link.getRelayPassword.", e);
				return null;
			}
		}
	}

	class SetRelayRealm implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				link.setRelayRealm(AdobeUtil.toString((FREObject) args[0]));
			} catch (Exception e) {
				Log.error("Could not call Link.setRelayRealm.", e);
			}
			return null;
		}
	}

	class GetRelayRealm implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				return AdobeUtil.fromString(link.getRelayRealm());
			} catch (Exception e) {
				Log.error("Could not call Link.getRelayRealm.", e);
				return null;
			}
		}
	}

	class SetRelayUsername implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				link.setRelayUsername(AdobeUtil.toString((FREObject) args[0]));
			} catch (Exception e) {
				Log.error("Could not call Link.setRelayUsername.", e);
			}
			return null;
		}
	}

	class GetRelayUsername implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				return AdobeUtil.fromString(link.getRelayUsername());
			} catch (Exception e) {
				Log.error("Could not call Link.getRelayUsername.", e);
				return null;
			}
		}
	}

	class SetRtpPortMax implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// The upper RTP port bound is passed as a plain int, with no check against the
				// minimum here.
				link.setRtpPortMax(args[0].getAsInt());
			} catch (Exception e) {
				Log.error("Could not call Link.setRtpPortMax.", e);
			}
			return null;
		}
	}

	class GetRtpPortMax implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(link.getRtpPortMax());
			} catch (Exception e) {
				Log.error("Could not call Link.getRtpPortMax.", e);
				return null;
			}
		}
	}

	class SetRtpPortMin implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				link.setRtpPortMin(args[0].getAsInt());
			} catch (Exception e) {
				Log.error("Could not call Link.setRtpPortMin.", e);
			}
			return null;
		}
	}

	class GetRtpPortMin implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(link.getRtpPortMin());
			} catch (Exception e) {
				Log.error("Could not call Link.getRtpPortMin.", e);
				return null;
			}
		}
	}

	
	class SetSuppressRelayCandidates implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// The flag is read with getAsBool and passed straight to the Link, like the public
				// and private suppression setters below.
				link.setSuppressRelayCandidates(args[0].getAsBool());
			} catch (Exception e) {
				Log.error("Could not call Link.setSuppressRelayCandidates.", e);
			}
			return null;
		}
	}

	class GetSuppressRelayCandidates implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				// Like every getter here, returns null to ActionScript if the Link call or
				// conversion throws.
				return FREObject.newObject(link.getSuppressRelayCandidates());
			} catch (Exception e) {
				Log.error("Could not call Link.getSuppressRelayCandidates.", e);
				return null;
			}
		}
	}
	
	class SetSuppressPublicCandidates implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				link.setSuppressPublicCandidates(args[0].getAsBool());
			} catch (Exception e) {
				Log.error("Could not call Link.setSuppressPublicCandidates.", e);
			}
			return null;
		}
	}

	class GetSuppressPublicCandidates implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(link.getSuppressPublicCandidates());
			} catch (Exception e) {
				Log.error("Could not call Link.getSuppressPublicCandidates.", e);
				return null;
			}
		}
	}
	
	class SetSuppressPrivateCandidates implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				link.setSuppressPrivateCandidates(args[0].getAsBool());
			} catch (Exception e) {
				Log.error("Could not call Link.setSuppressPrivateCandidates.", e);
			}
			return null;
		}
	}

	class GetSuppressPrivateCandidates implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(link.getSuppressPrivateCandidates());
			} catch (Exception e) {
				Log.error("Could not call Link.getSuppressPrivateCandidates.", e);
				return null;
			}
		}
	}
		
}

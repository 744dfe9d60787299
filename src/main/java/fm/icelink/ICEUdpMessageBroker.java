/*
 * Runs ICE/STUN traffic over one UDP socket or one virtual UDP socket. Outgoing STUN requests are
 * stored as active transactions keyed by their Base64 transaction ID, and one background thread
 * shared by every started broker sends and resends them with exponential backoff until a response
 * or timeout ends them. A receive loop parses each incoming datagram and unwraps TURN data
 * indications. It then routes the datagram as raw data, as an unsolicited binding request, or as
 * the response that completes a pending transaction. Responses and plain data go out at once with
 * no retries, and any of them can be wrapped in a TURN send indication when a relay address is
 * given. start and stop register the broker with the shared thread, and startListening begins
 * receiving.
 */
package fm.icelink;

import fm.Action4;
import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.BooleanHolder;
import fm.Convert;
import fm.DateExtensions;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.ManagedCondition;
import fm.ManagedThread;
import fm.MathAssistant;
import fm.SingleAction;
import fm.StringExtensions;
import fm.TimeSpan;
import fm.UdpReceiveArgs;
import fm.UdpReceiveCompleteArgs;
import fm.UdpReceiveFailureArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSendArgs;
import fm.UdpSendFailureArgs;
import fm.UdpSendSuccessArgs;
import fm.UdpSocket;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

class ICEUdpMessageBroker extends ICEMessageBroker
{
	/**
	 * Set true when the first broker registers and false when the last one leaves. It is read
	 * outside any lock by the thread loop and by sendRequest, so it is volatile.
	 */
	private static volatile boolean __active;
	private static Date _baseTime;
	/**
	 * Base resend delay in milliseconds, which doubling then scales for each attempt.
	 */
	private static int _retransmissionTimeout;
	
	static
	{
		_baseTime = new Date();
		_retransmissionTimeout = 100;
		__threadLock = new ManagedCondition();
		__brokers = new ArrayList<ICEUdpMessageBroker>();
		// Timestamps are counted from this fixed base. Values from
		// getCurrentTimestampInMilliSeconds are only ever compared with each other, so only the
		// differences matter.
		_baseTime = DateExtensions.createDate(1970, 1, 1, 0, 0, 0);
	}
	
	/**
	 * Keeps receiving for as long as listen reports that a receive finished inline. When a receive
	 * goes asynchronous, listenReceiveComplete calls back into this method to resume the loop.
	 */
	private void doListen()
	{
		while (!getIsClosed() && listen());
		// Once the socket is closed no response can arrive, so pending transactions are dropped
		// without raising any events for them.
		if (getIsClosed())
		{
			synchronized (_activeTransactionsLock)
			{
				_activeTransactions.clear();
			}
		}
	}
	
	/**
	 * Runs on the shared thread for each broker on each pass. It expires transactions that used up
	 * their attempts, picks the ones that are due, and pushes their next send time back. It
	 * returns the smallest next send time across the brokers seen so far, or -1 if none has
	 * anything pending. Events and sends happen after the lock is released, so user callbacks
	 * never run while _activeTransactionsLock is held.
	 */
	private long doStunRequestTransaction(long now, long earliestTime) throws Exception
	{
		__pendingArgs = new ArrayList<ICESendRequestArgs>();
		__timedOutArgs = new ArrayList<ICESendRequestArgs>();

		__pendingArgs.clear();
		__timedOutArgs.clear();

		synchronized (_activeTransactionsLock)
		{
			// The keys are copied first so that timed-out entries can be removed from the map
			// while the loop walks over them.
			ArrayList<String> keys = new ArrayList<String>();
			for (String key : HashMapExtensions.getKeys(_activeTransactions))
			{
				keys.add(key);
			}
			for (int i = 0; i < ArrayListExtensions.getCount(keys); i++)
			{
				String transactionId = ArrayListExtensions.getItem(keys).get(i);
				ICESendRequestArgs sendRequestArgs = HashMapExtensions.getItem(_activeTransactions).get(transactionId);
				// A transaction times out only when maxAttempts is positive and attempt has gone
				// past it. With maxAttempts of zero or less it is resent until a response, a send
				// failure or a close removes it.
				if (sendRequestArgs.getAttempt() > sendRequestArgs.getMaxAttempts() && sendRequestArgs.getMaxAttempts() > 0)
				{
					HashMapExtensions.remove(_activeTransactions, transactionId);
					__timedOutArgs.add(sendRequestArgs);
				}
				else if (sendRequestArgs.getEarliestTimeToSend() <= now)
				{
					__pendingArgs.add(sendRequestArgs);

					// The backoff grows with each attempt. If attempt becomes 1, the next send is
					// 100 * 2 = 200 ms later; if it becomes 3, it is 800 ms later. The exponent is
					// capped at 16, so the longest gap is 100 * 65536 ms.
					sendRequestArgs.setAttempt(sendRequestArgs.getAttempt() + 1);
					int exponent = (int)MathAssistant.min(sendRequestArgs.getAttempt(), 16);
					double factor = MathAssistant.pow(2.0, exponent);
					sendRequestArgs.setEarliestTimeToSend(now + _retransmissionTimeout * (int)factor);

					// Both the due and the not-yet-due branches fold the send time into
					// earliestTime, so the thread wakes for whichever transaction comes next.
					if (earliestTime == -1 || sendRequestArgs.getEarliestTimeToSend() < earliestTime)
					{
						earliestTime = sendRequestArgs.getEarliestTimeToSend();
					}
				}
				else
				{
					if (earliestTime == -1 || sendRequestArgs.getEarliestTimeToSend() < earliestTime)
					{
						earliestTime = sendRequestArgs.getEarliestTimeToSend();
					}
				}
			}
		}

		// Timed-out transactions were already removed under the lock, so they get exactly one
		// failure and one complete event here.
		for (ICESendRequestArgs args : __timedOutArgs)
		{
			try
			{
				raiseSendRequestFailure(args, new Exception("Request timed out."));
			}
			catch (Exception ex)
			{
			}

			try
			{
				raiseSendRequestComplete(args);
			}
			catch (Exception ex)
			{
			}
		}

		for (ICESendRequestArgs args : __pendingArgs)
		{
			Holder<Exception> ex = new Holder<Exception>(null);

			boolean dispatch = tryDispatchStunRequest(args, ex);

			Exception exception = ex.getValue();
			// On a failed dispatch the transaction is removed. Events are raised only if it was
			// still present, because a response or a send-failure callback may already have
			// finished it between the lock release and now.
			if (!dispatch)
			{
				boolean exists = false;
				String transactionId = Convert.toBase64String(args.getRequest().getTransactionId());

				synchronized (_activeTransactionsLock)
				{
					exists = HashMapExtensions.remove(_activeTransactions, transactionId);
				}

				if (exists)
				{
					// the transaction is already removed from the active transactions,
					// so raise the failure and completed events here.
					raiseSendRequestFailure(args, exception);

					raiseSendRequestComplete(args);
				}
			}
		}

		return earliestTime;
	}

	/**
	 * Current UTC time in whole milliseconds since _baseTime. Tick differences are converted
	 * through TimeSpan and then truncated to long.
	 */
	private static long getCurrentTimestampInMilliSeconds()
	{
		TimeSpan span = new TimeSpan(DateExtensions.getTicks(DateExtensions.getUtcNow()) - DateExtensions.getTicks(_baseTime));
		return (long)span.getTotalMilliseconds();
	}
		
	/**
	 * Pending requests keyed by the Base64 form of their STUN transaction ID. The same key is used
	 * on send, on response lookup and on failure, so all three find the same entry.
	 */
	private HashMap<String, ICESendRequestArgs> _activeTransactions = new HashMap<String, ICESendRequestArgs>();
	/**
	 * Guards _activeTransactions. The shared thread, receive callbacks, send callbacks and
	 * sendRequest all touch the map from different threads.
	 */
	private Object _activeTransactionsLock = new Object();
	private Action4<byte[], TransportAddress, Boolean, Integer> _onData;
	private SingleAction<ICESendRequestArgs> _onSendRequest;
	private SingleAction<ICESendResponseArgs> _onSendResponse;
	private Action4<STUNMessage, TransportAddress, Boolean, Integer> _onSTUNRequest;
	private Action4<STUNMessage, TransportAddress, Boolean, Integer> _onSTUNResponse;
	private StreamProtocol _protocol;
	private UdpSocket _socket;
	private VirtualUdpSocket _virtualSocket;
	
	/**
	 * True when whichever socket is present has been closed. The constructor requires at least one
	 * socket, so one of the two checks always applies.
	 */
	public boolean getIsClosed()
	{
		return (getSocket() != null && getSocket().getIsClosed()) 
			|| (getVirtualSocket() != null && getVirtualSocket().getIsClosed());
	}
	
	Action4<byte[], TransportAddress, Boolean, Integer> getOnData()
	{
		return _onData;
	}
	
	SingleAction<ICESendRequestArgs> getOnSendRequest()
	{
		return _onSendRequest;
	}
	
	SingleAction<ICESendResponseArgs> getOnSendResponse()
	{
		return _onSendResponse;
	}
	
	Action4<STUNMessage, TransportAddress, Boolean, Integer> getOnSTUNRequest()
	{
		return _onSTUNRequest;
	}
	
	Action4<STUNMessage, TransportAddress, Boolean, Integer> getOnSTUNResponse()
	{
		return _onSTUNResponse;
	}
	
	StreamProtocol getProtocol()
	{
		return _protocol;
	}
	
	public UdpSocket getSocket()
	{
		return _socket;
	}
	
	public VirtualUdpSocket getVirtualSocket()
	{
		return _virtualSocket;
	}
	
	/**
	 * At least one of socket and virtualSocket must be non-null; when both are given, every
	 * operation uses socket. The three receive callbacks are built once here and then reused by
	 * every listen call.
	 */
	public ICEUdpMessageBroker(UdpSocket socket, VirtualUdpSocket virtualSocket, StreamProtocol protocol) throws Exception
	{
		if (socket == null && virtualSocket == null)
		{
			throw new Exception("socket cannot be null.");
		}
		setProtocol(protocol);
		setSocket(socket);
		setVirtualSocket(virtualSocket);

		final ICEUdpMessageBroker broker = this;

		// Exceptions thrown by the handlers are swallowed so they never spread into the socket's
		// callback machinery.
		_listenReceiveSuccessEvent = new SingleAction<UdpReceiveSuccessArgs>()
		{
			@Override
			public void invoke(UdpReceiveSuccessArgs e)
			{
				try
				{
					broker.listenReceiveSuccess(e);
				}
				catch (Exception ex)
				{
				}
			}
		};

		_listenReceiveFailureEvent = new SingleAction<UdpReceiveFailureArgs>()
		{
			@Override
			public void invoke(UdpReceiveFailureArgs e)
			{
				try
				{
					broker.listenReceiveFailure(e);
				}
				catch (Exception ex)
				{
				}
			}
		};

		_listenReceiveCompleteEvent = new SingleAction<UdpReceiveCompleteArgs>()
		{
			@Override
			public void invoke(UdpReceiveCompleteArgs e)
			{
				try
				{
					broker.listenReceiveComplete(e);
				}
				catch (Exception ex)
				{
				}
			}
		};
	}
		
	/**
	 * Starts one receive. It returns true only when the UDP socket completed the receive inline
	 * and the result was handled here, which tells doListen to loop. It returns false when the
	 * receive is still pending, which always happens with the virtual socket, or on an error.
	 */
	private boolean listen()
	{
		try
		{
			// A single UdpReceiveArgs is created lazily and reused for every receive, so callbacks
			// are attached only once.
			if (_listenArgs == null)
			{
				_listenArgs = new UdpReceiveArgs(null);
				_listenArgs.setOnSuccess(_listenReceiveSuccessEvent);
				_listenArgs.setOnFailure(_listenReceiveFailureEvent);
				_listenArgs.setOnComplete(_listenReceiveCompleteEvent);
			}

			boolean success = false;
			if (getSocket() != null)
			{
				Holder<UdpReceiveSuccessArgs> receiveSuccessArgs = new Holder<UdpReceiveSuccessArgs>(null);
				Holder<UdpReceiveFailureArgs> receiveFailureArgs = new Holder<UdpReceiveFailureArgs>(null);
				Holder<UdpReceiveCompleteArgs> receiveCompleteArgs = new Holder<UdpReceiveCompleteArgs>(null);
				success = getSocket().receiveAsync(_listenArgs, receiveSuccessArgs, receiveFailureArgs, receiveCompleteArgs);

				UdpReceiveSuccessArgs receiveSuccess = receiveSuccessArgs.getValue();
				UdpReceiveFailureArgs receiveFailure = receiveFailureArgs.getValue();
				UdpReceiveCompleteArgs receiveComplete = receiveCompleteArgs.getValue();

				// A false result means the receive is pending; the completion callback resumes
				// listening later through doListen.
				if (!success)
				{
					return false;
				}

				if (receiveSuccess != null)
				{
					_listenReceiveSuccessEvent.invoke(receiveSuccess);
				}
				else
				{
					// A failed inline receive is passed to the failure callback, and listen still
					// returns true, so doListen keeps receiving.
					_listenReceiveFailureEvent.invoke(receiveFailure);
				}
			}
			else
			{
				getVirtualSocket().receiveAsync(_listenArgs);
				return false;
			}

			return true;
		}
		catch (Exception ex)
		{
			// log exception.
			if (Log.getIsDebugEnabled())
			{
				Log.debug(StringExtensions.format("Could not receive on socket. {0}", ex.getMessage()));
			}

			if (getSocket() != null)
			{
				getSocket().close();
			}
			else
			{
				getVirtualSocket().close();
			}

			return false;
		}
	}

	private void listenReceiveComplete(UdpReceiveCompleteArgs e)
	{
		doListen();
	}

	/**
	 * Unwraps a possible TURN data indication and then routes the datagram. Anything that did not
	 * parse as STUN goes to the data handler. A STUN message that matches a pending transaction
	 * completes it, an unmatched binding request goes to the request handler, and other unmatched
	 * STUN messages are dropped.
	 */
	private void listenReceiveSuccess(UdpReceiveSuccessArgs e)
	{
		byte[] buffer = e.getBuffer();
		TransportAddress transportAddress = new TransportAddress(e.getRemoteIPAddress(), e.getRemotePort());
		Holder<byte[]> response = new Holder<byte[]>(buffer);
		Holder<TransportAddress> modifiedTransportAddress = new Holder<TransportAddress>(transportAddress);
		BooleanHolder modifiedIsTurnRelayAddress = new BooleanHolder(false);

		STUNMessage stunMessage = postProcess(buffer, transportAddress, response, modifiedTransportAddress, modifiedIsTurnRelayAddress);

		buffer = response.getValue();
		transportAddress = modifiedTransportAddress.getValue();
		boolean isTurnRelayAddress = modifiedIsTurnRelayAddress.getValue();

		// postProcess returned no STUN message, so the datagram is delivered as application data
		// along with the socket's discarded-packet count.
		if (stunMessage == null)
		{
			getOnData().invoke(buffer, transportAddress, isTurnRelayAddress, e.getDiscardedPacketCount());
		}
		else
		{
			// This might be a response to a previous request.
			ICESendRequestArgs sendRequestArgs;
			String transactionId = Convert.toBase64String(stunMessage.getTransactionId());

			// The entry is removed while the lock is held. Only one of response handling, send
			// failure or timeout can then claim a transaction and raise its complete event.
			synchronized (_activeTransactionsLock)
			{
				Holder<ICESendRequestArgs> sendRequestArgsHolder = new Holder<ICESendRequestArgs>(null);
				boolean result = HashMapExtensions.tryGetValue(_activeTransactions, transactionId, sendRequestArgsHolder);
				sendRequestArgs = sendRequestArgsHolder.getValue();
				if (result)
				{
					HashMapExtensions.remove(_activeTransactions, transactionId);
				}
				else
				{
					sendRequestArgs = null;
				}
			}

			if (sendRequestArgs == null)
			{
				if (stunMessage instanceof STUNBindingRequest)
				{
					getOnSTUNRequest().invoke(stunMessage, transportAddress, isTurnRelayAddress, e.getDiscardedPacketCount());
				}
			}
			else
			{
				// Matched binding responses are also reported to the broker-level response handler
				// before the request's own success or failure event.
				if (stunMessage instanceof STUNBindingResponse)
				{
					getOnSTUNResponse().invoke(stunMessage, transportAddress, isTurnRelayAddress, e.getDiscardedPacketCount());
				}

				// finally, raise the received and completed event.
				raiseSendRequestSuccess(sendRequestArgs, stunMessage, transportAddress, isTurnRelayAddress, e.getDiscardedPacketCount());
				raiseSendRequestComplete(sendRequestArgs);
			}
		}
	}

	/**
	 * Parses the datagram as STUN. For a TURN data indication it fills the holders with the inner
	 * payload and the peer address, sets the relay flag, and returns the inner payload parsed as
	 * STUN. In every other case, including when parsing throws, the holders are reset to the
	 * original buffer and address with the relay flag false.
	 */
	private STUNMessage postProcess(byte[] buffer, TransportAddress transportAddress, Holder<byte[]> response, Holder<TransportAddress> modifiedTransportAddress, BooleanHolder modifiedIsTurnRelayAddress)
	{
		STUNMessage stunMessage = null;
		try
		{
			stunMessage = STUNMessage.parseBytes(buffer);

			if (stunMessage instanceof STUNDataIndication)
			{
				STUNDataAttribute data = stunMessage.getData();
				STUNXorPeerAddressAttribute peerAddress = stunMessage.getXorPeerAddress();

				response.setValue(data.getData());
				modifiedTransportAddress.setValue(new TransportAddress(peerAddress.getIPAddress(), peerAddress.getPort()));
				modifiedIsTurnRelayAddress.setValue(true);

				return STUNMessage.parseBytes(response.getValue());
			}
		}
		catch (Exception ex)
		{
		}

		// This reset also runs after a partial unwrap whose inner parse threw, so callers never
		// see a half-updated buffer and address pair.
		response.setValue(buffer);
		modifiedTransportAddress.setValue(transportAddress);
		modifiedIsTurnRelayAddress.setValue(false);

		return stunMessage;
	}

	/**
	 * Given a TURN relay address, it wraps the bytes in a STUN send indication addressed to the
	 * real peer and points the send at the relay. With no relay address the holders carry the
	 * inputs unchanged.
	 */
	private void preProcess(byte[] request, TransportAddress transportAddress, TransportAddress turnRelayAddress, Holder<byte[]> modifiedRequest, Holder<TransportAddress> modifiedTransportAddress) throws Exception
	{
		if (turnRelayAddress != null)
		{
			STUNSendIndication indication = new STUNSendIndication();

			indication.setXorPeerAddress(new STUNXorPeerAddressAttribute(transportAddress.getIPAddress(), transportAddress.getPort(), indication.getTransactionId()));
			indication.setData(new STUNDataAttribute(request));

			modifiedRequest.setValue(indication.getBytes());
			modifiedTransportAddress.setValue(turnRelayAddress);
		}
		else
		{
			modifiedRequest.setValue(request);
			modifiedTransportAddress.setValue(transportAddress);
		}
	}
		
	/**
	 * Lets the request's before-send handler inspect the attempt and cancel it. It returns false
	 * only when the handler sets cancel, and true when no handler is attached.
	 */
	private boolean raiseSendRequestBeforeSend(ICESendRequestArgs sendRequestArgs)
	{
		if (sendRequestArgs.getOnBeforeSend() != null)
		{
			ICESendRequestBeforeSendArgs beforeSendArgs = new ICESendRequestBeforeSendArgs();
			beforeSendArgs.setMessageBroker(this);
			beforeSendArgs.setRequest(sendRequestArgs.getRequest());
			beforeSendArgs.setAddress(sendRequestArgs.getAddress());
			beforeSendArgs.setAttempt(sendRequestArgs.getAttempt());
			beforeSendArgs.setTurnRelay(sendRequestArgs.getTurnRelay());
			beforeSendArgs.setDynamicProperties(sendRequestArgs.getDynamicProperties());
			beforeSendArgs.setCancel(false);

			sendRequestArgs.getOnBeforeSend().invoke(beforeSendArgs);

			return !beforeSendArgs.getCancel();
		}

		return true;
	}

	/**
	 * Complete is raised after success or failure on every path that ends a transaction, so
	 * handlers can rely on it firing last.
	 */
	private void raiseSendRequestComplete(ICESendRequestArgs sendRequestArgs)
	{
		if (sendRequestArgs.getOnComplete() != null)
		{
			ICESendRequestCompleteArgs completeArgs = new ICESendRequestCompleteArgs();
			completeArgs.setMessageBroker(this);
			completeArgs.setRequest(sendRequestArgs.getRequest());
			completeArgs.setAddress(sendRequestArgs.getAddress());
			completeArgs.setAttempt(sendRequestArgs.getAttempt());
			completeArgs.setMaxAttempts(sendRequestArgs.getMaxAttempts());
			completeArgs.setTurnRelay(sendRequestArgs.getTurnRelay());
			completeArgs.setDynamicProperties(sendRequestArgs.getDynamicProperties());

			sendRequestArgs.getOnComplete().invoke(completeArgs);
		}
	}

	private void raiseSendRequestFailure(ICESendRequestArgs sendRequestArgs, Exception ex)
	{
		if (sendRequestArgs.getOnFailure() != null)
		{
			ICESendRequestFailureArgs failureArgs = new ICESendRequestFailureArgs();
			failureArgs.setMessageBroker(this);
			failureArgs.setRequest(sendRequestArgs.getRequest());
			failureArgs.setAddress(sendRequestArgs.getAddress());
			failureArgs.setAttempt(sendRequestArgs.getAttempt());
			failureArgs.setMaxAttempts(sendRequestArgs.getMaxAttempts());
			failureArgs.setTurnRelay(sendRequestArgs.getTurnRelay());
			failureArgs.setDynamicProperties(sendRequestArgs.getDynamicProperties());

			failureArgs.setException(ex);
			failureArgs.setStopped(false);

			sendRequestArgs.getOnFailure().invoke(failureArgs);
		}
	}

	/**
	 * The response is checked against the request first. A mismatch or a STUN error reports the
	 * failure event instead of success, and the caller still raises complete afterwards.
	 */
	private void raiseSendRequestSuccess(ICESendRequestArgs sendArgs, STUNMessage stunMessage, TransportAddress transportAddress, boolean isTurnRelayAddress, int discardedPacketCount)
	{
		Exception exception = (Exception)validateResponse(sendArgs, stunMessage, transportAddress);

		if (exception == null)
		{
			if (sendArgs.getOnSuccess() != null)
			{
				ICESendRequestSuccessArgs successArgs = new ICESendRequestSuccessArgs();
				successArgs.setMessageBroker(this);
				successArgs.setRequest(sendArgs.getRequest());
				successArgs.setAddress(sendArgs.getAddress());
				successArgs.setAttempt(sendArgs.getAttempt());
				successArgs.setMaxAttempts(sendArgs.getMaxAttempts());
				successArgs.setTurnRelay(sendArgs.getTurnRelay());
				successArgs.setDynamicProperties(sendArgs.getDynamicProperties());
				successArgs.setResponse(stunMessage);
				successArgs.setRemoteAddress(transportAddress);
				successArgs.setRelayed(isTurnRelayAddress);
				successArgs.setDiscardedPacketCount(discardedPacketCount);

				sendArgs.getOnSuccess().invoke(successArgs);
			}
		}
		else
		{
			raiseSendRequestFailure(sendArgs, exception);
		}
	}

	/**
	 * Response events, unlike request events, do not carry the message broker.
	 */
	private void raiseSendResponseComplete(ICESendResponseArgs sendArgs)
	{
		if (sendArgs.getOnComplete() != null)
		{
			ICESendResponseCompleteArgs completeArgs = new ICESendResponseCompleteArgs();
			completeArgs.setResponse(sendArgs.getResponse());
			completeArgs.setAddress(sendArgs.getAddress());
			completeArgs.setTurnRelay(sendArgs.getTurnRelay());
			completeArgs.setDynamicProperties(sendArgs.getDynamicProperties());

			sendArgs.getOnComplete().invoke(completeArgs);
		}
	}

	private void raiseSendResponseFailure(ICESendResponseArgs sendArgs, Exception ex)
	{
		if (sendArgs.getOnFailure() != null)
		{
			ICESendResponseFailureArgs failureArgs = new ICESendResponseFailureArgs();
			failureArgs.setResponse(sendArgs.getResponse());
			failureArgs.setAddress(sendArgs.getAddress());
			failureArgs.setTurnRelay(sendArgs.getTurnRelay());
			failureArgs.setDynamicProperties(sendArgs.getDynamicProperties());
			failureArgs.setException(ex);

			sendArgs.getOnFailure().invoke(failureArgs);
		}
	}

	private void raiseSendResponseSuccess(ICESendResponseArgs sendArgs)
	{
		if (sendArgs.getOnSuccess() != null)
		{
			ICESendResponseSuccessArgs successArgs = new ICESendResponseSuccessArgs();
			successArgs.setResponse(sendArgs.getResponse());
			successArgs.setAddress(sendArgs.getAddress());
			successArgs.setTurnRelay(sendArgs.getTurnRelay());
			successArgs.setDynamicProperties(sendArgs.getDynamicProperties());

			sendArgs.getOnSuccess().invoke(successArgs);
		}
	}

	/**
	 * Sends raw data at once through the socket in use, wrapping it for TURN when turnRelayAddress
	 * is non-null. It returns the socket's send result, or -1 when the socket is closed or the
	 * send throws; a throw also closes the socket.
	 */
	public int sendData(byte[] buffer, TransportAddress transportAddress, TransportAddress turnRelayAddress) throws Exception
	{
		if (buffer == null)
		{
			throw new Exception("buffer cannot be null.");
		}

		if (transportAddress == null)
		{
			throw new Exception("address cannot be null.");
		}

		if (getIsClosed())
		{
			return -1;
		}

		try
		{
			Holder<byte[]> response = new Holder<byte[]>(buffer);
			Holder<TransportAddress> modifiedTransportAddress = new Holder<TransportAddress>(transportAddress);

			preProcess(buffer, transportAddress, turnRelayAddress, response, modifiedTransportAddress);

			buffer = response.getValue();
			transportAddress = modifiedTransportAddress.getValue();

			if (getSocket() != null)
			{
				return getSocket().send(buffer, transportAddress.getIPAddress(), transportAddress.getPort());
			}
			return getVirtualSocket().send(buffer, transportAddress.getIPAddress(), transportAddress.getPort());
		}
		catch (Exception ex)
		{
			// log ex
			if (Log.getIsDebugEnabled())
			{
				Log.debug("Could not send on socket.", ex);
			}

			if (getSocket() != null)
			{
				getSocket().close();
			}
			else
			{
				getVirtualSocket().close();
			}

			return -1;
		}
	}

	/**
	 * Queues a STUN request for the shared thread rather than sending it directly. If no broker is
	 * active, or the address family does not match the UDP socket, failure and complete are raised
	 * at once and nothing is queued.
	 */
	public void sendRequest(ICESendRequestArgs args) throws Exception
	{
		if (args == null)
		{
			throw new Exception("sendRequestArgs cannot be null.");
		}

		if (!__active)
		{
			raiseSendRequestFailure(args, new Exception("Message broker has stopped."));

			raiseSendRequestComplete(args);
		}

		// validate that we're not mismatching sending ipv6 from ipv4 and vice-versa
		else if (getSocket() != null && !Global.equals(getSocket().getIPv6(), Global.equals(LocalNetwork.getAddressType(args.getAddress().getIPAddress()), AddressType.IPv6)))
		{
			// This branch runs when the UDP socket's IPv6 flag differs from whether the
			// destination is an IPv6 address. The virtual socket is never checked.
			if (getSocket().getIPv6())
			{
				raiseSendRequestFailure(args, new Exception("Cannot send to IPv4 address from IPv6 socket."));
			}
			else
			{
				raiseSendRequestFailure(args, new Exception("Cannot send to IPv6 address from IPv4 socket."));
			}

			raiseSendRequestComplete(args);
		}
		else
		{
			// add to active transactions.
			String requestKey = Convert.toBase64String(args.getRequest().getTransactionId());
			// Setting the earliest send time to now makes the request due on the thread's very
			// next pass.
			args.setEarliestTimeToSend(getCurrentTimestampInMilliSeconds());

			synchronized (_activeTransactionsLock)
			{
				HashMapExtensions.getItem(_activeTransactions).put(requestKey, args);
			}

			// Pulsing wakes the shared thread if it is halted, either indefinitely with nothing
			// pending or until a later send time, so the new request goes out without waiting.
			synchronized (__threadLock)
			{
				__threadLock.pulse();
			}
		}
	}

	/**
	 * Called when an asynchronous send of a request fails. If the socket has closed, the error is
	 * reported as a socket close instead of the raw exception. Events fire only if this call is
	 * the one that removes the transaction.
	 */
	private void sendRequestFailure(UdpSendFailureArgs e)
	{
		ICESendRequestArgs sendArgs = (ICESendRequestArgs)e.getState();
		Exception ex = e.getException();

		if (getIsClosed())
		{
			ex = new Exception("Socket closed.");
		}

		boolean exists = false;
		String requestKey = Convert.toBase64String(sendArgs.getRequest().getTransactionId());

		synchronized (_activeTransactionsLock)
		{
			exists = HashMapExtensions.remove(_activeTransactions, requestKey);
		}

		if (exists)
		{
			// raise the failed event for the original request.
			raiseSendRequestFailure(sendArgs, new Exception(StringExtensions.format("Could not send request. {0}", ex.getMessage()), ex));

			raiseSendRequestComplete(sendArgs);
		}
	}

	/**
	 * A successful send only notifies the broker-level handler. The transaction stays active until
	 * a response, a timeout or a failure ends it, so resends continue.
	 */
	private void sendRequestSuccess(UdpSendSuccessArgs e)
	{
		ICESendRequestArgs sendArgs = (ICESendRequestArgs)e.getState();

		getOnSendRequest().invoke(sendArgs);
	}

	/**
	 * Sends a STUN response once with no retransmission. Every path, whether closed socket, send
	 * error, or async success or failure, ends with a failure or success event followed by
	 * complete.
	 */
	public void sendResponse(ICESendResponseArgs args) throws Exception
	{
		if (args == null)
		{
			throw new Exception("sendResponseArgs cannot be null.");
		}

		try
		{
			if (getIsClosed())
			{
				Exception ex = new Exception("Socket closed.");
				raiseSendResponseFailure(args, new Exception(StringExtensions.format("Could not send response. {0}", ex.getMessage()), ex));

				raiseSendResponseComplete(args);
			}
			else
			{
				byte[] request = args.getResponse().getBytes();
				TransportAddress transportAddress = args.getAddress();
				Holder<byte[]> response = new Holder<byte[]>(request);
				Holder<TransportAddress> modifiedTransportAddress = new Holder<TransportAddress>(transportAddress);
				preProcess(request, transportAddress, args.getTurnRelay(), response, modifiedTransportAddress);
				request = response.getValue();
				transportAddress = modifiedTransportAddress.getValue();

				if (getSocket() != null)
				{
					final ICEUdpMessageBroker broker = this;

					UdpSendArgs sendArgs = new UdpSendArgs(request, transportAddress.getIPAddress(), transportAddress.getPort(), args);
					sendArgs.setOnSuccess(new SingleAction<UdpSendSuccessArgs>()
					{
						public void invoke(UdpSendSuccessArgs e)
						{
							try
							{
								broker.sendResponseSuccess(e);
							}
							catch (Exception ex)
							{
							}
						}
					});
					sendArgs.setOnFailure(new SingleAction<UdpSendFailureArgs>()
					{
						public void invoke(UdpSendFailureArgs e)
						{
							try
							{
								broker.sendResponseFailure(e);
							}
							catch (Exception ex)
							{
							}
						}
					});

					getSocket().sendAsync(sendArgs);
				}
				else
				{
					final ICEUdpMessageBroker broker = this;
					UdpSendArgs sendArgs = new UdpSendArgs(request, transportAddress.getIPAddress(), transportAddress.getPort(), args);
					sendArgs.setOnSuccess(new SingleAction<UdpSendSuccessArgs>()
					{
						public void invoke(UdpSendSuccessArgs e)
						{
							try
							{
								broker.sendResponseSuccess(e);
							}
							catch (Exception ex)
							{
							}
						}
					});
					sendArgs.setOnFailure(new SingleAction<UdpSendFailureArgs>()
					{
						public void invoke(UdpSendFailureArgs e)
						{
							try
							{
								broker.sendResponseFailure(e);
							}
							catch (Exception ex)
							{
							}
						}
					});
					getVirtualSocket().sendAsync(sendArgs);
				}
			}
		}
		catch (Exception ex)
		{
			raiseSendResponseFailure(args, new Exception(StringExtensions.format("Could not send response. {0}", ex.getMessage()), ex));

			raiseSendResponseComplete(args);
		}
	}

	/**
	 * The message here reads "Could not end sending response", which is different from the
	 * synchronous failure text in sendResponse.
	 */
	private void sendResponseFailure(UdpSendFailureArgs e)
	{
		ICESendResponseArgs sendResponseArgs = (ICESendResponseArgs)e.getState();
		Exception ex = e.getException();

		if (getIsClosed())
		{
			ex = new Exception("Socket closed.");
		}

		raiseSendResponseFailure(sendResponseArgs, new Exception(StringExtensions.format("Could not end sending response. {0}", ex.getMessage()), ex));

		raiseSendResponseComplete(sendResponseArgs);
	}

	/**
	 * The order is the broker-level handler first, then the response's success event, then
	 * complete.
	 */
	private void sendResponseSuccess(UdpSendSuccessArgs e)
	{
		ICESendResponseArgs sendArgs = (ICESendResponseArgs)e.getState();

		getOnSendResponse().invoke(sendArgs);

		raiseSendResponseSuccess(sendArgs);

		raiseSendResponseComplete(sendArgs);
	}
		
	void setOnData(Action4<byte[], TransportAddress, Boolean, Integer> handler)
	{
		_onData = handler;
	}
	
	void setOnSendRequest(SingleAction<ICESendRequestArgs> handler)
	{
		_onSendRequest = handler;
	}
	
	void setOnSendResponse(SingleAction<ICESendResponseArgs> handler)
	{
		_onSendResponse = handler;
	}
	
	void setOnSTUNRequest(Action4<STUNMessage, TransportAddress, Boolean, Integer> handler)
	{
		_onSTUNRequest = handler;
	}
	
	void setOnSTUNResponse(Action4<STUNMessage, TransportAddress, Boolean, Integer> handler)
	{
		_onSTUNResponse = handler;
	}
	
	private void setProtocol(StreamProtocol value)
	{
		_protocol = value;
	}
	
	private void setSocket(UdpSocket value)
	{
		_socket = value;
	}
	
	private void setVirtualSocket(VirtualUdpSocket value)
	{
		_virtualSocket = value;
	}
	
	/**
	 * Registers this broker with the shared thread. It returns false if the broker is already
	 * registered. The first registration sets __active and starts the background thread, and later
	 * brokers reuse that thread.
	 */
	public boolean start() throws Exception
	{
		synchronized (__threadLock)
		{
			if (__brokers.contains(this))
			{
				return false;
			}

			__brokers.add(this);

			// start thread.
			if (ArrayListExtensions.getCount(__brokers) == 1)
			{
				__active = true;

				// Exceptions from the thread loop are swallowed, so an error there ends the shared
				// thread silently.
				ManagedThread thread = new ManagedThread(new SingleAction<ManagedThread>()
				{		
					@Override
					public void invoke(ManagedThread e)
					{
						try
						{
							ICEUdpMessageBroker.threadLoop(e);
						}
						catch (Exception ex)
						{
						}
					}
				});
				thread.setIsBackground(true);
				thread.start();
			}

			return true;
		}
	}
	
	/**
	 * Starts the receive loop only once per broker, even when called from several threads. The
	 * flag is checked and set under _listeningLock, and doListen runs outside that lock.
	 */
	public void startListening()
	{
		synchronized (_listeningLock)
		{
			if (_listening)
			{
				return;
			}
			else
			{
				_listening = true;
			}
		}

		doListen();
	}
	
	/**
	 * Unregisters this broker. Removing the last broker clears __active and pulses the condition
	 * so the halted thread wakes and leaves its loop.
	 */
	public boolean stop()
	{
		synchronized (__threadLock)
		{
			if (__brokers.contains(this))
			{
				__brokers.remove(this);

				if (ArrayListExtensions.getCount(__brokers) == 0)
				{
					__active = false;

					__threadLock.pulse();
				}

				return true;
			}

			return false;
		}
	}
	
	/**
	 * Per-broker scratch lists that doStunRequestTransaction fills on each pass. Only the shared
	 * thread uses them.
	 */
	private ArrayList<ICESendRequestArgs> __pendingArgs = new ArrayList<ICESendRequestArgs>();
	private ArrayList<ICESendRequestArgs> __timedOutArgs = new ArrayList<ICESendRequestArgs>();
	/**
	 * Guards __brokers and is also the condition the shared thread halts on. Both sendRequest and
	 * stop pulse it to wake the thread.
	 */
	private static ManagedCondition __threadLock;
	private static ArrayList<ICEUdpMessageBroker> __brokers;
	
	/**
	 * Body of the shared thread. Each pass snapshots the brokers, lets each one send or expire its
	 * due requests, then sleeps until the earliest next send time across all brokers. The loop
	 * ends once __active is false.
	 */
	private static void threadLoop(ManagedThread thread) throws Exception
	{
		while (__active)
		{
			thread.loopBegin();

			ICEUdpMessageBroker[] brokers;
			synchronized (__threadLock)
			{
				// A snapshot lets brokers start or stop while this pass is running without
				// changing the array being walked.
				brokers = __brokers.toArray(new ICEUdpMessageBroker[0]);
			}
			long now = getCurrentTimestampInMilliSeconds();
			long earliestTime = -1;

			for (ICEUdpMessageBroker broker : brokers)
			{
				earliestTime = broker.doStunRequestTransaction(now, earliestTime);
			}

			long sleepTime = 0;

			// With no pending requests anywhere the thread halts until a pulse. The __active check
			// stops it from halting after stop has already cleared the flag.
			if (earliestTime < 0)
			{
				synchronized (__threadLock)
				{
					// this code is safe, any Pulse during this window does not get run inside HALT but that's ok because the list is empty here.
					if (__active)
					{
						__threadLock.halt();
					}
				}
			}
			else
			{
				// For example, if the earliest send time is 250 ms after now, the thread halts for
				// 250 ms. A time already in the past gives a zero wait, so the next pass runs at
				// once.
				long diff = earliestTime - now;
				if (diff < 0)
				{
					diff = 0;
				}

				sleepTime = diff;

				synchronized (__threadLock)
				{
					__threadLock.halt((int)sleepTime);
				}
			}

			thread.loopEnd();
		}
	}
		
	/**
	 * Reused receive arguments, created on the first listen call.
	 */
	private UdpReceiveArgs _listenArgs = null;
	private SingleAction<UdpReceiveSuccessArgs> _listenReceiveSuccessEvent;
	private SingleAction<UdpReceiveFailureArgs> _listenReceiveFailureEvent;
	private SingleAction<UdpReceiveCompleteArgs> _listenReceiveCompleteEvent;
	/**
	 * Guarded by _listeningLock so that startListening begins the receive loop at most once.
	 */
	private boolean _listening = false;
	private Object _listeningLock = new Object();
	
	/**
	 * Sends one attempt of a request asynchronously through the socket in use. It returns false
	 * with the exception in ex when the socket is closed or a step throws. Success or failure of
	 * the actual send arrives later through sendRequestSuccess or sendRequestFailure, with the
	 * request args passed as the send state.
	 */
	private boolean tryDispatchStunRequest(ICESendRequestArgs sendArgs, Holder<Exception> ex) throws Exception
	{
		try
		{
			if (raiseSendRequestBeforeSend(sendArgs))
			{
				if (getIsClosed())
				{
					ex.setValue(new Exception("Socket closed."));
					return false;
				}

				byte[] request = sendArgs.getRequest().getBytes();
				TransportAddress transportAddress = sendArgs.getAddress();
				Holder<byte[]> response = new Holder<byte[]>(request);
				Holder<TransportAddress> modifiedTransportAddress = new Holder<TransportAddress>(transportAddress);

				// determine if this needs to be wrapped in a turn send indication
				preProcess(request, transportAddress, sendArgs.getTurnRelay(), response, modifiedTransportAddress);

				request = response.getValue();
				transportAddress = modifiedTransportAddress.getValue();

				// fire and forget
				if (getSocket() != null)
				{
					final ICEUdpMessageBroker broker = this; 

					UdpSendArgs sargs = new UdpSendArgs(request, transportAddress.getIPAddress(), transportAddress.getPort(), sendArgs);
					sargs.setOnSuccess(new SingleAction<UdpSendSuccessArgs>()
					{
						public void invoke(UdpSendSuccessArgs e)
						{
							try
							{
								broker.sendRequestSuccess(e);
							}
							catch (Exception ex)
							{
							}
						}
					});
					sargs.setOnFailure(new SingleAction<UdpSendFailureArgs>()
					{
						public void invoke(UdpSendFailureArgs e)
						{
							try
							{
								broker.sendRequestFailure(e);
							}
							catch (Exception ex)
							{
							}
						}
					});
					getSocket().sendAsync(sargs);
				}
				else
				{
					final ICEUdpMessageBroker broker = this;
					UdpSendArgs sargs = new UdpSendArgs(request, transportAddress.getIPAddress(), transportAddress.getPort(), sendArgs);
					sargs.setOnSuccess(new SingleAction<UdpSendSuccessArgs>()
					{
						public void invoke(UdpSendSuccessArgs e)
						{
							try
							{
								broker.sendRequestSuccess(e);
							}
							catch (Exception ex)
							{
							}
						}
					});
					sargs.setOnFailure(new SingleAction<UdpSendFailureArgs>()
					{
						public void invoke(UdpSendFailureArgs e)
						{
							try
							{
								broker.sendRequestFailure(e);
							}
							catch (Exception ex)
							{
							}
						}
					});
					getVirtualSocket().sendAsync(sargs);
				}
			}

			// A send cancelled by the before-send handler also lands here and returns true. The
			// transaction stays active and its attempt counter has already been raised, so the
			// cancelled attempt still counts towards maxAttempts.
			ex.setValue(null);
			return true;
		}
		catch (Exception boxedEx)
		{
			ex.setValue(boxedEx);
			return false;
		}
	}

	/**
	 * Returns null when the response is acceptable, and otherwise returns the exception that
	 * describes why it is not. Type is checked first, then the transaction ID bytes, then error
	 * status.
	 */
	private Exception validateResponse(ICESendRequestArgs requestArgs, STUNMessage response, TransportAddress address)
	{
		// verify type
		if (requestArgs.getRequest() instanceof STUNBindingRequest && !(response instanceof STUNBindingResponse))
		{
			return new STUNInvalidResponseTypeException("Response type is invalid.");
		}

		// verify transaction ID
		for (int i = 0; i < ArrayExtensions.getLength(requestArgs.getRequest().getTransactionId()); i++)
		{
			// Only the request's ID length is compared, byte by byte; the first differing byte
			// rejects the response.
			if (requestArgs.getRequest().getTransactionId()[i] != response.getTransactionId()[i])
			{
				return new STUNInvalidTransactionIdException("Response transaction ID does not match request transaction ID.");
			}
		}

		// verify error status
		if (Global.equals(response.getMessageType(), STUNMessageType.ErrorResponse))
		{
			STUNErrorCodeAttribute errorCode = response.getErrorCode();

			// check status
			if (errorCode == null)
			{
				return new STUNInvalidErrorCodeException("Error response received, but no error code was supplied.");
			}

			// Known error codes map to specific STUN exceptions through createException. When that
			// returns null, the code is wrapped in a generic unknown-code exception that carries
			// the numeric value.
			STUNException exception = STUNException.createException(errorCode.getCode(), response);

			if (exception != null)
			{
				return exception;
			}

			return new STUNUnknownErrorCodeException(StringExtensions.format("Server responded with an unknown error code ({0}).", IntegerExtensions.toString(errorCode.getCode())), errorCode.getCode());
		}

		return null;
	}

	private void listenReceiveFailure(UdpReceiveFailureArgs e)
	{
	}
}

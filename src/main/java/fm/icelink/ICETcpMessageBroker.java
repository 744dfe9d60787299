/*
 * Carries ICE connectivity-check STUN traffic and application data over one TCP connection, backed
 * by a TcpSocket or a VirtualTcpSocket. Outgoing requests are recorded in a pending-transaction
 * map keyed by the Base64 transaction ID, wrapped in a TURN Send indication by preProcess when a
 * relay is given, and sent asynchronously. A receive loop started by startListening re-arms itself
 * after each completion and unwraps Data indications in postProcess. Each received frame is then
 * routed: a response matching a pending transaction is validated and raised as success or failure,
 * an unmatched binding request goes to onSTUNRequest, and non-STUN bytes go to onData. Responses
 * are sent without tracking and finish on the send callback.
 */
package fm.icelink;

import fm.Action3;
import fm.ArrayExtensions;
import fm.BooleanHolder;
import fm.Convert;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;
import fm.TcpReceiveArgs;
import fm.TcpReceiveCompleteArgs;
import fm.TcpReceiveFailureArgs;
import fm.TcpReceiveSuccessArgs;
import fm.TcpSendArgs;
import fm.TcpSendFailureArgs;
import fm.TcpSendSuccessArgs;
import fm.TcpSocket;

import java.util.HashMap;

/**
 * Both socket fields are fixed at construction, and every send and receive path checks getSocket()
 * first before falling back to the virtual socket. When both are non-null, the virtual socket is
 * therefore consulted only by getIsClosed.
 */
class ICETcpMessageBroker extends ICEMessageBroker
{
    /**
     * The owner sets these hooks through the package setters. The receive and send paths invoke
     * them without a null check, so each one a path reaches must be set before startListening or
     * any send.
     */
    private Action3<byte[], TransportAddress, Boolean> _onData;
    private SingleAction<ICESendRequestArgs> _onSendRequest;
    private SingleAction<ICESendResponseArgs> _onSendResponse;
    private Action3<STUNMessage, TransportAddress, Boolean> _onSTUNRequest;
    private Action3<STUNMessage, TransportAddress, Boolean> _onSTUNResponse;
    /**
     * Set once by the constructor and only read back through getProtocol in this class.
     */
    private fm.icelink.StreamProtocol _protocol;
    private fm.TcpSocket _socket;
    private VirtualTcpSocket _virtualSocket;
    /**
     * Maps a Base64 transaction ID to the request still awaiting a response. Entries are added
     * just before a request is sent and removed by cleanup on success or failure. All access goes
     * through _transactionsLock because sends and receive callbacks can run on different threads.
     */
    private HashMap<String, ICESendRequestArgs> _pendingTransactions = new HashMap<String, ICESendRequestArgs>();
    private Object _transactionsLock = new Object();
    /**
     * Guarded by _listeningLock. Once set it never goes back to false, so the receive loop can be
     * started at most once per broker.
     */
    private boolean _listening = false;
    private Object _listeningLock = new Object();
    /**
     * Created on the first listen and then reused for every later receiveAsync call, so the same
     * three handlers serve the whole loop.
     */
    private TcpReceiveArgs _listenArgs = null;

    /**
     * Forgets the pending transaction for the message's ID. It must be given the original request,
     * because the key is derived from that message's transaction ID exactly as sendRequest derived
     * it.
     */
    private void cleanup(STUNMessage message)
    {
        String transactionId = Convert.toBase64String(message.getTransactionId());

        synchronized (_transactionsLock)
        {
            // Removal happens only when the key is present, so a repeated cleanup for the same ID
            // does nothing.
            if (_pendingTransactions.containsKey(transactionId))
            {
                HashMapExtensions.remove(_pendingTransactions, transactionId);
            }
        }
    }

    /**
     * Re-arms the receive loop only while the connection is open. Once the socket reports closed,
     * no further receive is issued and the loop ends.
     */
    private void doListen()
    {
        if (!getIsClosed())
        {
            listen();
        }
    }

    /**
     * True if either present socket reports closed. For example, an open TcpSocket alongside a
     * closed VirtualTcpSocket still yields true. With both null it would be false, but the
     * constructor rejects that case.
     */
    public boolean getIsClosed()
    {
        return (getSocket() != null &&
            getSocket().getIsClosed()) ||
            (getVirtualSocket() != null &&
            getVirtualSocket().getIsClosed());
    }

    Action3<byte[], TransportAddress, Boolean> getOnData()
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

    Action3<STUNMessage, TransportAddress, Boolean> getOnSTUNRequest()
    {
        return _onSTUNRequest;
    }

    Action3<STUNMessage, TransportAddress, Boolean> getOnSTUNResponse()
    {
        return _onSTUNResponse;
    }

    fm.icelink.StreamProtocol getProtocol()
    {
        return _protocol;
    }

    public fm.TcpSocket getSocket()
    {
        return _socket;
    }

    public VirtualTcpSocket getVirtualSocket()
    {
        return _virtualSocket;
    }

    /**
     * Requires at least one of the two sockets. The three receive handlers are built here once so
     * that listen can attach the same instances every time.
     */
    public ICETcpMessageBroker(fm.TcpSocket socket, VirtualTcpSocket virtualSocket, fm.icelink.StreamProtocol protocol) throws Exception
    {
        if (socket == null && virtualSocket == null)
        {
            throw new Exception("socket cannot be null.");
        }

        setProtocol(protocol);
        setSocket(socket);
        setVirtualSocket(virtualSocket);

        // The anonymous handlers call back through this captured reference. Anything the called
        // method throws ends in the handler's empty catch and does not propagate to the socket's
        // callback.
        final ICETcpMessageBroker broker = this;
        _listenReceiveSuccessEvent = new SingleAction<TcpReceiveSuccessArgs>()
        {
            public void invoke(TcpReceiveSuccessArgs e)
            {
                try
                {
                    broker.listenReceiveSuccess(e);
                }
                catch (Exception exception)
                {
                }
            }
        };
        _listenReceiveFailureEvent = new SingleAction<TcpReceiveFailureArgs>()
        {
            public void invoke(TcpReceiveFailureArgs e)
            {
                try
                {
                    broker.listenReceiveFailure(e);
                }
                catch (Exception exception)
                {
                }
            }
        };
        _listenReceiveCompleteEvent = new SingleAction<TcpReceiveCompleteArgs>()
        {
            public void invoke(TcpReceiveCompleteArgs e)
            {
                try
                {
                    broker.listenReceiveComplete(e);
                }
                catch (Exception exception)
                {
                }
            }
        };
    }

    /**
     * Issues one asynchronous receive. Continuation comes from the complete handler calling
     * doListen, which calls listen again, forming a loop rather than a blocking read.
     */
    private void listen()
    {
        try
        {
            if (_listenArgs == null)
            {
                TcpReceiveArgs listenArgs = new TcpReceiveArgs(null);

                listenArgs.setOnSuccess(_listenReceiveSuccessEvent);
                listenArgs.setOnFailure(_listenReceiveFailureEvent);
                listenArgs.setOnComplete(_listenReceiveCompleteEvent);

                _listenArgs = listenArgs;
            }

            // TcpSocket takes precedence; the virtual socket is used only when no TcpSocket was
            // supplied.
            if (getSocket() != null)
            {
                getSocket().receiveAsync(_listenArgs);
            }
            else
            {
                getVirtualSocket().receiveAsync(_listenArgs);
            }
        }
        catch (Exception ex)
        {
            if (Log.getIsDebugEnabled())
            {
                Log.debug(StringExtensions.format("Could not receive on socket. {0}", ex.getMessage()));
            }

            // Closing the socket on a failed receive makes getIsClosed true, so doListen will not
            // restart the loop and sends start returning -1 or failing with "Socket closed.".
            if (getSocket() != null)
            {
                getSocket().close();
            }
            else
            {
                getVirtualSocket().close();
            }
        }
    }

    /**
     * Each completed receive immediately schedules the next one, as long as the socket is still
     * open.
     */
    private void listenReceiveComplete(TcpReceiveCompleteArgs e)
    {
        doListen();
    }

    /**
     * Receive failures are not reported from here. The loop continues only through
     * listenReceiveComplete.
     */
    private void listenReceiveFailure(TcpReceiveFailureArgs e)
    {
    }

    /**
     * Dispatches one received frame. The address is taken from the connection's peer, then
     * postProcess may replace the bytes, the address and the relayed flag when the frame is a TURN
     * Data indication carrying a peer's message.
     */
    private void listenReceiveSuccess(TcpReceiveSuccessArgs e)
    {
        byte[] bytes = e.getBuffer();
        TransportAddress remoteAddress = new TransportAddress(
            getSocket() != null ? getSocket().getRemoteIPAddress() : getVirtualSocket().getRemoteIPAddress(),
            getSocket() != null ? getSocket().getRemotePort() : getVirtualSocket().getRemotePort());
        // The holders act as out parameters for postProcess. Their initial values are overwritten
        // on every path through it.
        Holder<byte[]> postBytesHolder = new Holder<byte[]>(bytes);
        Holder<TransportAddress> postRemoteAddressHolder = new Holder<TransportAddress>(remoteAddress);
        BooleanHolder postRelayedHolder = new BooleanHolder(false);
        STUNMessage message = postProcess(bytes, remoteAddress, postBytesHolder, postRemoteAddressHolder, postRelayedHolder);
        bytes = postBytesHolder.getValue();
        remoteAddress = postRemoteAddressHolder.getValue();
        boolean relayed = postRelayedHolder.getValue();

        // A null message means the bytes did not parse as STUN, so they are handed on as
        // application data, unwrapped if they arrived relayed.
        if (message == null)
        {
            getOnData().invoke(bytes, remoteAddress, relayed);
        }
        else
        {
            // This builds the same Base64 key that sendRequest used, so a response is matched to
            // the request with the same transaction ID.
            String string = Convert.toBase64String(message.getTransactionId());

            ICESendRequestArgs request = null;
            synchronized (_transactionsLock)
            {
                Holder<fm.icelink.ICESendRequestArgs> requestHolder = new Holder<fm.icelink.ICESendRequestArgs>(request);
                request = HashMapExtensions.tryGetValue(_pendingTransactions, string, requestHolder) ? requestHolder.getValue() : null;
            }

            // With no pending request, only binding requests are passed on, to onSTUNRequest. Any
            // other unmatched STUN message is not forwarded anywhere.
            if (request == null)
            {
                if (message instanceof STUNBindingRequest)
                {
                    getOnSTUNRequest().invoke(message, remoteAddress, relayed);
                }
            }
            else
            {
                // Only binding responses reach onSTUNResponse, but any matched message still goes
                // through validation and the success or failure events below.
                if (message instanceof STUNBindingResponse)
                {
                    getOnSTUNResponse().invoke(message, remoteAddress, relayed);
                }

                // Success or failure is raised before complete. Either path removes the pending
                // entry, so a duplicate response with the same ID is later treated as unmatched.
                raiseSendRequestSuccess(request, message, remoteAddress, relayed);
                raiseSendRequestComplete(request);
            }
        }
    }

    /**
     * Assigned once in the constructor and attached to the shared _listenArgs by listen.
     */
    private SingleAction<TcpReceiveSuccessArgs> _listenReceiveSuccessEvent;
    private SingleAction<TcpReceiveFailureArgs> _listenReceiveFailureEvent;
    private SingleAction<TcpReceiveCompleteArgs> _listenReceiveCompleteEvent;

    /**
     * Parses the frame as STUN and, when it is a TURN Data indication, unwraps it. The outputs
     * then become the inner payload, the XOR-peer address and relayed=true, and the return value
     * is whatever parseBytes yields for that payload; a null return makes the caller treat the
     * payload as plain data.
     */
    private STUNMessage postProcess(byte[] bytes, TransportAddress remoteAddress, Holder<byte[]> outBytes, Holder<TransportAddress> outRemoteAddress, BooleanHolder outRelayed)
    {
        STUNMessage message = null;

        try
        {
            message = STUNMessage.parseBytes(bytes);

            if (message instanceof STUNDataIndication)
            {
                STUNDataAttribute dataAttr = ((STUNDataIndication)message).getData();
                STUNXorPeerAddressAttribute xorPeerAddressAttr = ((STUNDataIndication)message).getXorPeerAddress();

                outBytes.setValue(dataAttr.getData());
                outRemoteAddress.setValue(new TransportAddress(xorPeerAddressAttr.getIPAddress(), xorPeerAddressAttr.getPort()));
                outRelayed.setValue(true);

                // If this inner parse throws, control falls to the catch and then to the reset
                // below. The caller then gets the original bytes, the connection's address,
                // relayed=false and the Data indication itself as the message.
                return STUNMessage.parseBytes(outBytes.getValue());
            }
        }
        catch (Exception ex)
        {
        }

        // This is reached for every frame that is not an unwrapped Data indication, including
        // non-STUN bytes, which leave message null.
        outBytes.setValue(bytes);
        outRemoteAddress.setValue(remoteAddress);
        outRelayed.setValue(false);

        return message;
    }

    /**
     * With a relay address, the payload is wrapped in a TURN Send indication addressed to the real
     * peer and is sent to the relay instead. Without one, the bytes and address pass through
     * unchanged.
     */
    private void preProcess(byte[] bytes, TransportAddress remoteAddress, TransportAddress relayAddress, Holder<byte[]> outBytes, Holder<TransportAddress> outRemoteAddress) throws Exception
    {
        if (relayAddress != null)
        {
            STUNSendIndication stunMessage = new STUNSendIndication();
            // The XOR-peer-address is encoded against the new indication's own transaction ID, so
            // the relay can decode the peer address from this one message.
            stunMessage.setXorPeerAddress(new STUNXorPeerAddressAttribute(remoteAddress.getIPAddress(), remoteAddress.getPort(), stunMessage.getTransactionId()));
            stunMessage.setData(new STUNDataAttribute(bytes));
            outBytes.setValue(stunMessage.getBytes());
            outRemoteAddress.setValue(relayAddress);
        }
        else
        {
            outBytes.setValue(bytes);
            outRemoteAddress.setValue(remoteAddress);
        }
    }

    /**
     * Returns false only when an onBeforeSend handler set Cancel. In that case sendRequest does
     * nothing further: no entry is registered and no failure or complete event is raised.
     */
    private boolean raiseSendRequestBeforeSend(ICESendRequestArgs request)
    {
        if (request.getOnBeforeSend() != null)
        {
            ICESendRequestBeforeSendArgs args = new ICESendRequestBeforeSendArgs();

            args.setMessageBroker(this);
            args.setRequest(request.getRequest());
            args.setAddress(request.getAddress());
            args.setAttempt(request.getAttempt());
            args.setTurnRelay(request.getTurnRelay());
            args.setDynamicProperties(request.getDynamicProperties());
            args.setCancel(false);

            request.getOnBeforeSend().invoke(args);

            return !args.getCancel();
        }

        return true;
    }

    /**
     * Copies the request's fields into fresh args for the handler, including the attempt and
     * maximum-attempt counts.
     */
    private void raiseSendRequestComplete(ICESendRequestArgs request)
    {
        if (request.getOnComplete() != null)
        {
            ICESendRequestCompleteArgs args = new ICESendRequestCompleteArgs();

            args.setMessageBroker(this);
            args.setRequest(request.getRequest());
            args.setAddress(request.getAddress());
            args.setAttempt(request.getAttempt());
            args.setMaxAttempts(request.getMaxAttempts());
            args.setTurnRelay(request.getTurnRelay());
            args.setDynamicProperties(request.getDynamicProperties());

            request.getOnComplete().invoke(args);
        }
    }

    /**
     * Drops the pending entry before notifying the handler, so even if the failure handler throws,
     * no stale entry is left for a later response to match.
     */
    private void raiseSendRequestFailure(ICESendRequestArgs request, Exception ex, boolean stopped)
    {
        cleanup(request.getRequest());

        if (request.getOnFailure() != null)
        {
            ICESendRequestFailureArgs args = new ICESendRequestFailureArgs();
            args.setMessageBroker(this);
            args.setRequest(request.getRequest());
            args.setAddress(request.getAddress());
            args.setAttempt(request.getAttempt());
            args.setMaxAttempts(request.getMaxAttempts());
            args.setTurnRelay(request.getTurnRelay());
            args.setDynamicProperties(request.getDynamicProperties());
            args.setException(ex);
            args.setStopped(stopped);

            request.getOnFailure().invoke(args);
        }
    }

    /**
     * A matched response is reported as success only if validateResponse returns null. Any
     * mismatch or error response is routed to raiseSendRequestFailure with stopped=false instead.
     */
    private void raiseSendRequestSuccess(ICESendRequestArgs request, STUNMessage message, TransportAddress remoteAddress, boolean relayed)
    {
        Exception validationEx = validateResponse(request, message, remoteAddress);

        if (validationEx == null)
        {
            // Cleanup runs before the success handler, so a handler that resends with the same
            // transaction ID registers a fresh entry that this call cannot remove.
            cleanup(request.getRequest());

            if (request.getOnSuccess() != null)
            {
                ICESendRequestSuccessArgs args = new ICESendRequestSuccessArgs();
                args.setMessageBroker(this);
                args.setRequest(request.getRequest());
                args.setAddress(request.getAddress());
                args.setAttempt(request.getAttempt());
                args.setMaxAttempts(request.getMaxAttempts());
                args.setTurnRelay(request.getTurnRelay());
                args.setDynamicProperties(request.getDynamicProperties());
                args.setResponse(message);
                args.setRelayed(relayed);
                args.setRemoteAddress(remoteAddress);
                request.getOnSuccess().invoke(args);
            }
        }
        else
        {
            raiseSendRequestFailure(request, validationEx, false);
        }
    }

    /**
     * The response args carry no broker reference and no attempt counts, unlike the request args
     * above.
     */
    private void raiseSendResponseComplete(ICESendResponseArgs response)
    {
        if (response.getOnComplete() != null)
        {
            ICESendResponseCompleteArgs args = new ICESendResponseCompleteArgs();

            args.setResponse(response.getResponse());
            args.setAddress(response.getAddress());
            args.setTurnRelay(response.getTurnRelay());
            args.setDynamicProperties(response.getDynamicProperties());

            response.getOnComplete().invoke(args);
        }
    }

    private void raiseSendResponseFailure(ICESendResponseArgs response, Exception ex)
    {
        if (response.getOnFailure() != null)
        {
            ICESendResponseFailureArgs args = new ICESendResponseFailureArgs();

            args.setResponse(response.getResponse());
            args.setAddress(response.getAddress());
            args.setTurnRelay(response.getTurnRelay());
            args.setDynamicProperties(response.getDynamicProperties());
            args.setException(ex);

            response.getOnFailure().invoke(args);
        }
    }

    private void raiseSendResponseSuccess(ICESendResponseArgs response)
    {
        if (response.getOnSuccess() != null)
        {
            ICESendResponseSuccessArgs args = new ICESendResponseSuccessArgs();

            args.setResponse(response.getResponse());
            args.setAddress(response.getAddress());
            args.setTurnRelay(response.getTurnRelay());
            args.setDynamicProperties(response.getDynamicProperties());

            response.getOnSuccess().invoke(args);
        }
    }

    /**
     * Sends application data directly on the connection and returns the number of bytes written. A
     * closed socket returns -1. Null bytes or a null address throw before anything is sent.
     */
    public int sendData(byte[] bytes, TransportAddress remoteAddress, TransportAddress relayAddress) throws Exception
    {
        if (bytes == null)
        {
            throw new Exception("buffer cannot be null.");
        }
        if (remoteAddress == null)
        {
            throw new Exception("address cannot be null.");
        }
        if (getIsClosed())
        {
            return -1;
        }

        try
        {
            Holder<byte[]> preBytesHolder = new Holder<byte[]>(bytes);
            Holder<TransportAddress> preRemoteAddressHolder = new Holder<TransportAddress>(remoteAddress);
            // When a relay is given, the bytes become a Send indication. The peer address goes
            // inside the indication, because send takes only the bytes and the destination is
            // always the connection's peer.
            preProcess(bytes, remoteAddress, relayAddress, preBytesHolder, preRemoteAddressHolder);
            bytes = preBytesHolder.getValue();
            remoteAddress = preRemoteAddressHolder.getValue();

            if (getSocket() != null)
            {
                getSocket().send(bytes);
            }
            else
            {
                getVirtualSocket().send(bytes);
            }

            // The count is taken after wrapping. A 100-byte payload sent through a relay returns
            // the length of the whole Send indication, which is more than 100.
            return ArrayExtensions.getLength(bytes);
        }
        catch (Exception ex)
        {
            if (Log.getIsDebugEnabled())
            {
                Log.debug("Could not send on socket.", ex);
            }

            // A failed synchronous send closes the connection, which also ends the receive loop on
            // its next completion.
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
     * Runs when an asynchronous request send fails. If the socket has closed meanwhile, the
     * socket's exception is replaced by a plain "Socket closed." one before being wrapped.
     */
    private void sendRequestFailure(TcpSendFailureArgs e)
    {
        ICESendRequestArgs request = (ICESendRequestArgs)e.getState();
        Exception ex = e.getException();

        if (getIsClosed())
        {
            ex = new Exception("Socket closed.");
        }

        raiseSendRequestFailure(request, new Exception(StringExtensions.format("Could not send request. {0}", ex.getMessage()), ex), false);
        raiseSendRequestComplete(request);
    }

    /**
     * A successful write only invokes the onSendRequest hook. The request's own success event
     * waits for a matching response in listenReceiveSuccess.
     */
    private void sendRequestSuccess(TcpSendSuccessArgs e)
    {
        ICESendRequestArgs request = (ICESendRequestArgs)e.getState();
        getOnSendRequest().invoke(request);
    }

    /**
     * Sends a STUN request asynchronously and tracks it until a response arrives. Every failure
     * path, whether closed socket, exception or asynchronous failure, raises failure followed by
     * complete.
     */
    public void sendRequest(ICESendRequestArgs request) throws Exception
    {
        if (request == null)
        {
            throw new Exception("sendRequestArgs cannot be null.");
        }

        final ICETcpMessageBroker broker = this;
        if (raiseSendRequestBeforeSend(request))
        {
            try
            {
                // A closed socket fails immediately and never touches the pending map.
                if (getIsClosed())
                {
                    Exception ex = new Exception("Socket closed.");

                    raiseSendRequestFailure(request, new Exception(StringExtensions.format("Could not send request. {0}", ex.getMessage()), ex), false);
                    raiseSendRequestComplete(request);
                }
                else
                {
                    String string = Convert.toBase64String(request.getRequest().getTransactionId());

                    synchronized (_transactionsLock)
                    {
                        // The entry is registered before the send starts, so a response that
                        // arrives before the send callback can still be matched.
                        HashMapExtensions.getItem(_pendingTransactions).put(string, request);
                    }

                    byte[] bytes = request.getRequest().getBytes();
                    TransportAddress remoteAddress = request.getAddress();
                    Holder<byte[]> preBytesHolder = new Holder<byte[]>(bytes);
                    Holder<TransportAddress> preRemoteAddressHolder = new Holder<TransportAddress>(remoteAddress);
                    // The TURN relay comes from the request; when it is set, the frame travels as
                    // a Send indication to the relay.
                    preProcess(bytes, remoteAddress, request.getTurnRelay(), preBytesHolder, preRemoteAddressHolder);
                    bytes = preBytesHolder.getValue();
                    remoteAddress = preRemoteAddressHolder.getValue();

                    if (getSocket() != null)
                    {
                        // The request rides along as the send state, and the callbacks recover it
                        // with a cast.
                        TcpSendArgs sendArgs = new TcpSendArgs(bytes, request);
                        sendArgs.setOnSuccess(new SingleAction<TcpSendSuccessArgs>()
                        {
                            public void invoke(TcpSendSuccessArgs e)
                            {
                                try
                                {
                                    broker.sendRequestSuccess(e);
                                }
                                catch (Exception exception)
                                {
                                }
                            }
                        });
                        sendArgs.setOnFailure(new SingleAction<TcpSendFailureArgs>()
                        {
                            public void invoke(TcpSendFailureArgs e)
                            {
                                try
                                {
                                    broker.sendRequestFailure(e);
                                }
                                catch (Exception exception)
                                {
                                }
                            }
                        });
                        getSocket().sendAsync(sendArgs);
                    }
                    else
                    {
                        TcpSendArgs sendArgs = new TcpSendArgs(bytes, request);
                        sendArgs.setOnSuccess(new SingleAction<TcpSendSuccessArgs>()
                        {
                            public void invoke(TcpSendSuccessArgs e)
                            {
                                try
                                {
                                    broker.sendRequestSuccess(e);
                                }
                                catch (Exception exception)
                                {
                                }
                            }
                        });
                        sendArgs.setOnFailure(new SingleAction<TcpSendFailureArgs>()
                        {
                            public void invoke(TcpSendFailureArgs e)
                            {
                                try
                                {
                                    broker.sendRequestFailure(e);
                                }
                                catch (Exception exception)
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
                // An exception after registration is cleaned up here too, because
                // raiseSendRequestFailure removes the pending entry first.
                raiseSendRequestFailure(request, new Exception(StringExtensions.format("Could not send request. {0}", ex.getMessage()), ex), false);
                raiseSendRequestComplete(request);
            }
        }
    }

    /**
     * Mirrors sendRequestFailure but raises the response events. No pending state exists for
     * responses, so there is nothing to clean up.
     */
    private void sendResponseFailure(TcpSendFailureArgs e)
    {
        ICESendResponseArgs response = (ICESendResponseArgs)e.getState();
        Exception ex = e.getException();

        if (getIsClosed())
        {
            ex = new Exception("Socket closed.");
        }

        raiseSendResponseFailure(response, new Exception(StringExtensions.format("Could not end sending response. {0}", ex.getMessage()), ex));
        raiseSendResponseComplete(response);
    }

    /**
     * On a completed write, the owner's hook runs first, then the per-response success handler,
     * then complete.
     */
    private void sendResponseSuccess(TcpSendSuccessArgs e)
    {
        ICESendResponseArgs response = (ICESendResponseArgs)e.getState();
        getOnSendResponse().invoke(response);
        raiseSendResponseSuccess(response);
        raiseSendResponseComplete(response);
    }

    /**
     * Sends a STUN response without expecting any reply, so completion is decided entirely by the
     * send callback or by the closed and exception paths below.
     */
    public void sendResponse(ICESendResponseArgs response) throws Exception
    {
        if (response == null)
        {
            throw new Exception("sendResponseArgs cannot be null.");
        }

        final ICETcpMessageBroker broker = this;
        try
        {
            // A closed socket raises failure and complete synchronously, before any bytes are
            // built.
            if (getIsClosed())
            {
                Exception ex = new Exception("Socket closed.");

                raiseSendResponseFailure(response, new Exception(StringExtensions.format("Could not send response. {0}", ex.getMessage()), ex));
                raiseSendResponseComplete(response);
            }
            else
            {
                byte[] bytes = response.getResponse().getBytes();
                TransportAddress remoteAddress = response.getAddress();
                Holder<byte[]> preBytesHolder = new Holder<byte[]>(bytes);
                Holder<TransportAddress> preRemoteAddressHolder = new Holder<TransportAddress>(remoteAddress);
                // The relay comes from the response args, so a response can travel relayed even
                // though the request it answers arrived directly.
                preProcess(bytes, remoteAddress, response.getTurnRelay(), preBytesHolder, preRemoteAddressHolder);
                bytes = preBytesHolder.getValue();
                remoteAddress = preRemoteAddressHolder.getValue();
                if (getSocket() != null)
                {
                    // The response args are the send state that sendResponseSuccess and
                    // sendResponseFailure read back.
                    TcpSendArgs sendArgs = new TcpSendArgs(bytes, response);
                    sendArgs.setOnSuccess(new SingleAction<TcpSendSuccessArgs>()
                    {
                        public void invoke(TcpSendSuccessArgs e)
                        {
                            try
                            {
                                broker.sendResponseSuccess(e);
                            }
                            catch (Exception exception)
                            {
                            }
                        }
                    });
                    sendArgs.setOnFailure(new SingleAction<TcpSendFailureArgs>()
                    {
                        public void invoke(TcpSendFailureArgs e)
                        {
                            try
                            {
                                broker.sendResponseFailure(e);
                            }
                            catch (Exception exception)
                            {
                            }
                        }
                    });
                    getSocket().sendAsync(sendArgs);
                }
                else
                {
                    TcpSendArgs sendArgs = new TcpSendArgs(bytes, response);
                    sendArgs.setOnSuccess(new SingleAction<TcpSendSuccessArgs>()
                    {
                        public void invoke(TcpSendSuccessArgs e)
                        {
                            try
                            {
                                broker.sendResponseSuccess(e);
                            }
                            catch (Exception exception)
                            {
                            }
                        }
                    });
                    sendArgs.setOnFailure(new SingleAction<TcpSendFailureArgs>()
                    {
                        public void invoke(TcpSendFailureArgs e)
                        {
                            try
                            {
                                broker.sendResponseFailure(e);
                            }
                            catch (Exception exception)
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
            // Covers exceptions thrown while building or starting the send, such as from getBytes
            // or preProcess.
            raiseSendResponseFailure(response, new Exception(StringExtensions.format("Could not send response. {0}", ex.getMessage()), ex));
            raiseSendResponseComplete(response);
        }
    }

    /* package */ void setOnData(Action3<byte[], TransportAddress, Boolean> value)
    {
        _onData = value;
    }

    /* package */ void setOnSendRequest(SingleAction<ICESendRequestArgs> value)
    {
        _onSendRequest = value;
    }

    /* package */ void setOnSendResponse(SingleAction<ICESendResponseArgs> value)
    {
        _onSendResponse = value;
    }

    /* package */ void setOnSTUNRequest(Action3<STUNMessage, TransportAddress, Boolean> value)
    {
        _onSTUNRequest = value;
    }

    /* package */ void setOnSTUNResponse(Action3<STUNMessage, TransportAddress, Boolean> value)
    {
        _onSTUNResponse = value;
    }

    private void setProtocol(fm.icelink.StreamProtocol value)
    {
        _protocol = value;
    }

    private void setSocket(fm.TcpSocket value)
    {
        _socket = value;
    }

    private void setVirtualSocket(VirtualTcpSocket value)
    {
        _virtualSocket = value;
    }

    /**
     * The flag is checked and set under the lock, but doListen runs outside it. A second call
     * returns at once, and only the first call starts the loop.
     */
    public void startListening()
    {
        synchronized (_listeningLock)
        {
            if (_listening)
            {
                return;
            }
            _listening = true;
        }
        doListen();
    }

    /**
     * Returns null when the response is acceptable for the request, otherwise the exception to
     * report. The checks run in order, and the first one that fails decides the result.
     */
    private Exception validateResponse(ICESendRequestArgs request, STUNMessage response, TransportAddress remoteAddress)
    {
        // check response type
        if (request.getRequest() instanceof STUNBindingRequest)
        {
            // Only binding requests constrain the response type; other request types skip this
            // check.
            if (!(response instanceof STUNBindingResponse))
            {
                return new STUNInvalidResponseTypeException("Response type is invalid.");
            }
        }

        // check transaction ID
        for (int i = 0; i < ArrayExtensions.getLength(request.getRequest().getTransactionId()); i++)
        {
            // Bytes are compared over the request ID's length, so with a 12-byte ID indices 0
            // through 11 are checked, and the first differing byte returns the exception.
            if (request.getRequest().getTransactionId()[i] != response.getTransactionId()[i])
            {
                return new STUNInvalidTransactionIdException("Response transaction ID does not match request transaction ID.");
            }
        }

        // check for error
        if (Global.equals(response.getMessageType(), STUNMessageType.ErrorResponse))
        {
            // Checked only for error responses. An error response without an error-code attribute
            // is reported as its own exception type.
            STUNErrorCodeAttribute errorCodeAttr = response.getErrorCode();

            if (errorCodeAttr == null)
            {
                return new STUNInvalidErrorCodeException("Error response received, but no error code was supplied.");
            }

            // A null result means createException has no type for this code, so the generic
            // unknown-code exception carrying the raw code is returned instead.
            STUNException ex = STUNException.createException(errorCodeAttr.getCode(), response);
            if (ex != null)
            {
                return ex;
            }
            else
            {
                return new STUNUnknownErrorCodeException(StringExtensions.format("Server responded with an unknown error code ({0}).", IntegerExtensions.toString(errorCodeAttr.getCode())), errorCodeAttr.getCode());
            }
        }

        // Reached only when the type matches, the IDs agree and the message is not an error
        // response.
        return null;
    }
}

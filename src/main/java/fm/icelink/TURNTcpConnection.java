/*
 * Runs one server-side TURN TCP connection over either a real TcpSocket or a VirtualTcpSocket. It
 * buffers the incoming bytes, parses STUN requests from them, and hands each request to the Server
 * by type. It writes each response back on the same socket. A connection starts as Unknown: an
 * allocate request makes it a Control connection, and a connection-bind request makes it a
 * ClientData connection. A connect on a Control connection opens a TCP link to a peer, issues a
 * random connection id and waits 30 seconds for a ClientData connection to bind with that id.
 * After the bind, the data connection's raw bytes are relayed to the peer through the control
 * connection's allocation.
 */
package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.Dynamic;
import fm.Global;
import fm.Holder;
import fm.IntegerHolder;
import fm.Log;
import fm.SingleAction;
import fm.TcpConnectArgs;
import fm.TcpConnectFailureArgs;
import fm.TcpConnectSuccessArgs;
import fm.TcpReceiveArgs;
import fm.TcpReceiveCompleteArgs;
import fm.TcpReceiveFailureArgs;
import fm.TcpReceiveSuccessArgs;
import fm.TcpSocket;
import fm.TimeoutTimer;

/**
 * Holds the state of one accepted TCP stream, covering its role, addresses, peer link and receive
 * loop. startListening must be called to begin reading; the constructor only wires the receive
 * callbacks.
 */
class TURNTcpConnection extends Dynamic
{    
    /**
     * Starts as Unknown in the constructor and is changed at most once by process, to Control on
     * allocate or ClientData on connection-bind. Every request branch checks it before doing work.
     */
    private TURNTcpConnectionType _type;
    
    public TURNTcpConnectionType getType()
    {
        return _type;
    }
    
    private void setType(TURNTcpConnectionType value)
    {
        _type = value;
    }
    
    private TransportAddress _clientAddress;
    
    public TransportAddress getClientAddress()
    {
        return _clientAddress;
    }
    
    private void setClientAddress(TransportAddress value)
    {
        _clientAddress = value;
    }
    
    private TransportAddress _serverAddress;
    
    public TransportAddress getServerAddress()
    {
        return _serverAddress;
    }
    
    private void setServerAddress(TransportAddress value)
    {
        _serverAddress = value;
    }
    
    /**
     * Set by a connect request, and non-null means a peer link is pending or established. It is
     * cleared on connect failure or bind timeout, which lets the control connection accept another
     * connect.
     */
    private TransportAddress _peerAddress;
    
    public TransportAddress getPeerAddress()
    {
        return _peerAddress;
    }
    
    private void setPeerAddress(TransportAddress value)
    {
        _peerAddress = value;
    }
    
    /**
     * Holds -1 when no peer connect is outstanding. A connect sets it to a value built from 4
     * secure random bytes, and the client must quote that value in its connection-bind.
     */
    private long _connectionId;
    
    public long getConnectionId()
    {
        return _connectionId;
    }
    
    private void setConnectionId(long value)
    {
        _connectionId = value;
    }
    
    /**
     * Checks whichever socket is present; with neither set, it reports open. The receive loop
     * stops as soon as this turns true.
     */
    public boolean getIsClosed()
    {
        return (getSocket() != null && getSocket().getIsClosed()) || (getVirtualSocket() != null && getVirtualSocket().getIsClosed());
    }
    
    private Server _server;
    
    public Server getServer()
    {
        return _server;
    }
    
    private void setServer(Server value)
    {
        _server = value;
    }
    
    /**
     * Wherever both sockets are checked, the real socket wins, and the virtual socket is used only
     * when this is null.
     */
    private TcpSocket _socket;
    
    public TcpSocket getSocket()
    {
        return _socket;
    }
    
    private void setSocket(TcpSocket value)
    {
        _socket = value;
    }
    
    private VirtualTcpSocket _virtualSocket;
    
    public VirtualTcpSocket getVirtualSocket()
    {
        return _virtualSocket;
    }
    
    private void setVirtualSocket(VirtualTcpSocket value)
    {
        _virtualSocket = value;
    }
    
    /**
     * Set only when an allocate request produces a TURNTcpAllocation. processConnectRequest needs
     * it non-null, and relayBufferToPeer sends peer data through it.
     */
    private TURNTcpAllocation _allocation;
    
    /**
     * The ClientData connection linked to this Control connection by a successful connection-bind.
     */
    private TURNTcpConnection _clientDataConnection;
    
    /**
     * Set only on ClientData connections. When present, processBuffer hands each received chunk to
     * it unparsed instead of treating the chunk as STUN.
     */
    private SingleAction<byte[]> _clientDataCallback;
    
    /**
     * Runs from connect success until a bind arrives or 30 seconds pass. A null value means no
     * bind is currently accepted.
     */
    private TimeoutTimer _receiveConnectionBindTimer;
    
    /**
     * Guarded by _listeningLock, so concurrent or repeated startListening calls start only one
     * receive loop.
     */
    private boolean _listening = false;
    
    private Object _listeningLock = new Object();
    
    public void startListening()
    {
        synchronized(_listeningLock)
        {
            if (_listening)
            {
                return;
            }
            
            _listening = true;
        }
        
        // Called outside the lock, so the first receive is issued without holding _listeningLock.
        doReceive();
    }
    
    @SuppressWarnings("unused")
    private void doReceive()
    {
        if (getIsClosed() == false)
        {
            receive();
        }
    }
    
    /**
     * Created lazily on the first receive and reused for every later receive, with the same three
     * callbacks attached.
     */
    private TcpReceiveArgs _tcpReceiveArgs;
    
    /**
     * Collects bytes across reads until a whole STUN message can be parsed. Parsed bytes are
     * removed from the front.
     */
    private ByteCollection _receiveBuffer;
    
    // 20-byte STUN header plus the largest body its 16-bit length field can describe
    private static final int _maxMessageLength = 20 + 0xFFFF;
    
    private SingleAction<TcpReceiveSuccessArgs> _receiveSuccessEvent;
    
    /**
     * Entry point for each successful read. Every exception from parsing or processing is caught
     * here, so none reaches the socket's success callback.
     */
    private void receiveSuccess(TcpReceiveSuccessArgs args) throws Exception
    {
        try
        {
            processBuffer(args.getBuffer());
        }
        catch(STUNBadRequestException ex)
        {
        }
        catch(STUNUnauthorizedException ex)
        {
        }
        catch(STUNStaleNonceException ex)
        {
        }
        catch(STUNAllocationMismatchException ex)
        {
        }
        catch(STUNUnsupportedTransportProtocolException ex)
        {
        }
        catch(STUNWrongCredentialsException ex)
        {
        }
        catch(STUNConnectionAlreadyExistsException ex)
        {
        }
        catch(Exception ex)
        {
        }
    }
    
    private SingleAction<TcpReceiveFailureArgs> _receiveFailureEvent;
    
    private void receiveFailure(TcpReceiveFailureArgs args)
    {
    }
    
    private SingleAction<TcpReceiveCompleteArgs> _receiveCompleteEvent;
    
    /**
     * Re-arms the receive after each read completes, which forms the loop that ends once
     * getIsClosed is true.
     */
    private void receiveComplete(TcpReceiveCompleteArgs args)
    {
        if (getIsClosed() == false)
        {
            doReceive();
        }
    }
    
    @SuppressWarnings("unused")
    private void receive()
    {
        try
        {
            if (_tcpReceiveArgs == null)
            {
                _tcpReceiveArgs = new TcpReceiveArgs(null);
                _tcpReceiveArgs.setOnSuccess(_receiveSuccessEvent);
                _tcpReceiveArgs.setOnFailure(_receiveFailureEvent);
                _tcpReceiveArgs.setOnComplete(_receiveCompleteEvent);
            }
            
            if (getSocket() != null)
            {
                getSocket().receiveAsync(_tcpReceiveArgs);
            }
            else
            {
                getVirtualSocket().receiveAsync(_tcpReceiveArgs);
            }
        }
        catch (Exception e)
        {
            if (Log.getIsDebugEnabled())
            {
                Log.debug(fm.StringExtensions.format("Could not receive on server TCP socket. {0}", e.getMessage()));
            }
            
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
    
    @SuppressWarnings("unused")
    private void receiveConnectionBindTimeout(Object state)
    {
        if (Log.getIsErrorEnabled())
        {
            Log.errorFormat("Peer data connection from {0} to {1} has timed out and is being removed.", new String[] { getClientAddress().toString(), getPeerAddress().toString() });
        }

        // Clearing the peer address re-enables connect requests, which are rejected while one is
        // set. Nulling the timer makes later updateWithClientDataConnection calls return false, so
        // a late bind is refused.
        setPeerAddress(null);
        setConnectionId(-1);

        _receiveConnectionBindTimer = null;
    }
    
    /**
     * ClientData connections forward raw bytes to their callback. Other connections append the
     * bytes to _receiveBuffer and parse at most one STUN message from the front. They then drop
     * the consumed bytes, process the message and recurse with an empty array to parse any further
     * buffered message. For example, a 68-byte read holding a 28-byte and a 40-byte message first
     * parses 28 bytes, leaving 40. The recursive call adds nothing and parses the remaining 40.
     * When nothing parses, the bytes stay buffered for the next read.
     */
    private void processBuffer(byte[] bytes) throws Exception, STUNBadRequestException, STUNUnauthorizedException, STUNStaleNonceException, STUNAllocationMismatchException, STUNUnsupportedTransportProtocolException, STUNWrongCredentialsException, STUNConnectionAlreadyExistsException
    {
        if (Global.equals(getType(), TURNTcpConnectionType.ClientData))
        {
            if (_clientDataCallback != null)
            {
                _clientDataCallback.invoke(bytes);
            }
        }
        else
        {
            _receiveBuffer.addRange(bytes);

            IntegerHolder bytesRead = new IntegerHolder(0);
            // Parsing works on a snapshot array, so _receiveBuffer itself changes only through the
            // addRange, removeRange and reset calls here.
            byte[] buffer = _receiveBuffer.toArray();
            STUNMessage message = null;
            try
            {
                message = STUNMessage.parseBytes(buffer, bytesRead);
            }
            finally
            {
                // Runs even when parseBytes throws. Nothing is dropped at 65555 bytes (20 + 65535)
                // or fewer; a longer buffer with no parsed message is reset to empty.
                if (message == null && buffer.length > _maxMessageLength)
                {
                    // no complete message can be this long, so the buffered data is discarded
                    _receiveBuffer = new ByteCollection();
                }
            }
            int bytesParsed = bytesRead.getValue();

            if (message != null)
            {
                // Only the bytes of the parsed message are dropped; any trailing bytes stay for
                // the recursive pass below.
                _receiveBuffer.removeRange(0, bytesParsed);

                TURNTcpConnection thisConnection = this;
                // Responses are written by the callback rather than returned. A connect request's
                // response can arrive after this call has returned.
                process(message, new SingleAction<STUNMessage>()
                {
                    @Override
                    public void invoke(STUNMessage value)
                    {
                        try
                        {
                            thisConnection.processBufferCallback(value);
                        }
                        catch(Exception ex)
                        {
                        }
                    }
                });

                // The type is re-read because process may have just turned this connection into
                // ClientData. Leftover bytes are then no longer parsed as STUN.
                if (_receiveBuffer.toArray().length > 0 && !Global.equals(getType(), TURNTcpConnectionType.ClientData))
                {
                    processBuffer(new byte[0]);
                }
            }
        }
    }
    
    /**
     * Invoked through the data callback that updateWithClientDataConnection installs on the bound
     * ClientData connection. It sends each chunk to the peer address chosen by the connect
     * request.
     */
    private void relayBufferToPeer(byte[] bytes) throws Exception
    {
        if (!Global.equals(getType(), TURNTcpConnectionType.Control))
        {
            throw new Exception("Only control connections can relay data to a peer connection.");
        }
        _allocation.sendToPeer(getPeerAddress(), bytes);
    }
    
    /**
     * A null message, such as the result for an indication or an unrecognised message type, sends
     * nothing.
     */
    private void processBufferCallback(STUNMessage message) throws Exception
    {
        if (message != null)
        {
            sendResponse(message);
        }
    }
    
    /**
     * Dispatches one parsed request by its class. Each branch checks the connection type and
     * raises the Server's before-event. If that event returns false, the branch builds an error
     * response from the cancelled error; otherwise it runs the Server or local handler and raises
     * the after-event. Handlers return the integrity key through a Holder, and a non-null key adds
     * message-integrity and fingerprint attributes. Exceptions become an error response except for
     * indications. The callback is invoked exactly once, either at the end here or later from the
     * asynchronous connect path.
     */
    private void process(STUNMessage request, SingleAction<STUNMessage> callback) throws STUNBadRequestException, STUNUnauthorizedException, STUNStaleNonceException, STUNAllocationMismatchException, Exception, STUNUnsupportedTransportProtocolException, STUNWrongCredentialsException, STUNConnectionAlreadyExistsException
    {
        STUNMessage response = null;
        byte[] key = null;

        try
        {
            // The same args object is updated with request and then request plus response, so
            // after-event handlers see both.
            ServerEventArgs args = new ServerEventArgs(getServer(), getClientAddress());
            
            if (request instanceof STUNAllocateRequest)
            {
                // allocate request
                if (Log.getIsDebugEnabled())
                {
                    Log.debugFormat("Processing TCP allocate request from {0}.", new String[] { getClientAddress().toString() });
                }

                // Allocate is accepted only on a fresh connection. The type becomes Control before
                // the before-event runs, so even a cancelled allocate leaves this a Control
                // connection.
                if (!Global.equals(getType(), TURNTcpConnectionType.Unknown))
                {
                    throw new STUNBadRequestException();
                }

                setType(TURNTcpConnectionType.Control);

                args.setAllocateInfo(new AllocateInfo(request));

                if (getServer().raiseBeforeEvent(EventType.BeforeAllocate, ProtocolType.Tcp, args))
                {
                    Holder<byte[]> keyHolder = new Holder<byte[]>(null);
                    Holder<TURNAllocation> allocationHolder = new Holder<TURNAllocation>(null);

                    response = getServer().processAllocateRequest((STUNAllocateRequest) request, ProtocolType.Tcp, getServerAddress(), null, null, getClientAddress(), keyHolder, allocationHolder);
                    key = keyHolder.getValue();

                    // Only a TCP allocation is kept. With any other result _allocation stays null,
                    // and later connect requests fail with an allocation mismatch.
                    if (allocationHolder.getValue() instanceof TURNTcpAllocation)
                    {
                        _allocation = (TURNTcpAllocation)allocationHolder.getValue();
                    }

                    args.setAllocateInfo(new AllocateInfo(request, response));

                    getServer().raiseAfterEvent(EventType.AfterAllocate, ProtocolType.Tcp, args);

                    if (Log.getIsDebugEnabled())
                    {
                        Log.debugFormat("Processed TCP allocate request from {0}.", new String[] { getClientAddress().toString() });
                    }
                }
                else
                {
                    response = getServer().createErrorResponse(request, getClientAddress(), args.getCancelledError());
                }
            }
            else if (request instanceof STUNRefreshRequest)
            {
                // refresh request
                if (Log.getIsDebugEnabled())
                {
                    Log.debugFormat("Processing TCP refresh request from {0}.", new String[] { getClientAddress().toString() });
                }

                // Refresh, create-permission and connect are accepted only after allocate has made
                // this a Control connection.
                if (!Global.equals(getType(), TURNTcpConnectionType.Control))
                {
                    throw new STUNBadRequestException();
                }

                args.setRefreshInfo(new RefreshInfo(request));

                if (getServer().raiseBeforeEvent(EventType.BeforeRefresh, ProtocolType.Tcp, args))
                {
                    Holder<byte[]> keyHolder = new Holder<byte[]>(null);
                    
                    response = getServer().processRefreshRequest((STUNRefreshRequest) request, getClientAddress(), keyHolder);
                    key = keyHolder.getValue();

                    args.setRefreshInfo(new RefreshInfo(request, response));

                    getServer().raiseAfterEvent(EventType.AfterRefresh, ProtocolType.Tcp, args);

                    if (Log.getIsDebugEnabled())
                    {
                        Log.debugFormat("Processed TCP refresh request from {0}.", new String[] { getClientAddress().toString() });
                    }
                }
                else
                {
                    response = getServer().createErrorResponse(request, getClientAddress(), args.getCancelledError());
                }
            }
            else if (request instanceof STUNCreatePermissionRequest)
            {
                // create-permission request
                if (Log.getIsDebugEnabled())
                {
                    Log.debugFormat("Processing TCP create-permission request from {0}.", new String[] { getClientAddress().toString() });
                }

                if (!Global.equals(getType(), TURNTcpConnectionType.Control))
                {
                    throw new STUNBadRequestException();
                }
                args.setCreatePermissionInfo(new CreatePermissionInfo(request));

                if (getServer().raiseBeforeEvent(EventType.BeforeCreatePermission, ProtocolType.Tcp, args))
                {
                    Holder<byte[]> keyHolder = new Holder<byte[]>(null);
                    
                    response = getServer().processCreatePermissionRequest((STUNCreatePermissionRequest) request, getClientAddress(), keyHolder);
                    key = keyHolder.getValue();

                    args.setCreatePermissionInfo(new CreatePermissionInfo(request, response));

                    getServer().raiseAfterEvent(EventType.AfterCreatePermission, ProtocolType.Tcp, args);

                    if (Log.getIsDebugEnabled())
                    {
                        Log.debugFormat("Processed TCP create-permission request from {0}.", new String[] { getClientAddress().toString() });
                    }
                }
                else
                {
                    response = getServer().createErrorResponse(request, getClientAddress(), args.getCancelledError());
                }
            }
            else if (request instanceof STUNConnectRequest)
            {
                // connect request
                if (Log.getIsDebugEnabled())
                {
                    Log.debugFormat("Processing TCP connect request from {0}.", new String[] { getClientAddress().toString() });
                }

                if (!Global.equals(getType(), TURNTcpConnectionType.Control))
                {
                    throw new STUNBadRequestException();
                }

                args.setConnectInfo(new ConnectInfo(request));

                if (getServer().raiseBeforeEvent(EventType.BeforeConnect, ProtocolType.Tcp, args))
                {
                    // The state object carries the request, the event args and the final callback
                    // through the asynchronous peer connect to onConnectSuccess or
                    // onConnectFailure.
                    TURNTcpConnectState state = new TURNTcpConnectState();
                    state.setRequest((STUNConnectRequest)request);
                    state.setResponse(null);
                    state.setServerArgs(args);

                    // the response is delivered asynchronously once the peer connect completes
                    final Holder<byte[]> keyHolder = new Holder<byte[]>(null);
                    final SingleAction<STUNMessage> connectCallback = callback;
                    state.setCallback(new SingleAction<STUNMessage>()
                    {
                        @Override
                        public void invoke(STUNMessage value)
                        {
                            try
                            {
                                if (value != null && keyHolder.getValue() != null)
                                {
                                    value.setMessageIntegrity(new STUNMessageIntegrityAttribute(keyHolder.getValue()));
                                    value.setFingerprint(new STUNFingerprintAttribute());
                                }
                            }
                            catch (Exception ex)
                            {
                            }
                            connectCallback.invoke(value);
                        }
                    });
                    processConnectRequest(state, keyHolder);
                    key = keyHolder.getValue();

                    // Returns without invoking the callback; processConnectRequestCallback invokes
                    // it once the connect finishes. If processConnectRequest throws first, the
                    // catch below builds the response and the callback runs at the end of process.
                    return;
                }
                else
                {
                    response = getServer().createErrorResponse(request, getClientAddress(), args.getCancelledError());
                }
            }
            else if (request instanceof STUNConnectionBindRequest)
            {
                // connection-bind request
                if (Log.getIsDebugEnabled())
                {
                    Log.debugFormat("Processing TCP connection-bind request from {0}.", new String[] { getClientAddress().toString() });
                }
    
                // Connection-bind is accepted only on a fresh connection and turns it into a
                // ClientData connection before the before-event. From then on, processBuffer
                // forwards its bytes instead of parsing them.
                if (!Global.equals(getType(), TURNTcpConnectionType.Unknown))
                {
                    throw new STUNBadRequestException();
                }

                setType(TURNTcpConnectionType.ClientData);

                args.setConnectionBindInfo(new ConnectionBindInfo(request));

                if (getServer().raiseBeforeEvent(EventType.BeforeConnectionBind, ProtocolType.Tcp, args))
                {
                    Holder<byte[]> keyHolder = new Holder<byte[]>(null);
                    
                    response = processConnectionBindRequest((STUNConnectionBindRequest)request, keyHolder);
                    key = keyHolder.getValue();

                    args.setConnectionBindInfo(new ConnectionBindInfo(request, response));

                    getServer().raiseAfterEvent(EventType.AfterConnectionBind, ProtocolType.Tcp, args);

                    if (Log.getIsDebugEnabled())
                    {
                        Log.debugFormat("Processed TCP connection-bind request from {0}.", new String[] { getClientAddress().toString() });
                    }
                }
                else
                {
                    response = getServer().createErrorResponse(request, getClientAddress(), args.getCancelledError());
                }
            }

            if (key != null)
            {
                // key is non-null only if a handler authenticated the request, and in that case
                // response was assigned on that path.
                response.setMessageIntegrity(new STUNMessageIntegrityAttribute(key));
                response.setFingerprint(new STUNFingerprintAttribute());
            }
        }
        catch (Exception ex)
        {
            // Indications get no error response, so response keeps its value, which is null unless
            // it was assigned before the exception.
            if (!Global.equals(request.getMessageType(), STUNMessageType.Indication))
            {
                response = getServer().createExceptionResponse(request, getClientAddress(), ex);
            }
        }

        callback.invoke(response);
    }
    
    /**
     * Validates a connection-bind and links this connection to the control connection that issued
     * the quoted connection id. The nonce and credentials are checked under the Allocate
     * operation. A bad request is thrown when the id attribute is missing, no connection has that
     * id, or the control connection refuses the link. The control connection refuses when its bind
     * timer is not running or cannot be stopped.
     */
    private STUNMessage processConnectionBindRequest(STUNConnectionBindRequest request, Holder<byte[]> key) throws STUNUnauthorizedException, STUNStaleNonceException, STUNBadRequestException, Exception
    {
        getServer().checkNonce(request, getClientAddress(), RelayOperation.Allocate);
        getServer().authenticate(request, getClientAddress(), RelayOperation.Allocate, key);
        
        // attributes
        STUNConnectionIdAttribute connectionIdAttr = request.getConnectionId();
        if (connectionIdAttr == null)
        {
            throw new STUNBadRequestException();
        }
        
        // sanity check
        Holder<TURNTcpConnection> connectionHolder = new Holder<TURNTcpConnection>(null);
        boolean success = getServer().tryGetTcpConnection(connectionIdAttr.getConnectionId(), connectionHolder);
        TURNTcpConnection control = connectionHolder.getValue();
        if (!success)
        {
            throw new STUNBadRequestException();
        }
        
        // link our connection to the control connection as the client data connection
        if (!control.updateWithClientDataConnection(this))
        {
            throw new STUNBadRequestException();
        }

        // response
        return new STUNConnectionBindResponse(request.getTransactionId(), true);
    }
    
    /**
     * Validates a connect request on a Control connection and starts an asynchronous TCP connect
     * from the allocation to the requested peer. The outcome goes to onConnectSuccess or
     * onConnectFailure with the same state object. authenticate fills key here, before the connect
     * is started.
     */
    private void processConnectRequest(TURNTcpConnectState state, Holder<byte[]> key) throws STUNUnauthorizedException, STUNStaleNonceException, STUNAllocationMismatchException, STUNBadRequestException, STUNConnectionAlreadyExistsException, Exception
    {
        STUNConnectRequest request = state.getRequest();
        
        getServer().checkNonce(request, getClientAddress(), RelayOperation.Allocate);
        getServer().authenticate(request, getClientAddress(), RelayOperation.Allocate, key);
        
        // allocation
        if (_allocation == null)
        {
            throw new STUNAllocationMismatchException();
        }
        
        // attributes
        STUNXorPeerAddressAttribute xorPeerAddressAttr = request.getXorPeerAddress();
        if (xorPeerAddressAttr == null)
        {
            throw new STUNBadRequestException();
        }
        
        TransportAddress peerAddress = new TransportAddress(xorPeerAddressAttr.getIPAddress(), xorPeerAddressAttr.getPort());
        
        // Only one peer link per control connection: a second connect fails until a connect
        // failure or bind timeout clears the peer address.
        if (getPeerAddress() != null) // can only connect once
        {
            if (Log.getIsErrorEnabled())
            {
                Log.errorFormat("Could not process TCP connect request for {0} to {1} - connection already exists to {2}.", new String[] { getClientAddress().toString(), peerAddress.toString(), getPeerAddress().toString() });
            }

            throw new STUNConnectionAlreadyExistsException();
        }
        
        setPeerAddress(peerAddress);
        // The id is drawn from 4 secure random bytes read as a network-order integer into a long.
        // It is set before the connect starts and is what the success response reports.
        setConnectionId(BitAssistant.toLongFromIntegerNetwork(Crypto.secureRandom(4), 0));
        
        // Passing state here lets the success and failure handlers recover the request and
        // callback through getState.
        TcpConnectArgs args = new TcpConnectArgs(getPeerAddress().getIPAddress(), getPeerAddress().getPort(), state);
        // The peer connect gets 30000 milliseconds, which is 30 seconds, before the failure
        // handler reports a timeout.
        args.setTimeout(30000);
        
        final TURNTcpConnection thisConnection = this;
        args.setOnSuccess(new SingleAction<TcpConnectSuccessArgs>()
        {
            @Override
            public void invoke(TcpConnectSuccessArgs value)
            {
                try
                {
                    thisConnection.onConnectSuccess(value);
                }
                catch (STUNUnsupportedTransportProtocolException ex)
                {
                }
                catch(Exception ex)
                {
                }
            }
        });
        args.setOnFailure(new SingleAction<TcpConnectFailureArgs>()
        {
            @Override
            public void invoke(TcpConnectFailureArgs value)
            {
                try
                {
                    thisConnection.onConnectFailure(value);
                }
                catch (STUNUnsupportedTransportProtocolException ex)
                {
                }
                catch(Exception ex)
                {
                }
            }
        });
        
        _allocation.connect(args);
    }
    
    /**
     * Builds the success response carrying the connection id and starts the 30-second bind window,
     * then completes the request. The timer starts before the response is sent, so it is already
     * running when the client's bind can arrive.
     */
    private void onConnectSuccess(TcpConnectSuccessArgs value) throws Exception, STUNUnsupportedTransportProtocolException
    {
         TURNTcpConnectState state = (TURNTcpConnectState)value.getState();
         STUNConnectRequest request = state.getRequest();
         
         if (Log.getIsDebugEnabled())
         {
             Log.debugFormat("Processed TCP connect request from {0} to {1}.", new String[] { getClientAddress().toString(), getPeerAddress().toString() });
         }

         STUNConnectResponse response = new STUNConnectResponse(request.getTransactionId(), true);
         response.setConnectionId(new STUNConnectionIdAttribute(getConnectionId()));
         
         state.setResponse(response);
         
         final TURNTcpConnection thisConnection = this;
          _receiveConnectionBindTimer = new TimeoutTimer(new SingleAction<Object>()
         {
            @Override
            public void invoke(Object value)
            {
                try
                {
                    thisConnection.receiveConnectionBindTimeout(value);
                }
                catch (Exception ex)
                {
                }
            }
        }, null);
        // 30000 milliseconds is the time a client has to open its data connection and send
        // connection-bind.
        _receiveConnectionBindTimer.start(30000);

        processConnectRequestCallback(state);
    }
    
    /**
     * Logs whether the connect timed out or failed and clears the peer address and id, so a new
     * connect request can be accepted. It then completes the request with a
     * connection-timeout-or-failure error response.
     */
    private void onConnectFailure(TcpConnectFailureArgs value) throws Exception, STUNUnsupportedTransportProtocolException
    {
        TURNTcpConnectState state = (TURNTcpConnectState)value.getState();
        STUNConnectRequest request = state.getRequest();
        
        if (value.getTimedOut())
        {
            Log.errorFormat("Could not process TCP connect request for {0} to {1} - connection timed out.", new String[] { getClientAddress().toString(), getPeerAddress().toString() });
        }
        else
        {
            Log.errorFormat("Could not process TCP connect request for {0} to {1} - connection failed ({2}).", new String[] { getClientAddress().toString(), getPeerAddress().toString(), value.getException().getMessage() });
        }
        
        setPeerAddress(null);
        setConnectionId(-1);
        
        // error response
        state.setResponse(getServer().createExceptionResponse(request, getClientAddress(), new STUNConnectionTimeoutOrFailureException()));
        
        processConnectRequestCallback(state);
    }
    
    /**
     * Shared completion step for both connect outcomes. It records the final response for the
     * after-connect event, then invokes the wrapper callback from process. That wrapper adds the
     * integrity attributes and passes the response on to processBufferCallback, which sends it.
     */
    private void processConnectRequestCallback(TURNTcpConnectState state)
    {
        state.getServerArgs().setConnectInfo(new ConnectInfo(state.getRequest(), state.getResponse()));

        getServer().raiseAfterEvent(EventType.AfterConnect, ProtocolType.Tcp, state.getServerArgs());
        
        if (Log.getIsDebugEnabled())
        {
            Log.debugFormat("Processed TCP connect request from {0}.", new String[] { getClientAddress().toString() });
        }

        state.getCallback().invoke(state.getResponse());
    }
    
    @SuppressWarnings("unused")
    private void sendResponse(STUNMessage message) throws Exception
    {
        if (getSocket() != null)
        {
            getSocket().send(message.getBytes());
        }
        else
        {
            getVirtualSocket().send(message.getBytes());
        }
    }
    
    /**
     * Called by the control connection during binding. It throws unless this connection has
     * already become ClientData, which the connection-bind branch of process sets before calling
     * processConnectionBindRequest.
     */
    public void updateWithClientDataCallback(SingleAction<byte[]> callback) throws Exception
    {
        if (!Global.equals(getType(), TURNTcpConnectionType.ClientData))
        {
            throw new Exception("Only client data connections can be updated with a client data callback.");
        }
        
        _clientDataCallback = callback;
    }
    
    /**
     * Returns true only when the bind timer is still set and stopping it reports true. Only then
     * is the data connection stored and given a callback that relays its bytes to the peer. It
     * returns false when no connect is awaiting a bind, including after the timeout handler nulled
     * the timer.
     */
    public boolean updateWithClientDataConnection(TURNTcpConnection connection) throws Exception
    {
        if (!Global.equals(getType(), TURNTcpConnectionType.Control))
        {
            throw new Exception("Only control connections can be updated with a client data connection.");
        }
        
        if (_receiveConnectionBindTimer != null)
        {
            boolean sync = _receiveConnectionBindTimer.stop();
            
            if (sync)
            {
                _clientDataConnection = connection;

                final TURNTcpConnection thisConnection = this;
                _clientDataConnection.updateWithClientDataCallback(new SingleAction<byte[]>()
                {
                    @Override
                    public void invoke(byte[] value)
                    {
                        try
                        {
                            thisConnection.relayBufferToPeer(value);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                });

                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    /**
     * One of socket or virtualSocket must be non-null, because the client and server addresses are
     * read from it, the real socket first. The constructor sets the type to Unknown and the id to
     * -1 and builds the three receive callbacks. It does not start reading; startListening does.
     */
    public TURNTcpConnection(Server server, TcpSocket socket, VirtualTcpSocket virtualSocket) throws Exception, STUNBadRequestException, STUNUnauthorizedException, STUNStaleNonceException, STUNAllocationMismatchException, STUNUnsupportedTransportProtocolException, STUNWrongCredentialsException, STUNConnectionAlreadyExistsException
    {
        super();
        
        _receiveBuffer = new ByteCollection();
        
        setServer(server);
        setSocket(socket);
        setVirtualSocket(virtualSocket);
        setType(TURNTcpConnectionType.Unknown);
        setConnectionId(-1);
        
        setClientAddress((socket != null)
            ? new TransportAddress(socket.getRemoteIPAddress(), socket.getRemotePort())
            : new TransportAddress(virtualSocket.getRemoteIPAddress(), virtualSocket.getRemotePort()));
        
        setServerAddress((socket != null)
            ? new TransportAddress(socket.getLocalIPAddress(), socket.getLocalPort())
            : new TransportAddress(virtualSocket.getLocalIPAddress(), virtualSocket.getLocalPort()));
        
        setPeerAddress(null);
        
        final TURNTcpConnection thisConnection = this;
        // These wrappers are created once here and attached to _tcpReceiveArgs on the first
        // receive. They route socket events back into this connection's handlers.
        _receiveSuccessEvent = new SingleAction<TcpReceiveSuccessArgs>()
        {
            @Override
            public void invoke(TcpReceiveSuccessArgs value)
            {
                try
                {
                    thisConnection.receiveSuccess(value);
                }
                catch(STUNBadRequestException ex)
                {
                }
                catch(STUNUnauthorizedException ex)
                {
                }
                catch(STUNStaleNonceException ex)
                {
                }
                catch(STUNAllocationMismatchException ex)
                {
                }
                catch(STUNUnsupportedTransportProtocolException ex)
                {
                }
                catch(STUNWrongCredentialsException ex)
                {
                }
                catch(STUNConnectionAlreadyExistsException ex)
                {
                }
                catch(Exception ex)
                {
                }
            }
        };
        _receiveFailureEvent = new SingleAction<TcpReceiveFailureArgs>()
        {
            @Override
            public void invoke(TcpReceiveFailureArgs value)
            {
                try
                {
                    thisConnection.receiveFailure(value);
                }
                catch (Exception ex)
                {
                }
            }
        };
        _receiveCompleteEvent = new SingleAction<TcpReceiveCompleteArgs>()
        {
            @Override
            public void invoke(TcpReceiveCompleteArgs value)
            {
                try
                {
                    thisConnection.receiveComplete(value);
                }
                catch (Exception ex)
                {
                }
            }
        };
    }
}

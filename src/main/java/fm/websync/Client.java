package fm.websync;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.AsyncException;
import fm.DateExtensions;
import fm.Deferrer;
import fm.Delegate;
import fm.DoubleAction;
import fm.Global;
import fm.Guid;
import fm.HashMapExtensions;
import fm.Holder;
import fm.HttpRequestCreatedArgs;
import fm.HttpResponseReceivedArgs;
import fm.HttpTransfer;
import fm.HttpWebRequestTransfer;
import fm.IntegerMap;
import fm.Log;
import fm.ManagedThread;
import fm.NullableBoolean;
import fm.NullableDate;
import fm.NullableGuid;
import fm.NullableInteger;
import fm.ParseAssistant;
import fm.SingleAction;
import fm.SingleFunction;
import fm.StringExtensions;
import fm.WebSocketOpenFailureArgs;
import fm.WebSocketOpenSuccessArgs;
import fm.WebSocketStreamFailureArgs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The client class.
 */
public class Client extends BaseClient {

    /**
     * Dynamic-value key under which every request stores its public method arguments, so the
     * matching perform...Callback can cast them back out of the ClientResponseArgs it receives.
     */
    private static String _argsKey = "fm.args";

    /**
     * Protocol version strings written on the handshake message as its version and minimum
     * version; the two values are kept separately even though both are the same here.
     */
    private static String _bayeuxMinimumVersion = "1.0";
    private static String _bayeuxVersion = "1.0";
    /**
     * The Request, Response and End listeners are static, so one listener chain serves every
     * Client instance, and the raising instance is passed as the first argument. The Success,
     * Failure and Complete listeners further down are per instance.
     */
    private static DoubleAction<Client, ClientBindEndArgs> _onBindEnd;
    private static DoubleAction<Client, ClientBindRequestArgs> _onBindRequest;
    private static DoubleAction<Client, ClientBindResponseArgs> _onBindResponse;
    private static DoubleAction<Client, ClientConnectEndArgs> _onConnectEnd;
    private static DoubleAction<Client, ClientConnectRequestArgs> _onConnectRequest;
    private static DoubleAction<Client, ClientConnectResponseArgs> _onConnectResponse;
    private static DoubleAction<Client, ClientDisconnectEndArgs> _onDisconnectEnd;
    private static DoubleAction<Client, ClientDisconnectRequestArgs> _onDisconnectRequest;
    private static DoubleAction<Client, ClientDisconnectResponseArgs> _onDisconnectResponse;
    private static DoubleAction<Client, ClientNotifyEndArgs> _onNotifyEnd;
    private static DoubleAction<Client, ClientNotifyRequestArgs> _onNotifyRequest;
    private static DoubleAction<Client, ClientNotifyResponseArgs> _onNotifyResponse;
    private static DoubleAction<Client, ClientPublishEndArgs> _onPublishEnd;
    private static DoubleAction<Client, ClientPublishRequestArgs> _onPublishRequest;
    private static DoubleAction<Client, ClientPublishResponseArgs> _onPublishResponse;
    private static DoubleAction<Client, ClientServiceEndArgs> _onServiceEnd;
    private static DoubleAction<Client, ClientServiceRequestArgs> _onServiceRequest;
    private static DoubleAction<Client, ClientServiceResponseArgs> _onServiceResponse;
    private static DoubleAction<Client, ClientSubscribeEndArgs> _onSubscribeEnd;
    private static DoubleAction<Client, ClientSubscribeRequestArgs> _onSubscribeRequest;
    private static DoubleAction<Client, ClientSubscribeResponseArgs> _onSubscribeResponse;
    private static DoubleAction<Client, ClientUnbindEndArgs> _onUnbindEnd;
    private static DoubleAction<Client, ClientUnbindRequestArgs> _onUnbindRequest;
    private static DoubleAction<Client, ClientUnbindResponseArgs> _onUnbindResponse;
    private static DoubleAction<Client, ClientUnsubscribeEndArgs> _onUnsubscribeEnd;
    private static DoubleAction<Client, ClientUnsubscribeRequestArgs> _onUnsubscribeRequest;
    private static DoubleAction<Client, ClientUnsubscribeResponseArgs> _onUnsubscribeResponse;
    /**
     * Dynamic-value key for the ClientSendState attached to each MessageRequestArgs in sendMany;
     * sendCallback reads it and then unsets it, so each send state is consumed once.
     */
    private static String _stateKey = "fm.state";

    /**
     * Static cache of fully decorated request URLs, keyed by getSubscribeKey(url, token) and
     * shared by all instances; processRequestUrl reads and fills it only in High concurrency mode.
     */
    private static HashMap<String, String> _requestUrlCache = new HashMap<String, String>();

    private static Object _requestUrlCacheLock = new Object();

    /**
     * Stream URL after HttpTransfer.replaceWildcards; used for every /meta/connect request and as
     * the WebSocket endpoint in tryWebSocket.
     */
    private String __streamRequestUrl;

    /**
     * Assigned from a successful handshake response; sendMany stamps it, together with the session
     * ID, on later messages whose isConnect is false, once it no longer equals Guid.empty.
     */
    private Guid _clientId;

    /**
     * The private constructor sets this to true, so WebSocket is not offered in the handshake
     * until a caller clears it before connecting.
     */
    private boolean _disableWebSockets;

    private Guid _instanceId;

    /**
     * Connection state flags changed under _stateLock by performConnect, performConnectCallback,
     * performDisconnect, performDisconnectCallback and reconnect; the public getters and
     * streamCallback read them without taking the lock.
     */
    private boolean _isConnected;

    private boolean _isConnecting;

    private boolean _isDisconnecting;

    /**
     * Per-instance listeners; each raise helper invokes the client-wide listener first and then
     * the call's own callback with the same args object.
     */
    private SingleAction<BindCompleteArgs> _onBindComplete;

    private SingleAction<BindFailureArgs> _onBindFailure;

    private SingleAction<BindSuccessArgs> _onBindSuccess;

    private SingleAction<ConnectCompleteArgs> _onConnectComplete;

    private SingleAction<ConnectFailureArgs> _onConnectFailure;

    private SingleAction<ConnectSuccessArgs> _onConnectSuccess;

    private SingleAction<DisconnectCompleteArgs> _onDisconnectComplete;

    /**
     * Raised for /meta/notify messages that are not tagged as server actions; receiveMessage
     * copies the field into a local before testing it, so a concurrent removal cannot null it
     * mid-use.
     */
    private SingleAction<NotifyReceiveArgs> _onNotify;

    private SingleAction<NotifyCompleteArgs> _onNotifyComplete;

    private SingleAction<NotifyFailureArgs> _onNotifyFailure;

    private SingleAction<NotifySuccessArgs> _onNotifySuccess;

    private SingleAction<PublishCompleteArgs> _onPublishComplete;

    private SingleAction<PublishFailureArgs> _onPublishFailure;

    private SingleAction<PublishSuccessArgs> _onPublishSuccess;

    private SingleAction<ServerBindArgs> _onServerBind;

    /**
     * Unlike the other listeners this one returns a value: the receive handler for channels the
     * server subscribed this client to. processServerAction throws if no handler comes back.
     */
    private SingleFunction<ServerSubscribeArgs, SingleAction<SubscribeReceiveArgs>> _onServerSubscribe;

    private SingleAction<ServerUnbindArgs> _onServerUnbind;

    private SingleAction<ServerUnsubscribeArgs> _onServerUnsubscribe;

    private SingleAction<ServiceCompleteArgs> _onServiceComplete;

    private SingleAction<ServiceFailureArgs> _onServiceFailure;

    private SingleAction<ServiceSuccessArgs> _onServiceSuccess;

    private SingleAction<StateRestoredArgs> _onStateRestored;

    private SingleAction<StreamFailureArgs> _onStreamFailure;

    private SingleAction<SubscribeCompleteArgs> _onSubscribeComplete;

    private SingleAction<SubscribeFailureArgs> _onSubscribeFailure;

    private SingleAction<SubscribeSuccessArgs> _onSubscribeSuccess;

    private SingleAction<UnbindCompleteArgs> _onUnbindComplete;

    private SingleAction<UnbindFailureArgs> _onUnbindFailure;

    private SingleAction<UnbindSuccessArgs> _onUnbindSuccess;

    private SingleAction<UnsubscribeCompleteArgs> _onUnsubscribeComplete;

    private SingleAction<UnsubscribeFailureArgs> _onUnsubscribeFailure;

    private SingleAction<UnsubscribeSuccessArgs> _onUnsubscribeSuccess;

    /**
     * Taken from the handshake response, defaulting to 25000 when absent; added to the request
     * timeout to give the stream request timeout.
     */
    private int _serverTimeout;

    private Guid _sessionId;

    /**
     * Transfer that carries /meta/connect requests: a fresh HTTP transfer for long polling, or the
     * WebSocket transfer set up by tryWebSocket.
     */
    private MessageTransfer _streamRequestTransfer;

    /**
     * Generated by generateToken in the constructor and appended as the token query parameter to
     * every request URL; it is also part of the URL cache key.
     */
    private String _token;

    /**
     * Negotiated stream type; starts as LongPolling, is replaced from the handshake reply, and is
     * reported to connect-success listeners and to every receive and notify handler.
     */
    private ConnectionType _connectionType = ConnectionType.LongPolling;

    /**
     * Last reconnect advice from the server; on a failed poll that still carried responses,
     * streamCallback restreams instead of reconnecting only when this holds Reconnect.Retry.
     */
    private NullableReconnect _lastReconnect = new NullableReconnect();

    private NullableBoolean _synchronous = new NullableBoolean();

    /**
     * Set by performDisconnect and cleared by a fresh performConnect; volatile because
     * streamCallback reads it outside _stateLock. While it is set, connect retries and reconnects
     * are dropped.
     */
    private volatile boolean _disconnectCalled = false;

    /**
     * Source of message IDs, incremented under _counterLock so IDs are unique within this client;
     * if 41 messages have been sent, the next one gets the id "42".
     */
    private int _counter = 0;

    /**
     * Backoff progress for connect retries. The index starts at -1 so the first BackoffArgs
     * carries index 0 and last timeout 0; retryConnect advances both values and a successful
     * handshake resets them.
     */
    private int _lastBackoffTimeout = 0;

    private int _lastBackoffIndex = -1;

    /**
     * Per-thread nesting depth of callbacks raised by this client, keyed by thread ID; inCallback
     * reads it to choose the defaults for AutoRebind and AutoResubscribe.
     */
    private IntegerMap _threadCounters = new IntegerMap();

    private Object _threadCountersLock = new Object();

    /**
     * Interval from the latest server advice; the minimum delay before the next stream request,
     * and the starting reconnectAfter value passed to delivered messages.
     */
    private int _lastInterval = 0;

    /**
     * Arguments of the connect call in progress or active; read when activating the stream, when
     * reconnecting from a WebSocket failure and when raising StateRestored.
     */
    private ConnectArgs _connectArgs = null;

    /**
     * Handshake response kept for activateStream and as the source of dynamic properties for
     * synthetic WebSocket stream failures.
     */
    private ClientResponseArgs _responseArgs = null;

    private Object _reconnectCacheLock = new Object();

    /**
     * BindArgs and SubscribeArgs to replay after the next successful handshake; only calls made
     * with AutoRebind or AutoResubscribe true are added.
     */
    private ArrayList<Extensible> _reconnectCache = new ArrayList<Extensible>();

    /**
     * Maps a record key to the cached BindArgs that bound it, so an unbind can strip that single
     * record out of the replay list.
     */
    private HashMap<String, BindArgs> _rebindCache = new HashMap<String, BindArgs>();

    /**
     * Maps getSubscribeKey(channel, tag) to the cached SubscribeArgs that subscribed it, so an
     * unsubscribe can strip that channel out of the replay list.
     */
    private HashMap<String, SubscribeArgs> _resubscribeCache = new HashMap<String, SubscribeArgs>();

    private Object _boundRecordsLock = new Object();

    /**
     * Records currently bound, keyed by record key; filled by bind replies and server binds,
     * emptied on disconnect and reconnect.
     */
    private HashMap<String, Record> _boundRecords = new HashMap<String, Record>();

    private Object _subscribedChannelsLock = new Object();

    /**
     * Tag to set of subscribed channels; the inner map's values are placeholder objects and only
     * its keys matter.
     */
    private HashMap<String, HashMap<String, Object>> _subscribedChannels = new HashMap<String, HashMap<String, Object>>();

    private Object _subscribedOnReceivesLock = new Object();

    /**
     * Tag to channel to receive handler for subscriptions; receiveMessage scans it to dispatch
     * stream messages.
     */
    private HashMap<String, HashMap<String, SingleAction<SubscribeReceiveArgs>>> _subscribedOnReceives = new HashMap<String, HashMap<String, SingleAction<SubscribeReceiveArgs>>>();

    /**
     * Dynamic properties per getSubscribeKey(channel, tag), handed to receive handlers; guarded by
     * _subscribedOnReceivesLock rather than a lock of its own.
     */
    private HashMap<String, HashMap<String, Object>> _subscribedDynamicProperties = new HashMap<String, HashMap<String, Object>>();

    /**
     * Channel to messages that arrived before any handler existed for that channel; flushed by
     * processPendingReceives and also guarded by _subscribedOnReceivesLock.
     */
    private HashMap<String, ArrayList<Message>> _pendingReceives = new HashMap<String, ArrayList<Message>>();

    private Object _customOnReceivesLock = new Object();

    /**
     * Tag to channel to handler set through setCustomOnReceive; for a matching channel these
     * handlers run before subscription handlers.
     */
    private HashMap<String, HashMap<String, SingleAction<SubscribeReceiveArgs>>> _customOnReceives = new HashMap<String, HashMap<String, SingleAction<SubscribeReceiveArgs>>>();

    private Object _stateLock = new Object();

    private Object _queueLock = new Object();

    /**
     * False until activateStream activates it; while it is false, queued requests wait. Disconnect
     * completion and reconnect clear it again.
     */
    private boolean _queueActivated = false;

    /**
     * Pending requests grouped by the key built in addToQueue, so each group shares one timeout,
     * synchronous flag and URL and goes out as one transfer.
     */
    private HashMap<String, ArrayList<ClientRequest>> _requestQueue = new HashMap<String, ArrayList<ClientRequest>>();

    /**
     * Connection types offered in the handshake, in preference order; during negotiation the
     * lowest index that the server also supports wins.
     */
    private ConnectionType[] _supportedConnectionTypes = new ConnectionType[0];

    /**
     * Nesting depth of startBatch calls; processQueue sends nothing while it is above zero.
     */
    private int _batchCounter = 0;

    private Object _batchCounterLock = new Object();

    /**
     * Replayed binds and subscriptions still awaiting a final result after a handshake; when the
     * count reaches zero, StateRestored is raised.
     */
    private int _pendingRestoreStateCalls = 0;

    private Object _pendingRestoreStateCallsLock = new Object();

    /**
     * Set once a WebSocket has opened; decides whether an open failure tries WebSocket again or
     * drops to long polling.
     */
    private boolean _webSocketOpened = false;

    private Object _counterLock = new Object();

    /**
     * HTTP transfer for all non-stream requests, including the handshake itself.
     */
    private MessageTransfer _requestTransfer;

    /**
     * Final step of a successful connect, reached once the long-polling transfer is chosen or a
     * WebSocket has opened. The success and complete events read the _connectArgs and
     * _responseArgs fields, which both callers also pass in as the arguments.
     */
    private void activateStream(ConnectArgs args, ClientResponseArgs responseArgs) throws Exception {
        ClientConnectEndArgs connectEndArgs;

        raiseConnectSuccess(_connectArgs, _responseArgs);
        raiseConnectComplete(_connectArgs, _responseArgs);

        connectEndArgs = new ClientConnectEndArgs();
        connectEndArgs.setMethodArgs(args);

        raiseCompleteEvent(Client._onConnectEnd, connectEndArgs, "OnConnectEnd", responseArgs);

        // Until this call the queue has been inactive, so requests made while connecting,
        // including binds and subscriptions replayed after the handshake, go out now.
        processQueue(true);

        // Starts the long-lived /meta/connect loop; acknowledgement is false because nothing has
        // been received yet on this connection.
        stream(_connectArgs, false);
    }

    /**
     * Adds or replaces entries by record key, so a record bound twice keeps only the latest copy.
     */
    private void addBoundRecords(Record[] records) {
        synchronized (_boundRecordsLock) {
            for (Record record : records) {
                HashMapExtensions.getItem(_boundRecords).put(record.getKey(), record);
            }
        }
    }

    /**
     * Adds a listener to the <b>OnBindComplete</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<BindCompleteArgs> addOnBindComplete(SingleAction<BindCompleteArgs> listener) {
        // Combines the new listener with those already attached; the returned reference is the one
        // removeOnBindComplete needs later. Raised after Success or Failure and before the call's
        // own OnComplete, on both outcomes.
        _onBindComplete = Delegate.<SingleAction<BindCompleteArgs>>combine(_onBindComplete, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnBindEnd</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientBindEndArgs> addOnBindEnd(DoubleAction<Client, ClientBindEndArgs> listener) {
        // Static, so this fires for binds made by every Client instance; raised last in
        // performBindCallback, after Complete, with the reply's response and exception copied onto
        // the args.
        _onBindEnd = Delegate.<DoubleAction<Client, ClientBindEndArgs>>combine(_onBindEnd, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnBindFailure</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<BindFailureArgs> addOnBindFailure(SingleAction<BindFailureArgs> listener) {
        // Raised before the call's own OnFailure; listeners here cannot change whether the bind is
        // retried, because only the call's OnFailure goes through raiseRetriable.
        _onBindFailure = Delegate.<SingleAction<BindFailureArgs>>combine(_onBindFailure, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnBindRequest</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientBindRequestArgs> addOnBindRequest(DoubleAction<Client, ClientBindRequestArgs> listener) {
        // Static and raised before anything is queued; a listener that sets Cancel stops
        // performBind entirely. Retries and replayed rebinds come back through bind, so they raise
        // it again.
        _onBindRequest = Delegate.<DoubleAction<Client, ClientBindRequestArgs>>combine(_onBindRequest, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnBindResponse</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientBindResponseArgs> addOnBindResponse(DoubleAction<Client, ClientBindResponseArgs> listener) {
        // Static; raised first in performBindCallback, before either the success or the failure
        // path runs, for every bind reply including send errors.
        _onBindResponse = Delegate.<DoubleAction<Client, ClientBindResponseArgs>>combine(_onBindResponse, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnBindSuccess</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<BindSuccessArgs> addOnBindSuccess(SingleAction<BindSuccessArgs> listener) {
        // The args carry the records echoed by the server, or the requested ones when the reply
        // has none; IsRebind marks replays after a reconnect.
        _onBindSuccess = Delegate.<SingleAction<BindSuccessArgs>>combine(_onBindSuccess, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnConnectComplete</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<ConnectCompleteArgs> addOnConnectComplete(SingleAction<ConnectCompleteArgs> listener) {
        // Raised for successful connects from activateStream and also for synthetic failures, such
        // as connecting twice or a disconnect that arrives during the handshake.
        _onConnectComplete = Delegate.<SingleAction<ConnectCompleteArgs>>combine(_onConnectComplete, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnConnectEnd</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientConnectEndArgs> addOnConnectEnd(DoubleAction<Client, ClientConnectEndArgs> listener) {
        // Static; raised last for each connect outcome, including from activateStream after the
        // stream transfer is ready.
        _onConnectEnd = Delegate.<DoubleAction<Client, ClientConnectEndArgs>>combine(_onConnectEnd, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnConnectFailure</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<ConnectFailureArgs> addOnConnectFailure(SingleAction<ConnectFailureArgs> listener) {
        // Raised for server errors, a failed connection-type negotiation, an already connecting or
        // connected client and a disconnect during the handshake. Only the call's own OnFailure
        // can request a retry.
        _onConnectFailure = Delegate.<SingleAction<ConnectFailureArgs>>combine(_onConnectFailure, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnConnectRequest</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientConnectRequestArgs> addOnConnectRequest(DoubleAction<Client, ClientConnectRequestArgs> listener) {
        // Static; connect retries and reconnects also pass through connect, so this is raised for
        // them too, and setting Cancel there stops the retry.
        _onConnectRequest = Delegate.<DoubleAction<Client, ClientConnectRequestArgs>>combine(_onConnectRequest, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnConnectResponse</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientConnectResponseArgs> addOnConnectResponse(DoubleAction<Client, ClientConnectResponseArgs> listener) {
        // Static; raised first in performConnectCallback, and also for the synthetic failures
        // built in performConnect and performConnectCallback.
        _onConnectResponse = Delegate.<DoubleAction<Client, ClientConnectResponseArgs>>combine(_onConnectResponse, listener);

        return listener;
    }

    /**
     * Adds a new listener to the <b>OnConnectSuccess</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<ConnectSuccessArgs> addOnConnectSuccess(SingleAction<ConnectSuccessArgs> listener) {
        // Raised only from activateStream: immediately after the handshake for long polling, and
        // only after the socket opens for WebSocket.
        _onConnectSuccess = Delegate.<SingleAction<ConnectSuccessArgs>>combine(_onConnectSuccess, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnDisconnectComplete</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<DisconnectCompleteArgs> addOnDisconnectComplete(SingleAction<DisconnectCompleteArgs> listener) {
        // The only per-instance completion event for disconnect; it fires even when the client was
        // not connected, with a synthetic successful reply.
        _onDisconnectComplete = Delegate.<SingleAction<DisconnectCompleteArgs>>combine(_onDisconnectComplete, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnDisconnectEnd</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientDisconnectEndArgs> addOnDisconnectEnd(DoubleAction<Client, ClientDisconnectEndArgs> listener) {
        // Static; raised after DisconnectComplete, including on the early returns of
        // performDisconnect.
        _onDisconnectEnd = Delegate.<DoubleAction<Client, ClientDisconnectEndArgs>>combine(_onDisconnectEnd, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnDisconnectRequest</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientDisconnectRequestArgs> addOnDisconnectRequest(DoubleAction<Client, ClientDisconnectRequestArgs> listener) {
        // Static; setting Cancel skips everything, including setting the disconnect flag, so an
        // in-flight connect is not stopped.
        _onDisconnectRequest = Delegate.<DoubleAction<Client, ClientDisconnectRequestArgs>>combine(_onDisconnectRequest, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnDisconnectResponse</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientDisconnectResponseArgs> addOnDisconnectResponse(DoubleAction<Client, ClientDisconnectResponseArgs> listener) {
        // Static; raised first in performDisconnectCallback and also for the synthetic replies
        // built in performDisconnect.
        _onDisconnectResponse = Delegate.<DoubleAction<Client, ClientDisconnectResponseArgs>>combine(_onDisconnectResponse, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnNotify</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<NotifyReceiveArgs> addOnNotify(SingleAction<NotifyReceiveArgs> listener) {
        // Receives /meta/notify stream messages except those tagged fm.server; a handler may
        // change ReconnectAfter to alter the delay before the next poll.
        _onNotify = Delegate.<SingleAction<NotifyReceiveArgs>>combine(_onNotify, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnNotifyComplete</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<NotifyCompleteArgs> addOnNotifyComplete(SingleAction<NotifyCompleteArgs> listener) {
        // Raised on both outcomes of a notify call, before the call's own OnComplete.
        _onNotifyComplete = Delegate.<SingleAction<NotifyCompleteArgs>>combine(_onNotifyComplete, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnNotifyEnd</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientNotifyEndArgs> addOnNotifyEnd(DoubleAction<Client, ClientNotifyEndArgs> listener) {
        // Static; raised last in performNotifyCallback, after Complete.
        _onNotifyEnd = Delegate.<DoubleAction<Client, ClientNotifyEndArgs>>combine(_onNotifyEnd, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnNotifyFailure</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<NotifyFailureArgs> addOnNotifyFailure(SingleAction<NotifyFailureArgs> listener) {
        // The args carry the data echoed by the server, or the call's own payload when the reply
        // has none.
        _onNotifyFailure = Delegate.<SingleAction<NotifyFailureArgs>>combine(_onNotifyFailure, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnNotifyRequest</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientNotifyRequestArgs> addOnNotifyRequest(DoubleAction<Client, ClientNotifyRequestArgs> listener) {
        // Static; raised before queuing, and again for each retry because retries re-enter notify.
        _onNotifyRequest = Delegate.<DoubleAction<Client, ClientNotifyRequestArgs>>combine(_onNotifyRequest, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnNotifyResponse</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientNotifyResponseArgs> addOnNotifyResponse(DoubleAction<Client, ClientNotifyResponseArgs> listener) {
        // Static; raised first for every notify reply, before the outcome is examined.
        _onNotifyResponse = Delegate.<DoubleAction<Client, ClientNotifyResponseArgs>>combine(_onNotifyResponse, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnNotifySuccess</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<NotifySuccessArgs> addOnNotifySuccess(SingleAction<NotifySuccessArgs> listener) {
        // Raised before NotifyComplete when the server reports success.
        _onNotifySuccess = Delegate.<SingleAction<NotifySuccessArgs>>combine(_onNotifySuccess, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnPublishComplete</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<PublishCompleteArgs> addOnPublishComplete(SingleAction<PublishCompleteArgs> listener) {
        // Raised on both outcomes of a publish call, before the call's own OnComplete.
        _onPublishComplete = Delegate.<SingleAction<PublishCompleteArgs>>combine(_onPublishComplete, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnPublishEnd</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientPublishEndArgs> addOnPublishEnd(DoubleAction<Client, ClientPublishEndArgs> listener) {
        // Static; raised last in performPublishCallback.
        _onPublishEnd = Delegate.<DoubleAction<Client, ClientPublishEndArgs>>combine(_onPublishEnd, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnPublishFailure</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<PublishFailureArgs> addOnPublishFailure(SingleAction<PublishFailureArgs> listener) {
        // Carries the channel and data from the reply, falling back to the call's own values when
        // the reply lacks them.
        _onPublishFailure = Delegate.<SingleAction<PublishFailureArgs>>combine(_onPublishFailure, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnPublishRequest</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientPublishRequestArgs> addOnPublishRequest(DoubleAction<Client, ClientPublishRequestArgs> listener) {
        // Static; raised before queuing, and again on each retry because retries re-enter publish.
        _onPublishRequest = Delegate.<DoubleAction<Client, ClientPublishRequestArgs>>combine(_onPublishRequest, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnPublishResponse</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientPublishResponseArgs> addOnPublishResponse(DoubleAction<Client, ClientPublishResponseArgs> listener) {
        // Static; raised first for every publish reply.
        _onPublishResponse = Delegate.<DoubleAction<Client, ClientPublishResponseArgs>>combine(_onPublishResponse, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnPublishSuccess</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<PublishSuccessArgs> addOnPublishSuccess(SingleAction<PublishSuccessArgs> listener) {
        // Raised before PublishComplete when the server reports success.
        _onPublishSuccess = Delegate.<SingleAction<PublishSuccessArgs>>combine(_onPublishSuccess, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnServerBind</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<ServerBindArgs> addOnServerBind(SingleAction<ServerBindArgs> listener) {
        // Raised after the server-bound records have been added to the tracked records.
        _onServerBind = Delegate.<SingleAction<ServerBindArgs>>combine(_onServerBind, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnServerSubscribe</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleFunction<ServerSubscribeArgs, SingleAction<SubscribeReceiveArgs>> addOnServerSubscribe(SingleFunction<ServerSubscribeArgs, SingleAction<SubscribeReceiveArgs>> listener) {
        // The function's return value becomes the receive handler for the server-subscribed
        // channels; a null result makes processServerAction throw.
        _onServerSubscribe = Delegate.<SingleFunction<ServerSubscribeArgs, SingleAction<SubscribeReceiveArgs>>>combine(_onServerSubscribe, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnServerUnbind</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<ServerUnbindArgs> addOnServerUnbind(SingleAction<ServerUnbindArgs> listener) {
        // Raised after the server-unbound records have been removed from the tracked records.
        _onServerUnbind = Delegate.<SingleAction<ServerUnbindArgs>>combine(_onServerUnbind, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnServerUnsubscribe</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<ServerUnsubscribeArgs> addOnServerUnsubscribe(SingleAction<ServerUnsubscribeArgs> listener) {
        // Raised after the channels leave the subscribed set but before their receive handler is
        // removed.
        _onServerUnsubscribe = Delegate.<SingleAction<ServerUnsubscribeArgs>>combine(_onServerUnsubscribe, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnServiceComplete</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<ServiceCompleteArgs> addOnServiceComplete(SingleAction<ServiceCompleteArgs> listener) {
        // Raised on both outcomes of a service call, before the call's own OnComplete.
        _onServiceComplete = Delegate.<SingleAction<ServiceCompleteArgs>>combine(_onServiceComplete, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnServiceEnd</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientServiceEndArgs> addOnServiceEnd(DoubleAction<Client, ClientServiceEndArgs> listener) {
        // Static; raised last in performServiceCallback.
        _onServiceEnd = Delegate.<DoubleAction<Client, ClientServiceEndArgs>>combine(_onServiceEnd, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnServiceFailure</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<ServiceFailureArgs> addOnServiceFailure(SingleAction<ServiceFailureArgs> listener) {
        // Carries the channel and data from the reply, falling back to the call's own values.
        _onServiceFailure = Delegate.<SingleAction<ServiceFailureArgs>>combine(_onServiceFailure, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnServiceRequest</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientServiceRequestArgs> addOnServiceRequest(DoubleAction<Client, ClientServiceRequestArgs> listener) {
        // Static; raised before queuing, and again on each retry because retries re-enter service.
        _onServiceRequest = Delegate.<DoubleAction<Client, ClientServiceRequestArgs>>combine(_onServiceRequest, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnServiceResponse</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientServiceResponseArgs> addOnServiceResponse(DoubleAction<Client, ClientServiceResponseArgs> listener) {
        // Static; raised first for every service reply.
        _onServiceResponse = Delegate.<DoubleAction<Client, ClientServiceResponseArgs>>combine(_onServiceResponse, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnServiceSuccess</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<ServiceSuccessArgs> addOnServiceSuccess(SingleAction<ServiceSuccessArgs> listener) {
        // Raised before ServiceComplete when the server reports success.
        _onServiceSuccess = Delegate.<SingleAction<ServiceSuccessArgs>>combine(_onServiceSuccess, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnStateRestored</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<StateRestoredArgs> addOnStateRestored(SingleAction<StateRestoredArgs> listener) {
        // Raised when the last bind or subscribe replayed after a handshake finishes without being
        // retried.
        _onStateRestored = Delegate.<SingleAction<StateRestoredArgs>>combine(_onStateRestored, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnStreamFailure</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<StreamFailureArgs> addOnStreamFailure(SingleAction<StreamFailureArgs> listener) {
        // Raised by reconnect when the stream fails; the retry default there is true, and only the
        // ConnectArgs' own OnStreamFailure can change it.
        _onStreamFailure = Delegate.<SingleAction<StreamFailureArgs>>combine(_onStreamFailure, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnSubscribeComplete</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<SubscribeCompleteArgs> addOnSubscribeComplete(SingleAction<SubscribeCompleteArgs> listener) {
        // Raised on both outcomes, with IsResubscribe marking replays after a reconnect.
        _onSubscribeComplete = Delegate.<SingleAction<SubscribeCompleteArgs>>combine(_onSubscribeComplete, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnSubscribeEnd</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientSubscribeEndArgs> addOnSubscribeEnd(DoubleAction<Client, ClientSubscribeEndArgs> listener) {
        // Static; raised last in performSubscribeCallback, after the receive handler has been
        // installed on success.
        _onSubscribeEnd = Delegate.<DoubleAction<Client, ClientSubscribeEndArgs>>combine(_onSubscribeEnd, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnSubscribeFailure</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<SubscribeFailureArgs> addOnSubscribeFailure(SingleAction<SubscribeFailureArgs> listener) {
        // Carries the channels from the reply, or the requested channels when the reply has none.
        _onSubscribeFailure = Delegate.<SingleAction<SubscribeFailureArgs>>combine(_onSubscribeFailure, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnSubscribeRequest</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientSubscribeRequestArgs> addOnSubscribeRequest(DoubleAction<Client, ClientSubscribeRequestArgs> listener) {
        // Static; raised before queuing, after AutoResubscribe has been defaulted.
        _onSubscribeRequest = Delegate.<DoubleAction<Client, ClientSubscribeRequestArgs>>combine(_onSubscribeRequest, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnSubscribeResponse</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientSubscribeResponseArgs> addOnSubscribeResponse(DoubleAction<Client, ClientSubscribeResponseArgs> listener) {
        // Static; raised first for every subscribe reply.
        _onSubscribeResponse = Delegate.<DoubleAction<Client, ClientSubscribeResponseArgs>>combine(_onSubscribeResponse, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnSubscribeSuccess</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<SubscribeSuccessArgs> addOnSubscribeSuccess(SingleAction<SubscribeSuccessArgs> listener) {
        // Raised before the receive handler is installed, so messages for these channels that
        // arrive during this callback are buffered if no other handler matches.
        _onSubscribeSuccess = Delegate.<SingleAction<SubscribeSuccessArgs>>combine(_onSubscribeSuccess, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnUnbindComplete</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<UnbindCompleteArgs> addOnUnbindComplete(SingleAction<UnbindCompleteArgs> listener) {
        // Also raised with the forced flag set for every tracked record when the client
        // disconnects or loses its stream.
        _onUnbindComplete = Delegate.<SingleAction<UnbindCompleteArgs>>combine(_onUnbindComplete, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnUnbindEnd</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientUnbindEndArgs> addOnUnbindEnd(DoubleAction<Client, ClientUnbindEndArgs> listener) {
        // Static; raised last in performUnbindCallback, and not raised for forced unbinds.
        _onUnbindEnd = Delegate.<DoubleAction<Client, ClientUnbindEndArgs>>combine(_onUnbindEnd, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnUnbindFailure</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<UnbindFailureArgs> addOnUnbindFailure(SingleAction<UnbindFailureArgs> listener) {
        // Carries the records from the reply, or the requested ones when the reply lacks them.
        _onUnbindFailure = Delegate.<SingleAction<UnbindFailureArgs>>combine(_onUnbindFailure, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnUnbindRequest</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientUnbindRequestArgs> addOnUnbindRequest(DoubleAction<Client, ClientUnbindRequestArgs> listener) {
        // Static; raised before queuing the unbind.
        _onUnbindRequest = Delegate.<DoubleAction<Client, ClientUnbindRequestArgs>>combine(_onUnbindRequest, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnUnbindResponse</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientUnbindResponseArgs> addOnUnbindResponse(DoubleAction<Client, ClientUnbindResponseArgs> listener) {
        // Static; raised first for every unbind reply.
        _onUnbindResponse = Delegate.<DoubleAction<Client, ClientUnbindResponseArgs>>combine(_onUnbindResponse, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnUnbindSuccess</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<UnbindSuccessArgs> addOnUnbindSuccess(SingleAction<UnbindSuccessArgs> listener) {
        // Also raised with the forced flag set during disconnect and reconnect, without a request
        // being sent.
        _onUnbindSuccess = Delegate.<SingleAction<UnbindSuccessArgs>>combine(_onUnbindSuccess, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnUnsubscribeComplete</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<UnsubscribeCompleteArgs> addOnUnsubscribeComplete(SingleAction<UnsubscribeCompleteArgs> listener) {
        // Also raised with the forced flag set for every tracked channel during disconnect and
        // reconnect.
        _onUnsubscribeComplete = Delegate.<SingleAction<UnsubscribeCompleteArgs>>combine(_onUnsubscribeComplete, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnUnsubscribeEnd</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientUnsubscribeEndArgs> addOnUnsubscribeEnd(DoubleAction<Client, ClientUnsubscribeEndArgs> listener) {
        // Static; raised last in performUnsubscribeCallback, and not raised for forced
        // unsubscribes.
        _onUnsubscribeEnd = Delegate.<DoubleAction<Client, ClientUnsubscribeEndArgs>>combine(_onUnsubscribeEnd, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnUnsubscribeFailure</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<UnsubscribeFailureArgs> addOnUnsubscribeFailure(SingleAction<UnsubscribeFailureArgs> listener) {
        // Carries the channels from the reply, or the requested ones when the reply lacks them.
        _onUnsubscribeFailure = Delegate.<SingleAction<UnsubscribeFailureArgs>>combine(_onUnsubscribeFailure, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnUnsubscribeRequest</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientUnsubscribeRequestArgs> addOnUnsubscribeRequest(DoubleAction<Client, ClientUnsubscribeRequestArgs> listener) {
        // Static; raised before queuing the unsubscribe.
        _onUnsubscribeRequest = Delegate.<DoubleAction<Client, ClientUnsubscribeRequestArgs>>combine(_onUnsubscribeRequest, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnUnsubscribeResponse</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public static DoubleAction<Client, ClientUnsubscribeResponseArgs> addOnUnsubscribeResponse(DoubleAction<Client, ClientUnsubscribeResponseArgs> listener) {
        // Static; raised first for every unsubscribe reply.
        _onUnsubscribeResponse = Delegate.<DoubleAction<Client, ClientUnsubscribeResponseArgs>>combine(_onUnsubscribeResponse, listener);

        return listener;
    }

    /**
     * Adds a listener to the <b>OnUnsubscribeSuccess</b> event.
     *
     * @param listener The listener to add.
     * @return The listener that was added.
     */
    public SingleAction<UnsubscribeSuccessArgs> addOnUnsubscribeSuccess(SingleAction<UnsubscribeSuccessArgs> listener) {
        // Also raised with the forced flag set for each tracked channel, one event per channel,
        // during disconnect and reconnect.
        _onUnsubscribeSuccess = Delegate.<SingleAction<UnsubscribeSuccessArgs>>combine(_onUnsubscribeSuccess, listener);

        return listener;
    }

    /**
     * Creates the tag's channel set on first use and adds each channel once; channels already
     * present, or repeated in the input, are ignored.
     */
    private void addSubscribedChannels(String tag, String[] channels) {
        HashMap<String, Object> channelMap;
        boolean hasChannelMap;

        synchronized (_subscribedChannelsLock) {
            Holder<HashMap<String, Object>> channelMapHolder = new Holder<HashMap<String, Object>>(null);
            hasChannelMap = HashMapExtensions.tryGetValue(_subscribedChannels, tag, channelMapHolder);
            channelMap = channelMapHolder.getValue();

            if (!hasChannelMap) {
                channelMap = new HashMap<String, Object>();

                HashMapExtensions.getItem(_subscribedChannels).put(tag, channelMap);
            }

            for (String channel : channels) {
                if (!channelMap.containsKey(channel)) {
                    HashMapExtensions.getItem(channelMap).put(channel, new Object());
                }
            }
        }
    }

    /**
     * Registers onReceive for each channel under the tag, replacing any earlier handler for that
     * tag and channel, records the dynamic properties, then delivers any messages buffered for
     * those channels. Returns reconnectAfter as changed by those deliveries, starting from the
     * value passed in.
     */
    private int addSubscribedOnReceive(String tag, String[] channels, SingleAction<SubscribeReceiveArgs> onReceive, HashMap<String, Object> dynamicProperties, int reconnectAfter) throws Exception {
        HashMap<String, SingleAction<SubscribeReceiveArgs>> channelHandlers;
        boolean hasChannelHandlers;

        synchronized (_subscribedOnReceivesLock) {
            Holder<HashMap<String, SingleAction<SubscribeReceiveArgs>>> channelHandlersHolder = new Holder<HashMap<String, SingleAction<SubscribeReceiveArgs>>>(null);
            hasChannelHandlers = HashMapExtensions.tryGetValue(_subscribedOnReceives, tag, channelHandlersHolder);
            channelHandlers = channelHandlersHolder.getValue();

            if (!hasChannelHandlers) {
                channelHandlers = new HashMap<String, SingleAction<SubscribeReceiveArgs>>();

                HashMapExtensions.getItem(_subscribedOnReceives).put(tag, channelHandlers);
            }

            for (String channel : channels) {
                HashMapExtensions.getItem(channelHandlers).put(channel, onReceive);
                // Keyed by getSubscribeKey(channel, tag), the same key receiveMessage rebuilds
                // when it looks the properties up.
                HashMapExtensions.getItem(_subscribedDynamicProperties).put(getSubscribeKey(channel, tag), dynamicProperties);
            }

            // Called while still holding the lock, which processPendingReceives takes again; Java
            // monitors are reentrant, so this does not block.
            return processPendingReceives(channels, reconnectAfter);
        }
    }

    /**
     * Places the request in the group for its timeout, synchronous flag and URL; nothing is sent
     * until processQueue runs with the queue active and no batch open.
     */
    private void addToQueue(ClientRequest request, String requestUrl, boolean synchronous, int timeout) {
        String key;
        ArrayList<ClientRequest> requests;

        if (requestUrl == null) {
            // A null URL becomes the client's request URL, so those requests share a group with
            // calls that named the same URL explicitly.
            requestUrl = getRequestUrl();
        }

        // Queue key layout: "<timeout>|<1 or 0 for synchronous><request URL>"
        key = StringExtensions.format("{0}|{1}{2}", Integer.toString(timeout), (synchronous ? "1" : "0"), requestUrl);

        synchronized (_queueLock) {
            if (!_requestQueue.containsKey(key)) {
                HashMapExtensions.getItem(_requestQueue).put(key, new ArrayList<ClientRequest>());
            }

            requests = HashMapExtensions.getItem(_requestQueue).get(key);

            requests.add(request);
        }
    }

    /**
     * Attempts to bind data to the server.
     *
     * @param args Binding arguments.
     * @return This instance.
     * @throws Exception Callback exceptions.
     */
    public Client bind(BindArgs args) throws Exception {
        // Rejects a missing or empty records array and any record without a key or JSON value
        // before anything is queued; the messages say "cannot be null" even for an empty array.
        if (args.getRecords() == null || ArrayExtensions.getLength(args.getRecords()) == 0) {
            throw new Exception("records cannot be null.");
        }

        for (Record record : args.getRecords()) {
            if (record.getKey() == null) {
                throw new Exception("key cannot be null.");
            }

            if (record.getValueJson() == null) {
                throw new Exception("valueJson cannot be null.");
            }
        }

        // Retries from performBindCallback and replays after a handshake re-enter through bind, so
        // their arguments pass this validation again.
        performBind(args);

        return this;
    }

    /**
     * Resolves the sync mode in order: the per-call value, then the client-wide setting, then
     * false. With the per-call value unset and the client set to true, the result is true.
     */
    boolean checkSynchronous(NullableBoolean currentSynchronous) {
        if (currentSynchronous.getHasValue()) {
            return currentSynchronous.getValue();
        }

        if (getSynchronous().getHasValue()) {
            return getSynchronous().getValue();
        }

        return false;
    }

    /**
     * Only local tracking is emptied; no unbind request is sent.
     */
    private void clearBoundRecords() {
        synchronized (_boundRecordsLock) {
            _boundRecords.clear();
        }
    }

    /**
     * Besides the channel sets, every custom handler set through setCustomOnReceive is dropped as
     * well.
     */
    private void clearSubscribedChannels() {
        synchronized (_subscribedChannelsLock) {
            _subscribedChannels.clear();
        }

        synchronized (_customOnReceivesLock) {
            _customOnReceives.clear();
        }
    }

    /**
     * Creates a new instance targeting the specified endpoint.
     *
     * @param requestUrl       The WebSync request URL.
     * @param streamRequestUrl The WebSync stream request URL.
     * @throws Exception Callback exceptions.
     */
    public Client(String requestUrl, String streamRequestUrl) throws Exception {
        // Runs the private constructor first, so the token, instance ID and HTTP transfer exist
        // before the URLs are set.
        this();

        setRequestUrl(requestUrl);
        // Throws when the stream URL is null, so a client always has a stream endpoint.
        setStreamRequestUrl(streamRequestUrl);
    }

    /**
     * Creates a new instance targeting the specified endpoint.
     *
     * @param requestUrl The WebSync request URL.
     * @throws Exception Callback exceptions.
     */
    public Client(String requestUrl) throws Exception {
        // The same URL serves both normal and stream requests.
        this(requestUrl, requestUrl);
    }

    /**
     * Sets the defaults every client starts with: asynchronous requests, a time-based token, a
     * fresh instance ID, WebSockets disabled and the HTTP transfer for non-stream requests.
     */
    private Client() {
        _lastReconnect = new NullableReconnect(null);

        setSynchronous(new NullableBoolean(false));
        setToken(generateToken());

        setInstanceId(Guid.newGuid());

        this.setDisableWebSockets(true);

        _requestTransfer = MessageTransferFactory.getHttpMessageTransfer();
    }

    /**
     * Connects a listening client to the server.
     *
     * @return This instance.
     * @throws Exception Callback exceptions.
     */
    public Client connect() throws Exception {
        // Connects with default arguments and no callbacks.
        return connect(new ConnectArgs());
    }

    /**
     * Connects a listening client to the server.
     *
     * @param args Stream connect arguments.
     * @return This instance.
     * @throws Exception Callback exceptions.
     */
    public Client connect(ConnectArgs args) throws Exception {
        // Sending and every outcome are handled in performConnect and its callback; in
        // asynchronous mode this returns before the handshake finishes.
        performConnect(args);

        return this;
    }

    /**
     * Returns the count after decrementing, so only the caller that brings it to exactly zero
     * raises StateRestored.
     */
    private int decrementPendingRestoreStateCalls() {
        synchronized (_pendingRestoreStateCallsLock) {
            _pendingRestoreStateCalls -= 1;

            return _pendingRestoreStateCalls;
        }
    }

    /**
     * Disconnects a client from the server.
     *
     * @return This instance.
     * @throws Exception Callback exceptions.
     */
    public Client disconnect() throws Exception {
        return disconnect(new DisconnectArgs());
    }

    /**
     * Disconnects a client from the server.
     *
     * @param args Disconnect arguments.
     * @return This instance.
     * @throws Exception Callback exceptions.
     */
    public Client disconnect(DisconnectArgs args) throws Exception {
        // In asynchronous mode this returns before the disconnect reply arrives.
        performDisconnect(args);

        return this;
    }

    /**
     * Default stream mode and WebSocket fallback: replaces the stream transfer with a fresh HTTP
     * transfer, then activates the stream.
     */
    private void doLongPolling() throws Exception {
        _connectionType = ConnectionType.LongPolling;
        _streamRequestTransfer = MessageTransferFactory.getHttpMessageTransfer();

        activateStream(_connectArgs, _responseArgs);
    }

    /**
     * Ends a batch begun with the <see cref="Client.startBatch"/> method. When all batches are ended, requests resume.
     *
     * @return This instance.
     * @throws Exception Callback exceptions.
     */
    public Client endBatch() throws Exception {
        // Closes one startBatch level; once the count is zero or below it is clamped to zero and
        // the queue is flushed. Two startBatch calls followed by one endBatch leave the count at 1
        // and send nothing; the second endBatch sends. An unmatched endBatch also flushes.
        boolean doProcess = false;

        synchronized (_batchCounterLock) {
            --_batchCounter;

            if (_batchCounter <= 0) {
                doProcess = true;

                _batchCounter = 0;
            }
        }

        if (doProcess) {
            // processQueue(false) still sends nothing until a successful connect has activated the
            // queue.
            processQueue(false);
        }

        return this;
    }

    /**
     * Generates a new token from the current time.
     *
     * @return The generated token.
     */
    public static String generateToken() {
        // Takes eight characters starting twelve from the end of the current UTC tick count,
        // dropping the last four digits. Ticks "123456789012345678" (18 digits) give a start of 6
        // and the token "78901234".
        String ticks = Long.toString(DateExtensions.getTicks(DateExtensions.getUtcNow()));

        return StringExtensions.substring(ticks, StringExtensions.getLength(ticks) - 12, 8);
    }

    /**
     * Gets a dictionary containing client bound records where each key is the record key, and the value is the record itself. Modifying this dictionary has no effect on the server.
     *
     * @return The dictionary containing client bound records.
     * @throws Exception Callback exceptions.
     */
    public HashMap<String, Record> getBoundRecords() throws Exception {
        // Builds a fresh map of duplicated records under the lock, so callers can change the
        // result without affecting tracked state.
        HashMap<String, Record> boundRecords;

        boundRecords = new HashMap<String, Record>();

        synchronized (_boundRecordsLock) {
            for (String key : HashMapExtensions.getKeys(_boundRecords)) {
                HashMapExtensions.getItem(boundRecords).put(key, HashMapExtensions.getItem(_boundRecords).get(key).duplicate());
            }
        }

        return boundRecords;
    }

    /**
     * Prefers the channel echoed in the reply and falls back to the published channel when there
     * is no reply, as after a send failure, or the reply carries no channel.
     */
    private static String getChannelForPublish(Message response, PublishArgs args) {
        if (response == null) {
            return args.__channel;
        }

        if (response.getChannel() == null) {
            return args.__channel;
        }

        return response.getChannel();
    }

    /**
     * Same reply-first fallback as getChannelForPublish, for service calls.
     */
    private static String getChannelForService(Message response, ServiceArgs args) {
        if (response == null) {
            return args.__channel;
        }

        if (response.getChannel() == null) {
            return args.__channel;
        }

        return response.getChannel();
    }

    /**
     * Uses the channels the server confirmed when present, otherwise the channels requested.
     */
    private static String[] getChannelsForSubscribe(Message response, SubscribeArgs args) {
        if (response == null) {
            return args.__channels;
        }

        if (response.getChannels() == null) {
            return args.__channels;
        }

        return response.getChannels();
    }

    /**
     * Same reply-first fallback as getChannelsForSubscribe, for unsubscribe calls.
     */
    private static String[] getChannelsForUnsubscribe(Message response, UnsubscribeArgs args) {
        if (response == null) {
            return args.__channels;
        }

        if (response.getChannels() == null) {
            return args.__channels;
        }

        return response.getChannels();
    }

    /**
     * Gets the server assigned client ID. Received once a <see cref="Client.connect"/> or <see cref="Client.connect(ConnectArgs)"/> call succeeds.
     *
     * @return The server assigned client ID.
     */
    public Guid getClientId() {
        return _clientId;
    }

    /**
     * Gets the custom callback used to handle received messages for the specified channel.
     *
     * @param channel The channel used to filter received messages for the callback.
     * @return The custom callback.
     * @throws Exception Callback exceptions.
     */
    public SingleAction<SubscribeReceiveArgs> getCustomOnReceive(String channel) throws Exception {
        // Looks up the handler stored under the empty tag, which is where setCustomOnReceive puts
        // it.
        return getCustomOnReceiveWithTag(channel, StringExtensions.empty);
    }

    /**
     * Gets the custom callback used to handle received messages for the specified channel and tag.
     *
     * @param channel The channel used to filter received messages for the callback.
     * @param tag     A tag associated with the custom callback to get so that multiple callbacks can be used per channel.
     * @return The custom callback.
     * @throws Exception Callback exceptions.
     */
    public SingleAction<SubscribeReceiveArgs> getCustomOnReceiveWithTag(String channel, String tag) throws Exception {
        // A null tag is treated as the empty tag; returns null when either the tag or the channel
        // has no handler.
        boolean hasCustom;
        HashMap<String, SingleAction<SubscribeReceiveArgs>> custom;
        SingleAction<SubscribeReceiveArgs> onReceive;

        if (channel == null) {
            throw new Exception("channel cannot be null.");
        }

        if (tag == null) {
            tag = StringExtensions.empty;
        }

        synchronized (_customOnReceivesLock) {
            Holder<HashMap<String, SingleAction<SubscribeReceiveArgs>>> customHolder = new Holder<HashMap<String, SingleAction<SubscribeReceiveArgs>>>(null);
            hasCustom = HashMapExtensions.tryGetValue(_customOnReceives, tag, customHolder);
            custom = customHolder.getValue();

            if (!hasCustom) {
                return null;
            }

            Holder<SingleAction<SubscribeReceiveArgs>> onReceiveHolder = new Holder<SingleAction<SubscribeReceiveArgs>>(null);
            boolean hasOnReceive = HashMapExtensions.tryGetValue(custom, channel, onReceiveHolder);
            onReceive = onReceiveHolder.getValue();

            if (!hasOnReceive) {
                onReceive = null;
            }

            return onReceive;
        }
    }

    /**
     * Bytes from the reply win over the bytes in the call's arguments; either may be null.
     */
    private static byte[] getDataBytesForNotify(Message response, NotifyArgs args) throws Exception {
        if (response == null) {
            return args.__dataBytes;
        }

        if (response.getDataBytes() == null) {
            return args.__dataBytes;
        }

        return response.getDataBytes();
    }

    /**
     * Same reply-first choice of data bytes, for publish calls.
     */
    private static byte[] getDataBytesForPublish(Message response, PublishArgs args) throws Exception {
        if (response == null) {
            return args.__dataBytes;
        }

        if (response.getDataBytes() == null) {
            return args.__dataBytes;
        }

        return response.getDataBytes();
    }

    /**
     * Same reply-first choice of data bytes, for service calls.
     */
    private static byte[] getDataBytesForService(Message response, ServiceArgs args) throws Exception {
        if (response == null) {
            return args.__dataBytes;
        }

        if (response.getDataBytes() == null) {
            return args.__dataBytes;
        }

        return response.getDataBytes();
    }

    /**
     * Reply JSON wins over the payload the call sent.
     */
    private static String getDataJsonForNotify(Message response, NotifyArgs args) {
        if (response == null) {
            return args.__dataJson;
        }

        if (response.getDataJson() == null) {
            return args.__dataJson;
        }

        return response.getDataJson();
    }

    /**
     * Reply JSON wins over the published payload.
     */
    private static String getDataJsonForPublish(Message response, PublishArgs args) {
        if (response == null) {
            return args.__dataJson;
        }

        if (response.getDataJson() == null) {
            return args.__dataJson;
        }

        return response.getDataJson();
    }

    /**
     * Reply JSON wins over the serviced payload.
     */
    private static String getDataJsonForService(Message response, ServiceArgs args) {
        if (response == null) {
            return args.__dataJson;
        }

        if (response.getDataJson() == null) {
            return args.__dataJson;
        }

        return response.getDataJson();
    }

    /**
     * Gets whether WebSockets is disabled.
     *
     * @return Whether WebSockets is disabled
     */
    public boolean getDisableWebSockets() {
        return _disableWebSockets;
    }

    /**
     * Whenever a reply exists, its extensions are used even if they are null; only without a reply
     * do the call's own extensions apply.
     */
    private static Extensions getExtensions(Message response, Extensible input) {
        if (response != null) {
            return response.getExtensions();
        }

        return input.getExtensions();
    }

    /**
     * Gets the unique identifier of this particular instance of the client.
     *
     * @return The instance ID.
     */
    public Guid getInstanceId() {
        return _instanceId;
    }

    /**
     * Gets whether or not the client is currently connected.
     *
     * @return True if the client is currently connected, false otherwise.
     */
    public boolean getIsConnected() {
        return _isConnected;
    }

    /**
     * Gets whether or not the client is currently in the process of connecting.
     *
     * @return True of the client is currently connecting, false otherwise.
     */
    public boolean getIsConnecting() {
        return _isConnecting;
    }

    /**
     * Gets whether or not the client is currently in the process of disconnecting.
     *
     * @return Whether or not the client is currently in the process of disconnecting.
     */
    public boolean getIsDisconnecting() {
        return _isDisconnecting;
    }

    /**
     * Uses the records the server echoed when present, otherwise the requested records.
     */
    private static Record[] getRecordsForBind(Message response, BindArgs args) {
        if (response == null) {
            return args.__records;
        }

        if (response.getRecords() == null) {
            return args.__records;
        }

        return response.getRecords();
    }

    /**
     * Same reply-first fallback for unbind records.
     */
    private static Record[] getRecordsForUnbind(Message response, UnbindArgs args) {
        if (response == null) {
            return args.__records;
        }

        if (response.getRecords() == null) {
            return args.__records;
        }

        return response.getRecords();
    }

    /**
     * Gets the server timeout received when connecting.
     *
     * @return The server timeout.
     */
    public int getServerTimeout() {
        return _serverTimeout;
    }

    /**
     * Gets the server-assigned ID of the current session. Provide this value as the <b>lastSessionId</b> argument to the <see cref="Client.connect(ConnectArgs)"/> method and provide <b>lastClientId</b> with the value returned from the client call to resume a WebSync session.
     *
     * @return The server-assigned ID of the current session.
     */
    public Guid getSessionId() {
        return _sessionId;
    }

    /**
     * Gets the timeout for stream requests, which is the request timeout plus the server timeout.
     *
     * @return The stream request timeout.
     */
    public int getStreamRequestTimeout() {
        // A request timeout of 15000 and a server timeout of 25000 give 40000; sendMany and
        // tryWebSocket use this value for stream requests.
        return getRequestTimeout() + getServerTimeout();
    }

    /**
     * Gets the stream request URL. This URL is used for subscribing and listening.
     *
     * @return The stream request URL.
     */
    public String getStreamRequestUrl() {
        return __streamRequestUrl;
    }

    /**
     * Gets the array of channels this client is subscribed to and is currently receiving messages from for the provided tag.
     *
     * @param tag A tag associated with the subscription so that multiple sets of subscriptions can be used per channel.
     * @return A list of subscribed channels.
     */
    public String[] getSubscribedChannels(String tag) {
        // Returns an empty array when the tag has no subscriptions; the result is a new array, so
        // callers may change it.
        ArrayList<String> result;
        HashMap<String, Object> tagSubscribedChannels;

        result = new ArrayList<String>();

        synchronized (_subscribedChannelsLock) {
            Holder<HashMap<String, Object>> tagSubscribedChannelsHolder = new Holder<HashMap<String, Object>>(null);
            boolean hasTagSubscribedChannels = HashMapExtensions.tryGetValue(_subscribedChannels, tag, tagSubscribedChannelsHolder);
            tagSubscribedChannels = tagSubscribedChannelsHolder.getValue();

            if (!hasTagSubscribedChannels) {
                tagSubscribedChannels = null;
            }
        }

        if (tagSubscribedChannels != null) {
            for (String channel : HashMapExtensions.getKeys(tagSubscribedChannels)) {
                result.add(channel);
            }
        }

        return result.toArray(new String[0]);
    }

    /**
     * Gets the array of channels this client is subscribed to and is currently receiving messages from.
     *
     * @return A list of subscribed channels.
     */
    public String[] getSubscribedChannels() {
        // Concatenates the channels of all tags, so a channel subscribed under two tags appears
        // twice.
        String[] channels;
        ArrayList<String> result;

        result = new ArrayList<String>();

        synchronized (_subscribedChannelsLock) {
            for (String tag : HashMapExtensions.getKeys(_subscribedChannels)) {
                for (String channel : HashMapExtensions.getKeys(HashMapExtensions.getItem(_subscribedChannels).get(tag))) {
                    result.add(channel);
                }
            }
        }

        channels = result.toArray(new String[0]);

        return channels;
    }

    /**
     * Builds an unambiguous key by prefixing the tag length: tag "ab" with channel "/x" gives
     * "2|ab/x", and tag "a" with channel "b/x" gives "1|ab/x". A null tag gives "-1|/x", distinct
     * from the empty tag's "0|/x".
     */
    private static String getSubscribeKey(String channel, String tag) {
        if (tag == null) {
            return StringExtensions.format("-1|{0}", channel);
        }

        return StringExtensions.format("{0}|{1}{2}", Integer.toString(StringExtensions.getLength(tag)), tag, channel);
    }

    /**
     * Gets whether or not blocking methods perform the request synchronously (wait for the response before returning). Asynchronous (non-blocking) operations can provide faster response times, however some systems or containers may have trouble processing irregular asynchronous requests.
     *
     * @return A nullable boolean that, if set, overrides the behavior of this client.
     */
    public NullableBoolean getSynchronous() {
        return _synchronous;
    }

    private String getThreadId() {
        return ManagedThread.currentThreadId();
    }

    /**
     * Without a message, returns an empty NullableDate rather than null.
     */
    private static NullableDate getTimestamp(Message response) {
        if (response != null) {
            return response.getTimestamp();
        }

        return new NullableDate(null);
    }

    /**
     * Gets the token used for all requests to prevent duplicate clients from being created. All requests from this client must contain the same token value.
     *
     * @return The token.
     */
    public String getToken() {
        return _token;
    }

    /**
     * Gets if this client is currently in batch mode. When in batch mode, published, subscribed, etc. messages are aggregated into the same request(s). If multiple batches are started (by calling <see cref="startBatch"/>), all batches must be ended before requests are completed.
     *
     * @return True if this client is currently in batch mode, false otherwise.
     */
    public boolean inBatch() {
        // Locks so the count is read consistently with concurrent startBatch and endBatch calls.
        synchronized (_batchCounterLock) {
            return (_batchCounter > 0);
        }
    }

    /**
     * True when the current thread is inside a handler raised between preRaise and postRaise; a
     * leftover zero entry counts as outside.
     */
    private boolean inCallback() {
        String threadId;

        threadId = getThreadId();

        synchronized (_threadCountersLock) {
            return (_threadCounters.containsKey(threadId) && HashMapExtensions.getItem(_threadCounters).get(threadId) > 0);
        }
    }

    /**
     * Called once for each replayed bind or subscribe that finishes without being retried; the
     * last one raises StateRestored with the current connect arguments, and nothing is raised when
     * none are set.
     */
    private void maybeRaiseStateRestored() throws Exception {
        if (decrementPendingRestoreStateCalls() == 0) {
            ConnectArgs connectArgs = _connectArgs;

            if (connectArgs != null) {
                raiseStateRestored(connectArgs);
            }
        }
    }

    /**
     * Attempts to notify the specified data to all listening clients.
     *
     * @param args Notify arguments.
     * @return This instance.
     * @throws Exception Callback exceptions.
     */
    public Client notify(NotifyArgs args) throws Exception {
        // Only a null or empty JSON payload is rejected here.
        if (StringExtensions.isNullOrEmpty(args.getDataJson())) {
            throw new Exception("dataJson cannot be null.");
        }

        performNotify(args);

        return this;
    }

    /**
     * Request-building pattern shared by the perform methods: raise the static Request event,
     * which may cancel; build the message; attach a callback that routes the reply to the matching
     * perform...Callback; store the arguments under _argsKey; queue; then try to flush the queue.
     */
    private void performBind(BindArgs args) throws Exception {
        ClientBindRequestArgs requestArgs;
        boolean synchronous;
        ClientRequest request;
        Message message;
        Client client;

        // With AutoRebind unset, a bind made from inside a client callback defaults to not being
        // replayed after a reconnect; any other bind defaults to being replayed.
        if (!args.getAutoRebind().getHasValue()) {
            args.setAutoRebind(new NullableBoolean(!inCallback()));
        }

        requestArgs = new ClientBindRequestArgs();
        requestArgs.setMethodArgs(args);

        if (raiseRequestEvent(Client._onBindRequest, requestArgs, "OnBindRequest")) {
            synchronous = checkSynchronous(args.getSynchronous());

            request = new ClientRequest();

            message = new Message("/meta/bind");
            message.setValidate(false);
            message.setRecords(args.getRecords());

            message.setExtensions(args.getExtensions());

            request.setMessage(message);

            // Captured for the anonymous callback, which catches any exception the bind callback
            // throws.
            client = this;

            request.setCallback(new SingleAction<ClientResponseArgs>() {
                @Override
                public void invoke(ClientResponseArgs value) {
                    try {
                        client.performBindCallback(value);
                    } catch (Exception e) {
                    }
                }
            });

            request.setDynamicValue(Client._argsKey, args);

            // A missing per-call timeout becomes 0, which sendMany later replaces with the
            // client's request timeout.
            addToQueue(request, args.getRequestUrl(), synchronous, (args.getRequestTimeout().getHasValue() ? args.getRequestTimeout().getValue() : 0));

            // Sends now only if the queue is active and no batch is open; otherwise the request
            // waits in the queue.
            processQueue(false);
        }
    }

    /**
     * Handles a bind reply: raises the static Response event, then either the failure path
     * (Failure, Complete, End, then an optional retry) or the success path (rebind caching, record
     * tracking, Success, Complete, End).
     */
    private void performBindCallback(ClientResponseArgs args) throws Exception {
        BindArgs methodArgs;
        ClientBindResponseArgs responseArgs;
        boolean retry;
        ClientBindEndArgs endArgs;

        methodArgs = (BindArgs) args.getDynamicValue(Client._argsKey);

        responseArgs = new ClientBindResponseArgs();
        responseArgs.setMethodArgs(methodArgs);

        raiseResponseEvent(Client._onBindResponse, responseArgs, "OnBindResponse", args);

        if (args.getException() != null) {
            // The default retry is false; only the call's own OnFailure can turn it on.
            retry = raiseBindFailure(methodArgs, args, false);

            raiseBindComplete(methodArgs, args);

            endArgs = new ClientBindEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onBindEnd, endArgs, "OnBindEnd", args);

            // A retry re-enters bind with the same arguments flagged as a retry; a replayed rebind
            // that gives up counts toward state restoration instead, while a retried one is
            // counted by its later reply.
            if (retry) {
                methodArgs.setIsRetry(true);

                bind(methodArgs);
            } else if (methodArgs.getIsRebind()) {
                maybeRaiseStateRestored();
            }
        } else {
            // Caches the whole BindArgs once and maps each record key the server confirmed to it,
            // so later unbinds can remove records one at a time.
            if (methodArgs.getAutoRebind().hasValue() && methodArgs.getAutoRebind().getValue()) {
                synchronized (_reconnectCacheLock) {
                    _reconnectCache.add(methodArgs);

                    for (Record record : args.getResponse().getRecords()) {
                        HashMapExtensions.getItem(_rebindCache).put(record.getKey(), methodArgs);
                    }
                }
            }

            // Tracks the records carried by the reply rather than those requested.
            addBoundRecords(args.getResponse().getRecords());

            raiseBindSuccess(methodArgs, args);
            raiseBindComplete(methodArgs, args);

            endArgs = new ClientBindEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onBindEnd, endArgs, "OnBindEnd", args);

            if (methodArgs.getIsRebind()) {
                maybeRaiseStateRestored();
            }
        }
    }

    /**
     * Starts a handshake unless it is cancelled or blocked by state. Under _stateLock it drops
     * retries and reconnects issued after a disconnect, reports an already connecting or connected
     * client as a failure without contacting the server, and otherwise marks the client as
     * connecting. The handshake is sent directly rather than queued, since the queue only
     * activates once a connection is established.
     */
    private void performConnect(ConnectArgs args) throws Exception {
        ClientConnectRequestArgs requestArgs;
        boolean synchronous;
        ClientRequest request;
        Message message;
        Client client;

        requestArgs = new ClientConnectRequestArgs();
        requestArgs.setMethodArgs(args);

        if (raiseRequestEvent(Client._onConnectRequest, requestArgs, "OnConnectRequest")) {
            synchronized (_stateLock) {
                // A disconnect made after the failure or the stream loss wins: the pending retry
                // or reconnect is abandoned without any event.
                if (_disconnectCalled && (args.getIsRetry() || args.getIsReconnect())) {
                    return;
                }

                // A new connect clears the disconnect flag, so later stream callbacks and retries
                // are allowed again.
                _disconnectCalled = false;

                if (getIsConnecting() || getIsConnected()) {
                    String error;
                    ClientResponseArgs responseArgs;
                    ClientConnectResponseArgs connectResponseArgs;
                    ClientConnectEndArgs connectEndArgs;

                    if (getIsConnecting()) {
                        error = "Client is already connecting.";
                    } else {
                        error = "Client is already connected.";
                    }

                    // Builds a synthetic failed handshake reply, so listeners see the same
                    // Response, Failure, Complete and End sequence as for a server error.
                    responseArgs = new ClientResponseArgs();
                    responseArgs.setDynamicProperties(args.getDynamicProperties());

                    message = new Message("/meta/handshake");
                    message.setExtensions(args.getExtensions());
                    message.setTimestamp(new NullableDate(DateExtensions.getUtcNow()));
                    message.setSuccessful(false);
                    message.setError(error);

                    responseArgs.setResponse(message);
                    responseArgs.setException(new Exception(error));

                    connectResponseArgs = new ClientConnectResponseArgs();
                    connectResponseArgs.setMethodArgs(args);

                    raiseResponseEvent(Client._onConnectResponse, connectResponseArgs, "OnConnectResponse", responseArgs);

                    raiseConnectFailure(args, responseArgs, false);
                    raiseConnectComplete(args, responseArgs);

                    connectEndArgs = new ClientConnectEndArgs();
                    connectEndArgs.setMethodArgs(args);

                    raiseCompleteEvent(Client._onConnectEnd, connectEndArgs, "OnConnectEnd", responseArgs);

                    return;
                }

                // Set while still holding the lock, so a concurrent connect sees it and fails.
                setIsConnecting(true);
            }

            // Stored before sending, so stream activation, reconnects and StateRestored can reach
            // these arguments later.
            _connectArgs = args;

            ArrayList<ConnectionType> connectionTypes = new ArrayList<ConnectionType>();

            // WebSocket goes first when enabled, so it is preferred in negotiation; LongPolling is
            // always offered.
            if (!getDisableWebSockets()) {
                connectionTypes.add(ConnectionType.WebSocket);
            }

            connectionTypes.add(ConnectionType.LongPolling);

            _supportedConnectionTypes = connectionTypes.toArray(new ConnectionType[0]);

            synchronous = checkSynchronous(args.getSynchronous());

            request = new ClientRequest();

            message = new Message("/meta/handshake");
            message.setVersion(Client._bayeuxVersion);
            message.setMinimumVersion(Client._bayeuxMinimumVersion);
            message.setSupportedConnectionTypes(_supportedConnectionTypes);

            message.setExtensions(args.getExtensions());

            request.setMessage(message);

            client = this;

            request.setCallback(new SingleAction<ClientResponseArgs>() {
                @Override
                public void invoke(ClientResponseArgs value) {
                    try {
                        client.performConnectCallback(value);
                    } catch (Exception ex) {
                    }
                }
            });

            // The previous IDs are sent only when both are present, as reconnect sets them after a
            // stream loss.
            if (args.getLastClientId().getHasValue() && args.getLastSessionId().getHasValue()) {
                request.getMessage().setLastClientId(args.getLastClientId());
                request.getMessage().setLastSessionId(args.getLastSessionId());
            }

            request.setDynamicValue(Client._argsKey, args);

            // Sent at once through send rather than the queue; the reply arrives in
            // performConnectCallback.
            send(request, args.getRequestUrl(), synchronous, (args.getRequestTimeout().getHasValue() ? args.getRequestTimeout().getValue() : 0));
        }
    }

    /**
     * Processes the handshake reply. On success it stores identity and timeout, negotiates a
     * connection type, replays cached binds and subscriptions, marks the client connected and
     * opens the stream; on failure it decides whether and when to retry.
     */
    private void performConnectCallback(final ClientResponseArgs args) throws Exception {
        ConnectArgs methodArgs;
        ClientConnectResponseArgs responseArgs;
        ConnectRetryMode retryMode;
        boolean retry;
        ClientConnectEndArgs endArgs;

        methodArgs = (ConnectArgs) args.getDynamicValue(Client._argsKey);

        responseArgs = new ClientConnectResponseArgs();
        responseArgs.setMethodArgs(methodArgs);

        raiseResponseEvent(Client._onConnectResponse, responseArgs, "OnConnectResponse", args);

        if (args.getException() == null) {
            // Stores the server-assigned client ID, which sendMany then adds to later messages.
            setClientId(args.getResponse().getClientId().getValue());

            NullableGuid sessionId = args.getResponse().getSessionId();

            if (sessionId.getHasValue()) {
                setSessionId(sessionId.getValue());
            }

            NullableInteger serverTimeout = args.getResponse().getServerTimeout();

            if (serverTimeout.getHasValue()) {
                setServerTimeout(serverTimeout.getValue());
            } else {
                // Without a server timeout, 25000 is used, which feeds getStreamRequestTimeout.
                setServerTimeout(25000);
            }

            int index;
            int min;

            // Pick the connection type the server supports that comes first in our own preference list.
            ConnectionType[] availableSupportedConnectionTypes = args.getResponse().getSupportedConnectionTypes();
            // Offering [WebSocket, LongPolling] and receiving [LongPolling, WebSocket]:
            // LongPolling matches index 1 and WebSocket index 0, so min ends at 0 and WebSocket is
            // chosen. If nothing matches, min stays Integer.MAX_VALUE and the check below fails.
            min = Integer.MAX_VALUE;

            for (ConnectionType any : availableSupportedConnectionTypes) {
                index = 0;

                while (index < ArrayExtensions.getLength(_supportedConnectionTypes)) {
                    if (!Global.equals(_supportedConnectionTypes[index], any)) {
                        ++index;
                    } else {
                        if (index < min) {
                            min = index;
                        }

                        break;
                    }
                }
            }

            if (min >= 0 && min <= ArrayExtensions.getLength(_supportedConnectionTypes)) {
                _connectionType = _supportedConnectionTypes[min];
            } else {
                // Turning the success into a failure here sends it down the failure and retry
                // branch below.
                args.setException(new Exception("Could not negotiate a connection type with the server."));
            }
        }

        if (args.getException() == null) {
            // A successful handshake ends the backoff sequence, so the next failure starts again
            // at index 0.
            _lastBackoffIndex = -1;
            _lastBackoffTimeout = 0;

            ArrayList<Extensible> reconnectCache = new ArrayList<Extensible>();

            synchronized (_reconnectCacheLock) {
                // Copies and clears the caches under the lock; the replayed calls fill them again
                // from their own success callbacks when they still auto-replay.
                ArrayListExtensions.addRange(reconnectCache, _reconnectCache);

                _reconnectCache.clear();
                _rebindCache.clear();
                _resubscribeCache.clear();
            }

            // Set before replaying, so each replay's completion decrements a known count; an empty
            // cache leaves it at 0 and this path raises no StateRestored.
            _pendingRestoreStateCalls = ArrayListExtensions.getCount(reconnectCache);

            for (Extensible any : reconnectCache) {
                BindArgs bindArgs;
                SubscribeArgs subscribeArgs;

                bindArgs = Global.tryCast(any, BindArgs.class);

                if (bindArgs != null) {
                    // Flags are reset so the replay counts as a first attempt marked as a rebind;
                    // its request waits in the queue until activateStream runs.
                    bindArgs.setIsRetry(false);
                    bindArgs.setIsRebind(true);

                    bind(bindArgs);
                } else {
                    subscribeArgs = Global.tryCast(any, SubscribeArgs.class);

                    if (subscribeArgs != null) {
                        // Same reset for subscriptions, marked as resubscribes so their replies
                        // count toward state restoration.
                        subscribeArgs.setIsRetry(false);
                        subscribeArgs.setIsResubscribe(true);

                        subscribe(subscribeArgs);
                    }
                }
            }

            synchronized (_stateLock) {
                setIsConnecting(false);
                setIsConnected(true);

                // A disconnect requested during the handshake is carried out now that the client
                // counts as connected; connects started by the user also get a failure report,
                // while retries and reconnects end quietly.
                if (_disconnectCalled) {
                    disconnect();

                    if (!methodArgs.getIsRetry() && !methodArgs.getIsReconnect()) {
                        ClientResponseArgs clientResponseArgs;
                        ClientConnectResponseArgs clientConnectResponseArgs;
                        ClientConnectEndArgs clientConnectEndArgs;

                        clientResponseArgs = new ClientResponseArgs();
                        clientResponseArgs.setDynamicProperties(methodArgs.getDynamicProperties());

                        Message message = new Message("/meta/handshake");
                        message.setExtensions(methodArgs.getExtensions());
                        message.setTimestamp(new NullableDate(DateExtensions.getUtcNow()));
                        message.setSuccessful(false);
                        message.setError("Client was disconnected while connecting.");

                        clientResponseArgs.setResponse(message);
                        clientResponseArgs.setException(new Exception("Client was disconnected while connecting."));

                        clientConnectResponseArgs = new ClientConnectResponseArgs();
                        clientConnectResponseArgs.setMethodArgs(methodArgs);

                        raiseResponseEvent(Client._onConnectResponse, clientConnectResponseArgs, "OnConnectResponse", clientResponseArgs);

                        raiseConnectFailure(methodArgs, clientResponseArgs, false);
                        raiseConnectComplete(methodArgs, clientResponseArgs);

                        clientConnectEndArgs = new ClientConnectEndArgs();
                        clientConnectEndArgs.setMethodArgs(methodArgs);

                        raiseCompleteEvent(Client._onConnectEnd, clientConnectEndArgs, "OnConnectEnd", clientResponseArgs);
                    }

                    return;
                }
            }

            // Saved for activateStream and for reporting WebSocket stream failures.
            _responseArgs = args;

            // WebSocket is tried only when negotiated and still enabled; if its transfer cannot be
            // set up, long polling starts at once. The open result arrives later through
            // webSocketOpenSuccess or webSocketOpenFailure.
            if (Global.equals(_connectionType, ConnectionType.WebSocket) && !getDisableWebSockets()) {
                if (!tryWebSocket()) {
                    doLongPolling();
                }
            } else {
                doLongPolling();
            }
        } else {
            synchronized (_stateLock) {
                setIsConnecting(false);

                // Failures of a retry or reconnect after disconnect was called stop here without
                // any event.
                if (_disconnectCalled && (methodArgs.getIsRetry() || methodArgs.getIsReconnect())) {
                    return;
                }
            }

            retryMode = methodArgs.getRetryMode();

            // Default retry: always in Aggressive mode; in Intelligent mode only for error codes
            // outside 800 to 899, so 500 retries and 850 does not; any other mode does not. The
            // call's OnFailure may override it.
            retry = raiseConnectFailure(methodArgs, args, ((retryMode == ConnectRetryMode.Aggressive) || ((retryMode == ConnectRetryMode.Intelligent) && ((args.getErrorCode() < 800) || (args.getErrorCode() > 899)))));

            raiseConnectComplete(methodArgs, args);

            endArgs = new ClientConnectEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onConnectEnd, endArgs, "OnConnectEnd", args);

            if (retry) {
                int backoffTimeout = 0;

                // An optional backoff function maps the attempt index and previous delay to the
                // next delay; after one retry that waited 1000, the next failure calls it with
                // index 1 and last timeout 1000.
                if (methodArgs.getRetryBackoff() != null) {
                    BackoffArgs backoffArgs;

                    backoffArgs = new BackoffArgs();
                    backoffArgs.setIndex(_lastBackoffIndex + 1);
                    backoffArgs.setLastTimeout(_lastBackoffTimeout);

                    backoffTimeout = methodArgs.getRetryBackoff().invoke(backoffArgs);
                }

                // A positive delay schedules the retry through Deferrer; zero or less retries at
                // once on this thread.
                if (backoffTimeout > 0) {
                    DeferredRetryConnectState deferredState;

                    deferredState = new DeferredRetryConnectState();
                    deferredState.setConnectArgs(methodArgs);
                    deferredState.setBackoffTimeout(backoffTimeout);

                    final Client instance = this;

                    Deferrer.defer(new SingleAction<Object>() {
                        @Override
                        public void invoke(Object state) {
                            try {
                                instance.retryConnectDeferred(state);
                            } catch (Exception ex) {
                            }
                        }
                    }, backoffTimeout, deferredState);
                } else {
                    retryConnect(methodArgs, backoffTimeout);
                }
            }
        }
    }

    /**
     * Under _stateLock, records the disconnect request. A client that is not connected, or is
     * still connecting, completes at once with a synthetic successful reply; a second disconnect
     * while one is in flight fails. Otherwise a /meta/disconnect request is queued.
     */
    private void performDisconnect(DisconnectArgs args) throws Exception {
        ClientDisconnectRequestArgs requestArgs;
        boolean synchronous;
        ClientRequest request;
        Message message;
        Client client;

        requestArgs = new ClientDisconnectRequestArgs();
        requestArgs.setMethodArgs(args);

        if (raiseRequestEvent(Client._onDisconnectRequest, requestArgs, "OnDisconnectRequest")) {
            synchronized (_stateLock) {
                // Set before the checks, so an in-flight handshake or stream callback sees it and
                // stops.
                _disconnectCalled = true;

                // The flag stays set, so a handshake that succeeds later calls disconnect from
                // performConnectCallback.
                if (!getIsConnected() || getIsConnecting()) {
                    ClientResponseArgs responseArgs;
                    ClientDisconnectResponseArgs disconnectResponseArgs;
                    ClientDisconnectEndArgs endArgs;

                    responseArgs = new ClientResponseArgs();
                    responseArgs.setDynamicProperties(args.getDynamicProperties());

                    message = new Message("/meta/handshake");
                    message.setExtensions(args.getExtensions());
                    message.setTimestamp(new NullableDate(DateExtensions.getUtcNow()));
                    message.setSuccessful(true);

                    responseArgs.setResponse(message);

                    disconnectResponseArgs = new ClientDisconnectResponseArgs();
                    disconnectResponseArgs.setMethodArgs(args);

                    raiseResponseEvent(Client._onDisconnectResponse, disconnectResponseArgs, "OnDisconnectResponse", responseArgs);

                    raiseDisconnectComplete(args, responseArgs);

                    endArgs = new ClientDisconnectEndArgs();
                    endArgs.setMethodArgs(args);

                    raiseCompleteEvent(Client._onDisconnectEnd, endArgs, "OnDisconnectEnd", responseArgs);

                    return;
                }

                // A disconnect already in flight makes this call fail with a synthetic error reply
                // instead of sending another request.
                if (getIsDisconnecting()) {
                    ClientResponseArgs responseArgs;
                    ClientDisconnectResponseArgs disconnectResponseArgs;
                    ClientDisconnectEndArgs endArgs;

                    responseArgs = new ClientResponseArgs();
                    responseArgs.setDynamicProperties(args.getDynamicProperties());

                    message = new Message("/meta/handshake");

                    message.setExtensions(args.getExtensions());
                    message.setTimestamp(new NullableDate(DateExtensions.getUtcNow()));
                    message.setSuccessful(false);
                    message.setError("Client is already disconnecting.");

                    responseArgs.setResponse(message);
                    responseArgs.setException(new Exception("Client is already disconnecting."));

                    disconnectResponseArgs = new ClientDisconnectResponseArgs();
                    disconnectResponseArgs.setMethodArgs(args);

                    raiseResponseEvent(Client._onDisconnectResponse, disconnectResponseArgs, "OnDisconnectResponse", responseArgs);

                    raiseDisconnectComplete(args, responseArgs);

                    endArgs = new ClientDisconnectEndArgs();
                    endArgs.setMethodArgs(args);

                    raiseCompleteEvent(Client._onDisconnectEnd, endArgs, "OnDisconnectEnd", responseArgs);

                    return;
                }

                // Marked under the lock, so a concurrent disconnect sees it and fails rather than
                // sending a duplicate request.
                setIsDisconnecting(true);
            }

            synchronous = checkSynchronous(args.getSynchronous());

            request = new ClientRequest();

            message = new Message("/meta/disconnect");
            message.setExtensions(args.getExtensions());

            request.setMessage(message);

            client = this;

            request.setCallback(new SingleAction<ClientResponseArgs>() {
                @Override
                public void invoke(ClientResponseArgs value) {
                    try {
                        client.performDisconnectCallback(value);
                    } catch (Exception ex) {
                    }
                }
            });

            request.setDynamicValue(Client._argsKey, args);

            // Queued like other operations; it goes out once the queue is active and no batch is
            // open.
            addToQueue(request, args.getRequestUrl(), synchronous, (args.getRequestTimeout().getHasValue() ? args.getRequestTimeout().getValue() : 0));

            processQueue(false);
        }
    }

    /**
     * Runs on either outcome: reports every tracked subscription and binding as force-removed,
     * clears local state, shuts both transfers down, then raises Complete and End. There is no
     * failure event for disconnect; an error reaches listeners through the exception on the
     * Complete args.
     */
    private void performDisconnectCallback(ClientResponseArgs args) throws Exception {
        DisconnectArgs methodArgs;
        ClientDisconnectResponseArgs responseArgs;
        ClientDisconnectEndArgs endArgs;

        methodArgs = (DisconnectArgs) args.getDynamicValue(Client._argsKey);

        responseArgs = new ClientDisconnectResponseArgs();
        responseArgs.setMethodArgs(methodArgs);

        raiseResponseEvent(Client._onDisconnectResponse, responseArgs, "OnDisconnectResponse", args);

        // Forced events are raised before the maps are cleared, because they are built from those
        // maps.
        raiseForcedUnsubscribes(methodArgs, args);
        raiseForcedUnbinds(methodArgs, args);

        synchronized (_stateLock) {
            clearBoundRecords();
            clearSubscribedChannels();

            setIsDisconnecting(false);
            setIsConnected(false);

            // Reset so the next connect's WebSocket open failure goes straight to long polling.
            _webSocketOpened = false;
        }

        try {
            if (_requestTransfer != null) {
                _requestTransfer.shutdown();
            }

            if (_streamRequestTransfer != null) {
                _streamRequestTransfer.shutdown();
            }
        } catch (Exception ex) {
        }

        raiseDisconnectComplete(methodArgs, args);

        // Deactivating the queue holds new requests until the next connect activates it again.
        synchronized (_queueLock) {
            _queueActivated = false;
        }

        endArgs = new ClientDisconnectEndArgs();
        endArgs.setMethodArgs(methodArgs);

        raiseCompleteEvent(Client._onDisconnectEnd, endArgs, "OnDisconnectEnd", args);
    }

    /**
     * Same request flow as performBind, sent on the /meta/notify channel with the JSON payload.
     */
    private void performNotify(NotifyArgs args) throws Exception {
        ClientNotifyRequestArgs requestArgs;
        boolean synchronous;
        ClientRequest request;
        Message message;
        Client client;

        requestArgs = new ClientNotifyRequestArgs();
        requestArgs.setMethodArgs(args);

        if (raiseRequestEvent(Client._onNotifyRequest, requestArgs, "OnNotifyRequest")) {
            synchronous = checkSynchronous(args.getSynchronous());

            request = new ClientRequest();

            message = new Message("/meta/notify");
            message.setValidate(false);
            message.setDataJson(args.getDataJson());

            message.setExtensions(args.getExtensions());

            request.setMessage(message);

            client = this;

            request.setCallback(new SingleAction<ClientResponseArgs>() {
                @Override
                public void invoke(ClientResponseArgs value) {
                    try {
                        client.performNotifyCallback(value);
                    } catch (Exception ex) {
                    }
                }
            });

            request.setDynamicValue(Client._argsKey, args);

            addToQueue(request, args.getRequestUrl(), synchronous, (args.getRequestTimeout().getHasValue() ? args.getRequestTimeout().getValue() : 0));

            processQueue(false);
        }
    }

    /**
     * Standard reply handling: Response event, then Failure/Complete/End with an optional retry
     * through notify, or Success/Complete/End.
     */
    private void performNotifyCallback(ClientResponseArgs args) throws Exception {
        NotifyArgs methodArgs;
        ClientNotifyResponseArgs responseArgs;
        boolean retry;
        ClientNotifyEndArgs endArgs;

        methodArgs = (NotifyArgs) args.getDynamicValue(Client._argsKey);

        responseArgs = new ClientNotifyResponseArgs();
        responseArgs.setMethodArgs(methodArgs);

        raiseResponseEvent(Client._onNotifyResponse, responseArgs, "OnNotifyResponse", args);

        if (args.getException() != null) {
            retry = raiseNotifyFailure(methodArgs, args, false);

            raiseNotifyComplete(methodArgs, args);

            endArgs = new ClientNotifyEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onNotifyEnd, endArgs, "OnNotifyEnd", args);

            if (retry) {
                methodArgs.setIsRetry(true);

                notify(methodArgs);
            }
        } else {
            raiseNotifySuccess(methodArgs, args);
            raiseNotifyComplete(methodArgs, args);

            endArgs = new ClientNotifyEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onNotifyEnd, endArgs, "OnNotifyEnd", args);
        }
    }

    /**
     * The message is addressed to the target channel itself rather than to a meta channel.
     */
    private void performPublish(PublishArgs args) throws Exception {
        ClientPublishRequestArgs requestArgs;
        boolean synchronous;
        ClientRequest request;
        Message message;
        Client client;

        requestArgs = new ClientPublishRequestArgs();
        requestArgs.setMethodArgs(args);

        if (raiseRequestEvent(Client._onPublishRequest, requestArgs, "OnPublishRequest")) {
            synchronous = checkSynchronous(args.getSynchronous());

            request = new ClientRequest();

            message = new Message(args.getChannel());
            message.setValidate(false);
            message.setDataJson(args.getDataJson());

            message.setExtensions(args.getExtensions());

            request.setMessage(message);

            client = this;

            request.setCallback(new SingleAction<ClientResponseArgs>() {
                @Override
                public void invoke(ClientResponseArgs value) {
                    try {
                        client.performPublishCallback(value);
                    } catch (Exception ex) {
                    }
                }
            });

            request.setDynamicValue(Client._argsKey, args);

            addToQueue(request, args.getRequestUrl(), synchronous, (args.getRequestTimeout().getHasValue() ? args.getRequestTimeout().getValue() : 0));

            processQueue(false);
        }
    }

    /**
     * Same reply handling as notify; a retry re-enters publish, which validates the channel and
     * payload again.
     */
    private void performPublishCallback(ClientResponseArgs args) throws Exception {
        PublishArgs methodArgs;
        ClientPublishResponseArgs responseArgs;
        boolean retry;
        ClientPublishEndArgs endArgs;

        methodArgs = (PublishArgs) args.getDynamicValue(Client._argsKey);

        responseArgs = new ClientPublishResponseArgs();
        responseArgs.setMethodArgs(methodArgs);

        raiseResponseEvent(Client._onPublishResponse, responseArgs, "OnPublishResponse", args);

        if (args.getException() != null) {
            retry = raisePublishFailure(methodArgs, args, false);

            raisePublishComplete(methodArgs, args);

            endArgs = new ClientPublishEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onPublishEnd, endArgs, "OnPublishEnd", args);

            if (retry) {
                methodArgs.setIsRetry(true);

                publish(methodArgs);
            }
        } else {
            raisePublishSuccess(methodArgs, args);
            raisePublishComplete(methodArgs, args);

            endArgs = new ClientPublishEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onPublishEnd, endArgs, "OnPublishEnd", args);
        }
    }

    /**
     * Follows the publish flow, but the message goes to the channel form returned by
     * MetaChannels.convertChannelToServiced.
     */
    private void performService(ServiceArgs args) throws Exception {
        ClientServiceRequestArgs requestArgs;
        boolean synchronous;
        ClientRequest request;
        Message message;
        Client client;

        requestArgs = new ClientServiceRequestArgs();
        requestArgs.setMethodArgs(args);

        if (raiseRequestEvent(Client._onServiceRequest, requestArgs, "OnServiceRequest")) {
            synchronous = checkSynchronous(args.getSynchronous());

            request = new ClientRequest();

            message = new Message(MetaChannels.convertChannelToServiced(args.getChannel()));
            message.setValidate(false);
            message.setDataJson(args.getDataJson());

            message.setExtensions(args.getExtensions());

            request.setMessage(message);

            client = this;

            request.setCallback(new SingleAction<ClientResponseArgs>() {
                @Override
                public void invoke(ClientResponseArgs value) {
                    try {
                        client.performServiceCallback(value);
                    } catch (Exception ex) {
                    }
                }
            });

            request.setDynamicValue(Client._argsKey, args);

            addToQueue(request, args.getRequestUrl(), synchronous, (args.getRequestTimeout().getHasValue() ? args.getRequestTimeout().getValue() : 0));

            processQueue(false);
        }
    }

    /**
     * Same reply handling as publish; a retry re-enters service.
     */
    private void performServiceCallback(ClientResponseArgs args) throws Exception {
        ServiceArgs methodArgs;
        ClientServiceResponseArgs responseArgs;
        boolean retry;
        ClientServiceEndArgs endArgs;

        methodArgs = (ServiceArgs) args.getDynamicValue(Client._argsKey);

        responseArgs = new ClientServiceResponseArgs();
        responseArgs.setMethodArgs(methodArgs);

        raiseResponseEvent(Client._onServiceResponse, responseArgs, "OnServiceResponse", args);

        if (args.getException() != null) {
            retry = raiseServiceFailure(methodArgs, args, false);

            raiseServiceComplete(methodArgs, args);

            endArgs = new ClientServiceEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onServiceEnd, endArgs, "OnServiceEnd", args);

            if (retry) {
                methodArgs.setIsRetry(true);

                service(methodArgs);
            }
        } else {
            raiseServiceSuccess(methodArgs, args);
            raiseServiceComplete(methodArgs, args);

            endArgs = new ClientServiceEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onServiceEnd, endArgs, "OnServiceEnd", args);
        }
    }

    /**
     * AutoResubscribe defaults like AutoRebind: off when subscribing from inside a client
     * callback, on otherwise.
     */
    private void performSubscribe(SubscribeArgs args) throws Exception {
        ClientSubscribeRequestArgs requestArgs;
        boolean synchronous;
        ClientRequest request;
        Message message;
        Client client;

        if (!args.getAutoResubscribe().getHasValue()) {
            args.setAutoResubscribe(new NullableBoolean(!inCallback()));
        }

        requestArgs = new ClientSubscribeRequestArgs();
        requestArgs.setMethodArgs(args);

        if (raiseRequestEvent(Client._onSubscribeRequest, requestArgs, "OnSubscribeRequest")) {
            synchronous = checkSynchronous(args.getSynchronous());

            request = new ClientRequest();

            message = new Message("/meta/subscribe");
            message.setValidate(false);
            message.setChannels(args.getChannels());

            message.setExtensions(args.getExtensions());

            request.setMessage(message);

            client = this;

            request.setCallback(new SingleAction<ClientResponseArgs>() {
                @Override
                public void invoke(ClientResponseArgs value) {
                    try {
                        client.performSubscribeCallback(value);
                    } catch (Exception ex) {
                    }
                }
            });

            request.setDynamicValue(Client._argsKey, args);

            addToQueue(request, args.getRequestUrl(), synchronous, (args.getRequestTimeout().getHasValue() ? args.getRequestTimeout().getValue() : 0));

            processQueue(false);
        }
    }

    /**
     * Handles a subscribe reply. On failure it may retry or count toward state restoration; on
     * success it caches for resubscribe, stores dynamic properties, tracks channels, raises
     * Success and Complete, installs the receive handler and raises End.
     */
    private void performSubscribeCallback(ClientResponseArgs args) throws Exception {
        SubscribeArgs methodArgs;
        ClientSubscribeResponseArgs responseArgs;
        boolean retry;
        ClientSubscribeEndArgs endArgs;

        methodArgs = (SubscribeArgs) args.getDynamicValue(Client._argsKey);

        responseArgs = new ClientSubscribeResponseArgs();
        responseArgs.setMethodArgs(methodArgs);

        raiseResponseEvent(Client._onSubscribeResponse, responseArgs, "OnSubscribeResponse", args);

        if (args.getException() != null) {
            retry = raiseSubscribeFailure(methodArgs, args, false);

            raiseSubscribeComplete(methodArgs, args);

            endArgs = new ClientSubscribeEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onSubscribeEnd, endArgs, "OnSubscribeEnd", args);

            if (retry) {
                methodArgs.setIsRetry(true);

                subscribe(methodArgs);
            } else if (methodArgs.getIsResubscribe()) {
                maybeRaiseStateRestored();
            }
        } else {
            // Caches the arguments and maps each confirmed channel, keyed with the call's tag,
            // back to them for later unsubscribes.
            if (methodArgs.getAutoResubscribe().hasValue() && methodArgs.getAutoResubscribe().getValue()) {
                synchronized (_reconnectCacheLock) {
                    _reconnectCache.add(methodArgs);

                    for (String channel : args.getResponse().getChannels()) {
                        HashMapExtensions.getItem(_resubscribeCache).put(getSubscribeKey(channel, methodArgs.getTag()), methodArgs);
                    }
                }
            }

            synchronized (_subscribedOnReceivesLock) {
                for (String channel : args.getResponse().getChannels()) {
                    // Stores dynamic properties before the handler is installed, so messages
                    // flushed from the pending buffer already see these values.
                    HashMapExtensions.getItem(_subscribedDynamicProperties).put(getSubscribeKey(channel, methodArgs.getTag()), methodArgs.getDynamicProperties());
                }
            }

            // Tracks channels under the tag echoed by the server, which is what unsubscribe and
            // forced unsubscribe later use.
            addSubscribedChannels(args.getResponse().getTag(), args.getResponse().getChannels());

            raiseSubscribeSuccess(methodArgs, args);
            raiseSubscribeComplete(methodArgs, args);

            // The handler is installed only after Success and Complete; messages for these
            // channels that arrived in between, with no other matching handler, were buffered and
            // are delivered here. The returned reconnectAfter is not used.
            addSubscribedOnReceive(args.getResponse().getTag(), args.getResponse().getChannels(), methodArgs.getOnReceive(), methodArgs.getDynamicProperties(), _lastInterval);

            endArgs = new ClientSubscribeEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onSubscribeEnd, endArgs, "OnSubscribeEnd", args);

            if (methodArgs.getIsResubscribe()) {
                maybeRaiseStateRestored();
            }
        }
    }

    /**
     * Same request flow as performBind, on /meta/unbind with the records to release.
     */
    private void performUnbind(UnbindArgs args) throws Exception {
        ClientUnbindRequestArgs requestArgs;
        boolean synchronous;
        ClientRequest request;
        Message message;
        Client client;

        requestArgs = new ClientUnbindRequestArgs();
        requestArgs.setMethodArgs(args);

        if (raiseRequestEvent(Client._onUnbindRequest, requestArgs, "OnUnbindRequest")) {
            synchronous = checkSynchronous(args.getSynchronous());

            request = new ClientRequest();

            message = new Message("/meta/unbind");
            message.setValidate(false);
            message.setRecords(args.getRecords());

            message.setExtensions(args.getExtensions());

            request.setMessage(message);

            client = this;

            request.setCallback(new SingleAction<ClientResponseArgs>() {
                @Override
                public void invoke(ClientResponseArgs value) {
                    try {
                        client.performUnbindCallback(value);
                    } catch (Exception ex) {
                    }
                }
            });

            request.setDynamicValue(Client._argsKey, args);

            addToQueue(request, args.getRequestUrl(), synchronous, (args.getRequestTimeout().getHasValue() ? args.getRequestTimeout().getValue() : 0));

            processQueue(false);
        }
    }

    /**
     * Handles an unbind reply; on success it strips the released records from the rebind cache and
     * from tracking before raising Success, Complete and End.
     */
    private void performUnbindCallback(ClientResponseArgs args) throws Exception {
        UnbindArgs methodArgs;
        ClientUnbindResponseArgs responseArgs;
        boolean retry;
        ClientUnbindEndArgs endArgs;

        methodArgs = (UnbindArgs) args.getDynamicValue(Client._argsKey);

        responseArgs = new ClientUnbindResponseArgs();
        responseArgs.setMethodArgs(methodArgs);

        raiseResponseEvent(Client._onUnbindResponse, responseArgs, "OnUnbindResponse", args);

        if (args.getException() != null) {
            retry = raiseUnbindFailure(methodArgs, args, false);

            raiseUnbindComplete(methodArgs, args, false);

            endArgs = new ClientUnbindEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onUnbindEnd, endArgs, "OnUnbindEnd", args);

            if (retry) {
                methodArgs.setIsRetry(true);

                unbind(methodArgs);
            }
        } else {
            BindArgs bindArgs;
            int index;

            // For each released record that came from an auto-rebind, removes it from the cached
            // BindArgs so a later replay no longer binds it; once no key maps to those BindArgs
            // they leave the reconnect cache. A cached bind of keys a and b: unbinding a leaves
            // [b]; unbinding b empties it and removes the arguments.
            synchronized (_reconnectCacheLock) {
                for (Record record : args.getResponse().getRecords()) {
                    boolean hasBindArgs;

                    Holder<BindArgs> bindArgsHolder = new Holder<BindArgs>(null);
                    hasBindArgs = HashMapExtensions.tryGetValue(_rebindCache, record.getKey(), bindArgsHolder);
                    bindArgs = bindArgsHolder.getValue();

                    if (!hasBindArgs) {
                        bindArgs = null;
                    }

                    if (bindArgs != null) {
                        ArrayList<Record> records = (ArrayList<Record>) ArrayListExtensions.createArray(bindArgs.getRecords());

                        index = 0;

                        // Stepping the index back after removeAt makes the loop re-check the
                        // element that moved into the removed slot, so adjacent duplicates are all
                        // removed.
                        while (index < ArrayListExtensions.getCount(records)) {
                            if (Global.equals(ArrayListExtensions.getItem(records).get(index).getKey(), record.getKey())) {
                                ArrayListExtensions.removeAt(records, index);

                                --index;
                            }

                            ++index;
                        }

                        bindArgs.setRecords(records.toArray(new Record[0]));

                        HashMapExtensions.remove(_rebindCache, record.getKey());

                        if (!_rebindCache.containsValue(bindArgs)) {
                            _reconnectCache.remove(bindArgs);
                        }
                    }
                }
            }

            // Tracks the records carried by the reply rather than those requested.
            removeBoundRecords(args.getResponse().getRecords());

            raiseUnbindSuccess(methodArgs, args, false);
            raiseUnbindComplete(methodArgs, args, false);

            endArgs = new ClientUnbindEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onUnbindEnd, endArgs, "OnUnbindEnd", args);
        }
    }

    /**
     * Same request flow as performSubscribe, on /meta/unsubscribe with the channels to leave.
     */
    private void performUnsubscribe(UnsubscribeArgs args) throws Exception {
        ClientUnsubscribeRequestArgs requestArgs;
        boolean synchronous;
        ClientRequest request;
        Message message;
        Client client;

        requestArgs = new ClientUnsubscribeRequestArgs();
        requestArgs.setMethodArgs(args);

        if (raiseRequestEvent(Client._onUnsubscribeRequest, requestArgs, "OnUnsubscribeRequest")) {
            synchronous = checkSynchronous(args.getSynchronous());

            request = new ClientRequest();

            message = new Message("/meta/unsubscribe");
            message.setValidate(false);
            message.setChannels(args.getChannels());

            message.setExtensions(args.getExtensions());

            request.setMessage(message);

            client = this;

            request.setCallback(new SingleAction<ClientResponseArgs>() {
                @Override
                public void invoke(ClientResponseArgs value) {
                    try {
                        client.performUnsubscribeCallback(value);
                    } catch (Exception ex) {
                    }
                }
            });

            request.setDynamicValue(Client._argsKey, args);

            addToQueue(request, args.getRequestUrl(), synchronous, (args.getRequestTimeout().getHasValue() ? args.getRequestTimeout().getValue() : 0));

            processQueue(false);
        }
    }

    /**
     * Handles an unsubscribe reply; on success it strips the channels from the resubscribe cache,
     * from the subscribed set and from the handler map.
     */
    private void performUnsubscribeCallback(ClientResponseArgs args) throws Exception {
        UnsubscribeArgs methodArgs;
        ClientUnsubscribeResponseArgs responseArgs;
        boolean retry;
        ClientUnsubscribeEndArgs endArgs;

        methodArgs = (UnsubscribeArgs) args.getDynamicValue(Client._argsKey);

        responseArgs = new ClientUnsubscribeResponseArgs();
        responseArgs.setMethodArgs(methodArgs);

        raiseResponseEvent(Client._onUnsubscribeResponse, responseArgs, "OnUnsubscribeResponse", args);

        if (args.getException() != null) {
            retry = raiseUnsubscribeFailure(methodArgs, args, false);

            raiseUnsubscribeComplete(methodArgs, args, false);

            endArgs = new ClientUnsubscribeEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onUnsubscribeEnd, endArgs, "OnUnsubscribeEnd", args);

            if (retry) {
                methodArgs.setIsRetry(true);

                unsubscribe(methodArgs);
            }
        } else {
            String key;
            SubscribeArgs subscribeArgs;

            // Mirrors the unbind cleanup: each confirmed channel is removed from its cached
            // SubscribeArgs, which leave the reconnect cache once no channel key maps to them.
            synchronized (_reconnectCacheLock) {
                for (String channel : args.getResponse().getChannels()) {
                    boolean hasSubscribeArgs;

                    key = getSubscribeKey(channel, methodArgs.getTag());

                    Holder<SubscribeArgs> subscribeArgsHolder = new Holder<SubscribeArgs>(null);
                    hasSubscribeArgs = HashMapExtensions.tryGetValue(_resubscribeCache, key, subscribeArgsHolder);
                    subscribeArgs = subscribeArgsHolder.getValue();

                    if (!hasSubscribeArgs) {
                        subscribeArgs = null;
                    }

                    if (subscribeArgs != null) {
                        ArrayList<String> channels = (ArrayList<String>) ArrayListExtensions.createArray(subscribeArgs.getChannels());

                        // ArrayList.remove(Object) drops only the first equal entry, so the replay
                        // keeps any other channels the arguments still list.
                        channels.remove(channel);

                        subscribeArgs.setChannels(channels.toArray(new String[0]));

                        HashMapExtensions.remove(_resubscribeCache, key);

                        if (!_resubscribeCache.containsValue(subscribeArgs)) {
                            _reconnectCache.remove(subscribeArgs);
                        }
                    }
                }
            }

            // Both the channel set and the handlers are updated under the tag from the reply.
            removeSubscribedChannels(args.getResponse().getTag(), args.getResponse().getChannels());
            removeSubscribedOnReceive(args.getResponse().getTag(), args.getResponse().getChannels());

            raiseUnsubscribeSuccess(methodArgs, args, false);
            raiseUnsubscribeComplete(methodArgs, args, false);

            endArgs = new ClientUnsubscribeEndArgs();
            endArgs.setMethodArgs(methodArgs);

            raiseCompleteEvent(Client._onUnsubscribeEnd, endArgs, "OnUnsubscribeEnd", args);
        }
    }

    /**
     * Undoes preRaise for the thread. In Low concurrency the entry is removed when it would reach
     * zero; otherwise it is decremented and a zero entry remains, which inCallback treats as
     * outside a callback.
     */
    private void postRaise(String threadId) {
        int counter;

        if (Global.equals(getConcurrencyMode(), ConcurrencyMode.Low)) {
            synchronized (_threadCountersLock) {
                counter = HashMapExtensions.getItem(_threadCounters).get(threadId);

                if (counter == 1) {
                    HashMapExtensions.remove(_threadCounters, threadId);
                } else {
                    HashMapExtensions.getItem(_threadCounters).put(threadId, counter - 1);
                }
            }
        } else {
            synchronized (_threadCountersLock) {
                counter = HashMapExtensions.getItem(_threadCounters).get(threadId);

                HashMapExtensions.getItem(_threadCounters).put(threadId, counter - 1);
            }
        }
    }

    /**
     * Increments the thread's depth from 0, so nested raises on one thread stack: two nested
     * raises give 2, and the thread counts as in a callback until both have returned.
     */
    private void preRaise(String threadId) {
        synchronized (_threadCountersLock) {
            int counter = 0;

            if (_threadCounters.containsKey(threadId)) {
                counter = HashMapExtensions.getItem(_threadCounters).get(threadId);
            }

            HashMapExtensions.getItem(_threadCounters).put(threadId, ++counter);
        }
    }

    /**
     * Only fields present in the advice overwrite the stored interval and reconnect value;
     * sendCallback applies the general advice first and then the advice for the current connection
     * type, so the specific one wins.
     */
    private void processAdvice(BaseAdvice advice) {
        if (advice.getInterval().getHasValue()) {
            _lastInterval = advice.getInterval().getValue();
        }

        if (advice.getReconnect().getHasValue()) {
            _lastReconnect = advice.getReconnect();
        }
    }

    /**
     * For each channel, removes its buffered messages and passes them in arrival order to
     * receiveMessage, carrying reconnectAfter from one delivery to the next.
     */
    private int processPendingReceives(String[] channels, int reconnectAfter) throws Exception {
        synchronized (_subscribedOnReceivesLock) {
            ArrayList<Message> pendingReceives;
            boolean hasPendingReceives;

            for (String channel : channels) {
                Holder<ArrayList<Message>> pendingReceivesHolder = new Holder<ArrayList<Message>>(null);
                hasPendingReceives = HashMapExtensions.tryGetValue(_pendingReceives, channel, pendingReceivesHolder);
                pendingReceives = pendingReceivesHolder.getValue();

                if (hasPendingReceives) {
                    HashMapExtensions.remove(_pendingReceives, channel);
                }

                if (pendingReceives != null) {
                    for (Message message : pendingReceives) {
                        reconnectAfter = receiveMessage(message, reconnectAfter);
                    }
                }
            }

            return reconnectAfter;
        }
    }

    /**
     * Swaps in a new empty queue and sends each group with sendMany while holding _queueLock, so
     * requests queued meanwhile land in the new map. Only activateStream passes true.
     */
    private void processQueue(boolean activateQueue) throws Exception {
        HashMap<String, ArrayList<ClientRequest>> requestQueue;

        synchronized (_queueLock) {
            if (activateQueue) {
                _queueActivated = true;
            }

            if (_queueActivated && !inBatch()) {
                int index;
                String requestUrl;
                boolean synchronous;

                requestQueue = _requestQueue;

                _requestQueue = new HashMap<String, ArrayList<ClientRequest>>();

                for (String key : HashMapExtensions.getKeys(requestQueue)) {
                    int timeout;
                    String remainder;

                    // Splits the key built by addToQueue: the timeout is everything before the
                    // first '|', the next character is the synchronous flag, and the rest is the
                    // URL, which may itself contain '|'.
                    index = StringExtensions.indexOf(key, "|");

                    timeout = ParseAssistant.parseIntegerValue(StringExtensions.substring(key, 0, index));

                    remainder = key.substring(index + 1);

                    synchronous = Global.equals(StringExtensions.substring(remainder, 0, 1), "1");

                    requestUrl = remainder.substring(1);

                    sendMany((ClientRequest[]) HashMapExtensions.getItem(requestQueue).get(key).toArray(new ClientRequest[0]), requestUrl, synchronous, timeout);
                }
            }
        }
    }

    /**
     * Returns the URL with token, src (the platform code) and AspxAutoDetectCookieSupport=1 query
     * parameters added; an empty URL means the client's request URL. Only in High concurrency mode
     * is the result cached, in the static map shared by all clients.
     */
    private String processRequestUrl(String requestUrl) {
        boolean hasValue = false;
        String value = null;

        if (StringExtensions.isNullOrEmpty(requestUrl)) {
            requestUrl = getRequestUrl();
        }

        String cacheKey = getSubscribeKey(requestUrl, getToken());

        if (Global.equals(getConcurrencyMode(), ConcurrencyMode.High)) {
            synchronized (_requestUrlCacheLock) {
                Holder<String> holderResult = new Holder<String>(null);
                hasValue = HashMapExtensions.tryGetValue(_requestUrlCache, cacheKey, holderResult);
                value = holderResult.getValue();
            }
        }

        if (!hasValue) {
            value = HttpTransfer.addQueryToUrl(HttpTransfer.addQueryToUrl(HttpTransfer.addQueryToUrl(requestUrl, "token", getToken()), "src", HttpWebRequestTransfer.getPlatformCode()), "AspxAutoDetectCookieSupport", "1");

            if (Global.equals(getConcurrencyMode(), ConcurrencyMode.High)) {
                synchronized (_requestUrlCacheLock) {
                    HashMapExtensions.getItem(_requestUrlCache).put(cacheKey, value);
                }
            }
        }

        return value;
    }

    /**
     * Applies an action the server took for this client. Binds and unbinds update tracked records;
     * subscribes track channels and install the handler returned by OnServerSubscribe;
     * unsubscribes remove both. Other channels are ignored. Returns reconnectAfter, changed only
     * when a subscribe flushes buffered messages.
     */
    private int processServerAction(Message message, int reconnectAfter) throws Exception {
        if (Global.equals(message.getBayeuxChannel(), "/meta/bind")) {
            addBoundRecords(message.getRecords());

            raiseServerBind(message);
        } else if (Global.equals(message.getBayeuxChannel(), "/meta/unbind")) {
            removeBoundRecords(message.getRecords());

            raiseServerUnbind(message);
        } else if (Global.equals(message.getBayeuxChannel(), "/meta/subscribe")) {
            addSubscribedChannels(message.getTag(), message.getChannels());

            SingleAction<SubscribeReceiveArgs> onReceive = raiseServerSubscribe(message);

            // Without a handler there is nowhere to deliver the server-subscribed channels, so
            // this throws; the channels are already tracked at this point.
            if (onReceive == null) {
                throw new Exception(StringExtensions.format("The server subscribed the client to [{0}], but the client did not supply a callback to handle received messages. A callback must be specified in the client's OnServerSubscribe event.", StringExtensions.join(", ", message.getChannels())));
            }

            return addSubscribedOnReceive(message.getTag(), message.getChannels(), onReceive, message.getDynamicProperties(), reconnectAfter);
        } else if (Global.equals(message.getBayeuxChannel(), "/meta/unsubscribe")) {
            removeSubscribedChannels(message.getTag(), message.getChannels());

            raiseServerUnsubscribe(message);
            removeSubscribedOnReceive(message.getTag(), message.getChannels());
        }

        return reconnectAfter;
    }

    /**
     * Publishes a message to one or more listening clients.
     *
     * @param args Publish arguments.
     * @return This instance.
     * @throws Exception Callback exceptions.
     */
    public Client publish(PublishArgs args) throws Exception {
        // A null or empty channel or payload is rejected before any event is raised.
        if (StringExtensions.isNullOrEmpty(args.getChannel())) {
            throw new Exception("channel cannot be null.");
        }

        if (StringExtensions.isNullOrEmpty(args.getDataJson())) {
            throw new Exception("dataJson cannot be null.");
        }

        performPublish(args);

        return this;
    }

    /**
     * Runs a listener with callback tracking for the current thread.
     */
    private <T> void raiseAction(SingleAction<T> action, T args, String context) throws Exception {
        raiseActionManual(action, args, context, false);
    }

    /**
     * skipIncrement is true for receive and notify deliveries, whose caller streamCallback already
     * wraps the whole batch in preRaise and postRaise. A listener exception goes to the base
     * class's unhandled-exception hook, and if that returns false, to AsyncException.asyncThrow
     * with the context text.
     */
    private <T> void raiseActionManual(SingleAction<T> action, T args, String context, boolean skipIncrement) throws Exception {
        String threadId;

        if (skipIncrement) {
            try {
                action.invoke(args);
            } catch (Exception ex) {
                if (!super.raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, context);
                }
            }
        } else {

            threadId = getThreadId();
            preRaise(threadId);

            try {

                action.invoke(args);
            } catch (Exception ex) {
                if (!super.raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, context);
                }
            } finally {
                // Runs in finally, so the counter stays balanced even when the listener throws.
                postRaise(threadId);
            }
        }
    }

    /**
     * Builds one args object and passes it first to the client-wide listeners and then to the
     * call's own OnComplete.
     */
    private void raiseBindComplete(BindArgs methodArgs, ClientResponseArgs args) throws Exception {
        BindCompleteArgs publicArgs;

        publicArgs = new BindCompleteArgs();

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setIsRebind(methodArgs.getIsRebind());
        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onBindComplete != null) {
            raiseAction(_onBindComplete, publicArgs, "Client -> OnBindComplete");
        }

        if (methodArgs.getOnComplete() != null) {
            raiseAction(methodArgs.getOnComplete(), publicArgs, "Client -> Bind -> OnComplete");
        }
    }

    /**
     * Records come from the reply when it carries them, otherwise from the request.
     */
    private void raiseBindSuccess(BindArgs methodArgs, ClientResponseArgs args) throws Exception {
        BindSuccessArgs publicArgs;

        publicArgs = new BindSuccessArgs();
        publicArgs.__records = getRecordsForBind(args.getResponse(), methodArgs);

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setIsRebind(methodArgs.getIsRebind());
        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onBindSuccess != null) {
            raiseAction(_onBindSuccess, publicArgs, "Client -> OnBindSuccess");
        }

        if (methodArgs.getOnSuccess() != null) {
            raiseAction(methodArgs.getOnSuccess(), publicArgs, "Client -> Bind -> OnSuccess");
        }
    }

    /**
     * Client-wide failure listeners cannot change retry; only the call's own OnFailure can,
     * through raiseRetriable.
     */
    private boolean raiseBindFailure(BindArgs methodArgs, ClientResponseArgs args, boolean retry) throws Exception {
        BindFailureArgs publicArgs;

        publicArgs = new BindFailureArgs();
        publicArgs.__records = getRecordsForBind(args.getResponse(), methodArgs);
        publicArgs.setException(args.getException());

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setIsRebind(methodArgs.getIsRebind());
        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onBindFailure != null) {
            raiseAction(_onBindFailure, publicArgs, "Client -> OnBindFailure");
        }

        if (methodArgs.getOnFailure() != null) {
            retry = raiseRetriable(methodArgs.getOnFailure(), retry, publicArgs, "Client -> Bind -> OnFailure");
        }

        return retry;
    }

    /**
     * Copies the reply's exception and response onto the End args, then raises the static event.
     */
    private <T extends BaseClientEndEventArgs> void raiseCompleteEvent(DoubleAction<Client, T> action, T args, String context, ClientResponseArgs responseArgs) throws Exception {
        args.setException(responseArgs.getException());
        args.setResponse(responseArgs.getResponse());

        raiseEvent(action, args, context);
    }

    /**
     * Raised on every connect outcome, with IsReconnect marking attempts made after a lost stream.
     */
    private void raiseConnectComplete(ConnectArgs methodArgs, ClientResponseArgs args) throws Exception {
        ConnectCompleteArgs publicArgs;

        publicArgs = new ConnectCompleteArgs();

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setIsReconnect(methodArgs.getIsReconnect());
        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onConnectComplete != null) {
            raiseAction(_onConnectComplete, publicArgs, "Client -> OnConnectComplete");
        }

        if (methodArgs.getOnComplete() != null) {
            raiseAction(methodArgs.getOnComplete(), publicArgs, "Client -> Connect -> OnComplete");
        }
    }

    /**
     * Returns the retry decision after the call's OnFailure has had the chance to override the
     * default passed in.
     */
    private boolean raiseConnectFailure(ConnectArgs methodArgs, ClientResponseArgs args, boolean retry) throws Exception {
        ConnectFailureArgs publicArgs;

        publicArgs = new ConnectFailureArgs();
        publicArgs.setException(args.getException());

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setIsReconnect(methodArgs.getIsReconnect());
        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onConnectFailure != null) {
            raiseAction(_onConnectFailure, publicArgs, "Client -> OnConnectFailure");
        }

        if (methodArgs.getOnFailure() != null) {
            retry = raiseRetriable(methodArgs.getOnFailure(), retry, publicArgs, "Client -> Connect -> OnFailure");
        }

        return retry;
    }

    /**
     * Reports the negotiated connection type, which is final by the time activateStream calls
     * this.
     */
    private void raiseConnectSuccess(ConnectArgs methodArgs, ClientResponseArgs args) throws Exception {
        ConnectSuccessArgs publicArgs;

        publicArgs = new ConnectSuccessArgs();

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setConnectionType(_connectionType);

        publicArgs.setIsReconnect(methodArgs.getIsReconnect());
        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onConnectSuccess != null) {
            raiseAction(_onConnectSuccess, publicArgs, "Client -> OnConnectSuccess");
        }

        if (methodArgs.getOnSuccess() != null) {
            raiseAction(methodArgs.getOnSuccess(), publicArgs, "Client -> Connect -> OnSuccess");
        }
    }

    /**
     * Carries the exception when the disconnect reply was an error; synthetic replies from
     * performDisconnect carry none when the client was not connected.
     */
    private void raiseDisconnectComplete(DisconnectArgs methodArgs, ClientResponseArgs args) throws Exception {
        DisconnectCompleteArgs publicArgs;

        publicArgs = new DisconnectCompleteArgs();
        publicArgs.setException(args.getException());

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onDisconnectComplete != null) {
            raiseAction(_onDisconnectComplete, publicArgs, "Client -> OnDisconnectComplete");
        }

        if (methodArgs.getOnComplete() != null) {
            raiseAction(methodArgs.getOnComplete(), publicArgs, "Client -> Disconnect -> OnComplete");
        }
    }

    /**
     * Sets the client on the args and invokes the static listener chain, if any, passing this
     * instance as well. Exceptions are handled as in raiseActionManual, with "Client -> " prefixed
     * to the context; no per-thread counting is done here.
     */
    private <T extends BaseClientEventArgs> void raiseEvent(DoubleAction<Client, T> action, T args, String context) throws Exception {
        args.setClient(this);

        if (action != null) {
            try {
                action.invoke(this, args);
            } catch (Exception ex) {
                if (!super.raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, StringExtensions.format("Client -> {0}", context));
                }
            }
        }
    }

    /**
     * Builds one UnbindArgs per tracked record under the lock, copying URL, sync mode, retry flag
     * and dynamic properties from the disconnect or connect arguments, then raises Success and
     * Complete with forced set after releasing the lock. No request is sent.
     */
    private void raiseForcedUnbinds(final BaseInputArgs inputArgs, ClientResponseArgs args) throws Exception {
        ArrayList<UnbindArgs> methodArgs = new ArrayList<UnbindArgs>();

        synchronized (_boundRecordsLock) {
            UnbindArgs methodArg;

            for (String key : HashMapExtensions.getKeys(_boundRecords)) {
                methodArg = new UnbindArgs(new Record[]{HashMapExtensions.getItem(_boundRecords).get(key)});

                methodArg.setRequestUrl(inputArgs.getRequestUrl());
                methodArg.setSynchronous(inputArgs.getSynchronous());
                methodArg.setIsRetry(inputArgs.getIsRetry());

                methodArg.setExtensions(getExtensions(args.getResponse(), inputArgs));

                methodArg.setDynamicProperties(inputArgs.getDynamicProperties());

                methodArgs.add(methodArg);
            }
        }

        for (UnbindArgs unbindArgs : methodArgs) {
            raiseUnbindSuccess(unbindArgs, args, true);
            raiseUnbindComplete(unbindArgs, args, true);

        }
    }

    /**
     * Same as raiseForcedUnbinds but per channel and tag, so a client subscribed to three channels
     * gets three forced unsubscribe events.
     */
    private void raiseForcedUnsubscribes(final BaseInputArgs inputArgs, ClientResponseArgs args) throws Exception {
        ArrayList<UnsubscribeArgs> methodArgs = new ArrayList<UnsubscribeArgs>();

        synchronized (_subscribedChannelsLock) {
            UnsubscribeArgs methodArg;

            for (String tag : HashMapExtensions.getKeys(_subscribedChannels)) {
                for (String channel : HashMapExtensions.getKeys(HashMapExtensions.getItem(_subscribedChannels).get(tag))) {
                    methodArg = new UnsubscribeArgs(new String[]{channel}, tag);

                    methodArg.setRequestUrl(inputArgs.getRequestUrl());
                    methodArg.setSynchronous(inputArgs.getSynchronous());
                    methodArg.setIsRetry(inputArgs.getIsRetry());

                    methodArg.setExtensions(getExtensions(args.getResponse(), inputArgs));

                    methodArg.setDynamicProperties(inputArgs.getDynamicProperties());

                    methodArgs.add(methodArg);
                }
            }
        }

        for (UnsubscribeArgs unsubscribeArgs : methodArgs) {
            raiseUnsubscribeSuccess(unsubscribeArgs, args, true);
            raiseUnsubscribeComplete(unsubscribeArgs, args, true);

        }
    }

    /**
     * Runs a value-returning listener with callback tracking for the current thread.
     */
    private <T, R> R raiseFunction(SingleFunction<T, R> function, T arg, String context) throws Exception {
        return raiseFunctionManual(function, arg, context, false);
    }

    /**
     * Same tracking and error handling as raiseActionManual, but returns the listener's result, or
     * null when it throws.
     */
    private <T, R> R raiseFunctionManual(SingleFunction<T, R> function, T arg, String context, boolean skipIncrement) throws Exception {

        String threadId;

        if (skipIncrement) {
            try {
                return function.invoke(arg);
            } catch (Exception ex) {
                if (!super.raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, context);
                }
            }

            return null;
        }

        threadId = getThreadId();
        preRaise(threadId);

        try {
            return function.invoke(arg);
        } catch (Exception ex) {
            if (!super.raiseUnhandledException(ex)) {
                AsyncException.asyncThrow(ex, context);
            }
        } finally {
            postRaise(threadId);
        }

        return null;
    }

    /**
     * Raised on both outcomes, first to client-wide listeners and then to the call's OnComplete.
     */
    private void raiseNotifyComplete(NotifyArgs methodArgs, ClientResponseArgs args) throws Exception {
        NotifyCompleteArgs publicArgs;

        publicArgs = new NotifyCompleteArgs();

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onNotifyComplete != null) {
            raiseAction(_onNotifyComplete, publicArgs, "Client -> OnNotifyComplete");
        }

        if (methodArgs.getOnComplete() != null) {
            raiseAction(methodArgs.getOnComplete(), publicArgs, "Client -> Notify -> OnComplete");
        }
    }

    /**
     * Data comes from the reply when present, otherwise from the call's own payload.
     */
    private void raiseNotifySuccess(NotifyArgs methodArgs, ClientResponseArgs args) throws Exception {
        NotifySuccessArgs publicArgs;

        publicArgs = new NotifySuccessArgs();
        publicArgs.__dataJson = getDataJsonForNotify(args.getResponse(), methodArgs);
        publicArgs.__dataBytes = getDataBytesForNotify(args.getResponse(), methodArgs);

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onNotifySuccess != null) {
            raiseAction(_onNotifySuccess, publicArgs, "Client -> OnNotifySuccess");
        }

        if (methodArgs.getOnSuccess() != null) {
            raiseAction(methodArgs.getOnSuccess(), publicArgs, "Client -> Notify -> OnSuccess");
        }
    }

    /**
     * Returns the retry decision; only the call's OnFailure can change the default passed in.
     */
    private boolean raiseNotifyFailure(NotifyArgs methodArgs, ClientResponseArgs args, boolean retry) throws Exception {
        NotifyFailureArgs publicArgs;

        publicArgs = new NotifyFailureArgs();
        publicArgs.__dataJson = getDataJsonForNotify(args.getResponse(), methodArgs);
        publicArgs.__dataBytes = getDataBytesForNotify(args.getResponse(), methodArgs);
        publicArgs.setException(args.getException());

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onNotifyFailure != null) {
            raiseAction(_onNotifyFailure, publicArgs, "Client -> OnNotifyFailure");
        }

        if (methodArgs.getOnFailure() != null) {
            retry = raiseRetriable(methodArgs.getOnFailure(), retry, publicArgs, "Client -> Notify -> OnFailure");
        }

        return retry;
    }

    /**
     * The handler may change ReconnectAfter on the args; the value read back becomes the delay
     * carried to the next delivery and finally to restream.
     */
    private int raiseNotifyDelivery(SingleAction<NotifyReceiveArgs> onNotify, Message message, int reconnectAfter) throws Exception {
        NotifyReceiveArgs args;

        args = new NotifyReceiveArgs(message.__dataJson, message.__dataBytes, _connectionType, reconnectAfter);

        args.setExtensions(message.getExtensions());

        args.setTimestamp(getTimestamp(message));

        args.setClient(this);

        if (onNotify != null) {
            raiseActionManual(onNotify, args, "Client -> OnNotify", true);
        }

        return args.getReconnectAfter();
    }

    /**
     * Raised on both outcomes of a publish, client-wide first and then the call's OnComplete.
     */
    private void raisePublishComplete(PublishArgs methodArgs, ClientResponseArgs args) throws Exception {
        PublishCompleteArgs publicArgs;

        publicArgs = new PublishCompleteArgs();

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onPublishComplete != null) {
            raiseAction(_onPublishComplete, publicArgs, "Client -> OnPublishComplete");
        }

        if (methodArgs.getOnComplete() != null) {
            raiseAction(methodArgs.getOnComplete(), publicArgs, "Client -> Publish -> OnComplete");
        }
    }

    /**
     * Channel and data come from the reply when present, otherwise from the request.
     */
    private void raisePublishSuccess(PublishArgs methodArgs, ClientResponseArgs args) throws Exception {
        PublishSuccessArgs publicArgs;

        publicArgs = new PublishSuccessArgs();
        publicArgs.__channel = getChannelForPublish(args.getResponse(), methodArgs);
        publicArgs.__dataJson = getDataJsonForPublish(args.getResponse(), methodArgs);
        publicArgs.__dataBytes = getDataBytesForPublish(args.getResponse(), methodArgs);

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onPublishSuccess != null) {
            raiseAction(_onPublishSuccess, publicArgs, "Client -> OnPublishSuccess");
        }

        if (methodArgs.getOnSuccess() != null) {
            raiseAction(methodArgs.getOnSuccess(), publicArgs, "Client -> Publish -> OnSuccess");
        }
    }

    /**
     * Returns the retry decision; client-wide listeners see the same args but only the call's
     * OnFailure changes retry.
     */
    private boolean raisePublishFailure(PublishArgs methodArgs, ClientResponseArgs args, boolean retry) throws Exception {
        PublishFailureArgs publicArgs;

        publicArgs = new PublishFailureArgs();
        publicArgs.__channel = getChannelForPublish(args.getResponse(), methodArgs);
        publicArgs.__dataJson = getDataJsonForPublish(args.getResponse(), methodArgs);
        publicArgs.__dataBytes = getDataBytesForPublish(args.getResponse(), methodArgs);
        publicArgs.setException(args.getException());

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onPublishFailure != null) {
            raiseAction(_onPublishFailure, publicArgs, "Client -> OnPublishFailure");
        }

        if (methodArgs.getOnFailure() != null) {
            retry = raiseRetriable(methodArgs.getOnFailure(), retry, publicArgs, "Client -> Publish -> OnFailure");
        }

        return retry;
    }

    /**
     * Returns false when a listener set Cancel, which makes the perform method skip the request
     * entirely.
     */
    private <T extends BaseClientRequestEventArgs> boolean raiseRequestEvent(DoubleAction<Client, T> action, T args, String context) throws Exception {
        raiseEvent(action, args, context);

        return !args.getCancel();
    }

    /**
     * Copies the reply's exception and response onto the Response args, then raises the static
     * event.
     */
    private <T extends BaseClientResponseEventArgs> void raiseResponseEvent(DoubleAction<Client, T> action, T args, String context, ClientResponseArgs responseArgs) throws Exception {
        args.setException(responseArgs.getException());
        args.setResponse(responseArgs.getResponse());

        raiseEvent(action, args, context);
    }

    /**
     * Seeds Retry with the default, lets the handler change it, and returns the final value.
     */
    private <T extends BaseFailureArgs> boolean raiseRetriable(SingleAction<T> action, boolean retry, T args, String context) throws Exception {
        args.setRetry(retry);

        raiseAction(action, args, context);

        return args.getRetry();
    }

    /**
     * Fails every request in the batch with the same exception, through each request's own
     * callback.
     */
    private void raiseSendException(ClientSendState state, Exception exception) {
        ClientResponseArgs args;

        for (ClientRequest request : state.getRequests()) {
            args = new ClientResponseArgs();
            args.setDynamicProperties(request.getDynamicProperties());
            args.setException(exception);

            request.getCallback().invoke(args);
        }
    }

    /**
     * Raised only when a listener is attached; no args object is built otherwise.
     */
    private void raiseServerBind(Message message) throws Exception {
        if (_onServerBind != null) {
            ServerBindArgs publicArgs;

            publicArgs = new ServerBindArgs();
            publicArgs.__records = message.getRecords();

            publicArgs.setExtensions(message.getExtensions());

            publicArgs.setTimestamp(message.getTimestamp());

            publicArgs.setClient(this);

            raiseAction(_onServerBind, publicArgs, "Client -> OnServerBind");
        }
    }

    /**
     * Returns null when no listener is attached or it throws, which processServerAction turns into
     * an exception.
     */
    private SingleAction<SubscribeReceiveArgs> raiseServerSubscribe(Message message) throws Exception {
        if (_onServerSubscribe != null) {
            ServerSubscribeArgs publicArgs;

            publicArgs = new ServerSubscribeArgs();
            publicArgs.__channels = message.getChannels();

            publicArgs.setExtensions(message.getExtensions());

            publicArgs.setTimestamp(message.getTimestamp());

            publicArgs.setClient(this);

            return raiseFunction(_onServerSubscribe, publicArgs, "Client -> OnServerSubscribe");
        }

        return null;
    }

    /**
     * Raised only when a listener is attached, after tracking has been updated.
     */
    private void raiseServerUnbind(Message message) throws Exception {
        if (_onServerUnbind != null) {
            ServerUnbindArgs publicArgs;

            publicArgs = new ServerUnbindArgs();
            publicArgs.__records = message.getRecords();

            publicArgs.setExtensions(message.getExtensions());

            publicArgs.setTimestamp(message.getTimestamp());

            publicArgs.setClient(this);

            raiseAction(_onServerUnbind, publicArgs, "Client -> OnServerUnbind");
        }
    }

    /**
     * Raised only when a listener is attached, before the channel handlers are removed.
     */
    private void raiseServerUnsubscribe(Message message) throws Exception {
        if (_onServerUnsubscribe != null) {
            ServerUnsubscribeArgs publicArgs;

            publicArgs = new ServerUnsubscribeArgs();
            publicArgs.__channels = message.getChannels();

            publicArgs.setExtensions(message.getExtensions());

            publicArgs.setTimestamp(message.getTimestamp());

            publicArgs.setClient(this);

            raiseAction(_onServerUnsubscribe, publicArgs, "Client -> OnServerUnsubscribe");
        }
    }

    /**
     * Raised on both outcomes of a service call, client-wide first and then the call's OnComplete.
     */
    private void raiseServiceComplete(ServiceArgs methodArgs, ClientResponseArgs args) throws Exception {
        ServiceCompleteArgs publicArgs;

        publicArgs = new ServiceCompleteArgs();

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onServiceComplete != null) {
            raiseAction(_onServiceComplete, publicArgs, "Client -> OnServiceComplete");
        }

        if (methodArgs.getOnComplete() != null) {
            raiseAction(methodArgs.getOnComplete(), publicArgs, "Client -> Service -> OnComplete");
        }
    }

    /**
     * Channel and data come from the reply when present, otherwise from the request.
     */
    private void raiseServiceSuccess(ServiceArgs methodArgs, ClientResponseArgs args) throws Exception {
        ServiceSuccessArgs publicArgs;

        publicArgs = new ServiceSuccessArgs();
        publicArgs.__channel = getChannelForService(args.getResponse(), methodArgs);
        publicArgs.__dataJson = getDataJsonForService(args.getResponse(), methodArgs);
        publicArgs.__dataBytes = getDataBytesForService(args.getResponse(), methodArgs);

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onServiceSuccess != null) {
            raiseAction(_onServiceSuccess, publicArgs, "Client -> OnServiceSuccess");
        }

        if (methodArgs.getOnSuccess() != null) {
            raiseAction(methodArgs.getOnSuccess(), publicArgs, "Client -> Service -> OnSuccess");
        }
    }

    /**
     * Returns the retry decision; only the call's OnFailure changes the default passed in.
     */
    private boolean raiseServiceFailure(ServiceArgs methodArgs, ClientResponseArgs args, boolean retry) throws Exception {
        ServiceFailureArgs publicArgs;

        publicArgs = new ServiceFailureArgs();
        publicArgs.__channel = getChannelForService(args.getResponse(), methodArgs);
        publicArgs.__dataJson = getDataJsonForService(args.getResponse(), methodArgs);
        publicArgs.__dataBytes = getDataBytesForService(args.getResponse(), methodArgs);
        publicArgs.setException(args.getException());

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onServiceFailure != null) {
            raiseAction(_onServiceFailure, publicArgs, "Client -> OnServiceFailure");
        }

        if (methodArgs.getOnFailure() != null) {
            retry = raiseRetriable(methodArgs.getOnFailure(), retry, publicArgs, "Client -> Service -> OnFailure");
        }

        return retry;
    }

    /**
     * Uses the connect arguments' extensions, since there is no single reply to take them from.
     */
    private void raiseStateRestored(ConnectArgs methodArgs) throws Exception {
        StateRestoredArgs publicArgs;

        publicArgs = new StateRestoredArgs();

        publicArgs.setExtensions(methodArgs.getExtensions());

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onStateRestored != null) {
            raiseAction(_onStateRestored, publicArgs, "Client -> OnStateRestored");
        }

        if (methodArgs.getOnStateRestored() != null) {
            raiseAction(methodArgs.getOnStateRestored(), publicArgs, "Client -> Connect -> OnStateRestored");
        }
    }

    /**
     * Listeners may replace the ConnectArgs on the failure args; the final value is handed back
     * through reconnectArgs.
     */
    private boolean raiseStreamFailure(ConnectArgs methodArgs, ClientResponseArgs args, boolean retry, Holder<ConnectArgs> reconnectArgs) throws Exception {
        StreamFailureArgs publicArgs;

        publicArgs = new StreamFailureArgs();
        publicArgs.setException(args.getException());

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setConnectArgs(methodArgs);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onStreamFailure != null) {
            raiseAction(_onStreamFailure, publicArgs, "Client -> OnStreamFailure");
        }

        if (methodArgs.getOnStreamFailure() != null) {
            retry = raiseRetriable(methodArgs.getOnStreamFailure(), retry, publicArgs, "Client -> Connect -> OnStreamFailure");
        }

        reconnectArgs.setValue(publicArgs.getConnectArgs());

        return retry;
    }

    /**
     * Raised on both outcomes, with IsResubscribe marking replays after a reconnect.
     */
    private void raiseSubscribeComplete(SubscribeArgs methodArgs, ClientResponseArgs args) throws Exception {
        SubscribeCompleteArgs publicArgs;

        publicArgs = new SubscribeCompleteArgs();

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setIsResubscribe(methodArgs.getIsResubscribe());
        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onSubscribeComplete != null) {
            raiseAction(_onSubscribeComplete, publicArgs, "Client -> OnSubscribeComplete");
        }

        if (methodArgs.getOnComplete() != null) {
            raiseAction(methodArgs.getOnComplete(), publicArgs, "Client -> Subscribe -> OnComplete");
        }
    }

    /**
     * Builds receive args with the message's channel, data, the negotiated connection type and the
     * current reconnectAfter; returns the value the handler leaves on them.
     */
    private int raiseSubscribeDelivery(SingleAction<SubscribeReceiveArgs> onReceive, HashMap<String, Object> dynamicProperties, Message message, int reconnectAfter) throws Exception {
        SubscribeReceiveArgs args;

        args = new SubscribeReceiveArgs(message.getBayeuxChannel(), message.__dataJson, message.__dataBytes, _connectionType, reconnectAfter);

        args.setExtensions(message.getExtensions());

        args.setTimestamp(getTimestamp(message));

        args.setClient(this);
        args.setDynamicProperties(dynamicProperties);

        if (onReceive != null) {
            raiseActionManual(onReceive, args, "Client -> Subscribe -> OnReceive", true);
        }

        return args.getReconnectAfter();
    }

    /**
     * Returns the retry decision; only the call's OnFailure changes the default passed in.
     */
    private boolean raiseSubscribeFailure(SubscribeArgs methodArgs, ClientResponseArgs args, boolean retry) throws Exception {
        SubscribeFailureArgs publicArgs;

        publicArgs = new SubscribeFailureArgs();
        publicArgs.__channels = getChannelsForSubscribe(args.getResponse(), methodArgs);
        publicArgs.setException(args.getException());

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setIsResubscribe(methodArgs.getIsResubscribe());
        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onSubscribeFailure != null) {
            raiseAction(_onSubscribeFailure, publicArgs, "Client -> OnSubscribeFailure");
        }

        if (methodArgs.getOnFailure() != null) {
            retry = raiseRetriable(methodArgs.getOnFailure(), retry, publicArgs, "Client -> Subscribe -> OnFailure");
        }

        return retry;
    }

    /**
     * Channels come from the reply when present, otherwise from the request.
     */
    private void raiseSubscribeSuccess(SubscribeArgs methodArgs, ClientResponseArgs args) throws Exception {
        SubscribeSuccessArgs publicArgs;

        publicArgs = new SubscribeSuccessArgs();
        publicArgs.__channels = getChannelsForSubscribe(args.getResponse(), methodArgs);

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setIsResubscribe(methodArgs.getIsResubscribe());
        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onSubscribeSuccess != null) {
            raiseAction(_onSubscribeSuccess, publicArgs, "Client -> OnSubscribeSuccess");
        }

        if (methodArgs.getOnSuccess() != null) {
            raiseAction(methodArgs.getOnSuccess(), publicArgs, "Client -> Subscribe -> OnSuccess");
        }
    }

    /**
     * The forced flag tells listeners whether this completion came from a real unbind reply or
     * from disconnect or reconnect cleanup.
     */
    private void raiseUnbindComplete(UnbindArgs methodArgs, ClientResponseArgs args, boolean forced) throws Exception {
        UnbindCompleteArgs publicArgs;

        publicArgs = new UnbindCompleteArgs();

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());
        publicArgs.__forced = forced;

        if (_onUnbindComplete != null) {
            raiseAction(_onUnbindComplete, publicArgs, "Client -> OnUnbindComplete");
        }

        if (methodArgs.getOnComplete() != null) {
            raiseAction(methodArgs.getOnComplete(), publicArgs, "Client -> Unbind -> OnComplete");
        }
    }

    /**
     * Forced calls pass the disconnect or stream-failure reply, so the records come from that
     * reply when it carries any, otherwise from the one-record arguments.
     */
    private void raiseUnbindSuccess(UnbindArgs methodArgs, ClientResponseArgs args, boolean forced) throws Exception {
        UnbindSuccessArgs publicArgs;

        publicArgs = new UnbindSuccessArgs();
        publicArgs.__records = getRecordsForUnbind(args.getResponse(), methodArgs);

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());
        publicArgs.__forced = forced;

        if (_onUnbindSuccess != null) {
            raiseAction(_onUnbindSuccess, publicArgs, "Client -> OnUnbindSuccess");
        }

        if (methodArgs.getOnSuccess() != null) {
            raiseAction(methodArgs.getOnSuccess(), publicArgs, "Client -> Unbind -> OnSuccess");
        }
    }

    /**
     * Returns the retry decision; only the call's OnFailure changes the default passed in.
     */
    private boolean raiseUnbindFailure(UnbindArgs methodArgs, ClientResponseArgs args, boolean retry) throws Exception {
        UnbindFailureArgs publicArgs;

        publicArgs = new UnbindFailureArgs();
        publicArgs.__records = getRecordsForUnbind(args.getResponse(), methodArgs);
        publicArgs.setException(args.getException());

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onUnbindFailure != null) {
            raiseAction(_onUnbindFailure, publicArgs, "Client -> OnUnbindFailure");
        }

        if (methodArgs.getOnFailure() != null) {
            retry = raiseRetriable(methodArgs.getOnFailure(), retry, publicArgs, "Client -> Unbind -> OnFailure");
        }

        return retry;
    }

    /**
     * The forced flag distinguishes cleanup on disconnect or reconnect from a real unsubscribe
     * reply.
     */
    private void raiseUnsubscribeComplete(UnsubscribeArgs methodArgs, ClientResponseArgs args, boolean forced) throws Exception {
        UnsubscribeCompleteArgs publicArgs;

        publicArgs = new UnsubscribeCompleteArgs();

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());
        publicArgs.__forced = forced;

        if (_onUnsubscribeComplete != null) {
            raiseAction(_onUnsubscribeComplete, publicArgs, "Client -> OnUnsubscribeComplete");
        }

        if (methodArgs.getOnComplete() != null) {
            raiseAction(methodArgs.getOnComplete(), publicArgs, "Client -> Unsubscribe -> OnComplete");
        }
    }

    /**
     * For forced calls the channels come from the triggering reply when it has any, otherwise from
     * the one-channel arguments.
     */
    private void raiseUnsubscribeSuccess(UnsubscribeArgs methodArgs, ClientResponseArgs args, boolean forced) throws Exception {
        UnsubscribeSuccessArgs publicArgs;

        publicArgs = new UnsubscribeSuccessArgs();
        publicArgs.__channels = getChannelsForUnsubscribe(args.getResponse(), methodArgs);

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());
        publicArgs.__forced = forced;

        if (_onUnsubscribeSuccess != null) {
            raiseAction(_onUnsubscribeSuccess, publicArgs, "Client -> OnUnsubscribeSuccess");
        }

        if (methodArgs.getOnSuccess() != null) {
            raiseAction(methodArgs.getOnSuccess(), publicArgs, "Client -> Unsubscribe -> OnSuccess");
        }
    }

    /**
     * Returns the retry decision; only the call's OnFailure changes the default passed in.
     */
    private boolean raiseUnsubscribeFailure(UnsubscribeArgs methodArgs, ClientResponseArgs args, boolean retry) throws Exception {
        UnsubscribeFailureArgs publicArgs;

        publicArgs = new UnsubscribeFailureArgs();
        publicArgs.__channels = getChannelsForUnsubscribe(args.getResponse(), methodArgs);
        publicArgs.setException(args.getException());

        publicArgs.setExtensions(getExtensions(args.getResponse(), methodArgs));

        publicArgs.setTimestamp(getTimestamp(args.getResponse()));

        publicArgs.setClient(this);
        publicArgs.setDynamicProperties(methodArgs.getDynamicProperties());

        if (_onUnsubscribeFailure != null) {
            raiseAction(_onUnsubscribeFailure, publicArgs, "Client -> OnUnsubscribeFailure");
        }

        if (methodArgs.getOnFailure() != null) {
            retry = raiseRetriable(methodArgs.getOnFailure(), retry, publicArgs, "Client -> Unsubscribe -> OnFailure");
        }

        return retry;
    }

    /**
     * Dispatches one stream message and returns the possibly changed reconnectAfter. Notify
     * messages tagged fm.server carry a server action as JSON; other notify messages go to
     * OnNotify. Any other message goes to every custom and subscription handler whose channel
     * equals its channel, across all tags, custom ones first; if none match, it is buffered.
     */
    private int receiveMessage(Message message, int reconnectAfter) throws Exception {
        ArrayList<SingleAction<SubscribeReceiveArgs>> onReceives;
        ArrayList<HashMap<String, Object>> subscribeDynamicProperties;
        ArrayList<Message> pendingReceives;

        if (Global.equals(message.getBayeuxChannel(), "/meta/notify")) {
            if (Global.equals(message.getTag(), "fm.server")) {
                // The server action travels as the notify payload, so it is parsed back into a
                // Message before being applied.
                reconnectAfter = processServerAction(Message.fromJson(message.getDataJson()), reconnectAfter);
            } else {
                final SingleAction<NotifyReceiveArgs> onNotify = _onNotify;

                if (onNotify != null) {
                    reconnectAfter = raiseNotifyDelivery(onNotify, message, reconnectAfter);
                }
            }

            return reconnectAfter;
        }

        onReceives = new ArrayList<SingleAction<SubscribeReceiveArgs>>();
        subscribeDynamicProperties = new ArrayList<HashMap<String, Object>>();

        synchronized (_customOnReceivesLock) {
            for (String key : HashMapExtensions.getKeys(_customOnReceives)) {
                HashMap<String, SingleAction<SubscribeReceiveArgs>> channels;

                channels = HashMapExtensions.getItem(_customOnReceives).get(key);

                for (String channel : HashMapExtensions.getKeys(channels)) {
                    if (Global.equals(channel, message.getChannel())) {
                        onReceives.add(HashMapExtensions.getItem(channels).get(channel));

                        // Custom handlers have no subscription properties, so each gets an empty
                        // map, keeping both lists aligned by index.
                        subscribeDynamicProperties.add(new HashMap<String, Object>());
                    }
                }
            }
        }

        int index;

        // Lookup and buffering share this lock with addSubscribedOnReceive, so a subscription
        // handler registered concurrently either finds this message in the buffer or is already
        // visible here.
        synchronized (_subscribedOnReceivesLock) {
            for (String key : HashMapExtensions.getKeys(_subscribedOnReceives)) {
                HashMap<String, SingleAction<SubscribeReceiveArgs>> channels;

                channels = HashMapExtensions.getItem(_subscribedOnReceives).get(key);

                for (String channel : HashMapExtensions.getKeys(channels)) {
                    if (Global.equals(channel, message.getChannel())) {
                        onReceives.add(HashMapExtensions.getItem(channels).get(channel));

                        Holder<HashMap<String, Object>> holderResult = new Holder<HashMap<String, Object>>(null);

                        // The outer key is the tag, so this rebuilds the same getSubscribeKey used
                        // when the properties were stored.
                        boolean hasValue = HashMapExtensions.tryGetValue(_subscribedDynamicProperties, getSubscribeKey(channel, key), holderResult);

                        HashMap<String, Object> dynamicProperties = holderResult.getValue();

                        if (!hasValue) {
                            dynamicProperties = new HashMap<String, Object>();
                        }

                        subscribeDynamicProperties.add(dynamicProperties);
                    }
                }
            }

            // No handler yet: keep the message until a handler for its channel is registered.
            if (ArrayListExtensions.getCount(onReceives) == 0) {
                Holder<ArrayList<Message>> pendingReceivesHolder = new Holder<ArrayList<Message>>(null);
                boolean hasPendingReceives = HashMapExtensions.tryGetValue(_pendingReceives, message.getChannel(), pendingReceivesHolder);
                pendingReceives = pendingReceivesHolder.getValue();

                if (!hasPendingReceives) {
                    pendingReceives = new ArrayList<Message>();

                    HashMapExtensions.getItem(_pendingReceives).put(message.getChannel(), pendingReceives);
                }

                pendingReceives.add(message);

                return reconnectAfter;
            }
        }

        // Handlers run after the locks are released, in collection order, each receiving the
        // reconnectAfter left by the previous one.
        for (index = 0; index < ArrayListExtensions.getCount(onReceives); ++index) {
            reconnectAfter = raiseSubscribeDelivery(ArrayListExtensions.getItem(onReceives).get(index), (index < ArrayListExtensions.getCount(subscribeDynamicProperties) ? ArrayListExtensions.getItem(subscribeDynamicProperties).get(index) : null), message, reconnectAfter);
        }

        return reconnectAfter;
    }

    /**
     * Default handler that subscribe installs when none is given, so matching messages are
     * consumed with a warning rather than buffered.
     */
    private void receiveSink(SubscribeReceiveArgs args) {
        Log.warn("Received message on channel with no receive handler.");
    }

    /**
     * Handles a lost stream: raises StreamFailure with retry defaulting to true, reports all
     * subscriptions and bindings as force-removed, clears local state and queue activation, and,
     * if still retrying, connects again as a reconnect carrying the previous client and session
     * IDs.
     */
    private void reconnect(ConnectArgs methodArgs, ClientResponseArgs args) throws Exception {
        Holder<ConnectArgs> reconnectArgs;
        boolean retry;

        reconnectArgs = new Holder<ConnectArgs>(null);
        retry = raiseStreamFailure(methodArgs, args, true, reconnectArgs);

        ConnectArgs connectArgs = reconnectArgs.getValue();

        raiseForcedUnsubscribes(methodArgs, args);
        raiseForcedUnbinds(methodArgs, args);

        // Clearing happens after the forced events, which are built from the maps being cleared.
        synchronized (_stateLock) {
            clearBoundRecords();
            clearSubscribedChannels();

            setIsConnected(false);
        }

        synchronized (_queueLock) {
            _queueActivated = false;
        }

        // The arguments are reused, so the reconnect keeps the original callbacks and retry
        // settings.
        if (retry) {
            methodArgs.setIsReconnect(true);
            methodArgs.setLastClientId(new NullableGuid(getClientId()));
            methodArgs.setLastSessionId(new NullableGuid(getSessionId()));

            connect(methodArgs);
        }
    }

    /**
     * Keys that are not tracked are ignored.
     */
    private void removeBoundRecords(Record[] records) {
        synchronized (_boundRecordsLock) {
            for (Record record : records) {
                HashMapExtensions.remove(_boundRecords, record.getKey());
            }
        }
    }

    /**
     * Removes a listener from the <b>OnBindComplete</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnBindComplete(SingleAction<BindCompleteArgs> listener) {
        // Removes the listener reference that the matching add method returned; the same pattern
        // applies to every remove method below.
        _onBindComplete = Delegate.<SingleAction<BindCompleteArgs>>remove(_onBindComplete, listener);
    }

    /**
     * Removes a listener from the <b>OnBindEnd</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnBindEnd(DoubleAction<Client, ClientBindEndArgs> listener) {
        // Static, so removing it here stops it for every Client instance.
        _onBindEnd = Delegate.<DoubleAction<Client, ClientBindEndArgs>>remove(_onBindEnd, listener);
    }

    /**
     * Removes a listener from the <b>OnBindFailure</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnBindFailure(SingleAction<BindFailureArgs> listener) {
        _onBindFailure = Delegate.<SingleAction<BindFailureArgs>>remove(_onBindFailure, listener);
    }

    /**
     * Removes a listener from the <b>OnBindRequest</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnBindRequest(DoubleAction<Client, ClientBindRequestArgs> listener) {
        _onBindRequest = Delegate.<DoubleAction<Client, ClientBindRequestArgs>>remove(_onBindRequest, listener);
    }

    /**
     * Removes a listener from the <b>OnBindResponse</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnBindResponse(DoubleAction<Client, ClientBindResponseArgs> listener) {
        _onBindResponse = Delegate.<DoubleAction<Client, ClientBindResponseArgs>>remove(_onBindResponse, listener);
    }

    /**
     * Removes a listener from the <b>OnBindSuccess</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnBindSuccess(SingleAction<BindSuccessArgs> listener) {
        _onBindSuccess = Delegate.<SingleAction<BindSuccessArgs>>remove(_onBindSuccess, listener);
    }

    /**
     * Removes a listener from the <b>OnConnectComplete</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnConnectComplete(SingleAction<ConnectCompleteArgs> listener) {
        _onConnectComplete = Delegate.<SingleAction<ConnectCompleteArgs>>remove(_onConnectComplete, listener);
    }

    /**
     * Removes a listener from the <b>OnConnectEnd</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnConnectEnd(DoubleAction<Client, ClientConnectEndArgs> listener) {
        _onConnectEnd = Delegate.<DoubleAction<Client, ClientConnectEndArgs>>remove(_onConnectEnd, listener);
    }

    /**
     * Removes a listener from the <b>OnConnectFailure</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnConnectFailure(SingleAction<ConnectFailureArgs> listener) {
        _onConnectFailure = Delegate.<SingleAction<ConnectFailureArgs>>remove(_onConnectFailure, listener);
    }

    /**
     * Removes a listener from the <b>OnConnectRequest</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnConnectRequest(DoubleAction<Client, ClientConnectRequestArgs> listener) {
        _onConnectRequest = Delegate.<DoubleAction<Client, ClientConnectRequestArgs>>remove(_onConnectRequest, listener);
    }

    /**
     * Removes a listener from the <b>OnConnectResponse</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnConnectResponse(DoubleAction<Client, ClientConnectResponseArgs> listener) {
        _onConnectResponse = Delegate.<DoubleAction<Client, ClientConnectResponseArgs>>remove(_onConnectResponse, listener);
    }

    /**
     * Removes a listener from the <b>OnConnectSuccess</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnConnectSuccess(SingleAction<ConnectSuccessArgs> listener) {
        _onConnectSuccess = Delegate.<SingleAction<ConnectSuccessArgs>>remove(_onConnectSuccess, listener);
    }

    /**
     * Removes a listener from the <b>OnDisconnectComplete</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnDisconnectComplete(SingleAction<DisconnectCompleteArgs> listener) {
        _onDisconnectComplete = Delegate.<SingleAction<DisconnectCompleteArgs>>remove(_onDisconnectComplete, listener);
    }

    /**
     * Removes a listener from the <b>OnDisconnectEnd</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnDisconnectEnd(DoubleAction<Client, ClientDisconnectEndArgs> listener) {
        _onDisconnectEnd = Delegate.<DoubleAction<Client, ClientDisconnectEndArgs>>remove(_onDisconnectEnd, listener);
    }

    /**
     * Removes a listener from the <b>OnDisconnectRequest</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnDisconnectRequest(DoubleAction<Client, ClientDisconnectRequestArgs> listener) {
        _onDisconnectRequest = Delegate.<DoubleAction<Client, ClientDisconnectRequestArgs>>remove(_onDisconnectRequest, listener);
    }

    /**
     * Removes a listener from the <b>OnDisconnectResponse</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnDisconnectResponse(DoubleAction<Client, ClientDisconnectResponseArgs> listener) {
        _onDisconnectResponse = Delegate.<DoubleAction<Client, ClientDisconnectResponseArgs>>remove(_onDisconnectResponse, listener);
    }

    /**
     * Removes a listener from the <b>OnNotify</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnNotify(SingleAction<NotifyReceiveArgs> listener) {
        _onNotify = Delegate.<SingleAction<NotifyReceiveArgs>>remove(_onNotify, listener);
    }

    /**
     * Removes a listener from the <b>OnNotifyComplete</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnNotifyComplete(SingleAction<NotifyCompleteArgs> listener) {
        _onNotifyComplete = Delegate.<SingleAction<NotifyCompleteArgs>>remove(_onNotifyComplete, listener);
    }

    /**
     * Removes a listener from the <b>OnNotifyEnd</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnNotifyEnd(DoubleAction<Client, ClientNotifyEndArgs> listener) {
        _onNotifyEnd = Delegate.<DoubleAction<Client, ClientNotifyEndArgs>>remove(_onNotifyEnd, listener);
    }

    /**
     * Removes a listener from the <b>OnNotifyFailure</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnNotifyFailure(SingleAction<NotifyFailureArgs> listener) {
        _onNotifyFailure = Delegate.<SingleAction<NotifyFailureArgs>>remove(_onNotifyFailure, listener);
    }

    /**
     * Removes a listener from the <b>OnNotifyRequest</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnNotifyRequest(DoubleAction<Client, ClientNotifyRequestArgs> listener) {
        _onNotifyRequest = Delegate.<DoubleAction<Client, ClientNotifyRequestArgs>>remove(_onNotifyRequest, listener);
    }

    /**
     * Removes a listener from the <b>OnNotifyResponse</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnNotifyResponse(DoubleAction<Client, ClientNotifyResponseArgs> listener) {
        _onNotifyResponse = Delegate.<DoubleAction<Client, ClientNotifyResponseArgs>>remove(_onNotifyResponse, listener);
    }

    /**
     * Removes a listener from the <b>OnNotifySuccess</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnNotifySuccess(SingleAction<NotifySuccessArgs> listener) {
        _onNotifySuccess = Delegate.<SingleAction<NotifySuccessArgs>>remove(_onNotifySuccess, listener);
    }

    /**
     * Removes a listener from the <b>OnPublishComplete</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnPublishComplete(SingleAction<PublishCompleteArgs> listener) {
        _onPublishComplete = Delegate.<SingleAction<PublishCompleteArgs>>remove(_onPublishComplete, listener);
    }

    /**
     * Removes a listener from the <b>OnPublishEnd</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnPublishEnd(DoubleAction<Client, ClientPublishEndArgs> listener) {
        _onPublishEnd = Delegate.<DoubleAction<Client, ClientPublishEndArgs>>remove(_onPublishEnd, listener);
    }

    /**
     * Removes a listener from the <b>OnPublishFailure</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnPublishFailure(SingleAction<PublishFailureArgs> listener) {
        _onPublishFailure = Delegate.<SingleAction<PublishFailureArgs>>remove(_onPublishFailure, listener);
    }

    /**
     * Removes a listener from the <b>OnPublishRequest</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnPublishRequest(DoubleAction<Client, ClientPublishRequestArgs> listener) {
        _onPublishRequest = Delegate.<DoubleAction<Client, ClientPublishRequestArgs>>remove(_onPublishRequest, listener);
    }

    /**
     * Removes a listener from the <b>OnPublishResponse</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnPublishResponse(DoubleAction<Client, ClientPublishResponseArgs> listener) {
        _onPublishResponse = Delegate.<DoubleAction<Client, ClientPublishResponseArgs>>remove(_onPublishResponse, listener);
    }

    /**
     * Removes a listener from the <b>OnPublishSuccess</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnPublishSuccess(SingleAction<PublishSuccessArgs> listener) {
        _onPublishSuccess = Delegate.<SingleAction<PublishSuccessArgs>>remove(_onPublishSuccess, listener);
    }

    /**
     * Removes a listener from the <b>OnServerBind</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnServerBind(SingleAction<ServerBindArgs> listener) {
        _onServerBind = Delegate.<SingleAction<ServerBindArgs>>remove(_onServerBind, listener);
    }

    /**
     * Removes a listener from the <b>OnServerSubscribe</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnServerSubscribe(SingleFunction<ServerSubscribeArgs, SingleAction<SubscribeReceiveArgs>> listener) {
        _onServerSubscribe = Delegate.<SingleFunction<ServerSubscribeArgs, SingleAction<SubscribeReceiveArgs>>>remove(_onServerSubscribe, listener);
    }

    /**
     * Removes a listener from the <b>OnServerUnbind</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnServerUnbind(SingleAction<ServerUnbindArgs> listener) {
        _onServerUnbind = Delegate.<SingleAction<ServerUnbindArgs>>remove(_onServerUnbind, listener);
    }

    /**
     * Removes a listener from the <b>OnServerUnsubscribe</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnServerUnsubscribe(SingleAction<ServerUnsubscribeArgs> listener) {
        _onServerUnsubscribe = Delegate.<SingleAction<ServerUnsubscribeArgs>>remove(_onServerUnsubscribe, listener);
    }

    /**
     * Removes a listener from the <b>OnServiceComplete</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnServiceComplete(SingleAction<ServiceCompleteArgs> listener) {
        _onServiceComplete = Delegate.<SingleAction<ServiceCompleteArgs>>remove(_onServiceComplete, listener);
    }

    /**
     * Removes a listener from the <b>OnServiceEnd</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnServiceEnd(DoubleAction<Client, ClientServiceEndArgs> listener) {
        _onServiceEnd = Delegate.<DoubleAction<Client, ClientServiceEndArgs>>remove(_onServiceEnd, listener);
    }

    /**
     * Removes a listener from the <b>OnServiceFailure</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnServiceFailure(SingleAction<ServiceFailureArgs> listener) {
        _onServiceFailure = Delegate.<SingleAction<ServiceFailureArgs>>remove(_onServiceFailure, listener);
    }

    /**
     * Removes a listener from the <b>OnServiceRequest</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnServiceRequest(DoubleAction<Client, ClientServiceRequestArgs> listener) {
        _onServiceRequest = Delegate.<DoubleAction<Client, ClientServiceRequestArgs>>remove(_onServiceRequest, listener);
    }

    /**
     * Removes a listener from the <b>OnServiceResponse</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnServiceResponse(DoubleAction<Client, ClientServiceResponseArgs> listener) {
        _onServiceResponse = Delegate.<DoubleAction<Client, ClientServiceResponseArgs>>remove(_onServiceResponse, listener);
    }

    /**
     * Removes a listener from the <b>OnServiceSuccess</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnServiceSuccess(SingleAction<ServiceSuccessArgs> listener) {
        _onServiceSuccess = Delegate.<SingleAction<ServiceSuccessArgs>>remove(_onServiceSuccess, listener);
    }

    /**
     * Removes a listener from the <b>OnStateRestored</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnStateRestored(SingleAction<StateRestoredArgs> listener) {
        _onStateRestored = Delegate.<SingleAction<StateRestoredArgs>>remove(_onStateRestored, listener);
    }

    /**
     * Removes a listener from the <b>OnStreamFailure</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnStreamFailure(SingleAction<StreamFailureArgs> listener) {
        _onStreamFailure = Delegate.<SingleAction<StreamFailureArgs>>remove(_onStreamFailure, listener);
    }

    /**
     * Removes a listener from the <b>OnSubscribeComplete</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnSubscribeComplete(SingleAction<SubscribeCompleteArgs> listener) {
        _onSubscribeComplete = Delegate.<SingleAction<SubscribeCompleteArgs>>remove(_onSubscribeComplete, listener);
    }

    /**
     * Removes a listener from the <b>OnSubscribeEnd</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnSubscribeEnd(DoubleAction<Client, ClientSubscribeEndArgs> listener) {
        _onSubscribeEnd = Delegate.<DoubleAction<Client, ClientSubscribeEndArgs>>remove(_onSubscribeEnd, listener);
    }

    /**
     * Removes a listener from the <b>OnSubscribeFailure</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnSubscribeFailure(SingleAction<SubscribeFailureArgs> listener) {
        _onSubscribeFailure = Delegate.<SingleAction<SubscribeFailureArgs>>remove(_onSubscribeFailure, listener);
    }

    /**
     * Removes a listener from the <b>OnSubscribeRequest</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnSubscribeRequest(DoubleAction<Client, ClientSubscribeRequestArgs> listener) {
        _onSubscribeRequest = Delegate.<DoubleAction<Client, ClientSubscribeRequestArgs>>remove(_onSubscribeRequest, listener);
    }

    /**
     * Removes a listener from the <b>OnSubscribeResponse</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnSubscribeResponse(DoubleAction<Client, ClientSubscribeResponseArgs> listener) {
        _onSubscribeResponse = Delegate.<DoubleAction<Client, ClientSubscribeResponseArgs>>remove(_onSubscribeResponse, listener);
    }

    /**
     * Removes a listener from the <b>OnSubscribeSuccess</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnSubscribeSuccess(SingleAction<SubscribeSuccessArgs> listener) {
        _onSubscribeSuccess = Delegate.<SingleAction<SubscribeSuccessArgs>>remove(_onSubscribeSuccess, listener);
    }

    /**
     * Removes a listener from the <b>OnUnbindComplete</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnUnbindComplete(SingleAction<UnbindCompleteArgs> listener) {
        _onUnbindComplete = Delegate.<SingleAction<UnbindCompleteArgs>>remove(_onUnbindComplete, listener);
    }

    /**
     * Removes a listener from the <b>OnUnbindEnd</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnUnbindEnd(DoubleAction<Client, ClientUnbindEndArgs> listener) {
        _onUnbindEnd = Delegate.<DoubleAction<Client, ClientUnbindEndArgs>>remove(_onUnbindEnd, listener);
    }

    /**
     * Removes a listener from the <b>OnUnbindFailure</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnUnbindFailure(SingleAction<UnbindFailureArgs> listener) {
        _onUnbindFailure = Delegate.<SingleAction<UnbindFailureArgs>>remove(_onUnbindFailure, listener);
    }

    /**
     * Removes a listener from the <b>OnUnbindRequest</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnUnbindRequest(DoubleAction<Client, ClientUnbindRequestArgs> listener) {
        _onUnbindRequest = Delegate.<DoubleAction<Client, ClientUnbindRequestArgs>>remove(_onUnbindRequest, listener);
    }

    /**
     * Removes a listener from the <b>OnUnbindResponse</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnUnbindResponse(DoubleAction<Client, ClientUnbindResponseArgs> listener) {
        _onUnbindResponse = Delegate.<DoubleAction<Client, ClientUnbindResponseArgs>>remove(_onUnbindResponse, listener);
    }

    /**
     * Removes a listener from the <b>OnUnbindSuccess</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnUnbindSuccess(SingleAction<UnbindSuccessArgs> listener) {
        _onUnbindSuccess = Delegate.<SingleAction<UnbindSuccessArgs>>remove(_onUnbindSuccess, listener);
    }

    /**
     * Removes a listener from the <b>OnUnsubscribeComplete</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnUnsubscribeComplete(SingleAction<UnsubscribeCompleteArgs> listener) {
        _onUnsubscribeComplete = Delegate.<SingleAction<UnsubscribeCompleteArgs>>remove(_onUnsubscribeComplete, listener);
    }

    /**
     * Removes a listener from the <b>OnUnsubscribeEnd</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnUnsubscribeEnd(DoubleAction<Client, ClientUnsubscribeEndArgs> listener) {
        _onUnsubscribeEnd = Delegate.<DoubleAction<Client, ClientUnsubscribeEndArgs>>remove(_onUnsubscribeEnd, listener);
    }

    /**
     * Removes a listener from the <b>OnUnsubscribeFailure</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnUnsubscribeFailure(SingleAction<UnsubscribeFailureArgs> listener) {
        _onUnsubscribeFailure = Delegate.<SingleAction<UnsubscribeFailureArgs>>remove(_onUnsubscribeFailure, listener);
    }

    /**
     * Removes a listener from the <b>OnUnsubscribeRequest</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnUnsubscribeRequest(DoubleAction<Client, ClientUnsubscribeRequestArgs> listener) {
        _onUnsubscribeRequest = Delegate.<DoubleAction<Client, ClientUnsubscribeRequestArgs>>remove(_onUnsubscribeRequest, listener);
    }

    /**
     * Removes a listener from the <b>OnUnsubscribeResponse</b> event.
     *
     * @param listener The listener to remove.
     */
    public static void removeOnUnsubscribeResponse(DoubleAction<Client, ClientUnsubscribeResponseArgs> listener) {
        _onUnsubscribeResponse = Delegate.<DoubleAction<Client, ClientUnsubscribeResponseArgs>>remove(_onUnsubscribeResponse, listener);
    }

    /**
     * Removes a listener from the <b>OnUnsubscribeSuccess</b> event.
     *
     * @param listener The listener to remove.
     */
    public void removeOnUnsubscribeSuccess(SingleAction<UnsubscribeSuccessArgs> listener) {
        _onUnsubscribeSuccess = Delegate.<SingleAction<UnsubscribeSuccessArgs>>remove(_onUnsubscribeSuccess, listener);
    }

    /**
     * Drops the tag entry once its last channel is removed, so getSubscribedChannels(tag) then
     * reports nothing for it.
     */
    private void removeSubscribedChannels(String tag, String[] channels) {
        HashMap<String, Object> channelMap;
        boolean hasChannelMap;

        synchronized (_subscribedChannelsLock) {
            Holder<HashMap<String, Object>> channelMapHolder = new Holder<HashMap<String, Object>>(null);
            hasChannelMap = HashMapExtensions.tryGetValue(_subscribedChannels, tag, channelMapHolder);
            channelMap = channelMapHolder.getValue();

            if (hasChannelMap) {
                for (String channel : channels) {
                    HashMapExtensions.remove(channelMap, channel);
                }

                if (HashMapExtensions.getCount(channelMap) == 0) {
                    HashMapExtensions.remove(_subscribedChannels, tag);
                }
            }
        }
    }

    /**
     * Removes the handler and dynamic properties for each channel, and drops the tag once it has
     * no handlers left; buffered messages for the channels are left alone.
     */
    private void removeSubscribedOnReceive(String tag, String[] channels) {
        HashMap<String, SingleAction<SubscribeReceiveArgs>> channelHandlers;
        boolean hasChannelHandlers;

        synchronized (_subscribedOnReceivesLock) {
            Holder<HashMap<String, SingleAction<SubscribeReceiveArgs>>> channelHandlersHolder = new Holder<HashMap<String, SingleAction<SubscribeReceiveArgs>>>(null);
            hasChannelHandlers = HashMapExtensions.tryGetValue(_subscribedOnReceives, tag, channelHandlersHolder);
            channelHandlers = channelHandlersHolder.getValue();

            if (hasChannelHandlers) {
                for (String channel : channels) {
                    HashMapExtensions.remove(channelHandlers, channel);
                    HashMapExtensions.remove(_subscribedDynamicProperties, getSubscribeKey(channel, tag));
                }

                if (HashMapExtensions.getCount(channelHandlers) == 0) {
                    HashMapExtensions.remove(_subscribedOnReceives, tag);
                }
            }
        }
    }

    /**
     * Schedules the next /meta/connect. The interval is raised to at least the last advised
     * interval, so a handler asking for 0 with advice of 500 still waits 500. Only Low concurrency
     * mode defers by the interval; in other modes the next stream request is sent at once.
     */
    private void restream(final ConnectArgs methodArgs, final boolean acknowledgement, int interval) throws Exception {
        if (interval < _lastInterval) {
            interval = _lastInterval;
        }

        if (Global.equals(getConcurrencyMode(), ConcurrencyMode.Low) && interval > 0) {
            DeferredStreamState deferredState;

            deferredState = new DeferredStreamState();
            deferredState.setConnectArgs(methodArgs);
            deferredState.setReceivedMessages(acknowledgement);

            final Client instance = this;

            Deferrer.defer(new SingleAction<Object>() {
                @Override
                public void invoke(Object state) {
                    try {
                        instance.streamDeferred(state);
                    } catch (Exception ex) {
                    }
                }
            }, interval, deferredState);
        } else {
            stream(methodArgs, acknowledgement);

        }
    }

    /**
     * Advances backoff state before connecting again, so the next failure's BackoffArgs reflect
     * this attempt.
     */
    private void retryConnect(ConnectArgs methodArgs, int backoffTimeout) throws Exception {
        ++_lastBackoffIndex;

        _lastBackoffTimeout = backoffTimeout;

        methodArgs.setIsRetry(true);

        connect(methodArgs);
    }

    /**
     * Entry point from Deferrer; the state object carries the arguments and the delay that was
     * waited.
     */
    private void retryConnectDeferred(Object state) throws Exception {
        DeferredRetryConnectState deferredState;

        deferredState = (DeferredRetryConnectState) state;

        retryConnect(deferredState.getConnectArgs(), deferredState.getBackoffTimeout());
    }

    /**
     * Wraps a single request as a one-element batch; a lone /meta/connect request is treated as a
     * stream request by sendMany.
     */
    private void send(ClientRequest request, String requestUrl, boolean synchronous, int timeout) throws Exception {
        sendMany(new ClientRequest[]{
                request}, requestUrl, synchronous, timeout);
    }

    /**
     * Routes a transfer result back to the requests of its batch, applies advice, and then applies
     * any server actions carried by the replies.
     */
    private void sendCallback(MessageResponseArgs args) throws Exception {
        ClientSendState state;

        state = (ClientSendState) args.getRequestArgs().getDynamicValue(Client._stateKey);
        args.getRequestArgs().unsetDynamicValue(Client._stateKey);

        if (args.getException() != null) {
            raiseSendException(state, args.getException());
        } else {
            // An empty reply counts as a failure for the whole batch.
            if (args.getMessages() == null || ArrayExtensions.getLength(args.getMessages()) == 0) {
                raiseSendException(state, new Exception("Invalid response received from server."));
            } else {
                ArrayList<Message> responseOrMessages;
                Message connectReply = null;

                responseOrMessages = new ArrayList<Message>();

                for (Message any : args.getMessages()) {
                    Advice advice;

                    advice = any.getAdvice();

                    if (advice != null) {
                        // General advice first, then the advice for the active connection type, so
                        // the specific value wins.
                        processAdvice(advice);

                        if (_connectionType == ConnectionType.WebSocket) {
                            if (advice.getWebSocket() != null) {
                                processAdvice(advice.getWebSocket());
                            }
                        } else if (_connectionType == ConnectionType.LongPolling) {
                            if (advice.getLongPolling() != null) {
                                processAdvice(advice.getLongPolling());
                            }
                        } else if ((_connectionType == ConnectionType.CallbackPolling) && (advice.getCallbackPolling() != null)) {
                            processAdvice(advice.getCallbackPolling());
                        }
                    }

                    // On a stream request, everything but the connect reply is a delivered message.
                    if (state.getIsStream()) {
                        if (Global.equals(any.getBayeuxChannel(), "/meta/connect")) {
                            connectReply = any;
                        } else {
                            responseOrMessages.add(any);
                        }
                    } else {

                        // In a normal batch every reply must carry an ID that matches a sent
                        // message; otherwise the whole batch is failed with the reply's error text
                        // and processing stops.
                        if (StringExtensions.isNullOrEmpty(any.getId())) {
                            raiseSendException(state, new Exception(any.getError()));

                            return;
                        }

                        ClientRequest request;
                        boolean ok;

                        Holder<ClientRequest> requestHolder = new Holder<ClientRequest>(null);
                        ok = HashMapExtensions.tryGetValue(state.getRequestMapping(), any.getId(), requestHolder);
                        request = requestHolder.getValue();

                        if (!ok) {
                            raiseSendException(state, new Exception(any.getError()));

                            return;
                        }

                        ClientResponseArgs responseArgs;
                        Exception exception;

                        responseArgs = new ClientResponseArgs();
                        responseArgs.setDynamicProperties(request.getDynamicProperties());
                        responseArgs.setResponse(any);

                        exception = null;

                        // A reply with Successful false becomes an exception carrying the server's
                        // error text.
                        if (!any.getSuccessful()) {
                            exception = new Exception(any.getError());
                        }

                        responseArgs.setException(exception);

                        request.getCallback().invoke(responseArgs);
                    }
                }

                if (state.getIsStream()) {
                    ClientResponseArgs responseArgs = new ClientResponseArgs();

                    // When only the connect reply came back, it is passed alone; streamCallback
                    // treats a single /meta/connect response as an empty poll.
                    if (ArrayListExtensions.getCount(responseOrMessages) == 0 && connectReply != null) {
                        responseOrMessages.add(connectReply);
                    }

                    if (connectReply != null && !connectReply.getSuccessful()) {
                        responseArgs.setException(new Exception(connectReply.getError()));
                    }

                    // A stream batch holds exactly one request, the /meta/connect that sendMany
                    // detected.
                    responseArgs.setDynamicProperties(state.getRequests()[0].getDynamicProperties());
                    responseArgs.setResponses(responseOrMessages.toArray(new Message[0]));

                    state.getRequests()[0].getCallback().invoke(responseArgs);
                }

                // Server actions carried by any reply are applied after the callbacks, starting
                // from the last advised interval; the reconnectAfter they return is discarded.
                for (Message any : args.getMessages()) {
                    Message[] serverActions = any.getServerActions();

                    if (serverActions != null) {
                        for (Message serverAction : serverActions) {
                            processServerAction(serverAction, _lastInterval);

                        }
                    }
                }
            }
        }
    }

    /**
     * Sends requests as one transfer. A batch is a stream request only when it is a single
     * /meta/connect, which decides the timeout and the transfer used. Each message gets the client
     * and session IDs (once assigned, unless isConnect is true), a fresh numeric ID, and an entry
     * in the ID map that sendCallback uses.
     */
    private void sendMany(ClientRequest[] requests, String requestUrl, boolean synchronous, int timeout) throws Exception {
        ClientSendState state;
        ArrayList<Message> messages = null;
        HashMap<String, ClientRequest> requestMapping;

        boolean stream = false;
        if (ArrayExtensions.getLength(requests) == 1) {
            stream = Global.equals(requests[0].getMessage().getBayeuxChannel(), "/meta/connect");
        }

        requestMapping = new HashMap<String, ClientRequest>();
        messages = new ArrayList<Message>();

        for (ClientRequest request : requests) {
            if (!Global.equals(getClientId(), Guid.empty) && !request.getMessage().isConnect()) {
                request.getMessage().setClientId(new NullableGuid(getClientId()));
                request.getMessage().setSessionId(new NullableGuid(getSessionId()));

            }

            // The disable-binary setting is written to the message only when it is enabled.
            if (super.getDisableBinary()) {
                request.getMessage().setDisableBinary(new NullableBoolean(super.getDisableBinary()));

            }

            synchronized (_counterLock) {

                ++_counter;

                request.getMessage().setId(Integer.toString(_counter));
            }

            messages.add(request.getMessage());

            HashMapExtensions.getItem(requestMapping).put(request.getMessage().getId(), request);
        }

        String frameUrl;

        frameUrl = processRequestUrl(requestUrl);

        requestUrl = processRequestUrl(requestUrl);

        int finalTimeout;

        // Stream requests use the request timeout plus the server timeout; other batches use their
        // own timeout, or the client's request timeout when it is 0.
        if (stream) {
            finalTimeout = getStreamRequestTimeout();
        } else if (timeout == 0) {
            finalTimeout = getRequestTimeout();
        } else {
            finalTimeout = timeout;
        }

        MessageTransfer transfer;
        if (stream) {
            transfer = _streamRequestTransfer;
        } else {
            transfer = _requestTransfer;
        }

        MessageRequestArgs args = new MessageRequestArgs(super.createHeaders());
        args.setMessages(messages.toArray(new Message[0]));

        final Client client = this;

        args.setOnRequestCreated(new SingleAction<MessageRequestCreatedArgs>() {
            public void invoke(MessageRequestCreatedArgs value) {
                try {
                    client.internalOnRequestCreated(value);
                } catch (Exception ex) { }
            }
        });

        args.setOnResponseReceived(new SingleAction<MessageResponseReceivedArgs>() {
            public void invoke(MessageResponseReceivedArgs value) {
                try {
                    client.internalOnResponseReceived(value);
                } catch (Exception ex) { }
            }
        });

        args.setOnHttpRequestCreated(new SingleAction<HttpRequestCreatedArgs>() {
            public void invoke(HttpRequestCreatedArgs value) {
                try {
                    client.internalOnHttpRequestCreated(value);
                } catch (Exception ex) { }
            }
        });

        args.setOnHttpResponseReceived(new SingleAction<HttpResponseReceivedArgs>() {
            public void invoke(HttpResponseReceivedArgs value) {
                try {
                    client.internalOnHttpResponseReceived(value);
                } catch (Exception ex) { }
            }
        });

        args.setSender(this);
        args.setTimeout(finalTimeout);
        args.setUrl(requestUrl);

        args.setDynamicValue("frameUrl", frameUrl);

        state = new ClientSendState();
        state.setRequests(requests);
        state.setRequestMapping(requestMapping);
        state.setIsStream(stream);

        // The send state travels on the request arguments, so sendCallback can match the result to
        // these requests.
        args.setDynamicValue(Client._stateKey, state);

        // In synchronous mode this thread waits for the transfer and processes the result itself.
        if (synchronous) {
            sendCallback(transfer.send(args));
        } else {
            transfer.sendAsync(args, new SingleAction<MessageResponseArgs>() {
                public void invoke(MessageResponseArgs value) {
                    try {
                        client.sendCallback(value);
                    } catch (Exception ex) { }
                }
            });
        }
    }

    /**
     * Services data from the server.
     *
     * @param args Service arguments.
     * @return This instance.
     * @throws Exception Callback exceptions.
     */
    public Client service(ServiceArgs args) throws Exception {
        // Only the channel is checked; the payload is passed on as given.
        if (StringExtensions.isNullOrEmpty(args.getChannel())) {
            throw new Exception("channel cannot be null.");
        }

        performService(args);

        return this;
    }

    private void setClientId(Guid clientId) {
        _clientId = clientId;
    }

    /**
     * Sets the custom callback to use to handle received messages for the specified channel.
     *
     * @param channel   The channel used to filter received messages for the callback.
     * @param onReceive The custom callback.
     * @throws Exception Callback exceptions.
     */
    public void setCustomOnReceive(String channel, SingleAction<SubscribeReceiveArgs> onReceive) throws Exception {
        // Stores the handler under the empty tag.
        setCustomOnReceiveWithTag(channel, StringExtensions.empty, onReceive);
    }

    /**
     * Sets the custom callback to use to handle received messages for the specified channel and tag.
     *
     * @param channel   The channel used to filter received messages for the callback.
     * @param tag       A tag associated with the custom callback to get so that multiple callbacks can be used per channel.
     * @param onReceive The custom callback.
     * @throws Exception Callback exceptions.
     */
    public void setCustomOnReceiveWithTag(String channel, String tag, SingleAction<SubscribeReceiveArgs> onReceive) throws Exception {
        // Stores the handler under tag and channel, replacing any previous one, then delivers
        // messages buffered for that channel. The flush matches by channel only, so buffered
        // messages reach every handler that now matches it.
        if (channel == null) {
            throw new Exception("channel cannot be null.");
        }

        if (onReceive == null) {
            throw new Exception("onReceive cannot be null.");
        }

        if (tag == null) {
            tag = StringExtensions.empty;
        }

        synchronized (_customOnReceivesLock) {
            boolean hasChannels;
            HashMap<String, SingleAction<SubscribeReceiveArgs>> channels;

            Holder<HashMap<String, SingleAction<SubscribeReceiveArgs>>> channelsHolder = new Holder<HashMap<String, SingleAction<SubscribeReceiveArgs>>>(null);
            hasChannels = HashMapExtensions.tryGetValue(_customOnReceives, tag, channelsHolder);
            channels = channelsHolder.getValue();

            if (!hasChannels) {
                channels = new HashMap<String, SingleAction<SubscribeReceiveArgs>>();

                HashMapExtensions.getItem(_customOnReceives).put(tag, channels);
            }

            HashMapExtensions.getItem(channels).put(channel, onReceive);
        }

        // Called after the custom lock is released, so this thread never holds it while waiting
        // for _subscribedOnReceivesLock; receiveMessage, run under that lock, takes the custom
        // lock in the opposite order.
        processPendingReceives(new String[]{channel}, _lastInterval);
    }

    /**
     * Sets whether WebSockets is disabled.
     *
     * @param disableWebSockets Whether WebSockets is disabled.
     */
    public void setDisableWebSockets(boolean disableWebSockets) {
        _disableWebSockets = disableWebSockets;
    }

    /**
     * Sets the unique identifier of this particular instance of the client.
     *
     * @param instanceId The instance ID.
     */
    public void setInstanceId(Guid instanceId) {
        _instanceId = instanceId;
    }

    private void setIsConnected(boolean isConnected) {
        _isConnected = isConnected;
    }

    private void setIsConnecting(boolean isConnecting) {
        _isConnecting = isConnecting;
    }

    private void setIsDisconnecting(boolean isDisconnecting) {
        _isDisconnecting = isDisconnecting;
    }

    private void setServerTimeout(int serverTimeout) {
        _serverTimeout = serverTimeout;
    }

    private void setSessionId(Guid sessionId) {
        _sessionId = sessionId;
    }

    /**
     * Sets the stream request URL. This URL is used for subscribing and listening.
     *
     * @param streamRequestUrl The stream request URL.
     * @throws Exception Callback exceptions.
     */
    public void setStreamRequestUrl(String streamRequestUrl) throws Exception {
        if (streamRequestUrl == null) {
            throw new Exception("Stream request URL cannot be null.");
        }

        // Wildcards are replaced once here, so every stream request and the WebSocket endpoint use
        // the resolved URL.
        this.__streamRequestUrl = HttpTransfer.replaceWildcards(streamRequestUrl);
    }

    /**
     * Sets whether or not blocking methods perform the request synchronously (wait for the response before returning). Asynchronous (non-blocking) operations can provide faster response times, however some systems or containers may have trouble processing irregular asynchronous requests.
     *
     * @param synchronous A nullable boolean that, if set, overrides the behavior of this client.
     */
    public void setSynchronous(NullableBoolean synchronous) {
        _synchronous = synchronous;
    }

    /**
     * Sets the token used for all requests to prevent duplicate clients from being created. All requests from this client must contain the same token value.
     *
     * @param token The token.
     */
    public void setToken(String token) {
        _token = token;
    }

    /**
     * Starts a batch. When in batch mode, published, subscribed, etc. messages are aggregated into the same request(s). If multiple batches are started (by calling startBatch), all batches must be ended before requests are completed.
     *
     * @return This instance.
     */
    public Client startBatch() {
        // Each call must be matched by an endBatch before queued requests are sent.
        synchronized (_batchCounterLock) {
            ++_batchCounter;

            return this;
        }
    }

    /**
     * Sends one /meta/connect with the negotiated connection type; acknowledgement is true only
     * after a poll that delivered messages. It always goes asynchronously to the stream URL and is
     * routed to streamCallback.
     */
    private void stream(ConnectArgs methodArgs, boolean acknowledgement) throws Exception {
        ClientRequest request;
        Message message;
        Client client;

        request = new ClientRequest();

        message = new Message("/meta/connect");

        message.setConnectionType(new NullableConnectionType(_connectionType));
        message.setAcknowledgement(new NullableBoolean(acknowledgement));

        request.setMessage(message);

        client = this;

        request.setCallback(new SingleAction<ClientResponseArgs>() {
            @Override
            public void invoke(ClientResponseArgs value) {
                try {
                    client.streamCallback(value);
                } catch (Exception ex) {
                }
            }
        });

        request.setDynamicValue(Client._argsKey, methodArgs);

        send(request, getStreamRequestUrl(), false, 0);
    }

    /**
     * Handles one poll result and keeps the loop going. Results that arrive when the client is not
     * connected, is connecting or disconnecting, or disconnect was called are dropped, which ends
     * the loop.
     */
    private void streamCallback(ClientResponseArgs args) throws Exception {
        ConnectArgs methodArgs;
        int reconnectAfter;
        String threadId;

        methodArgs = (ConnectArgs) args.getDynamicValue(Client._argsKey);

        if (!getIsConnected() || getIsConnecting() || getIsDisconnecting() || _disconnectCalled) {
            return;
        }

        if (args.getException() != null) {
            // With responses present and the last advice saying Retry, the stream simply restarts
            // without acknowledgement; otherwise, including transport errors with no responses,
            // the client reconnects.
            if (args.getResponses() != null) {
                if (_lastReconnect.getHasValue() && Global.equals(_lastReconnect.getValue(), Reconnect.Retry)) {
                    restream(methodArgs, false, _lastInterval);
                } else {
                    reconnect(methodArgs, args);
                }
            } else {
                reconnect(methodArgs, args);
            }

            return;
        }

        // A lone /meta/connect reply means nothing was delivered, so the next poll goes out
        // without acknowledgement.
        if (ArrayExtensions.getLength(args.getResponses()) == 1 && Global.equals(args.getResponses()[0].getBayeuxChannel(), "/meta/connect")) {
            restream(methodArgs, false, _lastInterval);

            return;
        }

        // Deliveries start from the advised interval and handlers may change it; the final value
        // becomes the next poll's delay.
        reconnectAfter = _lastInterval;
        threadId = getThreadId();

        // One preRaise around the whole batch marks the thread as in a callback; the individual
        // deliveries skip their own increment.
        preRaise(threadId);

        try {
            for (Message message : args.getResponses()) {
                reconnectAfter = receiveMessage(message, reconnectAfter);
            }
        } finally {
            postRaise(threadId);
        }

        restream(methodArgs, true, reconnectAfter);
    }

    private void streamDeferred(Object state) throws Exception {
        DeferredStreamState deferredState;

        deferredState = (DeferredStreamState) state;

        stream(deferredState.getConnectArgs(), deferredState.getReceivedMessages());
    }

    /**
     * Subscribes to one or more channels for data published by the server.
     *
     * @param args Subscribe arguments.
     * @return This instance.
     * @throws Exception Callback exceptions.
     */
    public Client subscribe(SubscribeArgs args) throws Exception {
        // Requires at least one channel, installs receiveSink when no handler is given and turns a
        // null tag into the empty tag, so the tag-keyed maps never get a null tag from this path.
        if (args.getChannels() == null || ArrayExtensions.getLength(args.getChannels()) == 0) {
            throw new Exception("channels cannot be null.");
        }

        if (args.getOnReceive() == null) {
            final Client instance = this;

            args.setOnReceive(new SingleAction<SubscribeReceiveArgs>() {
                @Override
                public void invoke(SubscribeReceiveArgs args) {
                    try {
                        instance.receiveSink(args);
                    } catch (Exception ex) {
                    }
                }
            });
        }

        if (args.getTag() == null) {
            args.setTag(StringExtensions.empty);
        }

        performSubscribe(args);

        return this;
    }

    /**
     * Sets up the WebSocket transfer on the processed stream URL and starts opening it. Returns
     * true once opening has started, with the result arriving through webSocketOpenSuccess or
     * webSocketOpenFailure; any exception during setup or open returns false, so the caller falls
     * back to long polling.
     */
    private boolean tryWebSocket() throws Exception {

        try {
            WebSocketMessageTransfer webSocketMessageTransfer = MessageTransferFactory.getWebSocketMessageTransfer(processRequestUrl(getStreamRequestUrl()));

            // The handshake uses the plain request timeout, and the stream uses the combined
            // stream timeout.
            webSocketMessageTransfer.setHandshakeTimeout(super.getRequestTimeout());
            webSocketMessageTransfer.setStreamTimeout(getStreamRequestTimeout());

            final Client client = this;

            webSocketMessageTransfer.setOnRequestCreated(
                new SingleAction<HttpRequestCreatedArgs>() {
                    public void invoke(HttpRequestCreatedArgs args) { try { client.internalOnHttpRequestCreated(args); } catch (Exception ex) {} }
                }
            );

            webSocketMessageTransfer.setOnResponseReceived(
                new SingleAction<HttpResponseReceivedArgs>() {
                    public void invoke(HttpResponseReceivedArgs args) { try { client.internalOnHttpResponseReceived(args); } catch (Exception ex) {} }
                }
            );

            webSocketMessageTransfer.setOnOpenSuccess(new SingleAction<WebSocketOpenSuccessArgs>() {
                public void invoke(WebSocketOpenSuccessArgs args) { try { client.webSocketOpenSuccess(args); } catch (Exception ex) {} }
            });

            webSocketMessageTransfer.setOnOpenFailure(new SingleAction<WebSocketOpenFailureArgs>() {
                public void invoke(WebSocketOpenFailureArgs args) { try { client.webSocketOpenFailure(args); } catch (Exception ex) {} }
            });

            webSocketMessageTransfer.setOnStreamFailure(new SingleAction<WebSocketStreamFailureArgs>() {
                public void invoke(WebSocketStreamFailureArgs args) { try { client.webSocketStreamFailure(args); } catch (Exception ex) {} }
            });

            webSocketMessageTransfer.setSender(this);

            // The stream type and transfer switch to WebSocket before opening, so stream requests
            // after a successful open use this transfer.
            _connectionType = ConnectionType.WebSocket;
            _streamRequestTransfer = webSocketMessageTransfer;

            webSocketMessageTransfer.open(super.createHeaders());

            return true;
        } catch (Exception ex) {}
        return false;
    }

    /**
     * Attempts to unbind the specified data from the server.
     *
     * @param args Unbinding arguments.
     * @return This instance.
     * @throws Exception Callback exceptions.
     */
    public Client unbind(UnbindArgs args) throws Exception {
        // Unlike bind, only the keys are required; values are not checked.
        if (args.getRecords() == null || ArrayExtensions.getLength(args.getRecords()) == 0) {
            throw new Exception("records cannot be null.");
        }

        for (Record record : args.getRecords()) {
            if (record.getKey() == null) {
                throw new Exception("key cannot be null.");
            }
        }

        performUnbind(args);

        return this;
    }

    /**
     * Unsets the custom callback used to handle received messages for the specified channel.
     *
     * @param channel The channel used to filter received messages for the callback.
     * @return True if the custom callback was found and currently exists for the specified channel and tag, false otherwise.
     * @throws Exception Callback exceptions.
     */
    public boolean unsetCustomOnReceive(String channel) throws Exception {
        // Unsets the handler stored under the empty tag.
        return unsetCustomOnReceiveWithTag(channel, StringExtensions.empty);
    }

    /**
     * Unsets the custom callback used to handle received messages for the specified channel and tag.
     *
     * @param channel The channel used to filter received messages for the callback.
     * @param tag     A tag associated with the custom callback to unset.
     * @return True if the custom callback was found and currently exists for the specified channel and tag, false otherwise.
     * @throws Exception Callback exceptions.
     */
    public boolean unsetCustomOnReceiveWithTag(String channel, String tag) throws Exception {
        // Returns true only when a handler existed for that tag and channel; the tag entry is
        // dropped once it is empty. Buffered messages are not affected.
        if (channel == null) {
            throw new Exception("channel cannot be null.");
        }

        if (tag == null) {
            tag = StringExtensions.empty;
        }

        synchronized (_customOnReceivesLock) {
            boolean hasChannels;
            HashMap<String, SingleAction<SubscribeReceiveArgs>> channels;

            Holder<HashMap<String, SingleAction<SubscribeReceiveArgs>>> channelsHolder = new Holder<HashMap<String, SingleAction<SubscribeReceiveArgs>>>(null);
            hasChannels = HashMapExtensions.tryGetValue(_customOnReceives, tag, channelsHolder);
            channels = channelsHolder.getValue();

            if (hasChannels) {
                if (HashMapExtensions.remove(channels, channel)) {
                    if (HashMapExtensions.getCount(channels) == 0) {
                        HashMapExtensions.remove(_customOnReceives, tag);

                    }

                    return true;
                }
                return false;

            }
            return false;
        }
    }

    /**
     * Unsubscribes from one or more channels for data published by the server.
     *
     * @param args Unsubscribe arguments.
     * @return This instance.
     * @throws Exception Callback exceptions.
     */
    public Client unsubscribe(UnsubscribeArgs args) throws Exception {
        // Requires at least one channel and turns a null tag into the empty tag, matching how
        // subscribe stores tags.
        if (args.getChannels() == null || ArrayExtensions.getLength(args.getChannels()) == 0) {
            throw new Exception("channels cannot be null.");
        }

        if (args.getTag() == null) {
            args.setTag(StringExtensions.empty);
        }

        performUnsubscribe(args);

        return this;
    }

    /**
     * If a WebSocket had already opened on this connection, another WebSocket is tried, with long
     * polling as the fallback when setup fails; a failure before any open goes straight to long
     * polling.
     */
    private void webSocketOpenFailure(WebSocketOpenFailureArgs args) throws Exception {
        if (_webSocketOpened) {
            if (!tryWebSocket()) {
                doLongPolling();
            }
        } else {
            doLongPolling();

        }
    }

    /**
     * Marks the WebSocket as opened, then completes the connect through activateStream.
     */
    private void webSocketOpenSuccess(WebSocketOpenSuccessArgs args) throws Exception {
        _webSocketOpened = true;

        activateStream(_connectArgs, _responseArgs);
    }

    /**
     * Turns a WebSocket stream error into a poll result with an exception and no responses, which
     * streamCallback handles by reconnecting.
     */
    private void webSocketStreamFailure(WebSocketStreamFailureArgs args) throws Exception {
        ClientResponseArgs clientResponseArgs;

        clientResponseArgs = new ClientResponseArgs();
        clientResponseArgs.setDynamicProperties(_responseArgs.getDynamicProperties());
        clientResponseArgs.setException(new Exception(StringExtensions.format("WebSocket stream error. {0}", args.getException().getMessage())));

        streamCallback(clientResponseArgs);
    }

}

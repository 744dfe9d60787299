/*
 * Carries request and response exchanges over one OkHttp WebSocket. open builds the client and
 * request, and registers a listener that hands every text frame to receive. receive pairs the
 * frame with the oldest entry in the _pending FIFO queue, so replies are matched to requests
 * purely by order. sendMessagesAsync enqueues and sends under one lock so queue order equals send
 * order; sendMessages wraps it in a timed wait. Closing or failure drains the queue with an error,
 * and any send before open fails at once.
 */
package fm.websync;

import fm.HttpRequestCreatedArgs;
import fm.HttpResponseReceivedArgs;
import fm.SingleAction;
import fm.WebSocketOpenFailureArgs;
import fm.WebSocketOpenSuccessArgs;
import fm.WebSocketStreamFailureArgs;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Sends messages over a WebSocket (OkHttp): each request is one text frame holding the
 * messages' JSON array, and the server answers each with one text frame, in order.
 */
public class WebSocketMessageTransfer extends MessageTransfer {
	private String _requestUrl;
	/**
	 * Milliseconds, applied in open as the connect timeout; a value of 0 means no timeout in
	 * OkHttp, and it must be set before open.
	 */
	private int _handshakeTimeout;
	/**
	 * Milliseconds, applied in open as the read timeout, with the same zero rule and the same need
	 * to be set before open.
	 */
	private int _streamTimeout;
	private Object _sender;
	private SingleAction<HttpRequestCreatedArgs> _onRequestCreated;
	private SingleAction<HttpResponseReceivedArgs> _onResponseReceived;
	private SingleAction<WebSocketOpenSuccessArgs> _onOpenSuccess;
	private SingleAction<WebSocketOpenFailureArgs> _onOpenFailure;
	private SingleAction<WebSocketStreamFailureArgs> _onStreamFailure;
	private WebSocket _webSocket;
	/**
	 * Written on OkHttp's listener thread. It decides whether a later failure is reported as an
	 * open failure or a stream failure.
	 */
	private volatile boolean _opened;
	/**
	 * Each entry is {requestArgs, callback} in send order, and every access synchronizes on this
	 * list.
	 */
	private final LinkedList<Object[]> _pending = new LinkedList<Object[]>();

	public WebSocketMessageTransfer(String requestUrl) {
		// ws: and wss: stand for the http: and https: URLs the client was given
		_requestUrl = requestUrl;
	}

	public void setHandshakeTimeout(int value) { _handshakeTimeout = value; }

	public void setStreamTimeout(int value) { _streamTimeout = value; }

	public void setSender(Object value) { _sender = value; }

	public void setOnRequestCreated(SingleAction<HttpRequestCreatedArgs> value) { _onRequestCreated = value; }

	public void setOnResponseReceived(SingleAction<HttpResponseReceivedArgs> value) { _onResponseReceived = value; }

	public void setOnOpenSuccess(SingleAction<WebSocketOpenSuccessArgs> value) { _onOpenSuccess = value; }

	public void setOnOpenFailure(SingleAction<WebSocketOpenFailureArgs> value) { _onOpenFailure = value; }

	public void setOnStreamFailure(SingleAction<WebSocketStreamFailureArgs> value) { _onStreamFailure = value; }

	/** Opens the WebSocket; the open success or failure callback follows. */
	public void open(HashMap<String, String> headers) {
		// A new OkHttpClient is built on each call, so changed timeouts take effect on the next
		// open.
		OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(_handshakeTimeout, TimeUnit.MILLISECONDS)
			.readTimeout(_streamTimeout, TimeUnit.MILLISECONDS)
			.build();
		Request.Builder builder = new Request.Builder().url(_requestUrl);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// header() replaces any earlier value with the same name, and HashMap iteration
				// order is not defined.
				builder.header(header.getKey(), header.getValue());
			}
		}
		Request request = builder.build();
		if (_onRequestCreated != null) {
			// The request is shown before the socket exists; the first argument passed is null.
			_onRequestCreated.invoke(new HttpRequestCreatedArgs(null, _sender, request));
		}
		final WebSocketMessageTransfer transfer = this;
		_webSocket = client.newWebSocket(request, new WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				// The flag is set before the callbacks run, so any later onFailure is treated as a
				// stream failure.
				transfer._opened = true;
				if (transfer._onResponseReceived != null) {
					transfer._onResponseReceived.invoke(new HttpResponseReceivedArgs(null, transfer._sender, response));
				}
				if (transfer._onOpenSuccess != null) {
					transfer._onOpenSuccess.invoke(new WebSocketOpenSuccessArgs());
				}
			}

			@Override
			public void onMessage(WebSocket webSocket, String text) {
				// Each text frame answers the oldest queued request. Binary frames fall to
				// WebSocketListener's default handler, which does nothing.
				transfer.receive(text, null);
			}

			@Override
			public void onClosing(WebSocket webSocket, int code, String reason) {
				// OkHttp's close returns false when a close was already started, for example by
				// shutdown(). So remote is true only when the server began the close, and only
				// then is a stream failure raised.
				boolean remote = webSocket.close(WebSocketStatusCode.Normal.getAssignedValue(), null);
				Exception ex = new Exception("The WebSocket was closed by the server.");
				// No reply can arrive after a close, so every queued callback receives this
				// exception.
				transfer.failPending(ex);
				if (remote && transfer._onStreamFailure != null) {
					WebSocketStreamFailureArgs e = new WebSocketStreamFailureArgs();
					e.setException(ex);
					transfer._onStreamFailure.invoke(e);
				}
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable t, Response response) {
				// Throwables that are not Exceptions, such as Errors, are wrapped so the callback
				// types accept them.
				Exception ex = (t instanceof Exception) ? (Exception) t : new Exception(t);
				transfer.failPending(ex);
				if (!transfer._opened) {
					if (transfer._onOpenFailure != null) {
						WebSocketOpenFailureArgs e = new WebSocketOpenFailureArgs();
						e.setException(ex);
						transfer._onOpenFailure.invoke(e);
					}
				} else if (transfer._onStreamFailure != null) {
					WebSocketStreamFailureArgs e = new WebSocketStreamFailureArgs();
					e.setException(ex);
					transfer._onStreamFailure.invoke(e);
				}
			}
		});
	}

	@Override
	public MessageResponseArgs sendMessages(MessageRequestArgs requestArgs) throws Exception {
		final Object lock = new Object();
		final MessageResponseArgs[] result = new MessageResponseArgs[1];
		sendMessagesAsync(requestArgs, new SingleAction<MessageResponseArgs>() {
			public void invoke(MessageResponseArgs responseArgs) {
				synchronized (lock) {
					result[0] = responseArgs;
					lock.notifyAll();
				}
			}
		});
		synchronized (lock) {
			// The deadline is the request timeout, but at least 1 ms, because wait(0) would block
			// forever. For example, a timeout of 5000 waits until now+5000. The loop re-checks
			// after spurious wakeups.
			long end = System.currentTimeMillis() + Math.max(1, requestArgs.getTimeout());
			while (result[0] == null && System.currentTimeMillis() < end) {
				lock.wait(Math.max(1, end - System.currentTimeMillis()));
			}
		}
		// The queued entry stays in _pending after a timeout, so a late reply is still consumed by
		// it and later replies keep their pairing.
		if (result[0] == null) {
			MessageResponseArgs timedOut = new MessageResponseArgs(requestArgs);
			timedOut.setException(new Exception("The WebSocket request timed out."));
			return timedOut;
		}
		return result[0];
	}

	@Override
	public void sendMessagesAsync(MessageRequestArgs requestArgs, SingleAction<MessageResponseArgs> callback) throws Exception {
		boolean sent;
		synchronized (_pending) {
			// The entry is added before sending so an instant reply finds it. Holding the lock
			// across both steps keeps queue order equal to send order across threads. OkHttp's
			// send returns false when the socket is closing or closed.
			_pending.add(new Object[] { requestArgs, callback });
			sent = _webSocket != null && _webSocket.send(Message.toJsonMultiple(requestArgs.getMessages()));
		}
		if (!sent) {
			// This fails every queued request, not only the one just added.
			failPending(new Exception("The WebSocket is not open."));
		}
	}

	@Override
	public void shutdown() {
		if (_webSocket != null) {
			_webSocket.close(WebSocketStatusCode.Normal.getAssignedValue(), null);
		}
	}

	@SuppressWarnings("unchecked")
	private void receive(String text, Exception error) {
		Object[] pending;
		synchronized (_pending) {
			// Only the poll is locked. The callback runs outside the lock so it can send again
			// without deadlock.
			pending = _pending.poll();
		}
		if (pending == null) {
			// A frame with no waiting request is dropped.
			return;
		}
		MessageResponseArgs responseArgs = new MessageResponseArgs((MessageRequestArgs) pending[0]);
		if (error != null) {
			responseArgs.setException(error);
		} else {
			try {
				// Parse errors are delivered as the response's exception instead of being thrown
				// on the listener thread.
				responseArgs.setMessages(Message.fromJsonMultiple(text));
			} catch (Exception ex) {
				responseArgs.setException(ex);
			}
		}
		((SingleAction<MessageResponseArgs>) pending[1]).invoke(responseArgs);
	}

	private void failPending(Exception error) {
		// The emptiness check and the poll are separate steps. If another thread takes the last
		// entry first, receive finds null and returns, and the loop then sees the queue empty.
		while (true) {
			synchronized (_pending) {
				if (_pending.isEmpty()) {
					return;
				}
			}
			receive(null, error);
		}
	}
}

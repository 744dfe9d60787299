/*
 * Holds the client-wide request settings (URL, timeout, binary flag, concurrency mode) and five
 * listener chains raised around each request. Listeners are folded into a stored chain with
 * Delegate.combine, and the add methods return the listener they were given. Package code raises
 * the request and response events through the internalOn methods, which do nothing when no
 * listener is attached. raiseUnhandledException passes a callback's exception to its listeners and
 * reports whether any marked it handled.
 */
package fm.websync;

import fm.Delegate;
import fm.Dynamic;
import fm.HttpRequestCreatedArgs;
import fm.HttpResponseReceivedArgs;
import fm.SingleAction;

import java.util.HashMap;

/**
 * Base of the client: the request URL and timeout, and the events raised around each request
 * and for exceptions thrown by callbacks.
 */
public abstract class BaseClient extends Dynamic {
	private String _requestUrl;
	/**
	 * Starts at 15000 ms, which is 15 seconds, until setRequestTimeout changes it.
	 */
	private int _requestTimeout = 15000;
	private boolean _disableBinary;
	/**
	 * Starts as Low until setConcurrencyMode changes it.
	 */
	private ConcurrencyMode _concurrencyMode = ConcurrencyMode.Low;
	private SingleAction<UnhandledExceptionArgs> _onUnhandledException;
	private SingleAction<MessageRequestCreatedArgs> _onRequestCreated;
	private SingleAction<MessageResponseReceivedArgs> _onResponseReceived;
	private SingleAction<HttpRequestCreatedArgs> _onHttpRequestCreated;
	private SingleAction<HttpResponseReceivedArgs> _onHttpResponseReceived;

	protected BaseClient() {
	}

	/** The URL requests are sent to. */
	public String getRequestUrl() { return _requestUrl; }

	public void setRequestUrl(String value) { _requestUrl = value; }

	/** Milliseconds to wait for a request's response. */
	public int getRequestTimeout() { return _requestTimeout; }

	public void setRequestTimeout(int value) { _requestTimeout = value; }

	/** Whether the client asks the server not to send binary content. */
	public boolean getDisableBinary() { return _disableBinary; }

	public void setDisableBinary(boolean value) { _disableBinary = value; }

	public ConcurrencyMode getConcurrencyMode() { return _concurrencyMode; }

	public void setConcurrencyMode(ConcurrencyMode value) { _concurrencyMode = value; }

	/** The headers sent with each request. */
	protected HashMap<String, String> createHeaders() {
		// Returns a new, empty map on each call, so entries added for one request never reach
		// another; an overriding type can add headers.
		return new HashMap<String, String>();
	}

	/**
	 * Returns the same listener it was given, so the caller can keep it and later pass it to
	 * removeOnUnhandledException.
	 */
	public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> listener) {
		_onUnhandledException = Delegate.<SingleAction<UnhandledExceptionArgs>>combine(_onUnhandledException, listener);
		return listener;
	}

	public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> listener) {
		// Hands the stored chain and the listener to Delegate.remove and keeps the chain it
		// returns.
		_onUnhandledException = Delegate.<SingleAction<UnhandledExceptionArgs>>remove(_onUnhandledException, listener);
	}

	public SingleAction<MessageRequestCreatedArgs> addOnRequestCreated(SingleAction<MessageRequestCreatedArgs> listener) {
		_onRequestCreated = Delegate.<SingleAction<MessageRequestCreatedArgs>>combine(_onRequestCreated, listener);
		return listener;
	}

	public SingleAction<MessageResponseReceivedArgs> addOnResponseReceived(SingleAction<MessageResponseReceivedArgs> listener) {
		_onResponseReceived = Delegate.<SingleAction<MessageResponseReceivedArgs>>combine(_onResponseReceived, listener);
		return listener;
	}

	public SingleAction<HttpRequestCreatedArgs> addOnHttpRequestCreated(SingleAction<HttpRequestCreatedArgs> listener) {
		_onHttpRequestCreated = Delegate.<SingleAction<HttpRequestCreatedArgs>>combine(_onHttpRequestCreated, listener);
		return listener;
	}

	public SingleAction<HttpResponseReceivedArgs> addOnHttpResponseReceived(SingleAction<HttpResponseReceivedArgs> listener) {
		_onHttpResponseReceived = Delegate.<SingleAction<HttpResponseReceivedArgs>>combine(_onHttpResponseReceived, listener);
		return listener;
	}

	/** Passes an exception a callback threw to the unhandled-exception listeners; true when one handled it. */
	public boolean raiseUnhandledException(Exception exception) {
		// Reads the field once into a local, so the null check and the invoke work on the same
		// chain even if a listener is added or removed in between.
		SingleAction<UnhandledExceptionArgs> handler = _onUnhandledException;
		if (handler == null) {
			// With no listener, false tells the caller that nothing handled the exception.
			return false;
		}
		UnhandledExceptionArgs args = new UnhandledExceptionArgs();
		args.__exception = exception;
		handler.invoke(args);
		// Returns the handled flag as the listeners left it on args after the chain ran.
		return args.getHandled();
	}

	/**
	 * These internal raise methods invoke the chain only when a listener is attached, so a client
	 * with no listeners skips the events.
	 */
	void internalOnRequestCreated(MessageRequestCreatedArgs args) {
		if (_onRequestCreated != null) {
			_onRequestCreated.invoke(args);
		}
	}

	void internalOnResponseReceived(MessageResponseReceivedArgs args) {
		if (_onResponseReceived != null) {
			_onResponseReceived.invoke(args);
		}
	}

	void internalOnHttpRequestCreated(HttpRequestCreatedArgs args) {
		if (_onHttpRequestCreated != null) {
			_onHttpRequestCreated.invoke(args);
		}
	}

	void internalOnHttpResponseReceived(HttpResponseReceivedArgs args) {
		if (_onHttpResponseReceived != null) {
			_onHttpResponseReceived.invoke(args);
		}
	}
}

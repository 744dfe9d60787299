package fm.websync;

import fm.NullableBoolean;
import fm.NullableInteger;

/**
 * Base of the arguments passed to the client's methods: where and how the request is sent.
 */
public abstract class BaseInputArgs extends Extensible {
	private String _requestUrl;
	private NullableInteger _requestTimeout = new NullableInteger();
	private NullableBoolean _synchronous = new NullableBoolean();
	private boolean _isRetry;

	/** The URL to send this request to, instead of the client's; null uses the client's. */
	public String getRequestUrl() { return _requestUrl; }

	public void setRequestUrl(String value) { _requestUrl = value; }

	/** Milliseconds to wait for this request, instead of the client's timeout. */
	public NullableInteger getRequestTimeout() { return _requestTimeout; }

	public void setRequestTimeout(NullableInteger value) { _requestTimeout = (value == null) ? new NullableInteger() : value; }

	/** Whether this request waits for its response before the method returns, instead of the client's setting. */
	public NullableBoolean getSynchronous() { return _synchronous; }

	public void setSynchronous(NullableBoolean value) { _synchronous = (value == null) ? new NullableBoolean() : value; }

	/** Whether this call is a retry of a failed one. */
	public boolean getIsRetry() { return _isRetry; }

	public void setIsRetry(boolean value) { _isRetry = value; }

	protected BaseInputArgs() {
	}
}

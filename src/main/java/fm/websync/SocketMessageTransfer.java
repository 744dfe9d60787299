package fm.websync;

import fm.HttpRequestCreatedArgs;
import fm.HttpResponseReceivedArgs;
import fm.SingleAction;

import java.util.HashMap;

public abstract class SocketMessageTransfer extends MessageTransfer
{
	/**
	 * Gets or sets the timeout of the Handshake request.
	 */
	private int _handshakeTimeout;
	public int getHandshakeTimeout() { return _handshakeTimeout; }
	public void setHandshakeTimeout(int value) { _handshakeTimeout = value; }
	
	public abstract void open(HashMap<String, String> options) throws Exception;
	
	/**
	 * Gets or sets the Action to execute if socket opening fails.
	 */
	private SingleAction<SocketOpenFailureArgs> _onOpenFailure;
	public SingleAction<SocketOpenFailureArgs> getOnOpenFailure() { return _onOpenFailure; }
	public void setOnOpenFailure(SingleAction<SocketOpenFailureArgs> value) { _onOpenFailure = value; }
	
	/**
	 * Gets or sets the Action to execute if socket opening succeeds.
	 */
	private SingleAction<SocketOpenSuccessArgs> _onOpenSuccess;
	public SingleAction<SocketOpenSuccessArgs> getOnOpenSuccess() { return _onOpenSuccess; }
	public void setOnOpenSuccess(SingleAction<SocketOpenSuccessArgs> value) { _onOpenSuccess = value; }
	
	/**
	 * Gets or sets the Action to execute if stream fails.
	 */
	private SingleAction<SocketStreamFailureArgs> _onStreamFailure;
	public SingleAction<SocketStreamFailureArgs> getOnStreamFailure() { return _onStreamFailure; }
	public void setOnStreamFailure(SingleAction<SocketStreamFailureArgs> value) { _onStreamFailure = value; }
	
	/**
	 * Gets or sets the Action to execute when an HTTP request is created via an HTTP call.
	 */
	private SingleAction<HttpRequestCreatedArgs> _onRequestCreated;
	public SingleAction<HttpRequestCreatedArgs> getOnRequestCreated() { return _onRequestCreated; }
	public void setOnRequestCreated(SingleAction<HttpRequestCreatedArgs> value) { _onRequestCreated = value; }
	
	/**
	 * Gets or sets the Action to execute when an HTTP response is received via an HTTP call.
	 */
	private SingleAction<HttpResponseReceivedArgs> _onResponseReceived;
	public SingleAction<HttpResponseReceivedArgs> getOnResponseReceived() { return _onResponseReceived; }
	public void setOnResponseReceived(SingleAction<HttpResponseReceivedArgs> value) { _onResponseReceived = value; }
	
	/**
	 * Gets or sets the sender object.
	 */
	private Object _sender;
	public Object getSender() { return _sender; }
	public void setSender(Object value) { _sender = value; }
	
	/**
	 * Gets or sets the stream timeout.
	 */
	private int _streamTimeout;
	public int getStreamTimeout() { return _streamTimeout; }
	public void setStreamTimeout(int value) { _streamTimeout = value; }

	protected SocketMessageTransfer()
	{
	}
}

package fm.websync;

import fm.NullableGuid;
import fm.SingleAction;

/** Arguments of the client's connect: callbacks, retry and backoff, and an earlier session to resume. */
public class ConnectArgs extends BaseInputArgs {
	private SingleAction<ConnectSuccessArgs> _onSuccess;
	private SingleAction<ConnectFailureArgs> _onFailure;
	private SingleAction<ConnectCompleteArgs> _onComplete;
	private SingleAction<StreamFailureArgs> _onStreamFailure;
	private SingleAction<StateRestoredArgs> _onStateRestored;
	private RetryBackoffCallback _retryBackoff;
	private ConnectRetryMode _retryMode = ConnectRetryMode.Intelligent;
	private NullableGuid _lastClientId = new NullableGuid();
	private NullableGuid _lastSessionId = new NullableGuid();
	private boolean _isReconnect;

	public SingleAction<ConnectSuccessArgs> getOnSuccess() { return _onSuccess; }

	public void setOnSuccess(SingleAction<ConnectSuccessArgs> value) { _onSuccess = value; }

	public SingleAction<ConnectFailureArgs> getOnFailure() { return _onFailure; }

	public void setOnFailure(SingleAction<ConnectFailureArgs> value) { _onFailure = value; }

	public SingleAction<ConnectCompleteArgs> getOnComplete() { return _onComplete; }

	public void setOnComplete(SingleAction<ConnectCompleteArgs> value) { _onComplete = value; }

	/** Called when the stream to the server fails; setRetry(true) reconnects. */
	public SingleAction<StreamFailureArgs> getOnStreamFailure() { return _onStreamFailure; }

	public void setOnStreamFailure(SingleAction<StreamFailureArgs> value) { _onStreamFailure = value; }

	/** Called when the records and subscriptions have been restored after a reconnect. */
	public SingleAction<StateRestoredArgs> getOnStateRestored() { return _onStateRestored; }

	public void setOnStateRestored(SingleAction<StateRestoredArgs> value) { _onStateRestored = value; }

	/** Gives the milliseconds to wait before each retry of a failed connect. */
	public RetryBackoffCallback getRetryBackoff() { return _retryBackoff; }

	public void setRetryBackoff(RetryBackoffCallback value) { _retryBackoff = value; }

	/** When a failed connect is retried without the failure callback asking for it. */
	public ConnectRetryMode getRetryMode() { return _retryMode; }

	public void setRetryMode(ConnectRetryMode value) { _retryMode = value; }

	public NullableGuid getLastClientId() { return _lastClientId; }

	public void setLastClientId(NullableGuid value) { _lastClientId = (value == null) ? new NullableGuid() : value; }

	public NullableGuid getLastSessionId() { return _lastSessionId; }

	public void setLastSessionId(NullableGuid value) { _lastSessionId = (value == null) ? new NullableGuid() : value; }

	/** Whether this connect follows a failed stream. */
	public boolean getIsReconnect() { return _isReconnect; }

	void setIsReconnect(boolean value) { _isReconnect = value; }

	public ConnectArgs() {
	}
}

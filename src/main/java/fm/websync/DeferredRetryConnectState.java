/*
 * Holds a connect's arguments together with the backoff delay to wait before that connect is tried
 * again.
 */
package fm.websync;

/** A connect to retry after a backoff. */
class DeferredRetryConnectState {
	private ConnectArgs _connectArgs;
	private int _backoffTimeout;

	public ConnectArgs getConnectArgs() { return _connectArgs; }

	public void setConnectArgs(ConnectArgs value) { _connectArgs = value; }

	public int getBackoffTimeout() { return _backoffTimeout; }

	public void setBackoffTimeout(int value) { _backoffTimeout = value; }
}

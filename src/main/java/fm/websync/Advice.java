/*
 * Holds the general advice it inherits from BaseAdvice, plus three separate BaseAdvice objects,
 * one for each connection type; each one stays null until its setter is called.
 */
package fm.websync;

/** Server advice, with optional advice for each connection type. */
public class Advice extends BaseAdvice {
	private BaseAdvice _webSocket;
	private BaseAdvice _longPolling;
	private BaseAdvice _callbackPolling;

	public BaseAdvice getWebSocket() { return _webSocket; }

	public void setWebSocket(BaseAdvice value) { _webSocket = value; }

	public BaseAdvice getLongPolling() { return _longPolling; }

	public void setLongPolling(BaseAdvice value) { _longPolling = value; }

	public BaseAdvice getCallbackPolling() { return _callbackPolling; }

	public void setCallbackPolling(BaseAdvice value) { _callbackPolling = value; }

	public Advice() {
	}
}

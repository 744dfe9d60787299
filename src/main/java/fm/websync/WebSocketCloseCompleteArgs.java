/*
 * Reports the status code and reason with which a WebSocket close finished; both start null until
 * their setters fill them in.
 */
package fm.websync;

import fm.Dynamic;

public class WebSocketCloseCompleteArgs extends Dynamic
{
	/**
	 * Gets the close reason.
	 */
	private String _reason;
	public String getReason() { return _reason; }
	public void setReason(String value) { _reason = value; }
	
	/**
	 * Gets the close status code.
	 */
	private WebSocketStatusCode _statusCode;
	public WebSocketStatusCode getStatusCode() { return _statusCode; }
	public void setStatusCode(WebSocketStatusCode value) { _statusCode = value; }
}

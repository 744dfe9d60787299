package fm.websync;

import fm.Dynamic;
import fm.SingleAction;
import fm.StringExtensions;

public class WebSocketCloseArgs extends Dynamic
{
	/**
	 * Gets or sets the callback to execute once the closing process is complete.
	 */
	private SingleAction<WebSocketCloseCompleteArgs> _onComplete;
	public SingleAction<WebSocketCloseCompleteArgs> getOnComplete() { return _onComplete; }
	public void setOnComplete(SingleAction<WebSocketCloseCompleteArgs> value) { _onComplete = value; }
	
	/**
	 * Gets or sets the close reason.
	 */
	private String _reason;
	public String getReason() { return _reason; }
	public void setReason(String value) { _reason = value; }
	
	/**
	 * Gets or sets the close status code.
	 */
	private WebSocketStatusCode _statusCode;
	public WebSocketStatusCode getStatusCode() { return _statusCode; }
	public void setStatusCode(WebSocketStatusCode value) { _statusCode = value; }

	public WebSocketCloseArgs()
	{
		super();
		this.setStatusCode(WebSocketStatusCode.Normal);
		this.setReason(StringExtensions.empty);
	}
}

package fm.websync;

/** Makes the message transfers the client uses. */
public class MessageTransferFactory {
	public static MessageTransfer getHttpMessageTransfer() {
		return new HttpWebRequestTransfer();
	}

	public static WebSocketMessageTransfer getWebSocketMessageTransfer(String requestUrl) {
		return new WebSocketMessageTransfer(requestUrl);
	}
}

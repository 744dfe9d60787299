package fm;

/** Makes the HTTP transfer the library uses. */
public class HttpTransferFactory {
	public static HttpTransfer getHttpTransfer() {
		return new HttpWebRequestTransfer();
	}
}

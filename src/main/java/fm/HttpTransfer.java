package fm;

/** Base of the HTTP transfers: sends a request and returns its response, blocking or in the background. */
public abstract class HttpTransfer {
	/** Sends the request and waits for the response; failures are returned in the response's exception. */
	public abstract HttpResponseArgs send(HttpRequestArgs requestArgs);

	/** Sends the request in the background and passes the response to the callback. */
	public abstract void sendAsync(HttpRequestArgs requestArgs, SingleAction<HttpResponseArgs> callback);

	/** Aborts the requests still under way. */
	public abstract void shutdown();

	/** Appends key=value (URL-encoded) to the URL's query. */
	public static String addQueryToUrl(String url, String key, String value) {
		if (StringExtensions.isNullOrEmpty(key)) {
			return url;
		}
		String pair = urlEncode(key) + "=" + (value == null ? "" : urlEncode(value));
		int hash = url.indexOf('#');
		String fragment = "";
		if (hash >= 0) {
			fragment = url.substring(hash);
			url = url.substring(0, hash);
		}
		if (url.indexOf('?') < 0) {
			url = url + "?" + pair;
		} else if (url.endsWith("?") || url.endsWith("&")) {
			url = url + pair;
		} else {
			url = url + "&" + pair;
		}
		return url + fragment;
	}

	/** Replaces each "*" in the URL with a random lower-case name, so each client may use its own host name. */
	public static String replaceWildcards(String url) {
		if (url == null || url.indexOf('*') < 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (c == '*') {
				for (int i = 0; i < 8; i++) {
					sb.append((char) ('a' + LockedRandomizer.next(26)));
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String urlEncode(String value) {
		try {
			return java.net.URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException ex) {
			return value;
		}
	}
}

/*
 * Runs each request on its own HttpURLConnection: send opens it, applies the request args, writes
 * any body, and reads status, headers and content into an HttpResponseArgs, recording any
 * exception there instead of throwing. Open connections sit in a set under a lock so shutdown can
 * disconnect those still under way; sendAsync runs send on a new ManagedThread per request.
 */
package fm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** An HTTP transfer over java.net.HttpURLConnection. */
public class HttpWebRequestTransfer extends HttpTransfer {
	/**
	 * Connections from opening until the end of send; guarded by _activeLock.
	 */
	private final HashSet<HttpURLConnection> _active = new HashSet<HttpURLConnection>();
	private final Object _activeLock = new Object();

	/** The code this platform sends with its requests. */
	public static String getPlatformCode() {
		return "java";
	}

	@Override
	public HttpResponseArgs send(HttpRequestArgs requestArgs) {
		HttpResponseArgs responseArgs = new HttpResponseArgs(requestArgs);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(requestArgs.getUrl()).openConnection();
			synchronized (_activeLock) {
				_active.add(connection);
			}
			connection.setRequestMethod(requestArgs.getMethod() == HttpMethod.Get ? "GET" : "POST");
			connection.setConnectTimeout(requestArgs.getTimeout());
			connection.setReadTimeout(requestArgs.getTimeout());
			connection.setUseCaches(false);
			for (Map.Entry<String, String> header : requestArgs.getHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			byte[] body = null;
			if (requestArgs.getBinaryContent() != null) {
				body = requestArgs.getBinaryContent();
			} else if (requestArgs.getTextContent() != null) {
				body = requestArgs.getTextContent().getBytes("UTF-8");
			}

			if (requestArgs.getOnRequestCreated() != null) {
				// The hook gets the live connection before any body is written, so it can still
				// change request properties.
				requestArgs.getOnRequestCreated().invoke(new HttpRequestCreatedArgs(requestArgs, requestArgs.getSender(), connection));
			}

			if (body != null && requestArgs.getMethod() != HttpMethod.Get) {
				connection.setDoOutput(true);
				// Sets the content length to exactly body.length.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}

			// Sends the request if not yet sent and throws when no connection can be made, which
			// the catch below records.
			int status = connection.getResponseCode();
			responseArgs.setStatusCode(status);
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// getHeaderFields lists the status line under a null key, which is skipped.
				if (header.getKey() != null && header.getValue() != null && header.getValue().size() > 0) {
					responseArgs.getHeaders().put(header.getKey(), header.getValue().get(0));
				}
			}

			if (requestArgs.getOnResponseReceived() != null) {
				requestArgs.getOnResponseReceived().invoke(new HttpResponseReceivedArgs(requestArgs, requestArgs.getSender(), connection));
			}

			// For 4xx and 5xx the body comes from the error stream, which may be null; that case
			// gives empty content.
			InputStream in = (status >= 400) ? connection.getErrorStream() : connection.getInputStream();
			byte[] content = (in == null) ? new byte[0] : readAll(in);
			String contentType = connection.getContentType();
			if (contentType != null && contentType.toLowerCase().startsWith("application/octet-stream")) {
				responseArgs.setBinaryContent(content);
			} else {
				responseArgs.setTextContent(new String(content, "UTF-8"));
			}
			if (status < 200 || status >= 300) {
				// Status, headers and content stay filled in alongside this exception.
				responseArgs.setException(new Exception(StringExtensions.format("The server returned status code {0}.", Integer.toString(status))));
			}
		} catch (Exception ex) {
			responseArgs.setException(ex);
		} finally {
			if (connection != null) {
				synchronized (_activeLock) {
					// Runs on success and failure alike, so a finished connection doesn't linger
					// in the set.
					_active.remove(connection);
				}
			}
		}
		return responseArgs;
	}

	@Override
	public void sendAsync(final HttpRequestArgs requestArgs, final SingleAction<HttpResponseArgs> callback) {
		final HttpWebRequestTransfer transfer = this;
		new ManagedThread(new SingleAction<ManagedThread>() {
			public void invoke(ManagedThread thread) {
				HttpResponseArgs responseArgs = transfer.send(requestArgs);
				if (callback != null) {
					callback.invoke(responseArgs);
				}
			}
		}).start();
	}

	@Override
	public void shutdown() {
		HttpURLConnection[] connections;
		synchronized (_activeLock) {
			// Snapshots and clears under the lock, then disconnects outside it, so send's lock use
			// isn't held up by slow disconnects.
			connections = _active.toArray(new HttpURLConnection[_active.size()]);
			_active.clear();
		}
		for (HttpURLConnection connection : connections) {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		try {
			// read returns -1 at end of stream; the stream is closed even if a read throws.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}

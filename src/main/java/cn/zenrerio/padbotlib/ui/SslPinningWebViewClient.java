/*
 * Intercepts WebView resource loads and fetches http and https GET requests itself through
 * URLConnection, handing the body back as a WebResourceResponse. Both shouldInterceptRequest
 * overloads lead into processRequest. The newer overload drops non-GET methods and forwards the
 * page's request headers, while the older one forwards none. For https the connection uses the
 * socket factory of the SSLContext obtained in the constructor. Returning null at any point lets
 * the WebView load the resource on its own.
 */
package cn.zenrerio.padbotlib.ui;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

public class SslPinningWebViewClient extends WebViewClient {

    /**
     * Set once in the constructor and stays null if getDefault throws; https requests then end in
     * processRequest's catch and return null.
     */
    private SSLContext sslContext;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public SslPinningWebViewClient() {
        try {
            sslContext = SSLContext.getDefault();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return processRequest(Uri.parse(url), null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only GET is fetched here, since processRequest sends no request body; returning null
        // leaves POST and other methods to the WebView.
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return processRequest(request.getUrl(), request.getRequestHeaders());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private WebResourceResponse processRequest(Uri url, Map<String, String> headers) {
        String scheme = url.getScheme();
        // Schemes such as data, file or about are passed back to the WebView untouched.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return null;
        }
        try {
            URL logoUrl = new URL(url.toString());
            String contentType = null;
            InputStream data = null;
            if (url.toString().startsWith("http:")) {
                HttpURLConnection connection = (HttpURLConnection) logoUrl.openConnection();
                addRequestHeaders(connection, headers);
                // getInputStream sends the request and throws on network errors and, for
                // HttpURLConnection, on 4xx and 5xx statuses; the catch turns these into null.
                data = connection.getInputStream();
                contentType = connection.getContentType();
            } else {
                HttpsURLConnection connection = (HttpsURLConnection) logoUrl.openConnection();
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
                addRequestHeaders(connection, headers);
                data = connection.getInputStream();
                contentType = connection.getContentType();
            }
            if (contentType != null) {
                // For "text/html; charset=UTF-8" the mime type is "text/html" and the loop below
                // finds charset "UTF-8"; a value without ';' is used whole as the mime type and
                // charset stays null.
                String mimeType = contentType.contains(";") ? contentType.split(";")[0].trim() : contentType;
                String charset = null;
                for (String param : contentType.split(";")) {
                    param = param.trim();
                    if (param.toLowerCase(Locale.US).startsWith("charset=")) {
                        // substring(8) skips the 8 characters of "charset=", and quotes are
                        // removed so charset="utf-8" yields utf-8; a later charset parameter
                        // overwrites an earlier one.
                        charset = param.substring(8).trim().replace("\"", "");
                    }
                }
                // The stream is handed over unread and is not closed here; the WebView reads the
                // body from it.
                return new WebResourceResponse(mimeType, charset, data);
            }
            // Without a content type no response is built, so the stream is closed and null makes
            // the WebView load the resource itself.
            data.close();
        } catch (SSLHandshakeException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies each header onto the connection; a null map, as passed by the older overload, adds
     * nothing.
     */
    private void addRequestHeaders(URLConnection connection, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    private boolean isCause(Class<? extends Throwable> expected, Throwable exc) {
        return expected.isInstance(exc)
                || (exc != null && isCause(expected, exc.getCause()));
    }
}

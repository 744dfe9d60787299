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

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

public class SslPinningWebViewClient extends WebViewClient {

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
        return processRequest(Uri.parse(url));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return processRequest(request.getUrl());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private WebResourceResponse processRequest(Uri url) {
        try {
            URL logoUrl = new URL(url.toString());
            String contentType = null;
            String contentEncoding = null;
            InputStream data = null;
            if (url.toString().startsWith("http:")) {
                HttpURLConnection connection = (HttpURLConnection) logoUrl.openConnection();
                data = connection.getInputStream();
                contentType = connection.getContentType();
                contentEncoding = connection.getContentEncoding();
            } else {
                HttpsURLConnection connection = (HttpsURLConnection) logoUrl.openConnection();
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
                data = connection.getInputStream();
                contentType = connection.getContentType();
                contentEncoding = connection.getContentEncoding();
            }
            if (contentType != null) {
                String mimeType = contentType.contains(";") ? contentType.split(";")[0].trim() : contentType;
                return new WebResourceResponse(mimeType, contentEncoding, data);
            }
        } catch (SSLHandshakeException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new WebResourceResponse(null, null, null);
    }

    private boolean isCause(Class<? extends Throwable> expected, Throwable exc) {
        return expected.isInstance(exc)
                || (exc != null && isCause(expected, exc.getCause()));
    }
}

/*
 * A WebChromeClient that passes file-chooser requests from web pages to the
 * OpenFileChooserCallBack supplied by the screen. The three openFileChooser overloads are not
 * overrides; older Android WebViews find and call them by name, and all three end up in the
 * two-argument form. Newer versions call onShowFileChooser instead, which passes a callback for
 * several URIs.
 */
package cn.zenrerio.padbotlib.common;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把网页的文件选择请求交给界面处理的WebChromeClient
 */
public class MyWebChromeClient extends WebChromeClient {

    private OpenFileChooserCallBack mOpenFileChooserCallBack;

    public MyWebChromeClient(OpenFileChooserCallBack openFileChooserCallBack) {
        mOpenFileChooserCallBack = openFileChooserCallBack;
    }

    // Android 3.0以下的文件选择
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // An empty accept type means the page gave no filter.
        openFileChooser(uploadMsg, "");
    }

    // Android 3.0~4.0的文件选择
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // The callback passed to the constructor is used without a null check.
        mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    // Android 4.1~4.4的文件选择
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The capture hint is dropped; only the accept type is passed on.
        openFileChooser(uploadMsg, acceptType);
    }

    // Android 5.0及以上的文件选择
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        mOpenFileChooserCallBack.showFileChooserCallBack(filePathCallback);
        // Returning true tells the WebView that the request is being handled. The receiver must
        // then call filePathCallback, passing null to cancel, or later chooser requests will not
        // open.
        return true;
    }

    /**
     * 文件选择的回调
     */
    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback);
    }
}

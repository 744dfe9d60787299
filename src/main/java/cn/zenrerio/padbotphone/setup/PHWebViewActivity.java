/*
 * Shows a web page in an in-app WebView below a navigation bar that has only a back button. The
 * caller's Intent extras "title" and "url" set the bar title and the page to load. Without extras,
 * the app name stays as the title and nothing is loaded.
 */
package cn.zenrerio.padbotphone.setup;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;

import com.zenrerio.module.padbot.R;

/**
 * 包含WebView的Activity
 */
public class PHWebViewActivity extends PHActivity
{
    private WebView wvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_webview);
        //导航条
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.webview_navigation_bar);
        navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
        NavigationBar.NavigationBarListener navigationListener = new NavigationBar.NavigationBarListener()
        {
            @Override
            public void OnNavigationButtonClick(int buttonIndex)
            {
                if(buttonIndex == 0)
                {
                    PHWebViewActivity.this.finish();
                    PHWebViewActivity.this.overridePendingTransition(R.anim.push_left_in,  R.anim.push_right_out);
                }
            }
        };
        navigationBar.setNavigationBarListener(navigationListener);
        // Sets the navigation bar height to 112 through the PHActivity layout helper.
        setupLinearLayoutParams(navigationBar, 112, 0);
        
        //web 内容
        wvContent = (WebView) findViewById(R.id.webview_webview);
        // Returning true after loadUrl keeps tapped links inside this WebView instead of handing
        // them to another app.
        wvContent.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });
        //取得界面参数
        String nabBarTitle = getString(R.string.app_name);
        Intent intent = getIntent();
        if(intent != null)
        {
            Bundle extras = intent.getExtras();
            if(extras != null)
            {
                nabBarTitle = extras.getString("title");
                String url = extras.getString("url");
                wvContent.loadUrl(url);
            }
        }
        navigationBar.setBarTitle(nabBarTitle);
    }
}

/*
 * Shows the user agreement in a WebView beneath a navigation bar whose back button opens the
 * registration screen. initWebView enables JavaScript and DOM storage, fits the page width and
 * doubles text zoom, then loads a fixed HTTPS page through a custom client. The WebView follows
 * the activity lifecycle: pause and resume are forwarded, and onDestroy detaches and destroys it.
 */
package cn.zenrerio.padbotphone.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.zenrerio.padbotlib.ui.SslPinningWebViewClient;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;

import com.zenrerio.module.padbot.R;

/**
 * 用户协议界面
 *
 */
public class PHUserAgreementActivity extends PHActivity {

	private LinearLayout mLayoutUserAgreementNavigationBar;
	
	private NavigationBar mNavigationBar;

	private WebView mPrivacyAgreementWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_agreement);

		mLayoutUserAgreementNavigationBar = (LinearLayout) findViewById(R.id.layout_user_agreement_navigation_bar);
		mNavigationBar = (NavigationBar) findViewById(R.id.user_agreement_navigation_bar);
		mNavigationBar.setBarTitle("派宝用户协议");
		mNavigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);

		NavigationBar.NavigationBarListener navigationBarListener = new NavigationBar.NavigationBarListener() {

			@Override
			public void OnNavigationButtonClick(int whichButton) {
				if (whichButton == 0) {
					Intent intent = new Intent();
					// Back does not finish this activity. It launches the registration screen with
					// NO_HISTORY, so that screen leaves no back-stack entry once the user
					// navigates away from it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.setClass(PHUserAgreementActivity.this,
							PHRegisterActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_right_out);
				}
			}
		};
		mNavigationBar.setNavigationBarListener(navigationBarListener);
		
		// Must run before onPause and onResume, which use the WebView field without a null check.
		initWebView();

		setLayoutParams();
	}
	
	private void initWebView() {
		mPrivacyAgreementWebView = (WebView) findViewById(R.id.wv_user_agreement);

		mPrivacyAgreementWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mPrivacyAgreementWebView.getSettings().setJavaScriptEnabled(true);
        mPrivacyAgreementWebView.getSettings().setSupportZoom(true);
        mPrivacyAgreementWebView.getSettings().setBuiltInZoomControls(false);
        // Wide viewport together with overview mode scales the page to the screen width; text zoom
        // 200 doubles text size.
        mPrivacyAgreementWebView.getSettings().setUseWideViewPort(true);
        mPrivacyAgreementWebView.getSettings().setLoadWithOverviewMode(true);
        mPrivacyAgreementWebView.getSettings().setAppCacheEnabled(true);
        mPrivacyAgreementWebView.getSettings().setDomStorageEnabled(true);
        mPrivacyAgreementWebView.getSettings().setTextZoom(200);

		// 允许HTTPS代码中含有HTTP路径的资源
		if (Build.VERSION.SDK_INT >= 21) {
			mPrivacyAgreementWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// The client is set before loadUrl so that the first request already goes through it.
		mPrivacyAgreementWebView.setWebViewClient(new SslPinningWebViewClient());
		mPrivacyAgreementWebView.loadUrl("https://www.vendor.example/agreement");

	}

	@Override
	protected void onPause() {
		// Forwarding pause lets the WebView suspend its own processing along with the activity.
		mPrivacyAgreementWebView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mPrivacyAgreementWebView.onResume();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		if (mPrivacyAgreementWebView != null) {
			// The WebView is removed from its parent before being torn down, and destroy is called
			// last, after loading is stopped and history and child views are cleared.
			ViewParent parent = mPrivacyAgreementWebView.getParent();
			if (parent != null) {
				ViewGroup group = (ViewGroup) parent;
				group.removeView(mPrivacyAgreementWebView);
			}
			mPrivacyAgreementWebView.stopLoading();
			mPrivacyAgreementWebView.getSettings().setJavaScriptEnabled(false);
			mPrivacyAgreementWebView.clearHistory();
			mPrivacyAgreementWebView.clearView();
			mPrivacyAgreementWebView.removeAllViews();
			mPrivacyAgreementWebView.destroy();
		}
		super.onDestroy();
	}

	private void setLayoutParams() {
		// Gives the bar container a white background, sets the bar height to 112 and puts a margin
		// of 20 on every side of the WebView, in the base helpers' units.
		mLayoutUserAgreementNavigationBar.setBackgroundColor(getResources().getColor(cn.zenrerio.padbotlib.R.color.white));
		this.setupLinearLayoutParams(R.id.user_agreement_navigation_bar,
				112, 0);
		
		this.setupLinearLayoutMargin(R.id.wv_user_agreement, 20, 20, 20, 20);
	}

}

/*
 * Shows a feedback web page in a WebView and lets that page pick an image from the device to
 * upload. onCreate builds the navigation bar and waiting dialog, loads the page, keeps link clicks
 * inside the WebView and hides the dialog once a page finishes. The activity is passed to its
 * MyWebChromeClient as the file-chooser callback. The two callback methods store the page's
 * pending ValueCallback and show an option dialog, whose only item starts a system content
 * chooser. onActivityResult resolves the picked file to a Uri and hands it to whichever callback
 * is pending, while cancelling the dialog or the picker delivers null instead.
 */
package cn.zenrerio.padbotphone.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zenrerio.padbotlib.common.MyWebChromeClient;
import cn.zenrerio.padbotlib.common.MyWebChromeClient.OpenFileChooserCallBack;
import cn.zenrerio.padbotlib.util.ImageUtil;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.UriUtils;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.NavigationBar.NavigationBarListener;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.WaitingDialog;

import com.zenrerio.module.padbot.R;

import java.io.File;

/**
 * 反馈界面
 * 
 */
public class PHFeedbackActivity extends PHActivity implements OpenFileChooserCallBack{

	private NavigationBar navigationBar;
	private WebView webView;
	private WaitingDialog waitingDialog;
	/**
	 * Request code used when starting the picker and checked again in onActivityResult.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	/**
	 * Pending single-Uri upload callback; it is held until the picker result or a cancel delivers
	 * a value, and is then set to null.
	 */
	private ValueCallback<Uri> mUploadMsg;
	private ValueCallback mUploadMessage;
	/**
	 * Kept so ImageUtil.retrievePath can read the chooser intent together with the result intent.
	 */
	private Intent mSourceIntent;
	/**
	 * Array form of the pending callback; a successful pick fills it with a one-element array.
	 */
	private ValueCallback<Uri[]> mUploadMsg5Plus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_setup_feedback);
		
		// 初始化导航栏
		navigationBar = (NavigationBar) findViewById(R.id.feedback_navigation_bar);
		navigationBar.setBarTitle(getString(R.string.setup_feedback_title_feedback));
		navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
		
		// 为导航栏设置监听
		NavigationBarListener navigationBarListener = new NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// Index 0 closes the screen with a slide-out animation; every other index is
				// ignored.
				switch (which) {
				case 0:
					PHFeedbackActivity.this.finish();
					PHFeedbackActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					break;
				case 1:
					break;
				default:
					break;
				}
			}
		};
		navigationBar.setNavigationBarListener(navigationBarListener);
		
		// 初始化等待框
		waitingDialog = new WaitingDialog(this);
		
		// 设置布局
		setupLaytout();
		
		// 加载url
		webView = (WebView) findViewById(R.id.feedback_webView);
		webView.loadUrl("http://www.robot-vendor.example/feedback");//加载需要显示的网页
		
		//打开支持js
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);//设置适应Html5 重点是这个设置
		settings.setJavaScriptEnabled(true);
		// Shown while the page loads; onPageFinished below hides it.
		waitingDialog.show();
		webView.setWebChromeClient(new MyWebChromeClient(this));

		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL in the same view and returning true keeps link navigation inside
			// this WebView instead of an external browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.d("feedbackActivity", "加载错误");
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				waitingDialog.hide();
			}
		});

	}
	
	// 设置布局
	private void setupLaytout() {
		
		setupLinearLayoutParams(R.id.feedback_navigation_bar, 112, 0);
		
	}
	
	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,
			String acceptType) {
		// The callback is stored before the dialog appears, because the dialog's cancel listener
		// and onActivityResult both read it.
		mUploadMsg = uploadMsg;	
		showOptions();
	}

	@Override
	public void showFileChooserCallBack(ValueCallback<Uri[]> uploadMsg5Plus) {
		mUploadMsg5Plus = uploadMsg5Plus;	
		showOptions();
	}
	
	public void showOptions() {
		
		String[] items = {getString(R.string.elcimagepicker_title_pick_photo)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Backing out of the dialog delivers null to any pending callback, which lets the page's
		// file input be used again.
		builder.setOnCancelListener(new ReOnCancelListener());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// The list holds a single entry, so index 0 is the only choice that does anything.
				case 0: {//选取图片
					mSourceIntent = choosePicture();
					startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
					break;
				}
				default:
					break;
				}
			}
		});
		builder.show();
	}
	
	private class ReOnCancelListener implements OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			// Both fields are checked because either one may be the pending callback.
			if (mUploadMsg != null) {
				mUploadMsg.onReceiveValue(null);
				mUploadMsg = null;
			}
			if(mUploadMsg5Plus != null){
				mUploadMsg5Plus.onReceiveValue(null);
				mUploadMsg5Plus = null;
			}
		}
	}
	
	/**
	 * make a choose intent to choose picture
	 */
	public static Intent choosePicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The GET_CONTENT intent for any image type is wrapped in a system chooser with no title.
		return Intent.createChooser(intent, null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent rintent) {
		//取消选择，清空之前的回调
		if(resultCode != Activity.RESULT_OK){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				//5.0以上
				if(resultCode == Activity.RESULT_CANCELED && mUploadMsg5Plus != null){
					mUploadMsg5Plus.onReceiveValue(null);
					mUploadMsg5Plus = null;
				}
			}
			else {
				if(resultCode == Activity.RESULT_CANCELED && mUploadMsg != null){
					mUploadMsg.onReceiveValue(null);
					mUploadMsg = null;
				}
			}
			return;
		}
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			try {
				// 处理回调
				if (mUploadMsg == null && mUploadMsg5Plus == null) {
					return;
				} 
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					//5.0以上
					if(resultCode == Activity.RESULT_CANCELED && mUploadMsg5Plus != null){
						mUploadMsg5Plus.onReceiveValue(null);
						mUploadMsg5Plus = null;
						return;
					}
				}
				else {
					if(resultCode == Activity.RESULT_CANCELED && mUploadMessage != null){
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
						return;
					}
				}
				
				String sourcePath = ImageUtil.retrievePath(this, mSourceIntent,
						rintent);
				// An empty path, or a path to a file that does not exist, is handled like a
				// cancel, so null goes to both callbacks.
				if (StringUtils.isEmpty(sourcePath) || !(new File(sourcePath)).exists()) {
					Log.w("PAFeedbackActivity", "sourcePath empty or not exists.");
					new ReOnCancelListener().onCancel(null);
					return;
				}

				// 由文件获得Uri
				File f = new File(sourcePath);
				
				Uri u= UriUtils.getUri(this, f);
				// The single-Uri callback is served first. Otherwise the array callback is used,
				// and the earlier null check ensures it is set.
				if (mUploadMsg != null) {
					mUploadMsg.onReceiveValue(u);
					mUploadMsg = null;
				}else {
					mUploadMsg5Plus.onReceiveValue(new Uri[]{u});
					mUploadMsg5Plus = null;
				}
			} catch (Exception e) {
				// Any exception is only printed, and the pending callback keeps its current value.
				e.printStackTrace();
			}
		}

	}
	
}

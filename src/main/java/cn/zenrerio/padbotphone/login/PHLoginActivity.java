/*
 * Signs a user in either with an account and password or through a third-party platform authorized
 * by ShareSDK, and links to the register and reset-password screens. Both login paths show the
 * shared waiting dialog and then start a LoginAsyncTask. The third-party path uses
 * ThirdPartyLoginAsyncTask, which sends one result code to the third-party registration screen.
 * Which platform buttons appear depends on whether the current language is Chinese.
 */
package cn.zenrerio.padbotphone.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.zenrerio.padbotlib.constant.MessageCodeConstants;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.LastLoginInfo;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.PHLoginBaseActivity;

import com.zenrerio.module.padbot.R;

import java.util.HashMap;

/**
 * 登录界面: 账号密码登录, 第三方平台登录; 进入注册、找回密码
 */
public class PHLoginActivity extends PHLoginBaseActivity {

	private EditText userNameEditText;
	private EditText passwordEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_login);

		userNameEditText = (EditText) findViewById(R.id.user_name_edit_text);
		passwordEditText = (EditText) findViewById(R.id.password_edit_text);
		// 密码框使用默认字体
		passwordEditText.setTypeface(Typeface.DEFAULT);

		// 填入上次登录的账号
		LastLoginInfo lastLoginInfo = UserService.getInstance().getLastLoginInfo(this);
		// The last username is filled in only when one was stored and is non-empty, so a first
		// launch leaves the field as laid out.
		if (lastLoginInfo != null && StringUtils.isNotEmpty(lastLoginInfo.getUsername())) {
			userNameEditText.setText(lastLoginInfo.getUsername());
		}

		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PHLoginActivity.this, PHRegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});

		findViewById(R.id.reset_password_text_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PHLoginActivity.this, PHResetPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});

		// 中文环境用国内平台, 其他语言用国外平台
		boolean isChinese = LocalUtils.isCurrentLanguageChinese();
		// Exactly one group of buttons stays usable: in Chinese, WeChat, QQ and Weibo get
		// listeners while Facebook and Twitter are hidden; in any other language it is the
		// reverse.
		setupThirdPlatformButton(R.id.wechat, Wechat.NAME, isChinese);
		setupThirdPlatformButton(R.id.qq, QQ.NAME, isChinese);
		setupThirdPlatformButton(R.id.weibo, SinaWeibo.NAME, isChinese);
		setupThirdPlatformButton(R.id.facebook, Facebook.NAME, !isChinese);
		setupThirdPlatformButton(R.id.twitter, Twitter.NAME, !isChinese);
	}

	/**
	 * 账号密码登录
	 */
	private void login() {
		// Only the username is trimmed; the password is sent as typed, so leading or trailing
		// spaces count as part of it. The account is checked first, so with both fields empty only
		// the account message is shown.
		String username = userNameEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString();
		if (StringUtils.isEmpty(username)) {
			ToastUtils.show(getApplicationContext(), R.string.login_login_message_account);
			return;
		}
		if (StringUtils.isEmpty(password)) {
			ToastUtils.show(getApplicationContext(), R.string.login_login_message_password);
			return;
		}
		// The dialog is shown before the task starts; ThirdPartyLoginAsyncTask dismisses it itself
		// on the branch that skips the inherited result handling.
		waitingDialog.show();
		new LoginAsyncTask(username, password).executeTask();
	}

	/**
	 * A hidden button gets no click listener, so the platforms meant for the other language can
	 * never be authorized from this screen.
	 */
	private void setupThirdPlatformButton(int buttonId, final String platformName, boolean isVisible) {
		View button = findViewById(buttonId);
		if (!isVisible) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorizeThirdPlatform(platformName);
			}
		});
	}

	/**
	 * 取得第三方平台的授权账号后登录
	 */
	private void authorizeThirdPlatform(String platformName) {
		Platform platform = ShareSDK.getPlatform(this, platformName);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
				// The stored user id, the user name and the "unionid" entry are read on the
				// callback's own thread; only the dialog and the task start are posted to the UI
				// thread.
				final String platformUserId = platform.getDb().getUserId();
				final String nickname = platform.getDb().getUserName();
				final String unionId = platform.getDb().get("unionid");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						waitingDialog.show();
						new ThirdPartyLoginAsyncTask(platform.getName(), platformUserId, unionId, nickname).executeTask();
					}
				});
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				// The waiting dialog is shown only after a successful authorization, so neither
				// the error path nor the cancel path has a dialog to dismiss.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show(getApplicationContext(), R.string.messagecode_login_failed);
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		// The listener must be set before this call, because the authorization result comes back
		// only through it.
		platform.showUser(null);
	}

	/**
	 * 第三方平台登录: 该平台账号尚未注册时转到第三方注册界面
	 */
	private class ThirdPartyLoginAsyncTask extends LoginAsyncTask {
		/**
		 * Kept so the registration screen can be opened with them; the union id goes only to the
		 * login request and is not forwarded there.
		 */
		private String platform;
		private String platformUserId;
		private String nickname;

		public ThirdPartyLoginAsyncTask(String platform, String platformUserId, String unionId, String nickname) {
			super(true, platform, platformUserId, unionId, nickname);
			this.platform = platform;
			this.platformUserId = platformUserId;
			this.nickname = nickname;
		}

		@Override
		protected void handlePostExecute(BaseResult result) {
			// For a platform account that is not registered, the dialog is dismissed here and the
			// inherited handling is skipped; every other result code goes to
			// LoginAsyncTask.handlePostExecute, as for a password login.
			if (result.getMessageCode() == MessageCodeConstants.MESSAGE_CODE_THIRD_PARTY_PLATFORM_USER_NOT_EXIST) {
				waitingDialog.dismiss();
				Intent intent = new Intent(PHLoginActivity.this, PHThirdPartyRegisterActivity.class);
				intent.putExtra("platform", platform);
				intent.putExtra("platformUserId", platformUserId);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				return;
			}
			super.handlePostExecute(result);
		}
	}
}

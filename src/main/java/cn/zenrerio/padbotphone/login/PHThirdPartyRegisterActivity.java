/*
 * Collects a username for an account tied to a third-party sign-in, then registers it. The
 * platform, platform user id and nickname arrive as intent extras and are captured by the
 * navigation bar listener. The username is checked locally, first length and then allowed
 * characters, both when the field loses focus and when the finish button is pressed. On blur, a
 * valid name goes to a background availability check. On finish, the registration task runs under
 * the shared waiting dialog and, on success, starts a login with the same platform identity.
 */
package cn.zenrerio.padbotphone.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHLoginBaseActivity;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;

import com.zenrerio.module.padbot.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: PHThirdPartyRegisterActivity
 * @Description: 第三方登录注册界面
 *
 */

public class PHThirdPartyRegisterActivity  extends PHLoginBaseActivity{

	/**
	 * Inclusive bounds on the trimmed username length. They match the {4,18} quantifier in the
	 * format regex, so any name that passes the format check also passes this one.
	 */
	private static final int USERNAME_MIN_LENGTH = 4;

	private static final int USERNAME_MAX_LENGTH = 18;

	private EditText registerUserNameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView, or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_thirdparty_platform_register);
		setLayoutParams();

		Intent intent = getIntent();
		// These are read once here and captured by the listener below, so registration uses the
		// values the activity was started with. Any of them is null if the caller left that extra
		// out.
		final String platform = intent.getStringExtra("platform");
		final String platformUserId = intent.getStringExtra("platformUserId");
		final String nickname = intent.getStringExtra("nickname");

		registerUserNameEditText = (EditText) findViewById(R.id.third_party_register_user_name_edit_text);
		registerUserNameEditText.getBackground().setAlpha(30);
		registerUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks run only when focus leaves the field, and an empty field is skipped
				// silently. For example, "ab" fails the length check, while "abc-d" passes length
				// (5) but fails the format check because '-' is outside [0-9a-zA-Z_].
				if (!hasFocus) {
					String username = registerUserNameEditText.getText()
							.toString().trim();
					if (StringUtils.isEmpty(username)) {
						return;
					}
					if (!isUsernameLengthValid(username)) {
						ToastUtils
								.show(getApplicationContext(),
										R.string.login_register_message_please_enter_username);
						return;
					}
					if (!isUsernameFormatValid(username)) {
						ToastUtils
								.show(getApplicationContext(),
										R.string.login_register_message_username_format_contain);
						return;
					}
					// Only a name that passes both local checks reaches the server availability
					// query.
					new ValidateUsernameAsyncTask(username)
							.executeTask(new Void[0]);
				}
			}
		});

		NavigationBar navigationBar = (NavigationBar) this
				.findViewById(R.id.third_party_register_navigation_bar);
		navigationBar.setRightBarButton(this
				.getString(R.string.common_finish_button));
		navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
		navigationBar.setBarTitle(this
				.getString(R.string.login_register_title_register));
		navigationBar
				.setNavigationBarListener(new NavigationBar.NavigationBarListener() {

					@Override
					public void OnNavigationButtonClick(int whichButton) {
						// Button 0 is the left back button; any other index is treated as the
						// finish button.
						if (whichButton == 0) {
							PHThirdPartyRegisterActivity.this.finish();
							PHThirdPartyRegisterActivity.this
									.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_right_out);
						} else {
							String username = registerUserNameEditText.getText()
									.toString().trim();
							// Unlike the blur check, an empty name here is an error, and it shows
							// the same prompt as a bad length.
							if (StringUtils.isEmpty(username)
									|| !isUsernameLengthValid(username)) {
								ToastUtils
										.show(getApplicationContext(),
												R.string.login_register_message_please_enter_username);
								return;
							}
							if (!isUsernameFormatValid(username)) {
								ToastUtils
										.show(getApplicationContext(),
												R.string.login_register_message_username_format_contain);
								return;
							}
							// The dialog is shown before the task starts; the task's onPostExecute
							// and handleNullResult dismiss it.
							waitingDialog.show();
							new ThirdPartyPlatformRegisterAsyncTask(username, platform,
									platformUserId, nickname).executeTask(new Void[0]);

						}
					}
				});
	}

	/**
	 * The whole string must match. That limits characters to ASCII letters, digits and underscore
	 * and also repeats the 4 to 18 length rule. A new Pattern is compiled on every call.
	 */
	private boolean isUsernameFormatValid(String username) {

		String regex = "[0-9a-zA-Z_]{4,18}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(username);
		return matcher.matches();
	}

	/**
	 * The value is trimmed again before measuring, so surrounding spaces do not count; "  abc  "
	 * has length 3 and is rejected.
	 */
	private boolean isUsernameLengthValid(String username) {
		username = StringUtils.getTrimedString(username);
		if (StringUtils.isEmpty(username)
				|| username.length() < USERNAME_MIN_LENGTH
				|| username.length() > USERNAME_MAX_LENGTH) {
			return false;
		}
		return true;
	}


	/**
	 * Sizes the bar and edit text, sets the divider's top margin and the field's side padding, and
	 * sets its font size through base-class helpers whose units are defined there.
	 */
	private void setLayoutParams(){
		setupLinearLayoutParams(R.id.third_party_register_navigation_bar, 112, 0);
		setupLinearLayoutParams(R.id.third_party_register_user_name_edit_text, 96, 0);

		setupLinearLayoutMargin(R.id.third_party_register_divider_line_one, 0, 15, 0, 0);

		setupViewPadding(R.id.third_party_register_user_name_edit_text, 32, 0,32, 0);

		setupEditTextFontSize(R.id.third_party_register_user_name_edit_text, 0);

	}


	private class ValidateUsernameAsyncTask extends BaseAsyncTask<Void> {

		private String username;

		public ValidateUsernameAsyncTask(String username) {
			this.username = username;
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			// Runs off the UI thread and returns the server's answer for this one name.
			return UserService.getInstance().validateUsername(username);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result, PHThirdPartyRegisterActivity.this, true);
		}

		@Override
		protected void handlePostExecute(BaseResult baseResult) {
			HandleResult handleResult = (HandleResult) baseResult;
			int messageCode = handleResult.getMessageCode();
			// Code 10000 means the name is free. Every other code shows the already-used message.
			if (messageCode != 10000) {
				ToastUtils
						.show(getApplicationContext(),
								R.string.messagecode_this_user_name_has_already_been_used);
			}
		}

	}



	private class ThirdPartyPlatformRegisterAsyncTask extends BaseAsyncTask<Void> {

		private String username;

		private String platform;

		private String platformUserId;

		private String nickname;

		public ThirdPartyPlatformRegisterAsyncTask(String username,
				   String platform, String platformUserId, String nickname) {
			this.username = username;
			this.platform = platform;
			this.platformUserId = platformUserId;
			this.nickname = nickname;
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			// The app identifier is a constant and is sent with every third-party registration.
			String app = PadBotPhoneConstants.REGISTER_APP;
			return UserService.getInstance().registerThirdPartyPlatform(app, username, platform, platformUserId, nickname);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			// The dialog is dismissed before delegating, so it closes whatever the base class then
			// does with the result.
			waitingDialog.dismiss();
			super.onPostExecute(result, PHThirdPartyRegisterActivity.this, true);
		}

		@Override
		public void handleNullResult() {
			// The dialog is dismissed here too, with a null check, for the path where no result
			// came back.
			super.handleNullResult();
			if(waitingDialog!=null){
				waitingDialog.dismiss();
			}
		}

		@Override
		protected void handlePostExecute(BaseResult baseResult) {
			HandleResult handleResult = (HandleResult) baseResult;
			// 10000 is success: the field is cleared and the dialog is reopened for the follow-up
			// login, which reuses the platform identity with a null fourth argument. 20006 and
			// 20002 map to name and email conflicts, and any other code shows a generic
			// registration failure.
			if (handleResult.getMessageCode() == 10000) {
				registerUserNameEditText.setText(null);
				waitingDialog.show();
				new LoginAsyncTask(true, platform, platformUserId, null, nickname).executeTask();
			}else if(handleResult.getMessageCode() == 20006){
				ToastUtils.show(
						getApplicationContext(),
						R.string.messagecode_this_user_name_has_already_been_used);
			}else if(handleResult.getMessageCode() == 20002){
				ToastUtils.show(getApplicationContext(), R.string.messagecode_this_email_has_already_been_used);
			}else{
				ToastUtils.show(
						getApplicationContext(),
						R.string.messagecode_registration_failed);
			}
		}

	}

}

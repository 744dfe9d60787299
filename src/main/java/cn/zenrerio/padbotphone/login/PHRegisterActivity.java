/*
 * Drives the account sign-up screen: fields for email, user name and password, a navigation bar
 * whose right button submits and whose left button opens the login screen, and a link to the user
 * agreement. When the email or user-name field loses focus, a local check runs and then an
 * asynchronous server query, which only shows a toast when the value is already taken. Submitting
 * repeats the local checks on space-stripped input, shows the shared waiting dialog and starts
 * RegisterAsyncTask. On success that task clears the fields and starts LoginAsyncTask with the
 * same credentials.
 */
package cn.zenrerio.padbotphone.login;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHLoginBaseActivity;
import cn.zenrerio.padbotphone.common.WaitingDialog;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;

import com.zenrerio.module.padbot.R;

import java.util.regex.Pattern;

public class PHRegisterActivity extends PHLoginBaseActivity {
    /** 用户名最小长度 */
    private static final int USERNAME_MIN_LENGTH = 4;
    /** 用户名最大长度 */
    private static final int USERNAME_MAX_LENGTH = 18;
    /** 密码最小长度 */
    private static final int PASSWORD_MIN_LENGTH = 6;
    /** 密码最大长度 */
    private static final int PASSWORD_MAX_LENGTH = 16;

    /** 邮箱 */
    private EditText registerEmailEditText;
    /** 用户名 */
    private EditText registerUserNameEditText;
    /** 密码 */
    private EditText registerPasswordEditText;
    /** 用户协议Layout */
    private LinearLayout mPadbotUserAgreementLayout;
    /** 用户协议TextView */
    private TextView padbotUserAgreementTextView;

    /** Loading */
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before this call, because Android rejects window
        // features requested after the content is set.
        setContentView(R.layout.activity_login_register);
        // Runs after setContentView so that the views it sizes by ID are already inflated.
        setLayoutParams();

        // Built once and reused by the submit step and the register-then-login chain; the two
        // validation tasks never show it.
        waitingDialog = new WaitingDialog(this);

        registerEmailEditText = (EditText) findViewById(R.id.register_email_edit_text);
        // Drawable alpha runs from 0 to 255, so 30 leaves the field background mostly transparent.
        registerEmailEditText.getBackground().setAlpha(30);
        registerEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks run only when focus leaves the field. An empty field is skipped silently,
                // and a malformed address gets a toast and never reaches the server.
                if (!hasFocus) {
                    final String email = registerEmailEditText.getText().toString();
                    if (StringUtils.isEmpty(email)) {
                        return;
                    }
                    if (!isEmailFormatValid(email)) {
                        ToastUtils.show(getApplicationContext(), R.string.login_register_message_email_format_incorrect);
                        return;
                    }
                    // Runs without the waiting dialog; its result only produces a toast and never
                    // blocks a later submit.
                    new ValidateEmailAsyncTask(email).executeTask();
                }
            }
        });
        registerUserNameEditText = (EditText) findViewById(R.id.register_user_name_edit_text);
        registerUserNameEditText.getBackground().setAlpha(30);
        registerUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    final String username = registerUserNameEditText.getText().toString();
                    if (StringUtils.isEmpty(username)) {
                        return;
                    }
                    // Length is tested before format, so "abc" gets the enter-user-name message,
                    // while "ab-1" passes length but fails the character check.
                    if (!isUsernameLengthValid(username)) {
                        ToastUtils.show(getApplicationContext(), R.string.login_register_message_please_enter_username);
                        return;
                    }
                    if (!isUsernameFormatValid(username)) {
                        ToastUtils.show(getApplicationContext(), R.string.login_register_message_username_format_contain);
                        return;
                    }

                    new ValidateUsernameAsyncTask(username).executeTask();
                }

            }
        });

        // 是否展示Padbot条约
        mPadbotUserAgreementLayout = (LinearLayout) findViewById(R.id.layout_padbot_user_agreement);
        // 如果不是中文环境则不展示
        if (!LocalUtils.isCurrentLanguageChinese()) {
        	// GONE also removes the layout's space, so the agreement line disappears entirely
        	// outside Chinese.
        	mPadbotUserAgreementLayout.setVisibility(View.GONE);
        }
        padbotUserAgreementTextView = (TextView) findViewById(R.id.tv_padbot_user_agreement);
        // setFlags replaces every paint flag, including anti-aliasing, which is why the next line
        // turns it back on.
        padbotUserAgreementTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        padbotUserAgreementTextView.getPaint().setAntiAlias(true);
        padbotUserAgreementTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent androidFailureIntent = new Intent(PHRegisterActivity.this, PHUserAgreementActivity.class);
                // With NO_HISTORY the agreement screen leaves no back-stack entry once the user
                // navigates away; this screen stays beneath it.
                androidFailureIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(androidFailureIntent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });

        registerPasswordEditText = (EditText) findViewById(R.id.register_password_edit_text);
        registerPasswordEditText.getBackground().setAlpha(30);
        // 密码框使用默认字体
        registerPasswordEditText.setTypeface(Typeface.DEFAULT);

        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.register_navigation_bar);
        navigationBar.setRightBarButton(getString(R.string.common_finish_button));
        navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
        navigationBar.setBarTitle(getString(R.string.login_register_title_register));
        navigationBar.setNavigationBarListener(new NavigationBar.NavigationBarListener() {

            @Override
            public void OnNavigationButtonClick(int leftOrRight) {
                // 0表示左侧按钮被点击，1表示右侧按钮被点击
                if (leftOrRight == 0) {
                    // The back button opens the login screen as a new activity rather than
                    // finishing this one; NO_HISTORY keeps the login screen out of the stack once
                    // it is left.
                    Intent loginActivityIntent = new Intent();
                    loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    loginActivityIntent.setClass(PHRegisterActivity.this, PHLoginActivity.class);
                    startActivity(loginActivityIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                } else {
                    final String email = (registerEmailEditText.getText().toString()).replaceAll(" ", "");
                    final String username = (registerUserNameEditText.getText().toString()).replaceAll(" ", "");
                    final String password = (registerPasswordEditText.getText().toString()).replaceAll(" ", "");
                    if (StringUtils.isEmpty(email)) {
                        // 邮箱不能为空,请输入您的邮箱
                        ToastUtils.show(getApplicationContext(), R.string.login_register_message_please_enter_your_email);
                        return;
                    }
                    if (!isEmailFormatValid(email)) {
                        ToastUtils.show(getApplicationContext(), R.string.login_register_message_email_format_incorrect);
                        return;
                    }

                    // Checks run in the order email, email format, user-name length, user-name
                    // format, then password. Each failure toasts and returns, so only the first
                    // problem is reported.
                    if (StringUtils.isEmpty(username) || !isUsernameLengthValid(username)) {
                        ToastUtils.show(getApplicationContext(), R.string.login_register_message_please_enter_username);
                        return;
                    }

                    if (!isUsernameFormatValid(username)) {
                        ToastUtils.show(getApplicationContext(), R.string.login_register_message_username_format_contain);
                        return;
                    }

                    // The password only has a length rule of 6 to 16 characters and no character
                    // rules, so "abc12" (5 characters) is rejected.
                    if (StringUtils.isEmpty(password) || !isPasswordLengthValid(password)) {
                        // 密码不能为空,请输入您的密码
                        ToastUtils.show(getApplicationContext(), R.string.login_register_message_please_enter_password);
                        return;
                    }

                    // Shown before the task starts; RegisterAsyncTask.onPostExecute dismisses it
                    // again.
                    waitingDialog.show();
                    new RegisterAsyncTask(email, username, password).executeTask();
                }
            }
        });
    }



    /**
     * 与服务器进行通信的异步Task,验证Email
     *
     */
    private class ValidateEmailAsyncTask extends BaseAsyncTask<Void> {
        private String email;

        public ValidateEmailAsyncTask(String email) {
            this.email = email;
        }

        @Override
        protected BaseResult doInBackground(Void... args) {
            // Takes the address exactly as captured at focus loss, not stripped of spaces.
            return UserService.getInstance().validateEmail(this.email);
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            // Delegates to BaseAsyncTask's three-argument onPostExecute, passing this activity as
            // the context.
            super.onPostExecute(baseResult, PHRegisterActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult baseResult) {
            HandleResult handleResult = (HandleResult)baseResult;
            // Any code other than 10000 is reported as the email being taken, whatever the
            // failure; 10000 produces no feedback at all.
            if (handleResult.getMessageCode() != 10000) {
                // 该邮箱已被注册
                ToastUtils.show(getApplicationContext(), R.string.messagecode_this_email_has_already_been_used);
                return;
            }
        }
        
    }

    /**
     * 与服务器进行通信的异步Task,验证Username
     *
     */
    private class ValidateUsernameAsyncTask extends BaseAsyncTask<Void> {
        private String username;

        public ValidateUsernameAsyncTask(String username) {
            this.username = username;
        }

        @Override
        protected BaseResult doInBackground(Void... args) {
            return UserService.getInstance().validateUsername(this.username);
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            super.onPostExecute(baseResult, PHRegisterActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult baseResult) {
            HandleResult handleResult = (HandleResult)baseResult;
            // As with email, every code except 10000 is reported as the name being taken.
            if (handleResult.getMessageCode() != 10000) {
                // 该用户名已被注册
                ToastUtils.show(getApplicationContext(), R.string.messagecode_this_user_name_has_already_been_used);
                return;
            }
        }
        
    }

    /**
     * 与服务器进行通信的异步Task,注册
     *
     */
    private class RegisterAsyncTask extends BaseAsyncTask<Void> {
        private String email;
        private String username;
        private String password;

        public RegisterAsyncTask(String email, String username, String password) {
            this.email = email;
            this.username = username;
            this.password = password;
        }

        @Override
        protected BaseResult doInBackground(Void... args) {
            String registerApp = PadBotPhoneConstants.REGISTER_APP;
            // The argument order is app, username, password, email, which differs from this task's
            // constructor order of email, username, password.
            return UserService.getInstance().register(registerApp, this.username, this.password, this.email);
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            // The dialog closes before base handling, so it comes down whatever the result; the
            // null-result override below also closes it, behind a null guard.
            waitingDialog.dismiss();
            super.onPostExecute(baseResult, PHRegisterActivity.this, true);
        }
        
        @Override
        public void handleNullResult() {
            super.handleNullResult();
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
        }

        @Override
        protected void handlePostExecute(BaseResult baseResult) {
            HandleResult handleResult = (HandleResult)baseResult;

            // Code 10000 clears the fields, and the dialog is shown again because onPostExecute
            // has just dismissed it. Code 20006 maps to the name-taken toast, 20002 to the
            // email-taken toast, and any other code to a generic failure toast.
            if (handleResult.getMessageCode() == 10000) {
                registerEmailEditText.setText(null);
                registerUserNameEditText.setText(null);
                registerPasswordEditText.setText(null);
                // 注册成功后自动登录
                waitingDialog.show();
                // Logs in with the space-stripped username and password kept in this task, since
                // the fields have just been emptied.
                new LoginAsyncTask(this.username, this.password).executeTask();
            } else if (handleResult.getMessageCode() == 20006) {
                // 该用户名已被注册
                ToastUtils.show(getApplicationContext(), R.string.messagecode_this_user_name_has_already_been_used);
            } else if (handleResult.getMessageCode() == 20002) {
                // 该邮箱已被注册
                ToastUtils.show(getApplicationContext(), R.string.messagecode_this_email_has_already_been_used);
            } else {
                // 注册失败
                ToastUtils.show(getApplicationContext(), R.string.messagecode_registration_failed);
            }
        }
    }

    /**
     * 判断是否符合Email格式
     *
     * @param email 需很判断的Email
     * @return 符合返回true,否则返回false
     */
    private boolean isEmailFormatValid(String email) {
        Pattern emailPattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
        if (emailPattern.matcher(email).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断用户名格式是否合法
     *
     * @param username 用户名
     * @return 符合返回true,否则返回false
     */
    private boolean isUsernameFormatValid(String username) {
        // Built from the constants as "[0-9a-zA-Z_]{4,18}", so this check also enforces length:
        // "user_01" passes and "user.01" fails.
        String usernameRegex = "[0-9a-zA-Z_]" + "{" + USERNAME_MIN_LENGTH + "," + USERNAME_MAX_LENGTH + "}";
        Pattern emailPattern = Pattern.compile(usernameRegex);
        if (emailPattern.matcher(username).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断用户名长度是否合法
     *
     * @param username 用户名
     * @return 符合返回true,否则返回false
     */
    private boolean isUsernameLengthValid(String username) {
        // Length is measured on the string returned by StringUtils.getTrimedString; with bounds 4
        // and 18, "abc" (3) and any 19-character name return false.
        username = StringUtils.getTrimedString(username);
        if (StringUtils.isEmpty(username) || username.length() < USERNAME_MIN_LENGTH
                || username.length() > USERNAME_MAX_LENGTH) {
            return false;
        }
        return true;
    }

    /**
     * 判断密码长度是否合法
     *
     * @param password 密码
     * @return 符合返回true,否则返回false
     */
    private boolean isPasswordLengthValid(String password) {
        // With bounds 6 and 16 on the string from StringUtils.getTrimedString, "12345" returns
        // false and "123456" returns true.
        password = StringUtils.getTrimedString(password);
        if (StringUtils.isEmpty(password) || password.length() < PASSWORD_MIN_LENGTH
                || password.length() > PASSWORD_MAX_LENGTH) {
            return false;
        }
        return true;
    }

    /**
     * 设置本Activity中所有View
     */
    private void setLayoutParams() {
        // All sizing goes through PHLoginBaseActivity helpers keyed by view ID, so these IDs have
        // to match those in activity_login_register.
        setupLinearLayoutParams(R.id.register_navigation_bar, 112, 0);
        setupLinearLayoutParams(R.id.register_email_edit_text, 96, 0);
        setupLinearLayoutParams(R.id.register_user_name_edit_text, 96, 0);
        setupLinearLayoutParams(R.id.register_password_edit_text, 96, 0);
        setupLinearLayoutMargin(R.id.register_divider_line_one, 0, 15, 0, 0);
        setupLinearLayoutMargin(R.id.register_divider_line_two, 0, 15, 0, 0);
        setupViewPadding(R.id.register_email_edit_text, 32, 0, 32, 0);
        setupViewPadding(R.id.register_user_name_edit_text, 32, 0, 32, 0);
        setupViewPadding(R.id.register_password_edit_text, 32, 0, 32, 0);
        setupEditTextFontSize(R.id.register_email_edit_text, 0);
        setupEditTextFontSize(R.id.register_user_name_edit_text, 0);
        setupEditTextFontSize(R.id.register_password_edit_text, 0);
        setupTextViewFontSize(R.id.tv_padbot_user_agreement_prefix, 12);
        setupTextViewFontSize(R.id.tv_padbot_user_agreement, 12);
    }
}

/*
 * Lets a user request a password reset by email address. The right navigation button checks only
 * that the field is not empty, then shows a waiting dialog created on first use and runs
 * ResetPasswordAsyncTask, which sends the address through UserService. Message code 10000 closes
 * the screen with a slide-back animation, and any other code shows a failure toast. The left
 * button simply finishes the activity.
 */
package cn.zenrerio.padbotphone.login;

import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.WaitingDialog;

import com.zenrerio.module.padbot.R;

public class PHResetPasswordActivity extends PHActivity {
    
    /** 登陆邮箱 */
    private EditText resetPasswordEmailEditText;
    
    /** 进度条 */
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_login_reset_password);
        setLayoutParams();
        
        resetPasswordEmailEditText = (EditText) findViewById(R.id.reset_password_email_edit_text);
        // Alpha 30 out of 255 leaves the field background mostly transparent.
        resetPasswordEmailEditText.getBackground().setAlpha(30);

        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.reset_password_navigation_bar);
        navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
        navigationBar.setRightBarButton(getString(R.string.common_finish_button));
        navigationBar.setBarTitle(getString(R.string.login_reset_title_reset_password));
        navigationBar.setNavigationBarListener(new NavigationBar.NavigationBarListener() {

            @Override
            public void OnNavigationButtonClick(int leftOrRight) {
                // 0表示左侧按钮被点击，1表示右侧按钮被点击
                if (leftOrRight == 0) {
                    // Unlike the register screen, back finishes this activity and returns to
                    // whatever started it.
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                } else {
                    // The address is sent as typed: it is not trimmed, stripped of spaces or
                    // format-checked, and only emptiness blocks it.
                    final String email = resetPasswordEmailEditText.getText().toString();
                    if (StringUtils.isEmpty(email)) {
                        // 邮箱不能为空,请输入您的邮箱地址
                        ToastUtils.show(getApplicationContext(), R.string.login_reset_message_email);
                        return;
                    }

                    // The dialog stays null until the first submit and is then reused, which is
                    // why the task callbacks guard against null.
                    if (waitingDialog == null) {
                        waitingDialog = new WaitingDialog(PHResetPasswordActivity.this);
                    }
                    waitingDialog.show();
                    new ResetPasswordAsyncTask(email).executeTask();
                }
            }
        });
    }

    /**
     * 与服务器进行通信的异步Task
     *
     */
    private class ResetPasswordAsyncTask extends BaseAsyncTask<Void> {

        private String email;

        public ResetPasswordAsyncTask(String email) {
            this.email = email;
        }

        @Override
        protected BaseResult doInBackground(Void... args) {
            return UserService.getInstance().resetPasswordToServer(this.email);
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            // Closed before base handling, so the dialog never stays up after a result arrives.
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }

            super.onPostExecute(baseResult, PHResetPasswordActivity.this, true);
        }
        
        @Override
        public void handleNullResult() {
            // The null-result path closes the dialog as well, so a missing server reply does not
            // leave it showing.
            super.handleNullResult();
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
        }

        @Override
        protected void handlePostExecute(BaseResult baseResult) {
            HandleResult handleResult = (HandleResult)baseResult;

            // On 10000 the screen closes; any other code keeps it open with a toast so the user
            // can retry.
            if (handleResult.getMessageCode() == 10000) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            } else {
                // 找回密码失败,请重试
                ToastUtils.show(getApplicationContext(), R.string.login_reset_message_to_reset_the_password_failure);
            }
        }
    }
    
    /**
     * 设置本Activity中所有View
     */
    private void setLayoutParams() {
        // Sizing goes through PHActivity helpers keyed by view ID, so these IDs have to exist in
        // activity_login_reset_password.
        setupLinearLayoutParams(R.id.reset_password_navigation_bar, 112, 0);
        setupLinearLayoutParams(R.id.reset_password_email_edit_text, 96, 0);
        setupLinearLayoutMargin(R.id.reset_password_divider_line_one, 0, 15, 0, 0);
        setupViewPadding(R.id.reset_password_email_edit_text, 32, 0, 32, 0);
        setupEditTextFontSize(R.id.reset_password_email_edit_text, 16);
    }
}

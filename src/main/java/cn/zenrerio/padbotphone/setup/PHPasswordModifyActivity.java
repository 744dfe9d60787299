/*
 * Lets the signed-in user change their password by entering the current password, a new one and a
 * confirmation. Each field caps its own length while the user types, and warns on losing focus if
 * non-empty text is outside 6 to 16 characters. The submit button first runs validatePassword,
 * which checks the three fields in order and stops at the first error. It then needs a cached user
 * with a username before a background task sends the change through UserService. A waiting dialog
 * covers the request, and only a success code from the server closes the screen.
 */
package cn.zenrerio.padbotphone.setup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.WaitingDialog;

import com.zenrerio.module.padbot.R;

public class PHPasswordModifyActivity extends PHActivity {

    /**
     * Inclusive length bounds, used by the typing watchers and validatePassword. The focus
     * listeners repeat 6 and 16 as literals, so a change has to be made in both places.
     */
    private static final int MAX_LENGTH = 16;
    private static final int MIN_LENGTH = 6;

    private NavigationBar navigationBar;
    /**
     * Assigned in onCreate; the submit handler and validatePassword read them only at click time.
     */
    private EditText oldPasswordEditText, newPasswordEditText, confirmPasswordEditText;
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setup_password_modify);

        this.navigationBar = (NavigationBar) findViewById(R.id.password_modify_navigation_bar_id);
        this.navigationBar.setBarTitle(getString(R.string.setup_passwordmodify_title_password));
        this.navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
        this.navigationBar.setRightBarButton(getString(R.string.common_submit));

        NavigationBar.NavigationBarListener navigationBarListener = new NavigationBar.NavigationBarListener() {

            @Override
            public void OnNavigationButtonClick(int which) {

                // 0: left (back) button, 1: right (submit) button
                if (which == 0) {

                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

                } else if (which == 1) {

                    // Switches the window's soft-input mode to always hidden, rather than calling
                    // InputMethodManager directly.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // The raw text read here is what gets submitted. validatePassword checks
                    // separate copies passed through StringUtils.getTrimedString.
                    String currentPassword = oldPasswordEditText.getText().toString();
                    // The value sent as the new password comes from the confirm field.
                    // validatePassword only passes when the processed new and confirm values are
                    // equal.
                    String newPassword = confirmPasswordEditText.getText().toString();

                    // check password
                    if (!validatePassword()) {

                        // if password inputted is invalid, halt to continue
                        return;
                    }

                    // check current user
                    UserVo currentUser = DataContainer.getDataContainer().getCurrentUserVo();
                    // The request needs a username to name the account. Without one, a failure
                    // toast is shown, no dialog appears and nothing is sent.
                    if (currentUser == null || !StringUtils.isNotEmpty(currentUser.getUsername())) {
                        ToastUtils.show(PHPasswordModifyActivity.this, R.string.common_submit_failed);
                        return;
                    }

                    // submit password to server
                    PHPasswordModifyActivity.this.waitingDialog.show();
                    // The task gets the values captured above. The dialog shown just before is
                    // dismissed when the task reports back.
                    new SubmitPasswordAsyncTask(currentUser.getUsername(), currentPassword, newPassword).executeTask();
                }
            }
        };
        this.navigationBar.setNavigationBarListener(navigationBarListener);

        // current password edit text
        this.oldPasswordEditText = (EditText) findViewById(R.id.old_password_edittext_id);
        // setAlpha takes 0–255, so 30 leaves the field background about 12% opaque; the other two
        // fields use the same value.
        this.oldPasswordEditText.getBackground().setAlpha(30);
        // Caps this field at MAX_LENGTH. onTextChanged stores the latest text in temp, and
        // afterTextChanged runs after it for the same edit. If that text is longer than 16,
        // afterTextChanged deletes from one before the selection start up to the selection end.
        // For a single keystroke with no selection, that removes just the typed character. For
        // example, a 17th character typed with the cursor after position 5 leaves the cursor at 6,
        // so delete(5, 6) removes it and the length returns to 16.
        this.oldPasswordEditText.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The selection is read after the edit, so for a typed character the cursor sits
                // just past it.
                selectionStart = PHPasswordModifyActivity.this.oldPasswordEditText.getSelectionStart();
                selectionEnd = PHPasswordModifyActivity.this.oldPasswordEditText.getSelectionEnd();
                if (temp.length() > MAX_LENGTH) {

                    s.delete(selectionStart - 1, selectionEnd);
                    int selectTemp = selectionStart;
                    PHPasswordModifyActivity.this.oldPasswordEditText.setText(s);
                    PHPasswordModifyActivity.this.oldPasswordEditText.setSelection(selectTemp);
                }
            }
        });

        // new password edit text
        this.newPasswordEditText = (EditText) findViewById(R.id.new_password_edittext_id);
        this.newPasswordEditText.getBackground().setAlpha(30);
        // Applies the same MAX_LENGTH cap to the new-password field.
        this.newPasswordEditText.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                selectionStart = PHPasswordModifyActivity.this.newPasswordEditText.getSelectionStart();
                selectionEnd = PHPasswordModifyActivity.this.newPasswordEditText.getSelectionEnd();
                if (temp.length() > MAX_LENGTH) {

                    s.delete(selectionStart - 1, selectionEnd);
                    int selectTemp = selectionStart;
                    PHPasswordModifyActivity.this.newPasswordEditText.setText(s);
                    PHPasswordModifyActivity.this.newPasswordEditText.setSelection(selectTemp);
                }
            }
        });

        // confirm password edit text
        this.confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_edittext_id);
        this.confirmPasswordEditText.getBackground().setAlpha(30);
        // Applies the same MAX_LENGTH cap to the confirm field.
        this.confirmPasswordEditText.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                selectionStart = PHPasswordModifyActivity.this.confirmPasswordEditText.getSelectionStart();
                selectionEnd = PHPasswordModifyActivity.this.confirmPasswordEditText.getSelectionEnd();
                if (temp.length() > MAX_LENGTH) {

                    s.delete(selectionStart - 1, selectionEnd);
                    int selectTemp = selectionStart;
                    PHPasswordModifyActivity.this.confirmPasswordEditText.setText(s);
                    PHPasswordModifyActivity.this.confirmPasswordEditText.setSelection(selectTemp);
                }
            }
        });

        // validate current password
        this.oldPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    String currentPassword = PHPasswordModifyActivity.this.oldPasswordEditText.getText().toString();

                    // check content
                    if (StringUtils.isEmpty(currentPassword)) {
                        return;
                    }

                    if (currentPassword.length() < 6 || currentPassword.length() > 16) {
                        ToastUtils.show(PHPasswordModifyActivity.this, R.string.login_register_message_please_enter_password);
                    }
                }
            }
        });

        // validate new password
        this.newPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    String newPassword = PHPasswordModifyActivity.this.newPasswordEditText.getText().toString();

                    // check content
                    if (StringUtils.isEmpty(newPassword)) {
                        return;
                    }

                    if (newPassword.length() < 6 || newPassword.length() > 16) {
                        ToastUtils.show(PHPasswordModifyActivity.this, R.string.login_register_message_please_enter_password);
                    }
                }
            }
        });

        // validate confirm password
        this.confirmPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    String confirmPassword = PHPasswordModifyActivity.this.confirmPasswordEditText.getText().toString();

                    // check content
                    if (StringUtils.isEmpty(confirmPassword)) {
                        return;
                    }

                    if (confirmPassword.length() < 6 || confirmPassword.length() > 16) {
                        ToastUtils.show(PHPasswordModifyActivity.this, R.string.login_register_message_please_enter_password);
                    }
                }
            }
        });

        // Created after the listeners are registered; it is first used when submit is clicked.
        this.waitingDialog = new WaitingDialog(this);

        setupLinearLayoutParams(R.id.password_modify_navigation_bar_id, 112, 0);
        setupLinearLayoutParams(R.id.old_password_edittext_id, 96, 0);
        setupLinearLayoutParams(R.id.new_password_edittext_id, 96, 0);
        setupLinearLayoutParams(R.id.confirm_password_edittext_id, 96, 0);
        setupEditTextFontSize(R.id.old_password_edittext_id, 16);
        setupEditTextFontSize(R.id.new_password_edittext_id, 16);
        setupEditTextFontSize(R.id.confirm_password_edittext_id, 16);
        setupLinearLayoutMargin(R.id.password_modify_divider_line_one, 0, 15, 0, 0);
        setupLinearLayoutMargin(R.id.password_modify_divider_line_two, 0, 15, 0, 0);
        setupViewPadding(R.id.old_password_edittext_id, 32, 0, 32, 0);
        setupViewPadding(R.id.new_password_edittext_id, 32, 0, 32, 0);
        setupViewPadding(R.id.confirm_password_edittext_id, 32, 0, 32, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.phpassword_modify, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    /**
     * Checks the current, new and confirm fields in that order. Each is checked first for
     * emptiness, then for a length from MIN_LENGTH to MAX_LENGTH, and finally new must equal
     * confirm. The first failure shows exactly one toast and returns false, so later fields are
     * not reported. All checks run on the values after StringUtils.getTrimedString, not on the raw
     * text that is submitted.
     */
    private boolean validatePassword() {

        String currentPassword = oldPasswordEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        currentPassword = StringUtils.getTrimedString(currentPassword);
        newPassword = StringUtils.getTrimedString(newPassword);
        confirmPassword = StringUtils.getTrimedString(confirmPassword);

        // 旧密码
        if (StringUtils.isEmpty(currentPassword)) {
            ToastUtils.show(this, R.string.login_login_placeholder_password);
            return false;
        }

        // For example, a 3-character value is below 6 and shows the current-password error, while
        // lengths of exactly 6 and 16 pass.
        if (currentPassword.length() < MIN_LENGTH || currentPassword.length() > MAX_LENGTH) {
            ToastUtils.show(this, R.string.setup_passwordmodify_message_current_password_error);
            return false;
        }

        // 新密码
        if (StringUtils.isEmpty(newPassword)) {
            ToastUtils.show(this, R.string.login_login_placeholder_password);
            return false;
        }

        if (newPassword.length() < MIN_LENGTH || newPassword.length() > MAX_LENGTH) {
            ToastUtils.show(this, R.string.setup_passwordmodify_message_new_password_format_error);
            return false;
        }

        // 确认密码
        if (StringUtils.isEmpty(confirmPassword)) {
            ToastUtils.show(this, R.string.login_login_placeholder_password);
            return false;
        }

        // A confirmation of the wrong length shows the same toast as the mismatch check below.
        if (confirmPassword.length() < MIN_LENGTH || confirmPassword.length() > MAX_LENGTH) {
            ToastUtils.show(this, R.string.setup_passwordmodify_message_confirm_password_error);
            return false;
        }

        // For example, "abcdef" and "abcdeg" both pass the length checks and fail here.
        if (!newPassword.equals(confirmPassword)) {
            ToastUtils.show(this, R.string.setup_passwordmodify_message_confirm_password_error);
            return false;
        }

        return true;
    }

    /**
     * Carries the username and both passwords captured at submit time.
     */
    private class SubmitPasswordAsyncTask extends BaseAsyncTask<Void> {

        private String username;
        private String oldPassword;
        private String newPassword;

        public SubmitPasswordAsyncTask(String username, String oldPassword, String newPassword) {

            this.username = username;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        protected BaseResult doInBackground(Void... params) {

            // Runs off the UI thread, and its result is passed on to onPostExecute.
            return UserService.getInstance().updateUserPasswordToServer(username, oldPassword, newPassword);
        }

        @Override
        protected void onPostExecute(BaseResult result) {

            // The dialog is dismissed before delegating to the base class, so it closes whichever
            // handler the result is routed to.
            PHPasswordModifyActivity.this.waitingDialog.dismiss();
            super.onPostExecute(result, PHPasswordModifyActivity.this, true);
        }

        @Override
        public void handleNullResult() {

            super.handleNullResult();

            // Closes the dialog on this path too, and skips the call if the dialog was never
            // created.
            if (PHPasswordModifyActivity.this.waitingDialog != null) {
                PHPasswordModifyActivity.this.waitingDialog.dismiss();
            }
        }

        @Override
        protected void handlePostExecute(BaseResult result) {

            // Assumes the service returns a HandleResult; any other BaseResult subtype would fail
            // this cast.
            HandleResult handleResult = (HandleResult) result;

            // Only message code 10000 counts as success. No cached user data is changed on this
            // path, and any other code keeps the screen open.
            if ((10000 == handleResult.getMessageCode())) {

                // submit success
                ToastUtils.show(PHPasswordModifyActivity.this, R.string.common_submit_success);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

            } else {

                // submit failure
                ToastUtils.show(PHPasswordModifyActivity.this, R.string.common_submit_failed);
            }
        }
    }
}

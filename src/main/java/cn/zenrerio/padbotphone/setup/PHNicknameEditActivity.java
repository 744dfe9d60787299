/*
 * Lets the signed-in user change their nickname. The screen is prefilled from the cached user in
 * DataContainer. The navigation bar's submit button sends the typed text to the server through
 * UserService on a background task. A waiting dialog stays up from submission until the task
 * reports back. Only a success message code updates the cached UserVo's nickname and closes the
 * screen; any other code shows a failure toast and keeps the user on the page.
 */
package cn.zenrerio.padbotphone.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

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

public class PHNicknameEditActivity extends PHActivity {

    private NavigationBar navigationBar;
    private EditText nicknameEditText;
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setup_nickname_edit);

        RelativeLayout rlt = (RelativeLayout) findViewById(R.id.nickname_edit_background_layout_id);
        // setAlpha takes 0–255, so 30 leaves the layout's background drawable about 12% opaque.
        rlt.getBackground().setAlpha(30);

        this.navigationBar = (NavigationBar) findViewById(R.id.nickname_edit_navigation_bar_id);
        this.navigationBar.setBarTitle(getString(R.string.setup_nicknameedit_title_update_nickname));
        this.navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
        this.navigationBar.setRightBarButton(getString(R.string.common_submit));

        // The listener reads nicknameEditText and waitingDialog only when a button is clicked.
        // Assigning them further down in onCreate therefore still happens before any click can
        // arrive.
        NavigationBar.NavigationBarListener navigationBarListener = new NavigationBar.NavigationBarListener() {

            @Override
            public void OnNavigationButtonClick(int which) {

                // 0: left (back) button, 1: right (submit) button
                if (which == 0) {

                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

                } else if (which == 1) {

                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nicknameEditText.getWindowToken(), 0);

                    // The text is submitted as typed, and this screen does no trimming, emptiness
                    // or length check on it.
                    String currentNickname = nicknameEditText.getText().toString();

                    UserVo currentUser = DataContainer.getDataContainer().getCurrentUserVo();
                    // The request needs a username to name the account. With no cached user, or an
                    // empty username, nothing is sent and no dialog is shown.
                    if (currentUser == null || !StringUtils.isNotEmpty(currentUser.getUsername())) {
                        ToastUtils.show(PHNicknameEditActivity.this, R.string.common_submit_failed);
                        return;
                    }

                    // The dialog is shown before the task starts; the task's onPostExecute or
                    // handleNullResult dismisses it.
                    PHNicknameEditActivity.this.waitingDialog.show();
                    new SubmitNicknameAsyncTask(currentUser.getUsername(), currentNickname).executeTask();
                }
            }
        };
        this.navigationBar.setNavigationBarListener(navigationBarListener);

        this.nicknameEditText = (EditText) findViewById(R.id.nickname_edittext_id);

        this.waitingDialog = new WaitingDialog(this);

        setupLinearLayoutParams(R.id.nickname_edit_navigation_bar_id, 112, 0);
        setupLinearLayoutParams(R.id.nickname_edit_background_layout_id, 96, 0);
        setupEditTextFontSize(R.id.nickname_edittext_id, 16);
        setupViewPadding(R.id.nickname_edittext_id, 32, 0, 32, 0);
        setupLinearLayoutMargin(R.id.nickname_edit_background_layout_id, 0, 15, 0, 0);
    }

    @Override
    protected void onStart() {

        super.onStart();

        // onStart runs each time the activity becomes visible again, so any unsaved edit is
        // replaced by the cached nickname on every restart. A missing or empty nickname leaves the
        // field as it is.
        UserVo currentUser = DataContainer.getDataContainer().getCurrentUserVo();
        if (currentUser != null && StringUtils.isNotEmpty(currentUser.getNickname())) {
            this.nicknameEditText.setText(currentUser.getNickname());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.phnickname_edit, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    /**
     * Holds the username and nickname captured at submit time, so edits made to the field while
     * the request runs don't change what is sent.
     */
    private class SubmitNicknameAsyncTask extends BaseAsyncTask<Void> {

        private String username;
        private String nickname;

        public SubmitNicknameAsyncTask(String username, String nickname) {

            this.username = username;
            this.nickname = nickname;
        }

        @Override
        protected BaseResult doInBackground(Void... params) {

            // Runs off the UI thread, and its result is passed on to onPostExecute.
            return UserService.getInstance().updateUserNicknameToServer(username, nickname);
        }

        @Override
        protected void onPostExecute(BaseResult result) {

            // The dialog is dismissed before delegating to the base class, so it closes whichever
            // handler the result is routed to.
            PHNicknameEditActivity.this.waitingDialog.dismiss();
            super.onPostExecute(result, PHNicknameEditActivity.this, true);
        }

        @Override
        public void handleNullResult() {

            super.handleNullResult();

            // Closes the dialog on this path too, and skips the call if the dialog was never
            // created.
            if (PHNicknameEditActivity.this.waitingDialog != null) {
                PHNicknameEditActivity.this.waitingDialog.dismiss();
            }
        }

        @Override
        protected void handlePostExecute(BaseResult result) {

            // Assumes the service returns a HandleResult; any other BaseResult subtype would fail
            // this cast.
            HandleResult handleResult = (HandleResult) result;

            // Only message code 10000 counts as success. With any other code the cached user keeps
            // its old nickname and the screen stays open.
            if ((10000 == handleResult.getMessageCode())) {

                // submit success
                DataContainer.getDataContainer().getCurrentUserVo().setNickname(nickname);
                // The cached UserVo has already been updated, so reopening this screen prefills
                // the new nickname in onStart without asking the server.
                ToastUtils.show(PHNicknameEditActivity.this, R.string.common_submit_success);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

            } else {

                // submit failure
                ToastUtils.show(PHNicknameEditActivity.this, R.string.common_submit_failed);
            }
        }
    }
}

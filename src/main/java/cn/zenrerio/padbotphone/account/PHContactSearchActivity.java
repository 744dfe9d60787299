/*
 * Lets the user type an account name, looks it up on the server, and opens PHContactInfoActivity
 * for a found user who is not already a friend. A search starts from the button or from the
 * keyboard's search, done, send or go action, and both paths run searchContact. searchContact
 * shows a shared waiting dialog and starts LoadUserInfoAsyncTask. When the task finishes, the
 * dialog is dismissed and the found UserVo is passed to the info screen under the "contactVo"
 * extra, or a toast explains why it was not.
 */
package cn.zenrerio.padbotphone.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.domain.UserVoResult;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.WaitingDialog;

import com.zenrerio.module.padbot.R;

public class PHContactSearchActivity extends PHActivity {

	private EditText searchContactEditText;
	private ImageButton searchContactImageButton;
	/**
	 * Created on the first search and reused by later ones, so each result handler can dismiss the
	 * same dialog.
	 */
	private WaitingDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_contact_search);
		
		setLayoutParams();

		searchContactEditText = (EditText) this.findViewById(R.id.search_contact_edit_view);

		NavigationBar nav = (NavigationBar) this.findViewById(R.id.contact_search_navigation_bar);
		nav.setBarTitle(this.getString(R.string.account_contactsearch_title_contact_search));
		nav.setLeftBarImageButton(R.drawable.icon_navbar_back);		
		nav.setBackgroundColor(this.getResources().getColor(cn.zenrerio.padbotlib.R.color.nav_color));

		nav.setNavigationBarListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finish();
					overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				}
			}
		});

		searchContactImageButton = (ImageButton) this
				.findViewById(R.id.search_contact_image_button);
		searchContactImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchContact();
			}
		});
		
		searchContactEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent event) {
				// All four keyboard actions count as "search", so the search works whichever
				// action key the keyboard offers.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE|| actionId == EditorInfo.IME_ACTION_SEND|| actionId == EditorInfo.IME_ACTION_GO) {
					InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden only when the input method is active, before the
					// search starts.
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);//强制隐藏键盘  
					}
					searchContact();
					// Returning true consumes the action; any other action returns false and keeps
					// the default behaviour.
					return true;
				}
				return false;
			}
		});
	}
	
	private void searchContact(){
		searchContactEditText = (EditText) this.findViewById(R.id.search_contact_edit_view);
		// The text is used exactly as typed, with no trimming, so " bob" is looked up as a
		// different name from "bob".
		String contactUsername = searchContactEditText.getText().toString();
		if(waitingDialog == null){
			waitingDialog = new WaitingDialog(PHContactSearchActivity.this);
		}
		waitingDialog.show();
		// The signed-in username is read at click time and passed into the task together with the
		// search text.
		String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
		LoadUserInfoAsyncTask loadUserInfoAsyncTask  = new LoadUserInfoAsyncTask(currentUsername,contactUsername);
		loadUserInfoAsyncTask.executeTask();
	}
	
	private class LoadUserInfoAsyncTask extends BaseAsyncTask<Void> {  
		private String currentUsername;
		private String contactUsername;
		
		/**
		 * Both names are captured when the task is built, so later edits to the text field do not
		 * affect a search already running.
		 */
		public LoadUserInfoAsyncTask(String currentUsername,String contactUsername){
			this.currentUsername = currentUsername;
			this.contactUsername = contactUsername;
		}
        @Override  
        protected BaseResult doInBackground(Void... param) {  
        	// An empty search text or an empty signed-in username returns null and skips the
        	// server call.
        	if(StringUtils.isNotEmpty(currentUsername) && StringUtils.isNotEmpty(contactUsername)){
            	 UserService userService = UserService.getInstance();
         		 return userService.getUserInfoFromServer(currentUsername, contactUsername);
			}else{
				return null;
			}
        } 
        
        @Override
        protected void onPostExecute(BaseResult result) {
        	// The dialog is dismissed before the shared handling runs, so it closes whatever the
        	// result is.
        	if(waitingDialog != null){
        		waitingDialog.dismiss();
        	}
        	super.onPostExecute(result, PHContactSearchActivity.this, true);
        }
		
		@Override
		public void handleNullResult() {
			super.handleNullResult();
			if(waitingDialog != null){
        		waitingDialog.dismiss();
        	}
		}
		
		@Override
		protected void handlePostExecute(BaseResult result) {
			UserVoResult userVoResult = (UserVoResult)result;
			UserVo userVo = userVoResult.getUserVo();
			// A user counts as found only when the returned UserVo has a non-empty username;
			// otherwise the "unable to find" toast is shown.
			if(userVo != null && StringUtils.isNotEmpty(userVo.getUsername())){
				List<UserVo> friendList = DataContainer.getDataContainer().getFriendList();
				for(UserVo friendVo : friendList){
					// The typed name, not the returned username, is compared with the friend list.
					// If "bob" is typed and "bob" is already a friend, a toast is shown and no
					// screen opens.
					if(contactUsername.equals(friendVo.getUsername())){
						ToastUtils.show(getApplicationContext(), R.string.account_message_this_contact_is_already_your_friend);
						return;
					}
				}
				Intent intent = new Intent();
				intent.setClass(PHContactSearchActivity.this, PHContactInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("contactVo", userVo);
				intent.putExtras(bundle);
				// Opened with request code 0, followed by a slide-in-from-right animation.
				startActivityForResult(intent, 0);	
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}else{
				ToastUtils.show(PHContactSearchActivity.this, R.string.account_contactsearch_message_unable_to_find_a_user);
			}
		}
    }

	/**
	 * Passes fixed sizes, margins and font sizes to the PHActivity helpers, using linear or
	 * relative helpers to match each view's parent layout.
	 */
	private void setLayoutParams() {
		setupLinearLayoutParams(R.id.contact_search_navigation_bar, 112, 0);
		setupLinearLayoutParams(R.id.search_friend_layout, 96, 0);
		setupLinearLayoutParams(R.id.search_contact_image_view, 226, 194);

		setupRelativeLayoutParams(R.id.search_contact_edit_view, 64, 0);
		setupRelativeLayoutParams(R.id.search_contact_image_button, 25, 25);

		setupLinearLayoutMargin(R.id.search_friend_edit_layout, 32, 0, 32,0);
		setupRelativeLayoutMargin(R.id.search_contact_image_button, 32, 0, 16, 0);
		setupLinearLayoutMargin(R.id.search_contact_text_view, 32,0, 32, 0);

		setupTextViewFontSize(R.id.search_contact_edit_view,14);
		setupTextViewFontSize(R.id.search_contact_text_view,16);
	}
}

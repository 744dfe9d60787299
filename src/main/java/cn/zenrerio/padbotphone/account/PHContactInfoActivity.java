/*
 * Shows one contact's profile, taken from the UserVo passed in the launching Intent under
 * "contactVo", and lets the signed-in user send that contact a friend request. onCreate fills in
 * the name and account fields, hides the add-friend row when the contact is the signed-in user,
 * and wires up the back and add-friend actions. onStart shows the contact's photo from local
 * storage, or a default image while LoadHeadPhotoTask fetches the photo from the server. Both
 * background tasks pass their result, with this activity, to BaseAsyncTask's onPostExecute.
 */
package cn.zenrerio.padbotphone.account;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.FileVo;
import cn.zenrerio.padbotlib.domain.FileVoResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.FriendService;
import cn.zenrerio.padbotlib.service.PictureService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;

import com.zenrerio.module.padbot.R;

@SuppressLint("CutPasteId") public class PHContactInfoActivity extends PHActivity {

	private PictureService pictureService;
	private FriendService friendService;
	
	/**
	 * Read once in onCreate from the "contactVo" extra and then used by the click handler, the
	 * name fields, the photo lookup and both tasks.
	 */
	private UserVo contactVo;

	private HeadPortraitImageView headPhotoImageView;
	private TextView addFriendTextView;

	/**
	 * Assigned in onCreate to the most recently created screen; nothing in this class resets it.
	 */
	public static PHContactInfoActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_contact_info);

		// Runs after setContentView because the helpers look up views in the inflated layout by
		// id.
		setLayoutParams();

		pictureService = PictureService.getInstance();
		friendService = FriendService.getInstance();
		instance = this;
		//得到联系人的账号
		contactVo = (UserVo) this.getIntent().getParcelableExtra("contactVo");

		headPhotoImageView = (HeadPortraitImageView) this
				.findViewById(R.id.contact_photos_image_view);
		addFriendTextView = (TextView) this
				.findViewById(R.id.add_friend_text_view);

		NavigationBar nav = (NavigationBar) this.findViewById(R.id.contact_info_navigation_bar);
		nav.setBarTitle(this.getString(R.string.account_contactinfo_title_contact_info));
		nav.setLeftBarImageButton(R.drawable.icon_navbar_back);		
		nav.setBackgroundColor(this.getResources().getColor(cn.zenrerio.padbotlib.R.color.nav_color));

		nav.setNavigationBarListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// Only button index 0 is acted on, and it closes the screen with a slide-out
				// animation.
				if (which == 0) {
					finish();
					overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				}
			}
		});

		addFriendTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a contact username there is nothing to request, so the failure toast is
				// shown and no task starts.
				if(contactVo == null || StringUtils.isEmpty(contactVo.getUsername())){
					ToastUtils.show(getApplicationContext(), R.string.account_message_add_friend_failed);
					return;
				}
				//得到登录的账号
				String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
				SendFriendRequestTask sendFriendRequestTask = new SendFriendRequestTask();
				// The argument order matters: the contact goes first and the signed-in user
				// second, matching param[0] and param[1] in SendFriendRequestTask.
				sendFriendRequestTask.executeTask(contactVo.getUsername(), currentUsername);
			}
		});

		TextView nameTextView = (TextView) this.findViewById(R.id.contact_name_text_view);
		// The nickname is preferred, and the username is used when the nickname is null or "". For
		// example, nickname "" with username "amy" displays "amy".
		if(contactVo.getNickname() != null && !"".equals(contactVo.getNickname())){
			nameTextView.setText(contactVo.getNickname());
		}else{
			nameTextView.setText(contactVo.getUsername());
		}
		TextView accountTextView = (TextView) this.findViewById(R.id.contact_account_text_view);
		accountTextView.setText(contactVo.getUsername());

		String currentUsername = DataContainer.getDataContainer()
				.getCurrentUsername();
		// A user viewing their own profile cannot befriend themselves, so the row and its divider
		// are hidden. INVISIBLE keeps their space, so the layout does not shift.
		if (contactVo != null && currentUsername.equals(contactVo.getUsername())) {
			addFriendTextView.setVisibility(View.INVISIBLE);
			ImageView dividerLine = (ImageView) this.findViewById(R.id.add_friend_divider_line);
			dividerLine.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onStart() {
		// This runs each time the screen comes to the front, so the local photo is checked again.
		// When it is missing, a new server load starts and the placeholder stays until the load
		// succeeds.
		super.onStart();
		// 获取联系人头像
		Bitmap headPhotoBitmap = pictureService
				.getMiddle2xHeadPhotoFromLocal(this, contactVo.getUsername());
		if (headPhotoBitmap == null) {
			headPhotoBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.logo_default);
			LoadHeadPhotoTask loadHeadPhotoTask = new LoadHeadPhotoTask();  
			loadHeadPhotoTask.executeTask(contactVo.getUsername());
		}
		headPhotoImageView.setLogoImage(headPhotoBitmap);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.phcontact_info, menu);
		return true;
	}
	
	/**
	 * Fetches the contact's photo from the server and replaces the placeholder only when real
	 * image bytes arrive.
	 */
	private class LoadHeadPhotoTask extends BaseAsyncTask<String> {  
        @Override  
        protected BaseResult doInBackground(String... param) {  
        	String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
        	String friendUsername = param[0];
        	// An empty username on either side returns null, so no server call is made.
        	if(StringUtils.isNotEmpty(currentUsername) && StringUtils.isNotEmpty(friendUsername)){
        		return pictureService.loadMiddle2xHeadPhotoFromServer(currentUsername, friendUsername);
       	 	}else{
       	 		return null;
       	 	}
        }  
       
        @Override  
        protected void onPostExecute(BaseResult result) {  
            super.onPostExecute(result, PHContactInfoActivity.this, false);  
        }

		@Override
		protected void handlePostExecute(BaseResult result) {
			FileVoResult fileVoResult = (FileVoResult) result;
			// Message code 10000 is the same value SendFriendRequestTask takes for a sent request;
			// any other code, or a null result, leaves the placeholder in place.
			if(fileVoResult != null && 10000 == fileVoResult.getMessageCode()){
				FileVo fileVo = fileVoResult.getFileVo();
				// A null or zero-length byte array is skipped, so an empty file never overwrites
				// the default image.
				if(fileVo != null && fileVo.getFileData()!= null && fileVo.getFileData().length >0){
					Bitmap headPhoto = pictureService.getBitmapByBytes(fileVo.getFileData());
					headPhotoImageView.setLogoImage(headPhoto);
				}
			}
		}  
    }

	/**
	 * Sends a friend request with param[0] as the contact and param[1] as the signed-in user, then
	 * reports the outcome in a toast.
	 */
	private class SendFriendRequestTask extends BaseAsyncTask<String> {
		@Override
		protected BaseResult doInBackground(String... param) {
			return friendService.sendFriendRequestToServer(param[0], param[1]);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result, PHContactInfoActivity.this, false);
		}

		@Override
		public void handleNullResult() {
			ToastUtils.show(getApplicationContext(), R.string.account_contactinfo_message_friend_request_message_sent_failure);
		}

		@Override
		protected void handlePostExecute(BaseResult baseResult) {
			// Only code 10000 counts as sent; every other code shows the failure message.
			if (baseResult.getMessageCode() == 10000) {
				ToastUtils.show(getApplicationContext(), R.string.account_contactinfo_message_your_friend_request_information_has_been_sent);
			} else {
				ToastUtils.show(getApplicationContext(), R.string.account_contactinfo_message_friend_request_message_sent_failure);
			}
		}
	}

	/**
	 * Passes fixed sizes, margins and font sizes for this layout's views to the PHActivity
	 * helpers, so each id used here must exist in activity_account_contact_info.
	 */
	private void setLayoutParams() {
		setupLinearLayoutParams(R.id.contact_info_navigation_bar,
				112, 0);
		setupLinearLayoutParams(R.id.contact_head_portrait_layout,
				322, 0);
		setupLinearLayoutParams(R.id.contact_account_text_view,
				96, 0);
		setupLinearLayoutParams(R.id.add_friend_text_view, 96, 0);

		setupLinearLayoutMargin(R.id.contact_photos_image_view,
				32, 0, 32, 0);
		setupLinearLayoutMargin(R.id.contact_account_text_view,
				32, 0, 0, 0);
		setupLinearLayoutMargin(R.id.account_divider_line, 32, 0,
				0, 0);
		setupLinearLayoutMargin(R.id.add_friend_text_view, 32,
				32, 0, 0);
		setupLinearLayoutMargin(R.id.add_friend_divider_line, 32, 0,
				0, 0);

		setupTextViewFontSize(R.id.contact_name_text_view,0);
		setupTextViewFontSize(R.id.contact_account_text_view,0);
		setupTextViewFontSize(R.id.add_friend_text_view,0);
		setupTextViewDrawableLeft(R.id.add_friend_text_view);
	}
}

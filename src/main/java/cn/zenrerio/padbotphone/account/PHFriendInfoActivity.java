/*
 * Shows one friend's profile screen: name, account, photo and three switches (auto answer, allow
 * single calling, share location), plus buttons to call, message or delete the friend. The friend
 * arrives as a UserVo Intent extra in onCreate and is then shared by every listener and inner
 * task. Each switch change is posted to FriendService on a background task; on success the task
 * updates both that UserVo and the matching entry in the DataContainer friend list, otherwise it
 * flips the switch back. A call first passes a network check and, from Android M, a camera and
 * microphone permission request, and only then does goCallingSendActivity pick the calling screen.
 * Deletion goes through a popup, a server call, then local cleanup and finish.
 */
package cn.zenrerio.padbotphone.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.ChatMessageService;
import cn.zenrerio.padbotlib.service.FriendService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.ui.SwitchButton;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.calling.PHCallingSendActivity;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraSendActivity;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.NavigationBar.NavigationBarListener;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.message.PHChatActivity;
import cn.zenrerio.padbotphone.service.ImageDownloadService;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * 显示好友信息的界面 Activity
 *
 */

@SuppressLint("NewApi")
public class PHFriendInfoActivity extends PHActivity implements OnPermissionCallback {

	/**
	 * Both permissions are requested together; onPermissionReallyDeclined builds its message from
	 * which of these two come back refused.
	 */
	private static final String[] MULTI_PERMISSIONS = {Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA};
	private FriendService friendService;// 好友业务Service
	private PHDeleteFriendPopupWindow deleteFriendPopupWindow;// 删除好友弹出窗
	private Button sendCallButton; // 发起视频通话按钮;
	private TextView sendMessageTextView;//发送消息按钮
	private RelativeLayout sendMessageLayout;//发送消息按钮布局
	private View view;
	private UserVo friendVo;// 当前好友
	private HeadPortraitImageView headPhotoImageView;// 好友头像

	private SwitchButton autoAnswerSwitchButton; // "自动接听"按钮SwitchButton控件
	private SwitchButton allowSingleSwitchButton; // "允许单呼"按钮SwitchButton控件
	private SwitchButton shareLocationSwitchButton; // "共享位置"按钮SwitchButton控件
	/**
	 * Set on every onCreate to the newest instance; the delete task finishes it after finishing
	 * its own outer activity.
	 */
	public static PHFriendInfoActivity instance ;//提供给"确认删除"按钮后面使用 finish方法 结束此Activity加的变量
	private PermissionHelper permissionHelper;
	/**
	 * Reads the friend and two hide flags from the Intent, binds views, sets the first two
	 * switches before their listeners exist, then wires every listener. The "userVo" extra must be
	 * present, since most lines here dereference friendVo without a check.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//关闭activity顶部标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_friend_info);
		// Bound to this activity; the call button requests through it and
		// onRequestPermissionsResult forwards results back to it.
		permissionHelper=PermissionHelper.getInstance(this);
		// A second inflation of the layout, distinct from the content view set above; this copy is
		// what the delete popup is anchored to and what goCallingSendActivity and the single-call
		// listener take their Context from.
		view = LayoutInflater.from(this).inflate(R.layout.activity_account_friend_info, null);

		friendService = FriendService.getInstance();// 好友业务Service
		instance = this;

		// friendVo is the shared state that every listener and inner task reads, and that tasks
		// and goCallingSendActivity write.
		friendVo = getIntent().getParcelableExtra("userVo");
		// Both flags default to false, so a caller that passes neither gets the delete button and
		// the message row.
		boolean isHideDeleteButton = getIntent().getBooleanExtra("isHideDeleteButton",false);//隐藏删除好友按钮,默认false
		boolean isHideSendMessageButton = getIntent().getBooleanExtra("isHideSendMessageButton",false);//隐藏发送消息按钮,默认false
		headPhotoImageView = (HeadPortraitImageView)findViewById(R.id.user_photos_image_view);
		sendCallButton = (Button) findViewById(R.id.send_call_button);
		sendMessageTextView = (TextView) findViewById(R.id.send_message_text_view);
		autoAnswerSwitchButton = (SwitchButton)findViewById(R.id.auto_answer_switch_button);
		shareLocationSwitchButton = (SwitchButton)findViewById(R.id.share_location_switch_button);
		allowSingleSwitchButton = (SwitchButton)findViewById(R.id.allow_single_switch_button);
		//加载是否授权好友自动接听数据
		//设置UI
		if(friendVo.getIsAuth() == true) {
			// These setChecked calls run before the switch listeners are attached below, so
			// loading the stored state never sends anything to the server.
			autoAnswerSwitchButton.setChecked(true);
		}else {
			autoAnswerSwitchButton.setChecked(false);
		}
		if(friendVo.getIsShareLocation() == true) {
			shareLocationSwitchButton.setChecked(true);
		}else {
			shareLocationSwitchButton.setChecked(false);
		}
		//设置导航栏
		NavigationBar navigationBar = (NavigationBar)findViewById(R.id.friend_info_navigation_bar);
		navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
		if(!isHideDeleteButton)
			navigationBar.setRightBarImageButton(R.drawable.icon_navbar_delete_friend);
		navigationBar.setBarTitle(getString(R.string.account_friendinfo_title_friend_info));
		navigationBar.setNavigationBarListener(new NavigationBarListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				// which 0 is handled as back, which 1 opens the delete popup; any other value does
				// nothing.
				if (which == 0) {
					PHFriendInfoActivity.this.finish();
					// Reverse slide, pairing with the push_right_in/push_left_out used when this
					// screen opens the chat.
					PHFriendInfoActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				} else if (which == 1) {
					//弹出"删除好友"popupWindow
					deleteFriendPopupWindow = new PHDeleteFriendPopupWindow(PHFriendInfoActivity.this, buttonOnClick);
					//显示窗口
					deleteFriendPopupWindow.showAtLocation(PHFriendInfoActivity.this.view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});


		sendCallButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断网络是否可用
				if(isNetworkAvailable(PHFriendInfoActivity.this)==false){
					// With no network the call is refused here with a toast, before any permission
					// prompt.
					ToastUtils.show(getApplicationContext(), R.string.account_friendinfo_the_network_does_not_support_video_call);
				}else{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// From Android 6.0 the call starts only from a permission callback,
						// onPermissionGranted or onPermissionPreGranted; below that the call
						// starts at once.
						permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
					}else{
						goCallingSendActivity();
					}
				}
			}
		});


		sendMessageTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guard against a missing friend: a toast is shown and no chat is opened.
				if(friendVo == null){
					ToastUtils.show(PHFriendInfoActivity.this,R.string.common_not_friend_support_function);
					return;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("targetUsername", friendVo.getUsername());
				// The chat title falls back to the username when the nickname is empty; the name
				// label below uses the same fallback.
				if(StringUtils.isEmpty(friendVo.getNickname())){
					bundle.putString("targetNickname", friendVo.getUsername());
				}else{
					bundle.putString("targetNickname", friendVo.getNickname());
				}
				intent.putExtras(bundle);
				intent.setClass(PHFriendInfoActivity.this, PHChatActivity.class);
				// Request code 0 is not 10, so an OK result from the chat falls into the default
				// branch of onActivityResult.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});

		//联系人自动接听按钮监听
		autoAnswerSwitchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a real difference from the stored value starts a task. This also stops a
				// task's rollback from posting again: stored false, user turns it on, task fails,
				// switch set back to false, which equals the stored false, so nothing is sent.
				if (isChecked != friendVo.getIsAuth()) {
					new autoAnswerAsyncTask(isChecked).executeTask();
				}
			}
		});

		//共享位置开关监听
		shareLocationSwitchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same guard as auto answer, applied to the share-location flag.
				if (isChecked != friendVo.getIsShareLocation()) {
					new shareLocationAsyncTask(isChecked).executeTask();
				}
			}
		});

		//设置是否允许单呼
		allowSingleSwitchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (friendVo == null) {
					buttonView.setChecked(!isChecked);
					ToastUtils.show(view.getContext(), R.string.common_message_network_error);
				}
				// The comparison against the stored flag is what keeps the setChecked after this
				// listener is attached from starting a save.
				if (isChecked != friendVo.getIsAllowSingleCalling()) {
					new saveSingleCallingAsyncTask(isChecked).executeTask();
				}
			}
		});

		// Runs with the listener already attached; the value equals
		// friendVo.getIsAllowSingleCalling(), so the listener's guard sends nothing.
		allowSingleSwitchButton.setChecked(friendVo.getIsAllowSingleCalling());

		//设置控件
		TextView friendNameTextView = (TextView) findViewById(R.id.friend_name_text_view);
		// Name label shows the nickname, or the username when the nickname is null or empty; the
		// account label always shows the username.
		if(friendVo.getNickname() == null || "".equals(friendVo.getNickname())){
			friendNameTextView.setText(friendVo.getUsername());
		}else{
			friendNameTextView.setText(friendVo.getNickname());
		}
		TextView friendAccountTextView = (TextView) findViewById(R.id.friend_account_text_view);
		friendAccountTextView.setText(friendVo.getUsername());
		if(isHideSendMessageButton){
			sendMessageLayout = (RelativeLayout)findViewById(R.id.friend_info_send_message_layout);
			sendMessageLayout.setVisibility(View.GONE);
		}
		// Applies heights, margins, font sizes and left drawables to the views through helpers
		// from PHActivity.
		setLayoutParams();
	}

	/**
	 * 获取用户头像
	 */
	@Override
	protected void onStart() {
		// The photo is requested on every start, keyed by the current user, the friend's username
		// and the friend's photo MD5.
		super.onStart();
		String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
		ImageDownloadService.getInstance().downloadLargeImage(currentUsername, friendVo.getUsername(), headPhotoImageView, this, friendVo.getPhotoMd5());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Clears the app-wide friend-list update handler only when this activity is the one
		// registered, so a handler set by another screen is kept.
		if (this == padbotApp.getHandleFriendListUpdateInterface()) {
			padbotApp.setHandleFriendListUpdateInterface(null);
		}
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, including a cancel, is ignored.
		if (resultCode != Activity.RESULT_OK)
			return;
		//获取图片路径
		switch (requestCode) {
			// Request code 10 continues the call flow by opening the calling screen.
			case 10:
				goCallingSendActivity();
				break;
			default:
				//获取图片路径的Uri
				Uri selectedImage = data.getData();
				// A null Uri is skipped; a FileNotFoundException from the content resolver is
				// caught and printed.
				if (selectedImage != null) {
					try {
						BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}
	/**
	 * 设置控件尺寸边距
	 */
	private void setLayoutParams(){

		//头部导航栏
		setupLinearLayoutParams(R.id.friend_info_navigation_bar, 112, 0);
		//好友个人信息布局
		setupRelativeLayoutParams(R.id.friend_info_photo_layout, 322, 0);
		//用户头像
		setupRelativeLayoutParams(R.id.user_photos_image_view, 130, 130);
		//用户账号lableAndButtonLayoutHeight
		setupRelativeLayoutParams(R.id.friend_account_text_view, 96, 0);
		//自动接听布局
		setupRelativeLayoutParams(R.id.friend_info_auto_answer_layout, 96, 0);
		//允许单呼布局
		setupRelativeLayoutParams(R.id.friend_info_allow_single_layout,96,0);
		//"共享位置"布局
		setupRelativeLayoutParams(R.id.friend_info_share_location_layout, 96, 0);
		//发起视频聊天bottonHeight
		setupRelativeLayoutParams(R.id.send_call_button, 96, 0);
		//发送消息布局
		setupRelativeLayoutParams(R.id.friend_info_send_message_layout,96,0);

		//用户头像
		setupRelativeLayoutMargin(R.id.user_photos_image_view, 32, 0,  20, 0);
		//用户账号
		setupRelativeLayoutMargin(R.id.friend_account_text_view, 32, 0,  32, 0);
		//自动接听
		setupRelativeLayoutMargin(R.id.friend_info_auto_answer_layout, 32, 0,  32, 0);
		//allowsSingle
		setupRelativeLayoutMargin(R.id.friend_info_allow_single_layout,32,0,32,0);
		//共享位置
		setupRelativeLayoutMargin(R.id.friend_info_share_location_layout, 32, 0,  32, 0);
		//发起视频通话
		setupRelativeLayoutMargin(R.id.send_call_button, 32, 30, 32, 0);
		//发送消息
		setupRelativeLayoutMargin(R.id.send_message_text_view,32, 0,32,0);


		//自动接听开关
		setupRelativeLayoutMargin(R.id.auto_answer_switch_button, 32, 0, 0, 0);
		//allowSingleSwitch
		setupRelativeLayoutMargin(R.id.allow_single_switch_button,32,0,0,0);
		//共享位置开关
		setupRelativeLayoutMargin(R.id.share_location_switch_button, 32, 0, 0, 0);
		//分割线
		setupRelativeLayoutMargin(R.id.friend_info_devider_line_one, 32, 0,  0, 0);
		setupRelativeLayoutMargin(R.id.friend_info_auto_answer_devider_line, 32, 0,  0, 0);
		setupRelativeLayoutMargin(R.id.friend_info_devider_line_third, 32, 0,  0, 0);
		setupRelativeLayoutMargin(R.id.friend_info_devider_line_fourth, 32, 0,  0, 0);
		setupRelativeLayoutMargin(R.id.friend_info_single_line,32, 0,  0, 0);

		//TextView字体大小
		//设置好友昵称字大小
		setupTextViewFontSize(R.id.friend_name_text_view, 16);
		//设置好友账号字体大小
		setupTextViewFontSize(R.id.friend_account_text_view, 16);
		//设置自动接听字体大小
		setupTextViewFontSize(R.id.auto_answer_text_view, 16);
		//设置allowsSingle字体大小
		setupTextViewFontSize(R.id.allow_single_text_view, 16);
		//设置"共享位置"字体大小
		setupTextViewFontSize(R.id.share_location_text_view, 16);
		//设置发消息字体大小
		setupTextViewFontSize(R.id.send_message_text_view, 16);
		//设置button字体大小
		setupButtonFontSize(R.id.send_call_button, 16);

		//设置"自动接听" TextView的left drawable图标
		setupTextViewDrawableLeft(R.id.auto_answer_text_view);
		//设置allowsSingle
		setupTextViewDrawableLeft(R.id.allow_single_text_view);
		//设置"共享位置" TextView的left drawable图标
		setupTextViewDrawableLeft(R.id.share_location_text_view);
		//设置发消息
		setupTextViewDrawableLeft(R.id.send_message_text_view);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwards the system result to PermissionHelper, which then reports through the
		// OnPermissionCallback methods below.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@Override
	public void onNoPermissionNeeded() {

	}
	//所有已授权
	@Override
	public void onPermissionGranted(@NonNull String[] permissionName) {
		//跳转到通话界面
		goCallingSendActivity();
	}
	@Override
	public void onPermissionDeclined(@NonNull String[] permissionName) {


	}
	//权限此前已授予
	@Override
	public void onPermissionPreGranted(@NonNull String permissionsName) {
		//跳转到通话界面
		goCallingSendActivity();
	}
	@Override
	public void onPermissionNeedExplanation(@NonNull String permissionName) {

	}
	//权限已经被拒绝，并且不再提醒
	@Override
	public void onPermissionReallyDeclined(@NonNull String[] permissions) {
		// Builds a hint listing the permanently refused permissions: microphone or camera when one
		// comes back, both when two do; any other count or name shows no dialog.
		if(permissions == null) return;
		if(permissions.length==1){
			if(permissions[0].equals(Manifest.permission.RECORD_AUDIO)){
				String text = getString(R.string.common_not_permission_hint)+"\n\n"+getString(R.string.permission_name_record_audio);
				getAlertDialog(permissionHelper,text);
			}else if(permissions[0].equals(Manifest.permission.CAMERA)){
				String text = getString(R.string.common_not_permission_hint)+"\n\n"+getString(R.string.permission_name_camera);
				getAlertDialog(permissionHelper,text);
			}

		}else if(permissions.length==2){
			String text = getString(R.string.common_not_permission_hint)+"\n\n"+getString(R.string.permission_name_camera)+"\n"+getString(R.string.permission_name_record_audio);
			getAlertDialog(permissionHelper,text);
		}
	}

	/**
	 * 跳转到通话界面
	 */
	private void goCallingSendActivity(){
		// Replaces friendVo with the DataContainer friend-list entry of the same username so the
		// latest flags choose the screen; with no match the Intent copy stays. The reassignment
		// changes the object all listeners and tasks share from then on.
		Intent intent = new Intent();
		String username = friendVo.getUsername();
		//从数据容器中取出最新的好友信息
		for(UserVo friend: DataContainer.getDataContainer().getFriendList()) {
			if(friend.getUsername().equals(username)) {
				friendVo = friend;
				break;
			}
		}
		//根据两个人的对讲方式来判断对讲页面
		if(UserService.getInstance().getSingleCalling(PHFriendInfoActivity.this) && friendVo.getIsBeAllowSingleCalling()){
			intent.setClass(view.getContext(), PHCallingSendActivity.class);
		}else{
			intent.setClass(view.getContext(), PHAgoraSendActivity.class);
		}
		//封装数据，用于传参
		Bundle bundle = new Bundle();
		// Extras for the calling screen: names, both users' areas, the friend's calling tool and
		// the allow-single flag.
		if(friendVo!=null){
			bundle.putString("friendUsername", friendVo.getUsername());
			bundle.putString("friendNickname", friendVo.getNickname());
			bundle.putString("otherUserArea", friendVo.getArea());
			bundle.putString("currentUserArea",padbotApp.getArea());
			bundle.putString("callingTool",friendVo.getCallingTool());
			// isSingle carries getIsAllowSingleCalling, not the getIsBeAllowSingleCalling used
			// above to pick the screen.
			bundle.putBoolean("isSingle",friendVo.getIsAllowSingleCalling());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * 删除好友 异步任务
	 *
	 */
	private class deleteFriendAsyncTask extends BaseAsyncTask<Void>{
		/**
		 * Holds the friend passed in by buttonOnClick at construction, so the task keeps working
		 * on that object.
		 */
		private UserVo deleteFriendVo;

		public deleteFriendAsyncTask(UserVo deleteFriendVo) {
			this.deleteFriendVo = deleteFriendVo;
		}

		@Override
		protected BaseResult doInBackground(Void... paramArrayOfParams) {
			// With no friend the task returns null instead of calling the server.
			if (deleteFriendVo != null){
				return friendService.deleteFriendFromServer
						(DataContainer.getDataContainer().getCurrentUsername(), deleteFriendVo.getUsername());
			}
			return null;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			// Delegates to BaseAsyncTask's three-argument onPostExecute with this activity and
			// true.
			super.onPostExecute(result,PHFriendInfoActivity.this,true);
		}

		@Override
		public void handleNullResult() {
			super.handleNullResult();
		}

		@Override
		protected void handlePostExecute(BaseResult result) {
			// Code 10000 takes the success path: the friend is removed locally, the returned list
			// replaces DataContainer's friend list, chat records with the friend are marked and
			// the unread count reset, and the friend-list update flag is set. Any other code shows
			// the network-error toast.
			if(result.getMessageCode() == 10000){
				//删除本地好友数据
				String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
				List<UserVo> userVoList = friendService.deleteFriendFromLocal
						(PHFriendInfoActivity.this, currentUsername, deleteFriendVo.getUsername());
				//重设数据容器中的好友列表
				DataContainer.getDataContainer().setFriendList(userVoList);
				//更新与该好友的聊天记录状态并清空未读数
				ChatMessageService chatMessageService = new ChatMessageService(PHFriendInfoActivity.this);
				chatMessageService.updateIsLatestNo(currentUsername, deleteFriendVo.getUsername());
				chatMessageService.resetUnreadMessageCount(PHFriendInfoActivity.this, currentUsername, deleteFriendVo.getUsername());

				ToastUtils.show(getApplicationContext(), R.string.account_friendinfo_message_deleted_successfully);
				//标识好友是否更换了
				DataContainer.getDataContainer().setIsFriendHasUpdate(true);
				//关闭当前页面
				PHFriendInfoActivity.this.finish();
				// instance is the activity from the most recent onCreate; when that is this one,
				// the second finish has no further effect.
				PHFriendInfoActivity.instance.finish();
			}else{
				ToastUtils.show(getApplicationContext(), R.string.common_message_network_error);
			}

		}
	}
	/**
	 * 删除好友按钮ClickListener
	 */
	private OnClickListener buttonOnClick = new OnClickListener() {
		public void onClick(View v) {
			// An empty username is handled like a missing friend: the network-error toast is shown
			// and nothing is deleted.
			if (friendVo == null || friendVo.getUsername().isEmpty()) {
				ToastUtils.show(getApplicationContext(), R.string.common_message_network_error);
			} else {
				//执行异步删除好友任务
				new deleteFriendAsyncTask(friendVo).execute();
			}

		}
	};

	/**
	 * Saves the allow-single-calling flag for the friend. It reads friendVo when it runs, so a
	 * reassignment in goCallingSendActivity changes which object it updates.
	 */
	private class saveSingleCallingAsyncTask extends CommonAsyncTask<String,Integer,HandleResult>{
		private boolean isSingle;
		public saveSingleCallingAsyncTask(boolean isSingle){
			this.isSingle = isSingle;
		}
		@Override
		protected HandleResult doInBackground(String... params) {
			return FriendService.getInstance().saveSingleCallingWithUserName(DataContainer.getDataContainer().getCurrentUsername(),friendVo.getUsername(),isSingle);
		}

		@Override
		protected void onPostExecute(HandleResult handleResult) {
			// Success updates DataContainer's entry found by username and then friendVo, which may
			// be the same object after goCallingSendActivity. A null result or code 90000 shows
			// the network error, other codes show submit failed, and both restore the switch.
			if(handleResult!=null && 10000 == handleResult.getMessageCode()){
				//存入的是我在手机上看到所有好友的信息--数据容器里面的数据
				DataContainer.getDataContainer().getUserVoByUserName(friendVo.getUsername()).setIsAllowSingleCalling(isSingle);
				friendVo.setIsAllowSingleCalling(isSingle);
			}else if(handleResult == null || handleResult.getMessageCode() == 90000){
				// Restoring the switch re-enters its listener, but friendVo was not updated, so
				// the guard sees no change and sends nothing.
				allowSingleSwitchButton.setChecked(!isSingle);
				ToastUtils.show(PHFriendInfoActivity.this, R.string.common_message_network_error);
			}else{
				allowSingleSwitchButton.setChecked(!isSingle);
				ToastUtils.show(PHFriendInfoActivity.this, R.string.common_submit_failed);
			}
		}
	}

	/**
	 * Grants (checked) or withdraws (unchecked) the friend's auto answer permission on the server.
	 */
	private class autoAnswerAsyncTask extends CommonAsyncTask<String,Integer,HandleResult>{
		private boolean isChecked;
		public autoAnswerAsyncTask(boolean isChecked){
			this.isChecked = isChecked;
		}
		@Override
		protected HandleResult doInBackground(String... params) {
			if(isChecked){
				//向服务器提交授权好友自动接听
				return FriendService.getInstance().authFriendControlToServer(DataContainer.getDataContainer().getCurrentUsername(),friendVo.getUsername());
			}
			return FriendService.getInstance().cancelAuthFriendControlToServer(DataContainer.getDataContainer().getCurrentUsername(),friendVo.getUsername());
		}

		@Override
		protected void onPostExecute(HandleResult handleResult) {
			// Success updates friendVo and the first friend-list entry with the same username,
			// then returns; other codes revert the switch, with the toast chosen by 90000 versus
			// any other code.
			if(handleResult.getMessageCode() == 10000){
				friendVo.setIsAuth(isChecked);
				//获取数据容器的好友列表的数据
				List<UserVo> allFriendList = DataContainer.getDataContainer().getFriendList();
				for(UserVo userVo : allFriendList){
					if(friendVo.getUsername().equals(userVo.getUsername())){
						//存入的是我在手机上看到所有好友的信息
						userVo.setIsAuth(isChecked);
						return;
					}
				}
			}else if(handleResult.getMessageCode() == 90000){
				autoAnswerSwitchButton.setChecked(!isChecked);
				ToastUtils.show(PHFriendInfoActivity.this, R.string.common_message_network_error);
			}else{
				autoAnswerSwitchButton.setChecked(!isChecked);
				ToastUtils.show(PHFriendInfoActivity.this, R.string.common_submit_failed);
			}
		}
	}

	/**
	 * Starts or stops sharing location with the friend on the server, with the same success,
	 * revert and guard pattern as autoAnswerAsyncTask.
	 */
	private class shareLocationAsyncTask extends CommonAsyncTask<String,Integer,HandleResult>{
		private boolean isChecked;
		public shareLocationAsyncTask(boolean isChecked){
			this.isChecked = isChecked;
		}
		@Override
		protected HandleResult doInBackground(String... params) {
			if(isChecked){
				//向服务器提交共享位置
				return FriendService.getInstance().shareLocationToServer(DataContainer.getDataContainer().getCurrentUsername(),friendVo.getUsername());
			}
			return FriendService.getInstance().cancelShareLocationToServer(DataContainer.getDataContainer().getCurrentUsername(),friendVo.getUsername());
		}

		@Override
		protected void onPostExecute(HandleResult result) {
			if(result.getMessageCode() == 10000){
				friendVo.setIsShareLocation(isChecked);
				//获取数据容器的好友列表的数据
				List<UserVo> allFriendList = DataContainer.getDataContainer().getFriendList();
				for(UserVo userVo : allFriendList){
					if(friendVo.getUsername().equals(userVo.getUsername())){
						//存入的是我在手机上看到所有好友的信息
						userVo.setIsShareLocation(isChecked);
						return;
					}
				}
			}else if(result.getMessageCode() == 90000){
				shareLocationSwitchButton.setChecked(!isChecked);
				ToastUtils.show(PHFriendInfoActivity.this, R.string.common_message_network_error);
			}else{
				shareLocationSwitchButton.setChecked(!isChecked);
				// The failure text depends on direction: a failed enable shows the generic
				// submit-failed message, a failed disable shows the cancel-share message.
				ToastUtils.show(PHFriendInfoActivity.this, isChecked ? R.string.common_submit_failed : R.string.account_friendinfo_message_cancel_the_share_location_failed);
			}
		}
	}
}

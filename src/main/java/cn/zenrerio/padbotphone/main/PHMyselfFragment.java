/*
 * Builds the "more" tab of the main screen: an account cell, a calling-type choice, an update
 * check, feedback and about links, locale-dependent website and shop links, and a logout button.
 * onCreateView inflates and wires the layout only once, keeps it in the inherited view field, and
 * detaches it from any old parent on later calls. onResume fills the account cell from the current
 * user held by the DataContainer singleton, and can start a sync with the server. The inner
 * BaseAsyncTask subclasses make network calls in doInBackground and update the UI or stored state
 * in handlePostExecute. waitingDialog is shared between the update click and CheckUpdateAsyncTask,
 * which dismisses it.
 */
package cn.zenrerio.padbotphone.main;

import java.util.Locale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.LastLoginInfo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.domain.UserVoResult;
import cn.zenrerio.padbotlib.domain.VersionUpdateResult;
import cn.zenrerio.padbotlib.service.FriendService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.DownloadAppService;
import cn.zenrerio.padbotphone.androidservice.WebSyncService;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHFragment;
import cn.zenrerio.padbotphone.common.WaitingDialog;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.login.PHLoginActivity;
import cn.zenrerio.padbotphone.service.ImageDownloadService;
import cn.zenrerio.padbotphone.service.RobotCommunicatServiceFactory;
import cn.zenrerio.padbotphone.setup.PHAboutActivity;
import cn.zenrerio.padbotphone.setup.PHFeedbackActivity;
import cn.zenrerio.padbotphone.setup.PHMyAccountActivity;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenrerio.module.padbot.R;

import utils.DeviceUtils;

/**
 * The cached view and padbotApp are not declared here, so they come from PHFragment; view stays
 * set across onCreateView calls and is also read by the tasks' toasts and by onStart.
 */
public class PHMyselfFragment extends PHFragment {

	private HeadPortraitImageView headPhotoImageView;
	private TextView nicknameTextView;
	private TextView usernameTextView;
	private TextView feedbackTextView;
	private TextView aboutTextView;
	private TextView checkUpdateTextView;
	private RelativeLayout checkUpdateLayout;
	private LinearLayout websiteAndBuyAndtryLayout;
	private TextView websiteTextView;
	private TextView buyTextView;
	private Button logoutButton;
	/**
	 * Created once while the view is first built; shown by the update click and dismissed by
	 * CheckUpdateAsyncTask or AddFriendAsyncTask, on a result or on a null result.
	 */
	private WaitingDialog waitingDialog;
	private RelativeLayout callingTypeLayout;
	private TextView callingTypeTextView;
	private String addFriendUrl = "http://www.vendorsite.example/try?action=apr&qrcode=QRCODE_PLACEHOLDER";
	/**
	 * Both link targets are set only for the zh and en languages in onCreateView; for any other
	 * language they stay null and the row holding the links is hidden.
	 */
	private String websiteUrl;
	private String buyRobotUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Lookups, listeners and layout sizing run only on the first call; later calls skip this
		// whole block and return the same view object.
		if (null == view) {
			view = inflater.inflate(R.layout.activity_main_myself, null);
			NavigationBar navigationBar = (NavigationBar) view
					.findViewById(R.id.myself_navigation_bar);
			navigationBar.setBarTitle(getString(R.string.main_myself_title_more));

			RelativeLayout myselfLayout = (RelativeLayout) view
					.findViewById(R.id.myself_account_cell_layout_id);
			// Alpha 30 out of 255 leaves each cell background about 12% opaque; the same value is
			// used for every cell group.
			myselfLayout.getBackground().setAlpha(30);
			LinearLayout feedbackAboutLayout = (LinearLayout) view
					.findViewById(R.id.myself_feedback_about_cell_layout_id);
			feedbackAboutLayout.getBackground().setAlpha(30);
			
			LinearLayout callingTypeLinearLayout = (LinearLayout) view.findViewById(R.id.myself_calling_type_cell_layout_id);
			callingTypeLinearLayout.getBackground().setAlpha(30);
			
			
			feedbackTextView = (TextView) view
					.findViewById(R.id.myself_feedback_textview_id);
			aboutTextView = (TextView) view.findViewById(R.id.myself_about_textview_id);
			
			checkUpdateLayout = (RelativeLayout) view.findViewById(R.id.myself_check_update_layout);
			checkUpdateTextView = (TextView) view
					.findViewById(R.id.myself_check_update_textview);
				
			
			websiteAndBuyAndtryLayout = (LinearLayout) view.findViewById(R.id.myself_website_buy_trial_cell_layout_id);
			websiteAndBuyAndtryLayout.getBackground().setAlpha(30);
			
			websiteTextView = (TextView) view.findViewById(R.id.myself_website_textview);
			buyTextView = (TextView) view.findViewById(R.id.myself_buy_textview_id);
			
			
			
			callingTypeLayout = (RelativeLayout) view
					.findViewById(R.id.myself_single_calling_layout);
			callingTypeTextView = (TextView) view.findViewById(R.id.myself_calling_type_value_textview);
			

			// The language code picks the links: "zh" shows the website/buy row, "en" sets both
			// links but hides the row, and any other language hides the row without setting them.
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			if (language.endsWith("zh")) {
				websiteAndBuyAndtryLayout.setVisibility(View.VISIBLE);
				buyRobotUrl = "https://vendor-shop.example/index.htm?spm=2013.1.w5002-12022010211.2.OnBNpt";
				websiteUrl = "http://www.vendorsite-cn.example";

			} else if (language.endsWith("en")) {
				websiteAndBuyAndtryLayout.setVisibility(View.GONE);
				buyRobotUrl = "https://www.paypal-suppliers.com/?s=padbot";
				websiteUrl = "http://www.vendorsite.example";
			}else{
				//其他语言，暂时隐藏website 和 占位布局
				websiteAndBuyAndtryLayout.setVisibility(View.GONE);
		
			}

			// The account, feedback and about cells all start their screen with request code 0 and
			// the same slide animation pair, which is applied right after the start call so it
			// affects that transition.
			myselfLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cast requires the host to be PHMainFragmentActivity; any other host
					// throws ClassCastException on click.
					PHMainFragmentActivity activity = (PHMainFragmentActivity) PHMyselfFragment.this
							.getActivity();
					Intent intent = new Intent();
					intent.setClass(activity, PHMyAccountActivity.class);
					startActivityForResult(intent, 0);
					activity.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			});

			// The dialog is shown before the task starts so the user sees progress; the task
			// closes it in onPostExecute or handleNullResult.
			checkUpdateTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					waitingDialog.show();
					new CheckUpdateAsyncTask().executeTask();

				}
			});

			feedbackTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PHMainFragmentActivity activity = (PHMainFragmentActivity) PHMyselfFragment.this
							.getActivity();
					Intent intent = new Intent();
					intent.setClass(activity, PHFeedbackActivity.class);
					startActivityForResult(intent, 0);
					activity.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);

				}
			});

			aboutTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PHMainFragmentActivity activity = (PHMainFragmentActivity) PHMyselfFragment.this
							.getActivity();
					Intent intent = new Intent();
					intent.setClass(activity, PHAboutActivity.class);
					startActivityForResult(intent, 0);
					activity.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);

				}
			});
			
			
			// Opens the link chosen for the current language in whichever app handles ACTION_VIEW
			// for that URI.
			websiteTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(websiteUrl);  
					Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					startActivity(it);  
					
				}
			});
			
			buyTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					Uri uri = Uri.parse(buyRobotUrl);  
					Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					startActivity(it);  
					
				}
			});
			
			
			// Builds the calling-type dialog from its own layout; its window size is derived from
			// the host's decor view at click time.
			callingTypeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					LayoutInflater factory = LayoutInflater.from(view.getContext());
					final View dialogView = factory.inflate(
							R.layout.dialog_callingtype_config, null);

					int widthInt = (int) (PHMyselfFragment.this.getActivity()
							.getWindow().getDecorView().getWidth());
					int heightInt = (int) PHMyselfFragment.this.getActivity()
							.getWindow().getDecorView().getHeight();

					int heightPoint = 4;
					// Width is 60% and height a quarter of the decor view, e.g. a 1080x1920 decor
					// gives a 648x480 dialog.
					int dialogWidth = (int) (widthInt * 0.6);
					int dialogHeight = heightInt / heightPoint;
					// 对话框显示后再设置其宽度和高度
					final AlertDialog dialog = new AlertDialog.Builder(dialogView.getContext())
							.create();
					dialog.show();
					WindowManager.LayoutParams dialogLayoutParams = dialog
							.getWindow().getAttributes();
					dialogLayoutParams.width = dialogWidth;
					dialogLayoutParams.height = dialogHeight;
					dialog.getWindow().setAttributes(dialogLayoutParams);
					// Clearing FLAG_ALT_FOCUSABLE_IM removes that flag from the dialog window
					// before the custom content view replaces the default AlertDialog content.
					dialog.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					Window window = dialog.getWindow();
					window.setContentView(dialogView);

					Button okButton = (Button) window.findViewById(R.id.dialog_calling_input_ok);
					final RadioGroup groupButton = (RadioGroup)dialogView.findViewById(R.id.calling_type_radio_group);
					
					RadioButton oneWayButton= (RadioButton)dialogView.findViewById(R.id.calling_type_one_way_radio);
					RadioButton twoWayButton = (RadioButton)dialogView.findViewById(R.id.calling_type_two_way_radio);
					
					// Preselection compares the shown label with the one-way button's text; any
					// other text, including the two-way label, checks the two-way button, so the
					// labels set below must match the radio button texts.
					String callingType = callingTypeTextView.getText().toString();
					
					if (oneWayButton.getText().toString().equals(callingType)) {
						oneWayButton.setChecked(true);
					}else{
						twoWayButton.setChecked(true);
					}
					
					
				
					okButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// One button is always checked by the preselection, so the lookup
							// finds a view; the one-way id maps to true and any other id to false.
							RadioButton radioButton = (RadioButton)dialogView.findViewById(groupButton.getCheckedRadioButtonId());
							boolean isOneWay = R.id.calling_type_one_way_radio == groupButton.getCheckedRadioButtonId() ? true :false;
							
							// The preference is saved before the label changes, so the text shown
							// always matches what getSingleCalling returns on the next build.
							UserService.getInstance().saveSingleCalling(getActivity(), isOneWay);
							callingTypeTextView.setText(radioButton.getText().toString());
							dialog.dismiss();
							
						}
					});

				}
			});
			
			
			// The label comes from the stored preference: true shows the one-way string, false the
			// two-way string.
			if (UserService.getInstance().getSingleCalling(getActivity())) {
				callingTypeTextView.setText(R.string.local_calling_type_one_way);
			}else{
				callingTypeTextView.setText(R.string.local_calling_type_two_way);
			}

			headPhotoImageView = (HeadPortraitImageView) view
					.findViewById(R.id.myself_account_head_photo_imageview_id);
			nicknameTextView = (TextView) view
					.findViewById(R.id.myself_account_nickname_textview_id);
			usernameTextView = (TextView) view
					.findViewById(R.id.myself_account_username_textview_id);
			logoutButton = (Button) view.findViewById(R.id.myself_logout_button_id);

			waitingDialog = new WaitingDialog(getActivity());
			// Logout order: revoke the third-party logins, mark the login state, drop the robot
			// connection, stop web sync, tell the server in the background, then open the login
			// screen and finish the host.
			logoutButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					
					// 移除各种第三方平台认证
			    	try {
			    		// Each platform account is removed in turn; an exception from any of them
			    		// ends the block silently, so the platforms after it keep their accounts,
			    		// but logout still goes on.
			    		ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME).removeAccount();
			    		ShareSDK.getPlatform(getActivity(), QQ.NAME).removeAccount();
			    		ShareSDK.getPlatform(getActivity(), Wechat.NAME).removeAccount();
			    		ShareSDK.getPlatform(getActivity(), Facebook.NAME).removeAccount();
			    		ShareSDK.getPlatform(getActivity(), Twitter.NAME).removeAccount();
			    	} catch (Exception e) {
			    	}
					// The login state "2" is written here, while SyncCurrentUserInfoAsyncTask
					// writes "1" after a successful sync.
					UserService.getInstance().saveLastLoginState(getActivity(), "2");
					// The robot is disconnected only if one is current, and the reference is
					// cleared so later code sees no robot.
					if (DataContainer.getDataContainer().getCurrentRobotVo() != null) {
						RobotCommunicatServiceFactory.getRobotCommunicatService()
								.disconnectRobot();
						DataContainer.getDataContainer().setCurrentRobotVo(null);
					}
					Intent intent = new Intent(getActivity(),WebSyncService.class);
					getActivity().stopService(intent);
					// The task is started before finish(), so the server call runs on its
					// background thread while the activity closes.
					PHMyselfFragment.this.new LogoutAsyncTask().executeTask();
					Intent intent2 = new Intent();
					intent2.setClass(getActivity(), PHLoginActivity.class);
					startActivity(intent2);
					getActivity().finish();

				}
			});
			
			
			// 判断设备是否是一体机，如果是一体机，那么需要隐藏检查更新的按钮
			if (DeviceUtils.isIntegratedHeadDevice()) {
				checkUpdateLayout.setVisibility(View.GONE);
			}
			// Sizing runs after all lookups, and only on the first build, together with the rest
			// of this block.
			setLayoutParams();
		}
		// A view can have only one parent; removing it from the old container lets the fragment
		// manager attach the cached view again without an IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Records this tab as the last shown one; onHiddenChanged does the same because showing a
		// hidden fragment does not call onStart again.
		UserService.getInstance().saveLastFragment(view.getContext(),
				"FRAGMENT_TAG_MYSELF");
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no current user, username is null; the sync task then makes no request, and the
		// account cell keeps its old contents.
		UserVo userVo = DataContainer.getDataContainer()
				.getCurrentUserVo();

		String username = userVo != null ? userVo.getUsername() : null;
		String[] args = { username };
		//判断是否需要去服务器同步最新的用户信息
		if (DataContainer.getDataContainer().getIsNeedLoadCurrentUserVo()) {
			new SyncCurrentUserInfoAsyncTask().executeTask(args);
		}
		if (userVo != null) {
			// The nickname falls back to the username when empty, so the top line is never left
			// blank while a user exists.
			if (StringUtils.isNotEmpty(userVo.getNickname())) {
				nicknameTextView.setText(userVo.getNickname());
			} else {
				nicknameTextView.setText(username);
			}
			usernameTextView.setText(username);

			// The default logo is set as a placeholder and its bitmap is recycled right after the
			// call.
			Bitmap bitmap = BitmapFactory.decodeResource(getActivity()
					.getResources(), R.drawable.logo_default);
			headPhotoImageView.setLogoImage(bitmap);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			// Photo flags, for example: server md5 "a1" and local "a1" give hasPhoto true,
			// isNewPhoto false; no local entry gives isNewPhoto true; an empty server md5 leaves
			// both false.
			String localPhotoMd5Code = (String) DataContainer
					.getDataContainer().getLocalPhotoMd5CodeMap().get(username);
			String photoMd5Code = userVo.getPhotoMd5();
			boolean hasPhoto = false;
			boolean isNewPhoto = false;
			if (StringUtils.isNotEmpty(photoMd5Code)) {
				hasPhoto = true;
				if (photoMd5Code.equals(localPhotoMd5Code)) {
					isNewPhoto = false;
				} else {
					isNewPhoto = true;
				}
			}

			// The username is used as the view's tag and as both key arguments of the download
			// call.
			headPhotoImageView.setTag(username);
			ImageDownloadService.getInstance().downloadImage(username, username,
					headPhotoImageView, getActivity(), hasPhoto, isNewPhoto, userVo.getPhotoMd5());
		}
		


	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			UserService.getInstance().saveLastFragment(view.getContext(),
					"FRAGMENT_TAG_MYSELF");
		}

	}

	/**
	 * Each view gets fixed numbers passed to the inherited setup helpers: 112 for the navigation
	 * bar, 192 for the account cell, and 96 for every row cell.
	 */
	private void setLayoutParams() {
		//控件高度和宽度设置

		setupRelativeLayoutParams(R.id.myself_navigation_bar, 112, 0);
		setupLinearLayoutParams(R.id.myself_account_cell_layout_id, 192, 0);
		setupLinearLayoutParams(R.id.myself_calling_type_cell_layout_id, 96, 0);
		setupLinearLayoutParams(R.id.myself_check_update_layout, 96, 0);
		setupLinearLayoutParams(R.id.myself_feedback_cell_layout_id, 96, 0);
		setupLinearLayoutParams(R.id.myself_about_cell_layout_id, 96, 0);
		setupLinearLayoutParams(R.id.myself_website_cell_layout, 96, 0);
		setupLinearLayoutParams(R.id.myself_buy_cell_layout, 96, 0);
		
		
		
		
		//控件的margin设置
		
		setupRelativeLayoutMargin(R.id.myself_photo_username_layout, 0, 15, 0, 0);
		// Side margins of 32 are used for row text views and for the first two divider lines; the
		// gaps between the cell groups are top margins of 15.
		setupRelativeLayoutMargin(R.id.myself_account_head_photo_imageview_id, 32, 0, 32, 0);
		setupRelativeLayoutMargin(R.id.myself_account_accessory_textview, 0, 0, 32, 0);

	
		setupLinearLayoutMargin(R.id.myself_calling_type_cell_layout_id, 0, 15, 0, 0);
		setupLinearLayoutMargin(R.id.myself_feedback_about_cell_layout_id, 0, 15, 0, 0);

		setupRelativeLayoutMargin(R.id.myself_calling_type_textview, 32, 0, 32, 0);
		setupRelativeLayoutMargin(R.id.myself_calling_type_value_textview, 32, 0, 32, 0);
		
		setupRelativeLayoutMargin(R.id.myself_check_update_textview, 32, 0, 32, 0);

		setupLinearLayoutMargin(R.id.myself_feedback_textview_id, 32, 0, 32, 0);
		setupLinearLayoutMargin(R.id.myself_about_textview_id, 32, 0, 32, 0);
		
		setupRelativeLayoutMargin(R.id.myself_divider_line_one, 32, 0, 0, 0);
		setupLinearLayoutMargin(R.id.myself_divider_line_two, 32, 0, 0, 0);
		
		
		setupLinearLayoutMargin(R.id.myself_website_buy_trial_cell_layout_id, 0, 15, 0, 0);
		setupLinearLayoutMargin(R.id.myself_website_textview, 32, 0, 32, 0);
		setupLinearLayoutMargin(R.id.myself_buy_textview_id, 32, 0, 32, 0);
		
		setupLinearLayoutMargin(R.id.myself_divider_line_tree, 32, 0, 0, 0);
		setupLinearLayoutMargin(R.id.myself_divider_line_four, 32, 0, 0, 0);
		




		// The logout button takes margins of 64 at the sides and 40 above and below.
		setupRelativeLayoutMargin(R.id.myself_logout_button_id, 64, 40, 64, 40);

		//控件的padding设置
		setupViewPadding(R.id.myself_account_nickname_textview_id, 0, 0, 0, 10);
		
		
		//文本控件字体大小设置
		setupTextViewFontSize(R.id.myself_account_nickname_textview_id, 16);
		setupTextViewFontSize(R.id.myself_account_username_textview_id, 14);
		setupTextViewFontSize(R.id.myself_account_accessory_textview, 16);
		
		setupTextViewFontSize(R.id.myself_calling_type_textview, 16);
		setupTextViewFontSize(R.id.myself_calling_type_value_textview, 16);

		setupTextViewFontSize(R.id.myself_check_update_textview, 16);

		setupTextViewFontSize(R.id.myself_feedback_textview_id, 16);
		setupTextViewFontSize(R.id.myself_about_textview_id, 16);
		
		setupTextViewFontSize(R.id.myself_website_textview, 16);
		setupTextViewFontSize(R.id.myself_buy_textview_id, 16);
		
		setupButtonFontSize(R.id.myself_logout_button_id, 16);
		
		
		
		
		//文本控件图标大小设置
		setupTextViewDrawableSize(R.id.myself_account_accessory_textview, 0,0, 14,24);

		// Rows with an icon pass 58,58 as the first pair and rows with an arrow pass 14,24 as the
		// second pair; zeros stand for the pair a row does not use.
		setupTextViewDrawableSize(R.id.myself_calling_type_textview, 58,58,0,0);
		setupTextViewDrawableSize(R.id.myself_calling_type_value_textview, 0,0,14,24);

		setupTextViewDrawableSize(R.id.myself_check_update_textview, 58,58,0,0);

		setupTextViewDrawableSize(R.id.myself_feedback_textview_id, 58,58,14,24);
		setupTextViewDrawableSize(R.id.myself_about_textview_id, 58,58,14,24);
		
		setupTextViewDrawableSize(R.id.myself_website_textview, 58,58,0,0);
		setupTextViewDrawableSize(R.id.myself_buy_textview_id, 58,58,14,24);
	}

	/**
	 * 异步任务：发起添加好友请求
	 * 
	 */
	private class AddFriendAsyncTask extends BaseAsyncTask<Void> {

		/**
		 * The username and QR code are captured when the task is built and passed as they are to
		 * the friend request.
		 */
		private String username;
		private String qrcode;

		public AddFriendAsyncTask(String username,
				String qrcode) {
			this.username = username;
			this.qrcode = qrcode;
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			// Runs off the main thread; the result object is handed to BaseAsyncTask's
			// post-execute handling.
			BaseResult returnPostResult = FriendService.getInstance()
					.addFriendByQrcodeToServer(username, qrcode);

			return returnPostResult;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			// The waiting dialog is closed before the base class goes on to handle the result.
			waitingDialog.dismiss();
			super.onPostExecute(result, PHMyselfFragment.this.getActivity(),false);
		}

		@Override
		public void handleNullResult() {
			super.handleNullResult();
			// The null check lets this path run even if the dialog was never created.
			if (null != waitingDialog) {
				waitingDialog.dismiss();
			}
		}

		@Override
		protected void handlePostExecute(BaseResult result) {
			// The result must be a HandleResult; code 10000 takes the success branch, 46000 the
			// already-a-friend branch, and any other code shows the failure toast.
			HandleResult basePostResult = (HandleResult) result;
			int msgCode = basePostResult.getMessageCode();
			if (10000 == msgCode) {
				// On success the friend list is flagged for reload, so the next screen that checks
				// the flag fetches it again.
				DataContainer.getDataContainer().setIsNeedLoadFriendList(true);
				ToastUtils.show(view.getContext(),
						R.string.main_myself_message_add_robot_successful);
			} else if (46000 == msgCode) {
				ToastUtils
						.show(view.getContext(),
								R.string.main_myself_message_this_robot_is_already_your_friend);
			}else{
				 ToastUtils.show(view.getContext(),
				 R.string.account_message_add_friend_failed);
			}
		}

	}

	/**
	 * 注销登录异步任务，用于通知服务器，注销该用户
	 * 
	 */
	private class LogoutAsyncTask extends BaseAsyncTask<Void> {

		@Override
		protected BaseResult doInBackground(Void... params) {
			// The username is read before destroyContainer runs, since that call clears the
			// container holding it.
			String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
			// The server is sent the current username, an empty string and the push client id
			// stored on padbotApp.
			BaseResult result = UserService.getInstance().logout(getActivity(),currentUsername, "",padbotApp.geTuiClientId);
			// 通知服务器之后再清空当前用户的数据
			DataContainer.destroyContainer();
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			// Uses the base path that shows no hint, so a successful logout shows nothing.
			super.onPostExecuteWithoutAnyHint(result);
		}

		@Override
		protected void handlePostExecute(BaseResult result) {
			PHMainFragmentActivity activity = (PHMainFragmentActivity) PHMyselfFragment.this
					.getActivity();
			HandleResult basePostResult = (HandleResult) result;
			// Only a null result gives feedback, as a network-error toast.
			if (null == basePostResult) {
				ToastUtils.show(activity,
						R.string.common_message_network_error);
			}
		}
	}

	/**
	 * 
	 * 在登录的时候，本地保存了用户数据，但是数据不一定是最新的，那么在进入系统的时候需要去检测当前用户的信息是否是最新的，
	 * 如果是最新的，那么不用理会，如果不是最新的，那么要同步到本地
	 */
	private class SyncCurrentUserInfoAsyncTask extends
			BaseAsyncTask<String> {
		/**
		 * Kept from doInBackground so handlePostExecute can compare it with the stored last-login
		 * record.
		 */
		private String currentUsername;

		@Override
		protected UserVoResult doInBackground(
				String... params) {
			currentUsername = params[0];
			UserVoResult userVoResult = null;
			// An empty or null username returns null without any request.
			if (StringUtils.isNotEmpty(currentUsername)) {
				userVoResult = UserService.getInstance().getUserInfoFromServer(currentUsername,
						currentUsername);
			}
			return userVoResult;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result, PHMyselfFragment.this.getActivity(),true);
		}

		@Override
		protected void handlePostExecute(BaseResult result) {
			UserVoResult userVoResult = (UserVoResult) result;
			int msgCode = userVoResult.getMessageCode();
			// Only code 10000 with a user object changes state: the reload flag is cleared and the
			// current user is replaced.
			if (10000 == msgCode) {
				UserVo userVo = userVoResult.getUserVo();
				if (userVo != null) {
					DataContainer.getDataContainer().setIsNeedLoadCurrentUserVo(false);
					DataContainer.getDataContainer().setCurrentUserVo(userVo);
					LastLoginInfo lastLoginInfo = UserService.getInstance().getLastLoginInfo(PHMyselfFragment.this.getActivity());
					LastLoginInfo newLastLoginInfo = lastLoginInfo;
					// The stored record is reused only when it belongs to the same username;
					// otherwise a fresh one is built, so fields from another account are not
					// carried over.
					if (lastLoginInfo == null || !currentUsername.equals(lastLoginInfo.getUsername())) {
						newLastLoginInfo = new LastLoginInfo();
					}
					newLastLoginInfo.setNickname(userVo.getNickname());
					newLastLoginInfo.setPhotoMd5(userVo.getPhotoMd5());
					newLastLoginInfo.setUsername(userVo.getUsername());
					// All fields come from the server copy, and the state "1" marks the record
					// after a successful sync.
					newLastLoginInfo.setLoginState("1");
					newLastLoginInfo.setCountryCode(userVo.getCountryCode());
					newLastLoginInfo.setProvince(userVo.getProvince());
					newLastLoginInfo.setEmail(userVo.getEmail());
					UserService.getInstance().saveLastLoginInfo(PHMyselfFragment.this.getActivity(), newLastLoginInfo);
				}

			}
		}

	}
	
	/**
	 * 创建异步任务，用于用户检查应用更新 
	 *
	 */
	private class CheckUpdateAsyncTask extends BaseAsyncTask<Void> {

		@Override
		protected BaseResult doInBackground(Void... params) {
			DataContainer.getDataContainer().getCurrentUsername();
			// The request sends the app type and version constants; the server's reply decides
			// whether an update is offered.
			String appType = PadBotPhoneConstants.APP_TYPE;
			String appVersion = PadBotPhoneConstants.APP_VERSION;
			return UserService.getInstance().checkVersionUpdate(appType, appVersion);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			waitingDialog.dismiss();
			super.onPostExecute(result, PHMyselfFragment.this.getActivity(), true);
		}

		@Override
		public void handleNullResult() {
			super.handleNullResult();
			if (null != waitingDialog) {
				waitingDialog.dismiss();
			}
		}

		@Override
		protected void handlePostExecute(BaseResult result) {
			VersionUpdateResult versionUpdateResult = (VersionUpdateResult) result;
			final int msgCode = versionUpdateResult.getMessageCode();
			// Code 10000 either offers the update or reports that the app is already current; any
			// other code shows a generic operation error.
			if (10000 == msgCode) {
				boolean isNeedUpdate = versionUpdateResult.getNeedUpdate();
				final String downloadUrl = versionUpdateResult.getUpdateUrl();
				final String installPackageName = versionUpdateResult.getPackageName();
				if (isNeedUpdate) {
					// The dialog cannot be cancelled, so the user must pick one of its two
					// buttons; the negative button only closes it.
					new AlertDialog.Builder(PHMyselfFragment.this.getActivity())
							.setCancelable(false)
							.setTitle(R.string.common_hint_title)
							.setMessage(R.string.main_myself_message_prompt_have_update)
							.setPositiveButton(
									R.string.main_myself_button_immediate_update,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(getActivity(),DownloadAppService.class);
											// The extras are keyed "packageName" and
											// "downloadUrl"; DownloadAppService reads them under
											// these names.
											intent.putExtra("packageName", installPackageName);
											intent.putExtra("downloadUrl", downloadUrl);
											// From API 26, a service started while the app may be
											// in the background must use startForegroundService,
											// which requires the service to call startForeground
											// soon after it starts.
											if (Build.VERSION.SDK_INT >= 26) {
												getActivity().startForegroundService(intent);
											} else {
												getActivity().startService(intent);
											}
										}
									})
							.setNegativeButton(
									R.string.main_myself_button_temporary_no_update,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}

									}).show();
				} else {
					ToastUtils.show(PHMyselfFragment.this.getActivity(), R.string.main_myself_message_you_user_latest_version);
				}

			} else {
				ToastUtils.show(PHMyselfFragment.this.getActivity(), R.string.common_message_operation_error);
			}
		}
		
	}
}

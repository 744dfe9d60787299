/*
 * Shows the friends from DataContainer's shared friend list in a pull-to-refresh XListView and
 * opens a friend's details on tap. A refresh runs FriendLoadAsyncTask, which fetches friends
 * through FriendService, sorts them by online state, writes them back to DataContainer and rebinds
 * AccountAdapter. Two DataContainer flags drive the flow: the need-load flag makes the list fetch
 * again, and the has-update flag makes it only rebind the data already stored. While visible it
 * registers itself with padbotApp as the friend-list update handler, and handleFriendListUpdate
 * then moves the work onto the UI thread. It expects PHAccountFragment as its parent fragment,
 * which provides the navigation bar.
 */
package cn.zenrerio.padbotphone.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.domain.UserVoListResult;
import cn.zenrerio.padbotlib.service.FriendService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.account.PHFriendInfoActivity;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHFragment;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.XListView;
import cn.zenrerio.padbotphone.service.ImageDownloadService;

import com.zenrerio.module.padbot.R;

import java.util.ArrayList;
import java.util.List;

public class PHAccountListFragment extends PHFragment 
implements XListView.IXListViewListener,PadBotApplication.IHandleFriendListUpdateInterface{
	private XListView friendListView;
	private Handler accountHandler;
	private AccountAdapter accountAdapter; 
	private NavigationBar listNavigationBar;
	private List<UserVo> friendVoArray;
	private Bitmap defaultLogo;
	
	public NavigationBar getListNavigationBar() {
		return listNavigationBar;
	}

	public void setListNavigationBar(NavigationBar listNavigationBar) {
		this.listNavigationBar = listNavigationBar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		if (view == null) {		    
			view = inflater.inflate(R.layout.activity_main_account_list, null);
			
			this.friendListView = (XListView) view.findViewById(R.id.friend_list_view);
			// Pull-up loading is turned off; only pull-down refresh fetches friends.
			friendListView.setPullLoadEnable(false);
			friendListView.setDividerHeight(0);
			friendListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							
							PHMainFragmentActivity activity = (PHMainFragmentActivity) getActivity();
							
							// 位置0是列表头部
							if(friendVoArray != null && position > 0 && friendVoArray.size() >= position) {
								UserVo currentFriendVo = friendVoArray.get(position-1);
								Intent intent = new Intent();
								intent.setClass(activity, PHFriendInfoActivity.class);
								
								Bundle b = new Bundle();
				                b.putParcelable("userVo", currentFriendVo);
								intent.putExtras(b);
								startActivityForResult(intent,0);
								activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							}
						}
				
			});
			
			// The adapter first gets the list held by DataContainer, so it shows cached friends
			// before any fetch completes.
			friendVoArray = DataContainer.getDataContainer().getFriendList();
			String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
			this.accountAdapter = new AccountAdapter(getActivity(), friendVoArray, currentUsername);
			friendListView.setAdapter(accountAdapter);
			accountAdapter.notifyDataSetChanged();
			
			this.friendListView.setXListViewListener(this);
			accountHandler = new Handler();
		}
		
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		
		// Decoded on every onCreateView call, not only when the view is first built; onDestroy
		// recycles it and getView decodes it again if it is null.
		defaultLogo = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.logo_default);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Casts without a check, so this fragment must be hosted as a child of PHAccountFragment.
		PHAccountFragment parentFragment = (PHAccountFragment)getParentFragment();
		listNavigationBar = parentFragment.getAccountNavigationBar();
		listNavigationBar.setBackgroundResource(R.drawable.common_header_navbar_bg);
		if (!isHidden()) {
			padbotApp.setHandleFriendListUpdateInterface(this);
		}
		
		// A pending load wins: the list starts its own automatic update, and otherwise a flagged
		// change is rebound from DataContainer and the flag is cleared.
		if (DataContainer.getDataContainer().getIsNeedLoadFriendList()) {
			friendListView.autoUpdateListView();
		} else {
			if(DataContainer.getDataContainer().getIsFriendHasUpdate()){
				friendVoArray = DataContainer.getDataContainer().getFriendList();
				String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
				accountAdapter.setData(friendVoArray, currentUsername);
				accountAdapter.notifyDataSetChanged();
				DataContainer.getDataContainer().setIsFriendHasUpdate(false);
			}
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Clears the handler only if it still points here, so a registration made by the map child
		// is kept.
		if (hidden && this == padbotApp.getHandleFriendListUpdateInterface()) {
			padbotApp.setHandleFriendListUpdateInterface(null);
		}
	}

	@Override
	public void onPause() {
		// Same guard as onHiddenChanged: the registration is dropped while paused and set again in
		// onResume when the fragment is not hidden.
		if (this == padbotApp.getHandleFriendListUpdateInterface()) {
			padbotApp.setHandleFriendListUpdateInterface(null);
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//释放图片占用的内存
		if (defaultLogo != null && !defaultLogo.isRecycled()) {
			defaultLogo.recycle();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Stops both refresh indicators and the automatic update, whichever of them started the
		// load.
		friendListView.stopPullDownRefresh();
		friendListView.stopPullUpRefresh();
		friendListView.autoStopUpdateListView();
	}
	
	/**
	 * 下拉刷新，重新加载好友列表
	 */
	public void startPullDownRefresh() {
		// Waits 2000 ms on the UI thread, then starts a fetch for the current username.
		accountHandler.postDelayed(new Runnable() {
			public void run() {
				String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
				FriendLoadAsyncTask accountLoadAsyncTask = new FriendLoadAsyncTask();
				accountLoadAsyncTask.executeTask(currentUsername);
			}
		}, 2000);
	}

	public void startPullUpRefresh() {		
		// Does no fetch: after 2000 ms it redraws the rows it already has and stops the
		// indicators.
		accountHandler.postDelayed(new Runnable() {
			public void run() {
				accountAdapter.notifyDataSetChanged(); 
				onLoad();
			}
		}, 2000); 
	}
	
	public void getFriendVoArrayAndReloadGridView() {
		String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
		FriendLoadAsyncTask accountLoadAsyncTask = new FriendLoadAsyncTask();
		accountLoadAsyncTask.executeTask(currentUsername);
	}
	
	private class FriendLoadAsyncTask extends
	BaseAsyncTask<String> {
		private String currentUsername;
		
		@Override
		protected BaseResult doInBackground(String... params) {
			// An empty username returns null, and handlePostExecute then leaves the list and the
			// flags as they are.
			currentUsername = params[0];
			// 获取朋友列表
			if (StringUtils.isNotEmpty(currentUsername)) {
				// The fetch uses the username held by DataContainer, not the parameter that was
				// passed in.
				String clientID = DataContainer.getDataContainer().getCurrentUsername();
				return FriendService.getInstance().getAllFriendFromServer(clientID);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			// The indicators are stopped after the base class has handled the result, whatever the
			// outcome.
			super.onPostExecute(result, getActivity(), true);
			onLoad();
			friendListView.autoStopUpdateListView();
		}
		
		@Override
		protected void handlePostExecute(BaseResult result) {
			if (result == null) {
				return;
			} else {
				UserVoListResult userVoListResult = (UserVoListResult) result;

				int messageCode = userVoListResult.getMessageCode();
				// Code 10000 clears both flags, stores the sorted list in DataContainer and
				// rebinds; 80000 shows an error toast; any other code changes nothing.
				if (messageCode == 10000) {
					DataContainer.getDataContainer().setIsNeedLoadFriendList(false);
					DataContainer.getDataContainer().setIsFriendHasUpdate(false);
					List<UserVo> userVoList = userVoListResult.getUserVoList();
					friendVoArray = FriendService.getInstance().sortFriendArrayByOnlineState(userVoList);
					DataContainer.getDataContainer().setFriendList(friendVoArray);
					
					String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
					accountAdapter.setData(friendVoArray, currentUsername);
					accountAdapter.notifyDataSetChanged();
				} else if (messageCode == 80000) {
					ToastUtils.show(getActivity(), R.string.common_message_operation_error);
				}
			}
		}
	}
		
	public class AccountAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 动态布局映射
		private List<UserVo> data;
		private String currentUsername;
		
		/**
		 * Shared fields for the current row, set again on each getView call; the tagged list
		 * always holds the name, account and image views at indexes 0, 1 and 2.
		 */
		private List<View> holder;
		private TextView userNameTextView;
		private TextView userEmailTextView;
		private HeadPortraitImageView imageView;
		
		private void setData(List<UserVo> data,String currentUsername) {
			this.data = data;
			this.currentUsername = currentUsername;
		}
		
		public List<UserVo> getData() {
			return data;
		}

		public AccountAdapter(Context context, List<UserVo> data, String currentUsername) {
			this.mInflater = LayoutInflater.from(context);
			this.data = data;
			this.currentUsername = currentUsername;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are reused through convertView; the sizing helpers run only when a row is
		 * first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			UserVo currentUserVo = this.data.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.friend_vo_item, null);
				
				userNameTextView = (TextView) convertView.findViewById(R.id.friend_name_text_view);
				userEmailTextView = (TextView) convertView.findViewById(R.id.friend_account_text_view);
				imageView = (HeadPortraitImageView) convertView.findViewById(R.id.friend_photos_circle_image_view);
				
				UnitConversion.setLinearLayoutMargin(imageView, convertView.getContext(), 32, 0, 32, 0);
				UnitConversion.setLinearLayoutParams(userNameTextView, convertView.getContext(), 72, 0);
				UnitConversion.setLinearLayoutParams(userEmailTextView, convertView.getContext(), 72, 0);
				UnitConversion.setTextViewFontSize(userNameTextView, convertView.getContext(), 16);
				UnitConversion.setTextViewFontSize(userEmailTextView, convertView.getContext(), 14);
				
				holder = new ArrayList<View>();
				holder.add(userNameTextView);
				holder.add(userEmailTextView);
				holder.add(imageView);
				convertView.setTag(holder);
			} else {
				holder = (ArrayList<View>) convertView.getTag();
				userNameTextView = (TextView) holder.get(0);
				userEmailTextView = (TextView) holder.get(1);
				imageView = (HeadPortraitImageView) holder.get(2);
			}

			String userName = currentUserVo.getNickname();
			String userEmail = currentUserVo.getUsername();
			String photoMd5  = currentUserVo.getPhotoMd5();
			
			// A friend with no nickname shows the account name in both text views.
			if (StringUtils.isEmpty(userName)) {
				userNameTextView.setText(userEmail);
			} else {
				userNameTextView.setText(userName);
			}
			userEmailTextView.setText(userEmail);

			// The image view is tagged with the account name before the download request, and the
			// default logo is shown until an image is set.
			imageView.setTag(userEmail);
			
			if (defaultLogo == null) {
				defaultLogo  = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.logo_default);
			}
			
			imageView.setOnlineState("ON");
			imageView.setLogoImage(defaultLogo);
			boolean useCache = false;
			boolean checkCache = false;
			String localPhotoMd5 = (String) DataContainer.getDataContainer().getLocalPhotoMd5CodeMap().get(userEmail);
			// Photo "a1" with cached "a1" gives useCache true and checkCache false; with nothing
			// cached both are true; an empty photo hash leaves both false.
			if (StringUtils.isNotEmpty(photoMd5)) {
				useCache = true;
				if (!photoMd5.equals(localPhotoMd5)) {
					checkCache = true;
				} 
			}
			ImageDownloadService.getInstance().downloadImage(currentUsername, userEmail, imageView, getActivity(), useCache, checkCache, photoMd5);
			
			return convertView;
		}
	}

	/**
	 * Both flags are read on the calling thread when this is called; the UI changes are then
	 * posted with runOnUiThread, and a pending load wins over a plain rebind.
	 */
	public void handleFriendListUpdate() {
		final boolean isNeedLoadFriendList = DataContainer
				.getDataContainer().getIsNeedLoadFriendList();
		final boolean isFriendHasUpdate = DataContainer
				.getDataContainer().getIsFriendHasUpdate();
		if (isNeedLoadFriendList) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					friendListView.autoUpdateListView();
				}
			});
		} else if (isFriendHasUpdate) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					friendVoArray = DataContainer.getDataContainer()
							.getFriendList();
					String currentUsername = DataContainer.getDataContainer()
							.getCurrentUsername();
					accountAdapter.setData(friendVoArray, currentUsername);
					accountAdapter.notifyDataSetChanged();
					DataContainer.getDataContainer().setIsFriendHasUpdate(false);
				}
			});
		}
	}
}

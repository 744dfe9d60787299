/*
 * Lists the logged-in user's system messages and lets the user act on them. onStart loads the
 * first page from the local database, rewrites the text of some message types, marks the messages
 * read, and registers the activity with the application as its system-message update handler;
 * onStop unregisters it and recycles the logo bitmaps. Pulling down runs a server fetch that saves
 * the shown list, tells the server which messages were fetched, and puts the new messages first;
 * pulling up appends the next database page. Activity and adapter share one systemMessageList, so
 * every change ends with notifyDataSetChanged. Friend-request rows run AgreeRequestAsyncTask, and
 * type "5" rows open a web page.
 */
package cn.zenrerio.padbotphone.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleWithExtraResult;
import cn.zenrerio.padbotlib.domain.SystemMsgVo;
import cn.zenrerio.padbotlib.domain.SystemMsgVoListResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.FriendService;
import cn.zenrerio.padbotlib.service.SystemMsgService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.WaitingDialog;
import cn.zenrerio.padbotphone.common.XListView;
import cn.zenrerio.padbotphone.service.ImageDownloadService;
import cn.zenrerio.padbotphone.setup.PHWebViewActivity;

import com.zenrerio.module.padbot.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 机器人历史消息
 */
public class PHHistoryActivity extends PHActivity implements XListView.IXListViewListener, PadBotApplication.IHandleSystemMessageUpdateInterface {
	
	private Handler mHandler;
	private HistoryAdapter historyAdapter;
	
	private NavigationBar navigationBar;
	private XListView historyListView;
	
	private List<SystemMsgVo> systemMessageList;
	private Bitmap  defaultLogo;
	private Bitmap systemLogo;//系统消息的图片是机器人的图标
	private String currentUsername;
	private List<UserVo> friendVoList;
	
	private WaitingDialog waitingDialog;
	/**
	 * Pattern has month, day, hour and minute but no year; it is only used by formatDateTime.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_message_history);
		navigationBar = (NavigationBar) findViewById(R.id.histoty_navigation_bar);
		//设置导航条
		navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
		navigationBar.setBarTitle(getString(R.string.main_message_system_message));
		NavigationBar.NavigationBarListener listener = new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if(0==which){
					PHHistoryActivity.this.finish();
					PHHistoryActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}
			}
		};
		navigationBar.setNavigationBarListener(listener);
		historyListView = (XListView) findViewById(R.id.history_list_view);
		historyListView.setPullLoadEnable(true);
		historyListView.setDividerHeight(0);// 去掉ListView分隔线
		historyListView.setXListViewListener(this);
		mHandler = new Handler();
		// Passing null keeps the adapter's empty list, so the list view can be drawn before
		// onStart supplies real data.
		historyAdapter = new HistoryAdapter(this, null);
		historyListView.setAdapter(historyAdapter);
		setupLinearLayoutParams(R.id.histoty_navigation_bar, 112, 0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		padbotApp.isNeedUpdateMessageTab = true;
		// From here on the application can push new messages into handleSystemMessageUpdate;
		// onStop removes the registration.
		padbotApp.setHandleSystemMessageUpdateInterface(this);
		currentUsername = DataContainer.getDataContainer().getCurrentUserVo().getUsername();
		friendVoList = DataContainer.getDataContainer().getFriendList();
		// Both bitmaps are decoded again on every start because onStop recycles them, and a
		// recycled bitmap cannot be drawn.
		systemLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default_robot_logo);
		defaultLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
		//从本地数据库加载第一页消息
		systemMessageList = SystemMsgService.getInstance(getApplication()).getSystemMessageFromDB(currentUsername, 0);	
		systemMessageList = buildSystemMessageContent(systemMessageList);
		//将数据库中当前登录用户的未读消息置为已读
		SystemMsgService.getInstance(getApplication()).setSystemMessageIsReadYes(currentUsername);
		// The adapter now holds the same list object, so in-place changes such as addAll or add(0,
		// …) show up after a notify without calling setHistoryList again.
		historyAdapter.setHistoryList(systemMessageList);
		historyAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// The handler is cleared only if this activity is still the registered one, so a
		// registration made by another screen is left in place.
		if(this ==padbotApp.getHandleSystemMessageUpdateInterface()){
			padbotApp.setHandleSystemMessageUpdateInterface(null);
		}
		if(defaultLogo!=null&&!defaultLogo.isRecycled()){
			defaultLogo.recycle();
		}
		if(systemLogo!=null&&!systemLogo.isRecycled()){
			systemLogo.recycle();
		}
		super.onStop();
	}
	
	/**
	 * A time of 0 is treated as unset and becomes an empty string instead of a 1970 timestamp.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
	/**
	 * Stops both refresh indicators whichever gesture started them, so both load paths can share
	 * it.
	 */
	private void onLoad() {
		historyListView.stopPullDownRefresh();
		historyListView.stopPullUpRefresh();
	}
	
	/**
	 * 下拉刷新新的系统消息
	 */
	@Override
	public void startPullDownRefresh() {
		// The server fetch starts after a 2000 ms delay; NewMessageLoadAsyncTask calls onLoad when
		// it finishes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//向服务器拉取最新的消息列表，并且向服务器发送已拉取的结果
				new NewMessageLoadAsyncTask().executeTask();
			}
		}, 2000);
	}
	
	/**
	 * 向上滑动列表时从本地数据库加载更多的消息
	 */
	@Override
	public void startPullUpRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The offset is the number of rows already shown. For example, with 20 rows the
				// database query starts at 20, and a null list starts at 0.
				List<SystemMsgVo> addSystemMsgList = SystemMsgService.getInstance(getApplication())
						.getSystemMessageFromDB(currentUsername, systemMessageList==null?0:systemMessageList.size());
				addSystemMsgList = buildSystemMessageContent(addSystemMsgList);					
				// Appends to the shared list in place, so the adapter sees the new rows after the
				// notify.
				systemMessageList.addAll(addSystemMsgList);
				historyAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 1000);
	}
	
	public List<SystemMsgVo> buildSystemMessageContent(List<SystemMsgVo> systemMessageList){
		if(systemMessageList==null||systemMessageList.isEmpty()){
			return systemMessageList;
		}
		for (SystemMsgVo systemMsgVo : systemMessageList) {
			String addContent = systemMsgVo.getContent();
			//添加好友申请
			if ("1".equals(systemMsgVo.getBizType())) {
				systemMsgVo.setContent(getString(R.string.main_message_message_sends_you));
			//同意申请
			} else if ("2".equals(systemMsgVo.getBizType())) {
				systemMsgVo.setContent(getString(R.string.main_message_message_agreed_to_your));
			//拒绝
			} else if ("3".equals(systemMsgVo.getBizType())) {
				systemMsgVo.setContent(getString(R.string.main_message_message_refused_to_your));
			}
		}
		return systemMessageList;
	}
	
	/**
	 * 将尚未显示的新系统消息插到列表最前面
	 */
	@Override
	public void handleSystemMessageUpdate(List<SystemMsgVo> updataSystemList) {
		if(updataSystemList==null||updataSystemList.isEmpty()){
			return;
		}
		// Once set, this flag stops the whole outer loop. Each incoming message is compared by id
		// with the first min(incoming size, current size) rows; the first match ends processing,
		// so later incoming messages are not added. Each message without a match goes to index 0,
		// so new messages [A, B] end up in the order B, A, old rows.
		boolean compareStatus = false;
		for (SystemMsgVo newSystemMsgVo : updataSystemList) {
			for(int i=0;i<updataSystemList.size()
					             	&&i<systemMessageList.size();i++){
				SystemMsgVo oldSystemMsgVo = systemMessageList.get(i);
				if(newSystemMsgVo.getMessageId().equals(oldSystemMsgVo.getMessageId())){
					compareStatus = true;
					break;
				}
			}
			if(compareStatus){
				break;
			}
			systemMessageList.add(0, newSystemMsgVo);
		}
		historyAdapter.notifyDataSetChanged();
	}
	
	
	//同意申请
	private class AgreeRequestAsyncTask extends BaseAsyncTask<Void> {
		
		/**
		 * owner and target identify the request pair, dbId is the local database row to mark
		 * handled, and messageId is sent to the server.
		 */
		private String owner;
		private String target;
		private int dbId;
		private String messageId;
		
		public AgreeRequestAsyncTask(String owner, String target, int dbId, String messageId) {
			this.owner = owner;
			this.target = target;
			this.dbId = dbId;
			this.messageId = messageId;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on first use and reused by later tasks of this activity.
			if(null==waitingDialog){
				waitingDialog = new WaitingDialog(PHHistoryActivity.this);
			}
			waitingDialog.show();
		}
		@Override
		protected BaseResult doInBackground(Void... params) {
			return FriendService.getInstance().agreeFriendRequestToServer(owner,target, messageId);
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			// The dialog is dismissed before the base class passes on the result; handleNullResult
			// dismisses it too, so the dialog also closes when there is no result.
			waitingDialog.dismiss();
			super.onPostExecute(result, PHHistoryActivity.this, true);
		}
		
		@Override
		public void handleNullResult() {
			super.handleNullResult();
			if(null!=waitingDialog){
				waitingDialog.dismiss();
			}
		}
		@Override
		protected void handlePostExecute(BaseResult result) {
			// The cast assumes the agree call answers with a HandleWithExtraResult; only message
			// code 10000 is handled as success.
			HandleWithExtraResult cResult = (HandleWithExtraResult) result;
			if (10000 == cResult.getMessageCode()) {
				//已经在服务器添加了该好友，在数据库更新该条系统消息
				DataContainer.getDataContainer().setIsNeedLoadFriendList(true);
				SystemMsgService.getInstance(PHHistoryActivity.this).setSystemMessageIsHandleYes(dbId);
				// Every friend-request row with the same owner and target is marked handled, not
				// just the tapped one, so repeated requests from one user all show as agreed.
				for(SystemMsgVo svo : systemMessageList){
					if("1".equals(svo.getBizType())
							&&svo.getOwner().equals(owner)
							&&svo.getTarget().equals(target)){
						svo.setIsHandle(true);
					}
				}
				historyAdapter.setHistoryList(systemMessageList);
				// Setting the adapter again makes the list view rebuild all visible rows, not only
				// refresh them.
				historyListView.setAdapter(historyAdapter);
				historyAdapter.notifyDataSetChanged();
				ToastUtils.show(PHHistoryActivity.this, R.string.account_message_add_friend_successful);
				
			} else {
				ToastUtils.show(PHHistoryActivity.this, R.string.common_message_operation_error);
			}
		}
	}
	
	//系统消息列表项的控件
	private class MessageViewHolder{
		public TextView timeTV;
		public HeadPortraitImageView photoIV;
		public TextView titleTV;
		public TextView contentTV;
		public TextView buttonTV;
		public ImageView aboveButtonLineIV;
	}
	private class HistoryAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		/**
		 * Starts as an empty list so getCount works before any data is set; setHistoryList swaps
		 * the reference without copying it.
		 */
		private List<SystemMsgVo>  historyList = new ArrayList<SystemMsgVo>();
		public HistoryAdapter(Context context,List<SystemMsgVo> historyList){
			mInflater = LayoutInflater.from(context);
			if(null!=historyList){
				this.historyList = historyList;
			}
		}
		public void setHistoryList(List<SystemMsgVo> historyList){
			this.historyList = historyList;
		}
		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids shift whenever rows are inserted at the
			// top.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final SystemMsgVo systemMsgVo = historyList.get(position);
			MessageViewHolder viewHolder = null;
			// Holder pattern: views are looked up once per inflated row and cached in its tag for
			// recycled rows.
			if (null == convertView) {
				viewHolder = new MessageViewHolder();
				convertView = mInflater.inflate(R.layout.item_system_message, null);
				viewHolder.timeTV = (TextView) convertView.findViewById(R.id.system_message_time_tv);
				viewHolder.photoIV = (HeadPortraitImageView) convertView.findViewById(R.id.system_message_photos_iv);
				viewHolder.titleTV = (TextView) convertView.findViewById(R.id.system_message_title_tv);
				viewHolder.contentTV = (TextView) convertView.findViewById(R.id.system_message_content_tv);
				viewHolder.buttonTV = (TextView) convertView.findViewById(R.id.system_message_button_tv);
				viewHolder.aboveButtonLineIV = (ImageView) convertView.findViewById(R.id.system_message_line_above_button);
				convertView.setTag(viewHolder);  
			}else{
				viewHolder = (MessageViewHolder) convertView.getTag();
			}
			
			// Shows the raw initiateTime string from the message, not formatDateTime output.
			viewHolder.timeTV.setText(systemMsgVo.getInitiateTime());
			
			//添加好友申请
			boolean isContainPhotoMd5 = false;
			// Rows are recycled, so each type branch sets the button and divider visibility itself
			// instead of relying on defaults.
			if ("1".equals(systemMsgVo.getBizType())) {
				viewHolder.titleTV.setText(systemMsgVo.getTarget());
				viewHolder.contentTV.setText(R.string.message_history_message_sends_you);
				if(viewHolder.buttonTV.getVisibility()!=View.VISIBLE){
					viewHolder.buttonTV.setVisibility(View.VISIBLE);
				}
				if(viewHolder.aboveButtonLineIV.getVisibility()!=View.VISIBLE){
					viewHolder.aboveButtonLineIV.setVisibility(View.VISIBLE);
				}
				//是否已经处理了该条申请
				if(!systemMsgVo.getIsHandle()){
					viewHolder.buttonTV.setText(R.string.message_history_button_agree);
					viewHolder.buttonTV.setTag(position);
					viewHolder.buttonTV.setOnClickListener(new View.OnClickListener() {
						@Override
						//同意BUTTON
						public void onClick(View v) {
							new AgreeRequestAsyncTask(systemMsgVo.getOwner(), systemMsgVo.getTarget(), systemMsgVo.getDbId(), systemMsgVo.getMessageId()).executeTask();
							// These flags are set on tap, before the server answers;
							// handlePostExecute sets the load flag again on success.
							DataContainer.getDataContainer().setIsNeedLoadFriendList(true);
							DataContainer.getDataContainer().setIsFriendHasUpdate(true);	
						}
					});
				}else{
					viewHolder.buttonTV.setText(R.string.message_history_button_agreed);
					viewHolder.buttonTV.setOnClickListener(null);
				}
			//对方同意了好友申请
			} else if ("2".equals(systemMsgVo.getBizType())) {
				viewHolder.titleTV.setText(systemMsgVo.getTarget());
				viewHolder.contentTV.setText(R.string.message_history_message_agreed_to_your);
				if(viewHolder.buttonTV.getVisibility() == View.VISIBLE){
					viewHolder.buttonTV.setVisibility(View.GONE);
				}
				if(viewHolder.aboveButtonLineIV.getVisibility() == View.VISIBLE){
					viewHolder.aboveButtonLineIV.setVisibility(View.GONE);
				}
			//系统消息，点击BUTTON查看详情
			} else if ("5".equals(systemMsgVo.getBizType())) {
				viewHolder.titleTV.setText(systemMsgVo.getTitle());
				viewHolder.contentTV.setText(systemMsgVo.getContent());
				viewHolder.buttonTV.setText(R.string.message_history_button_look_over);
				if(viewHolder.buttonTV.getVisibility() != View.VISIBLE){
					viewHolder.buttonTV.setVisibility(View.VISIBLE);
				}
				if(viewHolder.aboveButtonLineIV.getVisibility() != View.VISIBLE){
					viewHolder.aboveButtonLineIV.setVisibility(View.VISIBLE);
				}
						// The listener captures this row's systemMsgVo, whose addContent is sent
						// to PHWebViewActivity as the "url" extra along with the title.
						viewHolder.buttonTV.setTag(position);
						viewHolder.buttonTV.setOnClickListener(new View.OnClickListener() {
							@Override
							//详情BUTTON
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(PHHistoryActivity.this, PHWebViewActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("title",systemMsgVo.getTitle() );
								bundle.putString("url",systemMsgVo.getAddContent() );
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								
								startActivity(intent);
							}
						});
				}else{
				// Title is preferred, then target; with both empty the title text is not set in
				// this pass.
				if(StringUtils.isNotEmpty(systemMsgVo.getTitle())){
					viewHolder.titleTV.setText(systemMsgVo.getTitle());
				}else if(StringUtils.isNotEmpty(systemMsgVo.getTarget())){
					viewHolder.titleTV.setText(systemMsgVo.getTarget());
				}
				viewHolder.contentTV.setText(systemMsgVo.getContent());
				if(viewHolder.buttonTV.getVisibility() == View.VISIBLE){
					viewHolder.buttonTV.setVisibility(View.GONE);
				}
				if(viewHolder.aboveButtonLineIV.getVisibility() == View.VISIBLE){
					viewHolder.aboveButtonLineIV.setVisibility(View.GONE);
				}
			}
			//需要获取头像，是用户头像还是系统图标
			if(StringUtils.isNotEmpty(systemMsgVo.getTarget())){
				viewHolder.photoIV.setLogoImage(defaultLogo);
				String userPhotoMd5 = null;
				for(UserVo uv : friendVoList){
					if(uv.getUsername().equals(systemMsgVo.getTarget())){
						isContainPhotoMd5 = true;
						userPhotoMd5 = uv.getPhotoMd5();
						break;
					}
				}
				viewHolder.photoIV.setTag(systemMsgVo.getTarget());
				ImageDownloadService.getInstance().downloadImage(currentUsername,
						 systemMsgVo.getTarget(), viewHolder.photoIV, PHHistoryActivity.this, !isContainPhotoMd5, false, userPhotoMd5);
			}else{
				// Messages with no target show the robot logo and start no download.
				viewHolder.photoIV.setLogoImage(systemLogo);
				return convertView;
			}
			return convertView;
		}
		
	}
	
	/**
	 * Expects two string parameters: username, then the last initiate time. The server call is
	 * skipped if either is empty, and the task always returns null, so handlePostExecute has
	 * nothing to process.
	 */
	private class ChangeSystemMessageLoadAsyncTask extends BaseAsyncTask<String> {

		@Override
		protected BaseResult doInBackground(String... strParams) {
			String username = strParams[0];
			String lastInitiateTime = strParams[1];
			if(StringUtils.isNotEmpty(username)&&StringUtils.isNotEmpty(lastInitiateTime)){
				SystemMsgService.getInstance(PHHistoryActivity.this.getApplication())
						.changeSystemMessageUnloadYesToServer(username, lastInitiateTime);
			}
			return null;
		}
		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result, PHHistoryActivity.this, true);
		}
		@Override
		protected void handlePostExecute(BaseResult result) {
		}
		
	}
	
	private class NewMessageLoadAsyncTask extends BaseAsyncTask<Void> {

		@Override
		protected BaseResult doInBackground(Void... params) {
			if(StringUtils.isNotEmpty(currentUsername)){
				return SystemMsgService.getInstance(getApplication()).getUnLoadSystemMessageListFromServer(currentUsername);
			}else{
				return null;
			}
		}
		@Override
		protected void onPostExecute(BaseResult result) {
			// Indicators are stopped before the result is checked, so they stop on failure and on
			// null results as well.
			onLoad();
			historyListView.autoStopUpdateListView();
			super.onPostExecute(result, PHHistoryActivity.this, true);
		}
		@Override
		protected void handlePostExecute(BaseResult result) {
			SystemMsgVoListResult sResult = (SystemMsgVoListResult) result;
			// Only message code 10000 is handled as success; any other code shows an error toast.
			if (10000 == sResult.getMessageCode()) {
				List<SystemMsgVo> newSystemMsgList = sResult.getSystemMsgVoList();
				if(newSystemMsgList==null||newSystemMsgList.isEmpty()){
					return;
				}
				// The first entry of the server list supplies the initiate time sent to
				// ChangeSystemMessageLoadAsyncTask.
				SystemMsgVo lastVo = newSystemMsgList.get(0);
				//先将当前在listview中展示的消息存到数据库
				SystemMsgService.getInstance(getApplication()).saveSystemMessageToDB(currentUsername, systemMessageList, true);
				//发送请求，将服务器中的UNLOAD状态修改为NO
				new ChangeSystemMessageLoadAsyncTask().executeTask(currentUsername,lastVo.getInitiateTime());
				//新消息排在已有消息前面
				newSystemMsgList.addAll(systemMessageList);
				systemMessageList = newSystemMsgList;
				// The whole merged list is rewritten again, including rows that were already
				// rewritten.
				buildSystemMessageContent(systemMessageList);
				historyAdapter.setHistoryList(systemMessageList);
				
				historyAdapter.notifyDataSetChanged();
			} else {
				ToastUtils.show(PHHistoryActivity.this, R.string.common_message_operation_error);
			}
		}
		
	}
}

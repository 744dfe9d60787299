/*
 * Runs a one-to-one chat screen between the signed-in user and the user named by the
 * "targetUsername" intent extra. onStart resolves both users from DataContainer, loads stored
 * messages through ChatMessageService into chatMessageList, and registers this screen with the
 * application for pushed messages; onStop undoes that registration. A sent message is first added
 * to the list with state 2, then saved locally, then posted by SendChatMessageAsyncTask, which
 * sets it to 1 or 0. Pulling down prepends older stored messages, and ChatMessageAdapter draws
 * each row as a left or right bubble.
 */
package cn.zenrerio.padbotphone.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.ChatMessageVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.domain.UserVoResult;
import cn.zenrerio.padbotlib.service.ChatMessageService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.DateUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.account.PHContactInfoActivity;
import cn.zenrerio.padbotphone.account.PHFriendInfoActivity;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.WaitingDialog;
import cn.zenrerio.padbotphone.common.XListView;
import cn.zenrerio.padbotphone.service.ImageDownloadService;

import com.zenrerio.module.padbot.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The XListView callbacks drive pull-to-refresh paging, and handleChatMessageUpdate receives
 * messages that the application pushes to whichever screen is registered with it.
 */
public class PHChatActivity extends PHActivity implements XListView.IXListViewListener, PadBotApplication.IHandleChatMessageUpdateInterface {

	private NavigationBar navigationBar;
	
	private XListView chatMessageListView;
	private ChatMessageAdapter chatMessageAdapter;
	
	private ImageButton sendButton;
	private EditText messageEditText;
	
	/**
	 * Set in onStart from the current user in DataContainer, so it is only valid after onStart has
	 * run; the send task and photo downloads read it.
	 */
	private String currentUsername;
	private String ownerPhotoMd5Code;
	/**
	 * Load is set when the server-side owner photo checksum is non-empty; update is set when that
	 * checksum also differs from the locally cached one. Both are passed straight to
	 * ImageDownloadService for the right-hand avatars.
	 */
	private boolean isOwnerPhotoNeedLoad;
	private boolean isOwnerPhotoNeedUpdate;
	private Bitmap defaultLogo;
	
	private WaitingDialog waitingDialog;
	private UserVo friendVo;
	private String targetUsername;
	private String targetNickname;
	private String targetPhotoMd5Code;
	/**
	 * False only for a friend whose photo checksum is empty; a non-friend keeps true.
	 */
	private boolean isTargetPhotoNeedLoad;
	/**
	 * Only assigned for friends; compared against 10320 before sending.
	 */
	private int targetVersion;
	/**
	 * True when targetUsername appears in the cached friend list; sending is refused otherwise.
	 */
	private boolean isFriend;
	
	/**
	 * the message list of current chat
	 */
	private List<ChatMessageVo> chatMessageList;
	private ChatMessageService chatMessageService;
	
	/**
	 * Maximum width of the chat bubbles
	 */
	private int maxMessageViewWidthPx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so these two
        // calls cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message_chat);

        chatMessageService = new ChatMessageService(this);
        
        navigationBar = (NavigationBar)this.findViewById(R.id.chat_navigation_bar);
        navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
        navigationBar.setRightBarImageButton(R.drawable.icon_navbar_userinfo);
        NavigationBar.NavigationBarListener navigationBarListener = new NavigationBar.NavigationBarListener(){
			@Override
			public void OnNavigationButtonClick(int which) {
				// 0 closes the screen with a slide-back animation; 1 opens a profile page.
				if(0 == which){
					PHChatActivity.this.finish();
					PHChatActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}else if(1 == which){
					
					// A known friend is shown directly from the cached UserVo, with the delete and
					// send-message buttons hidden because the user is already in this chat.
					if(friendVo != null){
						
						Intent intent = new Intent();
						intent.setClass(PHChatActivity.this, PHFriendInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("userVo", friendVo);
						bundle.putBoolean("isHideDeleteButton", true);
						bundle.putBoolean("isHideSendMessageButton", true);
						intent.putExtras(bundle);
						PHChatActivity.this.startActivityForResult(intent, 0);
						
					}else{
						// For a non-friend the profile is fetched from the server first;
						// LoadUserInfoAsyncTask dismisses this dialog and opens the contact page
						// when it finishes.
						if(waitingDialog == null){
							waitingDialog = new WaitingDialog(PHChatActivity.this);
						}
						waitingDialog.show();				
						new LoadUserInfoAsyncTask(currentUsername, targetUsername).executeTask();
					}
					
					// This transition is applied in both branches, including the one where the
					// next activity only starts after the server reply.
					PHChatActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
        };
        navigationBar.setNavigationBarListener(navigationBarListener);
        
        chatMessageListView = (XListView)this.findViewById(R.id.chat_list_view);
        // Pull-up is enabled but startPullUpRefresh loads nothing; pull-down is what loads
        // history.
        chatMessageListView.setPullLoadEnable(true);
        chatMessageListView.setDividerHeight(0);
        chatMessageListView.setXListViewListener(this);
        chatMessageAdapter = new ChatMessageAdapter(this);
        chatMessageListView.setAdapter(chatMessageAdapter);
		
        View.OnTouchListener listViewOnTouchListener = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clear the input focus 
				messageEditText.clearFocus();
				// Close the soft keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);		        		
				imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
				// Returning false leaves the touch unconsumed, so the list still scrolls after the
				// keyboard is hidden.
				return false;
			}
        	
        }; 
        chatMessageListView.setOnTouchListener(listViewOnTouchListener);
        
        // Adjust size according to screen resolution 
        setupRelativeLayoutParams(R.id.chat_navigation_bar, 112, 0);
        
        messageEditText = (EditText)findViewById(R.id.chat_content_edittext); 
        
        View.OnTouchListener contentEditTextOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				// Jumps to the newest message when the input box is touched, so the latest bubble
				// stays in view; returning false lets the edit text still take focus.
				chatMessageListView.setSelection((chatMessageAdapter.getCount() - 1));
				
				return false;
			}
		};
		messageEditText.setOnTouchListener(contentEditTextOnTouchListener);
		
		TextWatcher messageInputTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The button state is only changed on an empty/non-empty transition, avoiding a
				// background reset on every keystroke.
				if(s.toString().length() > 0 && !sendButton.isEnabled()){
					setSendButtonEnable(true);
				}else if(s.toString().length() == 0 && sendButton.isEnabled()){
					setSendButtonEnable(false);
				}
			}
		};		
		messageEditText.addTextChangedListener(messageInputTextWatcher);
		
        // Looked up after the watcher is attached; the watcher only reads it when the text
        // changes, which cannot happen before this point.
        sendButton = (ImageButton)findViewById(R.id.chat_send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The text is read and the box cleared before any check, so a message typed to a
				// non-friend or an old-version friend is discarded along with the toast.
				String messageContent = messageEditText.getText().toString();
				messageEditText.setText("");
				
				if(!isFriend){
					
					ToastUtils.show(PHChatActivity.this, R.string.common_not_friend_support_function);					
					
				}else{
				
					// Friends whose app version number is below 10320 cannot receive chat
					// messages, so nothing is saved or sent.
					if(targetVersion < 10320){
						//The version of target user is too low, do not support this function
						ToastUtils.show(PHChatActivity.this, R.string.main_message_chat_target_version_not_support);					
					}else{
						// Whitespace handling depends on StringUtils.isEmpty; only the empty-check
						// result gates sending.
						if(!StringUtils.isEmpty(messageContent)){
					
							// A fresh UUID becomes the message muid, which later matches the
							// server acknowledgement to the database row and lets
							// handleChatMessageUpdate spot duplicates.
							ChatMessageVo vo = new ChatMessageVo();
							vo.setMuid(StringUtils.getUUID());
							vo.setSender(currentUsername);
							vo.setReceiver(targetUsername);
							vo.setOwner(currentUsername);
							String sendTime = DateUtils.getGMTimeStr();
							vo.setSendTime(sendTime);
							vo.setContent(messageContent);
							vo.setIsLatest(true);
							vo.setIsRead(true);
							// 2: sending
							vo.setSendState(2);
							
							// The message is shown before the network call; the spinner shows
							// until the send task sets its state to 1 or 0 on this same object.
							chatMessageList.add(vo);
							chatMessageAdapter.setMessageList(chatMessageList);
							chatMessageAdapter.notifyDataSetChanged();				
							// Scrolls to the bubble just added, at index size - 1.
							chatMessageListView.setSelection(chatMessageList.size() - 1);
						
							//save the chat message to db
							chatMessageService.saveSendChatMessageToDB(vo);
						
							//send the chat message to server
							new SendChatMessageAsyncTask(vo).executeTask();
						}
					}
				}
			}
		});
		// Starts disabled because the input box is empty and the watcher has not fired yet.
		setSendButtonEnable(false);			
		
		//Get maximum width displayed by the chat message view
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();		
		int viewMargin = UnitConversion.adjustLayoutSize(PHChatActivity.this, 344);//172 * 2
		// Bubble text is capped at screen width minus the scaled side margins; if 344 scaled to
		// 430 px on a 1080 px wide screen, bubbles would be capped at 650 px.
		maxMessageViewWidthPx = dm.widthPixels - viewMargin;

		setLayout();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Flags the application that the message tab must be refreshed after this screen is used.
		padbotApp.isNeedUpdateMessageTab = true;
		//Register the service that handle chat message update event
		padbotApp.setHandleChatMessageUpdateInterface(this);
		
		// getExtras returns null when no extras were passed, so this screen must be started with a
		// "targetUsername" extra.
		Bundle extras = getIntent().getExtras();
		targetUsername = extras.getString("targetUsername");
		targetNickname = targetUsername;
		
		//Find target user vo
		DataContainer dataContainer = DataContainer.getDataContainer();
		List<UserVo> friendVoList = dataContainer.getFriendList();
		friendVo = null;
		// Linear search of the cached friend list by exact username; the nickname replaces the
		// username title only when it is non-empty.
		for(UserVo vo : friendVoList){
			if(vo.getUsername().equals(targetUsername)){
				friendVo = vo;
				if(StringUtils.isNotEmpty(friendVo.getNickname())){
					targetNickname = vo.getNickname();
				}
				break;
			}
		}
		
		// Reset on every onStart so a reopened screen does not keep an earlier friend's value.
		isTargetPhotoNeedLoad = true;
		if(friendVo != null){
			isFriend = true;
			targetPhotoMd5Code = friendVo.getPhotoMd5();
			if(StringUtils.isNotEmpty(targetPhotoMd5Code)){
				isTargetPhotoNeedLoad = true;
			}else{
				isTargetPhotoNeedLoad = false;
			}
			
			targetVersion = friendVo.getAppVersion();
		}else{
			isFriend = false;
		}
		
		navigationBar.setBarTitle(targetNickname);
		
		//Get owner info
		UserVo currentUserVo = DataContainer.getDataContainer().getCurrentUserVo();
		currentUsername = currentUserVo.getUsername();
		ownerPhotoMd5Code = currentUserVo.getPhotoMd5();
		String md5Code = (String) DataContainer.getDataContainer().getLocalPhotoMd5CodeMap().get(currentUsername);
		// Example: if no checksum is cached locally, md5Code is null, equals returns false, and
		// the owner photo is marked for update.
		if(StringUtils.isNotEmpty(ownerPhotoMd5Code)){
			isOwnerPhotoNeedLoad = true;
			if(!ownerPhotoMd5Code.equals(md5Code)){
				isOwnerPhotoNeedUpdate = true;
			}
		}
		
		//Default logo shown while the photos are loading
		defaultLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
		
		// Offset 0 loads the newest stored page; the unread count is cleared because the
		// conversation is now on screen.
		if(StringUtils.isNotEmpty(currentUsername)){
			chatMessageList = chatMessageService.getChatMessageFromDB(currentUsername, targetUsername, 0);
			chatMessageService.resetUnreadMessageCount(this, currentUsername, targetUsername);
		}else{
			chatMessageList = new ArrayList<ChatMessageVo>();
		}
		
		chatMessageAdapter.setMessageList(chatMessageList);
		chatMessageAdapter.notifyDataSetChanged();				
		// Scrolls to the last message so the conversation opens at its newest entry.
		chatMessageListView.setSelection((chatMessageAdapter.getCount() - 1));
		
	}

	
	@Override
	protected void onResume() {

		super.onResume();
		
	}	

	
	@Override
	protected void onStop() {

		// Clears the registration only if it still points here, so another chat screen that
		// registered since is not unhooked.
		if(this == padbotApp.getHandleChatMessageUpdateInterface()){
			padbotApp.setHandleChatMessageUpdateInterface(null);
		}
		
		// The bitmap is recycled here and decoded again in the next onStart, so rows must not be
		// rebound between onStop and onStart.
		if(null != defaultLogo && !defaultLogo.isRecycled()){
			defaultLogo.recycle();
		}
		
		super.onStop();
		
	}
	
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Returns an empty string for 0, otherwise a month-day hour:minute label in the device's
	 * default time zone.
	 */
	private String formatDateTime(long time) { 
        if (0 == time) {
            return ""; 
        } 
        return mDateFormat.format(new Date(time)); 
    }	

	/**
	 * Pull down to refresh the message
	 */
	private Handler xListViewHandler = new Handler() {
        // msg.what carries the number of older messages just prepended; selecting that index keeps
        // the previously first message at the top. Example: 10 older messages loaded gives
        // selection 10.
        public void handleMessage(Message msg) {
        	
        	chatMessageAdapter.notifyDataSetChanged();        	
            chatMessageListView.stopPullDownRefresh();
        	chatMessageListView.setSelection(msg.what);
        	
        }
    };
    
    /**
     * Load older messages from db
     */
    @Override
    public void startPullDownRefresh() {
        xListViewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
		        	
	                // The current list size is the offset of the next older page. Example: with 15
	                // messages shown and 10 older ones returned, the list becomes 25 long and 10
	                // is sent to the handler.
	                int messagePosition = chatMessageList.size();
	                List<ChatMessageVo> historyMessageList = chatMessageService.getChatMessageFromDB(currentUsername, targetUsername, messagePosition);
	                int messageCount = historyMessageList.size();
	            	// Older messages go in front, and the combined list replaces both the activity
	            	// list and the adapter list, because getView reads chatMessageList directly.
	            	historyMessageList.addAll(chatMessageList);
	            	chatMessageList = historyMessageList;
	            	chatMessageAdapter.setMessageList(chatMessageList);
	                
	            	//Communicate to the main thread
	            	xListViewHandler.sendEmptyMessage(messageCount);
	            
            }
        }, 200);
    }

    /**
     * Nothing is loaded on pull up
     */
    @Override
    public void startPullUpRefresh() {
        // Posts an empty task after 2000 ms, so pulling up leaves the list unchanged.
        xListViewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
        
            	
            }
        }, 2000);
    }
    
	
	/**
	 * Each row holds both a left (target) and right (owner) layout and shows exactly one, chosen
	 * by the sender.
	 */
	private class ChatMessageAdapter extends BaseAdapter {
		
		private List<ChatMessageVo> messageList = new ArrayList<ChatMessageVo>();
		private LayoutInflater mInflater;
		private ChatItemViewHolder viewHolder;
		
		public ChatMessageAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}	
		
		
		public ChatMessageAdapter(Context context, List<ChatMessageVo> messageList){
			
			mInflater = LayoutInflater.from(context);
			
			if(messageList != null){
				this.messageList = messageList;
			}
			
		}
		
		/**
		 * getCount uses this list while getView indexes chatMessageList, so every replacement of
		 * chatMessageList is followed by a call here to keep the two the same.
		 */
		public void setMessageList(List<ChatMessageVo> messageList){
			this.messageList = messageList;
		}
		
		@Override
		public int getCount() {
			
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The previous message is needed only to decide whether this row shows a timestamp;
			// position 0 has none.
			int lastMessagePosition = position -1;
			ChatMessageVo lastChatMessageVo = null;
			if(lastMessagePosition >= 0){
				lastChatMessageVo = chatMessageList.get(lastMessagePosition);
			}
			ChatMessageVo vo = chatMessageList.get(position);
			viewHolder = null;
			// Views are inflated and sized once per new row; recycled rows reuse the holder stored
			// in the tag.
			if (convertView == null) {
				
				viewHolder = new ChatItemViewHolder();
				convertView = mInflater.inflate(R.layout.item_chat_message, null);
				
				viewHolder.leftLayout = (RelativeLayout)convertView.findViewById(R.id.chat_left_layout);
				LinearLayout leftContentLayout = (LinearLayout)convertView.findViewById(R.id.chat_left_content_layout);
				//Semi-transparent background, 0 indicates full transparency，ff means that the whole not transparent
				leftContentLayout.getBackground().setAlpha(180); 
				viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.chat_time_textview);
				viewHolder.leftContentTextView = (TextView)convertView.findViewById(R.id.chat_left_content_textview);
				viewHolder.leftImageView = (HeadPortraitImageView)convertView.findViewById(R.id.chat_left_photo_image_view);
				//Adjust size according to screen resolution
				setupRelativeLayoutMargin(convertView, R.id.chat_time_textview, 0, 15, 0, 0);
				setupRelativeLayoutMargin(convertView, R.id.chat_left_content_layout, 0, 40, 0, 0);
				setupRelativeLayoutMargin(convertView, R.id.chat_left_photo_image_view, 32, 20, 15, 0);
				setupLinearLayoutMargin(convertView, R.id.chat_left_content_textview, 0, 0, 0, 10);
				setupViewPadding(leftContentLayout, 20, 20, 20, 20);
				setupTextViewFontSize(viewHolder.timeTextView, 12);
				setupTextViewFontSize(viewHolder.leftContentTextView, 14);
				viewHolder.leftContentTextView.setMaxWidth(maxMessageViewWidthPx);
				
				viewHolder.rightLayout = (RelativeLayout)convertView.findViewById(R.id.chat_right_layout);
				RelativeLayout rightContentLayout = (RelativeLayout)convertView.findViewById(R.id.chat_right_content_layout);
				//Semi-transparent background, 0 indicates full transparency，ff means that the whole not transparent
				rightContentLayout.getBackground().setAlpha(180); 
				viewHolder.rightContentTextView = (TextView)convertView.findViewById(R.id.chat_right_content_textview);
				viewHolder.rightImageView = (HeadPortraitImageView)convertView.findViewById(R.id.chat_right_photo_image_view);
				viewHolder.rightSendingProgressBar = (ProgressBar)convertView.findViewById(R.id.chat_right_progressbar);
				viewHolder.rightFailureImageView = (ImageView)convertView.findViewById(R.id.chat_right_send_failure_imageview);
				//Adjust size according to screen resolution
				setupRelativeLayoutMargin(convertView, R.id.chat_right_photo_image_view, 15, 20, 32, 0);
				setupRelativeLayoutMargin(convertView, R.id.chat_right_content_layout, 0, 40, 0, 0);
				setupTextViewFontSize(viewHolder.rightContentTextView, 14);
				viewHolder.rightContentTextView.setMaxWidth(maxMessageViewWidthPx);
				setupViewPadding(rightContentLayout, 20, 20, 20, 20);
				
				//The associated data is set in the value in the view
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (ChatItemViewHolder) convertView.getTag();
			}
			
			// The timestamp is hidden when this message is under 2 minutes after the previous one.
			// Example: 1 minute apart hides it, 3 minutes apart shows it.
			if(lastChatMessageVo != null){
				
				// If the time difference is within 2 minutes，Do not display the time
				if(DateUtils.getRangeMinutesWithBeginDateAndEndDate(lastChatMessageVo.getSendTime(), vo.getSendTime()) < 2){
					viewHolder.timeTextView.setVisibility(View.GONE);
				}else{
					viewHolder.timeTextView.setVisibility(View.VISIBLE);
				}

			}else{
				viewHolder.timeTextView.setVisibility(View.VISIBLE);
			}
			String timeStr = DateUtils.getVagueTodayWithGMTimeString(vo.getSendTime());
			viewHolder.timeTextView.setText(timeStr);
			
			// Only messages whose sender equals targetUsername go on the left; every other sender
			// is drawn on the right as the owner.
			if(targetUsername.equals(vo.getSender())){
				//The sender of the chat message is the receiver's friend，the chat record will be displayed on the left
				
				viewHolder.leftLayout.setVisibility(View.VISIBLE);
				viewHolder.rightLayout.setVisibility(View.GONE);
				
				viewHolder.leftContentTextView.setText(vo.getContent());
				viewHolder.leftImageView.setTag(targetUsername);
				// The default logo is set before the download call, so a recycled row does not
				// briefly show the previous avatar.
				viewHolder.leftImageView.setLogoImage(defaultLogo);
				ImageDownloadService.getInstance().downloadImage(currentUsername, targetUsername, viewHolder.leftImageView, PHChatActivity.this, isTargetPhotoNeedLoad, false, null);				
				
			}else{
				//The sender of the chat message is the current user，the chat record will be displayed on the right

				viewHolder.leftLayout.setVisibility(View.GONE);
				viewHolder.rightLayout.setVisibility(View.VISIBLE);
				
				// Send states: 1 sent, 2 sending, and any other value, such as 0, is drawn as
				// failed with a tappable failure icon.
				int sendState = vo.getSendState();
				if(1 == sendState){
					// sent
					viewHolder.rightSendingProgressBar.setVisibility(View.GONE);
					viewHolder.rightFailureImageView.setVisibility(View.GONE);
					
				}else if(2 == sendState){
					// sending
					viewHolder.rightSendingProgressBar.setVisibility(View.VISIBLE);
					viewHolder.rightFailureImageView.setVisibility(View.GONE);
					
				}else{
					viewHolder.rightSendingProgressBar.setVisibility(View.GONE);
					viewHolder.rightFailureImageView.setVisibility(View.VISIBLE);
					// The message is stored on the icon, and the listener reads it back from the
					// view, so a recycled row resends the message it currently shows.
					viewHolder.rightFailureImageView.setTag(vo);
					viewHolder.rightFailureImageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							
							final ChatMessageVo chatMessageVo = (ChatMessageVo)view.getTag();
							if(chatMessageVo != null){
								
								AlertDialog.Builder dialog = new AlertDialog.Builder(PHChatActivity.this);  
								dialog.setTitle(R.string.common_hint_title)
									  .setMessage(R.string.main_message_chat_message_send_again)  
									  .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
									       @Override
									       //When you click OK
									       public void onClick(DialogInterface dialog, int which) {
												// The state is set to sending and redrawn before the
												// task starts, so the failure icon turns into a
												// spinner at once.
												chatMessageVo.setSendState(2);
												chatMessageAdapter.notifyDataSetChanged();
												//re-send message in the background
												new SendChatMessageAsyncTask(chatMessageVo).executeTask();												
									       }
									   })
									  .setNegativeButton(R.string.common_cancel_button, new DialogInterface.OnClickListener() {
									       @Override
									       public void onClick(DialogInterface dialog, int which) {
									      
									       }
									   }).show();  
								
							}
						}
					});
				}
				
				viewHolder.rightContentTextView.setText(vo.getContent());
				viewHolder.rightImageView.setTag(currentUsername);
				viewHolder.rightImageView.setLogoImage(defaultLogo);
				ImageDownloadService.getInstance().downloadImage(currentUsername, currentUsername, viewHolder.rightImageView, PHChatActivity.this, isOwnerPhotoNeedLoad, isOwnerPhotoNeedUpdate, ownerPhotoMd5Code);

			}
			
			return convertView; 
		}
		
	}
	

	/**
	 * Called by the application with newly received messages while this screen is registered; an
	 * empty or null batch changes nothing, not even the unread count.
	 */
	@Override
	public void handleChatMessageUpdate(List<ChatMessageVo> messageList) {
		
		if((messageList == null) || messageList.isEmpty()){
			return;
		}
		
		//Reset unread messages count
		chatMessageService.resetUnreadMessageCount(this, currentUsername, targetUsername);
		
		if(chatMessageList == null){
			chatMessageList = new ArrayList<ChatMessageVo>();
		}
		int messageListCount = messageList.size();
		int currentWindowMessageListCount = chatMessageList.size();
		// Set to true if any message examined before the loop stops has a sender other than the
		// target; only then does the phone vibrate.
		boolean isSound = false;

		int i = 0;
		for(ChatMessageVo chatMessageVo : messageList){
			
			if(!isSound){
				if(!chatMessageVo.getSender().equals(targetUsername)){
					isSound = true;
				}
			}
			
			//When the chat screen is displayed, if the chat message has been received twice,
			//do not insert repeated message(Duplicate message displayed by pull down to refresh)
			boolean isFound = false;
			// Only the last messageListCount entries of the window are searched. Example: 10 shown
			// and 3 incoming checks indices 9, 8 and 7; if more arrive than are shown, the whole
			// window is searched.
			for(int j = currentWindowMessageListCount - 1; j >= 0 ; j--){
				if(j < (currentWindowMessageListCount - messageListCount)){
					//Only the last messages of the window, as many as the incoming ones, are checked
					break;
				}
				ChatMessageVo tempChatMessageVo = chatMessageList.get(j);
				if(chatMessageVo.getMuid().equals(tempChatMessageVo.getMuid())){
					if(chatMessageVo.getSender().equals(targetUsername)){
					    isFound = true;
					    break;
					}
				}
				
			}
			// A duplicate from the target is skipped and i moves past it, keeping i equal to the
			// index of the next incoming message.
			if(isFound){
				
				i++;
				continue;
				
			}else{

				// At the first message not already shown, all remaining incoming messages from the
				// target, including this one, are appended and the scan stops, so later ones are
				// not checked for duplicates. Example: incoming a, b, c with only a already shown
				// appends b and c.
				for(; i < messageList.size(); i++){
					ChatMessageVo tempChatMessageVo = messageList.get(i);
					if(tempChatMessageVo.getSender().equals(targetUsername)){
						chatMessageList.add(tempChatMessageVo);
					}
				}
				break;
				
			}

		}
		
		// Appending to the shared list and refreshing is enough here, because the adapter holds
		// the same list object that was set in onStart.
		chatMessageAdapter.notifyDataSetChanged();
		
		//Vibrate after the refresh
		if(isSound){
			padbotApp.messageVibrate();
		}
		
	}
	
	/**
	 * Caches row subviews so recycled rows skip findViewById.
	 */
	private class ChatItemViewHolder{
		
		RelativeLayout leftLayout;
		TextView timeTextView;
		TextView leftContentTextView;
		HeadPortraitImageView leftImageView;
		
		RelativeLayout rightLayout;
		TextView rightContentTextView;
		HeadPortraitImageView rightImageView;
		ProgressBar rightSendingProgressBar;
		ImageView rightFailureImageView;
		
	}	

	/**
	 * Sizes the send button and bottom bar in design units, which the base class helpers scale to
	 * the screen.
	 */
	private void setLayout(){
		
		setupRelativeLayoutParams(R.id.chat_send_button, 58, 120);
		setupRelativeLayoutMargin(R.id.chat_send_button, 15, 0, 0, 0);
		
		setupRelativeLayoutParams(R.id.chat_bottom_layout, 90, 0);
		setupViewPadding(R.id.chat_bottom_layout, 15, 15, 15, 15);
		
	}
	
	/**
	 * The enabled flag and the background image always change together, so the icon matches
	 * whether a tap will send.
	 */
	public void setSendButtonEnable(boolean isEnable){
		if(isEnable){
			sendButton.setEnabled(true);
			sendButton.setBackgroundResource(R.drawable.icon_chat_message_send_button_enabled);
		}else{
			sendButton.setEnabled(false);
			sendButton.setBackgroundResource(R.drawable.icon_chat_message_send_button_disabled);
		}
	}	

    /**
	 * 加载用户资料Async task
	 */
	private class LoadUserInfoAsyncTask extends BaseAsyncTask<Void> {

		private String currentUsername;
		private String contactUsername;
		
		/**
		 * Carries its own copies of both usernames, taken when the task is created.
		 */
		public LoadUserInfoAsyncTask(String currentUsername, String contactUsername){
			this.currentUsername = currentUsername;
			this.contactUsername = contactUsername;				
		} 
	    @Override
		protected BaseResult doInBackground(Void... args) {
	    	
	    	// If either username is empty, no request is made and null is returned.
	    	if(StringUtils.isNotEmpty(currentUsername) 
	    			&& StringUtils.isNotEmpty(contactUsername)){
	    		
	    		return UserService.getInstance().getUserInfoFromServer(currentUsername, contactUsername);
	    	
	    	}else{
	    		return null;
	    	}
	    	
	    } 
	    
	    @Override
	    protected void onPostExecute(BaseResult result) {
	    	
			// The waiting dialog is dismissed here and also in handleNullResult, so it closes
			// whether or not the lookup produced a result.
			super.onPostExecute(result, PHChatActivity.this, true);
			
			if(waitingDialog != null){
				waitingDialog.dismiss();
			}
			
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
	    	
	    	// A returned user with an empty username is treated the same as no user: a not-found
	    	// toast instead of the contact page.
	    	UserVoResult userVoResult = (UserVoResult)result;
	    	UserVo userVo = userVoResult.getUserVo();
	    	
	    	if(userVo != null){
	    		
	    		if(StringUtils.isNotEmpty(userVo.getUsername())){
	    			    			
	    			//Jump to the individual user information page
	    			Intent intent = new Intent();
	    			intent.setClass(PHChatActivity.this, PHContactInfoActivity.class);
		    		Bundle bundle = new Bundle();
		    		bundle.putParcelable("contactVo", userVo);
					intent.putExtras(bundle);
					startActivity(intent);	    			
					PHChatActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					
	    		}else{
	    			ToastUtils.show(PHChatActivity.this, R.string.account_contactsearch_message_unable_to_find_a_user);
	    		}

	    	}else{
	    		ToastUtils.show(PHChatActivity.this, R.string.account_contactsearch_message_unable_to_find_a_user);
	    	}
	    }
	  
	}
	
	/**
	 * 发送聊天消息的Async task
	 */
	private class SendChatMessageAsyncTask extends BaseAsyncTask<Void> {

		private ChatMessageVo chatMessageVo;
		
		/**
		 * Holds the same ChatMessageVo object that sits in chatMessageList, so the state set on
		 * completion shows on the next redraw.
		 */
		public SendChatMessageAsyncTask(ChatMessageVo chatMessageVo){
			
			this.chatMessageVo = chatMessageVo;
			
		} 
	    @Override
		protected BaseResult doInBackground(Void... args) {
	    	
			// The muid is sent with the message so the server and the local database can refer to
			// the same message.
			return chatMessageService.sendChatMessageToServer(chatMessageVo.getSender(), chatMessageVo.getReceiver(), chatMessageVo.getMuid(), chatMessageVo.getContent());
	    } 
	    
	    @Override
	    protected void onPostExecute(BaseResult result) {
	    	
			super.onPostExecuteNoIntercept(result, PHChatActivity.this, true);
			
	    }
	    
	    @Override
	    protected void handlePostExecute(BaseResult result) {
	    	
	    	HandleResult handleResult = (HandleResult)result;	   	
		   	// Message code 10000 is the success case: the state becomes 1 and the stored row is
		   	// marked sent. Any other code, or a null result, sets the state to 0 in memory only,
		   	// and the stored state is left unchanged.
		   	if(handleResult != null && (10000 == handleResult.getMessageCode())){
		   		chatMessageVo.setSendState(1);
		   		//Reset the state of this message in db to be successful
		   		chatMessageService.updateSendStateSuccessWithMuid(chatMessageVo.getMuid());
		   	}else{
		   		chatMessageVo.setSendState(0);
		   	}
			
			// Redraws so the spinner becomes either nothing or the failure icon.
			chatMessageAdapter.notifyDataSetChanged();
			
	    }
	  
	}	
	
}

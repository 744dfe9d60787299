/*
 * Shows two lists in one XListView, chosen by a two-button segmented control in the navigation
 * bar: the signed-in user's recent calling records and the friend list. selectTab decides which
 * list the adapter, the item click handler and pull-down refresh use. Pull-down refresh waits two
 * seconds on the UI-thread handler, then runs an async task that fetches either the records or the
 * friends from the server and, on a success code, replaces the backing list and notifies the
 * adapter. The friend list is shared through DataContainer, so the friend task writes to both
 * DataContainer and friendVoList. Tapping a row turns the other party into a known friend and
 * starts one of two outgoing-call activities with that friend's details.
 */
package cn.zenrerio.padbotphone.calling;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingRecordVo;
import cn.zenrerio.padbotlib.domain.CallingRecordVoListResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.domain.UserVoListResult;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.FriendService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.DateUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.account.PHFriendInfoActivity;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraSendActivity;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.SegmentedRadioGroup;
import cn.zenrerio.padbotphone.common.XListView;
import cn.zenrerio.padbotphone.service.ImageDownloadService;

import com.zenrerio.module.padbot.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 最近联系人， 或者打电话
 */
public class PHCallingRecordActivity extends PHActivity implements XListView.IXListViewListener {
	
    private NavigationBar navigationBar; //标题栏
    private SegmentedRadioGroup textRadioGroup; //标题切换rgroup
    /**
     * Formats timestamps as two-digit month-day followed by 24-hour hour:minute.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    
    /**
     * Replaced with a new instance on every tab switch, so callbacks that notify it must read this
     * field at call time rather than keep an older reference.
     */
    private CallingRecordAdapter callingRecordAdapter;
    private XListView callingRecordListView;
    /**
     * Created in onCreate on the UI thread, so the delayed runnables posted by both refresh
     * callbacks run on that thread.
     */
    private Handler mHandler;
    
    /**
     * Starts empty and is only ever replaced as a whole by a successful record load, never edited
     * in place.
     */
    private List<CallingRecordVo> callingRecordVoList = new ArrayList<CallingRecordVo>();
    /**
     * After onStart, a switch to the friends tab or a friend load, this refers to the same list
     * DataContainer holds. getCount reads the DataContainer list while getView reads this field.
     */
    private List<UserVo> friendVoList = new ArrayList<UserVo>();
    /**
     * Decoded at most once, when the first row is bound, then shared by rows of both tabs.
     */
    private Bitmap defaultLogo;
    /**
     * Set only in onCreate and by the tab listener; every per-tab branch reads it when it runs
     * rather than when it was scheduled.
     */
    private int selectTab = 0; // 0: 通话记录, 1: 好友列表
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉标题栏
        setContentView(R.layout.activity_calling_record);
        
        // 顶部标题栏
        View viewCenter = LayoutInflater.from(this).inflate(R.layout.calling_record_segmented_radio_group, null);
        // The segmented control is inflated with no parent and later handed to the navigation bar
        // as its title view.
        textRadioGroup = (SegmentedRadioGroup) viewCenter.findViewById(R.id.calling_record_segmented_radio_group);
        textRadioGroup.setOnCheckedChangeListener(new SegmentedRadioGroupClickListener());
        // 设置字体大小和居中间距
        RadioButton rb1 = (RadioButton) textRadioGroup.findViewById(R.id.calling_record_history_button_id);
        // Both tab buttons get the same font size and padding, so the two segments stay the same
        // shape.
        setupRadioButtonFontSize(rb1, 16);
        setupViewPadding(rb1, 28, 5, 28, 5);
        RadioButton rb2 = (RadioButton) textRadioGroup.findViewById(R.id.calling_record_friend_button_id);
        setupRadioButtonFontSize(rb2, 16);
        setupViewPadding(rb2, 28, 5, 28, 5);
           
        
        //标题栏
        navigationBar = (NavigationBar) findViewById(R.id.calling_record_navigation_bar_id);
        navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
        navigationBar.setBarTitleView(viewCenter);
        navigationBar.setBackgroundColor(this.getResources().getColor(cn.zenrerio.padbotlib.R.color.nav_color));
        //标题栏按钮监听
        NavigationBar.NavigationBarListener navigationBarListener = new NavigationBar.NavigationBarListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                // 左侧返回按钮
                if (which == 0) {
                    // Only the left button, index 0, is handled; finish is followed by the slide
                    // animation for the back transition.
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }
            }
        };
        navigationBar.setNavigationBarListener(navigationBarListener);
        
        String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
        // Start on the records tab; the adapter created below reads this value for its first
        // count.
        selectTab = 0;
        callingRecordListView = (XListView)findViewById(R.id.calling_record_list_view);
        // The activity itself receives the list's pull-down and pull-up callbacks.
        callingRecordListView.setXListViewListener(PHCallingRecordActivity.this);
        callingRecordListView.setDividerHeight(0);
        callingRecordAdapter = new CallingRecordAdapter(PHCallingRecordActivity.this, currentUsername);        
        callingRecordListView.setAdapter(callingRecordAdapter);
        
        mHandler = new Handler();
        callingRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			    
			    // Positions above 0 are shifted down by one before the data lists are indexed, so
			    // positions 0 and 1 both map to entry 0; tapping position 3, for example, reads
			    // entry 2.
			    if(position > 0) {
			        position = position -1;
			    }
			    
			    UserVo calledFriendVo = null;
			    // On the records tab, the other party is the initiator, or the receiver when the
			    // current user started the call. A call is only possible when that username is
			    // found in DataContainer's friend list.
			    if (selectTab == 0){
			        String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
			        // With no records loaded, calledFriendVo stays null and the not-friends toast
			        // is shown.
			        if (callingRecordVoList != null && callingRecordVoList.size() > 0) {
			            CallingRecordVo callingRecordVo = callingRecordVoList.get(position);
			            String calledUsername = callingRecordVo.getInitiator();
			            
			            if (currentUsername.equals(calledUsername)) {
			                // 我是主叫方
			                calledUsername = callingRecordVo.getReceiver();
			            }
			            
			            List<UserVo> friendList = DataContainer.getDataContainer().getFriendList();
			            for(UserVo friendVo : friendList) {
			                if (friendVo.getUsername().equals(calledUsername)) {
			                    calledFriendVo = friendVo;
			                    break;
			                }
			            }
			        }
			    }else {
			        // A position past the end of the friend list leaves calledFriendVo null
			        // instead of throwing.
			        if (position < friendVoList.size()) {
	                    calledFriendVo = friendVoList.get(position);
	                }
			    }
			        
			    // The first setClass is always overwritten. PHCallingSendActivity is used only
			    // when the user's single-calling setting is on and the friend allows single
			    // calling; otherwise PHAgoraSendActivity is started.
			    if (calledFriendVo != null) {
                    Intent intent = new Intent();
                    intent.setClass(PHCallingRecordActivity.this, PHCallingSendActivity.class);
                    if (UserService.getInstance().getSingleCalling(PHCallingRecordActivity.this) && calledFriendVo.getIsBeAllowSingleCalling()){
                        intent.setClass(view.getContext(), PHCallingSendActivity.class);
                    }else{
                        intent.setClass(view.getContext(), PHAgoraSendActivity.class);
                    }
                    // 设置数据
                    Bundle bundle = new Bundle();
                    // The call screen receives the friend's username, nickname and area, the
                    // current user's area from padbotApp, and the friend's calling tool, under
                    // these string keys.
                    bundle.putString("friendUsername", calledFriendVo.getUsername());
                    bundle.putString("friendNickname", calledFriendVo.getNickname());
                    bundle.putString("otherUserArea", calledFriendVo.getArea());
                    bundle.putString("currentUserArea", padbotApp.getArea());
                    bundle.putString("callingTool", calledFriendVo.getCallingTool());
                    intent.putExtras(bundle);
                    startActivity(intent); 
                }else{
                	// Shown both when the tapped party is not in the friend list and when there is
                	// no row data.
                	ToastUtils.show(PHCallingRecordActivity.this, R.string.robot_callingrecord_message_not_friends_send_video_request);
                }                       
			}
        });
        setupLinearLayoutParams(R.id.calling_record_navigation_bar_id,   112, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();       
        // Runs on every return to the screen: rebinds friendVoList to the shared friend list,
        // passes the current username to the adapter and asks the list to start its automatic
        // update.
        friendVoList = DataContainer.getDataContainer().getFriendList();
        String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
        callingRecordAdapter.setCurrentUsername(currentUsername);
        callingRecordListView.autoUpdateListView();        
    }
    
    private void setLastUpdateTime() {
        formatDateTime(System.currentTimeMillis());
    }
    
    private String formatDateTime(long time) {
        // A zero timestamp yields an empty string; any other value goes through mDateFormat.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }
    
    private void onLoad() {
        // Stops both the pull-down and pull-up indicators; both loading tasks and the pull-up
        // callback call this.
        callingRecordListView.stopPullDownRefresh();
        callingRecordListView.stopPullUpRefresh();
    }
    // 切换通话记录和好友列表的Tab
    private class SegmentedRadioGroupClickListener implements RadioGroup.OnCheckedChangeListener{
    	@Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
             // Each switch builds a new adapter and sets it on the list, so the list redraws for
             // the new tab without any server request. The records tab shows whatever
             // callingRecordVoList already holds.
             if (checkedId == R.id.calling_record_history_button_id){
                 selectTab = 0;
             }else if(checkedId == R.id.calling_record_friend_button_id){
                 selectTab = 1;
                 // 此处不重新刷新好友列表了
                 friendVoList = DataContainer.getDataContainer().getFriendList();
             }
           
            String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
            callingRecordAdapter = new CallingRecordAdapter(PHCallingRecordActivity.this, currentUsername);        
            callingRecordListView.setAdapter(callingRecordAdapter);
        }     	
    }
    
    
    /**
     * One adapter serves both tabs, with selectTab choosing the row layout and the data list on
     * every call.
     */
    private class CallingRecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * These view fields hold only the row currently being bound and are overwritten by the
         * next getView call.
         */
        private HeadPortraitImageView recordImageView;
        private TextView recordNicknameTextView;
        private TextView recordUsernameTextView;
        private TextView recordTimeTextView; 
        private ImageView recordFriendInfoImageView; // 好友信息
        /**
         * A row's views are kept in its tag as an ArrayList in a fixed order; the index reads in
         * getView must match the order in which they were added.
         */
        private ArrayList<View> recordHolder;
        private ImageView lastDeviderLine;
        private HeadPortraitImageView friendImageView;
        private TextView friendNicknameTextView;
        private TextView friendUsernameTextView;
        private ImageView friendInfoImageView; // 好友信息
        private ArrayList<View> friendHolder;
        /**
         * Used to decide which side of a record is the other party and passed to the image
         * download. It must be non-null because getView calls equals on it.
         */
        private String currentUsername;
        
        public void setCurrentUsername(String currentUsername){
            this.currentUsername = currentUsername;
        }
            
        public CallingRecordAdapter(Context context, String currentUsername){
            mInflater = LayoutInflater.from(context);  
            this.currentUsername = currentUsername;
        }

        @Override
        public int getCount() {
            if (selectTab == 0){
                return callingRecordVoList.size();
            }else{
                // The friend count comes from DataContainer rather than friendVoList; getView
                // guards friend positions against friendVoList's size.
                return DataContainer.getDataContainer().getFriendList().size();
            }
        }
        
        @Override
        public int getItemViewType(int position) {
              // Every position gets the current tab index as its type.
              if (selectTab == 0){
                  return 0;
              }else{
                  return 1;
              }    
        }


        @Override
        public Object getItem(int position){
            // Click handling indexes the lists directly by position, so no item object or id is
            // provided.
            return null;
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {            
            int rowType = getItemViewType(position);

            View view = convertView;
            // A row is inflated and its views collected only when no recycled view is offered.
            if (convertView == null) {
                 if (rowType == 0) {
                     // Holder order for record rows: avatar 0, nickname 1, username 2, time 3,
                     // info icon 4, divider 5.
                     recordHolder = new ArrayList<View>();
                     view = mInflater.inflate(R.layout.calling_record_history_item, null);   
                     recordImageView = (HeadPortraitImageView)view.findViewById(R.id.calling_record_history_photos_image_view);
                     recordNicknameTextView = (TextView)view.findViewById(R.id.calling_record_history_nickname_tv);
                     recordUsernameTextView = (TextView)view.findViewById(R.id.calling_record_history_username_tv);
                     recordTimeTextView = (TextView)view.findViewById(R.id.calling_record_history_time_textview_id); 
                     recordFriendInfoImageView = (ImageView)view.findViewById(R.id.calling_record_history_info_image_view_id);
                     lastDeviderLine = (ImageView)view.findViewById(R.id.calling_record_history_divider_line_last);
                     // 设置控件layout
                     setupRelativeLayoutParams(view, R.id.calling_record_history_photos_image_view, 80,  80);
                     setupRelativeLayoutParams(view,  R.id.calling_record_history_content_layout,  144,   0);
                     setupRelativeLayoutParams(view, R.id.calling_record_history_info_image_view_id, 48, 48);
                  // 间距
                     setupRelativeLayoutMargin(view,  R.id.calling_record_history_photos_image_view, 32, 0, 32, 0);
                     setupRelativeLayoutMargin(view,  R.id.calling_record_history_info_image_view_id, 32, 0, 32, 0);
                     // 字体大小
                     setupTextViewFontSize(recordNicknameTextView, 16);
                     setupTextViewFontSize(recordUsernameTextView, 14);
                     setupTextViewFontSize(recordTimeTextView,     14);
                     
                     UnitConversion.adjustLayoutSize(view.getContext(), 20);
                     UnitConversion.adjustLayoutSize(view.getContext(), 20);
                     
                     // 将控件加入到数组中
                     recordHolder.add(recordImageView);
                     recordHolder.add(recordNicknameTextView);
                     recordHolder.add(recordUsernameTextView);
                     recordHolder.add(recordTimeTextView);
                     recordHolder.add(recordFriendInfoImageView);
                     recordHolder.add(lastDeviderLine);
                     view.setTag(recordHolder);
                }else {
                    // Holder order for friend rows: avatar 0, nickname 1, username 2, info icon 3,
                    // divider 4.
                    friendHolder = new ArrayList<View>();
                    view = mInflater.inflate(R.layout.calling_record_friend_item, null);   
                    friendImageView = (HeadPortraitImageView)view.findViewById(R.id.calling_record_friend_photos_image_view);
                    friendNicknameTextView = (TextView)view.findViewById(R.id.calling_record_friend_nickname_tv);
                    friendUsernameTextView = (TextView)view.findViewById(R.id.calling_record_friend_username_tv);
                    friendInfoImageView = (ImageView)view.findViewById(R.id.calling_record_friend_info_image_view_id);
                    lastDeviderLine = (ImageView)view.findViewById(R.id.calling_record_friend_divider_line_last);
                    // 设置控件layout
                    setupRelativeLayoutParams(view, R.id.calling_record_friend_photos_image_view, 80,  80);
                    setupRelativeLayoutParams(view,  R.id.calling_record_friend_content_layout,  144,   0);
                    setupRelativeLayoutParams(view, R.id.calling_record_friend_info_image_view_id, 48, 48);
                    // 间距
                    setupRelativeLayoutMargin(view,  R.id.calling_record_friend_photos_image_view, 32, 0, 32, 0);
                    setupRelativeLayoutMargin(view,  R.id.calling_record_friend_info_image_view_id, 32, 0, 32, 0);
                    // 字体大小
                    setupTextViewFontSize(friendNicknameTextView, 16);
                    setupTextViewFontSize(friendUsernameTextView, 14);
                    
                    UnitConversion.adjustLayoutSize(view.getContext(), 20);
                    UnitConversion.adjustLayoutSize(view.getContext(), 20);
                    
                    // 将控件加入到数组中
                    friendHolder.add(friendImageView);
                    friendHolder.add(friendNicknameTextView);
                    friendHolder.add(friendUsernameTextView);
                    friendHolder.add(friendInfoImageView);
                    friendHolder.add(lastDeviderLine);
                    view.setTag(friendHolder);
                }
            } else {
                if (rowType == 0) {
                    // A recycled view is read as a holder of the current row type, using the same
                    // indices as the add order above.
                    recordHolder = (ArrayList<View>)convertView.getTag();
                    recordImageView = (HeadPortraitImageView)recordHolder.get(0);
                    recordNicknameTextView = (TextView) recordHolder.get(1);
                    recordUsernameTextView = (TextView) recordHolder.get(2);
                    recordTimeTextView = (TextView) recordHolder.get(3);
                    recordFriendInfoImageView = (ImageView)recordHolder.get(4);
                    lastDeviderLine = (ImageView)recordHolder.get(5);
                }else {
                    friendHolder = (ArrayList<View>)convertView.getTag();
                    friendImageView = (HeadPortraitImageView)friendHolder.get(0);
                    friendNicknameTextView = (TextView) friendHolder.get(1);
                    friendUsernameTextView = (TextView) friendHolder.get(2);
                    friendInfoImageView = (ImageView)friendHolder.get(3);
                    lastDeviderLine = (ImageView)friendHolder.get(4);
                }
            }
            
            if (rowType == 0) {
                // 最后一条，底部加上一条线
                if (callingRecordVoList != null && callingRecordVoList.size() - 1 == position && lastDeviderLine != null){
                    // Only the last record shows the bottom divider; with five records, position 4
                    // shows it and positions 0 to 3 hide it.
                    lastDeviderLine.setVisibility(View.VISIBLE);
                } else if (lastDeviderLine != null) {
                    lastDeviderLine.setVisibility(View.GONE);
                }
                
               // 好友信息
                String friendUsername = "";
                String nickname = "";
                // The other party is resolved the same way as in the click handler. An empty
                // nickname falls back to the username, so such a row shows the username in both
                // text views.
                CallingRecordVo callingRecordVo = callingRecordVoList.get(position);
                String calledUsername = callingRecordVo.getInitiator();
                String calledNickname = callingRecordVo.getInitiatorNickname();
                
                if (currentUsername.equals(calledUsername)) {
                    // 我是主叫方
                    calledUsername = callingRecordVo.getReceiver();   
                    calledNickname = callingRecordVo.getReceiverNickname();
                }
                
                if (StringUtils.isEmpty(calledNickname)) {
                    calledNickname = calledUsername;
                }
 
                friendUsername = calledUsername;
                nickname = calledNickname;
                
                // The avatar view is tagged with the party's username before the download call.
                recordImageView.setTag(friendUsername);
                // 默认头像
                if(defaultLogo == null){
                   defaultLogo =  BitmapFactory.decodeResource(getResources(),R.drawable.logo_default);
                }
                // The default avatar is set first; for record rows the download below is always
                // called with hadPhotoIcon true, no change flag and no MD5.
                recordImageView.setLogoImage(defaultLogo); 
                
                // 下载头像
                ImageDownloadService.getInstance().downloadImage(currentUsername, friendUsername, recordImageView, PHCallingRecordActivity.this, true, false, null);
                
                recordNicknameTextView.setText(nickname);              
                
                recordUsernameTextView.setText(friendUsername);
                
                String time  = DateUtils.getVagueTodayWithDateString(callingRecordVo.getInitiateTime());
                // Shows the call's initiate time as formatted by DateUtils. The info-icon listener
                // set next is given a null friend, so tapping that icon on a record row does
                // nothing.
                recordTimeTextView.setText(time);
                
                // 加入点击事件
                recordFriendInfoImageView.setOnClickListener(new FriendInfoImageViewOnclickListener(null));
            }else{
                // 最后一条，底部加上一条线
                if ( friendVoList != null && friendVoList.size() - 1 == position  && lastDeviderLine != null){
                    // As with records, only the friend at index size - 1 shows the bottom divider.
                    lastDeviderLine.setVisibility(View.VISIBLE);
                } else if (lastDeviderLine != null) {
                    lastDeviderLine.setVisibility(View.GONE);
                }
                
                // Guards against getCount, which reads DataContainer, reporting more rows than
                // friendVoList holds.
                if(position < friendVoList.size()) {
                    UserVo userVo = friendVoList.get(position);
                    String friendNickname = userVo.getNickname();
                    if (StringUtils.isEmpty(friendNickname)) {
                        friendNickname = userVo.getUsername();
                    }
                    
                    friendImageView.setTag(userVo.getUsername());
                    // 默认头像
                    if(defaultLogo == null){
                       defaultLogo =  BitmapFactory.decodeResource(getResources(),R.drawable.logo_default);
                    }
                    friendImageView.setLogoImage(defaultLogo); 
                    
                    // 下载头像
                    boolean hadPhotoIcon = false;
                    // hadPhotoIcon is true whenever the server sent a non-empty photo MD5. The
                    // change flag is also set when that MD5 differs from the locally stored one,
                    // including when there is no local entry, so a server MD5 with no local value
                    // gives true and true.
                    boolean isHadPhotoIconChanged = false;
                    String localPhotoMd5 = DataContainer.getDataContainer().getLocalPhotoMd5CodeMap().get(userVo.getUsername());
                    if (StringUtils.isNotEmpty(userVo.getPhotoMd5())){
                        hadPhotoIcon = true;
                        if (!userVo.getPhotoMd5().equals(localPhotoMd5)) {
                            isHadPhotoIconChanged = true;
                        }
                    }else{
                        hadPhotoIcon = false;
                    }
                    ImageDownloadService.getInstance().downloadImage(currentUsername, userVo.getUsername(), friendImageView, PHCallingRecordActivity.this, hadPhotoIcon, isHadPhotoIconChanged, userVo.getPhotoMd5());
                    
                    friendNicknameTextView.setText(friendNickname);              
                    
                    // Unlike record rows, the info icon here carries the friend, so a tap opens
                    // that friend's profile.
                    friendUsernameTextView.setText(userVo.getUsername());
                    
                    // 加入点击事件
                    friendInfoImageView.setOnClickListener(new FriendInfoImageViewOnclickListener(userVo));
                }
            }
            
            return view;
        }
        
    }
    
   // 跳转到好友详情页面
    private class FriendInfoImageViewOnclickListener implements View.OnClickListener {
    	/**
    	 * May be null, in which case a click is ignored.
    	 */
    	private UserVo friendVo;
    	
    	public FriendInfoImageViewOnclickListener(UserVo friendVo) {
    		this.friendVo = friendVo;
    	}
    	
        @Override
        public void onClick(View view) {     
            // The friend is passed as a Parcelable extra under userVo, and the profile slides in
            // from the right.
            if (friendVo != null) {
                Intent intent = new Intent();
                intent.setClass(PHCallingRecordActivity.this, PHFriendInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("userVo", friendVo);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }
    }
    
    @Override
    public void startPullDownRefresh() {
        // After 2000 ms on the UI thread, starts the loader for the tab selected at that moment,
        // not the tab selected when the user pulled.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
            	if (selectTab == 0){
                   
            		new CallingRecordLoadAsyncTask(currentUsername).executeTask();
            	}else{
            		new FriendLoadAsyncTask(currentUsername).executeTask();
            	}
                

            }
        }, 2000);
    }
    

    @Override
    public void startPullUpRefresh() {
        // Nothing more is fetched on pull-up: after 2000 ms the adapter is only notified and the
        // indicators are stopped.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	callingRecordAdapter.notifyDataSetChanged();              
            	onLoad();
            }
        }, 2000);
    }
    
    // 从服务器获取最近联系人和互动记录 
    private class CallingRecordLoadAsyncTask extends BaseAsyncTask<Void> {
    	    private String currentUsername;
    	    
            public CallingRecordLoadAsyncTask(String currentUsername) {
                this.currentUsername = currentUsername;
            }

            @Override
            protected BaseResult doInBackground(Void... params) {   
                // An empty username skips the request and produces a null result, which is still
                // passed to the base class.
                if (StringUtils.isNotEmpty(currentUsername)){
                    return CallingRequestService.getInstance().getLatestCallingRequestFormServer(currentUsername);
                }
                return null;
            }

            @Override
            protected void onPostExecute(BaseResult baseResult) {
                // The indicators are stopped before the result is handed to the base class, so
                // they stop whether or not the load succeeded.
                onLoad();
                callingRecordListView.autoStopUpdateListView();
                super.onPostExecute(baseResult, PHCallingRecordActivity.this, true);
            }

            @Override
            protected void handlePostExecute(BaseResult result) {
            	CallingRecordVoListResult callingRecordVoListResult = (CallingRecordVoListResult)result;
                // Only message code 10000 replaces the list; any other code shows a generic error
                // toast and keeps the previous records.
                if (10000 == callingRecordVoListResult.getMessageCode()) {
                	// Replacing the field itself means the adapter and the click handler see the
                	// new list on their next read.
                	callingRecordVoList = callingRecordVoListResult.getCallingRecordVoList();
                	callingRecordAdapter.notifyDataSetChanged();
                	setLastUpdateTime();
                }else {
                    ToastUtils.show(PHCallingRecordActivity.this, R.string.common_message_operation_error);
                }
            }
        }
    
    // 从服务获取好友列表
        private class FriendLoadAsyncTask extends BaseAsyncTask<Void> {
           private String currentUsername;
           
           public FriendLoadAsyncTask(String currentUsername) {
               this.currentUsername = currentUsername;
           }

           @Override
           protected BaseResult doInBackground(Void... params) {   
               // As with records, an empty username means no request and a null result.
               if (StringUtils.isNotEmpty(currentUsername)){
                   return FriendService.getInstance().getAllFriendFromServer(currentUsername);
               }
               return null;
           }

           @Override
           protected void onPostExecute(BaseResult baseResult) {
               onLoad();
               callingRecordListView.autoStopUpdateListView();
               super.onPostExecute(baseResult, PHCallingRecordActivity.this, true);
           }

           @Override
           protected void handlePostExecute(BaseResult result) {
               UserVoListResult userVoListResult = (UserVoListResult)result;
               // Any code other than 10000 shows the error toast and leaves both DataContainer and
               // friendVoList unchanged.
               if (10000 == userVoListResult.getMessageCode()) {
                   List<UserVo> friendList = userVoListResult.getUserVoList();
                   // Friends are sorted by online state before being stored in both DataContainer
                   // and friendVoList, so getCount, getView and the click handler all use the same
                   // sorted order.
                   List<UserVo> orderingFriendList = FriendService.getInstance().sortFriendArrayByOnlineState(friendList);
                   DataContainer.getDataContainer().setFriendList(orderingFriendList);
                   friendVoList = orderingFriendList;
                   callingRecordAdapter.notifyDataSetChanged();
                   setLastUpdateTime();

               }else {
                   ToastUtils.show(PHCallingRecordActivity.this, R.string.common_message_operation_error);
               }
           }
       }   

}

/*
 * Keeps a WebSync push connection open for the logged-in user in a background service, and pulls
 * chat messages, system messages, the friend list, the user's own profile and the time area from
 * the server through background tasks. onStartCommand takes the username from the intent and calls
 * setUp, which builds a new Client, registers its callbacks, connects and binds; a connectivity
 * receiver and the disconnect-complete callback call setUp again to reconnect. handlePush picks a
 * handler by messageType; the handlers change the friend list held in DataContainer or start a
 * sync task. The sync tasks save results, hand them to PadBotApplication, and may post a
 * notification from the one shared Notification object, but only while isBackground reports true.
 */
package cn.zenrerio.padbotphone.androidservice;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.ChatMessageVo;
import cn.zenrerio.padbotlib.domain.ChatMessageVoListResult;
import cn.zenrerio.padbotlib.domain.ClientVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.LastLoginInfo;
import cn.zenrerio.padbotlib.domain.SyncVoResult;
import cn.zenrerio.padbotlib.domain.SystemMsgVo;
import cn.zenrerio.padbotlib.domain.SystemMsgVoListResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.domain.UserVoListResult;
import cn.zenrerio.padbotlib.domain.UserVoResult;
import cn.zenrerio.padbotlib.domain.WSCallingRequestPush;
import cn.zenrerio.padbotlib.domain.WSSystemMessagePush;
import cn.zenrerio.padbotlib.domain.WSTargetExtraPush;
import cn.zenrerio.padbotlib.domain.WSTargetPush;
import cn.zenrerio.padbotlib.domain.WSUserAreaPush;
import cn.zenrerio.padbotlib.domain.WebSyncVo;
import cn.zenrerio.padbotlib.service.ChatMessageService;
import cn.zenrerio.padbotlib.service.FriendService;
import cn.zenrerio.padbotlib.service.SystemMsgService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.DateUtils;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.message.PHChatActivity;
import cn.zenrerio.padbotphone.message.PHHistoryActivity;
import cn.zenrerio.padbotphone.service.ImageDownloadService;
import cn.zenrerio.padbotphone.service.PHHandlePushService;

import com.zenrerio.module.padbot.R;

import fm.SingleAction;
import fm.websync.BackoffArgs;
import fm.websync.BindArgs;
import fm.websync.BindFailureArgs;
import fm.websync.BindSuccessArgs;
import fm.websync.Client;
import fm.websync.ConnectArgs;
import fm.websync.ConnectFailureArgs;
import fm.websync.ConnectSuccessArgs;
import fm.websync.DisconnectArgs;
import fm.websync.DisconnectCompleteArgs;
import fm.websync.NotifyReceiveArgs;
import fm.websync.RetryBackoffCallback;
import fm.websync.StreamFailureArgs;
import fm.websync.UnbindSuccessArgs;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * websync推送相关信息的服务
 */
public class WebSyncService extends Service{
	private static final String TAG = "#push_message";
	public static final String ACTION_NAME = "cn.zenrerio.padbot.websync";  //广播ACTION
	public static final String MESSAGE_KEY = "websync"; //键值对
	/**
	 * Used both as the channel id created on Android O and later and as the builder's channel, so
	 * the two must stay the same.
	 */
	private static final String NOTIFICATION_CHANNEL_ID="NOTIFICATION_CHANNEL_WEBSYNC";
	
	private PadBotApplication padbotApp;
	
	private Client client;
	
	/**
	 * Starts true in onCreate so that the first connectivity broadcast after registration only
	 * records the network type and does not rebuild the connection that onStartCommand sets up;
	 * every broadcast then clears it.
	 */
	private boolean isNotNeedSync;
	/**
	 * Set by the connectivity receiver and read by the connect-failure and disconnect-complete
	 * callbacks, so that no retry or reconnect is attempted while there is no usable network.
	 */
	private boolean isLostNetwork;
	/**
	 * Login name the connection is bound to; it is null until onStartCommand gets a non-empty one,
	 * and disconnect clears it so that callbacks that run later do not reconnect.
	 */
	private String username;
	
	private ChatMessageService chatMessageService;
	
	/** 通知相关设定 */
	private NotificationManager notificationManager;
	/**
	 * One Notification object is built in onCreate and reused by both notification methods, which
	 * overwrite its icon, ticker, views and content intent before each notify.
	 */
	private Notification notification = null;
	private Bitmap notificationLogo;
	private String appName;
	
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    
    /**
     * 监听网络状态
     */
	private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
		// Type of the last connected network, or -1 while there is none; reconnecting only when
		// the type changes means repeated broadcasts for the same network do not rebuild the
		// client.
		private int lastType=-1;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			//网络状态监听
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();
				
				//有可连接网络时才开启服务
				if(networkInfo!=null && networkInfo.isAvailable() && networkInfo.isConnected()){
					int networkType =networkInfo.getType();
					isLostNetwork = false;
					
					//有网络连接，再开启后台连接消息服务线程
					if(lastType!=networkType && !isNotNeedSync){
						Log.d(TAG, "连接到网络，网络类型："+networkInfo.getTypeName());
						if(StringUtils.isNotEmpty(username)){
							setUp(username, "1");
							new SyncLoginInfoAndCallingInfoAsyncTask().executeTask(username);
						}
					}
					
					lastType = networkType;
				}else{
					Log.d(TAG, "没有可用网络");
					isLostNetwork = true;
					// Resetting to -1 makes the next connection count as a change even when it is
					// the same network type as before the loss.
					lastType = -1;
				}
				
				// Cleared after every connectivity broadcast, whether a network was found or not,
				// so only the first broadcast is skipped.
				isNotNeedSync = false;
			}
		}
	};
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if(intent!=null){
        	//加载并同步时区
        	new LoadAndSyncAreaAsyncTask().executeTask();
    		
    		// The area task is started above for any non-null intent, even one that has no
    		// username, so the area is still loaded and saved.
    		String tmp_username = intent.getStringExtra("username");
    		if(StringUtils.isNotEmpty(tmp_username)){
    			username = tmp_username;
	    		Log.d(TAG, "启动WebSyncService : "+username);
	    		// Opens the push connection before the HTTP syncs below start; the two run
	    		// separately and neither waits for the other.
	    		setUp(username, "1");
	    		
	    		//通过Http加载一部分消息数据
	    		new SyncCurrentUserInfoAsyncTask().executeTask(username);
	    		// These four tasks run one after another in the same order in the login-check
	    		// task, so any new data to load must be added in both places.
	    		new SyncFriendListAsyncTask().executeTask(username);
	    		new SyncChatMessageAsyncTask().executeTask(username);
	    		new SyncSystemMessageAsyncTask().executeTask(username);
    		}else{
    			Log.d(TAG, "启动WebSyncService但不启动连接");
    		}
    		// START_REDELIVER_INTENT makes the system restart the service with this same intent,
    		// so the username comes back after the process is killed.
    		return START_REDELIVER_INTENT;
    	}
        // A null intent falls through here without setting a username, so no connection is made.
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public void onCreate() {
        super.onCreate();

        Log.d(TAG, "----onCreate");
        
        // See the field: this stops the connectivity broadcast that arrives right after
        // registerReceiver from calling setUp twice.
        isNotNeedSync = true;
        isLostNetwork = false;
        padbotApp = (PadBotApplication)getApplication();
        chatMessageService = new ChatMessageService(this);
        
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_message);
        // From Android O on, the service must run in the foreground with a notification on a
        // channel; on older versions the notification is only built and kept for later use.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,getString(R.string.app_name),NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{});
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            builder.setContent(contentView);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notification = builder.build();
            // Id 20 is also the id that sendSystemMessageNotification cancels and notifies with.
            startForeground(20, notification);
        }else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContent(contentView);
            notification = builder.build();
        }
        // These defaults and flags are set once and carry over to every later notify that reuses
        // this object.
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        
        IntentFilter networkStateFilter = new IntentFilter();
        networkStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is an inner instance that reads and writes the service's fields, so it has
        // to be unregistered in onDestroy.
        registerReceiver(networkStateBroadcastReceiver, networkStateFilter);
        
		notificationLogo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_notification);  
		appName = getString(R.string.app_name);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    
	@Override
	public void onDestroy() {
		// The receiver is unregistered before disconnecting, so a network change during shutdown
		// cannot call setUp again.
		unregisterReceiver(networkStateBroadcastReceiver);
		// disconnect clears username first, so the disconnect-complete callback that follows does
		// not reconnect.
		disconnect();
		super.onDestroy();
	}
    
	/**
	 * 设置连接
	 * @param userid
	 * @param type
	 */
	private void setUp(String userid, String type){
        try {
        	// The old client is detached by setting the field to null before calling disconnect,
        	// so its disconnect-complete callback sees that its captured client is no longer the
        	// current one and does not call setUp again.
        	if(client!=null){
        		Client oldClient = client;
        		client=null;
        		oldClient.disconnect();
        	}
        	client=null;
        	// Every call makes a new Client with a 10-second request timeout; callbacks are
        	// registered before connect and bind so that no event is missed. Exceptions are only
        	// logged, which can leave the new client unconnected.
        	client = new Client(PadBotConstants.WEB_SYNC_SERVER_IP);
        	// 请求超时时间
        	client.setRequestTimeout(10 * 1000);
        	
            addOnNotify();
            connectServer();
            bind(userid, type);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 添加事件方法
     */
    private void addOnNotify(){
    	// The client is captured here so the disconnect callback can tell whether it belongs to
    	// the client that is current or to one that setUp has already replaced.
    	final Client thisClient = client;
    	//1.接收推送的回调
        client.addOnNotify(new SingleAction<NotifyReceiveArgs>() {
			
			@Override
			public void invoke(NotifyReceiveArgs args) {
				String dataJson = args.getDataJson();
				Log.d(TAG, "push_message_websync:"+dataJson);
				
				// Raw push JSON is passed to PHHandlePushService as is; the service's own
				// handlePush takes an already parsed WebSyncVo.
				PHHandlePushService.getInstance().handlePush(dataJson);
			}
		});

        // 2.添加在给websocket解除绑定成功回调。 
        client.addOnUnbindSuccess(new SingleAction<UnbindSuccessArgs>() {
			
			@Override
			public void invoke(UnbindSuccessArgs args) {
				Log.d(TAG, "websync解除绑定");
			}
		});
        
        // 3.添加在与服务器断开连接后触发的回调。
        client.addOnDisconnectComplete(new SingleAction<DisconnectCompleteArgs>() {
 
			@Override
			public void invoke(DisconnectCompleteArgs args) {
				Log.d(TAG, "websync已断开连接");
				
				//重新设置
				if(thisClient==client && StringUtils.isNotEmpty(username) && !isLostNetwork){
        			// Reconnects only when this is still the current client, a user is set and the
        			// network is not known to be lost; replacing the client in setUp, disconnect
        			// clearing username, or a lost network each stop the loop.
        			setUp(username, "1");
        		}
			}

        });
    }

    /**
     * 连接服务端
     */
    private void connectServer() {
        ConnectArgs connectArgs = new ConnectArgs();
        // With retry on, whether a failed attempt is tried again is decided in each failure
        // callback below.
        connectArgs.setIsRetry(true);
 
        connectArgs.setOnSuccess(new SingleAction<ConnectSuccessArgs>() {
			
			@Override
			public void invoke(ConnectSuccessArgs args) {
				Log.d(TAG, "websync连接成功");
			}
		});
        
        connectArgs.setOnFailure(new SingleAction<ConnectFailureArgs>() {
			
			@Override
			public void invoke(ConnectFailureArgs args) {
				try {
					Log.e(TAG, "websync连接失败:"+args.getErrorMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A failed connect is retried only while the receiver has not marked the network
				// as lost; once the network returns, the receiver calls setUp anyway.
				if(isLostNetwork){
					args.setRetry(false);
				}else{
					args.setRetry(true);
				}
			}
		});
 
        connectArgs.setOnStreamFailure(new SingleAction<StreamFailureArgs>() {
			
			@Override
			public void invoke(StreamFailureArgs args) {
				// Stream failures are always retried, whatever the network state.
				args.setRetry(true);
			}
        });
 
        connectArgs.setRetryBackoff(new RetryBackoffCallback() {
			
			@Override
			public Integer invoke(BackoffArgs args) {
				// The wait between retries is a fixed 2000 ms on every attempt; the backoff
				// arguments are ignored.
				return 2000;
			}
		});
 
        try{
        	client.connect(connectArgs);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 绑定接口
     * @param userid
     * @param type
     */
    private void bind(String userid , String type) {
        try {
        	// The bind record pairs the username with the current login UUID and this app's
        	// register-app and app-type values, and is sent to the server as JSON.
        	String loginUuid = DataContainer.getDataContainer().getLoginUuid();
        	
        	ClientVo clientVo = new ClientVo();
        	clientVo.setUsername(userid);
        	clientVo.setLoginUuid(loginUuid);
        	clientVo.setRegisterApp(PadBotPhoneConstants.REGISTER_APP);
        	clientVo.setAppType(PadBotPhoneConstants.APP_TYPE);
        	
        	String clientVoJson = JsonUtils.objectToJson(clientVo);
        	
            // The double-brace block creates an anonymous BindArgs subclass so the callbacks and
            // the retry flag can be set inside its initializer.
            BindArgs bindArgs = new BindArgs(userid, clientVoJson ,true){{
            	
                setOnSuccess(new SingleAction<BindSuccessArgs>() {
        			
        			@Override
        			public void invoke(BindSuccessArgs args) {
        				Log.d(TAG, "websync绑定成功");
        			}
        		});
                
                setOnFailure(new SingleAction<BindFailureArgs>() {
        			
        			@Override
        			public void invoke(BindFailureArgs args) {
        				try {
        					Log.e(TAG, "websync绑定失败:"+args.getErrorMessage());
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
        				// A failed bind is always retried, unlike connect, which does not check
        				// the network state.
        				args.setRetry(true);
        			}
        		});
                setIsRetry(true);
            }};
            // The type is sent as a JSON-encoded extension named messageType; every caller shown
            // passes "1".
            bindArgs.setExtensionValueJson("messageType", JsonUtils.objectToJson(type), true);
            client.bind(bindArgs);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /** 
     * 断开连接
     */
    private void disconnect() {
    	// Clearing the username first means that when disconnect completes, the callback's
    	// username check fails and no reconnect starts.
    	username = null;
    	stopConnect();
    }
    
    private void stopConnect(){
    	Log.d(TAG, "websync disconnect");
        // The client field is not set to null here, so the disconnect callback still sees its own
        // client as current; the null username is what stops the reconnect.
        if(client != null){
            try {
            	DisconnectArgs args = new DisconnectArgs();
            	// The disconnect carries a quitType extension of "2", encoded as JSON.
            	args.setExtensionValueJson("quitType", JsonUtils.objectToJson("2"), true);
                client.disconnect(args);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 处理服务器推送来的websync消息
     * @param webSyncVo
     */
    public void handlePush(WebSyncVo webSyncVo) {
		// Nothing is handled when no user is logged in; each type that is handled also requires
		// the push receiver to equal the current username, so pushes meant for a previous account
		// are dropped.
		String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
		
		if(webSyncVo!=null && StringUtils.isNotEmpty(currentUsername)){
			String receiver = webSyncVo.getReceiver();
			String messageType = webSyncVo.getMessageType();
			
			if(StringUtils.isNotEmpty(messageType)){
				//----------------接收消息----------------------
				//聊天消息类
				if("15".equals(messageType)){
					// For a chat push the payload itself is not read; the handler loads unread
					// messages from the server again.
					if(StringUtils.isNotEmpty(receiver) && receiver.equals(currentUsername)){
						handlePushChatMessage(currentUsername, webSyncVo);
					}
					
				//系统消息类
				}else if("4".equals(messageType)){
					if(StringUtils.isNotEmpty(receiver) && receiver.equals(currentUsername)){
						handlePushSystemMessage(currentUsername, webSyncVo);
					}
					
				//通知好友更新
				}else if("20".equals(messageType)){
					if(StringUtils.isNotEmpty(receiver) && receiver.equals(currentUsername)){
						handlePushFriendUpdate(currentUsername, webSyncVo);
					}
					
				//群呼呼叫请求
				}else if("3".equals(messageType)){
					if(StringUtils.isNotEmpty(receiver) && receiver.equals(currentUsername)){
						handlePushCallingRequest(currentUsername, webSyncVo);
					}
					
				//单呼请求
				}else if("34".equals(messageType)){
					if(StringUtils.isNotEmpty(receiver) && receiver.equals(currentUsername)){
						handlePushCallingRequestSingle(currentUsername, webSyncVo);
					}
					
				//用户无效时
				}else if("5".equals(messageType)){
					if(StringUtils.isNotEmpty(receiver) && receiver.equals(currentUsername)){
						handlePushInvalidLogin(currentUsername);
					}
					
				//类型1和2不作处理
				}else if("1".equals(messageType) || "2".equals(messageType)){
					
				//被授权
				}else if("6".equals(messageType)){
					if(StringUtils.isNotEmpty(receiver) && receiver.equals(currentUsername)){
						handlePushBeAuth(currentUsername, webSyncVo);
					}
					
				//被取消授权
				}else if("7".equals(messageType)){
					if(StringUtils.isNotEmpty(receiver) && receiver.equals(currentUsername)){
						handlePushBeUnAuth(currentUsername, webSyncVo);
					}
					
				//好友的单呼请求授权
				}else if("39".equals(messageType)){
					if(StringUtils.isNotEmpty(receiver) && receiver.equals(currentUsername)){
						handlePushOneWayAuth(currentUsername, webSyncVo);
					}
					
				//被共享位置（并被同意）
				}else if("13".equals(messageType)){
					if(StringUtils.isNotEmpty(receiver) && receiver.equals(currentUsername)){
						handlePushBeShareLocation(currentUsername, webSyncVo);
					}
					
				//被取消共享位置
				}else if("14".equals(messageType)){
					if(StringUtils.isNotEmpty(receiver) && receiver.equals(currentUsername)){
						handlePushBeUnShareLocation(currentUsername, webSyncVo);
					}
					
				//删除好友的推送
				}else if("8".equals(messageType)){
					if(StringUtils.isNotEmpty(receiver) && receiver.equals(currentUsername)){
						handlePushDeleteFriend(currentUsername, webSyncVo);
					}
					
				//同步了好友时区
				}else if("16".equals(messageType)){
					if(StringUtils.isNotEmpty(receiver) && receiver.equals(currentUsername)){
						handlePushFriendArea(currentUsername, webSyncVo);
					}
				//接收到未知类型
				}else{
					// Types "1" and "2" are skipped on purpose in the branch above; only types
					// with no branch at all reach this warning.
					Log.w("websync", "推送的消息类型有误"+messageType);
				}
				
			}
		}
	}
	
	///////////////////////////////
	//  处理推送消息
	///////////////////////////////
	
	/**
	 * 处理收到聊天消息时
	 * @param currentUsername
	 * @param webSyncVo
	 */
	public void handlePushChatMessage(String currentUsername, WebSyncVo webSyncVo){
		// The push is only a trigger; the sync task fetches every unloaded message, saves it,
		// notifies and then marks the messages as loaded.
		new SyncChatMessageAsyncTask().executeTask(currentUsername);
	}
	
	/**
	 * 处理收到系统消息时
	 * @param currentUsername
	 * @param webSyncVo
	 */
	public void handlePushSystemMessage(String currentUsername, WebSyncVo webSyncVo){
		String messageContent = webSyncVo.getMessage();
		
		if(StringUtils.isNotEmpty(messageContent)){
			String messageType = null;
			String messageTarget = null;
			
			//若是新的Json格式
			if(messageContent.contains("{")){
				// A payload containing "{" is read as JSON; otherwise the older comma-separated
				// form is used.
				WSSystemMessagePush systemMessagePush = JsonUtils.jsonToObject(messageContent, WSSystemMessagePush.class);
				if(systemMessagePush!=null){
					messageType = systemMessagePush.getMessageType();
					messageTarget = systemMessagePush.getTarget();
				}
			}else{

				// Legacy form is "type" or "type,target"; for example "2,alice" gives type "2" and
				// target "alice". With three or more parts both values stay null.
				String[] messageArray = messageContent.split(",");
				
				//兼容老版本...
				if(messageArray.length==1){
					// Only the type decides what happens next; the target is parsed but not used
					// by the code below.
					messageType = messageArray[0];
				}else if(messageArray.length==2){
					messageType = messageArray[0];
					messageTarget = messageArray[1];
				}
			}
			
			//当收到新建立好友时，也要马上更新好友列表和把好友更新标志设为true
			if("2".equals(messageType)){
				// Type "2" means a new friend, so the friend list is marked as stale and changed
				// and is reloaded right away, as well as the system messages.
				DataContainer.getDataContainer().setIsNeedLoadFriendList(true);
				DataContainer.getDataContainer().setIsFriendHasUpdate(true);
				new SyncFriendListAsyncTask().executeTask(currentUsername);
			}
			
			// Every system-message push with content leads to a reload of unread system messages,
			// whatever its type.
			new SyncSystemMessageAsyncTask().executeTask(currentUsername);
		}
	}
	
	/**
	 * 处理好友列表有更新时
	 * @param currentUsername
	 * @param webSyncVo
	 */
	public void handlePushFriendUpdate(String currentUsername, WebSyncVo webSyncVo){
		// currentUsername was already checked in handlePush; the check here covers direct callers.
		if(StringUtils.isNotEmpty(currentUsername)){
			//有更新好友信息，立刻同步好友列表
			new SyncFriendListAsyncTask().executeTask(currentUsername);
		}
	}

	/**
	 * 处理收到新的呼叫请求时
	 * @param currentUsername
	 * @param webSyncVo
	 */
	public void handlePushCallingRequest(String currentUsername, WebSyncVo webSyncVo){
		String messageContent = webSyncVo.getMessage();
		
		if(StringUtils.isNotEmpty(messageContent)){
			//若是新的Json格式
			if(messageContent.contains("{")){
				// Call requests are only taken in JSON form; a plain-text payload is ignored. The
				// false flag marks this as a group call, as opposed to the single call handler
				// below.
				WSCallingRequestPush callingRequestPush = JsonUtils.jsonToObject(messageContent, WSCallingRequestPush.class);
				if(callingRequestPush!=null && callingRequestPush.getCallingNotifyVo()!=null){
					//处理呼叫请求
					padbotApp.handleCallingRequest(currentUsername, callingRequestPush.getCallingNotifyVo(), false);
				}
			}
		}
	}
	
	/**
	 * 处理收到新的单呼发起时
	 * @param currentUsername
	 * @param webSyncVo
	 */
	public void handlePushCallingRequestSingle(String currentUsername, WebSyncVo webSyncVo){
		String messageContent = webSyncVo.getMessage();
		
		if(StringUtils.isNotEmpty(messageContent)){
			//若是新的Json格式
			WSCallingRequestPush callingRequestPush = JsonUtils.jsonToObject(messageContent, WSCallingRequestPush.class);
			// Unlike the group call handler, the payload is parsed as JSON without first checking
			// for "{", and the request is passed on with the one-way flag set to true.
			if(callingRequestPush!=null && callingRequestPush.getCallingNotifyVo()!=null){
				//处理呼叫请求
				padbotApp.handleCallingRequest(currentUsername, callingRequestPush.getCallingNotifyVo(), true);
			}
		}
	}
	
	/**
	 * 处理收到被好友授权时 messageType 6
	 * @param currentUsername
	 * @param webSyncVo
	 */
	public void handlePushBeAuth(String currentUsername, WebSyncVo webSyncVo){
		String messageContent = webSyncVo.getMessage();
		
		if(StringUtils.isNotEmpty(messageContent)){
			
			String usernameFrom = null;
			
			//若是新的Json格式
			if(messageContent.contains("{")){
				WSTargetPush targetPush = JsonUtils.jsonToObject(messageContent, WSTargetPush.class);
				if(targetPush!=null){
					usernameFrom = targetPush.getUsername();
				}
			}else{
				// A non-JSON payload is taken to be the sender's username as is.
				usernameFrom = messageContent;
			}
			
			//设置好友列表中，好友的被授权状态
			List<UserVo> userList = DataContainer.getDataContainer().getFriendList();
			// Only the first friend whose username matches is changed; the list is edited in place
			// in DataContainer, so screens reading that list see the change.
			for(UserVo user : userList){
				if(user.getUsername().equals(usernameFrom)){
					user.setIsBeAuth(true);
					break;
				}
			}
			// The update flag is raised even if no friend matched.
			DataContainer.getDataContainer().setIsFriendHasUpdate(true);
		}
	}
	
	/**
	 * 处理收到被好友取消授权时 messageType 7
	 * @param currentUsername
	 * @param webSyncVo
	 */
	public void handlePushBeUnAuth(String currentUsername, WebSyncVo webSyncVo){
		String messageContent = webSyncVo.getMessage();
		
		if(StringUtils.isNotEmpty(messageContent)){
			String usernameFrom = null;
			
			//若是新的Json格式
			if(messageContent.contains("{")){
				WSTargetPush targetPush = JsonUtils.jsonToObject(messageContent, WSTargetPush.class);
				if(targetPush!=null){
					usernameFrom = targetPush.getUsername();
				}
			}else{
				usernameFrom = messageContent;
			}
			
			//设置好友列表中，好友的被授权状态
			List<UserVo> userList = DataContainer.getDataContainer().getFriendList();
			for(UserVo user : userList){
				if(user.getUsername().equals(usernameFrom)){
					user.setIsBeAuth(false);
					break;
				}
			}
			// Same lookup as handlePushBeAuth, but clearing the flag; the UI is not told directly
			// and relies on the update flag.
			DataContainer.getDataContainer().setIsFriendHasUpdate(true);
		}
	}
	
	/**
	 * 处理收到被好友单方向授权变更时 messageType 39
	 * @param currentUsername
	 * @param webSyncVo
	 */
	public void handlePushOneWayAuth(String currentUsername, WebSyncVo webSyncVo){
		String messageContent = webSyncVo.getMessage();
		
		if(StringUtils.isNotEmpty(messageContent)){
			// This type is parsed only as JSON, with no plain-text form, and carries the
			// allow-single-call value as a boolean.
			WSTargetExtraPush targetExtraPush = JsonUtils.jsonToObject(messageContent, WSTargetExtraPush.class);
			String usernameFrom = targetExtraPush.getUsername();
			boolean isAllowSingleCall = targetExtraPush.getBooleanValue();
			
			//设置好友列表中，好友的被授权状态
			List<UserVo> userList = DataContainer.getDataContainer().getFriendList();
			// Unlike types 6 and 7, this handler does not raise the friend-update flag or call the
			// application, so only code that later reads the friend list sees the change.
			for(UserVo user : userList){
				if(user.getUsername().equals(usernameFrom)){
					user.setIsBeAllowSingleCalling(isAllowSingleCall);
					break;
				}
			}
		}
	}
	
	/**
	 * 处理收到被好友共享位置时
	 * @param currentUsername
	 * @param webSyncVo
	 */
	public void handlePushBeShareLocation(String currentUsername, WebSyncVo webSyncVo){
		String messageContent = webSyncVo.getMessage();
		
		if(StringUtils.isNotEmpty(messageContent)){
			String usernameFrom = null;
			
			//若是新的Json格式
			if(messageContent.contains("{")){
				WSTargetPush targetPush = JsonUtils.jsonToObject(messageContent, WSTargetPush.class);
				if(targetPush!=null){
					usernameFrom = targetPush.getUsername();
				}
			}else{
				usernameFrom = messageContent;
			}
			 
			//重新设定好友列表中，好友的共享位置状态
			List<UserVo> userList = DataContainer.getDataContainer().getFriendList();
			for(UserVo user : userList){
				if(user.getUsername().equals(usernameFrom)){
					user.setIsBeSharedLocation(true);
					break;
				}
			}
			DataContainer.getDataContainer().setIsFriendHasUpdate(true);
			// Besides raising the flag, location share changes tell the application right away
			// that the friend list changed.
			padbotApp.handleFriendListUpdate();
		}
	}
	
	/**
	 * 处理收到被好友取消共享位置时
	 * @param currentUsername
	 * @param webSyncVo
	 */
	public void handlePushBeUnShareLocation(String currentUsername, WebSyncVo webSyncVo){
		String messageContent = webSyncVo.getMessage();
		
		if(StringUtils.isNotEmpty(messageContent)){
			String usernameFrom = null;
					
			//若是新的Json格式
			if(messageContent.contains("{")){
				WSTargetPush targetPush = JsonUtils.jsonToObject(messageContent, WSTargetPush.class);
				if(targetPush!=null){
					usernameFrom = targetPush.getUsername();
				}
			}else{
				usernameFrom = messageContent;
			}
			 
			//重新设定好友列表中，好友的共享位置状态
			List<UserVo> userList = DataContainer.getDataContainer().getFriendList();
			for(UserVo user : userList){
				if(user.getUsername().equals(usernameFrom)){
					user.setIsBeSharedLocation(false);
					break;
				}
			}
			DataContainer.getDataContainer().setIsFriendHasUpdate(true);
			// Same as the share handler, with the shared-location state cleared.
			padbotApp.handleFriendListUpdate();
		}
	}
	
	/**
	 * 处理给删除了好友时
	 * @param currentUsername
	 * @param webSyncVo
	 */
	public void handlePushDeleteFriend(String currentUsername, WebSyncVo webSyncVo){
		String messageContent = webSyncVo.getMessage();
		
		if(StringUtils.isNotEmpty(messageContent)){
			String usernameFrom = null;
			
			//若是新的Json格式
			if(messageContent.contains("{")){
				WSTargetPush targetPush = JsonUtils.jsonToObject(messageContent, WSTargetPush.class);
				if(targetPush!=null){
					usernameFrom = targetPush.getUsername();
				}
			}else{
				usernameFrom = messageContent;
			}
			
			//从本地删除好友
			FriendService.getInstance().deleteFriendFromLocal(this, currentUsername, usernameFrom);
		
			//从内存删除好友
			List<UserVo> userList = DataContainer.getDataContainer().getFriendList();
			// The position is found first and the friend removed after the loop, because removing
			// inside a for-each over the list would break the iteration. Example: for friends [a,
			// b, c] and sender "b", index ends at 1 and b is removed.
			boolean isFound = false;
			int index=0;
			for(UserVo user : userList){
				if(user.getUsername().equals(usernameFrom)){
					isFound=true;
					break;
				}
				
				index++;
			}
			
			if(isFound){
				// If no friend matched, the list is left as it is, but the flag and the UI call
				// below still run.
				userList.remove(index);
			}
			DataContainer.getDataContainer().setIsFriendHasUpdate(true);
			padbotApp.handleFriendListUpdate();
		}
	}
	
	/**
	 * 处理收到被好友同步时间区时
	 * @param currentUsername
	 * @param webSyncVo
	 */
	public void handlePushFriendArea(String currentUsername, WebSyncVo webSyncVo){
		String messageContent = webSyncVo.getMessage();
		
		if(StringUtils.isNotEmpty(messageContent)){
			String usernameFrom = null;
			String area = null;
			
			//若是新的Json格式
			if(messageContent.contains("{")){
				WSUserAreaPush userAreaPush = JsonUtils.jsonToObject(messageContent, WSUserAreaPush.class);
				if(userAreaPush!=null){
					usernameFrom = userAreaPush.getUsername();
					
					area = userAreaPush.getArea();
				}
			}else{
				String[] messageArray = messageContent.split(",");
				// Legacy form is "username,area", for example "bob,X" gives user "bob" and area
				// "X"; any other number of parts leaves both null.
				if(messageArray.length==2){
					usernameFrom = messageArray[0];
					area = messageArray[1];
				}
			}
			
			//同步区域到内存
			List<UserVo> userList = DataContainer.getDataContainer().getFriendList();
			// The area is set on the first matching friend in memory, then the whole in-memory
			// list is written to local storage, not only that friend.
			for(UserVo user : userList){
				if(user.getUsername().equals(usernameFrom)){
					user.setArea(area);
					break;
				}
			}
			//同步区域到本地
			FriendService.getInstance().saveFriendListToLocal(this, currentUsername, userList);
		}
	}
	
	/**
	 * 处理给无效用户信息时
	 * @param currentUsername
	 */
	public void handlePushInvalidLogin(String currentUsername){
		Log.i("http_test", "==========================================接收到异地登录信息");

		// The login state "2" is saved before logging out; the logout reuses the application's
		// geTuiClientId.
		UserService.getInstance().saveLastLoginState(this, "2");
		UserService.getInstance().logout(this, currentUsername, "", padbotApp.geTuiClientId);
		// stopSelf leads to onDestroy, which unregisters the receiver and disconnects with
		// username cleared, so no reconnect follows.
		stopSelf();
		
		//处理给用户显示
		padbotApp.handleInvalidLogin();
	}
	
	/**
	 * 是否在后台
	 * @return
	 */
	@SuppressLint("ServiceCast")
	public boolean isBackground() {
		// Looks up this app's process among the running ones by comparing process name with
		// package name.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		List<RunningAppProcessInfo> runningAppProcessInfo = manager.getRunningAppProcesses();

		for (RunningAppProcessInfo appProcess : runningAppProcessInfo) {
			if (appProcess.processName.equals(getPackageName())) {
				// Background, service and foreground-service importance all count as background
				// here, so a service running in the foreground still gets notifications;
				// foreground or visible importance returns false.
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				}else if(appProcess.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE){
					return true;
				}else if(appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE){
					return true;
				}
				return false;
			}
		}

		// Also false when the app's process is not in the list, so in that case no notification is
		// posted.
		return false;
	}
	
	/**
	 * 发送系统消息的通知
	 * @param currentUsername
	 * @param targetUsername
	 * @param content
	 */
	public void sendSystemMessageNotification(String currentUsername, String targetUsername, String content){
		// Nothing is shown while the app counts as in the foreground, and any empty argument also
		// skips the notification.
		if(isBackground()){
			//校验参数的合法性
			if(StringUtils.isNotEmpty(currentUsername) && StringUtils.isNotEmpty(targetUsername) && StringUtils.isNotEmpty(content)){
				
				//取得系统消息标题
				String tickerText = getString(R.string.main_message_system_message)+":"+content;

				// The count is read after the new messages have been saved, so it includes them.
				int unreadSystemMessageCount = SystemMsgService.getInstance(getApplication()).getUnreadSystemMessageCount(currentUsername);
				String displayContent = getString(R.string.main_message_system_message)+":"+content;
				// Example: with 1 unread the text is "System message:content"; with 5 it is "[5]
				// content"; with 150 it is "[99+] content".
				if(unreadSystemMessageCount>1 && unreadSystemMessageCount<=99){
					displayContent = "["+unreadSystemMessageCount+"] "+content;
				}else if(unreadSystemMessageCount>99){
					displayContent = "[99+] "+content;
				}

				notification.icon = R.drawable.icon_notification_small_ticker;
				notification.tickerText = tickerText;

				notification.contentView.setImageViewBitmap(R.id.notification_message_logo_imageview, notificationLogo);
				notification.contentView.setTextViewText(R.id.notificaion_title_textview, targetUsername);
				notification.contentView.setTextViewText(R.id.notificaion_content_textview, displayContent);
				// The time shown is when the notification is posted, as month-day hour:minute, not
				// the message's own time.
				notification.contentView.setTextViewText(R.id.notificaion_right_up_textview, DateUtils.convert(new Date(), "MM-dd HH:mm"));
				
				Intent intent = new Intent(this, PHHistoryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Request code 10 with FLAG_UPDATE_CURRENT; since this intent has no unique data,
				// posting again replaces the extras of an earlier pending intent that matches it.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
				notification.contentIntent = contentIntent;
				
				if(notificationManager==null){
					notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				}
				
				// Uses id 20, the same id given to startForeground in onCreate; the previous
				// notification with that id is cancelled before the new one is posted.
				notificationManager.cancel(20);
				notificationManager.notify(20, notification);
				padbotApp.isHasNotification = true;
			}
		}
	}
	
	/**
	 * 发送聊天消息通知
	 * @param currentUsername
	 * @param sender
	 * @param content
	 */
	public void sendChatMessageNotification(String currentUsername, String sender, String content){
		if(isBackground()){
			//校验参数的合法性
			if (StringUtils.isNotEmpty(currentUsername) && StringUtils.isNotEmpty(sender) && StringUtils.isNotEmpty(content)) {
				Map<String, Integer> chatMessageCountMap = chatMessageService.getUnreadMessageCount(
						this, currentUsername);
				// Reads the unread count for this sender from the per-sender map, which is built
				// after the messages are saved.
				int unReadMessageCount = chatMessageCountMap.get(sender);
				// 取得通知栏ID
				int notificationId = chatMessageService.getNotificationId(this, sender);
				
				//取好友列表
				String title = sender;
				// The title starts as the sender's username and becomes the friend's nickname when
				// the sender is in the friend list and has one.
				List<UserVo> tmp_userList = DataContainer.getDataContainer().getFriendList();
				if (tmp_userList != null && !tmp_userList.isEmpty()) {
					for (UserVo friend : tmp_userList) {
						if (sender.equals(friend.getUsername())) {
							if (StringUtils.isNotEmpty(friend.getNickname())) {
								title = friend.getNickname();
							}
							break;
						}
					}
				}
				// Example: 3 unread from nickname "Ann" saying "hi" give ticker "Ann:hi" and text
				// "[3] hi"; with only 1 unread the text stays "Ann:hi".
				String tickerText = title+":"+content;
				
				//取得通知栏内容
				String displayContent = title+":"+content;
				if (unReadMessageCount > 1 && unReadMessageCount <= 99) {
					displayContent = "[" + unReadMessageCount + "] " + content;
				} else if (unReadMessageCount > 99) {
					displayContent = "[99+] " + content;
				}
				
				// 绑定值到通知栏的内容
				notification.icon = R.drawable.icon_notification_small_ticker;
				notification.tickerText = tickerText;
				
				Bitmap showBitmap = null;
				//取得图片
				Bitmap tmp_senderPhoto = ImageDownloadService.getInstance().getImageFromMemory(this, sender);
				// The sender's photo is used only if it is already in memory; otherwise the app
				// logo is shown, so no image is downloaded here.
				if (tmp_senderPhoto == null) {
					showBitmap = notificationLogo;
				}else{
					showBitmap = tmp_senderPhoto;
				}
				
				notification.contentView.setImageViewBitmap(
						R.id.notification_message_logo_imageview, showBitmap);
				notification.contentView.setTextViewText(
						R.id.notificaion_title_textview, appName);
				notification.contentView.setTextViewText(
						R.id.notificaion_content_textview, displayContent);
				notification.contentView.setTextViewText(
						R.id.notificaion_right_up_textview, DateUtils.convert(new Date(), "MM-dd HH:mm"));
				
				
				/* 绑定Intent到通知栏中 */
				Bundle bundle = new Bundle();
				bundle.putString("targetUsername", sender);
				
				Intent intent = new Intent(this, PHChatActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The data URI is made unique with the current time so that each chat intent
				// differs; otherwise request code 10 with FLAG_UPDATE_CURRENT would let the newest
				// sender's target replace the one in earlier notifications.
				intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
				

				intent.putExtras(bundle);
				// Opening the notification starts the chat screen for this sender, with
				// FLAG_ACTIVITY_CLEAR_TOP on the intent.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);				
				notification.contentIntent = contentIntent;
				
				// 显示通知
				if(notificationManager==null){
					notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				}
				// The notification id comes from chatMessageService for this sender, so messages
				// from one sender replace that sender's previous notification.
				notificationManager.cancel(notificationId);
				notificationManager.notify(notificationId, notification);
				padbotApp.isHasNotification = true;
			}
		}
	}
	
	/**
	 * 构建提示内容
	 * @return
	 */
	public String buildSystemMessageContent(SystemMsgVo systemMsgVo){
		// The stored content is returned unless the business type is "1", "2" or "3", in which
		// case a fixed localized text takes its place.
		String tmp_messageContent = systemMsgVo.getContent();
		
		if("1".equals(systemMsgVo.getBizType())){
			tmp_messageContent = getString(R.string.main_message_message_sends_you);
		}else if("2".equals(systemMsgVo.getBizType())){
			tmp_messageContent = getString(R.string.main_message_message_agreed_to_your);
		}else if("3".equals(systemMsgVo.getBizType())){
			tmp_messageContent = getString(R.string.main_message_message_refused_to_your);
		}
		
		return tmp_messageContent;
	}
	
    
	
	/////////////////////////////
	//   异步任务        
	/////////////////////////////
    
    /**
     * 异步 更改聊天消息状态
     */
    private class ChangeChatMessageLoadAsyncTask extends CommonAsyncTask<String, Integer, Void>{
    	@Override
    	protected Void doInBackground(String... params) {
    		// Expects exactly two arguments, the username and a time; nothing is sent if either is
    		// empty.
    		String currentUsername = params[0];
    		String sendTime = params[1];
    		
    		if(StringUtils.isNotEmpty(currentUsername) && StringUtils.isNotEmpty(sendTime)){
    			// Sends the time of the last message that was loaded, so the server marks messages
    			// up to that point as loaded.
    			chatMessageService.changeChatMessageUnloadYesToServer(currentUsername, sendTime);
    		}
			return null;
		}
    }
    
    /**
     * 异步 更改系统消息状态
     */
    private class ChangeSystemMessageLoadAsyncTask extends CommonAsyncTask<String, Integer, Void>{
    	@Override
    	protected Void doInBackground(String... params) {
    		String currentUsername = params[0];
    		String initiateTime = params[1];
    		
    		if(StringUtils.isNotEmpty(currentUsername) && StringUtils.isNotEmpty(initiateTime)){
    			SystemMsgService.getInstance(getApplication()).changeSystemMessageUnloadYesToServer(currentUsername, initiateTime);
    		}
			return null;
		}
    }
	
    /**
     * 异步 同步系统消息
     */
    private class SyncSystemMessageAsyncTask extends CommonAsyncTask<String, Integer, List<SystemMsgVo>>{
    	/**
    	 * Set in doInBackground and read again in onPostExecute, so each task instance serves only
    	 * one execution.
    	 */
    	private String currentUsername;
    	
    	@Override
    	protected List<SystemMsgVo> doInBackground(String... params) {
    		currentUsername = params[0];
    		Log.d(TAG, "同步系统消息:"+currentUsername);
    		
    		if(StringUtils.isNotEmpty(currentUsername)){
    			// Only a result whose message code is 10000 and whose list is non-empty goes
    			// further; every other case returns null and onPostExecute does nothing.
    			SystemMsgVoListResult result = SystemMsgService.getInstance(getApplication()).getUnLoadSystemMessageListFromServer(currentUsername);
    			if(result!=null && 10000==result.getMessageCode()){
    				//保存到本地数据，设定系统消息列表
    				List<SystemMsgVo> systemMsgVoList = result.getSystemMsgVoList();
    				if(systemMsgVoList!=null && !systemMsgVoList.isEmpty()){
    					boolean isSaveSuccess = SystemMsgService.getInstance(getApplication()).saveSystemMessageToDB(currentUsername, systemMsgVoList, false);
    					if(isSaveSuccess){
    						//发出系统消息的通知
    						SystemMsgVo systemMsgVo = systemMsgVoList.get(0);
    						// The notification and the load marker in onPostExecute both use the
    						// first item of the list, while the chat task uses the last.
    						String messageContent = buildSystemMessageContent(systemMsgVo);
    						if(StringUtils.isNotEmpty(messageContent)){
    							sendSystemMessageNotification(currentUsername, systemMsgVo.getTarget(), messageContent);
    						}
    					}
    					// The list is returned whether the save succeeded or not; only the
    					// notification depends on the save.
    					return systemMsgVoList;
    				}
    			}
    		}
			return null;
		}
    	
    	@Override
    	protected void onPostExecute(List<SystemMsgVo> result) {
    		if(result!=null && !result.isEmpty()){
				SystemMsgVo systemMsgVo = result.get(0);
				// The first item's initiate time is sent to the server as the load marker, and the
				// application is then given the whole list.
				new ChangeSystemMessageLoadAsyncTask().executeTask(currentUsername, systemMsgVo.getInitiateTime());
				
				//通知界面更新
				padbotApp.handleSystemMessageUpdate(result);
			}
    	}
    }
	
    /**
     * 异步 同步聊天消息
     */
    private class SyncChatMessageAsyncTask extends CommonAsyncTask<String, Integer, List<ChatMessageVo>>{
    	/**
    	 * Kept across doInBackground and onPostExecute, as in the system-message task.
    	 */
    	private String currentUsername;
    	
    	@Override
    	protected List<ChatMessageVo> doInBackground(String... params) {
    		currentUsername = params[0];
    		Log.d(TAG, "同步聊天信息:"+currentUsername);
    		
    		if(StringUtils.isNotEmpty(currentUsername)){
    			// Fetches messages the server has not yet marked as loaded; a result code other
    			// than 10000, or an empty list, yields null.
    			ChatMessageVoListResult result = chatMessageService.getUnLoadChatMessageListFromServer(currentUsername);
    			if(result!=null && 10000==result.getMessageCode()){
    				List<ChatMessageVo> tmp_chatMessageVoList = result.getChatMessageVoList();
    				//同步结束后，发送通知消息
    				if(tmp_chatMessageVoList!=null && !tmp_chatMessageVoList.isEmpty()){
    					boolean isSaveSuccess = chatMessageService.saveChatMessageFromServerToLocalDB(WebSyncService.this, currentUsername, tmp_chatMessageVoList);
    					if(isSaveSuccess){
    						//发出最后一条聊天消息的通知
    						ChatMessageVo chatMessageVo = tmp_chatMessageVoList.get(tmp_chatMessageVoList.size()-1);
    						// Only the last message in the list produces a notification; the count
    						// shown in it comes from the unread map and covers the rest.
    						sendChatMessageNotification(currentUsername, chatMessageVo.getSender(), chatMessageVo.getContent());
    					}
    					
    					return tmp_chatMessageVoList;
    				}
    			}
    		}
			return null;
		}
    	
    	@Override
    	protected void onPostExecute(List<ChatMessageVo> result) {
    		if(result!=null && !result.isEmpty()){
    			// The last message's send time is reported back, so the next sync does not fetch
    			// these messages again.
    			ChatMessageVo chatMessageVo = result.get(result.size()-1);
    			//把刚加载的消息更新到服务器
    			new ChangeChatMessageLoadAsyncTask().executeTask(currentUsername, chatMessageVo.getSendTime());
    			
    			//通知界面更新
    			padbotApp.handleChatMessageUpdate(result);
    		}
    	}
    }
    
    /**
     * 异步 同步好友列表
     */
    private class SyncFriendListAsyncTask extends CommonAsyncTask<String, Integer, List<UserVo>>{
    	
    	@Override
    	protected List<UserVo> doInBackground(String... params) {
    		String currentUsername = params[0];
    		Log.d(TAG, "同步好友信息:"+currentUsername);
    		
    		if(StringUtils.isNotEmpty(currentUsername)){
    			// The friend list is reloaded in full on every run; a result code other than 10000
    			// leaves memory and local storage unchanged.
    			UserVoListResult friendResult = FriendService.getInstance().getAllFriendFromServer(currentUsername);
    			if(friendResult!=null && 10000==friendResult.getMessageCode()){
    				List<UserVo> tmp_friendList = friendResult.getUserVoList();
    				
    				//以在线情况排序
					tmp_friendList = FriendService.getInstance().sortFriendArrayByOnlineState(tmp_friendList);

					// The sorted list is saved locally first, then placed in DataContainer,
					// replacing the list that the push handlers edit in place.
					FriendService.getInstance().saveFriendListToLocal(WebSyncService.this, currentUsername, tmp_friendList);
		            
					//更新到内存中
					DataContainer.getDataContainer().setFriendList(tmp_friendList);
					// Clearing the need-load flag and raising the has-update flag tells readers
					// the new list is ready and changed.
					DataContainer.getDataContainer().setIsNeedLoadFriendList(false);
					DataContainer.getDataContainer().setIsFriendHasUpdate(true);
					
					return tmp_friendList;
    			}
    		}
			return null;
		}
    	
    	@Override
    	protected void onPostExecute(List<UserVo> result) {
    		if(result!=null){
    			//通知界面更新
    			padbotApp.handleFriendListUpdate();
    		}
    	}
    }
    
    /**
     * 异步 同步当前用户信息
     */
    private class SyncCurrentUserInfoAsyncTask extends CommonAsyncTask<String, Integer, UserVo>{
    	
    	@Override
    	protected UserVo doInBackground(String... params) {
    		String currentUsername = params[0];
    		Log.d(TAG, "同步当前用户信息:"+currentUsername);
    		
    		if(StringUtils.isNotEmpty(currentUsername)){
    			// Fetches the current user's own profile by passing the same username as both
    			// requester and target.
    			UserVoResult userResult = UserService.getInstance().getUserInfoFromServer(currentUsername, currentUsername);
    			if(userResult!=null && 10000==userResult.getMessageCode()){
    				UserVo userVo = userResult.getUserVo();

					if(userVo!=null){
						//先设定内存的当前用户信息
						DataContainer.getDataContainer().setIsNeedLoadCurrentUserVo(false);
						DataContainer.getDataContainer().setCurrentUserVo(userVo);
						
						//再设定本地数据库的当前用户LastLoginInfo信息
						LastLoginInfo lastLoginInfo = UserService.getInstance().getLastLoginInfo(WebSyncService.this);
						// The saved last-login record is reused only if it belongs to this user;
						// otherwise a new one is filled in so data from another account is not
						// carried over.
						if(lastLoginInfo==null || !currentUsername.equals(lastLoginInfo.getUsername())){
							lastLoginInfo = new LastLoginInfo();
						}
						
						lastLoginInfo.setNickname(userVo.getNickname());
						lastLoginInfo.setPhotoMd5(userVo.getPhotoMd5());
						lastLoginInfo.setUsername(userVo.getUsername());
						lastLoginInfo.setLoginState("1");
						lastLoginInfo.setCountryCode(userVo.getCountryCode());
						lastLoginInfo.setProvince(userVo.getProvince());
						lastLoginInfo.setEmail(userVo.getEmail());
						
						// The application's area is copied only when it is set, so an empty area
						// does not replace a stored one.
						if(StringUtils.isNotEmpty(padbotApp.getArea())){
		    				lastLoginInfo.setArea(padbotApp.getArea());
		    			}
						
						UserService.getInstance().saveLastLoginInfo(WebSyncService.this, lastLoginInfo);
					}
					
					// With result code 10000 the user object is returned even when it is null;
					// onPostExecute does nothing with it either way.
					return userVo;
    			}
    		}
			return null;
		}
    	
    	@Override
    	protected void onPostExecute(UserVo result) {
    	}
    }
	
    /**
     * 异步 同步登录信息和呼叫请求
     */
    private class SyncLoginInfoAndCallingInfoAsyncTask extends CommonAsyncTask<String, Integer, SyncVoResult>{
    	private String currentUsername;
    	
		@Override
		protected SyncVoResult doInBackground(String... params) {
			currentUsername = params[0];
			Log.d(TAG, "验证登录和获取通话:"+currentUsername);
			
			if(StringUtils.isNotEmpty(currentUsername)){
				String appType = PadBotPhoneConstants.APP_TYPE;
				String appVersion = PadBotPhoneConstants.APP_VERSION;
				
				// Checks in one request whether this login is still valid and whether a call is
				// waiting, passing the app type, version and geTuiClientId.
				SyncVoResult result = UserService.getInstance().syncLoginInfoAndCallingInfoFromServer(WebSyncService.this, currentUsername, appType, appVersion, padbotApp.geTuiClientId);
				return result;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(SyncVoResult result) {
			if(result!=null && 10000==result.getMessageCode()){
				// A valid login handles any waiting call and then reloads everything; an invalid
				// one takes the same path as a login-elsewhere push. A result code other than
				// 10000 does nothing.
				if(result.getIsValid()){
					//呼叫消息
    				CallingNotifyVo tmp_callingNotifyVo = result.getCallingNotifyVo();
    				//处理呼叫请求
	    			if(tmp_callingNotifyVo!=null){
	    				boolean tmp_isOneWay = tmp_callingNotifyVo.getIsOneWay();
	    				// The one-way flag stored in the call record decides whether the call is
	    				// handled as single or group.
	    				padbotApp.handleCallingRequest(currentUsername, tmp_callingNotifyVo, tmp_isOneWay);
	    			}
	    			
	    			//更新时区
	    			new LoadAndSyncAreaAsyncTask().executeTask();
	    			
	    			//立刻同步一次数据
					new SyncCurrentUserInfoAsyncTask().executeTask(username);
					// These reloads use the service's username field rather than the name this
					// task was started with.
					new SyncFriendListAsyncTask().executeTask(username);
					new SyncChatMessageAsyncTask().executeTask(username);
					new SyncSystemMessageAsyncTask().executeTask(username);
				}else{
					//若是异地登录时
					handlePushInvalidLogin(currentUsername);
				}
			}
		}
    }
    
	/**
	 * 异步 加载和同步时区
	 */
	private class LoadAndSyncAreaAsyncTask extends CommonAsyncTask<String, Integer, Void>{
		@Override
		protected Void doInBackground(String... params) {
			//加载和同步时区
			String tmp_area = UserService.getInstance().loadUserArea(getApplicationContext());
			// The area loaded from the device takes priority; the saved login area is only a
			// fallback.
			Log.d(TAG, "获取区域,area ： "+tmp_area);
			// A non-empty device area is written to memory, the current user, local storage and,
			// when a user is set, the server, in that order.
			if(StringUtils.isNotEmpty(tmp_area)){
				//首先同步到内存
				padbotApp.setArea(tmp_area);
				
				UserVo currentUserVo = DataContainer.getDataContainer().getCurrentUserVo();
				if(currentUserVo!=null){
					currentUserVo.setArea(tmp_area);
				}
				
				//保存到本地
				UserService.getInstance().saveLoginArea(getApplicationContext(), tmp_area);
				
				//更新到服务器
				if(StringUtils.isNotEmpty(username)){
					// A failed server update is only not logged; nothing is retried.
					HandleResult updateResult = UserService.getInstance().updateUserAreaToServer(username, tmp_area);
					if(updateResult!=null && 10000==updateResult.getMessageCode()){
						Log.d(TAG, "同步区域到服务器成功");
					}
				}
			}else{
				// With no device area, the saved area only fills values that are still empty and
				// never replaces one that is already set.
				String tmp_lastArea = UserService.getInstance().getLoginArea(getApplicationContext());
				if(StringUtils.isNotEmpty(tmp_lastArea)){
					if(StringUtils.isEmpty(padbotApp.getArea())){
						padbotApp.setArea(tmp_lastArea);
					}
					
					UserVo currentUserVo = DataContainer.getDataContainer().getCurrentUserVo();
					if(currentUserVo!=null && StringUtils.isEmpty(currentUserVo.getArea())){
						currentUserVo.setArea(tmp_lastArea);
					}
				}
			}
			return null;
		}
	}
}

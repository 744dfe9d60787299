/*
 * Receives raw push payloads, parses them into a WebSyncVo, drops repeats by message id, and
 * routes each message type to a handler, mostly only when the receiver is the logged-in user.
 * Friend-state handlers (authorisation, location sharing, deletion, area) edit the shared friend
 * list in DataContainer in place and set its update flag. Chat, system-message and friend-list
 * handlers start background tasks that pull from the server, save locally, and then tell the
 * application. The chat and system tasks also post notifications when the app is in the background
 * and mark the messages as loaded on the server. The single instance comes from getInstance, and
 * setPadbotApp must be called before any push is handled, because the handlers and notification
 * code depend on the fields it sets.
 */
package cn.zenrerio.padbotphone.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.domain.ChatMessageVo;
import cn.zenrerio.padbotlib.domain.ChatMessageVoListResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.OpenUrlVo;
import cn.zenrerio.padbotlib.domain.SystemMsgVo;
import cn.zenrerio.padbotlib.domain.SystemMsgVoListResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.domain.UserVoListResult;
import cn.zenrerio.padbotlib.domain.WSCallingRequestPush;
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
import cn.zenrerio.padbotphone.message.PHChatActivity;
import cn.zenrerio.padbotphone.message.PHHistoryActivity;
import cn.zenrerio.padbotphone.setup.PHWebViewActivity;

import com.igexin.sdk.GTServiceManager;

import com.zenrerio.module.padbot.R;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 处理接收到的推送消息的控制类
 */
public class PHHandlePushService {

	/**
	 * Log tag shared by the dispatcher and the background tasks.
	 */
	private static final String TAG = "#push_message";
	
	/**
	 * Volatile so the null check in getInstance, done outside the lock, sees an instance once
	 * syncInit has created it.
	 */
	private static volatile PHHandlePushService pushHandler;

	/**
	 * Stays null until setPadbotApp runs; almost every handler and the notification code use it.
	 */
	private PadBotApplication padbotApp;

	private ChatMessageService chatMessageService;

	/**
	 * Read only by the area task, which skips the server area update while it is empty.
	 */
	private String username;
	private String appName;
	/**
	 * One Notification is shared by system and chat notifications; each send rewrites its icon,
	 * ticker, content view texts and intent before posting it.
	 */
	private Notification notification = null; // 通知栏消息
	private NotificationManager notificationManager;
	private Bitmap notificationLogo;

	// 以下属性用于解决推送消息重发问题
	private Set<String> handledIds = new HashSet<String>();

	/**
	 * Private so that instances come only from getInstance.
	 */
	private PHHandlePushService() {
	}

	// 使用之前传进来Application对象
	public void setPadbotApp(PadBotApplication padbotApp) {
		// Everything set here is needed by later calls, so this must run before handlePush: the
		// chat service, the notification manager, the notification template and the logo bitmap.
		this.padbotApp = padbotApp;
		chatMessageService = new ChatMessageService(padbotApp);

		appName = padbotApp.getString(R.string.app_name);

		notificationManager = (NotificationManager) padbotApp
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Custom layout for both notification kinds; its image and text views are filled in at
		// send time.
		RemoteViews contentView = new RemoteViews(padbotApp.getPackageName(),
				com.zenrerio.module.padbot.R.layout.notification_message);

		notification = new NotificationCompat.Builder(padbotApp)
				.setContent(contentView).build();

		// On API level 10 and below the layout is assigned directly, so the send methods can rely
		// on notification.contentView being the layout built above.
		if (Build.VERSION.SDK_INT <= 10) {
			notification.contentView = contentView;
		}

		// The default sound plays on each post, and FLAG_AUTO_CANCEL removes the notification once
		// it is tapped.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Decoded once and reused: it is the fixed image for system notifications and the fallback
		// avatar for chat notifications.
		notificationLogo = BitmapFactory.decodeResource(
				padbotApp.getResources(), com.zenrerio.module.padbot.R.drawable.push);
	}

	/**
	 * Lazy creation. The first check skips the lock once the instance exists, and syncInit checks
	 * again under the class lock, so racing callers still get one instance.
	 */
	public static PHHandlePushService getInstance() {
		if (pushHandler == null) {
			syncInit();
		}
		return pushHandler;
	}

	private static synchronized void syncInit() {
		if (pushHandler == null) {
			pushHandler = new PHHandlePushService();
		}
	}

	// 销毁实例
	public static void destroy() {
		// After this, the next getInstance builds a fresh instance. setPadbotApp must then be
		// called again, and the new instance starts with an empty set of handled ids.
		pushHandler = null;
	}

	/**
	 * 处理推送消息
	 * 
	 * @param pushToken
	 */
	public synchronized void handlePush(String pushToken) {
		// The method is synchronized so concurrent pushes cannot interleave the id check with the
		// add. A payload that parses to null is dropped silently.
		WebSyncVo webSyncVo = (WebSyncVo) JsonUtils.jsonToObject(pushToken,
				WebSyncVo.class);

		if (webSyncVo == null)
			return;
		String id = webSyncVo.getId();
		// Only non-empty ids are recorded, so pushes without an id are always processed. For
		// example, two pushes with id "a" run the handler once. The loop is the same test as
		// handledIds.contains(id).
		if (StringUtils.isNotEmpty(id)) {
			for (String handledId : this.handledIds) {
				if (handledId.equals(id))
					return;
			}
			this.handledIds.add(id);
		}

		// Logs the id, which may be empty, before dispatching.
		Log.d(TAG, "\u5904\u7406\u63a8\u9001\u6d88\u606fid:" + id);
		handlePush(webSyncVo);
	}

	private void handlePush(WebSyncVo webSyncVo) {
		// If nobody is logged in, the current username is empty and every push is ignored.
		DataContainer dataContainer = DataContainer.getDataContainer();
		String currentUsername = dataContainer.getCurrentUsername();

		if (webSyncVo != null && StringUtils.isNotEmpty(currentUsername)) {
			String rece = webSyncVo.getReceiver();
			String messageType = webSyncVo.getMessageType();
			// Most branches act only when the receiver equals the current username. Type "22"
			// needs only a non-empty message, types "1" and "2" are accepted and do nothing, and
			// unknown types are logged as warnings.
			if (StringUtils.isNotEmpty(messageType)) {
				// 15聊天信息
				if ("15".equals(messageType)) {
					if (StringUtils.isNotEmpty(rece)
							&& rece.equals(currentUsername)) {
						handlePushChatMessage(currentUsername, webSyncVo);
					}
				}
				// 4系统信息
				else if ("4".equals(messageType)) {
					if (StringUtils.isNotEmpty(rece)
							&& rece.equals(currentUsername)) {
						handlePushSystemMessage(currentUsername, webSyncVo);
					}
				}
				// 好友信息更新("20")
				else if ("20".equals(messageType)) {
					if (StringUtils.isNotEmpty(rece)
							&& rece.equals(currentUsername)) {
						handlePushFriendUpdate(currentUsername, webSyncVo);
					}
				}
				// 有主叫发起单呼(3)
				else if ("3".equals(messageType)) {
					if (StringUtils.isNotEmpty(rece)
							&& rece.equals(currentUsername)) {
						handlePushCallingRequest(currentUsername, webSyncVo);
					}
				}
				// 单呼(34)
				else if ("34".equals(messageType)) {
					if (StringUtils.isNotEmpty(rece)
							&& rece.equals(currentUsername)) {
						handlePushCallingRequestSingle(currentUsername,
								webSyncVo);
					}
				}
				// 异地登录(5)
				else if ("5".equals(messageType)) {
					if (StringUtils.isNotEmpty(rece)
							&& rece.equals(currentUsername)) {
						handlePushInvalidLogin(currentUsername);
					}
				}
				// (webview 和普通) 自定义消息(1、2)，不做处理
				else if ("1".equals(messageType) || "2".equals(messageType)) {
					
				}
				// 被授权(6)
				else if ("6".equals(messageType)) {
					if (StringUtils.isNotEmpty(rece)
							&& rece.equals(currentUsername)) {
						handlePushBeAuth(currentUsername, webSyncVo);
					}
				}
				// 被取消授权的通知(7)
				else if ("7".equals(messageType)) {
					if (StringUtils.isNotEmpty(rece)
							&& rece.equals(currentUsername)) {
						handlePushBeUnAuth(currentUsername, webSyncVo);
					}
				}
				// 被单方面授权(39)
				else if ("39".equals(messageType)) {
					if (StringUtils.isNotEmpty(rece)
							&& rece.equals(currentUsername)) {
						handlePushOneWayAuth(currentUsername, webSyncVo);
					}
				}
				// 被共享位置的通知(13)
				else if ("13".equals(messageType)) {
					if (StringUtils.isNotEmpty(rece)
							&& rece.equals(currentUsername)) {
						handlePushBeShareLocation(currentUsername, webSyncVo);
					}
				}
				// 被取消共享位置的通知(14)
				else if ("14".equals(messageType)) {
					if (StringUtils.isNotEmpty(rece)
							&& rece.equals(currentUsername)) {
						handlePushBeUnShareLocation(currentUsername, webSyncVo);
					}
				}
				// 被别人删除了好友关系的通知(8)
				else if ("8".equals(messageType)) {
					if (StringUtils.isNotEmpty(rece)
							&& rece.equals(currentUsername)) {
						handlePushDeleteFriend(currentUsername, webSyncVo);
					}
				}
				// 好友区域变化的通知（16）
				else if ("16".equals(messageType)) {
					if (StringUtils.isNotEmpty(rece)
							&& rece.equals(currentUsername)) {
						handlePushFriendArea(currentUsername, webSyncVo);
					}
				}
				//（22）推送机器人要打开的响应url
				else if("22".equals(messageType)){
					if(StringUtils.isNotEmpty(webSyncVo.getMessage())){
						handlePushOpenUrl(webSyncVo);
					}
				}
				else {
					// Reached only for a non-empty type that matches none of the branches above.
					Log.w("websync", "\u63a8\u9001\u7684\u6d88\u606f\u7c7b\u578b\u6709\u8bef" + (messageType));
				}
			}
		}
	}

	/**
	 * 处理推送消息
	 * 
	 * @param webSyncVo
	 */
	public void handlePushChatMessage(final String currentUsername,
			final WebSyncVo webSyncVo) {
		// The push payload is not read here; the task fetches every unloaded chat message for the
		// user from the server.
		SyncChatMessageAsyncTask syncCMATask = new SyncChatMessageAsyncTask();
		syncCMATask.executeTask(currentUsername);
	}

	/**
	 * 处理推送消息中的系统消息对象
	 * 
	 * @param webSyncVo
	 */
	public void handlePushSystemMessage(final String currentUsername,
			final WebSyncVo webSyncVo) {
		// Work runs on a background task because it calls the server.
		if (StringUtils.isNotEmpty(currentUsername)) {
			SyncSystemMessageAsyncTask syncSMATask = new SyncSystemMessageAsyncTask();
			syncSMATask.executeTask(currentUsername);
		}
	}

	/**
	 * 处理推送消息中的好友信息更新信息
	 * 
	 * @param webSyncVo
	 */
	public void handlePushFriendUpdate(String currentUsername,
			WebSyncVo webSyncVo) {
		if (StringUtils.isNotEmpty(currentUsername)) {
			// Reloads the whole friend list from the server instead of applying the pushed change.
			SyncFriendListAsyncTask syncFLATask = new SyncFriendListAsyncTask();
			syncFLATask.executeTask(currentUsername);
		}
	}

	/**
	 * 处理推送消息中单呼请求对象
	 * 
	 * @param webSyncVo
	 */
	public void handlePushCallingRequest(String currentUsername,
			WebSyncVo webSyncVo) {
		// The payload must contain '{' before it is parsed as JSON. The type "34" handler below
		// has no such check and passes true instead of false as the last argument.
		String json = webSyncVo.getMessage();
		if (StringUtils.isNotEmpty(json) && json.contains("{")) {
			WSCallingRequestPush push = (WSCallingRequestPush) JsonUtils
					.jsonToObject(json, WSCallingRequestPush.class);
			if (push != null && push.getCallingNotifyVo() != null) {
				padbotApp.handleCallingRequest(currentUsername,
						push.getCallingNotifyVo(), false);
			}
		}
	}

	/**
	 * 处理推送消息中主叫发起的单呼直接呼叫信息
	 * 
	 * @param webSyncVo
	 */
	public void handlePushCallingRequestSingle(String currentUsername,
			WebSyncVo webSyncVo) {
		// Same path as handlePushCallingRequest, but with true as the last argument of
		// handleCallingRequest.
		String json = webSyncVo.getMessage();
		if (StringUtils.isNotEmpty(json)) {
			WSCallingRequestPush push = (WSCallingRequestPush) JsonUtils
					.jsonToObject(json, WSCallingRequestPush.class);
			if (push != null && push.getCallingNotifyVo() != null) {
				padbotApp.handleCallingRequest(currentUsername,
						push.getCallingNotifyVo(), true);
			}
		}
	}

	/**
	 * 被授权，
	 * 
	 * @param webSyncVo
	 */
	public void handlePushBeAuth(String currentUsername, WebSyncVo webSyncVo) {

		// The payload is either a JSON object with a username or the bare username; the presence
		// of '{' decides which.
		String json = webSyncVo.getMessage();
		if (StringUtils.isNotEmpty(json)) {
			String username = null;
			if (json.contains("{")) {
				WSTargetPush push = (WSTargetPush) JsonUtils.jsonToObject(json,
						WSTargetPush.class);
				if (push != null) {
					username = push.getUsername();
				}
			} else {
				username = json;
			}

			// The UserVo in the shared list is changed in place, and only the first match is
			// updated. With no match the list stays as it was, but the update flag is still set.
			List<UserVo> friendList = DataContainer.getDataContainer()
					.getFriendList();
			for (UserVo userVo : friendList) {
				if (userVo.getUsername().equals(username)) {
					userVo.setIsBeAuth(true);
					break;
				}
			}

			// Only sets the flag for later reloads; unlike the location handlers, it does not call
			// handleFriendListUpdate.
			DataContainer.getDataContainer().setIsFriendHasUpdate(true);
		}
	}

	/**
	 * 被取消授权的通知
	 * 
	 * @param webSyncVo
	 */
	public void handlePushBeUnAuth(String currentUsername, WebSyncVo webSyncVo) {
		// Mirror of handlePushBeAuth that clears the flag instead of setting it.
		String json = webSyncVo.getMessage();
		if (StringUtils.isNotEmpty(json)) {
			String username = null;
			if (json.contains("{")) {
				WSTargetPush push = (WSTargetPush) JsonUtils.jsonToObject(json,
						WSTargetPush.class);
				if (push != null) {
					username = push.getUsername();
				}
			} else {
				username = json;
			}

			List<UserVo> userList = DataContainer.getDataContainer()
					.getFriendList();
			for (UserVo userVo : userList) {
				if (userVo.getUsername().equals(username)) {
					userVo.setIsBeAuth(false);
					break;
				}
			}

			DataContainer.getDataContainer().setIsFriendHasUpdate(true);
		}
	}

	/**
	 * 被单向授權,需要改變好友的单向呼叫标识
	 * 
	 * @param webSyncVo
	 */
	public void handlePushOneWayAuth(String currentUsername, WebSyncVo webSyncVo) {

		// Unlike the other friend handlers, the payload is always parsed as JSON with no
		// bare-username form. The boolean it carries is copied as is, and no update flag is set
		// afterwards.
		String json = webSyncVo.getMessage();
		if (StringUtils.isNotEmpty(json)) {
			WSTargetExtraPush push = (WSTargetExtraPush) JsonUtils
					.jsonToObject(json, WSTargetExtraPush.class);
			String username = push.getUsername();
			boolean isAuth = push.getBooleanValue();

			List<UserVo> friendList = DataContainer.getDataContainer()
					.getFriendList();
			for (UserVo userVo : friendList) {
				if (userVo.getUsername().equals(username)) {
					userVo.setIsBeAllowSingleCalling(isAuth);
					break;
				}
			}
		}
	}

	/**
	 * 被共享位置的通知
	 * 
	 * @param webSyncVo
	 */
	public void handlePushBeShareLocation(String currentUsername,
			WebSyncVo webSyncVo) {

		// Same payload handling as handlePushBeAuth, but it also calls the application immediately
		// so friend views refresh.
		String json = webSyncVo.getMessage();
		if (StringUtils.isNotEmpty(json)) {
			String username = null;
			if (json.contains("{")) {
				WSTargetPush push = (WSTargetPush) JsonUtils.jsonToObject(json,
						WSTargetPush.class);
				if (push != null) {
					username = push.getUsername();
				}
			} else {
				username = json;
			}

			List<UserVo> friendList = DataContainer.getDataContainer()
					.getFriendList();
			for (UserVo userVo : friendList) {
				if (userVo.getUsername().equals(username)) {
					userVo.setIsBeSharedLocation(true);
					break;
				}
			}

			DataContainer.getDataContainer().setIsFriendHasUpdate(true);

			padbotApp.handleFriendListUpdate();
		}
	}

	/**
	 * 被取消共享位置的通知
	 * 
	 * @param webSyncVo
	 */
	public void handlePushBeUnShareLocation(String currentUsername,
			WebSyncVo webSyncVo) {
		// Mirror of handlePushBeShareLocation that clears the shared-location flag.
		String json = webSyncVo.getMessage();
		if (StringUtils.isNotEmpty(json)) {
			String username = null;
			if (json.contains("{")) {
				WSTargetPush push = (WSTargetPush) JsonUtils.jsonToObject(json,
						WSTargetPush.class);
				if (push != null) {
					username = push.getUsername();
				}
			} else {
				username = json;
			}

			List<UserVo> userList = DataContainer.getDataContainer()
					.getFriendList();
			for (UserVo userVo : userList) {
				if (userVo.getUsername().equals(username)) {
					userVo.setIsBeSharedLocation(false);
					break;
				}
			}

			DataContainer.getDataContainer().setIsFriendHasUpdate(true);

			padbotApp.handleFriendListUpdate();
		}
	}

	/**
	 * 被别人删除了好友关系的通知
	 * 
	 * @param webSyncVo
	 */
	public void handlePushDeleteFriend(String currentUsername,
			WebSyncVo webSyncVo) {

		// The friend is removed from local storage first, then from the in-memory list.
		String json = webSyncVo.getMessage();
		if (StringUtils.isNotEmpty(json)) {
			String username = null;
			if (json.contains("{")) {
				WSTargetPush push = (WSTargetPush) JsonUtils.jsonToObject(json,
						WSTargetPush.class);
				if (push != null) {
					username = push.getUsername();
				}
			} else {
				username = json;
			}

			FriendService.getInstance().deleteFriendFromLocal(padbotApp,
					currentUsername, username);

			List<UserVo> userList = DataContainer.getDataContainer()
					.getFriendList();
			// The loop records the position and the removal happens after it, so the list is not
			// changed while the for-each is running. For example, with [a, b, c] and username b,
			// index is 1 and b is removed.
			boolean b = false;
			int index = 0;
			for (UserVo userVo : userList) {
				if (userVo.getUsername().equals(username)) {
					b = true;
					break;
				}
				index++;
			}

			if (b) {
				userList.remove(index);
			}

			DataContainer.getDataContainer().setIsFriendHasUpdate(true);

			padbotApp.handleFriendListUpdate();
		}
	}

	/**
	 * 好友区域变化的通知
	 * 
	 * @param webSyncVo
	 */
	public void handlePushFriendArea(String currentUsername, WebSyncVo webSyncVo) {

		// The bare form must be exactly "username,area". For example, "bob,east" gives username
		// bob and area east, while "bob" or "a,b,c" leaves both null, so no friend matches.
		String json = webSyncVo.getMessage();
		if (StringUtils.isNotEmpty(json)) {

			String username = null;
			String area = null;
			if (json.contains("{")) {
				WSUserAreaPush push = (WSUserAreaPush) JsonUtils.jsonToObject(
						json, WSUserAreaPush.class);
				if (push != null) {
					username = push.getUsername();
					area = push.getArea();
				}
			} else {
				String[] arr = json.split(",");
				if (arr != null && arr.length == 2) {
					username = arr[0];
					area = arr[1];
				}
			}

			List<UserVo> userList = DataContainer.getDataContainer()
					.getFriendList();
			for (UserVo userVo : userList) {
				if (userVo.getUsername().equals(username)) {
					userVo.setArea(area);
					break;
				}
			}

			// The whole list is saved, even when no friend matched. No update flag is set here.
			FriendService.getInstance().saveFriendListToLocal(padbotApp,
					currentUsername, userList);
		}
	}

	/**
	 * 打开URL
	 * 
	 * @param webSyncVo
	 */
	public void handlePushOpenUrl(WebSyncVo webSyncVo) {
		// The alert becomes the content of the saved system message, and the title and url come
		// from the JSON payload.
		String alert = webSyncVo.getAlert();
		String json = webSyncVo.getMessage();
		OpenUrlVo openUrlvo = (OpenUrlVo) JsonUtils
				.jsonToObject(json, OpenUrlVo.class);
		if (openUrlvo != null) {
			String title = openUrlvo.getTitle();
			String url = openUrlvo.getUrl();
			Intent i = new Intent();
			// 转到WebViewActivity
			i.setClass(GTServiceManager.context, PHWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("url", url);
			i.putExtras(bundle);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GTServiceManager.context.startActivity(i);

			// The system message is recorded only when a user is logged in, and gets a random UUID
			// as its id.
			String currentUsername = DataContainer.getDataContainer()
					.getCurrentUsername();
			if (StringUtils.isNotEmpty(currentUsername)) {
				String id = StringUtils.getUUID();
				SystemMsgVo systemMsgVo = new SystemMsgVo(id, currentUsername,
						null, title, alert, url, "5",
						true, false);
				SystemMsgService.getInstance(GTServiceManager.context)
						.saveSystemMessageToDB(systemMsgVo);
			}
		}
	}

	/**
	 * 异地登陆
	 * 
	 * @param currentUsername
	 */
	public void handlePushInvalidLogin(String currentUsername) {
		// The last login state is saved as "2" before the application reacts to the invalid login.
		Log.i("http_test", "==========================================\u63a5\u6536\u5230\u5f02\u5730\u767b\u5f55\u4fe1\u606f");
		UserService.getInstance().saveLastLoginState(padbotApp,
				"2");
		padbotApp.handleInvalidLogin();
	}

	/**
	 * 同步区域
	 */
	private class LoadAndSyncAreaAsyncTask extends
			CommonAsyncTask<String, Integer, Void> {

		/**
		 * Prefers a freshly loaded area and spreads it to the app, the current user, local storage
		 * and the server. When none is loaded, it falls back to the stored login area.
		 */
		@Override
		protected Void doInBackground(String... params) {

			String area = UserService.getInstance()
					.loadUserArea(padbotApp);
			Log.d(TAG, "\u83b7\u53d6\u533a\u57df,area \uff1a " + area);
			// 手机区域不为空时同步
			if (StringUtils.isNotEmpty(area)) {
				padbotApp.setArea(area);

				UserVo currentUserVo = DataContainer.getDataContainer()
						.getCurrentUserVo();
				if (currentUserVo != null) {
					currentUserVo.setArea(area);
				}

				UserService.getInstance().saveLoginArea(padbotApp, area);

				// The server update needs a non-empty username. Only a message code of 10000 is
				// logged; any other result is ignored.
				if (StringUtils.isNotEmpty(username)) {
					// 同步区域
					HandleResult handleResult = UserService.getInstance()
							.updateUserAreaToServer(username, area);
					if (handleResult != null
							&& 10000 == handleResult
									.getMessageCode()) {
						Log.d(TAG, "\u540c\u6b65\u533a\u57df\u5230\u670d\u52a1\u5668\u6210\u529f");
					}
				}
			} else {
				// The fallback fills only values that are empty and never overwrites an area that
				// is already set.
				area = UserService.getInstance().getLoginArea(
						padbotApp);
				if (StringUtils.isNotEmpty(area)) {
					if (StringUtils.isEmpty(padbotApp
							.getArea())) {
						padbotApp.setArea(area);
					}

					UserVo currentUserVo = DataContainer.getDataContainer()
							.getCurrentUserVo();
					if (currentUserVo != null
							&& StringUtils.isEmpty(currentUserVo
									.getArea())) {
						currentUserVo.setArea(area);
					}
				}

			}
			return null;

		}
	}

	/**
	 * 同步好友信息
	 */
	private class SyncFriendListAsyncTask extends
			CommonAsyncTask<String, Integer, List<UserVo>> {

		@Override
		protected List<UserVo> doInBackground(String... params) {

			// The only parameter is the username passed by handlePushFriendUpdate.
			String currentUsername = params[0];

			Log.d(TAG, "\u540c\u6b65\u597d\u53cb\u4fe1\u606f:" + currentUsername);

			if (StringUtils.isNotEmpty(currentUsername)) {
				UserVoListResult userVoListResult = FriendService.getInstance()
						.getAllFriendFromServer(currentUsername);

				if (userVoListResult != null
						&& 10000 == userVoListResult
								.getMessageCode()) {
					// On success the list is sorted, saved locally and installed in DataContainer
					// with the load and update flags adjusted. It is then returned for
					// onPostExecute; a failure returns null.
					List<UserVo> userVoList = userVoListResult.getUserVoList();
					// 将在线好友数据按状态排序
					userVoList = FriendService.getInstance()
							.sortFriendArrayByOnlineState(userVoList);
					// 将返回的数据保存到本地
					FriendService.getInstance().saveFriendListToLocal(
							padbotApp, currentUsername, userVoList);

					DataContainer.getDataContainer().setFriendList(userVoList);
					DataContainer.getDataContainer()
							.setIsNeedLoadFriendList(false);
					DataContainer.getDataContainer().setIsFriendHasUpdate(true);
					return userVoList;
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(List<UserVo> result) {

			// Runs on the UI thread and notifies the app only after a successful sync.
			if (result != null) {
				padbotApp.handleFriendListUpdate();
			}
		}
	}

	/**
	 * 同步聊天信息
	 */
	private class SyncChatMessageAsyncTask extends
			CommonAsyncTask<String, Integer, List<ChatMessageVo>> {

		/**
		 * Kept from doInBackground so that onPostExecute can pass it to the mark-as-loaded task.
		 */
		private String currentUsername;

		@Override
		protected List<ChatMessageVo> doInBackground(String... params) {

			currentUsername = params[0];

			Log.d(TAG, "\u540c\u6b65\u804a\u5929\u4fe1\u606f:" + currentUsername);

			if (StringUtils.isNotEmpty(currentUsername)) {

				ChatMessageVoListResult chatMessageVoListResult = chatMessageService
						.getUnLoadChatMessageListFromServer(currentUsername);
				if (chatMessageVoListResult != null
						&& 10000 == chatMessageVoListResult
								.getMessageCode()) {
					List<ChatMessageVo> chatMessageVos = chatMessageVoListResult
							.getChatMessageVoList();
					// A notification is posted only for a non-empty list that was saved locally.
					// It uses the last element, the same one onPostExecute takes the send time
					// from.
					if (chatMessageVos != null && !chatMessageVos.isEmpty()
							&& chatMessageService
									.saveChatMessageFromServerToLocalDB(padbotApp,
											currentUsername, chatMessageVos)) {
						ChatMessageVo chatMessageVo = chatMessageVos
								.get(chatMessageVos.size() - 1);
						sendChatMessageNotification(currentUsername,
								chatMessageVo.getSender(),
								chatMessageVo.getContent());// 发送聊天通知消息
					}
					// The list is returned even when saving failed; onPostExecute ignores null and
					// empty results.
					return chatMessageVos;
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(List<ChatMessageVo> result) {

			if (result != null && !result.isEmpty()) {
				// 设置从服务器下的已读未读记录已读
				ChatMessageVo chatMessageVo = result.get(result.size() - 1);
				// Marks messages as loaded on the server up to the last message's send time, on a
				// separate background task because it is a network call.
				ChangeChatMessageLoadAsyncTask changeTask = new ChangeChatMessageLoadAsyncTask();
				changeTask.executeTask(currentUsername,
						chatMessageVo.getSendTime());
				padbotApp.handleChatMessageUpdate(result);// 更新聊天界面
			}
		}
	}

	/**
	 * 同步系统消息
	 */
	private class SyncSystemMessageAsyncTask extends
			CommonAsyncTask<String, Integer, List<SystemMsgVo>> {

		/**
		 * Kept for onPostExecute, as in the chat task.
		 */
		private String currentUsername;

		@Override
		protected List<SystemMsgVo> doInBackground(String... params) {

			currentUsername = params[0];

			Log.d(TAG, "\u540c\u6b65\u7cfb\u7edf\u6d88\u606f:" + currentUsername);

			if (StringUtils.isNotEmpty(currentUsername)) {

				SystemMsgVoListResult systemMsgVoListResult = SystemMsgService
						.getInstance(padbotApp)
						.getUnLoadSystemMessageListFromServer(currentUsername);
				if (systemMsgVoListResult != null
						&& 10000 == systemMsgVoListResult
								.getMessageCode()) {
					List<SystemMsgVo> systemMsgVos = systemMsgVoListResult
							.getSystemMsgVoList();
					if (systemMsgVos != null && !systemMsgVos.isEmpty()
							&& SystemMsgService.getInstance(padbotApp)
									.saveSystemMessageToDB(currentUsername,
											systemMsgVos, false)) {
						// Unlike the chat task, this uses the first element, and onPostExecute
						// takes the initiate time from the same element.
						SystemMsgVo systemMsgVo = systemMsgVos.get(0);
						String content = buildSystemMessageContent(systemMsgVo);
						// buildSystemMessageContent may return the server content unchanged; an
						// empty result posts no notification.
						if (StringUtils.isNotEmpty(content))
							sendSystemMessageNotification(currentUsername,
									systemMsgVo.getTarget(), content);
					}
					return systemMsgVos;
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(List<SystemMsgVo> result) {

			if (result != null && !result.isEmpty()) {
				// 设置从服务器下的已读未读记录已读
				SystemMsgVo systemMsgVo = result.get(0);
				// Marks system messages as loaded on the server up to the first element's initiate
				// time.
				ChangeSystemMessageLoadAsyncTask changeTask = new ChangeSystemMessageLoadAsyncTask();
				changeTask.executeTask(currentUsername,
						systemMsgVo.getInitiateTime());
				padbotApp.handleSystemMessageUpdate(result);// 更新历史消息界面
			}
		}
	}

	/**
	 * 改变聊天消息的读取状态为已读
	 */
	private class ChangeChatMessageLoadAsyncTask extends
			CommonAsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {

			String currentUsername = params[0];
			String latestSendTime = params[1];
			// Both values must be non-empty or nothing is sent.
			if (StringUtils.isNotEmpty(currentUsername)
					&& StringUtils.isNotEmpty(latestSendTime)) {
				chatMessageService.changeChatMessageUnloadYesToServer(
						currentUsername, latestSendTime);
			}
			return null;

		}
	}

	/**
	 * 改变系统消息的读取状态为已读
	 */
	private class ChangeSystemMessageLoadAsyncTask extends
			CommonAsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {

			// Same guard as the chat version, applied to the system message service.
			String currentUsername = params[0];
			String latestInitiateTime = params[1];
			if (StringUtils.isNotEmpty(currentUsername)
					&& StringUtils.isNotEmpty(latestInitiateTime)) {
				SystemMsgService.getInstance(padbotApp)
						.changeSystemMessageUnloadYesToServer(currentUsername,
								latestInitiateTime);
			}
			return null;

		}
	}

	/**
	 * 是否后台
	 */
	@SuppressLint("ServiceCast")
	public boolean isBackground() {
		// Searches the running processes for this app's package. BACKGROUND, SERVICE and
		// FOREGROUND_SERVICE importance count as background; any other importance, or not finding
		// the process, returns false.
		ActivityManager activityManager = (ActivityManager) padbotApp
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.processName.equals(padbotApp.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
						|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
						|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 发送系统通知
	 * 
	 * @param currentUsername
	 * @param target
	 * @param content
	 */
	public void sendSystemMessageNotification(String currentUsername,
			String target, String content) {
		// Posts only when the app is in the background and the user, target and content are all
		// non-empty.
		if (isBackground() && StringUtils.isNotEmpty(currentUsername)
				&& StringUtils.isNotEmpty(target)
				&& StringUtils.isNotEmpty(content)) {
			String tickerText = padbotApp
					.getString(com.zenrerio.module.padbot.R.string.main_message_system_message) + ":"
					+ content;

			// Unread count drives the content text. A count of 1 or less keeps "label:content", 2
			// to 99 gives for example "[5] content", and above 99 gives "[99+] content".
			int count = SystemMsgService.getInstance(padbotApp)
					.getUnreadSystemMessageCount(currentUsername);
			String contentText = padbotApp
					.getString(com.zenrerio.module.padbot.R.string.main_message_system_message) + ":"
					+ content;
			if (count > 1 && count <= 99) {
				contentText = "[" + count + "] " + content;
			} else if (count > 99) {
				contentText = "[99+] " + content;
			}

			notification.icon = com.zenrerio.module.padbot.R.drawable.icon_notification_small_ticker;
			notification.tickerText = tickerText;

			// The target is shown as the title, while the logo is always the fixed push image.
			notification.contentView.setImageViewBitmap(
					com.zenrerio.module.padbot.R.id.notification_message_logo_imageview, notificationLogo);
			notification.contentView.setTextViewText(
					com.zenrerio.module.padbot.R.id.notificaion_title_textview, target);
			notification.contentView.setTextViewText(
					com.zenrerio.module.padbot.R.id.notificaion_content_textview, contentText);
			notification.contentView.setTextViewText(
					com.zenrerio.module.padbot.R.id.notificaion_right_up_textview,
					DateUtils.convert(new Date(), "MM-dd HH:mm"));

			// 点击通知之后要跳转到历史消息界面
			Intent intent = new Intent(padbotApp, PHHistoryActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
			// context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
			// extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(padbotApp,
					10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			if (notificationManager == null) {
				notificationManager = (NotificationManager) padbotApp
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			// Fixed id 20, so each new system notification replaces the previous one; cancel then
			// notify re-posts it.
			notificationManager.cancel(20);
			notificationManager.notify(20, notification); // id代表消息的id，必须是手机上唯一的消息

			// Tells the application that a notification is showing.
			padbotApp.isHasNotification = true;// 有系统消息通知
		}
	}

	/**
	 * 发送聊天通知信息
	 * 
	 * @param currentUsername
	 * @param sender
	 * @param content
	 */
	public void sendChatMessageNotification(String currentUsername,
			String sender, String content) {
		if (isBackground() && StringUtils.isNotEmpty(currentUsername)
				&& StringUtils.isNotEmpty(sender)
				&& StringUtils.isNotEmpty(content)) {
			// Both the unread count and the notification id are per sender, so each sender has its
			// own notification entry.
			Map<String, Integer> countMap = chatMessageService
					.getUnreadMessageCount(padbotApp, currentUsername);
			int count = countMap.get(sender);
			int notificationId = chatMessageService.getNotificationId(
					padbotApp, sender);
			// The sender's username is the fallback; the first friend with that username supplies
			// the nickname if it is non-empty.
			String alias = sender;

			// 寻找该联系人的昵称
			List<UserVo> friendList = DataContainer.getDataContainer()
					.getFriendList();
			if (friendList != null && !friendList.isEmpty()) {
				for (UserVo friend : friendList) {
					if (sender.equals(friend.getUsername())) {
						if (StringUtils.isNotEmpty(friend.getNickname())) {
							alias = friend.getNickname();
						}
						break;
					}
				}
			}
			String tickerText = alias + ":" + content;
			String contentText = alias + ":" + content;
			// Same badge rule as system notifications. Once a count is shown, the alias is dropped
			// from the content text but kept in the ticker.
			if (count > 1 && count <= 99) {
				contentText = "[" + count + "] " + content;
			} else if (count > 99) {
				contentText = "[99+] " + content;
			}

			notification.icon = com.zenrerio.module.padbot.R.drawable.icon_notification_small_ticker;
			notification.tickerText = tickerText;

			// 发送通知信息是将头像改为发送者的头像
			Bitmap bitmap = ImageDownloadService.getInstance()
					.getImageFromMemory(padbotApp, sender);
			// Falls back to the push logo when no avatar for the sender is held in memory.
			if (bitmap == null) {
				bitmap = notificationLogo;
			}

			notification.contentView.setImageViewBitmap(
					com.zenrerio.module.padbot.R.id.notification_message_logo_imageview, bitmap);
			// The title is the app name; the sender appears only through the alias in the ticker
			// and content text.
			notification.contentView.setTextViewText(
					com.zenrerio.module.padbot.R.id.notificaion_title_textview, appName);
			notification.contentView.setTextViewText(
					com.zenrerio.module.padbot.R.id.notificaion_content_textview, contentText);
			notification.contentView.setTextViewText(
					com.zenrerio.module.padbot.R.id.notificaion_right_up_textview,
					DateUtils.convert(new Date(), "MM-dd HH:mm"));

			// 点击通知之后要跳转到聊天界面
			Bundle bundle = new Bundle();
			bundle.putString("targetUsername", sender);
			Intent intent = new Intent(padbotApp, PHChatActivity.class);
			// CLEAR_TOP brings an existing chat screen to the top instead of stacking another on
			// it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));// 系统会判断两个intent是否一样即intent相等,if (filter.equals(intent)),
																				// 如果相等就不启动这个intent,表现在通知栏上就是只有一个通知出现
			intent.putExtras(bundle);
			PendingIntent pendingIntent = PendingIntent.getActivity(padbotApp,
					10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			if (notificationManager == null) {
				notificationManager = (NotificationManager) padbotApp
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			// Cancelling and re-posting under the sender's id replaces that sender's older
			// notification.
			notificationManager.cancel(notificationId);
			notificationManager.notify(notificationId, notification); // id代表消息的id，必须是手机上唯一的消息
			padbotApp.isHasNotification = true;// 有聊天通知
		}
	}

	/**
	 * 构建通知栏的系统消息内容
	 */
	public String buildSystemMessageContent(SystemMsgVo systemMsgVo) {

		// Business types "1", "2" and "3" are replaced with localized texts; any other type keeps
		// the server content, which may be empty.
		String content = systemMsgVo.getContent();
		if ("1"
				.equals(systemMsgVo.getBizType())) {// 请求对方拨打服叫(类型: 1)
			content = padbotApp
					.getString(com.zenrerio.module.padbot.R.string.main_message_message_sends_you);
		} else if ("2"
				.equals(systemMsgVo.getBizType())) {// 对方同意拨打服叫(类型: 2)
			content = padbotApp
					.getString(com.zenrerio.module.padbot.R.string.main_message_message_agreed_to_your);
		} else if ("3".equals(systemMsgVo.getBizType())) {// 对方拒绝拨打服叫(类型: 3)
			content = padbotApp
					.getString(com.zenrerio.module.padbot.R.string.main_message_message_refused_to_your);
		}
		return content;
	}
}

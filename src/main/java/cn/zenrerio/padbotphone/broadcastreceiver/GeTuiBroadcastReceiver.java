/*
 * Handles push broadcasts whose extras carry an int "action". For 10001, the payload bytes are
 * parsed as a JSON WebSyncVo. Message type "22" holds a nested JSON OpenUrlVo whose title and url
 * open PHWebViewActivity in a new task; when a user is logged in, they are also saved as a system
 * message. For 10002, the client id is kept on the application object and persisted through
 * UserService; any other action is ignored.
 */
package cn.zenrerio.padbotphone.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.OpenUrlVo;
import cn.zenrerio.padbotlib.domain.SystemMsgVo;
import cn.zenrerio.padbotlib.domain.WebSyncVo;
import cn.zenrerio.padbotlib.service.SystemMsgService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.setup.PHWebViewActivity;

public class GeTuiBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = GeTuiBroadcastReceiver.class.getSimpleName();

	public interface IGeTuiBroadcastReceiverListener {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// When the extras lack "action", Bundle.getInt returns 0, which falls to the default
		// branch.
		switch (bundle.getInt("action")) {
		case 10001:
			bundle.getString("taskid");
			bundle.getString("messageid");

			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// Decoded with the platform default charset; an empty string, a failed parse or a
				// null result ends handling with nothing opened.
				String data = new String(payload);
				if(StringUtils.isNotEmpty(data)){
					WebSyncVo webSyncVo = JsonUtils.jsonToObject(data, WebSyncVo.class);
					if(webSyncVo != null){
						String alert = webSyncVo.getAlert();
						String messageType = webSyncVo.getMessageType();
						Log.d(TAG, "messageType : " + messageType);
						
						
						// The message type is compared as a string, so only the exact text "22"
						// opens a page.
						if("22".equals(messageType)){//打开指定页面
							String message = webSyncVo.getMessage();
							if(StringUtils.isNotEmpty(message)){
								OpenUrlVo openUrlVo = JsonUtils.jsonToObject(message, OpenUrlVo.class);
								if(openUrlVo != null){
									String title = openUrlVo.getTitle();
									String url = openUrlVo.getUrl();
									
									//打开新的webView页面
									Intent intent1 = new Intent();  
									intent1.setClass(context, PHWebViewActivity.class); 
									Bundle bundle1 = new Bundle();
									bundle1.putString("title", title);
									bundle1.putString("url", url);
									intent1.putExtras(bundle1);
									// A receiver's context is not an activity, so starting an
									// activity from it needs FLAG_ACTIVITY_NEW_TASK.
									intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent1);
									
									
									String username = DataContainer.getDataContainer().getCurrentUsername();
									// The page opens whatever the login state; only the saved
									// record needs a current user.
									if(StringUtils.isNotEmpty(username)){
										String systemMessageId = StringUtils.getUUID();
										// Each push gets a fresh UUID as its message id; the outer
										// alert text is stored with the nested title and url.
										SystemMsgVo systemMsgVo = new SystemMsgVo(systemMessageId, username, null, title, alert, url, "5", true, false);
										SystemMsgService.getInstance(context).saveSystemMessageToDB(systemMsgVo);
									}
								}
							}
						}		
					}
				}
			}
			break;
		case 10002:
			// 获取ClientID，缓存在本地
			String cid = bundle.getString("clientid");
			
			// The cast requires the application class to be PadBotApplication; the id is kept in
			// memory here and persisted on the next line.
			PadBotApplication application = (PadBotApplication) context.getApplicationContext();
			application.geTuiClientId = cid;
			
			UserService.getInstance().saveGeTuiClientId(context, cid);
			break;
		default:
			break;
		}
	}
}

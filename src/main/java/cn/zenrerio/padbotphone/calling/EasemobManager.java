/*
 * Process-wide singleton that logs the current app user into the EMClient chat service under a
 * derived account name. loginEaseMob returns when nobody is logged in or the same account is
 * already connected. When a different account is connected, it calls logoutEaseMob(true), whose
 * success callback calls loginEaseMob again; that is how accounts switch. On a successful login,
 * groups and conversations are loaded. Progress and error callbacks do nothing, so a failed login
 * or logout is not retried.
 */
package cn.zenrerio.padbotphone.calling;

import android.util.Log;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.util.StringUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

public class EasemobManager {

	/**
	 * 使用新的发送消息格式的版本号
	 */
	public final static int CALLING_SEND_NEW_MESSAGETYPE_VERSION = 30700;

	/**
	 * The holder class builds the instance on the first getInstance call; JVM class initialization
	 * makes that creation thread-safe.
	 */
	private static class SingletonHolder {
		private static EasemobManager instance = new EasemobManager();
	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static EasemobManager getInstance() {
		return SingletonHolder.instance;
	}

	private EasemobManager() {

	}

	/**
	 * 登陆环信即时通讯服务器
	 */
	public void loginEaseMob(){
		
		String loginUserNum = DataContainer.getDataContainer().getCurrentUsername();
		if (StringUtils.isEmpty(loginUserNum)) {
			return;
		}

		// Example: user "AB12" becomes "inbot_ab12"; the lowercase form is compared with the
		// client's current user.
		String username = ("inbot_" + loginUserNum).toLowerCase();

		if (EMClient.getInstance().isConnected() && !username.equals(EMClient.getInstance().getCurrentUser())) {
			// Returns here so no login is tried while the old session is still open; the login
			// happens later, in the logout callback.
			logoutEaseMob(true);// 退出之后再登录
			return;
		} else if (EMClient.getInstance().isConnected() && username.equals(EMClient.getInstance().getCurrentUser())) {
			Log.e("Easemob", "账号已经登陆 " + username);
			return;
		}
		
		Log.e("Easemob", "login username: " + username);
		EMClient.getInstance().login(username, "EASEMOB_PASSWORD_PLACEHOLDER", new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						Log.e("Easemob", "login: onSuccess");
						EMClient.getInstance().groupManager().loadAllGroups();
						EMClient.getInstance().chatManager().loadAllConversations();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {

					}
				});
	}



	/**
	 * 退出环信即时通讯服务器
	 */
	public void logoutEaseMob(final boolean isReLogin) {
		EMClient.getInstance().logout(true, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The login is retried only after a successful logout; on a logout error the
				// switch silently stops.
				if (isReLogin)
					loginEaseMob();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}

}

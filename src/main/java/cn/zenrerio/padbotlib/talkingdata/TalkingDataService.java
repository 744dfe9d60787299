/*
 * Holds a single eagerly created instance reached through getInstance. Its lifecycle, page and
 * event-recording methods all have empty bodies, so calls with any arguments, null included,
 * return without effect.
 */
package cn.zenrerio.padbotlib.talkingdata;

import android.app.Activity;
import android.content.Context;

public class TalkingDataService {

	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static TalkingDataService instance = new TalkingDataService();

	public static TalkingDataService getInstance() {
		return instance;
	}

	public void initTalkingData(Context context, String appId) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onPageStart(Activity activity, String pageName) {
	}

	public void onPageEnd(Activity activity, String pageName) {
	}

	public void recordLoginWithLoginName(Context context, String loginName, String loginType, String accountType,
			String age, String career) {
	}

	public void recordVideoChatWithInitiatorName(Context context, String initiator, String receiver, long duration,
			String rcFunc, String linkage, String status) {
	}

	public void recordBluetoothBleError(Context context) {
	}

}

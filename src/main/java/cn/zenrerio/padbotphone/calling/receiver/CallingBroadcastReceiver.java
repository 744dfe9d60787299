/*
 * Turns an incoming-call broadcast into a started activity. It reads the calling request and two
 * flags from the intent, picks one of the receive screens, copies the request into the new
 * intent's extras and launches it.
 */
package cn.zenrerio.padbotphone.calling.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.util.LogUtil;
import cn.zenrerio.padbotphone.calling.PHCallingReceiveActivity;
import cn.zenrerio.padbotphone.calling.PHFaceIcelinkActivity;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraReceiveActivity;

public class CallingBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {			
		
		// When the extra is absent this is null, and null is still passed on in the bundle below.
		final CallingNotifyVo callingRequest = intent.getParcelableExtra("callingRequest");
		LogUtil.d("rtctag", "收到通话");
		boolean isSingle = intent.getBooleanExtra("isSingle",false);
		boolean allowSingle= intent.getBooleanExtra("allowSingle",false);
		Intent callIntent;
		// Only isSingle and allowSingle both true lead to the Icelink screen. Every other
		// combination opens the Agora receive screen.
		if(!isSingle) {
			callIntent = new Intent(context, PHAgoraReceiveActivity.class);
		}else {
			if(allowSingle) {
				if(isSingle) {
					callIntent = new Intent(context, PHFaceIcelinkActivity.class);
				}else {
					callIntent = new Intent(context, PHCallingReceiveActivity.class);
				}
			}else{
				callIntent = new Intent(context, PHAgoraReceiveActivity.class);
			}
		}

		Bundle bundle = new Bundle();
		bundle.putParcelable("callingRequest", callingRequest);
		callIntent.putExtras(bundle);
		// A receiver's context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
		// start an activity from such a context.
		callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(callIntent);
	}
}

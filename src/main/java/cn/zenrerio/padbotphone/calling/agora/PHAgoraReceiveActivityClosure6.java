/*
 * Timer task that, once the callee has agreed to connect and a calling request is known, stops the
 * connect timer, hides the end button on the UI thread, fetches the calling request again from the
 * server and then passes message 3 to the activity's callingRequestHandler. A null server result
 * stops the task before the message is sent, and a result without a calling object keeps the old
 * notifyVo.
 */
package cn.zenrerio.padbotphone.calling.agora;

import android.os.Message;
import android.view.View;

import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.CallingNotifyVoResult;
import cn.zenrerio.padbotlib.service.CallingRequestService;

import java.util.TimerTask;

class PHAgoraReceiveActivityClosure6 extends TimerTask {
    final PHAgoraReceiveActivity activity;

    PHAgoraReceiveActivityClosure6(PHAgoraReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isAgreeConnect) {
            if (activity.notifyVo == null) {
                return;
            }
            activity.handleAnychatConnectTimer.cancel();
            activity.runOnUiThread(() -> activity.endButton.setVisibility(View.GONE));
            CallingRequestService service = CallingRequestService.getInstance();
            CallingNotifyVoResult result = service.getCallingRequestFromServer(activity.currentUsername, activity.notifyVo.getCallingReqId());
            if (result == null) {
                return;
            }
            CallingNotifyVo vo = result.getCallingNotifyVo();
            if (vo != null) {
                activity.notifyVo = vo;
            }
            Message msg = new Message();
            msg.what = 3;
            // handleMessage is called directly rather than sent, so message 3 is handled at once
            // on this timer thread, not on the handler's looper.
            activity.callingRequestHandler.handleMessage(msg);
        }
    }
}

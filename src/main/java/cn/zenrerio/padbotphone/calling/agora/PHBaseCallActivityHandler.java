/*
 * Runs the call actions for PHBaseCallActivity on the looper it is given. Each message first reads
 * the RTC token, then branches on the code. Making and answering a call join the Agora channel
 * under the current calling username. Reject and end close the video. Release clears pending call
 * work and quits the thread, and 6 switches the camera.
 */
package cn.zenrerio.padbotphone.calling.agora;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.service.call.agora.RtcCallManager;
import cn.zenrerio.padbotlib.service.call.agora.RtcGlobal;
import cn.zenrerio.padbotlib.util.LogUtil;

class PHBaseCallActivityHandler extends Handler {
    final PHBaseCallActivity activity;

    PHBaseCallActivityHandler(PHBaseCallActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // An empty token or the unfilled placeholder becomes null, so the join goes ahead without
        // a token.
        String token = RtcCallManager.getInstance().rtcConfig().getRtcToken();
        if (TextUtils.equals(token, "") || TextUtils.equals(token, "<#YOUR ACCESS TOKEN#>")) {
            token = null;
        }
        RtcGlobal global = RtcCallManager.getInstance().global();
        // 主动拨打出去
        switch (msg.what) {
            case 1: // MSG_CALL_MAKE_VOICE
            // Voice and video fall through to the same join, so nothing here tells them apart; on
            // failure the activity is finished through the UI thread.
            case 0: { // MSG_CALL_MAKE_VIDEO
                try {
                    LogUtil.d(PHBaseCallActivity.TAG, "加入频道" + global.getChannelName() + global.getLocalUsername());
                    RtcCallManager.getInstance().rtcEngine().joinChannelWithUserAccount(
                            token, global.getChannelName(), DataContainer.getDataContainer().getCurrentUsernameForCalling());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    activity.runOnUiThread(() -> activity.finish());
                }
                break;
            }
            case 2: { // MSG_CALL_ANSWER
                LogUtil.d(PHBaseCallActivity.TAG, "MSG_CALL_ANSWER");
                // Only an incoming call may join on answer; a failed join posts answerRunnable for
                // 2000 ms later, which sends MSG_CALL_ANSWER again, so joining is retried every 2
                // s.
                if (activity.isInComingCall) {
                    try {
                        LogUtil.d(PHBaseCallActivity.TAG, "加入频道" + global.getChannelName() + global.getLocalUsername());
                        RtcCallManager.getInstance().rtcEngine().joinChannelWithUserAccount(
                                token, global.getChannelName(), DataContainer.getDataContainer().getCurrentUsernameForCalling());
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.handler.postDelayed(activity.answerRunnable, 2000);
                    }

                } else {
                    Log.e(PHBaseCallActivity.TAG, "answer call isInComingCall:" + activity.isInComingCall);
                }
                break;
            }

            case 3: { // MSG_CALL_REJECT
                LogUtil.d(PHBaseCallActivity.TAG, "MSG_CALL_REJECT");
                try {
                    RtcCallManager.getInstance().closeVideo();
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.finish();
                }
                // State becomes REFUSED even when closeVideo threw and finish was already
                // requested.
                activity.callingState = PHBaseCallActivity.CallingState.REFUSED;
                break;
            }
            case 4: { // MSG_CALL_END
                LogUtil.d(PHBaseCallActivity.TAG, "soundPool stop MSG_CALL_END");
                try {
                    RtcCallManager.getInstance().closeVideo();
                } catch (Exception e) {
                    // When closing fails, queued answers and pending retries are dropped so none
                    // can rejoin the channel, and the activity closes without going further.
                    activity.handler.removeMessages(activity.MSG_CALL_ANSWER);
                    activity.handler.removeCallbacks(activity.answerRunnable);
                    activity.finish();
                    return;
                }
                break;
            }
            case 5: { // MSG_CALL_RELEASE_HANDLER
                Log.e("EMCallManager", "MSG_CALL_RELEASE_HANDLER");
                try {
                    RtcCallManager.getInstance().closeVideo();
                } catch (Exception e) {
                }
                // After pending runnables and messages are cleared, quitting the looper stops this
                // handler, so messages sent afterwards are not handled; this must be the last code
                // sent.
                activity.handler.removeCallbacks(activity.answerRunnable);
                activity.handler.removeCallbacks(activity.timeoutHangup);
                activity.handler.removeMessages(activity.MSG_CALL_MAKE_VIDEO);
                activity.handler.removeMessages(activity.MSG_CALL_ANSWER);
                activity.handler.removeMessages(activity.MSG_CALL_REJECT);
                activity.handler.removeMessages(activity.MSG_CALL_END);
                activity.callHandlerThread.quit();
                break;
            }

            case 6: { // MSG_CALL_SWITCH_CAMERA
                Log.e("EMCallManager", "MSG_CALL_SWITCH_CAMERA");
                RtcCallManager.getInstance().rtcEngine().switchCamera();
                break;
            }
        }
    }
}

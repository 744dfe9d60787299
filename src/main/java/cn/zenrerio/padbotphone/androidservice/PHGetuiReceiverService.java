/*
 * Receives callbacks from the push SDK's intent service. Pass-through messages are decoded to a
 * JSON string and forwarded to PHHandlePushService, but only while DataContainer holds a current
 * username. The client id that the SDK assigns is kept on PadBotApplication, where
 * BackLoginService reads it for login validation, and it is also persisted through UserService.
 * isForeround is a static helper that reports whether this app's process is in the foreground.
 */
package cn.zenrerio.padbotphone.androidservice;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.util.Log;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.service.PHHandlePushService;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.List;

public class PHGetuiReceiverService extends GTIntentService {
    private static final String TAG = "#push_message";

    private Context currentContext;

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        currentContext = context;
        byte[] payload = msg.getPayload();
        String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
        // Messages that arrive with no payload, or while no user is logged in, are dropped.
        if (payload != null && StringUtils.isNotEmpty(currentUsername)) {
            // The payload bytes are decoded with the platform default charset.
            String msgJsonStr = new String(payload);
            Log.d(TAG, "push_message_getui:" + msgJsonStr);

            PHHandlePushService.getInstance().handlePush(msgJsonStr);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        PadBotApplication app = (PadBotApplication) context.getApplicationContext();
        // BackLoginService reads this field when it sends the login check, so a login started
        // before this callback carries whatever value was there before.
        app.geTuiClientId = clientid;
        UserService.getInstance().saveGeTuiClientId(context, clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        Log.e(TAG, "在线状态" + " -> " + b);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    public static boolean isForeround(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Looks for the process named after the package. Foreground or foreground-service
        // importance counts as foreground, and any other importance counts as background. If no
        // process matches, the method returns false.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) {
                    Log.i("前台", appProcess.processName);
                    return true;
                } else {
                    Log.i("后台", appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

}

package cn.zenrerio.padbotphone.calling.easevideo;

import android.util.Log;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.CallingRequestVoResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import com.fastaccess.permission.base.callback.OnPermissionCallback;

/**
 * 视频通话界面
 */
public class PHCallingEasemobActivity extends  PHBaseCallActivity  implements IOrientationActivity,
PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface,
PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface,
OssService.IOssImageInterFace, OnPermissionCallback {

	//本类
	public static PHCallingEasemobActivity instance;

    //请求服务器结束呼叫
    private class OverCallingRequest extends CommonAsyncTask<Void, Integer, CallingRequestVoResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stopCallingHeartbeat();//停止呼叫心跳
        }
        @Override
        protected CallingRequestVoResult doInBackground(Void... params) {
            UserVo userVo = DataContainer.getDataContainer().getCurrentUserVo();
            CallingRequestService callingRequestService = CallingRequestService.getInstance();
            callingNotifyVo = getIntent().getParcelableExtra("callingRequest");
            return callingRequestService.overCallingRequestToServer(userVo.getUsername(),
                    callingNotifyVo.getCallingReqId());
        }
        @Override
        protected void onPostExecute(CallingRequestVoResult result) {
            Log.i("Icelink", "\t 执行了overCallingRequest（）");
            finish(); // 关闭界面
        }
    }
    //仅当对端用户一致时请求服务器拒绝呼叫
    private class RefuseCallingRequest extends BaseAsyncTask<Void> {
        private String callingRequestId;
        private String otherUsername;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stopCallingHeartbeat();
        }

        public RefuseCallingRequest(String callingRequestId, String otherUsername) {
            this.callingRequestId = callingRequestId;
            this.otherUsername = otherUsername;
        }
        @Override
        protected BaseResult doInBackground(Void... params) {
            if (_otherUsername.equals(otherUsername)) {
                return CallingRequestService.getInstance().refuseCallingRequestToServer(
                        currentUserName, callingRequestId);
            } else {
                return null;
            }
        }
        @Override
        protected void handlePostExecute(BaseResult result) {

        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHCallingEasemobActivity.this, true);
        }
    }

    private String currentUserName;
    private String _otherUsername;
    private CallingNotifyVo callingNotifyVo;
}

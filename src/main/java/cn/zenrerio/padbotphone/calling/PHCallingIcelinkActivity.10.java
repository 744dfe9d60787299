package cn.zenrerio.padbotphone.calling;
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
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import com.fastaccess.permission.base.callback.OnPermissionCallback;

import webrtc.App;

public class PHCallingIcelinkActivity extends PHActivity implements
        IOrientationActivity,
        PadBotApplication.IHandleInvalidLoginInterface,
        PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface,
        App.FMIcelinkDataInterface,
        App.FMIcelinkConferenceInterface,
        OssService.IOssImageInterFace,
        OnPermissionCallback {


    public static PHCallingIcelinkActivity instance;// 静态的保存自己
    private String currentUserName;//当前用户
    private String _otherUsername;
    private CallingNotifyVo callingNotifyVo;// 拨打电话的Vo对象

    /**
     * 结束呼叫
     */
    private class OverCallingRequest extends CommonAsyncTask<Void, Integer, CallingRequestVoResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stopCallingHeartbeat();
        }

        @Override
        protected CallingRequestVoResult doInBackground(Void... params) {
            UserVo userVo = DataContainer.getDataContainer().getCurrentUserVo();
            CallingRequestService callingRequestService = CallingRequestService.getInstance();
            callingNotifyVo = getIntent().getParcelableExtra("callingRequest");
            return callingRequestService.overCallingRequestToServer(userVo.getUsername(), callingNotifyVo.getCallingReqId());
        }

        @Override
        protected void onPostExecute(CallingRequestVoResult callingRequestVoResult) {
            Log.i("Icelink", "\t 执行了overCallingRequest（）");
            finish();
        }

    }

    /**
     * 拒绝呼叫
     */
    private class RefuseCallingRequest extends BaseAsyncTask<Void> {

        private String callingRequestId;
        private String otherUsername;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stopCallingHeartbeat();
        }

        public RefuseCallingRequest(String callingRequestId, String otherUsername) {
            super();
            this.callingRequestId = callingRequestId;
            this.otherUsername = otherUsername;
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            // 只有呼叫方的用户名一致时才向服务器发送拒绝
            if (_otherUsername.equals(otherUsername)) {
                return CallingRequestService.getInstance().refuseCallingRequestToServer(currentUserName, callingRequestId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHCallingIcelinkActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {

        }

    }

}

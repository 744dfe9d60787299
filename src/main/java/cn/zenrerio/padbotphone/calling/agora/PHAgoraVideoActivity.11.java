package cn.zenrerio.padbotphone.calling.agora;
import android.util.Log;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.CallingRequestVoResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import com.fastaccess.permission.base.callback.OnPermissionCallback;

public class PHAgoraVideoActivity extends PHBaseCallActivity  implements IOrientationActivity,PadBotApplication.IHandleInvalidLoginInterface ,PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, OssService.IOssImageInterFace, OnPermissionCallback {

    private class SaveRobotConfigAsyncTask extends CommonAsyncTask<Void, Integer, HandleResult> {

        @Override
        protected HandleResult doInBackground(Void... params) {
            String username = DataContainer.getDataContainer().getCurrentUsername();
            HandleResult handleResult = RobotService.getInstance().saveRobotConfigToServer(username, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra,
                    tempUsbCharge.ordinal(), tempAutoCharge);
            return handleResult;
        }

        @Override
        protected void onPostExecute(HandleResult handleResult) {
            super.onPostExecute(handleResult);
            if (handleResult != null) {
                handleResult.getMessageCode();
            }
        }
    }

    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;
    private boolean tempAutoCharge;
    private boolean tempAutoInfra;
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
    private String _otherUsername;
    private RobotVo robotVo;
    private CallingNotifyVo callingNotifyVo;
    private String currentUserName;
    /**
     * 静态单例
     */
    public  static  PHAgoraVideoActivity  instance;

    /**
     * 结束接听任务
     */
    private class OverCallingRequest extends CommonAsyncTask<Void, Integer, CallingRequestVoResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stopCallingHeartbeat();
        }

        @Override
        protected CallingRequestVoResult doInBackground(Void... params) {
            UserVo uservo = DataContainer.getDataContainer().getCurrentUserVo();
            CallingRequestService callingRequestService = CallingRequestService.getInstance();
            callingNotifyVo = getIntent().getParcelableExtra("callingRequest");
            CallingRequestVoResult CallingRequestResult = callingRequestService.overCallingRequestToServer(uservo.getUsername(), callingNotifyVo.getCallingReqId());
            return CallingRequestResult;
        }

        @Override
        protected void onPostExecute(CallingRequestVoResult result) {
            Log.i("rtctag","\t 执行了overCallingRequest（）");
            finish();
        }
    }



    /**
     *  拒绝接听任务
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
            this.callingRequestId = callingRequestId;
            this.otherUsername = otherUsername;
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            if (_otherUsername.equals(otherUsername)) {
                return CallingRequestService.getInstance().refuseCallingRequestToServer(currentUserName, callingRequestId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result,PHAgoraVideoActivity.this,true);

        }

        @Override
        protected void handlePostExecute(BaseResult result) {

        }
    }


}

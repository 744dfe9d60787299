package cn.zenrerio.padbotphone.calling;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.PhrasebookVo;
import cn.zenrerio.padbotlib.domain.PhrasebookVoListResult;
import cn.zenrerio.padbotlib.domain.PhrasebookVoResult;
import cn.zenrerio.padbotlib.domain.PublicRobotDuringResult;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import com.coolerfall.download.DownloadCallback;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import webrtc.App;

public class PHMessageIcelinkActivity extends PHBaseIcelinkActivity
        implements PadBotApplication.IHandleInvalidLoginInterface,
                PadBotApplication.IHandleCallingHandleInterface,
                PadBotApplication.IHandleRobotNotifyInterface,
                SpeechRecognizeService.IHandleSpeechRecognizeInterface, App.FMIcelinkDataInterface, App.FMIcelinkConferenceInterface,
                OssService.IOssImageInterFace , OnPermissionCallback, PHBaseIcelinkActivity.OnSoftKeyboardStateChangedListener {

    public static PHMessageIcelinkActivity instance = null;
    private List<PhrasebookVo> phrasebookVoList = new ArrayList<PhrasebookVo>();

    private AudioManager audioManager;
    private CallingNotifyVo callingNotifyVo;
    private EditText messageEditText;
    private QuickSnippetsPopupWindow quickSnippetsPopupWindow;
    private RobotVo robotVo;
    private ImageButton sendButton;
    private boolean tempAutoCharge;
    private boolean tempAutoInfra;
    private String tempImagePath;
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;
    private SeekBar volumeSeekBar;

    private ProgressDialog mProgressDialog;
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public void speechRegcognizeError(String error) {

    }

    @Override
    public void buildGrammarError(String message) {
    }

    @Override
    public void buildGrammarSuccesss() {

    }
    private Timer autoHangUpTimer;
    private TimerTask autoHangUpTimerTask;
    private Handler autoHangUpHandler = new Handler() {
        public void handleMessage(Message msg) {
            disconnectVideoCalling();
        }
    };
    private String currentUserName;

    @Override
    public void handleInvalidLogin() {
        if(StringUtils.isNotEmpty(currentUserName) && null != callingNotifyVo && StringUtils.isNotEmpty(callingNotifyVo.getCallingReqId())){
            CallingRequestService.getInstance().invalidCallingRequestWithInvalidLogin(currentUserName, callingNotifyVo.getCallingReqId());
        }
        super.handleInvalidLogin();
    }

    private class InputTextWatcher implements TextWatcher {
        private EditText contentText;
        private boolean resetText;
        private String inputAfterText;
        public InputTextWatcher(EditText contentText) {
            this.contentText = contentText;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if(!resetText){
                inputAfterText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if(!resetText){
                if (count >=2 ) {//表情符号的字符长度最小为2
                    CharSequence input = s.subSequence(start, count+start);
                    String ret = stringFilter(input.toString());
                    if (StringUtils.isNotEmpty(ret)) {
                        if (containsEmoji(ret)) {
                            /*
                             * 此判断为true, 说明一定存在emoji字符
                             */
                            resetText = true;
                            contentText.setText(inputAfterText);
                            CharSequence text = contentText.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable)text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }else{
                        resetText = true;
                        //将文本还原为输入之前的内容
                        contentText.setText(inputAfterText);
                        CharSequence text = contentText.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable)text;
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                }
            }else{
                resetText = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(contentText == messageEditText){
                if(s.toString().length()> 0 && !sendButton.isEnabled()){
                    setSendButtonEnable(true);
                }else if(s.toString().length()== 0 && sendButton.isEnabled()){
                    setSendButtonEnable(false);
                }
            }
        }

    }

    // 字符为普通字符（不在代理区内）时返回true
    private static boolean isEmojiCharacter(char item) {
        return item == 0x0 ||
                item == 0x9 ||
                item == 0xA ||
                item == 0xD ||
                (item >= 0x20 && item <= 0xD7FF) ||
                (item >= 0xE000 && item <= 0xFFFD) ||
                (item >= 0x10000 && item <= 0x10FFFF);
    }

    @Override
    public void deleteSucess() {

    }

    @Override
    public void deleteFailed(String errorMessage) {
    }

    @Override
    public void notifyHumanTraffic(String trafficInfo) {

    }

    @Override
    public void notifyTopInfraDistance(String data) {

    }


    @Override
    public void notifySerialNumber(String data) {

    }

    @Override
    public void onNoPermissionNeeded() {
    }
    @Override
    public void upLoadFailed (String errorMessage) {
    }

    private class Callback extends DownloadCallback {
        private long startTimestamp = 0;
        private long startSize = 0;

        @Override public void onStart(int id, long totalBytes) {
            Log.d("DownLoad", "start download: " + id);

            Log.d("DownLoad", "totalBytes: " + totalBytes);
            startTimestamp = System.currentTimeMillis();
        }

        @Override public void onRetry(int id) {
            Log.d("DownLoad", "retry downloadId: " + id);
        }

        @SuppressLint("SetTextI18n")
        @Override public void onProgress(int id, long progress, long total) {
            int   percent   = (int) (progress * 100.0f / total);
            long  timestamp = System.currentTimeMillis();


            Log.d("DownLoad", "progress: " + percent + " , bytesWritten :" +progress);
            if (null == mProgressDialog) {
                handleProgressDlg(getResources().getString(R.string.calling_anychat_message_reception));
            }
            mProgressDialog.setProgress(percent);
        }

        @Override public void onSuccess(int downloadId, String filePath) {
            if (null != mProgressDialog){
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            tempImagePath = filePath;
            showImage(filePath);
            Log.d("DownLoad", "filePath : "+filePath);
            Log.d("DownLoad", "success: " + downloadId + " size: " + new File(filePath).length());
        }

        @Override public void onFailure(int downloadId, int statusCode, String errMsg) {
            Log.d("DownLoad", "fail: " + downloadId + " " + statusCode + " " + errMsg);

        }
    }

    @Override
    public void downloadFail(String errorMessage){
    }
    private class VolumeReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeSeekBar.setProgress((current));
            }
        }
    }
    private class LoadPublicRobotMaxDuringAsyncTask extends BaseAsyncTask<Void> {
        private String username;

        public LoadPublicRobotMaxDuringAsyncTask(String username) {
            this.username = username;
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            return UserService.getInstance().getPublicRobotMaxDuringFromServer(username);
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            super.onPostExecute(baseResult, PHMessageIcelinkActivity.this, false);
        }

        @Override
        protected void handlePostExecute(BaseResult baseResult) {
            PublicRobotDuringResult result = (PublicRobotDuringResult) baseResult;
            if (10000 == result.getMessageCode() && result.getMaxDuring()>0){
                //开启定时挂断
                autoHangUpTimer = new Timer();
                autoHangUpTimerTask = new TimerTask() {
                    public void run() {
                        autoHangUpHandler.sendEmptyMessage(0);
                    }
                };
                autoHangUpTimer.schedule(autoHangUpTimerTask, result.getMaxDuring() * 1000);
            }
        }

    }
    private class UpdataPhrasebookAsyncTask extends BaseAsyncTask<Void>{
        private String phrasebookId;
        private String content;

        public UpdataPhrasebookAsyncTask(String phrasebookId,String content) {
            this.phrasebookId = phrasebookId;
            this.content = content;
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            HandleResult result = CallingRequestService.getInstance().updatePhrasebook(currentUserName,phrasebookId,content);
            if (result != null) {
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            super.onPostExecute(baseResult, PHMessageIcelinkActivity.this, true);
        }
        @Override
        public void handleNullResult() {
            super.handleNullResult();
            ToastUtils.show(PHMessageIcelinkActivity.this, R.string.common_message_network_error);
        }
        @Override
        protected void handlePostExecute(BaseResult baseResult) {
            if (baseResult == null) {
                ToastUtils.show(PHMessageIcelinkActivity.this, R.string.common_message_network_error);
                return;
            }

            if (baseResult != null && baseResult.getMessageCode() == 10000) {
                for (PhrasebookVo phrasebookVo:phrasebookVoList){
                    if (phrasebookVo.getId().equals(phrasebookId)){
                        phrasebookVo.setContent(content);
                    }
                }
                quickSnippetsPopupWindow.setIsEdit(false);
                quickSnippetsPopupWindow.resetLayout(phrasebookVoList);
            } else if (baseResult != null && baseResult.getMessageCode() == 90000) {
                ToastUtils.show(PHMessageIcelinkActivity.this, R.string.common_message_network_error);
            }
        }

    }
    private class AddPhrasebookAsyncTask extends BaseAsyncTask<Void>{
        private String content;
        public AddPhrasebookAsyncTask(String content) {
            this.content = content;
        }
        @Override
        protected BaseResult doInBackground(Void... params) {
            PhrasebookVoResult result = CallingRequestService.getInstance().savePhrasebook(currentUserName,content);
            if (result != null) {
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            super.onPostExecute(baseResult, PHMessageIcelinkActivity.this, true);
        }
        @Override
        public void handleNullResult() {
            super.handleNullResult();
            ToastUtils.show(PHMessageIcelinkActivity.this, R.string.common_message_network_error);
        }
        @Override
        protected void handlePostExecute(BaseResult baseResult) {
            if (baseResult == null) {
                ToastUtils.show(PHMessageIcelinkActivity.this, R.string.common_message_network_error);
                return;
            }
            List<PhrasebookVo> tempList = new ArrayList<>();
            if (baseResult != null && baseResult.getMessageCode() == 10000) {
                PhrasebookVoResult result = (PhrasebookVoResult) baseResult;
                if (result != null){

                    tempList.addAll(phrasebookVoList);
                    phrasebookVoList.clear();
                    phrasebookVoList.add(result.getPhrasebookVo());
                    for (PhrasebookVo phrasebookVo:tempList){
                        phrasebookVoList.add(phrasebookVo);
                    }
                    quickSnippetsPopupWindow.setIsEdit(false);
                    quickSnippetsPopupWindow.resetLayout(phrasebookVoList);
                    ToastUtils.show(PHMessageIcelinkActivity.this, getResources().getString(R.string.calling_anychat_message_send_successfully));
                    sendNewMessageByKey("fm", content);
                }
            } else if (baseResult != null && baseResult.getMessageCode() == 90000) {
                ToastUtils.show(PHMessageIcelinkActivity.this, R.string.common_message_network_error);
            }
        }

    }
    private class DeletePhrasebookAsyncTask extends BaseAsyncTask<Void>{
        private String phrasebookId;

        public DeletePhrasebookAsyncTask(String  phrasebookId) {
            this.phrasebookId = phrasebookId;
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            HandleResult result = CallingRequestService.getInstance().deletePhrasebook(currentUserName,phrasebookId);
            if (result != null) {
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            super.onPostExecute(baseResult, PHMessageIcelinkActivity.this, true);
        }
        @Override
        public void handleNullResult() {
            super.handleNullResult();
            ToastUtils.show(PHMessageIcelinkActivity.this, R.string.common_message_network_error);
        }
        @Override
        protected void handlePostExecute(BaseResult baseResult) {
            if (baseResult == null) {
                ToastUtils.show(PHMessageIcelinkActivity.this, R.string.common_message_network_error);
                return;
            }
            List<PhrasebookVo> tempList = new ArrayList<>();
            if (baseResult != null && baseResult.getMessageCode() == 10000) {
                tempList.addAll(phrasebookVoList);
                for (PhrasebookVo phrasebookVo: tempList){
                    if (phrasebookVo.getId().equals(phrasebookId)){
                        phrasebookVoList.remove(phrasebookVo);
                    }
                }
                quickSnippetsPopupWindow.resetLayout(phrasebookVoList);
            } else if (baseResult != null && baseResult.getMessageCode() == 90000) {
                ToastUtils.show(PHMessageIcelinkActivity.this, R.string.common_message_network_error);
            }
        }

    }

    @Override
    public void FMIcelinkLinkInitEvent() {

    }
    private class GetPhrasebookVoListAsyncTask extends BaseAsyncTask<Void> {
        @Override
        protected BaseResult doInBackground(Void... params) {
            PhrasebookVoListResult result = CallingRequestService.getInstance().loadPhrasebookList(currentUserName);
            if (result != null) {
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            super.onPostExecute(baseResult, PHMessageIcelinkActivity.this, true);
        }
        @Override
        public void handleNullResult() {
            super.handleNullResult();
            ToastUtils.show(PHMessageIcelinkActivity.this, R.string.common_message_network_error);
        }
        @Override
        protected void handlePostExecute(BaseResult baseResult) {
            if (baseResult == null) {
                ToastUtils.show(PHMessageIcelinkActivity.this, R.string.common_message_network_error);
                return;
            }
            List<PhrasebookVo> tempList = new ArrayList<>();
            if (baseResult != null && baseResult.getMessageCode() == 10000) {
                PhrasebookVoListResult result = (PhrasebookVoListResult) baseResult;
                if (result.getPhrasebookVoList() != null){
                    tempList.addAll(result.getPhrasebookVoList());
                }
            } else if (baseResult != null && baseResult.getMessageCode() == 90000) {
                ToastUtils.show(PHMessageIcelinkActivity.this, R.string.common_message_network_error);
            }
            phrasebookVoList.addAll(tempList);
        }

    }
    private class SaveRobotConfigAsyncTask extends CommonAsyncTask<Void, Integer, HandleResult> {


        @Override
        protected HandleResult doInBackground(Void... params) {
            String username = DataContainer.getDataContainer().getCurrentUsername();
            return RobotService.getInstance().saveRobotConfigToServer(username, robotVo.getRobotName(), tempRobotSpeed.ordinal(),tempAutoInfra,tempUsbCharge.ordinal(),tempAutoCharge);
        }

        @Override
        protected void onPostExecute(HandleResult result) {
            super.onPostExecute(result);
            if (result != null) {
                int code = result.getMessageCode();
            }
        }

    }
    private class overCallingRequest extends BaseAsyncTask<Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stopCallingHeartbeat();
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            super.onPostExecute(baseResult, PHMessageIcelinkActivity.this, true);
        }
        @Override
        protected void handlePostExecute(BaseResult baseResult) {
            Log.i("Icelink","\t 执行了overCallingRequest（）");
            finish();
        }
        @Override
        protected BaseResult doInBackground(Void... params) {

            UserVo userVo = DataContainer.getDataContainer().getCurrentUserVo();
            CallingRequestService callingRequestService = CallingRequestService.getInstance();
            callingNotifyVo = (CallingNotifyVo) getIntent().getParcelableExtra("callingRequest");
            return callingRequestService.overCallingRequestToServer(userVo.getUsername(), callingNotifyVo.getCallingReqId());
        }
    }
}

/*
 * Shows the incoming-call screen and takes the call to either the video screen or a refusal. On
 * creation it starts the ringing service, schedules a 60-second no-answer refusal, downloads the
 * caller's photo, starts a 500 ms poll timer and starts a server heartbeat every 20 s; onStart
 * runs a one-second ring animation and may queue an automatic agree. The call can be agreed from
 * the agree button, a wear "YES" message or handler code 4. Each of these starts
 * AgreeCallingRequestAsyncTask only while buttonClickCount is 0. A successful agree sets
 * isAgreeConnect, so the poll fetches the request from the server, handler code 3 stops ringing
 * and requests permissions, and goCallingIcelinkActivity opens the video screen. Refuse, end,
 * back/home, wear "NO" and the permission dialog's cancel each run async tasks that stop the
 * heartbeat and finish on result code 10000; otherwise they show a network error toast through
 * handler code 5.
 */
package cn.zenrerio.padbotphone.calling;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.androidservice.MediaSoundService;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.CallingNotifyVoResult;
import cn.zenrerio.padbotlib.domain.CallingRequestVoResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.LockService;
import cn.zenrerio.padbotlib.service.PictureService;
import cn.zenrerio.padbotlib.service.ReachabilityService;
import cn.zenrerio.padbotlib.util.CommonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.service.ImageDownloadService;
import cn.zenrerio.padbotphone.service.PadBotWearService;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import webrtc.App;

/**
 * Implements the application, wear-service and permission callbacks so those components can call
 * back into the screen. The invalid-login handler is registered in onCreate and the calling
 * handler in onResume, and onDestroy clears each one only if it still points at this instance.
 */
public class PHCallingReceiveActivity extends PHActivity implements PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, OnPermissionCallback, PadBotWearService.IHandleWearMessageInterface {

    private static final String TAG = "callingRecevie";

    /**
     * Set in onCreate and cleared in finish only while it still refers to this object, so an older
     * instance finishing does not clear a newer one.
     */
    public static PHCallingReceiveActivity instance;

    private App app;

    /**
     * Read once in onCreate and used as the acting user for the agree, refuse, heartbeat and poll
     * calls; when it is empty, every agree path returns without contacting the server.
     */
    private String currentUsername;

    private TextView nicknameLabel;
    private TextView messageLabel;
    private ImageView cartoonFirstImageView;
    private ImageView cartoonSecondImageView;
    private ImageView cartoonThirdImageView;

    private HeadPortraitImageView logoImageView;

    private Timer timer;

    /**
     * Polls every 500 ms after a 500 ms delay, but does nothing until isAgreeConnect becomes true.
     */
    private TimerTask handleAnychatConnectTask;
    private Timer handleAnychatConnectTimer;

    /**
     * Message codes: 1 ends the request, 2 shows the "establishing" text, 3 opens the video
     * screen, 4 auto-agrees and 5 shows a network error. Several callers invoke handleMessage
     * directly instead of sending a message, so the code then runs on the caller's thread, for
     * example the poll timer's thread for code 3.
     */
    private Handler callingRequestHandler;
    private TimerTask callingHeartbeatTask;

    private Button agreeButton;
    private Button refuseButton;
    private Button endButton;

    private LinearLayout endCallLinearLayout;
    private LinearLayout refuseOrAgreeCallLinearLayout;

    /**
     * True when the current robot record exists and has a non-empty name; it is sent to the server
     * with the agree request.
     */
    private boolean isRobotConnect = false;
    /**
     * Taken from the "callingRequest" intent extra in onCreate and again in onResume; the poll
     * task may replace it with the server's copy once the call is agreed.
     */
    private CallingNotifyVo notifyVo;

    /**
     * Each of the three agree paths starts the agree task only while this is 0 and then increments
     * it, so the agree request is sent at most once per screen.
     */
    private int buttonClickCount = 0;

    /**
     * Set only after a successful agree result; it gates the poll task's server lookup.
     */
    private boolean isAgreeConnect = false;
    /**
     * Holds the caller's app version, or 0 when the request carries none; it is assigned when the
     * poll task is built.
     */
    private int otherAppVersion = 0;

    /**
     * Posts a runnable that refuses the request after 60 s without an answer; the runnable is
     * removed in onDestroy and before opening the video screen, so it cannot refuse a call already
     * handed over.
     */
    private Handler noOneAgreeHandler;
    private Runnable noOneAgreeRunnable;

    /**
     * These two ids are forwarded as the "currentUserId" and "dwUserId" extras to the video
     * screen.
     */
    public int _currentUserId;
    public int _dwUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this screen through the static field; finish clears it.
        instance = this;

        // These flags let the call screen appear over the lock screen, wake the display and keep
        // it on while ringing.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        /*设置监听
        * */
        permissionHelper = PermissionHelper.getInstance(this);
        // Registers for invalid-login callbacks so handleInvalidLogin can invalidate the pending
        // request on the server.
        padbotApp.setHandleInvalidLoginInterface(this);
        currentUsername = DataContainer.getDataContainer().getCurrentUsername();


        //-----准备开始发送呼叫声音------
        Intent soundIntent = new Intent(PHCallingReceiveActivity.this, MediaSoundService.class);
        // The same service component is stopped by handler code 3, the refuse/end/wear-"NO" paths,
        // the caller-cancel path and onDestroy.
        soundIntent.putExtra("isSendCalling", false);
        startService(soundIntent);
        //----声音发送结束------//


        cartoonHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {       // handle message
                // msg.what carries the count snapshot posted by cartoonTask, and count advances by
                // one per message, so the images cycle by count modulo 4: 0 shows one image, 1
                // shows two, 2 shows three and 3 hides all three. For example, count 6 gives 6 % 4
                // = 2, so all three images are visible.
                if (msg.what % 4 == 0) {
                    cartoonFirstImageView.setVisibility(View.VISIBLE);
                    cartoonSecondImageView.setVisibility(View.INVISIBLE);
                    cartoonThirdImageView.setVisibility(View.INVISIBLE);
                } else if (msg.what % 4 == 1) {
                    cartoonFirstImageView.setVisibility(View.VISIBLE);
                    cartoonSecondImageView.setVisibility(View.VISIBLE);
                    cartoonThirdImageView.setVisibility(View.INVISIBLE);
                } else if (msg.what % 4 == 2) {
                    cartoonFirstImageView.setVisibility(View.VISIBLE);
                    cartoonSecondImageView.setVisibility(View.VISIBLE);
                    cartoonThirdImageView.setVisibility(View.VISIBLE);
                } else if (msg.what % 4 == 3) {
                    cartoonFirstImageView.setVisibility(View.INVISIBLE);
                    cartoonSecondImageView.setVisibility(View.INVISIBLE);
                    cartoonThirdImageView.setVisibility(View.INVISIBLE);
                }
                count++;
            }

        };

        callingRequestHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Code 1 asks the server to invalidate the request through the end task.
                if (msg.what == 1) {
                    //------再次发送状态通知,让对方取消请求------
                    new EndCallingRequestAsyncTask().executeTask();
                } else if (msg.what == 2) {
                    // 同意请求已发送成功，正在建立视频连接
                    messageLabel.setText(R.string.calling_callingreceive_label_video_connection_establishing);


                } else if (msg.what == 3) {
                    // 视频连接已就绪，准备进入视频界面

                    //\----- 结束声音发送 \------
                    Intent soundIntent = new Intent(PHCallingReceiveActivity.this, MediaSoundService.class);
                    // Ringing stops before the video screen opens, because the ringing service
                    // otherwise outlives this screen.
                    stopService(soundIntent);
                    //\----结束 \------

                    if (cartoonTimer != null) {
                        cartoonTask.cancel();
                    }
                    if (cartoonTask != null) {
                        cartoonTimer.cancel();
                    }
                    if (cartoonTimer != null) {
                        cartoonTask.cancel();
                    }
                    if (cartoonTask != null) {
                        cartoonTimer.cancel();
                    }



                    //-------请求android录音和摄像头权限------
                    Log.i(TAG, "正在打开视频界面");
                    // On API 23 and above the audio and camera permissions are requested at run
                    // time. The granted, declined and pre-granted callbacks each call
                    // goCallingIcelinkActivity, so the video screen opens in those three cases.
                    // Below API 23 it opens directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
                    } else {
                        goCallingIcelinkActivity();
                    }
                } else if (msg.what == 4) {
                    // 自动接听
                    agreeButton.setEnabled(false);
                    // Auto-agree mirrors the agree button: it swaps the button panels first, then
                    // applies the same double-tap, username, notifyVo and count checks. It sends
                    // "/end-activity" to the wear device only when it actually starts the agree
                    // task.
                    refuseOrAgreeCallLinearLayout.setVisibility(View.GONE);
                    endCallLinearLayout.setVisibility(View.VISIBLE);

                    if (CommonUtils.isFastDoubleClick()) {
                        return;
                    }

                    if (StringUtils.isEmpty(currentUsername) || notifyVo == null) {
                        return;
                    }
                    if (buttonClickCount == 0) {
                        buttonClickCount++;
                        new AgreeCallingRequestAsyncTask().executeTask();
                        PadBotWearService.getInstance(PHCallingReceiveActivity.this).sendMessage("/end-activity", "");
                    }
                } else if (msg.what == 5) {
                    // 网络错误
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getApplicationContext(), "" + getResources().getString(R.string.common_message_network_error));
                        }
                    });
                }
            }
        };

        //无人接听
        noOneAgreeHandler = new Handler();
        // The runnable runs on the main thread, so the blocking refusal call is moved to a new
        // thread; finish does not wait for the server's answer.
        noOneAgreeRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "执行noOneAgreeHandler，无人响应，关闭通话");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CallingRequestService.getInstance().refuseCallingRequestToServer(currentUsername, notifyVo.getCallingReqId());
                    }
                }).start();
                finish();
            }
        };
        // 60000 ms is 60 seconds of ringing before the no-answer refusal.
        noOneAgreeHandler.postDelayed(noOneAgreeRunnable, 60000);

        // Android requires window features to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calling_receive);
        Intent intent = this.getIntent();
        // The code below dereferences notifyVo without a null check, so the launching intent must
        // carry the "callingRequest" extra.
        this.notifyVo = (CallingNotifyVo) intent.getParcelableExtra("callingRequest");
        RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
        if (robotVo == null || StringUtils.isEmpty(robotVo.getRobotName())) {
            isRobotConnect = false;
        } else {
            isRobotConnect = true;
        }

        PictureService.getInstance().getMiddle2xHeadPhotoFromLocal(this, this.notifyVo.getInitiator());
        cartoonFirstImageView = (ImageView) findViewById(R.id.recevie_cartoon_fist_image_view);
        cartoonSecondImageView = (ImageView) findViewById(R.id.recevie_cartoon_second_image_view);
        cartoonThirdImageView = (ImageView) findViewById(R.id.recevie_cartoon_third_image_view);

        refuseOrAgreeCallLinearLayout = (LinearLayout) findViewById(R.id.refuse_or_agree_call_linear_layout);
        endCallLinearLayout = (LinearLayout) findViewById(R.id.end_call_linear_layout);
        refuseOrAgreeCallLinearLayout.setVisibility(View.VISIBLE);
        endCallLinearLayout.setVisibility(View.GONE);

        logoImageView = (HeadPortraitImageView) findViewById(R.id.recevie_logo_image_view);
        //----------请求图片----------
        String toUserName = notifyVo.getInitiator();
        // photoId comes from the first friend whose username equals the initiator. It stays null
        // when the friend list is missing or has no match, and in either case it is passed on to
        // the downloader.
        String photoId = null;
        List<UserVo> userVoList = DataContainer.getDataContainer().getFriendList();
        if (userVoList != null) {
            for (UserVo userVo : userVoList) {
                if (toUserName.equals(userVo.getUsername())) {
                    photoId = userVo.getPhotoMd5();
                    break;
                }
            }
        }
        ImageDownloadService.getInstance().downloadLargeImage(this.currentUsername, toUserName, this.logoImageView, this, photoId);

        nicknameLabel = (TextView) findViewById(R.id.nickname_Label);
        messageLabel = (TextView) findViewById(R.id.message_Label);

        messageLabel.setText(R.string.calling_callingreceive_label_video_chat_connecting);

        agreeButton = (Button) findViewById(R.id.agree_button);

        refuseButton = (Button) findViewById(R.id.refuse_button);
        endButton = (Button) findViewById(R.id.receive_end_call_button);

        //适配分辨率
        agreeButton.setMinWidth(250);
        agreeButton.setPadding(20, 5, 20, 5);
        refuseButton.setMinWidth(250);
        refuseButton.setPadding(20, 5, 20, 5);
        endButton.setMinWidth(250);
        endButton.setPadding(20, 5, 20, 5);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The panels are swapped and the button disabled before the double-tap and null checks, so
        // the screen switches to the end-call panel even when no agree task is started.
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeButton.setEnabled(false);
                refuseOrAgreeCallLinearLayout.setVisibility(View.GONE);
                endCallLinearLayout.setVisibility(View.VISIBLE);

                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }

                if (StringUtils.isEmpty(currentUsername) || notifyVo == null) {
                    return;
                }
                if (buttonClickCount == 0) {
                    buttonClickCount++;
                    new AgreeCallingRequestAsyncTask().executeTask();
                }
                PadBotWearService.getInstance(PHCallingReceiveActivity.this).sendMessage("/end-activity", "");
            }
        });

        // Cancels the poll timer first so no video hand-off can start, then stops ringing and the
        // animation; the refuse task finishes the screen only on a successful server result.
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //-----取消等待视频连接的Timer-------
                handleAnychatConnectTimer.cancel();

                //----- 结束声音发送 \------
                Intent soundIntent = new Intent(PHCallingReceiveActivity.this, MediaSoundService.class);
                stopService(soundIntent);
                //-----手机响铃声结束-----

                //----停止卡通动画-----
                if (cartoonTimer != null) {
                    cartoonTask.cancel();
                }
                if (cartoonTask != null) {
                    cartoonTimer.cancel();
                }

                new RefuseCallingRequestAsyncTask().executeTask();

                PadBotWearService.getInstance(PHCallingReceiveActivity.this).sendMessage("/end-activity", "");
            }
        });

        // The end button is shown once an agree has been tapped; it cancels polling and ringing
        // and asks the server to invalidate the request.
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //-----取消等待视频连接的Timer-------
                handleAnychatConnectTimer.cancel();

                //----- 结束声音发送 \------
                Intent soundIntent = new Intent(PHCallingReceiveActivity.this, MediaSoundService.class);
                stopService(soundIntent);
                //-----手机响铃声结束-----

                new EndCallingRequestAsyncTask().executeTask();
            }
        });

        // On a fresh activity both fields are still null, so a new timer is created and the task
        // is built and scheduled below.
        if (handleAnychatConnectTimer != null) {
            handleAnychatConnectTimer.cancel(); //取消任务
        }

        handleAnychatConnectTimer = new Timer();

        //启动任务
        if (handleAnychatConnectTask == null) {

            //task初始化
            handleAnychatConnectTask = new TimerTask() {
                @Override
                public void run() {

                    // Until the agree succeeds, each tick returns immediately. Afterwards a null
                    // server result leaves the timer running to retry 500 ms later; a non-null
                    // result cancels the timer so no further ticks start, keeps the server's copy
                    // of the request when present and runs code 3 on this timer thread.
                    if (isAgreeConnect) {

                        if (notifyVo == null) {
                            return;
                        }

                        CallingNotifyVoResult callingNotifyVoResult = CallingRequestService.getInstance().getCallingRequestFromServer(currentUsername, notifyVo.getCallingReqId());
                        if (callingNotifyVoResult == null) {
                            return;
                        }
                        handleAnychatConnectTimer.cancel();
                        CallingNotifyVo callingNotifyVo = callingNotifyVoResult.getCallingNotifyVo();
                        if (callingNotifyVo != null) {
                            notifyVo = callingNotifyVo;
                        }
                        Message msg = new Message();
                        msg.what = 3;
                        callingRequestHandler.handleMessage(msg);
                    }
                }
            };

            // Layout sizes are applied once, together with building the poll task.
            setLayoutParams();

            //启动定时器
            handleAnychatConnectTimer.schedule(handleAnychatConnectTask, 500, 500);

            Log.i(TAG, "handleAnychatConnectTask build");

            // A missing initiator version is stored as 0.
            otherAppVersion = notifyVo.getInitiatorAppVersion() != null ? notifyVo.getInitiatorAppVersion() : 0;
        }

        //开启Calling心跳包
        startCallingHeartbeat(this.notifyVo.getCallingReqId());
    }
    @Override
    protected void onDestroy() {
        // Removes the pending no-answer refusal and any queued auto-agree message 4 so neither
        // fires after the screen is gone.
        if (null != noOneAgreeHandler) {
            noOneAgreeHandler.removeCallbacks(noOneAgreeRunnable);
            noOneAgreeHandler = null;
        }
        callingRequestHandler.removeMessages(4);

        // Unregisters only if the application still points at this screen, so a newer screen's
        // registration survives.
        if (this == padbotApp.getHandleCallingHandleInterface()) {
            padbotApp.setHandleCallingHandleInterface(null);
        }

        if (this == padbotApp.getHandleInvalidLoginInterface()) {
            padbotApp.setHandleInvalidLoginInterface(null);
        }
        if (handleAnychatConnectTask != null) {
            handleAnychatConnectTask.cancel();
        }
        if (handleAnychatConnectTimer != null) {
            handleAnychatConnectTimer.cancel();
        }

        if (cartoonTask != null) {
            cartoonTask.cancel();
        }
        if (cartoonTimer != null) {
            cartoonTimer.cancel();
        }
        // Cancelling the heartbeat timer ends every task scheduled on it; it is nulled so
        // startCallingHeartbeat would build a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (logoImageView != null) {
            logoImageView.recycleResource();
        }
        // Stops ringing on every path that destroys the screen.
        Intent soundIntent = new Intent(PHCallingReceiveActivity.this, MediaSoundService.class);
        stopService(soundIntent);
        super.onDestroy();
    }

    /**
     * Makes the refusal call synchronously, so it must be called off the main thread. On code
     * 10000 it locks the screen again through LockService and finishes; otherwise it reports code
     * 5. This matches RefuseCallingRequestAsyncTask's post-execute step.
     */
    public void refuseCallingRequest() {
        CallingRequestService callingRequestService = CallingRequestService.getInstance();
        CallingRequestVoResult callingRequestVoResult = callingRequestService.refuseCallingRequestToServer(currentUsername, notifyVo.getCallingReqId());
        if (callingRequestVoResult == null || callingRequestVoResult.getMessageCode() != 10000) {
            Message msg = new Message();
            msg.what = 5;
            callingRequestHandler.handleMessage(msg);
            return;
        }

        LockService lockService = LockService.getInstance();
        lockService.lockedScreen(DataContainer.getDataContainer().getLocalClassName(), DataContainer.getDataContainer().getmPowerManager(), DataContainer.getDataContainer().getmKeyguardManager());
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new task and timer are built on each start because onStop cancels both and a cancelled
        // java.util.Timer cannot be scheduled again. Each tick posts count through sendMessage, so
        // the image changes run on the main thread.
        cartoonTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = count;
                cartoonHandler.sendMessage(message);
            }
        };

        cartoonTimer = new Timer();
        cartoonTimer.scheduleAtFixedRate(cartoonTask, 1000, 1000);

        // Auto-agree is queued 2 s after start only when the caller's version is at least 20000
        // and the caller's user record exists and is authorised. An older or missing version shows
        // an update toast and refuses the call. Because onStart runs again after every stop,
        // message 4 can be queued more than once; buttonClickCount keeps the agree task to a
        // single run.
        UserVo userVo = DataContainer.getDataContainer().getUserVoByUserName(notifyVo.getInitiator());
        if (judgeIsAfterVersion20000()) {
            if (userVo != null && userVo.getIsAuth()) {
                callingRequestHandler.sendEmptyMessageDelayed(4, 2000);
            }
        } else {
            ToastUtils.show(PHCallingReceiveActivity.this, "" + getResources().getString(R.string.calling_message_the_padBot_app_of_the_other_side_need_to_update_version));
            new RefuseCallingRequestAsyncTask().executeTask();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so the application routes calling-status messages for the
        // foreground screen here.
        padbotApp.setHandleCallingHandleInterface(this);
        PadBotWearService.getInstance(this).setIHandleWearMessageInterface(this);
        Intent intent = getIntent();
        // Reloading from the intent replaces any copy the poll task stored from the server.
        notifyVo = (CallingNotifyVo) intent.getParcelableExtra("callingRequest");

        // A null or empty nickname falls back to the initiator's username.
        if (notifyVo.getInitiatorNickname() != null && !"".equals(notifyVo.getInitiatorNickname())) {
            nicknameLabel.setText(notifyVo.getInitiatorNickname());
        } else {
            nicknameLabel.setText(notifyVo.getInitiator());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.phcalling_recevie, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back or Home refuses the request when one is known and otherwise shows the network
        // error; the event is still passed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (notifyVo != null) {
                new RefuseCallingRequestAsyncTask().executeTask();
            } else {
                Message msg = new Message();
                msg.what = 5;
                callingRequestHandler.handleMessage(msg);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleCallingHandle(String callingRequestId, String messageType){

        if(StringUtils.isNotEmpty(callingRequestId)){
            Log.i("CallingReceive","callingrequest id is "+callingRequestId);
            if(notifyVo != null){
                if(callingRequestId.equals(notifyVo.getCallingReqId())){
                    Log.i("CallingReceive","callingrequest is equal");
                }else{
                    Log.i("CallingReceive","id is "+ notifyVo.getCallingReqId());
                }
            }else{
                Log.i("CallingReceive","callingrequest is null");
            }
        }else{
            Log.i("CallingReceive","callingrequest id is null");
        }

        if(StringUtils.isNotEmpty(callingRequestId) && notifyVo != null && callingRequestId.equals(notifyVo.getCallingReqId())){

            if("4".equals(messageType)){
                handleAnychatConnectTimer.cancel();

                if(cartoonTimer != null){
                    cartoonTask.cancel();
                }

                if(cartoonTask != null){
                    cartoonTimer.cancel();
                }

                String initiatorNickname = getResources().getString(R.string.calling_calling_message_other);
                if(notifyVo != null){
                    // An empty nickname falls back to the initiator's username in the cancellation
                    // toast.
                    if(!("".equals(notifyVo.getInitiatorNickname()))){
                        initiatorNickname = notifyVo.getInitiatorNickname();
                    }else{
                        initiatorNickname = notifyVo.getInitiator();
                    }
                }

                Intent soundIntent = new Intent(PHCallingReceiveActivity.this, MediaSoundService.class);
                stopService(soundIntent);
                ToastUtils.show(PHCallingReceiveActivity.this, initiatorNickname + " " + getResources().getString(R.string.calling_calling_message_cancellation_request));
                finish();
            }
        }else{
            if("4".equals(messageType)){
                handleAnychatConnectTimer.cancel();
                if(cartoonTimer != null){
                    cartoonTask.cancel();
                }

                if(cartoonTask != null){
                    cartoonTimer.cancel();
                }

                String initiatorNickname = getResources().getString(R.string.calling_calling_message_other);
                if(notifyVo != null){
                    if(!("".equals(notifyVo.getInitiatorNickname()))){
                        initiatorNickname = notifyVo.getInitiatorNickname();
                    }else{
                        initiatorNickname = notifyVo.getInitiator();
                    }
                }
                Intent soundIntent = new Intent(PHCallingReceiveActivity.this, MediaSoundService.class);
                stopService(soundIntent);
                ToastUtils.show(PHCallingReceiveActivity.this, initiatorNickname + " " + getResources().getString(R.string.calling_calling_message_cancellation_request));
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        // The animation is stopped while the screen is not visible; onStart rebuilds it.
        if (cartoonTask != null) {
            cartoonTask.cancel();
        }
        if (cartoonTimer != null) {
            cartoonTimer.cancel();
        }
        super.onStop();
    }

    /**
     * Fixed sizes, margins and font sizes are passed to the PHActivity layout helpers for each
     * view.
     */
    private void setLayoutParams() {
        setupLinearLayoutParams(R.id.receive_content, 1060, 0);
        setupLinearLayoutParams(R.id.receive_bottom_panel, 220, 0);

        setupLinearLayoutParams(R.id.refuse_button, 100, 280);

        setupLinearLayoutParams(R.id.receive_end_call_button, 100, 280);
        setupLinearLayoutParams(R.id.agree_button, 100, 280);
        setupLinearLayoutMargin(R.id.refuse_button, 0, 0, 15, 70);
        setupLinearLayoutMargin(R.id.agree_button, 15, 0, 0, 70);

        setupFrameLayoutParams(R.id.recevie_logo_image_view, 256, 256);
        setupFrameLayoutParams(R.id.recevie_cartoon_fist_image_view, 292, 292);
        setupFrameLayoutParams(R.id.recevie_cartoon_second_image_view, 334, 334);
        setupFrameLayoutParams(R.id.recevie_cartoon_third_image_view, 380, 380);

        setupTextViewFontSize(R.id.nickname_Label, 16);
        setupTextViewFontSize(R.id.message_Label, 16);
        setupButtonFontSize(R.id.refuse_button, 16);
        setupButtonFontSize(R.id.agree_button, 16);
        setupButtonFontSize(R.id.receive_end_call_button, 16);
    }

    /**
     * A missing request or version counts as too old. For example, 19999 returns false and 20000
     * returns true.
     */
    private boolean judgeIsAfterVersion20000() {
        if (notifyVo == null || notifyVo.getInitiatorAppVersion() == null) {
            return false;
        }
        if (notifyVo.getInitiatorAppVersion() >= 20000) {
            return true;
        }
        return false;
    }

    private TimerTask cartoonTask;
    private Timer cartoonTimer;
    private Handler cartoonHandler;

    private int count;

    private PermissionHelper permissionHelper;

    /**
     * The permissions requested on API 23 and above before the video screen opens.
     */
    private static final String[] MULTI_PERMISSIONS = {android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 10 also leads to the video screen.
        if (requestCode == 10) {
            goCallingIcelinkActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        goCallingIcelinkActivity();
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        goCallingIcelinkActivity();
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        goCallingIcelinkActivity();
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {

    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
        String permissionText = "";
        // Builds the explanation text from the permissions that were finally refused. A single
        // permission is matched by name, two permissions list camera then audio, and any other
        // count shows no dialog. Cancelling the dialog refuses the call through alertCancel.
        if (null == permissionName) {
            return;
        } else if (permissionName.length == 1) {
            if (permissionName[0].equals(android.Manifest.permission.RECORD_AUDIO)) {
                permissionText = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_record_audio);
                getAlertDialog(permissionHelper, permissionText);
            } else if (permissionName[0].equals(android.Manifest.permission.CAMERA)) {
                permissionText = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_camera);
                getAlertDialog(permissionHelper, permissionText);
            }
        } else if (permissionName.length == 2) {
            permissionText = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_camera) + "\n" + getString(R.string.permission_name_record_audio);
            getAlertDialog(permissionHelper, permissionText);
        }
    }

    /**
     * 打开视频页面
     */
    public void goCallingIcelinkActivity() {
        // The no-answer runnable is removed first so it cannot refuse the request after the call
        // is handed to the video screen.
        if (null != noOneAgreeHandler) {
            noOneAgreeHandler.removeCallbacks(noOneAgreeRunnable);
            noOneAgreeHandler = null;
        }
        Intent intent = new Intent();
        intent.setClass(PHCallingReceiveActivity.this, PHCallingIcelinkActivity.class);
        Bundle bundle = new Bundle();
        // The video screen receives the possibly server-refreshed request plus both user ids under
        // the keys it reads.
        bundle.putParcelable("callingRequest", notifyVo);
        bundle.putInt("currentUserId", _currentUserId);
        bundle.putInt("dwUserId", _dwUserId);
        intent.putExtras(bundle);
        PHCallingReceiveActivity.this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onNoPermissionNeeded() {
    }

    @Override
    public void alertCancel() {
        // Dismissing the permission dialog refuses the call.
        new RefuseCallingRequestAsyncTask().executeTask();
    }

    /**
     * Refuses the request off the main thread. On code 10000 it locks the screen again and
     * finishes; on any other code or a null result it reports code 5 and the screen stays open.
     */
    private class RefuseCallingRequestAsyncTask extends BaseAsyncTask<Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The heartbeat stops before the refusal is sent so the server gets no further
            // keep-alives for this request.
            stopCallingHeartbeat();
        }

        @Override
        protected BaseResult doInBackground(Void... unuseds) {
            return CallingRequestService.getInstance().refuseCallingRequestToServer(currentUsername, notifyVo.getCallingReqId());
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            // Passes this activity and true to the base task's post-execute handling, which is
            // expected to lead to handlePostExecute.
            super.onPostExecute(result, PHCallingReceiveActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            CallingRequestVoResult callingRequestVoResult = (CallingRequestVoResult) result;
            if (callingRequestVoResult == null || callingRequestVoResult.getMessageCode() != 10000) {
                Message msg = new Message();
                msg.what = 5;
                callingRequestHandler.handleMessage(msg);
                return;
            }

            LockService lockService = LockService.getInstance();
            lockService.lockedScreen(DataContainer.getDataContainer().getLocalClassName(), DataContainer.getDataContainer().getmPowerManager(), DataContainer.getDataContainer().getmKeyguardManager());
            finish();
        }
    }

    @Override
    public void finish() {
        // Every finish path stops the heartbeat and clears the static instance if it still refers
        // to this screen.
        stopCallingHeartbeat();
        if (instance == this) instance = null;
        super.finish();
    }

    /**
     * 开启Calling心跳包
     */
    public void startCallingHeartbeat(final String callingRequestId) {
        // A previous heartbeat task is cancelled so only one runs per screen; the timer itself is
        // reused.
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }

        callingHeartbeatTask = new TimerTask() {
            public void run() {
                CallingRequestService callingRequestService = CallingRequestService.getInstance();
                callingRequestService.updateCallingHeartbeartTime(currentUsername, callingRequestId);
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        // Runs immediately, then every 20000 ms: beats at 0 s, 20 s, 40 s and so on.
        timer.schedule(callingHeartbeatTask, 0, 20000L);
    }

    /**
     * 停止Calling心跳
     */
    public void stopCallingHeartbeat() {
        // Cancels only the task; the timer thread stays until onDestroy cancels it.
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }
    }

    /**
     * Invalidates the request on the server. On code 10000 it finishes; otherwise it reports code
     * 5.
     */
    private class EndCallingRequestAsyncTask extends BaseAsyncTask<Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stopCallingHeartbeat();
        }

        @Override
        protected BaseResult doInBackground(Void... unuseds) {
            // Uses the request's receiver field as the user, not currentUsername.
            return CallingRequestService.getInstance().invalidCallingRequestToServer(notifyVo.getReceiver(), notifyVo.getCallingReqId());
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHCallingReceiveActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            CallingRequestVoResult callingRequestVoResult = (CallingRequestVoResult) result;
            if (callingRequestVoResult == null || callingRequestVoResult.getMessageCode() != 10000) {
                Message msg = new Message();
                msg.what = 5;
                callingRequestHandler.handleMessage(msg);
                return;
            }

            finish();
        }
    }

    private class AgreeCallingRequestAsyncTask extends BaseAsyncTask<Void> {
        @Override
        protected BaseResult doInBackground(Void... unuseds) {
            // Negotiates the network level sent to the server. The result is "h" only when local
            // is "h" and the caller is "h" or "m", and "m" only when both are "m"; every other
            // combination gives "l". For example, local "m" with caller "h" gives "l".
            ReachabilityService reachabilityService = ReachabilityService.getInstance();
            String localNetworkState = reachabilityService.getNetworkState(getBaseContext());

            String networkState;
            if ("h".equals(localNetworkState) &&
                    ("h".equals(notifyVo.getNetworkState()) || "m".equals(notifyVo.getNetworkState()))) {
                networkState = "h";
            } else if ("m".equals(localNetworkState) &&
                    ("m".equals(notifyVo.getNetworkState()))) {
                networkState = "m";
            } else {
                networkState = "l";
            }
            String appType = PadBotPhoneConstants.APP_TYPE;
            String appVersion = PadBotPhoneConstants.APP_VERSION;
            // The agree call also carries the device model, whether a robot is connected and this
            // app's version.
            return CallingRequestService.getInstance().agreeCallingRequestToServer(currentUsername, notifyVo.getCallingReqId(),
                    networkState, android.os.Build.MODEL, isRobotConnect, appVersion);
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHCallingReceiveActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            CallingRequestVoResult callingRequestVoResult = (CallingRequestVoResult) result;
            if (callingRequestVoResult == null || callingRequestVoResult.getMessageCode() != 10000) {
                Message msg = new Message();
                msg.what = 5;
                callingRequestHandler.handleMessage(msg);
                return;
            }
            // Code 2 is queued on the handler's looper, and the flag is then set so the next poll
            // tick fetches the request.
            Message msg = new Message();
            msg.what = 2;
            callingRequestHandler.sendMessage(msg);
            isAgreeConnect = true;
        }
    }

    @Override
    public void onMessageReceived(String message) {
        // Handles wear-device replies: "YES" follows the agree-button path and "NO" follows the
        // refuse path; any other text is only logged.
        Log.i("PadBotWear_QYC", "进入PHCallingReceiveActivity的onMessageReceived方法，接收到的数据为：" + message);
        if ("YES".equals(message)) {
            Log.i("PadBotWear_QYC", "YES");
            // The panel swap is posted to the UI thread because the wear message may arrive on
            // another thread.
            PHCallingReceiveActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    agreeButton.setEnabled(false);
                    refuseOrAgreeCallLinearLayout.setVisibility(View.GONE);
                    endCallLinearLayout.setVisibility(View.VISIBLE);
                }
            });

            // The agree task starts only when the tap is not a rapid repeat, the username and
            // request are present, and no agree has started yet.
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }

            if (StringUtils.isEmpty(currentUsername) || notifyVo == null) {
                return;
            }
            if (buttonClickCount == 0) {
                buttonClickCount++;
                new AgreeCallingRequestAsyncTask().executeTask();
            }
        } else if ("NO".equals(message)) {
            Log.i("PadBotWear_QYC", "YES");

            //----- 结束声音发送 \------
            Intent soundIntent = new Intent(PHCallingReceiveActivity.this, MediaSoundService.class);
            stopService(soundIntent);
            //-----手机响铃声结束-----

            //----停止卡通动画-----
            if (cartoonTimer != null) {
                cartoonTask.cancel();
            }
            if (cartoonTask != null) {
                cartoonTimer.cancel();
            }

            new RefuseCallingRequestAsyncTask().executeTask();
        } else {
            Log.i("PadBotWear_QYC", "yes no");

        }
    }

    @Override
    public void handleInvalidLogin() {
        // Invalidates the pending request on the server before the base class handles the invalid
        // login, and only when the username, request and its id are all present.
        if(StringUtils.isNotEmpty(currentUsername) && notifyVo != null && StringUtils.isNotEmpty(notifyVo.getCallingReqId())){
            CallingRequestService.getInstance().invalidCallingRequestWithInvalidLogin(currentUsername, notifyVo.getCallingReqId());
        }
        super.handleInvalidLogin();
    }
}

/*
 * Runs the caller side of a video call. It shows the callee's portrait and a ringing animation,
 * asks the server to create a calling request, and then waits until the callee answers, refuses or
 * cancels, or until 60 seconds pass. A created request is kept in notifyVo and kept alive by a
 * 20-second heartbeat. Status changes arrive through handleCallingHandle; once the callee agrees,
 * a 500 ms poll fetches the server's copy of the request, sets the Agora remote user and channel,
 * and hands off to a main-thread handler. That handler checks camera and microphone permissions,
 * and goVideoActivity then logs in to Agora RTM and opens PHAgoraVideoActivity.
 */
package cn.zenrerio.padbotphone.calling.agora;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrerio.padbotlib.androidservice.MediaSoundService;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.CallingNotifyVoResult;
import cn.zenrerio.padbotlib.domain.CallingRequestVo;
import cn.zenrerio.padbotlib.domain.CallingRequestVoResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.kprogresshud.KProgressHUD;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.ReachabilityService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.service.call.agora.RtcCallManager;
import cn.zenrerio.padbotlib.util.LogUtil;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.service.ImageDownloadService;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import webrtc.App;

/**
 * Registers itself with the application for invalid-login callbacks in onCreate and for
 * call-status callbacks in onResume. It also receives the PermissionHelper callbacks that lead to
 * the video screen.
 */
public class PHAgoraSendActivity extends PHActivity implements PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, OnPermissionCallback {

    private final static String TAG = "callingSend";
    private HeadPortraitImageView logoImageView;
    private TextView nicknameLabel;
    private TextView messageLabel;
    private Button endCallButton;
    private KProgressHUD kProgressHUD;
    private App app;
    /**
     * Step counter for the ringing animation. Each animation message increments it, and the next
     * timer tick sends its current value; the value mod 4 picks one of four frames.
     */
    private int count;
    // 正在呼叫的辅助draw
    private TimerTask cartoonTask;

    /**
     * Timer for the calling heartbeat. It is created on the first startCallingHeartbeat and
     * cancelled in onDestroy, while stopCallingHeartbeat cancels only the task.
     */
    private Timer timer;

    private ImageView cartoonFirstImageView;
    private ImageView cartoonSecondImageView;
    private ImageView cartoonThirdImageView;
    /**
     * Main-thread handler for call-flow messages: 1 is the no-answer timeout, 2 means the callee
     * agreed, and 3 opens the video screen.
     */
    private Handler callingRequestHandler;
    private Handler cartoonHandler;
    /**
     * Holds the 60-second no-answer runnable so onDestroy can remove it.
     */
    private Handler noOneAgreeHandler;
    private TimerTask callingHeartbeatTask;
    private Runnable noOneAgreeRunnable;
    //正在呼叫动画的定时器
    private final Timer cartoonTimer = new Timer();
    //自定义轮询，检测呼叫状态
    private Timer handleAnychatConnectTimer;
    //呼叫状态检测task
    private TimerTask handleAnychatConnectTask;
    //本端用户名
    private String currentUsername;
    //本端用户昵称
    private String currentNickname;
    //本端用户所在区域
    private String currentUserArea;
    //对端用户名
    private String friendUsername;
    //对端用户昵称
    private String friendNickname;
    //对端用户所在区域
    private String friendUserArea;
    //呼叫通知vo
    private CallingNotifyVo notifyVo;
    //呼叫时选择的呼叫工具
    private String callingTool = "0";
    /**
     * 是否收到对端用户已接听的消息
     */
    private boolean isAgreeConnect = false;
    /**
     * Video server area derived in SendCallingAsyncTask from both users' areas and sent with the
     * request.
     */
    private String anychatServerArea;
    /**
     * Read from UserService just before the request is sent, and sent along with it.
     */
    private boolean isSingleCalling = false;
    //对方App版本号
    private int otherAppVersion = 0;

    /**
     * Camera and microphone, requested together on Android 6.0 (API 23) and later before the video
     * screen opens.
     */
    private static final String[] MULTI_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    /**
     * Read only when building the extras for the video activity, as currentUserId and dwUserId.
     */
    public int _currentUserId;
    public int _dwUserId;
    /**
     * 权限请求管理工具助手
     */
    private PermissionHelper permissionHelper;

    /**
     * Ends a request that the server has already created, using its id. It stops the heartbeat on
     * the UI thread, cancels the animation and poll timers, and asks the server to invalidate the
     * request in notifyVo. It then stops the ringtone and closes the screen 1.5 s later,
     * dismissing the closing HUD if one was shown. notifyVo must be non-null, because
     * doInBackground reads its initiator and id.
     */
    private class EndCallingRequestAsyncTask extends BaseAsyncTask<Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the background work, so no further heartbeat is sent
            // for a request that is being ended.
            PHAgoraSendActivity.this.stopCallingHeartbeat();
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            Log.d("CallingSend", "EndCallingRequestAsyncTask execute now");

            //取消几个倒计时服务
            if (cartoonTask != null) {
                cartoonTask.cancel();
            }
            if (cartoonTimer != null) {
                cartoonTimer.cancel();
            }
            if (handleAnychatConnectTask != null) {
                handleAnychatConnectTask.cancel();
            }
            if (handleAnychatConnectTimer != null) {
                handleAnychatConnectTimer.cancel();
            }

            // The initiator (this user) and the request id in notifyVo identify which request the
            // server invalidates.
            return CallingRequestService.getInstance().invalidCallingRequestToServer(notifyVo.getInitiator(), notifyVo.getCallingReqId());
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            super.onPostExecute(baseResult, PHAgoraSendActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult baseResult) {

            Intent intent = new Intent(PHAgoraSendActivity.this, MediaSoundService.class);
            stopService(intent);

            //延时取消kProgressHUD，关闭activity
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                    PHAgoraSendActivity.this.finish();
                }
            }, 1500);
        }
    }

    /**
     * Same cleanup as EndCallingRequestAsyncTask, but used while no request id is known yet. It
     * asks the server to invalidate the request between the two usernames instead.
     */
    private class InvalidCallingRequestAsyncTask extends BaseAsyncTask<Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            PHAgoraSendActivity.this.stopCallingHeartbeat();
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            Log.d("CallingSend", "EndCallingRequestAsyncTask execute now");

            //取消几个倒计时服务
            if (cartoonTask != null) {
                cartoonTask.cancel();
            }
            if (cartoonTimer != null) {
                cartoonTimer.cancel();
            }
            if (handleAnychatConnectTask != null) {
                handleAnychatConnectTask.cancel();
            }
            if (handleAnychatConnectTimer != null) {
                handleAnychatConnectTimer.cancel();
            }

            return CallingRequestService.getInstance().invalidCallingRequestForUsernameToServer(currentUsername, friendUsername);
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            super.onPostExecute(baseResult, PHAgoraSendActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult baseResult) {

            Intent intent = new Intent(PHAgoraSendActivity.this, MediaSoundService.class);
            stopService(intent);
            //延时取消kProgressHUD，关闭activity
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                    PHAgoraSendActivity.this.finish();
                }
            }, 1500);
        }
    }

    /**
     * Creates the calling request on the server in the background and branches on the returned
     * message code. 10000 starts the wait for an answer, 50000 shows the busy notice, and any
     * other code reports a network error and closes the screen.
     */
    private class SendCallingAsyncTask extends BaseAsyncTask<Void> {
        @Override
        protected BaseResult doInBackground(Void... params) {

            String networkStrength = ReachabilityService.getInstance().getNetworkState(getBaseContext());
            RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
            boolean batteryAlert = false;
            // The battery flag is true only when a current robot with a non-empty name is present.
            if (robotVo != null && StringUtils.isNotEmpty(robotVo.getRobotName())) {
                batteryAlert = true;
            }
            String appType = PadBotPhoneConstants.APP_TYPE;
            String appVersion = PadBotPhoneConstants.APP_VERSION;

            // Both derived values are stored in fields as well as being sent with the request.
            anychatServerArea = IcelinkService.getInstance().buildVideoServerAreaWithCurrentUserArea(currentUserArea, friendUserArea);
            isSingleCalling = UserService.getInstance().getSingleCalling(PHAgoraSendActivity.this);

            // Build.MODEL is this phone's model string, sent as the remote device type.
            String remoteDeviceType = Build.MODEL;

            return CallingRequestService.getInstance().sendCallingRequestToServer(currentUsername, friendUsername, networkStrength, remoteDeviceType, batteryAlert, anychatServerArea, appVersion, isSingleCalling, callingTool);
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            super.onPostExecute(baseResult, PHAgoraSendActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult baseResult) {
            // A null result fails both code checks and falls to the network-error branch.
            CallingRequestVoResult callingRequestVoResult = (CallingRequestVoResult) baseResult;
            if (callingRequestVoResult != null && callingRequestVoResult.getMessageCode() == 10000) {
                //本次服务器活动请求成功，正常请求
                CallingRequestVo callingRequestVo = callingRequestVoResult.getCallingRequestVo();
                //保存当前Agora RTC Token信息，供后续Activity直接使用
                RtcCallManager.getInstance().rtcConfig().setRtcToken(callingRequestVo.getRtcToken());
                // The receiver's version from this response feeds judgeIsAfterVersion10311. The
                // 20000 check later reads the version from the server's copy fetched by the poll.
                otherAppVersion = callingRequestVo.getReceiverAppVersion();
                // From here on, a non-null notifyVo tells the rest of the class that a server
                // request exists. It makes hang-ups use EndCallingRequestAsyncTask instead of
                // InvalidCallingRequestAsyncTask, and lets the 60-second timeout end the call.
                notifyVo = new CallingNotifyVo();
                notifyVo.setCallingReqId(callingRequestVo.getCallingReqId());
                notifyVo.setInitiator(currentUsername);
                notifyVo.setInitiatorNickname(currentNickname);
                notifyVo.setReceiver(friendUsername);
                notifyVo.setReceiverNickname(friendNickname);
                // The first heartbeat goes out at once and then every 20 s for this request id,
                // until stopCallingHeartbeat or finish.
                startCallingHeartbeat(callingRequestVo.getCallingReqId());
            } else if (callingRequestVoResult != null && callingRequestVoResult.getMessageCode() == 50000) {
                //对方正忙
                Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        isBusyNow();
                    }
                };
                // The busy notice appears after 500 ms, through a new handler bound to the thread
                // that runs this result handler.
                handler.postDelayed(r, 500);
            } else {
                //此处对方离线等不做分类，直接提示网络错误无法发起视频通话
                ToastUtils.show(getApplicationContext(), R.string.common_message_network_error);
                PHAgoraSendActivity.this.finish();
            }
        }

        /**
         * Handles a missing result the same way as the error branch: a network-error toast, then
         * the screen closes.
         */
        @Override
        public void handleNullResult() {
            ToastUtils.show(PHAgoraSendActivity.this, R.string.common_message_network_error);
            PHAgoraSendActivity.this.finish();
        }
    }


    /**
     * Sets up the caller screen and starts its timed work in this order: the 60-second no-answer
     * timeout, the 500 ms poll for the callee's agreement, the one-second ring animation, and
     * finally the server request. requestWindowFeature comes before setContentView, as Android
     * requires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Keeps the screen on while the call is being set up.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calling_send);
        permissionHelper = PermissionHelper.getInstance(this);

        // Only the invalid-login callback is registered here; the call-status callback is
        // registered in onResume.
        padbotApp.setHandleInvalidLoginInterface(this);

        //获取当前用户
        UserVo currentUser = DataContainer.getDataContainer().getCurrentUserVo();
        //获取当前用户用户名、昵称
        currentUsername = currentUser.getUsername();
        // An empty nickname falls back to the username, so the request carries a display name.
        if (StringUtils.isNotEmpty(currentUser.getNickname())) {
            currentNickname = currentUser.getNickname();
        } else {
            currentNickname = currentUsername;
        }


        //接收对方用户信息
        Bundle extras = getIntent().getExtras();
        // The launching intent supplies friendUsername, friendNickname, both areas and
        // callingTool. If callingTool is missing, getString returns null and replaces the default
        // "0".
        friendUsername = extras.getString("friendUsername");
        friendNickname = extras.getString("friendNickname");
        currentUserArea = extras.getString("currentUserArea");
        friendUserArea = extras.getString("otherUserArea");
        callingTool = extras.getString("callingTool");

        if (StringUtils.isEmpty(friendNickname)) {
            friendNickname = friendUsername;
        }

        //启动MediaSoundService服务,播放开始呼叫铃声，增加属性作为标识
        Intent intent = new Intent(PHAgoraSendActivity.this, MediaSoundService.class);
        intent.putExtra("isSendCalling", true);
        startService(intent);

        // Created on the main thread in onCreate, so messages that timer threads send to it are
        // handled on the main thread.
        callingRequestHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    //长时间没有应答，提醒忙线，挂断
                    //(由notifyVo作为判断,避免在拨出端挂断后还会提示“无应答”)
                    if (notifyVo != null) {
                        ToastUtils.show(PHAgoraSendActivity.this, getResources().getString(R.string.calling_calling_message_unable_to_respond) + "");
                        new EndCallingRequestAsyncTask().executeTask();
                    }
                } else if (msg.what == 2) {
                    //主动呼叫建立连接提示
                    messageLabel.setText(R.string.calling_callingsend_label_video_connection_establishing);
                    // Hiding the hang-up button once the callee agrees means the user can no
                    // longer cancel while the video connection is being set up.
                    endCallButton.setVisibility(View.GONE);
                } else if (msg.what == 3) {
                    //跳转视频界面
                    Intent intent = new Intent(PHAgoraSendActivity.this, MediaSoundService.class);
                    stopService(intent);
                    if (cartoonTimer != null) {
                        cartoonTask.cancel();
                    }
                    if (cartoonTask != null) {
                        cartoonTimer.cancel();
                    }
                    //判断是否具有相应的权限
                    Log.i(TAG, "正在打开视频界面");
                    // On Android 6.0 and later, the permission helper answers through the
                    // OnPermissionCallback methods below; granted, declined and pre-granted all
                    // lead to goVideoActivity. Older versions grant permissions at install time,
                    // so the jump is direct.
                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
                        permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
                    }else{
                        goVideoActivity();
                    }
                }
            }
        };
        //正在呼叫提示
        cartoonHandler = new Handler() {
            public void handleMessage(Message msg) {

                // The frames cycle with count. For example, count 5 gives 5 % 4 = 1 and shows the
                // first two rings; count 7 hides all three, and count 8 starts again with one.
                if (msg.what % 4 == 0) {
                    //0 -- 第一个
                    cartoonFirstImageView.setVisibility(View.VISIBLE);
                    cartoonSecondImageView.setVisibility(View.INVISIBLE);
                    cartoonThirdImageView.setVisibility(View.INVISIBLE);
                } else if (msg.what % 4 == 1) {
                    //1 -- 前两个
                    cartoonFirstImageView.setVisibility(View.VISIBLE);
                    cartoonSecondImageView.setVisibility(View.VISIBLE);
                    cartoonThirdImageView.setVisibility(View.INVISIBLE);
                } else if (msg.what % 4 == 2) {
                    //2 -- 所有的
                    cartoonFirstImageView.setVisibility(View.VISIBLE);
                    cartoonSecondImageView.setVisibility(View.VISIBLE);
                    cartoonThirdImageView.setVisibility(View.VISIBLE);
                } else if (msg.what % 4 == 3) {
                    // 3 -- 所有的都不可见
                    cartoonFirstImageView.setVisibility(View.INVISIBLE);
                    cartoonSecondImageView.setVisibility(View.INVISIBLE);
                    cartoonThirdImageView.setVisibility(View.INVISIBLE);
                }
                // Incremented on the main thread; the timer task reads it for the next message.
                PHAgoraSendActivity.this.count++;
            }
        };

        cartoonFirstImageView = (ImageView) findViewById(R.id.send_cartoon_fist_image_view);
        cartoonSecondImageView = (ImageView) findViewById(R.id.send_cartoon_second_image_view);
        cartoonThirdImageView = (ImageView) findViewById(R.id.send_cartoon_third_image_view);

        logoImageView = (HeadPortraitImageView) findViewById(R.id.send_logo_image_view);
        nicknameLabel = (TextView) findViewById(R.id.nickname_Label);
        messageLabel = (TextView) findViewById(R.id.message_Label);
        messageLabel.setText(R.string.calling_callingsend_label_video_chat_connecting);

        endCallButton = (Button) findViewById(R.id.send_end_call_button);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        endCallButton.setText(R.string.calling_callingsend_button_end);
        endCallButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //挂断呼叫,无论连接状态
                isAgreeConnect = false;
                // The poll timer is created later in onCreate, before any click can arrive, so it
                // is set when this runs.
                handleAnychatConnectTimer.cancel();

                kProgressHUD = KProgressHUD.create(PHAgoraSendActivity.this)
                        .setLabel(R.string.calling_message_closeing_call)
                        .setStyle(KProgressHUD.Style.SHOW_MESSAGE)
                        .show();

                Intent intent = new Intent(PHAgoraSendActivity.this, MediaSoundService.class);
                stopService(intent);

                try {
                    // Pauses the click handler for one second, with the HUD showing, before the
                    // cancel request goes out.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                //由notifyVo判断需要使用的请求更新方式
                if (notifyVo != null) {
                    //已拿到呼叫请求，取消该请求
                    new EndCallingRequestAsyncTask().executeTask();
                } else {
                    //呼叫请求还未建立，按用户名取消
                    new InvalidCallingRequestAsyncTask().executeTask();
                }
            }
        });

        //60秒以后如果仍然无人应答，则取消请求
        noOneAgreeHandler = new Handler();
        // The timeout only posts message 1. The handler then decides whether there is a request to
        // end, and onDestroy removes this runnable so it cannot fire after the screen closes.
        noOneAgreeRunnable = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                PHAgoraSendActivity.this.callingRequestHandler.sendMessage(msg);
            }
        };
        // 1000 * 60 = 60,000 ms.
        noOneAgreeHandler.postDelayed(noOneAgreeRunnable, 1000 * 60);

        //建立视频连接状态检测,拨出端使用
        if (handleAnychatConnectTimer != null) {
            handleAnychatConnectTimer.cancel();
        }
        handleAnychatConnectTimer = new Timer();

        if (handleAnychatConnectTask == null) {
            // Runs every 500 ms on the timer thread, but does nothing until status 2 sets
            // isAgreeConnect. While the request id or the server's copy is missing it returns and
            // retries on the next tick. On the first successful fetch it cancels its own timer, so
            // the hand-off happens once.
            handleAnychatConnectTask = new TimerTask() {
                @Override
                public void run() {
                    if (isAgreeConnect) {
                        //在对端同意接听后再进行视频连接
                        if (notifyVo == null) {
                            return;
                        }
                        CallingNotifyVoResult callingNotifyVoResult = CallingRequestService.getInstance().getCallingRequestFromServer(currentUsername, notifyVo.getCallingReqId());
                        if (callingNotifyVoResult == null || callingNotifyVoResult.getCallingNotifyVo() == null) {
                            return;
                        }
                        handleAnychatConnectTimer.cancel();
                        // The server's copy replaces the local notifyVo. It brings fields such as
                        // the receiver's app version, which the local copy never set.
                        notifyVo = callingNotifyVoResult.getCallingNotifyVo();
                        boolean isAfterVersion20000 = judgeIsAfterVersion20000();
                        Log.i("NotifyVo", "InitiatorRobotVersion is : " + notifyVo.getInitiatorRobotVersion());
                        //得到服务端的呼叫请求后再设置连接参数
                        RtcCallManager.getInstance().global().setRemoteUsername("inbot_" + notifyVo.getReceiver());
                        RtcCallManager.getInstance().global().setChannelName("inbot_" + notifyVo.getInitiator());
                        // A receiver app below version code 20000 gets a notice and the call is
                        // ended, instead of opening the video screen.
                        if (isAfterVersion20000) {
                            Message msg = new Message();
                            msg.what = 3;
                            PHAgoraSendActivity.this.callingRequestHandler.sendMessage(msg);
                        } else {
                            // This branch runs on the timer thread. Preparing a Looper lets the
                            // toast and the async task be created here, and loop then keeps this
                            // thread serving their messages.
                            Looper.prepare();
                            ToastUtils.show(PHAgoraSendActivity.this, getResources().getString(R.string.calling_message_the_padBot_app_of_the_other_side_need_to_update_version) + "");
                            new EndCallingRequestAsyncTask().executeTask();
                            Looper.loop();
                        }
                    }
                }
            };

            setLayoutParams();

            // The first check runs after 500 ms, then every 500 ms.
            handleAnychatConnectTimer.schedule(handleAnychatConnectTask, 500, 500);
            Log.i("callingSend", "handleAnychatConnectTask build");
        }

        //正在呼叫动画更新
        cartoonTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                //自定义消息值
                msg.what = count;
                PHAgoraSendActivity.this.cartoonHandler.sendMessage(msg);
            }
        };

        // The first frame appears after one second, then one per second.
        cartoonTimer.schedule(cartoonTask, 1000, 1000);

        // The request is sent last, once the timeout, poll and animation are running; its result
        // sets notifyVo.
        new SendCallingAsyncTask().executeTask();
    }

    /**
     * Unregisters only when the application still points at this activity, so a newer screen's
     * registration is not cleared. It cancels every timer, releases the portrait image, stops the
     * ringtone and removes the pending no-answer timeout.
     */
    @Override
    protected void onDestroy() {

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

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (logoImageView != null) {
            logoImageView.recycleResource();
        }

        Intent intent = new Intent(PHAgoraSendActivity.this, MediaSoundService.class);
        stopService(intent);

        noOneAgreeHandler.removeCallbacks(noOneAgreeRunnable);

        super.onDestroy();
    }

    /**
     * Looks up the friend's photo checksum in the cached friend list; it stays null when the list
     * or the entry is missing. The download service then loads the large portrait into the logo
     * view.
     */
    @Override
    protected void onStart() {
        super.onStart();

        String photoMd5 = null;
        String username = friendUsername;
        List<UserVo> uvList = DataContainer.getDataContainer().getFriendList();
        if (uvList != null) {
            for (UserVo temp : uvList) {
                // friendUsername must be non-null here, since equals is called on it.
                if (username.equals(temp.getUsername())) {
                    photoMd5 = temp.getPhotoMd5();
                    break;
                }
            }
        }

        ImageDownloadService.getInstance().downloadLargeImage(currentUsername, username, logoImageView, this, photoMd5);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume so status changes reach this screen; onDestroy clears it.
        padbotApp.setHandleCallingHandleInterface(this);
        nicknameLabel.setText(friendNickname);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 处理返回键、Home键，取消本次呼叫请求后关闭界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancels by request id once notifyVo exists, otherwise by the two usernames. The key is
        // still passed to super, so back also goes on to its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (notifyVo != null) {
                //请求服务端更新
                new EndCallingRequestAsyncTask().executeTask();
            } else {
                //呼叫请求还未建立，按用户名取消
                new InvalidCallingRequestAsyncTask().executeTask();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives call status changes for a request id. 2 means the callee agreed, 3 and 5 show a
     * refusal notice, 4 shows a cancellation notice, and other values are ignored. When the id
     * matches this call's request, refusal and cancellation show a toast and close at once. For
     * any other id the same text is shown in a HUD whose runnable calls finish.
     */
    @Override
    public void handleCallingHandle(String callingRequestId, String requestStatus) {
        //比较传入值与本端callingRequestId,判断其是否有关(老请求被替换的情况)
        if (StringUtils.isNotEmpty(callingRequestId) && notifyVo != null && callingRequestId.equals(notifyVo.getCallingReqId())) {
            if ("3".equals(requestStatus) || "5".equals(requestStatus)) {
                handleAnychatConnectTimer.cancel();
                stopService(new Intent(this, MediaSoundService.class));
                String otherNickname = getResources().getString(R.string.calling_calling_message_other);
                String notifyNickname = "";
                if (notifyVo != null) {
                    // An empty receiver nickname falls back to the receiver's username.
                    notifyNickname = "".equals(notifyVo.getReceiverNickname()) ? notifyVo.getReceiver() : notifyVo.getReceiverNickname();
                } else {
                    notifyNickname = otherNickname;
                }
                ToastUtils.show(this, notifyNickname + " " + getResources().getString(R.string.calling_calling_message_the_other_party_refused_your_request));
                finish();
            } else if ("2".equals(requestStatus)) {
                isAgreeConnect = true;
                Message msg = new Message();
                msg.what = 2;
                // handleMessage is called directly, not sent, so the label and button change at
                // once on the thread that delivered the status.
                callingRequestHandler.handleMessage(msg);
            } else if ("4".equals(requestStatus)) {
                handleAnychatConnectTimer.cancel();
                String otherNickname = getResources().getString(R.string.calling_calling_message_other);
                String notifyNickname = "";
                if (notifyVo != null) {
                    notifyNickname = "".equals(notifyVo.getReceiverNickname()) ? notifyVo.getReceiver() : notifyVo.getReceiverNickname();
                } else {
                    notifyNickname = otherNickname;
                }
                stopService(new Intent(this, MediaSoundService.class));
                ToastUtils.show(this, notifyNickname + " " + getResources().getString(R.string.calling_calling_message_cancellation_request));
                finish();
            }
        } else {
            if ("3".equals(requestStatus) || "5".equals(requestStatus)) {
                handleAnychatConnectTimer.cancel();
                stopService(new Intent(this, MediaSoundService.class));
                String otherNickname = getResources().getString(R.string.calling_calling_message_other);
                String notifyNickname = "";
                if (notifyVo != null) {
                    notifyNickname = "".equals(notifyVo.getReceiverNickname()) ? notifyVo.getReceiver() : notifyVo.getReceiverNickname();
                } else {
                    notifyNickname = otherNickname;
                }
                notifyNickname = notifyNickname + " " + getResources().getString(R.string.calling_calling_message_the_other_party_refused_your_request);
                KProgressHUD.create(this)
                        .setLabel(notifyNickname)
                        .setStyle(KProgressHUD.Style.SHOW_MESSAGE)
                        .show(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });

            } else if ("2".equals(requestStatus)) {
                isAgreeConnect = true;
                Message msg = new Message();
                msg.what = 2;
                callingRequestHandler.handleMessage(msg);
            } else if ("4".equals(requestStatus)) {
                handleAnychatConnectTimer.cancel();
                String otherNickname = getResources().getString(R.string.calling_calling_message_other);
                String notifyNickname = "";
                if (notifyVo != null) {
                    notifyNickname = "".equals(notifyVo.getReceiverNickname()) ? notifyVo.getReceiver() : notifyVo.getReceiverNickname();
                } else {
                    notifyNickname = otherNickname;
                }
                stopService(new Intent(this, MediaSoundService.class));

                notifyNickname = notifyNickname + " " + getResources().getString(R.string.calling_calling_message_cancellation_request);
                KProgressHUD.create(this)
                        .setLabel(notifyNickname)
                        .setStyle(KProgressHUD.Style.SHOW_MESSAGE)
                        .show(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
            }
        }
    }

    /**
     * Shows the busy text with the friend's nickname. The HUD's runnable cancels the animation and
     * poll timers, stops the ringtone and closes the screen, with no server call.
     */
    private void isBusyNow() {
        final String otherUsername = friendNickname;
        final Resources res = getResources();
        String busyStatusMessage = otherUsername + " " + res.getString(R.string.account_friendinfo_message_in_call);
        KProgressHUD.create(this)
                .setLabel(busyStatusMessage)
                .setStyle(KProgressHUD.Style.SHOW_MESSAGE)
                .show(new Runnable() {
                    @Override
                    public void run() {
                        if (cartoonTask != null) {
                            cartoonTask.cancel();
                        }
                        if (cartoonTimer != null) {
                            cartoonTimer.cancel();
                        }
                        if (handleAnychatConnectTask != null) {
                            handleAnychatConnectTask.cancel();
                        }
                        if (handleAnychatConnectTimer != null) {
                            handleAnychatConnectTimer.cancel();
                        }

                        Intent intent = new Intent(PHAgoraSendActivity.this, MediaSoundService.class);
                        stopService(intent);
                        PHAgoraSendActivity.this.finish();
                    }
                });
    }

    /**
     * 重新定义ui控件布局(动态设置大小相关的控件)
     */
    private void setLayoutParams() {
        // Each call passes a control id with two sizes, or with four margins, to inherited
        // helpers. The ring images grow from 292 to 334 to 380, each larger than the one before
        // and than the 256 logo.
        setupLinearLayoutParams(R.id.send_content, 1060, 0);
        setupLinearLayoutParams(R.id.send_bottom_panel, 220, 0);
        setupLinearLayoutParams(R.id.send_end_call_button, 100, 280);
        setupLinearLayoutMargin(R.id.send_end_call_button, 0, 0, 0, 70);
        setupFrameLayoutParams(R.id.send_logo_image_view, 256, 256);
        setupFrameLayoutParams(R.id.send_cartoon_fist_image_view, 292, 292);
        setupFrameLayoutParams(R.id.send_cartoon_second_image_view, 334, 334);
        setupFrameLayoutParams(R.id.send_cartoon_third_image_view, 380, 380);
        setupTextViewFontSize(R.id.nickname_Label, 16);
        setupTextViewFontSize(R.id.message_Label, 16);
        setupButtonFontSize(R.id.send_end_call_button, 16);
    }

    /**
     * 判断当前以及对方App是否大于Ver1.03.11
     */
    private boolean judgeIsAfterVersion10311() {
        // Builds a numeric code from this app's dotted version. It starts from "0" and appends
        // each part, putting a leading 0 before single-digit parts. For 1.3.11 that gives
        // "0"+"01"+"03"+"11" = "0010311", which parses to 10311. Both this code and the receiver's
        // otherAppVersion must reach 10311.
        int appVersionCode = 0;
        String appType = PadBotPhoneConstants.APP_TYPE;
        String appVersion = PadBotPhoneConstants.APP_VERSION;

        //补齐位数，拼接AppVersionCode(如：01.03.11——>10311，01.20.00——>12000)
        if (StringUtils.isNotEmpty(appVersion)) {
            String[] strings = appVersion.split("\\.");
            String appVersionCodeStr = "0";
            for (int i = 0; i < strings.length; i++) {
                if (strings[i].length() > 1) {
                    appVersionCodeStr = appVersionCodeStr + strings[i];
                } else {
                    appVersionCodeStr = appVersionCodeStr + "0" + strings[i];
                }
            }
            if (StringUtils.isNotEmpty(appVersionCodeStr)) {
                appVersionCode = Integer.valueOf(appVersionCodeStr);
            }
        }
        return (appVersionCode >= 10311 && otherAppVersion >= 10311);
    }

    /**
     * 判断对方App是否大于Ver2.00.00
     */
    private boolean judgeIsAfterVersion20000() {
        // The local notifyVo built after the send has no receiver version, so this is true only
        // after the poll has stored the server's copy. A missing version counts as too old.
        if (notifyVo != null && notifyVo.getReceiverAppVersion() != null) {
            return (notifyVo.getReceiverAppVersion() >= 20000);
        }
        return false;
    }

    /**
     * 从设置界面返回后进入视频界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 opens the video screen whatever the result code is.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //权限请求结果
            case 10:
                goVideoActivity();
                break;
        }
    }

    /**
     * 请求权限的回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to the permission helper, which reports back through the
        // OnPermissionCallback methods of this activity.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A granted and a declined permission both continue to the video screen.
     */
    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        goVideoActivity();
    }


    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        goVideoActivity();
    }

    @Override
    public void onNoPermissionNeeded() {

    }

    /**
     * 权限之前已经被授予时回调，直接进入视频界面
     *
     * @param permissionName
     */
    @Override
    public void onPermissionPreGranted(@NonNull String permissionName) {
        goVideoActivity();
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {

    }

    /**
     * 当权限被彻底拒绝的时候会回调这个方法，弹出缺少权限的提示框
     *
     * @param permissionName
     */
    @Override
    public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
        // Builds the missing-permission message. A single permission shows its one name, two
        // permissions show both names, and other lengths show nothing.
        if (permissionName == null) return;
        if (permissionName.length == 1) {
            if (permissionName[0].equals(Manifest.permission.RECORD_AUDIO)) {
                String message = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_record_audio);
                getAlertDialog(permissionHelper, message);
            } else if (permissionName[0].equals(Manifest.permission.CAMERA)) {
                String message = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_camera);
                getAlertDialog(permissionHelper, message);
            }
        } else if (permissionName.length == 2) {
            String message = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_camera) + "\n" + getString(R.string.permission_name_record_audio);
            getAlertDialog(permissionHelper, message);
        }
    }

    /**
     * Skips everything when isOtherLogin is set. Otherwise it fetches an RTM token for this user,
     * logs in to Agora RTM as inbot_ plus the username, and opens the video screen on success.
     * isOtherLogin is checked again after login, and if set the client logs out instead.
     */
    public void goVideoActivity() {
        if (isOtherLogin) return;
        String username = "inbot_" + currentUsername;

        new PHActivity.FetchRtmTokenAsyncTask(currentUsername, new FetchRtmTokenCallBack() {
            @Override
            public void onSuccess(String rtmToken) {
                RtcCallManager.getInstance().rtmClient().login(rtmToken, username, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        LogUtil.i("callingSend", "rtm client login success" + username);
                        if (isOtherLogin) {
                            RtcCallManager.getInstance().rtmClient().logout(null);
                            return;
                        }
                        // 拨出视频界面
                        purelyGoVideoActivity();
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        LogUtil.i("callingSend", "rtm client login failed:" + errorInfo.getErrorDescription() + username);
                        if (errorInfo.getErrorCode() == 8) {
                            //已经登录了，进行跳转
                            purelyGoVideoActivity();
                        }
                        // The failure path calls handleMessage directly with 5, so it runs
                        // synchronously on the thread that delivers this callback.
                        Message msg = new Message();
                        msg.what = 5;
                        callingRequestHandler.handleMessage(msg);
                    }
                });
            }

            @Override
            public void onFailure(int errorType, String errorMessage) {
                LogUtil.i("callingSend", "rtm token fetch failed:" + errorMessage);
                Message msg = new Message();
                msg.what = 5;
                callingRequestHandler.handleMessage(msg);
            }
        }).executeTask();

    }

    /**
     * Passes notifyVo, the two ids, the remote name and isComingCall false to
     * PHAgoraVideoActivity, then closes this screen. The remote name, inbot_ plus the receiver,
     * matches the remote username set by the poll. notifyVo must be set.
     */
    private void purelyGoVideoActivity() {
        Intent intent = new Intent();
        intent.setClass(PHAgoraSendActivity.this, PHAgoraVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("callingRequest", notifyVo);
        bundle.putInt("currentUserId", _currentUserId);
        bundle.putInt("dwUserId", _dwUserId);
        bundle.putString("username", "inbot_" + notifyVo.getReceiver());
        bundle.putBoolean("isComingCall", false);
        intent.putExtras(bundle);
        // SINGLE_TOP reuses a video activity already at the top of the stack instead of creating
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);

        PHAgoraSendActivity.this.finish();
    }

    /**
     * After the inherited cancel handling, ends the call request by its id.
     */
    @Override
    public void alertCancel() {
        super.alertCancel();
        new EndCallingRequestAsyncTask().executeTask();
    }

    /**
     * Every finish stops the heartbeat first, including those from the async tasks and the status
     * handlers.
     */
    @Override
    public void finish() {
        stopCallingHeartbeat();
        super.finish();
    }

    /**
     * 启动呼叫心跳（仅限主动呼叫）
     */
    public void startCallingHeartbeat(final String callingRequestId) {
        // Replaces any running heartbeat task, so only one request is heartbeated at a time. The
        // timer is shared and created on first use; only onDestroy cancels it.
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }
        callingHeartbeatTask = new TimerTask() {
            @Override
            public void run() {
                //启动本次心跳请求
                CallingRequestService.getInstance().updateCallingHeartbeartTime(currentUsername, callingRequestId);
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        // The first heartbeat runs at once, then one every 20,000 ms.
        timer.schedule(callingHeartbeatTask, 0L, 20000L);
    }

    /**
     * 停止呼叫心跳
     */
    public void stopCallingHeartbeat() {
        // Cancels only the task; the timer stays available for a later start.
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }
    }

    //监听无效登录，同时使本次呼叫请求失效
    @Override
    public void handleInvalidLogin() {
        super.handleInvalidLogin();
        // Invalidates the request on the server only when both the username and a request id are
        // known. Before the server replies there is no id, and nothing is sent.
        if (StringUtils.isNotEmpty(currentUsername) && notifyVo != null && StringUtils.isNotEmpty(notifyVo.getCallingReqId())) {
            CallingRequestService.getInstance().invalidCallingRequestWithInvalidLogin(currentUsername, notifyVo.getCallingReqId());
        }
    }
}

/*
 * Shows an incoming video call on the callee's phone, over the lock screen if needed, and drives
 * it until it is accepted, refused, cancelled or times out. onCreate reads the calling request
 * from the intent and starts a sound service, a one-minute no-answer timeout, a 20-second server
 * heartbeat and a 500 ms polling timer. Accepting goes through agreeCall: fetch an RTM token,
 * report agreement, then log into RTM and open PHAgoraVideoActivity. Refuse, end and failure paths
 * run background tasks that finish the screen on message code 10000. UI reactions funnel through
 * callingRequestHandler, keyed by what values 1 to 5.
 */
package cn.zenrerio.padbotphone.calling.agora;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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
import cn.zenrerio.padbotlib.domain.CallingRequestVoResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.LockService;
import cn.zenrerio.padbotlib.service.PictureService;
import cn.zenrerio.padbotlib.service.ReachabilityService;
import cn.zenrerio.padbotlib.service.call.agora.RtcCallManager;
import cn.zenrerio.padbotlib.util.CommonUtils;
import cn.zenrerio.padbotlib.util.LogUtil;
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

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity registers itself for invalid-login notices in onCreate, and for calling-status
 * updates and wear messages in onResume. onDestroy clears the application's registrations only if
 * they still point at this instance.
 */
public class PHAgoraReceiveActivity extends PHActivity implements PadBotApplication.IHandleInvalidLoginInterface
        , PadBotApplication.IHandleCallingHandleInterface, OnPermissionCallback, PadBotWearService.IHandleWearMessageInterface {
    private static final String TAG = "callingRecevie";
    /**
     * Both permissions are requested together on Android M and later. Declining either leads to
     * onPermissionDeclined, which refuses the call.
     */
    private static final String[] MULTI_PERMISSIONS = { Manifest
            .permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    /**
     * Copied unchanged into the video activity's bundle as currentUserId and dwUserId by
     * purelyGoVideoActivity.
     */
    public int _currentUserId;
    public int _dwUserId;
    String currentUsername;
    CallingNotifyVo notifyVo;
    Handler callingRequestHandler;
    /**
     * Animation step counter. The timer thread reads it as each message's what, and cartoonHandler
     * increments it on the main thread after each frame, so successive frames get what values 0,
     * 1, 2, 3, 4 and so on.
     */
    private int count;
    private HeadPortraitImageView logoImageView;

    private ImageView cartoonFirstImageView;
    private ImageView cartoonSecondImageView;
    private ImageView cartoonThirdImageView;

    private Timer cartoonTimer;
    private TimerTask cartoonTask;
    private Handler cartoonHandler;


    private TextView nicknameLabel;
    private TextView messageLabel;
    private Button agreeButton;
    private Button refuseButton;
    Button endButton;
    private LinearLayout refuseOrAgreeCallLinearLayout;
    private LinearLayout endCallLinearLayout;
    //定时检查是否连接视频通信
    private TimerTask handleAnychatConnectTask;
    /**
     * Package-private timer that runs the 500 ms polling task. The refuse and end buttons, status
     * "4" and onDestroy cancel it.
     */
    Timer handleAnychatConnectTimer;
    /**
     * 定时器，用于定时发送通话心跳
     */
    private Timer timer;
    /**
     * Bound to this activity. onRequestPermissionsResult forwards to it so that the onPermission
     * callbacks below fire.
     */
    private PermissionHelper permissionHelper;
    /**
     * 与对方来电时，定时发送心跳信息
     */
    private TimerTask callingHeartbeatTask;
    /**
     * True when the current robot has a non-empty name. It is sent with the agree request to the
     * server.
     */
    private boolean isRobotConnect = false;
    /**
     * Set only after the server answered the agree request with code 10000.
     */
    boolean isAgreeConnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the incoming-call screen show over the keyguard, wake the display and
        // keep it on while the call is waiting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        permissionHelper = PermissionHelper.getInstance(this);

        // Registered early so that a login invalidation during ringing reaches handleInvalidLogin
        // and the request is invalidated on the server.
        padbotApp.setHandleInvalidLoginInterface(this);
        currentUsername = DataContainer.getDataContainer().getCurrentUsername();

        // Starts the sound service with isSendCalling false, meaning a received call. Every exit
        // path stops it, and onDestroy stops it again as a catch-all.
        Intent intent = new Intent(PHAgoraReceiveActivity.this, MediaSoundService.class);
        intent.putExtra("isSendCalling", false);
        startService(intent);

        // Precondition: the intent carries a CallingNotifyVo under the key callingRequest. The
        // next line dereferences it right away.
        notifyVo = getIntent().getParcelableExtra("callingRequest");
        // Null when the initiator is not in the data container. Every later use checks for null
        // before reading getIsAuth.
        friendUserVo = DataContainer.getDataContainer().getUserVoByUserName(notifyVo.getInitiator());


        // Created on the main thread, so frames sent from the timer thread touch the views there.
        // The four-step cycle shows one, two, then three circles, then none. For example, what 6
        // gives 6 % 4 = 2 (all visible), and what 7 gives 3 (all hidden).
        cartoonHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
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

                count += 1;
            }
        };

        // Dispatcher by what. 1 ends the request, 2 shows the establishing text, 3 stops sound and
        // animation and opens video, 4 auto-accepts, 5 toasts a network error. Some callers queue
        // with sendMessage; others call handleMessage directly, which runs the branch immediately
        // in the caller.
        callingRequestHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // 拒绝接听
                    new EndCallingRequestAsyncTask().executeTask();
                } else if (msg.what == 2) {
                    // 接受接听
                    messageLabel.setText(R.string.calling_callingreceive_label_video_connection_establishing);
                    endButton.setVisibility(View.GONE);

                } else if (msg.what == 3) {
                    // The sound is stopped before leaving for the video screen, so it does not
                    // keep playing behind it.
                    Intent intent = new Intent(PHAgoraReceiveActivity.this, MediaSoundService.class);
                    stopService(intent);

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
                    Log.i("callingRecevie", "正在打开视频界面");
                    // Video opens only after a successful RTM login; see goCallingIcelinkActivity.
                    goCallingIcelinkActivity();
                } else if (msg.what == 4) {
                    // 自动接通
                    agreeButton.setEnabled(false);
                    // The auto-accept path switches the UI like the agree button does. Here,
                    // though, the wear end message is sent only when agreeCall actually runs.
                    refuseOrAgreeCallLinearLayout.setVisibility(View.GONE);
                    endCallLinearLayout.setVisibility(View.VISIBLE);
                    // Rapid repeats are dropped before the one-shot counter is checked.
                    if (CommonUtils.isFastDoubleClick()) {
                        return;
                    }
                    if (StringUtils.isEmpty(currentUsername) || notifyVo == null) {
                        return;
                    }
                    // buttonClickCount is shared by the agree button, the wear YES message and
                    // auto-accept. It lets agreeCall run at most once per activity.
                    if (buttonClickCount == 0) {
                        buttonClickCount++;
                        agreeCall();
                        PadBotWearService.getInstance(PHAgoraReceiveActivity.this)
                                .sendMessage("/end-activity", "");
                    }
                } else if (msg.what == 5) {
                    ToastUtils.show(getApplicationContext(), PHAgoraReceiveActivity.this.getResources()
                            .getString(R.string.common_message_network_error));
                }
            }
        };
        // The timeout handler is removed and nulled in goCallingIcelinkActivity and onDestroy.
        // That way an accepted or closed call is not refused later.
        noOneAgreeHandler = new Handler();
        noOneAgreeRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "执行noOneAgreeHandler，无人响应，关闭通话");
                // The refusal is sent on a bare thread and its result is ignored. The activity
                // finishes at once without waiting for the server.
                new Thread(() -> CallingRequestService.getInstance().refuseCallingRequestToServer(currentUsername, notifyVo.getCallingReqId())).start();
                finish();
            }
        };
        // 一分钟没人接听自动拒绝
        noOneAgreeHandler.postDelayed(noOneAgreeRunnable, 60 * 1000);
        // requestWindowFeature has to come before setContentView; Android throws if it is called
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calling_receive);

        RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
        if (robotVo != null && StringUtils.isNotEmpty(robotVo.getRobotName())) {
            isRobotConnect = true;
        }


        PictureService.getInstance().getMiddle2xHeadPhotoFromLocal(this, notifyVo.getInitiator());


        cartoonFirstImageView = (ImageView) findViewById(R.id.recevie_cartoon_fist_image_view);
        cartoonSecondImageView = (ImageView) findViewById(R.id.recevie_cartoon_second_image_view);
        cartoonThirdImageView = (ImageView) findViewById(R.id.recevie_cartoon_third_image_view);

        refuseOrAgreeCallLinearLayout = (LinearLayout) findViewById(R.id.refuse_or_agree_call_linear_layout);
        endCallLinearLayout = (LinearLayout) findViewById(R.id.end_call_linear_layout);
        refuseOrAgreeCallLinearLayout.setVisibility(View.VISIBLE);
        endCallLinearLayout.setVisibility(View.GONE);

        logoImageView = (HeadPortraitImageView) findViewById(R.id.recevie_logo_image_view);
        String username = notifyVo.getInitiator();
        String photoMd5 = null;
        // Looks up the initiator's photoMd5 in the friend list. It stays null if the list is null
        // or the initiator is not a friend, and is passed as is to the image download.
        List<UserVo> friendUserVoList = DataContainer.getDataContainer().getFriendList();
        if (friendUserVoList != null) {
            for (UserVo vo : friendUserVoList) {
                if (username.equals(vo.getUsername())) {
                    photoMd5 = vo.getPhotoMd5();
                    break;
                }
            }
        }

        ImageDownloadService.getInstance().downloadLargeImage(currentUsername, username, logoImageView, PHAgoraReceiveActivity.this, photoMd5);
        nicknameLabel = (TextView) findViewById(R.id.nickname_Label);
        messageLabel = (TextView) findViewById(R.id.message_Label);
        messageLabel.setText(R.string.calling_callingreceive_label_video_chat_connecting);

        agreeButton = (Button) findViewById(R.id.agree_button);
        refuseButton = (Button) findViewById(R.id.refuse_button);
        endButton = (Button) findViewById(R.id.receive_end_call_button);
        // The three buttons get the same fixed minimum width and padding, so the swapped-in end
        // button matches the accept and refuse pair.
        agreeButton.setMinWidth(250);
        agreeButton.setPadding(20, 5, 20, 5);
        refuseButton.setMinWidth(250);
        refuseButton.setPadding(20, 5, 20, 5);
        endButton.setMinWidth(250);
        endButton.setPadding(20, 5, 20, 5);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);


        /**
         * 接通按钮的响应事件
         */
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UI switches to the end row before the guards below. A click dropped as a
                // double click or for a missing user or request still hides accept and refuse.
                agreeButton.setEnabled(false);
                refuseOrAgreeCallLinearLayout.setVisibility(View.GONE);
                endCallLinearLayout.setVisibility(View.VISIBLE);

                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                if (StringUtils.isEmpty(currentUsername) || notifyVo == null) {
                    return;
                }
                // The wear /end-activity message after this block is sent on every click that
                // passes both guards, even when agreeCall has already run once.
                if (buttonClickCount == 0) {
                    buttonClickCount++;
                    agreeCall();
                }
                //通知wear端
                PadBotWearService.getInstance(PHAgoraReceiveActivity.this)
                        .sendMessage("/end-activity",
                                "");

            }
        });

        // Refusing stops polling, sound and animation, reports the refusal in the background and
        // tells the wear side to close its screen.
        refuseButton.setOnClickListener(v -> {
            //关闭用于定时检查是否连接通信
            handleAnychatConnectTimer.cancel();
            Intent soundIntent = new Intent(this, MediaSoundService.class);
            stopService(soundIntent);

            if (cartoonTimer != null) {
                cartoonTask.cancel();
            }
            if (cartoonTask != null) {
                cartoonTimer.cancel();
            }
            // The heartbeat is stopped in the task's onPreExecute. The screen finishes only when
            // the server returns code 10000.
            new RefuseCallingRequestAsyncTask().executeTask();

            PadBotWearService.getInstance(this)
                    .sendMessage("/end-activity",
                            "");
        });

        // Ending invalidates the request on the server using the receiver name. Unlike refuse, it
        // sends no wear message and does no lock-screen step.
        endButton.setOnClickListener(v -> {
            //关闭用于定时检查是否连接通信
            handleAnychatConnectTimer.cancel();
            // The sound is stopped right away; finishing waits for the server's answer in
            // EndCallingRequestAsyncTask.
            Intent soundIntent = new Intent(this, MediaSoundService.class);
            stopService(soundIntent);

            new EndCallingRequestAsyncTask().executeTask();
        });

        //定时检查是否连接通信
        if (handleAnychatConnectTimer != null) {
            handleAnychatConnectTimer.cancel();
        }

        // The timer is always created fresh. The task and setLayoutParams run only when no polling
        // task exists yet.
        handleAnychatConnectTimer = new Timer();
        if (handleAnychatConnectTask == null) {
            handleAnychatConnectTask = new PHAgoraReceiveActivityClosure6(this);
            setLayoutParams();
            // The first run is after 500 ms, then every 500 ms until the timer is cancelled.
            handleAnychatConnectTimer.schedule(handleAnychatConnectTask, 500, 500);
            Log.i(TAG, "handleAnychatConnectTask build");
        }

        // Heartbeats start immediately with the request id. They continue until
        // stopCallingHeartbeat runs from a task or finish.
        startCallingHeartbeat(notifyVo.getCallingReqId());
        // Below Android M, permissions need no runtime request, so auto-accept is scheduled
        // directly. This happens only for an initiator app version of at least 20000 and a friend
        // with getIsAuth true. From M on, the permission callbacks schedule it instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (judgeIsAfterVersion20000()) {
                if (friendUserVo != null && friendUserVo.getIsAuth()) {
                    authCallingHandler.postDelayed(authCallingRunnable, 2000l);
                }
            }
        } else {
            // Results return through onPermissionGranted, onPermissionPreGranted,
            // onPermissionDeclined and onPermissionReallyDeclined.
            permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
        }
    }

    @Override
    protected void onDestroy() {
        if (noOneAgreeHandler != null) {
            noOneAgreeHandler.removeCallbacks(noOneAgreeRunnable);
            noOneAgreeHandler = null;
        }
        // Removes a pending auto-accept. Otherwise the runnable could post what 4 to a destroyed
        // activity 2 seconds later.
        authCallingHandler.removeCallbacks(authCallingRunnable);

        // Identity checks leave untouched any handler another activity registered after this one.
        if (PHAgoraReceiveActivity.this == padbotApp.getHandleCallingHandleInterface()) {
            padbotApp.setHandleCallingHandleInterface(null);
        }
        if (PHAgoraReceiveActivity.this == padbotApp.getHandleInvalidLoginInterface()) {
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
        // Cancelling the heartbeat timer here ends its thread; stopCallingHeartbeat only cancels
        // the task.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Releases the head portrait image's resources before the view goes away.
        if (logoImageView != null) {
            logoImageView.recycleResource();
        }

        stopService(new Intent(this, MediaSoundService.class));
        super.onDestroy();
    }

    /**
     * Accepting is two steps. First an RTM token is fetched for the current user, and only on
     * success is agreement sent to the server.
     */
    private void agreeCall(){
        new FetchRtmTokenAsyncTask(currentUsername, new FetchRtmTokenCallBack() {
            @Override
            public void onSuccess(String s) {
                new AgreeCallingRequestAsyncTask().executeTask();
            }

            @Override
            public void onFailure(int i, String s) {
                // A failed token fetch refuses the call on the server and shows the network-error
                // toast at once, through a direct handleMessage call.
                LogUtil.i(TAG, "rtm token fetch failed:" + s);
                // 拒绝接听
                new RefuseCallingRequestAsyncTask().executeTask();
                Message msg = new Message();
                msg.what = 5;
                PHAgoraReceiveActivity.this.callingRequestHandler.handleMessage(msg);
            }
        }).executeTask();
    }

    /**
     * Synchronous refuse on the calling thread. Code 10000 re-locks the screen and finishes;
     * anything else shows the network-error toast. Unlike RefuseCallingRequestAsyncTask, it does
     * not stop the heartbeat.
     */
    public void refuseCallingRequest() {

        CallingRequestVoResult result = CallingRequestService.getInstance().refuseCallingRequestToServer(currentUsername, notifyVo.getCallingReqId());
        if (result != null && result.getMessageCode() == 10000) {
            //锁屏处理
            LockService.getInstance().lockedScreen(DataContainer.getDataContainer().getLocalClassName(),
                    DataContainer.getDataContainer().getmPowerManager(), DataContainer.getDataContainer().getmKeyguardManager());
            PHAgoraReceiveActivity.this.finish();
        } else {
            Message msg = new Message();
            msg.what = 5;
            PHAgoraReceiveActivity.this.callingRequestHandler.handleMessage(msg);
        }
    }

    /**
     * Each start builds a new TimerTask and Timer, because a cancelled task or timer cannot be
     * scheduled again. The old timer is cancelled first so two animations never run at once.
     */
    @Override
    protected void onStart() {
        super.onStart();

        cartoonTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = count;
                PHAgoraReceiveActivity.this.cartoonHandler.sendMessage(msg);
            }
        };

        if (cartoonTimer != null) {
            cartoonTimer.cancel();
        }
        cartoonTimer = new Timer();
        // Fixed-rate scheduling makes one frame per second, starting after one second.
        cartoonTimer.scheduleAtFixedRate(cartoonTask, 1000, 1000);

        // An initiator app version below 20000, or none, gets a toast and an immediate refusal
        // each time the screen starts.
        if (!judgeIsAfterVersion20000()) {
            ToastUtils.show(PHAgoraReceiveActivity.this, "" + PHAgoraReceiveActivity.this.getResources().getString(R.string.calling_message_the_padBot_app_of_the_other_side_need_to_update_version));
            new RefuseCallingRequestAsyncTask().executeTask();
        }
    }

    /**
     * Registration happens on every resume, so calling-status and wear messages reach the visible
     * instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        padbotApp.setHandleCallingHandleInterface(PHAgoraReceiveActivity.this);
        PadBotWearService.getInstance(this)
                .setIHandleWearMessageInterface(this);

        // notifyVo is re-read from the current intent. The nickname falls back to the initiator's
        // username when it is null or empty.
        notifyVo = getIntent().getParcelableExtra("callingRequest");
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

    /**
     * 点击按键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or Home refuses the call when a request exists, otherwise only the network-error
        // toast shows. Either way the key event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {

            if (notifyVo != null) {
                new RefuseCallingRequestAsyncTask().executeTask();
            } else {
                Message msg = new Message();
                msg.what = 5;
                PHAgoraReceiveActivity.this.callingRequestHandler.handleMessage(msg);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first block only logs how the incoming id compares with this request's id.
     */
    @Override
    public void handleCallingHandle(String callingrequestId, String callingRequestStatus) {
        if (StringUtils.isNotEmpty(callingrequestId)) {
            Log.i("CallingReceive", "callingrequest id is " + callingrequestId);
            if (notifyVo != null) {
                if (callingrequestId.equals(notifyVo.getCallingReqId())) {
                    Log.i("CallingReceive", "callingrequest is equal");
                } else {
                    Log.i("CallingReceive", "id is " + notifyVo.getCallingReqId());
                }
            } else {
                Log.i("CallingReceive", "callingrequest is null");
            }
        } else {
            Log.i("CallingReceive", "callingrequest id is null");
        }

        /**
         * 判断当前接收广播的callingReqId是否是当前通话对象
         */
        if (StringUtils.isNotEmpty(callingrequestId) && notifyVo != null
                && callingrequestId.equals(notifyVo.getCallingReqId())) {
            // For this request, status "4" stops polling and animation, stops the sound, toasts
            // the caller's name with the cancellation text and finishes.
            if ("4".equals(callingRequestStatus)) {
                //如果已关闭，关闭通信
                //关闭用于定时检查是否连接通信
                handleAnychatConnectTimer.cancel();


                if (cartoonTimer != null) {
                    cartoonTask.cancel();
                }
                if (cartoonTask != null) {
                    cartoonTimer.cancel();
                }
                // Name order: a default "other" string, then the initiator's nickname, then the
                // initiator's username when the nickname is null or empty.
                String initiatorNickname = getResources().getString(R.string.calling_calling_message_other);
                if (notifyVo != null) {
                    if (notifyVo.getInitiatorNickname() != null && !"".equals(notifyVo.getInitiatorNickname())) {
                        initiatorNickname = notifyVo.getInitiatorNickname();
                    } else {
                        initiatorNickname = notifyVo.getInitiator();
                    }
                }

                Intent intent = new Intent(this, MediaSoundService.class);
                stopService(intent);
                ToastUtils.show(this, initiatorNickname + " "
                        + getResources().getString(R.string.calling_calling_message_cancellation_request));
                finish();
                //关闭当前界面
            }
        } else {
            // When the id is empty or names another request, status "4" gets the same handling, so
            // the screen still closes.
            if ("4".equals(callingRequestStatus)) {
                //如果已关闭，关闭通信
                //关闭用于定时检查是否连接通信
                handleAnychatConnectTimer.cancel();

                if (cartoonTimer != null) {
                    cartoonTask.cancel();
                }
                if (cartoonTask != null) {
                    cartoonTimer.cancel();
                }
                String initiatorNickname = getResources().getString(R.string.calling_calling_message_other);
                if (notifyVo != null) {
                    if (notifyVo.getInitiatorNickname() != null && !"".equals(notifyVo.getInitiatorNickname())) {
                        initiatorNickname = notifyVo.getInitiatorNickname();
                    } else {
                        initiatorNickname = notifyVo.getInitiator();
                    }
                }


                Intent intent = new Intent(this, MediaSoundService.class);
                stopService(intent);
                ToastUtils.show(this, initiatorNickname + " "
                        + getResources().getString(R.string.calling_calling_message_cancellation_request));
                finish();
                //关闭当前界面
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Passes fixed design values to inherited helpers for sizes, margins and font sizes. It runs
     * only from onCreate, when the polling task is first built.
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
     * A null version returns false. For example, 19999 returns false and 20000 returns true.
     */
    private boolean judgeIsAfterVersion20000() {
        if (notifyVo != null && notifyVo.getInitiatorAppVersion() != null) {
            int version = notifyVo.getInitiatorAppVersion();
            if (version >= 20000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only request code 10 is handled. It schedules the auto-accept 2 seconds later when the
     * caller is an authorized friend.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (friendUserVo != null && friendUserVo.getIsAuth()) {
                    authCallingHandler.postDelayed(authCallingRunnable, 2000l);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Auto-accept after a grant requires a known friend with getIsAuth true; otherwise the user
     * must answer by hand.
     */
    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        if (friendUserVo != null && friendUserVo.getIsAuth()) {
            authCallingHandler.postDelayed(authCallingRunnable, 2000l);
        }
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        // Any declined permission refuses the call, since the call needs camera and audio.
        new RefuseCallingRequestAsyncTask().executeTask();
    }

    /**
     * This takes a single name, and each call posts another delayed auto-accept. The
     * buttonClickCount guard in what 4 keeps agreeCall to one run.
     */
    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        if (friendUserVo != null && friendUserVo.getIsAuth()) {
            authCallingHandler.postDelayed(authCallingRunnable, 2000l);
        }
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
    }

    /**
     * A null array shows nothing. With one name, only RECORD_AUDIO or CAMERA gets a dialog. With
     * two names, both are listed.
     */
    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName[]) {
        String msg = null;
        if (permissionName == null) {
            return;
        }
        if (permissionName.length == 1) {
            if (permissionName[0].equals(Manifest.permission.RECORD_AUDIO)) {
                msg = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string
                        .permission_name_record_audio);
                getAlertDialog(permissionHelper, msg);
            } else if (permissionName[0].equals(Manifest.permission.CAMERA)) {
                msg = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string
                        .permission_name_camera);
                getAlertDialog(permissionHelper, msg);
            }
        } else if (permissionName.length == 2) {
            // The text lists camera before audio no matter what order the array has.
            msg = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string
                    .permission_name_camera) + "\n" + getString(R.string.permission_name_record_audio);
            getAlertDialog(permissionHelper, msg);
        }
    }

    @Override
    public void onNoPermissionNeeded() {
    }

    /**
     * Returns at once if isOtherLogin is set. Otherwise it cancels the no-answer timeout, logs
     * into RTM and opens the video screen.
     */
    public void goCallingIcelinkActivity() {
        if (isOtherLogin) {
            return;
        }
        if (noOneAgreeHandler != null) {
            noOneAgreeHandler.removeCallbacks(noOneAgreeRunnable);
            noOneAgreeHandler = null;
        }

        // The RTM login id is the current username with the prefix inbot_. The peer id in
        // purelyGoVideoActivity uses the same prefix.
        final String username = "inbot_" + currentUsername;
        String rtcToken = RtcCallManager.getInstance().rtcConfig().getRtmToken();
        // An empty token, or that exact literal, is passed as null to the RTM login.
        if (TextUtils.equals(rtcToken, "") || TextUtils.equals(rtcToken, "<#YOUR ACCESS TOKEN#>")) {
            rtcToken = null;
        }

        RtcCallManager.getInstance().rtmClient().login(rtcToken, username, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtil.i(TAG, "rtm client login success" + username);
                // isOtherLogin is checked again because the login answers asynchronously. If it
                // was set meanwhile, the RTM session is logged out and no video screen opens.
                if (isOtherLogin) {
                    RtcCallManager.getInstance().rtmClient().logout(null);
                } else {
                    purelyGoVideoActivity();
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtil.i(TAG, "rtm client login failed:" + errorInfo.getErrorDescription());
                // 8: 已登录
                if (errorInfo.getErrorCode() == 8) {
                    // Error code 8 is handled like success and opens the video screen.
                    purelyGoVideoActivity();
                } else {
                    // Any other login failure refuses the call on the server.
                    new RefuseCallingRequestAsyncTask().executeTask();
                }
            }
        });
    }

    /**
     * Hands the request and ids to PHAgoraVideoActivity, marking it as an incoming call. It then
     * finishes, so Back from video does not return here.
     */
    private void purelyGoVideoActivity() {
        Intent intent = new Intent();
        intent.setClass(PHAgoraReceiveActivity.this, PHAgoraVideoActivity.class);
        //传递数据到下一个activity
        Bundle bundle = new Bundle();
        bundle.putParcelable("callingRequest", notifyVo);
        // currentUserId and dwUserId come from the public fields; this class does not set them
        // itself.
        bundle.putInt("currentUserId", _currentUserId);
        bundle.putInt("dwUserId", _dwUserId);
        // rtm username
        bundle.putString("username", "inbot_" + notifyVo.getInitiator());
        bundle.putBoolean("isComingCall", true);
        intent.putExtras(bundle);
        PHAgoraReceiveActivity.this.startActivity(intent);
        finish();
    }

    // ------- alert dialog --------

    @Override
    public void alertCancel() {

        // Cancelling the alert dialog refuses the call on the server.
        new RefuseCallingRequestAsyncTask().executeTask();
    }


    /**
     * Built in onCreate and set to null once the timeout is cancelled, which is why callers check
     * it for null.
     */
    private Handler noOneAgreeHandler;

    private Handler authCallingHandler = new Handler();
    private Runnable noOneAgreeRunnable;
    /**
     * Sends what 4 through the queue so that auto-accept runs on the main thread.
     */
    private Runnable authCallingRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 4;
            PHAgoraReceiveActivity.this.callingRequestHandler.sendMessage(msg);
        }
    };

    /**
     * Counts accept attempts that got past the guards. It moves from 0 to 1 only, making agreeCall
     * one-shot.
     */
    private int buttonClickCount = 0;

    /**
     * The caller's UserVo from the data container, or null. Its getIsAuth gates automatic
     * answering.
     */
    private UserVo friendUserVo;

    /**
     * Invalidates the request on the server for the receiver. The screen finishes on code 10000;
     * otherwise the network-error toast shows.
     */
    private class EndCallingRequestAsyncTask extends BaseAsyncTask<Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The heartbeat stops before the request is closed, so no beat is sent for a request
            // being invalidated.
            stopCallingHeartbeat();
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            CallingRequestVoResult result = CallingRequestService.getInstance()
                    .invalidCallingRequestToServer(notifyVo.getReceiver(), notifyVo.getCallingReqId());
            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHAgoraReceiveActivity.this, true);
        }

        /**
         * 回调客户端执行结果
         */
        @Override
        protected void handlePostExecute(BaseResult result) {
            // The cast assumes doInBackground returned a CallingRequestVoResult or null.
            CallingRequestVoResult callingResult = (CallingRequestVoResult) result;
            if (callingResult != null && callingResult.getMessageCode() == 10000) {
                PHAgoraReceiveActivity.this.finish();
            } else {

                Message msg = new Message();
                msg.what = 5;
                PHAgoraReceiveActivity.this.callingRequestHandler.handleMessage(msg);
            }
        }

    }

    /**
     * Reports agreement with a network grade, device model, robot flag and app version. On code
     * 10000 it stores the RTC settings and posts what 2.
     */
    private class AgreeCallingRequestAsyncTask extends BaseAsyncTask<Void> {

        @Override
        protected BaseResult doInBackground(Void... params) {

            //缺省值为l
            String reportNetworkState = "l";
            // Local grade is combined with the caller's grade from the request.
            String localNetworkState = ReachabilityService.getInstance().getNetworkState(PHAgoraReceiveActivity.this.getBaseContext());

            // Examples: local h with peer h or m gives h, and local m with peer m gives m. Local m
            // with peer h gives l, as does any grade besides h or m.
            if ("h".equals(localNetworkState) &&
                    ("h".equals(notifyVo.getNetworkState()) ||
                            ("m".equals(notifyVo.getNetworkState())))) {
                reportNetworkState = "h";
            } else if ("m".equals(localNetworkState) &&
                    "m".equals(notifyVo.getNetworkState())) {
                reportNetworkState = "m";
            } else {
                reportNetworkState = "l";
            }
            final String appType = PadBotPhoneConstants.APP_TYPE;
            final String appVersion = PadBotPhoneConstants.APP_VERSION;

            // Build.MODEL is sent as the device name.
            CallingRequestVoResult result = CallingRequestService.getInstance()
                    .agreeCallingRequestToServer(currentUsername, notifyVo.getCallingReqId(),
                            reportNetworkState, Build.MODEL, isRobotConnect, appVersion);
            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHAgoraReceiveActivity.this, true);
        }

        /**
         * 回调客户端执行结果
         */
        @Override
        protected void handlePostExecute(BaseResult result) {
            CallingRequestVoResult callingResult = (CallingRequestVoResult) result;
            if (callingResult != null && callingResult.getMessageCode() == 10000) {
                // The RTC token from the server response is stored before the channel settings.
                // The response's CallingRequestVo is dereferenced without a null check.
                RtcCallManager.getInstance().rtcConfig().setRtcToken(callingResult.getCallingRequestVo().getRtcToken());
                // rtm username
                RtcCallManager.getInstance().global().setRemoteUsername("inbot_" + notifyVo.getInitiator());
                // The channel name equals the remote RTM username, inbot_ plus the initiator.
                RtcCallManager.getInstance().global().setChannelName("inbot_" + notifyVo.getInitiator());
                // 接收已同意的回调
                Message msg = new Message();
                msg.what = 2;
                PHAgoraReceiveActivity.this.callingRequestHandler.sendMessage(msg);
                // Set only after the what 2 message is queued, so the flag is true only for a
                // server-accepted agreement.
                isAgreeConnect = true;
            } else {

                Message msg = new Message();
                msg.what = 5;
                PHAgoraReceiveActivity.this.callingRequestHandler.handleMessage(msg);
            }
        }
    }

    /**
     * Refuses on the server as the current user. Code 10000 re-locks the screen through
     * LockService and finishes; anything else shows the network-error toast.
     */
    private class RefuseCallingRequestAsyncTask extends BaseAsyncTask<Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // As in the end task, heartbeats stop before the refusal is sent.
            stopCallingHeartbeat();
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            CallingRequestVoResult result = CallingRequestService.getInstance().refuseCallingRequestToServer(currentUsername, notifyVo.getCallingReqId());
            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHAgoraReceiveActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            CallingRequestVoResult callingResult = (CallingRequestVoResult) result;
            // The screen is re-locked only after a confirmed refusal, restoring the lock that the
            // window flags bypassed.
            if (callingResult != null && callingResult.getMessageCode() == 10000) {
                //锁屏处理
                LockService.getInstance().lockedScreen(DataContainer.getDataContainer().getLocalClassName(),
                        DataContainer.getDataContainer().getmPowerManager(), DataContainer.getDataContainer().getmKeyguardManager());
                PHAgoraReceiveActivity.this.finish();
            } else {
                Message msg = new Message();
                msg.what = 5;
                PHAgoraReceiveActivity.this.callingRequestHandler.handleMessage(msg);
            }
        }
    }

    /**
     * Every finish path, including the timeout, status "4" and the video hand-off, stops the
     * heartbeat here.
     */
    @Override
    public void finish() {
        stopCallingHeartbeat();
        super.finish();
    }

    /**
     * 开启定时任务，心跳保持连接状态
     *
     * @param callingRequestId 通话请求id
     */
    public void startCallingHeartbeat(final String callingRequestId) {
        // Any earlier heartbeat task is cancelled first, so only one task beats for the current
        // request id.
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }
        callingHeartbeatTask = new TimerTask() {
            public void run() {
                CallingRequestService.getInstance().updateCallingHeartbeartTime(currentUsername, callingRequestId);
            }
        };
        if (timer == null) {
            timer = new Timer();
        }

        // The first beat runs immediately, then every 20 seconds on the shared timer, which is
        // created on first use.
        timer.schedule(callingHeartbeatTask, 0, 20000L);
    }

    /**
     * Cancels only the task and leaves the timer, so a later startCallingHeartbeat can reuse it.
     * onDestroy cancels the timer.
     */
    public void stopCallingHeartbeat() {
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }
    }

    // wear 相关的方法

    /**
     * wear端发过来的消息会在这里处理
     */
    @Override
    public void onMessageReceived(String dataString) {

        Log.i("PadBotWear_QYC", "进入PHCallingReceiveActivity的onMessageReceived方法，接收到的数据为：" + dataString);
        // YES from the wear side follows the agree button flow. View changes are posted with
        // runOnUiThread, while the guards and agreeCall run in this callback.
        if ("YES".equals(dataString)) {
            Log.i("PadBotWear_QYC", "YES");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agreeButton.setEnabled(false);
                    refuseOrAgreeCallLinearLayout.setVisibility(View.GONE);
                    endCallLinearLayout.setVisibility(View.VISIBLE);
                }
            });
            // Same double-click and one-shot guards as the button, so a wear YES after a phone tap
            // does nothing.
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            if (StringUtils.isEmpty(currentUsername) || notifyVo == null) {
                return;
            }
            if (buttonClickCount == 0) {
                buttonClickCount++;
                agreeCall();
            }
        } else if ("NO".equals(dataString)) {
            Log.i("PadBotWear_QYC", "YES");
            // NO from the wear side stops the sound and animation and refuses the call. It sends
            // no /end-activity back to the wear side.
            Intent intent = new Intent(this, MediaSoundService.class);
            stopService(intent);

            if (cartoonTimer != null) {
                cartoonTask.cancel();
            }
            if (cartoonTask != null) {
                cartoonTimer.cancel();
            }
            new RefuseCallingRequestAsyncTask().executeTask();//拒绝接听
        }

    }

    /**
     * When both the user and the request id are known, the request is invalidated on the server
     * before the base class handles the invalid login.
     */
    @Override
    public void handleInvalidLogin() {
        if (StringUtils.isNotEmpty(currentUsername) && notifyVo != null
                && StringUtils.isNotEmpty(notifyVo.getCallingReqId())) {
            CallingRequestService.getInstance().invalidCallingRequestWithInvalidLogin(currentUsername,
                    notifyVo.getCallingReqId());
        }
        super.handleInvalidLogin();
    }
}

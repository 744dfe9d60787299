/*
 * Places an outgoing video call to a friend and waits for the answer. onCreate reads both users
 * from the intent extras, starts the ringing sound in MediaSoundService, animates three rings and
 * runs SendCallingAsyncTask; a successful server reply fills notifyVo and starts a 20-second
 * heartbeat. Pushes arriving through handleCallingHandle either close the screen on refusal,
 * cancellation or expiry, or set isAgreeConnect so the 500 ms polling task fetches the server's
 * copy of the request. If that copy reports receiver app version 20000 or higher, message 3 stops
 * the ringing, asks for camera and microphone on Android 6 and later, and goCallingIcelinkActivity
 * logs in to the chat SDK and opens PHCallingEasemobActivity. The end button and back key run
 * EndCallingRequestAsyncTask once a request id exists and InvalidCallingRequestAsyncTask before
 * that; the 60-second timeout and a failed chat login run only the former, and both tasks cancel
 * the timers and finish after 1.5 seconds.
 */
package cn.zenrerio.padbotphone.calling.easevideo;

import android.Manifest;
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
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zenrerio.module.padbot.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import webrtc.App;

/**
 * Registers itself with PadBotApplication for invalid-login and call-action callbacks, and with
 * PermissionHelper for permission results, so events from all three sources steer the same call
 * state.
 */
public class PHEasemobSendActivity extends PHActivity implements PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, OnPermissionCallback {

    private static final String TAG = "callingSend";

    /**
     * Null until the server accepts the request with code 10000. Its presence decides between the
     * two ending tasks and gates the timeout and the polling task; polling later replaces it with
     * the server's copy.
     */
    private CallingNotifyVo notifyVo;
    private ImageView cartoonFirstImageView;
    private ImageView cartoonSecondImageView;
    private ImageView cartoonThirdImageView;
    private HeadPortraitImageView logoImageView;
    private TextView messageLabel;
    private TextView nicknameLabel;
    private Button endCallButton;
    private KProgressHUD kProgressHUD;

    private String currentUsername;
    private String currentNickname;
    private String friendUsername;
    private String friendNickname;
    private String currentUserArea;
    private String friendUserArea;

    /**
     * Forwarded unchanged to PHCallingEasemobActivity as currentUserId and dwUserId.
     */
    public int _currentUserId;
    public int _dwUserId;

    /**
     * Polls every 500 ms on its own timer thread; it does nothing until isAgreeConnect is true.
     */
    private TimerTask handleAnychatConnectTask;
    private Timer handleAnychatConnectTimer;

    private Handler cartoonHandler;
    private TimerTask cartoonTask;

    /**
     * Animation frame counter. cartoonTask reads it on the timer thread as the message code, and
     * cartoonHandler increments it on the main thread after drawing each frame.
     */
    private int count;

    private App app;

    private Handler callingRequestHandler;

    /**
     * Replaced in onCreate by the "callingTool" extra and sent to the server with the request.
     */
    private String callingTool = "0";
    /**
     * Computed in the background from both users' areas and sent with the request.
     */
    private String anychatServerArea;
    private boolean isSingleCalling = false;

    /**
     * Final and cancelled on most ending paths; a cancelled Timer cannot schedule again, so the
     * animation cannot restart in this instance.
     */
    private final Timer cartoonTimer = new Timer();

    /**
     * Created lazily by startCallingHeartbeat and shared by every heartbeat task; it is cancelled
     * and nulled in onDestroy.
     */
    private Timer timer;
    private TimerTask callingHeartbeatTask;


    /**
     * Set to true when the other side agrees (action "2"); the polling task reads it from its
     * timer thread.
     */
    private boolean isAgreeConnect = false;
    private Handler noOneAgreeHandler;
    private Runnable noOneAgreeRunnable;


    /**
     * Receiver app version taken from the send reply; judgeIsAfterVersion10311 is its only reader.
     */
    private int otherAppVersion = 0;

    /**
     * Requested together on Android 6 and later; onPermissionReallyDeclined builds its message
     * from which of these two were refused.
     */
    private static final String[] MULTI_PERMISSIONS = {
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA"
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // 设置当前布局
        setContentView(R.layout.activity_calling_send);

        // Needed by message 3 and by onRequestPermissionsResult.
        permissionHelper = PermissionHelper.getInstance(this);

        // onDestroy clears this registration only while it still points at this activity.
        padbotApp.setHandleInvalidLoginInterface(this);


        // Assumes a logged-in user is present; an empty nickname falls back to the username.
        UserVo currentUserVo = DataContainer.getDataContainer().getCurrentUserVo();
        currentUsername = currentUserVo.getUsername();
        if (StringUtils.isNotEmpty(currentUserVo.getNickname())) {
            currentNickname = currentUserVo.getNickname();
        } else {
            currentNickname = currentUsername;
        }

        // The extra "otherUserArea" becomes friendUserArea; both areas are combined later into the
        // video server area.
        Bundle bundle = getIntent().getExtras();
        friendUsername = bundle.getString("friendUsername");
        friendNickname = bundle.getString("friendNickname");

        currentUserArea = bundle.getString("currentUserArea");
        friendUserArea = bundle.getString("otherUserArea");

        // An absent extra leaves callingTool null rather than keeping the "0" default.
        callingTool = bundle.getString("callingTool");


        // Keeps something to display, since onResume shows friendNickname in the label.
        if (StringUtils.isEmpty(friendNickname)) {
            friendNickname = friendUsername;
        }

        // The isSendCalling flag is passed to the sound service along with the start request;
        // every ending path and message 3 stop the service.
        Intent soundIntent = new Intent(PHEasemobSendActivity.this, MediaSoundService.class);
        soundIntent.putExtra("isSendCalling", true);
        startService(soundIntent);

        // Created on the main thread, so messages sent from timer threads and SDK callbacks are
        // handled there. Codes: 1 is the 60-second timeout, 2 is the other side's agreement, 3
        // opens the video screen, 5 is a failed chat login.
        callingRequestHandler = new Handler() {
            public void handleMessage(Message msg) {

                // With no request id yet the timeout does nothing and the screen stays open.
                if (msg.what == 1) {
                    // 60秒没有开始和响应呼叫之后进入该方法
                    if (notifyVo != null) {
                        ToastUtils.show(PHEasemobSendActivity.this, "" + getResources().getString(R.string.calling_calling_message_unable_to_respond));

                        EndCallingRequestAsyncTask endCallingRequestAsyncTask = new EndCallingRequestAsyncTask();
                        endCallingRequestAsyncTask.executeTask();
                    }
                } else if (msg.what == 2) {
                    // 双方同意连接之后进入该方法
                    messageLabel.setText(R.string.calling_callingsend_label_video_connection_establishing);

                } else if (msg.what == 3) {

                    // Stops the ringing before permissions are asked and the video screen opens.
                    Intent intent3 = new Intent(PHEasemobSendActivity.this, MediaSoundService.class);
                    stopService(intent3);

                    if (cartoonTimer != null) {
                        cartoonTask.cancel();
                    }

                    if (cartoonTask != null) {
                        cartoonTimer.cancel();
                    }

                    Log.i(TAG, "正在打开视频界面");

                    // On Android 6 and later the permission callbacks below continue to
                    // goCallingIcelinkActivity; older versions grant at install time and go
                    // straight on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
                    } else {
                        goCallingIcelinkActivity();
                    }

                } else if (msg.what == 5) {
                    // 登录聊天服务器失败，结束呼叫请求
                    ToastUtils.show(PHEasemobSendActivity.this, R.string.common_message_network_error);

                    EndCallingRequestAsyncTask endCallingRequestAsyncTask = new EndCallingRequestAsyncTask();
                    endCallingRequestAsyncTask.executeTask();
                }
            }
        };

        // Draws a four-frame cycle from the message code: remainder 0 shows one ring, 1 shows two,
        // 2 shows three, 3 hides all. For example count 5 gives 5 % 4 = 1, so the first two rings
        // show, and the next tick sends 6.
        cartoonHandler = new Handler() {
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
                // Incremented here on the main thread after each frame, so the timer thread sends
                // the next value on its following tick.
                count++;
            }
        };

        // The handlers touch these views only when messages arrive, and the timers that send them
        // are scheduled further down, so assigning the views here is early enough.
        cartoonFirstImageView = (ImageView) findViewById(R.id.send_cartoon_fist_image_view);
        cartoonSecondImageView = (ImageView) findViewById(R.id.send_cartoon_second_image_view);
        cartoonThirdImageView = (ImageView) findViewById(R.id.send_cartoon_third_image_view);
        logoImageView = (HeadPortraitImageView) findViewById(R.id.send_logo_image_view);

        nicknameLabel = (TextView) findViewById(R.id.nickname_Label);
        messageLabel = (TextView) findViewById(R.id.message_Label);
        messageLabel.setText(R.string.calling_callingsend_label_video_chat_connecting);

        endCallButton = (Button) findViewById(R.id.send_end_call_button);
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        endCallButton.setText(R.string.calling_callingsend_button_end);

        // Cancels polling, shows the closing HUD and stops the ringing; the ending task's
        // post-execute dismisses this HUD before finishing.
        endCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAnychatConnectTimer.cancel();

                kProgressHUD = KProgressHUD.create(PHEasemobSendActivity.this).setLabel(R.string.calling_message_closeing_call).setStyle(KProgressHUD.Style.SHOW_MESSAGE).show();

                Intent mediaIntent = new Intent(PHEasemobSendActivity.this, MediaSoundService.class);
                stopService(mediaIntent);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                // With a request id the server request is ended by id; before the send reply
                // arrives it is cancelled by the pair of usernames.
                if (notifyVo != null) {
                    EndCallingRequestAsyncTask endCallingRequestAsyncTask = new EndCallingRequestAsyncTask();
                    endCallingRequestAsyncTask.executeTask();
                } else {
                    InvalidCallingRequestAsyncTask endCallingRequestAsyncTask = new InvalidCallingRequestAsyncTask();
                    endCallingRequestAsyncTask.executeTask();
                }

            }
        });

        // Sends message 1 after 60 seconds; onDestroy removes the runnable so it cannot fire after
        // the activity is gone.
        noOneAgreeHandler = new Handler();
        noOneAgreeRunnable = new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                callingRequestHandler.sendMessage(message);
            }
        };
        noOneAgreeHandler.postDelayed(noOneAgreeRunnable, 60 * 1000);


        // 启动后台处理任务
        if (handleAnychatConnectTimer != null) {
            handleAnychatConnectTimer.cancel();
        }
        handleAnychatConnectTimer = new Timer();
        // Null on a fresh instance, so the polling task, the layout setup and the schedule all
        // happen here.
        if (handleAnychatConnectTask == null) {
            handleAnychatConnectTask = new TimerTask() {
                public void run() {
                    // 判断是否双方都已同意
                    if (isAgreeConnect) {
                        if (notifyVo == null) {
                            return;
                        }
                        CallingNotifyVoResult callingNotifyVoResult = CallingRequestService.getInstance().getCallingRequestFromServer(currentUsername, notifyVo.getCallingReqId());
                        if (callingNotifyVoResult == null || callingNotifyVoResult.getCallingNotifyVo() == null) {
                            return;
                        }
                        // 停止处理
                        handleAnychatConnectTimer.cancel();

                        // The server's copy carries the receiver app version that the local copy
                        // built after the send reply lacks.
                        notifyVo = callingNotifyVoResult.getCallingNotifyVo();
                        Log.i("NotifyVo", "InitiatorRobotVersion is : " + notifyVo.getInitiatorRobotVersion());


                        // The handoff goes through message 3 because the permission request and
                        // the activity start must run on the main thread.
                        if (judgeIsAfterVersion20000()) {
                            Message message = new Message();
                            message.what = 3;
                            callingRequestHandler.sendMessage(message);
                        } else {
                            // The timer thread has no Looper, and the toast and async task below
                            // need one. Looper.loop then runs this thread's message queue and does
                            // not return until that looper quits.
                            Looper.prepare();
                            ToastUtils.show(PHEasemobSendActivity.this, "" + getResources().getString(R.string.calling_message_the_padBot_app_of_the_other_side_need_to_update_version));

                            EndCallingRequestAsyncTask endCallingRequestAsyncTask = new EndCallingRequestAsyncTask();
                            endCallingRequestAsyncTask.executeTask();

                            Looper.loop();
                        }
                    }
                }
            };
            // Sizes the views through the PHActivity helpers before the first poll fires.
            setLayoutParams();
            // First poll after 500 ms, then every 500 ms.
            handleAnychatConnectTimer.schedule(handleAnychatConnectTask, 500, 500);
            Log.i(TAG, "handleAnychatConnectTask build");
        }

        // Each second sends the current count to cartoonHandler, which draws the frame on the main
        // thread.
        cartoonTask = new TimerTask() {
            @Override
            public void run() {
                Message message2 = new Message();
                message2.what = count;
                cartoonHandler.sendMessage(message2);
            }
        };
        cartoonTimer.schedule(cartoonTask, 1000, 1000);

        // 发起呼叫请求
        SendCallingAsyncTask sendCallingAsyncTask = new SendCallingAsyncTask();
        // Everything above only waits; this task is what actually places the call on the server.
        sendCallingAsyncTask.executeTask();

    }

    @Override
    protected void onDestroy() {
        // Clears the shared callbacks only while they still point at this activity, so a newer
        // screen's registration survives.
        if (this == padbotApp.getHandleCallingHandleInterface()) {
            padbotApp.setHandleCallingHandleInterface(null);
        }
        if (this == padbotApp.getHandleInvalidLoginInterface()) {
            padbotApp.setHandleInvalidLoginInterface(null);
        }

        // Stops every timer so no task touches this activity's fields or views after it is
        // destroyed; the heartbeat timer is also nulled.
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


        // Releases the image held by the head portrait view.
        if (logoImageView != null) {
            logoImageView.recycleResource();
        }

        // 停止播放背景音乐
        Intent soundIntent = new Intent(PHEasemobSendActivity.this, MediaSoundService.class);
        stopService(soundIntent);

        // Removes the pending 60-second timeout so message 1 is not delivered later.
        noOneAgreeHandler.removeCallbacks(noOneAgreeRunnable);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Looks up the friend's photo checksum in the cached friend list and downloads the large
        // avatar with it. If the list is null or has no matching username, the download still runs
        // with a null checksum.
        String imageMd5 = null;
        String userBeCalled = friendUsername;
        List<UserVo> friendList = DataContainer.getDataContainer().getFriendList();
        if (friendList != null) {
            for (UserVo friendVo : friendList) {
                if (userBeCalled.equals(friendVo.getUsername())) {
                    imageMd5 = friendVo.getPhotoMd5();

                    ImageDownloadService.getInstance().downloadLargeImage(currentUsername, userBeCalled, logoImageView, PHEasemobSendActivity.this, imageMd5);
                    return;
                }
            }
        }
        ImageDownloadService.getInstance().downloadLargeImage(currentUsername, userBeCalled, logoImageView, PHEasemobSendActivity.this, imageMd5);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // 设置发起呼叫的事件处理回调接口
        padbotApp.setHandleCallingHandleInterface(this);

        nicknameLabel.setText(friendNickname);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home end or cancel the request the same way as the end button, without its HUD
        // or one-second pause; the key event still reaches super afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {

            if (notifyVo != null) {
                EndCallingRequestAsyncTask endCallingRequestAsyncTask = new EndCallingRequestAsyncTask();
                endCallingRequestAsyncTask.executeTask();
            } else {
                InvalidCallingRequestAsyncTask invalidCallingRequestAsyncTask = new InvalidCallingRequestAsyncTask();
                invalidCallingRequestAsyncTask.executeTask();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleCallingHandle(String callingReqId, String actionType) {

        // actionType: "2" 同意, "3" 拒绝, "4" 取消, "5" 失效
        if (StringUtils.isNotEmpty(callingReqId) && notifyVo != null && callingReqId.equals(notifyVo.getCallingReqId())) {
            if ("3".equals(actionType) || "5".equals(actionType)) {
                handleAnychatConnectTimer.cancel();

                // 拒绝
                Intent soundIntent = new Intent(PHEasemobSendActivity.this, MediaSoundService.class);
                stopService(soundIntent);

                String receiver_name = getResources().getString(R.string.calling_calling_message_other);
                if (notifyVo != null) {
                    // Only an exactly empty nickname falls back to the receiver username; any
                    // other value, null included, is used as is.
                    if (!"".equals(notifyVo.getReceiverNickname())) {
                        receiver_name = notifyVo.getReceiverNickname();
                    } else {
                        receiver_name = notifyVo.getReceiver();
                    }
                }
                ToastUtils.show(this, receiver_name + " " + getResources().getString(R.string.calling_calling_message_the_other_party_refused_your_request));

                // Finishing here also stops the heartbeat through the finish override.
                finish();
            } else if ("4".equals(actionType)) {
                handleAnychatConnectTimer.cancel();

                // 取消请求
                String receiver_name = getResources().getString(R.string.calling_calling_message_other);
                if (notifyVo != null) {
                    if (!"".equals(notifyVo.getReceiverNickname())) {
                        receiver_name = notifyVo.getReceiverNickname();
                    } else {
                        receiver_name = notifyVo.getReceiver();
                    }
                }

                Intent soundIntent = new Intent(PHEasemobSendActivity.this, MediaSoundService.class);
                stopService(soundIntent);

                ToastUtils.show(this, receiver_name + " " + getResources().getString(R.string.calling_calling_message_cancellation_request));

                finish();
            } else if ("2".equals(actionType)) {
                // 同意请求
                isAgreeConnect = true;

                Message message = new Message(); //创建一个消息对象
                message.what = 2; //携带数据,第一个参数往往都是用来区分不同的消息
                // Calling handleMessage directly runs message 2 right away on the thread that
                // delivered the push, instead of queueing it on the main thread.
                callingRequestHandler.handleMessage(message);

            }
        } else {
            if ("3".equals(actionType) || "5".equals(actionType)) {
                handleAnychatConnectTimer.cancel();

                // 拒绝
                Intent soundIntent = new Intent(PHEasemobSendActivity.this, MediaSoundService.class);
                stopService(soundIntent);

                String receiver_name = getResources().getString(R.string.calling_calling_message_other);
                if (notifyVo != null) {
                    if (!"".equals(notifyVo.getReceiverNickname())) {
                        receiver_name = notifyVo.getReceiverNickname();
                    } else {
                        receiver_name = notifyVo.getReceiver();
                    }
                }

                String message = receiver_name + " " + getResources().getString(R.string.calling_calling_message_the_other_party_refused_your_request);
                // The finish runnable runs when the HUD completes, so the activity stays open
                // while the message is displayed.
                KProgressHUD.create(PHEasemobSendActivity.this).setLabel(message).setStyle(KProgressHUD.Style.SHOW_MESSAGE).show(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            } else if ("4".equals(actionType)) {
                handleAnychatConnectTimer.cancel();

                // 取消请求
                String receiver_name = getResources().getString(R.string.calling_calling_message_other);
                if (notifyVo != null) {
                    if (!"".equals(notifyVo.getReceiverNickname())) {
                        receiver_name = notifyVo.getReceiverNickname();
                    } else {
                        receiver_name = notifyVo.getReceiver();
                    }
                }

                Intent soundIntent = new Intent(PHEasemobSendActivity.this, MediaSoundService.class);
                stopService(soundIntent);

                String message = receiver_name + " " + getResources().getString(R.string.calling_calling_message_cancellation_request);
                KProgressHUD.create(PHEasemobSendActivity.this).setLabel(message).setStyle(KProgressHUD.Style.SHOW_MESSAGE).show(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            } else if ("2".equals(actionType)) {
                // 同意请求

                isAgreeConnect = true;

                Message message = new Message(); //创建一个消息对象
                message.what = 2; //携带数据,第一个参数往往都是用来区分不同的消息
                callingRequestHandler.handleMessage(message);

            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

    }


    // 发起呼叫

    private class SendCallingAsyncTask extends BaseAsyncTask<Void> {

        @Override
        protected BaseResult doInBackground(Void... params) {
            // Runs off the main thread. The receiver robot counts as online whenever a current
            // robot with a non-empty name is cached.
            String networkType = ReachabilityService.getInstance().getNetworkState(getBaseContext());
            RobotVo currentRobotVo = DataContainer.getDataContainer().getCurrentRobotVo();

            boolean isReceiverRobotOnline = false;
            if (currentRobotVo != null && StringUtils.isNotEmpty(currentRobotVo.getRobotName())) {
                isReceiverRobotOnline = true;
            }


            String initiatorModel = android.os.Build.MODEL;
            String initiatorAction = PadBotPhoneConstants.APP_TYPE;
            String initiatorAppVersion = PadBotPhoneConstants.APP_VERSION;

            // Stores the area and single-calling flag in fields as well as sending them, so both
            // stay available after the task.
            anychatServerArea = IcelinkService.getInstance().buildVideoServerAreaWithCurrentUserArea(currentUserArea, friendUserArea);

            isSingleCalling = UserService.getInstance().getSingleCalling(PHEasemobSendActivity.this);

            BaseResult result = CallingRequestService.getInstance().sendCallingRequestToServer(
                    currentUsername,
                    friendUsername,
                    networkType,
                    initiatorModel,
                    isReceiverRobotOnline,
                    anychatServerArea,
                    initiatorAppVersion,
                    isSingleCalling,
                    callingTool);
            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHEasemobSendActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            CallingRequestVoResult callingRequestVoResult = (CallingRequestVoResult) result;

            // Code 10000 builds the local request record and starts the heartbeat, code 50000
            // shows the busy message after 500 ms, and any other reply shows a network error and
            // finishes.
            if (callingRequestVoResult != null && callingRequestVoResult.getMessageCode() == 10000) {
                CallingRequestVo callingRequestVo = callingRequestVoResult.getCallingRequestVo();
                otherAppVersion = callingRequestVo.getReceiverAppVersion();

                // The local copy holds only the id and both users; the receiver app version
                // arrives later with the server copy fetched by polling.
                notifyVo = new CallingNotifyVo();
                notifyVo.setCallingReqId(callingRequestVo.getCallingReqId());
                notifyVo.setInitiator(currentUsername);
                notifyVo.setInitiatorNickname(currentNickname);
                notifyVo.setReceiver(friendUsername);
                notifyVo.setReceiverNickname(friendNickname);

                // The heartbeat runs until any ending path, finish or a new start cancels it.
                startCallingHeartbeat(callingRequestVo.getCallingReqId());
            } else if (callingRequestVoResult != null && callingRequestVoResult.getMessageCode() == 50000) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isBusyNow();
                    }
                }, 500);
            } else {
                ToastUtils.show(getApplicationContext(), R.string.common_message_network_error);
                finish();
            }
        }

        /**
         * A null result ends the screen with a network error toast.
         */
        @Override
        public void handleNullResult() {
            ToastUtils.show(PHEasemobSendActivity.this, R.string.common_message_network_error);
            finish();
        }


    }

    /**
     * Shows "<friend nickname> in call"; when the HUD completes it stops the animation, polling
     * and ringing, then finishes.
     */
    private void isBusyNow() {
        String receiver_name = friendNickname + " " +
                getResources().getString(R.string.account_friendinfo_message_in_call);
        KProgressHUD.create(PHEasemobSendActivity.this).setLabel(receiver_name).setStyle(KProgressHUD.Style.SHOW_MESSAGE).show(new Runnable() {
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

                // 停止播放背景音乐
                Intent soundIntent = new Intent(PHEasemobSendActivity.this, MediaSoundService.class);
                stopService(soundIntent);

                finish();
            }
        });
    }

    /**
     * Passes fixed sizes to the PHActivity layout helpers for the content area, bottom panel and
     * end button, the 256 logo and the three rings at 292, 334 and 380, plus the font sizes.
     */
    private void setLayoutParams() {
        // 设置布局参数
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
     * Turns the dotted app version into a number by padding one-character parts to two digits
     * after a leading "0". For example "1.3.11" becomes "0" + "01" + "03" + "11" = "0010311",
     * which parses to 10311. The result is true only when both this app and otherAppVersion are at
     * least 10311.
     */
    private boolean judgeIsAfterVersion10311() {
        int versionCode = 0;

        String appName = PadBotPhoneConstants.APP_TYPE;
        String appVersion = PadBotPhoneConstants.APP_VERSION;
        if (StringUtils.isNotEmpty(appVersion)) {
            String[] versionCodeNames = appVersion.split("\\.");
            String versionCodeName = "0";
            for (int i = 0; i < versionCodeNames.length; i++) {
                if (versionCodeNames[i].length() <= 1) {
                    versionCodeName += "0" + versionCodeNames[i];
                } else {
                    versionCodeName += versionCodeNames[i];
                }
            }
            if (StringUtils.isNotEmpty(versionCodeName)) {
                versionCode = Integer.valueOf(versionCodeName);
            }
        }

        return (versionCode >= 10311 && otherAppVersion >= 10311);
    }


    /**
     * False when no request record or no receiver version is present. For example a receiver
     * version of 20000 allows the video screen, while 10311 ends the request with the update
     * message.
     */
    private boolean judgeIsAfterVersion20000() {
        if (notifyVo == null || notifyVo.getReceiverAppVersion() == null) {
            return false;
        }
        return (notifyVo.getReceiverAppVersion() >= 20000);
    }

    /**
     * 结束呼叫请求
     */
    private class EndCallingRequestAsyncTask extends BaseAsyncTask<Void> {

        /**
         * Stops the heartbeat on the main thread before the end request is sent.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stopCallingHeartbeat();
        }

        /**
         * Cancels the animation and polling, then invalidates the request by initiator and request
         * id; it reads notifyVo, so it needs a request record.
         */
        @Override
        protected BaseResult doInBackground(Void... params) {

            Log.d("CallingSend", "EndCallingRequestAsyncTask execute now");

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

            BaseResult result = CallingRequestService.getInstance().invalidCallingRequestToServer(notifyVo.getInitiator(), notifyVo.getCallingReqId());
            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHEasemobSendActivity.this, true);
        }

        /**
         * Stops the ringing, then after 1.5 seconds dismisses the end button's HUD if one exists
         * and finishes.
         */
        @Override
        protected void handlePostExecute(BaseResult result) {
            Intent soundIntent = new Intent(PHEasemobSendActivity.this, MediaSoundService.class);
            stopService(soundIntent);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                    PHEasemobSendActivity.this.finish();
                }
            }, 1500);
        }

    }


    /**
     * 结束呼叫请求
     */
    private class InvalidCallingRequestAsyncTask extends BaseAsyncTask<Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stops the heartbeat on the main thread before the cancel request is sent.
            stopCallingHeartbeat();
        }

        /**
         * Used before a request id exists, so the server request is cancelled by caller and callee
         * usernames instead of by id.
         */
        @Override
        protected BaseResult doInBackground(Void... params) {

            Log.d("CallingSend", "EndCallingRequestAsyncTask execute now");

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

            BaseResult result = CallingRequestService.getInstance().invalidCallingRequestForUsernameToServer(currentUsername, friendUsername);
            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHEasemobSendActivity.this, true);
        }

        /**
         * Same closing sequence as the end task: stop the ringing, wait 1.5 seconds, dismiss any
         * HUD and finish.
         */
        @Override
        protected void handlePostExecute(BaseResult result) {
            Intent soundIntent = new Intent(PHEasemobSendActivity.this, MediaSoundService.class);
            stopService(soundIntent);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                    PHEasemobSendActivity.this.finish();
                }
            }, 1500);
        }

    }

    // Handle Permission Requests

    private PermissionHelper permissionHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionHelper ph = permissionHelper;
        // A result with request code 10 continues to the video screen whatever the result code.
        if (requestCode == 10) {
            goCallingIcelinkActivity();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to PermissionHelper, which dispatches it to the callbacks below.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Granted, declined and already-granted results all continue to the video screen.
     */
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

    /**
     * Shows a dialog naming the refused permission when one was refused and both names when two
     * were; any other count shows nothing.
     */
    @Override
    public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
        if (permissionName == null) {
            return;
        }
        if (permissionName.length == 1) {
            if (permissionName[0].equals(Manifest.permission.RECORD_AUDIO)) {
                String message = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_record_audio);
                getAlertDialog(permissionHelper, message);
            } else if (permissionName[0].equals(Manifest.permission.CAMERA)) {
                String message = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_camera);
                getAlertDialog(permissionHelper, message);
            }

        } else if (permissionName.length == 2) {
            getAlertDialog(permissionHelper, getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_camera) + "\n" + getString(R.string.permission_name_record_audio));
        }
    }

    @Override
    public void onNoPermissionNeeded() {
    }

    public void goCallingIcelinkActivity() {
        // The chat login name is "inbot_" plus the username in lower case, so "Alice" becomes
        // "inbot_alice"; the receiver's chat name is built the same way below.
        String loginUsername = "inbot_" + currentUsername;
        loginUsername = loginUsername.toLowerCase();
        EMClient.getInstance().login(loginUsername, "EASEMOB_PASSWORD_PLACEHOLDER", new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // On success, loads groups and conversations, then opens the video screen with the
                // request record, the two ids, the receiver's chat name and isComingCall false,
                // and finishes this screen.
                Log.e(TAG, "login: onSuccess");
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();

                Intent intent = new Intent();
                intent.setClass(PHEasemobSendActivity.this, PHCallingEasemobActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("callingRequest", notifyVo);
                bundle.putInt("currentUserId", _currentUserId);
                bundle.putInt("dwUserId", _dwUserId);
                // notifyVo is set here because this path starts only after polling stored the
                // server's copy.
                String easemobUsername = "inbot_" + notifyVo.getReceiver();
                easemobUsername = easemobUsername.toLowerCase();
                bundle.putString("username", easemobUsername);
                bundle.putBoolean("isComingCall", false);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                PHEasemobSendActivity.this.finish();
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(TAG, "login: onProgress");
            }

            @Override
            public void onError(final int code, String message) {
                // Sends message 5 so the error toast and the end task run through the main-thread
                // handler.
                Log.d(TAG, "login: onError: " + code);
                Message msg = new Message(); //创建一个消息对象
                msg.what = 5; //携带数据,第一个参数往往都是用来区分不同的消息
                callingRequestHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Cancelling the base class alert also ends the request on the server.
     */
    @Override
    public void alertCancel() {
        super.alertCancel();
        EndCallingRequestAsyncTask endCallingRequestAsyncTask = new EndCallingRequestAsyncTask();
        endCallingRequestAsyncTask.executeTask();
    }

    @Override
    public void finish() {
        // Every finish path stops the heartbeat, including the ones that bypass the ending tasks.
        stopCallingHeartbeat(); //停止呼叫心跳
        super.finish();
    }

    // 启动呼叫心跳
    public void startCallingHeartbeat(final String callingRequestId) {
        // Cancels any earlier heartbeat task so only one runs for the current request.
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }

        callingHeartbeatTask = new TimerTask() {

            @Override
            public void run() {
                // Each run reports the caller and request id to the server from the timer thread.
                CallingRequestService.getInstance().updateCallingHeartbeartTime(currentUsername, callingRequestId);
            }
        };

        // The timer is reused across heartbeats and cancelled only in onDestroy.
        if (timer == null) {
            timer = new Timer();
        }


        // Sends the first heartbeat at once, then one every 20000 ms, which is 20 seconds.
        timer.schedule(callingHeartbeatTask, 0, 20000);
    }

    // 停止呼叫心跳
    public void stopCallingHeartbeat() {
        // Cancels only the task and keeps the timer; a second call finds the field null and does
        // nothing.
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }
    }

    @Override
    public void handleInvalidLogin() {

        // With a known request id, tells the server the request ended because the login became
        // invalid, calling it on the current thread before the base class handles the logout.
        if (StringUtils.isNotEmpty(currentUsername)) {
            if (notifyVo != null && StringUtils.isNotEmpty(notifyVo.getCallingReqId())) {
                CallingRequestService.getInstance().invalidCallingRequestWithInvalidLogin(currentUsername, notifyVo.getCallingReqId());

            }
        }

        super.handleInvalidLogin();
    }
}

/*
 * Runs the caller's side of an outgoing video call. It sends a calling request to the server in
 * the background, plays a ringing sound through MediaSoundService and animates three rings around
 * the friend's photo. Server pushes arrive through handleCallingHandle: a refusal, busy signal or
 * cancellation closes the screen. An acceptance starts a 500 ms poll of the request, and when the
 * receiver's app version is 20000 or later the sound and animation stop and the video activity
 * opens. Ending the call, the back key or the 60-second timeout invalidates the request by id once
 * it is known, otherwise by the two usernames. While the request is pending, a heartbeat goes to
 * the server every 20 seconds.
 */
package cn.zenrerio.padbotphone.calling;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.zenrerio.module.padbot.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import webrtc.App;

/**
 * Registers itself as the invalid-login handler in onCreate and as the calling-message receiver in
 * each onResume, and clears each registration in onDestroy only if it still points here. The
 * permission callbacks that proceed all lead to goCallingIcelinkActivity.
 */
public class PHCallingSendActivity extends PHActivity implements PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, OnPermissionCallback {

    private static final String TAG = "callingSend";

    /**
     * Set in onCreate and cleared in finish only while it still refers to this activity, so an
     * older screen finishing does not clear a newer one.
     */
    public static PHCallingSendActivity instance;

    /**
     * The "0" default is replaced in onCreate by the "callingTool" extra, or by null if that extra
     * is absent, and is passed unchanged to sendCallingRequestToServer.
     */
    private String callingTool = "0";//发起呼叫方式
    /**
     * Set in the background by SendCallingAsyncTask; together with the receiver's own flag it
     * selects PHMessageIcelinkActivity over PHCallingIcelinkActivity.
     */
    private boolean isSingleCalling = false;

    /**
     * Final, so the null checks on it always pass; a cancelled Timer cannot schedule again, so the
     * animation cannot restart once it is stopped.
     */
    private final Timer cartoonTimer = new Timer();

    private ImageView cartoonFirstImageView;
    private ImageView cartoonSecondImageView;
    private ImageView cartoonThirdImageView;

    private HeadPortraitImageView logoImageView;
    private TextView nicknameLabel;
    private TextView messageLabel;
    private Button endCallButton;

    /**
     * Forwarded as the "currentUserId" and "dwUserId" extras to the video activity; nothing in
     * this class assigns them, so they hold 0 unless they are set from outside.
     */
    public int _currentUserId;
    public int _dwUserId;
    /**
     * Stays null until the send request succeeds with code 10000. Whether it is set decides
     * between EndCallingRequestAsyncTask (by request id) and InvalidCallingRequestAsyncTask (by
     * usernames). The polling task later replaces it with the server's copy.
     */
    private CallingNotifyVo notifyVo;
    /**
     * Computed in the background from both users' areas and sent with the calling request.
     */
    private String anychatServerArea;

    private String currentUserArea;
    private String friendUserArea;

    private String currentUsername;
    private String currentNickname;
    private String friendUsername;
    private String friendNickname;
    private App app;
    /**
     * Animation step. It is incremented on the main thread after each tick and read by the timer
     * thread as the next message code.
     */
    private int count;

    private Handler cartoonHandler;
    private Handler callingRequestHandler;
    /**
     * Posts the no-answer runnable once, 60 seconds after onCreate; onDestroy removes it so it
     * cannot fire later.
     */
    private Handler noOneAgreeHandler;
    private KProgressHUD kProgressHUD;
    private Runnable noOneAgreeRunnable;
    /**
     * Polls the server for the accepted request; built and scheduled once in onCreate and
     * cancelled on every exit path.
     */
    private TimerTask handleAnychatConnectTask;
    private Timer handleAnychatConnectTimer;
    private TimerTask cartoonTask;
    private PermissionHelper permissionHelper;
    private static final String[] MULTI_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
            , Manifest.permission.CAMERA
    };
    /**
     * Set to true by message type "2". Until then the polling task returns at once on every tick.
     */
    private boolean isAgreeConnect = false;

    /**
     * Taken from the send result and read only by judgeIsAfterVersion10311;
     * judgeIsAfterVersion20000 reads the receiver version from notifyVo instead.
     */
    private int otherAppVersion = 0;//对方App版本号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Keeps the screen on while the call rings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        permissionHelper = PermissionHelper.getInstance(this);
        padbotApp.setHandleInvalidLoginInterface(this);
        // The current nickname falls back to the username when empty, so the request and the later
        // notifyVo always carry a display name.
        UserVo user = DataContainer.getDataContainer().getCurrentUserVo();
        currentUsername = user.getUsername();
        if (StringUtils.isNotEmpty(user.getNickname())) {
            currentNickname = user.getNickname();
        } else {
            currentNickname = currentUsername;
        }
        Bundle extras = getIntent().getExtras();
        // The friend's area comes from the "otherUserArea" extra. The friend's nickname falls back
        // to the username when empty.
        friendUsername = extras.getString("friendUsername");
        friendNickname = extras.getString("friendNickname");
        currentUserArea = extras.getString("currentUserArea");
        friendUserArea = extras.getString("otherUserArea");
        callingTool = extras.getString("callingTool");
        if (StringUtils.isEmpty(friendNickname)) {
            friendNickname = friendUsername;
        }

        // The ringing sound starts here in caller mode; every exit path stops the same service by
        // class.
        Intent heartbeatIntent = new Intent(PHCallingSendActivity.this, MediaSoundService.class);

        heartbeatIntent.putExtra("isSendCalling",true);

        startService(heartbeatIntent);
        //消息回执handler,这里用于一分钟无人接听的回调
        callingRequestHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A timeout that fires before the send succeeds does nothing here, so the screen
                // stays until the user ends it or a push arrives.
                if (msg.what == 1) {
                    if (notifyVo != null) {
                        ToastUtils.show(PHCallingSendActivity.this,
                                "" + getResources().getString(R.string.calling_calling_message_unable_to_respond));
                        new EndCallingRequestAsyncTask().executeTask();
                    }
                } else if (msg.what == 2) {
                    messageLabel.setText(R.string.calling_callingsend_label_video_connection_establishing);
                } else if (msg.what == 3) {
                    Intent serviceIntent = new Intent(PHCallingSendActivity.this, MediaSoundService.class);
                    stopService(serviceIntent);

                    if (cartoonTimer != null) {
                        cartoonTask.cancel();
                    }
                    if (cartoonTask != null) {
                        cartoonTimer.cancel();
                    }
                    Log.i(TAG, "正在打开视频界面");

                    // From API 23 the camera and audio permissions are requested at runtime; the
                    // answer comes back through the OnPermissionCallback methods further down.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        permissionHelper.setForceAccepting(false)
                                .request(MULTI_PERMISSIONS);
                    } else {
                        goCallingIcelinkActivity();
                    }
                }
            }
        };

        // Maps the step counter onto a four-frame cycle: remainder 0 shows the first ring, 1 shows
        // two, 2 shows all three and 3 hides them. For example, count 6 gives 6 % 4 = 2 and all
        // rings show, and the next tick carries 7, which hides them.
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
                count++;
            }
        };
        // Must come before setContentView; Android rejects window features requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calling_send);
        cartoonFirstImageView = (ImageView) findViewById(R.id.send_cartoon_fist_image_view);
        cartoonSecondImageView = (ImageView) findViewById(R.id.send_cartoon_second_image_view);
        cartoonThirdImageView = (ImageView) findViewById(R.id.send_cartoon_third_image_view);
        logoImageView = (HeadPortraitImageView) findViewById(R.id.send_logo_image_view);
        nicknameLabel = (TextView) findViewById(R.id.nickname_Label);
        messageLabel = (TextView) findViewById(R.id.message_Label);
        messageLabel.setText(R.string.calling_callingsend_label_video_chat_connecting);
        endCallButton = (Button) findViewById(R.id.send_end_call_button);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = PHCallingSendActivity.this.getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        endCallButton.setText(R.string.calling_callingsend_button_end);
        // Stops the connection poll, shows a closing HUD and stops the sound, then pauses the main
        // thread for one second, ignoring any interrupt. It ends by request id if notifyVo exists,
        // otherwise by usernames. The HUD is dismissed by the task's delayed finish.
        endCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAnychatConnectTimer.cancel();
                kProgressHUD = KProgressHUD.create(PHCallingSendActivity.this)
                        .setLabel(R.string.calling_message_closeing_call)
                        .setStyle(KProgressHUD.Style.SHOW_MESSAGE)
                        .show();
                Intent serviceIntent = new Intent(PHCallingSendActivity.this, MediaSoundService.class);
                stopService(serviceIntent);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                if (notifyVo != null) {
                    new EndCallingRequestAsyncTask().executeTask();
                } else {
                    new InvalidCallingRequestAsyncTask().executeTask();
                }
            }
        });

        noOneAgreeHandler = new Handler();
        // The runnable only forwards code 1 to callingRequestHandler, so the timeout is handled on
        // the main thread together with the other call events.
        noOneAgreeRunnable = new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                callingRequestHandler.sendMessage(message);
            }
        };
        noOneAgreeHandler.postDelayed(noOneAgreeRunnable, 60 * 1000);

        // On a new activity both fields are still null here, so the timer is created and the task
        // is built and scheduled exactly once.
        if (handleAnychatConnectTimer != null) {
            handleAnychatConnectTimer.cancel();
        }
        handleAnychatConnectTimer = new Timer();
        if (handleAnychatConnectTask == null) {

            // Runs on the timer's own thread every 500 ms, starting after 500 ms. After acceptance
            // it fetches the request by id. The first non-null result stops the polling and
            // replaces notifyVo, so the version check reads the receiver version the server
            // returned.
            handleAnychatConnectTask = new TimerTask() {
                @Override
                public void run() {
                    if (isAgreeConnect == true) {
                        if (notifyVo == null) {
                            return;
                        }
                        CallingNotifyVoResult callingNotifyVoResult = CallingRequestService.getInstance().getCallingRequestFromServer(currentUsername, notifyVo.getCallingReqId());
                        // A failed or empty fetch just waits for the next tick; polling continues
                        // until a result arrives or the timer is cancelled elsewhere.
                        if (callingNotifyVoResult == null || callingNotifyVoResult.getCallingNotifyVo() == null) {
                            return;
                        }
                        handleAnychatConnectTimer.cancel();
                        notifyVo = callingNotifyVoResult.getCallingNotifyVo();
                        Log.i("NotifyVo", "InitiatorRobotVersion is : " + notifyVo.getInitiatorRobotVersion());
                        //判断对方App版本号是否为20000以后的版本
                        if (judgeIsAfterVersion20000()) {
                            // Sending to the main-thread handler moves the UI changes and the
                            // permission request off the timer thread.
                            Message message = new Message();
                            message.what = 3;
                            callingRequestHandler.sendMessage(message);
                        } else {
                            // The timer thread has no Looper, and showing a Toast needs one.
                            // Looper.loop does not return until the looper quits, so this thread
                            // stays in it; the timer was already cancelled above, so no further
                            // ticks are lost.
                            Looper.prepare();
                            ToastUtils.show(PHCallingSendActivity.this, "" + getResources().getString(R.string.calling_message_the_padBot_app_of_the_other_side_need_to_update_version));
                            new EndCallingRequestAsyncTask().executeTask();
                            Looper.loop();
                        }
                    }
                }
            };
            // Only called when the connect task is built, which is always the case on a new
            // activity.
            setLayoutParams();
            handleAnychatConnectTimer.schedule(handleAnychatConnectTask, 500, 500);
            Log.i("callingSend", "handleAnychatConnectTask build");
        }

        // Once a second, after a one-second delay, sends the current step to cartoonHandler,
        // because the timer thread cannot touch views.
        cartoonTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = count;
                cartoonHandler.sendMessage(msg);
            }
        };
        cartoonTimer.schedule(cartoonTask, 1000, 1000);

        //发送呼叫请求
        //Send a calling request
        new SendCallingAsyncTask().executeTask();

    }

    /**
     * Unregisters only where this activity is still the registered handler. It cancels the poll,
     * the animation and the heartbeat timer, stops the sound and removes the pending timeout.
     */
    @Override
    protected void onDestroy() {
        // A newer activity may already have registered itself; the identity check keeps its
        // registration in place.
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
        // This is the heartbeat timer; finish only cancels its task, and here the timer thread
        // itself is ended and the field reset so a later start would create a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (logoImageView != null) {
            logoImageView.recycleResource();
        }
        Intent intent = new Intent(PHCallingSendActivity.this, MediaSoundService.class);
        stopService(intent);
        noOneAgreeHandler.removeCallbacks(noOneAgreeRunnable);
        super.onDestroy();
    }

    /**
     * Runs each time the screen becomes visible. It looks up the friend's photo MD5 in the cached
     * friend list and downloads the large image with it. If the friend is not found or the list is
     * null, the download runs with a null MD5. The early return makes exactly one download per
     * call.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String friendPhotoMD5 = null;
        DataContainer dataContainer = DataContainer.getDataContainer();
        List<UserVo> friendList = dataContainer.getFriendList();
        if (friendList != null) {
            for (UserVo userVo : friendList) {
                if (friendUsername.equals(userVo.getUsername())) {
                    friendPhotoMD5 = userVo.getPhotoMd5();
                    ImageDownloadService.getInstance()
                            .downloadLargeImage(currentUsername, friendUsername, logoImageView, PHCallingSendActivity.this, friendPhotoMD5);
                    return;
                }
            }
        }
        ImageDownloadService.getInstance()
                .downloadLargeImage(currentUsername, friendUsername, logoImageView, PHCallingSendActivity.this, friendPhotoMD5);
    }

    /**
     * Registration is renewed on every resume, so calling messages reach this screen whenever it
     * is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        padbotApp.setHandleCallingHandleInterface(this);
        nicknameLabel.setText(friendNickname);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //将内容追加写入SD卡上的日志文件
    public static void writeFileToSD(String content) {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Log.d("TestFile", "SD card is not avaiable/writeable right now.");
            return;
        }

        String pathName = "/sdcard/";
        String fileName = "icelink_log.txt";
        String splitLine = "\n "+content+"\n";
        try {
            File path = new File(pathName);
            File file = new File(pathName + fileName);

            if (!path.exists()) {
                Log.d("TestFile", "Create the path:" + pathName);
                path.mkdir();
            }
            if (!file.exists()) {
                Log.d("TestFile", "Create `the file:" + fileName);
                file.createNewFile();
            }

            //追加到文件末尾
            RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
            // Opening with "rw" starts at offset 0, so seeking to the current length makes the
            // write append instead of overwriting the start.
            randomFile.seek(file.length());
            randomFile.write(splitLine.getBytes());
            randomFile.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on writeFilToSD.");
        }

    }

    /**
     * Back or Home ends the pending call the same way as the end button, by id or by usernames,
     * but without the HUD or the one-second pause. The event is still passed to the superclass for
     * its default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME) {
            if (notifyVo != null) {
                new EndCallingRequestAsyncTask().executeTask();
            } else {
                new InvalidCallingRequestAsyncTask().executeTask();
            }
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * msgType "3" means busy, "5" means refused or disconnected, "2" means accepted and "4" means
     * the request was removed; other types are ignored. When the id matches the current request,
     * the screen shows a toast and finishes at once. Otherwise (no id, no request yet, or another
     * id) the message goes into a HUD that finishes the screen through its runnable.
     */
    @Override
    public void handleCallingHandle(String callingReqId, String msgType) {
        //呼叫提示
        // 3 电话忙(对方正忙或已拒绝)
        if (StringUtils.isNotEmpty(callingReqId)
                && notifyVo != null && callingReqId.equals(notifyVo.getCallingReqId())) {
            // notifyVo is known to be non-null in this branch. The shown name is the receiver's
            // nickname unless it is the empty string, in which case the receiver's username is
            // used.
            if ("3".equals(msgType) || "5".equals(msgType)) {//5 对方已拒绝或断开
                handleAnychatConnectTimer.cancel();
                stopService(new Intent(PHCallingSendActivity.this, MediaSoundService.class));
                String other = getResources().getString(R.string.calling_calling_message_other);
                if (notifyVo != null) {
                    if (!"".equals(notifyVo.getReceiverNickname()))
                        other = notifyVo.getReceiverNickname();
                    else other = notifyVo.getReceiver();
                }
                ToastUtils.show(this, other + " " + getResources().getString(R.string.calling_calling_message_the_other_party_refused_your_request));
                finish();
            } else if ("2".equals(msgType)) {//2 对方已接收,等待连接
                isAgreeConnect = true;
                Message message = new Message();
                message.what = 2;
                // Called directly rather than sent, so the status text changes synchronously on
                // whichever thread delivered the push.
                callingRequestHandler.handleMessage(message);
            } else if ("4".equals(msgType)) {//删除
                handleAnychatConnectTimer.cancel();
                String other = getResources().getString(R.string.calling_calling_message_other);
                if (notifyVo != null) {
                    if (!"".equals(notifyVo.getReceiverNickname()))
                        other = notifyVo.getReceiverNickname();
                    else other = notifyVo.getReceiver();
                }
                stopService(new Intent(PHCallingSendActivity.this, MediaSoundService.class));
                ToastUtils.show(this, other + " " + getResources().getString(R.string.calling_calling_message_cancellation_request));
                finish();
            }
        } else {
            if ("3".equals(msgType) || "5".equals(msgType)) {//5 对方已拒绝或断开
                handleAnychatConnectTimer.cancel();
                stopService(new Intent(PHCallingSendActivity.this, MediaSoundService.class));
                String other = getResources().getString(R.string.calling_calling_message_other);
                if (notifyVo != null) {
                    if (!"".equals(notifyVo.getReceiverNickname()))
                        other = notifyVo.getReceiverNickname();
                    else other = notifyVo.getReceiver();
                }
                // finish is handed to the HUD as its completion runnable, so the message is shown
                // before the screen closes.
                KProgressHUD.create(this)
                        .setLabel(other + " " + getResources().getString(R.string.calling_calling_message_the_other_party_refused_your_request))
                        .setStyle(KProgressHUD.Style.SHOW_MESSAGE)
                        .show(new Runnable() {
                            @Override
                            public void run() {
                                PHCallingSendActivity.this.finish();
                            }
                        });
            } else if ("2".equals(msgType)) {//2 对方已接收,等待连接
                isAgreeConnect = true;
                Message message = new Message();
                message.what = 2;
                callingRequestHandler.handleMessage(message);
            } else if ("4".equals(msgType)) {//删除
                handleAnychatConnectTimer.cancel();
                String other = getResources().getString(R.string.calling_calling_message_other);
                if (notifyVo != null) {
                    if (!"".equals(notifyVo.getReceiverNickname()))
                        other = notifyVo.getReceiverNickname();
                    else other = notifyVo.getReceiver();
                }
                stopService(new Intent(PHCallingSendActivity.this, MediaSoundService.class));
                String toastMessage=other + " " + getResources().getString(R.string.calling_calling_message_cancellation_request);
                KProgressHUD.create(this)
                        .setLabel(toastMessage)
                        .setStyle(KProgressHUD.Style.SHOW_MESSAGE)
                        .show(new Runnable() {
                            @Override
                            public void run() {
                                PHCallingSendActivity.this.finish();
                            }
                        });
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Used when the server answers the send with code 50000. It names the friend as already in a
     * call and, once the HUD runs its runnable, stops the animation, poll and sound and finishes.
     * notifyVo was not set in that case, so no request is ended on the server.
     */
    private void isBusyNow() {
        String other = friendNickname;
        String message = other + " " + getResources().getString(R.string.account_friendinfo_message_in_call);
        KProgressHUD.create(this)
                .setLabel(message)
                .setStyle(KProgressHUD.Style.SHOW_MESSAGE)
                .show(new Runnable() {
                    @Override
                    public void run() {
                        if (cartoonTask != null)
                            cartoonTask.cancel();
                        if (cartoonTimer != null) {
                            cartoonTimer.cancel();
                        }
                        if (handleAnychatConnectTask != null) {
                            handleAnychatConnectTask.cancel();
                        }
                        if (handleAnychatConnectTimer != null) {
                            handleAnychatConnectTimer.cancel();
                        }
                        Intent intent = new Intent(PHCallingSendActivity.this, MediaSoundService.class);
                        stopService(intent);
                        PHCallingSendActivity.this.finish();
                    }
                });
    }

    /**
     * Sizes are in the units of the PHActivity helpers. Each ring is the 256 logo plus a margin on
     * both sides: 256+36=292, 256+78=334 and 256+124=380, so the rings nest outward around the
     * photo.
     */
    private void setLayoutParams() {
        setupLinearLayoutParams(R.id.send_content, 1060, 0);
        setupLinearLayoutParams(R.id.send_bottom_panel, 220, 0);
        setupLinearLayoutParams(R.id.send_end_call_button, 100, 280);
        setupLinearLayoutMargin(R.id.send_end_call_button, 0, 0, 0, 70);
        setupFrameLayoutParams(R.id.send_logo_image_view, 256, 256);
        setupFrameLayoutParams(R.id.send_cartoon_fist_image_view, 256 + 18 + 18, 256 + 18 + 18);
        setupFrameLayoutParams(R.id.send_cartoon_second_image_view, 256 + 39 + 39, 256 + 39 + 39);
        setupFrameLayoutParams(R.id.send_cartoon_third_image_view, 256 + 62 + 62, 256 + 62 + 62);
        setupTextViewFontSize(R.id.nickname_Label, 16);
        setupTextViewFontSize(R.id.message_Label, 16);
        setupButtonFontSize(R.id.send_end_call_button, 16);
    }

    //判断是不是10311以后的版本
    private boolean judgeIsAfterVersion10311() {
        int versionNumberInt = 0;
        String currentAppType = PadBotPhoneConstants.APP_TYPE;
        String currentAppVersion = PadBotPhoneConstants.APP_VERSION;

        if (StringUtils.isNotEmpty(currentAppVersion)) {
            String[] strings = currentAppVersion.split("\\.");
            String versionNumberString = "0";
            for (int i = 0; i < strings.length; i++) {
                if (strings[i].length() <= 1) {
                    versionNumberString = versionNumberString + "0" + strings[i];
                } else {
                    versionNumberString =versionNumberString + strings[i];
                }
            }
            if (StringUtils.isNotEmpty(versionNumberString)) {
                versionNumberInt = Integer.valueOf(versionNumberString);
            }
        }

        if(versionNumberInt >= 10311&& otherAppVersion >= 10311){
            return true;
        }
        return false;

    }

    //判断是不是20000以后的版本
    private boolean judgeIsAfterVersion20000() {
        boolean isAfterVersion20000 = false;

        if (notifyVo != null && notifyVo.getReceiverAppVersion() != null) {
            int otherAppVersion = notifyVo.getReceiverAppVersion();
            if (otherAppVersion >= 20000) {
                isAfterVersion20000 = true;
            }
        }
        return isAfterVersion20000;
    }


    /**
     * Request code 10 continues to the video screen whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从权限设置页返回后继续进入视频界面
        if (requestCode == 10) {
            goCallingIcelinkActivity();
        }
    }

    /**
     * Hands the system result to the permission helper, which answers through the callback methods
     * below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Granted, declined and already-granted all continue to the video screen, so the call proceeds
     * even without camera or microphone.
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
     * Shows a dialog listing the permissions that were permanently refused. A single permission is
     * named if it is the microphone or the camera; two permissions list both; other counts show
     * nothing.
     */
    @Override
    public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
        if(permissionName==null){
            return;
        }
        if (permissionName.length == 1) {
            if(permissionName[0].equals(Manifest.permission.RECORD_AUDIO)) {
                String text=getString(R.string.common_not_permission_hint)+"\n\n"+getString(R.string.permission_name_record_audio);
                getAlertDialog(permissionHelper, text);
            }else if(permissionName[0].equals(Manifest.permission.CAMERA)) {
                String text=getString(R.string.common_not_permission_hint)+"\n\n"+getString(R.string.permission_name_camera);
                getAlertDialog(permissionHelper, text);
            }
        } else if (permissionName.length == 2) {
            String text=getString(R.string.common_not_permission_hint)+"\n\n"+getString(R.string.permission_name_camera)+"\n"+getString(R.string.permission_name_record_audio);
            getAlertDialog(permissionHelper, text);
        }
    }

    @Override
    public void onNoPermissionNeeded() {

    }

    /**
     * Needs notifyVo to be non-null. The receiver's cached UserVo is dereferenced only when single
     * calling is on, thanks to the short-circuit &&. The request goes along as the Parcelable
     * "callingRequest". Finishing afterwards stops the heartbeat and keeps this screen out of the
     * back stack.
     */
    public void goCallingIcelinkActivity() {
        Intent callingReqActivity = new Intent();
        UserVo otherUserVo= DataContainer.getDataContainer().getUserVoByUserName(notifyVo.getReceiver());
        if(isSingleCalling&&otherUserVo.getIsBeAllowSingleCalling()){
            callingReqActivity.setClass(PHCallingSendActivity.this, PHMessageIcelinkActivity.class);
        }else {
            callingReqActivity.setClass(PHCallingSendActivity.this, PHCallingIcelinkActivity.class);
        }
        Bundle bundle=new Bundle();
        bundle.putParcelable("callingRequest", notifyVo);
        bundle.putInt("currentUserId", _currentUserId);
        bundle.putInt("dwUserId", _dwUserId);
        callingReqActivity.putExtras(bundle);

        callingReqActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PHCallingSendActivity.this.startActivity(callingReqActivity);
        PHCallingSendActivity.this.finish();
    }

    /**
     * Cancelling the alert ends the request by id, which needs notifyVo to be set.
     */
    @Override
    public void alertCancel() {
        super.alertCancel();
        new EndCallingRequestAsyncTask().executeTask();
    }

    /**
     * Every path that closes the screen through finish stops the heartbeat task here; the
     * heartbeat timer thread itself ends in onDestroy.
     */
    @Override
    public void finish() {
        stopCallingHeartbeat();
        if (instance == this) instance = null;
        super.finish();
    }

    /**
     * Heartbeat timer. It is created on first use and kept across restarts, because stopping
     * cancels only the task.
     */
    private Timer timer;

    private TimerTask callingHeartbeatTask;

    /**
     * Cancels any earlier task so only one heartbeat runs per screen. A cancelled TimerTask cannot
     * be scheduled again, so a new one is built each time. The first beat runs at once, then every
     * 20 seconds on the timer thread.
     */
    public void startCallingHeartbeat(final String callingRequestId) {
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }

        callingHeartbeatTask = new TimerTask() {
            @Override
            public void run() {
                CallingRequestService.getInstance().updateCallingHeartbeartTime(currentUsername, callingRequestId);
            }
        };

        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(callingHeartbeatTask, 0, 20 * 1000);
    }

    /**
     * Leaves the timer alive so a later start can reuse it; calling this with no heartbeat running
     * does nothing.
     */
    public void stopCallingHeartbeat() {
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }
    }

    /**
     * Invalidates the pending request on the server only when both the username and the request id
     * are known, then continues with the base logout handling.
     */
    @Override
    public void handleInvalidLogin() {
        if (StringUtils.isNotEmpty(currentUsername) && notifyVo != null && StringUtils.isNotEmpty(notifyVo.getCallingReqId())) {
            CallingRequestService.getInstance().invalidCallingRequestWithInvalidLogin(currentUsername, notifyVo.getCallingReqId());
        }
        super.handleInvalidLogin();
    }

    /**
     * Gathers the network state, whether a robot with a non-empty name is selected, the video
     * server area and the single-calling flag, then sends the request. anychatServerArea and
     * isSingleCalling are written here on the background thread.
     */
    private class SendCallingAsyncTask extends BaseAsyncTask<Void> {

        @Override
        protected BaseResult doInBackground(Void... arg0) {
            String connectedNetwork = ReachabilityService.getInstance().getNetworkState(PHCallingSendActivity.this.getBaseContext());
            boolean hasRobot = false;
            RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
            if (robotVo != null && StringUtils.isNotEmpty(robotVo.getRobotName())) {
                hasRobot = true;
            }

            String currentAppType = PadBotPhoneConstants.APP_TYPE;
            String currentAppVersion = PadBotPhoneConstants.APP_VERSION;

            anychatServerArea = IcelinkService.getInstance().buildVideoServerAreaWithCurrentUserArea(currentUserArea, friendUserArea);

            isSingleCalling = UserService.getInstance().getSingleCalling(PHCallingSendActivity.this);
            CallingRequestVoResult callingRequestVoResult = CallingRequestService.getInstance().sendCallingRequestToServer(
                    currentUsername, friendUsername, connectedNetwork, Build.MODEL, hasRobot,
                    anychatServerArea, currentAppVersion,isSingleCalling,callingTool);

            return callingRequestVoResult;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHCallingSendActivity.this, true);
        }

        /**
         * Code 10000 builds notifyVo from the returned id and the local names and starts the
         * heartbeat. This notifyVo is filled only with those fields, and the polling task later
         * replaces it with the server's copy. Code 50000 shows the busy notice after 500 ms. Any
         * other result, including null, reports a network error and closes the screen.
         */
        @Override
        protected void handlePostExecute(BaseResult result) {
            CallingRequestVoResult callingRequestVoResult = (CallingRequestVoResult) result;
            if (callingRequestVoResult != null && callingRequestVoResult.getMessageCode() == 10000) {
                CallingRequestVo returnedCallingRequestVo = callingRequestVoResult.getCallingRequestVo();
                otherAppVersion = returnedCallingRequestVo.getReceiverAppVersion();
                // 将 CallingRequestVo 中存在的属性封装到 CallingNotifyVo 中
                notifyVo = new CallingNotifyVo();
                notifyVo.setCallingReqId(returnedCallingRequestVo.getCallingReqId());
                notifyVo.setInitiator(currentUsername);
                notifyVo.setInitiatorNickname(currentNickname);
                notifyVo.setReceiver(friendUsername);
                notifyVo.setReceiverNickname(friendNickname);

                // 开启呼叫心跳
                startCallingHeartbeat(returnedCallingRequestVo.getCallingReqId());
            } else if (callingRequestVoResult != null && callingRequestVoResult.getMessageCode() == 50000) {
                final Handler handler = new Handler();
                Runnable runnableTwo = new Runnable() {
                    @Override
                    public void run() {
                        isBusyNow();
                    }
                };
                handler.postDelayed(runnableTwo, 500);
            }else{
                ToastUtils.show(getApplicationContext(), R.string.common_message_network_error);
                PHCallingSendActivity.this.finish();// 发送呼叫请求失败
            }
        }

        /**
         * A null result closes the screen with the same network-error message as a failed send.
         */
        @Override
        public void handleNullResult() {
            ToastUtils.show(PHCallingSendActivity.this, R.string.common_message_network_error);
            PHCallingSendActivity.this.finish();// 发送呼叫请求失败
        }
    }

    /**
     * Used when no request id is known yet, so the server is asked to invalidate by caller and
     * callee usernames. The heartbeat stops on the main thread before the background work. After
     * the result, the sound stops and, 1.5 seconds later (500 × 3), the HUD is dismissed and the
     * screen finishes.
     */
    private class InvalidCallingRequestAsyncTask extends BaseAsyncTask<Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            stopCallingHeartbeat();
        }

        @Override
        protected BaseResult doInBackground(Void... arg0) {
            Log.d("CallingSend", "EndCallingRequestAsyncTask execute now");
            if (cartoonTask != null)
                cartoonTask.cancel();
            if (cartoonTimer != null) {
                cartoonTimer.cancel();
            }
            if (handleAnychatConnectTask != null) {
                handleAnychatConnectTask.cancel();
            }
            if (handleAnychatConnectTimer != null) {
                handleAnychatConnectTimer.cancel();
            }
            CallingRequestVoResult callingRequestVoResult = CallingRequestService.getInstance().invalidCallingRequestForUsernameToServer(currentUsername, friendUsername);
            return callingRequestVoResult;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHCallingSendActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            Intent intent = new Intent(PHCallingSendActivity.this, MediaSoundService.class);
            PHCallingSendActivity.this.stopService(intent);
            Handler handler = new Handler();
            Runnable runnableTwo = new Runnable() {
                @Override
                public void run() {
                    if (kProgressHUD != null)
                        kProgressHUD.dismiss();
                    PHCallingSendActivity.this.finish();
                }
            };
            handler.postDelayed(runnableTwo, 500 * 3);
        }

    }

    /**
     * Ends the request by initiator and id taken from notifyVo, so it must only run once the send
     * has succeeded. Timers are cancelled in the background, and the screen finishes after the
     * same 1.5-second delay.
     */
    private class EndCallingRequestAsyncTask extends BaseAsyncTask<Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            stopCallingHeartbeat();
        }

        @Override
        protected BaseResult doInBackground(Void... arg0) {
            Log.d("CallingSend", "EndCallingRequestAsyncTask execute now");
            if (cartoonTask != null)
                cartoonTask.cancel();
            if (cartoonTimer != null) {
                cartoonTimer.cancel();
            }
            if (handleAnychatConnectTask != null) {
                handleAnychatConnectTask.cancel();
            }
            if (handleAnychatConnectTimer != null) {
                handleAnychatConnectTimer.cancel();
            }
            CallingRequestVoResult callingRequestVoResult = CallingRequestService.getInstance().invalidCallingRequestToServer(notifyVo.getInitiator(), notifyVo.getCallingReqId());
            return callingRequestVoResult;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHCallingSendActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            Intent intent = new Intent(PHCallingSendActivity.this, MediaSoundService.class);
            PHCallingSendActivity.this.stopService(intent);
            Handler handler = new Handler();
            Runnable runnableTwo = new Runnable() {
                @Override
                public void run() {
                    if (kProgressHUD != null)
                        kProgressHUD.dismiss();
                    PHCallingSendActivity.this.finish();
                }
            };
            handler.postDelayed(runnableTwo, 500 * 3);
        }
    }


}

/*
 * Splash screen that initialises the wear service, analytics and push SDK, then chooses between
 * the main screen and the login screen. onStart reads the last saved login info. When its state is
 * "1" and both username and login UUID are present, it starts BackLoginService with the saved
 * credentials and fills DataContainer with the user, friend display mode, robots and auto-connect
 * flag. This gives the main screen local data before the background login ends. The chosen
 * destination goes into msg and is posted to mHandler with a 3-second delay. onStop clears pending
 * messages, and the permission callbacks post msg again.
 */
package cn.zenrerio.padbotphone.welcome;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Window;

import cn.zenrerio.padbotlib.base.BaseLaunchActivity;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.LastLoginInfo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.talkingdata.TalkingDataService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.BackLoginService;
import cn.zenrerio.padbotphone.androidservice.PHGetuiReceiverService;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.login.PHLoginActivity;
import cn.zenrerio.padbotphone.main.PHMainFragmentActivity;
import cn.zenrerio.padbotphone.service.PadBotWearService;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.igexin.sdk.PushManager;
import com.zenrerio.module.padbot.R;

import java.util.List;

public class PHWelcomeActivity extends BaseLaunchActivity implements OnPermissionCallback
{

    /**
     * Message codes read by mHandler. Any value other than GOTO_MAIN_ACTIVITY leads to the login
     * screen.
     */
    private static final int GOTO_LOGIN_ACTIVITY = 0;
    private static final int GOTO_MAIN_ACTIVITY = 1;

    private boolean isRequest = true;
    private boolean isRunHandler=false;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_phwelcome);

        // 初始化PadBotWearService
        PadBotWearService.getInstance(this);

        //权限帮助类
        permissionHelper = PermissionHelper.getInstance(this);


        //初始化talkingData
        String channelId = PadBotPhoneConstants.CHANNEL_ID;
         TalkingDataService.getInstance().initTalkingData(PHWelcomeActivity.this,channelId);

        //初始化个推
        PushManager.getInstance().initialize(this.getApplicationContext(), null);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PHGetuiReceiverService.class);

    }
    /**
     * Shared between onStart, which fills it, and the permission callbacks, which post it again.
     */
    private Message msg;


    @Override
    protected void onStart()
    {
        super.onStart();
        //判断是否有登陆信息
        LastLoginInfo lastLoginInfo = UserService.getInstance().getLastLoginInfo(PHWelcomeActivity.this);
        // Only state "1" counts as having logged in before. A null record or any other state goes
        // straight to login.
        if(lastLoginInfo != null && "1".equals(lastLoginInfo.getLoginState()))
        {
                //登陆信息不为空，且状态为1表示进行过自动登陆
                String username = lastLoginInfo.getUsername();
                String password = lastLoginInfo.getPassword();
                String loginUuid = lastLoginInfo.getLoginUuid();

                // Only username and login UUID are required here. The password is passed on as
                // stored, even when empty.
                if(StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(loginUuid))
                {
                    //用户信息不为空
                    Intent intent = new Intent(this, BackLoginService.class);
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);
                    intent.putExtra("loginUuid", loginUuid);
                    // The background login runs in a service so the splash screen can move on
                    // without waiting for the server.
                    PHWelcomeActivity.this.startService(intent);

                    DataContainer.getDataContainer().setLoginUuid(loginUuid);

                    //直接转向主界面,并启动服务,先加载初始数据
                    UserVo userVo = new UserVo();
                    userVo.setUsername(username);
                    userVo.setNickname(lastLoginInfo.getNickname());
                    userVo.setCountryCode(lastLoginInfo.getCountryCode());
                    userVo.setProvince(lastLoginInfo.getProvince());//省
                    userVo.setArea(lastLoginInfo.getArea());//地区
                    DataContainer.getDataContainer().setCurrentUserVo(userVo);


                    String friendShowModel= UserService.getInstance().getFriendShowModel(PHWelcomeActivity.this);
                    //加载手机初始数据
                    DataContainer.getDataContainer().setFriendShowModel(friendShowModel);


                    //用户关联的最新的Robot
                    RobotVo robotVo  = RobotService.getInstance().getLastConnectRobotFromLocal(PHWelcomeActivity.this, lastLoginInfo.getUsername());
                    DataContainer.getDataContainer().setLastConnectRobotVo(robotVo);
                    //关联所有的robot
                    List<RobotVo> lovalRobotVoList= RobotService.getInstance().getRobotVoListByUsernameFromLocal(PHWelcomeActivity.this);
                    DataContainer.getDataContainer().setLocalRobotVoList(lovalRobotVoList);
                    //连接信息
                    boolean isConnectRobot = RobotService.getInstance().getRobotConnectInfo(PHWelcomeActivity.this,lastLoginInfo.getUsername());
                    DataContainer.getDataContainer().setIsAllowAutoConnectRobot(isConnectRobot);

                    msg=new Message();
                    msg.what=GOTO_MAIN_ACTIVITY;
                }
                else
                {
                    msg=new Message();
                    msg.what=GOTO_LOGIN_ACTIVITY;
                }
        }
        else
        {
            msg=new Message();
            msg.what=GOTO_LOGIN_ACTIVITY;
        }
        //延迟3s后再给出下一个界面
        mHandler.sendMessageDelayed(msg,3000);
    }
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A null message or any code other than GOTO_MAIN_ACTIVITY routes to login.
            if(msg != null && GOTO_MAIN_ACTIVITY == msg.what)
            {
                    goMain();
            }
            else
            {
                goLogin();
            }

        }
    };
    public void goLogin()
    {
        Intent intent = new Intent();
        intent.setClass(PHWelcomeActivity.this, PHLoginActivity.class);
        PHWelcomeActivity.this.startActivity(intent);

        // finish removes the splash from the back stack, so Back from the next screen does not
        // return here.
        PHWelcomeActivity.this.finish();
    };
    public void goMain()
    {
        Intent intent = new Intent();
        intent.setClass(PHWelcomeActivity.this, PHMainFragmentActivity.class);
        PHWelcomeActivity.this.startActivity(intent);

        // Same as goLogin: the splash is finished after starting the main screen.
        PHWelcomeActivity.this.finish();
    };
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // A null token removes every pending message, so leaving within the 3 seconds cancels the
        // switch. The next onStart posts a fresh message.
        mHandler.removeCallbacksAndMessages(null);
    }

    private static final String[] MULTI_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    private PermissionHelper permissionHelper;



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system's permission answer to PermissionHelper, which then calls back into
        // the OnPermissionCallback methods below.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        // Whether granted or declined, the same stored destination is posted with the same
        // 3-second delay.
        mHandler.sendMessageDelayed(msg,3000);
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        mHandler.sendMessageDelayed(msg,3000);
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
        mHandler.sendMessageDelayed(msg,3000);
    }

    @Override
    public void onNoPermissionNeeded() {
    }

}

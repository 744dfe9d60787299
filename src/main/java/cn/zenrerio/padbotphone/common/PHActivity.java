/*
 * Base activity for the phone app's screens. On creation it rebuilds the shared DataContainer
 * session from the locally stored last login when no user is in memory, and starts WebSyncService
 * for that user. On each resume it registers itself with PadBotApplication as the handler for
 * invalid-login and calling-request callbacks, so the foreground screen shows the logout dialog or
 * reacts to incoming calls. Subclasses get many helpers that size views through UnitConversion,
 * plus async tasks for re-login, RTM token fetching and agreeing to calls. These share the
 * DataContainer singleton, the application object and one waiting dialog.
 */
package cn.zenrerio.padbotphone.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zenrerio.padbotlib.base.BaseCommonActivity;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.CallingRequestVoResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.LastLoginInfo;
import cn.zenrerio.padbotlib.domain.LoginResult;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.RtmTokenResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.LockService;
import cn.zenrerio.padbotlib.service.ReachabilityService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.service.call.agora.RtcCallManager;
import cn.zenrerio.padbotlib.util.LogUtil;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.WebSyncService;
import cn.zenrerio.padbotphone.calling.PHCallingIcelinkActivity;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraReceiveActivity;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraSendActivity;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.login.PHLoginActivity;
import cn.zenrerio.padbotphone.login.PHResetPasswordActivity;
import cn.zenrerio.padbotphone.service.PadBotWearService;
import cn.zenrerio.padbotphone.service.RobotCommunicatServiceFactory;

import com.fastaccess.permission.base.PermissionHelper;
import com.zenrerio.module.padbot.R;

import java.util.List;

public class PHActivity extends BaseCommonActivity implements
        PadBotApplication.IHandleInvalidLoginInterface,
        PadBotApplication.IHandleCallingRequestInterface  {

    /**
     * Tag for the LogUtil and Log messages written by this class.
     */
    private static final String TAG = "PHACTIVITY";
    /**
     * Created lazily by loginAgain and reused on later calls. BaseLoginAsyncTask dismisses it when
     * a result or a null result arrives, and onDestroy dismisses and clears it.
     */
    private WaitingDialog baseWaitingDialog;
    /**
     * Assigned in onCreate before any early return, so onStart, onResume and the tasks can use it
     * on every screen.
     */
    protected PadBotApplication padbotApp;
    /**
     * Set to true by handleInvalidLogin before the logout dialog appears, so subclasses can tell a
     * forced logout from one the user chose.
     */
    protected boolean isOtherLogin = false;//是否是异地登录单方面退出
    /**
     * Fetched from the system the first time onStart needs to cancel notifications.
     */
    protected NotificationManager notificationManager;

    private AlertDialog builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before the application and DataContainer are read, as Android
        // requires.
        super.onCreate(savedInstanceState);
        padbotApp = (PadBotApplication) this.getApplication();
        // A null current user means the in-memory session is gone, for example after the process
        // was recreated, so it is rebuilt from disk.
        if(DataContainer.getDataContainer().getCurrentUserVo() == null){
            // The login and reset-password screens create the session themselves, so they skip the
            // restore and the sync start.
            if((this instanceof PHLoginBaseActivity) || (this instanceof PHResetPasswordActivity) ){ //登录页面
                return;
            }
            // If no LastLoginInfo is stored, this returns without setting a user, and the username
            // check below then decides whether sync starts.
            resetDataContainer();
            String username = DataContainer.getDataContainer().getCurrentUsername();
            if(StringUtils.isNotEmpty(username)){
                //开启同步服务
                Intent syncIntent = new Intent(this, WebSyncService.class);
                // The service gets the username as an extra, the same way BaseLoginAsyncTask
                // starts it after a successful login.
                syncIntent.putExtra("username", username);
                startService(syncIntent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the application flags pending notifications, bringing any screen to the front
        // clears all of this app's notifications.
        if(padbotApp.isHasNotification){
            if(notificationManager == null){
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            notificationManager.cancelAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each screen registers on every resume, so the activity passed as the handler is the one
        // currently in the foreground, not the one that registered first.
        padbotApp.setHandleInvalidLoginInterface(this);
        padbotApp.setHandleCallingRequestInterface(this);
    }

    @Override
    public void onBackPressed(){
        // The base call already handles back navigation; finish() and the custom slide animation
        // make each screen leave with the same transition.
        super.onBackPressed ();
        this.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here stops the dialog from outliving its window when the screen is destroyed
        // while a login task is still running.
        if(baseWaitingDialog != null){
            baseWaitingDialog.dismiss();
            baseWaitingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Copies the profile fields of the stored LastLoginInfo into a new UserVo. It then restores
     * the login UUID, the last connected robot for that username and the local robot list into
     * DataContainer.
     */
    private void resetDataContainer(){
        // Does nothing when nothing is stored, so the DataContainer user stays null in that case.
        LastLoginInfo loginInfo = UserService.getInstance ().getLastLoginInfo(PHActivity.this);
        if(loginInfo == null){
            return;
        }
        UserVo userVo = new UserVo();
        userVo.setCountryCode (loginInfo.getCountryCode ());
        userVo.setEmail (loginInfo.getEmail ());
        userVo.setNickname (loginInfo.getNickname ());
        userVo.setProvince (loginInfo.getProvince ());
        userVo.setUsername (loginInfo.getUsername ());
        userVo.setPhotoMd5 (loginInfo.getPhotoMd5 ());
        userVo.setArea(loginInfo.getArea());
        DataContainer.getDataContainer().setCurrentUserVo(userVo);
        //重置loginuuid
        DataContainer.getDataContainer().setLoginUuid(loginInfo.getLoginUuid());
        //重置RobotVo
        RobotVo robotVo = RobotService.getInstance ().getLastConnectRobotFromLocal(PHActivity.this, loginInfo.getUsername());
        DataContainer.getDataContainer().setLastConnectRobotVo(robotVo);
        //重置机器人List
        List<RobotVo> robotVoList = RobotService.getInstance ().getRobotVoListByUsernameFromLocal(PHActivity.this);
        DataContainer.getDataContainer().setLocalRobotVoList(robotVoList);
    }

    /** ------------------------------- ↓↓↓↓通过适配手机分辨率获取dp↓↓↓↓ --------------------------------------------- */
    public int getAdaptDp(int dip){
        return UnitConversion.px2dip(this.getApplicationContext(), dip);
    }
    /** ------------------------------- ↑↑↑↑通过适配手机分辨率获取dp↑↑↑↑ --------------------------------------------- */

    /** ------------------------------- ↓↓↓↓通过适配手机分辨率设置View的各种属性.↓↓↓↓ --------------------------------------------- */

    public void setupImageLinearLayoutParams(int id, int pt){
        UnitConversion.setImageLinearLayoutParams(this.findViewById(id), this.getResources(), this.getApplicationContext(), pt);
    }

    public void setupImageFrameLayoutParams(int id, int pt){
        UnitConversion.setImageFrameLayoutParams(findViewById(id), this.getResources(), this.getApplicationContext(), pt);
    }

    public void setupImageRelativeLayoutParams(int id, int pt){
        UnitConversion.setImageRelativeLayoutParams(findViewById(id), this.getResources(), this.getApplicationContext(), pt);
    }

    public void setupImageTableLayoutParams(int id, int pt) {
        UnitConversion.setImageTableLayoutParams(findViewById(id), this.getResources(), this.getApplicationContext(), pt);
    }

    public void setupImageTableRowParams(int id, int pt) {
        UnitConversion.setImageTableRowParams(findViewById(id), this.getResources(), this.getApplicationContext(), pt);
    }

    /**
     * The width/height helpers pass raw design values, and UnitConversion adapts them for this
     * device. The id overloads search the activity's content view.
     */
    public void setupLayoutParams(int id, int width, int height){
        UnitConversion.setLayoutParams(findViewById(id), this.getApplicationContext(), width, height);
    }

    public void setupLinearLayoutParams(int id, int width, int height){
        UnitConversion.setLinearLayoutParams(findViewById(id), this.getApplicationContext(), width, height);
    }

    /**
     * The View overloads take an already found view, for example one inside an inflated dialog or
     * list row.
     */
    public void setupLinearLayoutParams(View view, int width, int height) {
        UnitConversion.setLinearLayoutParams(view, this.getApplicationContext(), width, height);
    }

    public void setupFrameLayoutParams(int id, int width, int height){
        UnitConversion.setFrameLayoutParams(findViewById(id), this.getApplicationContext(), width, height);
    }

    public void setupFrameLayoutParams(View view, int width, int height) {
        UnitConversion.setFrameLayoutParams(view, this.getApplicationContext(), width, height);
    }

    public void setupRelativeLayoutParams(int id, int width, int height){
        UnitConversion.setRelativeLayoutParams(findViewById(id), this.getApplicationContext(), width, height);
    }

    /**
     * Searches inside the given parent, so views that are not in the activity's own hierarchy can
     * be sized.
     */
    public void setupRelativeLayoutParams(View parent, int id, int width, int height) {
        UnitConversion.setRelativeLayoutParams(parent.findViewById (id), this.getApplicationContext(), width, height);
    }

    public void setupRelativeLayoutParams(View view, int width, int height) {
        UnitConversion.setRelativeLayoutParams(view, this.getApplicationContext(), width, height);
    }

    /**
     * The id must refer to a TextView or a subclass, or the cast throws ClassCastException. The
     * same holds for the EditText and Button casts below.
     */
    public void setupTextViewFontSize(int id, int textSize){
        UnitConversion.setTextViewFontSize((TextView) findViewById(id), this.getApplicationContext(), textSize);
    }

    public void setupTextViewFontSize(TextView textView, int textSize){
        UnitConversion.setTextViewFontSize(textView, this.getApplicationContext(), textSize);
    }

    public void setupEditTextFontSize(int id, int textSize) {
        UnitConversion.setEditTextFontSize((EditText)findViewById(id), this.getApplicationContext(), textSize);
    }

    public void setupButtonFontSize(int id, int textSize) {
        UnitConversion.setButtonFontSize((Button)findViewById(id), this.getApplicationContext(), textSize);
    }

    public void setupButtonFontSize(Button button, int textSize) {
        UnitConversion.setButtonFontSize(button, this.getApplicationContext(), textSize);
    }

    public void setupRadioButtonFontSize(RadioButton radioButton, int textSize) {
        UnitConversion.setRadioButtonFontSize(radioButton, this.getApplicationContext(), textSize);
    }

    /**
     * The margin helpers give UnitConversion the four raw edge values to adapt; the overload
     * decides where the view is found.
     */
    public void setupRelativeLayoutMargin(int id, int left, int top, int right, int bottom) {
        UnitConversion.setRelativeLayoutMargin(findViewById(id), this.getApplicationContext(), left, top, right, bottom);
    }

    public void setupRelativeLayoutMargin(View parent, int id, int left, int top, int right, int bottom) {
        UnitConversion.setRelativeLayoutMargin(parent.findViewById (id), this.getApplicationContext(), left, top, right, bottom);
    }

    public void setupRelativeLayoutMargin(View view, int left, int top, int right, int bottom) {
        UnitConversion.setRelativeLayoutMargin(view, this.getApplicationContext(), left, top, right, bottom);
    }

    public void setupLinearLayoutMargin(int id, int left, int top, int right, int bottom){
        UnitConversion.setLinearLayoutMargin(findViewById(id), this.getApplicationContext(), left, top, right, bottom);
    }

    public void setupLinearLayoutMargin(View view, int left, int top, int right, int bottom) {
        UnitConversion.setLinearLayoutMargin(view, this.getApplicationContext(), left, top, right, bottom);

    }

    /**
     * Unlike the other overloads, this one passes the parent's own context to UnitConversion
     * instead of the application context.
     */
    public void setupLinearLayoutMargin(View parent, int id, int left, int top, int right, int bottom) {
        UnitConversion.setLinearLayoutMargin(parent.findViewById(id), parent.getContext(), left, top, right, bottom);
    }

    public void setupFrameLayoutMargin(int id, int left, int top, int right, int bottom){
        UnitConversion.setFrameLayoutMargin(findViewById(id), this.getApplicationContext(), left, top, right, bottom);
    }

    public void setupFrameLayoutMargin(View view, int left, int top, int right, int bottom) {
        UnitConversion.setFrameLayoutMargin(view, this.getApplicationContext(), left, top, right, bottom);
    }

    public void setupTableLayoutMargin(int id, int left, int top, int right,
                                       int bottom) {
        UnitConversion.setTableLayoutMargin(findViewById(id), this.getApplicationContext(), left, top, right, bottom);
    }

    public void setupTableRowMargin(int id, int left, int top, int right,
                                    int bottom) {
        UnitConversion.setTableRowMargin(findViewById(id), this.getApplicationContext(), left, top, right, bottom);
    }

    /**
     * Padding values are adapted through UnitConversion in the same way as the margins.
     */
    public void setupViewPadding(int id, int left, int top, int right, int bottom) {
        UnitConversion.setViewPadding(findViewById(id), this.getApplicationContext(), left, top, right, bottom);
    }

    public void setupViewPadding(View view, int left, int top, int right, int bottom) {
        UnitConversion.setViewPadding(view, this.getApplicationContext(), left, top, right, bottom);
    }

    /**
     * Resizes the left compound drawable to the adapted size of 40 by 40 and does nothing for id
     * 0. The TextView must already have a left drawable, because drawables[0] is used directly.
     */
    public void setupTextViewDrawableLeft(int id){
        if(id == 0){
            return;
        }
        TextView tv = (TextView) findViewById(id);
        // Width and height both use the same design value, so the icon stays square after
        // adaptation.
        int width = UnitConversion.adjustLayoutSize(this.getApplicationContext(), 40);
        int height = UnitConversion.adjustLayoutSize(this.getApplicationContext(), 40);
        Drawable[] drawables = tv.getCompoundDrawables();
        drawables[0].setBounds(0, 0, width, height);
        // setCompoundDrawables keeps the bounds set above, while the other three drawables are
        // passed back unchanged.
        tv.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }


    /**
     * Resizes all four compound drawables through UnitConversion. It does nothing for id 0 and
     * skips the call when the id finds no view.
     */
    public void setupTextViewDrawableSize(int id, int left, int top, int right, int bottom){
        if(id == 0){
            return;
        }
        TextView tv = (TextView) findViewById(id);
        if(tv != null){
            UnitConversion.setTextViewDrawableSize(this.getApplicationContext (), tv, left, top, right, bottom);
        }
    }

    /** ------------------------------- ↑↑↑↑通过适配手机分辨率设置View的各种属性↑↑↑↑ --------------------------------------------- */

    @Override
    public void handleInvalidLogin() {
        // Set before posting to the UI thread, so the flag is already true when the dialog
        // appears.
        isOtherLogin = true;
        // The callback can arrive off the main thread, and both the logout steps and the dialog
        // need the UI thread.
        PHActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The robot connection and sync service stop before the user chooses, so nothing
                // keeps running under the old session.
                handleLoginOut();
                // The dialog cannot be cancelled, so the user must choose between logging in again
                // with stored credentials and going to the login screen.
                new AlertDialog.Builder(PHActivity.this).setCancelable(false).setTitle(R.string.common_hint_title).
                        setMessage(R.string.appdelete_message_login_your_account_in_another_location).
                        setPositiveButton(R.string.common_login_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loginAgain();
                                // Agora call screens close once re-login starts; every other
                                // screen stays open while the login task runs.
                                if(PHActivity.this instanceof PHAgoraSendActivity || PHActivity.this instanceof PHAgoraReceiveActivity){
                                    finish();
                                }
                            }
                        }).setNegativeButton(R.string.common_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goLogin();
                    }
                }). show();
            }
        });
    }

    /**
     * 处理注销后的代码
     */
    protected void handleLoginOut() {
        //如果正在控制机器人, 断开连接
        if(DataContainer.getDataContainer().getCurrentRobotVo() != null ){
            // The robot is disconnected only when one is being controlled. Clearing currentRobotVo
            // afterwards marks that no robot is connected.
            RobotCommunicatServiceFactory.getRobotCommunicatService().disconnectRobot();
            DataContainer.getDataContainer().setCurrentRobotVo(null);
        }
        //停止websync
        Intent syncIntent = new Intent(PHActivity.this, WebSyncService.class);
        // Stops the sync service; BaseLoginAsyncTask starts it again after a successful re-login.
        stopService(syncIntent);
    }

    /**
     * 登陆被注销后的重新登陆
     */
    public void loginAgain(){
        // Reads the stored credentials. Missing info or an empty username sends the user to the
        // login screen; otherwise the waiting dialog is shown and a login task starts.
        LastLoginInfo lastLoginInfo = UserService.getInstance ().getLastLoginInfo(this);
        String username = null, loginUuid = null, password = null;
        if(lastLoginInfo != null){
            username = lastLoginInfo.getUsername();
            loginUuid = lastLoginInfo.getLoginUuid();
            password = lastLoginInfo.getPassword();
        }
        if(StringUtils.isEmpty(username)){
            goLogin();
        }else{
            // The same dialog instance is reused if loginAgain runs more than once.
            if ( baseWaitingDialog == null ) {
                baseWaitingDialog = new WaitingDialog(this);
            }
            baseWaitingDialog.show ();
            // loginUuid and password can be null here if the stored info lacks them; they are
            // passed on unchanged.
            BaseLoginAsyncTask asyncTask = new BaseLoginAsyncTask(username,loginUuid, password);
            asyncTask.executeTask();
        }
    }

    /**
     * Opens the login screen and finishes this one, so back navigation does not return to the
     * logged-out screen.
     */
    public void goLogin(){
        Intent intent = new Intent();
        intent.setClass(PHActivity.this, PHLoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Receives the outcome of FetchRtmTokenAsyncTask: the token on success, or the message code
     * with an empty message on failure.
     */
    public interface FetchRtmTokenCallBack{
        public void onSuccess(String rtmToken);

        public void onFailure(int messageCode, String message);
    }

    /**
     * Fetches an RTM token for the given username through UserService in the background. On
     * message code 10000 it stores the token in the RTC configuration; the callback may be null.
     */
    public class FetchRtmTokenAsyncTask extends BaseAsyncTask<Void> {
        private String username;
        private FetchRtmTokenCallBack resultCallback;
        public FetchRtmTokenAsyncTask(String username, FetchRtmTokenCallBack resultCallback){
            this.username = username;
            this.resultCallback = resultCallback;
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            // Runs off the UI thread, so the network request does not block the screen.
            return UserService.getInstance().fetchRtmToken(username);
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            // Hands the result to BaseAsyncTask's onPostExecute together with this activity and
            // the flag true.
            super.onPostExecute(result, PHActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {

            LogUtil.d(TAG, "rtm result MessageCode:" + result.getMessageCode() );
            //请求成功
            if(result != null && ((RtmTokenResult)result).getMessageCode() == 10000){
                String rtmToken = ((RtmTokenResult)result).getRtmToken();
                // The token is stored in the RTC configuration before the callback runs, so the
                // callback already sees the updated configuration.
                RtcCallManager.getInstance().rtcConfig().setRtmToken(rtmToken);
                if(resultCallback != null){
                    resultCallback.onSuccess(rtmToken);
                }
            }else{
                if(resultCallback != null){
                    resultCallback.onFailure(result.getMessageCode(), "");
                }
            }

        }
    }

    /**
     * 抽象账号登陆任务
     */
    public class BaseLoginAsyncTask extends BaseAsyncTask<Void>{
        /**
         * Credentials for one login attempt, normally from the LastLoginInfo read by loginAgain.
         * The username is non-empty there, because loginAgain checks it before creating the task.
         */
        private String username;
        private String loginUuid;

        private String password;

        public BaseLoginAsyncTask(String username, String loginUuid,  String password){
            this.username = username;
            this.loginUuid = loginUuid;
            this.password = password;
        }

        @Override
        protected LoginResult doInBackground(Void... params) {
            // Besides the credentials, the login sends the app type and version, the device's
            // ANDROID_ID and the push client id held by the application.
            String appType = PadBotPhoneConstants.APP_TYPE;
            String appVersion = PadBotPhoneConstants.APP_VERSION;
            String deviceId = Settings.Secure.getString(PHActivity.this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Runs in the background; the returned LoginResult reaches handlePostExecute through
            // the base class.
            return UserService.getInstance().loginValidate(PHActivity.this, username,loginUuid, password, appType, appVersion, deviceId, padbotApp.geTuiClientId);
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            //关闭等待层
            if ( baseWaitingDialog != null ) {
                // The dialog closes before the result is handled, so it is gone whatever the
                // outcome.
                baseWaitingDialog.dismiss();
            }
            super.onPostExecute(result, PHActivity.this, true);
        }

        @Override
        public void handleNullResult() {
            // A null result also closes the dialog, after the base handling.
            super.handleNullResult();
            //关闭等待层
            if ( baseWaitingDialog != null ) {
                baseWaitingDialog.dismiss();
            }
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            // Code 10000 restores the session. Code 10002 (username error) and 10003 (password
            // error) show a toast and open the login screen. Any other code shows a generic
            // failure toast and leaves the user on this screen.
            LoginResult loginResult = (LoginResult) result;
            //登陆成功
            if ( loginResult.getMessageCode() == 10000 ) {
                //将loginuuid放入DataContainer中
                DataContainer.getDataContainer().setLoginUuid(loginResult.getLoginUuid());
                //重新设置
                UserVo userVo = DataContainer.getDataContainer().getCurrentUserVo();
                // The in-memory user is kept only when it belongs to the same username, which
                // preserves its restored profile fields. A different account gets a fresh UserVo
                // holding only the username and nickname.
                if(userVo == null || !username.equals(userVo.getUsername())){
                    //非last用户
                    userVo = new UserVo();
                }
                userVo.setUsername(username);
                userVo.setNickname(loginResult.getNickname());

                DataContainer.getDataContainer().setCurrentUserVo(userVo);
                //开启同步服务
                String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
                if(StringUtils.isEmpty(currentUsername)){
                    Log.e(TAG, "username为什么为空");
                }
                Intent syncIntent = new Intent(PHActivity.this, WebSyncService.class);
                syncIntent.putExtra("username", currentUsername);
                startService(syncIntent);
                //设置UserService 和 CallingService 的basevalues
                UserService.getInstance().appendBaseParams("username",currentUsername);
                UserService.getInstance().appendBaseParams("loginuuid", loginResult.getLoginUuid());
                CallingRequestService.getInstance().appendBaseParams("username", currentUsername);
                CallingRequestService.getInstance().appendBaseParams("loginuuid", loginResult.getLoginUuid());

                //注册rtc account
                RtcCallManager.getInstance().registerRtcAccount("inbot_" + currentUsername);

                //修改lastlogininfo信息
                LastLoginInfo lastLoginInfo = UserService.getInstance().getLastLoginInfo (PHActivity.this);
                // Same rule as for UserVo: stored info for another account is replaced with a new
                // LastLoginInfo instead of being edited.
                if(lastLoginInfo==null || !username.equals (lastLoginInfo.getUsername())){
                    lastLoginInfo = new LastLoginInfo();
                }
                // Stores login state "1" with the credentials and new UUID; the area is
                // overwritten only when the application has a non-empty area.
                lastLoginInfo.setLoginState("1");
                lastLoginInfo.setUsername (username);
                lastLoginInfo.setPassword(password);
                lastLoginInfo.setLoginUuid(loginResult.getLoginUuid());
                if(StringUtils.isNotEmpty(padbotApp.getArea())){
                    lastLoginInfo.setArea(padbotApp.getArea());
                }

                // Saving here is what lets onCreate and loginAgain restore this session later.
                UserService.getInstance().saveLastLoginInfo(PHActivity.this, lastLoginInfo);

            }else if(loginResult!=null && loginResult.getMessageCode()==10002){
                ToastUtils.show(PHActivity.this, R.string.messagecode_username_error);
                goLogin();
            }
            else if(loginResult!=null && loginResult.getMessageCode()==10003){
                ToastUtils.show(PHActivity.this, R.string.messagecode_password_error);
                goLogin();
            }else{
                ToastUtils.show(PHActivity.this, R.string.messagecode_login_failed);
            }
        }
    }


    @Override
    public void handleCallingRequest(String currentUsername, CallingNotifyVo callingNotifyVo, boolean isSingle) {
        // Final copy so the Runnable can read the username.
        final String username = currentUsername;
        PHActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //挂起的有新的请求
                if(!username.equals(callingNotifyVo.getInitiator())){
                    if("1".equals(callingNotifyVo.getCallingState())){
                        //有新的来电，判断来电用户是否允许单独呼叫
                        UserVo userVo = DataContainer.getDataContainer().getUserVoByUserName(callingNotifyVo.getInitiator());
                        //允许单独呼叫
                        if(userVo.getIsAllowSingleCalling() && isSingle){
                            AgreeCallingRequestAsyncTask agreeCallingRequestAsyncTask = new AgreeCallingRequestAsyncTask(callingNotifyVo);
                            agreeCallingRequestAsyncTask.executeTask();
                        }
                        // Shows the initiator's nickname when there is one and falls back to the
                        // username.
                        String userNickName = StringUtils.isNotEmpty(callingNotifyVo.getInitiatorNickname())?callingNotifyVo.getInitiatorNickname():callingNotifyVo.getInitiator();
                        PadBotWearService.getInstance(PHActivity.this).sendMessage("/call-activity", userNickName);
                        // 判断当前要启动的 Activity 是否已经在运行, 如果已经在运行, 就不需要再次启动了.
                        String activityName = "";
                        ActivityManager activityManager = (ActivityManager)
                                getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                        // Only the top task is requested. Its ComponentName text, such as
                        // ComponentInfo{com.example/com.example.ui.MainActivity}, is split on "/",
                        // and the trailing brace is removed to give com.example.ui.MainActivity.
                        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                        if (runningTaskInfos != null ){
                            ComponentName cn = runningTaskInfos.get(0).topActivity;
                            String[] splitName = cn.toString().split("/"); // 分割后, 下标1的位置是 activity 的名字
                            for(String str : splitName){
                                Log.e("icelink", "str ：" + str);
                            }
                            String realName = splitName[1].substring(0, splitName[1].length() - 1);
                            Log.e("icelink", "当前运行的 activity name 是：" + realName);
                            // The part after the last dot is the simple class name, for example
                            // MainActivity.
                            String[] str = realName.split("\\.");
                            if(str.length > 0 ){
                                activityName = str[str.length - 1];
                            }
                            Log.e("icelink", "当前运行的 activity 是：" + activityName);
                        }else {
                            Log.e("icelink", "当前没有运行的 activity");
                        }
                        // PHCallingIcelinkActivity.class 是新的要启动的 Activity
                        Log.e("icelink", "PHCallingIcelinkActivity.class.toString() : " + PHCallingIcelinkActivity.class.toString());
                        if(StringUtils.isNotEmpty(activityName)){
                            // Class.toString gives "class " plus the full name, so the last
                            // dot-separated part is the simple name PHCallingIcelinkActivity,
                            // which is compared with the running one.
                            String[] temp = PHCallingIcelinkActivity.class.toString().split("\\.");
                            if(temp[temp.length - 1].equals(activityName)){
                                // 当运行的 Activity 跟新的要跳转的 Activity 相同的时候, 不跳转, 只是更改当前正在运行的 Activity 的数据;
                                Log.e("icelink", "关闭当前运行的 activity : " + activityName);
                                if(callingNotifyVo != null ){ // 关闭当前正在呼叫的请求
                                    Log.e("icelink", "关闭当前运行的 activity : " + activityName + ",参数 id : " + callingNotifyVo.getCallingReqId() + ", name : " + callingNotifyVo.getInitiator());
                                    try{
                                        // When the call screen is already on top, its static
                                        // instance finishes the current request with this id and
                                        // initiator, and any exception is ignored.
                                        PHCallingIcelinkActivity.instance.finishVideoChatForRefuse(callingNotifyVo.getCallingReqId(), callingNotifyVo.getInitiator());
                                    }catch(Exception E){}
                                }
                                // This return also skips the broadcast, the unlock and the
                                // forwarding to the calling handler below.
                                return;
                            }
                        }
                        //单独呼叫，如果请求来自允许单独呼叫的用户，给与回复，同时发广播显示对话框（自动关闭对话框）；如果禁止，只发广播不回复；
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("callingRequest", callingNotifyVo);
                        bundle.putBoolean("isSingle", isSingle);
                        bundle.putBoolean("allowSingle", userVo.getIsAllowSingleCalling());
                        Intent intent = new Intent();
                        // Receivers register for this action string, so changing it here breaks
                        // delivery.
                        intent.setAction("cn.zenrerio.padbotphone.receive");
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        //解锁
                        LockService.getInstance().unlockScreen(DataContainer.getDataContainer().getLocalClassName(),
                                DataContainer.getDataContainer().getmPowerManager(), DataContainer.getDataContainer().getmKeyguardManager());
                    }else if("3".equals(callingNotifyVo.getCallingState()) || "4".equals(callingNotifyVo.getCallingState()) ||
                            "5".equals(callingNotifyVo.getCallingState())){
                        //其他呼叫方处理完毕
                        //锁屏
                        LockService.getInstance().lockedScreen(DataContainer.getDataContainer().getLocalClassName(),
                                DataContainer.getDataContainer().getmPowerManager(), DataContainer.getDataContainer().getmKeyguardManager());
                        String nickName = StringUtils.isNotEmpty(callingNotifyVo.getInitiatorNickname())?callingNotifyVo.getInitiatorNickname():callingNotifyVo.getInitiator();
                        PadBotWearService.getInstance(PHActivity.this).sendMessage("/end-activity", "");
                    }
                }
                // Every notification that reaches this point is forwarded with its request id and
                // state, as long as a handler is set.
                if (padbotApp.getHandleCallingHandleInterface() != null){
                    padbotApp.getHandleCallingHandleInterface().handleCallingHandle(callingNotifyVo.getCallingReqId(), callingNotifyVo.getCallingState());
                }
            }
        });
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED. It returns false
     * when there is no ConnectivityManager, no network info or no connected network.
     */
    public boolean isNetworkAvailable(Activity activity) {
        // Uses the application context of the activity passed in, not this activity's.
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            // Null or empty network info falls through to false.
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Agrees to an incoming call on the server. The current username and controlled robot are read
     * once when the task is built on the UI thread.
     */
    private class AgreeCallingRequestAsyncTask extends BaseAsyncTask<Void>{

        private String currentUsername;

        private RobotVo robotVo;

        private CallingNotifyVo notifyVo;

        public AgreeCallingRequestAsyncTask(CallingNotifyVo notifyVo){
            // Captured at construction, so a later change in DataContainer does not affect the
            // request already built.
            this.currentUsername = DataContainer.getDataContainer().getCurrentUsername();
            this.robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
            this.notifyVo = notifyVo;
        }

        /**
         * The reply's network state mirrors the caller's: "h" stays "h", "m" stays "m", and
         * anything else, including null, becomes "l".
         */
        @Override
        protected BaseResult doInBackground(Void... params) {
            ReachabilityService.getInstance().getNetworkState(PHActivity.this.getBaseContext());
            // 按主动方的网络状态决定回复的网络状态
            String calledNetworkState = "h".equals(notifyVo.getNetworkState()) ? "h" :
                    ("m".equals(notifyVo.getNetworkState()) ? "m" : "l");
            String appVersion = PadBotPhoneConstants.APP_VERSION;
            String robotVersion = null;
            if(robotVo != null){
                robotVersion = String.valueOf(robotVo.getRobotVersion());
            }
            // Besides the request id and network state, the server gets the device model, the app
            // version and whether a robot is currently connected.
            return CallingRequestService.getInstance().agreeCallingRequestToServer(currentUsername, notifyVo.getCallingReqId(),
                    calledNetworkState, Build.MODEL, (robotVo!=null)?true:false, appVersion);
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            // Passes the result to BaseAsyncTask's onPostExecute with this activity and the flag
            // true, like the other tasks.
            super.onPostExecute(result, PHActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            CallingRequestVoResult callingNotifyVoResult = (CallingRequestVoResult) result;
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, with the given message. Cancel dismisses it and
     * calls alertCancel; the settings button opens the app's settings screen through the
     * PermissionHelper.
     */
    public void getAlertDialog(final PermissionHelper permissionHelper, String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.common_hint_title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.common_cancel_button, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                alertCancel();
            }
        });

        builder.setPositiveButton(R.string.action_settings, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the settings screen so the user can grant the permission manually; the
                // dialog is not dismissed here.
                permissionHelper.openSettingsScreen();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Empty hook called after Cancel in getAlertDialog; subclasses override it to react when the
     * user declines to open settings.
     */
    public void alertCancel() {

    }
}

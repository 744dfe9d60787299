package cn.zenrerio.padbotphone.calling.agora;

import android.content.res.Configuration;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;

public class PHAgoraVideoActivity extends PHBaseCallActivity implements IOrientationActivity, PadBotApplication.IHandleInvalidLoginInterface
        , PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, OssService.IOssImageInterFace //
        , OnPermissionCallback {
    protected SurfaceView localSurface;
    int surfaceLocalWidth = 0;//本地窗口大小
    int surfaceLocalheight = 0;//本地窗口大小
    int surfaceLocalPaddingTop = 20;//本地窗口距离顶部间隔
    // 是否在finish了
    boolean isFinish = false;

    private RelativeLayout topControlLinearLayout;//显示控制主界面的layout
    //------------------------------巡检
    private ImageView showPointImageView;
    //------------------------------循迹
    private LinearLayout infraChargeLinearLayout;//充电和红外的布局
    private RelativeLayout robotChargeLayout;//充电的窗口
    private RelativeLayout obstacleInfraLayout;//红外的窗口
    private static boolean isChargeing = false;//是否正在充电
    private static boolean isChargeSearching = false;//是否正在搜索充电桩
    private static boolean isChargeFinding = false;//是否发现充电桩的状态
    private ImageView chargeButtonImageView;//充电的按钮

    boolean _isOtherRobotConnect;//机器人是否已经启动

    String currentDeviceDirection;//0,1,2,3手机的方向

    private boolean tempAutoInfra = false;//底盘有无红外权限
    private boolean hasObstacle = false;//底盘是否有障碍物

    private ImageView speechImageView;//控制移动与语音切换的按钮
    private boolean isSearchChargingAnimationRunning;//是否在寻找充电动画
    private FrameLayout localVideoView;//本地视频view
    private RelativeLayout remoteView;//对方的view
    private RelativeLayout smallLogoView;//中间的logo
    private LinearLayout localControlView;//本地的按钮操作
    private RelativeLayout touchControlLayout;//触摸控制层
    private int myViewWidthPortrait = 200;
    private int myViewHeightLandscape = 200;
    private int topControlViewHeight = 110;
    private int smallControlHeight = 50;
    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;
    private boolean isNeedOperLocalCamera = false;//表示当前可以查看本地的监控,否则只显示logo
    private boolean isUseSpeechFunction = false;//是否使用语音功能
    private boolean isSpeechControlEnable = false;//语音控制功能是否开启
    int layoutWidth;
    int layoutHeight;

    private LinearLayout powerLayout;
    private TextView powerValueTextView;//电量的百分比
    private RelativeLayout logoView;
    private boolean isLogoViewHidde;//logo是否隐藏
    private boolean isNeedAllHidden;
    private boolean isNeedRemoteHidde;//远端视频是否隐藏
    private int _otherRobotVersion;//对方机器人的版本
    boolean isControlHidden;//点击屏幕控制按钮是否显示的标志

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.phcalling_any_chat, menu);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showControl() {
        isControlHidden = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSettingView();
                showPointImageView.setVisibility(View.GONE);
                // 显示底盘的红外避障
                if (_isOtherRobotConnect) {
                    if (!isChargeSearching && !isChargeing) {
                        if (hasObstacle && tempAutoInfra) {
                            obstacleInfraLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // 充电桩与循迹
                    if (!isChargeSearching && !isChargeing && !isChargeFinding) {
                        if (_otherRobotVersion > 1001 && robotChargeLayout.getVisibility() != View.VISIBLE) {
                            if ((_otherRobotVersion < 1900 || _otherRobotVersion > 1999)) {
                                chargeButtonImageView.setVisibility(View.VISIBLE);
                            }
                            robotChargeLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        chargeButtonImageView.setVisibility(View.GONE);
                        if (_otherRobotVersion < 1900 || _otherRobotVersion > 1999) {
                            robotChargeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                    if (StringUtils.isNotEmpty(String.valueOf(powerValueTextView.getText()))) {
                        powerLayout.setVisibility(View.VISIBLE);
                    }
                    if (!isSpeechControlEnable) {
                        robotLeftControlView.show();
                        robotRightControlView.show();
                        touchControlLayout.setVisibility(View.VISIBLE);
                    }
                    if (isUseSpeechFunction) {
                        speechImageView.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
    }

    private void adjustLocalVideoInterfaceOrientation(final String orientation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isFinish) {
                    return;
                }
                int newPaddingBottom = 0;
                int newPaddingLeft = 20;
                int newPaddingRight = 0;
                int newTempPadding = 5;
                int left_padding = 20;

                int maxHeight, maxWidth;
                if ("1".equals(orientation) || "2".equals(orientation)) {
                    maxHeight = layoutWidth;
                    maxWidth = layoutHeight;
                } else {
                    maxHeight = layoutHeight;
                    maxWidth = layoutWidth;
                }
                Log.d("padbot", "调整本地视频方向  " +
                        "高是 " + maxWidth + " 宽是 " + maxHeight

                );
                if (topControlLinearLayout.getVisibility() != View.VISIBLE) {
                    surfaceLocalPaddingTop = 20;
                } else {
                    surfaceLocalPaddingTop = topControlViewHeight + 20;
                }
                boolean isAnimationRunning = false;
                if (isSearchChargingAnimationRunning) {
                    stopSearchChargeAnimation();
                    isAnimationRunning = true;
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
                    surfaceLocalWidth = myViewWidthPortrait;
                    surfaceLocalheight = (int) (surfaceLocalWidth * 1.3333333333333333);//3:4,本地视频高度是宽的1.33倍

                    infraChargeLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    infraChargeLinearLayout.removeViewInLayout(robotChargeLayout);
                    infraChargeLinearLayout.addView(robotChargeLayout);

                    setupLinearLayoutParams(R.id.calling_anychat_obstacle_infra_relative_layout, surfaceLocalWidth, surfaceLocalWidth);
                    setupLinearLayoutParams(R.id.calling_anychat_charge_relative_layout, surfaceLocalWidth, surfaceLocalWidth);
                    setupLinearLayoutMargin(R.id.calling_anychat_obstacle_infra_relative_layout, 0, newTempPadding, 0, newPaddingBottom);
                    setupLinearLayoutMargin(R.id.calling_anychat_charge_relative_layout, 0, newTempPadding, newPaddingRight, newPaddingBottom);

                    newPaddingBottom = surfaceLocalheight + surfaceLocalPaddingTop;
                    setupFrameLayoutMargin(R.id.alling_anychat_infra_charge_linear_layout, 0, newPaddingBottom, newPaddingLeft, 0);
                    setupFrameLayoutMargin(R.id.calling_anychat_power_charge_layout, newPaddingLeft, surfaceLocalPaddingTop, 0, 0);

                } else {// 横屏
                    surfaceLocalheight = myViewHeightLandscape;
                    surfaceLocalWidth = (int) (surfaceLocalheight * 1.3333333333333333);//4:3,本地视频宽度是高的1.33倍

                    infraChargeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    infraChargeLinearLayout.removeViewInLayout(obstacleInfraLayout);
                    infraChargeLinearLayout.addView(obstacleInfraLayout);

                    if (localControlView.getVisibility() == View.VISIBLE) {
                        setupLinearLayoutParams(R.id.calling_anychat_obstacle_infra_relative_layout, surfaceLocalheight, surfaceLocalheight);
                        setupLinearLayoutParams(R.id.calling_anychat_charge_relative_layout, surfaceLocalheight, surfaceLocalheight);
                    }

                    setupLinearLayoutMargin(R.id.calling_anychat_obstacle_infra_relative_layout, 0, newPaddingBottom, newTempPadding, newPaddingRight);
                    setupLinearLayoutMargin(R.id.calling_anychat_charge_relative_layout, 0, newPaddingBottom, newTempPadding, newPaddingRight);

                    newPaddingBottom = surfaceLocalPaddingTop;
                    newPaddingRight = surfaceLocalWidth + newPaddingLeft;
                    setupFrameLayoutMargin(R.id.alling_anychat_infra_charge_linear_layout, 0, newPaddingBottom, newPaddingRight, 0);
                    setupFrameLayoutMargin(R.id.calling_anychat_power_charge_layout, left_padding, surfaceLocalPaddingTop, 0, 0);
                }
                if (isAnimationRunning) {
                    startSearchChargeAnimation();
                }
                if (isNeedOperLocalCamera) {
                    smallLogoView.setVisibility(View.GONE);
                } else {
                    smallLogoView.setVisibility(View.VISIBLE);
                }
                setupFrameLayoutMargin(localSurface.getId(), 0, 0, 0, 0);
                if (isLogoViewHidde) {
                    logoView.setVisibility(View.GONE);
                    localVideoView.setVisibility(View.VISIBLE);
                    if (!isNeedAllHidden && isNeedRemoteHidde) {
                        setupFrameLayoutParams(localSurface.getId(), surfaceLocalheight, surfaceLocalWidth);
                        setupFrameLayoutParams(R.id.anychat_local_video_layout, surfaceLocalheight, surfaceLocalWidth);
                    } else {
                        setupFrameLayoutParams(R.id.anychat_local_video_layout, 1, 1);
                        setupFrameLayoutParams(localSurface.getId(), 1, 1);
                    }
                } else {
                    setupFrameLayoutParams(R.id.anychat_local_video_layout, 1, 1);
                    setupFrameLayoutParams(localSurface.getId(), 1, 1);
                    logoView.setVisibility(View.VISIBLE);
                }
                setupFrameLayoutParams(localSurface.getId(), surfaceLocalheight, surfaceLocalWidth);
                Log.d("icelink", "surfaceLocalheight  : " + surfaceLocalheight + ", surfaceLocalWidth : " + surfaceLocalWidth);
                if (localSurface != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) localSurface.getLayoutParams();
                    if (params == null) {
                        params = new FrameLayout.LayoutParams(surfaceLocalWidth, surfaceLocalheight);
                    }
                    if (isNeedOperLocalCamera) {
                        params.width = UnitConversion.adjustLayoutSize(PHAgoraVideoActivity.this, surfaceLocalWidth);
                        params.height = UnitConversion.adjustLayoutSize(PHAgoraVideoActivity.this, surfaceLocalheight);
                    } else {
                        params.width = 1;
                        params.height = 1;
                    }
                    localSurface.setLayoutParams(params);
                }
                setupFrameLayoutMargin(R.id.anychat_local_video_layout, 0, surfaceLocalPaddingTop, 20, 0);
                // 调整logo的layout参数
                setupFrameLayoutParams(R.id.anychat_small_logo_layout, surfaceLocalheight, surfaceLocalWidth);
                setupRelativeLayoutParams(R.id.anychat_small_logo_image_view, 128, 128);

                setupFrameLayoutParams(R.id.anychat_local_control_layout, smallControlHeight, surfaceLocalWidth);
                setupFrameLayoutMargin(R.id.anychat_local_control_layout, 0, surfaceLocalheight, 0, 0);

                setupLinearLayoutMargin(R.id.anychat_video_enable_image_view, 0, 5, 0, 5);
                setupLinearLayoutMargin(R.id.anychat_video_disabled_image_view, 0, 5, 0, 5);
                setupLinearLayoutMargin(R.id.anychat_audio_enable_image_view, 0, 5, 0, 5);
                setupLinearLayoutMargin(R.id.anychat_audio_disabled_image_view, 0, 5, 0, 5);
                if (!isNeedRemoteHidde) {
                    adjustRemoteView();
                    remoteView.setVisibility(View.VISIBLE);
                    localVideoView.setVisibility(View.GONE);
                } else {
                    remoteView.setVisibility(View.GONE);
                    localVideoView.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    private void adjustRemoteView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int newPaddingBottom = 0;
                int newPaddingLeft = 0;
                int newPaddingRight = 0;
                int newPaddingTop = 0;
                setupFrameLayoutParams(R.id.anychat_remote_layout, surfaceLocalheight, surfaceLocalWidth);
                setupFrameLayoutMargin(R.id.anychat_remote_layout, newPaddingLeft, surfaceLocalPaddingTop, 20, newPaddingBottom);
                setupRelativeLayoutParams(R.id.anychat_small_image_view, surfaceLocalheight, surfaceLocalWidth);
                setupRelativeLayoutMargin(R.id.anychat_small_image_view, newPaddingLeft, newPaddingTop, newPaddingRight, newPaddingBottom);
                setupLinearLayoutMargin(R.id.anychat_small_change_image_view, 0, 5, 0, 5);
                setupLinearLayoutMargin(R.id.anychat_small_close_image_view, 0, 5, 0, 5);
                setupRelativeLayoutParams(R.id.anychat_small_control_layout, smallControlHeight, surfaceLocalWidth);
                setupRelativeLayoutMargin(R.id.anychat_small_control_layout, newPaddingLeft, surfaceLocalheight - smallControlHeight, newPaddingRight, newPaddingBottom);
                setupRelativeLayoutParams(R.id.anychat_small_change_layout, smallControlHeight, surfaceLocalWidth / 2);
                setupRelativeLayoutParams(R.id.anychat_small_close_layout, smallControlHeight, surfaceLocalWidth / 2);
            }
        });
    }

}

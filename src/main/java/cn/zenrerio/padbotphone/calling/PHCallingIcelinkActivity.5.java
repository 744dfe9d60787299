package cn.zenrerio.padbotphone.calling;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.photo.util.ImageUtils;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;

import com.bumptech.glide.Glide;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;
import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import webrtc.App;

/**
 * 音视频通话
 */
public class PHCallingIcelinkActivity extends PHActivity implements IOrientationActivity,
        PadBotApplication.IHandleInvalidLoginInterface,
        PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface,
        App.FMIcelinkDataInterface,
        App.FMIcelinkConferenceInterface,
        OssService.IOssImageInterFace,
        OnPermissionCallback {

    boolean _isSelfDisconnect;
    int _remoteSolutionWidth;
    int _remoteSolutionHeight;
    boolean isFinish = false;
    private boolean isDefaultPortraitScreen = true;
    private boolean isNeedRemoteHidde;
    private boolean isSpeechControlEnable;
    // X心跳任务
    private TimerTask robotHeartBeatTask;
    // X心跳定时器
    private Timer robotHeartBeatTimer;
    // 补发停车指令的任务
    private TimerTask stopOrderTimerTask;
    // 补发停车指令的定时器
    private Timer stopOrderTime;
    // 语音控制停止任务
    private TimerTask speechControlStopTimerTask;
    // 语音控制移除操作指引图的任务
    private TimerTask speechDismissPointTimerTask;
    // 操作指引图
    private ImageView showPointImageView;
    // 已选图片的缩略图
    private ImageView smallImageView;
    // 上传图片使用的名字
    private String tempImageTransferName;
    // 待发送图片的本地路径
    private String tempImagePath;
    // 设备方向（横向or竖向）、设备型号
    String currentDeviceDirection, _currentDeviceType;
    // 上一次的设备方向（横方向or竖方向）
    String lastDeviceDirection;
    // 远端设备方向
    String remoteDeviceDirection;
    // 当前通话通知信息
    private CallingNotifyVo callingNotifyVo;
    // 图片上传服务
    private OssService ossService;
    // 权限帮助任务（用于加载处理读取存储权限申请的回调结果）
    private PermissionHelper permissionHelper;
    // 读取存储器权限列表
    private static final String MULTI_READ_PERMISSIONS[] = {"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * 发送蓝牙指令
     */
    private void sendBluetoothOrder(String order) {
        sendNewMessageByKey("b", order);
        // 停车指令：暂停X的心跳，并在911毫秒后补发一次停车指令
        if ("X".equals(order) || order.equals("&") || order.equals(":") || order.equals(";") || order.equals("?")) {
        } else if (order.equals("0")) {
            if (robotHeartBeatTask != null) {
                robotHeartBeatTask.cancel();
                robotHeartBeatTask = null;
                Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
            }
            if (stopOrderTime == null) {
                stopOrderTime = new Timer();
            }
            if (stopOrderTimerTask == null) {
                stopOrderTimerTask = new TimerTask() {
                    public void run() {
                        sendBluetoothOrder("0");
                    }
                };
                stopOrderTime.schedule(stopOrderTimerTask, 911);
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (stopOrderTimerTask != null) {
                        stopOrderTimerTask.cancel();
                        stopOrderTimerTask = null;
                        Log.i("CallingAnyChat", "stopOrderTimerTask set nil");
                    }
                }
            }, 3330);
        }
        // 接到这些指令时暂停X的心跳
        if (order.equals("D") ||
                order.equals("E") ||
                order.equals("V") || order.equals("W") ||
                order.equals("[") || order.equals("]") ||
                order.equals("Y") || order.equals("Z") ||
                order.equals("<") || order.equals(">") ||
                order.equals("%") || order.equals("+") || order.equals("-") || order.equals("(") || order.equals(")") || order.equals(",")) {
            if (robotHeartBeatTask != null) {
                robotHeartBeatTask.cancel();
                robotHeartBeatTask = null;
                Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
            }
        } else if (order.equals("X5") || order.equals("XA") || order.equals("X1") || order.equals("X2") || order.equals("X3") || order.equals("X4") || order.equals("X6") || order.equals("X7")
                || order.equals("X8") || order.equals("X9") || order.equals("XB") || order.equals("XC")
                || order.equals("XF") || order.equals("XG") || order.equals("XH") || order.equals("XI")
                || order.equals("XJ") || order.equals("XK") || order.equals("XL") || order.equals("XM")
                || order.equals("XN") || order.equals("XO") || order.equals("XP") || order.equals("XQ") || order.equals("XR") || order.equals("XS") || order.equals("XT") || order.equals("XU")) {
            if (robotHeartBeatTask != null) {
                robotHeartBeatTask.cancel();
                robotHeartBeatTask = null;
                Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
            }
            if (robotHeartBeatTask == null) {
                robotHeartBeatTask = new TimerTask() {
                    public void run() {
                        sendBluetoothOrder("X");
                    }
                };
                // 每600毫秒发送一次X心跳
                robotHeartBeatTimer.schedule(robotHeartBeatTask, 600, 600);
                Log.i("CallingAnyChat", "robotHeartBeatTask build");
            }
            if (isSpeechControlEnable) {
                // 取消语音控制的定时任务
                if (speechControlStopTimerTask != null) {
                    speechControlStopTimerTask.cancel();
                    speechControlStopTimerTask = null;
                }
                if (speechDismissPointTimerTask != null) {
                    speechDismissPointTimerTask.cancel();
                    speechDismissPointTimerTask = null;
                }
            }
        }
        // 收到停车指令时取消语音控制停止任务
        if (isSpeechControlEnable && order.equals("0") && speechControlStopTimerTask != null) {
            speechControlStopTimerTask.cancel();
            speechControlStopTimerTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            permissionHelper.setForceAccepting(false).request(MULTI_READ_PERMISSIONS);
        } else {
            showControl();
            // 选择图片返回
            if (resultCode == RESULT_OK && data != null) {
                String tempFilePath = data.getStringExtra("filePath");
                if (StringUtils.isNotEmpty(tempFilePath)) {
                    String lowerCasePath = tempFilePath.toLowerCase();
                    if (!"jpg".equals(lowerCasePath.substring(lowerCasePath.length() - 3, lowerCasePath.length()))
                            && !"jpeg".equals(lowerCasePath.substring(lowerCasePath.length() - 4, lowerCasePath.length()))
                            && !"png".equals(lowerCasePath.substring(lowerCasePath.length() - 3, lowerCasePath.length()))
                            && !"bmp".equals(lowerCasePath.substring(lowerCasePath.length() - 3, lowerCasePath.length()))) {
                        ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
                    } else {
                        File file = new File(tempFilePath);
                        if (file.exists()) {
                            long totalMemorySize = 0;
                            if (file.exists()) {
                                try (FileInputStream inputStream = new FileInputStream(file)) {
                                    totalMemorySize = inputStream.available();
                                } catch (Exception e) {
                                    Log.e("file error", e.toString());
                                    ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
                                    return;
                                }
                            }
                            if (totalMemorySize <= 2 * 1024 * 1024) {
                                String scaledFilePath = scalePicture(tempFilePath);
                                if (StringUtils.isNotEmpty(scaledFilePath)) {
                                    // 开始处理发送图片等文件相关逻辑
                                    if (StringUtils.isNotEmpty(tempImagePath)) {
                                        File tempImageFile = new File(tempImagePath);
                                        if (tempImageFile.exists()) {
                                            tempImageFile.delete();
                                        }
                                    }
                                    tempImagePath = scaledFilePath;
                                    Bitmap bitmap = ImageUtils.GetLocalBitmap(tempImagePath);
                                    if (bitmap != null) {
                                        isNeedRemoteHidde = false;
                                        ImageUtils.getScaleBitmap(this, bitmap, 50, 50);
                                        smallImageView.setImageBitmap(bitmap);
                                        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                                    }
                                    file = new File(scaledFilePath);
                                    if (file.exists()) {
                                        Log.i("tempFilePath", "选择发送的原文件路径：" + tempFilePath);
                                        ossService.asyncPutImage(tempImageTransferName, scaledFilePath);
                                        handleProgressDlg(getResources().getString(R.string.calling_anychat_message_the_sending));
                                    } else {
                                        ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
                                    }
                                } else {
                                    ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
                                }
                            } else {
                                //超过2M的时候
                                ToastUtils.show(this, getResources().getString(R.string.calling_anychat_message_the_picture_is_too_large));
                            }
                        } else {
                            ToastUtils.show(this, "不支持所选的文件");
                        }
                    }
                } else {
                    ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
                }
            } else if (requestCode != 0 && requestCode != 1) {
                ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.common_hint_title)
                    .setMessage(R.string.calling_anychat_are_you_sure_to_end_video_chat)
                    .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (!isFinish) {
                                _isSelfDisconnect = true;
                                isFinish = true;
                                finishVideoChat(false);
                            }
                        }
                    })
                    .setNegativeButton(R.string.common_cancel_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleChangeOrientaiton(int rotation) {
        if ("U27GT-SD".equals(_currentDeviceType)) {
            if (rotation == 1) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "2";
                    setRequestedOrientation(1);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                } else {
                    currentDeviceDirection = "3";
                    // 切换到正常的横屏
                    setRequestedOrientation(0);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                }
            } else {
                if (rotation == 2) {
                    if (isDefaultPortraitScreen) {
                        currentDeviceDirection = "4";
                        // 切换到逆向横屏
                        setRequestedOrientation(8);
                        Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                    } else {
                        currentDeviceDirection = "2";
                        // 切换到正常竖屏
                        setRequestedOrientation(1);
                        Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                    }
                } else {
                    if (rotation == 3) {
                        if (isDefaultPortraitScreen) {
                            currentDeviceDirection = "1";
                            // 切换到逆向竖屏
                            setRequestedOrientation(9);
                            Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                        } else {
                            currentDeviceDirection = "4";
                            // 切换到逆向横屏
                            setRequestedOrientation(8);
                            Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                        }
                    } else if (rotation == 4) {
                        if (isDefaultPortraitScreen) {
                            currentDeviceDirection = "3";
                            // 切换到正常的横屏
                            setRequestedOrientation(0);
                            Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                        } else {
                            currentDeviceDirection = "1";
                            // 切换到逆向竖屏
                            setRequestedOrientation(9);
                            Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                        }
                    } else {
                        return;
                    }
                }
            }
        } else {
            if (rotation == 1) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "1";
                    // 切换到正常竖屏
                    setRequestedOrientation(1);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                } else {
                    currentDeviceDirection = "4";
                    // 切换到正常的横屏
                    setRequestedOrientation(0);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                }
            } else {
                if (rotation == 2) {
                    if (isDefaultPortraitScreen) {
                        currentDeviceDirection = "3";
                        // 切换到逆向横屏
                        setRequestedOrientation(8);
                        Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                    } else {
                        currentDeviceDirection = "1";
                        // 切换到正常竖屏
                        setRequestedOrientation(1);
                        Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                    }
                } else {
                    if (rotation == 3) {
                        if (isDefaultPortraitScreen) {
                            currentDeviceDirection = "2";
                            // 切换到逆向竖屏
                            setRequestedOrientation(9);
                            Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                        } else {
                            currentDeviceDirection = "3";
                            // 切换到逆向横屏
                            setRequestedOrientation(8);
                            Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                        }
                    } else if (rotation == 4) {
                        if (isDefaultPortraitScreen) {
                            currentDeviceDirection = "4";
                            // 切换到正常横屏
                            setRequestedOrientation(0);
                            Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                        } else {
                            currentDeviceDirection = "2";
                            // 切换到逆向竖屏
                            setRequestedOrientation(9);
                            Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                        }
                    } else {
                        return;
                    }
                }
            }
        }
        if (currentDeviceDirection != "3" && currentDeviceDirection != "4") {
            if (LocalUtils.isCurrentLanguageSimplifiedChinese()) {
                Glide.with(this).load(com.zenrerio.module.padbot.R.drawable.icon_operation_chart_portrait_zh).into(showPointImageView);
            } else {
                Glide.with(this).load(com.zenrerio.module.padbot.R.drawable.icon_operation_chart_portrait_en).into(showPointImageView);
            }
        } else {
            if (LocalUtils.isCurrentLanguageSimplifiedChinese()) {
                Glide.with(this).load(com.zenrerio.module.padbot.R.drawable.icon_operation_chart_landscape_zh).into(showPointImageView);
            } else {
                Glide.with(this).load(com.zenrerio.module.padbot.R.drawable.icon_operation_chart_landscape_en).into(showPointImageView);
            }
        }
        showPointImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (!lastDeviceDirection.equals(currentDeviceDirection)) {
            Log.d("CallingAnyChatAtivity", "lastDeviceDirection != currentDeviceDirection");
            // 更新上一次设备方向
            lastDeviceDirection = currentDeviceDirection;
            // 调整本地视频控件方向
            adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
            String message = remoteDeviceDirection;
            // 调整远程视频控件方向
            adjustRemoteVideoInterfaceOrientation(currentDeviceDirection, message, _remoteSolutionWidth, _remoteSolutionHeight);
            Log.d("CallingAnyChatAtivity", "改变本地摄像头方向AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation");
            // 调整手势操控区控件方向
            adjustRobotGestureControlViewInterfaceOrientation(currentDeviceDirection);
            sendNewMessageByKey("d", currentDeviceDirection);
            new Timer().schedule(new TimerTask() {
                public void run() {
                }
            }, 500);
        }
    }

    @Override
    public void handleCallingHandle(String callingReqId, String state) {
        if (StringUtils.isNotEmpty(callingReqId) && callingNotifyVo != null && callingReqId.equals(callingNotifyVo.getCallingReqId())) {
            Log.e("icelinkActivity", "handleCallingHandle 接收通话状态：" + state);
            if (!"2".equals(state)) {
                Log.e("icelinkActivity", "接收通话信息状态为 over ");
                if (!isFinish) {
                    isFinish = true;
                    finishVideoChat(true);
                }
            }
        } else {
            Log.e("icelinkActivity", "接收通话信息为空");
            if (!"2".equals(state)) {
                Log.e("icelinkActivity", "接收通话信息状态为 over ");
                if (!isFinish) {
                    isFinish = true;
                    finishVideoChat(true);
                }
            }
        }
    }
}

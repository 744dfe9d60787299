/*
 * Shows the current or last connected robot's name, model and power level, and lets the user
 * connect or disconnect it with a switch. In connect type 0 the switch runs a chain of checks: a
 * last-connected robot must exist, the device must support BLE, and the adapter must be on. On API
 * 23 and above, location must also be enabled and the location permissions granted. The code then
 * runs a 5-second LE scan and connects to the device whose advertised name matches the last
 * robot's name. In connect type 1 it connects straight to a fixed serial device path. Connection,
 * version, voltage and serial-number notifications arrive through interfaces registered in
 * onResume and cleared in onPause. They update the switch, the waiting dialog, the config button
 * and the shared DataContainer state. The robot's default info is loaded locally, then refreshed
 * from the server by an async task.
 */
package cn.zenrerio.padbotphone.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotDefaultInfo;
import cn.zenrerio.padbotlib.domain.RobotDefaultInfoResult;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.talkingdata.TalkingDataService;
import cn.zenrerio.padbotlib.ui.SwitchButton;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.calling.PHCallingRecordActivity;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHFragment;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.WaitingDialog;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.robot.PHRobotControlActivity;
import cn.zenrerio.padbotphone.robot.PHRobotSearchActivity;
import cn.zenrerio.padbotphone.service.BluetoothService;
import cn.zenrerio.padbotphone.service.RobotCommunicatServiceFactory;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;

import com.fastaccess.permission.base.PermissionHelper;
import com.zenrerio.module.padbot.R;
import com.zenrerio.module.padbot.robot.PHRobotConfigActivity;

/**
 * Takes part in three callback protocols. Robot and Bluetooth LE notifications reach it only while
 * it is registered on the application in onResume, and permission results are forwarded to it by
 * the hosting main activity.
 */
@SuppressLint("NewApi") public class PHMyRobotFragment extends PHFragment implements PadBotApplication.IHandleRobotNotifyInterface, PadBotApplication.IHandleBluetoothLeInterface, PHMainFragmentActivity.IPermissionsResultInterface {

    /**
     * Its checked state drives connecting and disconnecting in the listener set in onCreateView;
     * the notification runnables also set it to mirror the real connection.
     */
    private SwitchButton robotConnectSwitch;
    private TextView robotNameValueTextView;
    private TextView robotTypeValueTextView;
    /**
     * Shows the robot voltage value with "%" appended, for example 80 becomes "80%".
     */
    private TextView robotPowerValueTextView;
    private ImageView robotControlImageView;
    private ImageView vidoChatImageView;
    private NavigationBar navigationBar;
    private WaitingDialog waitingDialog;
    /**
     * True from scanBluetoothDevice(true) until a name match, the 5-second timeout or
     * scanBluetoothDevice(false). It stops a second scan from starting and makes late scan results
     * and the timeout do nothing.
     */
    private boolean isScanning;
    /**
     * Holds the pending scan-timeout runnable; scanBluetoothDevice clears it on every call so at
     * most one timeout is ever pending.
     */
    private Handler scanHandler;
    /**
     * Built only when BLE is supported; the same instance must be passed to both startLeScan and
     * stopLeScan so the scan can be stopped.
     */
    private BluetoothAdapter.LeScanCallback mBluetoothScanCallback;
    private boolean isRequest = true;
    /**
     * Both location permissions are requested together on API 23 and above before a BLE scan is
     * allowed to start.
     */
    private static final String[] MULTI_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Refetched for the current activity on every onCreateView; its results come back through the
     * onPermission* callbacks below.
     */
    private PermissionHelper permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and then reused on later calls, so the
        // listeners below are never attached twice.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_main_myrobot, null);

            TextView testServiceTextView = (TextView)view.findViewById(R.id.test_service_ip_text_view);
            // The test-service label is always hidden on this screen.
            testServiceTextView.setVisibility(View.GONE);

            // Created on the thread running onCreateView, so the delayed scan-timeout runnable
            // runs on that thread's looper.
            scanHandler = new Handler();
            if(waitingDialog == null){
                waitingDialog = new WaitingDialog(getActivity());
            }

            // When BLE is unsupported the callback stays null; the switch and search flows return
            // on supportBLE() before any scan would use it.
            if(supportBLE() && mBluetoothScanCallback == null){
                mBluetoothScanCallback= new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        // Handling is posted to the UI thread, where isScanning, the views and the
                        // connection start are all read and changed.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(device != null) {
                                    String robotName = device.getName();
                                    // Devices that advertise no name are logged and ignored.
                                    if (StringUtils.isEmpty(robotName)){
                                        Log.e("PHMyRobotFragment", "bluetooth device get name is null");
                                        return;
                                    } else if(robotName.endsWith("\r\n")) {
                                        robotName = robotName.substring(0, robotName.length()-2);
                                    }
                                    RobotVo robotVo = DataContainer.getDataContainer().getLastConnectRobotVo();
                                    // Only an exact, case-sensitive match with the last connected
                                    // robot's name is accepted; every other device is ignored.
                                    if(StringUtils.isNotEmpty(robotName) && robotName.equals(robotVo.getRobotName())) {
                                        Log.i("robotName is :", robotName);
                                        // Results that arrive after the timeout or after an
                                        // earlier match are dropped. On a match the robot is set
                                        // on the application and the scan is stopped before the
                                        // connection is started.
                                        if (isScanning) {
                                            padbotApp.setRobotVo(robotVo);
                                            scanBluetoothDevice(false);
                                            // Connects by the matched device's address; success is
                                            // reported later through serviceDiscovered, which
                                            // dismisses the waiting dialog.
                                            RobotCommunicatServiceFactory.getRobotCommunicatService().connectRobot(device.getAddress());
                                        }
                                    }
                                }

                            }
                        });
                    }
                };
            }

            robotConnectSwitch = (SwitchButton) view.findViewById(R.id.robot_connect_switch);
            robotNameValueTextView = (TextView) view.findViewById(R.id.robot_name_value_text_view);
            robotTypeValueTextView = (TextView) view.findViewById(R.id.robot_type_value_text_view);
            robotPowerValueTextView = (TextView) view.findViewById(R.id.robot_power_value_text_view);
            robotControlImageView = (ImageView)view.findViewById(R.id.robot_direction_control_image_view);
            vidoChatImageView = (ImageView)view.findViewById(R.id.vido_chat_image_view);
            RelativeLayout robotNameLayout = (RelativeLayout)view.findViewById(R.id.robot_name_layout);
            // Alpha 30 out of 255 leaves each info row background mostly transparent; the same
            // value is used for all four rows.
            robotNameLayout.getBackground().setAlpha(30);
            RelativeLayout robotTypeLayout = (RelativeLayout)view.findViewById(R.id.robot_type_layout);
            robotTypeLayout.getBackground().setAlpha(30);
            RelativeLayout robotConnectStateLayout = (RelativeLayout)view.findViewById(R.id.robot_connect_state_layout);
            robotConnectStateLayout.getBackground().setAlpha(30);
            RelativeLayout robotPowerLayout = (RelativeLayout)view.findViewById(R.id.robot_power_layout);
            robotPowerLayout.getBackground().setAlpha(30);

            navigationBar = (NavigationBar)view.findViewById(R.id.my_robot_navigation_bar);
            navigationBar.setBarTitle(getString(R.string.main_myrobot_title_padbot));

            // Type 0 shows the search button and the connect switch row; type 1 hides the switch
            // row because onResume connects over the serial path by itself.
            if (PadBotPhoneConstants.ROBOT_CONNECT_TYPE == 0) {
                navigationBar.setRightBarImageButton(R.drawable.icon_navbar_search);
                robotConnectStateLayout.setVisibility(View.VISIBLE);
            }else if(PadBotPhoneConstants.ROBOT_CONNECT_TYPE == 1){
                robotConnectStateLayout.setVisibility(View.GONE);
            }

            NavigationBar.NavigationBarListener navigationBarListener = new NavigationBar.NavigationBarListener(){
                @Override
                public void OnNavigationButtonClick(int index) {
                    // Index 0 is the left config button that showRobotConfigButton adds. It needs
                    // a current robot with a non-empty name, otherwise a toast asks the user to
                    // connect first.
                    if(index == 0){
                        RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
                        if(robotVo == null || StringUtils.isEmpty(robotVo.getRobotName())){
                            ToastUtils.show(getActivity(), R.string.main_myrobot_message_please_connect_robot);
                            return;
                        }
                        PHMainFragmentActivity fragmentActivity = (PHMainFragmentActivity)getActivity();
                        Intent intent = new Intent();
                        intent.setClass(fragmentActivity, PHRobotConfigActivity.class);
                        startActivity(intent);
                        fragmentActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }else if(1 == index){
                        goRobotSearchActivity();
                    }
                }
            };

            navigationBar.setNavigationBarListener(navigationBarListener);

            setLayoutParams();

            robotConnectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Type 0 runs its checks in a fixed order: last robot, BLE support, adapter
                    // enabled. Each failed check turns the switch back off or waits for the user,
                    // so the switch only stays on when a scan or connection is under way.
                    if(PadBotPhoneConstants.ROBOT_CONNECT_TYPE == 0){
                        // API 23 and above add location and runtime-permission steps; the scan
                        // itself then starts from onPermissionGranted or onPermissionPreGranted
                        // instead of here.
                        if (Build.VERSION.SDK_INT >= 23) {//Build.VERSION_CODES.M
                            if(isChecked){
                                RobotVo lastRobotVo = DataContainer.getDataContainer().getLastConnectRobotVo();
                                if(lastRobotVo == null){
                                    // Flips the switch back off because there is no robot to look
                                    // for.
                                    buttonView.setChecked(!isChecked);
                                    ToastUtils.show(getActivity(), R.string.main_myrobot_message_please_select_a_robot);
                                    return;
                                }

                                if(!supportBLE()){
                                    buttonView.setChecked(!isChecked);
                                    // Two specific device models get a dialog with an install
                                    // link; every other unsupported device gets a toast. All of
                                    // them have the BLE error recorded through TalkingDataService.
                                    if(Build.MODEL.equals("Nexus 7")) {
                                        showPromptInfoAlert(getActivity().getString(R.string.common_device_not_support_bluetooth_40_ble_nexus_7));
                                    } else if(Build.MODEL.equals("Nexus 10")){
                                        showPromptInfoAlert(getActivity().getString(R.string.common_device_not_support_bluetooth_40_ble_nexus_10));
                                    }else {
                                        ToastUtils.show(view.getContext(), R.string.main_myrobot_current_device_not_support_ble);
                                    }
                                    TalkingDataService.getInstance().recordBluetoothBleError(getActivity());
                                    return;
                                }else if(!BluetoothService.getInstance().mBluetoothAdapter.isEnabled()){
                                    // Bluetooth is off: the only button turns the adapter on and
                                    // resets the switch to off, so the user must toggle again once
                                    // Bluetooth is running. The dialog cannot be cancelled.
                                    new AlertDialog.Builder(getActivity())
                                            .setCancelable(false)
                                            .setTitle(R.string.common_hint_title)
                                            .setMessage(R.string.main_myrobot_is_open_bluetooth)
                                            .setNegativeButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    BluetoothService.getInstance().mBluetoothAdapter.enable();
                                                    buttonView.setChecked(false);
                                                }
                                            })
                                            .show();
                                } else if(isGpsEnable(getActivity())){
                                    permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
                                }else{
                                    getAlertDialog(getString(R.string.robot_messsage_scan_bluetooth_need_open_location));
                                }
                            }else if(DataContainer.getDataContainer().getCurrentRobotVo() != null){
                                RobotCommunicatServiceFactory.getRobotCommunicatService().disconnectRobot();
                                DataContainer.getDataContainer().setCurrentRobotVo(null);
                            }
                        } else {
                            if(isChecked){
                                RobotVo robotVo = DataContainer.getDataContainer().getLastConnectRobotVo();
                                if(robotVo == null){
                                    buttonView.setChecked(!isChecked);
                                    ToastUtils.show(getActivity(), R.string.main_myrobot_message_please_select_a_robot);
                                    return;
                                }

                                if(!supportBLE()){
                                    buttonView.setChecked(!isChecked);
                                    if(Build.MODEL.equals("Nexus 7")) {
                                        showPromptInfoAlert(getActivity().getString(R.string.common_device_not_support_bluetooth_40_ble_nexus_7));
                                    } else if(Build.MODEL.equals("Nexus 10")){
                                        showPromptInfoAlert(getActivity().getString(R.string.common_device_not_support_bluetooth_40_ble_nexus_10));
                                    }else {
                                        ToastUtils.show(view.getContext(), R.string.main_myrobot_current_device_not_support_ble);
                                    }
                                    TalkingDataService.getInstance().recordBluetoothBleError(getActivity());
                                    return;
                                }else if(!BluetoothService.getInstance().mBluetoothAdapter.isEnabled()){
                                    new AlertDialog.Builder(getActivity())
                                            .setCancelable(false)
                                            .setTitle(R.string.common_hint_title)
                                            .setMessage(R.string.main_myrobot_is_open_bluetooth)
                                            .setNegativeButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    BluetoothService.getInstance().mBluetoothAdapter.enable();
                                                    buttonView.setChecked(false);;
                                                }
                                            })
                                            .show();
                                } else if(DataContainer.getDataContainer().getCurrentRobotVo() == null && !isScanning){
                                    waitingDialog.show();
                                    Log.i("show", waitingDialog.toString());
                                    scanBluetoothDevice(true);
                                }
                            }else if(DataContainer.getDataContainer().getCurrentRobotVo() != null){
                                RobotCommunicatServiceFactory.getRobotCommunicatService().disconnectRobot();
                                DataContainer.getDataContainer().setCurrentRobotVo(null);
                            }
                        }
                    } else if (PadBotPhoneConstants.ROBOT_CONNECT_TYPE == 1){
                        if(isChecked){
                            RobotCommunicatServiceFactory.getRobotCommunicatService().connectRobot("/dev/ttyMT1");
                        }else{
                            RobotCommunicatServiceFactory.getRobotCommunicatService().disconnectRobot();
                        }
                    }
                }
            });

            robotControlImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled until onResume re-enables it, so repeated taps cannot open the
                    // control screen twice.
                    robotControlImageView.setEnabled(false);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PHRobotControlActivity.class);
                    startActivityForResult(intent, 0);

                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            });

            vidoChatImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled for the same reason as the control image; onResume turns it back
                    // on.
                    vidoChatImageView.setEnabled(false);
                    PHMainFragmentActivity fragmentActivity = (PHMainFragmentActivity)getActivity();
                    Intent intent = new Intent();
                    intent.setClass(fragmentActivity, PHCallingRecordActivity.class);
                    startActivityForResult(intent, 0);
                    fragmentActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            });
        }

        // Runs on every onCreateView, including when the cached view is reused, so the helper
        // always belongs to the current activity.
        permissionHelper = PermissionHelper.getInstance(getActivity());

        // The cached view may still be attached to the container from a previous creation. It is
        // detached here because a view that already has a parent cannot be added to a new one.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * The dialog is shown before its window content is replaced with the custom layout, so the
     * custom layout takes the place of the builder's default content.
     */
    private void showPromptInfoAlert(String promptInfo){

        AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.show();
        Window win = dlg.getWindow();
        win.setContentView(R.layout.dialog_bluetooth_prompt_info);

        LinearLayout promptInfoLayout = (LinearLayout)win.findViewById(R.id.bluetooth_prompt_info_layout);
        UnitConversion.setLinearLayoutParams(promptInfoLayout, win.getContext(), 180, 540);

        TextView promptInfoTextView = (TextView)win.findViewById(R.id.bluetooth_prompt_info_text_view);
        promptInfoTextView.setText(promptInfo);

        UnitConversion.setTextViewFontSize(promptInfoTextView, win.getContext(), 12);
        UnitConversion.setViewPadding( promptInfoTextView, win.getContext(), 20, 0, 20, 0);
        UnitConversion.setLinearLayoutParams(promptInfoTextView, win.getContext(), 50, 0);

        TextView urlTextView = (TextView)win.findViewById(R.id.url_text_view);
        String url = "https://play.google.com/store/apps/details?id=com.manuelnaranjo.btle.installer2&hl=en";
        // The URL is wrapped in an underlined anchor; Html.fromHtml turns it into a link span and
        // LinkMovementMethod makes a tap open it.
        String urlText = "<a href=\""+ url + "\"><u>" + url + "</u></a>";
        urlTextView.setText(Html.fromHtml(urlText));
        urlTextView.setMovementMethod(LinkMovementMethod.getInstance());

        UnitConversion.setTextViewFontSize(urlTextView, win.getContext(), 12);
        UnitConversion.setViewPadding( urlTextView, win.getContext(), 20, 0, 20, 10);
        UnitConversion.setLinearLayoutParams(urlTextView, win.getContext(), 70, 0);

        Button promptInfoButton = (Button)win.findViewById(R.id.close_bluetooth_prompt_button);
        UnitConversion.setButtonFontSize(promptInfoButton, win.getContext(), 12);
        UnitConversion.setLinearLayoutParams(promptInfoButton, win.getContext(), 60, 0);

        promptInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button is the only control the custom layout wires up; it cancels the
                // dialog.
                dlg.cancel();
            }
        });
    }

    @Override
    public void onResume() {
        // Registration here pairs with the clearing in onPause, so robot and Bluetooth
        // notifications reach this fragment only while it is resumed.
        super.onResume();
        ((PHMainFragmentActivity)getActivity()).setPermissionsResultInterface(this);
        // Re-enables the two images that their click handlers disabled before launching another
        // screen.
        robotControlImageView.setEnabled(true);
        vidoChatImageView.setEnabled(true);

        padbotApp.setHandleRobotNotifyInterface(this);
        padbotApp.setHandleBluetoothLeInterface(this);

        // Stays 0 unless a robot with a name is displayed under type 0, so default info is loaded
        // only in that case.
        int robotVersion = 0;

        if (PadBotPhoneConstants.ROBOT_CONNECT_TYPE == 1) {
            RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
            // Type 1 connects over the serial path whenever no robot is connected on resume.
            if(robotVo == null){
                RobotCommunicatServiceFactory.getRobotCommunicatService().connectRobot("/dev/ttyMT1");
            }
            else{
                robotNameValueTextView.setText(DataContainer.getDataContainer().getCurrentRobotVo().getRobotName());
                robotTypeValueTextView.setText(DataContainer.getDataContainer().getCurrentRobotVo().getModelName());
            }

        } else if (PadBotPhoneConstants.ROBOT_CONNECT_TYPE == 0) {
            RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
            RobotVo lastRobotVo = DataContainer.getDataContainer().getLastConnectRobotVo();

            // The config button is shown only for a connected robot with a name; in that case an
            // order string is also sent to the robot on each resume.
            if(robotVo != null && StringUtils.isNotEmpty(robotVo.getRobotName())){
                showRobotConfigButton();
                RobotNotifySendHandler.getInstance().sendRobotOrder(":");
            }else{
                hideRobotConfigButton();
            }

            // Three cases: a connected robot turns the switch on and shows its data. Only a last
            // robot keeps the switch off but still shows that robot's name, model and power.
            // Neither clears the labels. Example: no current robot, last robot voltage 76, so the
            // switch is off and power reads "76%".
            if(robotVo != null){
                if(robotVo.getRobotName() == null || robotVo.getRobotName().equals("")){
                    robotNameValueTextView.setText(null);
                    robotTypeValueTextView.setText(null);
                    robotPowerValueTextView.setText(null);
                }else{
                    if(!robotConnectSwitch.isChecked()){
                        robotConnectSwitch.setChecked(true);
                    }
                    robotNameValueTextView.setText(robotVo.getRobotName());
                    robotTypeValueTextView.setText(robotVo.getModelName());
                    robotVersion = robotVo.getRobotVersion();
                    robotPowerValueTextView.setText(robotVo.getRobotVoltage()+"%");
                }
            }else if((lastRobotVo != null) && (robotVo == null)){
                if(lastRobotVo.getRobotName() == null || lastRobotVo.getRobotName().equals("")){
                    if(robotConnectSwitch.isChecked()){
                        robotConnectSwitch.setChecked(false);
                    }
                    robotNameValueTextView.setText(null);
                    robotTypeValueTextView.setText(null);
                    robotPowerValueTextView.setText(null);
                }else{
                    if(robotConnectSwitch.isChecked()){
                        robotConnectSwitch.setChecked(false);
                    }
                    robotNameValueTextView.setText(lastRobotVo.getRobotName());
                    robotTypeValueTextView.setText(lastRobotVo.getModelName());
                    robotVersion = lastRobotVo.getRobotVersion();
                    robotPowerValueTextView.setText(lastRobotVo.getRobotVoltage()+"%");
                }
            }else{
                if(robotConnectSwitch.isChecked()){
                    robotConnectSwitch.setChecked(false);
                }
                robotNameValueTextView.setText(null);
                robotTypeValueTextView.setText(null);
                robotPowerValueTextView.setText(null);
            }
        }

        // For version 1001 and above, the local default info is set first so a value is available
        // at once; the server task may replace it later.
        if (robotVersion >= 1001) {
            String username = DataContainer.getDataContainer().getCurrentUsername();

            RobotDefaultInfo robotDefaultInfo = RobotService.getInstance().getLocalRobotDefaultInfo(robotVersion);
            DataContainer.getDataContainer().setRobotDefaultInfo(robotDefaultInfo);

            (new LoadRobotDefaultInfoAsyncTask(username, robotVersion)).executeTask();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Records this fragment as the last one shown. onHiddenChanged does the same, because
        // showing a hidden fragment does not run onStart again.
        UserService.getInstance().saveLastFragment(view.getContext(), "FRAGMENT_TAG_MYROBOT");
    }

    @Override
    public void onPause() {
        // The callbacks are cleared before the superclass pause, so no notification targets this
        // fragment while it is paused.
        padbotApp.setHandleRobotNotifyInterface(null);
        padbotApp.setHandleBluetoothLeInterface(null);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the change to visible is recorded; hiding leaves the saved fragment as it was.
        if(!hidden){
            UserService.getInstance().saveLastFragment(view.getContext(), "FRAGMENT_TAG_MYROBOT");
        }
    }

    /**
     * Every call first cancels any pending timeout, so a restart gets a fresh 5 seconds and a stop
     * leaves no timeout behind.
     */
    public void scanBluetoothDevice(final boolean enable) {
        scanHandler.removeCallbacksAndMessages(null);
        if (enable) {
            isScanning = true;
            BluetoothService.getInstance().mBluetoothAdapter.startLeScan(mBluetoothScanCallback);

            // Stops scanning after a pre-defined scan period.
            scanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the scan was already stopped the timeout does nothing. Otherwise it stops
                    // the scan, turns the switch off, dismisses the waiting dialog and reports
                    // that the robot could not be connected.
                    if(isScanning){
                        isScanning = false;
                        BluetoothService.getInstance().mBluetoothAdapter.stopLeScan(mBluetoothScanCallback);
                        robotConnectSwitch.setChecked(false);
                        if(waitingDialog.isShowing()){
                            waitingDialog.dismiss();
                        }
                        ToastUtils.show(getActivity(), R.string.main_myrobot_message_could_not_connect);
                    }
                }
            }, 5000);
        } else {
            isScanning = false;
            BluetoothService.getInstance().mBluetoothAdapter.stopLeScan(mBluetoothScanCallback);
        }
    }

    /**
     * Repeats the pre-API-23 switch checks without the last-robot check. An empty name returns at
     * once, and a scan starts only when no robot is connected and none is scanning.
     */
    public void singleConnectRobot(final String robotName) {
        if(StringUtils.isEmpty(robotName)){
            Log.i("PHMyRobotFragment", "singleConnectRobot robotName is null");
            return;
        }

        if(!supportBLE()){
            // Turns the switch off only if it is on, since BLE cannot be used on this device.
            if(robotConnectSwitch.isChecked()){
                robotConnectSwitch.setChecked(false);
            }
            if(Build.MODEL.equals("Nexus 7")) {
                showPromptInfoAlert(getActivity().getString(R.string.common_device_not_support_bluetooth_40_ble_nexus_7));
            } else if(Build.MODEL.equals("Nexus 10")){
                showPromptInfoAlert(getActivity().getString(R.string.common_device_not_support_bluetooth_40_ble_nexus_10));
            }else {
                ToastUtils.show(view.getContext(), R.string.main_myrobot_current_device_not_support_ble);
            }
            TalkingDataService.getInstance().recordBluetoothBleError(getActivity());
            return;
        }else if(!BluetoothService.getInstance().mBluetoothAdapter.isEnabled()){
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(R.string.common_hint_title)
                    .setMessage(R.string.main_myrobot_is_open_bluetooth)
                    .setNegativeButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BluetoothService.getInstance().mBluetoothAdapter.enable();
                            // As in the switch flow, the adapter is turned on and the switch
                            // reset, so the user starts again once Bluetooth is ready.
                            robotConnectSwitch.setChecked(false);
                        }
                    })
                    .show();
        } else if(DataContainer.getDataContainer().getCurrentRobotVo() == null && !isScanning){
            waitingDialog.show();
            Log.i("show", waitingDialog.toString());
            scanBluetoothDevice(true);
        }
    }

    /**
     * Applies fixed sizes, margins and font sizes to the layout's views through helpers that take
     * view ids; it needs the inflated view and is called once from onCreateView.
     */
    private void setLayoutParams() {
        setupLinearLayoutParams(R.id.robot_logo_image_view, 180, 180);
        setupLinearLayoutParams(R.id.button_layout, 300, 0);
        setupRelativeLayoutParams(R.id.robot_direction_control_image_view, 160, 160);
        setupRelativeLayoutParams(R.id.vido_chat_image_view, 160, 160);
        setupRelativeLayoutParams(R.id.robot_direction_control_text_view, 0, 160);
        setupRelativeLayoutParams(R.id.vido_chat_text_view, 0, 160);
        setupLinearLayoutMargin(R.id.vido_chat_frame_layout, 8, 0, 8, 0);
        setupLinearLayoutMargin(R.id.control_frame_layout, 8, 0, 8, 0);

        setupLinearLayoutParams(R.id.robot_logo_layout, 309, 0);
        setupLinearLayoutParams(R.id.robot_connect_state_layout, 96, 0);
        setupLinearLayoutParams(R.id.robot_name_layout, 96, 0);
        setupLinearLayoutParams(R.id.robot_type_layout, 96, 0);
        setupLinearLayoutParams(R.id.robot_power_layout, 96, 0);

        setupLinearLayoutParams(R.id.my_robot_navigation_bar, 112, 0);

        setupTextViewFontSize(R.id.robot_connect_state_text_view, 16);
        setupTextViewFontSize(R.id.robot_name_text_view, 16);
        setupTextViewFontSize(R.id.robot_name_value_text_view, 16);
        setupTextViewFontSize(R.id.robot_type_text_view, 16);
        setupTextViewFontSize(R.id.robot_type_value_text_view, 16);
        setupTextViewFontSize(R.id.robot_power_text_view, 16);
        setupTextViewFontSize(R.id.robot_power_value_text_view, 16);
        setupTextViewFontSize(R.id.robot_direction_control_text_view, 12);
        setupTextViewFontSize(R.id.vido_chat_text_view, 12);


        setupRelativeLayoutMargin(R.id.robot_connect_state_text_view, 32, 0, 0, 0);
        setupRelativeLayoutMargin(R.id.robot_connect_switch, 0, 0, 32, 0);
        setupRelativeLayoutMargin(R.id.robot_name_text_view, 32, 0, 0, 0);
        setupRelativeLayoutMargin(R.id.robot_name_value_text_view, 0, 0, 32, 0);
        setupRelativeLayoutMargin(R.id.robot_type_text_view, 32, 0, 0, 0);
        setupRelativeLayoutMargin(R.id.robot_type_value_text_view, 0, 0, 32, 0);
        setupRelativeLayoutMargin(R.id.robot_power_text_view, 32, 0, 0, 0);
        setupRelativeLayoutMargin(R.id.robot_power_value_text_view, 0, 0, 32, 0);


        setupRelativeLayoutMargin(R.id.divider_line_robot_name, 32, 0, 0, 0);
        setupRelativeLayoutMargin(R.id.divider_line_robot_type, 32, 0, 0, 0);
        setupRelativeLayoutMargin(R.id.divider_line_robot_power, 32, 0, 0, 0);
    }


    //////////////////////////////////////////////////////////Robot Interface//////////////////////////////////////////////////////////////////////////////

    @Override
    public void notifyAutoCharge(int value) {

    }

    @Override
    public void notifyVoltage(int voltage) {
        // The voltage travels in the message bundle under the key "voltage". powerHandler then
        // sets the label on its looper's thread, for example 64 becomes "64%".
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("voltage", voltage);
        message.setData(bundle);
        powerHandler.sendMessage(message);
    }

    @Override
    public void notifyVersion(final int version) {
        // Acts only with a connected robot. It stores the version on that robot, saves it as the
        // last connected robot for the current user, sets the local default info, then starts the
        // server refresh.
        if (DataContainer.getDataContainer().getCurrentRobotVo() != null){
            RobotVo robotVo =  DataContainer.getDataContainer().getCurrentRobotVo();
            robotVo.setRobotVersion(version);
            String username = DataContainer.getDataContainer().getCurrentUsername();
            RobotService.getInstance().saveLastConnectRobotToLocal(this.getActivity(), username, robotVo);
            RobotDefaultInfo robotDefaultInfo = RobotService.getInstance().getLocalRobotDefaultInfo(version);
            DataContainer.getDataContainer().setRobotDefaultInfo(robotDefaultInfo);

            (new LoadRobotDefaultInfoAsyncTask(username, version)).executeTask();
        }
    }

    @Override
    public void notifyConnect() {

    }

    @Override
    public void notifyDisconnect() {

    }

    @Override
    public void notifyInfra(String value) {

    }

    @Override
    public void notifyTopInfraDistance(String value) {

    }

    @Override
    public void notifyHumanTraffic(String value) {

    }

    /**
     * Reads the connected robot's version, so it needs a current robot; only version 1001 and
     * above get the config icon in the left slot, which is index 0.
     */
    public void showRobotConfigButton(){
        if (DataContainer.getDataContainer().getCurrentRobotVo().getRobotVersion() >= 1001) {
            navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_config);
        }
    }

    public void hideRobotConfigButton(){
        // Removes index 0, the left slot that showRobotConfigButton fills.
        navigationBar.removeButton(0);
    }


    /////////////////////////////////////////////////Robot Interface  ///////////////////////////////////////////////////////////////

    Runnable connectRunnableUi = new Runnable() {
        // Run on the UI thread by serviceDiscovered. Type 1 shows the robot's name and model. Type
        // 0 turns the switch on, stops any running scan (which cancels its timeout) and dismisses
        // the waiting dialog.
        @Override
        public void run() {
            if(PadBotPhoneConstants.ROBOT_CONNECT_TYPE == 1 ){
                RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
                if(robotVo!=null){
                    robotNameValueTextView.setText(robotVo.getRobotName());
                    robotTypeValueTextView.setText(robotVo.getModelName());
                }

            }else if(PadBotPhoneConstants.ROBOT_CONNECT_TYPE == 0){
                if(!robotConnectSwitch.isChecked()){
                    robotConnectSwitch.setChecked(true);
                }
                if(isScanning){
                    scanBluetoothDevice(false);
                }
                if(waitingDialog.isShowing()){
                    waitingDialog.dismiss();
                }
            }
            showRobotConfigButton();
        }
    };

    Runnable disconnectRunnableUi = new Runnable() {
        @Override
        public void run() {
            // Mirrors a normal disconnect: the switch goes off, any waiting dialog closes and the
            // config button is removed.
            if(robotConnectSwitch.isChecked()){
                robotConnectSwitch.setChecked(false);
            }
            if(waitingDialog.isShowing()){
                waitingDialog.dismiss();
            }
            hideRobotConfigButton();
        }
    };

    Runnable disconnectExceptionRunnableUi = new Runnable() {
        @Override
        public void run() {
            // Like a normal disconnect but with an error toast, shown through the application
            // context; the waiting dialog is left as it is.
            if(robotConnectSwitch.isChecked()){
                robotConnectSwitch.setChecked(false);
            }
            ToastUtils.show(getActivity().getApplicationContext(), R.string.common_robot_connect_exception);
            hideRobotConfigButton();
        }
    };

    @Override
    public void disconnected() {
        getActivity().runOnUiThread(disconnectRunnableUi);
    }

    @Override
    public void exceptionDisconnected() {
        getActivity().runOnUiThread(disconnectExceptionRunnableUi);
    }

    @Override
    public void serviceDiscovered() {
        getActivity().runOnUiThread(connectRunnableUi);
    }

    @Override
    public void notifySerialNumber(final String serialNumber) {
        // The name label shows the serial number rather than the robot name, next to the connected
        // robot's model.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                robotNameValueTextView.setText(serialNumber);
                robotTypeValueTextView.setText(DataContainer.getDataContainer().getCurrentRobotVo().getModelName());
            }
        });

        // Loads default info for the connected robot's version, the same two-step local then
        // server load used in notifyVersion and onResume.
        String username = DataContainer.getDataContainer().getCurrentUsername();
        RobotDefaultInfo robotDefaultInfo = RobotService.getInstance().getLocalRobotDefaultInfo(DataContainer.getDataContainer().getCurrentRobotVo().getRobotVersion());
        DataContainer.getDataContainer().setRobotDefaultInfo(robotDefaultInfo);

        (new LoadRobotDefaultInfoAsyncTask(username, DataContainer.getDataContainer().getCurrentRobotVo().getRobotVersion())).executeTask();
    }

    @Override
    public void bluetoothStateChange() {

    }

    /**
     * Created without an explicit looper, so it runs on the looper of the thread that constructs
     * the fragment; notifyVoltage hands values to it.
     */
    Handler powerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int voltage = msg.getData().getInt("voltage");
            robotPowerValueTextView.setText(voltage+"%");
        }
    };

    /**
     * Fetches the robot default info for a user and version from the server in the background.
     * BaseAsyncTask's result handling then reaches handlePostExecute.
     */
    private class LoadRobotDefaultInfoAsyncTask extends BaseAsyncTask<Void> {

        private String username;
        private int version;

        public LoadRobotDefaultInfoAsyncTask(String username, int version) {
            this.username = username;
            this.version = version;
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            // The result must be a RobotDefaultInfoResult, because handlePostExecute casts it to
            // that type.
            return RobotService.getInstance().loadRobotDefaultInfoWithUserNameForServer(username, version);
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, getActivity(), false);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            RobotDefaultInfo robotDefaultInfo = ((RobotDefaultInfoResult) result).getRobotDefaultInfo();
            // A null server value keeps the locally loaded default info set earlier, so a failed
            // or empty response does not wipe it.
            if (robotDefaultInfo != null){
                DataContainer.getDataContainer().setRobotDefaultInfo(robotDefaultInfo);
            }
        }
    }


    /**
     * Opens the robot search screen only on BLE-capable devices, giving the same
     * unsupported-device prompt and error record as the switch flow.
     */
    private void goRobotSearchActivity(){
        if(!supportBLE()){
            if(Build.MODEL.equals("Nexus 7")) {
                showPromptInfoAlert(getActivity().getString(R.string.common_device_not_support_bluetooth_40_ble_nexus_7));
            } else if(Build.MODEL.equals("Nexus 10")){
                showPromptInfoAlert(getActivity().getString(R.string.common_device_not_support_bluetooth_40_ble_nexus_10));
            }else {
                ToastUtils.show(view.getContext(), R.string.main_myrobot_current_device_not_support_ble);
            }
            TalkingDataService.getInstance().recordBluetoothBleError(getActivity());
            return;
        }
        PHMainFragmentActivity fragmentActivity = (PHMainFragmentActivity)getActivity();
        Intent intent = new Intent();
        intent.setClass(fragmentActivity, PHRobotSearchActivity.class);
        startActivityForResult(intent, 0);
        fragmentActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location settings screen: ask for the location permissions again
        if(requestCode == 10){
            // Request code 10 comes from the settings button in getAlertDialog. After returning
            // from the location settings, the permissions are requested again whether or not
            // location was switched on.
            permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
        }
    }

    @Override
    public void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The hosting activity forwards the system result here; the helper then calls the matching
        // onPermission* method below.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {

    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        // The helper may report this once per permission name. The guard stops a second scan or
        // dialog while one scan is running or a robot is connected.
        if(DataContainer.getDataContainer().getCurrentRobotVo() == null && !isScanning){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitingDialog.show();
                    Log.i("show", waitingDialog.toString());
                }
            });

            // The scan starts on the calling thread, while only the dialog display is posted to
            // the UI thread.
            scanBluetoothDevice(true);
        }
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        // Same guard and flow as onPermissionPreGranted, reached when the user grants the request.
        if(DataContainer.getDataContainer().getCurrentRobotVo() == null && !isScanning){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitingDialog.show();
                    Log.i("show", waitingDialog.toString());
                }
            });
            scanBluetoothDevice(true);
        }
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
        // The message joins the missing-permission hint and the location permission name on
        // separate lines; the helper is passed along with it.
        String message = getString(R.string.common_not_permission_hint)+"\n"+getString(R.string.permission_name_location);
        getAlertDialog(permissionHelper, message);
    }

    @Override
    public void onNoPermissionNeeded() {

    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {

    }

    /**
     * Returns true when either the GPS or the network provider is enabled, so network-only
     * location is enough to continue.
     */
    private boolean isGpsEnable(Context context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsProvider || networkProvider;
    }

    /**
     * The dialog cannot be cancelled. Cancel only dismisses it, and the settings button opens the
     * location source settings with request code 10, which onActivityResult uses to request the
     * permissions again.
     */
    private void getAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.common_hint_title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.common_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 10);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

}

/*
 * Shows and edits a connected robot's settings: drive speed on a four-step seek bar, plus switches
 * for obstacle avoidance, head USB charging and automatic charging. onCreate reads the robot and
 * its config from the shared DataContainer, fills in the controls, and only then attaches
 * listeners. Each user change is applied right away. The save method writes the shared config,
 * sends the matching order to the robot, and starts SaveRobotConfigAsyncTask, which uploads the
 * whole config and then either caches it locally or rolls the control back. lastRobotSpeed and
 * isRevertingSwitch are shared between the listeners and that task, to detect real changes and to
 * silence listeners during a rollback.
 */
package com.zenrerio.module.padbot.robot;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.constant.PadBotConstants.HEAD_USB_CHARGING;
import cn.zenrerio.padbotlib.constant.PadBotConstants.ROBOT_SPEED;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.FileVo;
import cn.zenrerio.padbotlib.domain.FileVoResult;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.photo.util.ImageUtils;
import cn.zenrerio.padbotlib.service.PictureService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.ui.SwitchButton;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.NavigationBar.NavigationBarListener;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.WaitingDialog;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;

import com.zenrerio.module.padbot.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 此类仅适用于手机与机器人1000以上版本的通信
 * */
public class PHRobotConfigActivity extends PHActivity {
	/**
	 * The robot being configured, taken from DataContainer in onCreate; onStart reads its model to
	 * find the photo.
	 */
	private RobotVo currentRobotVo;
	
	private HeadPortraitImageView robotImageView;
	
	private TextView robotNameTextView;
	private TextView robotModelTextView;
	
	private SeekBar robotSpeedSeekBar;
	/**
	 * Number of speed steps; setRobotSpeedSeekBar splits the SEEK_BAR_MAX_VALUE scale into
	 * SPEED_SECTION_COUT - 1 = 3 gaps, giving snap points 0, 33, 66 and 100.
	 */
	private static final int SPEED_SECTION_COUT = 4;
	private static final int SEEK_BAR_MAX_VALUE = 100;
	
	private SwitchButton autoEludeSwitch;
	
	private SwitchButton usbChargeSwitch;
	
	private SwitchButton autoChargeSwitch;
	
	/**
	 * Speed and USB charging mode currently shown by the controls; listeners update them before
	 * saving, and the 90000 rollback in SaveRobotConfigAsyncTask restores them.
	 */
	private ROBOT_SPEED robotSpeed;
	private HEAD_USB_CHARGING usbCharge;
	
	/**
	 * One thumb image per speed step, swapped in by setRobotSpeedSeekBar so the handle shows the
	 * selected step.
	 */
	private Drawable speedSeekBarThumbSlow;
	private Drawable speedSeekBarThumbMiddle;
	private Drawable speedSeekBarThumbFast;
	private Drawable speedSeekBarThumbFaster;
	
	/**
	 * Speed last committed. A drag that ends on the same step is not saved, and each save task
	 * captures this value as the one to restore on a rollback.
	 */
	private ROBOT_SPEED lastRobotSpeed;
	
	/**
	 * A single waiting dialog reused by every save task and created on first use.
	 */
	private WaitingDialog waitingDialog;
	
	/**
	 * Set while SaveRobotConfigAsyncTask moves a switch back after a 90000 result, so the switch
	 * listeners return early instead of saving the rolled-back value again.
	 */
	private boolean isRevertingSwitch;
	
	/**
	 * Tags passed to SaveRobotConfigAsyncTask that tell onPostExecute which control to roll back.
	 */
	private static final String SWITCH_TYPE_AUTO_ELUDE = "AUTO_ELUDE";
	private static final String SWITCH_TYPE_USB_CHARGE = "USB_CHARGE";
	private static final String SWITCH_TYPE_AUTO_CHARGE = "AUTO_CHARGE";
	private static final String SWITCH_TYPE_SPEED = "SPEED";
	
	/**
	 * Rows for each setting, assigned in setLayout; onCreate hides some of them depending on the
	 * robot version.
	 */
	private RelativeLayout robotSpeedLayout;
	private RelativeLayout autoEludeLayout;
	private RelativeLayout usbChargeLayout;
	private RelativeLayout autoChargeLayout;
	
	/**
	 * Tappable hint icons beside the rows; each opens a dialog explaining its setting.
	 */
	private ImageView robotSpeedHintImageView;	
	private ImageView autoEludeHintImageView;
	private ImageView usbChargeHintImageView;	
	private ImageView autoChargeHintImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android only accepts window feature requests
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_robot_robot_config);
		
		robotImageView = (HeadPortraitImageView) findViewById(R.id.robot_config_robot_photo_imageview);
		robotNameTextView = (TextView) findViewById(R.id.robot_config_robot_name_textview);
		robotModelTextView = (TextView) findViewById(R.id.robot_config_robot_model_textview);
		
		robotSpeedSeekBar = (SeekBar) findViewById(R.id.robot_config_robot_speed_seekbar);
		autoEludeSwitch = (SwitchButton) findViewById(R.id.robot_config_auto_elude_switchbutton);
		usbChargeSwitch = (SwitchButton) findViewById(R.id.robot_config_usb_charge_switchbutton);
		autoChargeSwitch = (SwitchButton) findViewById(R.id.robot_config_auto_charge_switchbutton);
		
		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.robot_config_navigation_bar);
		navigationBar.setBarTitle(getString(R.string.robot_robotconfig_title_robot_config));
		navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
		navigationBar.setNavigationBarListener(new NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// Only button index 0 is handled; it closes the screen and plays the push
				// animations.
				if (which == 0) {
					PHRobotConfigActivity.this.finish();
					PHRobotConfigActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}
			}
		});
		
		// 初始化速度拖动条滑块
		int defaultThumbSize = UnitConversion.adjustLayoutSize(this, 28);
		// All four thumbs are scaled to the same adjusted size, so swapping thumbs keeps the
		// handle the same size.
		speedSeekBarThumbSlow = ImageUtils.getScaleDrawable(this, R.drawable.robot_speed_slider_thumb_1, defaultThumbSize, defaultThumbSize);
		speedSeekBarThumbMiddle = ImageUtils.getScaleDrawable(this, R.drawable.robot_speed_slider_thumb_2, defaultThumbSize, defaultThumbSize);
		speedSeekBarThumbFast = ImageUtils.getScaleDrawable(this, R.drawable.robot_speed_slider_thumb_3, defaultThumbSize, defaultThumbSize);
		speedSeekBarThumbFaster = ImageUtils.getScaleDrawable(this, R.drawable.robot_speed_slider_thumb_4, defaultThumbSize, defaultThumbSize);
		
		// 设置布局
		setLayout();
		
		
		// Prefers the config held in memory. When that is absent but a robot is known, it falls
		// back to the copy stored locally for this user and robot name. The save methods below
		// read only the in-memory config, so with just the local copy a change ends in the
		// save-failure toast.
		RobotConfigVo config = DataContainer.getDataContainer().getRobotConfigVo();
		currentRobotVo = DataContainer.getDataContainer().getCurrentRobotVo();
		if (config == null && currentRobotVo != null) {
			String username = DataContainer.getDataContainer().getCurrentUsername();
			config = RobotService.getInstance().getRobotConfigFromLocal(this, username, currentRobotVo.getRobotName());
		}	
		
		// Without a robot or a robot name there is nothing to configure, so the screen closes
		// before any control is filled in.
		if(currentRobotVo == null || StringUtils.isEmpty(currentRobotVo.getRobotName())){
			finish();
			return;
		}
			
		// Stored types are enum ordinals, so each must lie within its enum's range or the array
		// index throws. lastRobotSpeed starts equal to the stored speed, so the first drag is
		// compared against it.
		robotSpeed = ROBOT_SPEED.values()[config.getRobotSpeedType()];
		usbCharge = HEAD_USB_CHARGING.values()[config.getUsbChargingType()];
		lastRobotSpeed = ROBOT_SPEED.values()[config.getRobotSpeedType()];
		
		robotNameTextView.setText(currentRobotVo.getRobotName());
		robotModelTextView.setText(currentRobotVo.getModelName());
		
		// The row fields used here are assigned by setLayout, which is why that call comes
		// earlier. Example: version 1000 hides all four rows, 1001 hides only the two charging
		// rows, and 1002 or higher keeps all of them. INVISIBLE keeps the space the rows take up.
		int robotVersion = currentRobotVo.getRobotVersion();
		if (robotVersion < 1001) {  
			robotSpeedLayout.setVisibility(View.INVISIBLE);
			autoEludeLayout.setVisibility(View.INVISIBLE);
			usbChargeLayout.setVisibility(View.INVISIBLE);
			autoChargeLayout.setVisibility(View.INVISIBLE);
		} else if (robotVersion < 1002) {
			usbChargeLayout.setVisibility(View.INVISIBLE);
			autoChargeLayout.setVisibility(View.INVISIBLE);
		}
		
		// Maps the stored speed to a bar step; any value other than FASTER, FAST or LOW lands on
		// the middle step 1.
		if (ROBOT_SPEED.ROBOT_SPEED_FASTER == robotSpeed) {
			setRobotSpeedSeekBar(3);
		} else if (ROBOT_SPEED.ROBOT_SPEED_FAST == robotSpeed) {
			setRobotSpeedSeekBar(2);
		} else if (ROBOT_SPEED.ROBOT_SPEED_LOW == robotSpeed) {
			setRobotSpeedSeekBar(0);
		} else {
			setRobotSpeedSeekBar(1);
		}
		
		// Controls are filled in before their listeners are attached below, so these setChecked
		// calls do not trigger a save.
		if (config.getAutoInfra()) {
			autoEludeSwitch.setChecked(true);
		} else {
			autoEludeSwitch.setChecked(false);
		}
		
		if (HEAD_USB_CHARGING.HEAD_USB_CHARGING_INTELLIGENT == usbCharge) {
			usbChargeSwitch.setChecked(true);
		} else {
			usbChargeSwitch.setChecked(false);
		}
		
		if (config.getRoboticCharge()) {
			autoChargeSwitch.setChecked(true);
		} else {
			autoChargeSwitch.setChecked(false);
		}
		
		// Only the end of a drag is handled; progress changes during the drag are ignored.
		robotSpeedSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				RobotVo robot = DataContainer.getDataContainer().getCurrentRobotVo();
				if (robot == null) { // 防止机器人在改变速度过程中断连
					ToastUtils.show(PHRobotConfigActivity.this, R.string.common_robot_connect_exception);
					// The bar snaps back to the step of robotSpeed, which still holds the last
					// applied speed because only the else branch changes it.
					if (ROBOT_SPEED.ROBOT_SPEED_LOW == robotSpeed) {
						setRobotSpeedSeekBar(0);
					} else if (ROBOT_SPEED.ROBOT_SPEED_MID == robotSpeed) {
						setRobotSpeedSeekBar(1);
					} else if (ROBOT_SPEED.ROBOT_SPEED_FAST == robotSpeed) {
						setRobotSpeedSeekBar(2);
					} else if (ROBOT_SPEED.ROBOT_SPEED_FASTER == robotSpeed) {
						setRobotSpeedSeekBar(3);
					}
				} else {
					// The free position is snapped to its step. Example: a drag stopping at 50
					// falls in the band above 48 up to 80, giving section 2; the bar is set to 66
					// and robotSpeed becomes FAST.
					int stopProgress = seekBar.getProgress();
					int sectionIndex = calculateRobotSpeedSectionIndex(stopProgress);  
					
					setRobotSpeedSeekBar(sectionIndex);
					
					if (sectionIndex == 0) {
						robotSpeed = ROBOT_SPEED.ROBOT_SPEED_LOW;
					} else if (1 == sectionIndex) {
						robotSpeed = ROBOT_SPEED.ROBOT_SPEED_MID;
					} else if (2 == sectionIndex) {
						robotSpeed = ROBOT_SPEED.ROBOT_SPEED_FAST;
					} else {
						robotSpeed = ROBOT_SPEED.ROBOT_SPEED_FASTER;
					}
					
					// 仅在最终速度与开始速度不相等的情况下才保存
					if (lastRobotSpeed != robotSpeed) {
						// The warning dialog only informs; the save goes ahead without waiting for
						// it. lastRobotSpeed is updated after saveRobotSpeedConfig, so the task
						// that call builds captures the previous speed for a rollback.
						if (robotSpeed == ROBOT_SPEED.ROBOT_SPEED_FASTER) {
							showRobotSpeedHardToHandleHint();
						}
						saveRobotSpeedConfig(robotSpeed);
						lastRobotSpeed = robotSpeed;
					}
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
		});
		
		// Each switch listener returns early during a rollback. If the robot is gone, it flips the
		// switch back and shows a toast; otherwise it hands the new state to the matching save
		// method.
		autoEludeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isRevertingSwitch) {
					return;
				}
				RobotVo robot = DataContainer.getDataContainer().getCurrentRobotVo();
				if (robot == null) {
					ToastUtils.show(PHRobotConfigActivity.this, R.string.common_robot_connect_exception);
					autoEludeSwitch.setChecked(!isChecked);
					// 如果没有机器人就直接返回
				} else {
					saveRobotAutoEludeConfig(isChecked);
				}
			}
		});
		
		usbChargeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isRevertingSwitch) {
					return;
				}
				RobotVo robot = DataContainer.getDataContainer().getCurrentRobotVo();
				if (robot == null) {
					ToastUtils.show(PHRobotConfigActivity.this, R.string.common_robot_connect_exception);
					usbChargeSwitch.setChecked(!isChecked);
				} else {
					// Checked maps to INTELLIGENT and unchecked to KEEP. The field is set before
					// saving, and the save method uses it to decide how to roll back.
					if (isChecked) {
						usbCharge = HEAD_USB_CHARGING.HEAD_USB_CHARGING_INTELLIGENT;
					} else {
						usbCharge = HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP;
					}
					saveRobotUsbChargeConfig(usbCharge);
				}
			}
		});
		
		autoChargeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isRevertingSwitch) {
					return;
				}
				RobotVo robot = DataContainer.getDataContainer().getCurrentRobotVo();
				if (robot == null) {
					ToastUtils.show(PHRobotConfigActivity.this, R.string.common_robot_connect_exception);
					autoChargeSwitch.setChecked(!isChecked);
				} else {
					// Turning automatic charging on first shows a warning dialog; the save does
					// not wait for it to close.
					if (isChecked) {
						showRobotMovingItselfHint();
					}
					saveRobotAutoChargeConfig(isChecked);
				}
			}
		});
		
		// Runs after the earlier visibility rules and overrides them for versions 1901 through
		// 1998, collapsing both charging rows with GONE so no blank space remains.
		if(1900 < robotVersion && robotVersion < 1999){
			if(usbChargeLayout != null){
				usbChargeLayout.setVisibility(View.GONE);
			}
			if(autoChargeLayout != null){
				autoChargeLayout.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Moves the bar to the snap point of a step and sets the matching thumb. Progress is 100 / 3 *
	 * index truncated to int: 0, 33, 66 and 100 for steps 0 to 3. Any index other than 0, 2 or 3
	 * gets the middle thumb.
	 */
	private void setRobotSpeedSeekBar(int sectionIndex) {
		robotSpeedSeekBar.setProgress((int) ((float) SEEK_BAR_MAX_VALUE / (SPEED_SECTION_COUT - 1) * sectionIndex));
		if (sectionIndex == 0) {
			robotSpeedSeekBar.setThumb(speedSeekBarThumbSlow);
		} else if (2 == sectionIndex) {
			robotSpeedSeekBar.setThumb(speedSeekBarThumbFast);
		} else if (3 == sectionIndex) {
			robotSpeedSeekBar.setThumb(speedSeekBarThumbFaster);
		} else {
			robotSpeedSeekBar.setThumb(speedSeekBarThumbMiddle);
		}
	}
	

	
	/**
	 * Background photo download, kept in a field so onStop can cancel it.
	 */
	private LoadRobotImageAsyncTask loadRobotImageAsyncTask;
	@Override
	protected void onStart() {
		super.onStart();
		// Uses the photo cached locally for the robot's model when there is one. Otherwise it
		// shows the default logo and starts a server download that replaces the logo on success.
		Bitmap bitmap = PictureService.getInstance().getRobotImageFromLocal(this, currentRobotVo.getModel());
		if (bitmap==null) {
			Bitmap defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_default_robot_logo);
			robotImageView.setLogoImage(defaultBitmap);
			loadRobotImageAsyncTask = new LoadRobotImageAsyncTask(currentRobotVo.getModel());
			loadRobotImageAsyncTask.executeTask();
		}else {
			robotImageView.setLogoImage(bitmap);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Requests cancellation of a download that may still be running when the screen stops.
		if (loadRobotImageAsyncTask!=null) {
			loadRobotImageAsyncTask.cancel(true);
		}	
	}
	
	
	/**
	 * @category 设置布局
	 */
	private void setLayout() {
		// Applies sizes, margins, paddings and font sizes through inherited helpers, using the
		// numbers shown. It also assigns the four row fields and the hint icons, so onCreate must
		// call it before using those fields.
		setupLinearLayoutParams(R.id.robot_config_navigation_bar, 112, 0);
		
		setupLinearLayoutParams(R.id.robot_config_robot_photo_imageview, 130, 130);
		robotSpeedLayout = (RelativeLayout) findViewById(R.id.robot_config_robot_speed_layout);
		autoEludeLayout = (RelativeLayout) findViewById(R.id.robot_config_auto_elude_layout);
		usbChargeLayout = (RelativeLayout) findViewById(R.id.robot_config_usb_charge_layout);
		autoChargeLayout = (RelativeLayout) findViewById(R.id.robot_config_auto_charge_layout);
		
		setupLinearLayoutParams(robotSpeedLayout, 96, 0);
		setupLinearLayoutParams(autoEludeLayout, 96, 0);
		setupLinearLayoutParams(usbChargeLayout, 96, 0);
		setupLinearLayoutParams(autoChargeLayout, 96, 0);
		
		setupRelativeLayoutParams(R.id.robot_config_robot_speed_seekbar, 0, 250);
		
		setupLinearLayoutMargin(R.id.robot_config_robot_photo_imageview, 0, 40, 0, 0);
		setupLinearLayoutMargin(R.id.robot_config_robot_name_textview, 0, 40, 0, 0);
		setupLinearLayoutMargin(R.id.robot_config_robot_model_textview, 0, 10, 0, 40);
		setupViewPadding(robotSpeedSeekBar, 28, 0, 28, 0);
		setupLinearLayoutMargin(R.id.robot_config_robot_speed_layout, 0, 40, 0, 0);
		
		setupRelativeLayoutMargin(R.id.robot_config_robot_speed_label_textview, 32, 0, 0, 0);
		setupRelativeLayoutMargin(R.id.robot_config_auto_elude_label_textview, 32, 0, 0, 0);
		setupRelativeLayoutMargin(R.id.robot_config_usb_charge_label_textview, 32, 0, 0, 0);
		setupRelativeLayoutMargin(R.id.robot_config_auto_charge_label_textview, 32, 0, 0, 0);
		
		setupRelativeLayoutMargin(R.id.robot_config_robot_speed_seekbar, 0, 0, 20, 0);
		setupRelativeLayoutMargin(R.id.robot_config_auto_elude_switchbutton, 0, 0, 32, 0);
		setupRelativeLayoutMargin(R.id.robot_config_usb_charge_switchbutton, 0, 0, 32, 0);
		setupRelativeLayoutMargin(R.id.robot_config_auto_charge_switchbutton, 0, 0, 32, 0);
		
		setupTextViewFontSize(R.id.robot_config_robot_name_textview, 16);
		setupTextViewFontSize(R.id.robot_config_robot_model_textview, 12);
		setupTextViewFontSize(R.id.robot_config_robot_speed_label_textview, 16);
		setupTextViewFontSize(R.id.robot_config_auto_elude_label_textview, 16);
		setupTextViewFontSize(R.id.robot_config_usb_charge_label_textview, 16);
		setupTextViewFontSize(R.id.robot_config_auto_charge_label_textview, 16);
		

		//提示图片处理
		robotSpeedHintImageView = (ImageView) findViewById(R.id.robot_config_robot_speed_hint_imageview);
		robotSpeedHintImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showRobotSpeedHint();
			}});
		
		autoEludeHintImageView = (ImageView) findViewById(R.id.robot_config_auto_elude_hint_imageview);
		autoEludeHintImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showAutoEludeObstacelHint();
			}});
		
		usbChargeHintImageView = (ImageView) findViewById(R.id.robot_config_usb_charge_hint_imageview);
		usbChargeHintImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showUsbIntelligentChargeHint();
			}});
		
		autoChargeHintImageView = (ImageView) findViewById(R.id.robot_config_auto_charge_hint_imageview);
		autoChargeHintImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showRobotAutoChargeHint();
			}});
		
		// All four hint icons get the same size, padding and left margin.
		setupRelativeLayoutParams(robotSpeedHintImageView, 40, 40);
		setupViewPadding(robotSpeedHintImageView, 6, 6, 6, 6);
		setupRelativeLayoutMargin(robotSpeedHintImageView, 10, 0, 0, 0);
		
		setupRelativeLayoutParams(autoEludeHintImageView, 40, 40);
		setupViewPadding(autoEludeHintImageView, 6, 6, 6, 6);
		setupRelativeLayoutMargin(autoEludeHintImageView, 10, 0, 0, 0);
		
		setupRelativeLayoutParams(usbChargeHintImageView, 40, 40);
		setupViewPadding(usbChargeHintImageView, 6, 6, 6, 6);
		setupRelativeLayoutMargin(usbChargeHintImageView, 10, 0, 0, 0);
		
		setupRelativeLayoutParams(autoChargeHintImageView, 40, 40);
		setupViewPadding(autoChargeHintImageView, 6, 6, 6, 6);
		setupRelativeLayoutMargin(autoChargeHintImageView, 10, 0, 0, 0);
		
	}
	
	/**
	 * 向机器人发送某个设置功能的指令
	 * @param switchType
	 */
	public void sendOrderToRobot(int switchType) {
		// Resends the state now held in the fields and the shared config; the rollback in
		// SaveRobotConfigAsyncTask calls it after restoring them. switchType 0 sends the speed
		// order, 1 the obstacle avoidance order, 2 the USB charging handling, and 3 the automatic
		// charging order; other values do nothing. Types 1 and 3 read the shared config, so it
		// must not be null for them.
		RobotConfigVo config = DataContainer.getDataContainer().getRobotConfigVo();
		if (switchType == 0) {
			//速度
			if (ROBOT_SPEED.ROBOT_SPEED_FASTER == robotSpeed) {
				RobotNotifySendHandler.getInstance().sendRobotOrder("]");
			} else if (ROBOT_SPEED.ROBOT_SPEED_FAST == robotSpeed) {
				RobotNotifySendHandler.getInstance().sendRobotOrder("W");
			} else if (ROBOT_SPEED.ROBOT_SPEED_MID == robotSpeed) {
				RobotNotifySendHandler.getInstance().sendRobotOrder("E");
			} else if (ROBOT_SPEED.ROBOT_SPEED_LOW == robotSpeed) {
				RobotNotifySendHandler.getInstance().sendRobotOrder("D");
			}
		} else if (1 == switchType) {
			//自动避障
			if (config.getAutoInfra()) {
				RobotNotifySendHandler.getInstance().sendRobotOrder("Y");
			} else {
				RobotNotifySendHandler.getInstance().sendRobotOrder("Z");
			}
		} else if (2 == switchType) {
			//usb充电
			if (HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP == usbCharge) {
				padbotApp.isUsbPowerOn = true;
			}
			// The timer lives on the application and is created once. The first call schedules a
			// task that posts message 3 to sendBluetoothHandle after 200 ms and then every
			// deviceChargeSearchTimePeriod; later calls post a single message 3 at once.
			if (padbotApp.deviceChargeSearchTimer == null) {
				padbotApp.deviceChargeSearchTimer = new Timer();
				//搜索蓝牙充电设备定时器任务
	    		padbotApp.deviceChargeSearchTimerTask = new TimerTask() {
	    			@Override
	    			public void run() {
	    				Message msg = new Message();
	    				msg.what = 3;
	    				padbotApp.sendBluetoothHandle.sendMessage(msg);
	    			}
	    		};
	    		padbotApp.deviceChargeSearchTimer.scheduleAtFixedRate(padbotApp.deviceChargeSearchTimerTask, 0+200, padbotApp.deviceChargeSearchTimePeriod);
			} else {
				Message msg = new Message();
				msg.what = 3;
				padbotApp.sendBluetoothHandle.sendMessage(msg);
			}
		} else if (3 == switchType) {
			//自动充电
			if (config.getRoboticCharge()) {
				RobotNotifySendHandler.getInstance().sendRobotOrder("+");
			} else {
				RobotNotifySendHandler.getInstance().sendRobotOrder("-");
			}
		}		
	}
	
	/**
	 * Each hint method builds a dialog whose title and message come from resources; its single
	 * button only dismisses it.
	 */
	public void showRobotSpeedHint(){
		Builder dlg=new AlertDialog.Builder(this);
		dlg.setTitle(R.string.common_robotsetup_label_robot_speed);
		dlg.setMessage(R.string.robot_robotconfig_hint_robot_speed);
		dlg.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();					
			}
		});
		dlg.create().show();
	}
	
	public void showAutoEludeObstacelHint(){
		Builder dlg=new AlertDialog.Builder(this);
		dlg.setTitle(R.string.common_robotsetup_label_auto_infra);
		dlg.setMessage(R.string.robot_robotconfig_hint_auto_elude_obstacle);
		dlg.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();					
			}
		});
		dlg.create().show();
	}
	
	public void showUsbIntelligentChargeHint(){
		Builder dlg=new AlertDialog.Builder(this);
		dlg.setTitle(R.string.common_robotsetup_label_head_usb_charging);
		dlg.setMessage(R.string.robot_robotconfig_hint_usb_intelligent_charge);
		dlg.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();					
			}
		});
		dlg.create().show();
	}
	
	public void showRobotAutoChargeHint(){
		Builder dlg=new AlertDialog.Builder(this);
		dlg.setTitle(R.string.common_robotsetup_lable_robotic_charge);
		dlg.setMessage(R.string.robot_robotconfig_hint_robot_auto_charge);
		dlg.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();					
			}
		});
		dlg.create().show();
	}
	
	/**
	 * 过快提醒对话框
	 */
	public void showRobotSpeedHardToHandleHint(){
		Builder dlg=new AlertDialog.Builder(this);
		dlg.setMessage(R.string.robot_robotconfig_hint_robot_speed_hard_to_handle);
		dlg.setTitle(R.string.common_hint_title_warning);
		dlg.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
		dlg.create().show();
	}
	
	/**
	 * 自动移动警告提醒对话框
	 */
	public void showRobotMovingItselfHint(){
		Builder dlg=new AlertDialog.Builder(this);
		dlg.setMessage(R.string.robot_robotconfig_hint_robot_auto_charge);
		dlg.setTitle(R.string.common_hint_title_warning);
		dlg.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
		dlg.create().show();
	}
	
	/**
	 * Each save method follows the same order: check the robot and the in-memory config, write the
	 * new value into the shared config, send the order to the robot at once, then start the server
	 * save. The robot therefore changes before the server confirms, and the task decides
	 * afterwards whether to roll back.
	 */
	private void saveRobotSpeedConfig(ROBOT_SPEED robotSpeed) {
		RobotVo robot = DataContainer.getDataContainer().getCurrentRobotVo();
		RobotConfigVo config = DataContainer.getDataContainer().getRobotConfigVo();
		if(robot == null || config == null || StringUtils.isEmpty(robot.getRobotName())){
			ToastUtils.show(this, R.string.common_save_unsuccessfully);
			return;
		}
		
		// Speed is stored as the enum ordinal, which is how onCreate reads it back.
		config.setRobotSpeedType(robotSpeed.ordinal());
		
		if (ROBOT_SPEED.ROBOT_SPEED_FASTER == robotSpeed) {
			RobotNotifySendHandler.getInstance().sendRobotOrder("]");
		} else if (ROBOT_SPEED.ROBOT_SPEED_FAST == robotSpeed) {
			RobotNotifySendHandler.getInstance().sendRobotOrder("W");
		} else if (ROBOT_SPEED.ROBOT_SPEED_MID == robotSpeed) {
			RobotNotifySendHandler.getInstance().sendRobotOrder("E");
		} else if (ROBOT_SPEED.ROBOT_SPEED_LOW == robotSpeed) {
			RobotNotifySendHandler.getInstance().sendRobotOrder("D");
		}
		
		// For speed the rollback relies on previousRobotSpeed, captured when the task is built,
		// rather than on the boolean passed here.
		SaveRobotConfigAsyncTask saveRobotConfigAsyncTask = new SaveRobotConfigAsyncTask(config, true, SWITCH_TYPE_SPEED);
		saveRobotConfigAsyncTask.executeTask();
	}
	
	private void saveRobotAutoEludeConfig(boolean autoInfra) {
		RobotVo robot = DataContainer.getDataContainer().getCurrentRobotVo();
		RobotConfigVo config = DataContainer.getDataContainer().getRobotConfigVo();
		if (robot == null || config == null || StringUtils.isEmpty(robot.getRobotName())) {
			// On a failed check the switch is returned to its former state before the toast.
			autoEludeSwitch.setChecked(!autoInfra);
			ToastUtils.show(this, R.string.common_save_unsuccessfully);
			return;
		}
		
		config.setAutoInfra(autoInfra);
		
		if (autoInfra) {
			RobotNotifySendHandler.getInstance().sendRobotOrder("Y");
		} else {
			RobotNotifySendHandler.getInstance().sendRobotOrder("Z");
		}
		
		SaveRobotConfigAsyncTask saveRobotConfigAsyncTask = new SaveRobotConfigAsyncTask(config, autoInfra, SWITCH_TYPE_AUTO_ELUDE);
		saveRobotConfigAsyncTask.executeTask();
	}
	
	private void saveRobotUsbChargeConfig(HEAD_USB_CHARGING usbCharging) {
		RobotVo robot = DataContainer.getDataContainer().getCurrentRobotVo();
		RobotConfigVo config = DataContainer.getDataContainer().getRobotConfigVo();
		if (robot == null || config == null || StringUtils.isEmpty(robot.getRobotName())) {
			// Rolls back according to the requested mode: INTELLIGENT unchecks the switch and KEEP
			// checks it.
			if (HEAD_USB_CHARGING.HEAD_USB_CHARGING_INTELLIGENT == usbCharging) {
				usbChargeSwitch.setChecked(false);
			} else if (HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP == usbCharging) {
				usbChargeSwitch.setChecked(true);
			}
			ToastUtils.show(this, R.string.common_save_unsuccessfully);
			return;
		}
		
		config.setUsbChargingType(usbCharging.ordinal());
		
		// Same timer setup as type 2 in sendOrderToRobot, here with a local reference to the
		// application.
		PadBotApplication padbotApp = (PadBotApplication) getApplication();
		if (HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP == usbCharging) {
			padbotApp.isUsbPowerOn = true;
		}
		if (padbotApp.deviceChargeSearchTimer == null) {
			padbotApp.deviceChargeSearchTimer = new Timer();
			//搜索蓝牙充电设备定时器任务
    		padbotApp.deviceChargeSearchTimerTask = new TimerTask() {
    			@Override
    			public void run() {
    				Message msg = new Message();
    				msg.what = 3;
    				padbotApp.sendBluetoothHandle.sendMessage(msg);
    			}
    		};
    		padbotApp.deviceChargeSearchTimer.scheduleAtFixedRate(padbotApp.deviceChargeSearchTimerTask, 0+200, padbotApp.deviceChargeSearchTimePeriod);
		} else {
			Message msg = new Message();
			msg.what = 3;
			padbotApp.sendBluetoothHandle.sendMessage(msg);
		}
		
		// The task gets true for INTELLIGENT and false otherwise, matching the switch's checked
		// state so a rollback can invert it.
		boolean checked = true;
		if (HEAD_USB_CHARGING.HEAD_USB_CHARGING_INTELLIGENT != usbCharging) {
			checked = false;
		}
		
		SaveRobotConfigAsyncTask saveRobotConfigAsyncTask = new SaveRobotConfigAsyncTask(config, checked, SWITCH_TYPE_USB_CHARGE);
		saveRobotConfigAsyncTask.executeTask();
	}
	
	private void saveRobotAutoChargeConfig(boolean roboticCharge) {
		RobotVo robot = DataContainer.getDataContainer().getCurrentRobotVo();
		RobotConfigVo config = DataContainer.getDataContainer().getRobotConfigVo();
		if (robot == null || config == null || StringUtils.isEmpty(robot.getRobotName())) {
			autoChargeSwitch.setChecked(!roboticCharge);
			ToastUtils.show(this, R.string.common_save_unsuccessfully);
			return;
		}
		
		config.setRoboticCharge(roboticCharge);
		
		if (roboticCharge) {
			RobotNotifySendHandler.getInstance().sendRobotOrder("+");
		} else {
			RobotNotifySendHandler.getInstance().sendRobotOrder("-");
		}
		
		SaveRobotConfigAsyncTask saveRobotConfigAsyncTask = new SaveRobotConfigAsyncTask(config, roboticCharge, SWITCH_TYPE_AUTO_CHARGE);
		saveRobotConfigAsyncTask.executeTask();
	}
	
	/**
	 * Uploads the whole config for the current robot and brings the screen in line with the
	 * answer. result is the switch state the user chose and switchType names the control;
	 * onPostExecute inverts result to roll a switch back.
	 */
	private class SaveRobotConfigAsyncTask extends CommonAsyncTask<Void, Integer, HandleResult>{
		private RobotConfigVo robotConfigVo;
		private boolean result;
		private String switchType;
		/**
		 * Captured when the task is built, before the speed listener updates lastRobotSpeed, so it
		 * holds the speed from before this change even after later drags.
		 */
		private ROBOT_SPEED previousRobotSpeed = lastRobotSpeed;
		
		
		public SaveRobotConfigAsyncTask(RobotConfigVo robotConfigVo, boolean result, String switchType){
			this.robotConfigVo = robotConfigVo;
			this.result = result;
			this.switchType = switchType;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// One dialog is shared by all tasks, so overlapping saves show and dismiss the same
			// instance.
			if (waitingDialog == null) {
				waitingDialog = new WaitingDialog(PHRobotConfigActivity.this);
			}
			waitingDialog.show();
		}



		@Override
		protected HandleResult doInBackground(Void... arg0) {
			String username = DataContainer.getDataContainer().getCurrentUsername();
			RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
			// With no current robot the task returns null, which onPostExecute handles in its last
			// branch.
			if (robotVo == null) {
				return null;
			}
			// All four values are sent together, so a save for one control also resends the others
			// as they stand in the config.
			return RobotService.getInstance().saveRobotConfigToServer(username, robotVo.getRobotName(), robotConfigVo.getRobotSpeedType(), robotConfigVo.getAutoInfra(), robotConfigVo.getUsbChargingType(), robotConfigVo.getRoboticCharge());
		}
		
		@Override
		protected void onPostExecute(HandleResult handleResult) {
			waitingDialog.dismiss();
			// Code 10000 caches the uploaded config locally for this user and robot.
			if(handleResult!=null && 10000==handleResult.getMessageCode()){
				String username = DataContainer.getDataContainer().getCurrentUsername();
				RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
				RobotService.getInstance().saveRobotConfigToLocal(PHRobotConfigActivity.this, username, robotVo.getRobotName(), robotConfigVo);
			} else if (handleResult != null && 90000 == handleResult.getMessageCode()) {
				isRevertingSwitch = true;
				if (switchType.equals(SWITCH_TYPE_AUTO_ELUDE)) {
					autoEludeSwitch.setChecked(!result);
					robotConfigVo.setAutoInfra(!result);
					sendOrderToRobot(1);
				} else if (switchType.equals(SWITCH_TYPE_AUTO_CHARGE)) {
					autoChargeSwitch.setChecked(!result);
					robotConfigVo.setRoboticCharge(!result);
					sendOrderToRobot(3);
				} else if (switchType.equals(SWITCH_TYPE_USB_CHARGE)) {
					usbChargeSwitch.setChecked(!result);
					usbCharge = result ? HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP : HEAD_USB_CHARGING.HEAD_USB_CHARGING_INTELLIGENT;
					robotConfigVo.setUsbChargingType(usbCharge.ordinal());
					sendOrderToRobot(2);
				} else if (switchType.equals(SWITCH_TYPE_SPEED)) {
					lastRobotSpeed = previousRobotSpeed;
					robotSpeed = previousRobotSpeed;
					robotConfigVo.setRobotSpeedType(previousRobotSpeed.ordinal());
					sendOrderToRobot(0);
					if (ROBOT_SPEED.ROBOT_SPEED_LOW == lastRobotSpeed) {
						setRobotSpeedSeekBar(0);
					} else if (ROBOT_SPEED.ROBOT_SPEED_MID == lastRobotSpeed) {
						setRobotSpeedSeekBar(1);
					} else if (ROBOT_SPEED.ROBOT_SPEED_FAST == lastRobotSpeed) {
						setRobotSpeedSeekBar(2);
					} else if (ROBOT_SPEED.ROBOT_SPEED_FASTER == lastRobotSpeed) {
						setRobotSpeedSeekBar(3);
					}
				}
				isRevertingSwitch = false;
				ToastUtils.show(PHRobotConfigActivity.this, R.string.common_message_network_error);
			} else {
				if (switchType.equals(SWITCH_TYPE_AUTO_ELUDE)) {
					autoEludeSwitch.setChecked(!result);
				} else if (switchType.equals(SWITCH_TYPE_AUTO_CHARGE)) {
					autoChargeSwitch.setChecked(!result);
				} else if (switchType.equals(SWITCH_TYPE_USB_CHARGE)) {
					usbChargeSwitch.setChecked(!result);
				} else if (switchType.equals(SWITCH_TYPE_SPEED)) {
					// The bar goes to the step of lastRobotSpeed as it stands when the result
					// arrives.
					if (ROBOT_SPEED.ROBOT_SPEED_LOW == lastRobotSpeed) {
						setRobotSpeedSeekBar(0);
					} else if (ROBOT_SPEED.ROBOT_SPEED_MID == lastRobotSpeed) {
						setRobotSpeedSeekBar(1);
					} else if (ROBOT_SPEED.ROBOT_SPEED_FAST == lastRobotSpeed) {
						setRobotSpeedSeekBar(2);
					} else if (ROBOT_SPEED.ROBOT_SPEED_FASTER == lastRobotSpeed) {
						setRobotSpeedSeekBar(3);
					}
				}
				ToastUtils.show(PHRobotConfigActivity.this, R.string.common_save_unsuccessfully);
			}		
		}
		
	}
	
	/**
	 * Downloads the photo for a robot model. On code 10000 with non-empty file data, it decodes
	 * the bytes, caches the bitmap under the model and shows it in place of the default logo.
	 */
	private class LoadRobotImageAsyncTask extends CommonAsyncTask<Void, Integer, FileVoResult>{

		private String model;

		public LoadRobotImageAsyncTask(String model){
			this.model = model;
		}

		@Override
		protected FileVoResult doInBackground(Void... params) {
			String username = DataContainer.getDataContainer().getCurrentUsername();
			return PictureService.getInstance().loadRobotImageFromServer(username, model);
		}

		@Override
		protected void onPostExecute(FileVoResult result) {
			super.onPostExecute(result);
			//失败时不做任何处理
			if(result != null && 10000 == result.getMessageCode()){
				FileVo fileVo = result.getFileVo();
				if(fileVo != null) {
					byte[] b = fileVo.getFileData();
					if (b != null && b.length > 0) {
						Bitmap bitmap = PictureService.getInstance().getBitmapByBytes(fileVo.getFileData());
						PictureService.getInstance().saveRobotImageToLocal(PHRobotConfigActivity.this, model, bitmap);
						robotImageView.setLogoImage(bitmap);
					}
				}
			}

		}
	}
	
	//获得此次的速率区域索引
	private int calculateRobotSpeedSectionIndex(float progress) {
		// Bands: up to 16 is step 0, above 16 up to 48 is step 1, above 48 up to 80 is step 2, and
		// anything higher is step 3. Example: 16 gives 0, 17 gives 1 and 81 gives 3. The int
		// progress is widened to float for these comparisons.
		if (progress <= 16) {
			return 0;
		} else if (progress > 16 && progress <= 48) {
			return 1;
		} else if (progress > 48 && progress <= 80) {
			return 2;
		} else {
			return 3;
		}
	}

}

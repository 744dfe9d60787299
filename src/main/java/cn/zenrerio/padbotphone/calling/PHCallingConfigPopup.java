/*
 * A full-screen settings popup shown during a call, covering video definition, robot speed, auto
 * elude, head USB charging and auto charge. The constructors store the starting values and then
 * run initView. initView inflates the layout, builds the slider thumbs, sets each control to its
 * starting value and attaches listeners. It then calls setLayout, which sizes the rows and hides
 * those that robotVersion or deviceMode rule out. Each seek bar snaps to one of four sections on
 * release, maps that section to an enum value and reports it only when it differs from the last
 * reported value. The switches report every toggle. resetLayout re-applies row visibility later
 * for a new robot version.
 */
package cn.zenrerio.padbotphone.calling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.photo.util.ImageUtils;
import cn.zenrerio.padbotlib.ui.SwitchButton;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHPopupWindow;

import com.zenrerio.module.padbot.R;

import utils.DeviceUtils;

public class PHCallingConfigPopup extends PHPopupWindow {

	private static final int DEFINITION_SECTION_COUNT = 4;
	/**
	 * Snapped progress is computed as a fraction of this value: section index times one third of
	 * it, giving 0, 33, 66 and 100.
	 */
	private static final int SEEK_BAR_MAX_VALUE = 100;

	private Context context;
	private RelativeLayout definitionLayout;
	private SeekBar definitionSeekBar;
	/**
	 * Current definition level, rewritten each time the definition seek bar is released.
	 */
	private PadBotConstants.VIDEO_LEVEL definition;
	/**
	 * Last level passed to definitionValueChange. It starts equal to the constructor value, so
	 * releasing on the starting section sends nothing.
	 */
	private PadBotConstants.VIDEO_LEVEL lastDefinition;

	private RelativeLayout robotSpeedLayout;
	private static final int SPEED_SECTION_COUT = 4;
	private SeekBar robotSpeedSeekBar;
	/**
	 * Current speed, rewritten each time the speed seek bar is released.
	 */
	private PadBotConstants.ROBOT_SPEED robotSpeed;
	/**
	 * Last speed passed to robotSpeedValueChange, starting at the constructor value.
	 */
	private PadBotConstants.ROBOT_SPEED lastRobotSpeed;

	private RelativeLayout autoEludeLayout;
	private SwitchButton autoEludeSwitch;
	private boolean autoElude;
	
	private RelativeLayout usbChargeLayout;
	private SwitchButton usbChargeSwitch;
	/**
	 * Held as INTELLIGENT while the USB switch is on and KEEP once it is turned off.
	 */
	private PadBotConstants.HEAD_USB_CHARGING usbCharge;
	
	private RelativeLayout autoChargeLayout;
	private SwitchButton autoChargeSwitch;
	private boolean autoCharge;
	
	/**
	 * One thumb per definition section; setDefinitionSeekBar swaps the thumb to show the selected
	 * section.
	 */
	private Drawable definitionSeekBarThumb240;
	private Drawable definitionSeekBarThumb360;
	private Drawable definitionSeekBarThumb480;
	private Drawable definitionSeekBarThumb720;

	private Drawable speedSeekBarThumbSlow;
	private Drawable speedSeekBarThumbMiddle;
	private Drawable speedSeekBarThumbFast;
	private Drawable speedSeekBarThumbFaster;

	/**
	 * Compared against 1001, 1002 and the open range 1900 to 1999 to decide which rows are hidden.
	 */
	private int robotVersion;

	/**
	 * Passed to DeviceUtils.isIntegratedHeadDevice. When that returns true, the USB charging row
	 * is hidden.
	 */
	private String deviceMode;
	/**
	 * When false, setLayout hides the definition row.
	 */
	private boolean isNeedShowVideoResolution;

	public interface CallingConfigPopupListener {
		void clickBackButton();

		void definitionValueChange(PadBotConstants.VIDEO_LEVEL definition);

		void robotSpeedValueChange(PadBotConstants.ROBOT_SPEED robotSpeed);
		
		void autoEludeValueChange(boolean autoElude);
		
		void usbChargeValueChange(PadBotConstants.HEAD_USB_CHARGING status);
		
		void autoChargeValueChange(boolean autoCharge);
	}

	/**
	 * When this is null, changes are still kept in the fields but no callbacks fire and no warning
	 * dialogs appear.
	 */
	public CallingConfigPopupListener callingConfigPopupListener;

	public void setCallingConfigPopupListener(
			CallingConfigPopupListener callingConfigPopupListener) {
		this.callingConfigPopupListener = callingConfigPopupListener;
	}

	/**
	 * Passes -1 for width and height. initView later replaces them with MATCH_PARENT.
	 */
	public PHCallingConfigPopup(Context context,
                                int robotVersion,
                                PadBotConstants.VIDEO_LEVEL definition,
                                PadBotConstants.ROBOT_SPEED robotSpeed,
								boolean autoElude,
								PadBotConstants.HEAD_USB_CHARGING usbCharge,
								boolean autoCharge,
								String deviceMode,
								boolean isNeedShowVideoResolution) {
		this(context, -1, -1, robotVersion, definition, robotSpeed, autoElude, usbCharge, autoCharge, deviceMode, isNeedShowVideoResolution);
		this.context = context;
	}
	/**
	 * Same as the other public constructor, but always shows the definition row.
	 */
	public PHCallingConfigPopup(Context context,
								int robotVersion,
								PadBotConstants.VIDEO_LEVEL definition,
								PadBotConstants.ROBOT_SPEED robotSpeed,
								boolean autoElude,
								PadBotConstants.HEAD_USB_CHARGING usbCharge,
								boolean autoCharge,
								String deviceMode) {
		this(context, -1, -1, robotVersion, definition, robotSpeed, autoElude, usbCharge, autoCharge, deviceMode, true);
		this.context = context;
	}

    /**
     * Every field must be assigned before initView runs, because initView reads the starting
     * values to position the sliders and switches. Setting last equal to current means no change
     * is reported until the user picks a different section.
     */
    private PHCallingConfigPopup(Context context,
                                 int width, int height,
                                 int robotVersion,
                                 PadBotConstants.VIDEO_LEVEL definition,
                                 PadBotConstants.ROBOT_SPEED robotSpeed,
                                 boolean autoElude,
                                 PadBotConstants.HEAD_USB_CHARGING usbCharge,
                                 boolean autoCharge,
                                 String deviceMode,
                                 boolean isNeedShowVideoResolution) {
        this.context = context;
        this.setWidth(width);
        this.setHeight(height);
        this.robotVersion = robotVersion;
        this.definition = definition;
        this.robotSpeed = robotSpeed;
        this.lastDefinition = definition;
        this.lastRobotSpeed = robotSpeed;
        this.autoElude = autoElude;
        this.usbCharge = usbCharge;
        this.autoCharge = autoCharge;
        this.deviceMode = deviceMode;
        this.isNeedShowVideoResolution = isNeedShowVideoResolution;
        initView(context);
    }

	/**
	 * The context is cast to Activity to read the window frame, so passing any other Context
	 * throws ClassCastException.
	 */
	public void initView(Context context) {
		Activity activity = (Activity) context;
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is used as a top margin on the root layout, which
		// keeps the content below the status bar.
		int statusBarHeight = frame.top;

		LayoutInflater inflater = LayoutInflater.from(context);
		View callingConfigView = inflater.inflate(
				R.layout.activity_calling_config, null);
		this.setContentView(callingConfigView);
		LinearLayout rootLayout = (LinearLayout) callingConfigView
				.findViewById(R.id.calling_config_root_layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootLayout
				.getLayoutParams();
		params.setMargins(0, statusBarHeight, 0, 0);
		rootLayout.setLayoutParams(params);

		this.setFocusable(true);
		this.setTouchable(true);
		// Outside touches are allowed, and the popup is focusable and covers the whole screen with
		// a white background.
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

		NavigationBar mavigationBar = (NavigationBar) callingConfigView.findViewById(R.id.calling_config_navigation);
		mavigationBar.setBarTitle(context.getString(R.string.common_robotsetup_title_set_pameters));
		mavigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
		mavigationBar.setNavigationBarListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int position) {
				// Position 0 is the left back button: it dismisses the popup and then notifies the
				// listener. Position 1 shows a fixed toast and dismisses without any callback.
				if (position == 0) {
					dismiss();
					if (callingConfigPopupListener != null) {
						callingConfigPopupListener.clickBackButton();
					}
				} else if (position == 1) {
					ToastUtils.show(context, "保存");
					dismiss();
				}
			}
		});

		// Definition thumbs are scaled to 80 by 40 adjusted units, while the speed thumbs further
		// down are square at 40.
		int definitionSeekBarWidth = UnitConversion.adjustLayoutSize(context,80);
		int definitionSeekBarHeight = UnitConversion.adjustLayoutSize(context, 40);
		definitionSeekBarThumb240 = ImageUtils.getScaleDrawable(context,
				R.drawable.video_definition_240p, definitionSeekBarWidth,
				definitionSeekBarHeight);
		definitionSeekBarThumb360 = ImageUtils.getScaleDrawable(context,
				R.drawable.video_definition_360p, definitionSeekBarWidth,
				definitionSeekBarHeight);
		definitionSeekBarThumb480 = ImageUtils.getScaleDrawable(context,
				R.drawable.video_definition_480p, definitionSeekBarWidth,
				definitionSeekBarHeight);
		definitionSeekBarThumb720 = ImageUtils.getScaleDrawable(context,
				R.drawable.video_definition_720p, definitionSeekBarWidth,
				definitionSeekBarHeight);
		definitionSeekBar = (SeekBar) callingConfigView
				.findViewById(R.id.calling_config_definition_seekbar);
		setupRelativeLayoutParams(definitionSeekBar, 0, 350);
		setupRelativeLayoutMargin(definitionSeekBar, 0, 0, 5, 0);
		setupViewPadding(definitionSeekBar, 40, 0, 40, 0);

		// Maps the starting level to a section: FLUENCY is 0, HIGH is 2 and BETTER is 3. COMMON,
		// or any other value including null, falls through to 1.
		if (PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_HIGH == definition) {
			setDefinitionSeekBar(2);
		}else if (PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY == definition) {
			setDefinitionSeekBar(0);
		}else
		if (PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_BETTER == definition) {
			setDefinitionSeekBar(3);
		} else {
			setDefinitionSeekBar(1);
		}

		// Only the release of the thumb acts; dragging changes nothing until onStopTrackingTouch.
		definitionSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Example: a release at progress 60 gives section 2. The bar snaps to 66
						// with the 480 thumb, and the definition becomes HIGH.
						float currentValue = seekBar.getProgress();
						int sectionIndex = calculateDefinitionSectionIndex(currentValue);
						setDefinitionSeekBar(sectionIndex);
						if(sectionIndex==0) {
							definition = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
						}else
							if (1 == sectionIndex) {
								definition = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_COMMON;
							} else if (3 == sectionIndex) {
								definition = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_BETTER;
							} else {
								definition = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_HIGH;
							}
						// lastDefinition changes only inside this null check, so with no listener
						// the comparison base stays at the starting level.
						if (callingConfigPopupListener != null) {
							if(definition != lastDefinition) {
								callingConfigPopupListener.definitionValueChange(definition);
								lastDefinition = definition;
							}
						}
					}
				});

		int robotSpeedSeekBarWidth = UnitConversion.adjustLayoutSize(context, 40);
		speedSeekBarThumbSlow = ImageUtils.getScaleDrawable(context,
				R.drawable.robot_speed_slider_thumb_1, robotSpeedSeekBarWidth,
				robotSpeedSeekBarWidth);
		speedSeekBarThumbMiddle = ImageUtils.getScaleDrawable(context,
				R.drawable.robot_speed_slider_thumb_2, robotSpeedSeekBarWidth,
				robotSpeedSeekBarWidth);
		speedSeekBarThumbFast = ImageUtils.getScaleDrawable(context,
				R.drawable.robot_speed_slider_thumb_3, robotSpeedSeekBarWidth,
				robotSpeedSeekBarWidth);
		speedSeekBarThumbFaster = ImageUtils.getScaleDrawable(context,
				R.drawable.robot_speed_slider_thumb_4, robotSpeedSeekBarWidth,
				robotSpeedSeekBarWidth);
		robotSpeedSeekBar = (SeekBar) callingConfigView
				.findViewById(R.id.calling_config_robot_speed_seekbar);
		setupRelativeLayoutParams(robotSpeedSeekBar, 0, 350);
		setupRelativeLayoutMargin(robotSpeedSeekBar, 0, 0, 5, 0);
		setupViewPadding(robotSpeedSeekBar, 40, 0, 40, 0);
		
		// FASTER is 3, FAST is 2 and LOW is 0. MID, or any other value, falls through to 1.
		if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER == robotSpeed) {
			setRobotSpeedSeekBar(3);
		} else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FAST == robotSpeed) {
			setRobotSpeedSeekBar(2);
		} else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_LOW == robotSpeed) {
			setRobotSpeedSeekBar(0);
		} else {
			setRobotSpeedSeekBar(1);
		}

		robotSpeedSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Example: a release at 90 is above 83.33, giving section 3. The bar snaps
						// to 100, and the speed becomes FASTER, which raises the warning dialog
						// and then the callback.
						float currentValue = seekBar.getProgress();
						int sectionIndex = calculateRobotSpeedSectionIndex(currentValue);
						setRobotSpeedSeekBar(sectionIndex);
						if (0 == sectionIndex) {
							robotSpeed = PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_LOW;
						} else if (1 == sectionIndex) {
							robotSpeed = PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_MID;
						} else if (2 == sectionIndex) {
							robotSpeed = PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FAST;
						} else {
							robotSpeed = PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER;
						}
						if (callingConfigPopupListener != null) {
							if(robotSpeed != lastRobotSpeed) {
								// The warning appears only when the speed changes to FASTER from a
								// different value and a listener is set. It is shown before the
								// listener is told.
								if (robotSpeed == PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER) {
									showRobotSpeedHardToHandleHint();
								}
								callingConfigPopupListener.robotSpeedValueChange(robotSpeed);
								lastRobotSpeed = robotSpeed;
							}
						}
					}
				});
		
		autoEludeSwitch = (SwitchButton) callingConfigView.findViewById(R.id.calling_config_auto_elude_switch);
		setupRelativeLayoutMargin(autoEludeSwitch, 0, 0, 30, 0);
		
		// The checked state is set before the listener is attached, so the starting value never
		// triggers a callback.
		if (autoElude) {
			autoEludeSwitch.setChecked(true);
		} else {
			autoEludeSwitch.setChecked(false);
		}
		
		autoEludeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					autoElude = true;
				} else {
					autoElude = false;
				}

				// There is no last-value comparison here, so every toggle is reported.
				if (callingConfigPopupListener != null) {
					callingConfigPopupListener.autoEludeValueChange(autoElude);
				}
			}
		});
		
		usbChargeSwitch = (SwitchButton) callingConfigView.findViewById(R.id.calling_config_usb_charge_switch);
		setupRelativeLayoutMargin(usbChargeSwitch, 0, 0, 30, 0);
		// Only INTELLIGENT turns the switch on; any other starting value, null included, leaves it
		// off.
		if (PadBotConstants.HEAD_USB_CHARGING.HEAD_USB_CHARGING_INTELLIGENT == usbCharge) {
			usbChargeSwitch.setChecked(true);
		} else {
			usbChargeSwitch.setChecked(false);
		}
		
		usbChargeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					usbCharge = PadBotConstants.HEAD_USB_CHARGING.HEAD_USB_CHARGING_INTELLIGENT;
				} else {
					usbCharge = PadBotConstants.HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP;
				}

				if (callingConfigPopupListener != null) {
					callingConfigPopupListener.usbChargeValueChange(usbCharge);
				}
			}
		});
		
		autoChargeSwitch = (SwitchButton) callingConfigView.findViewById(R.id.calling_config_auto_charge_switch);
		setupRelativeLayoutMargin(autoChargeSwitch, 0, 0, 30, 0);
		if (autoCharge) {
			autoChargeSwitch.setChecked(true);
		} else {
			autoChargeSwitch.setChecked(false);
		}
		
		autoChargeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					autoCharge = true;
				} else {
					autoCharge = false;
				}

				if (callingConfigPopupListener != null) {
					// The auto charge notice is shown only when switching on with a listener set,
					// and it appears before the callback runs.
					if (autoCharge) {
						showRobotMovingItselfHint();
					}
					callingConfigPopupListener.autoChargeValueChange(autoCharge);
				}
			}
		});
		
		// setLayout assigns the row layout fields, so it must run before the check below reads
		// usbChargeLayout.
		setLayout(context, callingConfigView);

		if (DeviceUtils.isIntegratedHeadDevice(deviceMode)) {
			usbChargeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Gives the navigation bar a height of 112 and each row a height of 96 with a margin of 30,
	 * sets label text to 16, then hides rows. The row fields assigned here are the ones
	 * resetLayout relies on.
	 */
	public void setLayout(Context context, View callingConfigView) {
		setupLinearLayoutParams(context, callingConfigView, R.id.calling_config_navigation, 112, 0);
		
		definitionLayout = (RelativeLayout) callingConfigView.findViewById(R.id.calling_config_definition_item_layout);
		robotSpeedLayout = (RelativeLayout) callingConfigView.findViewById(R.id.calling_config_robot_speed_item_layout);
		autoEludeLayout = (RelativeLayout) callingConfigView.findViewById(R.id.calling_config_auto_elude_item_layout);
		usbChargeLayout = (RelativeLayout) callingConfigView.findViewById(R.id.calling_config_usb_charge_item_layout);
		autoChargeLayout = (RelativeLayout) callingConfigView.findViewById(R.id.calling_config_auto_charge_item_layout);

		setupLinearLayoutParams(definitionLayout, 96, 0);
		setupLinearLayoutParams(robotSpeedLayout, 96, 0);
		setupLinearLayoutParams(autoEludeLayout, 96, 0);
		setupLinearLayoutParams(usbChargeLayout, 96, 0);
		setupLinearLayoutParams(autoChargeLayout, 96, 0);
		
		setupLinearLayoutMargin(definitionLayout, 30, 0, 0, 0);
        setupLinearLayoutMargin(robotSpeedLayout, 30, 0, 0, 0);
        setupLinearLayoutMargin(autoEludeLayout, 30, 0, 0, 0);
        setupLinearLayoutMargin(usbChargeLayout, 30, 0, 0, 0);
        setupLinearLayoutMargin(autoChargeLayout, 30, 0, 0, 0);
        
        setupTextViewFontSize(callingConfigView, R.id.calling_config_definition_textview, 16);
        setupTextViewFontSize(callingConfigView, R.id.calling_config_robot_speed_textview, 16);
        setupTextViewFontSize(callingConfigView, R.id.calling_config_auto_elude_textview, 16);
        setupTextViewFontSize(callingConfigView, R.id.calling_config_usb_charge_textview, 16);
        setupTextViewFontSize(callingConfigView, R.id.calling_config_auto_charge_textview, 16);
        
        if(!this.isNeedShowVideoResolution) {
        	definitionLayout.setVisibility(View.GONE);
		}
        
        // Below 1001, every row except definition is hidden. At exactly 1001, only USB charging
        // and auto charge are hidden.
        if (robotVersion < 1001) {
        	robotSpeedLayout.setVisibility(View.GONE);
        	autoEludeLayout.setVisibility(View.GONE);
        	usbChargeLayout.setVisibility(View.GONE);
        	autoChargeLayout.setVisibility(View.GONE);
        } else {
			if (robotVersion < 1002) {
	        	usbChargeLayout.setVisibility(View.GONE);
	        	autoChargeLayout.setVisibility(View.GONE);
	        }
		}

		// Example: version 1950 passes both checks above, yet this range hides USB charging and
		// auto charge. The bounds are exclusive, so 1900 and 1999 keep those rows.
		if ((1900 < robotVersion) && (robotVersion < 1999)) {
			if (usbChargeLayout != null) {
				usbChargeLayout.setVisibility(View.GONE);
			}

			if (autoChargeLayout != null) {
				autoChargeLayout.setVisibility(View.GONE);
			}
		}

		if (DeviceUtils.isIntegratedHeadDevice(deviceMode)) {
			usbChargeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-applies visibility for a new version without inflating again. Unlike setLayout, it can
	 * make rows visible again. The definition row is never touched here.
	 */
	public void resetLayout(int robotVersion){
		this.robotVersion = robotVersion;

		if (DeviceUtils.isIntegratedHeadDevice(deviceMode)) {
			usbChargeLayout.setVisibility(View.GONE);
		}

		// Inside the 1901 to 1998 range, USB charging and auto charge are only hidden. The speed
		// and elude rows keep whatever visibility they already had.
		if ((1900 < robotVersion) && (robotVersion < 1999)) {
			if (usbChargeLayout != null) {
				usbChargeLayout.setVisibility(View.GONE);
			}
			if (autoChargeLayout != null) {
				autoChargeLayout.setVisibility(View.GONE);
			}
		}else {
			if (robotVersion < 1001) {
				if (robotSpeedLayout != null) {
					robotSpeedLayout.setVisibility(View.GONE);
				}

				if (autoEludeLayout != null) {
					autoEludeLayout.setVisibility(View.GONE);
				}

				if (usbChargeLayout != null) {
					usbChargeLayout.setVisibility(View.GONE);
				}

				if (autoChargeLayout != null) {
					autoChargeLayout.setVisibility(View.GONE);
				}
			} else {
				// Example: resetLayout(1001) shows the speed and elude rows and hides USB charging
				// and auto charge.
				if (robotVersion < 1002) {
					if (robotSpeedLayout != null) {
						robotSpeedLayout.setVisibility(View.VISIBLE);
					}

					if (autoEludeLayout != null) {
						autoEludeLayout.setVisibility(View.VISIBLE);
					}

					if (usbChargeLayout != null) {
						usbChargeLayout.setVisibility(View.GONE);
					}

					if (autoChargeLayout != null) {
						autoChargeLayout.setVisibility(View.GONE);
					}
				} else {
					if (robotSpeedLayout != null) {
						robotSpeedLayout.setVisibility(View.VISIBLE);
					}

					if (autoEludeLayout != null) {
						autoEludeLayout.setVisibility(View.VISIBLE);
					}

					if (usbChargeLayout != null) {
						// Even on newer versions, the USB row is shown only when the device is not
						// an integrated head.
						if (!DeviceUtils.isIntegratedHeadDevice(deviceMode)) {
							usbChargeLayout.setVisibility(View.VISIBLE);
						}
					}

					if (autoChargeLayout != null) {
						autoChargeLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private void setDefinitionSeekBar(float value) {
		setDefinitionSeekBar(calculateDefinitionSectionIndex(value));
	}

	/**
	 * Progress is the section index times 33.33, truncated: sections 0 to 3 land on 0, 33, 66 and
	 * 100. Any index other than 0, 1 or 2 gets the 720 thumb.
	 */
	private void setDefinitionSeekBar(int sectionIndex) {
		definitionSeekBar.setProgress((int) (sectionIndex * (SEEK_BAR_MAX_VALUE / 3.0f)));
		if (sectionIndex == 0) {
			definitionSeekBar.setThumb(definitionSeekBarThumb240);
		} else if (1 == sectionIndex) {
			definitionSeekBar.setThumb(definitionSeekBarThumb360);
		} else if (2 == sectionIndex) {
			definitionSeekBar.setThumb(definitionSeekBarThumb480);
		} else {
			definitionSeekBar.setThumb(definitionSeekBarThumb720);
		}
	}

	/**
	 * Snapped positions read back to the section that produced them: 0 gives 0, 33 gives 1, 66
	 * gives 2 and 100 gives 3. A value of exactly 16 still counts as section 0.
	 */
	private int calculateDefinitionSectionIndex(float value) {
		if (value <= 16f) {
			return 0;
		} else if (value > 16f && value <= 48f) {
			return 1;
		} else if (value > 48f && value <= 80f) {
			return 2;
		} else {
			return 3;
		}
	}

	private void setRobotSpeedSeekBar(float value) {
		setRobotSpeedSeekBar(calculateRobotSpeedSectionIndex(value));
	}

	/**
	 * Index 1, or any index outside 0, 2 and 3, shows the middle thumb.
	 */
	private void setRobotSpeedSeekBar(int sectionIndex) {
		robotSpeedSeekBar.setProgress((int) (sectionIndex * (SEEK_BAR_MAX_VALUE / 3.0f)));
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
	 * The cut points, 100/6, 50 and 500/6, fall halfway between the snapped positions. Example: 33
	 * gives 1 and 66 gives 2.
	 */
	private int calculateRobotSpeedSectionIndex(float value) {
		if (value <= 16.666666F) {
			return 0;
		} else if ((value > 16.666666F
				&& value <= 50.0F)) {
			return 1;
		} else if ((value > 50.0F
				&& value <= 83.33333F)) {
			return 2;
		} else {
			return 3;
		}
	}

	/**
	 * Builds a new dialog on the stored context each time it is called. The OK button only
	 * dismisses it; it does not undo the speed change.
	 */
	public void showRobotSpeedHardToHandleHint(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.robot_robotconfig_hint_robot_speed_hard_to_handle);
		builder.setTitle(R.string.common_hint_title_warning);
		builder.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Same as the speed warning, but with the auto charge message. OK only dismisses the dialog.
	 */
	public void showRobotMovingItselfHint(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.robot_robotconfig_hint_robot_auto_charge);
		builder.setTitle(R.string.common_hint_title_warning);
		builder.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}
}

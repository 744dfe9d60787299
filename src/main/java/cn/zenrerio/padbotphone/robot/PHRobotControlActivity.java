/*
 * Remote-control screen for the connected robot. The left wheel chooses forward, backward or stop,
 * the right wheel chooses a turn step, and swipes on the gesture view send orders of their own.
 * The two wheel listeners share lastLeftOrder and lastRightOrder; when either value changes they
 * send one command built from both. Gestures track lastGestureOrder separately. From resume to
 * pause the activity is the application's receiver of robot notifications and shows battery level,
 * charging state and disconnects; on pause it stops the robot and unregisters.
 */
package cn.zenrerio.padbotphone.robot;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;

import com.zenrerio.module.padbot.R;
import com.zenrerio.module.padbot.robot.PHRobotConfigActivity;

/**
 * 机器人遥控: 左方向盘前进后退, 右方向盘转向, 或在画面上滑动; 显示机器人电量
 */
public class PHRobotControlActivity extends PHActivity implements PadBotApplication.IHandleRobotNotifyInterface {

	private RobotLeftControlView robotLeftControlView;
	private RobotRightControlView robotRightControlView;
	private RobotGestureControlView robotGestureControlView;
	private ImageView powerImageView;
	private ImageView powerChargingImageView;
	private TextView powerValueTextView;

	/** 左方向盘: 0 停, 1 前进, 2 后退 */
	private int lastLeftOrder = RobotLeftControlView.ORDER_MIDDLE;
	/** 右方向盘: 0 不转, 3-6 左转 10-40 度, 7-10 右转 10-40 度 */
	private int lastRightOrder = RobotRightControlView.ORDER_MIDDLE;
	/**
	 * The last swipe order sent. Only gestureOrderToRobot and onPause change it.
	 */
	private int lastGestureOrder = RobotGestureControlView.ORDER_STOP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_robot_robot_control);

		findViewById(R.id.robot_control_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.robot_control_config).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PHRobotControlActivity.this, PHRobotConfigActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});

		powerImageView = (ImageView) findViewById(R.id.robot_control_power_imageview);
		powerChargingImageView = (ImageView) findViewById(R.id.robot_control_power_charging_imageview);
		powerChargingImageView.setVisibility(View.GONE);
		powerValueTextView = (TextView) findViewById(R.id.robot_control_power_value_textview);

		robotLeftControlView = (RobotLeftControlView) findViewById(R.id.robot_control_left_view_id);
		// Places the wheel's surface above the window and makes it transparent, so the layout
		// behind it stays visible.
		robotLeftControlView.setZOrderOnTop(true);
		robotLeftControlView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		robotLeftControlView.setRobotLeftControlListener(new RobotLeftControlView.RobotLeftControlListener() {
			@Override
			public void sendOrder(int order) {
				// Repeated reports of the same position send nothing. A change sends one command
				// that combines it with the current right-wheel step.
				if (lastLeftOrder != order) {
					lastLeftOrder = order;
					sendOrderToRobot(lastLeftOrder, lastRightOrder);
				}
			}

			@Override
			public void touchBegin() {
			}

			@Override
			public void touchEnd() {
			}
		});

		robotRightControlView = (RobotRightControlView) findViewById(R.id.robot_control_right_view_id);
		robotRightControlView.setZOrderOnTop(true);
		robotRightControlView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		robotRightControlView.setRobotRightControlListener(new RobotRightControlView.RobotRightControlListener() {
			@Override
			public void sendOrder(int order) {
				// Same rule as the left wheel, combined with the current left-wheel direction.
				if (lastRightOrder != order) {
					lastRightOrder = order;
					sendOrderToRobot(lastLeftOrder, lastRightOrder);
				}
			}

			@Override
			public void touchBegin() {
			}

			@Override
			public void touchEnd() {
			}
		});

		robotGestureControlView = (RobotGestureControlView) findViewById(R.id.robot_control_gesture_view_id);
		robotGestureControlView.setIsAllowCtrl(true);
		robotGestureControlView.setIsAllowSwipe(true);
		robotGestureControlView.setRobotGestureControlListener(new RobotGestureControlView.RobotGestureControlListener() {
			@Override
			public void sendGestureOrder(int order) {
				// Duplicate swipes are dropped here; gestureOrderToRobot records the new order.
				if (lastGestureOrder != order) {
					gestureOrderToRobot(order);
				}
			}

			@Override
			public void touchBegin() {
			}

			@Override
			public void touchEnd() {
			}

			@Override
			public void touchTab() {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no connected robot there is nothing to control, so the screen closes before
		// registering.
		RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
		if (robotVo == null) {
			ToastUtils.show(getApplicationContext(), R.string.robot_robotcontrol_messsage_there_is_no_robot_connected);
			finish();
			return;
		}
		// Set on every resume so that notifications reach this screen until onPause.
		padbotApp.setHandleRobotNotifyInterface(this);
		// Shows the last known voltage until the robot replies.
		showVoltage(robotVo.getRobotVoltage());
		// 查询电量
		RobotNotifySendHandler.getInstance().sendRobotOrder(":");
	}

	@Override
	protected void onPause() {
		// 离开时让机器人停下
		if (lastLeftOrder != RobotLeftControlView.ORDER_MIDDLE || lastRightOrder != RobotRightControlView.ORDER_MIDDLE
				|| lastGestureOrder != RobotGestureControlView.ORDER_STOP) {
			lastLeftOrder = RobotLeftControlView.ORDER_MIDDLE;
			lastRightOrder = RobotRightControlView.ORDER_MIDDLE;
			lastGestureOrder = RobotGestureControlView.ORDER_STOP;
			RobotNotifySendHandler.getInstance().sendRobotOrder("0");
		}
		// Unregisters only if this screen is still the registered receiver, so another screen that
		// took over keeps the slot.
		if (this == padbotApp.getHandleRobotNotifyInterface()) {
			padbotApp.setHandleRobotNotifyInterface(null);
		}
		super.onPause();
	}

	/**
	 * 滑动手势: 上前进, 下后退, 左转, 右转, 其余停止
	 */
	private void gestureOrderToRobot(int order) {
		String orderStr;
		if (RobotGestureControlView.ORDER_UP == order) {
			orderStr = "X5";
		} else if (RobotGestureControlView.ORDER_DOWN == order) {
			orderStr = "XA";
		} else if (RobotGestureControlView.ORDER_LEFT == order) {
			orderStr = "XB";
		} else if (RobotGestureControlView.ORDER_RIGHT == order) {
			orderStr = "XC";
		} else {
			orderStr = "0";
		}
		// Recorded before sending, stop orders included.
		lastGestureOrder = order;
		RobotNotifySendHandler.getInstance().sendRobotOrder(orderStr);
	}

	/**
	 * 按移动方向和转向步数发送控制指令
	 */
	private void sendOrderToRobot(int moveType, int turnStep) {
		// Both tables are indexed by turn step. For example, forward with step 5 picks "XH". A
		// null entry ends up as the stop order "0".
		String[] forwardOrders = {"X1", null, null, "XF", "XG", "XH", "XI", "XJ", "XK", "XL", "XM"};
		String[] backwardOrders = {"X4", null, null, "XN", "XO", "XP", "XQ", "XR", "XS", "XT", "XU"};
		String orderStr = null;
		if (moveType == RobotLeftControlView.ORDER_UP) {
			orderStr = forwardOrders[turnStep];
		} else if (moveType == RobotLeftControlView.ORDER_DOWM) {
			orderStr = backwardOrders[turnStep];
		} else if (turnStep >= RobotRightControlView.ORDER_LEFT_10 && turnStep <= RobotRightControlView.ORDER_LEFT_40) {
			// 原地转: 新机器人转到最大时转得更快
			orderStr = turnStep == RobotRightControlView.ORDER_LEFT_40 && isNewRobot() ? "X6" : "X2";
		} else if (turnStep >= RobotRightControlView.ORDER_RIGHT_10 && turnStep <= RobotRightControlView.ORDER_RIGHT_40) {
			// Turning in place: the largest right step on a newer robot has its own order, and
			// every other right step sends the same one.
			orderStr = turnStep == RobotRightControlView.ORDER_RIGHT_40 && isNewRobot() ? "X7" : "X3";
		}
		// Any combination not matched above sends the stop order.
		if (orderStr == null) {
			orderStr = "0";
		}
		RobotNotifySendHandler.getInstance().sendRobotOrder(orderStr);
	}

	private boolean isNewRobot() {
		RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
		// Counts robot version 1001 or higher as newer. With no connected robot it returns false.
		return robotVo != null && robotVo.getRobotVersion() >= 1001;
	}

	private void showVoltage(int voltage) {
		powerValueTextView.setText(voltage + "%");
		int[] batteryImages = {R.drawable.robot_battery_0, R.drawable.robot_battery_1, R.drawable.robot_battery_2,
				R.drawable.robot_battery_3, R.drawable.robot_battery_4};
		// Maps the percentage to one of five icons, clamped to 0-4. For example, 45 gives 225/100
		// = 2; 100 gives 5, which is clamped to 4; a negative value gives 0.
		int level = Math.max(0, Math.min(batteryImages.length - 1, voltage * batteryImages.length / 100));
		powerImageView.setImageResource(batteryImages[level]);
	}

	// ----------------------------------------------------------- 机器人通知

	@Override
	public void notifyConnect() {
	}

	@Override
	public void notifyDisconnect() {
		// Runs on the UI thread because it shows a toast and closes the screen whenever the link
		// drops.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.show(getApplicationContext(), R.string.common_robot_connect_exception);
				finish();
			}
		});
	}

	@Override
	public void notifyVersion(int version) {
	}

	@Override
	public void notifyVoltage(final int voltage) {
		// Runs the view update on the UI thread, whichever thread delivers the notification.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showVoltage(voltage);
			}
		});
	}

	@Override
	public void notifyInfra(String result) {
	}

	@Override
	public void notifyAutoCharge(final int isCharging) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 1 shows the charging icon; any other value hides it.
				powerChargingImageView.setVisibility(isCharging == 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void notifySerialNumber(String result) {
	}

	@Override
	public void notifyTopInfraDistance(String result) {
	}

	@Override
	public void notifyHumanTraffic(String result) {
	}
}

/*
 * Hosts three tab fragments (robots, account, self) under one radio group, creating each one on
 * first use and switching between them by hiding the others, and reopens the tab recorded as last
 * used. On a normal entry it starts WebSyncService with the current username; on a process restore
 * it leaves that to the superclass. On its first resume it may start one Bluetooth connection to
 * the last connected robot through the robot tab. Permission callbacks are passed on to whichever
 * tab last registered through setPermissionsResultInterface.
 */
package cn.zenrerio.padbotphone.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.RadioGroup;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotphone.androidservice.WebSyncService;
import cn.zenrerio.padbotphone.common.PHFragmentActivity;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;

import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;

/**
 * 主界面: 底部三个标签, 我的机器人、好友、我
 */
public class PHMainFragmentActivity extends PHFragmentActivity implements OnPermissionCallback {

	private static final String FRAGMENT_TAG_MYROBOT = "FRAGMENT_TAG_MYROBOT";
	private static final String FRAGMENT_TAG_MYACCOUNT = "FRAGMENT_TAG_MYACCOUNT";
	private static final String FRAGMENT_TAG_MYSELF = "FRAGMENT_TAG_MYSELF";

	private PHMyRobotFragment myRobotFragment;
	private PHAccountFragment accountFragment;
	private PHMyselfFragment myselfFragment;

	private RadioGroup tabRadioGroup;

	/** 当前请求权限的标签页, 权限结果转给它 */
	private IPermissionsResultInterface permissionsResultInterface;

	/** 启动后是否已尝试自动连接上次的机器人 */
	private boolean isAutoConnectTried = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 进程恢复时(还没有当前用户)由 PHFragmentActivity 重建数据并启动同步服务
		boolean isRestoring = DataContainer.getDataContainer().getCurrentUserVo() == null;
		// isRestoring is read before super.onCreate, which rebuilds the data on a restore; read
		// afterwards, a current user would already be present and this method would start the sync
		// service as well.
		super.onCreate(savedInstanceState);
		if (!isRestoring) {
			// 从登录界面或欢迎界面进入: 启动同步服务, 接收推送
			Intent syncIntent = new Intent(this, WebSyncService.class);
			syncIntent.putExtra("username", DataContainer.getDataContainer().getCurrentUsername());
			startService(syncIntent);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_main);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager still holds the fragments added under these tags,
		// so they are looked up and reused; a null reference here would make selectTab add a
		// second copy.
		myRobotFragment = (PHMyRobotFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_MYROBOT);
		accountFragment = (PHAccountFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_MYACCOUNT);
		myselfFragment = (PHMyselfFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_MYSELF);

		setupRadioButton(R.id.tab_rb_robot, 0, 0);
		setupRadioButton(R.id.tab_rb_account, 0, 0);
		setupRadioButton(R.id.tab_rb_more, 0, 0);

		// 打开上次停留的标签页
		int checkedId = R.id.tab_rb_robot;
		String lastFragmentTag = UserService.getInstance().getLastFragment(this);
		if (FRAGMENT_TAG_MYACCOUNT.equals(lastFragmentTag)) {
			checkedId = R.id.tab_rb_account;
		} else if (FRAGMENT_TAG_MYSELF.equals(lastFragmentTag)) {
			checkedId = R.id.tab_rb_more;
		}

		tabRadioGroup = (RadioGroup) findViewById(R.id.tab_rg_menu);
		// check runs before the listener is attached, so it does not trigger selectTab; the
		// explicit call shows the first tab exactly once.
		tabRadioGroup.check(checkedId);
		selectTab(checkedId);
		tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectTab(checkedId);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		autoConnectLastRobot();
	}

	/**
	 * 显示选中的标签页, 隐藏其余的
	 */
	private void selectTab(int checkedId) {
		// Every existing tab is hidden first, then the chosen one is added on first use or shown.
		// The tags used here must match the findFragmentByTag lookups in onCreate. An unknown id
		// leaves all tabs hidden.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		hideFragment(transaction, myRobotFragment);
		hideFragment(transaction, accountFragment);
		hideFragment(transaction, myselfFragment);

		if (checkedId == R.id.tab_rb_robot) {
			if (myRobotFragment == null) {
				myRobotFragment = new PHMyRobotFragment();
				transaction.add(R.id.main_main_fragment_layout, myRobotFragment, FRAGMENT_TAG_MYROBOT);
			} else {
				transaction.show(myRobotFragment);
			}
		} else if (checkedId == R.id.tab_rb_account) {
			if (accountFragment == null) {
				accountFragment = new PHAccountFragment();
				transaction.add(R.id.main_main_fragment_layout, accountFragment, FRAGMENT_TAG_MYACCOUNT);
			} else {
				transaction.show(accountFragment);
			}
		} else if (checkedId == R.id.tab_rb_more) {
			if (myselfFragment == null) {
				myselfFragment = new PHMyselfFragment();
				transaction.add(R.id.main_main_fragment_layout, myselfFragment, FRAGMENT_TAG_MYSELF);
			} else {
				transaction.show(myselfFragment);
			}
		}
		transaction.commit();
	}

	private void hideFragment(FragmentTransaction transaction, Fragment fragment) {
		if (fragment != null) {
			transaction.hide(fragment);
		}
	}

	/**
	 * 允许自动连接时, 进入主界面后以蓝牙连接上次连接的机器人
	 */
	private void autoConnectLastRobot() {
		if (isAutoConnectTried) {
			return;
		}
		// The flag is set before the checks, so each activity instance makes at most one attempt,
		// even when a condition fails. For example, a first start that opens on the account tab
		// leaves myRobotFragment null, so no automatic connection happens when the robot tab is
		// chosen later.
		isAutoConnectTried = true;
		RobotVo lastRobotVo = DataContainer.getDataContainer().getLastConnectRobotVo();
		// Only Bluetooth mode (ROBOT_CONNECT_TYPE 0) qualifies, and only while no robot is
		// connected; the robot fragment must already have its view, since the connection is
		// started through it.
		if (PadBotPhoneConstants.ROBOT_CONNECT_TYPE == 0
				&& DataContainer.getDataContainer().getIsAllowAutoConnectRobot()
				&& DataContainer.getDataContainer().getCurrentRobotVo() == null
				&& lastRobotVo != null
				&& myRobotFragment != null && myRobotFragment.getView() != null) {
			myRobotFragment.singleConnectRobot(lastRobotVo.getRobotName());
		}
	}

	/**
	 * Only one receiver is held: a later call replaces the earlier one, and with none set every
	 * permission result is dropped.
	 */
	public void setPermissionsResultInterface(IPermissionsResultInterface permissionsResultInterface) {
		this.permissionsResultInterface = permissionsResultInterface;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The raw Android result and the library callbacks below all reach the same registered
		// tab.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionsResultInterface != null) {
			permissionsResultInterface.requestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onPermissionGranted(@NonNull String[] permissionName) {
		if (permissionsResultInterface != null) {
			permissionsResultInterface.onPermissionGranted(permissionName);
		}
	}

	@Override
	public void onPermissionDeclined(@NonNull String[] permissionName) {
		if (permissionsResultInterface != null) {
			permissionsResultInterface.onPermissionDeclined(permissionName);
		}
	}

	@Override
	public void onPermissionPreGranted(@NonNull String permissionsName) {
		if (permissionsResultInterface != null) {
			permissionsResultInterface.onPermissionPreGranted(permissionsName);
		}
	}

	@Override
	public void onPermissionNeedExplanation(@NonNull String permissionName) {
		if (permissionsResultInterface != null) {
			permissionsResultInterface.onPermissionNeedExplanation(permissionName);
		}
	}

	@Override
	public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
		if (permissionsResultInterface != null) {
			permissionsResultInterface.onPermissionReallyDeclined(permissionName);
		}
	}

	@Override
	public void onNoPermissionNeeded() {
		if (permissionsResultInterface != null) {
			permissionsResultInterface.onNoPermissionNeeded();
		}
	}

	/**
	 * 标签页请求权限时, 由主界面把权限结果转给它
	 */
	public interface IPermissionsResultInterface extends OnPermissionCallback {
		/**
		 * Adds the raw Android permission result to the library's callback set, which the activity
		 * passes on unchanged.
		 */
		void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
	}
}

/*
 * Shows the signed-in user's friends inside a navigation bar, either as a list or as a map, each
 * held in a child fragment under one container. On the first onCreateView it builds the bar, wires
 * its buttons, and checks a segment of the radio group. That check fires
 * SegmentedRadioGroupClickListener, which calls selectFragment to add or show one child.
 * selectFragment also makes that child the application's friend-list update handler and stores the
 * mode in DataContainer and through UserService. The segmented picker goes into the bar only when
 * padbotApp reports China and /proc/cpuinfo yields "ARM"; otherwise a plain title is shown.
 */
package cn.zenrerio.padbotphone.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.account.PHContactSearchActivity;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHFragment;
import cn.zenrerio.padbotphone.common.SegmentedRadioGroup;
import cn.zenrerio.padbotphone.qrcode.activity.PHQrcodeScanActivity;

import com.zenrerio.module.padbot.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

@SuppressLint("NewApi")
public class PHAccountFragment extends PHFragment {
	private SegmentedRadioGroup friendRadioGroup;
	private PHAccountListFragment accountListFragment;
	private PHAccountMapFragment accountMapFragment;
	private NavigationBar accountNavigationBar;
	/**
	 * Filled by getCpuArchitecture and kept between calls, so values from an earlier read stay if
	 * a later read finds nothing new.
	 */
	private Object[] mArmArchitecture = new Object[3]; // 0: 空或ARM或INTEL；1：版本号；2：特性，neon或atom
	private boolean isInChina;

	public NavigationBar getAccountNavigationBar() {
		return accountNavigationBar;
	}

	public void setAccountNavigationBar(NavigationBar accountNavigationBar) {
		this.accountNavigationBar = accountNavigationBar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Re-read on every call, while the view below is built only once and then reused.
		this.isInChina = padbotApp.isInChina();
		if (view == null) {
			view = inflater.inflate(R.layout.activity_main_account, null);

			LayoutInflater lays = LayoutInflater.from(view.getContext());
			View segmentedRadioGroupView = lays.inflate(
					R.layout.friend_segmented_radio_group, null);
			this.friendRadioGroup = (SegmentedRadioGroup) segmentedRadioGroupView
					.findViewById(R.id.friend_segmented_radio_group);

			// The listener must be set before the check calls further down, so that the first
			// check opens a child fragment.
			friendRadioGroup
					.setOnCheckedChangeListener(new SegmentedRadioGroupClickListener());

			// Index 0 stays null when no "Processor" or Intel "model name" line is read, so the
			// plain title branch is taken.
			String archName = (String) getCpuArchitecture()[0];

			accountNavigationBar = (NavigationBar) view
					.findViewById(R.id.account_navigation_bar);
			if (isInChina && "ARM".equals(archName)) {
				accountNavigationBar.setBarTitleView(segmentedRadioGroupView);
			} else {
				accountNavigationBar.setBarTitle(getString(R.string.main_account_title_friend));
			}

			accountNavigationBar
					.setRightBarImageButton(R.drawable.icon_navbar_add);
			if (Build.MODEL.equals("CP-DX80")) {
				Log.i("", "");
			} else {
				accountNavigationBar
						.setLeftBarImageButton(R.drawable.icon_navbar_qrcode);
			}

			accountNavigationBar = (NavigationBar) view
					.findViewById(R.id.account_navigation_bar);
			accountNavigationBar
					.setRightBarImageButton(R.drawable.icon_navbar_add);
			if (!Build.MODEL.equals("CP-DX80")) {
				accountNavigationBar
						.setLeftBarImageButton(R.drawable.icon_navbar_qrcode);
			}
			NavigationBar.NavigationBarListener accountNavigationBarListener = new NavigationBar.NavigationBarListener() {

				// Index 1 is the right add button and opens contact search; index 0 is the left QR
				// button, whose scan is started with request code 0; any other index does nothing.
				public void OnNavigationButtonClick(int which) {
					PHMainFragmentActivity activity = (PHMainFragmentActivity) getActivity();

					// 1: 右侧添加按钮；0: 左侧二维码按钮
					if (1 == which) {
						Intent intentAdd = new Intent();
						intentAdd.setClass(activity,
								PHContactSearchActivity.class);
						PHAccountFragment.this.startActivity(intentAdd);
						activity.overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					} else if (0 == which) {
						Intent intentQrcode = new Intent(activity,
								PHQrcodeScanActivity.class);
						startActivityForResult(intentQrcode, 0);
						activity.overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					}
				}
			};
			accountNavigationBar
					.setNavigationBarListener(accountNavigationBarListener);

			// Outside China the list segment is checked even when the segmented group is not in
			// the bar, so the list child is still created and shown.
			if (isInChina
					&& "MAP".equals(DataContainer.getDataContainer()
							.getFriendShowModel())) {
				friendRadioGroup.check(R.id.baidu_map_button_id);
			} else {
				friendRadioGroup.check(R.id.friend_list_button_id);
			}
			
			setLayoutParams();
		}
		
		// The cached view may still be attached to the container of an earlier onCreateView; it is
		// detached so it can be returned and attached again.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Records this tab as the last one shown each time the fragment starts; onHiddenChanged
		// records it again when the tab is shown.
		UserService.getInstance().saveLastFragment(view.getContext(),
				"FRAGMENT_TAG_MYACCOUNT");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only the shown transition acts: the map child gets hidden (false) to restart its
		// location client, or the list child reloads when DataContainer still asks for a friend
		// list load.
		if (!hidden) {
			UserService.getInstance().saveLastFragment(view.getContext(),
					"FRAGMENT_TAG_MYACCOUNT");
			if ("MAP".equals(DataContainer.getDataContainer()
					.getFriendShowModel())) {
				if (accountMapFragment != null) {
					accountMapFragment.locClientManager(hidden);
				}
			} else {
				if (DataContainer.getDataContainer()
						.getIsNeedLoadFriendList()) {
					if (accountListFragment != null) {
						accountListFragment
								.getFriendVoArrayAndReloadGridView();
					}
				}
			}
		}
	}

	// 选择百度地图显示，还是列表显示
	private void selectFragment(int index) {
		// Every call hides both children first, so only the chosen one is visible after commit; an
		// index other than 0 or 1 commits only the hides.
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

		hideFragments(fragmentTransaction);

		// A child is created and added on first use only; later calls show the existing instance,
		// keeping its state.
		if (0 == index) {
			if (accountMapFragment == null) {
				accountMapFragment = new PHAccountMapFragment();
				fragmentTransaction.add(R.id.account_fragment_container,
						accountMapFragment);
			} else {
				fragmentTransaction.show(accountMapFragment);
			}

			// Friend-list updates from the application now go to the map child until another
			// fragment registers or the handler is cleared.
			padbotApp.setHandleFriendListUpdateInterface(accountMapFragment);
			DataContainer.getDataContainer().setFriendShowModel("MAP");
			UserService.getInstance().saveFriendShowModel(getActivity(), "MAP");
		} else if (1 == index) {
			if (accountListFragment == null) {
				accountListFragment = new PHAccountListFragment();
				fragmentTransaction.add(R.id.account_fragment_container,
						accountListFragment);
			} else {
				fragmentTransaction.show(accountListFragment);
			}
			
			padbotApp.setHandleFriendListUpdateInterface(accountListFragment);
			DataContainer.getDataContainer().setFriendShowModel("LIST");
			UserService.getInstance()
					.saveFriendShowModel(getActivity(), "LIST");
		}

		fragmentTransaction.commit();
	}

	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (accountListFragment != null) {
			fragmentTransaction.hide(accountListFragment);
		}

		if (accountMapFragment != null) {
			fragmentTransaction.hide(accountMapFragment);
		}
	}

	// 读取/proc/cpuinfo获取CPU架构信息
	private Object[] getCpuArchitecture() {
		try {
			// A line is used only when splitting on ":" gives exactly two parts, so lines with no
			// value or with another ":" in the value are skipped.
			FileInputStream fis = new FileInputStream("/proc/cpuinfo");
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String line;
			String[] pairs;
			String key, value;
			String ver_num;
			int start;

			try {
				while ((line = br.readLine()) != null) {
					pairs = line.split(":");
					if (pairs.length != 2)
						continue;

					key = pairs[0].trim();
					value = pairs[1].trim();

					if (key.compareTo("Processor") == 0) {
						ver_num = "";
						// For "ARMv7 Processor rev 3 (v7l)" the scan starts at index 4 and stops
						// at the first non-digit, giving "7" and storing 7 in index 1.
						start = value.indexOf("ARMv") + 4;
						for (int k = start; k < value.length(); k++) {
							String c = "" + value.charAt(k);

							if (c.matches("\\d")) {
								ver_num += c;
							} else
								break;
						}

						// Any "Processor" line sets "ARM", even when no version digits follow it.
						mArmArchitecture[0] = "ARM";

						if (StringUtils.isNotEmpty(ver_num))
							mArmArchitecture[1] = Integer.parseInt(ver_num);
					} else if (key.compareToIgnoreCase("Features") == 0) {
						if (value.contains("neon")) {
							mArmArchitecture[2] = "neon";
						}
					} else if (key.compareToIgnoreCase("model name") == 0) {
						// An Intel model name overwrites index 0 with "INTEL", so a later line
						// wins over an earlier "ARM".
						if (value.contains("Intel")) {
							mArmArchitecture[0] = "INTEL";
							mArmArchitecture[2] = "atom";
						}
					} else if (key.compareToIgnoreCase("cpu family") == 0) {
						// On Intel, "cpu family" replaces the ARM version in index 1; a value that
						// is not a number throws, which the outer catch logs.
						if (StringUtils.isNotEmpty(value))
							mArmArchitecture[1] = Integer.parseInt(value);
					}
				}
			} finally {
				br.close();
				isr.close();
				fis.close();
			}

		} catch (Exception e) {
			// Any failure, including a missing /proc/cpuinfo, only logs and returns whatever the
			// array already holds.
			e.printStackTrace();
		}

		return mArmArchitecture;
	}
	
	private void setLayoutParams() {
		// Uses helpers from PHFragment to size the navigation bar and pad both segment buttons
		// equally.
		setupLinearLayoutParams(R.id.account_navigation_bar,112,0);
		
		RadioButton mapButton = (RadioButton) friendRadioGroup.findViewById(R.id.baidu_map_button_id);
		setupViewPadding(mapButton, 28, 5, 28, 5);
		
		RadioButton listButton = (RadioButton) friendRadioGroup.findViewById(R.id.friend_list_button_id);
		setupViewPadding(listButton, 28, 5, 28, 5);
	}

	//处理控件状态
	private class SegmentedRadioGroupClickListener implements RadioGroup.OnCheckedChangeListener {

		/**
		 * Ids other than the two segment buttons are ignored.
		 */
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.baidu_map_button_id) {
				selectFragment(0);
			} else if (checkedId == R.id.friend_list_button_id) {
				selectFragment(1);
			}
		}
	}
}

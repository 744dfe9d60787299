/*
 * Turns headset broadcasts into speaker changes on a registered ISpeakerInterface. A plugged-in
 * wired headset or a connected Bluetooth headset turns the speaker off; unplugging or
 * disconnecting turns it on. Broadcasts that arrive before an interface is set are ignored.
 */
package cn.zenrerio.padbotphone.calling.easevideo;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 耳机插拔(有线或蓝牙)的广播接收者: 接上耳机关闭扬声器, 拔下耳机打开扬声器
 */
public class HeadSetReceiver extends BroadcastReceiver {

	private ISpeakerInterface speakerInterface;

	public void setSpeakerInterface(ISpeakerInterface speakerInterface) {
		this.speakerInterface = speakerInterface;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (speakerInterface == null) {
			return;
		}
		String action = intent.getAction();
		if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
			// A plug broadcast without a state extra is ignored; state 1 counts as plugged in and
			// any other value as unplugged.
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 1) {
					speakerInterface.closeSpeakerOn();
				} else {
					speakerInterface.openSpeakerOn();
				}
			}
		} else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
			// The connecting and disconnecting transition states change nothing; only fully
			// connected or fully disconnected states act.
			if (state == BluetoothProfile.STATE_CONNECTED) {
				speakerInterface.closeSpeakerOn();
			} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
				speakerInterface.openSpeakerOn();
			}
		}
	}

	/**
	 * 扬声器开关
	 */
	public interface ISpeakerInterface {
		void openSpeakerOn();

		void closeSpeakerOn();
	}
}

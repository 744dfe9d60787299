/*
 * Callbacks for Bluetooth notification registration, incoming values, and disconnection events.
 */
package cn.zenrerio.padbotlib.listener;

public interface BluetoothNotifyListener {
	public void bluetoothNotifyListenered();
	public void bluetoothNotifyValueUpdated(String message);
	public void bluetoothNotifyDisconnected();
}

/*
 * Callbacks a Bluetooth client fires on connect, disconnect, or failed disconnect.
 */
package cn.zenrerio.padbotlib.listener;

public interface BluetoothConnectListener {
	/**
	 * 蓝牙连接完成
	 */
	public void connectCompleted();
	
	/**
	 * 蓝牙断开连接完成
	 */
	public void disconnectCompleted();
	/**
	 * 蓝牙断开连接有异常
	 */
	public void disconnectException();
}

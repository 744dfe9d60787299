/*
 * Picks the robot link from the ROBOT_CONNECT_TYPE constant: 0 gives the Bluetooth service
 * singleton, 1 gives the serial-port singleton, and any other value returns null, which callers
 * must handle.
 */
package cn.zenrerio.padbotphone.service;

import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;

/**
 * 机器人通信服务工厂
 *
 */
public class RobotCommunicatServiceFactory {

	public static RobotCommunicatService getRobotCommunicatService(){
		RobotCommunicatService robotCommunicatService = null;
		switch (PadBotPhoneConstants.ROBOT_CONNECT_TYPE) {
			//蓝牙
			case 0:
				robotCommunicatService = BluetoothService.getInstance();
				break;
			//串口
			case 1:
				robotCommunicatService = SerialPortService.getInstance();
				break;
			default:
				break;
		}
		return robotCommunicatService;
	}


}

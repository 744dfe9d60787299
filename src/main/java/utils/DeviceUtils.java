/*
 * Decides whether the device is an integrated head unit by matching the model string against a
 * model constant and a tag, or by checking the serial number for a P3 prefix.
 */
package utils;

import android.os.Build;

import java.lang.reflect.Method;

import cn.zenrerio.padbotlib.constant.DeviceConstants;

/**
 * 设备判断工具
 */
public class DeviceUtils {

	/** 一体机型号中含有的标识 */
	private static final String INTEGRATED_HEAD_MODEL_TAG = "PADBOT";

	/**
	 * 当前设备是否为机器人一体机(头部与机器人通过串口相连)
	 */
	public static boolean isIntegratedHeadDevice() {
		return isIntegratedHeadDevice(Build.MODEL) || isModelP3();
	}

	/**
	 * 给定的设备型号是否为机器人一体机
	 *
	 * @param deviceMode 设备型号(Build.MODEL)
	 */
	public static boolean isIntegratedHeadDevice(String deviceMode) {
		if (deviceMode == null) {
			return false;
		}
		// Trimming and uppercasing make the match case-insensitive: " padbot x " becomes "PADBOT
		// X", which contains the tag.
		String model = deviceMode.trim().toUpperCase();
		return model.equals(DeviceConstants.DEVICE_TYPE_R610) || model.contains(INTEGRATED_HEAD_MODEL_TAG);
	}

	/**
	 * 当前设备是否为 P3 一体机(序列号以 P3 开头)
	 */
	public static boolean isModelP3() {
		String serialNo;
		try {
			// SystemProperties is reached through reflection. Any failure, such as the class being
			// absent off-device, yields false. For this static method the invoke receiver is
			// ignored.
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			serialNo = (String) get.invoke(systemProperties, "ro.serialno");
		} catch (Exception ex) {
			return false;
		}
		return (serialNo != null) && serialNo.startsWith("P3");
	}
}

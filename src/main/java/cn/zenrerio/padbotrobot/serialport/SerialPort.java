package cn.zenrerio.padbotrobot.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 一体机与机器人之间的串口: 打开串口设备文件, 在其上读写.
 * 线路参数(波特率等)沿用设备当前的设置.
 */
public class SerialPort {

	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	/**
	 * @param device   串口设备文件, 如 /dev/ttyMT1
	 * @param baudrate 波特率
	 * @param flags    打开标志
	 * @throws SecurityException 设备不可读写
	 * @throws IOException       设备打不开
	 */
	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		if (!device.canRead() || !device.canWrite()) {
			throw new SecurityException("no read/write access to " + device.getAbsolutePath());
		}
		mFileInputStream = new FileInputStream(device);
		mFileOutputStream = new FileOutputStream(device);
	}

	public InputStream getInputStream() {
		return mFileInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	public void close() {
		try {
			mFileInputStream.close();
		} catch (IOException e) {
		}
		try {
			mFileOutputStream.close();
		} catch (IOException e) {
		}
	}
}

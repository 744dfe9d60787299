/*
 * Opens a serial device named by the padbot.serialport system property, writes instruction text to
 * it and passes any bytes read back to the application. getInstance creates the single instance
 * lazily, using double-checked locking on a volatile field. The constructor opens the port and
 * starts a reader thread. If opening fails, the error is logged and the streams stay null, so the
 * reader exits at once and sends return false.
 */
package cn.zenrerio.padbotphone.service;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotrobot.serialport.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

@SuppressLint("NewApi")
public class SerialPortService implements RobotCommunicatService {

	private static final String TAG = SerialPortService.class.getSimpleName();

	protected PadBotApplication mApplication;
	protected SerialPort mSerialPort;
	protected OutputStream mOutputStream;
	private InputStream mInputStream;
	private ReadThread mReadThread;

	private static volatile SerialPortService instance;

	private SerialPortService(String path) {
		init(path);
	}
	
	public static SerialPortService getInstance() {

		if (instance == null) {

			synchronized (SerialPortService.class) {

				if (instance == null) {
					// 串口设备由系统属性 padbot.serialport 设置
					instance = new SerialPortService(System.getProperty("padbot.serialport", "/dev/ttyMT1"));
				}
			}
		}

		return instance;
	}

	protected void init(String path) {
		mApplication = PadBotApplication.getApp();
		try {
			// The port is opened at 9600 baud with a flags argument of 0.
			mSerialPort = new SerialPort(new File(path), 9600, 0);
			mOutputStream = mSerialPort.getOutputStream();
			mInputStream = mSerialPort.getInputStream();

			/* Create a receiving thread */
			mReadThread = new ReadThread();
			mReadThread.start();
		} catch (SecurityException e) {
			Log.e(TAG, "Cannot open serial port " + path, e);
		} catch (IOException e) {
			Log.e(TAG, "Cannot open serial port " + path, e);
		} catch (InvalidParameterException e) {
			Log.e(TAG, "Cannot open serial port " + path, e);
		}
	}
	
	@Override
    public boolean sendInstruction(String instruction) {

        Log.i("sendInstruction-s", instruction);
        // The characters are copied into an array and joined again, so the bytes written are
        // getBytes of the same text in the platform default charset.
        char[] elements = new char[instruction.length()];
        for (int i = 0; i < instruction.length(); i++) {
            elements[i] = instruction.charAt(i);
        }

        try {
            mOutputStream.write(new String(elements).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            // When a failed open left the output stream null, the write throws, lands here and the
            // method returns false.
            return false;
        }
        return true;
    }

	private class ReadThread extends Thread {

		@Override
		public void run() {
			super.run();
			while (!isInterrupted()) {
				int size;
				try {
					// A fresh 64-byte buffer is used on each pass, so one read delivers at most 64
					// bytes to onDataReceived.
					byte[] buffer = new byte[64];
					if (mInputStream == null) return;
					size = mInputStream.read(buffer);
					if (size > 0) {
						onDataReceived(buffer, size);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// An I/O error ends the thread; the loop also stops once the thread is
					// interrupted, which is checked before each read.
					return;
				}
			}
		}
	}
	
	private void onDataReceived(final byte[] buffer, final int size) {
		// Only the first size bytes are decoded, using the platform default charset.
		String s = new String(buffer, 0, size);
		String tag = "return value:" + s;
		Log.d(TAG, tag);
		PadBotApplication.getApp().notifyValueUpdated(s);
	}
	
	public void closeSerialPort() {
		if (mSerialPort != null) {
			mSerialPort.close();
			mSerialPort = null;
		}
	}
	
	/**
     * 连接机器人
     *
     * @param address 机器人地址
     */
    @Override
    public void connectRobot(String address) {

        try {
            RobotVo robotVo = DataContainer.getDataContainer().getLastConnectRobotVo();
            // When there is no last connected robot, a new empty RobotVo is registered instead.
            if(robotVo == null){
            	robotVo = new RobotVo();
            }

            PadBotApplication.getApp().setRobotVo(
                    robotVo
            );

            PadBotApplication.getApp().setAccepted(false);

            // This check runs after the robot and the accepted flag are set, so those updates stay
            // in place even when the port is not open.
            if (getInstance().mOutputStream == null) {
                Log.e(TAG, "Serial port not open, robot not connected");
                return;
            }

            PadBotApplication.getApp().robotConnected();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 断开与机器人的连接
     */
    @Override
    public void disconnectRobot() {

    }

}

/*
 * Opens a serial device file as two streams: one for reading, and one that appends every write. A
 * device node is read directly. A regular file is wrapped in WaitingInputStream, which keeps
 * polling past end of file until data appears or close runs. The volatile closed flag is written
 * by close and read by that polling loop, which may run on another thread.
 */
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
 * 串口读到没有数据时等待对端; 以普通文件代替串口时也一样: 读到文件末尾时等待对端写入, 写入总是追加在末尾.
 */
public class SerialPort {

	/** 读到没有数据时, 再次读取前等待的毫秒数 */
	private static final long READ_WAIT_MILLIS = 20;

	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;
	private InputStream mInputStream;
	private volatile boolean closed;

	/**
	 * @param device   串口设备文件, 如 /dev/ttyMT1
	 * @param baudrate 波特率
	 * @param flags    打开标志
	 * @throws SecurityException 设备不可读写
	 * @throws IOException       设备打不开
	 */
	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		// Checked up front, so missing permission surfaces as SecurityException rather than an
		// IOException from opening.
		if (!device.canRead() || !device.canWrite()) {
			throw new SecurityException("no read/write access to " + device.getAbsolutePath());
		}
		mFileInputStream = new FileInputStream(device);
		// true opens in append mode, so each write lands at the current end.
		mFileOutputStream = new FileOutputStream(device, true);
		// A regular file gets the waiting wrapper; anything else is read directly.
		mInputStream = device.isFile() ? new WaitingInputStream() : mFileInputStream;
	}

	public InputStream getInputStream() {
		return mInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	public void close() {
		// Set first, so a polling reader stops on its next pass even if closing the streams fails.
		closed = true;
		try {
			mFileInputStream.close();
		} catch (IOException e) {
		}
		try {
			mFileOutputStream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * 普通文件的末尾不是数据的结束: 像串口一样等到对端写入新的数据, 串口关闭时才结束
	 */
	private class WaitingInputStream extends InputStream {

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			// Masks to 0-255 as InputStream requires. For example, the byte -1 comes back as 255,
			// so -1 is returned only when the inner read signals end.
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			// Polls every READ_WAIT_MILLIS. End of file never ends the loop; only close or an
			// interrupt does.
			while (true) {
				if (closed) {
					throw new IOException("serial port closed");
				}
				// A length of 0 returns 0 at once without waiting.
				int size = mFileInputStream.read(buffer, offset, length);
				if (size != -1) {
					return size;
				}
				try {
					Thread.sleep(READ_WAIT_MILLIS);
				} catch (InterruptedException e) {
					// Restores the interrupt flag before reporting it as an IOException.
					Thread.currentThread().interrupt();
					throw new IOException("interrupted");
				}
			}
		}
	}
}

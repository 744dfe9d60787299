package fm;

/** Writes bytes and fixed-size integers to an open File, in big-endian order unless set little-endian. */
public class FileStream {
	private File _file;
	private boolean _littleEndian;

	public FileStream(File file) {
		_file = file;
	}


	public void setLittleEndian(boolean value) {
		_littleEndian = value;
	}

	public boolean write(byte[] buffer) {
		return _file.write(buffer, 0, buffer.length);
	}

	public boolean write16(int value) {
		return write(bytes(value, 2));
	}

	public boolean write32(int value) {
		return write(bytes(value, 4));
	}

	public boolean write32(long value) {
		return write(bytes(value, 4));
	}

	public boolean write64(long value) {
		return write(bytes(value, 8));
	}

	/** Writes at the position, leaving the write position where it was. */
	public boolean write16To(int position, int value) {
		byte[] b = bytes(value, 2);
		return _file.writeTo(position, b, 0, b.length);
	}

	public boolean write32To(int position, int value) {
		byte[] b = bytes(value, 4);
		return _file.writeTo(position, b, 0, b.length);
	}

	private byte[] bytes(long value, int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			int shift = 8 * (_littleEndian ? i : (size - 1 - i));
			b[i] = (byte) (value >>> shift);
		}
		return b;
	}
}

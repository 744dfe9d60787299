/*
 * Wraps a RandomAccessFile opened on the stored path. open must run before read, write, writeTo or
 * flush, which otherwise return 0 or false, as they do after close clears the handle; I/O errors
 * there are printed rather than thrown.
 */
package fm;

import java.io.RandomAccessFile;

public class File {
	
	private RandomAccessFile _file;
	private String _path;

	public String getPath() {
		return _path;
	}

	public File(String path) {
		_path = path;
	}

	public boolean exists() {
		return new java.io.File(_path).exists();
	}

	public void open(FileAccess access) throws Exception {
		
		if (access == FileAccess.Read) {
		
			_file = new RandomAccessFile(_path, "r");
		
		} else if (access == FileAccess.Write) {
		
			// "rw" creates the file if it does not exist; an access matching neither branch leaves
			// _file as it was.
			_file = new RandomAccessFile(_path, "rw");
		
		}
	}

	public void close() throws Exception {
		
		if (_file != null) {
		
			_file.close();
			_file = null;
		
		}
	}

	public boolean flush() throws Exception {
		
		if (_file == null) {
		
			return false;
		
		}
		
		// Syncs written data to the storage device.
		_file.getFD().sync();
		
		return true;
	}

	public boolean write(byte[] buffer, int offset, int length) {
		
		if (_file == null) {
		
			return false;
		
		}
		
		try {
			
			_file.write(buffer, offset, length);
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	// writes at the given position, then restores the previous file pointer
	public boolean writeTo(int position, byte[] buffer, int offset, int length) {
		
		if (_file == null) {
		
			return false;
		
		}
		
		try {
			
			long lastPosition = _file.getFilePointer();
			_file.seek(position);
			_file.write(buffer, offset, length);
			_file.seek(lastPosition);
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	public int read(byte[] buffer, int offset, int length) {
		
		if (_file == null) {
		
			return 0;
		
		}
		
		try {
			
			// RandomAccessFile.read gives -1 at end of file, so callers see -1 there but 0 on
			// errors or with no open file.
			return _file.read(buffer, offset, length);
			
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}

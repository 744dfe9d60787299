/*
 * Wraps an input stream and reports single-byte read progress to an OSS progress callback, about
 * every hundredth of the declared total and at the byte equal to the total.
 */
package cn.zenrerio.padbotlib.oss;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream  extends InputStream{

	private InputStream stream;
	private OSSProgressCallback progressCallback;
	private long currentSize = 0;
	private long totalSize;
	private long step = 1;
	public ProgressInputStream(InputStream inputStream,OSSProgressCallback progressCallback,long totalSize)
	{
		this.stream  = inputStream;
		this.progressCallback = progressCallback;
		this.totalSize = totalSize;
		// For example, totalSize 1000 gives step 10, while totals of 100 or less keep step 1 and
		// report every byte.
		if(this.totalSize > 100)
		{
			step = this.totalSize/100;
		}
	}
	@Override
	public int read() throws IOException {
		int returnValue = stream.read();
		currentSize = currentSize + 1;
		if(currentSize % step == 0 || currentSize == totalSize )
		{
			this.progressCallback.onProgress(null, currentSize, totalSize);
		}
		return returnValue ;
	}
	@Override
	public void close() throws IOException {
		stream.close();
	}
	
	
	
}

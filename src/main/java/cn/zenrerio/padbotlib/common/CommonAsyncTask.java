/*
 * Subclasses call executeTask instead of execute so the AsyncTask runs on the shared executor
 * returned by PadBotExecutorService.
 */
package cn.zenrerio.padbotlib.common;

import android.os.AsyncTask;

import cn.zenrerio.padbotlib.service.PadBotExecutorService;

/**
 * 使用线程池的AsyncTask
 *
 */
public abstract class CommonAsyncTask<T1, T2, T3> extends AsyncTask<T1, T2, T3> {

	public void executeTask(T1... ts) {
		super.executeOnExecutor(PadBotExecutorService.getInstance().getExecutorService(), ts);
	}
	
	
}

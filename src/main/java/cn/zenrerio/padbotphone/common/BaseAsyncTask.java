/*
 * Base for asynchronous tasks whose BaseResult is sorted by message code before it reaches the
 * subclass's handlePostExecute. The onPostExecute variants store the calling activity and the hint
 * and finish flags in fields. They then send a null result or code 90000 to handleNull, which can
 * show a network-error toast and close the screen. Code 45000 goes to handleInvalid, a
 * non-cancelable dialog offering to log in again or go to login, and any other code goes to
 * handlePostExecute. The dialog listeners read those fields later, so they see the values from the
 * most recent call.
 */
package cn.zenrerio.padbotphone.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraSendActivity;

import com.zenrerio.module.padbot.R;

/**
 * 基本的AsyncTask，将接口服务过来的消息码统一处理
 * 
 * 
 * @param <T1>
 *            执行task的参数
 */
public abstract class BaseAsyncTask<T1> extends
		CommonAsyncTask<T1, Integer, BaseResult> {

	/**
	 * Set by each onPostExecute variant. handleNull and handleInvalid cast it, so it must be a
	 * PHFragmentActivity or a PHActivity.
	 */
	private Activity activity;

	private boolean isHint;
	/**
	 * Only the four-argument onPostExecute writes this. The other variants keep whatever value was
	 * last stored, starting at false.
	 */
	private boolean isFinish = false;

	@Override
	public void executeTask(T1... params) {
		super.executeTask(params);
	}

	/**
	 * Passes only a non-null result with code 10000 to handlePostExecute. Anything else, including
	 * null, is dropped without a toast or dialog, and the activity fields are not touched.
	 */
	protected void onPostExecuteWithoutAnyHint(BaseResult baseResult) {
		if (baseResult != null
				&& 10000 == baseResult.getMessageCode()) {
			handlePostExecute(baseResult);
		}
	}

	protected void onPostExecute(BaseResult baseResult, Activity activity,
			boolean isHint) {

		this.activity = activity;
		this.isHint = isHint;

		if (baseResult == null
				|| 90000 == baseResult.getMessageCode()) {

			handleNull(baseResult);
		} else if (45000 == baseResult.getMessageCode()) {

			handleInvalid(baseResult);
		} else {

			handlePostExecute(baseResult);
		}
	}

	/**
	 * Unlike onPostExecute, this always calls handlePostExecute after the error handling. The
	 * subclass must therefore cope with a null result and with codes 90000 and 45000.
	 */
	protected void onPostExecuteNoIntercept(BaseResult baseResult,
			Activity activity, boolean isHint) {

		this.activity = activity;
		this.isHint = isHint;

		if (baseResult == null
				|| 90000 == baseResult.getMessageCode()) {
			handleNull(baseResult);
		} else if (45000 == baseResult.getMessageCode()) {
			handleInvalid(baseResult);

		}
		handlePostExecute(baseResult);

	}

	protected void onPostExecute(BaseResult baseResult, Activity activity,
			boolean isHint, boolean isFinish) {

		this.activity = activity;
		this.isHint = isHint;
		this.isFinish = isFinish;

		if (baseResult == null
				|| 90000 == baseResult.getMessageCode()) {

			handleNull(baseResult);
		} else if (45000 == baseResult.getMessageCode()) {

			handleInvalid(baseResult);
		} else {

			handlePostExecute(baseResult);
		}
	}

	/**
	 * 返回值异常
	 * 
	 * @param baseResult
	 */
	protected void handleNull(BaseResult baseResult) {

		// 对空值进行额外操作
		handleNullResult();

		// A PHFragmentActivity is handled here. Any other activity is cast to PHActivity below, so
		// passing some other Activity subclass throws ClassCastException.
		if (activity instanceof PHFragmentActivity) {

			PHFragmentActivity baseFragmentActivity = (PHFragmentActivity) activity;

			if (isHint) {
				/** 网络通讯失败 */
				ToastUtils.show(baseFragmentActivity,
						R.string.common_message_network_error);
			}
			if (isFinish) {
				baseFragmentActivity.finish();
			}
		} else {

			PHActivity cameraActivity = (PHActivity) activity;

			if (isHint) {
				/** 网络通讯失败 */
				ToastUtils.show(cameraActivity,
						R.string.common_message_network_error);
			}

			if (isFinish) {
				cameraActivity.finish();
			}
		}
	}

	/**
	 * 对空值进行额外操作
	 */
	public void handleNullResult() {
	};

	/**
	 * 登录状态无效
	 * 
	 * @param baseResult
	 */
	protected void handleInvalid(BaseResult baseResult) {

		// The builder is created only for the two known activity types. For any other activity it
		// stays null and the chained calls below cannot run.
		android.app.AlertDialog.Builder b = null;

		if (activity instanceof PHFragmentActivity) {

			PHFragmentActivity baseFragmentActivity = (PHFragmentActivity) activity;

			b = new AlertDialog.Builder(baseFragmentActivity);

		} else if (activity instanceof PHActivity) {

			b = new AlertDialog.Builder(activity);
		}

		b.setCancelable(false).setTitle(R.string.common_hint_title)
				.setMessage(R.string.login_current_login_invalid)
				.setPositiveButton(R.string.common_login_again,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (activity instanceof PHFragmentActivity) {

									PHFragmentActivity baseFragmentActivity = (PHFragmentActivity) activity;
									baseFragmentActivity.loginAgain();
								} else if (activity instanceof PHActivity) {

									PHActivity cameraActivity = (PHActivity) activity;
									cameraActivity.loginAgain();

									// A PHAgoraSendActivity is closed after loginAgain even when
									// isFinish is false.
									if (cameraActivity instanceof PHAgoraSendActivity) {

										activity.finish();
									}
								}
								if (isFinish) {
									activity.finish();
								}
							}
						})
				.setNegativeButton(R.string.common_cancel_button,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Cancelling only sends the user to login. The screen is never
								// finished here, whatever isFinish says.
								if (activity instanceof PHFragmentActivity) {

									PHFragmentActivity baseFragmentActivity = (PHFragmentActivity) activity;
									baseFragmentActivity.goLogin();
								} else if (activity instanceof PHActivity) {

									PHActivity cameraActivity = (PHActivity) activity;
									cameraActivity.goLogin();
								}
							}
						}).show();
	}

	/**
	 * 处理返回值
	 * 
	 * @param baseResult
	 */
	protected abstract void handlePostExecute(BaseResult baseResult);

}

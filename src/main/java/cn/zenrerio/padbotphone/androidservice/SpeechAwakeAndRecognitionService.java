/*
 * Combines a local wake-word listener, a cloud dictation recognizer and a cloud speech synthesizer
 * behind one bound Android service. A bind with a non-null intent runs init, which starts the
 * local wake engine and creates all three engines, and then starts dictation right away.
 * Recognition chunks collect in an ordered map keyed by their sn field, and the joined text goes
 * to the registered callback on the last chunk. Errors are counted; after more than ten, the
 * service speaks a farewell and stops listening. A wake-up result speaks a greeting, and finished
 * speech notifies the callback only while continuing is still allowed.
 */
package cn.zenrerio.padbotphone.androidservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cn.zenrerio.padbotlib.util.IFlyJsonParser;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.PadBotApplication;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;
import com.iflytek.cloud.util.ResourceUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地唤醒+云端识别
 * 
 */
public class SpeechAwakeAndRecognitionService extends Service {

	private final static String TAG = "SpeechAwakeAndRecognitionService";

	/**
	 * 语音唤醒器
	 */
	private VoiceWakeuper mVoiceWakeuper;

	/**
	 * 语音合成
	 */
	private SpeechSynthesizer mSpeechSynthesizer;

	/**
	 * 语音识别
	 */
	private SpeechRecognizer mSpeechRecognizer;

	/**
	 * 当前唤醒灵敏度
	 */
	private int curThresh = -20;
	private final static int MAX = 60;
	private final static int MIN = -20;
	
	/**
	 * 识别出错次数，用来区分是否继续听写
	 */
	private int recognizeCount;
	/**
	 * 是否继续听写标志
	 */
	private boolean isContinueRecognize = true;
	
	/**
	 * Optional receiver of recognition and synthesis events; every use checks it for null, so
	 * events that fire before it is set are dropped.
	 */
	private IHandleSpeechRecognizeInterface handleSpeechRecognizeInterface;

	public IHandleSpeechRecognizeInterface getHandleSpeechRecognizeInterface() {
		return handleSpeechRecognizeInterface;
	}

	/**
	 * Callers normally set this after getting the service through the binder, which means the
	 * first dictation session may already be running.
	 */
	public void setHandleSpeechRecognizeInterface(
			IHandleSpeechRecognizeInterface handleSpeechRecognizeInterface) {
		this.handleSpeechRecognizeInterface = handleSpeechRecognizeInterface;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
	}

	/**
	 * The engines are created only when the intent is non-null, so a bind with a null intent
	 * leaves every engine field unset. Each call returns a new binder that wraps this same
	 * instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		if (intent != null) {
			init();
			startRecognize();
		}
		return new SpeechRecognitionBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Stops all three engines without destroying them; they are released in onDestroy.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		mVoiceWakeuper.stopListening(); // 停止唤醒
		mSpeechRecognizer.stopListening(); // 停止语音识别
		mSpeechSynthesizer.stopSpeaking(); // 停止语音合成
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		Log.d(TAG, "onDestroy WakeDemo");
		// Takes the SDK's current wakeuper singleton rather than trusting the field, so the
		// instance the SDK holds is the one destroyed.
		mVoiceWakeuper = VoiceWakeuper.getWakeuper();
		if (mVoiceWakeuper != null) {
			mVoiceWakeuper.destroy();
		}
		if (mSpeechRecognizer != null) {
			mSpeechRecognizer.destroy();
		}
		if (mSpeechSynthesizer != null) {
			mSpeechSynthesizer.destroy();
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The application creates the SDK utility on demand; the setParameter call below is made
		// on getUtility(), so this must run first.
		if (SpeechUtility.getUtility() == null) {
			PadBotApplication appApplication = (PadBotApplication) getApplication();
			appApplication.initIFly();
		}
		// The parameter reads "<resource key>=<asset path>,engine_start=ivw", where the path
		// points to a .jet file under the assets' ivw folder.
		StringBuffer param = new StringBuffer();
		param.append(ResourceUtil.IVW_RES_PATH + "=" + ResourceUtil.generateResourcePath(this,
				ResourceUtil.RESOURCE_TYPE.assets, "ivw/" + "55546e7c" + ".jet"));
		param.append(",");

		// 启动本地唤醒引擎
		param.append("engine_start" + "=ivw");
		boolean result = SpeechUtility.getUtility().setParameter(
				"engine_start", param.toString());
		// A failed engine start is only logged, and the three engine objects are still created.
		if (!result) {
			Log.d(TAG, "启动本地引擎失败！");
		}
		// 初始化唤醒对象
		mVoiceWakeuper = VoiceWakeuper.createWakeuper(
				SpeechAwakeAndRecognitionService.this, null);
		// 初始化识别对象
		mSpeechRecognizer = SpeechRecognizer
				.createRecognizer(SpeechAwakeAndRecognitionService.this, null);
		// 初始化合成对象
		mSpeechSynthesizer = SpeechSynthesizer
				.createSynthesizer(SpeechAwakeAndRecognitionService.this, null);
	}

	/**
	 * 开始唤醒
	 */
	public void startWakeup() {
		// 启动唤醒
		mVoiceWakeuper = VoiceWakeuper.getWakeuper();
		// Each call resets the wake parameters and then listens again, so a changed curThresh
		// takes effect on the next startWakeup.
		if (mVoiceWakeuper != null) {
			mVoiceWakeuper.setParameter("params", null);
			// 设置唤醒门限值
			StringBuffer thresh = new StringBuffer();
			// With the default curThresh of -20, the threshold string is "0:-20".
			thresh.append("0:").append(curThresh);
			mVoiceWakeuper.setParameter("ivw_threshold",
					thresh.toString());
			// 设置当前唤醒模式为唤醒
			mVoiceWakeuper.setParameter("sst", "wakeup");
			mVoiceWakeuper.setParameter("keep_alive", "0");
			// 开始唤醒
			mVoiceWakeuper.startListening(mWakeuperListener);
		} else {
			// Reached when the SDK has no wakeuper, for example when init never ran.
			ToastUtils.show(getApplicationContext(), "唤醒未初始化");
		}
	}

	/**
	 * 停止唤醒
	 */
	public void stopWakeup() {
		// 停止唤醒
		mVoiceWakeuper = VoiceWakeuper.getWakeuper();
		if (mVoiceWakeuper != null) {
			mVoiceWakeuper.stopListening();
		} else {
			ToastUtils.show(getApplicationContext(), "唤醒未初始化");
		}
	}

	/**
	 * 开始识别
	 */
	public void startRecognize() {
		// 设置参数
		mSpeechRecognizer.setParameter("params", null);
		// 设置识别引擎
		mSpeechRecognizer.setParameter("engine_type",
				"cloud");
		// 设置返回结果为json格式
		mSpeechRecognizer.setParameter("result_type",
				"json");
		// 设置语言
		mSpeechRecognizer.setParameter("language", "zh_cn");
		// 设置语言区域
		mSpeechRecognizer.setParameter("accent", "mandarin");

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mSpeechRecognizer.setParameter("vad_bos", "10000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mSpeechRecognizer.setParameter("vad_eos", "1000");

		// 开始监听
		mIatResults.clear();
		// Clears earlier chunks so the joined text covers only this session. The settings above
		// allow up to 10000 ms of silence before speech begins and end the input after 1000 ms of
		// trailing silence.
		mSpeechRecognizer.startListening(mRecognizerListener);
	}

	/**
	 * 结束识别
	 */
	public void stopRecognize() {
		mSpeechRecognizer.stopListening();
	}

	/**
	 * 开始合成
	 */
	public void startSynthesize(String text) {
		// Clearing "params" first removes earlier settings, so each call starts from the same
		// voice, speed, pitch and volume.
		mSpeechSynthesizer.setParameter("params", null);
		// 设置合成引擎
		mSpeechSynthesizer.setParameter("engine_type",
				"cloud");
		// 设置发音人
		mSpeechSynthesizer.setParameter("voice_name", "vinn");

		// 设置语速
		mSpeechSynthesizer.setParameter("speed", "50");

		// 设置音调
		mSpeechSynthesizer.setParameter("pitch", "50");

		// 设置音量
		mSpeechSynthesizer.setParameter("volume", "50");

		// Completion, whether it succeeds or fails, is reported to mTtsListener.onCompleted.
		mSpeechSynthesizer.startSpeaking(text, mTtsListener);
	}

	public void stopSynthesize() {
		mSpeechSynthesizer.stopSpeaking();
	}

	/**
	 * 唤醒监听器
	 */
	private WakeuperListener mWakeuperListener = new WakeuperListener() {

		@Override
		public void onResult(WakeuperResult result) {
			// Every wake result speaks this greeting; when it finishes, onCompleted may fire
			// speechSynthesizeEnd.
			startSynthesize("小宝来啦，很高兴为主人服务。");
		}

		@Override
		public void onError(SpeechError error) {
			ToastUtils.show(getApplicationContext(), error.getPlainDescription(true));
		}

		@Override
		public void onBeginOfSpeech() {
			ToastUtils.show(getApplicationContext(), "开始说话");
		}

		@Override
		public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
		}

		@Override
		public void onVolumeChanged(int volume) {
		}
	};

	/**
	 * 识别监听器
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onError(SpeechError error) {
			Log.d(TAG, error.getErrorDescription());
			if (handleSpeechRecognizeInterface != null) {
				handleSpeechRecognizeInterface.speechRegcognizeError(error
						.getPlainDescription(true));
			}
			// The count is only ever incremented, so it totals errors over the service's whole
			// life, not consecutive ones; the eleventh error meets the condition.
			recognizeCount++;
			if (recognizeCount > 10) {
				// The flag is cleared before the farewell is spoken, so that speech's onCompleted
				// does not call speechSynthesizeEnd.
				isContinueRecognize = false;
				startSynthesize("主人，您已经很久没有召唤小宝了，小宝先告退了。");
				stopWakeup();
				stopRecognize();
			}
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			Log.i("date111", "start date: ");
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			Log.i("date111", "end date: ");
			Log.d(TAG, result.getResultString());
			// Every chunk goes through printResult so the map keeps growing, but the callback
			// receives the joined text only when isLast is true.
			String resultString = printResult(result);
			if (isLast) {
				if (handleSpeechRecognizeInterface != null) {
					handleSpeechRecognizeInterface
							.speechRegcognizSuccess(resultString);
				}
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			// On success, speechSynthesizeEnd fires only if a callback is set and
			// isContinueRecognize is still true. On error, the description is only shown as a
			// toast.
			if (error == null) {
				if (handleSpeechRecognizeInterface != null
						&& isContinueRecognize) {
					handleSpeechRecognizeInterface.speechSynthesizeEnd();
				} else if (isContinueRecognize) {
				}
			} else if (error != null) {
				ToastUtils.show(getApplicationContext(),
						error.getPlainDescription(true));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 解析语音识别结果
	 * 
	 * @param results
	 * @return 目前为止拼接的识别文本
	 */
	private String printResult(RecognizerResult results) {
		// The text comes from the shared iFly JSON parser, and the sn field is read separately
		// from the raw string.
		String text = IFlyJsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If parsing fails, sn stays null and the text is stored under a null key. A repeated sn
		// replaces the earlier text but keeps its original position.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		// Joins the texts in insertion order; for example, chunks with sn 1 "你好" and sn 2 "小宝"
		// give "你好小宝".
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		return resultBuffer.toString();
	}

	/**
	 * A LinkedHashMap keeps the chunks in arrival order, which printResult relies on when it joins
	 * them.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	/**
	 * Hands the service instance straight to a client bound in the same process.
	 */
	public class SpeechRecognitionBinder extends Binder {

		public SpeechAwakeAndRecognitionService getService() {
			return SpeechAwakeAndRecognitionService.this;
		}
	}

	public interface IHandleSpeechRecognizeInterface {
		/**
		 * 听写失败
		 */
		public void speechRegcognizeError(String text);

		/**
		 * 听写成功
		 */
		public void speechRegcognizSuccess(String text);

		/**
		 * 播放结束
		 */
		public void speechSynthesizeEnd();
	}
}

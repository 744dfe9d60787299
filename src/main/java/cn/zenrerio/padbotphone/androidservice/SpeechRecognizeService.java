/*
 * Recognizes spoken commands offline against a BNF grammar that is read from the app's assets. A
 * bind with a non-null intent runs init and then initBuildGrammar, which starts an asynchronous
 * grammar build in a folder on external storage. The grammar listener stores the returned id in
 * grammarID and notifies the callback. startRecognize applies setParam, which chooses local-only
 * or mixed local/cloud recognition by a flag and passes grammarID, and then starts listening.
 * Results are parsed as JSON or XML according to mResultType and delivered through the callback,
 * so recognition should begin only after buildGrammarSuccesss has fired.
 */
package cn.zenrerio.padbotphone.androidservice;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.zenrerio.padbotlib.util.IFlyFucUtil;
import cn.zenrerio.padbotlib.util.IFlyJsonParser;
import cn.zenrerio.padbotlib.util.IFlyXmlParser;
import cn.zenrerio.padbotphone.common.PadBotApplication;

import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.util.ResourceUtil;

/**
 * 基于本地BNF语法的语音识别
 * 
 */
public class SpeechRecognizeService extends Service {
	private static String TAG = SpeechRecognizeService.class.getSimpleName();
	// 语法、词典临时变量
	private String mLocalGrammar = null;
	// 语法构建路径
	private String grmPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/msc/test";
	// 返回结果格式，支持：xml,json
	private String mResultType = "json";

	/**
	 * Grammar type handed to buildGrammar in initBuildGrammar.
	 */
	private final String GRAMMAR_TYPE_BNF = "bnf";
	// 引擎类型
	private String mEngineType = "local";
	// 语音识别对象
	private SpeechRecognizer mAsr;
	// 缓存
	private SharedPreferences mSharedPreferences;
	// 本地语法文件
	private String mContent;
	// 函数调用返回值
	private int ret = 0;

	private IHandleSpeechRecognizeInterface handleSpeechRecognizeInterface;

	/**
	 * Defaults to local-only recognition; each startRecognize call overwrites it before setParam
	 * reads it.
	 */
	private boolean onlyExecuteCommandInBNF = true;

	public IHandleSpeechRecognizeInterface getHandleSpeechRecognizeInterface() {
		return handleSpeechRecognizeInterface;
	}

	public void setHandleSpeechRecognizeInterface(
			IHandleSpeechRecognizeInterface handleSpeechRecognizeInterface) {
		this.handleSpeechRecognizeInterface = handleSpeechRecognizeInterface;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		if (intent != null) {
			init();
			initBuildGrammar();
		}
		return new SpeechOffRecognitionBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		// Cancels any session in progress and then releases the recognizer; mAsr is set only in
		// init.
		mAsr.cancel();
		mAsr.destroy();
	}

	public class SpeechOffRecognitionBinder extends Binder {

		public SpeechRecognizeService getService() {
			return SpeechRecognizeService.this;
		}
	}

	public interface IHandleSpeechRecognizeInterface {
		/**
		 * 开始说话
		 */
		public void speechRegcognizeStart();

		/**
		 * 听写失败
		 */
		public void speechRegcognizeError(String text);

		/**
		 * 听写成功
		 */
		public void speechRegcognizSuccess(String text);

		/**
		 * 听写结束
		 */
		public void speechRegcognizeEnd();

		/**
		 * 构建语法成功
		 */
		public void buildGrammarSuccesss();

		/**
		 * 构建语法失败
		 */
		public void buildGrammarError(String text);
	}

	/**
	 * 开始识别
	 */
	public void startRecognize(boolean onlyExecuteCommandInBNF) {
		// The flag must be stored before setParam, which chooses the engine mode from this field.
		this.onlyExecuteCommandInBNF = onlyExecuteCommandInBNF;
		// 设置参数
		if (!setParam()) {
			showTip("请先构建语法。");
			return;
		}

		// A non-zero return means listening did not start; the code is passed on as its decimal
		// text through speechRegcognizeError.
		ret = mAsr.startListening(mRecognizerListener);
		if (ret != 0) {
			showTip("识别失败,错误码: " + ret);
			if (handleSpeechRecognizeInterface != null) {
				handleSpeechRecognizeInterface.speechRegcognizeError(String.valueOf(ret));
			}
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecognize() {
		mAsr.stopListening();
		showTip("停止识别");
	}

	/**
	 * 取消录音
	 */
	public void cancelRecognize() {
		mAsr.cancel();
		showTip("取消识别");
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 确保讯飞SDK已初始化
		if (SpeechUtility.getUtility() == null) {
			PadBotApplication appApplication = (PadBotApplication) getApplication();
			appApplication.initIFly();
		}

		// 关闭SDK日志
		Setting.setShowLog(false);

		// The result of initialization arrives later in mInitListener; a non-zero code there only
		// produces a tip.
		mAsr = SpeechRecognizer.createRecognizer(this, mInitListener);

		// The grammar text is read once per init, in UTF-8, from padbot.bnf; initBuildGrammar
		// copies it with new String, which needs this value to be non-null.
		mLocalGrammar = IFlyFucUtil.readFile(this, "padbot.bnf", "utf-8");

		mSharedPreferences = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);

		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	/**
	 * 构建本地BNF语法
	 */
	private void initBuildGrammar() {
		// Build settings: "params" is cleared, the engine is set from mEngineType ("local"), and
		// the build path and common resource path are the same ones setParam later uses for
		// recognition.
		mContent = new String(mLocalGrammar);
		mAsr.setParameter("params", null);
		mAsr.setParameter("text_encoding", "utf-8");
		mAsr.setParameter("engine_type", mEngineType);
		mAsr.setParameter("grm_build_path", grmPath);
		mAsr.setParameter("asr_wbest", "0");
		mAsr.setParameter("asr_nbest", "0");
		mAsr.setParameter("asr_res_path", getResourcePath());

		// The return value only shows whether the build began; the grammar id or error comes later
		// in grammarListener.
		ret = mAsr.buildGrammar(GRAMMAR_TYPE_BNF, mContent, grammarListener);
		if (ret != 0) {
			showTip("语法构建失败,错误码：" + ret);
		}
	}

	/**
	 * 参数设置
	 * 
	 * @return 参数是否设置成功
	 */
	public boolean setParam() {
		// 清空参数
		mAsr.setParameter("params", null);

		// Mixed mode runs local and cloud recognition in real time with local results preferred,
		// using 40 as the mixing threshold. Local mode changes only the engine type.
		if (!onlyExecuteCommandInBNF) {
			// 采用混合识别
			mAsr.setParameter("engine_type", "mixed");
			// 设置返回结果无标点
			mAsr.setParameter("asr_ptt", "0");
			mAsr.setParameter("mixed_type", "realtime");
			// 设置以本地为主，提升本地结果优先级
			mAsr.setParameter("local_prior", "1");
			mAsr.setParameter("mixed_threshold", "40");
		} else {
			// 采用本地识别
			mAsr.setParameter("engine_type",
					"local");
		}

		// 设置本地识别资源
		mAsr.setParameter("asr_res_path", getResourcePath());

		// 设置语法构建路径
		mAsr.setParameter("grm_build_path", grmPath);
		// mResultType also decides which parser onResult uses; vad_eos is set below to 200 ms of
		// trailing silence.
		mAsr.setParameter("result_type", mResultType);
		// grammarID comes from the build callback; until a build succeeds, it holds no built id.
		mAsr.setParameter("local_grammar", grammarID);

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音，范围{0~10000}
		mAsr.setParameter("vad_eos", "200");

		// 不保存音频
		mAsr.setParameter("asr_audio_path", null);
		mAsr.setParameter("asr_wbest", "0");
		mAsr.setParameter("asr_nbest", "0");
		return true;
	}

	/**
	 * Returns the asset path of the shared recognition resource asr/common.jet, which both grammar
	 * building and recognition use.
	 */
	private String getResourcePath() {
		StringBuffer tempBuffer = new StringBuffer();
		// 识别通用资源
		tempBuffer.append(ResourceUtil.generateResourcePath(this,
				ResourceUtil.RESOURCE_TYPE.assets, "asr/common.jet"));
		return tempBuffer.toString();
	}

	private String grammarID = "";

	/**
	 * 构建语法监听器。
	 */
	private GrammarListener grammarListener = new GrammarListener() {
		@Override
		public void onBuildFinish(String grammarId, SpeechError error) {
			if (error == null) {
				showTip("语法构建成功：" + grammarId);
				// The id is stored before the callback is notified, so a callback that starts
				// recognition immediately already sees it.
				grammarID = grammarId;
				if (handleSpeechRecognizeInterface != null) {
					handleSpeechRecognizeInterface.buildGrammarSuccesss();
				}
			} else {
				showTip("语法构建失败,错误码：" + error.getErrorCode());
				if (handleSpeechRecognizeInterface != null) {
					handleSpeechRecognizeInterface.buildGrammarError(error
							.getErrorDescription());
				}
			}
		}
	};
	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	/**
	 * 听写监听器。
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			showTip("开始说话");
			Log.d("SpeechService", "onBeginOfSpeech");
			if (handleSpeechRecognizeInterface != null) {
				handleSpeechRecognizeInterface.speechRegcognizeStart();
			}
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			showTip("结束说话");
			Log.d("SpeechService", "onEndOfSpeech");
			if (handleSpeechRecognizeInterface != null) {
				handleSpeechRecognizeInterface.speechRegcognizeEnd();
			}
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// A null or empty result is still reported as a success, carrying an empty string.
			if (null != results && !TextUtils.isEmpty(results.getResultString())) {
				Log.d(TAG, "recognizer result：" + results.getResultString());
				String text = "";
				if (mResultType.equals("json")) {
					// The parser receives the current engine_type so it can read local or mixed
					// output, and the first element of the returned array is used.
					text = IFlyJsonParser.parseGrammarResult(
							results.getResultString(),
							mAsr.getParameter("engine_type"))[0];
				} else if (mResultType.equals("xml")) {
					text = IFlyXmlParser.parseNluResult(results.getResultString());
				}
				if (handleSpeechRecognizeInterface != null) {
					Log.d(TAG, "result：" + text);
					handleSpeechRecognizeInterface.speechRegcognizSuccess(text);
				}
			} else {
				Log.d(TAG, "recognizer result : null");
				if (handleSpeechRecognizeInterface != null) {
					handleSpeechRecognizeInterface.speechRegcognizSuccess("");
				}
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onError(SpeechError error) {
			// Errors are logged by code and passed on by description; this listener does not
			// retry.
			Log.d("SpeechService", "onError:" + error.getErrorCode());
			if (handleSpeechRecognizeInterface != null) {
				handleSpeechRecognizeInterface.speechRegcognizeError(error
						.getErrorDescription());
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * The body is empty, so every showTip call in this class has no visible effect, and callers
	 * learn of outcomes only through the callback.
	 */
	private void showTip(String str) {
		// 提示信息暂不显示
	}

	private Toast mToast;
}

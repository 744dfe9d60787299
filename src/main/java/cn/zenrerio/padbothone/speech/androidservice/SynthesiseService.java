/*
 * A bound service that reads text aloud with a single speech synthesizer, created in onCreate and
 * released in onDestroy. A client binds, gets the instance through
 * SynthesiseServiceBinder.getService, registers an ISynthesiseServiceInterface if it wants
 * updates, and calls startSynthesise. The shared listener then reports when speech starts and when
 * it finishes to that receiver. Every call resets the synthesizer parameters and chooses either
 * the Chinese or the English voice.
 */
package cn.zenrerio.padbothone.speech.androidservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 语音合成服务: 把文字读出来, 开始和结束时通知绑定者
 */
public class SynthesiseService extends Service {

	private static final String TAG = "SynthesiseService";

	/** 中文发音人 */
	private static final String VOICE_NAME_CHINESE = "xiaoyan";
	/** 英文发音人 */
	private static final String VOICE_NAME_ENGLISH = "catherine";

	/**
	 * The binder hands back this service object directly, so it works only for clients in the same
	 * process.
	 */
	private final IBinder binder = new SynthesiseServiceBinder();
	private SpeechSynthesizer mSpeechSynthesizer;
	/**
	 * Only one receiver is held at a time. Setting a new one replaces the old one, and setting
	 * null stops the callbacks.
	 */
	private ISynthesiseServiceInterface synthesiseServiceInterface;

	public class SynthesiseServiceBinder extends Binder {
		public SynthesiseService getService() {
			return SynthesiseService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here so it already exists when a bound client first calls startSynthesise.
		mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(this, null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Stops any speech in progress before releasing the synthesizer.
		mSpeechSynthesizer.stopSpeaking();
		mSpeechSynthesizer.destroy();
		super.onDestroy();
	}

	public void setSynthesiseServiceInterface(ISynthesiseServiceInterface synthesiseServiceInterface) {
		this.synthesiseServiceInterface = synthesiseServiceInterface;
	}

	/**
	 * 用中文发音人读出文字
	 */
	public void startSynthesise(String text) {
		// Convenience overload that always uses the Chinese voice.
		startSynthesise(text, true);
	}

	/**
	 * 读出文字
	 *
	 * @param isChinese true 用中文发音人, false 用英文发音人
	 */
	public void startSynthesise(String text, boolean isChinese) {
		// The parameters are cleared and set again on every call, so the voice chosen by one call
		// does not carry over to the next.
		mSpeechSynthesizer.setParameter("params", null);
		mSpeechSynthesizer.setParameter("engine_type", "cloud");
		mSpeechSynthesizer.setParameter("voice_name", isChinese ? VOICE_NAME_CHINESE : VOICE_NAME_ENGLISH);
		mSpeechSynthesizer.setParameter("speed", "50");
		mSpeechSynthesizer.setParameter("pitch", "50");
		mSpeechSynthesizer.setParameter("volume", "50");
		// Every utterance uses the same mTtsListener, so the registered receiver hears about each
		// one.
		mSpeechSynthesizer.startSpeaking(text, mTtsListener);
	}

	public void stopSpeaking() {
		mSpeechSynthesizer.stopSpeaking();
	}

	private final SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			// A receiver may not be registered, so this checks for null before calling it.
			if (synthesiseServiceInterface != null) {
				synthesiseServiceInterface.speechSpeakStart();
			}
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			// Errors are only logged. speechSpeakEnd is still sent after a failure, so the
			// receiver is told that speech finished in both cases.
			if (error != null) {
				Log.e(TAG, "synthesise error: " + error.getErrorCode());
			}
			if (synthesiseServiceInterface != null) {
				synthesiseServiceInterface.speechSpeakEnd();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 合成语音开始、结束的接收者
	 */
	public interface ISynthesiseServiceInterface {
		/**
		 * Called when audio output starts.
		 */
		void speechSpeakStart();

		/**
		 * Called when speech finishes, whether or not it succeeded.
		 */
		void speechSpeakEnd();
	}
}

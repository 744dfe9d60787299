/*
 * A single process-wide object that reads navigation prompts aloud. startSpeaking creates a cloud
 * speech synthesizer on its first call, applies the voice and speed parameters, and registers the
 * controller as a listener on the navigation singleton. From then on, each onGetNavigationText
 * hands its prompt to playText, which starts speech on that synthesizer. Synthesis failures are
 * only logged, and the other navigation callbacks are empty.
 */
package cn.zenrerio.padbothone.speech;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 导航语音播报：把导航给出的提示文字合成语音播出
 */
public class TTSController implements AMapNaviListener {

	private static final String TAG = "TTSController";

	/**
	 * Created by the first getInstance call and shared afterwards; the context passed to later
	 * calls is ignored.
	 */
	private static TTSController instance;

	private final Context context;
	private SpeechSynthesizer speechSynthesizer;

	private TTSController(Context context) {
		// The application context is kept instead of the caller's, so this long-lived object does
		// not hold an activity in memory.
		this.context = context.getApplicationContext();
	}

	/**
	 * synchronized so that two threads making the first call at the same time cannot create two
	 * instances.
	 */
	public static synchronized TTSController getInstance(Context context) {
		if (instance == null) {
			instance = new TTSController(context);
		}
		return instance;
	}

	/**
	 * 开始播报导航提示
	 */
	public void startSpeaking() {
		// The synthesizer is created only once. Later calls to startSpeaking reapply the
		// parameters and register again, but reuse the same synthesizer.
		if (speechSynthesizer == null) {
			speechSynthesizer = SpeechSynthesizer.createSynthesizer(context, null);
		}
		// Clears previously set parameters before the individual values below are set.
		speechSynthesizer.setParameter("params", null);
		speechSynthesizer.setParameter("engine_type", "cloud");
		speechSynthesizer.setParameter("voice_name", "xiaoyan");
		speechSynthesizer.setParameter("speed", "50");
		speechSynthesizer.setParameter("pitch", "50");
		speechSynthesizer.setParameter("volume", "50");
		// Registration happens here rather than in the constructor, so prompts are spoken only
		// once startSpeaking has run.
		AMapNavi.getInstance(context).setAMapNaviListener(this);
	}

	private void playText(String text) {
		// The text is dropped if startSpeaking has never run (the synthesizer is still null) or if
		// the text is null or empty.
		if (speechSynthesizer != null && text != null && text.length() > 0) {
			speechSynthesizer.startSpeaking(text, synthesizerListener);
		}
	}

	/**
	 * Only onCompleted does anything: it logs the error description when speaking fails.
	 */
	private SynthesizerListener synthesizerListener = new SynthesizerListener() {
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
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error != null) {
				Log.d(TAG, "speak failed: " + error.getErrorDescription());
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	@Override
	public void onGetNavigationText(int type, String text) {
		// The prompt type is ignored; any prompt with text is spoken.
		playText(text);
	}

	/**
	 * The navigation callbacks from here on are empty; this class only reacts to prompt text.
	 */
	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
	}
}

/*
 * Base activity for Agora calls. On create it registers a receiver for wired and Bluetooth headset
 * changes, enables local video and reads the wired headset state from sysfs into isHeadsetOn. On
 * destroy it unregisters that receiver, restores normal audio and unmutes the microphone, and
 * removes callStateListener if one is set. Call actions are message codes sent to a handler bound
 * to a HandlerThread started in the constructor, so RTC joins and teardown run off the UI thread.
 * setVideoConfiguration and setupVideo set the encoder settings and bind the local and remote
 * render surfaces.
 */
package cn.zenrerio.padbotphone.calling.agora;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

import cn.zenrerio.padbotlib.service.call.agora.IEventListener;
import cn.zenrerio.padbotlib.service.call.agora.RtcCallManager;
import cn.zenrerio.padbotlib.util.LogUtil;
import cn.zenrerio.padbotphone.calling.easevideo.HeadSetReceiver;
import cn.zenrerio.padbotphone.common.PHActivity;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

@SuppressLint("Registered")
public class PHBaseCallActivity extends PHActivity implements HeadSetReceiver.ISpeakerInterface {

	public static final String TAG = "RtcTAG";
	protected String easemobOtherUsername;
	/**
	 * Codes 0 to 6 match the case labels PHBaseCallActivityHandler switches on, so a change here
	 * must be made there too.
	 */
	protected final int MSG_CALL_MAKE_VIDEO = 0;
	protected final int MSG_CALL_MAKE_VOICE = 1;
	protected final int MSG_CALL_ANSWER = 2;
	protected final int MSG_CALL_REJECT = 3;
	protected final int MSG_CALL_END = 4;
	protected final int MSG_CALL_RELEASE_HANDLER = 5;
	protected final int MSG_CALL_SWITCH_CAMERA = 6;

	protected final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	protected final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	protected AudioManager audioManager;
	private HeadSetReceiver mReceiver;

	enum CallingState {
		CANCELLED, NORMAL, REFUSED, BEREFUSED, UNANSWERED, OFFLINE, NO_RESPONSE, BUSY, VERSION_NOT_SAME
	}

	protected CallingState callingState = CallingState.CANCELLED;
	protected boolean isAccepted = false;
	protected int callType = 0;
	protected boolean isHeadsetOn = false;

	protected boolean isInComingCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		mReceiver = new HeadSetReceiver();
		mReceiver.setSpeakerInterface(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		registerReceiver(mReceiver, intentFilter);

		RtcCallManager.getInstance().rtcEngine().enableLocalVideo(true);

		// Read the wired headset state from sysfs
		int state = 0;
		try {
			// The file holds a number, and a value above 0 counts as a plugged-in wired headset;
			// if the file is missing, state stays 0 and no headset is assumed.
			FileReader localFileReader = new FileReader("/sys/class/switch/h2w/state");
			char[] arrayOfChar = new char[1024];
			int i = 0;
			try {
				int k = localFileReader.read(arrayOfChar, 0, 1024);
				i = k;
			} catch (IOException localIOException) {
			} finally {
				try {
					localFileReader.close();
				} catch (IOException localCloseException) {
				}
			}
			// Only the i characters actually read are used, and trim drops the trailing newline so
			// the number parses.
			String str = new String(arrayOfChar, 0, i).trim();
			state = Integer.valueOf(str).intValue();
		} catch (FileNotFoundException localFileNotFoundException) {
		}

		if (state > 0) {
			isHeadsetOn = true;
		} else {
			isHeadsetOn = false;
		}
	}

	@Override
	protected void onDestroy() {

		try {
			if (mReceiver != null)
				unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		// Resets the device to the default audio mode and unmutes it, so the call's communication
		// mode does not outlive the activity.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
		if (callStateListener != null)
			RtcCallManager.getInstance().removeEventListener(callStateListener);
		releaseHandler();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		LogUtil.d(TAG, "onBackPressed");
		finish();
		super.onBackPressed();
	}

	protected void setVideoConfiguration() {
		VideoEncoderConfiguration videoEncoderConfiguration = new VideoEncoderConfiguration(
				RtcCallManager.getInstance().rtcConfig().getDimension(),
				RtcCallManager.getInstance().rtcConfig().getFrameRate(),
				0,
				RtcCallManager.getInstance().rtcConfig().getOrientation());
		// The 0 bitrate given to the constructor is replaced here by 500, with 100 as the lowest
		// value the encoder may drop to.
		videoEncoderConfiguration.bitrate = 500;
		videoEncoderConfiguration.minBitrate = 100;
		RtcCallManager.getInstance().rtcEngine().setVideoEncoderConfiguration(videoEncoderConfiguration);
	}

	protected void setupVideo(SurfaceView localView , SurfaceView remoteVideo) {
		// Local preview crops to fill its view, with uid 0 for the local user; remote video is
		// fitted into its view for the uid RtcGlobal holds, so that uid must already be set when
		// this is called.
		RtcCallManager.getInstance().rtcEngine().setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
		RtcCallManager.getInstance().rtcEngine().setupRemoteVideo(new VideoCanvas(remoteVideo, VideoCanvas.RENDER_MODE_FIT, RtcCallManager.getInstance().global().getRemoteUid()));
	}

	@Override
	public void openSpeakerOn() {
		try {
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
			}
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void closeSpeakerOn() {
		try {
			if (audioManager != null) {
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
				}
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected IEventListener callStateListener;


	protected Handler handler;

	/**
	 * Only queues MSG_CALL_END, so the timed hang-up's teardown runs on the call thread like any
	 * other end.
	 */
	Runnable timeoutHangup = new Runnable() {

		@Override
		public void run() {
			LogUtil.d(TAG, "MSG_CALL_END from TimeOut");
			handler.sendEmptyMessage(MSG_CALL_END);
		}
	};
	/**
	 * The handler posts this again 2 s later when joining on answer throws, giving a retry loop
	 * until the join succeeds or the runnable is removed.
	 */
	Runnable answerRunnable = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(MSG_CALL_ANSWER);
		}
	};

	HandlerThread callHandlerThread;

	/**
	 * The thread and handler are created in the constructor, before onCreate, so messages can be
	 * sent as soon as the activity exists; MSG_CALL_RELEASE_HANDLER is what quits this thread.
	 */
	public PHBaseCallActivity() {
		callHandlerThread = new HandlerThread("callHandlerThread");
		callHandlerThread.start();
		// 直接绑定在handler thread上
		handler = new PHBaseCallActivityHandler(this, callHandlerThread.getLooper());
	}

	void releaseHandler() {
	}
}

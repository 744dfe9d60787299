/*
 * Base activity for a video call on the EMClient call manager. The constructor starts a
 * HandlerThread with a CallHandler bound to its looper, so make, answer, end and switch-camera
 * requests sent as MSG_ codes run off the UI thread. onCreate registers a HeadSetReceiver that
 * routes headset events to openSpeakerOn and closeSpeakerOn, and reads the initial wired-headset
 * state. onDestroy unregisters the receiver, restores audio mode and microphone, removes the call
 * state listener and sends the release message.
 */
package cn.zenrerio.padbotphone.calling.easevideo;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.zenrerio.padbotlib.util.LogUtil;
import cn.zenrerio.padbotphone.common.PHActivity;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * EaseMob twin of calling.agora.PHBaseCallActivity: places, answers, ends the video call on
 * EMClient's call manager from a handler thread; speaker follows the headset.
 */
@SuppressLint("Registered")
public class PHBaseCallActivity extends PHActivity implements HeadSetReceiver.ISpeakerInterface {

	public static final String TAG = "EMCallManager";
	protected String easemobOtherUsername;
	/**
	 * Message codes handled by CallHandler on the call thread.
	 */
	protected final int MSG_CALL_MAKE_VIDEO = 0;
	protected final int MSG_CALL_ANSWER = 2;
	protected final int MSG_CALL_END = 4;
	protected final int MSG_CALL_RELEASE_HANDLER = 5;
	protected final int MSG_CALL_SWITCH_CAMERA = 6;

	protected AudioManager audioManager;
	private HeadSetReceiver mReceiver;

	enum CallingState {
		CANCELLED, NORMAL, REFUSED, BEREFUSED, UNANSWERED, OFFLINE, NO_RESPONSE, BUSY, VERSION_NOT_SAME
	}

	/**
	 * Call outcome; this class only sets the starting value.
	 */
	protected CallingState callingState = CallingState.CANCELLED;
	protected boolean isAccepted = false;
	protected boolean isHeadsetOn = false;

	/**
	 * Gates MSG_CALL_ANSWER: answering is attempted only for an incoming call.
	 */
	protected boolean isInComingCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used by the speaker switches and reset to normal mode in onDestroy.
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		mReceiver = new HeadSetReceiver();
		mReceiver.setSpeakerInterface(this);
		IntentFilter intentFilter = new IntentFilter();
		// This literal equals Intent.ACTION_HEADSET_PLUG, the action HeadSetReceiver matches.
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		registerReceiver(mReceiver, intentFilter);

		// Read the wired headset state from sysfs
		int state = 0;
		try {
			// Reads up to 1024 characters, trims them and parses an int, and a value above 0
			// counts as plugged in. A missing file or non-numeric text leaves state at 0. A read
			// returning -1 is clamped to 0, giving an empty string that fails parsing and also
			// leaves 0.
			FileReader localFileReader = new FileReader("/sys/class/switch/h2w/state");
			char[] arrayOfChar = new char[1024];
			int i = 0;
			try {
				i = localFileReader.read(arrayOfChar, 0, 1024);
				localFileReader.close();
			} catch (IOException localIOException) {
			}
			String str = new String(arrayOfChar, 0, Math.max(i, 0)).trim();
			state = Integer.valueOf(str).intValue();
		} catch (FileNotFoundException localFileNotFoundException) {
		} catch (NumberFormatException e) {
		}

		isHeadsetOn = state > 0;
	}

	@Override
	protected void onDestroy() {

		// unregisterReceiver throws when the receiver is not registered, so failures are
		// swallowed, and nulling the field keeps a repeat call from trying again.
		try {
			if (mReceiver != null)
				unregisterReceiver(mReceiver);
			mReceiver = null;
		} catch (Exception e) {
		}

		// Puts audio back to normal mode and unmutes the microphone for the rest of the app.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
		if (callStateListener != null)
			EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
		// Sent before super.onDestroy; the call thread ends the call and quits on its own.
		releaseHandler();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		LogUtil.d(TAG, "onBackPressed");
		finish();
		super.onBackPressed();
	}

	@Override
	public void openSpeakerOn() {
		// Both speaker switches also set communication mode, whichever state the speaker was in.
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

	/**
	 * Removed in onDestroy when it has been assigned.
	 */
	protected EMCallStateChangeListener callStateListener;

	protected Handler handler;

	/**
	 * Requests MSG_CALL_END on the call thread; the release message removes it if it is still
	 * pending.
	 */
	Runnable timeoutHangup = new Runnable() {

		@Override
		public void run() {
			LogUtil.d(TAG, "MSG_CALL_END from TimeOut");
			handler.sendEmptyMessage(MSG_CALL_END);
		}
	};
	/**
	 * Re-sends MSG_CALL_ANSWER; used to retry answering 2 seconds after a failure.
	 */
	Runnable answerRunnable = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(MSG_CALL_ANSWER);
		}
	};

	HandlerThread callHandlerThread;

	/**
	 * The thread starts at construction, so handler exists before onCreate; each activity instance
	 * owns one call thread.
	 */
	public PHBaseCallActivity() {
		callHandlerThread = new HandlerThread("callHandlerThread");
		callHandlerThread.start();
		// 直接绑定在handler thread上
		handler = new CallHandler(callHandlerThread.getLooper());
	}

	/**
	 * Skipped once the thread has exited, so a later call sends nothing.
	 */
	void releaseHandler() {
		if (callHandlerThread.isAlive()) {
			handler.sendEmptyMessage(MSG_CALL_RELEASE_HANDLER);
		}
	}

	private class CallHandler extends Handler {

		CallHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// handleMessage runs on the call thread, so a failed makeVideoCall finishes the
				// activity through runOnUiThread.
				case MSG_CALL_MAKE_VIDEO: {
					try {
						LogUtil.d(TAG, "makeVideoCall " + easemobOtherUsername);
						EMClient.getInstance().callManager().makeVideoCall(easemobOtherUsername);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					}
					break;
				}
				// While answerCall throws, it is retried every 2 seconds until it succeeds or the
				// release message removes the retry.
				case MSG_CALL_ANSWER: {
					LogUtil.d(TAG, "MSG_CALL_ANSWER");
					if (isInComingCall) {
						try {
							EMClient.getInstance().callManager().answerCall();
						} catch (Exception e) {
							e.printStackTrace();
							handler.postDelayed(answerRunnable, 2000);
						}
					} else {
						Log.e(TAG, "answer call isInComingCall:" + isInComingCall);
					}
					break;
				}
				// On failure, pending answers are dropped and the activity finishes; on success
				// nothing more happens here.
				case MSG_CALL_END: {
					LogUtil.d(TAG, "MSG_CALL_END");
					try {
						EMClient.getInstance().callManager().endCall();
					} catch (Exception e) {
						handler.removeMessages(MSG_CALL_ANSWER);
						finish();
					}
					break;
				}
				// Ends the call ignoring errors, removes every pending runnable and message this
				// class posts, then quits the looper, so messages sent afterwards are not handled.
				case MSG_CALL_RELEASE_HANDLER: {
					Log.e(TAG, "MSG_CALL_RELEASE_HANDLER");
					try {
						EMClient.getInstance().callManager().endCall();
					} catch (Exception e) {
					}
					handler.removeCallbacks(answerRunnable);
					handler.removeCallbacks(timeoutHangup);
					handler.removeMessages(MSG_CALL_MAKE_VIDEO);
					handler.removeMessages(MSG_CALL_ANSWER);
					handler.removeMessages(MSG_CALL_END);
					callHandlerThread.quit();
					break;
				}
				case MSG_CALL_SWITCH_CAMERA: {
					Log.e(TAG, "MSG_CALL_SWITCH_CAMERA");
					EMClient.getInstance().callManager().switchCamera();
					break;
				}
			}
		}
	}
}

/*
 * Plays a looping background sound for as long as the service runs. Each start intent releases the
 * current MediaPlayer and creates a new one from one of two raw resources, chosen by the boolean
 * extra "isSendCalling". onDestroy releases whichever player is current.
 */
package cn.zenrerio.padbotlib.androidservice;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import cn.zenrerio.padbotlib.R;

public class MediaSoundService extends Service {

	private MediaPlayer mp;

	@Override
	public void onCreate() {
		super.onCreate();
		// Gives the release calls in onStartCommand and onDestroy a player to release even before
		// any sound has started.
		mp= new MediaPlayer();
	}
	
	@Override
	public void onDestroy() {
		mp.release();
		
		stopSelf();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips all playback changes, so whatever sound is already looping keeps
		// playing.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// Stops and frees the previous sound first, so a second start replaces it instead of
		// playing both.
		mp.release();
		boolean isSend = intent.getBooleanExtra("isSendCalling", false);
		if (isSend) {
			Log.e("SoundService", "ISSend is true");
			mp = MediaPlayer.create(this, R.raw.calling_send_bg);
		} else {
			Log.e("SoundService", "ISSend is false");
			mp = MediaPlayer.create(this, R.raw.calling_receive_bg);
		}

		Log.e("SoundService", "playing is true");
		mp.setLooping(true);
		mp.start();

		return super.onStartCommand(intent, flags, startId);
	}

	

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so the service is only controlled through start and stop intents.
		return null;
	}

	
}

/*
 * Plays short mp4 face animations from the app assets onto a SurfaceView through a single shared
 * MediaPlayer. init must run first: it wires a surface callback and a Timer. The player exists
 * only while the surface is alive, so play quietly does nothing without a live surface. doAction
 * maps an action code to a clip and a looping mode. startDefaultExpression schedules a repeating
 * timer task that posts to the handler, and the handler plays the blink clip whenever nothing else
 * is playing.
 */
package cn.zenrerio.padbotphone.robot.action;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.zenrerio.padbotlib.util.StringUtils;

import java.io.FileDescriptor;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class RobotExpressionAction {
	private static final String TAG = RobotExpressionAction.class.getSimpleName();
	
	private static final String EXPRESSION_FILE_NAME_SPEAK = "robot_anim_speak_slow_1s.mp4";
	private static final String EXPRESSION_FILE_NAME_SLEEP = "robot_anim_sleep.mp4";
	private static final String EXPRESSION_FILE_NAME_BLINK = "robot_anim_blink.mp4";
	private static final String EXPRESSION_FILE_NAME_LAUGH = "robot_anim_laugh.mp4";
	private static final String EXPRESSION_FILE_NAME_GRIEVANCE = "robot_anim_grievance.mp4";
	
	/**
	 * Message code that the timer task posts and the handler checks for.
	 */
	private static final int MESSAGE_WHAT_DEFAULT_EXP = 10;
	
	private static RobotExpressionAction instance = new RobotExpressionAction();
	
	/**
	 * Period in milliseconds of the default-expression tick; each tick blinks only if the player
	 * is idle.
	 */
	private static final int DEFAULT_EXPRESS_REPEAT_INTERVAL = 8000;
	
	private AssetManager assetManager;
	
	private MediaPlayer mediaPlayer;
	private Timer timer;
	private TimerTask defaultExpTimerTask;
	
	private SurfaceView surfaceView;
	
	private SurfaceCallback surfaceCallback;
	
	/**
	 * Clip most recently passed to play; asking for the same clip while it is playing only seeks
	 * instead of reloading.
	 */
	private String lastFileName;
	
	/**
	 * Read by the completion listener at the moment a clip ends, so the callback from the most
	 * recent play call is the one notified; stopAction clears it.
	 */
	private RobotActionCallback lastRobotActionCallback;
	
	private Context context;
	
	/**
	 * When true, a blink starts as soon as a new surface and player are created.
	 */
	private boolean isPlayBlinkDefault;
	
	/**
	 * Timer tasks run on the Timer's own thread and post here, so blink runs on the handler's
	 * thread; a tick that finds a clip still playing is skipped.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (MESSAGE_WHAT_DEFAULT_EXP == msg.what) {
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					Log.d(TAG, "2-----handler blink");
					blink(null);
				} else {
					Log.d(TAG, "2-----正在播放");
				}
			}
		}
	};
	
	private RobotExpressionAction() {
		
	}
	
	public static RobotExpressionAction getInstance() {
		return instance;
	}
	
	public void init(Context context, SurfaceView surfaceView) {
		init(context, surfaceView, 0, 0);
	}
	
	public void init(Context context, SurfaceView surfaceView, int width, int height) {
		init(context, surfaceView, width, height, false);
	}
	
	/**
	 * The flag is stored even when a null context or view makes init return early. Any previous
	 * Timer is cancelled and replaced, and the pending task is dropped with it. A zero width or
	 * height falls back to 400x400; for example, init(ctx, view, 0, 720) gives a 400x400 buffer.
	 */
	public void init(Context context, SurfaceView surfaceView, int width, int height, boolean isPlayBlinkDefault) {
		this.isPlayBlinkDefault = isPlayBlinkDefault;
		if (context == null || surfaceView == null) {
			return;
		}
		
		if (timer != null) {
			timer.cancel();
		}
		defaultExpTimerTask = null;
		timer = new Timer();
		
		this.context = context.getApplicationContext();
		// Detaching from the old view stops its surface events from recreating or releasing the
		// shared player.
		if (this.surfaceView != null && surfaceCallback != null) {
			this.surfaceView.getHolder().removeCallback(surfaceCallback);
		}
		this.surfaceView = surfaceView;
		if (width != 0 && height != 0) {
			this.surfaceView.getHolder().setFixedSize(width, height);// 设置Surface分辨率
		} else {
			this.surfaceView.getHolder().setFixedSize(400, 400);// 设置Surface分辨率
		}
		
		this.surfaceView.getHolder().setKeepScreenOn(true);// 屏幕常亮

		surfaceCallback = new SurfaceCallback();
		this.surfaceView.getHolder().addCallback(surfaceCallback);// 为SurfaceView的句柄添加一个回调函数
		
	}
	
	/**
	 * Surface创建时重新创建MediaPlayer并绑定到该Surface上显示
	 */
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		/**
		 * Any earlier player is stopped and released before a new one is bound to this holder, so
		 * only one player exists at a time.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			if(mediaPlayer!=null){
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(holder);
			// Returning false lets the framework go on to call the completion listener after an
			// error.
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer m, int what, int extra) {
					return false;
				}
			});
			if (isPlayBlinkDefault) {
				blink(null);
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		/**
		 * Nulling the player makes later play calls and handler ticks no-ops until a new surface
		 * is created.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	/**
	 * 
	 * 方法名：startDefaultExpression<br>
	 * 实现功能：播放默认状态表情动画<br>
	 * 操作流程：<br>
	 * 备 注：
	 */
	public void startDefaultExpression() {
		Log.d(TAG, "startDefaultExpression");
		startDefaultExpression(0);
	}
	
	/**
	 * 
	 * 方法名：doAction<br>
	 * 实现功能：执行机器人动作<br>
	 * 操作流程：<br>
	 * 备 注：
	 */
	public void doAction(RobotActionParameter parameter) {
		Log.d(TAG, "----doAction");
		if (parameter == null) {
			return;
		}
		int actionCode = parameter.getActionCode();
		// Each handled code maps to one clip; any other code, such as cry or angry, does nothing
		// and its callback is never called.
		if (actionCode == RobotActionParameter.ACTION_CODE_SPEAK) {
			speak(parameter);
		} else if (actionCode == RobotActionParameter.ACTION_CODE_LAUGH) {
			laugh(parameter);
		} else if(actionCode == RobotActionParameter.ACTION_CODE_SLEEP) {
			sleep(parameter);
		} else if(actionCode == RobotActionParameter.ACTION_CODE_GRIEVANCE) {
			grievance(parameter);
		}
	}
	
	/**
	 * 
	 * 方法名：stopAction<br>
	 * 实现功能： 停止动作<br>
	 * 操作流程：<br>
	 * 备 注：
	 */
	public void stopAction(final RobotActionCallback callback) {
		Log.d(TAG, "-----stopAction");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		
      // Cancelling the task also ends the default blinking, and nulling it lets the next
      // startDefaultExpression schedule a fresh task on the same Timer.
      if (defaultExpTimerTask != null) {
			defaultExpTimerTask.cancel();
			defaultExpTimerTask = null;
		}
		lastRobotActionCallback = null;
	}
	
	/**
	 * 
	 * 方法名：stopActionToDefault<br>
	 * 实现功能: 停止当前动作回到默认表情动画<br>
	 * 操作流程：<br>
	 * 备 注：
	 */
	public void stopActionToDefault() {
		Log.d(TAG, "-----stopActionToDefault");

		// If the default task is still scheduled, startDefaultExpression blinks at once; otherwise
		// it schedules a new task whose first tick comes without delay.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		
		startDefaultExpression();
	}
	
	/**
	 * 
	 * 方法名：speak<br>
	 * 实现功能：说话<br>
	 * 操作流程：<br>
	 * 备 注：
	 */
	private void speak(RobotActionParameter parameter) {
		Log.d(TAG, "-----speak");
		if (parameter == null) {
			// Speak loops, so its clip repeats until another clip or a stop replaces it.
			play(RobotExpressionAction.EXPRESSION_FILE_NAME_SPEAK, 0, true, null);
		} else {
			play(RobotExpressionAction.EXPRESSION_FILE_NAME_SPEAK, 0, true, parameter.getCallback());
		}
	}
	
	/**
	 * 
	 * 方法名：blink<br>
	 * 实现功能：眨眼睛<br>
	 * 操作流程：<br>
	 * 备 注：
	 */
	private void blink(RobotActionParameter parameter) {
		Log.d(TAG, "-----blink");
		if (parameter == null) {
			// The handler and the surface setup both call this with null, so those blinks carry no
			// callback.
			play(RobotExpressionAction.EXPRESSION_FILE_NAME_BLINK, 0, false, null);
		} else {
			play(RobotExpressionAction.EXPRESSION_FILE_NAME_BLINK, 0, false, parameter.getCallback());
		}
	}
	
	/**
	 * 
	 * 方法名：laugh<br>
	 * 实现功能：大声笑<br>
	 * 操作流程：<br>
	 * 备 注：
	 */
	private void laugh(RobotActionParameter parameter) {
		Log.d(TAG, "-----laugh");
		if (parameter == null) {
			play(RobotExpressionAction.EXPRESSION_FILE_NAME_LAUGH, 0, false, null);
		} else {
			play(RobotExpressionAction.EXPRESSION_FILE_NAME_LAUGH, 0, false, parameter.getCallback());
		}
	}
	
	/**
	 * 
	 * 方法名：grievance<br>
	 * 实现功能：伸委屈<br>
	 * 操作流程：<br>
	 * 备 注：
	 */
	private void grievance(RobotActionParameter parameter) {
		Log.d(TAG, "-----grievance");
		if (parameter == null) {
			play(RobotExpressionAction.EXPRESSION_FILE_NAME_GRIEVANCE, 0, false, null);
		} else {
			play(RobotExpressionAction.EXPRESSION_FILE_NAME_GRIEVANCE, 0, false, parameter.getCallback());
		}
	}
	
	/**
	 * 
	 * 方法名：sleep<br>
	 * 实现功能：睡着呼吸<br>
	 * 操作流程：<br>
	 * 备 注：
	 */
	private void sleep(RobotActionParameter parameter) {
		Log.d(TAG, "-----sleep");
		if (parameter == null) {
			play(RobotExpressionAction.EXPRESSION_FILE_NAME_SLEEP, 0, true, null);
		} else {
			play(RobotExpressionAction.EXPRESSION_FILE_NAME_SLEEP, 0, true, parameter.getCallback());
		}
	}
	
	/**
	 * 
	 * 方法名：startDefaultExpression<br>
	 * 实现功能：启动默认表情动画<br>
	 * 操作流程：<br>
	 * 备 注：
	 */
	private void startDefaultExpression(int delayUnitTime) {
		Log.d(TAG, "-----startDefaultExpression");
		// With a task already scheduled, this blinks immediately; otherwise it schedules one after
		// delayUnitTime ms and then every 8000 ms, so a delay of 0 gives ticks at 0, 8000 and
		// 16000 ms.
		if (defaultExpTimerTask == null) {
			defaultExpTimerTask = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(MESSAGE_WHAT_DEFAULT_EXP);
				}
			};
			
			timer.schedule(defaultExpTimerTask, delayUnitTime, DEFAULT_EXPRESS_REPEAT_INTERVAL);
		} else {
			blink(null);
		}
	}
	
	/**
	 * 播放表情动画
	 * @param file 要播放的视频名
	 * @param position 开始位置
	 * @param looping 是否循环播放
	 */
	private void play(String file, int position, boolean looping, RobotActionCallback callback) {
		if (StringUtils.isEmpty(file)) {
			return;
		}
		if (mediaPlayer == null) {
			return;
		}
		
		try {
			// The same clip is still playing, so it jumps back to position and takes the new
			// callback without reloading; calling speak twice restarts the speak clip from 0.
			if (file.equals(lastFileName) && mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(position);  
				lastRobotActionCallback = callback;
			} else {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				// reset returns the player to the idle state that setDataSource needs, whatever
				// state it was in before.
				mediaPlayer.reset();// 把各项参数恢复到初始状态
				if (assetManager == null) {
					assetManager = context.getResources().getAssets();
				}
				// openFd needs the asset stored uncompressed, giving an offset and length inside
				// the package; the descriptor is closed as soon as setDataSource has used it.
				AssetFileDescriptor assetFileDescriptor = assetManager.openFd(file);
				try {
					FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();
					mediaPlayer.setDataSource(fileDescriptor, assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
				} finally {
					assetFileDescriptor.close();
				}
				if (looping) {
					mediaPlayer.setLooping(true);
				} else {
					mediaPlayer.setLooping(false);
				}
				
				if (lastRobotActionCallback != null) {
					lastRobotActionCallback = null;
				}
				lastRobotActionCallback = callback;
				
				// Only non-looping clips register a completion listener. It reads the field when
				// the clip ends rather than capturing this call's callback.
				if(!looping) {
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (lastRobotActionCallback != null) {
								lastRobotActionCallback.afterAction();
							}
						}
					});
				}
				
				// prepareAsync returns at once, and PrepareListener starts playback once loading
				// is done. An exception above is printed and swallowed, and the player is left
				// unstarted.
				mediaPlayer.setOnPreparedListener(new PrepareListener(position));
				mediaPlayer.prepareAsync();// 进行缓冲
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This is set even when loading threw; because that player is not playing, the next call
		// with the same name still reloads.
		lastFileName = file;
	}
	
	/**
	 * 在缓冲完毕后开始播放
	 */
	private final class PrepareListener implements MediaPlayer.OnPreparedListener {
		private int position;

		public PrepareListener(int position) {
			this.position = position;
		}

		/**
		 * Playback starts first and seeks only for a positive offset; every caller here passes 0,
		 * so clips always start from the beginning.
		 */
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer.start();
			if (position > 0) {
				mediaPlayer.seekTo(position);
			}
		}
	}
}

/*
 * Turns single-finger drags on this layout into robot orders for a listener (up, down, left,
 * right, stop), plus touch-begin, touch-end and tap callbacks. onTouchEvent classifies each move
 * sample against the previous one and, on the third recognized move, sends the direction fixed by
 * the second. Once a swipe order goes out, a 500 ms Timer runs. gestureEnd and timerEnd share
 * isGestureEnd and isTimerEnd under the view's lock, so whichever finishes last sends the stop
 * order. Too many moves against the chosen direction also stop the robot and restart recognition
 * within the same touch.
 */
package cn.zenrerio.padbotphone.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class RobotGestureControlView extends RelativeLayout {
	private final static String TAG = "gestureControl";
	private static final int RECOGNIZE_COUNT_LIMIT = 2;
	//触发滑动事件所需的手势识别次数
	private static final int CHANGE_COUNT_LIMIT = 10;
	//触发滑动事件后,手势改变的限制次数,超过则停止控制
	private static final int MOVE_LIMIT = 5;
	//单次移动被识别为某个方向所需的最小距离
	
	private static final int DELAY_TIME = 500;
	
	/**
	 * A touch that ends with no swipe and at most this many recognized moves is reported as a tap.
	 */
	private static final int TAB_LIMIT = 1;
	
	public static final int ORDER_STOP = 0;
	public static final int ORDER_UP = 1;
	public static final int ORDER_LEFT = 2;
	public static final int ORDER_RIGHT = 3;
	public static final int ORDER_DOWN = 4;
	/**
	 * recognizerCount value at which the next recognized move fixes the swipe direction.
	 */
	private static final int CONFIRM_LIMIT = 1;
	private float curX;
	private float curY;
	private float preX;
	private float preY;
	
	private float startX;
	private float startY;
	
	private int recognizerCount;
	private int changeRecognizerCount;
	/**
	 * An ORDER_ constant fixed at the second recognized move; 0 before then and after stopControl.
	 */
	private int direction;
	private boolean isSwipeMove;
	private int moveCount;//总共移动的次数
	
	private boolean isAllowSwipe = true;
	//在某些事件前,需要禁止滑动事件
	private boolean isAllowCtrl = true;
	
	private boolean isInTouch;
	/**
	 * Set by gestureEnd on the UI thread and by timerEnd on the Timer thread; each reads the
	 * other's flag to decide who sends stop.
	 */
	private boolean isGestureEnd;
	private boolean isTimerEnd;
	private TimerTask delayTimerTask;
	/**
	 * Recreated in onAttachedToWindow because a cancelled Timer cannot schedule new tasks.
	 */
	private Timer delayTimer = new Timer();
	private RobotGestureControlListener robotGestureControlListener;

	public boolean getIsInTouch(){
		return this.isInTouch;
	}
	
	public RobotGestureControlListener getRobotGestureControlListener() {
		return robotGestureControlListener;
	}

	public void setRobotGestureControlListener(RobotGestureControlListener robotGestureControlListener) {
		this.robotGestureControlListener = robotGestureControlListener;
	}

	public void setIsAllowSwipe(boolean isAllowSwipe) {
		this.isAllowSwipe = isAllowSwipe;
	}
	
	public void setIsAllowCtrl(boolean isAllowCtrl) {
		this.isAllowCtrl = isAllowCtrl;
	}

	public RobotGestureControlView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	public RobotGestureControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RobotGestureControlView(Context context){
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(delayTimer == null){
			delayTimer = new Timer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A pending task means a swipe order may still be active, so stop is sent before the task
		// and timer are dropped.
		if(delayTimerTask != null){
			delayTimerTask.cancel();
			delayTimerTask = null;
			sendOrder(ORDER_STOP);
		}
		if(delayTimer != null){
			delayTimer.cancel();
			delayTimer = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With control disabled every event is still consumed but ignored, so no listener
		// callbacks fire.
		if(!isAllowCtrl){
			return true;
		}else
		try{
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			Log.i(TAG, "手势开始");
			isInTouch = true;
			if(robotGestureControlListener != null){
				robotGestureControlListener.touchBegin();
			}
			recognizerCount = 0;
			changeRecognizerCount = 0;
			moveCount = 0;
			direction = 0;
			isSwipeMove = false;
			isGestureEnd = false;
			isTimerEnd = false;
			startX = event.getX();
			startY = event.getY();
			curX = startX;
			curY = startY;
			// Cancelling here means the old timerEnd never runs, so the previous swipe's stop has
			// to be sent now.
			if(delayTimerTask != null){
				Log.i(TAG, "----------手势开始，有定时器正在执行，停止定时器");
				delayTimerTask.cancel();
				delayTimerTask = null;
				sendOrder(ORDER_STOP);
			}
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			preX = curX;
			preY = curY;
			curX = event.getX();
			curY = event.getY();
			//识别方向
			int gmd = recognizeGestureMoveDirection(curX, curY, preX, preY);
			if(gmd == 0){//0 移动未能识别,不进行记数
				return true;
			}
			
			moveCount++;
			
			// Before a swipe, recognized moves take recognizerCount from 0 to 1, then fix
			// direction at 1, then send the order at 2. E.g. moves of 8 px right, 10 px up, 12 px
			// up: the first only counts, the second fixes UP, the third sends UP.
			if((!isSwipeMove) && CONFIRM_LIMIT == recognizerCount){
				//识别次数到达限制,判定手势的方向
				direction = gmd;
				recognizerCount++;
			}else if((!isSwipeMove) && RECOGNIZE_COUNT_LIMIT == recognizerCount){//判定方向后,发送对应的指令
				// With swipes blocked, recognizerCount stays at 2, so every later recognized move
				// returns here until the next touch-down.
				if(!isAllowSwipe){
					return true;
				}
				if(direction == 0){
					//停止
					sendOrder(ORDER_STOP);
				}else{
					if (ORDER_UP == direction) {//向上滑动
						sendOrder(ORDER_UP);
					}else if(ORDER_DOWN == direction){
						sendOrder(ORDER_DOWN);
					}else if (ORDER_LEFT == direction) {//向左滑动
						sendOrder(ORDER_LEFT);
					}else if(ORDER_RIGHT == direction){//向右滑动
						sendOrder(ORDER_RIGHT);
					}
					
					//启动定时器
					//手势结束时定时器未完成,由定时器发送停止指令;定时器完成时手势已结束,由定时器发送停止指令;
					//定时器完成后手势才结束,由手势发送停止指令
					delayTimerTask = new TimerTask() {
						@Override
						public void run() {
							timerEnd();
						}
					};
					// The task runs on the Timer's own thread, so timerEnd and any stop it sends
					// run off the UI thread.
					delayTimer.schedule(delayTimerTask, DELAY_TIME);
					Log.i(TAG, "启动delayTimer");
				}
				recognizerCount++;
				isSwipeMove = true;
			}else if(!isSwipeMove){
				recognizerCount++;
			}

			// Checked only while swiping. With changeRecognizerCount starting at 0, the eleventh
			// recognized move against the direction calls stopControl, which clears isSwipeMove
			// and recognizerCount so the same touch can start a new swipe.
			if(isSwipeMove && gmd != direction){
				//触发滑动事件后,方向改变次数超过限制则停止控制
				if(CHANGE_COUNT_LIMIT <= changeRecognizerCount){
					stopControl();
				}else{
					changeRecognizerCount++;
				}
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			isInTouch = false;
			gestureEnd();
			if(robotGestureControlListener != null){
				robotGestureControlListener.touchEnd();
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			isInTouch = false;
			gestureEnd();
			if(robotGestureControlListener != null){
				robotGestureControlListener.touchEnd();
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Synchronized with timerEnd so the two flag checks cannot interleave and exactly one side
	 * sends the stop for a swipe.
	 */
	private synchronized void gestureEnd(){
		isGestureEnd = true;
		Log.i(TAG, "手势结束");
		if(isSwipeMove && isAllowSwipe){
			if(isTimerEnd){
				Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++定时器已结束，由手势发送停止指令");
				stopControl();
			}else{
				Log.i(TAG, "手势结束，将有定时器发送停止指令");
			}
		}else if(!isSwipeMove && moveCount <= TAB_LIMIT){
			if(robotGestureControlListener != null){
				Log.i(TAG, "发送点击事件");
				robotGestureControlListener.touchTab();
			}
		}
		moveCount = 0;
	}
	
	/**
	 * Runs on the Timer thread DELAY_TIME after a swipe order was sent.
	 */
	private synchronized void timerEnd(){
		Log.i(TAG, "定时器完成");
		if(delayTimerTask != null){
			delayTimerTask.cancel();
		}
		isTimerEnd = true;
		if(isGestureEnd){
			// 手势已结束,由定时器发送停止指令
			Log.i(TAG, "------------------------------定时器发送停止指令");
			stopControl();
		}
	}

	/**
	 * Picks the axis with the larger change if it exceeds MOVE_LIMIT pixels, else 0; equal changes
	 * also give 0. E.g. dx -9, dy 4 gives ORDER_LEFT, and dx 3, dy 4 gives 0; y grows downward, so
	 * negative dy means up.
	 */
	private int recognizeGestureMoveDirection(float curX, float curY, float preX, float preY){
		//手势方向
		float xl = curX - preX;//负为左移,正为右移
		float yl = curY - preY;//负为上移,正为下移
		float xy = Math.abs(xl);
		float yy = Math.abs(yl);
		int direction = 0;
		if((xy > MOVE_LIMIT) && xy > yy && xl < 0){
			direction = ORDER_LEFT;
		}else if((xy > MOVE_LIMIT) && xy > yy && xl > 0){
			direction = ORDER_RIGHT;
		}else if((yy > MOVE_LIMIT) && xy < yy && yl < 0){
			direction = ORDER_UP;
		}else if((yy > MOVE_LIMIT) && xy < yy && yl > 0){
			direction = ORDER_DOWN;
		}
		return direction;
	}
	
	/**
	 * Same rule, measured from the touch-down point rather than the previous sample.
	 */
	private int recognizeGestureMoveDirection(float curX, float curY){
		//手势方向
		float xl = curX - startX;//负为左移,正为右移
		float yl = curY - startY;//负为上移,正为下移
		float xy = Math.abs(xl);
		float yy = Math.abs(yl);
		int direction = 0;
		if((xy > MOVE_LIMIT) && xy > yy && xl < 0){
			direction = ORDER_LEFT;
		}else if((xy > MOVE_LIMIT) && xy > yy && xl > 0){
			direction = ORDER_RIGHT;
		}else if((yy > MOVE_LIMIT) && xy < yy && yl < 0){
			direction = ORDER_UP;
		}else if((yy > MOVE_LIMIT) && xy < yy && yl > 0){
			direction = ORDER_DOWN;
		}
		return direction;
	}
	
	/**
	 * Resets recognition state so the current touch can begin a new swipe, then sends stop;
	 * moveCount and the delay timer are left as they are.
	 */
	private void stopControl(){
		recognizerCount = 0;
		changeRecognizerCount = 0;
		direction = 0;
		isSwipeMove = false;
		sendOrder(ORDER_STOP);
	}
	
	private void sendOrder(int order){
		if(robotGestureControlListener != null){
			robotGestureControlListener.sendGestureOrder(order);
		}
	}
	
	/**
	 * touchEnd fires for both lift and cancel; sendGestureOrder receives ORDER_ constants and may
	 * be called from the Timer thread.
	 */
	public interface RobotGestureControlListener{
		public void touchBegin();
		public void touchEnd();
		public void sendGestureOrder(int order);
		public void touchTab();
	}
}

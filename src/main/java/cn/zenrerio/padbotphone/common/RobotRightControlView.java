/*
 * A SurfaceView steering wheel for turning. Horizontal touch moves become a knob position and one
 * of several graded left or right turn orders, and a background thread repaints the knob every 50
 * ms. onTouchEvent and the auto-move methods write showIndex and currentX, which DrawThread.draw
 * reads to choose and place a bitmap. Orders reach the listener through sendOrder, which drops any
 * order equal to the last one forwarded. The draw thread is started in surfaceCreated and stopped
 * by clearing its flag in surfaceDestroyed.
 */
package cn.zenrerio.padbotphone.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenrerio.module.padbot.R;

/**
 * 机器人控制右方向盘
 * 用于控制机器人向左转 向右转 和停止
 */
public class RobotRightControlView extends SurfaceView implements SurfaceHolder.Callback{
	
	private static final String TAG = "rightControl"; 
	
	public static final int ORDER_MIDDLE = 0;
	public static final int ORDER_LEFT = 1;
	public static final int ORDER_RIGHT = 2;
	/**
	 * Graded turn orders: within each side, 10 is nearest the centre and 40 is farthest, as the
	 * bands in onTouchEvent assign them.
	 */
	public static final int ORDER_LEFT_10 = 3;
	public static final int ORDER_LEFT_20 = 4;
	public static final int ORDER_LEFT_30 = 5;
	public static final int ORDER_LEFT_40 = 6;
	public static final int ORDER_RIGHT_10 = 7;
	public static final int ORDER_RIGHT_20 = 8;
	public static final int ORDER_RIGHT_30 = 9;
	public static final int ORDER_RIGHT_40 = 10;
	
	/**
	 * Starts at 0, equal to ORDER_MIDDLE, so a stop sent before any turn is not forwarded.
	 */
	private int lastOrder;
	
	private static final int BG_GAP = 7 ; //背景与中心点距离
	private static final int BG_BORDER = 7;   //  背景图 边框
	private boolean isShow = true;
	/**
	 * 1 draws the left knob, 2 the right knob and 0 the middle knob, each at currentX. -1 draws
	 * the middle knob centred.
	 */
	private int showIndex = -1;
	private Bitmap bgBitmap;
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	private Bitmap middleBitmap;
	private float currentX;
	private Paint paint;
	
	private float centerX;
	private float centerY;
	
	private float viewWidth;
	private float viewHeight;
	
	private static final int DEFAULT_VIEW_WIDTH = 200;
	private static final int DEFAULT_VIEW_HEIGHT = 200;
	
	private float bgWidth ; //背景图宽
	private float bgHeigh; //背景图高
	
	private float buttonSize ; //按钮 大小  宽高一致
	/**
	 * Only checked for being nonzero. The finger's direction relative to this point is not
	 * compared.
	 */
	private float startX; //按钮点击的初始位置
	
	/**
	 * Half-width of the stop zone around centerX.
	 */
	private static final int STOP_RANGE = 5; //停止范围
	
	private DrawThread drawThread;
	private SurfaceHolder holder;
	
	private boolean isInTouch; //手指是否在方向盘上
	
	public boolean getIsInTouch(){
		return isInTouch;
	}
	
	public void show(){
		isShow = true;
	}
	
	public void hide(){
		isShow = false;
	}
	
	private RobotRightControlListener robotRightControlListener;
	
	public RobotRightControlListener getRobotRightControlListener(){
		return robotRightControlListener;
	}
	public void setRobotRightControlListener(RobotRightControlListener robotRightControlListener){
		this.robotRightControlListener = robotRightControlListener;
	}
	
	public RobotRightControlView(Context context) {
		super(context);
		centerX = 100f;
		centerY = 100f;
		initView();
	}
	public RobotRightControlView(Context context ,int width  , int height) {
		super(context);
		centerX = width/2.0f;
		centerY = height/2.0f;
		initView();
	}
	
	public RobotRightControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RobotRightControlView);
		viewWidth = ta.getDimension(1, DEFAULT_VIEW_WIDTH);  //宽度属性
		viewHeight = ta.getDimension(0, DEFAULT_VIEW_HEIGHT);  //高度属性
		centerX = viewWidth/2.0f;
		centerY = viewHeight/2.0f;
		ta.recycle();
		initView();
		
	}

	public RobotRightControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RobotRightControlView, defStyle, 0);
		viewWidth = ta.getDimension(1, DEFAULT_VIEW_WIDTH);  //宽度属性
		viewHeight = ta.getDimension(0, DEFAULT_VIEW_HEIGHT);  //高度属性
		centerX = viewWidth/2.0f;
		centerY = viewHeight/2.0f;
		ta.recycle();
		initView();
	}

	
	/**
	 * bgWidth and buttonSize come from the decoded bitmaps' pixel sizes and set every clamp and
	 * band boundary in onTouchEvent.
	 */
	private void initView(){
		setKeepScreenOn(true); 
	    setFocusable(true); 
	    setFocusableInTouchMode(true); 
		holder = getHolder();
		holder.addCallback(this);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		bgBitmap=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ctrl_right_bg_default);
		bgWidth = bgBitmap.getWidth();
		bgHeigh = bgBitmap.getHeight();
		
		leftBitmap=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ctrl_right_left);
		middleBitmap=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ctrl_right_middle);
		buttonSize = middleBitmap.getWidth();
		rightBitmap=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ctrl_right_right);
	}
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		drawThread = new DrawThread(surfaceHolder);
		drawThread.isRun = true;
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		drawThread.isRun = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		// Down records only the start point and the touch flag. No order is sent until the finger
		// moves.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			isInTouch = true;
			startX = event.getX();
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			float currentPointX = event.getX();
			if(currentPointX < centerX - STOP_RANGE){
				//向左
				showIndex = LEFT;
				// Keeps the knob inside the background's left border by pinning the knob's left
				// edge at centerX - bgWidth/2 + 14.
				if(currentPointX < (centerX - bgWidth/2.0f + buttonSize/2.0f + BG_BORDER + BG_GAP)){
					currentX = centerX - bgWidth/2.0f + BG_BORDER + BG_GAP;
				}else{
					currentX = currentPointX - buttonSize/2.0f;
				}
				if(startX != 0f){
					
					// Boundaries are absolute x values counted from 0. Example with centerX 100
					// and buttonSize 60: trendX is 51 and forty_point_x is 44, so LEFT_10 covers
					// 82.25 to 95, LEFT_20 69.5 to 82.25, LEFT_30 56.75 to 69.5 and LEFT_40 0 to
					// 56.75.
					double trendX = (centerX - buttonSize/2.0f - STOP_RANGE - BG_BORDER - BG_GAP);  //方向轮 左侧滑动距离的长度
					double forty_point_x = buttonSize/2.0f + BG_BORDER + BG_GAP;  //左侧滑动区域的最左端

					if(currentPointX < centerX && currentPointX >= centerX - STOP_RANGE){  //中值范围0度
						sendOrder(ORDER_MIDDLE);
					}
					
					// The upper limit forty_point_x + trendX equals centerX - STOP_RANGE, so the
					// nearest band starts where the stop zone ends.
					if(currentPointX < forty_point_x + trendX  &&  currentPointX > 0.75*trendX + forty_point_x){
						sendOrder(ORDER_LEFT_10);
					}
					if( currentPointX <= 0.75*trendX + forty_point_x
							&&  currentPointX >= 0.5*trendX + forty_point_x){
						sendOrder(ORDER_LEFT_20);
					}
					if( currentPointX <= 0.5*trendX + forty_point_x
							&&  currentPointX >= 0.25*trendX + forty_point_x){
						sendOrder(ORDER_LEFT_30);
					}
					if( currentPointX <= forty_point_x + 0.25*trendX
							&&  currentPointX >= 0 ){
						sendOrder(ORDER_LEFT_40);
					}
				}
			}else if(currentPointX > centerX + STOP_RANGE){
				//向右
				showIndex = RIGHT;
				// Mirrors the left clamp, so the knob's left edge stops at centerX + bgWidth/2 -
				// buttonSize - 14.
				if(currentPointX > (centerX + bgWidth/2.0f - buttonSize/2.0f - BG_BORDER - BG_GAP)){
					currentX = centerX + bgWidth/2.0f - buttonSize - BG_BORDER - BG_GAP;
				}else{
					currentX = currentPointX - buttonSize/2.0f;
				}
				if(startX != 0f){
					// The right side reuses the left side's trendX and counts up from the stop
					// zone's edge. In the same example the start is 105 and the quarter points are
					// 117.75, 130.5 and 143.25, so RIGHT_10 runs from 105 to 117.75 and RIGHT_40
					// from 143.25 to the background's right edge.
					double trendX = (centerX - buttonSize/2.0f - STOP_RANGE - BG_BORDER - BG_GAP);  //方向轮 右侧滑动距离的长度
					double start_point_x = centerX + STOP_RANGE;  //右侧滑动区域的起点
					double ten_point_x = 0.25*trendX + start_point_x;  //右侧十分位的地方
					double twenty_point_x = 0.5*trendX + start_point_x;  //右侧二十分位的地方
					double thirty_point_x = 0.75*trendX + start_point_x;  //右侧三十分位的地方
					if(currentPointX >= centerX && currentPointX <= centerX + STOP_RANGE){
						sendOrder(ORDER_MIDDLE);
					}
					
					if(currentPointX > start_point_x  &&  currentPointX < ten_point_x){
						sendOrder(ORDER_RIGHT_10);
					}
					if( currentPointX >= ten_point_x
							&&  currentPointX < twenty_point_x){
						sendOrder(ORDER_RIGHT_20);
					}
					if( currentPointX >= twenty_point_x
							&&  currentPointX < thirty_point_x){
						sendOrder(ORDER_RIGHT_30);
					}
					if( currentPointX >= thirty_point_x
							&&  currentPointX < centerX + bgWidth/2.0f ){
						sendOrder(ORDER_RIGHT_40);
					}
				}
			}else{
				//停止
				showIndex = MIDDLE;
				// Within STOP_RANGE of the centre, the knob follows the finger and a stop is sent.
				currentX = currentPointX - buttonSize/2.0f;
				sendOrder(0);
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			showIndex = -1;
			isInTouch = false;
			// Release and cancel both reset the knob to centre and send a stop when a listener is
			// set.
			if(robotRightControlListener != null){
				sendOrder(0);
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			showIndex = -1;
			isInTouch = false;
			if(robotRightControlListener != null){
				sendOrder(0);
			}
			
		}
		return true;
	}
	
	
	
	/**
	 * 子线程执行画图操作
	 *
	 */
	private class DrawThread extends Thread{
		private SurfaceHolder holder;
		public volatile boolean isRun ;
		
		public DrawThread(SurfaceHolder holder){
			this.holder = holder;
			isRun = false;
		}

		@Override
		public void run() {
			
			while(isRun){
				// Draws and sleeps while holding the holder's lock, giving about one frame every
				// 50 ms.
				synchronized(holder){
					try {
						draw();
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		
		public void draw(){
			Canvas canvas = null;
			try{
				canvas = holder.lockCanvas();
				// Clearing to transparent first keeps the previous knob from remaining on screen.
				canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
				if(isShow){
					canvas.drawBitmap(bgBitmap, centerX - bgWidth/2.0f, centerY - bgHeigh/2.0f, paint);
					if(LEFT == showIndex){
						// The knob moves in x at currentX and stays vertically centred on centerY.
						canvas.drawBitmap(leftBitmap, currentX, centerY - buttonSize/2.0f, paint);
					}else if(RIGHT == showIndex){
						canvas.drawBitmap(rightBitmap, currentX, centerY - buttonSize/2.0f, paint);
					}else if(showIndex == MIDDLE){
						canvas.drawBitmap(middleBitmap, currentX, centerY - buttonSize/2.0f, paint);
					}else{
						canvas.drawBitmap(middleBitmap, centerX - buttonSize/2.0f, centerY - buttonSize/2.0f, paint);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// lockCanvas returns null when no surface is available, so only a canvas that was
				// actually locked is posted.
				if(canvas != null){
					try {
						holder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * These hold the same values as ORDER_MIDDLE, ORDER_LEFT and ORDER_RIGHT but serve only as
	 * showIndex states for draw.
	 */
	private static final int LEFT = 1;  //向左
	private static final int RIGHT = 2; //向右
	private static final int MIDDLE = 0; //中间
	
	
	/**
	 * 点击状态后 发送左转 右转 停止 指令
	 */
	public interface RobotRightControlListener{
		public void sendOrder(int order);
		public void touchBegin();
		public void touchEnd();
	}
	
	/**
	 * 停止 自动移动
	 */
	public void stopAutoMove(){
		// Only resets the drawing to the centred knob; no order is sent.
		showIndex = -1;
	}
	
	/**
	 * 控制 向左转 
	 */
	public void turnLeftAutoMove(){
		showIndex = LEFT;
		// Pins the left knob at the same clamp position the touch handler uses. No turn order is
		// sent here.
		currentX = centerX - bgWidth/2.0f + BG_BORDER + BG_GAP;
	}
	
	/**
	 * 控制 向右转 
	 */
	public void turnRightAutoMove(){
		showIndex = RIGHT;
		currentX = centerX + bgWidth/2.0f - buttonSize - BG_BORDER - BG_GAP;
	}
	
	public void sendOrder(int order){
		// Equal consecutive orders are dropped, so repeated MOVE events within one band reach the
		// listener and the log once.
		if(order != lastOrder && robotRightControlListener != null){		
			Log.d(TAG, "右方向盘"+order);
			robotRightControlListener.sendOrder(order);
			lastOrder = order;
		}
	}

}

/*
 * A SurfaceView joystick for driving forward and back. Vertical touch moves become a knob position
 * and a stop, up or down order. A background thread repaints the knob from that state every 50 ms.
 * onTouchEvent and the auto-move methods write showIndex and currentY, and DrawThread.draw reads
 * them to choose and place a bitmap. Orders reach the listener through sendOrder, which forwards
 * an order only when it differs from the last one sent. The draw thread starts in surfaceCreated,
 * and its loop ends after surfaceDestroyed clears its flag.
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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenrerio.module.padbot.R;

/**
 * 机器人控制左方向盘
 * 用于控制机器人前进 后退 和停止
 */
public class RobotLeftControlView extends SurfaceView implements SurfaceHolder.Callback{
	
	
	public static final int ORDER_MIDDLE = 0;  //停止
	public static final int ORDER_UP = 1;	   //前进
	public static final int ORDER_DOWM = 2;    //后退
	
	/**
	 * Last order passed to the listener. It starts at 0, which equals ORDER_MIDDLE, so a stop sent
	 * before any other order is not forwarded.
	 */
	private int lastOrder;
	
	private static final int BG_GAP = 7 ; //背景与中心点距离
	private static final int BG_BORDER = 7;   //  背景图 边框
	
	private boolean isShow = true;
	/**
	 * Chooses the knob bitmap that draw uses: 1 up, 2 down, 0 middle, each placed at currentY. -1
	 * draws the middle knob centred, which is the resting state after a release.
	 */
	private int showIndex = -1;
	private Bitmap bgBitmap;
	private Bitmap upBitmap;
	private Bitmap downBitmap;
	private Bitmap middleBitmap;
	/**
	 * Top edge of the knob bitmap in view coordinates. draw uses it only when showIndex is 0, 1 or
	 * 2.
	 */
	private float currentY;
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
	 * Y where the finger went down. The move handler sends up or down only when this is nonzero
	 * and the finger has passed it in that direction.
	 */
	private float startY; //按钮点击的初始位置
	private static final int STOP_RANGE = 10; //停止范围
	
	private DrawThread drawThread;
	private SurfaceHolder holder;
	
	private boolean isInTouch; //手指是否在方向盘上
	
	
	private RobotLeftControlListener robotLeftControlListener;
	
	public RobotLeftControlListener getRobotLeftControlListener(){
		return robotLeftControlListener;
	}
	public void setRobotLeftControlListener(RobotLeftControlListener robotLeftControlListener){
		this.robotLeftControlListener = robotLeftControlListener;
	}
	
	public RobotLeftControlView(Context context) {
		super(context);
		// The centre matches the 200 default size. With this constructor and the size constructor,
		// viewWidth and viewHeight stay 0.
		centerX = 100f;
		centerY = 100f;
		initView();
	}
	public RobotLeftControlView(Context context , int width , int height) {
		super(context);
		centerX = width/2.0f;
		centerY = height/2.0f;
		initView();
	}
	
	public RobotLeftControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RobotLeftControlView);
		viewWidth = ta.getDimension(1, DEFAULT_VIEW_WIDTH);  //宽度属性
		viewHeight = ta.getDimension(0, DEFAULT_VIEW_HEIGHT);  //高度属性
		centerX = viewWidth/2.0f;
		centerY = viewHeight/2.0f;
		ta.recycle();
		initView();
	}

	public RobotLeftControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RobotLeftControlView, defStyle, 0);
		viewWidth = ta.getDimension(1, DEFAULT_VIEW_WIDTH);  //宽度属性
		viewHeight = ta.getDimension(0, DEFAULT_VIEW_HEIGHT);  //高度属性
		centerX = viewWidth/2.0f;
		centerY = viewHeight/2.0f;
		ta.recycle();
		initView();
	}
	
	public boolean getIsInTouch(){
		return isInTouch;
	}
	
	public void show(){
		isShow = true;
	}
	
	public void hide(){
		isShow = false;
	}

	
	/**
	 * bgHeigh and buttonSize come from the decoded bitmaps' pixel sizes and set every knob
	 * position below. The knob is taken as square from the middle bitmap's width.
	 */
	private void initView(){
		setKeepScreenOn(true); 
	    setFocusable(true); 
	    setFocusableInTouchMode(true); 
		holder = getHolder();
		holder.addCallback(this);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		bgBitmap=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ctrl_left_bg_default);
		bgWidth = bgBitmap.getWidth();
		bgHeigh = bgBitmap.getHeight();
		
		upBitmap=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ctrl_left_up);
		middleBitmap=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ctrl_left_middle);
		buttonSize = middleBitmap.getWidth();
		downBitmap=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ctrl_left_down);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// A new thread is made for each surface, because a finished Thread cannot be started
		// again.
		drawThread = new DrawThread(surfaceHolder);
		drawThread.isRun = true;
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// The loop exits after its current draw and sleep, and the next surfaceCreated replaces
		// the thread object.
		drawThread.isRun = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			isInTouch = true;
			startY = event.getY();
			if(robotLeftControlListener != null){
				robotLeftControlListener.touchBegin();
			}
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			float currentPointY = event.getY();
			// A dead zone of STOP_RANGE surrounds centerY. With centerY 100, y below 90 is up, y
			// above 110 is down, and 90 to 110 is stop.
			if(currentPointY < centerY - STOP_RANGE){
				//前进
				showIndex = 1;
				// Clamps the knob inside the background border. Example with bgHeigh 180,
				// buttonSize 60 and centerY 100: a finger above 54 pins the knob top at 24;
				// otherwise the knob is centred on the finger.
				if(currentPointY < (centerY - bgHeigh/2.0f + buttonSize/2.0f + BG_BORDER + BG_GAP)){
					currentY = centerY - bgHeigh/2.0f + BG_BORDER + BG_GAP;
				}else{
					currentY = currentPointY - buttonSize/2.0f;
				}
				if(startY != 0f && currentPointY < startY){
					sendOrder(ORDER_UP);
				}
			}else if(currentPointY > centerY + STOP_RANGE){
				//后退
				showIndex = 2;
				if(currentPointY > (centerY + bgHeigh/2.0f - buttonSize/2.0f - BG_BORDER - BG_GAP)){
					currentY = centerY + bgHeigh/2.0f - buttonSize - BG_BORDER - BG_GAP;
				}else{
					currentY = currentPointY - buttonSize/2.0f;
				}
				if(startY != 0f && currentPointY > startY){
					sendOrder(ORDER_DOWM);
				}
			}else{
				//停止
				showIndex = 0;
				currentY = currentPointY - buttonSize/2.0f;
				// Unlike up and down, stop is sent without comparing the finger to startY.
				sendOrder(ORDER_MIDDLE);
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			showIndex = -1;
			isInTouch = false;
			
			// The stop order and touchEnd go out only when a listener is set.
			if(robotLeftControlListener != null){
				sendOrder(ORDER_MIDDLE);
				robotLeftControlListener.touchEnd();
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			showIndex = -1;
			isInTouch = false;
			if(robotLeftControlListener != null){
				sendOrder(ORDER_MIDDLE);
				robotLeftControlListener.touchEnd();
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
				// Each frame is drawn and paced while holding the holder's lock.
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
					// UP, DOWN and MIDDLE hold the same values 1, 2 and 0 that onTouchEvent writes
					// as literals.
					if(UP == showIndex){
						canvas.drawBitmap(upBitmap, centerX - buttonSize/2.0f, currentY, paint);
					}else if(DOWN == showIndex){
						canvas.drawBitmap(downBitmap, centerX - buttonSize/2.0f, currentY, paint);
					}else if(showIndex == MIDDLE){
						canvas.drawBitmap(middleBitmap, centerX - buttonSize/2.0f, currentY, paint);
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
	
	private static final int UP = 1;  //向上
	private static final int DOWN = 2; //向下
	private static final int MIDDLE = 0; //中间
	
	
	/**
	 * 点击状态后 发送前进 后退 停止 指令
	 */
	public interface RobotLeftControlListener{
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
	 * 控制 向前行走 
	 */
	public void goForwardAutoMove(){
		// Pins the up knob at the same top clamp position the touch handler uses. Like the other
		// auto-move methods, it changes only what is drawn.
		showIndex = UP;
		currentY = centerY - bgHeigh/2.0f + BG_BORDER + BG_GAP;
	}
	
	/**
	 * 控制 向后行走 
	 */
	public void goBackAutoMove(){
		showIndex = DOWN;
		currentY = centerY + bgHeigh/2.0f - buttonSize - BG_BORDER - BG_GAP;
	}
	
	public void sendOrder(int order){
		// Duplicate orders are dropped, so repeated MOVE events in one zone call the listener
		// once. lastOrder is not updated while no listener is set.
		if(order != lastOrder && robotLeftControlListener != null){		
			robotLeftControlListener.sendOrder(order);
			lastOrder = order;
		}
	}

}

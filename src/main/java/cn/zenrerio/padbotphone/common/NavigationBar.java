/*
 * Custom header bar laid out as a RelativeLayout, with its height and background taken from the
 * common_header_navbar_bg drawable. Text or image buttons are added at the left or right edge and
 * tagged with their side as an Integer, while the title is tagged with the string "title". These
 * tags let each setter find and replace the earlier view, and they let onClick tell the registered
 * NavigationBarListener which side was pressed. Sizes and font sizes come from UnitConversion, so
 * they follow the screen.
 */
package cn.zenrerio.padbotphone.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.common.UnitConversion;

import com.zenrerio.module.padbot.R;

/**
 * 自定义导航栏
 */
public class NavigationBar extends RelativeLayout implements View.OnClickListener{
	/**
	 * Set by init and used as the context for every button and title view created later.
	 */
	private Context mContext;					// 上下文
	private NavigationBarListener mListener;	// 导航栏监听接口
	/**
	 * Set by setBarTitle and never cleared; once it is true, setBarTitleView does nothing.
	 */
	private boolean isHasTitle = false;
	/**
	 * Both font sizes are computed in each constructor; text buttons on either side use
	 * rightTextSize.
	 */
	private float titleTextSize;
	private float rightTextSize;
	/**
	 * 导航栏按钮类型：左按钮
	 */
	public static final int NAVIGATION_BUTTON_LEFT = 0;
	/**
	 * 导航栏按钮类型：右按钮
	 */
	public static final int NAVIGATION_BUTTON_RIGHT = 1;
	
	
	/**
	 * 定义导航栏按钮回调接口
	 *
	 */
	public interface NavigationBarListener {
		/**
		 * 定义按钮单击回调函数
		 * @param which 具体哪一个按钮值
		 * 			<p>NAVIGATION_BUTTON_LEFT 左按钮</p>
		 * 			<p>NAVIGATION_BUTTON_RIGHT 右按钮</p>
		 */
		public void OnNavigationButtonClick(int which);
	}
	
	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The styled attributes are obtained and recycled without reading any value, so only the
		// font sizes and init affect the bar.
		TypedArray styleSc = context.obtainStyledAttributes(attrs,R.styleable.NavigationBar, defStyle, 0);
		titleTextSize = UnitConversion.adjustFontSize(getContext(), 20);
		rightTextSize = UnitConversion.adjustFontSize(getContext(), 16);
		styleSc.recycle();
		init(context);
	}
	

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styleSc = context.obtainStyledAttributes(attrs,
				R.styleable.NavigationBar);
		titleTextSize = UnitConversion.adjustFontSize(getContext(), 20);
		rightTextSize = UnitConversion.adjustFontSize(getContext(), 16);
		styleSc.recycle();
		init(context);
	}


	public NavigationBar(Context context) {
		super(context);
		titleTextSize = UnitConversion.adjustFontSize(getContext(), 20);
		rightTextSize = UnitConversion.adjustFontSize(getContext(), 16);
		init(context);
	}
	

	/**
	 * 初始化导航栏
	 * @param context 上下文
	 */
	private void init(Context context) {
		mContext = context;

		// The background drawable is decoded here only to measure its height.
		Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.common_header_navbar_bg);

		int pix_height = bit.getHeight();// 获取图片的高度
		// The bar height is the drawable's pixel height passed through px2dip, and the width fills
		// the parent.
		int newHeight = UnitConversion.px2dip(context,pix_height);// 将高度由px转换为dip
	
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, newHeight);

		setLayoutParams(layoutParams);

		this.setBackgroundResource(R.drawable.common_header_navbar_bg);
	}
	
	
	public void setLeftBarButton(String buttonText){
		setButton(buttonText, NAVIGATION_BUTTON_LEFT);
	}
	public void setRightBarButton(String buttonText){
		setButton(buttonText, NAVIGATION_BUTTON_RIGHT);
	}
	public void setLeftBarImageButton(int resourceId){
		setImageButton(NAVIGATION_BUTTON_LEFT, resourceId);
	}
	public void setRightBarImageButton(int resourceId){
		setImageButton(NAVIGATION_BUTTON_RIGHT, resourceId);
	}
	
	
	/**
	 * 创建"左"(或"右")文字按钮
	 * @param buttonText 按钮文字
	 * @param which 按钮类型，左(或右)
	 * 			<p>NAVIGATION_BUTTON_LEFT 左按钮</p>
	 * 			<p>NAVIGATION_BUTTON_RIGHT 右按钮</p>
	 */
	private void setButton(String buttonText, int which) {
		// findViewWithTag compares tags with equals, so a new Integer with the same value finds
		// the button set earlier; removing it keeps at most one button per side.
		View oldButton = findViewWithTag(new Integer(which));// 获取按钮
		
		if(oldButton != null)
			removeView(oldButton);
		
		TextView button = new TextView(mContext);

		button.setTag(new Integer(which));
		
		button.setOnClickListener(this);
		
		LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		// A value other than 0 or 1 throws here, after any view tagged with that value has been
		// removed and before anything is added.
		if (which == NAVIGATION_BUTTON_LEFT) {
			buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (which == NAVIGATION_BUTTON_RIGHT) {
			buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			throw new IllegalArgumentException(
					"Parameter 'which' must be 0 or 1");
		}
		
		buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		int button_layout_margin = UnitConversion.adjustLayoutSize(getContext(), 30);
		// The horizontal margins scale with the screen, while the top and bottom margins stay at 5
		// pixels.
		buttonLayoutParams.setMargins(button_layout_margin, 5, button_layout_margin, 5);

		button.setLayoutParams(buttonLayoutParams);

		button.setText(buttonText);
		// With a single argument, setTextSize reads the value as sp.
		button.setTextSize(rightTextSize);
		button.setTextColor(Color.argb(255, 153, 50, 204));
        button.setBackgroundColor(Color.TRANSPARENT);


		addView(button);
	}
	

	/**
	 * 创建"左"(或"右")图注按钮
	 * @param resourceId 按钮图片资源ID
	 * @param which 按钮类型(左、右按钮)
	 * 			<p>NAVIGATION_BUTTON_LEFT 左按钮</p>
	 * 			<p>NAVIGATION_BUTTON_RIGHT 右按钮</p>
	 */
	private void setImageButton(int which, int resourceId) {

		View oldButton = findViewWithTag(new Integer(which));// 获取按钮
		
		if(oldButton != null)
			removeView(oldButton);
		
		ImageView button = new ImageView(mContext);
		button.setTag(new Integer(which));
		button.setOnClickListener(this);
		
		// Image buttons get a square size scaled from 48 on both sides.
		int button_Width = UnitConversion.adjustLayoutSize(getContext(), 48);
		int button_Height = UnitConversion.adjustLayoutSize(getContext(), 48);

		LayoutParams buttonLayoutParams = new LayoutParams(button_Width, button_Height);
		

		if (which == NAVIGATION_BUTTON_LEFT) {
			buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (which == NAVIGATION_BUTTON_RIGHT) {
			buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			throw new IllegalArgumentException(
					"Parameter 'which' must be 0 or 1");
		}
		
		buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		int button_layout_margin = UnitConversion.adjustLayoutSize(getContext(), 30);
		buttonLayoutParams.setMargins(button_layout_margin, 5, button_layout_margin, 5);

		button.setLayoutParams(buttonLayoutParams);

		// The image is set as the background, so it stretches to fill the square.
		button.setBackgroundResource(resourceId);


		addView(button);
	}
	
	
	/**
	 * 设置导航栏标题
	 * @param titleText 标题字符串
	 */
	public void setBarTitle(String titleText) {
		// Once this flag is set, later setBarTitleView calls are ignored.
		isHasTitle = true;
		TextView oldTitle = (TextView) findViewWithTag("title");
		
		if(oldTitle != null)
			removeView(oldTitle);
		
		TextView titleTextView = new TextView(mContext);
		titleTextView.setTag("title");
		
		LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLayoutParams.setMargins(0, 20, 0, 20);

		titleTextView.setLayoutParams(titleLayoutParams);
		titleTextView.setText(titleText);
        titleTextView.setTextSize(titleTextSize);
        titleTextView.setTextColor(Color.BLACK);
		titleTextView.setMaxLines(1);


		addView(titleTextView);
	}
	/**
	 * 设置标题控件
	 * */
	public void setBarTitleView(View view){
		// Does nothing if setBarTitle has already run or if view is null; otherwise it replaces
		// any earlier title and gives the view the same tag and centered layout as a text title.
		if(!isHasTitle){
			if(view != null){
				View oldTitle = findViewWithTag("title");
				if(oldTitle != null)
					removeView(oldTitle);
				view.setTag("title");
				LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				titleLayoutParams.setMargins(0, 20, 0, 20);
				view.setLayoutParams(titleLayoutParams);
				addView(view);
			}
		}
		
	}
	
	/**
	 * 设置导航栏监听接口
	 * @param listener NavigationBarListener 导航栏监听接口
	 */
	public void setNavigationBarListener(NavigationBarListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only the buttons get this listener, and each carries an Integer tag, so the unboxing
		// cast holds; the click is passed on only if a listener is set.
		int which = (Integer) v.getTag();
		if (mListener != null) {
			mListener.OnNavigationButtonClick(which);
		}
	}
	
	/*
	 * 移除按钮
	 */
	public void removeButton(int which){
		// Does nothing if no button was set for that side.
		View button = findViewWithTag(new Integer(which));
		if(button != null)
			removeView(button);
	}
	
	/**
	 * True when the size bucket masked out of screenLayout is large or bigger.
	 */
	private static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 实现px向sp的转换
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}

/*
 * Scales sizes designed for a screen whose long side is 1280 pixels to the current display.
 * getAdjustRate supplies the factor and adjustLayoutSize applies it with rounding. The layout,
 * margin, padding and drawable helpers all use adjustLayoutSize. Font sizes also divide out screen
 * density, and the image helpers scale a bitmap's own pixel size. Each layout helper casts
 * getLayoutParams to one container's type, so the caller must pick the helper that matches the
 * view's parent.
 */
package cn.zenrerio.padbotlib.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.zenrerio.padbotlib.util.ArithUtils;

public class UnitConversion {
	public static int dip2px(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 gives
		// 16.5 + 0.5, which becomes 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Scales by the screen adjust rate, not by density: 200 on a screen whose long side is 1920
	 * gives 200 × 1.5 + 0.5, which becomes 300.
	 */
	public static int px2dip(Context context, int pxValue) {
		return (int) (ArithUtils.mul(pxValue,getAdjustRate(context)) + 0.5);
	}
	
	public static boolean isScreenChange(Context context) {     
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息     
        int ori = mConfiguration.orientation; //获取屏幕方向     
        // Returns true only for landscape; portrait and any other orientation value give false.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {     
            return true;     
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {     
            return false;     
        }     
        return false;
	}
	
	public static int adjustLayoutSize(Context context, int size){
		double adjust_rate = getAdjustRate(context);
	 	// Example: 100 gives 100 on an 800×1280 screen and 150 on 1080×1920 (rate 1.5).
	 	return (int) (ArithUtils.mul(size,adjust_rate) + 0.5);
	}
	
	public static double getAdjustRate(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();

		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		// Uses the longer side so the rate stays the same when the device rotates.
		int maxScreen = screenHeight>screenWidth?screenHeight:screenWidth;
		
		// Example: 720×1280 gives 1.0 and 1200×1920 gives 1.5, with ArithUtils.div called at a
		// scale of 3 decimals.
		return ArithUtils.div(maxScreen, 1280, 3);
	}
	
	public static int adjustFontSize(Context context, int size){
		final float screenDensity = context.getResources().getDisplayMetrics().density;
		// Multiplies the layout rate by 2 / density: a 1920-long screen at density 2 gives 1.5 ×
		// 1.0 = 1.5, so size 20 becomes 30.
		double adjust_rate = ArithUtils.mul(getAdjustRate(context),ArithUtils.div(2, screenDensity, 3));
		// A size of zero or less falls back to a base of 12 before scaling.
		if(size > 0){
			return (int) (ArithUtils.mul(size,adjust_rate) + 0.5);
		}else{
			return (int) (ArithUtils.mul(12,adjust_rate) + 0.5);
		}
	}
	
	/**
	 * Throws ClassCastException unless the parent is a RelativeLayout. A dimension of zero or less
	 * leaves the current value in place, which keeps MATCH_PARENT and WRAP_CONTENT.
	 */
	public static void setLayoutParams(View view,Context context, int height, int width){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// With a null context no size changes, but the params are still set back on the view.
		if(context != null){
			if(height > 0)
				layoutParams.height = UnitConversion.adjustLayoutSize(context,height); 
			
			if(width > 0)
				layoutParams.width = UnitConversion.adjustLayoutSize(context,width); 
		}
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same rules as setLayoutParams, for a view whose parent is a LinearLayout.
	 */
	public static void setLinearLayoutParams(View view,Context context, int height, int width){
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		if(context != null){
			if(height > 0)
				layoutParams.height = UnitConversion.adjustLayoutSize(context,height); 
			
			if(width > 0)
				layoutParams.width = UnitConversion.adjustLayoutSize(context,width); 
		}
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same rules as setLayoutParams, for a view inside a FrameLayout.
	 */
	public static void setFrameLayoutParams(View view,Context context, int height, int width){
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		if(context != null){
			if(height > 0)
				layoutParams.height = UnitConversion.adjustLayoutSize(context,height); 
			
			if(width > 0)
				layoutParams.width = UnitConversion.adjustLayoutSize(context,width); 
		}
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same rules as setLayoutParams, which also casts to RelativeLayout.LayoutParams.
	 */
	public static void setRelativeLayoutParams(View view,Context context, int height, int width){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if(context != null){
			if(height > 0)
				layoutParams.height = UnitConversion.adjustLayoutSize(context,height); 
			
			if(width > 0)
				layoutParams.width = UnitConversion.adjustLayoutSize(context,width); 
		}
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Sizes the view to its bitmap's decoded pixel size times the adjust rate. It decodes the
	 * whole bitmap only to read its dimensions, and a res_id of 0 or a null res or context leaves
	 * the params unchanged.
	 */
	public static void setImageRelativeLayoutParams(View view,Resources res, Context context,int res_id){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if(res_id != 0 && res != null && context != null){
			Bitmap bg = BitmapFactory.decodeResource(res,res_id);
			layoutParams.height = UnitConversion.px2dip(context,bg.getHeight()); 
            layoutParams.width = UnitConversion.px2dip(context,bg.getWidth()); 
		}
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same as setImageRelativeLayoutParams, for a LinearLayout parent.
	 */
	public static void setImageLinearLayoutParams(View view,Resources res, Context context,int res_id){
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		if(res_id != 0 && res != null && context != null){
			Bitmap bg = BitmapFactory.decodeResource(res,res_id);
			layoutParams.height = UnitConversion.px2dip(context,bg.getHeight()); 
            layoutParams.width = UnitConversion.px2dip(context,bg.getWidth()); 
		}
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same as setImageRelativeLayoutParams, for a TableLayout parent.
	 */
	public static void setImageTableLayoutParams(View view,Resources res, Context context,int res_id){
		TableLayout.LayoutParams layoutParams = (TableLayout.LayoutParams) view.getLayoutParams();
		if(res_id != 0 && res != null && context != null){
			Bitmap bg = BitmapFactory.decodeResource(res,res_id);
			layoutParams.height = UnitConversion.px2dip(context,bg.getHeight()); 
            layoutParams.width = UnitConversion.px2dip(context,bg.getWidth()); 
		}
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same as setImageRelativeLayoutParams, for a FrameLayout parent.
	 */
	public static void setImageFrameLayoutParams(View view,Resources res, Context context,int res_id){
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		if(res_id != 0 && res != null && context != null){
			Bitmap bg = BitmapFactory.decodeResource(res,res_id);
			layoutParams.height = UnitConversion.px2dip(context,bg.getHeight()); 
            layoutParams.width = UnitConversion.px2dip(context,bg.getWidth()); 
		}
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same as setImageRelativeLayoutParams, for a TableRow parent.
	 */
	public static void setImageTableRowParams(View view,Resources res, Context context,int res_id){
		TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) view.getLayoutParams();
		if(res_id != 0 && res != null && context != null){
			Bitmap bg = BitmapFactory.decodeResource(res,res_id);
			layoutParams.height = UnitConversion.px2dip(context,bg.getHeight()); 
            layoutParams.width = UnitConversion.px2dip(context,bg.getWidth()); 
		}
		view.setLayoutParams(layoutParams);
	}
	
	public static void setTextViewFontSize(TextView text_view,Context context,int size){
		// setTextSize(float) reads the value as sp, so the density divided out in adjustFontSize
		// is multiplied back in here.
		text_view.setTextSize(UnitConversion.adjustFontSize(context,size));
	}
	
	public static void setEditTextFontSize(EditText edit_text,Context context,int size){
		edit_text.setTextSize(UnitConversion.adjustFontSize(context,size));
	}
	
	public static void setButtonFontSize(Button button,Context context,int size){
		button.setTextSize(UnitConversion.adjustFontSize(context,size));
	}
	
	public static void setRadioButtonFontSize(RadioButton button,Context context,int size){
		button.setTextSize(UnitConversion.adjustFontSize(context,size));
	}
	
	/**
	 * Unlike setLayoutParams, a value of zero or less becomes a margin of 0 rather than keeping
	 * the old one. A null context leaves all four margins unchanged.
	 */
	public static void setRelativeLayoutMargin(View view,Context context,int left_size,int top_size,int right_size,int bottom_size){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if(context != null){
			if(left_size > 0)
				left_size = UnitConversion.adjustLayoutSize(context,left_size); 
			else
				left_size = 0;
			
			if(top_size > 0)
				top_size = UnitConversion.adjustLayoutSize(context,top_size); 
			else
				top_size = 0;
			
			if(right_size > 0)
				right_size = UnitConversion.adjustLayoutSize(context,right_size); 
			else
				right_size = 0;
			
			if(bottom_size > 0)
				bottom_size = UnitConversion.adjustLayoutSize(context,bottom_size); 
			else
				bottom_size = 0;
			
			layoutParams.setMargins(left_size, top_size,right_size,bottom_size);
		}
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same rules as setRelativeLayoutMargin, for a LinearLayout parent.
	 */
	public static void setLinearLayoutMargin(View view,Context context,int left_size,int top_size,int right_size,int bottom_size){
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		if(context != null){
			if(left_size > 0)
				left_size = UnitConversion.adjustLayoutSize(context,left_size); 
			else
				left_size = 0;
			
			if(top_size > 0)
				top_size = UnitConversion.adjustLayoutSize(context,top_size); 
			else
				top_size = 0;
			
			if(right_size > 0)
				right_size = UnitConversion.adjustLayoutSize(context,right_size); 
			else
				right_size = 0;
			
			if(bottom_size > 0)
				bottom_size = UnitConversion.adjustLayoutSize(context,bottom_size); 
			else
				bottom_size = 0;
			
			layoutParams.setMargins(left_size, top_size,right_size,bottom_size);
		}
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same rules as setRelativeLayoutMargin, for a TableLayout parent.
	 */
	public static void setTableLayoutMargin(View view,Context context,int left_size,int top_size,int right_size,int bottom_size){
		TableLayout.LayoutParams layoutParams = (TableLayout.LayoutParams) view.getLayoutParams();
		if(context != null){
			if(left_size > 0)
				left_size = UnitConversion.adjustLayoutSize(context,left_size); 
			else
				left_size = 0;
			
			if(top_size > 0)
				top_size = UnitConversion.adjustLayoutSize(context,top_size); 
			else
				top_size = 0;
			
			if(right_size > 0)
				right_size = UnitConversion.adjustLayoutSize(context,right_size); 
			else
				right_size = 0;
			
			if(bottom_size > 0)
				bottom_size = UnitConversion.adjustLayoutSize(context,bottom_size); 
			else
				bottom_size = 0;
			
			layoutParams.setMargins(left_size, top_size,right_size,bottom_size);
		}
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same rules as setRelativeLayoutMargin, for a TableRow parent.
	 */
	public static void setTableRowMargin(View view,Context context,int left_size,int top_size,int right_size,int bottom_size){
		TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) view.getLayoutParams();
		if(context != null){
			if(left_size > 0)
				left_size = UnitConversion.adjustLayoutSize(context,left_size); 
			else
				left_size = 0;
			
			if(top_size > 0)
				top_size = UnitConversion.adjustLayoutSize(context,top_size); 
			else
				top_size = 0;
			
			if(right_size > 0)
				right_size = UnitConversion.adjustLayoutSize(context,right_size); 
			else
				right_size = 0;
			
			if(bottom_size > 0)
				bottom_size = UnitConversion.adjustLayoutSize(context,bottom_size); 
			else
				bottom_size = 0;
			
			layoutParams.setMargins(left_size, top_size,right_size,bottom_size);
		}
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same rules as setRelativeLayoutMargin, for a FrameLayout parent.
	 */
	public static void setFrameLayoutMargin(View view,Context context,int left_size,int top_size,int right_size,int bottom_size){
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		if(context != null){
			if(left_size > 0)
				left_size = UnitConversion.adjustLayoutSize(context,left_size); 
			else
				left_size = 0;
			
			if(top_size > 0)
				top_size = UnitConversion.adjustLayoutSize(context,top_size); 
			else
				top_size = 0;
			
			if(right_size > 0)
				right_size = UnitConversion.adjustLayoutSize(context,right_size); 
			else
				right_size = 0;
			
			if(bottom_size > 0)
				bottom_size = UnitConversion.adjustLayoutSize(context,bottom_size); 
			else
				bottom_size = 0;
			
			layoutParams.setMargins(left_size, top_size,right_size,bottom_size);
		}
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Scales each side and turns values of zero or less into 0. With a null context the padding is
	 * left untouched.
	 */
	public static void setViewPadding(View view,Context context,int left_size,int top_size,int right_size,int bottom_size){
		if(context != null){
			if(left_size > 0)
				left_size = UnitConversion.adjustLayoutSize(context,left_size); 
			else
				left_size = 0;
			
			if(top_size > 0)
				top_size = UnitConversion.adjustLayoutSize(context,top_size); 
			else
				top_size = 0;
			
			if(right_size > 0)
				right_size = UnitConversion.adjustLayoutSize(context,right_size); 
			else
				right_size = 0;
			
			if(bottom_size > 0)
				bottom_size = UnitConversion.adjustLayoutSize(context,bottom_size); 
			else
				bottom_size = 0;
			
			view.setPadding(left_size, top_size,right_size,bottom_size);
		}
	}
	
	/**
	 * Only the left and right drawables are resized; a width or height of zero or less gives that
	 * drawable zero-size bounds.
	 */
	public static void setTextViewDrawableSize(Context context, TextView text_view,int left_width, int left_height,int right_width, int right_height){
		if(text_view != null){
			//针对有固定大小的压缩图片设置按照配置文件比例的图片来重置图片对应大小
			if(left_width > 0) left_width = UnitConversion.adjustLayoutSize(context,left_width); else left_width = 0;
			if(left_height > 0) left_height = UnitConversion.adjustLayoutSize(context,left_height); else left_height = 0;
			if(right_width > 0) right_width = UnitConversion.adjustLayoutSize(context,right_width); else right_width = 0;
			if(right_height > 0) right_height = UnitConversion.adjustLayoutSize(context,right_height); else right_height = 0;
			
			// The array order is left, top, right, bottom, so indexes 0 and 2 are the left and
			// right drawables.
			Drawable[] drawables = text_view.getCompoundDrawables();
			if(drawables[0] != null)
				drawables[0].setBounds(0, 0, left_width, left_height);
			if(drawables[2] != null)
				drawables[2].setBounds(0, 0, right_width, right_height);
			// setCompoundDrawables keeps the bounds set above, and passing the drawables back
			// makes the TextView lay out with their new sizes.
			text_view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
		}
	}
}

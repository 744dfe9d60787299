/*
 * Builds a map marker bitmap by layering images on a copy of the round drawable. drawableToBitmap
 * first calls initView, which creates the blending paints only once but reloads and rescales all
 * four bitmaps on every call, so each call returns a new bitmap. The caller's image is clipped to
 * the round shape, lightened when the state set by setOnlineState is "OFF", and then covered by
 * the zuobiao drawable.
 */
package cn.zenrerio.padbotphone.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import cn.zenrerio.padbotlib.common.UnitConversion;

import com.zenrerio.module.padbot.R;

public class MapIcon {
	private Bitmap picBitmap;
	private Bitmap maskBitmap;
	private Bitmap logoImage;
	private Bitmap transparentMaskBitmap;
	private Paint maskBitmapPaint;
	private Paint picBitmapPaint;
	private Paint oldBitmapPaint;
	private Paint statePaint;
	/**
	 * Compared by calling equals on the constant "OFF", so null or any other value leaves the
	 * image unlightened.
	 */
	private String onlineState;
	public void setOnlineState(String onlineState){this.onlineState = onlineState;}
	public Bitmap drawableToBitmap(Resources resources,Context context,Bitmap bitmap) {
		initView(resources,context,bitmap);
		// The canvas draws into the scaled round bitmap, which becomes the returned result; all
		// layers share one scaled size, so drawing each at 0,0 lines them up.
		Canvas canvas=new Canvas(maskBitmap);
		canvas.save();
		// SRC_IN keeps the logo only where the round bitmap already has alpha, which clips it to
		// that shape and drops the round image's own colors.
		canvas.drawBitmap(logoImage, 0, 0, maskBitmapPaint);
		if("OFF".equals(onlineState)){
			// SCREEN blending brightens the clipped logo with the round_transparent layer.
			canvas.drawBitmap(transparentMaskBitmap, 0, 0, statePaint);
		}
		// SRC_OVER lays the zuobiao image over everything drawn so far.
		canvas.drawBitmap(picBitmap, 0, 0, picBitmapPaint);
		canvas.restore();
		return maskBitmap;
	}

	/**
	 * Paints are built on the first call and reused after that; the bitmaps are rebuilt on each
	 * call from the given image and the drawables.
	 */
	private void initView(Resources resources,Context context,Bitmap bitmap) {
		if (maskBitmapPaint == null) {
			maskBitmapPaint = new Paint();
			maskBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// src_in模式
		}
		if (picBitmapPaint == null) {
			picBitmapPaint = new Paint();
			picBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));// src_over模式
		}
		if (oldBitmapPaint == null) {
			oldBitmapPaint = new Paint();
			oldBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));// dst_atop模式
		}
		if (statePaint == null) {
			statePaint = new Paint();
			statePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));// screen模式
		}
		// Copying at ARGB_8888 gives an alpha channel, which the PorterDuff modes rely on, and the
		// caller's bitmap itself is not drawn into.
		logoImage = bitmap.copy(Bitmap.Config.ARGB_8888, true);//原始
		logoImage = getBitmapSize(context, logoImage);
		picBitmap = BitmapFactory.decodeResource(resources, R.drawable.zuobiao).copy(Bitmap.Config.ARGB_8888, true);
		picBitmap = getBitmapSize(context, picBitmap);
		maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.round).copy(Bitmap.Config.ARGB_8888, true);
		maskBitmap = getBitmapSize(context, maskBitmap);
		transparentMaskBitmap = BitmapFactory.decodeResource(resources, R.drawable.round_transparent).copy(Bitmap.Config.ARGB_8888, true);
		transparentMaskBitmap = getBitmapSize(context, transparentMaskBitmap);
	}
	
	/**
	 * Stretches a bitmap to adjustLayoutSize of 91 by adjustLayoutSize of 101, scaling width and
	 * height separately, so the aspect ratio can change. Example: if those sizes come out as 91
	 * and 101 and the source is 182x202, both scales are 0.5.
	 */
	private Bitmap getBitmapSize(Context context,Bitmap bitmap) {
		int width = bitmap.getWidth();  
        int height = bitmap.getHeight();
        int newWidth = UnitConversion.adjustLayoutSize(context, 91);  
        int newHeight = UnitConversion.adjustLayoutSize(context, 101);
        float scaleWidth = ((float) newWidth) / width;  
        float scaleHeight = ((float) newHeight) / height;  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleWidth, scaleHeight);  
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,  
                matrix, true);
        return resizeBmp;
	}
}

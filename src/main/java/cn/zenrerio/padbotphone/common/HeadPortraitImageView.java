/*
 * Avatar image view that scales a mask, a logo and a border bitmap to one size and layers them in
 * onDraw with Porter-Duff modes. initView reads the size attribute, converts it through
 * UnitConversion.adjustLayoutSize and picks a resource size bucket for the mask and border. It
 * caches each scaled bitmap in ImageDownloadService's memory cache under a key built from the
 * width, so views of the same width reuse them. The setLogoImage overloads replace the logo from a
 * Bitmap, a path or a resource loaded through Glide, resize it to the view size and invalidate to
 * redraw.
 */
package cn.zenrerio.padbotphone.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotphone.service.ImageDownloadService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zenrerio.module.padbot.R;

/**
 * 自定义显示头像的控件
 */

public class HeadPortraitImageView extends ImageView {
	private static final String TAG = "HeadPortraitImageView";
	
	private String onlineState;

	private Context mContext;
	
	private Bitmap maskBitmap;
	private Paint maskBitmapPaint;
	private Bitmap borderBitmap;
	private Paint borderBitmapPaint;
	private Bitmap logoImage;
	private Paint logoBitmapPaint;
	private Bitmap stateBitmap;
	private Paint stateBitmapPaint;
	
	/**
	 * Target size for every getResizeBitmap call. The setters below change it without rescaling
	 * bitmaps that are already held.
	 */
	private int imageViewWidth = 0;
	private int imageViewHeight = 0;
	
	public HeadPortraitImageView(Context context) {
		this(context, null);
		initView(context, null);
	}

	public HeadPortraitImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public HeadPortraitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		this.mContext = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeadPortraitImageView);
		setScaleType(ScaleType.CENTER_CROP);
		
		// width and height are both read from the same attribute index
		int resultWidth = typedArray.getInteger(1, 80);
		// When the attribute is not set, both default to 80 before conversion.
		int resultHeight = typedArray.getInteger(1, 80);

		// The attributes have already been read into locals, so the array can be released here
		// before the size conversion.
		typedArray.recycle();
		imageViewWidth = UnitConversion.adjustLayoutSize(context, resultWidth);
		imageViewHeight = UnitConversion.adjustLayoutSize(context, resultHeight);
		
		setMinimumWidth(imageViewWidth);
		setMinimumHeight(imageViewHeight);
		
		maskBitmapPaint = new Paint();
		// DST_OUT erases canvas pixels where the mask is opaque. DST_ATOP keeps existing pixels
		// only inside the logo's alpha and fills transparent spots with the logo. SRC_OVER paints
		// the border on top.
		maskBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		borderBitmapPaint = new Paint();
		borderBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		logoBitmapPaint = new Paint();
		logoBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
		stateBitmapPaint = new Paint();
		stateBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
	

		/** 外圈 */
		String maskKey = "#_FRAME_" + imageViewWidth;
		// The key includes the width, so a 96-pixel view uses and fills the entry for 96 only.
		borderBitmap = ImageDownloadService.getInstance().getImageFromMemory(mContext, maskKey);
		if (borderBitmap == null) {
			// Bucket choice: width 50 uses the 80 resource and width 100 uses the 128 one. Widths
			// above 128, and zero or negative widths, fall to the 256 resource.
			if (imageViewWidth > 0 && imageViewWidth < 80) {
				borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_blank_80);
			} else if (imageViewWidth >= 80 && imageViewWidth <= 128) {
				borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_blank_128);
			} else {
				borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_blank_256);
			}
			borderBitmap = getResizeBitmap(borderBitmap);
			ImageDownloadService.getInstance().cacheImageToMemory(maskKey, borderBitmap);
		}
		/** LOGO */
		String logoKey = "#_LOGO_" + imageViewWidth;
		logoImage = ImageDownloadService.getInstance().getImageFromMemory(mContext, logoKey);
		if (logoImage == null) {
			logoImage = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
			logoImage = getResizeBitmap(logoImage);
			ImageDownloadService.getInstance().cacheImageToMemory(logoKey, logoImage);
		}
		
		/** 遮罩 */
		String blankKey = "#_MASK_" + imageViewWidth;
		maskBitmap = ImageDownloadService.getInstance().getImageFromMemory(mContext, blankKey);
		if (maskBitmap == null) {
			if (imageViewWidth > 0 && imageViewWidth < 80) {
				maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_mask_80);
			} else if (imageViewWidth >= 80 && imageViewWidth <= 128) {
				maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_mask_128);
			} else {
				maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_mask_256);
			}
			maskBitmap = getResizeBitmap(maskBitmap);
			ImageDownloadService.getInstance().cacheImageToMemory(blankKey, maskBitmap);
		}
		
		// The mask is also the view's drawable, so super.onDraw paints it before the layers drawn
		// in onDraw.
		setImageBitmap(maskBitmap);
		
		// The logo is already at view size, so getResizeBitmap returns it unchanged.
		setLogoImage(logoImage);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The order matters because each Porter-Duff mode acts on what was drawn before: mask
		// first, then logo, then border.
		if (maskBitmap != null) {
			canvas.drawBitmap(maskBitmap, 0, 0, maskBitmapPaint); 
		}
		if (logoImage != null) {
			canvas.drawBitmap(logoImage, 0, 0, logoBitmapPaint); 
		}
		if (borderBitmap != null) {
			canvas.drawBitmap(borderBitmap, 0, 0, borderBitmapPaint); 
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the drawable on detach so the view no longer refers to the shared mask bitmap.
		setImageDrawable(null);
	}
	
	public void recycleResource() {
	}

	public void setLogoImage(Bitmap logoImage) {
		
		this.logoImage = logoImage;
		// A null logo is stored without invalidating. The next draw simply skips the logo layer.
		if (this.logoImage != null) {
			this.logoImage = getResizeBitmap(logoImage);
			invalidate();
		}
	}
	
	public void setLogoImage(String logoImagePath) {
		
		// Loading is asynchronous and the result arrives in the callbacks below. On failure,
		// logo_default is offered as the error drawable, and it is used only if it is a
		// BitmapDrawable.
		Glide.with(getContext())
			.load(logoImagePath)
			.asBitmap()
			.error(R.drawable.logo_default)
			.into(new SimpleTarget<Bitmap>() {

				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					if (resource != null) {
						logoImage = getResizeBitmap(resource);
						invalidate();
					}
				}
				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					if (errorDrawable instanceof BitmapDrawable) {
						Bitmap bitmap = ((BitmapDrawable) errorDrawable).getBitmap();
						logoImage = getResizeBitmap(bitmap);
						invalidate();
					}
				}
			});
	}
	
	public void setLogoImage(int resourceId) {
	
		Glide.with(getContext())
			.load(resourceId)
			.asBitmap()
			.into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					
					logoImage = getResizeBitmap(resource);
					if (logoImage != null) {
						invalidate();
					}
				}
			});
	}
	
	public void setOnlineState(String onlineState) {
		
		this.onlineState = onlineState;
	}
	
	/**
	 * Scales the bitmap to the view size on each axis independently. For example, a 128x128 source
	 * in a 96x96 view gets a scale of 0.75 on both axes. A bitmap already at the exact size is
	 * returned as is, without a copy.
	 */
	private Bitmap getResizeBitmap(Bitmap resourceBitmap) {
		int originWidth = resourceBitmap.getWidth();
		int originHeight = resourceBitmap.getHeight();
		if (originWidth == imageViewWidth && originHeight == imageViewHeight) {
			return resourceBitmap;
		}
		float xScale = (float) imageViewWidth / originWidth;
		float yScale = (float) imageViewHeight / originHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(xScale, yScale);
		resourceBitmap = Bitmap.createBitmap(resourceBitmap, 0, 0, originWidth, originHeight, matrix, true);
		
		return resourceBitmap;
	}

	public int getImageViewWidth() {
		return imageViewWidth;
	}

	/**
	 * Changing the size here does not rebuild the cached mask, border or logo; only later resizes
	 * use the new value.
	 */
	public void setImageViewWidth(int imageViewWidth) {
		this.imageViewWidth = imageViewWidth;
	}

	public int getImageViewHeight() {
		return imageViewHeight;
	}

	public void setImageViewHeight(int imageViewHeight) {
		this.imageViewHeight = imageViewHeight;
	}
}

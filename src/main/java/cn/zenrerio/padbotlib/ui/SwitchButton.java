/*
 * Draws a switch as a track that fills the padded area, with a thumb at the left when unchecked
 * and at the right when checked; CompoundButton's click handling toggles it. The constructor reads
 * colours, optional drawables, thumb size, margins, corner radius and a width factor from XML
 * attributes. onMeasure sizes the view from the thumb, margins and padding, and onDraw lays the
 * track and thumb out with the same values. A drawable, when set, replaces the matching painted
 * shape, and the thumb jumps without animation when the state changes.
 */
package cn.zenrerio.padbotlib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cn.zenrerio.padbotlib.R;

/**
 * 开关按钮：圆角轨道上的滑块，选中时滑块在右侧，点击切换
 */
public class SwitchButton extends CompoundButton {

    private static final int DEFAULT_ON_COLOR = 0xFF4CD964;
    private static final int DEFAULT_OFF_COLOR = 0xFFE3E3E3;
    private static final int DEFAULT_THUMB_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_THUMB_PRESSED_COLOR = 0xFFF0F0F0;
    private static final float DEFAULT_THUMB_SIZE_DP = 24;
    private static final float DEFAULT_THUMB_MARGIN_DP = 2;
    /**
     * The desired track width is this many thumb widths, so with the default 2 a 24dp thumb asks
     * for 48dp before margins and padding.
     */
    private static final float DEFAULT_MEASURE_FACTOR = 2f;

    private Drawable mOnDrawable;
    private Drawable mOffDrawable;
    private Drawable mThumbDrawable;
    private int mOnColor;
    private int mOffColor;
    private int mThumbColor;
    private int mThumbPressedColor;
    private float mRadius;
    private int mThumbWidth;
    private int mThumbHeight;
    private int mThumbMarginLeft;
    private int mThumbMarginTop;
    private int mThumbMarginRight;
    private int mThumbMarginBottom;
    private float mMeasureFactor;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // The dp defaults are converted to pixels and truncated: at density 1.5 the 24dp thumb
        // becomes 36px and the 2dp margin becomes 3px.
        int defaultThumbSize = (int) (DEFAULT_THUMB_SIZE_DP * density);
        int defaultMargin = (int) (DEFAULT_THUMB_MARGIN_DP * density);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        mOnDrawable = ta.getDrawable(R.styleable.SwitchButton_onDrawable);
        mOffDrawable = ta.getDrawable(R.styleable.SwitchButton_offDrawable);
        mThumbDrawable = ta.getDrawable(R.styleable.SwitchButton_thumbDrawable);
        mOnColor = ta.getColor(R.styleable.SwitchButton_onColor, DEFAULT_ON_COLOR);
        mOffColor = ta.getColor(R.styleable.SwitchButton_offColor, DEFAULT_OFF_COLOR);
        mThumbColor = ta.getColor(R.styleable.SwitchButton_thumbColor, DEFAULT_THUMB_COLOR);
        mThumbPressedColor = ta.getColor(R.styleable.SwitchButton_thumbPressedColor, DEFAULT_THUMB_PRESSED_COLOR);
        mThumbWidth = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_width, defaultThumbSize);
        mThumbHeight = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_height, defaultThumbSize);
        // The single margin attribute is the fallback for every side, and each side-specific
        // attribute overrides it.
        int margin = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_margin, defaultMargin);
        mThumbMarginLeft = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_marginLeft, margin);
        mThumbMarginTop = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_marginTop, margin);
        mThumbMarginRight = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_marginRight, margin);
        mThumbMarginBottom = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_marginBottom, margin);
        // -1 means no radius was set; onDraw then uses half the height, which gives fully rounded
        // ends.
        mRadius = ta.getDimension(R.styleable.SwitchButton_radius, -1);
        mMeasureFactor = ta.getFloat(R.styleable.SwitchButton_measureFactor, DEFAULT_MEASURE_FACTOR);
        ta.recycle();

        setClickable(true);
        setFocusable(true);
        // Clears the default check-mark drawable so only the custom track and thumb are drawn.
        setButtonDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a 24px thumb, 2px margins and no padding this gives height 28 and width 48 + 4 = 52;
        // resolveSize then applies the parent's constraints.
        int height = mThumbHeight + mThumbMarginTop + mThumbMarginBottom + getPaddingTop() + getPaddingBottom();
        int width = (int) (mThumbWidth * mMeasureFactor) + mThumbMarginLeft + mThumbMarginRight
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // With no radius set, a 28px-high track gets a corner radius of 14, which makes a pill
        // shape.
        float trackRadius = mRadius >= 0 ? mRadius : (bottom - top) / 2;

        // 轨道
        Drawable track = isChecked() ? mOnDrawable : mOffDrawable;
        // A drawable set for only one state means the other state falls back to the painted
        // colour.
        if (track != null) {
            track.setBounds((int) left, (int) top, (int) right, (int) bottom);
            track.draw(canvas);
        } else {
            mPaint.setColor(isChecked() ? mOnColor : mOffColor);
            mRect.set(left, top, right, bottom);
            canvas.drawRoundRect(mRect, trackRadius, trackRadius, mPaint);
        }

        // 滑块：选中在右，未选中在左
        float thumbTop = top + mThumbMarginTop;
        // The thumb's height comes from the view height minus the margins, not from mThumbHeight,
        // so a view stretched taller than measured also stretches the thumb.
        float thumbBottom = bottom - mThumbMarginBottom;
        // Clamped so the thumb fits between the side margins: in a 20px-wide view with 2px
        // margins, a 24px thumb shrinks to 16.
        float thumbWidth = Math.min(mThumbWidth, right - left - mThumbMarginLeft - mThumbMarginRight);
        // When checked, the thumb's right edge sits one right margin inside the track.
        float thumbLeft = isChecked() ? right - mThumbMarginRight - thumbWidth : left + mThumbMarginLeft;
        if (mThumbDrawable != null) {
            mThumbDrawable.setBounds((int) thumbLeft, (int) thumbTop, (int) (thumbLeft + thumbWidth), (int) thumbBottom);
            // Passing the view's drawable state lets a selector drawable show the pressed or
            // checked look.
            mThumbDrawable.setState(getDrawableState());
            mThumbDrawable.draw(canvas);
        } else {
            mPaint.setColor(isPressed() ? mThumbPressedColor : mThumbColor);
            mRect.set(thumbLeft, thumbTop, thumbLeft + thumbWidth, thumbBottom);
            // An explicit radius is reduced by the top margin so the thumb's corners follow the
            // track's: a radius of 14 with a 2px margin gives 12, and the result is never below 0.
            float thumbRadius = mRadius >= 0 ? Math.max(0, mRadius - mThumbMarginTop) : (thumbBottom - thumbTop) / 2;
            canvas.drawRoundRect(mRect, thumbRadius, thumbRadius, mPaint);
        }
    }
}

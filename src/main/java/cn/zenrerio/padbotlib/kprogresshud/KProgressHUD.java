/*
 * Builds a dialog-based overlay with an optional label and, in the spinning style, a spinner
 * image, then shows it. The overlay stays until dismiss is called or, with show(Runnable), until a
 * timed task closes it after two seconds and runs a callback. The chained setters must be called
 * before the first show, because the dialog and its views are built only once, on that call. The
 * dialog is not cancelable, so only dismiss or the timed task closes it.
 */
package cn.zenrerio.padbotlib.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrerio.padbotlib.R;

/**
 * 提示浮层：显示一段文字（可带转动的图标），可在一段时间后自动关闭
 */
public class KProgressHUD {

    /**
     * 浮层的样式
     */
    public enum Style {
        SPIN_INDETERMINATE, SHOW_MESSAGE
    }

    /**
     * 自动关闭前显示的时间（毫秒）
     */
    private static final long AUTO_DISMISS_DELAY = 2000;

    private Context mContext;
    private Dialog mDialog;
    private Style mStyle = Style.SPIN_INDETERMINATE;
    private String mLabel;
    /**
     * Bound to the main looper so the delayed dismiss runs on the UI thread whichever thread
     * called show(Runnable).
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private KProgressHUD(Context context) {
        mContext = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        mStyle = style;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel = label;
        return this;
    }

    public KProgressHUD setLabel(int resId) {
        mLabel = mContext.getString(resId);
        return this;
    }

    /**
     * 显示浮层，直到调用dismiss
     */
    public KProgressHUD show() {
        // The dialog is built only on the first call, so label or style changes made after that do
        // not reach an existing dialog.
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.kprogresshud_hud);
            mDialog.setCancelable(false);
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            TextView labelText = (TextView) mDialog.findViewById(R.id.label);
            if (labelText != null) {
                labelText.setText(mLabel);
                // A null label hides the text view entirely instead of leaving an empty line.
                labelText.setVisibility(mLabel != null ? View.VISIBLE : View.GONE);
            }
            FrameLayout container = (FrameLayout) mDialog.findViewById(R.id.container);
            if (container != null) {
                if (Style.SPIN_INDETERMINATE == mStyle) {
                    ImageView spinner = new ImageView(mContext);
                    spinner.setImageResource(R.drawable.kprogresshud_spinner);
                    container.addView(spinner);
                    container.setVisibility(View.VISIBLE);
                } else {
                    container.setVisibility(View.GONE);
                }
            }
        }
        // This guard keeps repeated show calls from reopening a dialog that is already visible.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    /**
     * 显示浮层，一段时间后自动关闭并执行afterDismiss
     */
    public KProgressHUD show(final Runnable afterDismiss) {
        show();
        // Each call posts its own task, and dismiss does not remove it, so afterDismiss still runs
        // after the delay even if the overlay was closed earlier.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (afterDismiss != null) {
                    afterDismiss.run();
                }
            }
        }, AUTO_DISMISS_DELAY);
        return this;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}

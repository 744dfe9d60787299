/*
 * Non-cancellable loading dialog whose image spins while shown: the animation starts after the
 * dialog is shown and is cleared before it is dismissed.
 */
package cn.zenrerio.padbotphone.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zenrerio.module.padbot.R;

/**
 * 加载等待对话框: 转动的图标, 不可取消
 */
public class WaitingDialog extends Dialog {

	private ImageView loadingImageView;
	private Animation loadingAnimation;

	public WaitingDialog(Context context) {
		super(context, R.style.waiting_dialog);
		View view = View.inflate(context, R.layout.waiting_dialog, null);
		loadingImageView = (ImageView) view.findViewById(R.id.waiting_dialog_imageview_id);
		// 不停转动的图标 (anim 资源打不进包, 见 styles.xml 的 AnimBottom)
		loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn every 1000 ms around the image centre, repeated without end at constant
		// speed because of the linear interpolator.
		loadingAnimation.setDuration(1000);
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		setContentView(view);
		// Neither the back key nor a touch outside closes it, so it has to be closed from code.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
		loadingImageView.startAnimation(loadingAnimation);
	}

	@Override
	public void dismiss() {
		loadingImageView.clearAnimation();
		super.dismiss();
	}
}

package cn.zenrerio.padbotphone.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		setContentView(view);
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

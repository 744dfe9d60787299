/*
 * Shows a full-width bottom popup with a delete-friend button and a cancel button over a
 * translucent dark background. The delete button runs only the listener the caller supplies, while
 * cancel dismisses the popup. A touch released above the exit_layout2 view also closes it, and
 * setFocusable(true) lets the popup take input focus.
 */
package cn.zenrerio.padbotphone.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenrerio.module.padbot.R;

public class PHDeleteFriendPopupWindow extends PopupWindow {

	private Button deleteFriendButton;
	private Button cancelDeleteButton;

	private View mMenuView;

	@SuppressWarnings("deprecation")
	public PHDeleteFriendPopupWindow(Activity context,View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_account_friend_delete_popup, null);

		deleteFriendButton = (Button) mMenuView.findViewById(R.id.delete_friend_button);
		cancelDeleteButton = (Button) mMenuView.findViewById(R.id.cancel_delete_button);
		// The popup does not dismiss itself when delete is pressed; only the given listener runs.
		deleteFriendButton.setOnClickListener(itemsOnClick);
		cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 销毁弹出框
				dismiss();
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽

		this.setWidth(LayoutParams.MATCH_PARENT);

		// 设置弹出窗体的高

		this.setHeight(LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击

		this.setFocusable(true);

		// 设置弹出窗体动画效果

		this.setAnimationStyle(R.style.AnimBottom);

		// 实例化一个ColorDrawable颜色为半透明

		ColorDrawable dw = new ColorDrawable(0xB0000000);

		// 设置弹出窗体的背景

		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Both values are in mMenuView's coordinates. If exit_layout2's top is 400, a
				// release at y 250 dismisses the popup, while a release at y 500 leaves it open.
				int height = mMenuView.findViewById(R.id.exit_layout2).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch that reaches mMenuView is reported as handled, including the down
				// and move events that do not dismiss.
				return true;
			}
		});
	}
}

/*
 * Shows a small popup holding a single delete label, placed at screen coordinates the caller
 * passes to show. The constructor inflates the layout, makes the window focusable and touchable
 * inside and outside its bounds, sets its size and animation, then wires the label in initUI.
 * Tapping the label dismisses the popup, calls the registered PopupDeleteOnClickListener if one is
 * set, and then shows a toast.
 */
package cn.zenrerio.padbotphone.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.PHPopupWindow;

import com.zenrerio.module.padbot.R;

/**
 * 点击消息列表弹出的删除消息的窗口
 */
public class PHDeleteMessagePopup extends PHPopupWindow {
	
	protected final int LIST_PADDING = 10;
	private Context mContext;
	private final int[] mLocation = new int[2];
	
	private TextView deleteTextView;
	private PopupDeleteOnClickListener popupDeleteOnClickListener;
	
	public PHDeleteMessagePopup(Context context) {
		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the window sizes itself to the inflated
		// layout in both directions.
		this(context, -2, -2);
	}

	public PHDeleteMessagePopup(Context context, int width, int height) {
		mContext = context;
		View localView = LayoutInflater.from(mContext).inflate(R.layout.popup_delete_message, null);
		setContentView(localView);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(width);
		setHeight(height);
		// 修改窗口出现时的动画效果
		setAnimationStyle(R.drawable.animation_delete_message_popup);
		initUI();
	}
	
	private void initUI() {
		deleteTextView = (TextView) getContentView().findViewById(R.id.popup_delete_message_delete_textview);
		deleteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup is dismissed before the callback runs, so the listener acts with the
				// window already gone. With no listener set, the tap only closes the popup and
				// shows the toast.
				dismiss();
				if (popupDeleteOnClickListener != null) {
					popupDeleteOnClickListener.clickDeleteButton();
				}
				ToastUtils.show(mContext, "点击删除");
						
			}
		});
	}
	
	public void show(View anchor, int xPos, int yPos) {
		anchor.getLocationOnScreen(mLocation);
		int anchorWidth = anchor.getWidth();
		int anchorHeight = anchor.getHeight()/2;
		// Gravity 0 (Gravity.NO_GRAVITY) makes xPos and yPos offsets from the top-left of the
		// anchor's window, so the caller must pass final screen coordinates.
		showAtLocation(anchor, 0, xPos, yPos);
	}
	
	/**
	 * The listener can be replaced at any time; the click handler reads the field only when the
	 * label is tapped.
	 */
	public void setPopupDeleteOnClickListener(PopupDeleteOnClickListener popupDeleteOnClickListener) {
		this.popupDeleteOnClickListener = popupDeleteOnClickListener;
	}
	
	public interface PopupDeleteOnClickListener{
		public void clickDeleteButton();
	}
}

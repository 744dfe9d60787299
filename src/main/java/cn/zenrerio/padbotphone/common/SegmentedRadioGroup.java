/*
 * Lays radio buttons out as one segmented bar by giving each child a background by its position
 * once inflation finishes.
 */
package cn.zenrerio.padbotphone.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.zenrerio.module.padbot.R;

/**
 * 分段选择控件: 单选按钮连成一排, 首、中、尾各用左、中、右段的背景
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		changeButtonsImages();
	}

	private void changeButtonsImages() {
		int count = super.getChildCount();
		// With three children the backgrounds are left, middle, right; with two, left and right
		// with no middle. A single child gets the standalone segment_button background, and no
		// children means nothing changes. Children added after inflation keep their own
		// backgrounds.
		if (count > 1) {
			super.getChildAt(0).setBackgroundResource(R.drawable.segment_radio_left);
			for (int i = 1; i < count - 1; i++) {
				super.getChildAt(i).setBackgroundResource(R.drawable.segment_radio_middle);
			}
			super.getChildAt(count - 1).setBackgroundResource(R.drawable.segment_radio_right);
		} else if (count == 1) {
			super.getChildAt(0).setBackgroundResource(R.drawable.segment_button);
		}
	}
}

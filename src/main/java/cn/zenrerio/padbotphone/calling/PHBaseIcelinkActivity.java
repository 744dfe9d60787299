/*
 * Base activity that detects the soft keyboard showing or hiding by watching global layout changes
 * on the window's decor view. On each change it compares the hidden part of the window with a
 * third of the decor height. Only a change of state notifies the registered listeners, passing the
 * state, the current height difference and the difference recorded at the last hide. The layout
 * listener is added in onCreate and removed in onDestroy.
 */
package cn.zenrerio.padbotphone.calling;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;

import cn.zenrerio.padbotphone.common.PHActivity;

import java.util.ArrayList;

public class PHBaseIcelinkActivity extends PHActivity {
	/**
	 * Last known state, used so listeners hear only about transitions.
	 */
	private boolean mIsSoftKeyboardShowing;
	/**
	 * Created in onCreate, so listeners can be added or removed only after onCreate has run.
	 */
	private ArrayList<OnSoftKeyboardStateChangedListener> mKeyboardStateListeners;
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
	public interface OnSoftKeyboardStateChangedListener {
		public void OnSoftKeyboardStateChanged(boolean shown,int height,int menuheight);
	}
	 /**
	  * Height difference recorded at the last hide; it stays 0 until the first hide.
	  */
	 private int menuHeight;
	public void addSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener listener) {
		if (listener != null)
			this.mKeyboardStateListeners.add(listener);
	}

	public void removeSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener listener) {
		if (listener != null)
			this.mKeyboardStateListeners.remove(listener);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsSoftKeyboardShowing = false;
		mKeyboardStateListeners = new ArrayList<OnSoftKeyboardStateChangedListener>();
		mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				Rect r = new Rect();

				// r will be populated with the coordinates of your view that area still visible.
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				// Example: decor height 1920 with a visible bottom of 1100 gives 820, more than
				// 640 (a third), so the keyboard counts as shown; a bottom of 1800 gives 120, so
				// hidden.
				int heightDiff = getWindow().getDecorView().getHeight() - r.bottom;
				
				boolean isShown = heightDiff > getWindow().getDecorView().getHeight() / 3;
				Log.d("baseIcelink", "高度:" + heightDiff);
				 
				// A layout pass without a state change notifies nobody.
				if ((mIsSoftKeyboardShowing && !isShown) || (!mIsSoftKeyboardShowing && isShown)) {
					mIsSoftKeyboardShowing = isShown;
					// Set only on hide, so a show event carries the height difference from the
					// previous hide.
					if(!mIsSoftKeyboardShowing)
						menuHeight = heightDiff;
					for (int i = 0; i < mKeyboardStateListeners.size(); i++) {
						mKeyboardStateListeners.get(i).OnSoftKeyboardStateChanged(mIsSoftKeyboardShowing,heightDiff,menuHeight);
					}
				}
			}
		};
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		// removeOnGlobalLayoutListener exists from API 16; older versions need the deprecated
		// removeGlobalOnLayoutListener.
		if (Build.VERSION.SDK_INT >= 16) {
	        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
	    } else {
	        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutChangeListener);
	    }
		super.onDestroy();
	}
}

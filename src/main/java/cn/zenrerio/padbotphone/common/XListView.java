/*
 * ListView with pull-down refresh and pull-up load-more. Touch moves resize a header container
 * (position 0), whose layout height is how far it is revealed, and a footer whose content bottom
 * margin is how far it is pulled. A Scroller applied in computeScroll animates both back.
 * Releasing past the header content height or past 50 px of footer calls the IXListViewListener,
 * and the owner ends each phase with stopPullDownRefresh or stopPullUpRefresh.
 */
package cn.zenrerio.padbotphone.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.zenrerio.module.padbot.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可下拉刷新、上拉加载更多的列表. 列表头部(位置0)是下拉刷新的提示, 底部是加载更多的提示.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉、上拉的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过此距离(px)松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Milliseconds for the header or footer to animate back.
	 */
	private static final int SCROLL_DURATION = 400;

	/**
	 * Tells computeScroll whether the running Scroller drives the header height or the footer
	 * margin.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;

	/**
	 * Shared header and footer states: normal prompts a pull, ready prompts a release, refreshing
	 * shows the progress bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	/**
	 * -1 means no finger position is tracked; it is reset on release, so the next gesture starts
	 * fresh.
	 */
	private float lastY = -1;
	private Scroller scroller;
	private int scrollBack;
	private OnScrollListener scrollListener;
	private IXListViewListener listViewListener;

	/** 头部: 外层容器的高度即露出的高度 */
	private LinearLayout headerContainer;
	private View headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgressBar;
	private TextView headerHintTextView;
	private TextView headerTimeTextView;
	/**
	 * Cached header content height, which is the threshold for starting a refresh; 0 means not yet
	 * known.
	 */
	private int headerContentHeight;
	private int headerState = STATE_NORMAL;
	private boolean pullRefreshing = false;
	private Animation rotateUpAnim;
	private Animation rotateDownAnim;

	/** 底部: 内容的下边距即上拉露出的距离 */
	private View footerView;
	private View footerContent;
	private ProgressBar footerProgressBar;
	private TextView footerHintTextView;
	private boolean pullLoadEnable = false;
	private boolean pullLoading = false;
	/**
	 * Keeps setAdapter from adding the footer again when the adapter is replaced.
	 */
	private boolean footerAdded = false;

	/**
	 * Last item count reported by onScroll, header and footer included; the bottom row is visible
	 * when the last visible position equals totalItemCount - 1.
	 */
	private int totalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// The view listens to its own scroll events; setOnScrollListener is overridden to store
		// the caller's listener instead of replacing this one.
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);

		headerContainer = new LinearLayout(context);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		// With bottom gravity and zero height the header content starts hidden, and as the
		// container grows the content's lower part appears first.
		headerContainer.setGravity(android.view.Gravity.BOTTOM);
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		View header = inflater.inflate(R.layout.activity_common_pull_to_refresh_header, headerContainer, false);
		headerContainer.addView(header);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgressBar = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHintTextView = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTimeTextView = (TextView) header.findViewById(R.id.xlistview_header_time);
		// 箭头转向上/转回向下 (anim 资源打不进包, 见 styles.xml 的 AnimBottom)
		rotateUpAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Both arrow rotations take 180 ms and keep their end angle, so the arrow stays pointing
		// up while in the ready state.
		rotateUpAnim.setDuration(180);
		rotateUpAnim.setFillAfter(true);
		rotateDownAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnim.setDuration(180);
		rotateDownAnim.setFillAfter(true);
		addHeaderView(headerContainer);

		footerView = inflater.inflate(R.layout.activity_common_pull_to_refresh_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHintTextView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer content stays hidden until setPullLoadEnable(true).
		hideFooter();
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		// 底部须在设置适配器前加入, 只加一次
		if (!footerAdded) {
			footerAdded = true;
			// The footer joins before the adapter is set, because ListView on older platform
			// versions accepts footers only then.
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 启用或关闭上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!pullLoadEnable) {
			hideFooter();
		} else {
			// Enabling clears any unfinished loading flag and shows the pull-up prompt.
			pullLoading = false;
			showFooter();
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	/**
	 * 结束下拉刷新, 收起头部并记下更新时间
	 */
	public void stopPullDownRefresh() {
		if (pullRefreshing) {
			// endRefresh clears the refreshing flag first, so resetHeaderHeight collapses the
			// header to 0 instead of stopping at the content height.
			endRefresh();
			resetHeaderHeight();
		}
	}

	/**
	 * 结束上拉加载
	 */
	public void stopPullUpRefresh() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 不经手势, 直接展开头部进入刷新, 并通知监听者
	 */
	public void autoUpdateListView() {
		if (pullRefreshing) {
			return;
		}
		// The header jumps open to its content height without animation before the refresh starts
		// and the listener is told.
		setHeaderVisibleHeight(getHeaderContentHeight());
		startRefresh();
	}

	/**
	 * 结束由 autoUpdateListView 开始的刷新
	 */
	public void autoStopUpdateListView() {
		if (pullRefreshing) {
			endRefresh();
		}
		// Stops any running scroll so computeScroll cannot set the header height again after it is
		// collapsed to 0.
		scroller.forceFinished(true);
		setHeaderVisibleHeight(0);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If ACTION_DOWN never reached this view, the first event seen sets the starting point, so
		// the first delta is 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Header branch at the top of the list, when pulling down or while the header is
			// already partly open. Movement is damped, so 18 px of finger travel adds 10 px of
			// header.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (pullLoadEnable && getLastVisiblePosition() == totalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Footer branch at the bottom with load-more enabled; an upward drag gives a
				// negative deltaY, which is negated to grow the margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Any other action, such as up or cancel, ends the gesture. A header opened past its
			// content height starts a refresh, a footer pulled past 50 px starts loading, and both
			// then animate back.
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!pullRefreshing && getHeaderVisibleHeight() > getHeaderContentHeight()) {
					startRefresh();
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				if (pullLoadEnable && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// In each frame while the Scroller runs, its current y becomes the header height or the
		// footer margin, and postInvalidate requests the next frame.
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLL_BACK_HEADER) {
				setHeaderVisibleHeight(scroller.getCurrY());
			} else {
				setFooterBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored before forwarding, for the bottom-of-list checks in onTouchEvent.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	// ------------------------------------------------------------------ 头部

	/** 刷新结束: 记下更新时间, 头部回到下拉提示 */
	private void endRefresh() {
		pullRefreshing = false;
		// The update time is shown as yyyy-MM-dd HH:mm in the default locale.
		headerTimeTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setHeaderState(STATE_NORMAL);
	}

	private void startRefresh() {
		pullRefreshing = true;
		setHeaderState(STATE_REFRESHING);
		if (listViewListener != null) {
			listViewListener.startPullDownRefresh();
		}
	}

	private void updateHeaderHeight(float delta) {
		// The delta is truncated to int, so a damped move under 1 px adds nothing.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!pullRefreshing) {
			if (getHeaderVisibleHeight() > getHeaderContentHeight()) {
				setHeaderState(STATE_READY);
			} else {
				setHeaderState(STATE_NORMAL);
			}
		}
		// Keeps the list pinned to its first row while the header grows.
		setSelection(0);
	}

	/**
	 * 收起头部: 刷新中停在内容高度, 否则全收起
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// A refreshing header at or below its content height stays where it is.
		if (pullRefreshing && height <= getHeaderContentHeight()) {
			return;
		}
		int finalHeight = 0;
		// Example: with content 60 px and 100 px visible while refreshing, the header scrolls by
		// -40 to 60; when not refreshing it scrolls by -100 to 0.
		if (pullRefreshing && height > getHeaderContentHeight()) {
			finalHeight = getHeaderContentHeight();
		}
		scrollBack = SCROLL_BACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void setHeaderState(int state) {
		// Repeated calls with the same state return early, so touch moves do not restart the arrow
		// animation.
		if (state == headerState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			headerArrow.clearAnimation();
			headerArrow.setVisibility(View.INVISIBLE);
			headerProgressBar.setVisibility(View.VISIBLE);
		} else {
			headerArrow.setVisibility(View.VISIBLE);
			headerProgressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// Going back from ready rotates the arrow down again; going back from refreshing only
			// clears it.
			if (headerState == STATE_READY) {
				headerArrow.startAnimation(rotateDownAnim);
			}
			if (headerState == STATE_REFRESHING) {
				headerArrow.clearAnimation();
			}
			headerHintTextView.setText(R.string.common_refresh_pull_down_to_refresh);
			break;
		case STATE_READY:
			headerArrow.clearAnimation();
			headerArrow.startAnimation(rotateUpAnim);
			headerHintTextView.setText(R.string.common_refresh_release_to_refresh);
			break;
		case STATE_REFRESHING:
			headerHintTextView.setText(R.string.common_refresh_refreshing);
			break;
		default:
		}
		headerState = state;
	}

	private int getHeaderContentHeight() {
		// Before layout the content height is 0, so the view is measured with unspecified specs to
		// learn its natural height, which is then cached.
		if (headerContentHeight == 0) {
			headerContentHeight = headerContent.getHeight();
			if (headerContentHeight == 0) {
				headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				headerContentHeight = headerContent.getMeasuredHeight();
			}
		}
		return headerContentHeight;
	}

	private int getHeaderVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights from upward drags are clamped to 0.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		lp.height = height;
		headerContainer.setLayoutParams(lp);
	}

	// ------------------------------------------------------------------ 底部

	private void startLoadMore() {
		// Blocks a second load while one is running, for both a release past the threshold and a
		// footer click.
		if (!pullLoadEnable || pullLoading) {
			return;
		}
		pullLoading = true;
		setFooterState(STATE_REFRESHING);
		if (listViewListener != null) {
			listViewListener.startPullUpRefresh();
		}
	}

	private void updateFooterHeight(float delta) {
		// Example: a margin of 40 plus a 15 px pull gives 55, which is over 50, so the hint turns
		// to release-to-load; the state is left alone while loading or when load-more is disabled.
		int height = getFooterBottomMargin() + (int) delta;
		if (pullLoadEnable && !pullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				setFooterState(STATE_READY);
			} else {
				setFooterState(STATE_NORMAL);
			}
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			scrollBack = SCROLL_BACK_FOOTER;
			// Animates from the current margin down to 0.
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void setFooterState(int state) {
		// No state is cached here, so each call rewrites visibility and hint text.
		if (state == STATE_REFRESHING) {
			footerProgressBar.setVisibility(View.VISIBLE);
			footerHintTextView.setVisibility(View.INVISIBLE);
		} else {
			footerProgressBar.setVisibility(View.INVISIBLE);
			footerHintTextView.setVisibility(View.VISIBLE);
			footerHintTextView.setText(state == STATE_READY ? R.string.common_refresh_release_to_load_more
					: R.string.common_refresh_pull_up_to_refresh);
		}
	}

	private int getFooterBottomMargin() {
		ViewGroup.LayoutParams lp = footerContent.getLayoutParams();
		// Footer layouts without margin params read as 0, and setFooterBottomMargin ignores them.
		return lp instanceof MarginLayoutParams ? ((MarginLayoutParams) lp).bottomMargin : 0;
	}

	private void setFooterBottomMargin(int height) {
		ViewGroup.LayoutParams lp = footerContent.getLayoutParams();
		if (lp instanceof MarginLayoutParams) {
			((MarginLayoutParams) lp).bottomMargin = Math.max(height, 0);
			footerContent.setLayoutParams(lp);
		}
	}

	private void hideFooter() {
		// Only the content is hidden, so the footer view itself stays in the list.
		footerContent.setVisibility(View.GONE);
	}

	private void showFooter() {
		footerContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 下拉刷新、上拉加载的监听者
	 */
	public interface IXListViewListener {
		/** 下拉松开后开始刷新 */
		public void startPullDownRefresh();

		/** 上拉松开后开始加载更多 */
		public void startPullUpRefresh();
	}
}

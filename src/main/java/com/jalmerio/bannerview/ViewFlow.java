package com.jalmerio.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * The banner: shows one item of its adapter at a time and, once its timer runs, moves on one
 * item every time span. A drag across it moves one item and is not taken as a tap. The indicator
 * is told the place among the side buffer's entries.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private Adapter mAdapter;
	private int mCurrent;
	private int mSideBuffer = 1;
	private long mTimeSpan = 3000;
	private CircleFlowIndicator mIndicator;
	private float mDownX;
	private boolean mDragging;

	private final Runnable mAutoFlow = new Runnable() {
		@Override
		public void run() {
			setSelection(mCurrent + 1);
			postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		setSelection(0);
	}

	/** The number of real entries, which the indicator shows as circles. */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setPlace(mSideBuffer, mSideBuffer == 0 ? 0 : mCurrent % mSideBuffer);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		removeCallbacks(mAutoFlow);
		postDelayed(mAutoFlow, mTimeSpan);
	}

	@Override
	public View getSelectedView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	/** Shows the item at position; past the adapter's end it starts again from the first. */
	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			removeAllViewsInLayout();
			return;
		}
		if (position >= mAdapter.getCount() || position < 0) {
			position = 0;
		}
		mCurrent = position;
		View child = mAdapter.getView(position, getSelectedView(), this);
		removeAllViewsInLayout();
		addViewInLayout(child, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		requestLayout();
		invalidate();
		if (mIndicator != null && mSideBuffer > 0) {
			mIndicator.setPlace(mSideBuffer, position % mSideBuffer);
		}
	}

	/** Takes the touch from the image once it moves sideways past the touch slop. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDragging = false;
		} else if (!mDragging && Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			mDragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	/** At the end of a drag, right to left shows the next item and left to right the previous one. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onInterceptTouchEvent(ev) && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			mDragging = false;
			setSelection(ev.getX() < mDownX ? mCurrent + 1 : mCurrent - 1);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mAutoFlow);
		super.onDetachedFromWindow();
	}
}

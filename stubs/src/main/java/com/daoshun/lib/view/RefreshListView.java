// Part of a small working replacement of the com.daoshun.lib library, which no registry serves: written here from the app's calls.
package com.daoshun.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header. setRefreshHeaderViewInfo builds the header (through
 * initHeader) as the list's first row, not selectable, hidden above the top by a negative top
 * padding; a list given no info has no header row. Pulling down from the top shows the header with
 * the pull text, past the header's height the release text; releasing there shows the loading text
 * and calls OnRefreshListener.onRefresh(), as instantLoad() does. onRefreshHeaderComplete() hides
 * the header again. The info's layout must hold a TextView at messageResId and at lastRefreshResId
 * and views at drawableResId (arrow) and progressResId.
 */
public class RefreshListView extends ListView {

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_LOADING = 3;
	/** The header follows the finger at half its travel. */
	private static final int PULL_RATIO = 2;

	private RefreshViewInfo mInfo;
	private OnRefreshListener mRefreshListener;
	private View mHeaderView;
	private View mArrowView;
	private TextView mMessageView;
	private View mProgressView;
	private TextView mLastRefreshView;
	private int mHeaderHeight;
	private int mState = STATE_DONE;
	private boolean mTracking;
	private boolean mPulling;
	private float mStartY;

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRefreshHeaderViewInfo(RefreshViewInfo info) {
		mInfo = info;
		initHeader();
	}

	public void setOnRefreshHeaderListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/** Inflates the info's layout and adds it, hidden, as the first row. */
	public void initHeader() {
		mHeaderView = LayoutInflater.from(getContext()).inflate(mInfo.layoutResId, this, false);
		mArrowView = mHeaderView.findViewById(mInfo.drawableResId);
		mMessageView = (TextView) mHeaderView.findViewById(mInfo.messageResId);
		mProgressView = mHeaderView.findViewById(mInfo.progressResId);
		mLastRefreshView = (TextView) mHeaderView.findViewById(mInfo.lastRefreshResId);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(unspecified, unspecified);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		addHeaderView(mHeaderView, null, false);
		hideHeader();
	}

	/** Shows the header loading and calls the refresh listener. */
	public void instantLoad() {
		if (mHeaderView != null) {
			setHeaderTop(0);
			setState(STATE_LOADING);
			setSelection(0);
		}
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	/** Ends the header's loading state and hides it. */
	public void onRefreshHeaderComplete() {
		if (mHeaderView != null) {
			hideHeader();
		}
	}

	/** This list owns no footer (callers add and remove their own), so there is nothing to end. */
	public void onRefreshFooterComplete() {
	}

	/** Night mode gives the header's texts light colours, day mode dark ones. */
	public void setHeaderViewMode(boolean night) {
		if (mHeaderView == null) {
			return;
		}
		mMessageView.setTextColor(night ? Color.parseColor("#C0C0C0") : Color.parseColor("#333333"));
		mLastRefreshView.setTextColor(night ? Color.parseColor("#8A8A8A") : Color.parseColor("#888888"));
	}

	public void setLastRefresh(String lastRefresh) {
		if (mLastRefreshView != null) {
			mLastRefreshView.setText(lastRefresh);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderView == null || mState == STATE_LOADING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPulling = false;
			mTracking = isAtTop();
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking && isAtTop()) {
				mTracking = true;
				mStartY = ev.getY();
			}
			int distance = (int) (ev.getY() - mStartY) / PULL_RATIO;
			if (mTracking && (mPulling || (distance > 0 && isAtTop()))) {
				if (!mPulling) {
					// The list drops this gesture, so it neither scrolls nor clicks a row.
					mPulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setHeaderTop(Math.max(distance, 0) - mHeaderHeight);
				if (distance <= 0) {
					setState(STATE_DONE);
				} else if (distance >= mHeaderHeight) {
					setState(STATE_RELEASE);
				} else {
					setState(STATE_PULL);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (mPulling) {
				mPulling = false;
				if (mState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					instantLoad();
				} else {
					hideHeader();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void hideHeader() {
		setHeaderTop(-mHeaderHeight);
		setState(STATE_DONE);
	}

	private void setHeaderTop(int top) {
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top, mHeaderView.getPaddingRight(),
				mHeaderView.getPaddingBottom());
	}

	private void setState(int state) {
		mState = state;
		mArrowView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mArrowView.setRotation(state == STATE_RELEASE ? 180 : 0);
		mProgressView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_PULL:
			mMessageView.setText(mInfo.pullMessage);
			break;
		case STATE_RELEASE:
			mMessageView.setText(mInfo.releaseMessage);
			break;
		case STATE_LOADING:
			mMessageView.setText(mInfo.loadingMessage);
			break;
		default:
			mMessageView.setText(mInfo.tabMessage);
			break;
		}
	}
}

/*
 * Implements a three-layer sliding panel: a full-width front container over a left and a right
 * side panel, with one horizontal offset, mScrollX, deciding which is shown (positive reveals the
 * left panel, negative the right, zero neither). horizontalScrollTo is the single place that
 * changes the offset; it moves the front layer by rewriting its margins and gravity and makes only
 * the side being revealed visible. dispatchTouchEvent forwards touches to whichever layer is fully
 * open and feeds the same events to a GestureDetector, whose onScroll turns them into a drag; on
 * release the layout snaps to the nearest end. Snaps run through the Scroller, which computeScroll
 * replays frame by frame into horizontalScrollTo.
 */
package com.pribevan.zjnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.pribevan.zjnews.R;

public class SlidingLayout extends FrameLayout implements GestureDetector.OnGestureListener {

    /**
     * Animates mScrollX from its current value to a snap target; computeScroll applies its current
     * X.
     */
    private Scroller mScroller;

    private SideLayout mRightLayout;

    private SideLayout mLeftLayout;

    private View mFrontLayout;

    // 水平滚动的位置
    private int mScrollX;

    private GestureDetector mGestureDetector;

    private float mLastMotionX;

    /**
     * Offset of the front layer when the current gesture went down, so a drag adds finger travel
     * to where the layer already was.
     */
    private int mStartPos;

    public SlidingLayout(Context context) {
        super(context);
        init();
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());

        mGestureDetector = new GestureDetector(this);

        // 初始化左侧滑出区
        mLeftLayout = new SideLayout(getContext());
        mLeftLayout.setId(R.id.left_layout);
        // Children are added left, right, then front, so the front container is drawn over both
        // side panels.
        addView(mLeftLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 初始化右侧滑出区
        mRightLayout = new SideLayout(getContext());
        mRightLayout.setId(R.id.right_layout);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.gravity = Gravity.RIGHT;
        addView(mRightLayout, rightParams);

        // 默认初始化全屏fragment容器
        mFrontLayout = new FrameLayout(getContext());
        mFrontLayout.setId(R.id.front_layout);
        // The front's width is fixed to the display width so that margins set later shift it
        // sideways instead of shrinking it.
        addView(mFrontLayout, new FrameLayout.LayoutParams(
                getContext().getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * True from the first onScroll of a gesture until its ACTION_UP or ACTION_CANCEL; while it is
     * set, child layers get no events.
     */
    private boolean mSliding;

    /**
     * Until onScroll sets mSliding, touches go to whichever layer is fully open. During a drag
     * they only feed the gesture detector, until ACTION_UP or ACTION_CANCEL.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consume = false;
        // 当前没有拖动时
        if (!mSliding) {
            // 先事件分发给Front层
            if (isFrontShow()) {
                consume = mFrontLayout.dispatchTouchEvent(ev);
            }
            // 再事件分发给侧滑层
            if (isLeftShow()) {
                consume = mLeftLayout.dispatchTouchEvent(ev);
            }
            if (isRightShow()) {
                // Shifts the event into the right panel's own coordinates, since that panel sits
                // against the right edge of this layout.
                ev.offsetLocation(-mRightLayout.getLeft(), 0);
                consume = mRightLayout.dispatchTouchEvent(ev);
            }
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running snap, so the finger takes over from the current
                // offset.
                if (!mScroller.isFinished()) mScroller.abortAnimation();
                mLastMotionX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = ev.getRawX();
                float deltaX = newX - mLastMotionX;
                mLastMotionX = newX;
                // 子视图已消耗或没有位移时，不交给手势处理
                if (consume || deltaX == 0) {
                    // Returning here keeps the move from the gesture detector, so a move a child
                    // consumed, or one with no horizontal change, never reaches onScroll.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mLeftLayout != null) {
                    // Snaps to the nearer end of the left range: with a 200-pixel panel, an offset
                    // of 80 returns to the front and 150 opens the panel.
                    if (mScrollX > 0 && mScrollX <= mLeftLayout.getMeasuredWidth() / 2) showFrontLayout();
                    else if (mScrollX > mLeftLayout.getMeasuredWidth() / 2) showLeftLayout();
                }
                if (mRightLayout != null) {
                    // Mirror for the right side: with a 200-pixel panel, -80 returns to the front
                    // and -150 opens the panel.
                    if (mScrollX < 0 && mScrollX > -(mRightLayout.getMeasuredWidth() / 2)) showFrontLayout();
                    else if (mScrollX <= -(mRightLayout.getMeasuredWidth() / 2)) showRightLayout();
                }
                mSliding = false;
                break;
        }
        return mGestureDetector.onTouchEvent(ev);
    }

    public void showFrontLayout() {
        // Animates from the current offset to zero; invalidate makes computeScroll run so the
        // animation is played.
        mScroller.startScroll(mScrollX, 0, 0 - mScrollX, 0);
        invalidate();
    }

    public void showLeftLayout() {
        if (mLeftLayout != null) {
            mScroller.startScroll(mScrollX, 0, mLeftLayout.getMeasuredWidth() - mScrollX, 0);
            invalidate();
        }
    }

    public void showRightLayout() {
        if (mRightLayout != null) {
            // The target is minus the right panel's width, the fully open position on the right.
            mScroller.startScroll(mScrollX, 0, -mRightLayout.getMeasuredWidth() - mScrollX, 0);
            invalidate();
        }
    }

    public void computeScroll() {
        if (!mScroller.isFinished()) {
            if (mScroller.computeScrollOffset()) {
                horizontalScrollTo(mScroller.getCurrX());
                invalidate();
            }
        }
    }

    /**
     * 水平滚动到某个位置，正数是右滑，负数是左滑
     * 
     * @param x 目标位置
     */
    public void horizontalScrollTo(int x) {
        if (x != mScrollX) {
            if (x > 0) { // 向右滑动
                // With no left content, a positive offset is refused and mScrollX keeps its old
                // value.
                if (mLeftLayout == null || mLeftLayout.getChildCount() == 0) return;
                if (mRightLayout != null) mRightLayout.setVisibility(GONE);
                mLeftLayout.setVisibility(VISIBLE);
                // Clamps to the panel width: with a 200-pixel panel, an x of 260 becomes 200, and
                // the front's left margin becomes 200.
                if (x > mLeftLayout.getMeasuredWidth()) x = mLeftLayout.getMeasuredWidth();
                mScrollX = x;
                // front层右移
                LayoutParams frontParams = (LayoutParams) mFrontLayout.getLayoutParams();
                frontParams.gravity = Gravity.LEFT;
                frontParams.rightMargin = 0;
                frontParams.leftMargin = x;
            } else if (x < 0) { // 向左滑动
                if (mRightLayout == null || mRightLayout.getChildCount() == 0) return;
                if (mLeftLayout != null) mLeftLayout.setVisibility(GONE);
                mRightLayout.setVisibility(VISIBLE);
                // Clamps to the right panel width: with 180 pixels, an x of -250 becomes -180, and
                // the front, anchored right, gets a right margin of 180.
                if (-x > mRightLayout.getMeasuredWidth()) x = -mRightLayout.getMeasuredWidth();
                mScrollX = x;
                // front层左移
                LayoutParams frontParams = (LayoutParams) mFrontLayout.getLayoutParams();
                frontParams.gravity = Gravity.RIGHT;
                frontParams.rightMargin = -x;
                frontParams.leftMargin = 0;
            } else {
                // Zero clears both margins but leaves the gravity from the last nonzero offset.
                mScrollX = x;
                LayoutParams frontParams = (LayoutParams) mFrontLayout.getLayoutParams();
                frontParams.rightMargin = 0;
                frontParams.leftMargin = 0;
            }
            // Margin changes only take effect on the next layout pass.
            requestLayout();
        }
    }

    public void horizontalScrollBy(int deltaX) {
        horizontalScrollTo(mScrollX + deltaX);
    }

    public boolean isFrontShow() {
        return mFrontLayout != null && mScrollX == 0;
    }

    public boolean isLeftShow() {
        return mLeftLayout != null && mLeftLayout.getMeasuredWidth() > 0
                && mScrollX == mLeftLayout.getMeasuredWidth();
    }

    public boolean isRightShow() {
        return mRightLayout != null && mRightLayout.getMeasuredWidth() > 0
                && -mScrollX == mRightLayout.getMeasuredWidth();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        LayoutParams frontParams = (LayoutParams) mFrontLayout.getLayoutParams();
        // Recovers the offset from the margins: the left margin is x for a positive offset and the
        // right margin is -x for a negative one, so the difference equals mScrollX as
        // horizontalScrollTo last set it.
        mStartPos = frontParams.leftMargin - frontParams.rightMargin;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // While a side panel is open, a tap whose raw X falls between the front's left and right
        // edges closes it.
        if (!isFrontShow() && (mFrontLayout.getLeft() < e.getRawX()) && (e.getRawX() < mFrontLayout.getRight())) {
            showFrontLayout();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mSliding = true;
        // A cancel copy of the current event tells the open layer to drop the gesture it was
        // tracking, since the drag now belongs to this layout; the copy is recycled afterwards.
        MotionEvent cancelEvent = MotionEvent.obtain(e2);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);

        // 取消事件分发给Front层
        if (isFrontShow()) {
            mFrontLayout.dispatchTouchEvent(cancelEvent);
        }
        // 再事件分发给侧滑层
        if (isLeftShow()) {
            mLeftLayout.dispatchTouchEvent(cancelEvent);
        }
        if (isRightShow()) {
            cancelEvent.offsetLocation(-mRightLayout.getLeft(), 0);
            mRightLayout.dispatchTouchEvent(cancelEvent);
        }

        cancelEvent.recycle();
        // The target is finger travel since the down plus the start offset: starting at 0 and
        // dragging 120 pixels right asks for 120, which horizontalScrollTo then clamps.
        horizontalScrollTo((int) (e2.getRawX() - e1.getRawX() + mStartPos));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are not handled; the release snapping in dispatchTouchEvent decides where the
        // layout settles.
        return false;
    }

}

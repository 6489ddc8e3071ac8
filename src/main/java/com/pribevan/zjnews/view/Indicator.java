/*
 * Draws a row of small dots with one highlighted red, as a position indicator. initData sets the
 * count and the selected index. initView then adds one 7 dp dot per item, and changeSelect
 * repaints the first count children so only the given index is red.
 */
package com.pribevan.zjnews.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daoshun.lib.util.DensityUtils;
import com.pribevan.zjnews.R;

public class Indicator extends LinearLayout {

	private Context context;
	private int count;
	/**
	 * -1 matches no dot, so initView draws every dot gray until a selection is set.
	 */
	private int selectIndex = -1;

	public Indicator(Context context) {
		super(context);
		this.context = context;
		initIndicator(context);
	}

	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initIndicator(context);
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Indicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initIndicator(context);
	}

	private void initIndicator(Context context) {
		setFocusable(false);
	}

	public void initData(int count, int selectIndex) {
		this.count = count;
		this.selectIndex = selectIndex;
	}

	/**
	 * Appends without removing earlier children, so calling it twice doubles the dots while
	 * changeSelect still repaints only the first count.
	 */
	public void initView() {
		for (int i = 0; i < count; i++) {
			ImageView dotImg = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 7), DensityUtils.dp2px(context, 7));
			lp.leftMargin = DensityUtils.dp2px(context, 3);
			dotImg.setLayoutParams(lp);
			if (i == selectIndex) {
				dotImg.setImageResource(R.drawable.dots_red);
			} else {
				dotImg.setImageResource(R.drawable.dots_gray);
			}
			addView(dotImg);
		}
	}

	public void changeSelect(int selectIndex) {
		// Out-of-range indexes are ignored, which leaves the current highlight in place.
		if (selectIndex < 0 || selectIndex >= count) {
			return;
		}
		for (int i = 0; i < count; i++) {
			if (i == selectIndex) {
				((ImageView) getChildAt(i)).setImageResource(R.drawable.dots_red);
			} else {
				((ImageView) getChildAt(i)).setImageResource(R.drawable.dots_gray);
			}
		}
	}

}

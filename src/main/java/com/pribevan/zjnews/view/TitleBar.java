/*
 * Wraps an inflated title bar layout with a left button, two right buttons, a city area and a
 * title text, and exposes setters that change their visibility, images, text and click listeners.
 * Every view reference is looked up once in init, so each setter works on views from that one
 * layout, and the layout must contain every id that is looked up.
 */
package com.pribevan.zjnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daoshun.lib.view.OnSingleClickListener;
import com.pribevan.zjnews.R;

public class TitleBar extends FrameLayout {

    /**
     * Holds what inflate returns. Because this view is passed as the root, the layout is attached
     * here, and the returned root is this TitleBar itself.
     */
    FrameLayout rootView;
    /**
     * 左边按钮
     */
    private ImageView mTitleLeft;

    /**
     * 右边第一个按钮
     */
    private ImageView mTitleRightA;

    /**
     * 右边第二个按钮
     */
    private ImageView mTitleRightB;

    /**
     * 城市布局容器
     */
    private LinearLayout mCityLayout;

    /**
     * 标题TextView
     */
    private TextView mTitleText;

    /**
     * 城市TextView
     */
    private TextView mCityTextView;

    /**
     * 标题文字的父容器
     */
    private LinearLayout mTitleLayout;

    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        rootView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.titlebar_layout, this);
        mTitleLeft = (ImageView) rootView.findViewById(R.id.title_bar_left);
        mTitleRightA = (ImageView) rootView.findViewById(R.id.title_bar_right_a);
        mTitleRightB = (ImageView) rootView.findViewById(R.id.title_bar_right_b);
        mCityLayout = (LinearLayout) rootView.findViewById(R.id.city_layout);
        mCityTextView = (TextView) rootView.findViewById(R.id.city_text);
        // Searched from this view rather than rootView; both are the same view, so the result is
        // the same.
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
    }

    /**
     * 设置城市父容器与右边第一个按钮的显示与隐藏
     * 
     * @param isVisible
     */
    public void setCityLayoutVisible(boolean isVisible) {
        // The city area and the first right button are toggled together, so calling this with
        // false after setTitleRightButtonA hides that button again.
        if (isVisible) {
            mCityLayout.setVisibility(View.VISIBLE);
            mTitleRightA.setVisibility(View.VISIBLE);
        } else {
            mCityLayout.setVisibility(View.GONE);
            mTitleRightA.setVisibility(View.GONE);
        }
    }

    /**
     * 设置城市名字
     * 
     * @param citytext
     */
    public void setCityText(String citytext) {
        // setText is called only when the current text does not equal the new one.
        if (!(mCityTextView.getText()).equals(citytext)) {
            mCityTextView.setText(citytext);
        }
    }

    /**
     * 获取城市名字
     * 
     * @return 城市名字
     */
    public String getCityText() {
        return mCityTextView.getText().toString();
    }

    /**
     * 设置标题
     * 
     * @param resid
     */
    public void setTitleText(int resid) {
        // Also brings the title back after hideTitleText.
        mTitleText.setVisibility(View.VISIBLE);
        mTitleText.setText(resid);
    }

    /**
     * 隐藏标题
     */
    public void hideTitleText() {
        mTitleText.setVisibility(View.GONE);
    }

    /**
     * 设置左边按钮点击事件
     * 
     * @param onSingleClickListener
     */
    public void setTitleLeftButton(OnSingleClickListener onSingleClickListener) {
        // Only the listener changes; the button's image and visibility stay as the layout or
        // setTitleLeftDrawable set them.
        mTitleLeft.setOnClickListener(onSingleClickListener);
    }

    /**
     * 左边按钮的图片资源
     * 
     * @param resid
     */
    public void setTitleLeftDrawable(int resid) {
        // The resource is set as the background, not as the image source.
        mTitleLeft.setBackgroundResource(resid);
    }

    /**
     * 设置右边第一个按钮显示图片和点击事件
     * 
     * @param resid
     * @param onSingleClickListener
     */
    public void setTitleRightButtonA(int resid, OnSingleClickListener onSingleClickListener) {
        // Unlike setTitleRightButtonB, this also makes the button visible.
        mTitleRightA.setVisibility(View.VISIBLE);
        mTitleRightA.setBackgroundResource(resid);
        mTitleRightA.setOnClickListener(onSingleClickListener);
    }

    /**
     * 设置右边第二个按钮显示图片和点击事件
     * 
     * @param resid
     * @param onSingleClickListener
     */
    public void setTitleRightButtonB(int resid, OnSingleClickListener onSingleClickListener) {
        // Visibility is left untouched, so the button shows only if the layout or earlier code has
        // made it visible.
        mTitleRightB.setBackgroundResource(resid);
        mTitleRightB.setOnClickListener(onSingleClickListener);
    }
}

/*
 * Plain holder of a bitmap, a text label and a click listener, all public fields assigned
 * directly.
 */
package com.pribevan.zjnews.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义分享视图上的按钮
 */
public class CustomerLogo {
	public Bitmap logo;
	public String label;
	public View.OnClickListener listener;
}

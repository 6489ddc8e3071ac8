/*
 * An ImageLoader preset to the app's picture and temp directories, with false as its final
 * argument.
 */
package com.pribevan.zjnews.util;

import android.content.Context;

import com.pribevan.zjnews.common.Settings;

public class CacheImageLoader extends ImageLoader {

	public CacheImageLoader(Context context) {
		super(context, Settings.PIC_PATH, Settings.TEMP_PATH , false);
	}

}

// Part of a small working replacement of the com.daoshun.lib library, which no registry serves: written here from the app's calls.
package com.daoshun.lib.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen density helpers.
 */
public class DensityUtils {

	/** dp to pixels, rounded to the nearest pixel. */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Height of the system status bar in pixels, 0 when the system does not say. */
	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}

/*
 * Supplies the refresh header's layout, the ids of its image, text, progress and last-refresh
 * views, and the messages for the tap, pull, release and loading states, read from resources
 * through the given context.
 */
package com.pribevan.zjnews.view;

import android.content.Context;

import com.daoshun.lib.view.RefreshViewInfo;
import com.pribevan.zjnews.R;

public class RefreshHeaderViewInfo extends RefreshViewInfo {

	public RefreshHeaderViewInfo(Context context) {
		layoutResId = R.layout.refresh_header;
		drawableResId = R.id.refresh_header_image;
        messageResId = R.id.refresh_header_text;
        progressResId = R.id.refresh_header_progress;
        lastRefreshResId = R.id.refresh_header_last_refresh;
        tabMessage = context.getString(R.string.tab_for_refresh);
        pullMessage = context.getString(R.string.pull_down_for_refresh);
        releaseMessage = context.getString(R.string.release_for_refresh);
        loadingMessage = context.getString(R.string.loading);
	}
}

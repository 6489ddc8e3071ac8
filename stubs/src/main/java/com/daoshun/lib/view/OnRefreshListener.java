package com.daoshun.lib.view;

/**
 * Called by RefreshListView when a header refresh starts (pull released, or instantLoad()).
 */
public interface OnRefreshListener {
	void onRefresh();
}

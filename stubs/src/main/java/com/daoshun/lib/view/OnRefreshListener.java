// Part of a small working replacement of the com.daoshun.lib library, which no registry serves: written here from the app's calls.
package com.daoshun.lib.view;

/**
 * Called by RefreshListView when a header refresh starts (pull released, or instantLoad()).
 */
public interface OnRefreshListener {
	void onRefresh();
}

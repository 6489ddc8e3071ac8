// Part of a small working replacement of the com.daoshun.lib library, which no registry serves: written here from the app's calls.
package com.daoshun.lib.view;

/**
 * Describes the refresh header of a RefreshListView: the layout to inflate, the ids of the views
 * inside it (arrow, message TextView, progress, last-refresh TextView) and the texts of the
 * states (idle, pulling, release, loading).
 */
public class RefreshViewInfo {
	public int layoutResId;
	public int drawableResId;
	public int messageResId;
	public int progressResId;
	public int lastRefreshResId;
	public String tabMessage;
	public String pullMessage;
	public String releaseMessage;
	public String loadingMessage;
}

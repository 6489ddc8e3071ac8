/*
 * Starts MenuActivity under Robolectric with AppTestBase's start, then waits until shownNewsList
 * finds a channel page whose list holds news rows. It then prints the title, the channel bar's
 * texts and the texts of each row on screen. Last, it draws the window into a bitmap and writes it
 * to target/start.png. StartTest reuses shownNewsList as its readiness check.
 */
package com.pribevan.zjnews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pribevan.zjnews.activity.MenuActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app as a user would, under Robolectric, against the stand-in news server.
 * Run it with the README's start command; it is not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	/** The list of the news module's channel page shown now, once it has rows. */
	static ListView shownNewsList(MenuActivity menu) {
		ViewPager pager = (ViewPager) menu.findViewById(R.id.news_home_content);
		// Null while the pager is not laid out or has no pages built, so the wait keeps going.
		if (pager == null || pager.getChildCount() == 0) {
			return null;
		}
		// Pages are the pager's child views, tried in child order; the first one whose list has
		// rows is returned.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			ListView list = (ListView) page.findViewById(R.id.news_list);
			// The adapter's count includes header and footer rows, so only real news rows push it
			// past them. For example, a list whose only row is the refresh header has a count of
			// 1, which is not above 1 + 0.
			if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void start() throws Exception {
		final MenuActivity menu = start(MenuActivity.class);
		waitFor(() -> shownNewsList(menu) != null);
		idle(500);
		System.out.println("Title: " + text(menu, R.id.title_text));
		System.out.println("Channels: " + texts(menu.findViewById(R.id.channel_bar)));
		ListView list = shownNewsList(menu);
		// Only rows laid out on screen are children, the hidden header row included, so this
		// prints what fits in the window.
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("  " + texts(list.getChildAt(i)));
		}
		View screen = menu.getWindow().getDecorView();
		// Needs a laid-out window: a zero width or height makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode (the class annotation) makes this draw real pixels.
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working folder; if target does not exist, FileOutputStream
		// throws.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}

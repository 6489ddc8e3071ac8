/*
 * Inflates every layout listed by reflection on R.layout inside a started Robolectric activity,
 * collecting each failure instead of stopping at the first, then checks three layouts for what
 * they must not contain and how a row is positioned.
 */
package com.pribevan.zjnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of src/main/res/layout inflates in a themed activity. */
public class LayoutsTest extends AppTestBase {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(a);
		List<String> failed = new ArrayList<String>();
		// getFields lists every generated layout constant; f.getInt(null) reads its static
		// resource id.
		Field[] layouts = R.layout.class.getFields();
		for (Field f : layouts) {
			// Inflated into a parent, which <merge> layouts and layout params from the parent need.
			FrameLayout parent = new FrameLayout(a);
			try {
				inflater.inflate(f.getInt(null), parent, true);
				if (parent.getChildCount() == 0) {
					failed.add(f.getName() + ": no views");
				}
			} catch (Exception | Error e) {
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				// The trace is cut where it enters this test class, so each message shows the
				// inflation frames but not the test's own.
				failed.add(f.getName() + ": " + trace.toString().split("\n\tat com.pribevan.zjnews.LayoutsTest")[0]);
			}
		}
		// Guards against reflection finding few layouts, which would let the loop pass while
		// checking nothing.
		assertTrue(layouts.length > 60);
		// The joined failures become the assertion message, so one run reports every broken layout
		// at once.
		assertEquals(String.join("\n\n", failed), 0, failed.size());
	}

	/** Parts the code writes itself stay out of the layouts; a news row's labels stay below its title. */
	@Test
	public void rowsShowEachPartOnce() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(a);
		assertFalse(texts(inflater.inflate(R.layout.city_weather_item, null)).contains("/"));
		assertFalse(texts(inflater.inflate(R.layout.weather_layout, null)).contains(a.getString(R.string.PM2_5_value)));
		View labels = inflater.inflate(R.layout.news_home_list_item, null).findViewById(R.id.label_layout);
		// getRule(BELOW) returns the id of the view the label block is anchored under, here the
		// title.
		assertEquals(R.id.news_title, ((RelativeLayout.LayoutParams) labels.getLayoutParams()).getRule(RelativeLayout.BELOW));
	}
}

/*
 * Shows the about screen: a version line built from two string resources, a back button that
 * closes the screen, and colors and an overlay chosen by Settings.NIGHT_MODE when the views are
 * found.
 */
package com.pribevan.zjnews.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;

public class AboutActivity extends BaseActivity {

	private Button mBack;

	private TextView version;

	private RelativeLayout background;

	private LinearLayout mFrontLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);

		findViews();
		initViews();

	}

	private void findViews() {

		mBack = (Button) findViewById(R.id.back);
		mFrontLayout = (LinearLayout) findViewById(R.id.front_layout);
		version = (TextView) findViewById(R.id.version);
		background = (RelativeLayout) findViewById(R.id.about_bg);
		// Night mode shows the overlay on a dark #2a2836 background, the same color AppsActivity
		// uses for its list. Day mode uses white.
		if (Settings.NIGHT_MODE) {
			mFrontLayout.setVisibility(View.VISIBLE);
			background.setBackgroundColor(Color.parseColor("#2a2836"));
		} else {
			mFrontLayout.setVisibility(View.GONE);
			background.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}

	private void initViews() {

		// The two strings are joined with no separator, so any spacing must be inside the
		// resources.
		version.setText(getString(R.string.version) + getString(R.string.version_name));
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}
}

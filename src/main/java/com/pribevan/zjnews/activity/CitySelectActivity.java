/*
 * Screen for picking a city. It loads the child channels of a fixed parent id, then up to five
 * frequently chosen cities, keeping only those present in the full list. The list shows a header,
 * the frequent cities, a second header, and then all cities. A pick updates Settings.SELECT_CITY
 * and its code, saves the choice to preferences and to the frequent-city table, and finishes. The
 * result is 1 when the city is unchanged or the user pressed back, and 0 or unset when the city
 * changed.
 */
package com.pribevan.zjnews.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daoshun.lib.util.DensityUtils;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.MostSelectCityData;
import com.pribevan.zjnews.db.dao.ChannelDao;
import com.pribevan.zjnews.db.dao.MostSelectCityDataDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 城市选择界面
 *
 */
public class CitySelectActivity extends BaseActivity {

	private ImageButton back;
	private ListView cityListView;
	private TextView titleTextView;
	private LinearLayout mFrontLayout;

	/**
	 * Both lists start empty rather than null, so getCount stays valid even if loading fails.
	 */
	private List<Channel> mAllCities = new ArrayList<Channel>();
	private List<MostSelectCityData> mostSelectCity = new ArrayList<MostSelectCityData>();
	private ChannelDao mChannelDao;
	private MostSelectCityDataDao mMostSelectCityDataDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select_layout);

		//findViewById
		back = (ImageButton) findViewById(R.id.back);
		cityListView = (ListView) findViewById(R.id.city_list);
		titleTextView = (TextView) findViewById(R.id.title_txt);
		mFrontLayout = (LinearLayout) findViewById(R.id.city_front_layout);
		titleTextView.setText(getString(R.string.current_city) + Settings.SELECT_CITY );

		//数据库
		try {
			// Both DAOs use the application's mHelper; a SQLException is only printed.
			mChannelDao = new ChannelDao(mApplication.mHelper);
			mMostSelectCityDataDao = new MostSelectCityDataDao(mApplication.mHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		//返回
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back reports the same result, 1, as picking the city that is already selected.
				setResult(1);
				finish();
			}
		});
		getAllCity();
		cityListView.setAdapter(new CityListAdapter());
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and size+1 are the two headers and ignore taps. With 2 frequent
				// cities, those are positions 0 and 3.
				if (position == 0 || position == mostSelectCity.size() + 1) {
					return;
				}
				if (position > 0 && position <= mostSelectCity.size()) {
					String selectcity = mostSelectCity.get(position - 1).getCityName();
					// Reselecting the current city only bumps its frequency before closing.
					if (Settings.SELECT_CITY.equals(selectcity)) {
						saveMostSelectCity(Settings.SELECT_CITY);
						setResult(1);
						finish();
					} else {
						Settings.SELECT_CITY = selectcity;
						// Frequent rows hold only a name, so the code is found by matching names
						// in mAllCities; with no match, SELECT_CITY_CODE keeps its old value.
						for(Channel channel: mAllCities){//选择城市时吧城市id赋值
							if(channel.getChannelname().equals(Settings.SELECT_CITY)){
								Settings.SELECT_CITY_CODE = channel.getChannelid();
								break;
							}
						}
						// This branch sets no result code; the caller gets RESULT_CANCELED, which is 0.
						saveSelectCity(Settings.SELECT_CITY);
						saveMostSelectCity(Settings.SELECT_CITY);
						finish();
					}
				} else if (mAllCities != null && mAllCities.size() > 0) {
					// Rows after the second header map to mAllCities at position - size - 2. With
					// 2 frequent cities, position 4 maps to index 0.
					Channel city = mAllCities.get(position - mostSelectCity.size() - 2);
					if (Settings.SELECT_CITY.equals(city.getChannelname() )) {
						saveMostSelectCity(Settings.SELECT_CITY);
						setResult(1);
						finish();
					} else {
						Settings.SELECT_CITY = city.getChannelname();
						Settings.SELECT_CITY_CODE = city.getChannelid();
						saveSelectCity(Settings.SELECT_CITY);
						saveMostSelectCity(Settings.SELECT_CITY);
						setResult(0);
						finish();
					}
				}
			}
		});

		// Night mode shows the mFrontLayout overlay and darkens the list; day mode hides the
		// overlay.
		if(Settings.NIGHT_MODE){//夜间模式
			mFrontLayout.setVisibility(View.VISIBLE);
			cityListView.setBackgroundColor(Color.parseColor("#2a2836"));
			cityListView.setDivider(getResources().getDrawable(R.color.black));
			cityListView.setDividerHeight(1);
		}else{//日间模式
			mFrontLayout.setVisibility(View.GONE);
			cityListView.setBackgroundColor(Color.parseColor("#00ffffff"));
			cityListView.setDivider(getResources().getDrawable(R.color.devider));
			cityListView.setDividerHeight(1);
		}
	}

	class CityListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Two header rows plus both lists. For example, 2 frequent cities and 10 cities give
			// 14 rows.
			return mostSelectCity.size() + 2 + mAllCities.size(); 
		}

		@Override
		public Object getItem(int position) {
			// No item objects are exposed, so the click handler works out the row from its
			// position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh TextView is built on every call and convertView is ignored, so row type can
			// change freely with position.
			View view = null;
			if(position == 0 ){
				TextView textView = new TextView(CitySelectActivity.this);
				AbsListView.LayoutParams alp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(alp);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(DensityUtils.dp2px(CitySelectActivity.this, 10), 10, 10, 10);
				if(Settings.NIGHT_MODE){
					textView.setBackgroundColor(Color.parseColor("#585858"));
					textView.setTextColor(Color.WHITE);
				}else{
					textView.setBackgroundColor(Color.parseColor("#EBEBEB"));
					textView.setTextColor(Color.parseColor("#7E7E7E"));
				}
				// The first header is styled the same as the "all cities" header below, in both
				// night and day mode.
				textView.setText(getString(R.string.frequently_selected_city));
				view = textView;
			}else if(position > 0 && position <= mostSelectCity.size()){
				TextView textView = new TextView(CitySelectActivity.this);
				AbsListView.LayoutParams alp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(CitySelectActivity.this, 45));
				textView.setLayoutParams(alp);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(DensityUtils.dp2px(CitySelectActivity.this, 10), 10, 10, 10);
				textView.setTextColor(Color.BLACK);
				textView.setText(mostSelectCity.get(position - 1).getCityName());
				if(Settings.NIGHT_MODE){
					textView.setBackgroundColor(Color.parseColor("#00EBEBEB"));//透明背景
					textView.setTextColor(Color.WHITE);
				}else{
					textView.setBackgroundColor(Color.parseColor("#ffffff"));//白色背景
					textView.setTextColor(Color.BLACK);
				}
				view = textView;
			}else if(position == mostSelectCity.size()+1){
				TextView textView = new TextView(CitySelectActivity.this);
				AbsListView.LayoutParams alp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(alp);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(DensityUtils.dp2px(CitySelectActivity.this, 10), 10, 10, 10);
				textView.setTextColor(Color.parseColor("#7E7E7E"));
				textView.setText(getString(R.string.all_city));
				if(Settings.NIGHT_MODE){
					textView.setBackgroundColor(Color.parseColor("#585858"));
					textView.setTextColor(Color.WHITE);
				}else{
					textView.setBackgroundColor(Color.parseColor("#EBEBEB"));
					textView.setTextColor(Color.parseColor("#7E7E7E"));
				}
				view = textView;
			}else {
				TextView textView = new TextView(CitySelectActivity.this);
				AbsListView.LayoutParams alp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(CitySelectActivity.this, 45));
				// With no cities loaded, an unstyled empty TextView is returned.
				if(mAllCities != null && mAllCities.size() > 0){
					textView.setLayoutParams(alp);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setPadding(DensityUtils.dp2px(CitySelectActivity.this, 10), 10, 10, 10);
					textView.setText(mAllCities.get(position - mostSelectCity.size()-2).getChannelname());
					if(Settings.NIGHT_MODE){
						textView.setBackgroundColor(Color.parseColor("#00EBEBEB"));//透明背景
						textView.setTextColor(Color.WHITE);
					}else{
						textView.setBackgroundColor(Color.parseColor("#ffffff"));//白色背景
						textView.setTextColor(Color.BLACK);
					}
				}
				view = textView;
			}
			return view;
		}

	}

	private void getAllCity() {
		try {
			mAllCities.clear();
			// The list is cleared first, so repeated loads do not duplicate cities.
			mAllCities.addAll(mChannelDao.getChannelsByParent("04000000"));
			// Must run after mAllCities is filled: frequent names are kept only if they match a
			// listed city.
			for (MostSelectCityData mostSelectCityData : mMostSelectCityDataDao.getFive()) {
				// Frequent entries are appended in the order getFive returns them.
				if(checkMostSelectCity(mostSelectCityData.getCityName(), mAllCities)){
					mostSelectCity.add(mostSelectCityData);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//如果表中的最有选中的城市不在所有城市列表中则就不显示改城市
	private boolean checkMostSelectCity(String name, List<Channel> channels){
		// Exact, case-sensitive name match; an empty channel list always yields false.
		for(Channel channel:channels){
			if(channel.getChannelname().equals(name)){
				return true;
			}
		}
		return false;
	}

	private void saveMostSelectCity(String selectCity) {
		try {
			// Failures are printed and swallowed, so the selection still closes the screen.
			mMostSelectCityDataDao.save(selectCity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void saveSelectCity(String selectCity) {
		// Stored under the key "city" in the "selectcity" file; commit writes synchronously before
		// finish runs.
		SharedPreferences preferences = getSharedPreferences("selectcity",  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("city", selectCity);
		editor.commit();
	}

}

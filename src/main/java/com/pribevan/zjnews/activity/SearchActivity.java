/*
 * Search screen that switches one ListView between saved search keys and news results fetched from
 * a server. Listeners set up in addListener read the mode field to decide what a tap means.
 * SearchTask fetches results in the background and fills newsList. Its onPostExecute then shows
 * the results and saves the key through SearchNewsDao. getLocalSearchkey rebuilds the history list
 * from the database and puts the screen back into history mode.
 */
package com.pribevan.zjnews.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.view.OnSingleClickListener;
import com.j256.ormlite.misc.TransactionManager;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.NewsListData;
import com.pribevan.zjnews.data.SerarchNews;
import com.pribevan.zjnews.db.DatabaseHelper;
import com.pribevan.zjnews.db.dao.SearchNewsDao;
import com.pribevan.zjnews.net.data.SearchNewsParam;
import com.pribevan.zjnews.net.data.SearchNewsResult;
import com.pribevan.zjnews.util.CommonUtils;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Screen has two modes held in the mode field: 0 lists the saved search history and 1 lists search results.
 * Clicks on list items, the search button and the input all branch on it.
 */
public class SearchActivity extends BaseActivity {

	// 0: showing search history, 1: showing search results
	private int mode = 0;
	private EditText input;
	private Button back;
	private Button search;// 搜索
	private Button clear;

	private ListView mList;

	/**
	 * Last successful search results; in mode 1 a row's position indexes straight into this list,
	 * so it must match the shown rows.
	 */
	private List<NewsListData> newsList = new ArrayList<NewsListData>();
	private LinearLayout mFrontLayout;
	private RelativeLayout mSearchLayout;

	/**
	 * Created in initViews; each history read and write goes through it.
	 */
	private SearchNewsDao mSearchNewsDao;

	/**
	 * findViews must run before addListener, which attaches listeners to the found views, and
	 * before initViews, which sets an adapter on mList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		findViews();
		addListener();

		initViews();

	}

	private void initViews() {
		try {
			// The DAO must exist before getLocalSearchkey queries it for the history list.
			mSearchNewsDao = new SearchNewsDao(getHelper());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		getLocalSearchkey();

	}

	/**
	 * Looks up the views, then colours them by Settings.NIGHT_MODE; mFrontLayout is shown only in
	 * night mode.
	 */
	private void findViews() {
		input = (EditText) findViewById(R.id.search_input_et);
		back = (Button) findViewById(R.id.search_back_button);
		clear = (Button) findViewById(R.id.search_input_clear_btn);
		search = (Button) findViewById(R.id.search_input_submit_imageview);
		mFrontLayout = (LinearLayout) findViewById(R.id.front_layout);
		mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout);

		mList = (ListView) findViewById(R.id.list);
		if (Settings.NIGHT_MODE) {
			mFrontLayout.setVisibility(View.VISIBLE);
			mList.setBackgroundColor(Color.parseColor("#2a2836"));
			input.setBackgroundColor(Color.parseColor("#585858"));
			input.setTextColor(Color.WHITE);
			mSearchLayout.setBackgroundColor(Color.parseColor("#2a2836"));

		} else {
			// The leading 00 is the alpha byte of an #AARRGGBB colour, so this background is fully
			// transparent.
			mSearchLayout.setBackgroundColor(Color.parseColor("#002a2836"));

			mFrontLayout.setVisibility(View.GONE);
			input.setTextColor(Color.BLACK);

			mList.setBackgroundColor(Color.parseColor("#002a2836"));
			input.setBackgroundResource(R.drawable.more_comment_bg);

		}

	}

	public void addListener() {
		
		search.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {

				String text = input.getText().toString().trim();

				// Text that is empty after trimming never starts a search and only shows the hint
				// toast.
				if (!"".equals(text)) {

					// In mode 1 nothing happens, since onPostExecute hides this button once
					// results are shown.
					if (mode == 0) {
						new SearchTask().execute();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(input,
								InputMethodManager.SHOW_FORCED);
						// Closes the keyboard using the input's window token once the search has
						// started.
						imm.hideSoftInputFromWindow(
								input.getWindowToken(), 0);

					}
					

				} else {
					Toast.makeText(SearchActivity.this,
							R.string.search_hiht, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Tapping the input while results are shown switches back to history so a new key can be
		// typed.
		input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mode == 1) {
					mode = 0;
					// The history replaces the results, as the list's taps now read it.
					getLocalSearchkey();

					// The clear button is made INVISIBLE, not GONE, so it keeps its space.
					search.setVisibility(View.VISIBLE);
					clear.setVisibility(View.INVISIBLE);

				}

			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In mode 0 the rows come from getLocalSearchkey, so each item is a map holding
				// only the key "newstitle".
				if (mode == 0) {
					HashMap<String, String> map_news = (HashMap<String, String>) parent
							.getItemAtPosition(position);
					// The chosen key goes into the input because SearchTask reads its search key
					// from there.
					input.setText(map_news.get("newstitle"));

					String text = input.getText().toString().trim();

					if (!"".equals(text)) {

						if (mode == 0) {
							new SearchTask().execute();
						}

					} else {
						Toast.makeText(SearchActivity.this,
								R.string.search_hiht, Toast.LENGTH_SHORT)
								.show();
					}

				} else if (mode == 1) {

					// Position matches newsList because the result rows were built from it in the
					// same order. Types "1" and "3" open the article view, "2" opens the picture
					// view, and any other type does nothing.
					Long newsId = newsList.get(position).getNewsid();
					if ("1".equals(newsList.get(position).getType())
							|| "3".equals(newsList.get(position).getType())) {
						Intent intent = new Intent(SearchActivity.this,
								NewsDetailActivity.class);
						intent.putExtra("INTENT_NEWS_ID",
								newsId);
						startActivity(intent);

					} else if ("2".equals(newsList.get(position)
							.getType())) {
						Intent intent = new Intent(SearchActivity.this,
								PictureDetailsActivity.class);
						intent.putExtra("INTENT_NEWS_ID",
								newsId);
						startActivity(intent);

					}

				}

			}
		});
		// Empties the input and always reloads the history, whichever mode was active.
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mode == 1) {

					mode = 0;
				}
				getLocalSearchkey();

				input.setText("");
				search.setVisibility(View.VISIBLE);
				clear.setVisibility(View.INVISIBLE);

			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		});

	}
	/**
	 * doInBackground runs the request off the main thread, and onPostExecute then updates the
	 * views and the history on the main thread.
	 */
	private class SearchTask extends AsyncTask<URL, Void, SearchNewsResult> {

		@Override
		protected SearchNewsResult doInBackground(URL... params) {

			JSONAccessor accessor = new JSONAccessor(SearchActivity.this, 1);
			SearchNewsParam param = new SearchNewsParam();
			param.setAction("SearchNews");
			// The raw input text is sent untrimmed, while the history entry saved later stores the
			// trimmed text.
			param.setSearchkey(input.getText().toString());
			param.setSiteid("1");

			SearchNewsResult result = accessor.execute(
					"http://news.appapi.example:82/NewsApp/NewsServlet", param,
					SearchNewsResult.class);
			// A missing result or a missing list both become null, so onPostExecute shows the
			// server failure message. newsList keeps its earlier contents in that case.
			if (result != null
					&& result.getNewsList() != null) {
				newsList.clear();
				newsList.addAll(result.getNewsList());
			} else {
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(SearchNewsResult result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only code 1 is treated as success; any other code shows the server's own
				// message.
				if (result.getCode() == 1) {

					// Switching to mode 1 makes list taps open articles, and the clear button
					// takes the search button's place.
					mode = 1;
					search.setVisibility(View.INVISIBLE);
					clear.setVisibility(View.VISIBLE);
					ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
					// One row map per result, in newsList order. For example, a result with an
					// empty source and a null publishtime gives a map with only "newstitle".
					for (int i = 0; i < newsList.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("newstitle", newsList.get(i).getTitle());

						if (newsList.get(i).getSource() != null
								&& newsList.get(i).getSource().length() > 0) {

							// Three spaces are appended to the source text before it is shown.
							map.put("newsfrom", newsList.get(i).getSource()
									+ "   ");
						}

						// A null or empty publishtime leaves the row without a "date" key.
						// Otherwise the text comes from CommonUtils.getTimeDiff.
						if (!"".equals(newsList.get(i).getPublishtime())
								&& newsList.get(i).getPublishtime() != null) {

							map.put("date", CommonUtils.getTimeDiff(newsList
									.get(i).getPublishtime()));
						}
						data.add(map);
					}

					SimpleAdapter adapter;
					if (Settings.NIGHT_MODE) {

						// SimpleAdapter pairs keys with view ids by position and binds only as
						// many as there are ids, so with three ids the "time" key is never shown.
						String[] table = { "newstitle", "newsfrom", "date",
								"time" };
						int[] bid = { R.id.search_list_title,
								R.id.search_list_from,
								R.id.search_list_time_date, };

						adapter = new SimpleAdapter(SearchActivity.this, data,
								R.layout.search_list_night_item, table, bid);
					} else {

						String[] table = { "newstitle", "newsfrom", "date",
								"time" };
						int[] bid = { R.id.search_list_title,
								R.id.search_list_from,
								R.id.search_list_time_date, };

						adapter = new SimpleAdapter(SearchActivity.this, data,
								R.layout.search_list_item, table, bid);
					}

					mList.setAdapter(adapter);
					// Deleting any entry with the same title and then creating the new one in a
					// single transaction keeps each key in the history once, stamped with its
					// latest search time.
					try {
						// store the search key in the local history, replacing an existing entry
						TransactionManager.callInTransaction(getHelper()
								.getConnectionSource(), new Callable<Void>() {

							@Override
							public Void call() throws Exception {
								
								long queryNewsTitle = mSearchNewsDao
										.queryNewsTitle(input.getText()
												.toString().trim());
								// A count above zero means the key is already stored, so the old
								// entry is removed first.
								if(queryNewsTitle>0){
									mSearchNewsDao.deleteNews(input.getText().toString().trim());
									
									
								}
								
								
								SerarchNews searchKey = new SerarchNews();
								Calendar c = Calendar.getInstance();
								// Zero-padded, so that the history ordered by this text is in time order.
								String time = String.format("%tF %<tT", c);
								searchKey.setTime(time);
								searchKey.setTitle(input.getText()
										.toString().trim());

								mSearchNewsDao.createOrUpdate(searchKey);
								return null;

							}
						});
					} catch (SQLException e) {
						e.printStackTrace();
					}

					// An empty result list still switches to mode 1 and saves the key; the toast
					// only tells the user nothing matched.
					if (data.size() == 0) {
						Toast.makeText(
								SearchActivity.this,
								R.string.prompt_no_news_related_please_Research,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(SearchActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SearchActivity.this,
						R.string.prompt_failed_server_tryagain_later, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * The database helper lives on the shared application object, so every screen uses the same
	 * connection source.
	 */
	public DatabaseHelper getHelper() {

		return mApplication.mHelper;

	}

	/**
	 * querySerarchNewsList is called for each size check and again for each row. A history of 3
	 * entries therefore runs the query 7 times, 4 for the loop checks and 3 for the rows.
	 */
	private void getLocalSearchkey() {
		SimpleAdapter adapter;

		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		try {
			for (int i = 0; i < mSearchNewsDao.querySerarchNewsList().size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("newstitle", mSearchNewsDao.querySerarchNewsList()
						.get(i).getTitle());
				data.add(map);
			}

			if (Settings.NIGHT_MODE) {
				String[] table = { "newstitle" };
				int[] bid = { R.id.search_history_title };
				adapter = new SimpleAdapter(this, data,
						R.layout.search_his_item_night, table, bid);

			} else {
				String[] table = { "newstitle" };
				int[] bid = { R.id.search_history_title };
				adapter = new SimpleAdapter(this, data,
						R.layout.search_history_item, table, bid);
			}

			mList.setAdapter(adapter);
			search.setVisibility(View.VISIBLE);
			// The clear button takes no space while history is shown.
			clear.setVisibility(View.GONE);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}

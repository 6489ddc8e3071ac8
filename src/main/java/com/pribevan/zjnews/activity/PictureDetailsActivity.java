/*
 * Reads the news id from the intent, downloads the static article JSON for it in a background
 * task, and splits its HTML content into picture URLs and captions. The gallery adapter reads the
 * shared mPictures list directly. mPictures and mCaptions are always filled together and so keep
 * the same length, which means an index valid in one is valid in the other. After loading, the
 * title, counter and first caption are shown and the item is recorded as read. Selecting a gallery
 * page updates the counter and caption.
 */
package com.pribevan.zjnews.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;
import com.pribevan.zjnews.net.data.NewsDetail;
import com.pribevan.zjnews.net.data.NewsDetailsResult;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.util.ImageLoader;
import com.pribevan.zjnews.view.MyGallery;
import com.pribevan.zjnews.view.PhotoImageView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picture set of a type 2 news item (extra "INTENT_NEWS_ID"). The set is the static article JSON:
 * each <img> of the content is one picture, and the text after it up to the next picture is its
 * caption. The pictures are shown one after another with a counter and the caption; a tap hides
 * or shows the title bar and the caption.
 */
public class PictureDetailsActivity extends BaseActivity {

	private MyGallery mGallery;
	private ImageButton mBack;
	private TextView mTitle;
	private TextView mNumber;
	private TextView mContent;
	private LinearLayout titleLayout;
	private ScrollView contentLayout;
	private LinearLayout front;
	private ImageAdapter mImageAdapter;

	/**
	 * This is 0 when the intent has no extra, and the request is then built with id 0.
	 */
	private long mNewsId;
	/**
	 * Stays empty until the article loads. addPicture uses it as the fallback caption, so it must
	 * be set before initPictures runs, as onPostExecute does.
	 */
	private String mNewsTitle = "";
	/**
	 * Parallel lists: index i holds one picture's URL and its caption. Because the adapter reads
	 * mPictures directly, notifyDataSetChanged must follow any change.
	 */
	private List<String> mPictures = new ArrayList<String>();
	private List<String> mCaptions = new ArrayList<String>();
	/**
	 * Starts true because the title bar and caption start out visible.
	 */
	private boolean viewVisibility = true;
	private NewsReadRecordDao mNewsReadRecordDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_details);
		titleLayout = (LinearLayout) findViewById(R.id.recommand_pic_title_bar);
		mBack = (ImageButton) findViewById(R.id.reccPic_back);
		mTitle = (TextView) findViewById(R.id.reccPic_title);
		mGallery = (MyGallery) findViewById(R.id.news_gallery);
		mNumber = (TextView) findViewById(R.id.news_image_number);
		contentLayout = (ScrollView) findViewById(R.id.newsContent_scroll);
		mContent = (TextView) findViewById(R.id.news_content);
		front = (LinearLayout) findViewById(R.id.front_layout);
		if (Settings.NIGHT_MODE) {
			front.setVisibility(View.VISIBLE);
		} else {
			front.setVisibility(View.GONE);
		}
		try {
			mNewsReadRecordDao = new NewsReadRecordDao(mApplication.mHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		mNewsId = getIntent().getLongExtra("INTENT_NEWS_ID", 0);

		// The height excludes the status bar. The adapter reads both values back to size each
		// PhotoImageView.
		mGallery.setScreenSize(Settings.DISPLAY_WIDTH, Settings.DISPLAY_HEIGHT
				- Settings.STATUS_BAR_HEIGHT);
		mImageAdapter = new ImageAdapter(this);
		mGallery.setAdapter(mImageAdapter);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				showPicture(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap hides or shows the title bar and the caption together.
				viewVisibility = !viewVisibility;
				int visibility = viewVisibility ? View.VISIBLE : View.GONE;
				titleLayout.setVisibility(visibility);
				contentLayout.setVisibility(visibility);
			}
		});

		new GetPictureNewsTask().execute();
	}

	/**
	 * Counter ("2/5") and caption of the picture at the position.
	 */
	private void showPicture(int position) {
		// Returns without changes when the set is empty, as when onPostExecute calls it with 0 and
		// no picture was found. The counter then keeps its earlier text.
		if (position < 0 || position >= mPictures.size()) {
			return;
		}
		mNumber.setText((position + 1) + "/" + mPictures.size());
		mContent.setText(mCaptions.get(position));
	}

	/**
	 * Fills the pictures and their captions from the content of the picture set. Without any
	 * <img> in the content, the pictures of newspic are shown with the title as caption.
	 */
	private void initPictures(NewsDetail newsDetail) {
		mPictures.clear();
		mCaptions.clear();
		String content = newsDetail.getContent();
		if (content != null) {
			// imgPattern captures the attributes inside each <img ...> tag. srcPattern takes the
			// src value from them, whether it is in single or double quotes.
			Pattern imgPattern = Pattern.compile("<img\\s*([^>]*)>");
			Pattern srcPattern = Pattern.compile("src\\s*=\\s*[\"']([^\"']*)[\"']");
			Matcher m = imgPattern.matcher(content);
			String src = null;
			int textStart = 0;
			// A caption is only known once the next <img> is found, so src carries the previous
			// tag's URL and textStart the end of that tag. Example: "x<img src='a'>one<img
			// src='b'>two" adds a with "one" inside the loop and b with "two" after it. The
			// leading "x" is never used. A tag without src sets src to null, so that tag and the
			// text after it are dropped.
			while (m.find()) {
				if (src != null) {
					addPicture(src, content.substring(textStart, m.start()));
				}
				Matcher srcMatcher = srcPattern.matcher(m.group(1));
				src = srcMatcher.find() ? srcMatcher.group(1) : null;
				textStart = m.end();
			}
			if (src != null) {
				addPicture(src, content.substring(textStart));
			}
		}
		// newspic is split on commas. Empty pieces, such as one after a trailing comma, are
		// skipped. Every fallback picture gets the title as caption, because addPicture receives
		// empty HTML.
		if (mPictures.size() == 0 && newsDetail.getNewspic() != null) {
			for (String pic : newsDetail.getNewspic().split(",")) {
				if (pic.length() > 0) {
					addPicture(pic, "");
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void addPicture(String src, String html) {
		// The caption is the text of the HTML after the picture, without tags.
		String caption = Html.fromHtml(html).toString().trim();
		if (caption.length() == 0) {
			caption = mNewsTitle;
		}
		mPictures.add(src);
		mCaptions.add(caption);
	}

	private class GetPictureNewsTask extends
			AsyncTask<Void, Void, NewsDetailsResult> {
		@Override
		protected NewsDetailsResult doInBackground(Void... params) {
			// Runs off the UI thread. A null result reaches onPostExecute as a failed load.
			JSONAccessor accessor = new JSONAccessor(PictureDetailsActivity.this, 2);
			return accessor.execute(
					"http://newsapi.example:82/upload/newsjson/1/newsdetail/"
							+ String.valueOf(mNewsId) + ".json", null,
					NewsDetailsResult.class);
		}

		@Override
		protected void onPostExecute(NewsDetailsResult result) {
			// Both code 1 and code 0 count as a loaded article. For a missing result or any other
			// code, the network state at this moment picks the message: offline gives the network
			// error, online gives the server error.
			if (result != null && (result.getCode() == 1 || result.getCode() == 0)) {
				NewsDetail newsDetail = result.getNewsDetail();
				if (newsDetail != null) {
					if (newsDetail.getTitle() != null) {
						mNewsTitle = newsDetail.getTitle();
					}
					mTitle.setText(mNewsTitle);
					initPictures(newsDetail);
					// The lists are filled before the refresh. showPicture(0) then sets the
					// counter and caption of the first picture directly.
					mImageAdapter.notifyDataSetChanged();
					showPicture(0);
					// Opening the picture set marks the news item as read, as the article page
					// does.
					try {
						// The read key is "1" followed by the id; for example, id 42 gives "142".
						// This is the same form PicNewsListAdapter checks as datafrom followed by
						// newsid when datafrom is 1.
						mNewsReadRecordDao.insertData("1" + String.valueOf(mNewsId));
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(PictureDetailsActivity.this,
							R.string.prompt_get_news_fail, Toast.LENGTH_SHORT).show();
				}
			} else if (!CommonUtils.checkNetworkState(PictureDetailsActivity.this)) {
				Toast.makeText(PictureDetailsActivity.this, R.string.err_network,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PictureDetailsActivity.this,
						R.string.prompt_failed_server_tryagain_later,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * One full-screen page per picture, created in code like the other picture galleries.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mPictures.size();
		}

		@Override
		public Object getItem(int position) {
			return mPictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoImageView photoImageView;
			// A view is created only when the gallery has none to reuse. A reused view still gets
			// the placeholder below, so the previous position's picture does not stay on it.
			if (convertView == null) {
				photoImageView = new PhotoImageView(context,
						mGallery.getScreenWidth(), mGallery.getScreenHeight());
				photoImageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.MATCH_PARENT));
			} else {
				photoImageView = (PhotoImageView) convertView;
			}
			// The placeholder stays until the picture is loaded, and when loading fails.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.slide_640x320);
			photoImageView.setImageBitmap(bitmap);
			// A new ImageLoader is made on every call. The listener sets the bitmap on the view it
			// is handed and ignores a null bitmap.
			ImageLoader imageLoader = new ImageLoader(context, Settings.PIC_PATH,
					Settings.TEMP_PATH, false);
			imageLoader.loadImage(mPictures.get(position), photoImageView,
					new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap, View targetView,
								String imageName) {
							if (bitmap != null) {
								((ImageView) targetView).setImageBitmap(bitmap);
							}
						}
					});
			return photoImageView;
		}
	}
}

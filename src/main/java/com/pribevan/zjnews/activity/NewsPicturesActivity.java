/*
 * Shows news pictures in a full-screen swipeable gallery and lets the user save the current one to
 * the system image store. The picture paths come from the launching intent, and the gallery opens
 * at a one-based position. The adapter puts a placeholder bitmap in each view and starts an
 * asynchronous load, and the load callback swaps in the real bitmap and sets that position's flag
 * in imgDownloaded. A tap on a picture that has not loaded retries the load, while a tap on a
 * loaded one shows or hides the title and bottom bars. The selection listener keeps currentIndex
 * for the save button, and orientation changes resize the gallery.
 */
package com.pribevan.zjnews.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.util.FileUtils;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.util.ImageLoader;
import com.pribevan.zjnews.view.MyGallery;
import com.pribevan.zjnews.view.PhotoImageView;

import java.io.File;
import java.io.FileNotFoundException;

public class NewsPicturesActivity extends BaseActivity {

	private MyGallery mNewsGallery;
	private TextView mNumber;
	private ImageButton mBack;
	private ImageView mSave;
	private ImageAdapter mImageAdapter;
	private PhotoImageView mPhotoImageView;

	/**
	 * Picture paths in gallery order; the length sets the adapter count and the size of
	 * imgDownloaded, and a null entry keeps its placeholder.
	 */
	private String[] pictures;
	/**
	 * One-based start position as text, so "3" selects gallery position 2.
	 */
	private String index;
	/**
	 * True while the title and bottom bars are shown; only taps on loaded pictures flip it.
	 */
	private boolean viewVisibility = true;
	/**
	 * A flag for each picture. getView resets a picture's flag to false for each view it builds,
	 * and that picture's successful load callback sets it back to true.
	 */
	private boolean[] imgDownloaded;
	/**
	 * Zero-based position from the last selection event; it starts at 0.
	 */
	private int currentIndex;

	private LinearLayout titleLayout;
	private FrameLayout bottomLayout;
	private LinearLayout front;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_pictures_layout);
		mBack = (ImageButton)findViewById(R.id.news_back);
		mNewsGallery = (MyGallery)findViewById(R.id.news_gallery);
		mNumber = (TextView)findViewById(R.id.news_image_number);
		mSave = (ImageView)findViewById(R.id.save);
		titleLayout = (LinearLayout)findViewById(R.id.news_title_bar);
		bottomLayout = (FrameLayout)findViewById(R.id.bottom_layout);

		front = (LinearLayout)findViewById(R.id.front_layout);
		// The front layout is shown only in night mode and is removed from layout otherwise.
		if (Settings.NIGHT_MODE)
		{
			front.setVisibility(View.VISIBLE);
		}
		else
		{
			front.setVisibility(View.GONE);
		}

		Intent intent = getIntent();
		pictures = intent.getStringArrayExtra("picArray");
		imgDownloaded = new boolean[pictures.length];
		index = intent.getStringExtra("index");

		// Sizes start in portrait terms, with the status bar height taken off the height.
		mNewsGallery.setScreenSize(Settings.DISPLAY_WIDTH, Settings.DISPLAY_HEIGHT - Settings.STATUS_BAR_HEIGHT);
		mImageAdapter = new ImageAdapter(this);
		mNewsGallery.setAdapter(mImageAdapter);
		// A missing or non-numeric index is swallowed, and the gallery keeps its default
		// selection.
		try
		{
			mNewsGallery.setSelection(Integer.parseInt(index) - 1);
		}
		catch (Exception e)
		{}

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		mNewsGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				// Shows the one-based position over the total, so position 0 of 5 shows "1/5".
				mNumber.setText((position + 1) + "/" + pictures.length);
				currentIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{}
		});
		
		mNewsGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// A tap before the tapped image has loaded retries the load into the tapped view
				// rather than toggling the bars.
				if (!imgDownloaded[position])
				{
					String path = pictures[position];
					if (path != null)
					{
						// This loader differs from the adapter's loader only in its last argument,
						// true here and false there.
						ImageLoader mImageLoader = new ImageLoader(NewsPicturesActivity.this, Settings.PIC_PATH,
								Settings.TEMP_PATH, true);
						mImageLoader.loadImage(path, (ImageView)view, new ImageLoader.OnLoadListener() {
							@Override
							public void onLoad(Bitmap bitmap, View targetView, String imageName)
							{
								if (bitmap != null)
								{
									ImageView imageView = (ImageView)targetView;
									imageView.setImageBitmap(bitmap);
									imgDownloaded[position] = true;
								}
							}
						});
					}
				}
				else
				{
					if (viewVisibility)
					{
						viewVisibility = false;
						titleLayout.setVisibility(View.GONE);
						bottomLayout.setVisibility(View.GONE);
					}
					else
					{
						viewVisibility = true;
						titleLayout.setVisibility(View.VISIBLE);
						bottomLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// If currentIndex is not below the picture count, nothing happens.
				if (currentIndex < pictures.length)
				{
					// The file is looked up by the path's file name inside PIC_PATH, and saving
					// goes ahead only if that file exists.
					String name = FileUtils.getFileFullNameByPath(pictures[currentIndex]);
					File mFile = new File(Settings.PIC_PATH + File.separator + name);
					
					if (mFile.exists())
					{
						try
						{
							MediaStore.Images.Media.insertImage(
									getContentResolver(), 
									Settings.PIC_PATH + File.separator + name, 
									getString(R.string.app_name), 
									"");
							
							// Broadcast so that the media scanner picks up the saved picture; apps
							// may not send the system's own media-mounted action.
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.fromFile(mFile)));
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
						
						Toast.makeText(NewsPicturesActivity.this, R.string.prompt_saved, Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(NewsPicturesActivity.this, R.string.prompt_save_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The stored width and height are swapped for landscape, so 720 by 1280 with a 50 status
		// bar gives 1280 by 670, and portrait gives 720 by 1230. notifyDataSetChanged makes the
		// gallery call getView again, and other orientation values leave the size unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			mNewsGallery.setScreenSize(Settings.DISPLAY_HEIGHT,
					Settings.DISPLAY_WIDTH - Settings.STATUS_BAR_HEIGHT);
			mImageAdapter.notifyDataSetChanged();
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mNewsGallery.setScreenSize(Settings.DISPLAY_WIDTH,
					Settings.DISPLAY_HEIGHT - Settings.STATUS_BAR_HEIGHT);
			mImageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Items are plain positions: getItem and getItemId both return the position they are given.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context context;

		public ImageAdapter(Context context)
		{
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return pictures.length;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// The field is overwritten on each call, so it only refers to the view that getView
			// built last.
			mPhotoImageView = null;
			if (convertView == null)
			{
				mPhotoImageView = new PhotoImageView(context, mNewsGallery.getScreenWidth(), mNewsGallery.getScreenHeight());
				Gallery.LayoutParams glp = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
				mPhotoImageView.setLayoutParams(glp);
			}
			else
			{
				mPhotoImageView = (PhotoImageView)convertView;
			}
			
			// The placeholder is set on every call, so a reused view does not keep showing its
			// earlier picture while the new one loads.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.slide_640x320);
			mPhotoImageView.setImageBitmap(bitmap);
			imgDownloaded[position] = false;
			
			String path = pictures[position];
			if (path != null)
			{
				// Each call creates a new loader, and the callback captures this call's position
				// for the flag.
				ImageLoader mImageLoader = new ImageLoader(NewsPicturesActivity.this, Settings.PIC_PATH, Settings.TEMP_PATH, false);
				mImageLoader.loadImage(path, mPhotoImageView, new ImageLoader.OnLoadListener() {
					@Override
					public void onLoad(Bitmap bitmap, View targetView, String imageName)
					{
						if (bitmap != null)
						{
							ImageView imageView = (ImageView)targetView;
							imageView.setImageBitmap(bitmap);
							imgDownloaded[position] = true;
						}
					}
				});
			}
			
			return mPhotoImageView;
		}
	}
}

/*
 * Lets a signed-in user write a news contribution with a title, body, up to four photos and an
 * optional located address, then posts it to the news server. Photos come from the camera or the
 * gallery through a bottom dialog. Each photo is copied to a fixed temp file for its slot,
 * previewed, and uploaded by its own UploadPhotoTask, whose returned file id is kept in the
 * matching uploadImg field. The shared counter nowPic picks the next free slot and advances only
 * after a photo is accepted. Submitting checks the fields and that no progress bar is still
 * showing, then SubmitContributeTask sends the joined file ids with the text.
 */
package com.pribevan.zjnews.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.BitmapUtils;
import com.daoshun.lib.util.FileUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.net.data.ContributeSubmitParam;
import com.pribevan.zjnews.net.data.ContributeSubmitResult;
import com.pribevan.zjnews.net.data.UploadFileResult;
import com.pribevan.zjnews.task.UploadFileTask;
import com.pribevan.zjnews.util.CommonUtils;

import java.io.File;
import java.net.URL;

/**
 * <p>标题: 我要投稿</p>
 */
public class ContributeActivity extends BaseActivity {

    /**
     * One fixed file name per photo slot under Settings.TEMP_PATH. Both the camera and gallery
     * paths write into the current slot's file, and the upload reads it back from there.
     */
    private static final String PHOTO_TEMP_FILE1 = "ContributeImage1.jpg";
    private static final String PHOTO_TEMP_FILE2 = "ContributeImage2.jpg";
    private static final String PHOTO_TEMP_FILE3 = "ContributeImage3.jpg";
    private static final String PHOTO_TEMP_FILE4 = "ContributeImage4.jpg";

    /**
     * Per-slot containers, hidden until onActivityResult accepts a photo for that slot.
     */
    private FrameLayout mFrameLayout1;
    private FrameLayout mFrameLayout2;
    private FrameLayout mFrameLayout3;
    private FrameLayout mFrameLayout4;
    private LinearLayout mFrontLayout;
    private LinearLayout mContributelayout;

    private TextView mTitleText;
    private TextView mContentText;
    private LinearLayout mTitleLayout;
    private ImageView mImage1;
    private ImageView mImage2;
    private ImageView mImage3;
    private ImageView mImage4;
    /**
     * A slot's progress bar is shown when its upload starts. Submit treats any visible bar as an
     * unfinished upload, so every outcome of UploadPhotoTask must hide it or submitting stays
     * blocked.
     */
    private ProgressBar mProgressBar1;
    private ProgressBar mProgressBar2;
    private ProgressBar mProgressBar3;
    private ProgressBar mProgressBar4;
    private EditText mTitle;
    private EditText mContent;
    private Button mAddImg;
    private LinearLayout mAddressLayout;
    private Button mShowAddress;
    private EditText mAddress;
    private Button mBack;
    private Button mSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contribute_layout);

        findViews();
        setOnClickListener();
        // The client is built here but only started by the show-address button, and the listener
        // stops it after its first callback.
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setAddrType("all");
        // Asks for a fix every 3000 ms while running, but because the listener stops the client,
        // each start gives a single lookup.
        option.setScanSpan(3000);
        option.setPriority(2); // 设置网络
        option.setPoiNumber(10);
        option.disableCache(true);
        mLocationClient.setLocOption(option);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any running lookup when the screen leaves the foreground. Otherwise only the
        // listener's own stop call would end it.
        mLocationClient.stop();
    }

    private void findViews() {
        mAddressLayout = (LinearLayout) findViewById(R.id.edit_address_layout);
        mTitle = (EditText) findViewById(R.id.title);
        mContent = (EditText) findViewById(R.id.content);
        mAddImg = (Button) findViewById(R.id.addImg);
        mShowAddress = (Button) findViewById(R.id.show_address);
        mAddress = (EditText) findViewById(R.id.edit_address);
        mBack = (Button) findViewById(R.id.back);
        mSubmit = (Button) findViewById(R.id.submit);

        mImage1 = (ImageView) findViewById(R.id.image1);
        mImage2 = (ImageView) findViewById(R.id.image2);
        mImage3 = (ImageView) findViewById(R.id.image3);
        mImage4 = (ImageView) findViewById(R.id.image4);
        mProgressBar1 = (ProgressBar) findViewById(R.id.progress1);
        mProgressBar2 = (ProgressBar) findViewById(R.id.progress2);
        mProgressBar3 = (ProgressBar) findViewById(R.id.progress3);
        mProgressBar4 = (ProgressBar) findViewById(R.id.progress4);
        mFrameLayout1 = (FrameLayout) findViewById(R.id.layout1);
        mFrameLayout2 = (FrameLayout) findViewById(R.id.layout2);
        mFrameLayout3 = (FrameLayout) findViewById(R.id.layout3);
        mFrameLayout4 = (FrameLayout) findViewById(R.id.layout4);
        
        mFrontLayout = (LinearLayout) findViewById(R.id.front_layout);
        mContributelayout = (LinearLayout) findViewById(R.id.contribute_layout);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mContentText = (TextView) findViewById(R.id.content_text);
        mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
        
        // The address row starts hidden. The show-address button reveals it and starts locating.
        mAddressLayout.setVisibility(View.GONE);
        //夜间模式
        if(Settings.NIGHT_MODE) {
        	mContributelayout.setBackgroundColor(Color.parseColor("#2a2836"));
            mContentText.setTextColor(Color.WHITE);
            mTitleText.setTextColor(Color.WHITE);
            mTitleLayout.setBackgroundColor(Color.parseColor("#585858"));
            mContentText.setBackgroundColor(Color.parseColor("#585858"));
            mFrontLayout.setVisibility(View.VISIBLE);
            mContent.setBackgroundColor(Color.parseColor("#f8f8f8"));
            mTitle.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }else {
        	mContributelayout.setBackgroundColor(Color.parseColor("#00000000"));
            mContentText.setTextColor(Color.BLACK);
            mTitleText.setTextColor(Color.BLACK);
            mFrontLayout.setVisibility(View.GONE);
            mTitleLayout.setBackgroundColor(Color.parseColor("#ebebeb"));
            mContentText.setBackgroundColor(Color.parseColor("#ebebeb"));
            mContent.setBackgroundColor(Color.parseColor("#ffffff"));
            mTitle.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Builds the photo-source dialog and shows it. The add-image handler keeps it in imageDialog
     * and later only calls show again, so these listeners are wired once and read nowPic at click
     * time.
     */
    protected void getDialog() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.pic_select_dialog, null);
        imageDialog = new Dialog(this, R.style.dialog);
        imageDialog.setCanceledOnTouchOutside(true);
        imageDialog.setContentView(dialogView);
        imageDialog.setCanceledOnTouchOutside(true);

        // Anchors the dialog window to the bottom of the screen at full width.
        WindowManager.LayoutParams params = imageDialog.getWindow()
                .getAttributes();

        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        imageDialog.show();

        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        Button takePhoto = (Button) dialogView.findViewById(R.id.take_photo);
        Button pickAlbum = (Button) dialogView.findViewById(R.id.pick_album);

        takePhoto.setOnClickListener(new OnSingleClickListener(500) {
            @Override
            public void doOnClick(View v) {
                imageDialog.dismiss();
                File tempFile = null;
                // Picks the temp file of the slot nowPic points at. The camera writes the full
                // picture there through EXTRA_OUTPUT, and onActivityResult reads the same file.
                switch(nowPic){
                case 1:
                	tempFile = new File(Settings.TEMP_PATH,PHOTO_TEMP_FILE1);
                	break;
                case 2:
                	tempFile = new File(Settings.TEMP_PATH,PHOTO_TEMP_FILE2);
                	break;
                case 3:
                	tempFile = new File(Settings.TEMP_PATH,PHOTO_TEMP_FILE3);
                	break;
                case 4:
                	tempFile = new File(Settings.TEMP_PATH,PHOTO_TEMP_FILE4);
                	break;
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                startActivityForResult(intent, CAMERA);
            }
        });
        pickAlbum.setOnClickListener(new OnSingleClickListener(500) {

            @Override
            public void doOnClick(View v) {
                imageDialog.dismiss();
                // Opens the gallery. The chosen image's path is resolved in onActivityResult, not
                // here.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ALBUM);
            }
        });
        cancel.setOnClickListener(new OnSingleClickListener(500){
            @Override
            public void doOnClick(View v) {
                imageDialog.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the camera, the photo is already in the slot's temp file, so the file's existence
        // shows a picture was taken. Only then is the slot shown, its upload started and nowPic
        // advanced.
        if(CAMERA==requestCode && Activity.RESULT_OK==resultCode){
        	switch(nowPic){
        	case 1:
        		File tempFile = new File(Settings.TEMP_PATH,PHOTO_TEMP_FILE1);
	            if(tempFile.exists()){
	                // Decodes a preview, passing the display width and the display height less the
	                // status bar height as bounds.
	                Bitmap bit = BitmapUtils.getBitmapFromFile(tempFile,Settings.DISPLAY_WIDTH,Settings.DISPLAY_HEIGHT-Settings.STATUS_BAR_HEIGHT);
	                mImage1.setImageBitmap(bit);
	                mImage1.setVisibility(View.VISIBLE);
	                mProgressBar1.setVisibility(View.VISIBLE);
	                mFrameLayout1.setVisibility(View.VISIBLE);
	                // The index pins this upload to slot 1, so its result lands in uploadImg1 even
	                // after nowPic has moved on.
	                new UploadPhotoTask(ContributeActivity.this,1).execute(tempFile.getPath());
	                // Moves to the next free slot. At 5 the add-image button refuses further
	                // photos.
	                nowPic++;
	            }
	            break;
	        case 2:
	        	tempFile = new File(Settings.TEMP_PATH,PHOTO_TEMP_FILE2);
	            if(tempFile.exists()){
	                Bitmap bit = BitmapUtils.getBitmapFromFile(tempFile,Settings.DISPLAY_WIDTH,Settings.DISPLAY_HEIGHT-Settings.STATUS_BAR_HEIGHT);
	                mImage2.setImageBitmap(bit);
	                mImage2.setVisibility(View.VISIBLE);
	                mProgressBar2.setVisibility(View.VISIBLE);
	                mFrameLayout2.setVisibility(View.VISIBLE);
	                new UploadPhotoTask(ContributeActivity.this,2).execute(tempFile.getPath());
	                nowPic++;
	            }
	        	break;
	        case 3:
	        	tempFile = new File(Settings.TEMP_PATH,PHOTO_TEMP_FILE3);
	            if(tempFile.exists()){
	                Bitmap bit = BitmapUtils.getBitmapFromFile(tempFile,Settings.DISPLAY_WIDTH,Settings.DISPLAY_HEIGHT-Settings.STATUS_BAR_HEIGHT);
	                mImage3.setImageBitmap(bit);
	                mImage3.setVisibility(View.VISIBLE);
	                mProgressBar3.setVisibility(View.VISIBLE);
	                mFrameLayout3.setVisibility(View.VISIBLE);
	                new UploadPhotoTask(ContributeActivity.this,3).execute(tempFile.getPath());
	                nowPic++;
	            }
	        	break;
	        case 4:
	        	tempFile = new File(Settings.TEMP_PATH,PHOTO_TEMP_FILE4);
	        	if(tempFile.exists()){
	        		Bitmap bit = BitmapUtils.getBitmapFromFile(tempFile,Settings.DISPLAY_WIDTH,Settings.DISPLAY_HEIGHT-Settings.STATUS_BAR_HEIGHT);
	        		mImage4.setImageBitmap(bit);
	        		mImage4.setVisibility(View.VISIBLE);
	        		mProgressBar4.setVisibility(View.VISIBLE);
	        		mFrameLayout4.setVisibility(View.VISIBLE);
	        		new UploadPhotoTask(ContributeActivity.this,4).execute(tempFile.getPath());
	        		nowPic++;
	        	}
	        	break;
        	}
        }else if(ALBUM==requestCode && Activity.RESULT_OK==resultCode){
            Uri uri = data.getData();
            String path = null;
            // A file URI already carries the path. A content URI is looked up in the media store's
            // DATA column.
            if ("file".equals(uri.getScheme())) {
               path = uri.getPath();
            } else if ("content".equals(uri.getScheme())) {
               Cursor cursor = ContributeActivity.this.getContentResolver().query(uri, null, null, null, null);
               // Reads the column only if the cursor has a row and the column exists. The cursor
               // is closed in either case.
               if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                   path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
               }
               if (cursor != null) {
                   cursor.close();
               }
           }
           // Returns without touching any slot when no path was found, so nowPic stays where it
           // was.
           if (path == null) {
               return;
           }
           switch(nowPic){
           case 1:
               File tempFile = new File(Settings.TEMP_PATH,PHOTO_TEMP_FILE1);
               // Copies the picked image into the slot's temp file, so preview and upload work
               // from the same place as camera photos. A failed copy leaves the slot unused and
               // nowPic unchanged.
               if(FileUtils.copyFile(new File(path),tempFile)){
                   Bitmap bit = BitmapUtils.getBitmapFromFile(tempFile,Settings.DISPLAY_WIDTH,Settings.DISPLAY_HEIGHT-Settings.STATUS_BAR_HEIGHT);
                   mImage1.setImageBitmap(bit);
                   mImage1.setVisibility(View.VISIBLE);
                   mProgressBar1.setVisibility(View.VISIBLE);
                   mFrameLayout1.setVisibility(View.VISIBLE);
                   new UploadPhotoTask(ContributeActivity.this,1).execute(tempFile.getPath());
                   nowPic++;
               }
	        	break;
	        case 2:
	        	tempFile = new File(Settings.TEMP_PATH,PHOTO_TEMP_FILE2);
	            if(FileUtils.copyFile(new File(path),tempFile)){
	                Bitmap bit = BitmapUtils.getBitmapFromFile(tempFile,Settings.DISPLAY_WIDTH,Settings.DISPLAY_HEIGHT-Settings.STATUS_BAR_HEIGHT);
	                mImage2.setImageBitmap(bit);
	                mImage2.setVisibility(View.VISIBLE);
	                mProgressBar2.setVisibility(View.VISIBLE);
	                mFrameLayout2.setVisibility(View.VISIBLE);
	                new UploadPhotoTask(ContributeActivity.this,2).execute(tempFile.getPath());
	                nowPic++;
	            }
	        	break;
	        case 3:
	        	tempFile = new File(Settings.TEMP_PATH,PHOTO_TEMP_FILE3);
	            if(FileUtils.copyFile(new File(path),tempFile)){
	                Bitmap bit = BitmapUtils.getBitmapFromFile(tempFile,Settings.DISPLAY_WIDTH,Settings.DISPLAY_HEIGHT-Settings.STATUS_BAR_HEIGHT);
	                mImage3.setImageBitmap(bit);
	                mImage3.setVisibility(View.VISIBLE);
	                mProgressBar3.setVisibility(View.VISIBLE);
	                mFrameLayout3.setVisibility(View.VISIBLE);
	                new UploadPhotoTask(ContributeActivity.this,3).execute(tempFile.getPath());
	                nowPic++;
	            }
	        	break;
	        case 4:
	        	tempFile = new File(Settings.TEMP_PATH,PHOTO_TEMP_FILE4);
	            if(FileUtils.copyFile(new File(path),tempFile)){
	                Bitmap bit = BitmapUtils.getBitmapFromFile(tempFile,Settings.DISPLAY_WIDTH,Settings.DISPLAY_HEIGHT-Settings.STATUS_BAR_HEIGHT);
	                mImage4.setImageBitmap(bit);
	                mImage4.setVisibility(View.VISIBLE);
	                mProgressBar4.setVisibility(View.VISIBLE);
	                mFrameLayout4.setVisibility(View.VISIBLE);
	                new UploadPhotoTask(ContributeActivity.this,4).execute(tempFile.getPath());
	                nowPic++;
	            }
	        	break;
           }
        }
    }

    /**
     * Uploads one slot's temp file and, when done, records the returned file id for that slot and
     * hides its progress bar.
     */
    private class UploadPhotoTask extends UploadFileTask{

        /**
         * Slot number 1 to 4, fixed when the task is created.
         */
        private int index;

        public UploadPhotoTask(Context context,int index) {
            super(context);
            this.index=index;
        }

        @Override
        protected void onPostExecute(UploadFileResult result) {
            super.onPostExecute(result);
            if(result!=null){
                // Code 1 means the upload succeeded: the server's file id is stored for the slot
                // and its progress bar is hidden.
                if(result.getCode()==1){
                    switch(index){
                        case 1:
                            uploadImg1 = result.getFileid();
                            mProgressBar1.setVisibility(View.GONE);
                            break;
                        case 2:
                            uploadImg2 = result.getFileid();
                            mProgressBar2.setVisibility(View.GONE);
                            break;
                        case 3:
                            uploadImg3 = result.getFileid();
                            mProgressBar3.setVisibility(View.GONE);
                            break;
                        case 4:
                            uploadImg4 = result.getFileid();
                            mProgressBar4.setVisibility(View.GONE);
                            break;
                    }
                }else{
                    // On a failed upload the preview stays, but the slot's id stays 0, so this
                    // photo is left out of the submitted picture list.
                    Toast.makeText(ContributeActivity.this, R.string.prompt_image_uploading_please_fail, Toast.LENGTH_SHORT).show();
                    switch(index){
                        case 1:
                            mProgressBar1.setVisibility(View.GONE);
                            break;
                        case 2:
                            mProgressBar2.setVisibility(View.GONE);
                            break;
                        case 3:
                            mProgressBar3.setVisibility(View.GONE);
                            break;
                        case 4:
                            mProgressBar4.setVisibility(View.GONE);
                            break;
                    }
                }
            }else{
            	// No result at all is handled like a failure: the bar is hidden so submit is not
            	// blocked, and the user is told.
            	switch(index){
                case 1:
                    mProgressBar1.setVisibility(View.GONE);
                    break;
                case 2:
                    mProgressBar2.setVisibility(View.GONE);
                    break;
                case 3:
                    mProgressBar3.setVisibility(View.GONE);
                    break;
                case 4:
                    mProgressBar4.setVisibility(View.GONE);
                    break;
            	}
            	Toast.makeText(ContributeActivity.this, R.string.prompt_image_uploading_please_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setOnClickListener() {
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAddImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// nowPic reaches 5 only after four photos were accepted, so this caps a
            	// contribution at four pictures.
            	if(nowPic==5){
            		Toast.makeText(ContributeActivity.this, R.string.prompt_most_4_pictures, Toast.LENGTH_SHORT).show();
            	}else{
            	// The dialog is created on first use and reused after that.
            	if(imageDialog == null) {
            		getDialog();
            	}else {
            		imageDialog.show();
            	}
            }
            }
        });
        mShowAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts a lookup. The address arrives in MyLocationListenner, which fills
                // mAddress and stops the client.
                mLocationClient.start();
                mShowAddress.setVisibility(View.GONE);
                mAddressLayout.setVisibility(View.VISIBLE);
                // Clears the box so it shows only the new lookup's address.
                mAddress.setText("");
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: title, content, pending uploads, then network. The first
                // failure shows its message and stops the submit.
                if (mTitle.getText().toString().trim().length() == 0) {
                    Toast.makeText(ContributeActivity.this,
                            R.string.submit_error_notitle, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (mContent.getText().toString().trim().length() == 0) {
                    Toast.makeText(ContributeActivity.this,
                            R.string.submit_error_nocontent,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any visible bar means an upload has not reported back yet, so its file id would
                // be missing from the request.
                if (mProgressBar1.getVisibility() == View.VISIBLE 
                		|| mProgressBar2.getVisibility() == View.VISIBLE
                		|| mProgressBar3.getVisibility() == View.VISIBLE
                		|| mProgressBar4.getVisibility() == View.VISIBLE) {
                    Toast.makeText(ContributeActivity.this,
                            R.string.prompt_image_uploading_please_wait,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Text is copied into fields here on the UI thread because doInBackground builds
                // the request from these fields and must not read the views.
                mNewsTitle = mTitle.getText().toString();
                mNewsContent = mContent.getText().toString();
                mNewsAddress = mAddress.getText().toString();
                if(CommonUtils.checkNetworkState(ContributeActivity.this)){
                    new SubmitContributeTask().execute();
                }else{
                    Toast.makeText(ContributeActivity.this, R.string.prompt_network_NotConnected, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*
     *投稿异步任务请求
     */
    private class SubmitContributeTask extends
            AsyncTask<URL, Void, ContributeSubmitResult> {

        @Override
        protected ContributeSubmitResult doInBackground(URL... params) {

            JSONAccessor accessor = new JSONAccessor(
                    ContributeActivity.this,
                    1);

            ContributeSubmitParam contributeSubmitParam = new ContributeSubmitParam();

            contributeSubmitParam.setAction("ContributeSubmit");
            // The request is tied to the current user's id and session from AppContents.
            contributeSubmitParam.setUserid(AppContents.getUserInfo()
                    .getUserid());
            contributeSubmitParam.setSessionid(AppContents.getUserInfo()
                    .getSessionid());
            contributeSubmitParam.setSiteid("1");
            contributeSubmitParam.setTitle(mNewsTitle);
            contributeSubmitParam.setContent(mNewsContent);

            // 已上传图片的文件id，以逗号分隔
            String fileids = "";
            // Joins the non-zero slot ids with commas and no leading comma. For example,
            // uploadImg1=12, uploadImg2=0, uploadImg3=7 and uploadImg4=0 give "12,7". Zero marks a
            // slot with no successful upload.
            if(uploadImg1 != 0){
            	if("".equals(fileids))
            		fileids = String.valueOf(uploadImg1);
            	else 
            		fileids = fileids + "," + String.valueOf(uploadImg1);
            }
            if(uploadImg2 != 0){
            	if("".equals(fileids))
            		fileids = String.valueOf(uploadImg2);
            	else 
            		fileids = fileids + "," + String.valueOf(uploadImg2);
            }
            if(uploadImg3 != 0){
            	if("".equals(fileids))
            		fileids = String.valueOf(uploadImg3);
            	else 
            		fileids = fileids + "," + String.valueOf(uploadImg3);
            }
            if(uploadImg4 != 0){
            	if("".equals(fileids))
            		fileids = String.valueOf(uploadImg4);
            	else 
            		fileids = fileids + "," + String.valueOf(uploadImg4);
            }
            
            
            if(!"-1".equals(fileids))
            contributeSubmitParam.setPictures(fileids);
            // The address is sent only when it is not blank, such as after the user located and
            // kept it or typed one.
            if (!"".equals(mNewsAddress.trim()))
                contributeSubmitParam.setAddress(mNewsAddress);

            // Posts the parameters and parses the reply into ContributeSubmitResult. onPostExecute
            // treats a null result as a server failure.
            ContributeSubmitResult contributeSubmitResult = accessor
                    .execute("http://newsapi.example:82/NewsSite/NewsServlet",
                            contributeSubmitParam, ContributeSubmitResult.class);

            return contributeSubmitResult;
        }

        @Override
        protected void onPostExecute(ContributeSubmitResult result) {
            super.onPostExecute(result);
            // Code 1 is success and closes the screen. Any other code shows the server's own
            // message, and a null result shows a generic try-later prompt.
            if (result != null && result.getCode() == 1) {
                Toast.makeText(ContributeActivity.this,
                        R.string.submit_succeeded, Toast.LENGTH_SHORT).show();
                finish();
            } else if (result != null) {
                Toast.makeText(ContributeActivity.this,
                        result.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ContributeActivity.this,
                        R.string.prompt_failed_server_tryagain_later, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives location callbacks for mLocationClient.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fills the address box when the fix carries address text, and otherwise tells the
            // user locating failed. Either way the client is stopped, so each button press gives
            // one lookup.
            if (location != null && location.getAddrStr() != null)
                mAddress.setText(location.getAddrStr());
            else
                Toast.makeText(ContributeActivity.this,
                        R.string.location_fail, Toast.LENGTH_SHORT).show();
            mLocationClient.stop();
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    public LocationClient mLocationClient = null;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Request codes that tell onActivityResult whether a gallery pick or a camera capture
     * returned.
     */
    private final int ALBUM = 1;
    private final int CAMERA = 2;
    /**
     * Next photo slot to fill, from 1 to 4. It reaches 5 after four accepted photos.
     */
    private int nowPic = 1;
    /**
     * Server file id per slot, set only by a successful UploadPhotoTask. 0 means no uploaded
     * picture.
     */
    private long uploadImg1 = 0;
    private long uploadImg2 = 0;
    private long uploadImg3 = 0;
    private long uploadImg4 = 0;
    /**
     * Photo-source dialog, created once by getDialog and reshown afterwards.
     */
    private Dialog imageDialog;
    /**
     * Snapshot of the form taken on the UI thread when submit is pressed, and read by
     * SubmitContributeTask in the background.
     */
    private String mNewsTitle;
    private String mNewsContent;
    private String mNewsAddress;

}

/*
 * Downloads a file from a URL once and hands the resulting File to every listener that asked for
 * it. loadFile first looks for the file by its URL-derived name under Settings.PIC_PATH and
 * answers at once if it is found. Otherwise it joins a running FileTask for the same name or
 * starts a new one. The static mTaskManager map is filled in onPreExecute and emptied in
 * onPostExecute, and it is the shared state that merges duplicate requests, so callers are
 * expected on the main thread.
 */
package com.pribevan.zjnews.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.daoshun.lib.communication.data.DownloadParameter;
import com.daoshun.lib.communication.http.DownloadAccessor;
import com.daoshun.lib.util.FileUtils;
import com.pribevan.zjnews.common.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileLoader {

	private static final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private String mFilePath;
	private Context mContext;
	/**
	 * Keyed by file name rather than URL and static, so two loaders asking for the same name share
	 * one task.
	 */
	private static Map<String, FileTask> mTaskManager = new HashMap<String, FileTask>();
	
	public interface OnFileOnLoadListener {
		public void onLoad(File file);
	}
	private class FileLoaderHolder {
		public OnFileOnLoadListener onLoadListener;
	}
	public FileLoader(Context context, String filePath) {
		mContext = context;
		mFilePath = filePath;
	}
	
	
	public void loadFile(String fileUrl, OnFileOnLoadListener onLoadListener) {
		if(fileUrl==null || fileUrl.length()<=0) {
			return;
		}
		String fileName = FileUtils.getFileFullNameByUrl(fileUrl);
		File file = new File(Settings.PIC_PATH, fileName);
		if(file.exists()) {
			if(onLoadListener != null){
                onLoadListener.onLoad(file);
            }
		} else {
			FileLoaderHolder holder=new FileLoaderHolder();
			holder.onLoadListener=onLoadListener;
			if(mTaskManager.containsKey(fileName)) {
				FileTask task = mTaskManager.get(fileName);
				task.addHolder(holder);
			} else {
				FileTask task = new FileTask(fileUrl, fileName);
				task.addHolder(holder);
				// execute runs onPreExecute on this thread before it returns, so the task is in
				// mTaskManager before any later loadFile call looks for it.
				task.execute();
			}
		}
	}

	
	private class FileTask extends AsyncTask<Void, Void, String>{


		private List<FileLoaderHolder> mHolderList = new ArrayList<FileLoader.FileLoaderHolder>();
		private String mFileUrl;
		private String mFileName;
		
		public FileTask(String fileUrl, String fileName){
			mFileUrl = fileUrl;
			mFileName = fileName;
		}
		
		@Override
		protected void onPreExecute() {
            mTaskManager.put(mFileName, this);
		}
		
		public void addHolder(FileLoaderHolder holder){
			mHolderList.add(holder);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String savePath = null;
			if(mFileUrl==null || mFileUrl.length()<=0) {
				return savePath;
			}
			
			DownloadParameter requestData = new DownloadParameter();
			requestData.setSaveFilePath(mFilePath + File.separator + mFileName);
			requestData.setTempFilePath(Settings.TEMP_PATH + File.separator + mFileName);
			
			DownloadAccessor accessor = new DownloadAccessor(mContext);
			Boolean result = accessor.execute(mFileUrl, requestData);
			if(result!=null && result){
				savePath = requestData.getSaveFilePath();
			}
			return savePath;
		}

		@Override
		protected void onPostExecute(String result) {
			mTaskManager.remove(mFileName);
			// On failure the entry is already removed, so the next loadFile starts a new download,
			// and the listeners that were waiting are never called.
			if(result==null) {
				return;
			}
			File file = new File(result);
			for(FileLoaderHolder holder : mHolderList){
				if(holder.onLoadListener != null){
					holder.onLoadListener.onLoad(file);
				}
			}
		}	
	}
}

package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the LocationClient of the Baidu location SDK (an outside device location service);
 * it is not that SDK and finds no real position. Each start() posts one fix to the main thread:
 * every registered listener's onReceiveLocation gets a BDLocation whose getAddrStr() is the Java
 * system property "baidu.location.address" (null when it is not set). stop() before the fix is
 * delivered drops it.
 */
public class LocationClient {

	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/**
	 * Gives one fix per call whatever the scan span; Baidu's client repeats fixes at that span
	 * when it is 1000 ms or more.
	 */
	public void start() {
		mStarted = true;
		final BDLocation location = new BDLocation(System.getProperty("baidu.location.address"));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}
}

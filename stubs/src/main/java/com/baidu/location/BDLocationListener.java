package com.baidu.location;

/**
 * STAND-IN for BDLocationListener of the Baidu location SDK (an outside device location service).
 * The stand-in LocationClient calls onReceiveLocation on the main thread and never onReceivePoi.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}

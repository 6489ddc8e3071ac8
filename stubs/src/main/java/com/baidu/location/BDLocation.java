package com.baidu.location;

/**
 * STAND-IN for BDLocation of the Baidu location SDK (an outside device location service): a fix
 * made by the stand-in LocationClient, holding only its street address.
 */
public class BDLocation {

	private String addrStr;

	BDLocation(String addrStr) {
		this.addrStr = addrStr;
	}

	/** The street address, null when there is none. */
	public String getAddrStr() {
		return addrStr;
	}
}

/*
 * Keeps the signed-in user's profile and session in the app-private SharedPreferences file
 * "PrefsFile" and mirrors them in fields. The constructor loads every key once. After that the
 * getters read only the fields, and setters change only memory until saveUserInfo writes non-null
 * values back. clearUserInfo wipes both stores, notLogin resets only the fields, and the four
 * QQ/Sina methods update one account key and its field together.
 */
package com.pribevan.zjnews.data;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfo {

	/**
	 * Every storage method opens the preferences file through this context, so it must be non-null
	 * before they run; setmContext changes the file later saves and clears reach.
	 */
	private Context mContext;

	private String userid = "";
	private String loginname = "";
	private String username = "";
	private String password = "";
	/**
	 * portrait is stored under PREF_KEY_PORTRAIT_ID, apart from protraitUrl under
	 * PREF_KEY_PORTRAIT_URL.
	 */
	private String portrait = "";

	private String gender = "";
	private String phone = "";
	private String tencentaccount = "";
	private String sinaaccount = "";
	private String sessionid = "";

	private String protraitUrl;


	/**
	 * Reads all eleven keys in one pass. A missing key yields "", except the user id, which falls
	 * back to "-100", the same value clearUserInfo and notLogin assign. A fresh install, a cleared
	 * store and a reset object therefore all report the same id.
	 */
	public UserInfo(Context context) {
		mContext = context;

		SharedPreferences settings = mContext.getSharedPreferences("PrefsFile",
				Context.MODE_PRIVATE);
		userid = settings.getString("PREF_KEY_USERID", "-100");
		loginname = settings.getString("PREF_KEY_LOGINUSERNAME", "");
		username = settings.getString("PREF_KEY_USERNAME", "");
		password = settings.getString("PREF_KEY_PASSWORD", "");
		sessionid = settings.getString("PREFS_KEY_SESSION", "");
		portrait = settings.getString("PREF_KEY_PORTRAIT_ID", "");
		protraitUrl = settings.getString("PREF_KEY_PORTRAIT_URL", "");

		gender = settings.getString("PREF_KEY_GENDER", "");
		phone = settings.getString("PREF_KEY_PHONE", "");
		tencentaccount = settings.getString("PREF_KEY_TENCENTACCOUNT", "");
		sinaaccount = settings.getString("PREF_KEY_SINAACCOUNT", "");
	}

	/**
	 * Merges another instance into both storage and this object. Each non-null field overwrites
	 * its key and this field, a null field leaves both as they were, and "" does overwrite.
	 * Because the constructor preloads stored values, a caller can build a new UserInfo, set only
	 * its username to "li" and pass it here; the other ten keys are then rewritten with their
	 * current values.
	 */
	public void saveUserInfo(UserInfo userInfo) {

		SharedPreferences settings = mContext.getSharedPreferences("PrefsFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (null != userInfo.getUserid()) {
			editor.putString("PREF_KEY_USERID", userInfo.getUserid());
		}

		if (null != userInfo.getLoginname()) {
			editor.putString("PREF_KEY_LOGINUSERNAME", userInfo.getLoginname());
		}

		if (null != userInfo.getUsername()) {
			editor.putString("PREF_KEY_USERNAME", userInfo.getUsername());
		}

		if (null != userInfo.getPassword()) {
			editor.putString("PREF_KEY_PASSWORD", userInfo.getPassword());
		}

		if (null != userInfo.getSessionid()) {
			editor.putString("PREFS_KEY_SESSION", userInfo.getSessionid());
		}

		if (null != userInfo.getPortrait()) {
			editor.putString("PREF_KEY_PORTRAIT_ID", userInfo.getPortrait());
		}

		if (null != userInfo.getProtraitUrl()) {
			editor.putString("PREF_KEY_PORTRAIT_URL", userInfo.getProtraitUrl());
		}

		if (null != userInfo.getGender()) {
			editor.putString("PREF_KEY_GENDER", userInfo.getGender());
		}

		if (null != userInfo.getPhone()) {
			editor.putString("PREF_KEY_PHONE", userInfo.getPhone());
		}

		if (null != userInfo.getTencentaccount()) {
			editor.putString("PREF_KEY_TENCENTACCOUNT",
					userInfo.getTencentaccount());
		}

		if (null != userInfo.getSinaaccount()) {
			editor.putString("PREF_KEY_SINAACCOUNT", userInfo.getSinaaccount());
		}

		// This object's fields follow the staged puts; the file itself is written only by the
		// commit at the end.
		if (null != userInfo.getUserid()) {
			userid = userInfo.getUserid();
		}

		if (null != userInfo.getLoginname()) {
			loginname = userInfo.getLoginname();
		}

		if (null != userInfo.getUsername()) {
			username = userInfo.getUsername();
		}

		if (null != userInfo.getPassword()) {
			password = userInfo.getPassword();
		}

		if (null != userInfo.getSessionid()) {
			sessionid = userInfo.getSessionid();
		}

		if (null != userInfo.getPortrait()) {

			portrait = userInfo.getPortrait();
		}

		if (null != userInfo.getGender()) {
			gender = userInfo.getGender();
		}

		if (null != userInfo.getPhone()) {
			phone = userInfo.getPhone();
		}

		if (null != userInfo.getTencentaccount()) {
			tencentaccount = userInfo.getTencentaccount();
		}

		if (null != userInfo.getSinaaccount()) {
			sinaaccount = userInfo.getSinaaccount();
		}
		if (null != userInfo.getProtraitUrl()) {
			protraitUrl = userInfo.getProtraitUrl();
		}
		editor.commit();
	}

	/**
	 * Removes exactly the eleven keys the constructor reads, then sets each field to the default
	 * the constructor would now load, so memory and storage match.
	 */
	public void clearUserInfo() {
		SharedPreferences settings = mContext.getSharedPreferences("PrefsFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("PREF_KEY_USERID");
		editor.remove("PREF_KEY_USERNAME");
		editor.remove("PREFS_KEY_SESSION");
		editor.remove("PREF_KEY_PORTRAIT_ID");
		editor.remove("PREF_KEY_PORTRAIT_URL");
		editor.remove("PREF_KEY_GENDER");
		editor.remove("PREF_KEY_PHONE");
		editor.remove("PREF_KEY_LOGINUSERNAME");
		editor.remove("PREF_KEY_PASSWORD");
		editor.remove("PREF_KEY_TENCENTACCOUNT");
		editor.remove("PREF_KEY_SINAACCOUNT");
		editor.commit();

		userid = "-100";
		username = "";
		sessionid = "";
		portrait = "";
		protraitUrl = "";
		gender = "";
		phone = "";
		tencentaccount = "";
		sinaaccount = "";
		loginname = "";
		password="";
	}

	/**
	 * Resets only the in-memory fields. The stored keys stay, so a UserInfo built afterwards loads
	 * the old values again.
	 */
	public void notLogin() {
		userid = "-100";
		username = "";
		sessionid = "";
		portrait = "";
		protraitUrl = "";
		gender = "";
		phone = "";
		loginname = "";
		password="";
		tencentaccount = "";
		sinaaccount = "";
	}

	/**
	 * 清除 qq关联
	 */
	public void clearQQAccount() {
		SharedPreferences settings = mContext.getSharedPreferences("PrefsFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stores "" instead of removing the key; the constructor's default is also "", so a later
		// load reads the same value either way.
		editor.putString("PREF_KEY_TENCENTACCOUNT", "");
		editor.commit();
		tencentaccount = "";
	}

	/**
	 * 清除 新浪微博关联
	 */
	public void clearSinaAccount() {
		SharedPreferences settings = mContext.getSharedPreferences("PrefsFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PREF_KEY_SINAACCOUNT", "");
		editor.commit();
		sinaaccount = "";
	}

	/**
	 * 关联QQ
	 */
	public void saveQQAccount(String qqAccount) {
		SharedPreferences settings = mContext.getSharedPreferences("PrefsFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Android's editor treats a null value as removing the key, so saveQQAccount(null) leaves
		// the field null while a later load reads "".
		editor.putString("PREF_KEY_TENCENTACCOUNT", qqAccount);
		editor.commit();
		tencentaccount = qqAccount;
	}

	/**
	 * 关联新浪微博
	 */
	public void saveSinaAccount(String sinaAccount) {
		SharedPreferences settings = mContext.getSharedPreferences("PrefsFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PREF_KEY_SINAACCOUNT", sinaAccount);
		editor.commit();
		sinaaccount = sinaAccount;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * The accessors below touch only the fields; pass the object to saveUserInfo to persist setter
	 * changes.
	 */
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getProtraitUrl() {
		return protraitUrl;
	}

	public void setProtraitUrl(String protraitUrl) {
		this.protraitUrl = protraitUrl;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTencentaccount() {
		return tencentaccount;
	}

	public void setTencentaccount(String tencentaccount) {
		this.tencentaccount = tencentaccount;
	}

	public String getSinaaccount() {
		return sinaaccount;
	}

	public void setSinaaccount(String sinaaccount) {
		this.sinaaccount = sinaaccount;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
}

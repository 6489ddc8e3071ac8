/*
 * Holds process-wide state in static fields that any class reads or writes: screen metrics,
 * storage paths, display modes, font size and the chosen weather city.
 */
package com.pribevan.zjnews.common;

/**
 * Global settings. The display sizes and paths are filled by ZJNewsApplication.start(), the modes
 * and the selected city are loaded by AppContents.init() and changed by the settings and city
 * screens.
 */
public class Settings {

	public static int DISPLAY_WIDTH;
	public static int DISPLAY_HEIGHT;
	public static int STATUS_BAR_HEIGHT;

	public static String TEMP_PATH;
	public static String PIC_PATH;
	public static String VOICE_PATH;
	public static String VIDEO_PATH;
	public static String APK_SAVE;
	public static String DOWNLOAD_PATH;
	public static String MAGAZINE_PATH;

	/**
	 * These start as day mode, pictures shown and push on until the stored values are loaded.
	 */
	public static boolean NIGHT_MODE = false;
	public static boolean NO_PICTURE_MODE = false;
	public static boolean PUSH_MODE = true;
	/**
	 * 0 big, 1 normal, 2 small.
	 */
	public static int FONT_SIZE = 1;

	public static final String DEFAULT_CITY = "杭州";
	public static final String DEFAULT_CITY_CODE = "101210101";

	/**
	 * Name and code start as the default pair and must be changed together, since only the code
	 * goes into the weather URL.
	 */
	public static String SELECT_CITY = DEFAULT_CITY;
	public static String SELECT_CITY_CODE = DEFAULT_CITY_CODE;

	/**
	 * Sent as the address of a comment.
	 */
	public static String LOCAL_CITY = DEFAULT_CITY;

	/**
	 * Used as WEATHER_URL + city code + ".html".
	 */
	public static final String WEATHER_URL = "http://weather.news.example:82/data/";
}

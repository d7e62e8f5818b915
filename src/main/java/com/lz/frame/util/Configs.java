/*
 * Static getters and setters over the default SharedPreferences, with one key per setting: guide
 * completion, a short history list, weather text, city name and id, coordinates held as strings,
 * and a cycle time and flag. Each save opens an editor and calls commit, which writes
 * synchronously on the calling thread. Each getter returns a fixed fallback when its key is
 * absent.
 */
package com.lz.frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class Configs {
	private static final String KEY_GUIDE = "key_guide";
	private static final String KEY_HISTORY = "key_history";
	private static final String KEY_WEATHER = "key_weather";
	private static final String KEY_CITY = "key_city";
	private static final String KEY_CITY_ID = "key_city_id";
	private static final String KEY_LONGITUDE = "key_longitude";
	private static final String KEY_LATITUDE = "key_latitude";
	
	private static final String KEY_NEW_CYCLE_TIME = "key_new_cycle_time";
	private static final String KEY_HAS_NEW_CYCLE = "key_has_new_cycle";

	/**
	 * Once this runs, needGuide returns false.
	 */
	public static void doneGuide(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_GUIDE, true);
		editor.commit();
	}
	
	/**
	 * Returns true until doneGuide has run, because the stored flag defaults to false.
	 */
	public static boolean needGuide(Context context) {
		return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_GUIDE, false);
	}
	
	/**
	 * Prepends history to the stored comma-separated list and keeps three entries at most. For
	 * example, stored "b,c,d," plus a new "a" becomes "a,b,c,".
	 */
	public static void saveHistory(Context context, String history) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		String oldHistory = getHistory(context);
		// The match is on substrings, so text already present anywhere in the stored string, even
		// inside another entry, is not saved again and the order stays unchanged.
		if (!oldHistory.contains(history)) {
			StringBuilder sb = new StringBuilder();
			sb.append(history).append(",");
			// An empty store gives no older entries here, whereas "".split(",") would yield one
			// empty entry and add a stray comma.
			String[] histories = oldHistory.isEmpty() ? new String[0] : oldHistory.split(",");
			// keep the new entry plus at most two older ones
			for (int i=0; i<histories.length; i++) {
				// Indexes above 1 are skipped rather than ending the loop. Every kept entry, the
				// last one included, is followed by a comma.
				if (i <= 1) {
					sb.append(histories[i]).append(",");
				}
			}
			editor.putString(KEY_HISTORY, sb.toString());
			editor.commit();
		}
	}
	
	public static String getHistory(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_HISTORY, "");
	}
	
	public static void saveWeather(Context context, String weather) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_WEATHER, weather);
		editor.commit();
	}
	
	public static String getWeather(Context context) {
		// When no weather has been saved, this fixed display string is returned.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_WEATHER, "16℃");
	}
	
	public static void saveCity(Context context, String city) {
		// A null or empty city is ignored and the previous value is kept. Every 市 is removed
		// before saving, so "成都市" is stored as "成都".
		if (!TextUtils.isEmpty(city)) {
			if (city.contains("市")) {
				city = city.replaceAll("市", "");
			}
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(KEY_CITY, city);
			editor.commit();
		}
	}
	
	public static String getCity(Context context) {
		// This default has the same form that saveCity produces, with no 市.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CITY, "成都");
	}
	
	public static void saveCityId(Context context, int cityId) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(KEY_CITY_ID, cityId);
		editor.commit();
	}
	
	public static int getCityId(Context context) {
		// Returns -1 when no id has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_CITY_ID, -1);
	}
	
	public static void saveLongitude(Context context, String longitude) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_LONGITUDE, longitude);
		editor.commit();
	}
	
	/**
	 * Coordinates are strings here, and the string "0" is returned when none has been saved.
	 */
	public static String getLongitude(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LONGITUDE, "0");
	}
	
	public static void saveLatitude(Context context, String latitude) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_LATITUDE, latitude);
		editor.commit();
	}
	
	public static String getLatitude(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LATITUDE, "0");
	}
	
	public static void saveNewCycleTime(Context context, long time) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(KEY_NEW_CYCLE_TIME, time);
		editor.commit();
	}
	
	public static long getNewCycleTime(Context context) {
		// Returns 0 when no time has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_NEW_CYCLE_TIME, 0);
	}
	
	/**
	 * The flag is stored as an int, and getHasNewCycle returns 0 until a value is saved.
	 */
	public static void saveHasNewCycle(Context context, int hasNew) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(KEY_HAS_NEW_CYCLE, hasNew);
		editor.commit();
	}
	
	public static int getHasNewCycle(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_HAS_NEW_CYCLE, 0);
	}
	
}

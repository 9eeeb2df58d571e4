/*
 * Stores app settings in the private SharedPreferences file "ma". A lazily created singleton holds
 * one editor, and each of its setters writes a single key and commits it at once. The static
 * getters need no instance: they open the file on every call and return a fixed default for keys
 * never set. Both sides call MaApplication.getInstance(), so the application object must exist
 * before any of them runs. commit is synchronous, so each setter blocks its caller until the write
 * finishes.
 */
package cn.at.ma.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.at.ma.MaApplication;

public final class AppPrefs {

	private static AppPrefs instance = null;

	private SharedPreferences prefs = null;

	/**
	 * A single editor is reused by every setter for the instance's lifetime; each commit writes
	 * whatever edits are pending on it.
	 */
	private SharedPreferences.Editor editor = null;

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static AppPrefs getInstance() {

		if (instance == null) {
			instance = new AppPrefs();
		}
		
		return instance;
	}	

	/**
	 * Each constructed instance opens its own editor over the same file; getInstance hands out the
	 * shared one.
	 */
	public AppPrefs() {
		prefs = getPrefs();
		editor = prefs.edit();
	}

	public void setTypeVersion(int value) {
		editor.putInt("type_version", value);
		editor.commit();
	}

	public void setListCache(String value) {
		editor.putString("list_cache", value);
		editor.commit();
	}

	public void setKeyVersion(int value) {
		editor.putInt("key_version", value);
		editor.commit();
	}

	public void setCdnBase(String value) {
		editor.putString("cdn_base", value);
		editor.commit();
	}

	public void setApiBase(String value) {
		editor.putString("api_base", value);
		editor.commit();
	}

	/**
	 * Stores false, so isFirstLaunch (which defaults to true when the key is absent) returns false
	 * from then on.
	 */
	public void markFirstLaunchDone() {
		editor.putBoolean("first_launch", false);
		editor.commit();
	}

	public void setPhoneNumber(String value) {
		editor.putString("phone_number", value);
		editor.commit();
	}

	public void setPayFrom(String value) {
		editor.putString("pay_from", value);
		editor.commit();
	}

	/**
	 * The key must be spelled exactly as isGuideDisplayed reads it, or the flag is never seen.
	 */
	public void setGuideDisplayed() {
		editor.putBoolean("guide_dislpay_flag", true);
		editor.commit();
	}

	public void setTypeLang(String value) {
		editor.putString("type_lang", value);
		editor.commit();
	}

	public void setItemType(String value) {
		editor.putString("item_type", value);
		editor.commit();
	}

	public void setKeyValue(String value) {
		editor.putString("key_value", value);
		editor.commit();
	}

	public void setBindAlias(String value) {
		editor.putString("bind_alias", value);
		editor.commit();
	}

	public void setPostType(String value) {
		editor.putString("post_type", value);
		editor.commit();
	}	

	public static boolean isFirstLaunch() {		
		return getPrefs().getBoolean("first_launch", true);
	}

	public static boolean isGuideDisplayed() {
		return getPrefs().getBoolean("guide_dislpay_flag", false);
	}

	public static String getListCache() {
		return getPrefs().getString("list_cache", "");
	}

	/**
	 * This default applies until setCdnBase stores a value. AudioUtils.buildAudioUrl appends
	 * "_mip/" straight onto the result, so a stored base needs its trailing slash.
	 */
	public static String getCdnBase() {
		return getPrefs().getString("cdn_base", "http://cdn.service.example/upload/");
	}

	/**
	 * Scheme and host (e.g. "http://127.0.0.1:8080") that HttpHelper sends every request to
	 * instead of the URL's own; "" keeps the URLs as written.
	 */
	public static String getApiBase() {
		return getPrefs().getString("api_base", "");
	}

	public static String getPhoneNumber() {
		return getPrefs().getString("phone_number", "");
	}

	public static String getPayFrom() {
		return getPrefs().getString("pay_from", "");
	}

	public static String getTypeLang() {
		return getPrefs().getString("type_lang", "");
	}

	/**
	 * Returns 0 until setTypeVersion has stored a value; getKeyVersion behaves the same way.
	 */
	public static int getTypeVersion() {
		return getPrefs().getInt("type_version", 0);
	}

	public static String getItemType() {
		return getPrefs().getString("item_type", "");
	}
	
	public static int getKeyVersion() {
		return getPrefs().getInt("key_version", 0);
	}

	public static String getKeyValue() {
		return getPrefs().getString("key_value", "");
	}

	public static String getBindAlias() {
		return getPrefs().getString("bind_alias", "");
	}

	public static String getPostType() {
		return getPrefs().getString("post_type", "");
	}

	/**
	 * Every getter and the constructor go through this, so all of them read and write the same
	 * named, app-private file.
	 */
	private static SharedPreferences getPrefs() {
		return MaApplication.getInstance().getSharedPreferences("ma",
                Context.MODE_PRIVATE);
	}
}

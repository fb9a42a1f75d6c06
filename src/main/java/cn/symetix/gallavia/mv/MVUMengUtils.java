/*
 * Reports MV-related user actions to Umeng analytics. Each method builds a fresh map of string
 * parameters and sends it with MobclickAgent.onEvent under one of the event ids declared at the
 * top. Both theme-use methods share one event id and differ only in their parameter key.
 */
package cn.symetix.gallavia.mv;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MVUMengUtils {

	// 应用MV模式点击（MV风格）
	public static String EVENT_CLICK_MV_THEME_ID = "EventClickMVThemeID";
	// 下载MV样式
	public static String EVENT_DOWNLOAD_MV_THEME = "EventDownloadMVTheme";
	// 应用MV模式（发布）
	public static String EVENT_USE_MV_THEME = "EventUseMVTheme";
	// 视频录制界面
	public static String EVENT_VIDEO_SHOW = "EventVideoShow";
	// 音频录制界面
	public static String EVENT_AUDIO_SHOW = "EventAudioShow";
	// 广场传统模板数量
	public static String EVENT_TRADITION_SQUARE = "EventTraditionSquare";

	/**
	 * MV风格点击次数
	 * 
	 * @param context
	 * @param clickMVThemeID
	 * @param themeName
	 */
	public static void onEventClickMVThemeID(Context context,
			String clickMVThemeID, String themeName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("clickMVThemeID", clickMVThemeID);
		params.put("themeName", themeName);
		// HashMap accepts null values, so a null id or name goes into the map as is.
		MobclickAgent.onEvent(context, EVENT_CLICK_MV_THEME_ID, params);
	}

	/**
	 * 下载MV样式
	 * 
	 * @param context
	 * @param themeId
	 * @param themeName
	 * @param costTime
	 * @param isSucceed
	 */
	public static void onEventDownloadMVTheme(Context context, String themeId,
			String themeName, String costTime, String isSucceed) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("themeID", themeId);
		params.put("name", themeName);
		// Cost time and the success flag are strings, so callers must format them before the call.
		params.put("costTime", costTime);
		params.put("suc", isSucceed);
		MobclickAgent.onEvent(context, EVENT_DOWNLOAD_MV_THEME, params);
	}

	/**
	 * MV风格使用次数 (分享)
	 * 
	 * @param context
	 * @param customID
	 * @param themeName
	 */
	public static void onEventUseMVTheme_Share(Context context,
			String customID, String themeName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shareMVThemeID", customID);
		params.put("themeName", themeName);
		// A share is told apart from a save by the key shareMVThemeID, not by the event id.
		MobclickAgent.onEvent(context, EVENT_USE_MV_THEME, params);
	}

	/**
	 * MV风格使用次数 (保存)
	 * 
	 * @param context
	 * @param customID
	 * @param themeName
	 */
	public static void onEventUseMVTheme_Save(Context context, String customID,
			String themeName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("saveMVThemeID", customID);
		params.put("themeName", themeName);
		// Uses the same event id as the share method; only the key saveMVThemeID marks this as a
		// save.
		MobclickAgent.onEvent(context, EVENT_USE_MV_THEME, params);
	}

	/**
	 * 视频录制界面展示次数
	 * 
	 * @param context
	 * @param enterWay
	 */
	public static void onEventVideoShow(Context context, String enterWay) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Each of the three screen-show events sends only the entry route, under the key enterWay.
		params.put("enterWay", enterWay);
		MobclickAgent.onEvent(context, EVENT_VIDEO_SHOW, params);
	}

	/**
	 * 音频录制界面展示次数
	 * 
	 * @param context
	 * @param enterWay
	 */
	public static void onEventAudioShow(Context context, String enterWay) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("enterWay", enterWay);
		MobclickAgent.onEvent(context, EVENT_AUDIO_SHOW, params);
	}

	/**
	 * 广场传统模板数量展示次数
	 * 
	 * @param context
	 * @param enterWay
	 */
	public static void onEventTraditionSquare(Context context, String enterWay) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("enterWay", enterWay);
		MobclickAgent.onEvent(context, EVENT_TRADITION_SQUARE, params);
	}

}

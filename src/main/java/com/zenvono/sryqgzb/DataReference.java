/*
 * Reads and writes the app's private "profile" SharedPreferences file. The string constants name
 * each stored setting, the typed load methods read them with per-key defaults, and the saveData
 * overloads write them synchronously with commit. User info is stored as the JSON form of
 * LoginResp through fastjson. getInstance lazily creates one shared instance that keeps the first
 * Context it is given. Every method reopens the preferences, so nothing is cached in the object.
 */
package com.zenvono.sryqgzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zenvono.sryqgzb.http.LoginResp;

public class DataReference {
	private Context mContext;
	private static DataReference instance;
	/**
	 * Name of the preferences file that every method in this class opens.
	 */
	private final static String SHARE_PRE = "profile";

	/** 是否设置手势密码 */
	public final static String SHARE_PRE_LOGIN_CHECK = "check";
	/** 用户信息 */
	public final static String SHARE_PRE_USER_INFO = "userInfo";

	/** gis上报上传间隔时间 */
	public final static String SHARE_PRE_SPAN = "span";
	/** gis上报开始时间 */
	public final static String SHARE_PRE_GIS_START_TIME = "gis_start_time";
	/** gis上报结束时间 */
	public final static String SHARE_PRE_GIS_END_TIME = "gis_end_time";

	/** 是否是WiFi下 下载图片 */
	public final static String SHARE_PRE_3G_IMAGE = "3g_image";
	
	/** 定位时间 */
	public final static String SHARE_PRE_LOCATION_TIME = "location_time";

	/** 新消息通知 */
	public final static String MSG_NOTI = "new_msg_noti";
	/** 声音 */
	public final static String MSG_NOTI_VOICE = "msg_noti_voice";
	/** 震动 */
	public final static String MSG_NOTI_VIBRATE = "msg_noti_vibrate";
	/** 勿扰模式 */
	public final static String MSG_NOTI_SLIENT = "msg_noti_slient";
	/** 勿扰模式开始时间 */
	public final static String MSG_NOTI_SLIENT_START = "msg_noti_slient_start";
	/** 勿扰模式结束时间 */
	public final static String MSG_NOTI_SLIENT_END = "msg_noti_slient_end";

	/** 勿扰模式默认开始时间 */
	public final static String MSG_NOTI_SLIENT_START_DEFAULT = "22:00";
	/** 勿扰模式默认结束时间 */
	public final static String MSG_NOTI_SLIENT_END_DEFAULT = "07:00";

	/** 上一次是否退出APP */
	public final static String EXIT_APP = "exit_app";

	/** 手势密码 */
	public final static String SHARE_PRE_PWD = "icon_pwd";

	/** 日志查询历史记录 */
	public final static String JOURNAL_SEARCH_HISTORY = "journal_search_history";

	/** 语音识别所需的语法文件 */
	public final static String KEY_GRAMMAR_ABNF_ID = "grammar_abnf_id";

	/** 日志查询历史记录，最多显示数量 */
	public final static int JOURNAL_SEARCH_HISTORY_COUNT = 10;

	/** 环境检测 */
	public final static String SHARE_PRE_ENVIRONMENT = "environment";

	/** 巡检环境 */
	public final static String SHARE_XUNJIAN = "xunjian";
	
	/** 离线存储地图信息 */
	public final static String SHARE_PRE_GIS_INFO = "gis_info";
	
	/** 在线地图信息 */
	public final static String SHARE_PRE_GIS_INFO_OUT = "gis_info_out";

	/** 检查新版本的地址，未设置时使用默认地址 */
	public final static String SHARE_PRE_UPDATE_URL = "update_url";

	/**
	 * The constructor is public, so separate instances can exist, but they all read and write the
	 * same file.
	 */
	public DataReference(Context context) {
		mContext = context;
	}

	/**
	 * The Context passed on the first call is kept, and the arguments of later calls have no
	 * effect.
	 */
	public static DataReference getInstance(Context context) {
		if (instance == null)
			instance = new DataReference(context);
		return instance;
	}

	/**
	 * Returns null when nothing is stored or when the stored JSON fails to parse.
	 */
	public LoginResp getUserInfo() {
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);

		LoginResp strs = null;
		String str = "";
		str = sp.getString(SHARE_PRE_USER_INFO, "");
		if (!TextUtils.isEmpty(str)) {
			try {
				strs = JSON.parseObject(str, LoginResp.class);
			} catch (Exception e) {
				strs = null;
			}

		}
		// A missing or empty grid id becomes "-999" only in the returned object; the stored JSON
		// is not rewritten.
		if(strs!=null &&(strs.getGridId()==null || TextUtils.isEmpty(strs.getGridId()))){
			strs.setGridId("-999");
		}
		return strs;
	}

	/**
	 * Replaces the whole stored JSON string. Returns false only if serialization or the write
	 * throws.
	 */
	public boolean updateUserInfo(LoginResp userInfo) {
		boolean flag;
		try {
			SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
			String json = JSON.toJSONString(userInfo);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(SHARE_PRE_USER_INFO, json);
			editor.commit();
			flag = true;
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public boolean loadBool(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
		// These three notification switches default to true when they were never saved, and every
		// other key defaults to false. For example, loadBool(MSG_NOTI_VIBRATE) returns false on a
		// fresh install.
		if (key.equals(MSG_NOTI) || key.equals(MSG_NOTI_VOICE) || key.equals(MSG_NOTI_SLIENT)) {
			return sp.getBoolean(key, true);
		}

		return sp.getBoolean(key, false);
	}

	public boolean loadBoolDefaultTrue(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
		return sp.getBoolean(key, true);
	}

	public boolean loadBoolDefaultFalse(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	public double loadDouble(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
		// The value is stored as a float and widened to double on return, so a saved 0.1f comes
		// back as about 0.10000000149. The default is 0.
		return sp.getFloat(key, 0f);
	}

	public int loadInt(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	public String loadString(String key) {
		String str = "";
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
		// The quiet-mode start and end fall back to "22:00" and "07:00". Any other missing key
		// returns an empty string.
		if (key.equals(MSG_NOTI_SLIENT_START)) {
			return sp.getString(key, MSG_NOTI_SLIENT_START_DEFAULT);
		}
		if (key.equals(MSG_NOTI_SLIENT_END)) {
			return sp.getString(key, MSG_NOTI_SLIENT_END_DEFAULT);
		}
		str = sp.getString(key, "");
		return str;
	}

	/**
	 * Each saveData overload returns false only when an exception is thrown. The boolean that
	 * commit returns is not examined.
	 */
	public boolean saveData(String key, boolean value) {
		boolean flag = true;
		try {
			SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(key, value);
			editor.commit();
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public boolean saveData(String key, float value) {
		boolean flag = true;
		try {
			SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putFloat(key, value);
			editor.commit();
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public boolean saveData(String key, int value) {
		boolean flag = true;
		try {
			SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(key, value);
			editor.commit();
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public boolean saveData(String key, String value) {
		boolean flag = true;
		try {
			SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public boolean getIMGIsWiFiDownload() {
		boolean wifi = false;
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
		// Reads the 3g_image flag, which is false when it was never saved.
		wifi = sp.getBoolean(SHARE_PRE_3G_IMAGE, false);
		return wifi;
	}
	
	/**
	 * 获取离线可下载在线地图信息
	 * @return
	 */
	public String getSharePreGisInfoOut(){
		// Returns an empty string when no online map info is saved.
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
		return sp.getString(SHARE_PRE_GIS_INFO_OUT, "");
	}
	/**
	 * 获取GIS签到开始时间
	 * @return
	 */
	public String getStartTime() {
		String startTime = "";
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
		startTime = sp.getString(SHARE_PRE_GIS_START_TIME, "");
		return startTime;
	}

	/**
	 * 获取GIS签到结束时间
	 * @return
	 */
	public String getEndTime() {
		String endTime = "";
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
		endTime = sp.getString(SHARE_PRE_GIS_END_TIME, "");
		return endTime;
	}
	
	/**
	 * 获取GIS签到上报时间
	 * @return
	 */
	public int getSpan() {
		// The default interval is 5 * 60 * 1000 = 300000 ms, returned when nothing is saved under
		// "span".
		int span = 5 * 60 * 1000;
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_PRE, Context.MODE_PRIVATE);
		span = sp.getInt(SHARE_PRE_SPAN, 5 * 60 * 1000);
		return span;
	}

	/**
	 * Resets the account-related entries. It clears user info and the gesture password, empties
	 * the search history, and writes back the same notification values that loadBool and
	 * loadString fall back to.
	 */
	public void clearData(String key) {
		// putString with a null value removes the key from SharedPreferences, so getUserInfo
		// returns null afterwards.
		saveData(DataReference.SHARE_PRE_USER_INFO, null);
		saveData(DataReference.SHARE_PRE_PWD, null);
		saveData(JOURNAL_SEARCH_HISTORY, "");

		saveData(DataReference.MSG_NOTI, true);
		saveData(DataReference.MSG_NOTI_VOICE, true);
		saveData(DataReference.MSG_NOTI_VIBRATE, false);
		saveData(DataReference.MSG_NOTI_SLIENT, true);
		// The quiet-mode times are written explicitly, so later reads return "22:00" and "07:00"
		// from storage rather than from the fallback.
		saveData(DataReference.MSG_NOTI_SLIENT_START, DataReference.MSG_NOTI_SLIENT_START_DEFAULT);
		saveData(DataReference.MSG_NOTI_SLIENT_END, DataReference.MSG_NOTI_SLIENT_END_DEFAULT);
	}

}

/*
 * Stores and reads the app's singing, tuning, recording and live-room settings in Android
 * SharedPreferences and in private app files. Related methods share a store name and key: tuning
 * volumes and effect ids live in "toning_prfv2", timing offsets and the first-tuning flag in
 * "record_prf", room passwords and animation records in "room_info", and recording control values
 * in "record_config". Reader and writer must use the same store and key, or the reader gets its
 * default. Several generic helpers use one key as both the store name and the entry name.
 * getAndSaveTongParams copies two of these stores into JSON and passes it to saveTongParams, which
 * saves it locally either at once or only from a request callback.
 */
package cn.symetix.gallavia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cn.symetix.gallavia.room.LiveTuneConfReq;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.log.SystemDevice.MachineLever;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.EffectType;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesUtil {

	/**
	 * Log tag for the room-password, animation and store-id methods, taken from the class's simple
	 * name.
	 */
	private static String tag = SharedPreferencesUtil.class.getSimpleName();

	public static final String HAS_RECORD = "has_record";
	public static final String RECORD_DEFAULT_MOD = "is_default_mod";
	/**
	 * 开机提示
	 */
	public static final String HAS_NOTIFY_TIPS = "has_notify_tips";

	/**
	 * 隐私策略提示
	 */
	public static final String PRIVACY_TIP = "privacy_tip";

	/**
	 * 开机欢迎页面权限检查
	 */
	public static final String CHECK_WELCOME_PERMISSION = "check_welcome_permission";

	/**
	 * 软键盘高度
	 */
	public static final String SOFTINPUT_HEIGHT = "soft_input_height";

	/**
	 * 分享房间提示次数
	 */
	public static final String COUNT_FOR_SHOWROOM_TIPS = "count_for_showroom_tip";
	public static final String COUNT_FOR_SENDGIFT_TIPS = "count_for_sendgift_tip";

	/**
	 * MV主题视频数据缓存
	 */
	public static final String MV_THEME_CACHE = "mv_theme_cache";

	/**
	 * MV主题视频数据md5标签
	 */
	public static final String MV_THEME_ZIP_MD5 = "mv_theme_zip_md5";

	/* -----------------------------美颜和变脸信息缓存: */
	/**
	 * 美颜
	 */
	public static final String CHAGE_FACE_CHACE = "chage_face_chace";
	public static final String CHAGE_FACE_CHACE_NEW = "chage_face_chace_new";

	/**
	 * 变脸列表
	 */
	public static final String CHAGE_FACE_SELECT_LIST = "chage_face_select_list";
	public static final String CHAGE_FACE_SELECT_LIST_NEW = "chage_face_select_list_new";

	/**
	 * 美颜:包列表
	 */
	public static final String CHAGE_FACE_SELECT_ZIP_LIST = "chage_face_select_zip_list";
	public static final String CHAGE_FACE_SELECT_ZIP_LIST_NEW = "chage_face_select_zip_list_new";

	/**
	 * 更新美颜接口上一次的时间
	 */
	public static final String GET_ACCOUNT_FACE_TIME = "get_account_face_time";

	/**
	 * 更新主播屏保接口上一次的时间
	 */
	public static final String GET_ACCOUNT_HOME_BG_TIME = "get_account_home_bg_time";

	/**
	 * 变脸收藏列表
	 */
	public static final String CHANGE_FACE_COLLECTED_LIST_DOUYIN = "change_face_collected_list_v2";

	/**
	 * 变脸缓存
	 */
	public static final String CHANGE_FACE_CACHE_DOUYIN = "change_face_cache_v2";

	/**
	 * 公告消息系统消息
	 */
	public static final String HALL_MY_MESSAGE_RESPONSE_TAG = "hall_my_message_response_tag";

	/*****************************************
	 * 机房属性
	 *****************************************/

	private static final String MachineRoomMonitor = "room_monitor";

	/**
	 * Key for the video-support flag, read and written only through the PreferencesUtils
	 * "Writeable" helpers.
	 */
	private static final String MachineRoomVideo = "room_support_video";

	/**
	 * Despite its name, this key holds the service video delta time saved by
	 * saveServiceVideoDeltaTime.
	 */
	private static final String MachineRoomVideoAdjust = "room_support_video_adjust";

	/**
	 * Key for the video cut value; it is unset until saveServiceVideoCut runs, so
	 * getServiceVideoCut returns 0.
	 */
	private static final String MachineRoomVideoCut = "room_support_video_cut";

	/**
	 * 检测结果，高中低档位
	 */
	private static String MachineLeverKey = "machine_lever";

	/**
	 * 视频检测的KEY
	 */
	private static String MachineVideoLeverKey = "machine_lever_video";

	/**
	 * 视频档位的KEY
	 */
	private static final String Video_Lever_Key = "video_lever_v8";

	/**
	 * Reads the same literal as START_EFFECT_ANIMAL and returns false until
	 * setHasStartEffectAnimal has run. That setter only ever writes true, so nothing in this class
	 * sets the flag back to false.
	 */
	public static boolean isHasStartEffectAnimal(Activity context) {
		boolean flag = PreferencesUtils.loadPrefBooleanWriteable(context,
				"start_effect_animal", false);
		return flag;
	}

	public static void setHasStartEffectAnimal(Context context) {
		PreferencesUtils.savePrefBooleanWriteable(context,
				"start_effect_animal", true);
	}

	/**
	 * 默认美声配置
	 */
	public static final int defalt_music_size = 60;
	/**
	 * Non-host defaults: voice and music both 60. Host defaults are 50, and recording defaults are
	 * 70.
	 */
	public static final int defalt_voice_size = 60;

	/**
	 * 默认主播美声配置
	 */
	public static final int default_music_size_host = 50;
	public static final int default_voice_size_host = 50;
	/**
	 * 默认录歌模式人声和音乐配置
	 */
	public static final int default_record_music_size = 70;
	public static final int default_record_voice_size = 70;

	/**
	 * 默认效果和默认主播效果
	 */
	public static final int default_music_type = EffectType.KTV.getId();
	/**
	 * The "huawei" defaults equal the plain defaults, KTV for listeners and YuanChang for hosts,
	 * and only getThirdEffect uses them.
	 */
	public static final int default_huawei_music_type = EffectType.KTV.getId();
	public static final int default_music_type_host = EffectType.YuanChang
			.getId();
	public static final int default_huawei_music_type_host = EffectType.YuanChang
			.getId();

	/**
	 * 开播美声配置
	 */
	public static void saveToningSetting(Context f, int voice_size,
			int music_size, int music_type_id) {
		// Delegates with bHost false, so only the non-host key triple is written.
		saveToningSetting(f, voice_size, music_size, music_type_id, false);
	}

	public static void saveToningSetting(Context f, int voice_size,
			int music_size, int music_type_id, boolean bHost) {

		KShareApplication.getInstance().logTestString(
				new Exception("saveToningSetting, voice_size: " + voice_size
						+ ", music_size: " + music_size + ", isHostMic: "
						+ bHost));
		// "toning_prfv2" is also read by getToningSetting, getThirdEffect and the recording-volume
		// methods, and getAndSaveTongParams copies it. commit writes synchronously, so a read
		// right after this call sees the new values.
		Editor e = f.getSharedPreferences("toning_prfv2", f.MODE_PRIVATE).edit();
		// Host and non-host settings use separate key triples, so saving one never changes what
		// the other reads back.
		if (bHost) {
			e.putInt("host_voice_size", voice_size);
			e.putInt("host_music_size", music_size);
			e.putInt("host_music_type_id", music_type_id);
		} else {
			e.putInt("voice_size", voice_size);
			e.putInt("music_size", music_size);
			e.putInt("music_type_id", music_type_id);
		}
		e.commit();
	}

	public static void saveThirdEffect(Activity f, int music_type_id,
			boolean bHost) {

		// Third-party effect ids go under "huawei_" keys, apart from music_type_id, so
		// saveToningSetting and this method never overwrite each other.
		Editor e = f.getSharedPreferences("toning_prfv2", f.MODE_PRIVATE).edit();
		if (bHost) {
			e.putInt("huawei_host_music_type_id", music_type_id);
		} else {
			e.putInt("huawei_music_type_id", music_type_id);
		}
		e.commit();
	}

	public static int getThirdEffect(Activity f, boolean bHost) {
		SharedPreferences pref = f.getSharedPreferences("toning_prfv2",
				f.MODE_PRIVATE);

		// Example: if nothing is saved and bHost is true, this returns the YuanChang id.
		if (bHost)
			return pref.getInt("huawei_host_music_type_id",
					default_huawei_music_type_host);
		else
			return pref.getInt("huawei_music_type_id", default_huawei_music_type);

	}

	public static Integer[] getToningSetting(Context f) {
		return getToningSetting(f, false);
	}

	/**
	 * 获取默认的混响设置， 返回共三个参数(人声，歌曲，混响设置)
	 * 
	 * @param c
	 * @return
	 */
	public static Integer[] getToningSetting(Context c, boolean bHost) {
		// Returns the array [voice, music, effect id]. Example: with nothing saved, bHost false
		// gives [60, 60, KTV id] and bHost true gives [50, 50, YuanChang id]. Values saved by
		// saveToningSetting with the same bHost come back in this order.
		Integer[] setting = null;
		SharedPreferences pref = c.getSharedPreferences("toning_prfv2",
				c.MODE_PRIVATE);

		if (bHost) {
			setting = new Integer[3];
			setting[0] = pref.getInt("host_voice_size",
					default_voice_size_host);
			setting[1] = pref.getInt("host_music_size",
					default_music_size_host);
			setting[2] = pref.getInt("host_music_type_id",
					default_music_type_host);
		} else {
			setting = new Integer[3];
			setting[0] = pref.getInt("voice_size", defalt_voice_size);
			setting[1] = pref.getInt("music_size", defalt_music_size);
			setting[2] = pref.getInt("music_type_id", default_music_type);
		}

		// The Exception is only built to carry the values into the log; it is never thrown.
		KShareApplication.getInstance().logTestString(
				new Exception("getToningSetting, voice_size: " + setting[0]
						+ ", music_size: " + setting[1] + ", isHostMic: "
						+ bHost));
		return setting;
	}

	public static Integer[] getRecordingVoiceSizeSetting(Activity f) {
		Integer[] re = null;

		SharedPreferences pref = f.getSharedPreferences("toning_prfv2",
				f.MODE_PRIVATE);
		// Returns [voice, music], each 70 if unset. saveRecordingVoiceSizeSetting writes the same
		// two keys.
		re = new Integer[2];
		re[0] = pref.getInt("record_voice_size", default_record_voice_size);
		re[1] = pref.getInt("record_music_size", default_record_music_size);

		return re;
	}

	public static void saveRecordingVoiceSizeSetting(Activity f,
			int voice_size, int music_size) {
		Editor e = f.getSharedPreferences("toning_prfv2", f.MODE_PRIVATE).edit();
		e.putInt("record_voice_size", voice_size);
		e.putInt("record_music_size", music_size);
		e.commit();
	}

	public static void saveDeltaTime(long time, Context c) {
		// "record_prf" holds four delta times under separate keys. Each getter has its own key and
		// returns 0 when nothing was saved.
		Editor e = c.getSharedPreferences("record_prf", c.MODE_PRIVATE).edit();
		e.putLong("delta_time_ms", time);
		e.commit();
	}

	public static void saveVideoDeltaTime(long time, Context c) {
		Editor e = c.getSharedPreferences("record_prf", c.MODE_PRIVATE).edit();
		e.putLong("delta_video_time_ms", time);
		e.commit();
	}

	/**
	 * The "opensl_" keys are separate from the plain delta keys, so both sets of values can be
	 * kept at once.
	 */
	public static void saveSLDeltaTime(long time, Context c) {
		Editor e = c.getSharedPreferences("record_prf", c.MODE_PRIVATE).edit();
		e.putLong("opensl_delta_time_ms", time);
		e.commit();
	}

	public static void saveSLVideoDeltaTime(long time, Context c) {
		Editor e = c.getSharedPreferences("record_prf", c.MODE_PRIVATE).edit();
		e.putLong("opensl_delta_video_time_ms", time);
		e.commit();
	}

	/**
	 * Returns 0 until saveServiceDeltaTime has written the key.
	 */
	public static long getServiceDeltaTime(Context c) {
		return c.getSharedPreferences("record_prf", c.MODE_PRIVATE).getLong(
				"service_delta_time_ms", 0);
	}

	public static void saveServiceDeltaTime(long time, Context c) {
		Editor e = c.getSharedPreferences("record_prf", c.MODE_PRIVATE).edit();
		e.putLong("service_delta_time_ms", time);
		e.commit();
	}

	public static void saveServiceVideoDeltaTime(long time, Context c) {
		// Unlike the other delta times, this value is stored through PreferencesUtils under
		// MachineRoomVideoAdjust, not in "record_prf". Read it only with getServiceVideoDeltaTime.
		PreferencesUtils.savePrefLongWriteable(c, MachineRoomVideoAdjust, time);
	}

	public static long getServiceVideoDeltaTime(Context c) {
		return PreferencesUtils.loadPrefLongWriteable(c, MachineRoomVideoAdjust,
				0);
	}

	public static void saveServiceVideoCut(long cut, Context c) {
		PreferencesUtils.savePrefLongWriteable(c, MachineRoomVideoCut, cut);
	}

	public static long getServiceVideoCut(Context c) {
		return PreferencesUtils.loadPrefLongWriteable(c, MachineRoomVideoCut, 0);
	}

	/**
	 * Returns false until saveServiceVideoSupport stores a value.
	 */
	public static boolean getServiceVideoSupport(Context c) {
		return PreferencesUtils.loadPrefBooleanWriteable(c, MachineRoomVideo,
				false);
	}

	public static void saveServiceVideoSupport(Context c, boolean video) {
		PreferencesUtils
				.savePrefBooleanWriteable(c, MachineRoomVideo, video);
	}

	public static boolean getServiceVideoMonitorSupport(Context c) {
		return PreferencesUtils.loadPrefBooleanWriteable(c, MachineRoomMonitor,
				false);
	}

	public static void saveServiceVideoMonitorSupport(Context c,
			boolean support) {
		PreferencesUtils.savePrefBooleanWriteable(c, MachineRoomMonitor,
				support);
	}

	/**
	 * The caller reads this count, changes it and writes it back with setShareRoomCountTip. It is
	 * 0 before the first save.
	 */
	public static int getShareRoomCountTip(Context c) {
		return PreferencesUtils.loadPrefInt(c, COUNT_FOR_SHOWROOM_TIPS, 0);
	}

	public static void setShareRoomCountTip(Context c, int count) {
		PreferencesUtils.savePrefInt(c, COUNT_FOR_SHOWROOM_TIPS, count);
	}

	public static int getSendGiftCountTip(Context c) {
		return PreferencesUtils.loadPrefInt(c, COUNT_FOR_SENDGIFT_TIPS, 0);
	}

	public static void setSendGiftCountTip(Context c, int count) {
		PreferencesUtils.savePrefInt(c, COUNT_FOR_SENDGIFT_TIPS, count);
	}

	public static long getDeltaTime(Context c) {
		return c.getSharedPreferences("record_prf", c.MODE_PRIVATE).getLong(
				"delta_time_ms", 0);
	}

	public static long getVideoDeltaTime(Context c) {
		return c.getSharedPreferences("record_prf", c.MODE_PRIVATE).getLong(
				"delta_video_time_ms", 0);
	}

	public static long getSLDeltaTime(Context c) {
		return c.getSharedPreferences("record_prf", c.MODE_PRIVATE).getLong(
				"opensl_delta_time_ms", 0);
	}

	public static long getSLVideoDeltaTime(Context c) {
		return c.getSharedPreferences("record_prf", c.MODE_PRIVATE).getLong(
				"opensl_delta_video_time_ms", 0);
	}

	/**
	 * 判断是不是首次打开调音界面
	 *
	 * @param f
	 * @param isFirst
	 */
	public static void setNoFirstTongingTime(boolean isFirst, Context f) {
		// Stores the flag exactly as passed. Passing true makes isFirstTongingTime report true
		// again.
		Editor e = f.getSharedPreferences("record_prf", f.MODE_PRIVATE).edit();
		e.putBoolean("is_first_tonging_time", isFirst);
		e.commit();

	}

	/**
	 * Returns true until setNoFirstTongingTime has stored a value.
	 */
	public static boolean isFirstTongingTime(Context f) {
		return f.getSharedPreferences("record_prf", f.MODE_PRIVATE).getBoolean(
				"is_first_tonging_time", true);
	}

	/*********************************************************/
	/**
	 * 把一个object存入文件
	 *
	 * @param object
	 *            需要存入文件的对象
	 * @param key
	 *            存入文件的KEY
	 * @return null
	 */
	public static Object saveObjectToFile(Context context, Object object,
			String key) {
		// ret is never assigned, so this method returns null on every path.
		Object ret = null;
		FileOutputStream fos;
		try {
			// The key is the file name in the app's private files directory, and MODE_PRIVATE
			// replaces any earlier file with that name.
			fos = context.openFileOutput(key, Context.MODE_PRIVATE);
			try {
				// The object must be Serializable. Otherwise writeObject throws
				// NotSerializableException, which is logged below, and the file has already been
				// truncated by openFileOutput.
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(object);
				os.close();
			} finally {
				// Closes the file stream even when writeObject throws.
				fos.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			// A FileNotFoundException from openFileOutput is ignored without a log; other I/O
			// failures are logged here.
			ULog.d("AiChanngLog", "io error: ", e);
		}

		return ret;
	}

	/**
	 * 从文件中获取存储表情
	 *
	 * @param key
	 *            存入文件的KEY
	 * @return
	 */
	public static List<Integer> getEmojiRentlyFromFile(Context context,
			String key) {
		// The list starts empty, so a missing or unreadable file returns an empty list, not null.
		List<Integer> ret = new ArrayList<Integer>();
		FileInputStream fis;
		ObjectInputStream is;
		try {
			fis = context.openFileInput(key);
			try {
				is = new ObjectInputStream(fis);
				// The cast is unchecked. A stored object that is not a List throws
				// ClassCastException, which none of the catch blocks below handle. Element types
				// are not checked here.
				ret.addAll((List<Integer>) is.readObject());
				is.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 从文件中获取一个object
	 *
	 * @param key
	 *            存入文件的KEY
	 * @return
	 */
	public static Object getObjectFromFile(Context context, String key) {
		// Stays null when the file is missing or cannot be read, so callers must check for null
		// before they cast.
		Object object = null;
		FileInputStream fis;
		ObjectInputStream is;
		try {
			fis = context.openFileInput(key);
			try {
				is = new ObjectInputStream(fis);
				// If the stored class cannot be resolved, readObject throws
				// ClassNotFoundException, which is caught, and null is returned.
				object = is.readObject();
				is.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return object;
	}

	/*********************************************************/

	/**
	 * 保存房间密码
	 *
	 * @param f
	 * @param allKey
	 */
	public static void saveRoomPassword(Activity f,
			HashMap<String, String> allKey) {
		// Stores all room passwords as one string in "room_info"; addRoomPassword and
		// getRoomPasswordMap read and write the same key.
		Editor e = f.getSharedPreferences("room_info", Context.MODE_PRIVATE)
				.edit();

		// keys starts as null, so the first pair has no leading ";". Example: {101=abc, 102=xyz}
		// gives "101-abc;102-xyz", in HashMap iteration order.
		String keys = null;

		for (Entry<String, String> entry : allKey.entrySet()) {
			if (!TextUtils.isEmpty(keys)) {
				keys += ";" + entry.getKey() + "-" + entry.getValue();
			} else {
				keys = entry.getKey() + "-" + entry.getValue();
			}
		}

		// An empty map leaves keys null, so nothing is written and the stored string stays as it
		// was. Otherwise the whole stored string is replaced.
		if (!TextUtils.isEmpty(keys)) {
			ULog.d(tag, "saveRoomPassword");
			e.putString("room_password", keys);
			e.commit();
		}
	}

	public static String getRoomPassword(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences("room_info",
				Context.MODE_PRIVATE);
		// Returns the raw "id-pwd;id-pwd" string, or "" if nothing is saved.
		String keys = sp.getString("room_password", "");
		ULog.d(tag, "getRoomPassword");
		return keys;
	}

	/**
	 * 增加一把指定ID的房间密码
	 *
	 * @param f
	 * @param rid
	 * @param pwd
	 */
	public static void addRoomPassword(Activity f, String rid, String pwd) {
		SharedPreferences sp = f.getSharedPreferences("room_info",
				Context.MODE_PRIVATE);
		// Appends without checking for an existing rid. Duplicates stay in the string, and
		// getRoomPasswordMap keeps the later one.
		String keys = sp.getString("room_password", "");

		if (!TextUtils.isEmpty(keys)) {
			keys += ";" + rid + "-" + pwd;
		} else {
			// keys is "" in this branch, so the result is just "rid-pwd".
			keys += rid + "-" + pwd;
		}

		Editor e = sp.edit();
		e.putString("room_password", keys);
		ULog.d(tag, "addRoomPassword");
		e.commit();
	}

	/**
	 * 获取所有密码KEY
	 *
	 * @param f
	 * @return
	 */
	public static HashMap<String, String> getRoomPasswordMap(Activity f) {
		HashMap<String, String> allKey = new HashMap<String, String>();
		SharedPreferences sp = f.getSharedPreferences("room_info",
				Context.MODE_PRIVATE);

		String keys = sp.getString("room_password", "");

		ULog.d(tag, "getRoomPasswordMap");

		if (!TextUtils.isEmpty(keys)) {
			// Splits on ";" into entries, then each entry on "-". An entry that does not give
			// exactly two parts is skipped. Example: "101-abc;102-x-y;101-def" gives {101=def}:
			// "102-x-y" is dropped and the later 101 wins.
			String[] tmp = keys.split(";");
			for (int i = 0; i < tmp.length; i++) {
				String[] id_key = tmp[i].split("-");
				if (id_key.length == 2) {

					allKey.put(id_key[0], id_key[1]);
				}
			}
		}

		return allKey;
	}

	/**
	 * Uses the same "uid-svga;uid-svga" format, keyed by roomUid in "room_info". Each call appends
	 * one pair.
	 */
	public static void recordAnimPlayTime(Activity f, String roomUid,
			String uid, String svga) {
		SharedPreferences sp = f.getSharedPreferences("room_info",
				Context.MODE_PRIVATE);
		String keys = sp.getString(roomUid, "");

		if (!TextUtils.isEmpty(keys)) {
			keys += ";" + uid + "-" + svga;
		} else {
			keys += uid + "-" + svga;
		}

		Editor e = sp.edit();
		e.putString(roomUid, keys);
		ULog.d(tag, "addRoomPassword" + keys);
		e.commit();
	}

	public static HashMap<String, String> getAnimPlayTimeMap(Activity f,
			String uid) {
		HashMap<String, String> allKey = new HashMap<String, String>();
		SharedPreferences sp = f.getSharedPreferences("room_info",
				Context.MODE_PRIVATE);

		// Reads the entry named by this parameter, so callers must pass the value that was given
		// as roomUid to recordAnimPlayTime.
		String keys = sp.getString(uid, "");

		ULog.d(tag, "getRoomPasswordMap" + keys);

		if (!TextUtils.isEmpty(keys)) {
			String[] tmp = keys.split(";");
			for (int i = 0; i < tmp.length; i++) {
				String[] id_key = tmp[i].split("-");
				if (id_key.length == 2) {

					allKey.put(id_key[0], id_key[1]);
				}
			}
		}

		return allKey;
	}

	/**
	 * 设置端秀视频检测的档位
	 *
	 * @param level
	 */
	public static void setMachineVideoLever(MachineLever level) {
		// Maps High to 0, Mid to 1, Low to 2 and Super to 3. getMachineVideoLever reverses this
		// mapping, so a change here must be mirrored there. A null level makes the enum switch
		// throw NullPointerException.
		int value = 0;
		switch (level) {
		case High: // 高
			value = 0;
			break;
		case Mid: // 中
			value = 1;
			break;
		case Low: // 低
			value = 2;
			break;
		case Super: // 超
			value = 3;
			break;
		default:
			break;
		}

		// Uses the application instance, not a caller's Context. The store is named by
		// MachineVideoLeverKey and the entry by Video_Lever_Key.
		Editor e = KShareApplication.getInstance().getSharedPreferences(
				MachineVideoLeverKey, Context.MODE_PRIVATE).edit();
		e.putInt(Video_Lever_Key, value);
		e.commit();
	}

	public static boolean isSetMachineVideoLever() {
		// Uses contains to tell "never set" from a stored 0 (High), which getMachineVideoLever
		// cannot do.
		return KShareApplication
				.getInstance()
				.getSharedPreferences(MachineVideoLeverKey, Context.MODE_PRIVATE)
				.contains(Video_Lever_Key);
	}

	/**
	 * 获取视频机器的档位
	 *
	 * @return
	 */
	public static MachineLever getMachineVideoLever() {
		int value = KShareApplication
				.getInstance()
				.getSharedPreferences(MachineVideoLeverKey, Context.MODE_PRIVATE)
				.getInt(Video_Lever_Key, 0);

		// A missing or unknown stored value matches no case, so the result stays High.
		MachineLever level = MachineLever.High;

		switch (value) {
		case 0:
			level = MachineLever.High;
			break;
		case 1:
			level = MachineLever.Mid;
			break;
		case 2:
			level = MachineLever.Low;
			break;
		case 3:
			level = MachineLever.Super;
			break;
		default:
			break;
		}

		return level;
	}

	/****************************************************************************************
	 * 沉浸式提示
	 */

	/**
	 * 定位权限提示
	 */
	public static final String TIP_LOCATION_PERMISSION = "tip_location_permission";

	/**
	 * 有没存储权限
	 */
	public static final String TIP_SD_PERMISSION = "tip_sd_permission";

	public static final String MV_ADD_VIDEO_TIP = "mv_add_video_tip";

	public static final String MV_REPLACE_VIDEO_TIP = "mv_replace_video_tip";

	public static final String MIX_VIDEOS_TYPE = "mix_videos_type";

	public static final String START_EFFECT_ANIMAL = "start_effect_animal";

	public static final String MULTI_ROOM_MIC_TYPE = "multi_room_mic_type";

	public static final String SIMPLE_MESSAGE_FANWEN_AND_GIFT = "simple_message_fanwen_and_gift";

	public static final String HAS_SHOW_SEEK_TIPS = "has_seek_delay_tips";

	private static final String CONZHI_TYPE = "congzhi_type";

	public static final String BILLBOARD_HOT_LIST_CACHE = "billboard_hot_list_cache";

	/**
	 * Uses CONZHI_TYPE as both the store name and the key, and returns "" when nothing is set.
	 */
	public static String getCongZhiType(Context context) {
		return context.getSharedPreferences(CONZHI_TYPE, Context.MODE_PRIVATE)
				.getString(CONZHI_TYPE, "");
	}

	public static void setCongZhiType(Context context, String type) {
		Editor e = context.getSharedPreferences(CONZHI_TYPE,
				Context.MODE_PRIVATE).edit();
		e.putString(CONZHI_TYPE, type);
		// apply saves asynchronously, unlike the commit calls in the tuning methods above.
		e.apply();
	}

	/**
	 * The "Simple" helpers give each key its own store with one entry of the same name. The getter
	 * and setter for a key must use the same type: SharedPreferences throws ClassCastException
	 * when a value is read back as another type.
	 */
	public static String getSimpleString(Context context, String key) {
		return context.getSharedPreferences(key, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	public static void removeSimpleString(Context context, String key) {
		Editor e = context.getSharedPreferences(key, Context.MODE_PRIVATE)
				.edit();
		e.remove(key);
		e.apply();
	}

	public static void setSimpleString(Context context, String key, String value) {
		Editor e = context.getSharedPreferences(key, Context.MODE_PRIVATE)
				.edit();
		e.putString(key, value);
		e.apply();
	}

	public static void setSimpleBoolean(Context context, String key,
			boolean bool) {
		Editor e = context.getSharedPreferences(key, Context.MODE_PRIVATE)
				.edit();
		e.putBoolean(key, bool);
		e.apply();
	}

	/**
	 * Returns false when nothing is stored under the key.
	 */
	public static boolean getSimpleBoolean(Context context, String key) {
		return context.getSharedPreferences(key, Context.MODE_PRIVATE)
				.getBoolean(key, false);
	}

	public static final String SHOW_BLUETOOTH_TIPS = "show_bluetooth_tips";

	// *********************************** 录音控制配置参数 start ********************
	private static final String RECORD_CONFIG_PRIVATE = "record_config";

	/**
	 * These keys live in the "record_config" store, always opened through the application
	 * instance.
	 */
	private static final String RECORD_CONFIG_MOD = "record_config_mod";

	private static final String RECORD_CONFIG_SEEK = "record_config_seek";

	private static final String RECORD_CONFIG_SEEK_BLUETOOTH = "record_config_seek_bluetooth";

	private static final String RECORD_CONFIG_VER = "record_config_ver";

	public static void setRecordConfigMod(int mod) {
		Editor e = KShareApplication.getInstance()
				.getSharedPreferences(RECORD_CONFIG_PRIVATE, Context.MODE_PRIVATE)
				.edit();
		e.putInt(RECORD_CONFIG_MOD, mod);
		e.apply();
	}

	/**
	 * Returns -1 when the mode was never set or after removeRecordMod.
	 */
	public static int getRecordConfigMod() {
		return KShareApplication
				.getInstance()
				.getSharedPreferences(RECORD_CONFIG_PRIVATE, Context.MODE_PRIVATE)
				.getInt(RECORD_CONFIG_MOD, -1);
	}

	public static void removeRecordMod() {
		Editor e = KShareApplication.getInstance()
				.getSharedPreferences(RECORD_CONFIG_PRIVATE, Context.MODE_PRIVATE)
				.edit();
		e.remove(RECORD_CONFIG_MOD);
		e.apply();
	}

	/**
	 * Clears the mode and the seek value together; the Bluetooth seek and the version stay.
	 */
	public static void removeRecordSeekAndMod() {
		Editor e = KShareApplication.getInstance()
				.getSharedPreferences(RECORD_CONFIG_PRIVATE, Context.MODE_PRIVATE)
				.edit();
		e.remove(RECORD_CONFIG_MOD);
		e.remove(RECORD_CONFIG_SEEK);
		e.apply();
	}

	public static void setRecordConfigSeek(int seek) {
		Editor e = KShareApplication.getInstance()
				.getSharedPreferences(RECORD_CONFIG_PRIVATE, Context.MODE_PRIVATE)
				.edit();
		e.putInt(RECORD_CONFIG_SEEK, seek);
		e.apply();
	}

	/**
	 * A stored 0 looks the same as "never set", so use hasSetRecordConfigSeek to tell them apart.
	 */
	public static int getRecordConfigSeek() {
		return KShareApplication
				.getInstance()
				.getSharedPreferences(RECORD_CONFIG_PRIVATE, Context.MODE_PRIVATE)
				.getInt(RECORD_CONFIG_SEEK, 0);
	}

	public static boolean hasSetRecordConfigSeek() {
		return KShareApplication
				.getInstance()
				.getSharedPreferences(RECORD_CONFIG_PRIVATE, Context.MODE_PRIVATE)
				.contains(RECORD_CONFIG_SEEK);
	}

	public static void setRecordConfigSeekBluetooth(int seek) {
		Editor e = KShareApplication.getInstance()
				.getSharedPreferences(RECORD_CONFIG_PRIVATE, Context.MODE_PRIVATE)
				.edit();
		e.putInt(RECORD_CONFIG_SEEK_BLUETOOTH, seek);
		e.apply();
	}

	/**
	 * Returns 0 when unset; hasSetRecordConfigSeekBluetooth shows whether a value was stored.
	 */
	public static int getRecordConfigSeekBluetooth() {
		return KShareApplication
				.getInstance()
				.getSharedPreferences(RECORD_CONFIG_PRIVATE, Context.MODE_PRIVATE)
				.getInt(RECORD_CONFIG_SEEK_BLUETOOTH, 0);
	}

	public static boolean hasSetRecordConfigSeekBluetooth() {
		return KShareApplication
				.getInstance()
				.getSharedPreferences(RECORD_CONFIG_PRIVATE, Context.MODE_PRIVATE)
				.contains(RECORD_CONFIG_SEEK_BLUETOOTH);
	}

	public static void setRecordConfigVersion(int ver) {
		Editor e = KShareApplication.getInstance()
				.getSharedPreferences(RECORD_CONFIG_PRIVATE, Context.MODE_PRIVATE)
				.edit();
		e.putInt(RECORD_CONFIG_VER, ver);
		e.apply();
	}

	/**
	 * Returns -1 when no version has been stored.
	 */
	public static int getRecordConfigVersion() {
		return KShareApplication
				.getInstance()
				.getSharedPreferences(RECORD_CONFIG_PRIVATE, Context.MODE_PRIVATE)
				.getInt(RECORD_CONFIG_VER, -1);
	}

	// *********************************** 录音控制配置参数 end ********************

	public static int getSimpleValue(Context context, String key,
			int defaultValue) {
		// A null context returns the default without touching preferences; setSimpleValue has no
		// such check.
		if (context == null) {
			return defaultValue;
		}
		return context.getSharedPreferences(key, Context.MODE_PRIVATE).getInt(
				key, defaultValue);
	}

	public static void setSimpleValue(Context context, String key, int value) {
		Editor e = context.getSharedPreferences(key, Context.MODE_PRIVATE)
				.edit();
		e.putInt(key, value);
		e.apply();
	}

	/**
	 * 保存显示蓝牙功能提示次数
	 * 
	 * @param *
	 * @param times
	 */
	public static void setShowBluetoothTimes(Context context, long times) {
		// The count is stored as a long through PreferencesUtils and reads back as 0 before the
		// first save.
		PreferencesUtils.savePrefLong(context, SHOW_BLUETOOTH_TIPS, times);
	}

	/**
	 * 读取显示蓝牙功能提示次数
	 * 
	 * @return
	 */
	public static long getShowBluetoothTimes(Context context) {
		return PreferencesUtils.loadPrefLong(context, SHOW_BLUETOOTH_TIPS, 0);
	}

	public static final String HAS_TRANSFER_GUID_TAG = "has_transfer_guid_tag";

	public static void setHasTransferGuidTag(Context context, boolean has) {
		// Stored through PreferencesUtils; getHasTransferGuid returns false until this has run.
		PreferencesUtils.savePrefBoolean(context, HAS_TRANSFER_GUID_TAG, has);
	}

	public static boolean getHasTransferGuid(Context context) {
		return PreferencesUtils.loadPrefBoolean(context, HAS_TRANSFER_GUID_TAG,
				false);
	}

	@SuppressWarnings("unchecked")
	public static void putHashMapData(Context context, String tag,
			Map<String, String> datas) {
		// Writes the whole map as one JSONObject in a one-element array. Example: {a=1, b=2}
		// becomes [{"a":"1","b":"2"}], stored under tag as both store name and key, replacing any
		// earlier value.
		JSONArray mJsonArray = new JSONArray();
		Iterator<Map.Entry<String, String>> iterator = datas.entrySet()
				.iterator();

		Map.Entry<String, String> entry;
		JSONObject object = new JSONObject();
		while (iterator.hasNext()) {
			entry = iterator.next();
			try {
				// A JSONException on one entry is printed, and the other entries are still added.
				object.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mJsonArray.put(object);

		Editor e = context.getSharedPreferences(tag, Context.MODE_PRIVATE)
				.edit();
		e.putString(tag, mJsonArray.toString());
		e.apply();

	}

	public static Map<String, String> getHashMapData(Context context, String tag) {
		// A plain HashMap, so the order of keys in the stored JSON is not kept.
		Map<String, String> mLinkedHashMap = new HashMap<String, String>();

		String mLinkedString = "";
		mLinkedString = context.getSharedPreferences(tag, Context.MODE_PRIVATE)
				.getString(tag, "");

		try {
			// When nothing is stored the string is "", which JSONArray rejects with JSONException.
			// That is caught below, so the method returns an empty map. When the array holds
			// several objects, their keys are merged and later duplicates overwrite earlier ones.
			JSONArray mJSONArray = new JSONArray(mLinkedString);
			JSONObject mJsonObject;
			JSONArray mKeysArray;
			String key;
			for (int i = 0; i < mJSONArray.length(); i++) {
				mJsonObject = mJSONArray.getJSONObject(i);
				// names() returns null for an empty object, which the check below skips.
				mKeysArray = mJsonObject.names();
				if (mKeysArray != null) {
					for (int j = 0; j < mKeysArray.length(); j++) {
						key = mKeysArray.getString(j);
						mLinkedHashMap.put(key, mJsonObject.getString(key));
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mLinkedHashMap;
	}

	/**********************************************************************************
	 * 同步调音参数数据
	 **********************************************************************************/

	/**
	 * 获取调音参数缓存
	 * 
	 * @return
	 */
	public static String getSavedTongParams() {
		return PreferencesUtils.loadPrefString(
				KShareApplication.getInstance(), "tong_params");
	}

	/**
	 * TextUtils.isEmpty is true for both null and "", so either counts as nothing saved.
	 */
	public static boolean hasSavedTongParams() {
		String params = getSavedTongParams();
		return !TextUtils.isEmpty(params);
	}

	/**
	 * 保存调音参数
	 */
	public static void saveTongParams(final String params, boolean apiSave) {
		// Null or empty params are ignored, so this method can never clear the saved value.
		if (TextUtils.isEmpty(params))
			return;
		final Context ctx = KShareApplication.getInstance();
		// When params equal the saved value, nothing is stored and no request is made.
		if (!TextUtils.equals(getSavedTongParams(), params)) {
			if (apiSave) {
				// With apiSave, the local copy is written only inside parseOut. If the request
				// never reaches that callback, the old value stays, and a later call with the same
				// params sends the request again.
				LiveTuneConfReq req = new LiveTuneConfReq(params) {
					@Override
					public void parseOut(APIKey apiName, Object valueObj) {
						ULog.d("_aaa", "save tong para: " + params);
						PreferencesUtils.savePrefString(ctx, "tong_params",
								params);
					}
				};
				req.doAPI();
			} else {
				ULog.d("_aaa", "save tong para: " + params);
				PreferencesUtils.savePrefString(ctx, "tong_params", params);
			}

		}
	}

	/**
	 * 获取并保存调音参数
	 */
	public static String getAndSaveTongParams() {
		// Builds {"record_prf":{...},"toning_prfv2":{...}} from every entry stored in those two
		// stores. Defaults that were never saved do not appear; for example, only a saved
		// voice_size gives {"toning_prfv2":{"voice_size":60}}.
		JSONObject juser = new JSONObject();
		Context ctx = KShareApplication.getInstance();
		String[] storeNames = { "record_prf", "toning_prfv2" };

		for (String storeName : storeNames) {
			try {
				SharedPreferences sp = ctx.getSharedPreferences(storeName,
						Context.MODE_PRIVATE);
				JSONObject jsp = new JSONObject();
				// The store object is added before it is filled. A JSONException for one store is
				// swallowed and leaves that object partly filled, and the loop moves on to the
				// next store.
				juser.put(storeName, jsp);
				Map<String, ?> all = sp.getAll();
				for (String key : all.keySet()) {
					Object v = all.get(key);
					if (v == null)
						continue;
					// Null values are skipped.
					jsp.put(key, v);
				}
			} catch (JSONException e) {
			}
		}

		String json = juser.toString();
		// Passes apiSave as true, so a changed snapshot goes through the request before it is
		// stored locally. The JSON is returned either way.
		saveTongParams(json, true);
		return json;
	}

	public static void saveBanzouMvStoreId(Activity f, String vid, String store) {
		SharedPreferences sp = f.getSharedPreferences("bz_info",
				Context.MODE_PRIVATE);
		// One key per vid in "bz_info"; for example, vid "88" gives "bz_store_88".
		String key = "bz_store_" + vid;
		Editor e = sp.edit();
		e.putString(key, store);
		ULog.d(tag, "saveBanzouMvStore(" + key + " -> " + store + ")");
		e.commit();
	}

	public static String getBanzouMvStoreId(Activity activity, String vid) {
		SharedPreferences sp = activity.getSharedPreferences("bz_info",
				Context.MODE_PRIVATE);
		String key = "bz_store_" + vid;
		// Returns "" when nothing was saved for this vid.
		String value = sp.getString(key, "");
		return value;
	}
}

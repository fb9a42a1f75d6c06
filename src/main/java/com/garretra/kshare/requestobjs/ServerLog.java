/*
 * Uploads client log lines to the server, filtered by a minimum level the server publishes through
 * SimpleUserList.roomProperty. The static debug, info and error helpers each build a new instance
 * and call log, which drops the entry when the level is missing or NULL, the content is empty
 * without the content-free overload, or the server level is unset; otherwise it stores level and
 * content and sends the request. parseIn then posts the token, level and content, and passes the
 * request to fliterParams so subclasses can adjust it.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.io.Serializable;
import java.util.List;

/**
 * log level: 0：debug 1：info 2：error
 */

public class ServerLog extends RequestObj implements RequestObjParse,
		Serializable {
	protected String content;
	private String level;
	private boolean isAllowContentNull = false;

	public static void debug(String content) {
		new ServerLog().log(LOG_LEVEL.DEBUG, content);
	}

	public static void info(String content) {
		new ServerLog().log(LOG_LEVEL.INFO, content);
	}

	public static void error(String content) {
		new ServerLog().log(LOG_LEVEL.ERROR, content);
	}

	protected void log(LOG_LEVEL level) {
		// Lets an empty content pass the emptiness check in log(LOG_LEVEL, String).
		isAllowContentNull = true;
		log(level, "");
	}

	protected void log(LOG_LEVEL level, String content) {
		if (level == null || level == LOG_LEVEL.NULL)
			return;
		if (TextUtils.isEmpty(content) && isAllowContentNull == false)
			return;
		LOG_LEVEL levelFromServer = LOG_LEVEL
				.parse(SimpleUserList.roomProperty.log_level);
		if (levelFromServer == LOG_LEVEL.NULL)
			return;
		this.level = level.level;
		this.content = content;
		// 如果外部设置的级别比服务器规定的级别高，则上传
		if (level.ordinal() >= levelFromServer.ordinal())
			doAPI(APIKey.APIKey_Common_Client_Log);
	}

	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object obj) {
		KURL url = urls.get(0);
		url.postParameter.putAll(Session.getDefaultAPI().getToken());
		switch (key) {
		case APIKey_Common_Client_Log:
			url.postParameter.put("level", this.level);
			url.postParameter.put("content", this.content);
			fliterParams(key, url, obj);
			break;
		default:
			break;
		}
	}

	public void fliterParams(APIKey key, KURL url, Object obj) {

	}

	@Override
	public void parseOut(APIKey key, Object obj) {

	}

	/**
	 * Declaration order matters: log compares ordinals, so with a server level of "info" an INFO
	 * or ERROR entry is sent and a DEBUG one is not.
	 */
	protected static enum LOG_LEVEL {
		DEBUG("debug"), INFO("info"), ERROR("error"), NULL("");
		private String level;

		private LOG_LEVEL(String level) {
			this.level = level;
		}

		/**
		 * Matches case-insensitively against the level strings; null or unknown names map to NULL,
		 * which makes log skip the entry.
		 */
		public static LOG_LEVEL parse(String name) {
			for (LOG_LEVEL level : LOG_LEVEL.values()) {
				if (level.level.equalsIgnoreCase(name)) {
					return level;
				}
			}

			return NULL;
		}
	}

}

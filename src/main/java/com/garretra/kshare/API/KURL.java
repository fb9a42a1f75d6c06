/*
 * Builds request URLs from a base URL, per-request GET and POST maps and one static map of shared
 * base parameters, and describes binary parts for a request body. initBaseParameters fills the
 * shared map's device, version and market entries once, and rewrites the room and user entries on
 * every call. The constructor calls it, so each new KURL refreshes those ids. urlEncode gives the
 * query URL; toString(boolean) also folds in POST values, and getHash turns the form without base
 * parameters into a relative path. KPostContent holds either in-memory bytes or a window of a file
 * that is read when getData is called.
 */
package com.garretra.kshare.API;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class KURL {

	/**
	 * May already carry a query; every builder below checks for '?' to choose between '?' and '&'.
	 */
	public String baseURL;
	public KURLType type;
	/**
	 * Linked maps keep insertion order, so parameters come out in the order they were put.
	 */
	public Map<String, String> getParameter = new LinkedHashMap<String, String>();
	public Map<String, String> postParameter = new LinkedHashMap<String, String>();
	/**
	 * Only counted by hasPost here.
	 */
	public Map<String, KPostContent> binaryParameter = new HashMap<String, KPostContent>();

	public boolean cacheWhenHttp = false;

	/**
	 * When true, both urlEncode (after its empty checks) and toString return baseURL without any
	 * parameters.
	 */
	public boolean onlyBaseUrl = false;

	/**
	 * Static, so all KURL instances share it and see each other's refreshes.
	 */
	public static Map<String, String> baseParameter = new LinkedHashMap<String, String>();
	public static String Encoding = "UTF-8";

	/**
	 * The size check makes the device and version block run only on the first call; base_rid, guid
	 * and base_uid below are rewritten every time. After any call the map holds at least base_rid
	 * and base_uid.
	 */
	public static void initBaseParameters(){
		if (baseParameter.size() == 0) {
			Bundle metaData = KShareApplication.getApplicationMetaData();
			String product = KShareApplication.getPackInfo();
			// Computed before the 3.9 remap: "3.9.5" is sent as base_version "4.0.0" without
			// real_ver, while "4.1.2" is sent as both base_version and real_ver.
			boolean isRealVer = product.startsWith("4.");

			if (product.startsWith("3.9.")) {
				product = "4.0.0";
			}

			if (isRealVer) {
				baseParameter.put("real_ver", product);
			}

			baseParameter.put("base_version", product);
			baseParameter.put("ver", product);
			baseParameter.put("base_platform", "android");
			baseParameter.put("base_machine", SystemDevice.getInstance()
					.getSystemMachine());

			if (metaData != null && metaData.getString("market") != null) {
				baseParameter.put("base_market", metaData.getString("market"));
			} else {
				baseParameter.put("base_market", "no_market");
			}

			if (metaData != null && metaData.getString("ac_environment") != null) {
				baseParameter.put("environment", metaData.getString("ac_environment"));
			} else {
				baseParameter.put("environment", "product");
			}

			String firstMarket = PreferencesUtils.loadPrefString(
					KShareApplication.getInstance(), "First_Market", null);
			if (!TextUtils.isEmpty(firstMarket)) {
				baseParameter.put("first_market", firstMarket);
			}

			// An empty or null device id is sent as "0".
			if (TextUtils.isEmpty(SystemDevice.getInstance().getDeviceId())) {
				baseParameter.put("device_id", "0");
			} else {
				baseParameter.put("device_id", SystemDevice.getInstance()
						.getDeviceId());
			}
			baseParameter.put("isSimulatar", SystemDevice.getInstance()
					.isSimulatar());

			baseParameter.put("flag", "newbase");
		}

		// "0" when there is no current room or reading its rid throws.
		if (LiveRoomShareObject.getInstance().getRoom() != null) {
			try {
				String rid = LiveRoomShareObject.getInstance().getRoom().rid;
				baseParameter.put("base_rid", rid);
			} catch (Exception ex) {
				baseParameter.put("base_rid", "0");
			}
		} else {
			baseParameter.put("base_rid", "0");
		}
		// guid is put first, so if reading the account throws, guid stays set and base_uid falls
		// back to "0". A null uid is stored as null, and getParamsList then drops it.
		try {
			baseParameter.put("guid",SystemDevice.getInstance().getDeviceGuid());
			baseParameter.put("base_uid",Session.getCurrentAccount().uid);
		} catch (Exception ex) {
			baseParameter.put("base_uid", "0");
		}
	}

	public KURL() {
		initBaseParameters();
	}

	/**
	 * The first constructor keeps in-memory data or a Uri; the second points at a file window,
	 * with data null.
	 */
	public static class KPostContent {
		private String mContentType = null;
		private String mFilename = "kfile";
		private Uri mFilePath = null;
		private byte[] mData = null;

		private String mFile = null;

		/**
		 * mBegin is the byte offset and mSize the byte count of the window within mFile.
		 */
		private boolean isSlice = false;
		private int mBegin = 0;

		private int mSize = 0;

		public KPostContent(
				String type, 
				String filename, 
				Uri filePath,
				byte[] data) {
			mContentType = type;
			mFilename = filename;
			mFilePath = filePath;
			mData = data;

		}

		public KPostContent(
				String type, 
				String filename, 
				String file,
				boolean isSlice, 
				int begin, 
				int size) {
			mContentType = type;
			mFilename = filename;
			mFilePath = null;
			mFile = file;
			mData = null;
			setSlice(isSlice);
			mBegin = begin;
			mSize = size;
		}

		public String getContentType() {
			return mContentType;
		}

		public void setContentType(String contentType) {
			this.mContentType = contentType;
		}

		public String getFilename() {
			return mFilename;
		}

		public void setFilename(String filename) {
			this.mFilename = filename;
		}

		public Uri getFilePath() {
			return mFilePath;
		}

		public void setFilePath(Uri file) {
			this.mFilePath = file;
		}

		public byte[] getData() {
			// a slice is read from mFile, starting at mBegin, at most mSize bytes
			if (isSlice()) {
				File file = new File(mFile);
				RandomAccessFile raf = null;
				try {
					raf = new RandomAccessFile(file,"r");

					// Shrinks the window to what the file holds. With a 1000-byte file, begin 800
					// and size 500, mSize becomes 200, and the field keeps that value for later
					// calls.
					if (raf.length() - mBegin < mSize) {
						mSize = (int) (raf.length() - mBegin);
					}

					byte[] bb = new byte[mSize];

					int nRead = 0;
					raf.seek(mBegin);
					// A single read may return fewer bytes than asked, so this loop keeps filling
					// from the offset reached so far.
					do {
						nRead += raf.read(bb, nRead, mSize - nRead);
					} 
					while (nRead < mSize) ;
					ULog.d("KPostContent", "kpostcontent getData begin: " + mBegin + "; size: " + mSize);
					return  bb;
				} catch (Exception e) {
					e.printStackTrace();
					ULog.d("KPostContent", "kpostcontent getdata error", e);
				} finally {
					// Closed in finally so the file handle is released on both the success and the
					// failure path.
					if (raf != null) {
						try {
							raf.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return mData;
		}

		public void setData(byte[] data) {
			this.mData = data;
		}

		@Override
		public String toString() {

			StringBuilder builder = new StringBuilder();
			builder.append(this.getClass());
			builder.append("Content-Type:");
			builder.append(this.mContentType);
			builder.append("File-Name:");
			builder.append(this.mFilename);
			builder.append("File-Path:");
			builder.append(this.mFilePath);
			builder.append(this.mData == null ? "has not data" : "has data");
			return builder.toString();
		}

		public boolean isSlice() {
			return isSlice;
		}

		public void setSlice(boolean isSlice) {
			this.isSlice = isSlice;
		}
	}

	public enum KURLType	{
		KURL_Type_Default,
		KURL_Type_More,
		KURL_Type_String,
	}

	public KURLType getType() {
		return type;
	}

	public void setType(KURLType pType) {
		this.type = pType;
	}

	/**
	 * Entries with null values are dropped; the order of the source map is kept.
	 */
	public static List<BasicNameValuePair> getParamsList(Map<String, String> m) {
		List<BasicNameValuePair> paramsList = new LinkedList<BasicNameValuePair>();
		for (Map.Entry<String, String> p : m.entrySet()) {
			if (p.getValue() != null)
				paramsList.add(new BasicNameValuePair(p.getKey(), p.getValue()));
		}
		return paramsList;
	}

	public String urlEncode() {
		if (this.getParameter.size() == 0 && KURL.baseParameter.size() == 0) {
			return baseURL;
		} else if (TextUtils.isEmpty(baseURL)) {
			return "";
		}
		if (this.onlyBaseUrl) {
			return baseURL;
		}

		if (this.type == KURLType.KURL_Type_String) {
			if (baseURL.indexOf("?") > -1) {
				return baseURL
						+ "&"
						+ URLEncodedUtils.format(getParamsList(getParameter),
								Encoding);
			} else {
				return baseURL
						+ "?"
						+ URLEncodedUtils.format(getParamsList(getParameter),
								Encoding);
			}
		} else if (this.getParameter.size() == 0) {
			if (baseURL.indexOf("?") > -1) {
				return baseURL
						+ "&"
						+ URLEncodedUtils.format(getParamsList(baseParameter),
								Encoding);
			} else {
				return baseURL
						+ "?"
						+ URLEncodedUtils.format(getParamsList(baseParameter),
								Encoding);
			}
		} else if (baseParameter.size() == 0) {
			if (baseURL.indexOf("?") > -1) {
				return baseURL
						+ "&"
						+ URLEncodedUtils.format(getParamsList(getParameter),
								Encoding);
			} else {
				return baseURL
						+ "?"
						+ URLEncodedUtils.format(getParamsList(getParameter),
								Encoding);
			}
		} else {
			if (baseURL.indexOf("?") > -1) {
				return baseURL
						+ "&"
						+ URLEncodedUtils.format(getParamsList(getParameter),
								Encoding)
						+ "&"
						+ URLEncodedUtils.format(
								getParamsList(KURL.baseParameter), Encoding);
			} else {
				return baseURL
						+ "?"
						+ URLEncodedUtils.format(getParamsList(getParameter),
								Encoding)
						+ "&"
						+ URLEncodedUtils.format(
								getParamsList(KURL.baseParameter), Encoding);
			}
		}
	}

	/**
	 * True if the request has any form field or binary part.
	 */
	public boolean hasPost() {
		if (postParameter.size() > 0 || binaryParameter.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * With isCache, all base parameters come first, then GET and then POST values. These are
	 * encoded with URLEncoder and the platform default charset, and empty or null values are
	 * skipped. Two requests that differ only in POST values therefore give different strings.
	 */
	public String toString(boolean isCache) {
		StringBuilder build = new StringBuilder();
		build.append(this.baseURL);

		if (this.onlyBaseUrl) {
			return build.toString();
		}

		if (isCache) {
			if (KURL.baseParameter.size() > 0) {
				if (build.indexOf("?") > -1) {
					build.append("&"
							+ URLEncodedUtils.format(
									getParamsList(KURL.baseParameter), Encoding));
				} else {
					build.append("?"
							+ URLEncodedUtils.format(
									getParamsList(KURL.baseParameter), Encoding));
				}
			}
		}

		// Returning here keeps the deleteCharAt calls below from running when no separator was
		// appended.
		if (this.getParameter.size() == 0 && this.postParameter.size() == 0) {
			return build.toString();
		}
		else if (this.getParameter.size() > 0 && this.postParameter.size() == 0) {
			if (build.indexOf("?") < 0) {
				build.append("?");
			} else {
				build.append("&");
			}
			for (Map.Entry<String, String> item : this.getParameter.entrySet()) {
				if (TextUtils.isEmpty(item.getValue())) {
					continue;
				}
				build.append(item.getKey());
				build.append("=");
				build.append(URLEncoder.encode(item.getValue()));
				build.append("&");
			}
			// Drops the trailing '&'; if every value was empty, it removes the '?' or '&' appended
			// above instead.
			build.deleteCharAt(build.length() - 1);
		}
		else if (this.getParameter.size() == 0 && this.postParameter.size() > 0) {
			if (build.indexOf("?") < 0) {
				build.append("?");
			} else {
				build.append("&");
			}
			for (Map.Entry<String, String> item : this.postParameter.entrySet()) {
				if (TextUtils.isEmpty(item.getValue())) {
					continue;
				}
				build.append(item.getKey());
				build.append("=");
				build.append(URLEncoder.encode(item.getValue()));
				build.append("&");
			}
			build.deleteCharAt(build.length() - 1);
		}
		// Not chained with else, but the three conditions exclude each other, so at most one block
		// runs.
		if (this.getParameter.size() > 0 && this.postParameter.size() > 0) {
			if (build.indexOf("?") < 0) {
				build.append("?");
			} else {
				build.append("&");
			}
			for (Map.Entry<String, String> item : this.getParameter.entrySet()) {
				if (TextUtils.isEmpty(item.getValue())) {
					continue;
				}
				build.append(item.getKey());
				build.append("=");
				build.append(URLEncoder.encode(item.getValue()));
				build.append("&");
			}
			for (Map.Entry<String, String> item : this.postParameter.entrySet()) {
				if (TextUtils.isEmpty(item.getValue())) {
					continue;
				}
				build.append(item.getKey());
				build.append("=");
				build.append(URLEncoder.encode(item.getValue()));
				build.append("&");
			}
			build.deleteCharAt(build.length() - 1);
		}
		return build.toString();
	}

	@Override
	public String toString() {
		// The default string form includes the shared base parameters.
		return this.toString(true);
	}

	// two directory levels taken from the url hash, then the hash itself
	public String getHash() {
		// Built from toString(false), so device, room and user entries do not change the path. A
		// hash of -123456 gives "56/34/-123456": abs % 100 is 56, and abs(-1234) % 100 is 34.
		int hash = toString(false).hashCode();
		return String.valueOf(Math.abs(hash) % 100) + File.separator +String.valueOf(Math.abs(hash / 100) % 100) + File.separator + String.valueOf(hash);
	}

	/**
	 * The parameter string is appended as given, without encoding; an empty path gives "".
	 */
	public static String urlEncode(String urlPath, String parameter) {
		if (TextUtils.isEmpty(urlPath))
			return "";
		if (urlPath.indexOf("?") > -1) {
			return urlPath + "&" + parameter;
		} else {
			return urlPath + "?" + parameter;
		}
	}

	/**
	 * Merges into a plain HashMap, so order is lost, and base parameters overwrite caller keys of
	 * the same name. Shared parameters are refreshed first, as the constructor does.
	 */
	public static String urlEncode(String urlPath,
			Map<String, String> parameters, boolean useBaseParm) {
		if (TextUtils.isEmpty(urlPath))
			return "";

		Map<String, String> parms = new HashMap<String, String>();
		parms.putAll(parameters);
		if (useBaseParm) {
			KURL.initBaseParameters();
			parms.putAll(KURL.baseParameter);
		}
		if (urlPath.indexOf("?") > -1) {
			return urlPath + "&"
					+ URLEncodedUtils.format(getParamsList(parms), Encoding);
		} else {
			return urlPath + "?"
					+ URLEncodedUtils.format(getParamsList(parms), Encoding);
		}
	}
}

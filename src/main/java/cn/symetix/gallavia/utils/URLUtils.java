/*
 * Parses and builds URL strings with stateless static helpers. URLRequest turns the text after the
 * first '?' into a key/value map, and both parse methods read that map. parseUrlToSnapshotConfig
 * falls back to fixed values on any error. parseUrlToItem walks ITEM_KEY in declaration order to
 * fill a GuangChang.Item, URL-decoding the text fields. The remaining helpers split a URL into
 * page and path parts, swap its host, append encoded parameters, or build request headers for the
 * current session.
 */
package cn.symetix.gallavia.utils;

import android.text.TextUtils;

import cn.symetix.gallavia.room.snapshot.SnapshotConfig;

import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.QueryEnCode;
import com.garretra.kshare.utils.ULog;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;

public class URLUtils {
	
	private static final String TAG = "URLUtils";
	
	/**
	 * Each constant pairs a query parameter name with canEmpty; if a constant with canEmpty false
	 * has no value, parseUrlToItem returns null, and DATA_TYPE is the only such constant, so
	 * data_type is required. Constants whose name is empty never find a value, because URLRequest
	 * drops entries with an empty key.
	 */
	enum ITEM_KEY {
		SOURCE("source", true),
		GAME_CONTENT("game_content", true),
		REQ_ID("req_id", true),
	    TITLE("title", true),
	    IMAGE("image", true),
	    IMG("img", true),
	    URL("url", true),
	    DATA_TYPE("data_type", false),
	    ACCESS_TYPE("access_type", true),
        KEYWORDS("keywords", true),
        VIEW_TYPE("view_type", true),
        CLOSE_VIEW("close_view", true),
        CONTENTS("contents", true),
        AUTOFOCUS("autoFocus", true),
        SHARE_TITLE("share_title", true),
        SHARE_DESC("share_desc", true),
        SHARE_IMG("share_imgUrl", true),
        SHARE_CHANNEL("share_channel", true),
        VIP_TO_UID("touid", true),
        VIP_NICKNAME("tonickname", true),
        BZID("banzouid", true),
        VIEW_SIZE("view_size",true),
        RID("",true),
        MONEY("money", true),
        GID("",true),
        SHOW_TITLE("showtitle", true),
        ORIENTATION("orientation", true),
        TIUTLETRANSPARENT("titleTransparent", true),
        BUBBLE_ID("bubble_id", true),
        ACTIVITY_ID("activityid", true),
        SUB_ACTION("subaction", true),
        CHANNEL("channel", true),
        TAB_PAGE("tabpage", true),
        SUB_PAGE_NAME("subpagename", true),
        AID("", true),
        UID("uid", true),
        AUTH_SKIP_RESULT("auth_skip_result", true),
        TID("",true),
        STID("stid",true),
        PLAYMODE("playmode", true),
        AGREEMENT("agreement", true),
        NEEDAUTH("need_auth", true),
        NEED_VERIFY_WEIXIN("need_verify_weixin", true),
        INSTANCE_DIALOG("instance_dialog", true);
	    
	    private String value = "title";
	    private boolean canEmpty = false;
	    
	    private ITEM_KEY(String value, boolean canEmpty) {
	    	this.value = value;
	    	this.canEmpty = canEmpty;
	    }
	}
	
	public static SnapshotConfig parseUrlToSnapshotConfig(String url) {
		SnapshotConfig config = new SnapshotConfig();
		try {
			String tempUrl = url.replaceFirst("udp", "http");
			URL u = new URL(tempUrl);
			config.mHost = u.getHost();
			config.mPort = u.getPort();
			// A missing intervaltime makes parseInt(null) throw, which, like a malformed URL,
			// lands in the catch block.
			config.mTime = Integer.parseInt(URLRequest(tempUrl).get("intervaltime"));
			ULog.d(TAG, "config, host: " + config.mHost + "; port: " + config.mPort + "; time: " + config.mTime);
		} catch (Exception e) {
			// Any failure yields this fixed config rather than null, so callers always get a
			// populated SnapshotConfig.
			config.mHost = "snapshot.example";
			config.mPort = 7700;
			config.mTime = 10;
			ULog.d(TAG, "error ", e);
		}
		return config;
	}
	
	/**
	 * Returns null for an empty url, a missing data_type, an item that fails isSupport(), or any
	 * exception, such as a non-numeric gid, orientation or tabpage, an unknown playmode name, or
	 * bad percent-encoding.
	 */
	public static GuangChang.Item parseUrlToItem(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Map<String, String> params = null;
		GuangChang.Item item = null;
		try {
			params = URLRequest(url);
			item = new GuangChang.Item();
			
			String close = params.get(ITEM_KEY.CLOSE_VIEW.value);
			// close_view=1 returns early, before the required-key check, with an item that only
			// has isClose set.
			if(!TextUtils.isEmpty(close) && close.equalsIgnoreCase("1")){
            	item.isClose = true;
            	return item;
            }
			
			// Keys are applied in declaration order, so when both image and img are present, IMG
			// comes later and its value overwrites item.image.
			for (ITEM_KEY key : ITEM_KEY.values()) {
				
				if (key == null) {
					continue;
				}
				String value = params.get(key.value);
				ULog.d("打开爱唱并关注", "key: " + key + ",key.value:" + key.value + ",value:" + value);
				// URLRequest leaves values percent-encoded, so free-text fields are decoded here
				// as UTF-8 while ids and flags are stored raw.
				if (!TextUtils.isEmpty(value)) {
					ULog.d(TAG, value);
					switch (key) {
					case SOURCE:
						item.source = value;
						break;
					case GAME_CONTENT:
						item.game_content = value;
						break;
					case REQ_ID:
						item.req_id = value;
						break;
					case TITLE:
						item.title = URLDecoder.decode(value, "UTF-8");
						break;
					case IMAGE:
						item.image = URLDecoder.decode(value, "UTF-8");
						break;
					case DATA_TYPE:
						item.datatype = value;
						ULog.d("打开爱唱并关注", " DATA_TYPE:" + value);
						break;
					case ACCESS_TYPE:
						item.access_type = value;
						break;
                    case KEYWORDS:
                        item.keywords = URLDecoder.decode(value, "UTF-8");
                        break;
                    case URL:
                        item.url = URLDecoder.decode(value, "UTF-8");
                        break;
                    case VIEW_TYPE:
                        item.view_type = value;
                        break;
                    case IMG:
                        item.image = URLDecoder.decode(value, "UTF-8");
                        break;
                    case CONTENTS:
                        item.mContents = URLDecoder.decode(value, "UTF-8");
                        break;
                    case CLOSE_VIEW:
                        if("1".equalsIgnoreCase(value)){
                        	item.isClose = true;
                        }
                        break;
                    case AUTOFOCUS:
                        ULog.d("打开爱唱并关注", " AUTOFOCUS:" + value);
                        item.autoFocus = value;
                        break;
                    case SHARE_TITLE:
                        item.share_title = URLDecoder.decode(value, "UTF-8");
                        break;
                    case SHARE_DESC:
                        item.share_desc = URLDecoder.decode(value, "UTF-8");
                        break;
                    case SHARE_IMG:
                        item.share_imgUrl = URLDecoder.decode(value, "UTF-8");
                        break;
                    case SHARE_CHANNEL:
                        item.share_channel = value;
                        break;
                    case VIP_TO_UID:
                        item.touid=URLDecoder.decode(value, "UTF-8");
                        break;
                    case VIP_NICKNAME:
                        item.tonickname=URLDecoder.decode(value,"UTF-8");
                        break;
                    case BZID:
                        item.bzid = value;
                        break;
                    case MONEY:
                        item.money = value;
                        break;
                    case VIEW_SIZE:
                        item.viewSize = value;
                        break;
                    case RID:
                        item.rid = value;
                        break;
                    case GID:
                        item.gid = Integer.valueOf(value);
                        break;
                    case SHOW_TITLE:
                        item.showTitle = "true".equalsIgnoreCase(value);
                        break;
                    case ORIENTATION:
                        item.orientation = Integer.valueOf(value);
                        break;
                    case TIUTLETRANSPARENT:
                        item.titleTransparent = value;
                        break;
                    case BUBBLE_ID:
                        item.bubble_id  = value;
                        break;
                    case ACTIVITY_ID:
                        item.activityid = value;
                        break;
                    case SUB_ACTION:
                        item.subaction = URLDecoder.decode(value, "UTF-8");
                        break;
                    case CHANNEL:
                        item.channel = value;
                        break;
                    case TAB_PAGE:
                        item.tabpage = Integer.valueOf(value);
                        break;
                    case SUB_PAGE_NAME:
                        item.subpagename = value;
                        break;
                    case AID:
                        item.aid = value;
                        break;
                    case UID:
                        item.uid = value;
                        break;
                    case AUTH_SKIP_RESULT:
                        item.authSkipResult = value;
                        break;
                    case TID:
                        item.tid = value;
                        break;
                    case STID:
                        item.stid = value;
                        break;
                    case PLAYMODE:
                        item.playmode = GuangChang.PlayMode.valueOf(value);
                        break;
                    case AGREEMENT:
                        item.agreement = URLDecoder.decode(value, "UTF-8");
                        break;
                    case NEEDAUTH:
                        item.needAuth = value;
                        break;
                    case NEED_VERIFY_WEIXIN:
                        item.need_verify_weixin = value;
                        break;
                    case INSTANCE_DIALOG:
                        item.instaceDialog = "1".equalsIgnoreCase(value);
                        break;
					default:
						break;
					}
				} else if (!key.canEmpty) {
					return null;
				}
			}
			// isSupport() makes the final accept or reject decision after all fields are filled.
			if (item.isSupport()) {
				return item;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ULog.d("打开爱唱并关注", "error==" + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns the trimmed, lower-cased text before the first '?', but only if something follows
	 * it: "A/B?x=1" gives "a/b", "a?" gives null because split drops the trailing empty piece, and
	 * "?x" gives "".
	 */
	public static String UrlPage(String strURL) {

		String strPage = null;

		String[] arrSplit = null;
		strURL = strURL.trim().toLowerCase();

		arrSplit = strURL.split("[?]");

		if (strURL.length() > 0 && arrSplit.length > 1 && arrSplit[0] != null) {
			strPage = arrSplit[0];
		}

		return strPage;
	}
	
	public static String[] UrlProgress(String strURL) {
		if(strURL == null || strURL.length() < 4){
			return null;
		}
		
		int iIndex = strURL.lastIndexOf("/");
		
		String[] rst = new String[2];
	
		if(iIndex > 0 && iIndex <= strURL.length() - 2){
			rst[0] = strURL.substring(0, iIndex);
			rst[1] = strURL.substring(iIndex + 1);
			
			System.out.println(""+rst[0]);
			System.out.println(""+rst[1]);
			
			return rst;
		}
		
		return null;
	}

	public static String UrlGetHost(String strURL) {
		try {
			int index = strURL.indexOf("://");
			String prf = strURL.substring(0, index);
			String tempUrl = strURL.replaceFirst(prf, "http");
			URL u = new URL(tempUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String UrlReplaceHost(String strURL, String newHost) {
		String rst = strURL;
		try {
			int index = strURL.indexOf("://");
			String prf = strURL.substring(0, index);
			String tempUrl = strURL.replaceFirst(prf, "http");
			URL u = new URL(tempUrl);
			System.out.println("URL is " + u.toString());
			System.out.println("protocol is " + u.getProtocol());
			System.out.println("authority is " + u.getAuthority());
			System.out.println("file name is " + u.getFile());
			System.out.println("host is " + u.getHost());
			System.out.println("path is " + u.getPath());
			System.out.println("port is " + u.getPort());
			System.out.println("default port is " + u.getDefaultPort());
			System.out.println("query is " + u.getQuery());
			System.out.println("ref is " + u.getRef());
			
			rst = strURL.substring(0, index) + "://" + newHost + u.getFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rst;
	}
	
	/**
     * 截取url中'?'之后的参数部分
     * 
     * @param strURL 完整url
     * @return 参数串，如 aa=11&bb=22&cc=33
     */
    private static String TruncateUrlPage(String strURL) {
    	// When the URL has no '?', getStrAfterFirstChar returns the whole trimmed string, so the
    	// full URL is then parsed as if it were the query.
    	return getStrAfterFirstChar(strURL, '?');
    }
    
    /**
     * Returns the whole trimmed string when ch is absent, and "" for empty input;
     * getStrBeforeFirstChar follows the same rules, so a piece with no '=' such as "k" yields "k"
     * as both key and value.
     */
    private static String getStrAfterFirstChar(String str, char ch) {
    	if(TextUtils.isEmpty(str)){
    		return "";
    	}
    	
    	str = str.trim();
		int iIndex = str.indexOf(ch);
		if(iIndex < 0) {
			return str;
		} else {
			if(iIndex < str.length()) {
				return str.substring(iIndex + 1);
			} else {
				return "";
			}
		}
	}
    
    private static String getStrBeforeFirstChar(String str, char ch) {
    	if(TextUtils.isEmpty(str)){
    		return "";
    	}
    	
    	str =  str.trim();
		int iIndex = str.indexOf(ch);
		
		if(iIndex < 0) {
			return str;
		} else {
			if(iIndex < str.length()) {
				return str.substring(0, iIndex);
			} else {
				return "";
			}
		}
	}
    
    /**
     * 将url参数转换成map
     * 
     * @param strURL 含参数 aa=11&bb=22&cc=33 的url
     */
    public static Map<String, String> URLRequest(String strURL) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        
        String strUrlPath = TruncateUrlPage(strURL);
        if (strUrlPath == null) {
        	return mapRequest;
        }
        String[] arrSplit = strUrlPath.split("[&]");
        
        for (String strSplit : arrSplit) {
        	String key = getStrBeforeFirstChar(strSplit, '=');
        	String value = getStrAfterFirstChar(strSplit, '=');
        	if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
        		continue;
        	}
        	mapRequest.put(key, value);
        }

        return mapRequest;
    }
    
    /**
     * 编码成url
     */
    public static String URLEncode(String baseURL, Map<String, String> params) {
    	// The base URL and the given parameters are loaded into a KURL, which produces the encoded
    	// string; a null map just leaves the parameters unset.
    	KURL url = new KURL();
    	url.baseURL = baseURL;
    	if (params != null) {
    		url.getParameter.putAll(params);
    	}
    	return url.urlEncode();
    }

	public static Map<String, String> getHttpHeaders() {
		Map<String, String> header = new HashMap<String, String>();
		// Anonymous accounts get an empty header map; signed-in accounts get one header built from
		// the account token with QueryEnCode.base64_encode_xor.
		if(!Session.getCurrentAccount().isAnonymous()){
			header.put("", QueryEnCode.base64_encode_xor(Session.getCurrentAccount().mToken, ""));
		}
		return header;
	}

	public static String addParams(String uriString, Map<String, String> params) {
		if (TextUtils.isEmpty(uriString) || params == null) {
			return uriString;
		}
		if (uriString.indexOf("?") > -1) {
			uriString += "&"+ URLEncodedUtils.format(KURL.getParamsList(params), "UTF-8");
		} else {
			uriString += "?"+ URLEncodedUtils.format(KURL.getParamsList(params), "UTF-8");
		}
		return uriString;
	}
}

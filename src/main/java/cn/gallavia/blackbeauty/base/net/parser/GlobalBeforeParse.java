/*
 * Preprocesses raw response JSON before it is parsed. onBeforeParse unwraps a body whose only key
 * is result holding an object, and returns that inner object as text. It returns null for any
 * other shape and for unparsable input. The unwrapped text then has empty anchor and banzou arrays
 * rewritten to null. stripGson does the same unwrapping through Gson and hands any non-matching
 * shape to strip.
 */
package cn.gallavia.blackbeauty.base.net.parser;

import com.google.gson.Gson;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.dortevel.fastapi.i.InterpreterParseBefore;

public class GlobalBeforeParse implements InterpreterParseBefore {

	/**
	 * 对返回结果进行预处理. <br/>
	 * ps:取出result的值，只有result是唯一字段且为json对象时才处理，否则返回null
	 * 例如服务器返回: <br/>
	 * Status:200, response:{"result":{...}} <br/>
	 * 处理后为: <br/>
	 * Status:200, response:{...}
	 */
	@Override
	public String onBeforeParse(String json) {
		return strip(json);
	}
	
	private String stripGson(String json){
		long cut = System.currentTimeMillis();
		Gson gson = new Gson();
		cut = System.currentTimeMillis();
		HashMap hashMap = gson.fromJson(json, HashMap.class);

		cut = System.currentTimeMillis();
		ULog.out("stripGson.hashmap=" + hashMap);
		// Only a single-key map whose result is a nested object is unwrapped. For example,
		// {"result":{"a":1}} becomes {"a":1}, while {"result":{...},"code":0} falls through to
		// strip, which returns null for it.
		if(hashMap.size() == 1 && hashMap.containsKey("result")){
			Object  obj = hashMap.get("result");
			if(obj instanceof Map){
				String ret = gson.toJson(obj);
				cut = System.currentTimeMillis();
				if(ret != null){
					ret = fixAnchor(ret);
					ret = fixBanzou(ret);
				}
				
				ULog.out("stripGson.ret=" + ret);
				cut = System.currentTimeMillis();
				return ret;
			}
		}
		return strip(json);
	}
	
	
	private String strip(String json) {
		try {
			long cut = System.currentTimeMillis();
			JSONObject obj = new JSONObject(json);
			cut = System.currentTimeMillis();
			String ret = null;
			if (obj.has("result")) 
			{
				Object result = obj.opt("result");
				int len = obj.length();
				// Extra keys beside result, or a result that is an array or string, leave ret
				// null, so the caller gets null rather than the original text.
				if (len == 1 && (result instanceof JSONObject)) 
					ret = result.toString();
						
			}
			
			cut = System.currentTimeMillis();
			// The rewrites run only on unwrapped text. They are plain string replacements, so they
			// match only the compact form "anchor":[] with no spaces, which is what
			// JSONObject.toString produces.
			if(ret != null){
				ret = fixAnchor(ret);
				ret = fixBanzou(ret);
			}
			cut = System.currentTimeMillis();
			return ret;
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON is reported as null, the same as a shape that cannot be unwrapped.
			return null;
		}
	}
	
	private String fixAnchor(String ret){
		// anchor是个对象， 但是为了方便，服务器给了一个空的数组
		// fix成null方便解析
		ret = ret.replace("\"anchor\":[]", "\"anchor\":null");
		
		return ret;
	}
	
	private String fixBanzou(String ret){
		// banzou是个对象， 但是为了方便，服务器给了一个空的数组
		// fix成null方便解析
		ret = ret.replace("\"banzou\":[]", "\"banzou\":null");
		
		return ret;
	}

	
	
}

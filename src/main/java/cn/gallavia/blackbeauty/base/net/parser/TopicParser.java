/*
 * Expands a topic's content string, written as key=value pairs joined by &, into its song name,
 * ids, real content, media, cut times and singer. This runs after a single Topic is parsed, and
 * also when TopicListParser calls topicParse for each topic in a list.
 */
package cn.gallavia.blackbeauty.base.net.parser;

import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.bean.Topic;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.dortevel.fastapi.i.InterpreterParserAfter;

public class TopicParser implements InterpreterParserAfter<Topic> {

	/**
	 * 解析content中的"key=value&key=value"参数，填充到topic的各个字段
	 */
	static void topicParse(Topic data) {
		if (data == null)
			return;
		String data_content = data.getContent();
		if (data_content == null)
			return;

		if (TextUtils.isEmpty(data_content))
			return;

		try {
			Map<String, String> map = new HashMap<String, String>();
			String params[] = data_content.split("&");

			for (String param : params) {
				// Splitting with limit 2 keeps any further = inside the value. Pairs with no = or
				// with an empty value are dropped, and a repeated key keeps its last value. For
				// example, "name=a&real=x=y&bzid=" yields name=a and real=x=y.
				String keyValue[] = param.split("=", 2);
				if (keyValue.length > 1 && !TextUtils.isEmpty(keyValue[1]))
					map.put(keyValue[0], keyValue[1]);
			}

			if (map.size() > 0) {
				data.setSong_name(map.get("name"));
				data.setBzid(map.get("bzid"));
				data.setFcid(map.get("fcid"));
				data.setReal_content(map.get("real"));
				data.setMedia(map.get("media"));
				
				if(map.containsKey("cut_start_time") && map.containsKey("cut_end_time")){
					try{
						// Times are scaled by 1000, so "1.5" becomes 1500.0. If only the end value
						// fails to parse, the start value has already been set.
						data.setCut_start_time(Float.valueOf(map.get("cut_start_time")) * 1000);
						data.setCut_end_time(Float.valueOf(map.get("cut_end_time")) * 1000);
					}catch(Exception e){
						
					}
				}
				
				if (!map.containsKey("artist")) {
					data.setSong_singer("");
				} else {
					try {
						// A missing artist gives an empty singer. A present one is URL-decoded,
						// and the raw value is kept if decoding throws.
						data.setSong_singer(URLDecoder.decode(map.get("artist")));
					} catch (Exception e) {
						data.setSong_singer(map.get("artist"));
					}
				}

				// Real content is never left null once any pair was parsed.
				if (data.getReal_content() == null)
					data.setReal_content("");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onParseCompleted(Topic data) {
		topicParse(data);
	}

}

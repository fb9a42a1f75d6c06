/*
 * Keeps a fixed table of five entries keyed by id string, each a JSON text with a label, a large
 * icon URL sized 42x18 and a small icon URL sized 14x14. Beside the table are a static tag string
 * and a per-instance map that starts empty.
 */
package com.garretra.kshare.API;

import java.util.HashMap;
import java.util.Map;

public class IconUrlKey2 {

	public static final String Default_Tag = "1669035392";
	
	/**
	 * Filled by double-brace initialization, which creates an anonymous HashMap subclass. Each key
	 * equals the "id" field inside its own JSON value. Being a HashMap, it does not keep the order
	 * in which the entries were put.
	 */
	public static final Map<String, String> defaultUrls = new HashMap<String, String>() {
		// Needed because the anonymous subclass inherits HashMap's Serializable.
		private static final long serialVersionUID = 1L;

		{
            // 铂金
            put("1", "{\"size\": \"42x18\", \"icon\": \"http://cdn.app.example/starface/yy/ad22/annual/pt.png\", \"text\": \"铂金\", \"size_s\": \"14x14\", \"id\": \"1\", \"icon_s\": \"http://cdn.app.example/starface/yy/ad22/annual/pt_s.png\"}");

            // 黄金
            put("3", "{\"size\": \"42x18\", \"icon\": \"http://cdn.app.example/starface/yy/ad22/annual/gold.png\", \"text\": \"黄金\", \"size_s\": \"14x14\", \"id\": \"3\", \"icon_s\": \"http://cdn.app.example/starface/yy/ad22/annual/gold_s.png\"}");

            // 钻石
            put("2", "{\"size\": \"42x18\", \"icon\": \"http://cdn.app.example/starface/yy/ad22/annual/diamond.png\", \"text\": \"钻石\", \"size_s\": \"14x14\", \"id\": \"2\", \"icon_s\": \"http://cdn.app.example/starface/yy/ad22/annual/diamond_s.png\"}");

            // 至尊神豪
            put("5", "{\"size\": \"42x18\", \"icon\": \"http://cdn.app.example/starface/yy/ad22/annual/sh.png\", \"text\": \"至尊神豪\", \"size_s\": \"14x14\", \"id\": \"5\", \"icon_s\": \"http://cdn.app.example/starface/yy/ad22/annual/sh_s.png\"}");

            // 星钻
            put("4", "{\"size\": \"42x18\", \"icon\": \"http://cdn.app.example/starface/yy/ad22/annual/star.png\", \"text\": \"星钻\", \"size_s\": \"14x14\", \"id\": \"4\", \"icon_s\": \"http://cdn.app.example/starface/yy/ad22/annual/star_s.png\"}");
        }
    };

	/**
	 * Per instance and starts empty; it shares nothing with the static defaults above.
	 */
	public Map<String, String> downloadUrls = new HashMap<String, String>();
}

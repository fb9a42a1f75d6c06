/*
 * Parses a room label's settings from JSON. The "text" value is a comma-separated list of
 * key=value pairs that sets the size, color and text fields, and a nested "svga" object is handed
 * to the embedded SvgaMessage parser.
 */
package cn.symetix.gallavia.room.svga;

import android.graphics.Color;

import cn.symetix.gallavia.room.message.SvgaMessage;

import com.garretra.kshare.utils.ULog;

import java.io.Serializable;

import org.json.JSONObject;

public class RoomIDBean implements Serializable{
	
	public int txt_size;
	public int txt_color = 0xa3ffffff;
	public String txt_text;
	
	private SvgaMessage svgaMessage = new SvgaMessage();

	public SvgaMessage getSvgaMessage() {
		return svgaMessage;
	}

	public void setSvgaMessage(SvgaMessage svgaMessage) {
		this.svgaMessage = svgaMessage;
	}

	public void parseOut(JSONObject data){
		if(data == null){
			return;
		}
		if(data.has("text")){
			String text = data.optString("text");
			try {
				String[] textxs = text.split(",");
				for (int i = 0; i < textxs.length; i++) {
					String item = textxs[i];
					int index = item.indexOf('=');
					// A pair with no '=' is skipped. Unknown keys are ignored.
					if (index<0) {
						continue;
					}
					String key = item.substring(0, index);
					String v = item.substring(index + 1);
					if ("color".equals(key)) {
						// "#RRGGBBAA" -> ARGB
						int forColor = Color.parseColor(v);
						// The low byte is treated as alpha and moved to the top. For example,
						// "#11223344" parses to 0x11223344, t1 is 0x44000000 and t2 is 0x112233,
						// giving 0x44112233. The mask on t2 discards sign bits copied by the
						// arithmetic shift.
						int t1 = (forColor&0xff) << 24;
						int t2 = (forColor >> 8) & 0x00ffffff;
						txt_color = t1 & 0xff000000 | t2;
						ULog.d("lz99_",String.format("room_color: %s -> %x",v,txt_color));
					} else if ("text".equals(key)) {
						txt_text = v;
					} else if ("size".equals(key)) {
						// A non-numeric size throws here, which ends the loop, so the pairs after
						// it are not applied. Fields already set are kept.
						txt_size = Integer.valueOf(v);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(data.has("svga")){
			svgaMessage.parseOut(data.optJSONObject("svga"));
		}
	}
}

/*
 * Describes an SVGA animation received as JSON: message type, scale mode, position, size in dp and
 * loop count. The resource and its replacement entries are delegated to a new SvgaBean. After
 * parseOut, getSize2 converts the "WxH" size to pixels and getScalType maps the scale text to an
 * ImageView scale type. parseDanMuReplace fills "$name" placeholders in the bean's replacement
 * values with fields from an event object.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import cn.symetix.gallavia.room.svga.SvgaBean;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 动画消息体
 */
public class SvgaMessage implements Serializable {
    private String msg_type; //消息类型
    private String scale_type;
    private String horizontal_x_top;
    private String size; //宽x高
    private int loops; //动画循环次数
    private SvgaBean svgaBean;

    /**
     * Returns null for null input and otherwise this, so a caller can parse and assign in one
     * expression, as User.parseTitleJson does. Each call replaces svgaBean with a fresh one.
     */
    public SvgaMessage parseOut(JSONObject obj) {
        if (obj == null)
            return null;
        msg_type = obj.optString("msg_type");
        scale_type = obj.optString("scale_type");
        horizontal_x_top = obj.optString("horizontal_x_top");
        size = obj.optString("size");
        // A missing "loops" field yields 0.
        loops = obj.optInt("loops");
        svgaBean = new SvgaBean();
        svgaBean.parseSvgaResource(obj.optJSONObject("svga_resource"));
        svgaBean.parseReplaces(obj.optJSONArray("replaces"));
        return this;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getScale_type() {
        return scale_type;
    }

    public void setScale_type(String scale_type) {
        this.scale_type = scale_type;
    }

    public String getCenter() {
        return horizontal_x_top;
    }

    public void setCenter(String horizontal_x_top) {
        this.horizontal_x_top = horizontal_x_top;
    }

    public String getSize() {
        return size;
    }

    /**
     * Size text is "WxH" in dp, and each part is converted to pixels. For example "100x50" gives
     * dip2px(100) by dip2px(50). Any of these return (0, 0): an empty size, a split that does not
     * give exactly two parts (such as an uppercase "X"), or a number that fails to parse.
     */
    public Pair<Integer, Integer> getSize2() {
        String size = getSize();
        if (TextUtils.isEmpty(size))
            return new Pair<>(0, 0);
        try {
            String[] arr = size.split("x");
            if (arr != null && arr.length == 2) {
                int width = DisplayUtils.dip2px(KShareApplication.getInstance(), Float.valueOf(arr[0]));
                int height = DisplayUtils.dip2px(KShareApplication.getInstance(), Float.valueOf(arr[1]));
                return new Pair<>(width, height);
            }
            return new Pair<>(0, 0);
        } catch (Exception e) {
            return new Pair<>(0, 0);
        }
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getLoops() {
        return loops;
    }

    public ImageView.ScaleType getScalType() {
        // scale_type must not be null here, because a switch on a null String throws
        // NullPointerException. After parseOut it is at least empty.
        switch (scale_type) {
            case "aspect_fill": //中心点填充
                return ImageView.ScaleType.CENTER_CROP;
            case "aspect_fit": //适应
            // Any unrecognised or empty value falls through to FIT_CENTER.
            default:
                return ImageView.ScaleType.FIT_CENTER;
        }
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public SvgaBean getSvgaBean() {
        return svgaBean;
    }

    public void setSvgaBean(SvgaBean svgaBean) {
        this.svgaBean = svgaBean;
    }


    /**
     * Each item value is scanned for tokens that start at '$' and end before the next ',' or at
     * the end of the string. A token's name, without the '$', is looked up in eventObj, and only
     * non-empty results are substituted. For example, "$nick,$gift" with {nick:"A", gift:"B"}
     * finds "$nick" and then "$gift", giving "A,B". Tokens with no value are left as written. The
     * bean's items are changed in place.
     */
    public void parseDanMuReplace(JSONObject eventObj) {
        if (eventObj == null) return;
        if (getSvgaBean() == null) return;
        if (getSvgaBean().getReplacesItems() == null)
            return;
        ArrayList<SvgaBean.ReplacesItem> items = getSvgaBean().getReplacesItems();
        Map<String, String> map = new HashMap<>();
        int start = 0, end = 0, position;
        for (SvgaBean.ReplacesItem item : items) {
            String value = item.getValue();
            if (TextUtils.isEmpty(value))
                continue;
            // The map is reset per item so substitutions found for one item never leak into the
            // next.
            map.clear();
            start = 0;
            end = 0;

            while (start < value.length()) {
                position = value.indexOf('$', start);
                if (position < 0)
                    break;
                end = value.indexOf(',', position + 1);
                if (end < 0)
                    end = value.length();
                String replaceObj = eventObj.optString(value.substring(position + 1, end));
                if (!TextUtils.isEmpty(replaceObj))
                    map.put(value.substring(position, end), replaceObj);
                // The next search starts at the comma just found, which skips past the token.
                start = end;
            }

            Iterator keySet = map.keySet().iterator();
            while (keySet.hasNext()) {
                String token = (String) keySet.next();
                // String.replace swaps every occurrence of the token in the value, not just the
                // first.
                value = value.replace(token, map.get(token));
            }
            item.setValue(value);
        }
    }
}

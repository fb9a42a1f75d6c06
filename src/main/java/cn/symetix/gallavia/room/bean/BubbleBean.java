/*
 * Describes one bubble resource, which is either a PNG image or an SVGA animation, chosen by its
 * file type. parseData reads the type first, then fills only the matching field from its
 * sub-object; the other field keeps its previous value, null on a new instance. The nested
 * ImageInfo holds the image's size and path and is filled by Gson by field name.
 */
package cn.symetix.gallavia.room.bean;

import cn.symetix.gallavia.room.message.SvgaMessage;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class BubbleBean implements Serializable {
    protected String filetype;
    private ImageInfo png;
    private SvgaMessage svga;

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public ImageInfo getPng() {
        return png;
    }

    public void setPng(ImageInfo png) {
        this.png = png;
    }

    public SvgaMessage getSvga() {
        return svga;
    }

    public void setSvga(SvgaMessage svga) {
        this.svga = svga;
    }

    public void parseData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONObject pngJObj = jsonObject.optJSONObject("png");
        JSONObject svgaJObj = jsonObject.optJSONObject("svga");
        // An absent filetype gives an empty string. That matches no key, so neither png nor svga
        // is set.
        filetype = jsonObject.optString("filetype");
        ResType type = ResType.getResType(filetype);
        switch (type) {
            case IMAGE:
                if (pngJObj != null) {
                    // Gson maps the JSON keys size and path onto ImageInfo's fields by name; any
                    // other keys are ignored.
                    png = new Gson().fromJson(pngJObj.toString(), ImageInfo.class);
                }
                break;
            case SVGA:
                if (svgaJObj != null) {
                    svga = new SvgaMessage();
                    svga.parseOut(svgaJObj);
                }
                break;
            // The NULL type lands here, so neither resource is parsed.
            default:
        }
    }

    public enum ResType {
        IMAGE("png"),
        SVGA("svga"),
        NULL("null");

        public String key;

        ResType(String s) {
            this.key = s;
        }

        /**
         * A null key is not checked first here, unlike FlyBeanType. equals returns false against
         * every entry in that case, so the result is still NULL.
         */
        public static ResType getResType(String key) {
            for (ResType type : values()) {
                if (type.key.equals(key)) {
                    return type;
                }
            }
            return NULL;
        }
    }

    public static class ImageInfo implements Serializable {
        private String size;
        private String path;

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}

/*
 * Base class for the fly beans. It gives its subclasses an id, a file type string and a top margin
 * in pixels, and maps file type strings to the FlyBeanType enum.
 */
package cn.symetix.gallavia.room.bean;

import android.text.TextUtils;

import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;

public class BaseFlyBean {
    /**
     * Read-only here; subclasses set it while parsing, as FlyBean4.parseOut does.
     */
    protected String id;
    protected String filetype;
    //顶部边距，默认32dp
    public int top = DisplayUtils.dip2px(KShareApplication.getInstance(),32);

    public String getId() {
        return id;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public enum FlyBeanType{
        PNG("png"),
        SVGA("svga"),
        NULL("null");
        private String key;

        FlyBeanType(String key) {
            this.key = key;
        }

         public String getKey() {
            return key;
        }

        /**
         * Matching is exact and case-sensitive. A null, empty or unknown key yields NULL rather
         * than null, so callers can switch on the result without a null check.
         */
        public static FlyBeanType getTypeBykey(String key) {
            if (!TextUtils.isEmpty(key)) {
                for (FlyBeanType t : values()) {
                    if (t.getKey().equals(key)) {
                        return t;
                    }
                }
            }
            return NULL;
        }
    }
}

/*
 * Serializable image data: a URL, an optional SVGA message and a size kept as "widthxheight" text.
 * getSize parses that text into two ints on each call.
 */
package cn.symetix.gallavia.bean;

import android.text.TextUtils;

import cn.symetix.gallavia.room.message.SvgaMessage;

import java.io.Serializable;

public class ImageBean implements Serializable {
    protected String size;
    protected String url;

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setSize(String size) {
      this.size = size;
    }
    /**
     * 解析"宽x高"格式的尺寸，失败时返回null
     */
    public int[] getSize() {
        // For example "120x80" gives [120, 80]. "120", "120X80" or non-numbers throw inside the
        // try and give null, as does empty text. The array is created only after both numbers
        // parse, so a partial result never escapes.
        if(TextUtils.isEmpty(size)) return null;
        int[] array=null;
        try {
            String[] split=size.split ("x");
            int x= Integer.valueOf (split[0]);
            int y=Integer.valueOf (split[1]);
            array=new int[2];
            array[0]=x;
            array[1]=y;
        } catch (Exception e) {
        }
        return array;
    }

    protected SvgaMessage svga;

    public SvgaMessage getSvga() {
        return svga;
    }

    public void setSvga(SvgaMessage svga) {
        this.svga = svga;
    }
}

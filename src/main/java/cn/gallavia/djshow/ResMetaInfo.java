/*
 * Holds one media resource as a type code and a path on top of the inherited upload bean, adding
 * an optional video path and a selection flag.
 */
package cn.gallavia.djshow;

import cn.symetix.gallavia.bean.UpLoadResBean;

public class ResMetaInfo extends UpLoadResBean {

    public static final int TYPE_NET_PIC = 4 ;
    public static final int TYPE_NET_GIF = 5 ;

    private String videoPath;

    /**
     * The field is transient, so Java serialization skips the selection flag.
     */
    public transient boolean isSelect= false;

    /**
     * Takes type before path, the reverse of the order passed to the superclass constructor.
     */
    public ResMetaInfo(int type, String path) {
        super(path, type);
    }

    public void setPath(String path)
    {
        this.path=path;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public ResMetaInfo setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }



    /**
     * Equality and hashCode use only type and path. videoPath and isSelect are ignored, so two
     * items that differ only in selection compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResMetaInfo that = (ResMetaInfo) o;

        if (type != that.type) return false;
        return path != null ? path.equals(that.path) : that.path == null;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }
}

/*
 * Carries an int type among Video_Filter (0), ChangeFace_Filter (1) and Hide_Filters (2), tested
 * through three is-methods.
 */
package cn.symetix.gallavia.room.event;

/**
 * 视频特效
 */
public class VideoEffectEvent {

    public static final int Video_Filter = 0;
    public static final int ChangeFace_Filter = 1;
    public static final int Hide_Filters = 2;

    private int type = Video_Filter;

    /**
     * A value outside 0 to 2 makes all three checks return false.
     */
    public VideoEffectEvent(int type) {

        this.type = type;
    }

    public boolean isVideoFilter() {
        return this.type == Video_Filter;
    }

    public boolean isChangeFace() {
        return this.type == ChangeFace_Filter;
    }

    public boolean isHide() {
        return this.type == Hide_Filters;
    }

}

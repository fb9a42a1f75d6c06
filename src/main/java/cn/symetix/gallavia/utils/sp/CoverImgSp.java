package cn.symetix.gallavia.utils.sp;

/** When the user last changed work covers: appended to cover URLs so that a new cover loads again. */
public class CoverImgSp extends ISp.BaseSp<Object> {
    private static final String KEY_TIME = "cover_update_time";

    public void updateTime() {
        putByType(KEY_TIME, System.currentTimeMillis(), long.class);
    }

    public void updateTime(String fcid) {
        putByType(KEY_TIME + "_" + fcid, System.currentTimeMillis(), long.class);
    }

    /** The time of the work's own cover change, else of the last change of any cover ("0" if none). */
    public String getTime(String fcid) {
        long t = getByType(KEY_TIME + "_" + fcid, 0L, long.class);
        if (t == 0) t = getByType(KEY_TIME, 0L, long.class);
        return String.valueOf(t);
    }

    @Override
    public String file() {
        return "cover_img";
    }
}

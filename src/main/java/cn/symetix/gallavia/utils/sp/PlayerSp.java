package cn.symetix.gallavia.utils.sp;

/** Which works (tid) a user (uid) has liked on this device. */
public class PlayerSp extends ISp.BaseSp<Object> {

    public boolean isLike(String uid, String tid) {
        return getByType("like_" + uid + "_" + tid, false, boolean.class);
    }

    public void setLike(String uid, String tid) {
        putByType("like_" + uid + "_" + tid, true, boolean.class);
    }

    @Override
    public String file() {
        return "player";
    }
}

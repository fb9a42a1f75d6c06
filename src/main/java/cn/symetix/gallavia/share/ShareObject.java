package cn.symetix.gallavia.share;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.ThirdConfig.ThirdInfoType;
import com.garretra.kshare.requestobjs.ThirdConfig.ThirdType;

import java.io.Serializable;

/**
 * What one share carries (a room, a web page, an accompaniment as ShareBanZhou …): the share panel,
 * the private-message share and the SNS services read its fields; it travels in intents as a
 * Serializable extra.
 */
public class ShareObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public Room room;
    /** The room id for room shares; the accompaniment id (bzid) or song list id for the others. */
    public String id;
    public ThirdType mType = ThirdType.None;
    public ThirdInfoType mInfoType = ThirdInfoType.None;
    public String shareTitle;
    public String shareContent;
    public String shareUrl;
    public String shareNikeName;
    public String picUrl;
    /** A local picture (a rank screenshot) shared instead of picUrl. */
    public String picPath;
    /** The rank put in for "<rank>" of the platform's message template. */
    public String rank;

    public ShareObject() {
    }

    public ShareObject(Room room, ThirdInfoType infoType, String content) {
        this(room, infoType, content, null, null);
    }

    /**
     * An empty content takes the message template of the platform and kind (ThirdConfig), with the
     * room's name and number and the rank put in.
     */
    public ShareObject(Room room, ThirdInfoType infoType, String content, ThirdType type, String rank) {
        this.room = room;
        this.mInfoType = infoType == null ? ThirdInfoType.None : infoType;
        this.mType = type == null ? ThirdType.None : type;
        this.rank = rank;
        if (room != null) {
            this.id = room.rid;
            this.shareTitle = room.name;
            this.picUrl = TextUtils.isEmpty(room.pic_mid) ? room.pic_small : room.pic_mid;
        }
        if (TextUtils.isEmpty(content)) {
            ThirdConfig.ThirdInfo info = ThirdConfig.getThirdInfo(this.mType, this.mInfoType);
            if (info != null) {
                content = info.formatMsg(room, rank);
                if (TextUtils.isEmpty(picUrl)) {
                    picUrl = info.imgurl;
                }
            }
        }
        this.shareContent = content;
    }
}

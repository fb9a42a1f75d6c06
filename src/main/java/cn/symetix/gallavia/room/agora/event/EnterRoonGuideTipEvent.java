/*
 * Plain event holding a guide-tip kind code and a GuangChang.Item, both set by the constructor and
 * exposed as public mutable fields.
 */
package cn.symetix.gallavia.room.agora.event;

import com.garretra.kshare.requestobjs.GuangChang;

public class EnterRoonGuideTipEvent {
    /**
     * Codes 0 to 3 for type; the constructor accepts any int without checking it.
     */
    public static final int GUIDE_QI_PAO = 0;
    public static final int GUIDE_SENDGIFT = 1;
    public static final int GUIDE_SHARE_ROOM = 2;
    public static final int GUIDE_KONE_MORE = 3;
    public int type;
    public GuangChang.Item item;
    
    public EnterRoonGuideTipEvent(int type, GuangChang.Item item) {
        this.type = type;
        this.item = item;
    }
}

/*
 * Wraps a JXItemBean of the given type in a topic-weibo subclass; the room type also gets an empty
 * JX2TypeRoom, and callers set pos.
 */
package cn.symetix.gallavia.player.list;

import cn.gallavia.blackbeauty.main.jingxuan2.JX2TypeRoom;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2TypeTopicWeibo;
import cn.gallavia.blackbeauty.main.jingxuan2.JXItemBean;

public class ADWeibo extends JX2TypeTopicWeibo {
    public ADWeibo(JXItemBean.JXType type){
        item = new JXItemBean(type);
        if(type == JXItemBean.JXType.room) {
            item.room = new JX2TypeRoom();
        }
    }

    public final JXItemBean item;

    public int pos;
}

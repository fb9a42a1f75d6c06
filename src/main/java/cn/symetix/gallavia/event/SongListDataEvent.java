/*
 * Carries a list of WeiBo items plus a preload flag. The constructor copies the items into a new
 * ArrayList, so later changes to the caller's list do not reach this event, while setList stores
 * the given reference directly.
 */
package cn.symetix.gallavia.event;

import com.garretra.kshare.requestobjs.WeiBo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 歌曲播放列表数据监听事件
 */

public class SongListDataEvent {
    private List<WeiBo> list;

    /** 预加载歌曲列表数据 */
    private boolean isPreLoad;

    public SongListDataEvent(boolean isPreLoad, List<WeiBo> list) {
        // A null list makes addAll throw a NullPointerException.
        this.list = new ArrayList<>();
        this.list.addAll(list);

        this.isPreLoad = isPreLoad;
    }

    public List<WeiBo> getList() {
        return list;
    }

    public void setList(List<WeiBo> list) {
        this.list = list;
    }

    public boolean isPreLoad() {
        return isPreLoad;
    }

    public void setPreLoad(boolean preLoad) {
        isPreLoad = preLoad;
    }
}

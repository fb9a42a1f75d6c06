package cn.symetix.gallavia.mv.event;

import cn.symetix.gallavia.mv.bean.MV;

/** The theme tab at position is shown: carry the selection of the other tabs over to theme. */
public class ThemeRefreshEvent {
    public final int position;
    public final MV.Content.Result.Theme theme;

    public ThemeRefreshEvent(int position, MV.Content.Result.Theme theme) {
        this.position = position;
        this.theme = theme;
    }
}

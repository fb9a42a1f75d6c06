package cn.symetix.gallavia.mv.event;

import cn.symetix.gallavia.mv.bean.MV;

/** A theme zip was picked in a theme list. */
public class ThemeSelectEvent {
    public final MV.Content.Result.Theme.Zip zip;

    public ThemeSelectEvent(MV.Content.Result.Theme.Zip zip) {
        this.zip = zip;
    }
}

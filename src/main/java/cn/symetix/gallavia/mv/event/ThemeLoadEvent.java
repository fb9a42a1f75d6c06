package cn.symetix.gallavia.mv.event;

import cn.symetix.gallavia.mv.bean.MV;

/** A theme zip is ready (downloaded and unpacked): load it into the preview. */
public class ThemeLoadEvent {
    public final MV.Content.Result.Theme.Zip zip;

    public ThemeLoadEvent(MV.Content.Result.Theme.Zip zip) {
        this.zip = zip;
    }
}

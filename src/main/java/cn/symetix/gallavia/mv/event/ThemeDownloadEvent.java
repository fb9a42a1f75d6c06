package cn.symetix.gallavia.mv.event;

import java.io.File;

import cn.symetix.gallavia.mv.bean.MV;

/** A theme zip was downloaded to the given file. */
public class ThemeDownloadEvent {
    public final File file;
    public final MV.Content.Result.Theme.Zip zip;

    public ThemeDownloadEvent(File file, MV.Content.Result.Theme.Zip zip) {
        this.file = file;
        this.zip = zip;
    }
}

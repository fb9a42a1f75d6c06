/*
 * Carries the outcome of an import: either a failure message or the imported file's details. ok
 * fills the file fields, reads the file's size from disk and builds a frame image path from the
 * md5. fail sets only errmsg, so callers can tell the two cases apart by which fields are set.
 */
package cn.gallavia.djshow;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;

public class ImportResult implements Serializable {
    public String errmsg;
    public long size;
    public String path;
    public String vframePath;
    public String fileType;

    public String title;
    public String md5;
    public String quality;
    public int duration;
    public static ImportResult ok(String path, String title, String fileType, String md5, String quality, int duration){
        ImportResult r = new ImportResult();
        r.path = path;
        r.title = title;
        r.fileType = fileType;
        r.md5 = md5;
        r.quality = quality;
        // File.length returns 0 when the file does not exist, so a bad path gives size 0 rather
        // than an error.
        r.size = new File(path).length();
        // For example, md5 "abc" gives "<external storage>/video_abc.jpg"; only the path string is
        // built here, and no file is written.
        r.vframePath = Environment.getExternalStorageDirectory().getPath() + "/video_" + md5 + ".jpg";
        r.duration = duration;
        return r;
    }

    public static ImportResult fail(String errmsg){
        ImportResult r = new ImportResult();
        r.errmsg = errmsg;
        return r;
    }
}

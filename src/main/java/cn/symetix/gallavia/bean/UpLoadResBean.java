/*
 * Describes one local picture, GIF or video queued for upload, with the parameters the upload
 * needs and its progress. The constructor stores a path and a type constant, then runs
 * generateParamInfo at once, which reads the file to fill md5, last-modified time, size and
 * format. The upload flow later moves upLoadStatus through the STATUS constants and records taskid
 * and rid through setters. While transcoding, getTranscodeProcess both reports and advances a
 * simulated counter, so each call changes state.
 */
package cn.symetix.gallavia.bean;

import cn.symetix.gallavia.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpLoadResBean {
    public static final int TYPE_LOCAL_PIC = 1;
    public static final int TYPE_LOCAL_GIF = 2;
    public static final int TYPE_LOCAL_VIDEO = 3;
    /**
     * TYPE_EMPTY matches no case in generateParamInfo, so a bean of this type keeps md5 and time
     * null and size 0.
     */
    public static final int TYPE_EMPTY = -1;

    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_TRANSCODE = 3;
    public static final int STATUS_SUCCESS = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_AUDIT_FAILED = 6;
    public static final int STATUS_AUDIT_CANCLE = 7;

    public boolean isTip = true;

    protected String uid;// 用户uid

    protected long size;// 文件大小

    protected String time;// 文件最后修改时间

    protected String format = "mov";// 视频文件为mov;

    protected String md5;// 源文件md5

    protected int type;// 资源类型 1:本地图片 2:本地gif 3:本地视频

    protected String path;// 资源路径

    protected int rid;// 资源rid

    // 上传状态
    protected int upLoadStatus = STATUS_DEFAULT;
    protected String taskid;// task id


    protected Integer estimatedTime = 0;// 预计转码时间
    protected Integer hasTranscodeTime = 0;// 已转码时间
    protected Long uploadedTime;// 已上传时间

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }


    public UpLoadResBean(String path, int type) {
        this.type = type;
        this.path = path;
        generateParamInfo();
    }

    public int getUpLoadStatus() {
        return upLoadStatus;
    }

    public void setUpLoadStatus(int upLoadStatus) {
        this.upLoadStatus = upLoadStatus;
    }

    public Integer getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(Integer estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public Long getUploadedTime() {
        return uploadedTime;
    }

    public void setUploadedTime(Long uploadedTime) {
        this.uploadedTime = uploadedTime;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getResPath() {
        return path;
    }

    /**
     * The key is the md5 field, so two beans built from files with identical bytes share a key
     * even when their paths differ.
     */
    public String getUniqueKey(){
        return md5;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    /**
     * 生成上传时所需的所有param 包括 time md5等参数
     */
    public void generateParamInfo() {
        // Types other than the three local ones fall through the switch and leave every field
        // unchanged.
        switch (type) {
            case TYPE_LOCAL_PIC:
            case TYPE_LOCAL_GIF:
                File file = new File(path);
                md5 = FileUtils.getFileMD5(path);
                // This local shadows the field named format, which is why the field is written
                // through this.format below; the pattern gives a 14-digit year-to-second stamp in
                // the device's default time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                time = format.format(new Date(file.lastModified()));
                // File.length and File.lastModified return 0 for a missing file rather than
                // throwing.
                size = file.length();
                this.format = (type == TYPE_LOCAL_PIC) ? "jpg" : "gif";
                break;
            case TYPE_LOCAL_VIDEO:
                File videoFile = new File(path);
                md5 = FileUtils.getFileMD5(path);
                SimpleDateFormat videoFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                time = videoFormat.format(new Date(videoFile.lastModified()));
                size = videoFile.length();
                this.format = "mov";
                break;
        }
    }

    public int getTranscodeProcess() {
        // The ratio uses the count from before this call's advance. With estimatedTime 10 and
        // hasTranscodeTime 4 it is 0.4, so the call returns 3 and leaves 6 behind; at 10 it
        // returns 8. With an odd estimate such as 9 the counter stops at 8, giving 7, and with
        // both at their default 0 the ratio is NaN, which casts to 0.
        float process = hasTranscodeTime * 1.0f / estimatedTime;
        // 每次调用推进2s，不超过预计转码时间
        if (hasTranscodeTime + 2 <= estimatedTime){
            hasTranscodeTime += 2;
        }
        // 结果在0~8之间
        return (int) (process * 8);
    }
}

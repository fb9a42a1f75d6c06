/*
 * Callbacks reporting a file download's start, its progress, success with the saved file, or
 * failure with a message.
 */
package cn.gallavia.djshow;

import java.io.File;

public interface OnFileDownloadProgressListener {

    //下载成功
    void onDownloadSuccess(File file);

    //下载失败
    void onDownloadFail(String msg);

    //下载开始
    void onDownloadStart();

    //下载进度
    void onDownloadUpdate(int progress);
}

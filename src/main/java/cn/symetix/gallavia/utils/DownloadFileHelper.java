package cn.symetix.gallavia.utils;

public class DownloadFileHelper {
    private static DownloadFileHelper instance;

    public static synchronized DownloadFileHelper getInstance() {
        if (instance == null) instance = new DownloadFileHelper();
        return instance;
    }
}

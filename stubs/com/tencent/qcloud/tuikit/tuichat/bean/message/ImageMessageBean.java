// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A picture message; the in-process store keeps the sender's local file as the picture. */
public class ImageMessageBean extends TUIMessageBean {
    private String dataPath;
    private int imgWidth;
    private int imgHeight;
    private final List<ImageBean> imageBeanList = new ArrayList<>();

    @Override
    public String onGetDisplayString() {
        return "[Image]";
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        setExtra(onGetDisplayString());
        V2TIMImageElem elem = v2TIMMessage.getImageElem();
        imageBeanList.clear();
        if (elem == null) return;
        if (isSelf() && elem.getPath() != null && new File(elem.getPath()).exists()) {
            dataPath = elem.getPath();
        }
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The width and height come from decoding the file's bounds, so a file that cannot be
        // decoded leaves both at 0. The TUIKit class reads them from the image element instead.
        android.graphics.BitmapFactory.decodeFile(elem.getPath(), o);
        imgWidth = Math.max(o.outWidth, 0);
        imgHeight = Math.max(o.outHeight, 0);
        // one entry for each size the callers ask for (0 original, 1 thumbnail, 2 large): all the same file
        for (int type = 0; type < 3; type++) {
            // Each uuid here is the message id plus the size type, so the thumbnail of message
            // "m1" gets "m1_1".
            imageBeanList.add(new ImageBean(type, elem.getPath(), getId() + "_" + type));
        }
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public List<ImageBean> getImageBeanList() {
        return imageBeanList;
    }

    /** One size of the picture. */
    public static class ImageBean implements Serializable {
        private final int type;
        private final String url;
        private final String uuid;

        ImageBean(int type, String url, String uuid) {
            this.type = type;
            this.url = url;
            this.uuid = uuid;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getUUID() {
            return uuid;
        }

        /** Copies the picture to path. */
        public void downloadImage(String path, ImageDownloadCallback callback) {
            // This copies the local file instead of downloading it from the IM server as TUIKit
            // does. It calls back on the caller's thread before returning, with a single progress
            // call of the full size.
            if (url == null || !new File(url).exists()) {
                callback.onError(6004, "image file is missing");
                return;
            }
            try {
                long size = copy(new File(url), new File(path));
                callback.onProgress(size, size);
                callback.onSuccess();
            } catch (IOException e) {
                callback.onError(6022, e.toString());
            }
        }

        public interface ImageDownloadCallback {
            void onProgress(long currentSize, long totalSize);

            void onError(int code, String desc);

            void onSuccess();
        }
    }

    static long copy(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null) parent.mkdirs();
        long n = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int r;
            while ((r = in.read(buf)) > 0) {
                out.write(buf, 0, r);
                n += r;
            }
        }
        return n;
    }
}

// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSoundElem;

import java.io.File;
import java.io.IOException;

/** A voice message; the in-process store keeps the sender's local recording. */
public class SoundMessageBean extends TUIMessageBean {
    private String dataPath;
    private String audioPath;
    private String uuid;
    private int duration;

    @Override
    public String onGetDisplayString() {
        return "[Voice]";
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        setExtra(onGetDisplayString());
        V2TIMSoundElem elem = v2TIMMessage.getSoundElem();
        if (elem == null) return;
        audioPath = elem.getPath();
        uuid = elem.getUUID();
        duration = elem.getDuration();
        if (isSelf() && audioPath != null && new File(audioPath).exists()) {
            dataPath = audioPath;
        }
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    /** Where the recording is kept. */
    public String getAudioUrl() {
        return audioPath;
    }

    public String getUUID() {
        return uuid;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    /** Copies the recording to path. */
    public void downloadSound(String path, SoundDownloadCallback callback) {
        // This copies the local recording with ImageMessageBean.copy instead of downloading it
        // from the IM server as TUIKit does. Every callback runs before this method returns.
        if (audioPath == null || !new File(audioPath).exists()) {
            callback.onError(6004, "sound file is missing");
            return;
        }
        try {
            long size = ImageMessageBean.copy(new File(audioPath), new File(path));
            callback.onProgress(size, size);
            callback.onSuccess();
        } catch (IOException e) {
            callback.onError(6022, e.toString());
        }
    }

    public interface SoundDownloadCallback {
        void onProgress(long currentSize, long totalSize);

        void onError(int code, String desc);

        void onSuccess();
    }
}

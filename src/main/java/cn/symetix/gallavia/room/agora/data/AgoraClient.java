package cn.symetix.gallavia.room.agora.data;

import com.garretra.kshare.KShareApplication;

import cn.gallavia.songstudio.MixDataThread;
import cn.symetix.gallavia.room.agora.base.WorkerThread;

/**
 * Takes SongStudio's mixed PCM (song and voice) from the MixDataThread and pushes it to the RTC
 * engine as its external audio source, until stop().
 */
public class AgoraClient implements MixDataThread.PutMixData {
    private volatile boolean mStopped;

    @Override
    public int putMixData(byte[] buffer, int size) {
        if (mStopped) {
            return 0;
        }
        WorkerThread worker = KShareApplication.getInstance().getWorkerThread();
        if (worker == null) {
            return 0;
        }
        byte[] frame = buffer;
        if (size != buffer.length) {
            frame = new byte[size];
            System.arraycopy(buffer, 0, frame, 0, size);
        }
        worker.pushExternalAudioFrame(frame, System.currentTimeMillis());
        return size;
    }

    public void stop() {
        mStopped = true;
    }
}

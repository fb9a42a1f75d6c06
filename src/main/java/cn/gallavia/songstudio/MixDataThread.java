/*
 * Moves mixed audio from a GetMixData source to a PutMixData sink on a dedicated thread. Each pass
 * fills a fixed buffer, forwards it when the source returns a positive size, then sleeps for the
 * constructor's interval. The thread is created in the constructor but runs only after start(),
 * which can succeed once because a Thread cannot be restarted. stop() only sets the atomic flag,
 * so the loop ends at its next check.
 */
package cn.gallavia.songstudio;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.orhanobut.logger.Logger;
import com.garretra.kshare.utils.ULog;

import java.util.concurrent.atomic.AtomicBoolean;

public class MixDataThread implements Runnable {
    private static String TAG = "MixDataThread";

    public interface GetMixData {
        int getMixData(byte[] buffer, int size);
    }

    public interface PutMixData {
        int putMixData(byte[] buffer, int size);
    }

    GetMixData mGetMixData = null;
    PutMixData mPutMixData = null;

    public MixDataThread(GetMixData getMixData, PutMixData putMixData, int sleepTime) {
        mGetMixData = getMixData;
        mPutMixData = putMixData;
        mSleepTime = sleepTime;
        mThread = new Thread(this);
        mThread.setName("MixDataThread");
    }

    private AtomicBoolean isStopped = new AtomicBoolean();//new一个原子操作的boolean值
    int mSleepTime = 0;
    private Thread mThread = null;

    @Override
    public void run() {
        // Reads 1920 bytes at a time when the room uses TRTC, and 4096 otherwise.
        int buf_size = LiveRoomShareObject.getInstance().isTRTC() ? 960 * 2 : 4096;
        byte[] lock_buff = new byte[buf_size];
        // For 4096 bytes this gives 4096*1000/24000 = 170, shifted right by two to 42; for 1920
        // bytes it gives 80, then 20. This value goes to the log, while the pacing below uses
        // mSleepTime.
        int sleepTime = (buf_size * 1000 / (48000 >> 1)) >> 2;
        ULog.d(TAG, "start begin run: " + sleepTime);
        Logger.t(TAG).d("start begin run");
        while (!isStopped.get()) {
            if (mGetMixData != null) {

                if (isStopped.get()) {
                    Logger.t(TAG).d("Final stop : begin");
                }

                int size = mGetMixData.getMixData(lock_buff, lock_buff.length);
                if (size > 0 && mPutMixData != null) {
                    mPutMixData.putMixData(lock_buff, size);
                }

                if (isStopped.get()) {
                    Logger.t(TAG).d("Final stop : end");
                }
            } else {
                // Without a source, the loop idles 200 ms per pass on top of mSleepTime.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mSleepTime > 0) {
                try {
                    Thread.sleep(mSleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        ULog.d(TAG, "run exit");
    }

    public void start() {
        isStopped.getAndSet(false);
        ULog.d(TAG, "call start");
        Logger.t(TAG).d("call start");
        mThread.start();
    }

    public void stop() {
        isStopped.getAndSet(true);
        ULog.d(TAG, "call stop");
        ULog.d(TAG, "stop end");
    }

    /**
     * isStopped starts false, so this also returns true before start() has been called.
     */
    public boolean isRunning() {
        return isStopped != null && !isStopped.get();
    }
}

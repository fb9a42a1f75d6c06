/*
 * Decodes a video file through native code on a worker thread and hands frames to consumers
 * through a queue that holds at most 10. The constructor opens the file natively and keeps its
 * frame size. startDecode launches run(), which reads frames into fresh buffers and queues them
 * until the end flag or stopDecode. readVideo takes frames without waiting.
 */
package cn.symetix.gallavia.rtmpclient;

import com.garretra.kshare.utils.ULog;

import java.util.concurrent.ArrayBlockingQueue;

public class FileInStream implements Runnable {

    public static final String TAG = "FileInStream";
    
    /**
     * put blocks while 10 frames wait, so decoding is paced by readVideo; the interrupt from
     * stopDecode breaks that wait, and the frame being queued is dropped.
     */
    ArrayBlockingQueue<VideoFrame> mVideoBuffer = new ArrayBlockingQueue<VideoFrame>(10);
    volatile boolean mRunning = false;
    private Thread mThread = null;
    
    private String mFile = null;
    
    private  VideoFrameSize mVideoSize = null;

    
    public FileInStream(String file) {
        mFile = file;
        // A null size makes run() return after 100 ms, without reading or calling close().
        mVideoSize = this.initfile(file);
    }
    
    public VideoFrame readVideo() {
        // Returns null when no frame is queued.
        return mVideoBuffer.poll();
    }

    public void startDecode() {
        mRunning = true;
        mThread = new Thread(this);
        mThread.start();
    }
    
    /**
     * Must follow startDecode. The interrupt wakes a thread blocked in put or sleep, and join
     * waits until it has ended.
     */
    public void stopDecode() {
        mRunning = false;
        mThread.interrupt();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mThread = null;
    }
    
    @Override
    public void run() { 
        VideoFrameSize vfs = null;
        
        ULog.d(TAG, "begin readFrame");
        while(mRunning)
        {
            if (mVideoSize == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            }
            
            // width * height * 3 / 2 bytes per frame; for example, 640x480 gives 460800 bytes.
            byte[] buffer = new byte[mVideoSize.height * mVideoSize.width * 3 / 2];
            vfs = readFrame(buffer);
            if (vfs == null) {
                // A null read is retried with a new buffer.
                continue;
            }
            ULog.d(TAG, "read frame: " + vfs.width + "x" + vfs.height + "; time: " + vfs.mCurrent);
            VideoFrame data = new VideoFrame(vfs, buffer);
            try {
                mVideoBuffer.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The frame flagged as last is queued before the loop ends, and then the native reader
            // is closed.
            if (vfs.isEnd == 1) {
                ULog.d(TAG, "decode end");
                break;
            }
        }
        mRunning = false;
        this.close();
    }
    
    private native VideoFrameSize initfile(String filename);
    private native VideoFrameSize readFrame(byte[] frame);
    private native void close();
    
    static {
        // Loaded in this order, so openh264 and ffmpeg are in memory before rtmp_jni loads.
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");   
        System.loadLibrary("rtmp_jni"); 
    }

}

/*
 * Keeps an audio graph pulling data without any output device. Once startNode runs, a private
 * thread renders 512-frame blocks into fresh buffers that are then dropped. That thread loops
 * until stopNode sets the volatile stop flag, or until a render comes back short. startNode and
 * stopNode use isRunning so that repeated calls do nothing.
 */
package com.garretra.songstudio;

import com.garretra.kshare.utils.ULog;

public class AudioNodeSilence extends AudioNode implements Runnable
{
    AudioNode mInputNode;
    Thread mThread;
    volatile boolean shouldStop;
    AudioNode.RenderCallback callback;

    public AudioNodeSilence()
    {
        super();
        setType(AudioNodeType.AudioNodeType_Silence);
    }

    @Override
    public int render(byte[] data, int size)
    {
        int render_size = 0;
        if (mInputNode != null)
            render_size = mInputNode.render(data, size);

        // The callback gets the full requested size rather than the node's result, and its return
        // replaces render_size. With neither source set, the result is 0.
        if (callback != null)
            render_size = callback.renderCallback(0, data, size);

        return super.render(data, render_size);
    }

    boolean isRunning = false;

    // start running
    @Override
    public void startNode()
    {
        if (isRunning)
            return;

        shouldStop = false;
        mThread = new Thread(this);
        mThread.start();

        isRunning = true;
    }

    @Override
    public void stopNode()
    {
        if (!isRunning)
            return;
        // The volatile flag is read by run, and join waits for the thread to leave its loop. If
        // the wait is interrupted, the interrupt status is restored and isRunning stays true.
        shouldStop = true;
        try
        {
            mThread.join();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return;
        }
        shouldStop = false;

        isRunning = false;
    }

    @Override
    public void setRenderCallback(int index, RenderCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void setInputNode(int index, AudioNode node)
    {
        mInputNode = node;
    }

    static final private int BUFFER_SIZE = 512;
    static final private String TAG = "AudioNodeSilence";

    @Override
    public void run()
    {
        ULog.d(TAG, "Thread running");
        while (!shouldStop)
        {
            byte[] buffer = new byte[BUFFER_SIZE * sampleSize];

            int size = render(buffer, BUFFER_SIZE);

            // A short block, including 0 when no source is set, ends the thread by itself.
            // isRunning stays true until stopNode is called.
            if (size < BUFFER_SIZE)
                break;

        }
        ULog.d(TAG, "Thread exit");
    }

}

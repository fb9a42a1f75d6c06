/*
 * Plays rendered PCM through an Android AudioTrack in stream mode. prepare builds the track and
 * starts a writer thread, which sleeps in 10 ms steps until the track is playing. startNode then
 * retries initialisation until the track is ready and starts playback. The thread renders
 * 1024-frame blocks from the input node and/or callback and writes them to the track. It exits
 * after more than 50 consecutive short blocks or on a stop request, storing the final head
 * position in mEndPosition. Stopping joins the thread and releases the track. A signature counter
 * lets syncStop ignore requests made before the latest start. Playback times are the head position
 * in frames converted to milliseconds.
 */
package com.garretra.songstudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.garretra.kshare.utils.ULog;

public class AudioNodeSpeaker extends AudioNode implements Runnable, AudioTrack.OnPlaybackPositionUpdateListener
{
    int mStatus = 0;
    AudioNode mInputNode;
    Thread mThread;
    volatile boolean shouldStop;
    AudioNode.RenderCallback callback;

    public AudioTrack mPlayer;

    private static final String TAG = "AudioNodeSpeaker";

    private int signature = 0;

    public AudioNodeSpeaker()
    {
        super();
        setType(AudioNodeType.AudioNodeType_Speaker);
    }

    public int getStatus()
    {
        return mStatus;
    }

    @Override
    public int render(byte[] data, int size)
    {
        int render_size = 0;
        if (mInputNode != null)
            render_size = mInputNode.render(data, size);

        // A short result from the input node is returned at once, so the callback is only called
        // after a full block.
        if (render_size < size)
            return render_size;

        if (callback != null)
            return callback.renderCallback(0, data, size);

        return render_size;
    }

    /**
     * This must run before startNode, which reads mPlayer without a null check. Because isRunning
     * is only set by startNode, a second prepare before start builds a new track and another
     * thread.
     */
    public void prepare()
    {
        if (isRunning)
            return;

        initAudioPlayer();
        mThread = new Thread(this);
        mThread.setPriority(10);
        mThread.start();
    }

    private void initAudioPlayer()
    {
        if (mPlayer != null){
            mPlayer.setPlaybackPositionUpdateListener(null);
			mPlayer.release();
			mPlayer = null;
		}

		// Channel count 1 maps to mono and any other count to stereo. Format 0 maps to 8-bit and
		// any other value to 16-bit.
		int audio_config = (m_streamDescription.mChannels == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO; 
		int audio_format = (m_streamDescription.mAudioFormat == 0) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT; 

		shouldStop = false;
		
		minBufferSize = AudioTrack.getMinBufferSize(m_streamDescription.mSampleRate,audio_config, audio_format);

		// The track buffer is five times the platform minimum; for example, a minimum of 4000
		// bytes gives a 20000-byte buffer.
		minSize = minBufferSize * 5;
		mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, m_streamDescription.mSampleRate, audio_config, audio_format, minSize,AudioTrack.MODE_STREAM);
		// The marker at frame 1 makes onMarkerReached fire once, when playback first passes that
		// frame. The 512-frame periodic callback is left empty.
		mPlayer.setNotificationMarkerPosition(1);
		mPlayer.setPositionNotificationPeriod(512);
		
		mPlayer.setPlaybackPositionUpdateListener(this);
	}

    boolean isRunning = false;

    // start running
    @Override
    public void startNode()
    {
        if (isRunning)
            return;

		lastTotalPlayTime = 0;
		// Every start advances signature, so a stop message queued by syncStop for an earlier
		// start no longer matches in mHandler.
		signature ++;
		// The track is rebuilt every 50 ms until it reports STATE_INITIALIZED, and this call
		// blocks until it does.
		while(mPlayer.getState() != AudioTrack.STATE_INITIALIZED){
	    	initAudioPlayer();

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
		mPlayer.play();

        isRunning = true;
        mEndPosition = 0;
    }

    public void setOnMarkerListen(onMarkerListen l){
        this.markerListen = l;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {

        // mStatus is set on every marker event, but the listener is told the head position only
        // while the track is playing.
        mStatus = AudioTrack.PLAYSTATE_STOPPED;
        if (mPlayer == null || mPlayer.getState() != AudioTrack.STATE_INITIALIZED
                || mPlayer.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
        }else{
            if(this.markerListen != null){
                markerListen.onMarkerFirst(track.getPlaybackHeadPosition());
            }
        }
    }
    
    public void pause()
    {
        if (!isRunning)
            return;

        if (mPlayer != null){
			mPlayer.pause();
		}
    }
    
    public boolean isPaused(){
    	if (!isRunning){
    		return false;
		}
    	
    	if (mPlayer != null && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
			return true;
		}
    	
    	return false;
    }
    
    public boolean isPlaying(){
    	if (mPlayer == null || mPlayer.getState() == AudioTrack.STATE_UNINITIALIZED) {
			return false;
		}
    	
    	return (mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
    }
    
    public boolean isStopped(){
        if(mPlayer == null)
            return false;
        return (mPlayer.getPlayState() == AudioTrack.PLAYSTATE_STOPPED);
    }

    public void play(){
    	if(mPlayer!=null)
    		mPlayer.play();
    }

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Only a message carrying the current signature stops the node. The handler delivers
            // on its own thread, so stopNode is not run on the caller of syncStop.
            if(msg.what == signature){
            	stopNode();
            }
        }
    };

    @Override
    public void onPeriodicNotification(AudioTrack track) {
        /* do nothing */
    }

    public void syncStop(){
        mHandler.sendEmptyMessage(signature);
    }

    @Override
    public void stopNode()
    {
        // onFinished, from the base, runs only when this call actually stopped a running node.
        if(stopNoCallback()){
			onFinished();
		}
    }
    
    public boolean stopNoCallback(){
    	if (!isRunning){
            return false;
		}

    	// Flushing before the join drops queued audio so the writer thread's pending write can
    	// return.
    	mPlayer.flush();
    	ULog.d(TAG, "mPlayer.stop");
        shouldStop = true;
        try
        {
            mThread.join();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            // On interruption the track is kept and isRunning stays true, so a later stop can
            // retry.
            return false;
        }
        if (mPlayer != null)
        {
            if ((mPlayer.getState() == AudioTrack.STATE_INITIALIZED))
            {
                mPlayer.flush();
                mPlayer.stop();
            }

            mPlayer.setPlaybackPositionUpdateListener(null);
            mPlayer.release();
            mPlayer = null;
        }
        mStatus = 0;
        shouldStop = false;

        isRunning = false;
        
        return true;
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

    private int minSize;
    private int minBufferSize = 0;
    private onMarkerListen markerListen = null;
    public int writeSize = 0;
    public int totalWriteSize = 0;
    public int mLastWrite = 0;

    public long getLatency()
    {
        int audio_config = (m_streamDescription.mChannels == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO; 
        int audio_format = (m_streamDescription.mAudioFormat == 0) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT; 
        
        long size = AudioTrack.getMinBufferSize(m_streamDescription.mSampleRate, audio_config, audio_format);
        
        // Converts the minimum buffer bytes to milliseconds. Example: 8820 bytes at 44100 Hz with
        // a sample size of 4 gives 8820 × 1000 / 176400 = 50 ms.
        size = size * 1000 /(m_streamDescription.mSampleRate * m_streamDescription.getSampleSize());
        
        ULog.d(TAG, "latency: " +size+"ms");
        return size;
    }

    static final private int BUFFER_SIZE = 1024;

	private void writeDataToPlayer(byte[] inData, int offset, int count){
		// count - offset bytes are written from offset. run always passes offset 0, so count is
		// the byte length.
		mPlayer.write(inData, offset, count - offset);
		int position=mPlayer.getPlaybackHeadPosition();
        mLastWrite = totalWriteSize;
	}
	
    long mEndPosition = 0;

    @Override
    public void run()
    {
        ULog.d("AudioNodeSpeaker", "Thread running");

        // The thread raises its own priority to urgent audio in addition to the Java priority set
        // in prepare.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        byte[] buffer = new byte[BUFFER_SIZE * sampleSize];
        int count = 0;
        boolean first = true;
        while (!shouldStop){
			if (mPlayer == null || mPlayer.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				    e.printStackTrace();
				}
				continue;
			}
            // writeSize counts requested frames and totalWriteSize counts frames actually
            // rendered.
            writeSize += BUFFER_SIZE;
            int size = render(buffer, BUFFER_SIZE);
			totalWriteSize += size;
			int playbackHeadPosition = mPlayer.getPlaybackHeadPosition();
            writeDataToPlayer(buffer, 0, size * sampleSize);

			// Short data is still written before this check. The counter resets on any full block,
			// so the loop ends only after 51 short blocks in a row, roughly half a second of 10 ms
			// sleeps.
			if (size < BUFFER_SIZE){
                if(count>50) break;
				try 
		        {
		            Thread.sleep(10);
		        } catch (InterruptedException e)
		        {
		            e.printStackTrace();
		        }
                count++;
			}
            else
                count = 0;

			if(first){
				first = false;
            }
        }
        if (mPlayer != null && mPlayer.getState() == AudioTrack.STATE_INITIALIZED)
        {
            // The head position is saved before stop, because getCurrentPlaybackTime uses it once
            // the track reports stopped.
            mEndPosition = mPlayer.getPlaybackHeadPosition();
    		mPlayer.flush();
			mPlayer.stop();
		}
		
    }

    private long lastPlaybackHeadPosition = 0;
    private long lastTotalPlayTime = 0;
    private long lastSystemTime = 0;
    
    public long getCurrentPlaybackTime(){
    	long repositionTime;
    	if(mPlayer != null && mPlayer.getState() == AudioTrack.STATE_INITIALIZED){
            long playBackHeadPosition;
            if(mPlayer.getPlayState() == AudioTrack.PLAYSTATE_STOPPED){
                playBackHeadPosition = mEndPosition;
            }else{
                playBackHeadPosition = mPlayer.getPlaybackHeadPosition();
            }
            // Time is measured from the position saved by changeLastPlaybackHeadPosition, and a
            // negative difference counts as 0. Example: head 88200, last 44100, rate 44100 gives
            // 1000 ms.
            long differ = playBackHeadPosition - lastPlaybackHeadPosition;

            double currentPlaybackTime = (double) (differ>=0?differ:0)/m_streamDescription.getSampleRate();

            repositionTime = (long)(currentPlaybackTime*1000);
    	}else{
    		repositionTime = 0;
    	}

    	return repositionTime;
    }

    public void changeLastPlaybackHeadPosition(){
        if(mPlayer != null && mPlayer.getState() == AudioTrack.STATE_INITIALIZED)
            lastPlaybackHeadPosition = mPlayer.getPlaybackHeadPosition();
    }

    public void flush(){
        if(mPlayer != null && mPlayer.getState() == AudioTrack.STATE_INITIALIZED)
            mPlayer.flush();
    }

    public long getTotalPlaybackTime(){
    	if(mPlayer != null && mPlayer.getState() == AudioTrack.STATE_INITIALIZED){
            // Frames played since the track's start are divided by the sample rate and scaled to
            // milliseconds.
            double totalPlayBackTime = (double) mPlayer.getPlaybackHeadPosition()/m_streamDescription.getSampleRate();
            return (long) (totalPlayBackTime*1000);
    	}
    	return 0;
    }


    interface onMarkerListen{
        void onMarkerFirst(int position);
    }

}

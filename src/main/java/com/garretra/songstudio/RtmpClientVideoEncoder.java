/*
 * Buffers video frames from a producer and forwards them from one background thread to a
 * PubInterface channel through pushdata. The constructor picks the queue: a bounded
 * ArrayBlockingQueue that makes pushVideo block when full, or an unbounded LinkedBlockingQueue
 * that pushVideo caps by dropping frames. startNode launches the consumer loop, which polls,
 * pushes, and sleeps 30 ms when the queue is empty. stopNode sets shouldStop, joins the thread and
 * clears the queue. isPause halts both enqueueing and draining, while isPausePush keeps draining
 * but discards what it polls.
 */
package com.garretra.songstudio;

import android.util.Log;

import cn.symetix.gallavia.rtmpclient.PubInterface;

import com.garretra.kshare.utils.ULog;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RtmpClientVideoEncoder {

	/**
	 * One queued frame: the payload plus the timestamp and convert flag, passed unchanged to
	 * pushdata.
	 */
	private class DataHolder {
		public byte[] data;
		public long timestamp = 0;
		public boolean convert = false;

		public DataHolder(byte[] d, long post, boolean con) {
			data = d;
			timestamp = post;
			convert = con;
		}
	}

	Queue<DataHolder> mQueueBuffer = null;

	PubInterface mPubChannel;

	Thread mPushThread;

	/**
	 * Written by stopNode and read by the push loop; volatile so the loop sees the change without
	 * locking.
	 */
	volatile boolean shouldStop = false;
	volatile boolean isRunning = false;

	private long minDelayTime = 0;

	/**
	 * Capacity in blocking mode and drop threshold in non-blocking mode; isWillFull reports full
	 * above 15, which is MAX_BUFFER - 5.
	 */
	private static final int MAX_BUFFER = 20;

	/**
	 * The last frame handed to the channel, kept so getPauseHolder can return its data.
	 */
	DataHolder mPauseHolder = null;
	boolean mIsBlock = false;
	/**
	 * isPause stops both enqueueing and the consumer loop; isPausePush only stops the hand-off to
	 * the channel.
	 */
	private boolean isPause = false;
	private boolean isPausePush = false;

	public  RtmpClientVideoEncoder(boolean isBlock){
		this.mIsBlock = isBlock;
		if(mIsBlock){
			mQueueBuffer = new ArrayBlockingQueue<DataHolder>(MAX_BUFFER);
		}else{
			mQueueBuffer = new LinkedBlockingQueue<DataHolder>(); 
		}
	}

	public void setPubChannel(PubInterface pi) {
		mPubChannel = pi;
	}

	public void pushVideo(byte[] data, long timestamp, boolean convert) {

		// While paused, incoming frames are dropped rather than queued.
		if(isPause)
			return;

		if(mIsBlock){

			// In blocking mode, put waits for one of the 20 slots to free up, so a slow channel
			// throttles the producer; mPubChannel is not checked on this path.
			try {
				ULog.d("luoleipushvideodata", "pushVideo blocked");
				((ArrayBlockingQueue<DataHolder>)mQueueBuffer).put(new DataHolder(data, timestamp,convert));
			} catch (InterruptedException e) {
				Log.e("luoleipushvideodata", "",e);
				// Restores the interrupt status so the caller can see it; the frame is not queued.
				Thread.currentThread().interrupt();
			}				

			return;

		}

		// In non-blocking mode a frame is dropped when no channel is set or 20 frames already
		// wait, e.g. a 21st frame with none consumed returns here.
		if (mPubChannel == null || mQueueBuffer.size() >= MAX_BUFFER) {

			ULog.d("luoleipushvideodata", "pubchannel == null || queue.size > 10");
			return;
		}

		mQueueBuffer.offer(new DataHolder(data, timestamp,convert));

		ULog.d("luoleipushvideodata", "queue buffer size: " +mQueueBuffer.size()  ); 
	}

	/**
	 * Returns true when paused or when more than 15 frames wait, e.g. 16 gives true and 15 gives
	 * false, so a producer can back off before drops start.
	 */
	public boolean isWillFull() {
		if (isPause)
			return true;

		synchronized (mQueueBuffer) {
			if (mQueueBuffer.size() > MAX_BUFFER-5)
				return true;
		}

		return false;
	}

	public void cleanBuffer() {
		synchronized (mQueueBuffer) {
			mQueueBuffer.clear();
		}
	}

	/**
	 * Has effect only after startNode; resume and startNode both clear the flag.
	 */
	public void pause() {
		if (!isRunning)
			return;

		isPause = true;
	}

	public void pausePush() {		
		isPausePush = true;
	}
	public void resumePush() {
		isPausePush = false;
	}

	public byte[] getPauseHolder() {
		if (mPauseHolder != null)
			return mPauseHolder.data;

		return null;
	}

	public void resume() {
		if (isPause)
			isPause = false;
	}

	/**
	 * A second call while running is ignored; isRunning is set only after the thread has started.
	 */
	public void startNode() {

		if (isRunning)
			return;

		isPause = false;

		mPushThread = new Thread(new Runnable() {
			public void run() {

				while (!shouldStop) {

					long a = System.currentTimeMillis();

					// While paused, the loop neither polls nor pushes and rechecks every 30 ms.
					if (isPause) {
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {

						}
						
						
						continue;
					}

					DataHolder holder = null;
					try {

						// poll returns null at once on an empty queue instead of waiting.
						holder = mQueueBuffer.poll();
						
					} catch (Exception e) {
						ULog.d("luoleipushvideodata",
								"holder: " + holder + "Exception: ", e);
					}						
					
					long b = System.currentTimeMillis();

					// A polled frame is consumed even when it is not pushed, so frames dequeued
					// during pausePush or with no channel set are discarded.
					if (mPubChannel != null && holder != null
							&& !isPausePush) {
						mPauseHolder = holder;
						mPubChannel.pushdata(holder.data,
								holder.data.length, holder.timestamp,
								holder.convert);

						ULog.d("luoleipushvideodata",
								"push data to channel ok");

					} else {
						ULog.d("luoleipushvideodata",
								"skip push data to channel, isPausePush: "
										+ isPausePush
										+ ", pub channel: "
										+ (mPubChannel != null)
										+ ", holder: " + (holder != null));
					}
					
					long c = System.currentTimeMillis();
					
					// nothing queued: wait a little before polling again
					if (holder == null)
					{
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ULog.d("luoleipushvideodata", "30ms have more data: "+ (mQueueBuffer.size())+", shouldStop: "+shouldStop);
					}
				}
			}
		});
		
		mPushThread.start();

		isRunning = true;

	}

	public long getMinDealyTime() {
		return 0;
	}

	/**
	 * The join waits at most for the current iteration, including a 30 ms sleep, before the queue
	 * is cleared. Resetting shouldStop lets a later startNode run a fresh thread. If the join is
	 * interrupted, the method returns with shouldStop and isRunning both still true.
	 */
	public void stopNode() {

		if (!isRunning)
			return;

		try {
			shouldStop = true;
			if (mPushThread != null) {
				mPushThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return;
		}

		mQueueBuffer.clear();

		shouldStop = false;
		
		isRunning = false;
	}

}

/*
 * A thread pool that can be paused and that reports its progress to a listener, with a shared
 * default instance and a factory for separate pools. Tasks either go through the normal execute or
 * submit path, or are collected with add and then run as one batch by go, which blocks until they
 * finish. Each worker thread passes through beforeExecute, which waits while the pool is paused
 * and fires onQueueStarted for the first task only. afterExecute then reports a finished fraction,
 * and terminated reports the end of the pool. The pause flag is guarded by pauseLock, while
 * isStarted and taskFinishedCount are guarded by the executor's own monitor.
 */
package com.garretra.kshare;

import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class KQueue extends ThreadPoolExecutor {
	public static String TAG = "KQueue";
	private static final int KEEP_ALIVE = 1;
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * The pool sizes scale with the processor count: with 4 CPUs the core size is 5 and the
	 * maximum is 9.
	 */
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	/**
	 * ThreadPoolExecutor adds threads beyond the core size only when the queue is full, so threads
	 * past the core appear only after 128 tasks are waiting. Once both the queue and the pool are
	 * full, DiscardOldestPolicy silently drops the oldest queued task to make room for the new
	 * one.
	 */
	private static KQueue instance = new KQueue(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
			KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
					128), Executors.defaultThreadFactory(),
			new ThreadPoolExecutor.DiscardOldestPolicy());
	private boolean isPaused = false;
	/**
	 * Nothing resets this flag, so onQueueStarted fires at most once for each instance.
	 */
	private boolean isStarted = false;
	private ReentrantLock pauseLock = new ReentrantLock();
	private Condition unpaused = pauseLock.newCondition();
	/**
	 * add fills this list and go runs it, but nothing clears it, so a second go runs the earlier
	 * tasks again.
	 */
	private ArrayList<Callable<Object>> allTasks = new ArrayList<Callable<Object>>();
	private ArrayList<Runnable> allRunTasks = new ArrayList<Runnable>();
	private KQueue(int corePoolSize, int maximumPoolSize, long keepAliveTime,
			TimeUnit unit, BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				threadFactory, handler);
	}

	/**
	 * The default listener only logs. setListener ignores null and keeps the current listener.
	 */
	public KQueueListener mListener = new KQueueListener() {
		@Override
		public void onTaskFinished(Runnable r, float percent) {
			ULog.d(TAG, "onTaskFinished");
		}

		@Override
		public void onQueueStarted(KQueue queue) {
			ULog.d(TAG, "onQueueStarted");
		}

		@Override
		public void onQueueFinished(KQueue queue) {
			ULog.d(TAG, "onQueueFinished");
		}
	};
	private int taskFinishedCount = 0;

	public KQueueListener getListener() {
		return mListener;
	}

	public void setListener(KQueueListener listener) {
		if (listener != null) {
			this.mListener = listener;
		}
	}

	public static KQueue defaultInstance() {
		return instance;
	}

	/**
	 * The queue here is unbounded, so the pool never grows past its 5 core threads and the maximum
	 * of 10 is not reached.
	 */
	public static KQueue createInstance() {
		return new KQueue(5, 10, 0L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				Executors.defaultThreadFactory(),
				new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		System.out.println("开始任务:" + r.hashCode());
		// This runs on the worker thread before the task starts, so the task is held here for as
		// long as the pool is paused.
		pauseLock.lock();
		try {
			while (isPaused) {
				unpaused.await();
			}
		} catch (InterruptedException ie) {
			// This restores the interrupt flag so the task can see it; the task still runs
			// afterwards.
			t.interrupt();
		} finally {
			pauseLock.unlock();
		}
		// The check and the set happen under the monitor, so only the first task to get here fires
		// onQueueStarted.
		synchronized (this) {
			if (!isStarted) {
				mListener.onQueueStarted(this);
				isStarted = true;
			}
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		System.out.println("结束任务:" + r.hashCode());
		super.afterExecute(r, t);
		int finishedBefore;
		synchronized (this) {
			// The value is taken before the increment, so the first task reports 0. If four tasks
			// are queued, the fourth reports 3/4 = 0.75.
			finishedBefore = taskFinishedCount++;
		}
		// The callback runs on the worker thread and outside the lock, and getTaskCount grows as
		// new tasks are submitted.
		mListener.onTaskFinished(r, (float) finishedBefore / this.getTaskCount());
	}

	public void pause() {
		pauseLock.lock();
		try {
			isPaused = true;
		} finally {
			pauseLock.unlock();
		}
	}

	public void resume() {
		pauseLock.lock();
		try {
			isPaused = false;
			// signalAll wakes every worker that is blocked in beforeExecute.
			unpaused.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}

	/**
	 * Only queued tasks that have not started are removed; tasks that are already running keep
	 * going.
	 */
	public void removeAllTask() {
		System.out.println("当前线程数:"+this.getPoolSize()+"已完成执行近似任务数:"+this.getCompletedTaskCount()+"曾计划任务:"+this.getTaskCount());
		try {
			BlockingQueue<Runnable> queue = this.getQueue();
			Iterator<Runnable> iterator = queue.iterator();
			while(iterator.hasNext()){
				Runnable next = iterator.next();
				queue.remove(next);
				this.remove(next);
			}
			this.purge();
			System.out.println("当前线程数:"+this.getPoolSize()+"已完成执行近似任务数:"+this.getCompletedTaskCount()+"曾计划任务:"+this.getTaskCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void destory() {
		System.out.println("线程池回收!");
	}
	
	@Override
	public void terminated() {
		super.terminated();
		mListener.onQueueFinished(this);
	}
	
	public void add(Runnable r){
		// Executors.callable wraps the Runnable with a null result, so the batch can be passed to
		// invokeAll.
		Callable<Object> callable = Executors.callable(r);
		allTasks.add(callable);
		allRunTasks.add(r);
	}
	
	public void go(){
		try {
			// invokeAll blocks the calling thread until every batched task is done. If the thread
			// is interrupted, the trace is printed and go returns.
			this.invokeAll(allTasks);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public interface KQueueListener {
		public void onTaskFinished(Runnable r, float percent);
		public void onQueueStarted(KQueue queue);
		public void onQueueFinished(KQueue queue);
	}
}

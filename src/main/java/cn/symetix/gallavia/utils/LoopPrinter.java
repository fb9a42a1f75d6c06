/*
 * Measures the time between alternate calls to println: the first call of a pair records the start
 * time, and the second logs the elapsed milliseconds together with the text it received. When
 * installed as a Looper's message logger, which prints once before and once after each dispatched
 * message, this gives each message's handling time.
 */
package cn.symetix.gallavia.utils;

import android.util.Printer;

import com.garretra.kshare.utils.ULog;

/**
 * 监听主线消息的响应时间
 */
public class LoopPrinter implements Printer {
	private String TAG = LoopPrinter.class.getSimpleName();
	private boolean mIsStart = false;
	private long mStartTime;
	private StackTraceElement[] mStes;

	@Override
	public void println(String x) {
		if (!mIsStart) {
			mIsStart = true;
			mStes = (new Throwable()).getStackTrace();
			mStartTime = System.currentTimeMillis();
		} else {
			mIsStart = false;
			long needTime = System.currentTimeMillis() - mStartTime;
			ULog.d(TAG, "needTime=" + needTime +" x:"+x);
		}
	}

	private void log(StackTraceElement[] mStackTraceElements) {
		StringBuilder mTraceInfo = new StringBuilder();
		for (int i = 1; i < mStackTraceElements.length && i < 8; i++) {
			mTraceInfo
					.append(String
							.format("(%2d:%d) %s.%s;7 %s: Line: %s\n", i,
									mStackTraceElements.length,
									mStackTraceElements[i].getClassName(),
									mStackTraceElements[i].getMethodName(),
									mStackTraceElements[i].getFileName(),
									mStackTraceElements[i].getLineNumber()));
		}
		ULog.d(TAG, mTraceInfo.toString());
	}
}

/*
 * Repeating timer that posts itself to the application Handler every interval milliseconds,
 * counting ticks and calling onTimer on each one. It reschedules while counting, and calling stop
 * inside onTimer ends the cycle because run checks the flag afterwards. The counter converts to
 * and from a percentage of a duration.
 */
package cn.gallavia.base.util;

import com.garretra.kshare.KShareApplication;

public abstract class TimerObject implements Runnable {

	public abstract void onTimer();

	private boolean is_counting = false;
	protected final long interval;
	private int counter = 0;

	public TimerObject(long interval) {
		this.interval = interval;
	}

	public void setProgress(int progress, int duration) {
		if (this.interval <= 0) {
			return;
		}
		// Example: interval 500 and duration 10000 give 20 ticks, so progress 50 sets counter to
		// 10.
		counter = progress * ((int) (duration / this.interval)) / 100;
	}

	public long getInterval() {
		return interval;
	}

	public int getProgress(int duration) {
		// Counter 10 × 500 × 100 / 10000 gives 50; the result is clamped to 0–100.
		int value = (int) (counter * interval * 100 / duration);
		if (value > 100) {
			value = 100;
		} else if (value < 0) {
			value = 0;
		}
		return value;
	}

	public int getCounter() {
		return counter;
	}

	public void reset() {
		counter = 0;
	}

	public boolean isCounting() {
		return this.is_counting;
	}

	@Override
	public void run() {
		counter++;
		onTimer();
		if (is_counting) {
			start();
		}
	}

	public void start() {
		if (interval <= 0) {
			throw new RuntimeException();
		}
		// Removing first keeps at most one post queued.
		KShareApplication.getInstance().getHandler().removeCallbacks(this);
		KShareApplication.getInstance().getHandler().postDelayed(this, interval);
		is_counting = true;
	}

	public void stop() {
		KShareApplication.getInstance().getHandler().removeCallbacks(this);
		is_counting = false;
	}
	
}

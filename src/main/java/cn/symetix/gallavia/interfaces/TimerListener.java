package cn.symetix.gallavia.interfaces;

/**
 * timerTag lets one listener tell several timers apart.
 */
public interface TimerListener {
    /**
     * 计时器回调通知
     *
     * @param useTime  use time
     * @param timerTag tag
     */
    public void onTimer(long useTime, String timerTag);

    /**
     * Called when the timer is being torn down.
     */
    public void destryTimer();

}

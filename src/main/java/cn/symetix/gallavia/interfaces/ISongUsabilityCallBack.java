/*
 * Single callback that reports a boolean result to the implementor.
 */
package cn.symetix.gallavia.interfaces;

public interface ISongUsabilityCallBack {
    //下载完，问价是否可以，回收后的回调
    void songIsOk(boolean isOk);
}

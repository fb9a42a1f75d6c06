/*
 * Single no-argument callback with no return value.
 */
package cn.symetix.gallavia.interfaces;

public interface ISongSortCallBack {
    //下载完，排序完后的回调
    void onSortFinish();
}

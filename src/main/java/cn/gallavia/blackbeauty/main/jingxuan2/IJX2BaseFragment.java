/*
 * Resume, stop and finish hooks that callers invoke explicitly.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

public interface IJX2BaseFragment {
    void doResume();
    void doStop();
    void doFinish();
}

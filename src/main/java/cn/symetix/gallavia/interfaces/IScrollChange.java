/*
 * Single no-argument callback for the implementor to react to scrolling.
 */
package cn.symetix.gallavia.interfaces;

public interface IScrollChange {
    void onScrollChange();

}

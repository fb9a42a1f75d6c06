/*
 * Single callback reporting whether a view is shown and whether to update it.
 */
package cn.symetix.gallavia.interfaces;

public interface IRecentlyLookViewShowState {
    void onShowState(boolean show, boolean update);
}

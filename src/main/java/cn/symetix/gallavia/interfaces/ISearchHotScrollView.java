/*
 * Single callback that receives a visibility value as an int.
 */
package cn.symetix.gallavia.interfaces;

public interface ISearchHotScrollView {
    void onVisiable(int visiable);
}

/*
 * Four no-argument callbacks, one for each clickable action on a view.
 */
package cn.symetix.gallavia.interfaces;

public interface IOnViewClickListener {
    void pinglunClicked();
    void zhuanfaClicked();
    void giftClicked();
    void flow();
}

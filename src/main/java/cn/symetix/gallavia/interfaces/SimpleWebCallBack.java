package cn.symetix.gallavia.interfaces;

/**
 * Told by a web dialog when it closes, so that its owner can drop it.
 */
public interface SimpleWebCallBack {
    void dialogDismiss();
}

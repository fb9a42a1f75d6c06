/*
 * Callback notified when the player view shows an image, or when a load ends without one.
 */
package cn.symetix.gallavia.player;

public interface PlayImageListener {
    void onImageShow();
}

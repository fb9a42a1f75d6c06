/*
 * Adds nothing to IRoomServiceListener, so it holds only the nine room-message callbacks.
 */
package cn.symetix.gallavia.interfaces;

public interface IRoomSeesion extends IRoomServiceListener{
}

/*
 * Extends IRoomCommServiceListener without adding methods; its nine callbacks pass through
 * unchanged.
 */
package cn.symetix.gallavia.interfaces;

public interface IRoomServiceListener  extends IRoomCommServiceListener{
}

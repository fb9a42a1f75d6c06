/*
 * Declares a single prepareSEI hook that answers with a boolean.
 */
package cn.symetix.gallavia.room.tencent;

public interface SEICallback {
	public boolean prepareSEI();
}

/*
 * Wraps a single Gift as an event object, exposed through a public field.
 */
package cn.symetix.gallavia.danmaku;

import com.garretra.kshare.requestobjs.Gift;

public class AnimateGiftEvent {
	public Gift gift;
	
	public AnimateGiftEvent(Gift gift) {
		this.gift = gift;
	}
}

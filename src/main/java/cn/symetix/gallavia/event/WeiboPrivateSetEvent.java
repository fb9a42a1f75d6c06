/*
 * Carries an int is_private flag that can be changed after construction.
 */
package cn.symetix.gallavia.event;

public class WeiboPrivateSetEvent {
	
	/** 1 代表私密 */
	private int is_private;
	
	public WeiboPrivateSetEvent(int is_private) {
		this.is_private = is_private;
	}

	public int getIs_private() {
		return is_private;
	}

	public void setIs_private(int is_private) {
		this.is_private = is_private;
	}
}

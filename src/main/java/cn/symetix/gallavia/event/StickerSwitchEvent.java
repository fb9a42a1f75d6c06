/*
 * Pairs a sticker ID with an on/off value kept as the string isopen rather than a boolean; both
 * are read-only.
 */
package cn.symetix.gallavia.event;

public class StickerSwitchEvent {
	
	private String stickerID;
	private String isopen;
	
	public StickerSwitchEvent(String stickerID, String isopen) {
		this.stickerID = stickerID;
		this.isopen = isopen;
	}

	public String getStickerID() {
		return stickerID;
	}

	public String getIsopen() {
		return isopen;
	}
}

/*
 * Seven record modes, each named by two underscore-joined parts, with three switch-based
 * predicates (isVideo, isHeChang, isInvite); any mode not listed in a predicate's cases falls to
 * default and yields false.
 */
package cn.symetix.gallavia.recordmvp;

public enum RecordType {  
	AudioOne_AudioOne, AudioOne_AudioInvite, AudioOne_VideoOne, AudioOne_VideoInvite,
	AudioInvite_AudioHe, VideoInvite_AudioHe, VideoInvite_VideoHe;
	
	public boolean isVideo() {
		boolean bIsV = false;
		switch (this) {
		case AudioOne_VideoInvite: 
		case AudioOne_VideoOne:
		case VideoInvite_VideoHe:
			bIsV = true;
			break;

		default:
			break;
		}
		return bIsV;
	}
	
	public boolean isHeChang() {
		boolean bIsHeChang = false;
		switch (this) {
		case VideoInvite_VideoHe:
		case VideoInvite_AudioHe:
		case AudioInvite_AudioHe:
			bIsHeChang = true;
			break;

		default:
			break;
		}
		
		return bIsHeChang;
	}
	
	/**
	 * True only for AudioOne_AudioInvite and AudioOne_VideoInvite; the VideoInvite_* and
	 * AudioInvite_* modes return false here.
	 */
	public boolean isInvite() {
		boolean bIsI = false;
		switch (this) {
		case AudioOne_AudioInvite:
		case AudioOne_VideoInvite:
			bIsI = true;
			break;

		default:
			break;
		}
		
		return bIsI;
	}
	  
}

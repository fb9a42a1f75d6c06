/*
 * Adds song-change and local-state flags to WeiBoLiuBean and declares the class serializable and
 * cloneable.
 */
package com.garretra.kshare.requestobjs;

import java.io.Serializable;

public class BaseSong extends WeiBoLiuBean implements Serializable, Cloneable {
	public int changesong;
	public int hasLocalVideo;
	public boolean istmpsonghasTiped;
	public boolean istmpsaved;
}

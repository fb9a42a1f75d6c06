/*
 * Adds a visibility callback to the hasLyric callback inherited from IBanzhouListener.
 */
package cn.symetix.gallavia.interfaces;

public interface LyricViewVisibleListener extends IBanzhouListener{
	public void isVisiable(boolean isVisible);
}

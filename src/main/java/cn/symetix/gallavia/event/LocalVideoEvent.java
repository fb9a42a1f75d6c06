/*
 * Wraps a list of strings; the constructor keeps the caller's list reference, not a copy.
 */
package cn.symetix.gallavia.event;

import java.util.List;

public class LocalVideoEvent {

	private List<String> selectVideos;

	public LocalVideoEvent(List<String> selectVideos) {
		this.selectVideos = selectVideos;
	}

	public List<String> getSelectVideos() {
		return selectVideos;
	}
}

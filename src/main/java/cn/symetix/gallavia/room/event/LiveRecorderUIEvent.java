/*
 * Carries one showButtons flag, set by the constructor and changeable afterwards through
 * setShowButtons; the false default never survives construction.
 */
package cn.symetix.gallavia.room.event;

public class LiveRecorderUIEvent {

	private boolean showButtons = false;
	
	public LiveRecorderUIEvent(boolean showButtons) {
		this.showButtons = showButtons;
	}

	public boolean isShowButtons() {
		return showButtons;
	}

	public void setShowButtons(boolean showButtons) {
		this.showButtons = showButtons;
	}
}

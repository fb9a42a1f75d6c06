/*
 * Carries one final PreviewSelectionState from the preview dialog fragment, fixed at construction
 * and read directly as a public field.
 */
package cn.symetix.gallavia.room.event;

import cn.symetix.gallavia.record.video.UpMicVideoPreviewDialogFragment;

public class UpMicVideoPreviewSelectionEvent {
    public final UpMicVideoPreviewDialogFragment.PreviewSelectionState state;
    public UpMicVideoPreviewSelectionEvent(UpMicVideoPreviewDialogFragment.PreviewSelectionState state) {
        this.state = state;
    }
}

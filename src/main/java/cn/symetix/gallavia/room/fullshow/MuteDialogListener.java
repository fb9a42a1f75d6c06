/*
 * Dialog callback for muting co-streaming. Both buttons dismiss the dialog and re-enable the
 * controller's mute button. Only the positive button then calls muteLianMai(true, true).
 * requestCode is ignored.
 */
package cn.symetix.gallavia.room.fullshow;

import com.garretra.kshare.dialog.MyDialogFragment;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

class MuteDialogListener implements ISimpleDialogListener {
	final FullLiveController controller;
	final MyDialogFragment dialog;

	MuteDialogListener(FullLiveController controller, MyDialogFragment dialog) {
		this.controller = controller;
		this.dialog = dialog;
	}
	
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		dialog.dismiss();
        controller.btn_mute_lianmai.setEnabled(true);
        controller.muteLianMai(true, true);
	}
	
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		controller.btn_mute_lianmai.setEnabled(true);
		dialog.dismiss();
	}
}

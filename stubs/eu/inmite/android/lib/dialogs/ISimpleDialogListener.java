// Stand-in for android-styled-dialogs 1.x (eu.inmite, not served on Maven Central): only what the app calls.
package eu.inmite.android.lib.dialogs;

/** Told which button of a styled dialog was pressed, with the dialog's request code. */
public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);
}

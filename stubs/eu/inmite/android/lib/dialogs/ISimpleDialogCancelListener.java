// Stand-in for android-styled-dialogs 1.x (eu.inmite, not served on Maven Central): only what the app calls.
package eu.inmite.android.lib.dialogs;

/** Told that a styled dialog was cancelled (back key or a touch outside), with its request code. */
public interface ISimpleDialogCancelListener {
    void onCancelled(int requestCode);
}

/*
 * Posts an exit-all-devices event while a freshly set-up LoginDeviceInfoActivity is running, then
 * finds the SimpleDialogFragment it shows. It checks that the dialog is showing and cannot be
 * cancelled, taps the button labelled with R.string.knowed and expects the screen to finish. The
 * button helper searches the dialog window's view tree for that button by its text.
 */
package cn.symetix.gallavia.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.ExitAppEvent;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;
import standin.server.StandInServerTest;

/** A styled dialog shows its texts and calls its listener back (here the activity that showed it). */
@RunWith(RobolectricTestRunner.class)
public class LoginDeviceInfoActivityTest {

    /**
     * Depth-first search: returns v itself when it is a Button with the given text, otherwise
     * tries each child of a ViewGroup in order and returns the first match. It returns null when
     * nothing in the subtree matches, for example a leaf that is not a Button.
     */
    private static Button button(View v, CharSequence text) {
        // Comparing toString() values lets a plain String match a styled CharSequence with the
        // same characters.
        if (v instanceof Button && text.toString().equals(((Button) v).getText().toString()))
            return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    @Test
    public void exitOfAllDevicesShowsADialogWhoseButtonClosesTheScreen() {
        LoginDeviceInfoActivity screen = Robolectric.buildActivity(LoginDeviceInfoActivity.class).setup().get();
        EventBus.getDefault().post(new ExitAppEvent(ExitAppEvent.ExitType.EXIT_ALL_DEVICD));
        // The event's handling and the dialog's display run as main-looper tasks; idling 200 ms of
        // looper time runs them, including any posted with a delay up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        SimpleDialogFragment dialog = null;
        // If there are several dialog fragments, the loop keeps the last one in the list.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof SimpleDialogFragment) dialog = (SimpleDialogFragment) f;
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(dialog.isCancelable());
        // The button is located by its shown label anywhere in the dialog window's decor view.
        Button ok = button(dialog.getDialog().getWindow().getDecorView(), screen.getString(R.string.knowed));
        StandInServerTest.tap(ok);
        // The click's effects may be posted to the looper, so idling runs them before isFinishing
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}

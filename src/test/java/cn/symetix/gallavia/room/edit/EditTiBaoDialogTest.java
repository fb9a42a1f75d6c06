/*
 * Round-trips a room setting through the server. After config and phone login, EditTiBaoDialog is
 * shown for room 2004 on a bare FragmentActivity, 520 is typed and long_title is tapped. Once the
 * dialog is gone, a separate TiBaoSetting read must return 520.
 */
package cn.symetix.gallavia.room.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.TiBaoSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.symetix.gallavia.R;
import standin.server.StandInServerTest;

/** The ti/bao set-up: the room's largest gift goes to the server, and the room's next read has it. */
@RunWith(RobolectricTestRunner.class)
public class EditTiBaoDialogTest {

    @Test
    public void theMaxGiftIsSetAndReadBack() throws Exception {
        // Config is awaited before login, and login before any room request, so both requests
        // below run as a signed-in user.
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Room room = new Room();
        room.rid = "2004";
        FragmentActivity settings = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EditTiBaoDialog dialog = EditTiBaoDialog.newInstance(room);
        dialog.show(settings.getSupportFragmentManager(), EditTiBaoDialog.TAG);
        // Idling creates the dialog's view, so etInput exists before text is set.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.etInput.setText("520");
        StandInServerTest.tap(dialog.getView().findViewById(R.id.long_title));
        // The read below starts only after the dialog has left the fragment manager.
        await(() -> !dialog.isAdded());

        TiBaoSetting read = new TiBaoSetting();
        read.rid = "2004";
        AtomicBoolean done = new AtomicBoolean();
        read.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                done.set(true);
            }
        });
        read.getMaxGift();
        await(done::get);
        // 520 is exactly the value typed into etInput above.
        assertEquals(520, read.maxgift);
    }
}

package cn.symetix.gallavia.songlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.activity.SongListListActivity;
import cn.symetix.gallavia.songlist.fragment.SongListListFragment;
import com.garretra.kshare.dialog.CreateCompilationsDialog;
import standin.server.StandInServerTest;

/** Song collections: create one from the list of one's collections, see it there, add a work to it. */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** Lets the main looper's clock run on, so the list lays out what it was handed. */
    static boolean ticked() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        return true;
    }

    private static SongListListFragment openList(Activity host) throws InterruptedException {
        SongListListActivity.launch(host, true);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        SongListListActivity page = Robolectric.buildActivity(SongListListActivity.class, started.intent).setup().get();
        SongListListFragment list = (SongListListFragment) page.getSupportFragmentManager().getFragments().get(0);
        StandInServerTest.await(() -> ticked() && list.rcv.getChildCount() > 0);
        return list;
    }

    /** The header creates a collection by name; it answers the new collection's id, and it shows in the next read. */
    @Test
    public void createACollectionAndSeeItListed() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SongListListFragment list = openList(host);
        list.rcv.getChildAt(0).performClick();
        StandInServerTest.await(() -> list.getChildFragmentManager().getFragments().size() > 0);
        Fragment dialog = list.getChildFragmentManager().getFragments().get(0);
        ((EditText) dialog.getView().findViewById(R.id.dialog_input)).setText("Evening songs");
        withText(dialog.getView(), list.getString(R.string.ok)).performClick();
        StandInServerTest.await(() -> list.getActivity().isFinishing());
        String slid = shadowOf(list.getActivity()).getResultIntent().getStringExtra("slid");

        SongList read = new SongList();
        read.slid = slid;
        AtomicBoolean done = new AtomicBoolean();
        read.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { done.set(true); }
        });
        read.getSongListPrePage(true);
        StandInServerTest.await(done::get);
        assertEquals("Evening songs", read.name);

        SongListListFragment again = openList(host);
        StandInServerTest.await(() -> ticked() && again.rcv.getChildCount() == 2);
        again.rcv.getChildAt(1).findViewById(R.id.item_root_ll).performClick();
        assertEquals(slid, shadowOf(again.getActivity()).getResultIntent().getStringExtra("slid"));
    }
}

package cn.symetix.gallavia.room.farmily;

import static org.junit.Assert.assertEquals;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.widget.EditText;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** A family's owner edits its notice and settings; the server keeps them and the next read shows them. */
@RunWith(RobolectricTestRunner.class)
public class FamilySettingsTest {

    @After
    public void signOut() {
        StandInData.reset();
    }

    /** Runs a family request and waits for its answer. */
    private static Club run(Club club, Runnable call) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        club.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { done.set(true); }
            @Override public void onRequestFailed(RequestObj o) { done.set(true); }
        });
        call.run();
        await(done::get);
        return club;
    }

    /** The signed-in user's own new family, as the app keeps it once created. */
    private static Club myFamily() throws InterruptedException {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Club mine = new Club();
        mine.mName = "Night Owls";
        run(mine, mine::addClub);
        Session.getCurrentAccount().mClub = mine;
        return mine;
    }

    private static Club read(String fid) throws InterruptedException {
        Club c = new Club(Club.ClubType.Info);
        c.mId = fid;
        return run(c, c::refresh);
    }

    @Test
    public void theNoticeSavedOnItsScreenIsSeenOnTheNextRead() throws Exception {
        Club mine = myFamily();
        FarmilyNoticeActivity notice = Robolectric.buildActivity(FarmilyNoticeActivity.class).setup().get();
        EditText text = notice.findViewById(R.id.et_notice_text);
        assertEquals("欢迎来到Night Owls!", text.getText().toString()); // no notice yet
        text.setText("Sing on Fridays");
        notice.findViewById(R.id.header_right_btn).performClick();
        await(() -> "Sing on Fridays".equals(Session.getCurrentAccount().mClub.welcome));
        assertEquals("Sing on Fridays", read(mine.mId).welcome);
    }
}

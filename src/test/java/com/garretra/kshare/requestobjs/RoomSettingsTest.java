package com.garretra.kshare.requestobjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Room settings as the settings screen saves them (Room.editRoom), and the room info that reads them back. */
@RunWith(RobolectricTestRunner.class)
public class RoomSettingsTest {

    /** The stand-in forgets the sign-in (a test after this one starts signed out). */
    @After
    public void signOut() {
        StandInData.reset();
    }

    private static int call(Room room, Runnable request) throws InterruptedException {
        AtomicReference<Integer> done = new AtomicReference<>();
        room.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { done.set(r.getErrno()); }
            @Override public void onRequestFailed(RequestObj r) { done.set(r.getErrno()); }
        });
        request.run();
        await(() -> done.get() != null);
        return done.get();
    }

    private static Room info(String rid) throws InterruptedException {
        Room room = new Room();
        room.rid = rid;
        assertEquals(-1000, call(room, room::getRoomInfo));
        return room;
    }

    @Test
    public void theOwnerSavesNameNoticeAndPasswordAndTheNextReadShowsThem() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Room mine = info("2005");
        mine.name = "Evening songs";
        mine.welcome = "Sing along";
        mine.needpwd = true;
        mine.passward = "1234";
        assertEquals(-1000, call(mine, mine::editRoom));

        Room read = info("2005");
        assertEquals("Evening songs", read.name);
        assertEquals("Sing along", read.welcome);
        assertTrue(read.needpwd);
    }
}

package cn.symetix.gallavia.room;

import static org.junit.Assert.assertEquals;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Entering a room as the room screen does it: room info, then the socket address, then the room socket. */
@RunWith(RobolectricTestRunner.class)
public class RoomLiveServerTest {

    /** The stand-in forgets the sign-in (a test after this one starts signed out). */
    @After
    public void signOut() {
        StandInData.reset();
    }

    @Test
    public void enteringARoomReadsItsInfoAndJoinsItsSocket() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Room room = new Room();
        room.rid = "2004";
        // The count is taken before the entry, so the join is checked as one more member rather
        // than as a fixed total.
        int before = RoomSocketStandIn.memberCount("2004");
        AtomicReference<Room> info = new AtomicReference<>();
        // Stays null until the entry ends. Any failure or cancel sets false, and only step three's
        // success sets true, which is what the await below waits on.
        AtomicReference<Boolean> connected = new AtomicReference<>();
        RoomLiveServer server = RoomLiveServer.bindServer(s -> { }, room);
        server.startConnectRoom(new RoomLiveServer.StepOneRoomInfo() {
            @Override public void onSucccess(Room r) { info.set(r); }
            @Override public void onFail(RequestObj r) { connected.set(false); }
            // Returning true lets the first step go on to the next.
            @Override public boolean canNext() { return true; }
            @Override public void onCancel(RequestObj r) { connected.set(false); }
        }, new RoomLiveServer.StepTwoSocketInfo() {
            @Override public void onSuccess(LiveConfig config) { }
            @Override public void onFail(RequestObj r) { connected.set(false); }
            @Override public boolean canNext(LiveConfig config) { return true; }
        }, new RoomLiveServer.StepThreeConnSocket() {
            @Override public void onSuccess() { connected.set(true); }
            @Override public void onFail() { connected.set(false); }
        });
        await(() -> connected.get() != null);
        assertEquals(true, connected.get());
        assertEquals("Karaoke room", info.get().name);
        await(() -> RoomSocketStandIn.memberCount("2004") == before + 1);

        server.finish();
    }

    @Test
    public void aRoomThatIsNotThereFailsAtItsInfoAndJoinsNoSocket() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Room room = new Room();
        room.rid = "2999";
        AtomicReference<Integer> failed = new AtomicReference<>();
        RoomLiveServer server = RoomLiveServer.bindServer(s -> { }, room);
        server.startConnectRoom(new RoomLiveServer.StepOneRoomInfo() {
            // A success sets 0, so a wrong success makes the 404 check fail instead of leaving the
            // await waiting.
            @Override public void onSucccess(Room r) { failed.set(0); }
            @Override public void onFail(RequestObj r) { failed.set(r.getErrno()); }
            @Override public boolean canNext() { return true; }
            @Override public void onCancel(RequestObj r) { }
        }, null, null);
        await(() -> failed.get() != null);
        assertEquals(404, (int) failed.get());
        assertEquals(0, RoomSocketStandIn.memberCount("2999"));
        server.finish();
    }
}

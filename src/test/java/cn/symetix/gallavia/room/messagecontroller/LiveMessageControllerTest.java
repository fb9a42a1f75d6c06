/*
 * Connects room members to the room socket: join requests the room's LiveConfig, waits until the
 * request finishes or fails, registers a processor that records the given message keys, then
 * connects a LiveMessageController. The test joins two controllers to room 2004, waits for each
 * join answer, and checks that the member count rose by two. It then sends a public chat from the
 * first and checks that the second receives its text and sender uid. join and find are public
 * static for use by other tests.
 */
package cn.symetix.gallavia.room.messagecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The room socket: the join answer, and a chat line sent by one member reaching the others. */
@RunWith(RobolectricTestRunner.class)
public class LiveMessageControllerTest {

    /** The stand-in forgets the sign-in (a test after this one starts signed out). */
    @After
    public void signOut() {
        StandInData.reset();
    }

    /** Asks live_sigserver for the room's socket, connects a controller to it and joins (as RoomLiveServer does). */
    public static LiveMessageController join(Room room, List<LiveMessage> got, MessageKey... keys) throws Exception {
        // done stays null until either callback stores the errno, so the wait ends on failure as
        // well as success; the errno is not checked.
        LiveConfig config = new LiveConfig(room.rid);
        AtomicReference<Integer> done = new AtomicReference<>();
        config.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { done.set(r.getErrno()); }
            @Override public void onRequestFailed(RequestObj r) { done.set(r.getErrno()); }
        });
        config.getLiveConfig();
        await(() -> done.get() != null);
        LiveMessageController controller = new LiveMessageController();
        // Both ack and common messages are appended to got, which the caller polls while messages
        // arrive, hence the CopyOnWriteArrayList its callers pass.
        LiveMessageProcessV2<LiveMessage> record = new LiveMessageProcessV2<LiveMessage>() {
            @Override public void onAckMsg(LiveMessage m) { got.add(m); }
            @Override public void onCommonProcess(LiveMessage m) { got.add(m); }
        };
        // The processor is registered before the socket is initialised and connected, so messages
        // arriving from the first moment are recorded.
        controller.registerMessageProcess(keys, record);
        controller.initSocket(config, room);
        controller.connectRoom();
        return controller;
    }

    /**
     * Linear scan that returns the first message with the key, compared by enum identity, or null
     * if there is none.
     */
    public static LiveMessage find(List<LiveMessage> got, MessageKey key) {
        for (LiveMessage m : got)
            if (m.mKey == key)
                return m;
        return null;
    }

    @Test
    public void joinIsAnsweredAndATalkLineReachesTheOtherMembers() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Room room = new Room();
        room.rid = "2004";
        // The count is read before joining, so the check below is relative to members already in
        // the room.
        int before = RoomSocketStandIn.memberCount("2004");
        List<LiveMessage> mine = new CopyOnWriteArrayList<>();
        List<LiveMessage> theirs = new CopyOnWriteArrayList<>();
        LiveMessageController me = join(room, mine, MessageKey.Message_Join);
        // Only this member listens for Message_Talk, so only theirs can receive the chat line.
        LiveMessageController other = join(room, theirs, MessageKey.Message_Join, MessageKey.Message_Talk);
        await(() -> find(mine, MessageKey.Message_Join) != null && find(theirs, MessageKey.Message_Join) != null);
        assertEquals(before + 2, RoomSocketStandIn.memberCount("2004"));

        ChatMessage talk = new ChatMessage(ChatMessage.ChatType.Chat_Public, room);
        talk.mMessage = "hello room";
        me.sendMessage(talk, false);
        await(() -> find(theirs, MessageKey.Message_Talk) != null);
        ChatMessage back = (ChatMessage) find(theirs, MessageKey.Message_Talk);
        assertEquals("hello room", back.mMessage);
        assertEquals("10001", back.mFromUid);
        // Both sockets are closed so their membership does not stay in room 2004 for later tests'
        // counts.
        me.closeSocket();
        other.closeSocket();
    }
}

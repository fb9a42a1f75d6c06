package cn.symetix.gallavia.room.fullshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.withText;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.MultiRoomMicTest;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.room.test.RoomTouchTest;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The user's turn on a karaoke room's mic: the "you are up" prompt starts the user's media or gives the mic up. */
@RunWith(RobolectricTestRunner.class)
public class RoomMicTurnTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    /** Asks for the mic with a picked song, as the song pick does, and waits for the "you are up" prompt. */
    static NormalLiveRoomFragment2 turnComes() throws Exception {
        NormalLiveRoomFragment2 room = (NormalLiveRoomFragment2) RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2004") > 0);
        RoomScreensTest.pickSong();
        // the mic is free: the request gives the user the mic, the room shows the user on it and asks whether to start
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Dialog prompt = ShadowDialog.getLatestDialog();
            return prompt != null && prompt.isShowing() && prompt.findViewById(R.id.btn_mode_start) != null;
        });
        assertEquals("10001", RoomSocketStandIn.singer("2004"));
        assertEquals("10001", LiveRoomShareObject.getInstance().getMicUser().mUid);
        return room;
    }

    /** The first mic's button, once the user sings on it, takes the user down after a confirm, by touch. */
    private static void downByTheButton(NormalLiveRoomFragment2 room) throws Exception {
        String down = room.getString(R.string.room_down_mic);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return withText(room.getView(), down) != null && room.mLiveObjectController.haveRecorder();
        });
        StandInServerTest.tap(withText(room.getView(), down));
        shadowOf(Looper.getMainLooper()).idle();
        StandInServerTest.tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.ok)));
    }

    @Test
    public void startingFromThePromptPublishesAndTheDownButtonEndsIt() throws Exception {
        try (MultiRoomMicTest.Member bo = new MultiRoomMicTest.Member("2004", "10003", "Bo")) {
            NormalLiveRoomFragment2 room = turnComes();
            StandInServerTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_mode_start));
            // the room hears the user's media, and the screen publishes the user's mic
            await(() -> bo.find("media") != null);
            assertEquals("10001", bo.find("media").getString("uid"));
            assertEquals("audio", bo.find("media").getString("media"));
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return room.mLiveObjectController.haveRecorder();
            });
            downByTheButton(room);
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return RoomSocketStandIn.singer("2004") == null && LiveRoomShareObject.getInstance().getMicUser() == null;
            });
            assertFalse(room.mLiveObjectController.haveRecorder());
        }
    }

    /** Bo, then Mei, queue with songs of their own while the user sings; the user's 下麦 hands the mic to Bo with his song. */
    @Test
    public void theDownButtonHandsTheMicToTheNextQueuedWithTheirOwnSong() throws Exception {
        try (MultiRoomMicTest.Member bo = new MultiRoomMicTest.Member("2004", "10003", "Bo");
             MultiRoomMicTest.Member mei = new MultiRoomMicTest.Member("2004", "10002", "Mei")) {
            NormalLiveRoomFragment2 room = turnComes();
            StandInServerTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_mode_start));
            bo.send("cmd", "reqmic", "bzid", "503", "cdata", "503", "name", "Little Star", "media", "audio");
            mei.send("cmd", "reqmic", "bzid", "502", "cdata", "502", "name", "Blue Sky", "media", "audio");
            await(() -> RoomSocketStandIn.micQueue("2004") == 2);
            downByTheButton(room);
            // the room has Bo on the mic with his song, and his mic opens with it; Mei is still queued
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return LiveRoomShareObject.getInstance().getMicUser() != null && "10003".equals(LiveRoomShareObject.getInstance().getMicUser().mUid);
            });
            assertEquals("Little Star", LiveRoomShareObject.getInstance().getMicUser().mBanzou.name);
            await(() -> bo.find("openmic") != null);
            assertEquals("503", bo.find("openmic").getString("cdata"));
            assertEquals(1, RoomSocketStandIn.micQueue("2004"));
        }
    }

    @Test
    public void givingUpFromThePromptFreesTheMic() throws Exception {
        turnComes();
        StandInServerTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.mic_give_up));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return RoomSocketStandIn.singer("2004") == null && LiveRoomShareObject.getInstance().getMicUser() == null;
        });
    }

    /** The co-owner opens the family room's ranked match from its menu; leaving the mic after a song in it shows the song's score card, whose button closes it. */
    @Test
    public void aSongInTheOpenMatchEndsWithItsScoreCard() throws Exception {
        StandInData.coOwner("2008", "10001");
        NormalLiveRoomFragment2 room = (NormalLiveRoomFragment2) RoomScreensTest.entered(RoomScreensTest.open("2008", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2008") > 0);
        RoomTouchTest.tapItem(RoomTouchTest.menu(room, R.id.room_more_menu_btn), room.getString(R.string.save_rank_open));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            LiveGame match = LiveGameUtil.find(LiveRoomShareObject.getInstance().getRoom().liveGames, LiveGameMessage.GameType.MATCH);
            return match != null && match.dataMatch.status == LiveGame.Data.STATUS.OPEN;
        });
        RoomScreensTest.pickSong();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_mode_start) != null;
        });
        StandInServerTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_mode_start));
        downByTheButton(room);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowDialog.getLatestDialog().findViewById(R.id.face_pager_true_btn) != null;
        });
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("《Moon River》", ((TextView) card.findViewById(R.id.face_pager_song_name)).getText().toString());
        StandInServerTest.assertTouchable(card.getWindow().getDecorView());
        StandInServerTest.tap(card.findViewById(R.id.face_pager_true_btn));
        assertFalse(card.isShowing());
    }

    /** A singer's mic opens with a stream that has no video settings (prop null): the stream is still read. */
    @Test
    public void aMicOpenedWithoutVideoSettingsIsRead() throws Exception {
        MicMessage open = new MicMessage(MicMessage.MicType.OpenMic, new Room());
        open.parseOut(new JSONObject("{\"type\":\"openmic\",\"trtc\":{\"appid\":\"0\",\"streamid\":\"7\",\"prop\":null}}"));
        assertEquals("7", open.mTrtc.streamid);
    }
}

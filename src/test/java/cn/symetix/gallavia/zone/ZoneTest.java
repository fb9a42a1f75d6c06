package cn.symetix.gallavia.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.AwardWallObj;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Pendant;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.pay.ChargeTest;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.UserListSimpleActivity;
import cn.symetix.gallavia.zone.album.AlbumActivity;
import cn.symetix.gallavia.zone.album.AlbumShareData;
import cn.symetix.gallavia.zone.pendant.PendantFragment;
import cn.symetix.gallavia.zone.pendant.PendantListFragment;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

/** A user's zone: one's own ("Me") and another user's, filled from the server, with following, album, gift wall, pendants and face. */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest {

    /** The zone pages use the app's player service (MainHostActivity binds it in the app). */
    public static void player() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
    }

    static ZoneActivity openZone(String uid) {
        Account account = new Account();
        account.uid = uid;
        return Robolectric.buildActivity(ZoneActivity.class, new Intent().putExtra("account", account)).setup().get();
    }

    static <T> T zoneFragment(ZoneActivity activity, Class<T> type) {
        for (Object f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Object field(Object fragment, String name) throws Exception {
        Field f = fragment.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(fragment);
    }

    @Test
    public void myZoneShowsMyProfileFromTheServer() throws Exception {
        player();
        ChargeTest.loginByPhone();
        ZoneActivity activity = openZone("10001");
        MyZoneFragmentNew2 me = zoneFragment(activity, MyZoneFragmentNew2.class);
        // the Me page asks for the user's data half a second after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandInServerTest.await(() -> {
            try {
                return "Lin".equals(String.valueOf(((TextView) field(me, "mUserNick")).getText()));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void anotherUsersZoneShowsThemAndFollowingIsSavedOnTheServer() throws Exception {
        player();
        ChargeTest.loginByPhone();
        ZoneActivity activity = openZone("10002");
        ZoneFragmentNew2 zone = zoneFragment(activity, ZoneFragmentNew2.class);
        StandInServerTest.await(() -> "Mei".equals(String.valueOf(zone.mUserNick.getText())));

        // a tap while the relation lookup (or the black-list check after it) is in flight does nothing
        // (RequestObj's re-entry guard), so tap once both have come back
        StandInServerTest.await(() -> zone.data_loaded && !zone.isFirst
                && zone.userRelationship.mStatus != RequestObj.RequestStatus.Requesting);
        // the title bar and the zone's head (the works below it are the feed's rows)
        StandInServerTest.assertTouchable(activity.findViewById(R.id.head_bg));
        StandInServerTest.assertTouchable((android.view.View) field(zone, "mZoneHead"));
        StandInServerTest.tap((android.view.View) field(zone, "tv_zone_head_follow_bg"));
        // the next reads of the relation (until the follow has been applied) show it
        AtomicReference<Boolean> following = new AtomicReference<>(false);
        AtomicReference<Boolean> pending = new AtomicReference<>(false);
        StandInServerTest.await(() -> {
            if (!pending.get() && !following.get()) {
                pending.set(true);
                UserRelationship r = new UserRelationship();
                r.setListener(new SimpleRequestListener() {
                    @Override public void onRequestFinished(RequestObj o) { following.set(r.isFollow); pending.set(false); }
                    @Override public void onRequestFailed(RequestObj o) { pending.set(false); }
                });
                r.getRelationShipWithMe("10002");
            }
            return following.get();
        });

        // the followed user's fans, listed from the zone's 粉丝 count, show me; my row opens my zone
        StandInServerTest.tap(((android.view.View) field(zone, "mZoneHead")).findViewById(R.id.zone_fans_btn));
        Intent fansPage = shadowOf(activity).getNextStartedActivity();
        Activity fans = Robolectric.buildActivity(UserListSimpleActivity.class, fansPage).setup().get();
        ListView rows = ((PullToRefreshListView) fans.findViewById(R.id.public_items_listview)).getRefreshableView();
        StandInServerTest.await(() -> rows.getChildCount() > 1 && StandInServerTest.withText(rows, "Lin") != null);
        StandInServerTest.assertTouchable(fans.getWindow().getDecorView());
        android.view.View me = StandInServerTest.withText(rows, "Lin");
        while (me.getParent() != rows)
            me = (android.view.View) me.getParent();
        StandInServerTest.tap(me);
        Intent myZone = shadowOf(fans).getNextStartedActivity();
        assertEquals(ZoneActivity.class.getName(), myZone.getComponent().getClassName());
        assertEquals("10001", ((Account) myZone.getSerializableExtra("account")).uid);
    }

    /** Opens Mei's zone once its relation and black-list check have come back (a tap while they run does nothing). */
    private static ZoneFragmentNew2 settledZone() throws Exception {
        ZoneFragmentNew2 zone = zoneFragment(openZone("10002"), ZoneFragmentNew2.class);
        StandInServerTest.await(() -> zone.data_loaded && !zone.isFirst
                && zone.userRelationship.mStatus != RequestObj.RequestStatus.Requesting);
        return zone;
    }

    /** Taps the entry reading {@code word} in the zone's menu (its title bar's right control). */
    private static void menu(ZoneFragmentNew2 zone, String word) {
        StandInServerTest.tap(zone.getActivity().findViewById(R.id.zone_head_right));
        android.view.View item = StandInServerTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), word);
        assertTrue("the menu offers " + word, item != null);
        while (!(item.getParent() instanceof ListView))
            item = (android.view.View) item.getParent();
        StandInServerTest.tap(item);
    }

    /** 拉黑 in Mei's zone menu shows at once and after reopening (the menu offers 解除拉黑, the follow button unblocks); 解除拉黑 undoes it. */
    @Test
    public void blockingFromTheZoneShowsAndIsUndoneThere() throws Exception {
        player();
        ChargeTest.loginByPhone();
        ZoneFragmentNew2 zone = settledZone();
        TextView follow = (TextView) field(zone, "tv_zone_head_follow");
        menu(zone, "拉黑");
        StandInServerTest.await(() -> zone.userRelationship.isBlacked);
        assertEquals(zone.getString(R.string.cancel_blcaked), follow.getText().toString());

        ZoneFragmentNew2 again = settledZone();
        assertEquals(again.getString(R.string.cancel_blcaked), ((TextView) field(again, "tv_zone_head_follow")).getText().toString());
        menu(again, "解除拉黑");
        StandInServerTest.await(() -> !again.userRelationship.isBlacked
                && again.userRelationship.mStatus != RequestObj.RequestStatus.Requesting);
        assertEquals(again.getString(R.string.do_follow), ((TextView) field(again, "tv_zone_head_follow")).getText().toString());
    }

    /** Mei signs in elsewhere and posts a second work (Blue Sky) to the stand-in. */
    private static void meiPostsASecondWork() {
        standin.server.StandInData data = standin.server.StandInData.get();
        Object sig = data.answer("user_login", java.util.Map.of("username", "mei", "password", "e10adc3949ba59abbe56e057f20f883e"),
                java.util.Map.of()).get("sig");
        data.answer("weibo_song_post", java.util.Map.of("sig", String.valueOf(sig), "content", "Second song", "bzid", "502"),
                java.util.Map.of());
    }

    private static boolean playing(String song) {
        return MediaPlayerService.getInstance().isPlaying()
                && MediaPlayerService.getInstance().getMediaPlayer().getDataSource().endsWith("/files/bz_" + song + ".wav");
    }

    /**
     * A work in another user's zone opens its work page from the zone's works row and plays; back in the zone, the mini
     * player plays it on and its button pauses and resumes it; its next plays her other work and its playlist lists both, where a tap opens the work.
     */
    @Test
    public void aWorkInTheZoneOpensAndPlays() throws Exception {
        player();
        ChargeTest.loginByPhone();
        meiPostsASecondWork();
        ZoneActivity activity = openZone("10002");
        RecyclerView rows = activity.findViewById(R.id.recycler_view_test_rv);
        StandInServerTest.await(() -> rows.getAdapter().getItemCount() > 2); // the head, Mei's works row, the foot
        rows.scrollToPosition(1);
        StandInServerTest.await(() -> rows.findViewHolderForAdapterPosition(1) != null);
        android.view.View row = rows.findViewHolderForAdapterPosition(1).itemView, work = row.findViewById(R.id.ll_zuoping2);
        assertEquals("Moon River", ((TextView) work.findViewById(R.id.tv_name2)).getText().toString());
        StandInServerTest.assertTouchable(row);
        StandInServerTest.tap(work);
        Intent page = shadowOf(activity).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<cn.symetix.gallavia.player.list.PlayerListFragmentActivity> played =
                Robolectric.buildActivity(cn.symetix.gallavia.player.list.PlayerListFragmentActivity.class, page).setup();
        StandInServerTest.await(() -> playing("501"));
        // Back to the zone: the work plays on in its mini player, whose button pauses and resumes it
        played.get().onBackPressed();
        StandInServerTest.await(played.get()::isFinishing);
        played.pause().stop().destroy();
        tv.danmaku.ijk.media.FloatIjkPlayer mini = zoneFragment(activity, ZoneFragmentNew2.class).float_ijkplayer;
        StandInServerTest.await(() -> mini.isShown() && playing("501"));
        StandInServerTest.tap(mini.findViewById(R.id.play_button));
        StandInServerTest.await(() -> !MediaPlayerService.getInstance().isPlaying());
        StandInServerTest.tap(mini.findViewById(R.id.play_button));
        StandInServerTest.await(() -> playing("501"));
        android.support.v4.view.ViewPager songs = mini.findViewById(R.id.vp_pager);
        int x = songs.getWidth() / 2, y = songs.getHeight() / 2, at[] = new int[2];
        songs.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        android.view.View window = songs.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + x * 1.8f, at[1] + y, 0));
        for (int i = 1; i <= 10; i++)
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE,
                    at[0] + x * (1.8f - 0.16f * i), at[1] + y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, at[0] + x * 0.2f, at[1] + y, 0));
        StandInServerTest.settle(songs);
        StandInServerTest.await(() -> playing("502"));
        StandInServerTest.tap(mini.findViewById(R.id.play_button));
        StandInServerTest.await(() -> !MediaPlayerService.getInstance().isPlaying());
        StandInServerTest.tap(mini.findViewById(R.id.play_menu));
        Activity list = Robolectric.buildActivity(cn.symetix.gallavia.main.PlayListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView queue = list.findViewById(R.id.rcv);
        StandInServerTest.await(() -> queue.getChildCount() == 2);
        StandInServerTest.tap(queue.getChildAt(1)); // the current work: its page opens again, through the main screen
        StandInServerTest.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(cn.gallavia.blackbeauty.main.ui.MainHostActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** Mei, on 2006's host mic, shows her live status on her zone, and a tap on her avatar enters 2006. */
    @Test
    public void aUserOnAHostMicShowsLiveAndHerAvatarEntersHerRoom() throws Exception {
        player();
        ChargeTest.loginByPhone();
        ZoneActivity activity = openZone("10002");
        android.view.View head = (android.view.View) field(zoneFragment(activity, ZoneFragmentNew2.class), "mZoneHead");
        cn.symetix.gallavia.widget.UserStatusSvgaView live = head.findViewById(R.id.user_status_svga);
        StandInServerTest.await(() -> live.isShown() && live.getAnimationView().getWidth() > 0); // the status animation, sized to play
        StandInServerTest.tap(head.findViewById(R.id.zone_userhead_image));
        StandInServerTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("2006", ((Room) room.getSerializableExtra(LiveRoomShareObject.ROOM)).rid);
    }

    /** The zone's 资料 tab lists the user's details from the server in its row; the tabs float once the zone is scrolled. */
    @Test
    public void theDetailsTabShowsTheUser() throws Exception {
        player();
        ChargeTest.loginByPhone();
        ZoneActivity activity = openZone("10002");
        ZoneFragmentNew2 zone = zoneFragment(activity, ZoneFragmentNew2.class);
        RecyclerView rows = activity.findViewById(R.id.recycler_view_test_rv);
        // a tab tapped while the works load, or within a second of the zone's own tab switch, is dropped
        // (MyZoneTabsFloatView.isFastTabClick): look at the zone a few seconds first
        StandInServerTest.await(() -> rows.getAdapter().getItemCount() > 2);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        StandInServerTest.tap(zone.tabsView.findViewById(R.id.tv_tab_ziliao));
        StandInServerTest.await(() -> {
            rows.scrollToPosition(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return rows.findViewHolderForAdapterPosition(1) != null
                    && rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_info) != null;
        });
        android.view.View row = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("女", ((TextView) row.findViewById(R.id.tv_sex)).getText().toString());
        StandInServerTest.assertTouchable(row);

        // scrolled down, the tabs float under the title bar, and their 作品 brings her works back (a second after
        // the last tab tap, by System.currentTimeMillis)
        Thread.sleep(1000);
        StandInServerTest.await(() -> {
            rows.scrollBy(0, 40);
            return zone.tabsFloatView.isShown();
        });
        StandInServerTest.assertTouchable(zone.tabsFloatView);
        StandInServerTest.tap(zone.tabsFloatView.findViewById(R.id.tv_tab_zuoping));
        StandInServerTest.await(() -> {
            rows.scrollToPosition(1);
            return StandInServerTest.withText(rows, "Moon River") != null;
        });
    }

    /** The chat's works picker (更多, 作品) shows my works in its grid, and a tap picks one. */
    @Test
    public void theWorksPickerShowsMyWorks() throws Exception {
        ChargeTest.loginByPhone();
        standin.server.StandInData.get().answer("weibo_song_post", java.util.Map.of("sig", Session.getCurrentAccount().mToken,
                "content", "My song", "bzid", "502"), java.util.Map.of());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        cn.symetix.gallavia.ui.MyZuoPinActivity.launche(from);
        Activity picker = Robolectric.buildActivity(cn.symetix.gallavia.ui.MyZuoPinActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.my_zuopin_recy);
        StandInServerTest.await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        StandInServerTest.assertTouchable(picker.getWindow().getDecorView());
        StandInServerTest.tap(grid.findViewHolderForAdapterPosition(0).itemView);
        StandInServerTest.await(() -> grid.findViewHolderForAdapterPosition(0) != null
                && grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_cover).isShown());
    }

    /** Leaving the profile editor saves the edit on the server, and the next read of the user shows it. */
    @Test
    public void editedProfileIsSavedOnTheServer() throws Exception {
        ChargeTest.loginByPhone();
        EditProfileActivity edit = openEditor();
        ((TextView) edit.findViewById(R.id.editprofile_nike_name_tv)).setText("Lin");
        ((TextView) edit.findViewById(R.id.editprofile_et_sayings)).setText("Singing every day");
        StandInServerTest.tap(edit.findViewById(R.id.header_goback));
        StandInServerTest.await(edit::isFinishing);

        Account read = new Account();
        read.uid = "10001";
        AtomicReference<Boolean> done = new AtomicReference<>();
        read.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { done.set(true); }
        });
        read.refresh();
        StandInServerTest.await(() -> done.get() != null);
        assertEquals("Singing every day", read.signature);
    }

    /**
     * Taps the control that adds a picture and, in the menu it opens, the gallery (its first item); answers the gallery
     * (a picture picked), then the crop it asks for (the picture written where it asked).
     */
    private static void pickPicture(Activity screen, android.view.View control) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        shadow.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StandInServerTest.tap(control);
        android.view.View gallery = StandInServerTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        while (!(gallery.getParent() instanceof ListView))
            gallery = (android.view.View) gallery.getParent();
        StandInServerTest.tap(gallery);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        File crop = (File) field(screen, "scrolFile");
        crop.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(crop)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * Opens the profile editor as a user sees it: its onResume refreshes the account 100 ms later, and a save started
     * while that refresh is in flight is dropped (RequestObj's re-entry guard), so wait for the refresh to come back.
     */
    private static EditProfileActivity openEditor() throws InterruptedException {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StandInServerTest.await(() -> Session.getCurrentAccount().getStatus() != RequestObj.RequestStatus.Requesting);
        return edit;
    }

    private static AlbumActivity openAlbum(String uid) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImageListActivity.launch(from, uid);
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(AlbumActivity.class, next).setup().get();
    }

    /** A picture uploaded to one's album shows at once, and the album read again from the server holds it. */
    @Test
    public void aPictureUploadedToTheAlbumShows() throws Exception {
        ChargeTest.loginByPhone();
        AlbumActivity album = openAlbum("10001");
        Account owner = (Account) field(album, "account");
        StandInServerTest.await(() -> owner.getStatus() != RequestObj.RequestStatus.Requesting);
        assertEquals(0, AlbumShareData.getInstance().getAlbumSize());
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        StandInServerTest.await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        StandInServerTest.assertTouchable(album.getWindow().getDecorView());
        pickPicture(album, grid.findViewHolderForAdapterPosition(0).itemView); // the "add" tile
        StandInServerTest.await(() -> AlbumShareData.getInstance().getAlbumSize() == 1);

        openAlbum("10001");
        StandInServerTest.await(() -> AlbumShareData.getInstance().getAlbumSize() == 1);
        assertTrue(AlbumShareData.getInstance().getCurrentAlbumList().get(0).image.contains("/files/album_"));
    }

    /** A user's gift wall shows the gifts others bought for them. */
    @Test
    public void theGiftWallShowsTheGiftsReceived() throws Exception {
        player();
        ChargeTest.loginByPhone();
        Gift flowers = new Gift();
        flowers.gid = "1";
        flowers.touser = new Gift.SimpleUser();
        flowers.touser.uid = "10002";
        AtomicReference<Boolean> bought = new AtomicReference<>(false);
        flowers.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { bought.set(true); }
        });
        flowers.buyGift();
        StandInServerTest.await(bought::get);

        ZoneFragmentNew2 zone = zoneFragment(openZone("10002"), ZoneFragmentNew2.class);
        AwardWallObj wall = (AwardWallObj) field(zone, "wallObj");
        StandInServerTest.await(() -> wall.getGift() != null && wall.getGift().getData() != null && wall.getGift().getData().size() == 1);
        assertTrue(wall.getGift().getData().get(0).getUrl().endsWith("/files/gift_1.png"));
        // the zone's gift count opens the list of the user's gifts
        StandInServerTest.tap(((android.view.View) field(zone, "mZoneHead")).findViewById(R.id.zone_gift_btn));
        assertEquals(cn.symetix.gallavia.room.gift.GiftActivity.class.getName(),
                shadowOf(zone.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The pendant page lists the pendants the server offers. */
    @Test
    public void thePendantPageListsTheServersPendants() throws Exception {
        ChargeTest.loginByPhone();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonFragmentActivity.launch(from, PendantFragment.class);
        Intent next = shadowOf(from).getNextStartedActivity();
        CommonFragmentActivity host = Robolectric.buildActivity(CommonFragmentActivity.class, next).setup().get();
        AtomicReference<PendantListFragment> list = new AtomicReference<>();
        StandInServerTest.await(() -> {
            for (Object f : host.getSupportFragmentManager().getFragments())
                if (f instanceof PendantListFragment)
                    list.set((PendantListFragment) f);
            return list.get() != null;
        });
        List<?> pendants = (List<?>) field(list.get(), "pendants");
        assertEquals("星光", ((Pendant) pendants.get(0)).name);
        // a pendant tapped is the one picked
        RecyclerView cells = list.get().getView().findViewById(R.id.rcv);
        StandInServerTest.await(() -> cells.findViewHolderForAdapterPosition(0) != null);
        StandInServerTest.assertTouchable(host.getWindow().getDecorView());
        StandInServerTest.tap(cells.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(((Pendant) pendants.get(0)).id, PendantFragment.SELECT_ID);
    }

    /** A new face picked in the profile editor is uploaded on leaving, and the user's face is then the uploaded picture. */
    @Test
    public void aNewFaceIsSavedOnTheServer() throws Exception {
        ChargeTest.loginByPhone();
        EditProfileActivity edit = openEditor();
        StandInServerTest.assertTouchable(edit.getWindow().getDecorView());
        pickPicture(edit, edit.findViewById(R.id.editprofile_face_layout));
        StandInServerTest.tap(edit.findViewById(R.id.header_goback));
        StandInServerTest.await(edit::isFinishing);

        Account read = new Account();
        read.uid = "10001";
        AtomicReference<Boolean> done = new AtomicReference<>();
        read.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { done.set(true); }
        });
        read.refresh();
        StandInServerTest.await(() -> done.get() != null);
        assertTrue(read.getFace(), read.getFace().contains("/files/upload_"));
    }
}

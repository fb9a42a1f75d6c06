package cn.symetix.gallavia.zone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.tap;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.zone.album.AlbumActivity;
import cn.symetix.gallavia.zone.album.AlbumShareData;
import cn.symetix.gallavia.zone.pendant.PendantFragment;
import cn.symetix.gallavia.zone.pendant.PendantListFragment;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** What one changes of one's own in the zone: a picture deleted from the album, an avatar frame worn and taken off. */
@RunWith(RobolectricTestRunner.class)
public class AlbumAndFrameTest {

    /** The album as a user card's 相册 opens it. */
    private static AlbumActivity openAlbum() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImageListActivity.launch(from, "10001");
        return Robolectric.buildActivity(AlbumActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The album's grid once it shows {@code count} cells. */
    private static RecyclerView grid(AlbumActivity album, int count) throws InterruptedException {
        await(() -> {
            RecyclerView grid = album.findViewById(R.id.recycler_view);
            return grid != null && grid.isShown() && grid.getAdapter().getItemCount() == count
                    && grid.findViewHolderForAdapterPosition(count - 1) != null;
        });
        return album.findViewById(R.id.recycler_view);
    }

    @Test
    public void aPictureDeletedFromMyAlbumIsGone() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        for (int i = 0; i < 2; i++) // two pictures in my album: 10001_1, then 10001_2 (the newest first)
            StandInData.get().answer("album_user_addimage", Map.of("sig", Session.getCurrentAccount().mToken), Map.of("image", new byte[]{1, 2, 3}));
        AlbumActivity album = openAlbum();
        RecyclerView grid = grid(album, 3); // the add tile and the two
        StandInServerTest.assertTouchable(album.getWindow().getDecorView());

        // a picture opens the album's pages; back returns to the grid
        tap(grid.findViewHolderForAdapterPosition(1).itemView);
        await(() -> album.getSupportFragmentManager().findFragmentByTag("ImagePagerFragment") != null
                && album.getSupportFragmentManager().findFragmentByTag("ImagePagerFragment").getView() != null);
        View pages = album.getSupportFragmentManager().findFragmentByTag("ImagePagerFragment").getView();
        await(() -> album.findViewById(R.id.recycler_view) == null); // the grid gives way once the picture has loaded
        StandInServerTest.settle(pages.findViewById(R.id.view_pager));
        StandInServerTest.assertTouchable(album.getWindow().getDecorView());
        tap(album.findViewById(R.id.head_back));

        // 编辑, pick the newest picture, 删除, confirm
        grid(album, 3);
        tap(album.findViewById(R.id.head_right));
        grid = grid(album, 2);
        tap(grid.findViewHolderForAdapterPosition(0).itemView);
        await(album.findViewById(R.id.delete_tv)::isEnabled);
        StandInServerTest.assertTouchable(album.getWindow().getDecorView());
        tap(album.findViewById(R.id.btn_delete));
        tap(StandInServerTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), album.getString(R.string.ok)));
        grid(album, 2); // back in preview: the add tile and the one left
        await(album.findViewById(R.id.head_back)::isShown);

        openAlbum(); // read again from the server
        await(() -> AlbumShareData.getInstance().getAlbumSize() == 1);
        assertEquals("10001_1", AlbumShareData.getInstance().getCurrentAlbumList().get(0).pid);
    }

    /** Turned (the activity made again), the album shows the one grid it had, not a second one over it. */
    @Test
    public void aTurnedAlbumShowsOneGrid() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImageListActivity.launch(from, "10001");
        ActivityController<AlbumActivity> album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        grid(album.get(), 1); // the add tile
        album.recreate();
        grid(album.get(), 1);
        int grids = 0;
        for (Fragment f : album.get().getSupportFragmentManager().getFragments())
            if (f instanceof cn.symetix.gallavia.zone.album.GridFragment)
                grids++;
        assertEquals(1, grids);
    }

    /**
     * Opens the frames page once it is at rest: it reads my info, my settings and the frames one after another (each
     * from the cache, then from the server), showing what it has read after each; a tap meanwhile may be undone.
     */
    private static ActivityController<CommonFragmentActivity> openFrames() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonFragmentActivity.launch(from, PendantFragment.class);
        ActivityController<CommonFragmentActivity> page = Robolectric.buildActivity(CommonFragmentActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        PendantFragment frames = null;
        for (Fragment f : page.get().getSupportFragmentManager().getFragments())
            if (f instanceof PendantFragment)
                frames = (PendantFragment) f;
        RequestObj[] reads = new RequestObj[3];
        for (int i = 0; i < 3; i++) {
            java.lang.reflect.Field read = PendantFragment.class.getDeclaredField(new String[]{"mAccount", "mUserSetting", "mPendantList"}[i]);
            read.setAccessible(true);
            reads[i] = (RequestObj) read.get(frames);
        }
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (RequestObj read : reads)
                if (read.getStatus() == RequestObj.RequestStatus.Requesting)
                    return false;
            for (Fragment f : page.get().getSupportFragmentManager().getFragments())
                if (f instanceof PendantListFragment && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(R.id.rcv)).findViewHolderForAdapterPosition(0) != null)
                    return true;
            return false;
        });
        return page;
    }

    /** Waits, letting the main clock run on, until the confirm button reads {@code word} and takes a tap. */
    private static void awaitButton(Button confirm, String word) throws InterruptedException {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return confirm.isEnabled() && word.contentEquals(confirm.getText());
        });
    }

    @Test
    public void aFrameWornIsReadBackAndTakenOff() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        ActivityController<CommonFragmentActivity> first = openFrames();
        CommonFragmentActivity page = first.get();
        Button confirm = page.findViewById(R.id.btn_confirm);
        String wear = page.getString(R.string.pendant_use), takeOff = page.getString(R.string.pendant_unuse);
        RecyclerView cells = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof PendantListFragment)
                cells = f.getView().findViewById(R.id.rcv);
        tap(cells.findViewHolderForAdapterPosition(0).itemView);
        awaitButton(confirm, wear);
        tap(confirm);
        awaitButton(confirm, takeOff);
        first.pause().stop().destroy();

        // opened again, the page reads the frame worn from my info on the server; taken off, it reads it gone
        ActivityController<CommonFragmentActivity> second = openFrames();
        Button confirm2 = second.get().findViewById(R.id.btn_confirm);
        awaitButton(confirm2, takeOff);
        tap(confirm2);
        PendantFragment frames = null; // a second on, the page reads my info again
        for (Fragment f : second.get().getSupportFragmentManager().getFragments())
            if (f instanceof PendantFragment)
                frames = (PendantFragment) f;
        java.lang.reflect.Field account = PendantFragment.class.getDeclaredField("mAccount");
        account.setAccessible(true);
        com.garretra.kshare.requestobjs.Account mine = (com.garretra.kshare.requestobjs.Account) account.get(frames);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return mine.getExtension().frame_id == null && wear.contentEquals(confirm2.getText());
        });
    }
}

/*
 * Tests the menu on a work's page against the server data. postAndOpen logs in through StandInData
 * and posts a song, then opens that work's page through WorkPageTest.open. menu opens the share
 * panel and taps an item by its text. dialog waits for a child DialogFragment, found by its
 * class's simple name, and returns its window. The tests pin the work and make it private, then
 * read both back from my zone. They restore the settings dialog after the activity is recreated.
 * They also upload a picked and cropped cover and fetch it back from the URL the app builds.
 */
package cn.symetix.gallavia.player.list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.tap;
import static standin.server.StandInServerTest.withText;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Map;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.zone.ZoneActivity;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The menu of one's own work on its page: pin it, make it private (my zone then shows it so), give it a new cover. */
@RunWith(RobolectricTestRunner.class)
public class WorkMenuTest {

    /** Taps the menu item reading {@code item} in the page's share panel (rl_forword opens it). */
    private static void menu(PlayerFragment2 player, String item) throws InterruptedException {
        // Tapping rl_forword opens the panel as a dialog. ShadowDialog.getLatestDialog gives the
        // most recent one.
        tap(player.getView().findViewById(R.id.rl_forword));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item) != null);
        View v = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        // The text is a label; the click listener sits on an ancestor row. The loop climbs until a
        // view with a listener is found, so the item must have a clickable ancestor.
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        tap(v);
    }

    /** The dialog fragment of type {@code type} under {@code host}, once it shows. */
    private static View dialog(Fragment host, Class<? extends DialogFragment> type) throws InterruptedException {
        // The dialog fragment is tagged with its class's simple name. Its Dialog exists only after
        // the fragment is created, so the wait needs both.
        await(() -> host.getChildFragmentManager().findFragmentByTag(type.getSimpleName()) != null
                && ((DialogFragment) host.getChildFragmentManager().findFragmentByTag(type.getSimpleName())).getDialog() != null);
        // Runs pending posts so the dialog's views are laid out before they are returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) host.getChildFragmentManager().findFragmentByTag(type.getSimpleName())).getDialog().getWindow().getDecorView();
    }

    /** Lin posts a work (Blue Sky) and opens its page; returns the work's tid. */
    private static String postAndOpen(PlayerListFragmentActivity[] page) throws Exception {
        StandInServerTest.awaitConfig();
        StandInData data = StandInData.get();
        // Signs in through the server's data directly, not through the app. The returned sig is
        // what authorises the post that follows.
        Object sig = data.answer("user_login", Map.of("username", "lin", "password", "e14fcd72fc01736928c70c08a0328de5"), Map.of()).get("sig");
        // The post's answer nests the new work's tid inside its "result" map.
        Object tid = ((Map<?, ?>) data.answer("weibo_song_post", Map.of("sig", String.valueOf(sig), "content", "My song", "bzid", "502"),
                Map.of()).get("result")).get("tid");
        // open signs the app in by phone and waits until the work's player fragment has a view.
        page[0] = WorkPageTest.open(String.valueOf(tid));
        return String.valueOf(tid);
    }

    @Test
    public void aWorkPinnedAndMadePrivateReadsBackSoFromMyZone() throws Exception {
        PlayerListFragmentActivity[] page = new PlayerListFragmentActivity[1];
        String tid = postAndOpen(page);
        PlayerFragment2 player = (PlayerFragment2) page[0].adapter.mCurrentHolder.fragment;

        // A toast reading "置顶成功" confirms the pin.
        menu(player, "置顶作品"); // it first counts my pinned works, then pins this one
        await(() -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()));

        menu(player, player.getString(R.string.setting));
        View settings = dialog(player, cn.symetix.gallavia.ui.SongPrivateSetFragment.class);
        StandInServerTest.assertTouchable(settings);
        // The settings dialog opens a second dialog with the privacy choices, hosted by the
        // settings fragment rather than by the player.
        tap(settings.findViewById(R.id.zuopin_private_set_rl));
        Fragment settingsPage = player.getChildFragmentManager().findFragmentByTag("SongPrivateSetFragment");
        View choices = dialog(settingsPage, cn.symetix.gallavia.ui.SongPrivateSetSelectFragment.class);
        StandInServerTest.assertTouchable(choices);
        String onlyMe = player.getString(R.string.privacy_only_self);
        // The choice text sits inside a row that takes the tap, so the tap goes to its parent.
        tap((View) withText(choices, onlyMe).getParent());
        TextView shown = settings.findViewById(R.id.private_tv_msg);
        // The settings dialog's message shows the chosen privacy once the change is applied.
        await(() -> onlyMe.contentEquals(shown.getText()));

        // my zone's works row reads the work back from the server: pinned (its mark shows) and private
        ZoneActivity zone = cn.symetix.gallavia.record.PublishTest.myZone();
        RecyclerView rows = zone.findViewById(R.id.recycler_view_test_rv);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The test reads position 1, so it waits for at least two items and a bound holder
            // there.
            RecyclerView.ViewHolder row = rows.getAdapter().getItemCount() > 1 ? rows.findViewHolderForAdapterPosition(1) : null;
            // The row carries its WeiBo as the tag of ll_zuoping1 only once bound, so the tag
            // check shows the data has arrived.
            return row != null && row.itemView.findViewById(R.id.ll_zuoping1) != null
                    && row.itemView.findViewById(R.id.ll_zuoping1).getTag() instanceof WeiBo;
        });
        View row = rows.findViewHolderForAdapterPosition(1).itemView;
        WeiBo work = (WeiBo) row.findViewById(R.id.ll_zuoping1).getTag();
        assertEquals(tid, work.tid);
        assertTrue(work.isTop);
        assertTrue(row.findViewById(R.id.iv_top1).isShown());
        // is_private reads 1 for the work made private above.
        assertEquals(1, work.is_private);
    }

    /** A work's settings, open when the screen turns, stand again on the new screen with the work's choices. */
    @Test
    public void theSettingsStandAgainWhenTheScreenTurns() throws Exception {
        WeiBo work = new WeiBo();
        work.tid = "90001";
        // is_hepai 1 and the arguments given to getInstance are all the dialog gets. After the
        // activity is recreated, the shown choices must come from them.
        work.is_hepai = 1;
        org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity> host =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        cn.symetix.gallavia.ui.SongPrivateSetFragment.getInstance(work.tid, 1, 1, true, work)
                .show(host.get().getSupportFragmentManager(), "SongPrivateSetFragment");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds it again. The fragment manager restores the
        // dialog under its tag "SongPrivateSetFragment", which the lookup below relies on.
        host.recreate();
        // Lets the restored dialog create its views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View settings = ((DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("SongPrivateSetFragment"))
                .getDialog().getWindow().getDecorView();
        assertEquals(host.get().getString(R.string.privacy_only_self), ((TextView) settings.findViewById(R.id.private_tv_msg)).getText().toString());
        assertEquals(host.get().getString(R.string.hepai_all), ((TextView) settings.findViewById(R.id.tv_hp)).getText().toString());
        // isShown also needs the dialog's window to be showing after the recreate.
        assertTrue(settings.findViewById(R.id.zuopin_allow_down_rl).isShown());
    }

    /** A new cover picked from the gallery (and cropped) is uploaded, and the work's cover, as the app asks for it, is that picture. */
    @Test
    public void aNewCoverIsTheWorksCover() throws Exception {
        PlayerListFragmentActivity[] page = new PlayerListFragmentActivity[1];
        String tid = postAndOpen(page);
        PlayerFragment2 player = (PlayerFragment2) page[0].adapter.mCurrentHolder.fragment;
        ShadowActivity shadow = shadowOf(page[0]);
        // Granting read access lets the gallery pick start without a permission request.
        shadow.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        menu(player, player.getString(R.string.change_room_bg));
        View gallery = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        // Climbs to the ListView's direct child, the row that takes the item click.
        while (!(gallery.getParent() instanceof ListView))
            gallery = (View) gallery.getParent();
        tap(gallery);
        // Answers the gallery pick with an image URI. The page then starts the crop, whose result
        // is answered below.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // No crop activity runs, so a 16x16 JPEG is written where the crop would write. The empty
        // OK result then tells the page the crop is done.
        File crop = new File(CommonUtil.getKShareInnerRootPath(), "_tmp_crop.jpg"); // where the page asks the crop to write
        crop.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(crop)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // Waits until the server stores the upload under cover_ followed by the tid and ".jpg".
        await(() -> StandInData.get().file("cover_" + tid + ".jpg") != null);

        // Builds the cover URL from uid and fcid as the app does. Downloading it must give back
        // exactly the stored bytes.
        WeiBo work = new WeiBo();
        work.uid = "10001";
        work.fcid = tid;
        try (java.io.InputStream in = new URL(work.getCoverImageUrl()).openStream()) {
            assertArrayEquals(StandInData.get().file("cover_" + tid + ".jpg"), in.readAllBytes());
        }
    }
}

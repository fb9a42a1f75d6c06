package cn.symetix.gallavia.danmaku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.gallavia.faceu.FaceHelper;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.symetix.gallavia.utils.FileUtils;

/** An animated gift plays on a surface of its own, through the gift engine's filter of that gift. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerGiftViewTest.GiftEngine.class)
public class PlayerGiftViewTest {

    /** The gift engine (native): runs its GL work at once and records the filters selected and deselected. */
    @Implements(FaceHelper.class)
    public static class GiftEngine {
        static final List<String> selected = new ArrayList<>();
        static final List<String> deselected = new ArrayList<>();

        @Implementation
        protected static void runAsyncGL(Runnable run) {
            run.run();
        }

        @Implementation
        protected static void runSyncGL(Runnable run) {
            run.run();
        }

        @Implementation
        protected boolean selectFilterByID(String name, String filterId) {
            selected.add(name);
            return true;
        }

        @Implementation
        protected void deselectFilterByID(String name, String filterId) {
            deselected.add(name);
        }
    }

    /** A gift playing while the app goes to the background and back is drawn again on the new surface, and its filter goes when the screen does. */
    @Test
    public void aGiftPlayingWhenTheAppComesBackIsDrawnAgain() {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout giftLayer = new FrameLayout(room);
        room.setContentView(giftLayer);
        // gift 12's animation is downloaded
        Gift gift = new Gift();
        gift.gid = "12";
        gift.animation = "1";
        gift.animationbmd5 = "5d41402abc4b2a76";
        File animation = new File(CommonUtil.getGuardGiftResDir(), "12");
        animation.mkdirs();
        FileUtils.saveByteToFile(gift.animationbmd5.getBytes(), new File(animation, "md5sum.encode").getPath());

        PlayerGiftView player = new PlayerGiftView(room, giftLayer);
        player.playGiftAnim(gift);
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView surface = (SurfaceView) giftLayer.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(surface)).getFakeSurfaceHolder();
        List<SurfaceHolder.Callback> callbacks = new ArrayList<>(holder.getCallbacks());
        for (SurfaceHolder.Callback c : callbacks)
            c.surfaceCreated(holder);
        assertEquals(Arrays.asList("12_b/12"), GiftEngine.selected);

        // the app goes to the background (its surface goes) and comes back (a new one comes)
        for (SurfaceHolder.Callback c : callbacks)
            c.surfaceDestroyed(holder);
        for (SurfaceHolder.Callback c : callbacks)
            c.surfaceCreated(holder);
        assertEquals(Arrays.asList("12_b/12", "12_b/12"), GiftEngine.selected);

        player.destroy();
        assertEquals(Arrays.asList("12_b/12"), GiftEngine.deselected);
    }
}

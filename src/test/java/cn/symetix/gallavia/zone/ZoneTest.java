package cn.symetix.gallavia.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.pay.ChargeTest;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

/** A user's zone: one's own ("Me") and another user's, filled from the server, with following. */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest {

    /** The zone pages use the app's player service (MainHostActivity binds it in the app). */
    private static void player() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
    }

    private static ZoneActivity openZone(String uid) {
        Account account = new Account();
        account.uid = uid;
        return Robolectric.buildActivity(ZoneActivity.class, new Intent().putExtra("account", account)).setup().get();
    }

    private static <T> T zoneFragment(ZoneActivity activity, Class<T> type) {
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

        StandInServerTest.await(() -> {
            try {
                return field(zone, "userRelationship") != null;
            } catch (Exception e) {
                return false;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((android.view.View) field(zone, "tv_zone_head_follow_bg")).performClick();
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
    }

    /** Leaving the profile editor saves the edit on the server, and the next read of the user shows it. */
    @Test
    public void editedProfileIsSavedOnTheServer() throws Exception {
        ChargeTest.loginByPhone();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, new Intent()).setup().get();
        ((TextView) edit.findViewById(R.id.editprofile_nike_name_tv)).setText("Lin");
        ((TextView) edit.findViewById(R.id.editprofile_et_sayings)).setText("Singing every day");
        edit.findViewById(R.id.header_goback).performClick();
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
}

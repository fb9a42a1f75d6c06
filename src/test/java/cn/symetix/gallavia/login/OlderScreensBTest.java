/*
 * Opens older login, payment and recording screens through their static launch methods, takes the
 * Intent each launch records, builds that activity with Robolectric, and then checks views and
 * list sizes on it. Before every test, setUp mounts external storage, grants the storage, audio,
 * camera and phone-state permissions, and registers two cameras. The first test deletes the
 * session account, opens the password login screen while signed out, and only then signs in by
 * phone, so the later screens can be given the current Account. Another test counts the labels the
 * beauty bar draws. The last test adds five fragments to one host and then swaps a recorder
 * fragment into a recording screen.
 */
package cn.symetix.gallavia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gallavia.douyin.ui.PreviewEffectActivity;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.FriendsFragment;
import cn.symetix.gallavia.main.HotFragment;
import cn.symetix.gallavia.pay.ChargeCrashActivity;
import cn.symetix.gallavia.pay.DiamondOrdersFrament;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordFragmentActivityThread;
import cn.symetix.gallavia.record.RecordMusicFragmentNoEffect;
import cn.symetix.gallavia.ui.FindFragment;
import cn.symetix.gallavia.ui.SimpleMessageInputFragment;
import standin.server.StandInServerTest;

/** The older screens brought into the build open through their own launch methods and show their views. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensBTest {

    /**
     * Turns the launch that just ran into a live screen. The Intent is read first from the
     * application's shadow and, if nothing is queued there, from the launching activity's shadow,
     * so a launch recorded on either one is found. getNextStartedActivity also removes the Intent
     * it returns, so each call consumes exactly one launch.
     */
    private static Activity open(Activity from) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null)
            intent = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        // Idling lets work that the screen posted during set-up run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The failure message is the screen's class name, so a screen that finished itself while
        // starting up is named in the report.
        assertFalse(intent.getComponent().getClassName(), screen.isFinishing());
        return screen;
    }

    /**
     * Loads the Activity class named by the Intent's component. A name that cannot be loaded is
     * rethrown as an AssertionError, so callers fail the test without declaring a checked
     * exception.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Song song() {
        // Only bzid and uid are set, both to the same id, which is all the recorder launches here
        // are given.
        Song song = new Song();
        song.bzid = "501";
        song.uid = "501";
        return song;
    }

    @Before
    public void setUp() {
        // External storage is both added and reported as mounted, so screens that check for it see
        // a usable sdcard.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
        // A new CameraInfo's facing defaults to 0, which is CAMERA_FACING_BACK, so id 0 is the
        // back camera and only id 1 needs its facing set to front.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void theOlderActivitiesOpen() throws Exception {
        StandInServerTest.awaitConfig();
        Session.getSharedSession().deleteAccount();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LoginByGallaViaActivity.launch(from);
        open(from);
        StandInServerTest.loginByPhone();
        Account account = Session.getCurrentAccount();

        // Each launch is followed straight away by open(from), which consumes that launch's
        // Intent, so the next open cannot pick up an older one.
        ForgetPasswordActivity.launch(from);
        open(from);
        RegisterActivity.launch(from, null);
        open(from);
        ConfirmUserInfoActivity.launch(from, account);
        Activity confirm = open(from);
        // The nickname field must hold the nickname of the Account passed to launch.
        assertEquals(account.nickname, ((EditText) confirm.findViewById(R.id.user_nike_name)).getText().toString());
        ChargeCrashActivity.launch(from, account);
        ListView prices = open(from).findViewById(R.id.public_items_listview);
        // The count is polled rather than read once, because the list only reaches 1 header row
        // plus 3 offer rows, that is 4, some time after set-up.
        StandInServerTest.await(() -> prices.getAdapter().getCount() == 1 + 3); // its head and the stand-in's 3 offers
        RecordFragmentActivityThread.launch(from, song(), false, false);
        open(from);
        // the effects preview: its effect panel opens over the camera picture
        Activity effects = Robolectric.buildActivity(PreviewEffectActivity.class).setup().get();
        StandInServerTest.tap(effects.findViewById(R.id.iv_effect));
        assertEquals(View.VISIBLE, effects.findViewById(R.id.effect_board).getVisibility());
    }

    /**
     * drawText on this Canvas only counts its calls, so labels[0] tells whether the bar drew a
     * value label: 0 before any touch, and 1 after a press at the bar's centre held for 500 ms of
     * main-looper time.
     */
    @Test
    public void theBeautyBarShowsItsValueOnlyOnceHeld() throws Exception {
        Activity effects = Robolectric.buildActivity(PreviewEffectActivity.class).setup().get();
        StandInServerTest.tap(effects.findViewById(R.id.iv_effect));
        View bar = effects.findViewById(R.id.pb_effect);
        // A one-element array, so the anonymous Canvas subclass can increment a count that this
        // method reads.
        int[] labels = {0};
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels[0]++;
            }
        };
        bar.draw(canvas);
        assertEquals(0, labels[0]); // no label before a press
        // downTime, eventTime and meta state are all 0. No ACTION_UP follows, so the press is
        // still held while the looper advances.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        bar.draw(canvas);
        assertEquals(1, labels[0]); // held for the delay: the label shows
    }

    /**
     * Signs in first, then adds each fragment to the same host's content view. commitNow creates
     * the fragment's view at once, and one second of looper time runs posted work before isShown
     * is checked. The failure message is the fragment's simple name.
     */
    @Test
    public void theOlderFragmentsShow() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment[] fragments = {new HotFragment(), FriendsFragment.newInstance(), new FindFragment(),
                new SimpleMessageInputFragment(), DiamondOrdersFrament.newInstance()};
        for (Fragment fragment : fragments) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(fragment.getClass().getSimpleName(), fragment.getView().isShown());
        }
        // fragments[4] is the DiamondOrdersFrament created in the array above.
        View noOrders = fragments[4].getView().findViewById(R.id.no_result_layout);
        assertEquals(View.VISIBLE, noOrders.getVisibility()); // no diamonds were bought
        // the recorder without effects takes its recording screen's place
        RecordFragmentActivity.launch(host, song(), false, false);
        RecordFragmentActivity recording = (RecordFragmentActivity) open(host);
        Fragment recorder = new RecordMusicFragmentNoEffect(song());
        // replace on hot_frag removes whatever the recording screen had put in that container and
        // puts the recorder in its place.
        recording.getSupportFragmentManager().beginTransaction().replace(R.id.hot_frag, recorder).commitNow();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(recorder.getView().isShown());
        // fragments[0] is the HotFragment and fragments[1] is the FriendsFragment. Their pagers'
        // page counts are read only after all five fragments and the recording screen have been
        // set up.
        ViewPager billboardPages = fragments[0].getView().findViewById(R.id.pager);
        assertEquals(2, billboardPages.getAdapter().getCount()); // the stand-in's two billboard tabs
        ViewPager friendsPages = fragments[1].getView().findViewById(R.id.pager);
        assertEquals(3, friendsPages.getAdapter().getCount());
    }
}

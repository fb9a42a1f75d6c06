package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserRelationship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cn.gallavia.blackbeauty.base.bean.LoginResult;
import cn.gallavia.blackbeauty.base.bean.UnRegisterResult;
import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult;
import cn.gallavia.blackbeauty.login.presenter.LoginPresenter;
import cn.gallavia.blackbeauty.login.uii.LoginUII;
import org.dortevel.fastapi.model.Error;

/** The app, started pointed at the server stand-in, reads its config table and its data from it. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    /** Waits until done holds, each look after the main looper's due tasks and 10 ms; done is asked once a look. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        boolean held;
        for (int i = 0; !(held = done.getAsBoolean()) && i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", held);
    }

    /** RxJava's subscribeOn tasks scheduled and not yet started (a load handed to a thread not yet woken), with when. */
    private static final java.util.Map<Runnable, Long> UNSTARTED = new java.util.concurrent.ConcurrentHashMap<>();

    static {
        io.reactivex.plugins.RxJavaPlugins.setScheduleHandler(task -> {
            if (!task.getClass().getName().endsWith("ObservableSubscribeOn$SubscribeTask"))
                return task;
            UNSTARTED.put(task, System.nanoTime());
            return () -> {
                UNSTARTED.remove(task);
                task.run();
            };
        });
    }

    /**
     * One look, after the main looper has run 50 ms on: whether no load is under way (a thread runs code of
     * {@code loader}, or a subscribeOn task waits for its thread) for the second look in a row,
     * {@code quiet} counting the looks in a row that found none.
     */
    public static boolean loadsSettled(Class<?> loader, java.util.concurrent.atomic.AtomicInteger quiet) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        UNSTARTED.values().removeIf(at -> System.nanoTime() - at > 1_000_000_000L); // a second on: disposed, or its looper gone
        if (!UNSTARTED.isEmpty() || Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals(loader.getName()))))
            quiet.set(0);
        else
            quiet.incrementAndGet();
        return quiet.get() >= 2;
    }

    /** The first view under v (v included, depth first) that shows exactly {@code text}. */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Runs start and sets up the screen it starts, checked for touch once its scrolling views have settled. */
    @SuppressWarnings("unchecked")
    public static Activity started(Runnable start, int... scrolling) throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        start.run();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        android.content.Intent next = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : scrolling)
            settle(screen.findViewById(id));
        assertTouchable(screen.getWindow().getDecorView());
        return screen;
    }

    /** A tap on the screen's back control closes it. */
    public static void backCloses(Activity screen, int back) {
        tap(screen.findViewById(back));
        assertTrue(screen.isFinishing());
    }

    /** Every view under v (v included, depth first) with the id {@code id}. */
    public static List<View> withId(View v, int id) {
        List<View> found = new ArrayList<>();
        if (v.getId() == id) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            found.addAll(withId(((ViewGroup) v).getChildAt(i), id));
        return found;
    }

    /** The first button under v that reads exactly {@code text} (a dialog's title may read the same). */
    public static Button button(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText()))
            return (Button) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button found = button(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Taps v as a finger does: scrolls it into its window's shown part, touches (down, up) at its centre through its
     * window's root and runs what that posts; fails unless v's own click ran (View.performClick reports
     * TYPE_VIEW_CLICKED to v's accessibility delegate, here a recorder).
     */
    public static void tap(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name(v) + " is not shown", v.isShown());
        assertTrue(name(v) + " has no size: " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
        boolean[] clicked = {false};
        View.AccessibilityDelegate own = v.getAccessibilityDelegate();
        View.AccessibilityDelegate recorder = new View.AccessibilityDelegate() {
            @Override public void sendAccessibilityEvent(View host, int type) {
                clicked[0] |= type == AccessibilityEvent.TYPE_VIEW_CLICKED;
                if (own != null) own.sendAccessibilityEvent(host, type); else super.sendAccessibilityEvent(host, type);
            }
        };
        v.setAccessibilityDelegate(recorder);
        String took;
        try {
            int[] at = centre(v);
            View root = v.getRootView();
            touch(root, MotionEvent.ACTION_DOWN, at);
            took = name(target(root));
            touch(root, MotionEvent.ACTION_UP, at);
            // a list row's click runs once its pressed state has shown
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration()));
        } finally {
            if (v.getAccessibilityDelegate() == recorder) v.setAccessibilityDelegate(own);
        }
        assertTrue("a touch at the centre of " + name(v) + " went to " + took, clicked[0]);
    }

    /**
     * Drags a finger through v's window from v's centre, dy px down (up where dy < 0): down, ten moves a frame apart, a
     * rest where it stopped (so nothing flings on), up; runs what that posts.
     */
    public static void drag(View v, int dy) {
        int[] at = centre(v);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + Math.min(i, 10) * 17 + (i > 10 ? 200 : 0), action, at[0], at[1] + dy * Math.min(i, 10) / 10f, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every shown, enabled view under root with a click listener is at least 48dp each way and, scrolled into view
     * as a user would, takes a touch at its centre (it or a view inside it, not one over it); fails naming each that
     * doesn't. Views on another page of a pager are left for that page.
     */
    public static void assertTouchable(View root) {
        List<View> clickable = new ArrayList<>();
        collectClickable(root, clickable);
        float min = 48 * root.getResources().getDisplayMetrics().density - 0.5f;
        List<String> faults = new ArrayList<>();
        for (View v : clickable) {
            if (!v.isAttachedToWindow() || !v.isShown()) continue;
            if (v.getWidth() < min || v.getHeight() < min) {
                faults.add(name(v) + " is " + v.getWidth() + "x" + v.getHeight() + " px");
                continue;
            }
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            if (!v.getGlobalVisibleRect(new Rect())) {
                View page = v;
                while (page.getParent() instanceof View && !page.getClass().getName().endsWith("ViewPager")) {
                    page = (View) page.getParent();
                    if (page.getWidth() == 0 || page.getHeight() == 0) {
                        faults.add(name(v) + " is inside " + name(page) + " of no size");
                        break;
                    }
                }
                if (!page.getClass().getName().endsWith("ViewPager") && page.getWidth() > 0 && page.getHeight() > 0)
                    faults.add(name(v) + " is outside the window");
                continue;
            }
            int[] at = centre(v);
            View windowRoot = v.getRootView();
            touch(windowRoot, MotionEvent.ACTION_DOWN, at);
            View took = target(windowRoot);
            touch(windowRoot, MotionEvent.ACTION_CANCEL, at);
            View up = took;
            while (up != null && up != v)
                up = up.getParent() instanceof View ? (View) up.getParent() : null;
            if (up == null)
                faults.add("a touch at the centre of " + name(v) + " went to " + name(took));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(faults.size() + " controls can't be touched:\n" + String.join("\n", faults), faults.isEmpty());
    }

    private static void collectClickable(View v, List<View> into) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.hasOnClickListeners() && v.isClickable() && v.isEnabled()) into.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            collectClickable(((ViewGroup) v).getChildAt(i), into);
    }

    private static int[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    private static void touch(View root, int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The view that took the last down: the end of the chain of touch targets from the root. */
    private static View target(View root) {
        try {
            Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            first.setAccessible(true);
            View v = root;
            while (v instanceof ViewGroup) {
                Object t = first.get(v);
                if (t == null) break;
                Field child = t.getClass().getDeclaredField("child");
                child.setAccessible(true);
                v = (View) child.get(t);
            }
            return v;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String name(View v) {
        String id = "";
        try {
            if (v.getId() != View.NO_ID) id = "@" + v.getResources().getResourceEntryName(v.getId()) + " ";
        } catch (RuntimeException e) {
            id = "#" + v.getId() + " ";
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String in = id.isEmpty() && v.getParent() instanceof View ? " in " + name((View) v.getParent()) : "";
        return id + v.getClass().getSimpleName() + text + in;
    }

    /**
     * A phone's soft keyboard: when the app asks the input method to show it, it takes the lower third of the window's
     * visible frame and the window lays out again (the app reads its height there); hidden, the frame is whole again.
     */
    public static void keyboardOpensOnRequest(Activity activity) {
        android.view.Display display = org.robolectric.shadows.ShadowDisplay.getDefaultDisplay();
        int whole = display.getHeight();
        shadowOf(activity.getSystemService(android.view.inputmethod.InputMethodManager.class)).setSoftInputVisibilityHandler(shown -> {
            shadowOf(display).setHeight(shown ? whole * 2 / 3 : whole);
            activity.getWindow().getDecorView().requestLayout();
        });
    }

    /**
     * Runs a second of frames, as the screen draws them (the host draws none): a view's smooth scroll, such as a
     * pager's slide to a tapped tab's page, moves on each.
     */
    public static void settle(View scrolling) {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
            scrolling.computeScroll();
        }
    }

    /** Waits until the app has read the stand-in's config table (it asks for it when it starts). */
    public static String awaitConfig() throws InterruptedException {
        String base = StandInServer.start();
        await(() -> UrlConfig.urlForApiKey(APIKey.APIKey_GetUserInfo).startsWith(base));
        return base;
    }

    @Test
    public void startReadsTheConfigTableAndThenUsesItsUrls() throws Exception {
        String base = awaitConfig();
        assertEquals(base + "/apiv5/user_info", UrlConfig.urlForApiKey(APIKey.APIKey_GetUserInfo).split("\\?")[0]);
    }

    /** Logs in by phone code (the code the stand-in "sent") as the data set's first user. */
    public static void loginByPhone() throws InterruptedException {
        loginByPhone(StandInServer.loginPhone());
    }

    /** Logs in by phone code as the user with that phone. */
    public static void loginByPhone(String phone) throws InterruptedException {
        AtomicReference<String> sid = new AtomicReference<>();
        AtomicReference<LoginResult> login = new AtomicReference<>();
        LoginPresenter presenter = new LoginPresenter(Robolectric.buildActivity(Activity.class).setup().get());
        presenter.setUIImpletation(new Ui() {
            @Override public void onVerifiResult(VerifiCodeResult result) { sid.set(result.getSmssid()); }
            @Override public void onLoginSuccess(LoginResult result) { login.set(result); }
        });
        presenter.getVerifiCode(phone);
        await(() -> sid.get() != null);
        presenter.loginByPhone(phone, sid.get(), StandInServer.lastSmsCode(phone));
        await(() -> login.get() != null);
    }

    /** Logs in by phone code, follows a user, and the next read shows it. */
    @Test
    public void phoneLoginThenFollowIsSeenByTheNextRead() throws Exception {
        awaitConfig();
        loginByPhone();
        assertEquals("10001", Session.getCurrentAccount().uid);

        UserRelationship follow = new UserRelationship();
        AtomicReference<Boolean> followed = new AtomicReference<>();
        follow.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { followed.set(true); }
            @Override public void onRequestFailed(RequestObj r) { followed.set(false); }
        });
        follow.follow("10002");
        await(() -> followed.get() != null);
        assertTrue(followed.get());

        UserRelationship read = new UserRelationship();
        AtomicReference<Boolean> readDone = new AtomicReference<>();
        read.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { readDone.set(true); }
            @Override public void onRequestFailed(RequestObj r) { readDone.set(false); }
        });
        read.getRelationShipWithMe("10002");
        await(() -> readDone.get() != null);
        assertTrue(readDone.get());
        assertTrue(read.isFollow);
    }

    /** A LoginUII that does nothing but what a test overrides. */
    public static class Ui implements LoginUII {
        @Override public void showLoading() {}
        @Override public void hideLoading() {}
        @Override public void onError(String msg) {}
        @Override public void onAuthPhoneFaild(Error error) {}
        @Override public void onAuthPhoneSuccess() {}
        @Override public void onLoginSuccess(LoginResult loginResult) {}
        @Override public void onLoginFaild(Error error) {}
        @Override public void onExitAllDeviceComplete() {}
        @Override public void onExitAllDeviceSuccess() {}
        @Override public void onExitAllDeviceFaild(Error error) {}
        @Override public void onBindPhoneSuccess() {}
        @Override public void onBindPhoneFaild(Error error) {}
        @Override public void onChangePasswordSuccess() {}
        @Override public void onChangePasswordFaild(Error error) {}
        @Override public void onVerifiComplete() {}
        @Override public void onVerifiResult(VerifiCodeResult result) {}
        @Override public void onVerfiFaild(Error error) {}
        @Override public void onUnRegisterSuccess(UnRegisterResult result) {}
        @Override public void onUnRegisterFaild(Error error) {}
    }
}

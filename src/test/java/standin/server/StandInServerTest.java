package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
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
        String phone = StandInServer.loginPhone();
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

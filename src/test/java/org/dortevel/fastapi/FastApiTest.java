/*
 * Drives LoginPresenter through the API client against the StandInServer. It asks for a
 * verification code for the login phone and waits for the sms session id. It then logs in with a
 * code chosen to differ from the one last sent. The test checks that the failure callback gets the
 * server's code 25 and message, and that the success callback never ran. The AtomicReferences
 * carry each callback's result to the test thread, where await polls them.
 */
package org.dortevel.fastapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.dortevel.fastapi.model.Error;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import cn.gallavia.blackbeauty.base.bean.LoginResult;
import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult;
import cn.gallavia.blackbeauty.login.presenter.LoginPresenter;
import standin.server.StandInServer;
import standin.server.StandInServerTest;

/** The Retrofit-style client as ApiSetting sets it up, the stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class FastApiTest {

    /** An error answer reaches the caller's failure branch with the server's code and message, and no success. */
    @Test
    public void serverErrorReachesTheCallerWithItsCodeAndMessage() throws Exception {
        StandInServerTest.awaitConfig();
        String phone = StandInServer.loginPhone();
        AtomicReference<String> sid = new AtomicReference<>();
        AtomicReference<Error> failed = new AtomicReference<>();
        AtomicReference<LoginResult> login = new AtomicReference<>();
        // The presenter is built on a plain, set-up Activity.
        LoginPresenter presenter = new LoginPresenter(Robolectric.buildActivity(Activity.class).setup().get());
        presenter.setUIImpletation(new StandInServerTest.Ui() {
            @Override public void onVerifiResult(VerifiCodeResult result) { sid.set(result.getSmssid()); }
            @Override public void onLoginSuccess(LoginResult result) { login.set(result); }
            @Override public void onLoginFaild(Error error) { failed.set(error); }
        });
        presenter.getVerifiCode(phone);
        StandInServerTest.await(() -> sid.get() != null);
        // Picks whichever of "0000" and "1111" differs from the last code sent, so the login is
        // wrong whatever code was generated.
        String wrong = "0000".equals(StandInServer.lastSmsCode(phone)) ? "1111" : "0000";
        presenter.loginByPhone(phone, sid.get(), wrong);
        StandInServerTest.await(() -> failed.get() != null);
        assertEquals(25, failed.get().getCode());
        assertEquals("verification code is wrong", failed.get().getMsg());
        // Checked after the failure arrives, so a success that came before it would still be
        // caught.
        assertNull(login.get());
    }
}

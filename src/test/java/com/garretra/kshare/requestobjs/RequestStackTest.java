package com.garretra.kshare.requestobjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.aichangkey.ACkey;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import standin.server.StandInServerTest;

/** The legacy request stack and the local store that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RequestStackTest {

    /** Every URL is signed: it carries ts and the signature of its query, which a changed value breaks. */
    @Test
    public void signedUrlCarriesTheSignatureOfItsQuery() {
        Uri signed = Uri.parse(ACkey.httpencodets(Uri.parse("http://127.0.0.1/apiv5/user_info?uid=7&name=a%20b")));
        assertNotNull(signed.getQueryParameter(ACkey.PARAM_TS));
        assertEquals(ACkey.sign(signed), signed.getQueryParameter(ACkey.PARAM_SIGN));
        Uri changed = Uri.parse(signed.toString().replace("uid=7", "uid=8"));
        assertNotEquals(ACkey.sign(changed), signed.getQueryParameter(ACkey.PARAM_SIGN));
    }

    /** Error 23 (not logged in) from the server ends the session and opens the login screen. */
    @Test
    public void error23ForcesANewLogin() throws Exception {
        StandInServerTest.awaitConfig();
        UserRelationship follow = new UserRelationship();
        AtomicReference<Boolean> done = new AtomicReference<>();
        follow.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { done.set(true); }
            @Override public void onRequestFailed(RequestObj r) { done.set(false); }
        });
        follow.follow("10002");
        Application app = RuntimeEnvironment.getApplication();
        StandInServerTest.await(() -> shadowOf(app).peekNextStartedActivity() != null || done.get() != null);
        assertEquals(23, follow.getErrno());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginByThirdActivity.class.getName(), login.getComponent().getClassName());
    }

    /** The account store keeps the last account saved. */
    @Test
    public void dbManagerStoresAndReadsTheAccount() {
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.uid = "10001";
        account.nickname = "Lin";
        db.saveAccount(account);
        Account read = db.getAccount();
        assertEquals("10001", read.uid);
        assertEquals("Lin", read.nickname);
        db.deleteAccount("10001");
        assertTrue(db.getAccount() == null || !"10001".equals(db.getAccount().uid));
    }
}

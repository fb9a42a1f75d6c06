package com.garretra.kshare.requestobjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest.HttpCachePolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACkey;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.ui.VerificationCodeActivity;
import standin.server.StandInData;
import standin.server.StandInServer;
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

    /**
     * Error 24 (the account must be verified) ends the session and opens the picture-code check, not the listener;
     * the code read off its picture and sent passes, and signed in again the user's requests go through.
     */
    @Test
    public void error24AsksForVerification() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        StandInData.get().mustVerify.add("10001");
        UserRelationship follow = new UserRelationship();
        AtomicReference<Boolean> done = new AtomicReference<>();
        follow.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { done.set(true); }
            @Override public void onRequestFailed(RequestObj r) { done.set(false); }
        });
        follow.follow("10002");
        Application app = RuntimeEnvironment.getApplication();
        StandInServerTest.await(() -> shadowOf(app).peekNextStartedActivity() != null || done.get() != null);
        assertEquals(24, follow.getErrno());
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(VerificationCodeActivity.class.getName(), check.getComponent().getClassName());
        assertNull(done.get());
        assertNotEquals("10001", Session.getCurrentAccount().uid);

        VerificationCodeActivity page = Robolectric.buildActivity(VerificationCodeActivity.class, check).setup().get();
        ImageView picture = page.findViewById(R.id.validcode_img);
        StandInServerTest.await(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
        ((EditText) page.findViewById(R.id.validcode_edit)).setText(StandInServer.lastPictureCode());
        StandInServerTest.tap(page.findViewById(R.id.head_edit_btn));
        StandInServerTest.await(page::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        StandInServerTest.loginByPhone();
        UserRelationship again = new UserRelationship();
        again.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { done.set(true); }
            @Override public void onRequestFailed(RequestObj r) { done.set(false); }
        });
        again.follow("10002");
        StandInServerTest.await(() -> done.get() != null);
        assertTrue(done.get());
    }

    /** The user's info, read through doAPI with the given cache policy; true finished, false failed. */
    private static Boolean readUser(Account account, HttpCachePolicy policy) throws InterruptedException {
        AtomicReference<Boolean> done = new AtomicReference<>();
        account.setCachePolicy(policy);
        account.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { done.set(true); }
            @Override public void onRequestFailed(RequestObj r) { done.set(false); }
        });
        account.refresh();
        StandInServerTest.await(() -> done.get() != null);
        return done.get();
    }

    /**
     * An answer read from the server is parsed into its object and kept; when the server can't be reached, a
     * request that may fall back on the cache is answered from it (marked as cache), one that may not fails.
     */
    @Test
    public void cacheAnswersWhenTheServerIsDownOnlyWherePolicyAllows() throws Exception {
        StandInServerTest.awaitConfig();
        Account read = new Account();
        read.uid = "10002";
        assertTrue(readUser(read, HttpCachePolicy.Cache_Policy_UseCacheWhenFailed));
        assertFalse(read.isCache());
        assertEquals("Mei", read.nickname);

        StandInServer.stop();
        Account cached = new Account();
        cached.uid = "10002";
        assertTrue(readUser(cached, HttpCachePolicy.Cache_Policy_UseCacheWhenFailed));
        assertTrue(cached.isCache());
        assertEquals("Mei", cached.nickname);
        Account never = new Account();
        never.uid = "10002";
        assertFalse(readUser(never, HttpCachePolicy.Cache_Policy_NeverUseCache));
    }

    /** A call of several URLs that all fail (the server down) is reported failed, so it may be made again. */
    @Test
    public void callOfSeveralUrlsThatAllFailIsReportedFailed() throws Exception {
        StandInServerTest.awaitConfig();
        KURL one = new KURL();
        KURL two = new KURL();
        one.baseURL = two.baseURL = UrlConfig.urlForApiKey(APIKey.APIKey_GetUserInfo);
        StandInServer.stop();
        RequestObj call = new RequestObj() {
            @Override public List<KURL> getURLs() { return Arrays.asList(one, two); }
        };
        AtomicReference<Boolean> failed = new AtomicReference<>();
        call.setListener(new SimpleRequestListener() {
            @Override public void onRequestFailed(RequestObj r) { failed.set(true); }
        });
        call.doAPI(APIKey.APIKey_GetUserInfo);
        StandInServerTest.await(() -> failed.get() != null);
        assertEquals(RequestObj.RequestStatus.Failed, call.getStatus());
    }

    /** At start the app first reads the config table that it cached last time, synchronously and without the server. */
    @Test
    public void startReadsTheCachedConfigTableWithoutTheServer() throws Exception {
        String base = StandInServerTest.awaitConfig();
        String configUrl = StandInServer.configUrl();
        StandInServer.stop();
        UrlConfig.mUrls.clear();
        UrlConfig config = new UrlConfig();
        config.setCachePolicy(HttpCachePolicy.Cache_Policy_OnlyUseCache);
        config.setSynchronous(true);
        config.changeUrl(configUrl, 0);
        config.doAPI(APIKey.APIKey_Get_Config);
        assertTrue(config.isCache());
        assertTrue(UrlConfig.urlForApiKey(APIKey.APIKey_GetUserInfo).startsWith(base));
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

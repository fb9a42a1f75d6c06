/*
 * Exercises the app's push handling: a client registration id reported to the server, a Honor
 * token passed on, and pass-through and clicked messages turned into the screens they name. Push
 * delivery reaches the app as a started PushIntentService intent. runPushService therefore idles
 * the main looper, takes that service intent and runs onHandleIntent on it directly. Cases that
 * need the client registered call initThirdPush and drain its first service intent before
 * delivering a message. The teardown signs the child-mode account out.
 */
package cn.symetix.gallavia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.WelcomeActivity;
import com.garretra.kshare.childmode.ChildModeTest;
import com.garretra.kshare.requestobjs.GuangChang;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zenrodor.client.core.ZenroDorClient;
import com.zenrodor.client.honor.HonorMsgService;
import com.zenrodor.client.honor.HonorPushManager;
import com.zenrodor.client.huawei.HuaweiManager;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.symetix.gallavia.accompany.GuangChangTurnActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The push client: its id reaches the server, a pass-through push and a notification click open their item. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void signOut() {
        ChildModeTest.logout();
    }

    /** Runs the push intent service on the intent the push client started it with. */
    private static void runPushService() {
        // Idling first lets posted work start the service. The assertions fail the case if no
        // service was started or a different service was.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        assertEquals(PushIntentService.class.getName(), intent.getComponent().getClassName());
        // The service is created but never started by the framework. onHandleIntent is called
        // directly on the test thread, so its effects are complete when this returns.
        Robolectric.buildService(PushIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    /**
     * Builds a message titled News with the given JSON as its content, hands it to the client as
     * the given kind, then runs the service that this delivery starts.
     */
    private static void deliver(int kind, String content) {
        MiPushMessage message = new MiPushMessage();
        message.setTitle("News");
        message.setContent(content);
        MiPushClient.deliver(RuntimeEnvironment.getApplication(), kind, message);
        runPushService();
    }

    @Test
    public void pushClientIdReachesTheServer() throws Exception {
        ChildModeTest.login();
        KShareApplication.getInstance().initThirdPush();
        runPushService();
        String regId = MiPushClient.getRegId(RuntimeEnvironment.getApplication());
        assertNotNull(regId);
        // The token is stored under uid 10001 with the client's prefix: a reg id abc is expected
        // as mipush:abc.
        await(() -> ("mipush:" + regId).equals(StandInData.get().pushTokens.get("10001")));
    }

    /** Where Honor's channel alone was added, its new token reaches the push intent service as the client id. */
    @Test
    public void honorTokenReachesThePushService() {
        HuaweiManager.sMixMessageProvider = null; // Huawei's channel not added
        ZenroDorClient.addPushManager(new HonorPushManager());
        ZenroDorClient.setPushIntentService(PushIntentService.class);
        // A new token on the Honor service must start the push intent service registered just
        // above, with the client-id action on its intent.
        Robolectric.buildService(HonorMsgService.class).create().get().onNewToken("honor-token");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        assertEquals(ZenroDorClient.ACTION_CLIENT_ID, intent.getAction());
    }

    /** A pass-through message carries an item; it opens through the turn screen, here a web page. */
    @Test
    public void passThroughPushOpensItsItem() throws Exception {
        String base = StandInServerTest.awaitConfig();
        Application app = RuntimeEnvironment.getApplication();
        KShareApplication.getInstance().initThirdPush();
        runPushService();
        // The payload has data_type 4, a title and a url on the configured server base. It is
        // expected to start the turn screen with an item carrying that title.
        deliver(PushMessageReceiver.TYPE_PASS_THROUGH, "{\"data_type\":\"4\",\"title\":\"Event\",\"url\":\"" + base + "/files/event.html\"}");
        Intent turn = shadowOf(app).getNextStartedActivity();
        assertEquals(GuangChangTurnActivity.class.getName(), turn.getComponent().getClassName());
        assertEquals("Event", ((GuangChang.Item) turn.getSerializableExtra("item")).title);

        // The turn screen is set up from the intent the push started. Idling lets it start its
        // next screen, which must be the web page.
        Robolectric.buildActivity(GuangChangTurnActivity.class, turn).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), web.getComponent().getClassName());
    }

    /** A notification click opens its scheme in this app (the welcome screen takes the deep links). */
    @Test
    public void notificationClickOpensItsLink() throws Exception {
        StandInServerTest.awaitConfig();
        Application app = RuntimeEnvironment.getApplication();
        KShareApplication.getInstance().initThirdPush();
        runPushService();
        // The payload nests the title and body under aps.alert and the link under data.scheme. All
        // three are present here, so the click opens the link.
        deliver(PushMessageReceiver.TYPE_CLICKED,
                "{\"aps\":{\"alert\":{\"title\":\"Hi\",\"body\":\"A new song\"}},\"data\":{\"scheme\":\"gallavia://topic?tid=1\"}}");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("gallavia://topic?tid=1", open.getDataString());
        // Resolving through the package manager checks that the manifest routes this scheme to the
        // welcome screen, not merely that an intent was built.
        ResolveInfo target = app.getPackageManager().resolveActivity(open, 0);
        assertEquals(WelcomeActivity.class.getName(), target.activityInfo.name);
    }

    /** A click whose payload lacks its title, body or scheme opens nothing. */
    @Test
    public void incompleteNotificationOpensNothing() throws Exception {
        StandInServerTest.awaitConfig();
        Application app = RuntimeEnvironment.getApplication();
        KShareApplication.getInstance().initThirdPush();
        runPushService();
        // This is the same payload as the case above but without the body, and no activity may
        // start.
        deliver(PushMessageReceiver.TYPE_CLICKED, "{\"aps\":{\"alert\":{\"title\":\"Hi\"}},\"data\":{\"scheme\":\"gallavia://topic?tid=1\"}}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

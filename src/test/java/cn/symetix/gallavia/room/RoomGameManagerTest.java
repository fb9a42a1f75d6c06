package cn.symetix.gallavia.room;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import standin.server.GameAnswers;

/** A multi room with an H5 game downloads the game's package, unpacks it and serves it to the room's web view. */
@RunWith(RobolectricTestRunner.class)
public class RoomGameManagerTest {

    @Before
    public void downloadService() {
        // the downloader's service (on a phone in its own process) answers the app's binding
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
    }

    @After
    public void leave() {
        new RoomScreensTest().leave();
        GameAnswers.removeRoomGame("2003");
        // the downloader keeps its binding in statics: the next test binds its own service
        FileDownloader.getImpl().unBindService();
    }

    static WebView find(View v) {
        if (v instanceof WebView)
            return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null)
                    return w;
            }
        return null;
    }

    static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theRoomsGameIsServedFromItsUnpackedPackage() throws Exception {
        GameAnswers.addRoomGame("2003", "dice", null);
        View screen = RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class).getView();
        await(() -> find(screen) != null);
        WebView web = find(screen);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://localhost:") && url.contains("base_rid=2003"));
        assertTrue(read(url).contains("Game dice"));
    }

    /**
     * Links the game page opens go through the client the manager installs: its own gallavia://
     * links are taken from the web view (a close item included: the game and the room stay, the
     * routing of other items is left empty in the manager), other links load in the web view.
     */
    @Test
    public void theGamesOwnLinksAreTakenFromItsWebView() throws Exception {
        GameAnswers.addRoomGame("2003", "dice", null);
        android.support.v4.app.Fragment room = RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class);
        View screen = room.getView();
        await(() -> find(screen) != null);
        WebView web = find(screen);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();

        assertTrue(client.shouldOverrideUrlLoading(web, "gallavia://game?close_view=1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "gallavia://game?data_type=user&req_id=10002"));
        assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost/next.html"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertSame(web, find(screen));
        assertFalse(room.getActivity().isFinishing());
    }
}

/*
 * Checks two web screens. SimpleWebView is opened with SimpleWebViewParams and its loaded URL is
 * checked; the test then downloads the same page itself, takes the first href in the app's own
 * scheme and hands it to the WebViewClient, expecting a GuangChangTurnActivity start carrying an
 * item. PrivacyWebView is given a failing URL plus a bundled asset; a main-frame error delivered
 * by hand must switch it to the asset, and the title and back button are then checked.
 */
package cn.symetix.gallavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.GuangChang;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.GuangChangTurnActivity;
import standin.server.StandInServerTest;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewTest {

    /** The web screen loads its page; the page's call to the app (a gallavia:// link) goes to the item router. */
    @Test
    public void pageLoadsAndItsCallReachesTheRouter() throws Exception {
        // awaitConfig returns the server's base URL, to which page paths are appended.
        String base = StandInServerTest.awaitConfig();
        String url = base + "/files/ui_page.html";
        Intent open = new Intent();
        open.putExtra("bundle", new SimpleWebView.SimpleWebViewParams().title("page").url(url).arguments);
        // Only create and start run here, so the first loaded URL can be checked before postCreate
        // and resume.
        ActivityController<SimpleWebView> controller = Robolectric.buildActivity(SimpleWebView.class, open).create().start();
        SimpleWebView screen = controller.get();
        WebView wv = screen.findViewById(R.id.webview);
        // startsWith lets the check pass even if the screen adds a suffix to the URL.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith(url));
        controller.postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        String html;
        // The page is fetched over HTTP directly, since Robolectric's WebView does not download or
        // run pages.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the href value up to the next quote; the test cannot go on unless such a link
        // exists.
        Matcher link = Pattern.compile("href=\"(gallavia://[^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // true means the client handles the link itself instead of letting the WebView load it.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link.group(1)));

        Intent turn = shadowOf(screen).getNextStartedActivity();
        assertEquals(GuangChangTurnActivity.class.getName(), turn.getComponent().getClassName());
        // The item passed on in the "item" extra must carry datatype 12 and uid 10002.
        GuangChang.Item item = (GuangChang.Item) turn.getSerializableExtra("item");
        assertEquals("12", item.datatype);
        assertEquals("10002", item.uid);
    }

    /** A policy page that fails to load falls back to the copy bundled with the app, and shows its title. */
    @Test
    public void policyPageFallsBackToItsBundledCopy() throws Exception {
        String base = StandInServerTest.awaitConfig();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String bundled = "file:///android_asset/html/privacy.html";
        PrivacyWebView.launch(host, "Privacy", base + "/files/gone.html", true, bundled);
        PrivacyWebView screen = Robolectric.buildActivity(PrivacyWebView.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView wv = screen.findViewById(R.id.webview);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith(base + "/files/gone.html"));

        // A hand-built request for the failing URL, marked as the main frame, which is the case
        // where the whole page failed to load.
        WebResourceRequest page = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(base + "/files/gone.html"); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "not found"; }
        };
        // The error is delivered by hand because the WebView never actually fetches the URL under
        // Robolectric.
        shadowOf(wv).getWebViewClient().onReceivedError(wv, page, error);
        // Exact equality: the fallback loads the asset URL exactly as it was passed to launch.
        assertEquals(bundled, shadowOf(wv).getLastLoadedUrl());
        // Confirms the asset is packaged and that its first byte is neither end of stream nor
        // zero.
        try (InputStream in = screen.getAssets().open("html/privacy.html")) {
            assertTrue(in.read() > 0);
        }
        assertEquals("Privacy", ((TextView) screen.findViewById(R.id.head_title_tv)).getText().toString());
        StandInServerTest.assertTouchable(screen.getWindow().getDecorView());
        // The left header button must close the screen.
        StandInServerTest.tap(screen.findViewById(R.id.head_left_btn));
        assertTrue(screen.isFinishing());
    }
}

/*
 * Robolectric tests of the picture-detail screen, checking whether its report action shows. The
 * open helper logs in by phone once the config is ready and launches DImageDetailActivity for a
 * post with tid 90001 and the given author. One test expects the report menu to start
 * SimpleWebView with a URL naming the post and both users. The other expects the menu button
 * hidden for the post's own author. firstList is reused by UserListTest to reach dialog menus.
 */
package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garretra.kshare.requestobjs.WeiBo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.SimpleWebView;
import standin.server.StandInServer;
import standin.server.StandInServerTest;

/** The full-screen picture of a post, with a report action for other users' posts. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * The launcher only records an intent on the throwaway activity, so the viewer is built from
     * that intent to receive the post and image URL.
     */
    private static DImageDetailActivity open(String authorUid) throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        WeiBo post = new WeiBo();
        post.tid = "90001";
        post.uid = authorUid;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DImageDetailActivity.launcher(from, StandInServer.start() + "/files/face_10002.png", post);
        return Robolectric.buildActivity(DImageDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Depth-first, parent before children: returns the first ListView found, or null. A
     * non-ViewGroup leaf ends the loop at once because the instanceof test fails.
     */
    static ListView firstList(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = firstList(((ViewGroup) v).getChildAt(i));
            if (l != null)
                return l;
        }
        return null;
    }

    /** "Report" in the viewer's menu opens the report page for the post, naming reporter and author. */
    @Test
    public void reportingAPictureOpensTheReportPageForItsPost() throws Exception {
        DImageDetailActivity viewer = open("10002");
        StandInServerTest.tap(viewer.findViewById(R.id.more_action_iv));
        // The menu opens as a dialog, so its list is found under the dialog's decor view, not the
        // activity's.
        ListView menu = firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        StandInServerTest.tap(menu.getChildAt(0));

        Intent web = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), web.getComponent().getClassName());
        String url = web.getBundleExtra("bundle").getString("url");
        // The URL is the failure message so a mismatch shows it. The '&' prefixes require each
        // value to be a later query parameter.
        assertTrue(url, url.startsWith(StandInServer.start()) && url.contains("&tid=90001") && url.contains("&fromUid=10001")
                && url.contains("&toUid=10002"));
    }

    /** The author of the post gets no report button on their own picture. */
    @Test
    public void theAuthorHasNoReportButton() throws Exception {
        // 10001 is the fromUid the report test expects, so here the signed-in user is the author.
        assertEquals(View.GONE, open("10001").findViewById(R.id.more_action_iv).getVisibility());
    }
}

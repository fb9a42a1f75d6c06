/*
 * Drives NetworkCheckActivity against the local server whose address StandInServerTest.awaitConfig
 * returns. The test waits for the check to finish, reads the log it shows, uploads that log and
 * checks the outcome. Progress is seen only through views turning visible, which waitFor polls
 * while it runs the main looper.
 */
package com.garretra.kshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import cn.symetix.gallavia.R;
import standin.server.StandInServerTest;

/** The network check asks the server what to test, tests it, shows the log and uploads it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCheckActivityTest {

    /**
     * Each round idles the main looper and then sleeps 10 ms, so work from other threads can post
     * its results. There are up to 1500 rounds, about 15 seconds of sleep, and the final assert
     * fails the test if v never turned visible.
     */
    private static void waitFor(View v) throws InterruptedException {
        for (int i = 0; i < 1500 && v.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, v.getVisibility());
    }

    @Test
    public void networkCheckTestsTheServerAndUploadsItsLog() throws Exception {
        // The base address's port is the one the log's TCP line must name.
        String base = StandInServerTest.awaitConfig();
        URI server = URI.create(base);
        NetworkCheckActivity check = Robolectric.buildActivity(NetworkCheckActivity.class).setup().get();
        View upload = check.findViewById(R.id.upload_btn);
        waitFor(upload);

        String log = ((TextView) check.findViewById(R.id.tv_content)).getText().toString();
        // The whole log is the assertion message, so a failure shows every line the check wrote.
        assertTrue(log, log.contains("TCP连接 127.0.0.1:" + server.getPort() + ": ") && !log.contains(server.getPort() + ": 失败"));
        assertTrue(log, log.contains("HTTP " + base + "/apiv5/common_netcheck: 200"));

        // The btn view turning visible marks the upload's answer, and by then the upload button
        // must be gone.
        StandInServerTest.tap(upload);
        waitFor(check.findViewById(R.id.btn));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, upload.getVisibility());
    }
}

/*
 * Checks the song URL a work builds when its song_url is empty. The test loads the HotRecordToday
 * feed to get a served work, then checks that the URL starts at url_song, carries the work's fcid,
 * and serves exactly the bytes of bz_<bzid>.wav. It then runs getAccount on the same work to show
 * a later request still finishes. The listener helper turns the two callbacks into true or false,
 * so the waits only need a non-null value.
 */
package com.garretra.kshare.requestobjs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInData;
import standin.server.StandInServer;
import standin.server.StandInServerTest;

/** The URLs a work builds through doAPI (its song, cover, lyric) for a player or image loader to fetch. */
@RunWith(RobolectricTestRunner.class)
public class WorkUrlTest {

    /** A work without song_url gets its song URL at once, the URL serves its audio, and the work's next request runs. */
    @Test
    public void songUrlServesTheWorksAudioAndLeavesTheWorkFree() throws Exception {
        StandInServerTest.awaitConfig();
        WeiBoList feed = new WeiBoList(WeiBoList.WeiBoListType.HotRecordToday);
        AtomicReference<Boolean> read = new AtomicReference<>();
        feed.setListener(listener(read));
        feed.refresh();
        StandInServerTest.await(() -> read.get() != null);
        WeiBo work = null;
        // Takes the first work with a non-empty bzid, since that id names the audio file compared
        // below; the loop keeps the first match and skips later ones.
        for (WeiBo w : feed.getList())
            if (work == null && !w.bzid.isEmpty())
                work = w;
        work.song_url = "";

        String url = work.getSongURL();
        assertNotNull(url);
        // The URL is passed as the message, so a failure shows what was built.
        assertTrue(url, url.startsWith(StandInServer.urlFor("url_song")));
        assertEquals(work.fcid, Uri.parse(url).getQueryParameter("fcid"));
        try (InputStream in = new URL(url).openStream()) {
            // readAllBytes reads the whole body, so a short or padded answer fails too.
            assertArrayEquals(StandInData.get().file("bz_" + work.bzid + ".wav"), in.readAllBytes());
        }

        AtomicReference<Boolean> account = new AtomicReference<>();
        work.setListener(listener(account));
        work.getAccount();
        StandInServerTest.await(() -> account.get() != null);
        // True only when onRequestFinished was called.
        assertTrue(account.get());
    }

    private static SimpleRequestListener listener(AtomicReference<Boolean> done) {
        return new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { done.set(true); }
            @Override public void onRequestFailed(RequestObj r) { done.set(false); }
        };
    }
}

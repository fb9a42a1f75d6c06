package cn.symetix.gallavia.room.messagelogic.service;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The local server of an H5 game serves the files of the game's folder, and nothing outside it. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileServerTest {
    private final LocalFileServer server = LocalFileServer.getInstance();

    @After
    public void stop() {
        server.stopServer();
    }

    private int status(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void servesTheGamesFolderOnlyWithTheRootAsItsIndex() throws Exception {
        File root = Files.createTempDirectory("games").toFile();
        File game = new File(root, "dice");
        game.mkdirs();
        Files.write(new File(game, "index.html").toPath(), "<html>dice</html>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "secret.txt").toPath(), "no".getBytes(StandardCharsets.UTF_8));
        server.setResourcePath(game.getPath());
        server.startServer();

        assertEquals(200, status("/?base_rid=2003"));
        assertEquals(404, status("/missing.js"));
        // a path that climbs out of the game's folder is refused, though the file is there
        assertEquals(404, status("/%2e%2e/secret.txt"));
    }
}

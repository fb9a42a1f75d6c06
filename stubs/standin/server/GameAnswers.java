/*
 * Stand-in answers of the room games part (see StandInData.Part): the H5 room games' packages
 * (a zip with the game's web page, served under /files/h5game_<name>.zip).
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class GameAnswers implements StandInData.Part {

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        return null;
    }

    /** Makes a room an H5 game room: its room info names the game, whose package the stand-in serves. */
    public static void addRoomGame(String rid, String game, String md5) {
        Map<String, Object> room = StandInData.get().rooms.get(rid);
        room.put("game_mode", game);
        room.put("roomgame", List.of(StandInData.map("game_name", game, "game_title", game, "view_size", "750x1000",
                "game_url", StandInData.url("h5game_" + game + ".html"), "game_res_url", StandInData.url("h5game_" + game + ".zip"),
                "game_md5", md5)));
    }

    /** Back to a room without a game. */
    public static void removeRoomGame(String rid) {
        Map<String, Object> room = StandInData.get().rooms.get(rid);
        room.remove("game_mode");
        room.remove("roomgame");
    }

    /** The package of an H5 game: its page in one top folder, as the games are packed. */
    static byte[] h5Zip(String name) {
        String game = name.substring("h5game_".length(), name.length() - ".zip".length());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(game + "/index.html"));
            zip.write(("<html><body><h1>Game " + game + "</h1><script>window.gameMute=function(on){};</script></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }
}

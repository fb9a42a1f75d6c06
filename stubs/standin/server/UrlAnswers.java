/*
 * Stand-in answers (see StandInData) for the URLs the app builds itself and hands to a player,
 * image loader or download (RequestObj.doAPI returns them without fetching): a work's recording
 * (url_song, by fcid, or fcurl for the fanchang URL), a song's accompaniment (song_download, by bzid: Song.download
 * saves the answer as the file; for an invitation's fcid, its recording), a song's lyric (url_lyric, url_netlyric, by
 * bzid), and a picture for the song, the work's cover (the one uploaded for it, if any), its WebP cover and its cover data: each
 * answers with the bytes of the file the data set holds for it (StandInData.file), not JSON.
 */
package standin.server;

import java.util.Map;

final class UrlAnswers {
    private UrlAnswers() {
    }

    /** The file a URL key names, or null when the key isn't one of these (or names nothing). */
    static byte[] file(StandInData data, String key, Map<String, String> params) {
        switch (key) {
            case "song_download": {   // an invitation's song (fcid) is sung over the invitation's recording
                String bzid = StandInData.p(params, "bzid");
                Map<String, Object> invite = data.topics.get(StandInData.p(params, "fcid"));
                if (invite == null || !"1".equals(invite.get("isinvite")))
                    return bzid == null ? null : data.file("bz_" + bzid + ".wav");
            }
            // fall through
            case "url_song": {
                String fcid = StandInData.p(params, "fcid", "fcurl");
                return fcid == null ? null : data.recording(data.topics.get(fcid));   // the work's recording, as its info names it
            }
            case "url_lyric":
            case "url_netlyric":
                return data.file("lrc_" + StandInData.p(params, "bzid") + ".lrc");
            case "album_fc_cover":
            case "album_fc_cover_data": { // a work's cover: the one its singer uploaded (WorkMenuAnswers), else the plain one
                byte[] own = data.file("cover_" + StandInData.p(params, "fcid") + ".jpg");
                if (own != null)
                    return own;
            }
            // fall through
            case "url_songpic":
            case "album_fc_webp":
                return data.file("cover.png");
            default:
                return null;
        }
    }
}

package cn.symetix.gallavia.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garretra.kshare.requestobjs.Song;

/** Songs of the device's music library (local accompaniments). */
public class LocalSongUtils {

    /** The library song with that media id, as a local Song (as the local song list builds it); null if none. */
    public static Song getLocalSong(Context context, String mediaId) {
        if (context == null || TextUtils.isEmpty(mediaId)) return null;
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media._ID + " = ?", new String[]{mediaId}, null)) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            Song song = new Song(cursor.getString(3), null);
            song.bzid = "-1";
            song.name = cursor.getString(0);
            song.singer = cursor.getString(1);
            song.isLocal = true;
            song.uid = Song.makeLocalSongUID(cursor.getString(4), song.uuid);
            song.mDuration = cursor.getString(2);
            return song;
        } catch (RuntimeException e) {
            return null;
        }
    }
}

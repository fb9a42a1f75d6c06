/*
 * Stores play lists and their songs in a local SQLite database that has two tables. play_list
 * holds each list's id and name. play_list_item holds one row per song, with the list id in pid,
 * the song's uuid, a time value and the song serialised as JSON. A list's order is its rows sorted
 * by time ascending: appending uses the current clock, and inserting at the top uses one less than
 * the smallest existing time. Batch inserts keep a list near MAX_SONG_COUNT by deleting a row at
 * the opposite end before each insert, and songs are found and removed by matching their fcid
 * inside the stored JSON text.
 */
package cn.symetix.gallavia.playlist.accessor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.symetix.gallavia.playlist.PlayList;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DBPlayListAccessor extends SQLiteOpenHelper implements IPlayListAccessor {
	
	public static String DATABASE_NAME = "Player";
	public static int DATABASE_VERSION = 1;

	public static final String PLAYLIST_TABLE = "play_list";
	public static final String PLAYLIST_SONG_TABLE = "play_list_item";
	public static final String PLAYLIST_COLUMN_ID = "id";
	public static final String PLAYLIST_COLUMN_NAME = "name";
	public static final String PLAYLIST_SONG_COLUMN_ID = "id";
	public static final String PLAYLIST_SONG_COLUMN_PID = "pid";
	public static final String PLAYLIST_SONG_COLUMN_TIME = "time";
	public static final String PLAYLIST_SONG_COLUMN_CONTENT = "content";
	
	/**
	 * Play list ids are the primary key, so adding a list whose id already exists makes
	 * SQLiteDatabase.insert fail and return -1 instead of adding a second row.
	 */
	public static final String PLAYLIST_TABLE_CREATE = "CREATE TABLE " + PLAYLIST_TABLE 
			+ "("
			+ PLAYLIST_COLUMN_ID + " STRING PRIMARY KEY,"
			+ PLAYLIST_COLUMN_NAME + " STRING"
			+ ")";
	
	/**
	 * Song rows have no key, so the same song may be stored more than once in a list, and time
	 * alone sets its position.
	 */
	public static final String PLAYLIST_SONG_TABLE_CREATE = "CREATE TABLE " + PLAYLIST_SONG_TABLE 
			+ "("
			+ PLAYLIST_SONG_COLUMN_ID + " STRING,"
			+ PLAYLIST_SONG_COLUMN_PID + " STRING,"
			+ PLAYLIST_SONG_COLUMN_TIME + " INTEGER,"
			+ PLAYLIST_SONG_COLUMN_CONTENT + " TEXT"
			+ ") ";
	
	/**
	 * Seeds the two built-in lists, default and history, as one multi-row insert when the database
	 * is first created.
	 */
	public static final String PLAYLIST_TABLE_INSERT_DEFAULT = "insert into " 
			+ " "
			+ PLAYLIST_TABLE 
			+ " values" 
			+ "("
			+ "'" + PlayList.InternalPlayListNames.DEFAULT.getId() + "',"
			+ "'" + PlayList.InternalPlayListNames.DEFAULT.getName() + "'"
			+ ")"
			+ ","
			+ "("
			+ "'" + PlayList.InternalPlayListNames.HISTORY.getId() + "',"
			+ "'" + PlayList.InternalPlayListNames.HISTORY.getName() + "'"
			+ ")"
			;
	
	/**
	 * Only maxCountCheck enforces this cap, and only the batch methods and addSongTop call it; the
	 * single-song addSong inserts without a check.
	 */
	public static final int MAX_SONG_COUNT = 500;
	
	public DBPlayListAccessor() {
		// The database is not opened here. SQLiteOpenHelper opens it, and runs onCreate on the
		// first open, when a method first calls getReadableDatabase or getWritableDatabase.
		super(KShareApplication.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables and seed rows are created in one transaction. If any statement throws, the trace
		// is printed, and endTransaction without setTransactionSuccessful rolls back all of them.
		try {
			db.beginTransaction();
			db.execSQL(PLAYLIST_TABLE_CREATE);
			db.execSQL(PLAYLIST_SONG_TABLE_CREATE);
			db.execSQL(PLAYLIST_TABLE_INSERT_DEFAULT);
			db.setTransactionSuccessful();
			ULog.out("playlist.DBPlayListAccessor.onCreate");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db.inTransaction()) db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration runs, so a version bump would leave the existing tables unchanged.
		ULog.out("playlist.DBPlayListAccessor.onUpgrade");
	}

	@Override
	public void addPlayList(PlayList list) {
		SQLiteDatabase wdb = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PLAYLIST_COLUMN_ID, list.id);
		values.put(PLAYLIST_COLUMN_NAME, list.name);
		wdb.insert(PLAYLIST_TABLE, null, values);
	}

	@Override
	public void removePlayList(String id) {
		SQLiteDatabase wdb = getWritableDatabase();
		// Deletes only the list row; its songs stay in play_list_item under the same pid.
		wdb.delete(PLAYLIST_TABLE, PLAYLIST_COLUMN_ID + " = ?", new String[]{id});
	}

	@Override
	public void modifyPlayList(String id, PlayList playlist) {
		SQLiteDatabase wdb = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PLAYLIST_COLUMN_ID, playlist.id);
		values.put(PLAYLIST_COLUMN_NAME, playlist.name);
		// The new values may change the id itself, but song rows keep the old id in pid.
		wdb.update(PLAYLIST_TABLE, values, PLAYLIST_COLUMN_ID + " = ?", new String[]{id});
	}

	@Override
	public PlayList getPlayList(String id) {
		SQLiteDatabase rdb = getReadableDatabase();
		// This query only proves the list exists. The name is not read, so the returned PlayList
		// carries just its id and songs.
		Cursor c = rdb.query(PLAYLIST_TABLE, new String[]{PLAYLIST_COLUMN_ID}, 
				PLAYLIST_COLUMN_ID + " = ? ", new String[]{id}, null, null, null);
		if (c.getCount() == 0) {
			c.close();
			return null;
		}
		c.close();
		PlayList list = new PlayList();
		list.id = id;
		
		Cursor sc = rdb.query(PLAYLIST_SONG_TABLE, 
				new String[]{PLAYLIST_SONG_COLUMN_TIME, PLAYLIST_SONG_COLUMN_CONTENT}, 
						PLAYLIST_SONG_COLUMN_PID + " = ?", new String[]{id}, null, null, PLAYLIST_SONG_COLUMN_TIME + " asc");
		
		// A list with no songs returns null, the same result as an unknown id.
		if (sc.getCount() == 0) {
			sc.close();
			return null;
		}
		
		while (sc.moveToNext()) {
			String content = sc.getString(sc.getColumnIndex(PLAYLIST_SONG_COLUMN_CONTENT));
			long time = sc.getLong(sc.getColumnIndex(PLAYLIST_SONG_COLUMN_TIME));
			Song song = new Song();
			try {
				// A row whose JSON fails to parse is skipped, so the returned list can hold fewer
				// songs than there are rows.
				song = (Song) song.fromJson(Session.SessionCacheType.Channel4Download, new JSONObject(content));
				list.mSongs.add(song);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		sc.close();
		
		return list;
	}

	@Override
	public Song findSong(String pid, String fcid) {
		SQLiteDatabase rdb = getReadableDatabase();
		
		// The LIKE pattern matches the fcid as it appears in the stored JSON. For fcid 42 the
		// pattern is %"fcid":"42"%, which fits the compact text that JSONObject.toString writes.
		// Only the first matching row is returned.
		Cursor c = rdb.query(PLAYLIST_SONG_TABLE, 
				new String[]{PLAYLIST_SONG_COLUMN_CONTENT}, 
				PLAYLIST_SONG_COLUMN_PID + " = ? and " + PLAYLIST_SONG_COLUMN_CONTENT + " like ? ", 
				new String[]{pid, "%\"" + "fcid" + "\":" + "\"" + fcid + "\"" + "%"}, null, null, null);
		ULog.out("findSong:" + fcid);
		ULog.out("findSong:" + c.getCount());
		if (c.getCount() == 0) {
			c.close();
			return null;
		}
		
		if (c.moveToFirst()) {
			String content = c.getString(0);
			Song song;
			try {
				song = (Song) new Song().fromJson(Session.SessionCacheType.Channel4Download, new JSONObject(content));
			} catch (JSONException e) {
				e.printStackTrace();
				c.close();
				return null;
			}
			c.close();
			return song;
		}
		
		c.close();
		return null;
	}
	
	
	@Override
	public void addSong(String pid, Song song) {
		SQLiteDatabase wdb = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PLAYLIST_SONG_COLUMN_ID, song.uuid);
		values.put(PLAYLIST_SONG_COLUMN_PID, pid);
		// Wall-clock milliseconds place the new song after the earlier ones in time order.
		values.put(PLAYLIST_SONG_COLUMN_TIME, System.currentTimeMillis());
		values.put(PLAYLIST_SONG_COLUMN_CONTENT, song.toJson().toString());
		wdb.insert(PLAYLIST_SONG_TABLE, null, values);
	}
	
	// Once the list holds MAX_SONG_COUNT songs, drops the song with the min or max time, as given by type.
	private void maxCountCheck(String pid, String type) {
		SQLiteDatabase wdb = getWritableDatabase();
		SQLiteDatabase rdb = getReadableDatabase();
		Cursor c = rdb.rawQuery("select count(*) from " + PLAYLIST_SONG_TABLE + " where " + PLAYLIST_SONG_COLUMN_PID + " = ?",
				new String[]{String.valueOf(pid)});
		// count(*) with no grouping yields exactly one row, so this loop runs once.
		while (c.moveToNext()) {
			int count = c.getInt(0);
			// type is pasted into the SQL text, so it must name an aggregate such as min or max.
			// With 500 rows, max deletes the rows holding the largest time (the end of the list),
			// and min deletes those at the start, before the caller inserts.
			if (count >= MAX_SONG_COUNT)
				wdb.execSQL("delete from " + PLAYLIST_SONG_TABLE + " where " + PLAYLIST_SONG_COLUMN_PID + " = ?"
						+ " and " + PLAYLIST_SONG_COLUMN_TIME 
						+ " in (select " + type + "(" + PLAYLIST_SONG_COLUMN_TIME + ")" + " from " + PLAYLIST_SONG_TABLE + " where " + PLAYLIST_SONG_COLUMN_PID + " = ?)",
						new Object[]{String.valueOf(pid), String.valueOf(pid)});
		}
		c.close();
	}
	
	public void addSongTop(String pid, Song song) {
		maxCountCheck(pid, "max");
		SQLiteDatabase wdb = getWritableDatabase();
		SQLiteDatabase rdb = getReadableDatabase();
		long min = 0;
		// On an empty list min(time) is SQL NULL, which getLong reads as 0, so min stays 0 and the
		// song gets the current time.
		Cursor c = rdb.rawQuery("select min(time) from " + PLAYLIST_SONG_TABLE + " where " + PLAYLIST_SONG_COLUMN_PID + " = ?",
				new String[]{String.valueOf(pid)});
		while (c.moveToNext()) {
			min = c.getLong(0);
		}
		c.close();
		
		ContentValues values = new ContentValues();
		values.put(PLAYLIST_SONG_COLUMN_ID, song.uuid);
		values.put(PLAYLIST_SONG_COLUMN_PID, pid);
		// Example: if the earliest song has time 1000, the new one gets 999 and sorts first.
		values.put(PLAYLIST_SONG_COLUMN_TIME, min == 0 ? System.currentTimeMillis() : min - 1);
		values.put(PLAYLIST_SONG_COLUMN_CONTENT, song.toJson().toString());
		wdb.insert(PLAYLIST_SONG_TABLE, null, values);
	}
	
	@Override
	public void preAddSong(String pid, List<Song> songs) {
		SQLiteDatabase wdb = getWritableDatabase();
		// getWritableDatabase returns the helper's cached database, so the nested calls below run
		// inside this one transaction.
		wdb.beginTransaction();
		// Walking backwards gives each song a time just below the one added before it. For [A, B,
		// C], C goes on top, then B above it, then A, so the list starts A, B, C ahead of the
		// older songs.
		for (int i = songs.size() - 1; i >=0; --i) {
			Song song = songs.get(i);
			// addSongTop repeats this check. With exactly 500 rows of distinct times, this call
			// deletes the newest row and the repeat finds 499 and deletes nothing.
			maxCountCheck(pid, "max");
			addSongTop(pid, song);
		}
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
	}
	
	
	@Override
	public void addSong(String pid, List<Song> songs) {
		SQLiteDatabase wdb = getWritableDatabase();
		wdb.beginTransaction();
		for (Song song : songs) {
			// Evicting the smallest time drops songs from the top of the list as new ones are
			// appended at the bottom.
			maxCountCheck(pid, "min");
			addSong(pid, song);
		}
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
	}

	@Override
	public void removeSong(String pid, Song song) {
		SQLiteDatabase wdb = getWritableDatabase();
		// Every row in the list whose JSON contains the song's fcid is deleted, so duplicates of
		// that song all go at once.
		wdb.delete(PLAYLIST_SONG_TABLE, 
				PLAYLIST_SONG_COLUMN_PID + " = ? and " + PLAYLIST_SONG_COLUMN_CONTENT + " like ? ",
				new String[]{pid, "%\"" + "fcid" + "\":" + "\"" +  song.fcid + "\"" + "%"});
	}

	@Override
	public void clearSong(String pid) {
		SQLiteDatabase wdb = getWritableDatabase();
		// Empties the list but keeps its play_list row.
		wdb.delete(PLAYLIST_SONG_TABLE, PLAYLIST_SONG_COLUMN_PID + " = ?", new String[]{pid});
	}

}

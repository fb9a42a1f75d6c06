/*
 * Holds the schema scripts for two databases and the static routines that create, drop and upgrade
 * them through the local SQLiteDatabase wrapper. Open helpers pass their script arrays to
 * createTable when the database is new and to upgrade when the stored version is lower.
 * createTable and dropTables run their statements in one transaction, committed only when all of
 * them succeed; errors are printed and swallowed. upgrade either rebuilds from the given arrays or
 * applies one step chosen by the target version.
 */
package cn.symetix.gallavia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.symetix.gallavia.message.model.Message;

import com.garretra.kshare.utils.ULog;

public class DatabaseHelperSupport {
	public static final String TAG = "DroidDatabaseHelper";

	/**
	 * Used as a suffix: each helper prefixes it with a caller-given name, so every name gets its
	 * own file.
	 */
	public static final String DATABASE_NAME = "gallavia12.db";
	public static final int DATABASE_VERSION = 5;

	/**
	 * Run in order by createTable, so the tables exist before the two indexes on im_message are
	 * built.
	 */
	public static String[] createTableSqls = new String[] {
			"CREATE TABLE gallavia_user (userId STRING PRIMARY KEY,full_name STRING,name STRING,province STRING,face_url STRING,gender TEXT,json_text TEXT,follow_me TINYINT(1) DEFAULT 0)",
			"CREATE TABLE im_talk (ID INTEGER,TOP TINYINT(1) DEFAULT 0,NOTIFY TINYINT(1) DEFAULT 0,UNREAD INTEGER DEFAULT 0,summary TEXT,json_text TEXT,broadcast_type TEXT,rid TEXT,type TEXT,is_group TINYINT(1) DEFAULT 0,last_time INTEGER DEFAULT 0,target_read_at INTEGER DEFAULT 0,read_at INTEGER DEFAULT 0,failed TINYINT(1) DEFAULT 1,PRIMARY KEY(ID, is_group))",
			"CREATE TABLE im_message(id INTEGER PRIMARY KEY AUTOINCREMENT,sequence INTEGER, type TEXT,status INTEGER,json_text TEXT,summary TEXT,broadcast_type TEXT,from_id INTEGER,to_id INTEGER,is_to_group TINYINT(1) DEFAULT 0,is_from_group TINYINT(1) DEFAULT 0,created_at INTEGER,uni_id INTEGER,  UNIQUE(from_id, uni_id))",
			"create index fromid on im_message(from_id)",
			"create index toid on im_message(to_id)" };

	public static String[] dropTableNames = new String[] { "gallavia_user",
			"im_talk", "im_message" };

	/**
	 * If any statement throws, the loop stops and setTransactionSuccessful is never reached, so
	 * endTransaction rolls back the earlier statements too. The inTransaction check keeps
	 * endTransaction from being called when beginTransaction itself failed.
	 */
	public static void createTable(SQLiteDatabase newDB, String[] tableSqls) {
		try {
			newDB.beginTransaction();
			for (String sql : tableSqls) {
				newDB.execSQL(sql);
			}
			newDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (newDB.inTransaction())
				newDB.endTransaction();
		}
	}

	/**
	 * Dropping a table in SQLite also drops its indexes, so only table names are listed.
	 */
	public static void dropTables(SQLiteDatabase newDB, String[] tableNames) {
		try {
			newDB.beginTransaction();
			for (String table : tableNames) {
				String sql = "DROP TABLE IF EXISTS " + table;
				newDB.execSQL(sql);
			}
			newDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (newDB.inTransaction())
				newDB.endTransaction();
		}
	}

	/**
	 * Scripts for the second, account-only database opened by DroidDatabaseHelper1.
	 */
	public static String[] createTableSqls1 = new String[] { AccountTable.CREATE_TABLE };

	public static String[] dropTableNames1 = new String[] { AccountTable.TABLE_NAME };

	/**
	 * onOpen is called by DroidDatabaseHelper.onOpen; beginUpgrade and upgradeProgress only by the
	 * version 5 step, where percent is a fraction from 0 to 1.
	 */
	public static interface DBCallback {
		public void onOpen();

		public void beginUpgrade();

		public void upgradeProgress(float percent);
	}

	/**
	 * The step is picked by newVersion alone, so an old version of 3 going to 5 runs only case 5.
	 * An old version of 1 instead drops and recreates everything from the passed arrays. Cases 3
	 * and 5 work on im_message whatever arrays are passed.
	 */
	public static void upgrade(Context context, SQLiteDatabase newDB,
			int oldVersion, int newVersion, String[] dropTableNames,
			String[] createTableSqls, final DBCallback callback) {
		if (oldVersion >= newVersion) {
			return;
		}
		if (oldVersion == 1) {
			dropTables(newDB, dropTableNames);
			createTable(newDB, createTableSqls);
			return;
		}
		switch (newVersion) {
		case 2: {
			break;
		}
		case 3: {
			if (tableIsExist(newDB, "im_message")) {
				// The copy runs on a background thread, so upgrade returns before it ends and any
				// exception in it is discarded.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							String sql = "alter table im_message rename to " + "_temp_im_message";
							newDB.execSQL(sql);

							newDB.execSQL("CREATE TABLE im_message(id INTEGER PRIMARY KEY AUTOINCREMENT,sequence INTEGER, type TEXT,status INTEGER,json_text TEXT,summary TEXT,broadcast_type TEXT,from_id INTEGER,to_id INTEGER,is_to_group TINYINT(1) DEFAULT 0,is_from_group TINYINT(1) DEFAULT 0,created_at INTEGER,uni_id INTEGER,  UNIQUE(from_id, uni_id))");
							// Copies rows by column position, so the old and new tables need the
							// same columns in the same order. A row clashing on id or on (from_id,
							// uni_id) replaces the earlier one.
							String sql2 = "replace into im_message select * from " + "_temp_im_message";
							newDB.execSQL(sql2);   

							String sql3 = "drop table " + "_temp_im_message";
							newDB.execSQL(sql3);  
						} catch (Exception e) {
							e.getMessage();
						}
						return null;
					}
					
				}.execute();
			} else {
				newDB.execSQL("CREATE TABLE im_message(id INTEGER PRIMARY KEY AUTOINCREMENT,sequence INTEGER, type TEXT,status INTEGER,json_text TEXT,summary TEXT,broadcast_type TEXT,from_id INTEGER,to_id INTEGER,is_to_group TINYINT(1) DEFAULT 0,is_from_group TINYINT(1) DEFAULT 0,created_at INTEGER,uni_id INTEGER,  UNIQUE(from_id, uni_id))");
			}
			break;
		}
		case 4: {
			break;
		}
		case 5: {
			// Recreate the message table and copy every old row into it one by one
			if (tableIsExist(newDB, "im_message")) {
				try {
					if (null != callback) {
						callback.beginUpgrade();
					}
					String sql = "alter table im_message rename to " + "_temp_im_message";
					newDB.execSQL(sql);
					newDB.execSQL("CREATE TABLE im_message(id INTEGER PRIMARY KEY AUTOINCREMENT,sequence INTEGER, type TEXT,status INTEGER,json_text TEXT,summary TEXT,broadcast_type TEXT,from_id INTEGER,to_id INTEGER,is_to_group TINYINT(1) DEFAULT 0,is_from_group TINYINT(1) DEFAULT 0,created_at INTEGER,uni_id INTEGER,  UNIQUE(from_id, uni_id))");
					// Rows are read in id order so they are inserted in their original order.
					Cursor cursor = newDB.query("_temp_im_message", Message.Table.TABLE_COLUMNS, null, null, null, null, "id");
					if (null == cursor) {
						throw new IllegalStateException("query of _temp_im_message returned null");
					}
					if (null != cursor) {
						int total = cursor.getCount();
						int index = 0;
						cursor.moveToFirst();
						while(!cursor.isAfterLast()) {
							Message msg = Message.Table.parseCursor(cursor);
							if (null != msg) {
								ContentValues values = Message.Table.contentValues(msg);
								try {
									// A rejected row is skipped and the copy goes on with the next
									// one.
									newDB.insert("im_message", null, values);
								} catch (Exception e) {
									// do nothing
								}
							}
							cursor.moveToNext();
							if (null != callback) {
								// With 4 rows this reports 0.25, 0.5, 0.75 and 1.0. With 0 rows
								// the loop never runs, so there is no division by zero.
								callback.upgradeProgress((float) (++index / (total * 1.0)));
							}
						}
						cursor.close();
					}
					// Reached only if nothing above threw; otherwise the catch logs the error and
					// _temp_im_message stays in the database.
					String sql3 = "drop table " + "_temp_im_message";
					newDB.execSQL(sql3);  
				} catch (Exception e) {
					ULog.d(TAG, "error: " + e.getMessage());
				}
			} else {
				newDB.execSQL("CREATE TABLE im_message(id INTEGER PRIMARY KEY AUTOINCREMENT,sequence INTEGER, type TEXT,status INTEGER,json_text TEXT,summary TEXT,broadcast_type TEXT,from_id INTEGER,to_id INTEGER,is_to_group TINYINT(1) DEFAULT 0,is_from_group TINYINT(1) DEFAULT 0,created_at INTEGER,uni_id INTEGER,  UNIQUE(from_id, uni_id))");
			}
			break;
		}
		default : 
			break;
		}
	}

	/**
	 * Counts sqlite_master entries of type 'table' with the trimmed name. A null or empty name, a
	 * failing query or a missing row all give false. The finally closes the cursor even after the
	 * early returns.
	 */
	private static boolean tableIsExist(SQLiteDatabase db, String tableName) {
		if (TextUtils.isEmpty(tableName)) {
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='" + tableName.trim() + "' ";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
}

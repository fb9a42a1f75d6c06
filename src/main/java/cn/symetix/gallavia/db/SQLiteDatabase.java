/*
 * Wraps an Android SQLiteDatabase so that every call does nothing when the wrapped database is
 * null. query, rawQuery, insert, replace, delete and update report failure by value instead of by
 * exception: null for cursors, -1 for counts and row ids. Transaction calls and execSQL pass
 * exceptions on unchanged, so createTable and dropTables still see a failing statement and roll
 * back.
 */
package cn.symetix.gallavia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

public class SQLiteDatabase {
	
	/**
	 * May be null; every method checks it before use.
	 */
	android.database.sqlite.SQLiteDatabase droidDatabase;
	
	public SQLiteDatabase(android.database.sqlite.SQLiteDatabase droidDatabase) {
		this.droidDatabase = droidDatabase;
	}
	
	public void beginTransaction() {
		if (null != droidDatabase) {
			droidDatabase.beginTransaction();
		}
	}
	
	/**
	 * False when there is no database, so a finally that checks it skips endTransaction.
	 */
	public boolean inTransaction() {
		if (null != droidDatabase) {
			return droidDatabase.inTransaction();
		}
		return false;
	}
	
	public void setTransactionSuccessful() {
		if (null != droidDatabase) {
			droidDatabase.setTransactionSuccessful();
		}
	}
	
	public void endTransaction() {
		if (null != droidDatabase) {
			droidDatabase.endTransaction();
		}
	}
	
	/**
	 * Returns null both on error and when there is no database, so callers must check for null
	 * before reading.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		if (null != droidDatabase) {
			try {
				return droidDatabase.rawQuery(sql, selectionArgs);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
	
	public Cursor query (String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		if (null != droidDatabase) {
			try {
				return droidDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public Cursor query (String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		if (null != droidDatabase) {
			try {
				return droidDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public Cursor query (boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		if (null != droidDatabase) {
			try {
				return droidDatabase.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * -1 is also what Android returns when the insert is rejected, so callers cannot tell that
	 * case from an exception.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		if (null != droidDatabase) {
			try {
				return droidDatabase.insert(table, nullColumnHack, values);
			} catch (Exception e) {
				return -1;
			}
		}
		return -1;
	}
	
	public long replace(String table, String nullColumnHack, ContentValues values) {
		if (null != droidDatabase) {
			try {
				return droidDatabase.replace(table, nullColumnHack, values);
			} catch (Exception e) {
				return -1;
			}
		}
		return -1;
	}
	
	/**
	 * Android returns a row count of zero or more here, so -1 means only an exception or no
	 * database.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		if (null != droidDatabase) {
			try {
				return droidDatabase.delete(table, whereClause, whereArgs);
			} catch (Exception e) {
				return -1;
			}
		}
		return -1;
	}
	
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		if (null != droidDatabase) {
			try {
				return droidDatabase.update(table, values, whereClause, whereArgs);
			} catch (Exception e) {
				return -1;
			}
		}
		return -1;
	}
	
	/**
	 * Not caught, so a bad statement reaches the caller. With no database it does nothing and
	 * reports no error.
	 */
	public void execSQL(String sql) throws SQLException {
		if (null != droidDatabase) {
			droidDatabase.execSQL(sql);
		}
	}
	
	public void execSQL(String sql, Object[] bindArgs) throws SQLException {
		if (null != droidDatabase) {
			droidDatabase.execSQL(sql, bindArgs);
		}
	}
	
	/**
	 * Closes the wrapped database itself, not just this wrapper.
	 */
	public void close() {
		if (null != droidDatabase) {
			droidDatabase.close();
		}
	}
	
	

}

/*
 * Opens the main database for a given name. It routes the framework's create, upgrade and open
 * callbacks to DatabaseHelperSupport with the main schema arrays, wrapping each framework database
 * in the local SQLiteDatabase wrapper. A DBCallback given to the second constructor is told when
 * the database opens and is passed into upgrade for progress reports. With the first constructor
 * it stays null.
 */
package cn.symetix.gallavia.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garretra.kshare.utils.ULog;

/**
 * Open helper for the main database. The file name is prefixed by databaseName, so "u1" opens
 * "u1_gallavia12.db".
 */
public class DroidDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DroidDatabaseHelper";
	private Context mContext = null;
	private DatabaseHelperSupport.DBCallback dbCallback;

	public DroidDatabaseHelper(Context context, String databaseName) {
		// The version is 5, so a file stored at a lower version goes through onUpgrade on open.
		super(context, String.format("%s_%s", databaseName, DatabaseHelperSupport.DATABASE_NAME),
				null, DatabaseHelperSupport.DATABASE_VERSION);
		ULog.d(TAG, "DroidDatabaseHelper");
		mContext = context;
	}

	public DroidDatabaseHelper(Context context, String databaseName,
			DatabaseHelperSupport.DBCallback callback) {
		super(context, String.format("%s_%s", databaseName, DatabaseHelperSupport.DATABASE_NAME),
				null, DatabaseHelperSupport.DATABASE_VERSION);
		mContext = context;
		this.dbCallback = callback;
	}

	@Override
	public void onCreate(android.database.sqlite.SQLiteDatabase db) {
		DatabaseHelperSupport.createTable(new SQLiteDatabase(db),
				DatabaseHelperSupport.createTableSqls);
		ULog.d(TAG, "onCreate");
	}

	@Override
	public void onUpgrade(android.database.sqlite.SQLiteDatabase db,
			int oldVersion, int newVersion) {
		DatabaseHelperSupport.upgrade(mContext, new SQLiteDatabase(db),
				oldVersion, newVersion, DatabaseHelperSupport.dropTableNames,
				DatabaseHelperSupport.createTableSqls, dbCallback);
		ULog.d(TAG, "onUpgrade： " + oldVersion + " -> " + newVersion);
	}

	@Override
	public void onOpen(android.database.sqlite.SQLiteDatabase db) {
		// Called on every open, after any create or upgrade, so the callback hears of it only once
		// the schema is in place.
		super.onOpen(db);
		ULog.d(TAG, "onOpen");
		if (null != dbCallback) {
			dbCallback.onOpen();
		}
	}

	@Override
	public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
		super.onConfigure(db);
		ULog.d(TAG, "onConfigure");
	}

	@Override
	public void onDowngrade(android.database.sqlite.SQLiteDatabase db,
			int oldVersion, int newVersion) {
		// The base implementation throws on a downgrade, so a file stored at a higher version
		// cannot be opened.
		super.onDowngrade(db, oldVersion, newVersion);
		ULog.d(TAG, "onDowngrade");
	}
}

/*
 * Open helper for a second database holding only the account table. It is created from
 * createTableSqls1 and upgraded from the account arrays with no progress callback.
 */
package cn.symetix.gallavia.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class DroidDatabaseHelper1 extends SQLiteOpenHelper {
	private Context mContext = null;

    public DroidDatabaseHelper1(Context context, String databaseName) {
        // Uses the same name format and version as DroidDatabaseHelper, so the same databaseName
        // gives the same file.
        super(context, String.format("%s_%s", databaseName, DatabaseHelperSupport.DATABASE_NAME), null, DatabaseHelperSupport.DATABASE_VERSION);
        mContext = context;
    }

	@Override
	public void onCreate(android.database.sqlite.SQLiteDatabase db) {
		DatabaseHelperSupport.createTable(new SQLiteDatabase(db), DatabaseHelperSupport.createTableSqls1);
	}

	@Override
	public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
		DatabaseHelperSupport.upgrade(mContext, new SQLiteDatabase(db), oldVersion, newVersion, DatabaseHelperSupport.dropTableNames1, DatabaseHelperSupport.createTableSqls1, null);
	}
	
}

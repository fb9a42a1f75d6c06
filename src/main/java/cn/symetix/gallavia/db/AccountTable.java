/*
 * Defines the account table's schema and converts between its rows and Account objects.
 * contentValues fills only the id and JSON columns. parseCursor reads the id and then takes the
 * object rebuilt from the JSON column. The full-name and name columns are created, but neither
 * method reads or writes them.
 */
package cn.symetix.gallavia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.garretra.kshare.requestobjs.Account;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountTable implements BaseColumns {
    private final static String TAG = AccountTable.class.getName();

    public static final String TABLE_NAME = "gallavia_account";

    public static final String USER_ID = "account_Id";
    
    public static final String FULL_NAME = "account_full_name";

    public static final String NAME = "account_name";
    
    public static final String JSON_TEXT = "account_json_text";

    public static final String[] TABLE_COLUMNS = new String[] { USER_ID,FULL_NAME,NAME,JSON_TEXT };

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + 
            			AccountTable.USER_ID + " STRING PRIMARY KEY," +
    		AccountTable.FULL_NAME + " STRING," + 
            AccountTable.NAME + " STRING," +
            AccountTable.JSON_TEXT + " TEXT" + ")";
    		
    /**
     * Returns a fresh empty Account for a null or empty cursor. A cursor still at position -1 is
     * moved to its first row; any other cursor is read at its current row. If the JSON text fails
     * to parse, the trace is printed and the Account that carries only the uid is returned.
     */
    public static Account parseCursor(Cursor cursor) {
        if (null == cursor || 0 == cursor.getCount()) {
            return new Account();
        }
        if (-1 == cursor.getPosition()) {
            cursor.moveToFirst();
        }
        Account account = new Account();
        account.uid = cursor.getString(cursor.getColumnIndex(AccountTable.USER_ID));
        try{
        	account = (Account) account.fromJson(null, new JSONObject(cursor.getString(cursor.getColumnIndex(AccountTable.JSON_TEXT))));
        }catch(JSONException jex){
        	jex.printStackTrace();
        }
        return account;
    }

    /**
     * Only USER_ID and JSON_TEXT are put, so FULL_NAME and NAME stay unset on insert.
     */
    public static ContentValues contentValues(Account account) {
        ContentValues values = new ContentValues();
        values.put(AccountTable.USER_ID, account.uid);
        values.put(AccountTable.JSON_TEXT, account.toJson().toString());
        return values;
    }

}

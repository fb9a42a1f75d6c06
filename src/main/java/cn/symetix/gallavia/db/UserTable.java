/*
 * Converts between User objects and rows of a SQLite user table. contentValues packs the avatar
 * URL and three frame fields into the single FACE_URL column, joined by a separator, and
 * parseCursor splits that column back into the User and its extension. The segment order written
 * by one must match the order read by the other. Id, full name and nickname are copied column for
 * column.
 */
package cn.symetix.gallavia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.utils.CommonUtil;

public final class UserTable implements BaseColumns {

	public static final String TABLE_NAME = "gallavia_user";
	private static final String TAG = "UserTable";

	public static final String USER_ID = "userId";
	public static final String FULL_NAME = "full_name";
	public static final String NAME = "name";
	public static final String CITY = "province";
	public static final String LOCATION = "location";
	public static final String FACE_URL = "face_url";
	public static final String FOLLOW_ME = "follow_me";
	public static final String GENDER = "gender";
	public static final String JSON_TEXT = "json_text";

	/**
	 * USER_ID is the primary key, so ids are unique per row; FOLLOW_ME falls back to 0 for rows
	 * written without it.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + USER_ID + " STRING PRIMARY KEY," + FULL_NAME + " STRING," + NAME + " STRING," + CITY + " STRING,"
			+ FACE_URL + " STRING," + GENDER + " TEXT," + JSON_TEXT + " TEXT," + FOLLOW_ME + " TINYINT(1) DEFAULT 0" + ")";

	/**
	 * These are exactly the four columns parseCursor reads, so a query projecting them is enough
	 * to build a User.
	 */
	public static final String[] TABLE_COLUMNS = new String[] { USER_ID, FULL_NAME, NAME, FACE_URL };

	/**
	 * Returns null for a null or empty cursor. If the cursor has not been moved yet it is placed
	 * on the first row; otherwise the current row is read, and the cursor is never advanced.
	 */
	public static User parseCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}
		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}

		User user = new User();
		user.mUid = cursor.getString(cursor.getColumnIndex(USER_ID));

		String face = cursor.getString(cursor.getColumnIndex(FACE_URL));
		// 第一个是头像url +第二个是框的url +第三个是框的尺寸 +第四个是框的svga
		if(face.contains("@@SPLITTER@@")){
			// The -1 limit keeps trailing empty segments, so
			// "u@@SPLITTER@@f@@SPLITTER@@0@@SPLITTER@@" still yields four parts, the last being
			// empty.
			String[] splitStrings = face.split("@@SPLITTER@@", -1);
			user.setFace(splitStrings[0]);
			// 只有四段都在时才读取头像框信息
			if(splitStrings.length>3){
				// frame_size stays 0 when the third segment is not numeric or does not fit an int,
				// for example "abc" gives 0.
				int frame_size = 0;
				if(CommonUtil.isNumeric(splitStrings[2])){
					try {
						frame_size = Integer.valueOf(splitStrings[2]);
					}catch (Exception e){ }
				}
				user.getExtension().face_frame = splitStrings[1];
				user.getExtension().frame_size = frame_size;
				user.getExtension().frame_svga = splitStrings[3];
			}
		}else {
			user.setFace(face);
		}

		user.mNickname = cursor.getString(cursor.getColumnIndex(NAME));
		user.setFullName(cursor.getString(cursor.getColumnIndex(FULL_NAME)));

		return user;
	}

	public static ContentValues contentValues(User user) {
		ContentValues values = new ContentValues();
		values.put(USER_ID, user.mUid);
		values.put(FULL_NAME, user.getFullName());
		values.put(NAME, user.mNickname);
		// Always writes all four segments, so parseCursor takes the split path. A null field is
		// written as an empty segment.
		String faceUrl = user.getFace(null);
		String faceFrame = user.getExtension().face_frame;
		String frameSvga = user.getExtension().frame_svga;
		// Example: face "u", no frame, size 0, svga "s" is stored as
		// "u@@SPLITTER@@@@SPLITTER@@0@@SPLITTER@@s", which parseCursor splits into "u", "", "0"
		// and "s".
		values.put(FACE_URL,(faceUrl == null ? "" : faceUrl)+"@@SPLITTER@@"+(faceFrame == null ? "" : faceFrame)+"@@SPLITTER@@"+user.getExtension().frame_size+"@@SPLITTER@@"+(frameSvga == null ? "" : frameSvga));

		return values;
	}

}

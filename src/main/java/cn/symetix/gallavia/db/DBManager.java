/*
 * Keeps the app's SQLite access in a process-wide singleton with two helpers: one for the account
 * database and one for the signed-in user's database, which is reopened whenever the session uid
 * changes. The public methods read and write accounts, users, talks and messages through these
 * handles. Talk queries fill in nickname and face from the user table. Storing a message also
 * makes it its talk's last message and saves the talk. checkDBForUpgrade opens both databases on a
 * background thread so that any create or upgrade runs there before the caller goes on.
 */
package cn.symetix.gallavia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The local store. Accounts live in "account_gallavia12.db" (DroidDatabaseHelper1); users, talks
 * and messages in "<uid>_gallavia12.db" (DroidDatabaseHelper), one file per signed-in account,
 * opened on first use for the current account.
 */
public class DBManager {
    private static final String TAG = "DBManager";
    private static final String ACCOUNT_DB = "account";

    private static DBManager sInstance;

    private final Context mContext;
    private DroidDatabaseHelper1 mAccountHelper;
    private DroidDatabaseHelper mMainHelper;
    private String mMainUid;

    public interface DBUpgradeEnd {
        void onEnd();
    }

    private DBManager(Context context) {
        // The application context is kept so the singleton holds no activity; the given context is
        // used only when it has none.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so that concurrent first calls make a single instance; the contexts of later
     * calls are ignored.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new DBManager(context);
        return sInstance;
    }

    /**
     * Opens (and so creates or upgrades) the current account's database off the main thread, then
     * calls end.onEnd() on the main thread.
     */
    public static void checkDBForUpgrade(final Context context, final DBUpgradeEnd end) {
        final DBManager manager = getInstance(context);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both opens run here so any schema create or upgrade happens off the main
                    // thread; a failure is only logged, and onEnd still runs afterwards.
                    manager.mainDb();
                    manager.accountDb();
                } catch (Exception e) {
                    ULog.d(TAG, "checkDBForUpgrade: " + e.getMessage());
                }
                if (end != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            end.onEnd();
                        }
                    });
                }
            }
        }, "DBUpgrade").start();
    }

    /**
     * Made once and kept; getWritableDatabase creates or upgrades the file on first open.
     */
    private synchronized android.database.sqlite.SQLiteDatabase accountDb() {
        if (mAccountHelper == null)
            mAccountHelper = new DroidDatabaseHelper1(mContext, ACCOUNT_DB);
        return mAccountHelper.getWritableDatabase();
    }

    /**
     * The helper is rebuilt whenever the session uid differs from the one it was opened for, and
     * the old helper is closed first, so after an account switch all later queries go to the other
     * file. Synchronized with accountDb on this instance, so a swap cannot interleave with another
     * open.
     */
    private synchronized android.database.sqlite.SQLiteDatabase mainDb() {
        String uid = myUid();
        if (mMainHelper == null || !TextUtils.equals(uid, mMainUid)) {
            if (mMainHelper != null)
                mMainHelper.close();
            mMainHelper = new DroidDatabaseHelper(mContext, uid, new DatabaseHelperSupport.DBCallback() {
                @Override
                public void onOpen() {
                }

                @Override
                public void beginUpgrade() {
                    ULog.d(TAG, "begin upgrade");
                }

                @Override
                public void upgradeProgress(float percent) {
                }
            });
            mMainUid = uid;
        }
        return mMainHelper.getWritableDatabase();
    }

    private static String myUid() {
        Account account = Session.getCurrentAccount();
        // With no account or an empty uid, the uid is "-1", so signed-out use shares a single
        // file.
        return account == null || TextUtils.isEmpty(account.uid) ? "-1" : account.uid;
    }

    // ---- accounts ----

    public void saveAccount(Account account) {
        if (account == null)
            return;
        // replace deletes and reinserts the row, so the last saved account has the highest rowid
        accountDb().replace(AccountTable.TABLE_NAME, null, AccountTable.contentValues(account));
    }

    public void deleteAccount(String uid) {
        accountDb().delete(AccountTable.TABLE_NAME, AccountTable.USER_ID + "=?", new String[]{uid});
    }

    /**
     * The account saved last, or null when none is stored.
     */
    public Account getAccount() {
        // Orders by rowid descending with limit 1, relying on replace giving the newest save the
        // highest rowid.
        Cursor c = accountDb().query(AccountTable.TABLE_NAME, AccountTable.TABLE_COLUMNS, null, null,
                null, null, "rowid DESC", "1");
        try {
            if (c == null || !c.moveToFirst())
                return null;
            return AccountTable.parseCursor(c);
        } finally {
            if (c != null)
                c.close();
        }
    }

    // ---- users ----

    public void insertUser(User user) {
        // Users without a uid are skipped, since getUser finds rows only by uid.
        if (user == null || TextUtils.isEmpty(user.mUid))
            return;
        mainDb().replace(UserTable.TABLE_NAME, null, UserTable.contentValues(user));
    }

    /**
     * Returns the first row with this uid, or null when there is none.
     */
    private User getUser(String uid) {
        Cursor c = mainDb().query(UserTable.TABLE_NAME, UserTable.TABLE_COLUMNS, UserTable.USER_ID + "=?",
                new String[]{uid}, null, null, null);
        try {
            if (c == null || !c.moveToFirst())
                return null;
            return UserTable.parseCursor(c);
        } finally {
            if (c != null)
                c.close();
        }
    }

    // ---- talks ----

    public void saveTalk(Talk talk) {
        if (talk == null)
            return;
        mainDb().replace(Talk.Table.TABLE_NAME, null, Talk.Table.contentValues(talk));
    }

    public Talk getTalkById(String id) {
        List<Talk> list = queryTalks(Talk.Table.ID + "=?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteTalk(String id) {
        mainDb().delete(Talk.Table.TABLE_NAME, Talk.Table.ID + "=?", new String[]{id});
    }

    public void markTalkRead(String id) {
        ContentValues values = new ContentValues();
        values.put(Talk.Table.UNREAD, 0);
        mainDb().update(Talk.Table.TABLE_NAME, values, Talk.Table.ID + "=?", new String[]{id});
    }

    /**
     * Talks with friends (false) or strangers (true), pinned first, then newest first.
     */
    public List<Talk> getAllTalk(boolean isStranger) {
        // The stranger flag is matched against the IS_GROUP column: "1" for true, "0" for false.
        List<Talk> list = queryTalks(Talk.Table.IS_GROUP + "=?", new String[]{isStranger ? "1" : "0"});
        Collections.sort(list, Talk.COMPARATOR);
        return list;
    }

    /**
     * Every talk of the service account, pinned first, then newest first.
     */
    public List<Talk> getNobleServiceTalk() {
        // With no selection, every stored talk is returned.
        List<Talk> list = queryTalks(null, null);
        Collections.sort(list, Talk.COMPARATOR);
        return list;
    }

    /**
     * Runs one extra user query per talk, using the talk id as the uid, to overlay nickname, face
     * and the user reference. Rows that parse to null are skipped, and the cursor is closed in
     * finally even when parsing throws.
     */
    private List<Talk> queryTalks(String selection, String[] args) {
        List<Talk> list = new ArrayList<Talk>();
        Cursor c = mainDb().query(Talk.Table.TABLE_NAME, Talk.Table.TABLE_COLUMNS, selection, args,
                null, null, null);
        try {
            while (c != null && c.moveToNext()) {
                Talk talk = Talk.Table.parseCursor(c);
                if (talk == null)
                    continue;
                User user = getUser(talk.getId());
                if (user != null) {
                    talk.setUserRef(user);
                    if (user.mNickname != null)
                        talk.setName(user.mNickname);
                    // Only a non-null face replaces the talk's stored face url.
                    String face = user.getFace(null);
                    if (face != null)
                        talk.setFaceUrl(face);
                }
                list.add(talk);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    // ---- messages ----

    /**
     * Inserts the message and moves its talk (the given one, or one made from the message) on
     * to it. False when the message is already stored.
     */
    public Boolean insertMessageAndUpdateTalk(Message message, Talk talk) {
        if (message == null)
            return false;
        // insert returns -1 on a conflict or error, which is reported here as the message already
        // being stored.
        long id = mainDb().insert(Message.Table.TABLE_NAME, null, Message.Table.contentValues(message));
        if (id < 0)
            return false;
        // The new row id goes onto the message before the message becomes the talk's last message.
        message.setId(id);
        if (talk == null) {
            // The existing talk is found by the id of a talk built from the message; when there is
            // none, a fresh one is made with last time 0.
            talk = getTalkById(message.createTalk().getId());
            if (talk == null) {
                talk = message.createTalk();
                talk.setLastTime(0);
            }
        }
        talk.loadLastMessage(message);
        // saveTalk uses replace, so the stored row takes every field of this talk.
        saveTalk(talk);
        return true;
    }

    /**
     * Stores offline chat messages with their senders; returns how many were new.
     */
    public int insertChatMessages(List<ChatMessage> messages) {
        int count = 0;
        if (messages == null)
            return 0;
        for (ChatMessage cm : messages) {
            if (cm == null)
                continue;
            // The sender is stored first so that talk queries can resolve its name and face.
            if (cm.mFrom != null)
                insertUser(cm.mFrom);
            // The count rises only for messages that insert accepted.
            if (insertMessageAndUpdateTalk(cm.convertToMessage(), null))
                count++;
        }
        return count;
    }

    public void updateMessageStatus(String id, int status) {
        ContentValues values = new ContentValues();
        values.put(Message.Table.STATUS, status);
        mainDb().update(Message.Table.TABLE_NAME, values, Message.Table.ID + "=?", new String[]{id});
    }

    /**
     * Also keeps alertMsg as "alert_msg" in the message's json_text, where parseCursor reads it.
     */
    public void updateMessageStatus(String id, int status, String alertMsg) {
        ContentValues values = new ContentValues();
        values.put(Message.Table.STATUS, status);
        if (alertMsg != null) {
            // Reads the current json_text so that its other keys survive; a missing row or empty
            // text starts from an empty object.
            String text = null;
            Cursor c = mainDb().query(Message.Table.TABLE_NAME, new String[]{Message.Table.JSON_TEXT},
                    Message.Table.ID + "=?", new String[]{id}, null, null, null);
            try {
                if (c != null && c.moveToFirst())
                    text = c.getString(0);
            } finally {
                if (c != null)
                    c.close();
            }
            try {
                JSONObject json = TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
                json.put("alert_msg", alertMsg);
                values.put(Message.Table.JSON_TEXT, json.toString());
            } catch (Exception e) {
                ULog.d(TAG, "updateMessageStatus: " + e.getMessage());
            }
        }
        mainDb().update(Message.Table.TABLE_NAME, values, Message.Table.ID + "=?", new String[]{id});
    }

    public void updateMessageJsonText(String id, String jsonText) {
        ContentValues values = new ContentValues();
        values.put(Message.Table.JSON_TEXT, jsonText);
        mainDb().update(Message.Table.TABLE_NAME, values, Message.Table.ID + "=?", new String[]{id});
    }

    public boolean deleteMessage(long id) {
        // True when at least one row was removed.
        return mainDb().delete(Message.Table.TABLE_NAME, Message.Table.ID + "=?",
                new String[]{String.valueOf(id)}) > 0;
    }

    public void deleteMessageWithOne(String uid, boolean isGroup) {
        String[] sel = withOne(uid, isGroup);
        mainDb().delete(Message.Table.TABLE_NAME, sel[0], selArgs(sel));
    }

    public Message getLastMessage(String uid, boolean isGroup) {
        // Long.MAX_VALUE as maxId with size 1 yields only the newest message.
        List<Message> list = getMessagesWithOne(uid, isGroup, Long.MAX_VALUE, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Up to size messages with uid (or in group uid) whose id is below maxId, the newest page,
     * oldest first.
     */
    public List<Message> getMessagesWithOne(String uid, boolean isGroup, long maxId, int size) {
        String[] sel = withOne(uid, isGroup);
        String[] args = selArgs(sel);
        // maxId is appended as the last bound argument, matching the trailing "id<?" added to the
        // selection.
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = String.valueOf(maxId);
        List<Message> list = new ArrayList<Message>();
        // Takes the newest size rows below maxId by descending id, then reverses them. For
        // example, ids 1 to 10 with maxId 8 and size 3 give 7, 6, 5, returned as 5, 6, 7.
        Cursor c = mainDb().query(Message.Table.TABLE_NAME, Message.Table.TABLE_COLUMNS,
                "(" + sel[0] + ") AND " + Message.Table.ID + "<?", all, null, null,
                Message.Table.ID + " DESC", String.valueOf(size));
        try {
            while (c != null && c.moveToNext()) {
                Message m = Message.Table.parseCursor(c);
                if (m != null)
                    list.add(m);
            }
        } finally {
            if (c != null)
                c.close();
        }
        Collections.reverse(list);
        return list;
    }

    /** [selection, arg...] of the messages between me and uid, or of group uid. */
    private static String[] withOne(String uid, boolean isGroup) {
        // A group selects the messages sent to uid with the group flag set.
        if (isGroup)
            return new String[]{Message.Table.TO_ID + "=? AND " + Message.Table.IS_TO_GROUP + "=1", uid};
        String me = myUid();
        // One-to-one selects non-group messages in either direction between uid and the current
        // uid; the arguments uid, me, me, uid fill the four placeholders in order.
        return new String[]{"((" + Message.Table.FROM_ID + "=? AND " + Message.Table.TO_ID + "=?) OR ("
                + Message.Table.FROM_ID + "=? AND " + Message.Table.TO_ID + "=?)) AND "
                + Message.Table.IS_TO_GROUP + "=0", uid, me, me, uid};
    }

    /**
     * Drops the selection at index 0 and keeps only the bound arguments.
     */
    private static String[] selArgs(String[] sel) {
        String[] args = new String[sel.length - 1];
        System.arraycopy(sel, 1, args, 0, args.length);
        return args;
    }
}

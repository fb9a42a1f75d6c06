/*
 * Keeps two things in the "recent_contact_user" store: a most-recent-first list of up to 50 uids,
 * joined with SPLITTER into one string, and a separate account list stored as Gson JSON. recorder
 * and remove change only the uid list. put and get change only the account list.
 */
package cn.symetix.gallavia.utils.sp;

import com.garretra.kshare.requestobjs.Account;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** The users chatted or shared with lately: their uids in order of use, and the cached account list. */
public class RecentContactUserSp extends ISp.BaseSp<List<Account>> {
    private static final String KEY_UIDS = "recent_uids";
    private static final String KEY_ACCOUNTS = "recent_accounts";
    private static final int MAX = 50;

    /** Moves uid to the front of the recent list. */
    public void recorder(String uid) {
        if (uid == null || uid.isEmpty()) return;
        // Example: [a, b, c] with "b" becomes [b, a, c]. When a new uid arrives while 50 are
        // stored, the oldest one is dropped.
        LinkedList<String> uids = new LinkedList<>(getUids());
        uids.remove(uid);
        uids.addFirst(uid);
        while (uids.size() > MAX) uids.removeLast();
        putByType(KEY_UIDS, String.join(SPLITTER, uids), String.class);
    }

    /** Drops uid from the recent list. */
    @Override
    public void remove(String uid) {
        List<String> uids = getUids();
        // The store is written only when the uid was actually in the list.
        if (uids.remove(uid)) putByType(KEY_UIDS, String.join(SPLITTER, uids), String.class);
    }

    public List<String> getUids() {
        String s = getByType(KEY_UIDS, "", String.class);
        List<String> list = new ArrayList<>();
        // Empty pieces, such as those a stray separator leaves, are not returned as uids.
        if (s != null && !s.isEmpty()) for (String u : s.split(SPLITTER)) if (!u.isEmpty()) list.add(u);
        return list;
    }

    @Override
    public void put(List<Account> accounts) {
        // A null list is saved as "[]", so get returns an empty list rather than null.
        putByType(KEY_ACCOUNTS, new Gson().toJson(accounts == null ? new ArrayList<Account>() : accounts), String.class);
    }

    @Override
    public List<Account> get() {
        String json = getByType(KEY_ACCOUNTS, "", String.class);
        if (json == null || json.isEmpty()) return new ArrayList<>();
        try {
            // The TypeToken carries the Account element type, which a plain List class would lose.
            List<Account> list = new Gson().fromJson(json, new TypeToken<List<Account>>() { }.getType());
            return list != null ? list : new ArrayList<>();
        } catch (RuntimeException e) {
            // JSON that cannot be parsed yields an empty list instead of an exception.
            return new ArrayList<>();
        }
    }

    @Override
    public String file() {
        return "recent_contact_user";
    }
}

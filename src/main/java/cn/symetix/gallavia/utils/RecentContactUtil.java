/*
 * Builds a recent-contacts section at the head of a friend list. Stored accounts are read from
 * RecentContactUserSp and cut to the last ten, newest first. Their details are then requested by a
 * comma-joined uid list. When the request finishes, rows inserted by an earlier call are removed
 * and a new block is inserted at index 0. The block holds a placeholder header, the fetched
 * accounts and an "all friends" placeholder. Every inserted row gets flag = true, which is how
 * deleteRecentContactIfHas finds them next time. The adapter variant uses any cache and hard-coded
 * labels. The list variant skips the cache, uses string resources and posts
 * UpdateRecentContactEvent.
 */
package cn.symetix.gallavia.utils;

import android.content.Context;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.share.UpdateRecentContactEvent;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentContactUserSp;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.utils.ULog;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecentContactUtil {

    private static RecentContactUtil mInstance;

    public static RecentContactUtil getInstance() {
        if (mInstance == null) {
            mInstance = new RecentContactUtil();
        }
        return mInstance;
    }

    /**
     * Fills an ArrayListAdapter: the request may be served from cache, and labels are literal
     * strings.
     */
    public void addRecentContactUsersToAdapter(Context context, final ArrayListAdapter adapter) {
        List<Account> users = ISp.BaseSp.getSp(context, RecentContactUserSp.class).get();

        // A null stored list adds nothing, not even the "all friends" header.
        if (users == null) {
            return;
        }

        // With no stored contacts, no request is made. Only the flagged "all friends" placeholder
        // is inserted at position 0.
        if (users.size() == 0) {

            Account acct = new Account();
            acct.setFullName("全部好友");
            acct.uid = "user_list_placeholder";

            users.add(acct);

            for (int i = 0; i < users.size(); i++) {
                users.get(i).flag = true;
            }
            adapter.addItem(0, users);
            return;
        }

        // Drops entries from the front until ten remain. For example, with 13 stored, the entries
        // first at indices 0, 1 and 2 are removed, keeping the last ten.
        while (users.size() > 10) {
            users.remove(0);
        }

        // Reverses in place so the last stored entry comes first. With 5 entries it swaps (0,4)
        // and (1,3), and index 2 stays.
        for (int i = 0; i < users.size() / 2; i++) {
            Account tmp = users.get(i);
            users.set(i, users.get(users.size() - i - 1));
            users.set(users.size() - i - 1, tmp);
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < users.size(); i++) {
            sb.append(users.get(i).uid);
            sb.append(",");
        }


        // The list is non-empty here, so the builder always ends in a comma to trim. Uids a and b
        // give "a,b," and then "a,b".
        sb.deleteCharAt(sb.length() - 1);

        ULog.out("relationList.uids:" + sb.toString());

        final UserList userList = new UserList(UserList.UserListType.SearchFriendsByUids);
        userList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        userList.uids = sb.toString();
        userList.refreshPage();

        userList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {

                super.onRequestFinished(requestObj);

                // Clears flagged rows from a previous call first, so repeated calls do not stack
                // duplicate sections.
                RecentContactUtil.getInstance().deleteRecentContactIfHas(adapter);

                List<Account> newUsers = userList.getList();

                Account acct = new Account();
                acct.setFullName("最近联系人");
                acct.uid = "user_list_placeholder";
                // The recent-contacts header is added only when the lookup returned accounts. The
                // "all friends" header below is appended in both branches.
                if (newUsers.size() > 0) {
                    newUsers.add(0, acct);
                }

                acct = new Account();
                acct.setFullName("全部好友");
                acct.uid = "user_list_placeholder";
                if (newUsers != null && newUsers.size() > 0) {
                    newUsers.add(acct);
                } else {
                    newUsers.add(acct);
                }

                // Marks every row of the block, headers included, so the next deletion pass
                // removes the whole section.
                for (int i = 0; i < newUsers.size(); i++) {
                    newUsers.get(i).flag = true;
                }

                adapter.addItem(0, newUsers);
            }
        });
    }

    // 是否需要删除最近联系人
    public void deleteRecentContactIfHas(ArrayListAdapter adapter) {
        // Removes each item whose flag is Boolean true. Every item is cast to Account, so any
        // other item type fails the cast.
        Iterator iterator = adapter.getList().iterator();
        while (iterator.hasNext()) {
            Account account = (Account) iterator.next();
            if (account.flag != null && account.flag instanceof Boolean && (boolean) account.flag) {
                iterator.remove();
            }
        }
    }

    // 是否需要删除最近联系人
    public void deleteRecentContactIfHas(List<Account> adapter) {
        // After each removal, i is stepped back so the element that slid into slot i is checked
        // too. For [A*, B*, C] (flagged *), A is removed, i returns to 0, B is removed, and C
        // stays.
        for (int i = 0; i < adapter.size(); i++) {
            Account account = adapter.get(i);
            if (account.flag != null && account.flag instanceof Boolean && (boolean) account.flag) {
                adapter.remove(account);
                i--;
            }
        }
    }

    /**
     * Works on a plain list. The request never uses cache, labels come from resources, and
     * observers are told through EventBus.
     */
    public void addRecentContactUsersToAdapter(final Context context, final List<Account> dataList) {
        List<Account> users = ISp.BaseSp.getSp(context, RecentContactUserSp.class).get();

        if (users == null) {
            return;
        }

        if (users.size() == 0) {

            Account acct = new Account();
            acct.setFullName(context.getResources().getString(R.string.all_friends));
            acct.uid = "user_list_placeholder";

            users.add(acct);

            for (int i = 0; i < users.size(); i++) {
                users.get(i).flag = true;
            }
            // In the empty case, the single flagged header is inserted and the update event is
            // still posted.
            dataList.addAll(0, users);
            EventBus.getDefault().post(new UpdateRecentContactEvent());
            return;
        }

        while (users.size() > 10) {
            users.remove(0);
        }

        for (int i = 0; i < users.size() / 2; i++) {
            Account tmp = users.get(i);
            users.set(i, users.get(users.size() - i - 1));
            users.set(users.size() - i - 1, tmp);
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < users.size(); i++) {
            sb.append(users.get(i).uid);
            sb.append(",");
        }


        sb.deleteCharAt(sb.length() - 1);

        final UserList userList = new UserList(UserList.UserListType.SearchFriendsByUids);
        // Unlike the adapter variant, this lookup always goes to the network.
        userList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
        userList.uids = sb.toString();
        userList.refreshPage();

        userList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {

                super.onRequestFinished(requestObj);

                // Flagged rows from an earlier call are removed from dataList before the new block
                // is inserted.
                RecentContactUtil.getInstance().deleteRecentContactIfHas(dataList);

                List<Account> newUsers = userList.getList();

                Account acct = new Account();
                acct.setFullName(context.getResources().getString(R.string.recent_contacts));
                acct.uid = "user_list_placeholder";
                if (newUsers.size() > 0) {
                    newUsers.add(0, acct);
                }

                acct = new Account();
                acct.setFullName(context.getResources().getString(R.string.all_friends));
                acct.uid = "user_list_placeholder";
                if (newUsers != null && newUsers.size() > 0) {
                    newUsers.add(acct);
                } else {
                    newUsers.add(acct);
                }

                for (int i = 0; i < newUsers.size(); i++) {
                    newUsers.get(i).flag = true;
                }

                dataList.addAll(0, newUsers);
                // Posted after the block is in dataList, so listeners see the updated list.
                EventBus.getDefault().post(new UpdateRecentContactEvent());
            }
        });
    }

}

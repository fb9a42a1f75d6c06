/*
 * Item callbacks that all have default bodies, so an implementor overrides only the ones it uses.
 */
package cn.symetix.gallavia.interfaces;

import android.app.Activity;

import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.garretra.kshare.requestobjs.Account;

public interface IRecylerViewItemListener {
    default User getUserInfo(int position, String uid) {
        return null;
    }

    default void onItemClick(int position) {

    }

    default void onItemLongClick(int position) {

    }

    /**
     * Wraps the uid in a fresh Account and hands it to ZoneActivity.launch with the given
     * activity.
     */
    default void onPvClick(Activity activity, String uid) {
        Account account = new Account();
        account.uid = uid;
        ZoneActivity.launch(activity, account);
    }
}

/*
 * Item click callbacks, each given the clicked User and that item's list position.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.message.User;

public interface IFamilyUserItemClick {

    void onUserIconClick(User user, int position);
    void onUserProcessClick(User user, int position);
    void onItemClick(User user, int position);
    void moreAction(User user, int position);
}

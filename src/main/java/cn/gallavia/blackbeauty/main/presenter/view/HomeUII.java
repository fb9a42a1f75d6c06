/*
 * Callbacks a home screen implements to receive region changes, a return to the foreground, and
 * whether a friend is online.
 */
package cn.gallavia.blackbeauty.main.presenter.view;

import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;

import com.garretra.kshare.requestobjs.RoomUserList;

public interface HomeUII extends UIInterface{

    void regionChange(String region);

    void appForeground();

    void friendIsOnLine(boolean show, RoomUserList user);
}

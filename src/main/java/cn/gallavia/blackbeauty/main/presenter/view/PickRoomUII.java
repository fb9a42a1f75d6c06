/*
 * Callback through which a room picker screen receives one room list category.
 */
package cn.gallavia.blackbeauty.main.presenter.view;

import cn.gallavia.blackbeauty.base.bean.RoomListCategory;
import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;

public interface PickRoomUII extends UIInterface {

    void onCategoryData(RoomListCategory category);
}

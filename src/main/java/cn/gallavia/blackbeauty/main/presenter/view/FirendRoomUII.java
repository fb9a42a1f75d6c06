package cn.gallavia.blackbeauty.main.presenter.view;

import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;

/**
 * View of the online friends' rooms page (FirendRoomPresenter): its presenter calls nothing beyond UIInterface.
 */
public interface FirendRoomUII extends UIInterface {
}

package cn.gallavia.blackbeauty.main.presenter.view;

import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;

/**
 * View of the main host screen (MainHostPresenter): its presenter calls nothing beyond UIInterface.
 */
public interface MainHostUII extends UIInterface {
}

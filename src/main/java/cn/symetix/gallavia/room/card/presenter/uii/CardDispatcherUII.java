package cn.symetix.gallavia.room.card.presenter.uii;

import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;
import cn.symetix.gallavia.room.card.fragment.SelectorFragment;
import cn.symetix.gallavia.room.card.model.SettingCode;

/**
 * The dealing panel, as its presenter sees it: the panel keeps the picked value of each setting
 * (as the tag of its view) and shows it.
 */
public interface CardDispatcherUII extends UIInterface {
    /** The value picked for a setting, or null. */
    SelectorFragment.SelectorItem onGetTag(SettingCode code);

    void onSetTag(SettingCode code, SelectorFragment.SelectorItem item);

    /** Shows the value of a setting; a disabled setting can't be changed. */
    void updateUI(SettingCode code, SelectorFragment.SelectorItem item, boolean enabled);
}

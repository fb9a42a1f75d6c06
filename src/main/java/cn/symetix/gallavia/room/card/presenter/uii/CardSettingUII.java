package cn.symetix.gallavia.room.card.presenter.uii;

import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;
import cn.symetix.gallavia.room.card.adapter.SettingAdapter;

import java.util.List;

/**
 * The card game settings screen, as its presenter sees it.
 */
public interface CardSettingUII extends UIInterface {
    /** The rows to show (a fresh list each time a value changes). */
    void onSettingDataPrepared(List<SettingAdapter.SettingItem> settingItems);
}

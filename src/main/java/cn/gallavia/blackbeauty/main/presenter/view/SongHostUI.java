/*
 * Callback a song host screen implements to be told the region changed.
 */
package cn.gallavia.blackbeauty.main.presenter.view;

import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;

public interface SongHostUI extends UIInterface {

    void onRegionChange(String Region);
}

package cn.gallavia.blackbeauty.main.presenter.view;

import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;

import com.garretra.kshare.requestobjs.Region;

/**
 * Region picker callbacks from RegionSelectPresenter: the located province and the region list.
 */
public interface RegionSelectUII extends UIInterface {

    void onReceiveLocation(String province);

    void onRegionData(Region mRegionObj);
}

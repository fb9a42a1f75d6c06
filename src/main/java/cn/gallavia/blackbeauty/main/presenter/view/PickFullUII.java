package cn.gallavia.blackbeauty.main.presenter.view;

import cn.gallavia.blackbeauty.base.bean.GCList;
import cn.gallavia.blackbeauty.base.bean.TopicList;
import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;

import java.util.List;

import org.dortevel.fastapi.model.Error;

/**
 * Featured page callbacks from PickFullPresenter: the banner, the assembled rows (topics, room
 * cards, user cards) of a refresh or a load-more, and a failure (error may be null).
 */
public interface PickFullUII extends UIInterface {

    void onBannerData(GCList data);

    void onItemData(List<Object> data, boolean isLoadmore, TopicList topicList);

    void onFaild(Error error);
}

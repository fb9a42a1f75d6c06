/*
 * Callbacks for a zone topic load: either an error message, or the topic list together with an
 * integer count.
 */
package cn.gallavia.blackbeauty.main.presenter.view;

import cn.gallavia.blackbeauty.base.bean.Topic;
import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;

import java.util.List;

public interface ZoneTopsUII extends UIInterface {

    void zoneTopsError(String msg);

    void zoneTopsSuccess(List<Topic> tops, int count);

}

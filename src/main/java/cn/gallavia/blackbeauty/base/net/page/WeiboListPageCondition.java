/*
 * Builds the query parameters for fetching older and newer pages of a topic list, using cursor ids
 * rather than page numbers. With no current data, nextPage and prePage both return one shared
 * static map holding both a count and a limit of 20. With data, nextPage asks for items past the
 * list's max id and prePage for items before its min id. Numbered paging is rejected outright.
 */
package cn.gallavia.blackbeauty.base.net.page;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.bean.TopicList;

import java.util.HashMap;
import java.util.Map;

import org.dortevel.fastapi.i.PageCondition;

public class WeiboListPageCondition implements PageCondition<TopicList>{

  private final static int PAGE_COUNT = 20;
  /**
   * Shared default map built once and returned as the same instance to every caller that passes
   * null data.
   */
  private final static HashMap<String, String> deffaultParamMap = new HashMap<String, String>(){
    {
      put("count", String.valueOf(PAGE_COUNT));
      put("limit", String.valueOf(PAGE_COUNT));
    }
  };

  @Override
  public Map<String, String> nextPage(@Nullable final TopicList data) {

    // Only "count" is sent here, not "limit"; an empty max id omits "id_max", so the request
    // carries only the page size.
    return data == null ? deffaultParamMap : new HashMap<String, String>(){
      {
        String maxId = data.getMaxId();
        if(!TextUtils.isEmpty(maxId))
          put("id_max", maxId);
        put("count", String.valueOf(PAGE_COUNT));
      }
    };
  }

  @Override
  public Map<String, String> prePage(@Nullable final TopicList data) {

    // Mirrors nextPage but uses the list's min id as the cursor under the "id_min" key.
    return data == null ? deffaultParamMap : new HashMap<String, String>(){
      {
        String minId = data.getMinId();
        if(!TextUtils.isEmpty(minId))
          put("id_min",minId );
        put("count", String.valueOf(PAGE_COUNT));
      }
    };
  }

  @Override
  public Map<String, String> page(@Nullable TopicList data, int page) {
    // Callers must use the cursor methods; any numbered-page request throws.
    throw new RuntimeException("WeiboListPageCondition not support page method!");
  }
}

/*
 * Builds query parameters for id-based paging over a TopicList. nextPage sends the list's max id
 * as id_max and prePage sends its min id as id_min, each with a fixed count of 20. Index-based
 * paging is refused, and the more-data check is left to the list itself.
 */
package cn.gallavia.blackbeauty.base.net.page;

import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.bean.TopicList;

import java.util.HashMap;
import java.util.Map;

import org.dortevel.fastapi.i.PageCondition;

public class WeiboCondition implements PageCondition<TopicList> {

	private static final int PAGE_COUNT = 20;
	@Override
	public Map<String, String> nextPage(final TopicList data) {
		return new HashMap<String, String>() {

			{
				String max_id = data.getMaxId();
				// A null or empty max id leaves id_max out, so the first request carries only
				// count.
				if (!TextUtils.isEmpty(max_id))
					put("id_max", max_id);
				
				put("count", String.valueOf(PAGE_COUNT));
			}
		};
	}

	@Override
	public Map<String, String> prePage(final TopicList data) {
		return new HashMap<String, String>() {

			{
				String min_id = data.getMinId();
				if (!TextUtils.isEmpty(min_id))
					put("id_min", min_id);
				
				put("count", String.valueOf(PAGE_COUNT));
			}
		};
	}

	@Override
	public Map<String, String> page(TopicList data, int pageIndex) {
		// Always throws, so callers must page by id through nextPage or prePage.
		throw new RuntimeException("WeiboListPageCondition not support page method!");
	}

	@Override
	public boolean hasMore(TopicList data, MoreType type) {
		return data.hasMore(type);
	}

}

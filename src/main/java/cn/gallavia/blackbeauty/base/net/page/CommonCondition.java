/*
 * Turns a paged list model into the query parameters for the next, previous or a given page. Every
 * request asks for the same fixed page size. nextPage and prePage both go through page(). hasMore
 * is left to the model.
 */
package cn.gallavia.blackbeauty.base.net.page;

import cn.gallavia.blackbeauty.base.bean.BaseListModel;

import com.garretra.kshare.utils.ULog;

import java.util.HashMap;
import java.util.Map;

import org.dortevel.fastapi.i.PageCondition;

public class CommonCondition<T extends BaseListModel> implements PageCondition<T> {

    /**
     * Page size sent as "count" on every request, whatever page_count the model reports.
     */
    private static final int PAGE_COUNT=20;

    @Override
    public Map<String, String> nextPage(T t) {
        return page(t,t.getPage_next());
    }

    @Override
    public Map<String, String> prePage(T t) {
        return page(t,t.getPage_previous());
    }

    /**
     * Reads and logs the model's current, next and total page values, but the returned map is
     * built only from go and PAGE_COUNT; for example go=3 gives {page=3, count=20}.
     */
    @Override
    public Map<String, String> page(T t, final int go) {
        ULog.out("go="+go);
        int pageIndex=t.getPage();//page
        int page_next=t.getPage_next();//page_next
        int page_count=t.getPage_count();
        ULog.out("page="+pageIndex);
        ULog.out("page_next="+page_next);
        ULog.out("page_count="+page_count);
        // The anonymous HashMap subclass fills itself in an instance initializer, which is why go
        // is declared final.
        return new HashMap<String , String>(){
            {
                put("page", String.valueOf(go));
                put("count",String.valueOf(PAGE_COUNT));
            }
        };
    }

    @Override
    public boolean hasMore(T t, MoreType moreType) {
        return t.hasMore(moreType);
    }
}

/*
 * Base for paged list requests: parseIn writes the current page into the first URL, doAPI sends
 * it, and parseOut reads the paging fields from the "result" object, turns each "data" element
 * into T with parseFromJSON and hands the list to onPageData. The page, total, offset and
 * page_count fields are shared between request and response, and hasMorePage compares them to
 * decide whether another request is worth making.
 */
package cn.gallavia.blackbeauty.base.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * hasMorePage 来判断是否可以继续调用下一页
 *
 * @param <T>
 */
public abstract class AbsPageLoadObject<T> extends RequestObj implements RequestObjParse, Serializable {

    public int page = 0;        //当前第几页
    public int total = 0;       //总共有多少条数据
    public int offset = 0;
    public int page_count = -1;  //page_count > 0 意味着有分页数据，否则默认是不分页的，或者分页的总数没解析出来

    public AbsPageLoadObject() {
    }

    /**
     * 添加分页参数
     *
     * @param key
     * @param urls
     * @param postBody
     */
    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object postBody) {
        KURL url = urls.get(0);
        url.getParameter.put("page", String.valueOf(page));
    }

    /**
     * @return if all data loaded, return false
     */
    public boolean hasMorePage() {
        // A negative page_count, the -1 default before any response supplies one, counts as
        // unknown and allows another page.
        if (page_count < 0) {
            return true;
        }
        // E.g. page 2 with page_count 5 gives true; page 5 gives false.
        return page < page_count;
    }

    @Override
    public void parseOut(APIKey key, Object resultString) {
        try {
            JSONObject jobj = JSON.parseObject(resultString.toString());
            JSONObject result = jobj.getJSONObject("result");
            // Kept before the response overwrites page, so onPageData receives the page that was
            // requested.
            int curPage = this.page;
            // Fields are read in order; if one throws, the rest keep their old values and the data
            // is still parsed.
            try {
                this.page = result.getInteger("page");
                total = result.getInteger("total");
                offset = result.getInteger("offset");
                page_count = result.getInteger("page_count");
            } catch (Exception e) {
            }

            List<T> newList = new LinkedList<T>();
            JSONArray data = result.getJSONArray("data");
            for (int i = 0; i < data.size(); i++) {
                newList.add(parseFromJSON(data.getJSONObject(i)));
            }
            onPageData(curPage, newList);

        } catch (Exception e) {
            // Any failure reading the result or its data is logged, and onPageData is then not
            // called.
            ULog.e("EntryLog", e);
        }
    }

    /**
     * 不要去覆盖实现doAPI
     * 如果要重载doAPI中的参数，查看parseIn
     */
    public void doAPI() {
        super.doAPI(APIKey.APIKEY_GIF_LIST);
    }

    /**
     * @param curPage  当前页数
     * @param newList  新的列表
     */
    public abstract void onPageData(int curPage, List<T> newList);

    protected abstract T parseFromJSON(JSONObject json);
}

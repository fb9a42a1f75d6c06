package cn.symetix.gallavia.accompany;

import com.garretra.kshare.requestobjs.WeiBo;

import java.util.List;

/** A list adapter of posts that a paged post list fills: emptied on refresh, appended to per page. */
public interface IWeiBoAdapter {
    void clearItem();

    void addItem(List<WeiBo> items);
}

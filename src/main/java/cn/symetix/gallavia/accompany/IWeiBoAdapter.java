package cn.symetix.gallavia.accompany;

import com.garretra.kshare.requestobjs.WeiBo;

import java.util.List;

/** An adapter of a list of works that is emptied and filled page by page. */
public interface IWeiBoAdapter {
    void clearItem();

    void addItem(List<WeiBo> items);
}

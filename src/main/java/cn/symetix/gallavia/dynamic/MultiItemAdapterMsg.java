/*
 * Adapter subclass that swaps in its own row layout for view type 3 and leaves every other type to
 * MultiItemAdapter's view-holder creation.
 */
package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garretra.kshare.requestobjs.WeiBoLiuBean;

import java.util.List;

import cn.symetix.gallavia.R;

public class MultiItemAdapterMsg extends MultiItemAdapter {

    public MultiItemAdapterMsg(List<WeiBoLiuBean> list, Activity activity, RecyclerView recyclerView, boolean isFromGC) {
        super(list, activity, recyclerView, isFromGC);
    }
    /**
     * For viewType 3 the row is inflated from item_weibolist_v7_2, and the holder gets true as its
     * third argument whatever isFromGuangChang was; any other type goes to the parent unchanged.
     */
    @Override
    public SimpleAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType , boolean isFromGuangChang) {
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weibolist_v7_2, parent, false);
            return new MultiItemAdapter.SimpleAdapterViewHolder(view, viewType, true);
        } else {
            return super.onCreateViewHolder(parent, viewType, isFromGuangChang);
        }
    }
}

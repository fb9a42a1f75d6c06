/*
 * Connects a SearchTopicAdapter.ViewHolder to the views of an inflated row. The constructor looks
 * up each required view by id in source and stores it in the matching holder field, and unbind
 * releases those fields again. ButterKnife.bind in the holder's constructor reaches this class.
 * unbind may run at most once, and afterwards all of the holder's bound fields are null.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SearchTopicAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound. It is null after unbind, which is how a repeated unbind is detected.
     */
    private SearchTopicAdapter.ViewHolder target;

    /**
     * findRequiredView and findRequiredViewAsType throw an exception naming the quoted field when
     * an id is absent from source. The AsType form also casts the view, so a view of another type
     * fails here at bind time rather than on first use.
     */
    public SearchTopicAdapter$ViewHolder_ViewBinding(SearchTopicAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);
        target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
        target.ll_zuoping1 = Utils.findRequiredView(source, R.id.ll_zuoping1, "field 'll_zuoping1'");
        target.ll_zuoping2 = Utils.findRequiredView(source, R.id.ll_zuoping2, "field 'll_zuoping2'");
        target.ccl1 = Utils.findRequiredView(source, R.id.ccl1, "field 'ccl1'");
        target.iv_img1 = Utils.findRequiredViewAsType(source, R.id.iv_img1, "field 'iv_img1'", ImageView.class);
        target.iv_img2 = Utils.findRequiredViewAsType(source, R.id.iv_img2, "field 'iv_img2'", ImageView.class);
        target.ccl2 = Utils.findRequiredView(source, R.id.ccl2, "field 'ccl2'");
        target.iv_top1 = Utils.findRequiredViewAsType(source, R.id.iv_top1, "field 'iv_top1'", ImageView.class);
        target.iv_top2 = Utils.findRequiredViewAsType(source, R.id.iv_top2, "field 'iv_top2'", ImageView.class);
        target.tv_name1 = Utils.findRequiredViewAsType(source, R.id.tv_name1, "field 'tv_name1'", TextView.class);
        target.tv_name2 = Utils.findRequiredViewAsType(source, R.id.tv_name2, "field 'tv_name2'", TextView.class);
        // tv_grade1 and tv_grade2 are looked up as ImageView, so the layout must hold image views
        // under these ids.
        target.tv_grade1 = Utils.findRequiredViewAsType(source, R.id.tv_grade1, "field 'tv_grade1'", ImageView.class);
        target.tv_grade2 = Utils.findRequiredViewAsType(source, R.id.tv_grade2, "field 'tv_grade2'", ImageView.class);
        target.tv_listen_count1 = Utils.findRequiredViewAsType(source, R.id.tv_listen_count1, "field 'tv_listen_count1'", TextView.class);
        target.tv_listen_count2 = Utils.findRequiredViewAsType(source, R.id.tv_listen_count2, "field 'tv_listen_count2'", TextView.class);
        target.top_container1 = Utils.findRequiredViewAsType(source, R.id.top_container1, "field 'top_container1'", ViewGroup.class);
        target.top_container2 = Utils.findRequiredViewAsType(source, R.id.top_container2, "field 'top_container2'", ViewGroup.class);
        target.btm_container1 = Utils.findRequiredViewAsType(source, R.id.btm_container1, "field 'btm_container1'", ViewGroup.class);
        target.btm_container2 = Utils.findRequiredViewAsType(source, R.id.btm_container2, "field 'btm_container2'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        // target is cleared before the fields, so a second unbind throws instead of running again
        // on a released holder.
        SearchTopicAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the holder's references to the row's views, so they can be
        // collected.
        target.tv1 = null;
        target.tv2 = null;
        target.ll_zuoping1 = null;
        target.ll_zuoping2 = null;
        target.ccl1 = null;
        target.iv_img1 = null;
        target.iv_img2 = null;
        target.ccl2 = null;
        target.iv_top1 = null;
        target.iv_top2 = null;
        target.tv_name1 = null;
        target.tv_name2 = null;
        target.tv_grade1 = null;
        target.tv_grade2 = null;
        target.tv_listen_count1 = null;
        target.tv_listen_count2 = null;
        target.top_container1 = null;
        target.top_container2 = null;
        target.btm_container1 = null;
        target.btm_container2 = null;
    }
}

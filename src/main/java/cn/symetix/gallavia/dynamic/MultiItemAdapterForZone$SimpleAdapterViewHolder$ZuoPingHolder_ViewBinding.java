/*
 * Binds a holder layout with three numbered slots, each with its own text, image, badge, name,
 * grade, listen-count and container views. The constructor looks up each id under the given item
 * view and assigns the matching field. unbind nulls every one of them. Unlike the activity
 * bindings it has only the two-argument constructor, so the caller always supplies the root view.
 */
package cn.symetix.gallavia.dynamic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MultiItemAdapterForZone$SimpleAdapterViewHolder$ZuoPingHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind. Its null state also marks that unbind has already run.
   */
  private MultiItemAdapterForZone.SimpleAdapterViewHolder.ZuoPingHolder target;

  public MultiItemAdapterForZone$SimpleAdapterViewHolder$ZuoPingHolder_ViewBinding(MultiItemAdapterForZone.SimpleAdapterViewHolder.ZuoPingHolder target, View source) {
    this.target = target;

    // The lookup checks type: if the layout declares tv1, tv2 or tv3 as another view type, binding
    // throws here.
    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);
    target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
    target.tv3 = Utils.findRequiredViewAsType(source, R.id.tv3, "field 'tv3'", TextView.class);
    // Plain findRequiredView is used where the field only needs View, so there is no type check.
    target.ll_zuoping1 = Utils.findRequiredView(source, R.id.ll_zuoping1, "field 'll_zuoping1'");
    target.ll_zuoping2 = Utils.findRequiredView(source, R.id.ll_zuoping2, "field 'll_zuoping2'");
    target.ll_zuoping3 = Utils.findRequiredView(source, R.id.ll_zuoping3, "field 'll_zuoping3'");
    // The ids differ from the field names: recently_played_one_rl fills recentlyOne, and likewise
    // for two and three. Renaming either side means changing this mapping.
    target.recentlyOne = Utils.findRequiredView(source, R.id.recently_played_one_rl, "field 'recentlyOne'");
    target.recentlyTwo = Utils.findRequiredView(source, R.id.recently_played_two_rl, "field 'recentlyTwo'");
    target.recentlyThree = Utils.findRequiredView(source, R.id.recently_played_three_rl, "field 'recentlyThree'");
    // ccl1 is bound before the images and ccl2 and ccl3 after them. The order does not matter,
    // because each lookup stands alone.
    target.ccl1 = Utils.findRequiredView(source, R.id.ccl1, "field 'ccl1'");
    target.iv_img1 = Utils.findRequiredViewAsType(source, R.id.iv_img1, "field 'iv_img1'", ImageView.class);
    target.iv_img2 = Utils.findRequiredViewAsType(source, R.id.iv_img2, "field 'iv_img2'", ImageView.class);
    target.iv_img3 = Utils.findRequiredViewAsType(source, R.id.iv_img3, "field 'iv_img3'", ImageView.class);
    target.ccl2 = Utils.findRequiredView(source, R.id.ccl2, "field 'ccl2'");
    target.ccl3 = Utils.findRequiredView(source, R.id.ccl3, "field 'ccl3'");
    // The top badges are cast to ImageView, so these ids must name image views.
    target.iv_top1 = Utils.findRequiredViewAsType(source, R.id.iv_top1, "field 'iv_top1'", ImageView.class);
    target.iv_top2 = Utils.findRequiredViewAsType(source, R.id.iv_top2, "field 'iv_top2'", ImageView.class);
    target.iv_top3 = Utils.findRequiredViewAsType(source, R.id.iv_top3, "field 'iv_top3'", ImageView.class);
    target.tv_name1 = Utils.findRequiredViewAsType(source, R.id.tv_name1, "field 'tv_name1'", TextView.class);
    target.tv_name2 = Utils.findRequiredViewAsType(source, R.id.tv_name2, "field 'tv_name2'", TextView.class);
    target.tv_name3 = Utils.findRequiredViewAsType(source, R.id.tv_name3, "field 'tv_name3'", TextView.class);
    // tv_grade1 to tv_grade3 are cast to ImageView, so the layout must declare image views for
    // these ids.
    target.tv_grade1 = Utils.findRequiredViewAsType(source, R.id.tv_grade1, "field 'tv_grade1'", ImageView.class);
    target.tv_grade2 = Utils.findRequiredViewAsType(source, R.id.tv_grade2, "field 'tv_grade2'", ImageView.class);
    target.tv_grade3 = Utils.findRequiredViewAsType(source, R.id.tv_grade3, "field 'tv_grade3'", ImageView.class);
    // The listen counts are text views, one per slot, numbered to match the names and images
    // above.
    target.tv_listen_count1 = Utils.findRequiredViewAsType(source, R.id.tv_listen_count1, "field 'tv_listen_count1'", TextView.class);
    target.tv_listen_count2 = Utils.findRequiredViewAsType(source, R.id.tv_listen_count2, "field 'tv_listen_count2'", TextView.class);
    target.tv_listen_count3 = Utils.findRequiredViewAsType(source, R.id.tv_listen_count3, "field 'tv_listen_count3'", TextView.class);
    // The top and bottom containers are taken as ViewGroup, so each id must name a layout
    // container, not a leaf view.
    target.top_container1 = Utils.findRequiredViewAsType(source, R.id.top_container1, "field 'top_container1'", ViewGroup.class);
    target.top_container2 = Utils.findRequiredViewAsType(source, R.id.top_container2, "field 'top_container2'", ViewGroup.class);
    target.top_container3 = Utils.findRequiredViewAsType(source, R.id.top_container3, "field 'top_container3'", ViewGroup.class);
    target.btm_container1 = Utils.findRequiredViewAsType(source, R.id.btm_container1, "field 'btm_container1'", ViewGroup.class);
    target.btm_container2 = Utils.findRequiredViewAsType(source, R.id.btm_container2, "field 'btm_container2'", ViewGroup.class);
    target.btm_container3 = Utils.findRequiredViewAsType(source, R.id.btm_container3, "field 'btm_container3'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    MultiItemAdapterForZone.SimpleAdapterViewHolder.ZuoPingHolder target = this.target;
    // A second unbind throws here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is nulled below, so a field added there needs a
    // matching line here.
    target.tv1 = null;
    target.tv2 = null;
    target.tv3 = null;
    target.ll_zuoping1 = null;
    target.ll_zuoping2 = null;
    target.ll_zuoping3 = null;
    target.recentlyOne = null;
    target.recentlyTwo = null;
    target.recentlyThree = null;
    target.ccl1 = null;
    target.iv_img1 = null;
    target.iv_img2 = null;
    target.iv_img3 = null;
    target.ccl2 = null;
    target.ccl3 = null;
    target.iv_top1 = null;
    target.iv_top2 = null;
    target.iv_top3 = null;
    target.tv_name1 = null;
    target.tv_name2 = null;
    target.tv_name3 = null;
    target.tv_grade1 = null;
    target.tv_grade2 = null;
    target.tv_grade3 = null;
    target.tv_listen_count1 = null;
    target.tv_listen_count2 = null;
    target.tv_listen_count3 = null;
    target.top_container1 = null;
    target.top_container2 = null;
    target.top_container3 = null;
    target.btm_container1 = null;
    target.btm_container2 = null;
    target.btm_container3 = null;
  }
}

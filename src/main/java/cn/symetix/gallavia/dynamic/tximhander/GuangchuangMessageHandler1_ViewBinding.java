/*
 * Adds the card's picture, title, subtitle, item layout and center-icon views to the shared row
 * binding. It calls the base constructor first and the base unbind last.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class GuangchuangMessageHandler1_ViewBinding extends BaseMessageHandler_ViewBinding {
  private GuangchuangMessageHandler1 target;

  public GuangchuangMessageHandler1_ViewBinding(GuangchuangMessageHandler1 target, View source) {
    super(target, source);

    this.target = target;

    target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
    target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);
    target.sub_title_tv = Utils.findRequiredViewAsType(source, R.id.sub_title_tv, "field 'sub_title_tv'", TextView.class);
    // itemLayout is typed only as View, so it uses the untyped lookup with no cast.
    target.itemLayout = Utils.findRequiredView(source, R.id.itemLayout, "field 'itemLayout'");
    // playStatus is read from R.id.iv_audio_play_status, and the handler loads center_icon into
    // this view.
    target.playStatus = Utils.findRequiredViewAsType(source, R.id.iv_audio_play_status, "field 'playStatus'", ImageView.class);
  }

  @Override
  public void unbind() {
    GuangchuangMessageHandler1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind throws before it touches any field.
    this.target = null;

    target.iv_pic = null;
    target.title_tv = null;
    target.sub_title_tv = null;
    target.itemLayout = null;
    target.playStatus = null;

    super.unbind();
  }
}

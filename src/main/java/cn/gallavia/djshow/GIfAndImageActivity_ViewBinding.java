/*
 * Binds the views of a GIfAndImageActivity layout into the activity's fields and sends clicks on
 * seven of them to the activity's single onClick method. The constructor looks up each view by id
 * under the source view. Butterknife's Utils throws if a required view is missing or has the wrong
 * type. Clickable views are also kept in this binding's own fields, so unbind can detach their
 * listeners later. unbind nulls the target's bound fields, removes every click listener and
 * refuses to run a second time.
 */
package cn.gallavia.djshow;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class GIfAndImageActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here is how a repeated unbind is detected.
   */
  private GIfAndImageActivity target;

  /**
   * Clickable views are held here only so unbind can remove their listeners; three are also stored
   * on the target, and the last four are stored only in this binding.
   */
  private View optionMenuView;

  private View addFavoriteView;

  private View downloadView;

  private View imageCloseView;

  private View imageMoreView;

  private View userZanView;

  private View userReplyView;

  public GIfAndImageActivity_ViewBinding(GIfAndImageActivity target) {
    // Uses the window's decor view as the root, so any id in the activity's window can be found;
    // the content view must already be set for the lookups to succeed.
    this(target, target.getWindow().getDecorView());
  }

  public GIfAndImageActivity_ViewBinding(final GIfAndImageActivity target, View source) {
    this.target = target;

    View view;
    target.bv_show = Utils.findRequiredViewAsType(source, R.id.bv_show, "field 'bv_show'", BigView.class);
    target.iv_show = Utils.findRequiredViewAsType(source, R.id.iv_show, "field 'iv_show'", DragPhotoView.class);
    target.rl_bottom_container = Utils.findRequiredViewAsType(source, R.id.rl_bottom_container, "field 'rl_bottom_container'", RelativeLayout.class);
    // Looked up once as a plain View and then cast, so the same instance receives both the field
    // assignment and the click listener.
    view = Utils.findRequiredView(source, R.id.iv_option_menu, "field 'iv_option_menu' and method 'onClick'");
    target.iv_option_menu = Utils.castView(view, R.id.iv_option_menu, "field 'iv_option_menu'", ImageView.class);
    optionMenuView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a fast double tap does not reach
    // onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_zan = Utils.findRequiredViewAsType(source, R.id.iv_zan, "field 'iv_zan'", ImageView.class);
    target.tv_zan_count = Utils.findRequiredViewAsType(source, R.id.tv_zan_count, "field 'tv_zan_count'", TextView.class);
    target.tv_reply_count = Utils.findRequiredViewAsType(source, R.id.tv_reply_count, "field 'tv_reply_count'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_add_favorite, "field 'iv_add_favorite' and method 'onClick'");
    target.iv_add_favorite = Utils.castView(view, R.id.iv_add_favorite, "field 'iv_add_favorite'", ImageView.class);
    addFavoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_download, "field 'iv_download' and method 'onClick'");
    target.iv_download = Utils.castView(view, R.id.iv_download, "field 'iv_download'", ImageView.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.v_touch_bg = Utils.findRequiredView(source, R.id.v_touch_bg, "field 'v_touch_bg'");
    target.v_touch_bottom = Utils.findRequiredView(source, R.id.v_touch_bottom, "field 'v_touch_bottom'");
    // The last four views are only click targets, so nothing is assigned on the target; the lookup
    // still throws if the id is missing.
    view = Utils.findRequiredView(source, R.id.app_res_image_close, "method 'onClick'");
    imageCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_res_image_more, "method 'onClick'");
    imageMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_user_zan, "method 'onClick'");
    userZanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_user_reply, "method 'onClick'");
    userReplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GIfAndImageActivity target = this.target;
    // The first unbind nulled this field, so a second call fails here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields lets the views be released together with the layout.
    target.bv_show = null;
    target.iv_show = null;
    target.rl_bottom_container = null;
    target.iv_option_menu = null;
    target.iv_zan = null;
    target.tv_zan_count = null;
    target.tv_reply_count = null;
    target.iv_add_favorite = null;
    target.iv_download = null;
    target.v_touch_bg = null;
    target.v_touch_bottom = null;

    // Each anonymous listener holds the target, so listeners are removed before the references are
    // dropped.
    optionMenuView.setOnClickListener(null);
    optionMenuView = null;
    addFavoriteView.setOnClickListener(null);
    addFavoriteView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    imageCloseView.setOnClickListener(null);
    imageCloseView = null;
    imageMoreView.setOnClickListener(null);
    imageMoreView = null;
    userZanView.setOnClickListener(null);
    userZanView = null;
    userReplyView.setOnClickListener(null);
    userReplyView = null;
  }
}

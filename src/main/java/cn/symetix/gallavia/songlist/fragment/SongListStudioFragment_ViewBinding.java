/*
 * Connects the fragment's fields to views in its layout and routes clicks on five of them to
 * fragment methods: head_left to selectOrUnselectAll, head_right to goBack, the delete and add-to
 * bars to batchDelete and batchAddTo, and the order label to onPlay_order_tv. The constructor does
 * all the wiring when the fragment binds its container. unbind reverses it by clearing the fields
 * and detaching the listeners, and it may run only once.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SongListStudioFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which also serves as the marker that the bindings are already cleared.
   */
  private SongListStudioFragment target;

  /**
   * Views that received click listeners are kept here so unbind can detach them after the target's
   * fields are nulled.
   */
  private View headLeftView;

  private View headRightView;

  private View rlBatchDeleteView;

  private View rlBatchAddtoView;

  private View playOrderTvView;

  public SongListStudioFragment_ViewBinding(final SongListStudioFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequired call fails if the id is missing from the layout; the text names the field
    // and method for that error message.
    view = Utils.findRequiredView(source, R.id.head_left, "field 'head_left' and method 'selectOrUnselectAll'");
    target.head_left = Utils.castView(view, R.id.head_left, "field 'head_left'", TextView.class);
    headLeftView = view;
    // A debounced listener, so rapid repeated taps lead to one call rather than several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectOrUnselectAll();
      }
    });
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    // The listener set here on head_right is later replaced by the fragment's own in initView,
    // which also calls goBack.
    view = Utils.findRequiredView(source, R.id.head_right, "field 'head_right' and method 'goBack'");
    target.head_right = Utils.castView(view, R.id.head_right, "field 'head_right'", TextView.class);
    headRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    target.rl_no_result = Utils.findRequiredViewAsType(source, R.id.rl_no_result, "field 'rl_no_result'", ViewGroup.class);
    target.iv_add_to = Utils.findRequiredViewAsType(source, R.id.iv_add_to, "field 'iv_add_to'", ImageView.class);
    target.tv_add_count = Utils.findRequiredViewAsType(source, R.id.tv_add_count, "field 'tv_add_count'", TextView.class);
    target.rl_batch = Utils.findRequiredViewAsType(source, R.id.rl_batch, "field 'rl_batch'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.rl_batch_delete, "field 'rl_batch_delete' and method 'batchDelete'");
    target.rl_batch_delete = Utils.castView(view, R.id.rl_batch_delete, "field 'rl_batch_delete'", ViewGroup.class);
    rlBatchDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.batchDelete();
      }
    });
    target.iv_batch_delete = Utils.findRequiredViewAsType(source, R.id.iv_batch_delete, "field 'iv_batch_delete'", ImageView.class);
    target.tv_batch_delete = Utils.findRequiredViewAsType(source, R.id.tv_batch_delete, "field 'tv_batch_delete'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_batch_addto, "field 'rl_batch_addto' and method 'batchAddTo'");
    target.rl_batch_addto = Utils.castView(view, R.id.rl_batch_addto, "field 'rl_batch_addto'", ViewGroup.class);
    rlBatchAddtoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.batchAddTo();
      }
    });
    target.iv_batch_addto = Utils.findRequiredViewAsType(source, R.id.iv_batch_addto, "field 'iv_batch_addto'", ImageView.class);
    target.tv_batch_addto = Utils.findRequiredViewAsType(source, R.id.tv_batch_addto, "field 'tv_batch_addto'", TextView.class);
    view = Utils.findRequiredView(source, R.id.play_order_tv, "field 'play_order_tv' and method 'onPlay_order_tv'");
    target.play_order_tv = Utils.castView(view, R.id.play_order_tv, "field 'play_order_tv'", TextView.class);
    playOrderTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlay_order_tv();
      }
    });
    target.song_count_tv = Utils.findRequiredViewAsType(source, R.id.song_count_tv, "field 'song_count_tv'", TextView.class);
    // refresh_layout is package-private in the fragment; this class can still assign it because it
    // shares the package.
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    SongListStudioFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the views; the listeners are removed
    // next through the saved views, because the target fields are already null.
    target.head_left = null;
    target.head_title = null;
    target.head_right = null;
    target.rcv = null;
    target.rl_no_result = null;
    target.iv_add_to = null;
    target.tv_add_count = null;
    target.rl_batch = null;
    target.rl_batch_delete = null;
    target.iv_batch_delete = null;
    target.tv_batch_delete = null;
    target.rl_batch_addto = null;
    target.iv_batch_addto = null;
    target.tv_batch_addto = null;
    target.play_order_tv = null;
    target.song_count_tv = null;
    target.refresh_layout = null;

    headLeftView.setOnClickListener(null);
    headLeftView = null;
    headRightView.setOnClickListener(null);
    headRightView = null;
    rlBatchDeleteView.setOnClickListener(null);
    rlBatchDeleteView = null;
    rlBatchAddtoView.setOnClickListener(null);
    rlBatchAddtoView = null;
    playOrderTvView.setOnClickListener(null);
    playOrderTvView = null;
  }
}

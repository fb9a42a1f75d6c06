/*
 * Connects SongListDetailFragment's view fields to views in the inflated layout and sends
 * head_right clicks to showMoreMenu. The constructor looks up each id in source and casts it,
 * throwing if a required view is missing or has the wrong type. unbind sets all twelve fields to
 * null, removes the single click listener, and throws if it is called a second time.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SongListDetailFragment_ViewBinding implements Unbinder {
  private SongListDetailFragment target;

  /**
   * Only the head_right view is kept, because it is the only one with a listener to remove in
   * unbind.
   */
  private View view2131297724;

  public SongListDetailFragment_ViewBinding(final SongListDetailFragment target, View source) {
    this.target = target;

    View view;
    // The refresh container is bound as SmartRefreshLayout, so the layout must use that class for
    // this id.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.head_layout = Utils.findRequiredViewAsType(source, R.id.head_layout, "field 'head_layout'", ViewGroup.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.head_back = Utils.findRequiredViewAsType(source, R.id.head_back, "field 'head_back'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.head_right, "field 'head_right' and method 'showMoreMenu'");
    target.head_right = Utils.castView(view, R.id.head_right, "field 'head_right'", Button.class);
    view2131297724 = view;
    // Debounced so that repeated taps on head_right open the menu only once per handled click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showMoreMenu();
      }
    });
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    // header_bg and head_line are bound as plain Views with no type cast.
    target.header_bg = Utils.findRequiredView(source, R.id.header_bg, "field 'header_bg'");
    target.head_line = Utils.findRequiredView(source, R.id.head_line, "field 'head_line'");
    target.rl_ctrl = Utils.findRequiredViewAsType(source, R.id.rl_ctrl, "field 'rl_ctrl'", ViewGroup.class);
    target.ll_play = Utils.findRequiredViewAsType(source, R.id.ll_play, "field 'll_play'", ViewGroup.class);
    target.iv_batch = Utils.findRequiredViewAsType(source, R.id.iv_batch, "field 'iv_batch'", ImageView.class);
    target.tv_playall = Utils.findRequiredViewAsType(source, R.id.tv_playall, "field 'tv_playall'", TextView.class);
  }

  @Override
  public void unbind() {
    // Reads and clears target first, so a later call sees null and throws.
    SongListDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.head_layout = null;
    target.head_title = null;
    target.head_back = null;
    target.head_right = null;
    target.rcv = null;
    target.header_bg = null;
    target.head_line = null;
    target.rl_ctrl = null;
    target.ll_play = null;
    target.iv_batch = null;
    target.tv_playall = null;

    // Removing the listener releases the view's reference to the fragment.
    view2131297724.setOnClickListener(null);
    view2131297724 = null;
  }
}

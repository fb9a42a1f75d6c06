/*
 * ButterKnife binding for SonglistDetailDialog. The constructor looks up six views into the
 * dialog's fields and attaches debounced click listeners to close_iv, ll_forword and ll_collect,
 * each of which calls the dialog's onClick. The three clicked views are kept in fields so that
 * unbind can remove their listeners after clearing the view fields. unbind may run only once.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SonglistDetailDialog_ViewBinding implements Unbinder {
  private SonglistDetailDialog target;

  /**
   * These three fields hold the views for close_iv, ll_forword and ll_collect, in that order;
   * unbind uses them to remove the listeners.
   */
  private View view2131296817;

  private View view2131298486;

  private View view2131298454;

  public SonglistDetailDialog_ViewBinding(final SonglistDetailDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent from source or the view has another
    // type. The quoted text names the field in that error.
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.root_view_ll = Utils.findRequiredViewAsType(source, R.id.root_view_ll, "field 'root_view_ll'", LinearLayout.class);
    target.compilations_name_tv = Utils.findRequiredViewAsType(source, R.id.compilations_name_tv, "field 'compilations_name_tv'", TextView.class);
    target.iv_collect = Utils.findRequiredViewAsType(source, R.id.iv_collect, "field 'iv_collect'", ImageView.class);
    target.song_num_tv = Utils.findRequiredViewAsType(source, R.id.song_num_tv, "field 'song_num_tv'", TextView.class);
    target.song_list_rcv = Utils.findRequiredViewAsType(source, R.id.song_list_rcv, "field 'song_list_rcv'", RecyclerView.class);

    view =  Utils.findRequiredView(source, R.id.close_iv, "method 'onClick'");
    view2131296817 = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a quick double tap does not reach onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view =  Utils.findRequiredView(source, R.id.ll_forword, "method 'onClick'");
    view2131298486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view =  Utils.findRequiredView(source, R.id.ll_collect, "method 'onClick'");
    view2131298454 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SonglistDetailDialog target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refresh_layout = null;
    target.root_view_ll = null;
    target.compilations_name_tv = null;
    target.iv_collect = null;
    target.song_num_tv = null;
    target.song_list_rcv = null;

    // Removing the listeners stops these views from holding the dialog through their click
    // callbacks.
    view2131296817.setOnClickListener(null);
    view2131296817 = null;
    view2131298486.setOnClickListener(null);
    view2131298486 = null;
    view2131298454.setOnClickListener(null);
    view2131298454 = null;
  }
}

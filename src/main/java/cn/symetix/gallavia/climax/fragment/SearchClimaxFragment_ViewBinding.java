/*
 * Connects SearchClimaxFragment to its inflated layout. It looks up each view by id, stores the
 * views in the fragment's public fields, and attaches debouncing click listeners that call the
 * fragment's click handlers. unbind reverses this by nulling the fields and detaching every
 * listener, and it can succeed only once.
 */
package cn.symetix.gallavia.climax.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SearchClimaxFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind. A null target is how a second unbind is detected.
   */
  private SearchClimaxFragment target;

  /**
   * The clickable views are kept here so unbind can detach their listeners. The close, search and
   * not-found buttons have no fragment field, so this is their only reference.
   */
  private View searchCancelView;

  private View historyCleanView;

  private View closeButtonView;

  private View searchButtonView;

  private View notFoundView;

  public SearchClimaxFragment_ViewBinding(final SearchClimaxFragment target, View source) {
    this.target = target;

    // Reused for each clickable lookup. findRequiredView and findRequiredViewAsType fail with the
    // quoted description if the id is not in source.
    View view;
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    target.search_edit_text = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'search_edit_text'", EditText.class);
    target.search_hot_layout = Utils.findRequiredViewAsType(source, R.id.search_hot_layout, "field 'search_hot_layout'", ViewGroup.class);
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    // The cancel icon is stored as a plain View because the fragment only toggles its visibility
    // and listens for clicks.
    view = Utils.findRequiredView(source, R.id.iv_search_cancel, "field 'iv_search_cancel' and method 'onClearClick'");
    target.iv_search_cancel = view;
    searchCancelView = view;
    // A DebouncingOnClickListener drops further clicks until the current one has been dispatched,
    // so rapid taps do not run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearClick();
      }
    });
    target.search_hostory_layout = Utils.findRequiredViewAsType(source, R.id.search_hostory_layout, "field 'search_hostory_layout'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.search_hostory_clean, "field 'search_hostory_clean_btn' and method 'onClearHistoryClick'");
    // Cast to ImageView after the lookup, so the same object serves as both the field and the
    // click target.
    target.search_hostory_clean_btn = Utils.castView(view, R.id.search_hostory_clean, "field 'search_hostory_clean_btn'", ImageView.class);
    historyCleanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearHistoryClick();
      }
    });
    target.ll_not_find = Utils.findRequiredViewAsType(source, R.id.ll_not_find, "field 'll_not_find'", ViewGroup.class);
    // The close, search and not-found buttons only get listeners, with no field on the fragment.
    view = Utils.findRequiredView(source, R.id.search_close_btn, "method 'onCloseClick'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_btn, "method 'onSearchClick'");
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_not_found, "method 'onNotFountClick'");
    notFoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNotFountClick();
      }
    });
  }

  @Override
  public void unbind() {
    SearchClimaxFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the fragment keeps no references to these views after unbind.
    target.rcv = null;
    target.search_edit_text = null;
    target.search_hot_layout = null;
    target.refresh_layout = null;
    target.iv_search_cancel = null;
    target.search_hostory_layout = null;
    target.search_hostory_clean_btn = null;
    target.ll_not_find = null;

    // Listeners are cleared so the views no longer reference the fragment.
    searchCancelView.setOnClickListener(null);
    searchCancelView = null;
    historyCleanView.setOnClickListener(null);
    historyCleanView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    notFoundView.setOnClickListener(null);
    notFoundView = null;
  }
}

/*
 * Finds the fragment's no-result layout and its tip TextView by id when constructed, failing if
 * either is missing. unbind sets both fields back to null.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SearchSongFragment2_ViewBinding implements Unbinder {
  private SearchSongFragment2 target;

  public SearchSongFragment2_ViewBinding(SearchSongFragment2 target, View source) {
    this.target = target;

    target.noResultView = Utils.findRequiredView(source, R.id.no_result_layout, "field 'noResultView'");
    target.noResultTip = Utils.findRequiredViewAsType(source, R.id.no_result_text_tip, "field 'noResultTip'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchSongFragment2 target = this.target;
    // target is set to null first, so a second call to unbind throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noResultView = null;
    target.noResultTip = null;
  }
}

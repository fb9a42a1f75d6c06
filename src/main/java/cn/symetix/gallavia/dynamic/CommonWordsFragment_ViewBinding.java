/*
 * Butter Knife view binding for CommonWordsFragment. The constructor fills rcv_words and
 * tv_add_word from the source view and routes debounced taps on tv_add_word to addWord; unbind
 * undoes both.
 */
package cn.symetix.gallavia.dynamic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class CommonWordsFragment_ViewBinding implements Unbinder {
  private CommonWordsFragment target;

  private View addWordView;

  public CommonWordsFragment_ViewBinding(final CommonWordsFragment target, View source) {
    this.target = target;

    target.rcv_words = Utils.findRequiredViewAsType(source, R.id.rcv_words, "field 'rcv_words'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_add_word, "field 'tv_add_word' and method 'addWord'");
    target.tv_add_word = Utils.castView(view, R.id.tv_add_word, "field 'tv_add_word'", TextView.class);
    addWordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addWord();
      }
    });
  }

  @Override
  public void unbind() {
    CommonWordsFragment target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcv_words = null;
    target.tv_add_word = null;

    // Removing the listener stops the view from holding a reference to the fragment through its
    // click handler.
    addWordView.setOnClickListener(null);
    addWordView = null;
  }
}

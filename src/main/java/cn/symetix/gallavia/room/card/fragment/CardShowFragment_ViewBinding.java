/*
 * Binds CardShowFragment's views with Butter Knife: the card view, title and button row are only
 * stored, while close, play-or-show and pass are stored and also wired to the fragment's single
 * onClick; unbind clears the fields and detaches the three listeners.
 */
package cn.symetix.gallavia.room.card.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.card.view.CardView;

public class CardShowFragment_ViewBinding implements Unbinder {
  private CardShowFragment target;

  private View ivCloseView;
  private View btnPlayOrShowView;
  private View btnPassView;

  public CardShowFragment_ViewBinding(final CardShowFragment target, View source) {
    this.target = target;

    View view;
    target.cardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'cardView'", CardView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // The button row is looked up without a cast, as a plain View.
    target.ll_btn = Utils.findRequiredView(source, R.id.ll_btn, "field 'll_btn'");
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'onClick'");
    target.iv_close = Utils.castView(view, R.id.iv_close, "field 'iv_close'", ImageView.class);
    ivCloseView = view;
    // All three buttons share target.onClick, which must branch on the clicked view's id; the
    // debouncing listener ignores repeat clicks until its posted reset runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_play_or_show, "field 'btn_play_or_show' and method 'onClick'");
    target.btn_play_or_show = Utils.castView(view, R.id.btn_play_or_show, "field 'btn_play_or_show'", Button.class);
    btnPlayOrShowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pass, "field 'btn_pass' and method 'onClick'");
    target.btn_pass = Utils.castView(view, R.id.btn_pass, "field 'btn_pass'", Button.class);
    btnPassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CardShowFragment target = this.target;
    // target serves as the bound flag: null means unbind already ran, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_pass = null;
    target.btn_play_or_show = null;
    target.cardView = null;
    target.tv_title = null;
    target.iv_close = null;
    target.ll_btn = null;

    // Removing the listeners drops their hold on the fragment, so a view kept alive elsewhere can
    // no longer call it.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    btnPlayOrShowView.setOnClickListener(null);
    btnPlayOrShowView = null;
    btnPassView.setOnClickListener(null);
    btnPassView = null;
  }
}

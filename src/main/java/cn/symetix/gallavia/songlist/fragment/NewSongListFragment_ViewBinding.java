/*
 * Connects NewSongListFragment's public view fields to views in the inflated layout and wires
 * three clicks: iv_cover to selectCover, head_back to close, and head_right to create. The
 * constructor looks up each id in source and casts it to the field's type. unbind sets every field
 * to null, removes the three click listeners, and may run only once.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class NewSongListFragment_ViewBinding implements Unbinder {
  private NewSongListFragment target;

  /**
   * The clicked views are kept here so unbind can remove their listeners after the fragment fields
   * are cleared.
   */
  private View view2131298029;

  private View view2131297692;

  private View view2131297724;

  public NewSongListFragment_ViewBinding(final NewSongListFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an error that names the field if the id is missing or the view
    // has another type, so the layout must contain every id used here.
    target.ll_cover = Utils.findRequiredViewAsType(source, R.id.ll_cover, "field 'll_cover'", ViewGroup.class);
    target.iv_bg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'iv_bg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_cover, "field 'iv_cover' and method 'selectCover'");
    target.iv_cover = Utils.castView(view, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    view2131298029 = view;
    // DebouncingOnClickListener ignores further clicks until the first one has been handled, so a
    // fast double tap does not run selectCover, close or create twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectCover();
      }
    });
    target.tv_cover = Utils.findRequiredViewAsType(source, R.id.tv_cover, "field 'tv_cover'", TextView.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.head_back, "field 'head_back' and method 'close'");
    target.head_back = Utils.castView(view, R.id.head_back, "field 'head_back'", ImageView.class);
    view2131297692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.head_right, "field 'head_right' and method 'create'");
    target.head_right = Utils.castView(view, R.id.head_right, "field 'head_right'", Button.class);
    view2131297724 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.create();
      }
    });
    // Bound as a plain View with no cast, since only its visibility is used.
    target.head_line = Utils.findRequiredView(source, R.id.head_line, "field 'head_line'");
    target.head_layout = Utils.findRequiredViewAsType(source, R.id.head_layout, "field 'head_layout'", ViewGroup.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.tv_name_length = Utils.findRequiredViewAsType(source, R.id.tv_name_length, "field 'tv_name_length'", TextView.class);
    target.et_desc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'et_desc'", EditText.class);
    target.tv_desc_length = Utils.findRequiredViewAsType(source, R.id.tv_desc_length, "field 'tv_desc_length'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview_content_layout, "field 'mScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    NewSongListFragment target = this.target;
    // A second call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_cover = null;
    target.iv_bg = null;
    target.iv_cover = null;
    target.tv_cover = null;
    target.head_title = null;
    target.head_back = null;
    target.head_right = null;
    target.head_line = null;
    target.head_layout = null;
    target.et_name = null;
    target.tv_name_length = null;
    target.et_desc = null;
    target.tv_desc_length = null;
    target.mScrollView = null;

    // Removing the listeners releases their references to the fragment held by the views.
    view2131298029.setOnClickListener(null);
    view2131298029 = null;
    view2131297692.setOnClickListener(null);
    view2131297692 = null;
    view2131297724.setOnClickListener(null);
    view2131297724 = null;
  }
}

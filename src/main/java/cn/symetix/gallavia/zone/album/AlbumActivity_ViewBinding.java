/*
 * Fills AlbumActivity's view fields from its layout when constructed and sets them back to null on
 * unbind. The activity must therefore be given a view that holds all four ids, and one binding
 * object serves exactly one bind–unbind cycle.
 */
package cn.symetix.gallavia.zone.album;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/** Binds AlbumActivity's views (the ButterKnife processor does not run in this build). */
public class AlbumActivity_ViewBinding implements Unbinder {
  private AlbumActivity target;

  /**
   * Each lookup fails at once with the quoted field name if source lacks the id, so a renamed
   * layout id shows up here instead of as a later null field.
   */
  public AlbumActivity_ViewBinding(AlbumActivity target, View source) {
    this.target = target;
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    target.headBack = Utils.findRequiredView(source, R.id.head_back, "field 'headBack'");
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
    target.headRight = Utils.findRequiredViewAsType(source, R.id.head_right, "field 'headRight'", Button.class);
  }

  @Override
  public void unbind() {
    AlbumActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.fragmentContainer = null;
    target.headBack = null;
    target.headTitle = null;
    target.headRight = null;
  }
}

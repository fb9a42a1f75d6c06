/*
 * Wires the holder's iv_img field to the ImageView with id iv_img inside the given item view, and
 * clears that field again on unbind. The lookup in the constructor requires the view to exist and
 * to be an ImageView.
 */
package cn.symetix.gallavia.zone;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SimpleAlbumsView$AlbumsAdapter$AlbumsHolder_ViewBinding implements Unbinder {
  private SimpleAlbumsView.AlbumsAdapter.AlbumsHolder target;

  public SimpleAlbumsView$AlbumsAdapter$AlbumsHolder_ViewBinding(SimpleAlbumsView.AlbumsAdapter.AlbumsHolder target, View source) {
    this.target = target;

    target.iv_img = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'iv_img'", ImageView.class);
  }

  @Override
  public void unbind() {
    SimpleAlbumsView.AlbumsAdapter.AlbumsHolder target = this.target;
    // Unbinding works only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_img = null;
  }
}

/*
 * ButterKnife binding for the zone profile row holder. The constructor looks up thirteen views in
 * source by id and stores them in the holder's fields. unbind clears those same fields and drops
 * the holder reference, so it can run once; a second call throws.
 */
package cn.symetix.gallavia.dynamic;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/**
 * Binds the ZiLiaoHolder (the zone's 资料 row, item_zone_ziliao) for ButterKnife.bind in the holder's init: the
 * profile lines and the car, family, room and serial-number rows.
 */
public class MultiItemAdapterForZone$SimpleAdapterViewHolder$ZiLiaoHolder_ViewBinding implements Unbinder {
  private MultiItemAdapterForZone.SimpleAdapterViewHolder.ZiLiaoHolder target;

  public MultiItemAdapterForZone$SimpleAdapterViewHolder$ZiLiaoHolder_ViewBinding(MultiItemAdapterForZone.SimpleAdapterViewHolder.ZiLiaoHolder target, View source) {
    this.target = target;

    // findRequiredView throws when source has no view with this id, so the row layout must contain
    // every id listed here; the quoted text names the field in that error.
    target.ll_info = Utils.findRequiredView(source, R.id.ll_info, "field 'll_info'");
    // The AsType lookups also cast the view found, and fail if it is not of the class given, here
    // TextView or LinearLayout.
    target.tv_sex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tv_sex'", TextView.class);
    target.tv_age = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'tv_age'", TextView.class);
    target.tv_loc = Utils.findRequiredViewAsType(source, R.id.tv_loc, "field 'tv_loc'", TextView.class);
    target.tv_sig = Utils.findRequiredViewAsType(source, R.id.tv_sig, "field 'tv_sig'", TextView.class);
    target.ll_car_container = Utils.findRequiredViewAsType(source, R.id.ll_car_container, "field 'll_car_container'", LinearLayout.class);
    target.ll_car = Utils.findRequiredView(source, R.id.ll_car, "field 'll_car'");
    target.tv_club = Utils.findRequiredViewAsType(source, R.id.tv_club, "field 'tv_club'", TextView.class);
    target.ll_club = Utils.findRequiredView(source, R.id.ll_club, "field 'll_club'");
    target.tv_room = Utils.findRequiredViewAsType(source, R.id.tv_room, "field 'tv_room'", TextView.class);
    target.ll_room = Utils.findRequiredView(source, R.id.ll_room, "field 'll_room'");
    target.ll_serial_number = Utils.findRequiredView(source, R.id.ll_serial_number, "field 'll_serial_number'");
    target.tv_serial_number = Utils.findRequiredViewAsType(source, R.id.tv_serial_number, "field 'tv_serial_number'", TextView.class);
  }

  @Override
  public void unbind() {
    MultiItemAdapterForZone.SimpleAdapterViewHolder.ZiLiaoHolder target = this.target;
    // A null target means unbind already ran, so a repeated call fails here instead of passing
    // unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the holder no longer references the row's views, so it must not use
    // them until bound again.
    target.ll_info = null;
    target.tv_sex = null;
    target.tv_age = null;
    target.tv_loc = null;
    target.tv_sig = null;
    target.ll_car_container = null;
    target.ll_car = null;
    target.tv_club = null;
    target.ll_club = null;
    target.tv_room = null;
    target.ll_room = null;
    target.ll_serial_number = null;
    target.tv_serial_number = null;
  }
}

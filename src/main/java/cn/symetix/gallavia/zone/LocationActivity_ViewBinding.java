/*
 * Assigns LocationActivity's view fields from ids in a root view and clears them on unbind;
 * LocationActivity.onCreate depends on these fields being set before initView runs.
 */
package cn.symetix.gallavia.zone;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class LocationActivity_ViewBinding implements Unbinder {
	private LocationActivity target;

	public LocationActivity_ViewBinding(LocationActivity target) {
		// Uses the window's decor view as the root, so setContentView must already have run.
		this(target, target.getWindow().getDecorView());
	}

	public LocationActivity_ViewBinding(LocationActivity target, View source) {
		this.target = target;

		// Each lookup fails with a message naming the field if the id is missing or the view has
		// the wrong type.
		target.head_back = Utils.findRequiredViewAsType(source, R.id.public_head_back_img, "field 'head_back'", ImageView.class);
		target.head_title = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'head_title'", TextView.class);
		target.head_right = Utils.findRequiredViewAsType(source, R.id.public_head_right, "field 'head_right'", Button.class);
		target.et_loc = Utils.findRequiredViewAsType(source, R.id.et_loc, "field 'et_loc'", EditText.class);
		target.ll_find_loc = Utils.findRequiredViewAsType(source, R.id.ll_find_loc, "field 'll_find_loc'", LinearLayout.class);
		target.textNumLimit = Utils.findRequiredViewAsType(source, R.id.textNumLimit, "field 'textNumLimit'", TextView.class);
	}

	@Override
	public void unbind() {
		LocationActivity target = this.target;
		// A second unbind throws; target is cleared first, so the fields are nulled only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.head_back = null;
		target.head_title = null;
		target.head_right = null;
		target.et_loc = null;
		target.ll_find_loc = null;
		target.textNumLimit = null;
	}
}

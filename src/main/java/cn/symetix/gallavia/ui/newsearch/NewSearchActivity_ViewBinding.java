/*
 * Links the activity's public view fields to views by id and later clears them. The one-argument
 * constructor uses the window's decor view as the root for lookups. Each lookup uses ButterKnife's
 * required-view helpers, which throw when an id is missing or the view has another type, and put
 * the field description into the message. unbind can run only once: it drops the target before
 * nulling the fields, so a second call throws IllegalStateException.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.widgets.HomeSlideTabLayout;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.JX2HomeViewPager;

public class NewSearchActivity_ViewBinding implements Unbinder {
	private NewSearchActivity target;

	public NewSearchActivity_ViewBinding(NewSearchActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public NewSearchActivity_ViewBinding(NewSearchActivity target, View source) {
		this.target = target;

		target.home_tab_layout = Utils.findRequiredViewAsType(source, R.id.home_tab_layout, "field 'home_tab_layout'", HomeSlideTabLayout.class);
		target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", JX2HomeViewPager.class);
		target.search_input = Utils.findRequiredView(source, R.id.search_input, "field 'search_input'");
		target.search_edit_text = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'search_edit_text'", EditText.class);
		target.search_close_btn = Utils.findRequiredView(source, R.id.search_close_btn, "field 'search_close_btn'");
		target.search_btn = Utils.findRequiredView(source, R.id.search_btn, "field 'search_btn'");
		target.iv_search_cancel = Utils.findRequiredView(source, R.id.iv_search_cancel, "field 'iv_search_cancel'");
	}

	@Override
	public void unbind() {
		NewSearchActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.home_tab_layout = null;
		target.pager = null;
		target.search_input = null;
		target.search_edit_text = null;
		target.search_close_btn = null;
		target.search_btn = null;
		target.iv_search_cancel = null;
	}
}

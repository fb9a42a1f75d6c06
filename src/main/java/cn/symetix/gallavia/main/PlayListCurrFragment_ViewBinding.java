/*
 * Binds PlayListCurrFragment's view fields from a source view and wires its two top-bar click
 * handlers, then undoes all of it in unbind. The constructor looks up each view by id and fails if
 * a required one is missing. It keeps its own references to the two clickable views so unbind can
 * remove their listeners. unbind may run only once: it clears target first and throws on a second
 * call.
 */
package cn.symetix.gallavia.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PlayListCurrFragment_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind, which marks the binding as cleared.
	 */
	private PlayListCurrFragment target;

	private View llTopbarLeftView;
	private View llTopbarRightView;

	public PlayListCurrFragment_ViewBinding(final PlayListCurrFragment target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.ll_topbar_left, "field 'll_topbar_left' and method 'changePlayMode'");
		target.ll_topbar_left = view;
		llTopbarLeftView = view;
		// Debounced so that rapid repeated taps do not call changePlayMode several times.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.changePlayMode();
			}
		});
		view = Utils.findRequiredView(source, R.id.ll_topbar_right, "field 'll_topbar_right' and method 'clearCurrPlayList'");
		target.ll_topbar_right = view;
		llTopbarRightView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clearCurrPlayList();
			}
		});
		// findRequiredViewAsType also checks the view's class, so a layout that gives one of these
		// ids to a different widget type fails here.
		target.iv_topbar_left = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'iv_topbar_left'", ImageView.class);
		target.tv_topbar_left = Utils.findRequiredViewAsType(source, R.id.tv_topbar_left, "field 'tv_topbar_left'", TextView.class);
		target.tv_topbar_left_count = Utils.findRequiredViewAsType(source, R.id.tv_topbar_left_count, "field 'tv_topbar_left_count'", TextView.class);
		target.iv_topbar_right = Utils.findRequiredViewAsType(source, R.id.iv_topbar_right, "field 'iv_topbar_right'", ImageView.class);
		target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
		target.rl_no_result = Utils.findRequiredView(source, R.id.rl_no_result, "field 'rl_no_result'");
		target.no_result_icon = Utils.findRequiredViewAsType(source, R.id.no_result_icon, "field 'no_result_icon'", ImageView.class);
		target.no_result_text_tip = Utils.findRequiredViewAsType(source, R.id.no_result_text_tip, "field 'no_result_text_tip'", TextView.class);
		target.no_result_text_tip2 = Utils.findRequiredViewAsType(source, R.id.no_result_text_tip2, "field 'no_result_text_tip2'", TextView.class);
	}

	@Override
	public void unbind() {
		PlayListCurrFragment target = this.target;
		// Reading target into a local first lets the fields be cleared after this.target is
		// nulled.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.ll_topbar_left = null;
		target.ll_topbar_right = null;
		target.iv_topbar_left = null;
		target.tv_topbar_left = null;
		target.tv_topbar_left_count = null;
		target.iv_topbar_right = null;
		target.rcv = null;
		target.rl_no_result = null;
		target.no_result_icon = null;
		target.no_result_text_tip = null;
		target.no_result_text_tip2 = null;

		// Listeners are removed so the views no longer hold a reference to the fragment through
		// their click handlers.
		llTopbarLeftView.setOnClickListener(null);
		llTopbarLeftView = null;
		llTopbarRightView.setOnClickListener(null);
		llTopbarRightView = null;
	}
}

/*
 * Looks up each view of a ZoneBanZhouSongHolder by resource id inside a source view and writes it
 * into the holder's public fields; unbind nulls them again. ButterKnife.bind(holder, view)
 * constructs this class, so each bind does the lookups once. A second unbind throws because the
 * holder reference was already cleared.
 */
package cn.symetix.gallavia.sing.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.CircularCoverLayout;

public class ZoneBanZhouSongHolder_ViewBinding implements Unbinder {
	/**
	 * Holder being filled; it is nulled by unbind, which marks the bindings as cleared.
	 */
	private ZoneBanZhouSongHolder target;

	@UiThread
	public ZoneBanZhouSongHolder_ViewBinding(ZoneBanZhouSongHolder target, View source) {
		this.target = target;

		// A required lookup throws with the field name if the id is missing or the view has
		// another type, so the row layout must contain all of these ids.
		target.song_item_image = Utils.findRequiredViewAsType(source, R.id.song_item_image, "field 'song_item_image'", ImageView.class);
		target.song_item_name = Utils.findRequiredViewAsType(source, R.id.song_item_name, "field 'song_item_name'", TextView.class);
		target.tv_ismv = Utils.findRequiredViewAsType(source, R.id.tv_ismv, "field 'tv_ismv'", TextView.class);
		// The id names differ from the field names here and on the next line: tv_song_type feeds
		// tv_songtype, and song_grade feeds tv_grade.
		target.tv_songtype = Utils.findRequiredViewAsType(source, R.id.tv_song_type, "field 'tv_songtype'", TextView.class);
		target.tv_grade = Utils.findRequiredViewAsType(source, R.id.song_grade, "field 'tv_grade'", TextView.class);
		target.song_has_pitch = Utils.findRequiredViewAsType(source, R.id.song_has_pitch, "field 'song_has_pitch'", TextView.class);
		target.song_have_downloeded = Utils.findRequiredViewAsType(source, R.id.song_have_downloeded, "field 'song_have_downloeded'", ImageView.class);
		target.song_item_singer = Utils.findRequiredViewAsType(source, R.id.song_item_singer, "field 'song_item_singer'", TextView.class);
		target.song_item_hechang_count = Utils.findRequiredViewAsType(source, R.id.song_item_hechang_count, "field 'song_item_hechang_count'", TextView.class);
		target.song_item_btn = Utils.findRequiredViewAsType(source, R.id.song_item_btn, "field 'song_item_btn'", Button.class);
		target.song_item_btn_layout = Utils.findRequiredView(source, R.id.song_item_btn_layout, "field 'song_item_btn_layout'");
		// Optional lookup: a layout without tv_seq_no leaves this field null.
		target.tv_seq_no = Utils.findOptionalViewAsType(source, R.id.tv_seq_no, "field 'tv_seq_no'", TextView.class);
		target.ccl = Utils.findRequiredViewAsType(source, R.id.ccl, "field 'ccl'", CircularCoverLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ZoneBanZhouSongHolder target = this.target;
		// Guards against a repeated unbind, since the first call nulls target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.song_item_image = null;
		target.song_item_name = null;
		target.tv_ismv = null;
		target.tv_songtype = null;
		target.tv_grade = null;
		target.song_has_pitch = null;
		target.song_have_downloeded = null;
		target.song_item_singer = null;
		target.song_item_hechang_count = null;
		target.song_item_btn = null;
		target.song_item_btn_layout = null;
		target.tv_seq_no = null;
		target.ccl = null;
	}
}

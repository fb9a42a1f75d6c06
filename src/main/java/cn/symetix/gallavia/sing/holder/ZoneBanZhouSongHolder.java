/*
 * Holds the views of one song row in a RecyclerView list; it has the same fields as HotSongHolder
 * without index_rl. It binds them through ButterKnife, whose ZoneBanZhouSongHolder_ViewBinding
 * fills them by view id.
 */
package cn.symetix.gallavia.sing.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.widget.CircularCoverLayout;

public class ZoneBanZhouSongHolder extends RecyclerView.ViewHolder {
	public ViewGroup container;
	
	public ImageView song_item_image;
	public TextView song_item_name;
	public TextView tv_ismv;
	public TextView tv_songtype;
	public TextView tv_grade;
	public TextView song_has_pitch;
	public ImageView song_have_downloeded;
	public TextView song_item_singer;
	public TextView song_item_hechang_count;
	public Button song_item_btn;
	public View song_item_btn_layout;
	public TextView tv_seq_no;
	public CircularCoverLayout ccl;
	
	public ZoneBanZhouSongHolder(View itemView, boolean createDefault) {
		super(itemView);
		// Binding runs only for a non-null itemView with createDefault true; otherwise every
		// field, container included, stays null.
		if (itemView != null) {
			if (createDefault) {
				container = (ViewGroup) itemView;
				ButterKnife.bind(this, container);
			}
		}
	}
	
}

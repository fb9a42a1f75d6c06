/*
 * Wraps a category row view and binds it with ButterKnife when constructed; a null itemView skips
 * binding, and an itemView that is not a ViewGroup fails the cast.
 */
package cn.symetix.gallavia.sing.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public class SongCategoryHolder extends RecyclerView.ViewHolder {
	private ViewGroup container;
	
	public SongCategoryHolder(View itemView) {
		super(itemView);
		if (itemView != null) {
			container = (ViewGroup) itemView;
			ButterKnife.bind(this, itemView);
		}
	}
	
}

/*
 * Binds each User in the list to a row by loading the user's face into the ivAvatar circle image
 * with Glide; the row layout comes from the layoutId given to the constructor, and no placeholder
 * is set.
 */
package cn.symetix.gallavia.room.tibao.adapter;

import android.content.Context;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.gift.CircleImageView;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.GlideApp;

public class TiBaoAdapter extends BaseRecyclerAdapter<User> {

	public TiBaoAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public void bindData(RecyclerViewHolder holder, final User user, int position) {
		CircleImageView ivAvatar = (CircleImageView) holder.getView(R.id.ivAvatar);

		GlideApp.with(getContext())
				.load(user.getFace(null))
				.into(ivAvatar);
	}
	
}

/*
 * Shows a ranked list of users, each row with an avatar and a 1-based rank badge whose background
 * marks the ti or bao side. Tapping a row passes that user and one total score, shared by all
 * rows, to an optional listener.
 */
package cn.symetix.gallavia.room.tibao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.gift.CircleImageView;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.GlideApp;

public class TiBaoHighestAdapter extends BaseRecyclerAdapter<User> {

	private OnUserClickListener onUserClickListener;
	private boolean isTi;
	private int mScoreTotal;

	public void setOnUserClickListener(OnUserClickListener onUserClickListener) {
		this.onUserClickListener = onUserClickListener;
	}

	public TiBaoHighestAdapter(Context context, int layoutId, boolean isTi) {
		super(context, layoutId);
		this.isTi = isTi;
	}

	@Override
	public void bindData(RecyclerViewHolder holder, final User user, int position) {
		CircleImageView avatarView = (CircleImageView) holder.getView(R.id.ivAvatar);
		GlideApp.with(getContext())
				.load(user.getFace(null))
				.placeholder(R.drawable.default_ovaled)
				.into(avatarView);

		TextView orderView = (TextView) holder.getView(R.id.tvOrder);
		// isTi is fixed by the constructor, so every row in one adapter uses the same badge
		// background.
		if (isTi){
			orderView.setBackgroundResource(R.drawable.bg_ti_order);
		}else{
			orderView.setBackgroundResource(R.drawable.bg_bao_order);
		}
		// Positions start at 0, so the first row shows "1".
		orderView.setText(String.valueOf(position + 1));

		holder.getView(R.id.rootView).setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// The listener is read when the row is tapped, so it may be set after the rows are
				// bound; while it is null, taps do nothing.
				if (onUserClickListener != null) {
					onUserClickListener.onClick(user, mScoreTotal);
				}
			}
		});

	}

	/**
	 * The total is read when a row is tapped, so setting it later also changes what rows already
	 * on screen report, without rebinding them.
	 */
	public void setScoreTotal(int scoreTotal){
		mScoreTotal = scoreTotal;
	}

	public interface OnUserClickListener {
		void onClick(User user, int totalScore);
	}
}

/*
 * Renders one ranked User per list row for RoomRankActivity, reusing inflated rows through a
 * ViewHolder kept in each row's tag. The row's position, not any field of the User, decides its
 * rank badge or number, so the list's order is the order shown. Portrait, high score and a title
 * row (name, level, auth icon) are filled from the item.
 */
package cn.symetix.gallavia.room;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.utils.ImageUtil;

public class RoomRankAdapter extends ArrayListAdapter<User> {

	DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
	DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
	private ImageLoader imgLoader = ImageLoaderUtil.getInstance();

	public RoomRankAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User item = (User) getItem(position);
		ViewHolder holder;
		// A recycled view without a tag is inflated again, so the tag is always a ViewHolder once
		// past this check.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_roomrank_v3, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String userName = item.getFullName();
		// Clears any medal background and number that a recycled row carried from another position
		// before the new ones are applied.
		holder.mPinming.setBackgroundDrawable(null);
		holder.mPinming.setText("");
		// Positions 0 to 2 get medal drawables resolved from theme attributes, falling back to the
		// bundled icons. Later positions show position + 1 as text, so position 3 shows "4".
		if (position == 0) {
			holder.mPinming.setBackgroundResource(
					AttrsUtils.getValueOfResourceIdAttr(mContext, R.attr.icon_rank_one, R.drawable.bb_rank_small_1_icon));
		} else if (position == 1) {
			holder.mPinming.setBackgroundResource(
					AttrsUtils.getValueOfResourceIdAttr(mContext, R.attr.icon_rank_two, R.drawable.bb_rank_small_2_icon));
		} else if (position == 2) {
			holder.mPinming.setBackgroundResource(
					AttrsUtils.getValueOfResourceIdAttr(mContext, R.attr.icon_rank_three, R.drawable.bb_rank_small_3_icon));
		} else {
			holder.mPinming.setText((position + 1) + "");
		}
		imgLoader.displayImage(item.getFace(null), holder.mImgUserPortrait, options);

		holder.mScore.setText(mContext.getString(R.string.high_score, item.mHighScore));
		// The title row gets the name in a fixed text style, the item's level and auth icon, and
		// the two lowkey flags from its extension.
		TitleController.getInstance("房间更多(演唱榜)", convertView.findViewById(R.id.ll_title)).lowKey(item.getExtension().lowkey,item.getExtension().peerage_lowkey).titleW(userName, R.style.bb_medium_medium_dp_text_view).level(item.mLevel).auth(item.authIcon);
		return convertView;
	}

	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.mImgUserPortrait = (ImageView) convertView.findViewById(R.id.useritem_img_usericon);
		holder.mScore = (TextView) convertView.findViewById(R.id.useritem_score);
		holder.mPinming = (TextView) convertView.findViewById(R.id.useritem_tv_paiming);
		return holder;
	}

	/**
	 * Caches the three child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	private static class ViewHolder {
		public TextView mPinming;
		public ImageView mImgUserPortrait;
		public TextView mScore;
	}

}

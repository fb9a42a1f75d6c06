/*
 * Fills ranked list rows from WeiBo items and opens the player when a row is tapped. getView
 * inflates a row or reuses one whose holder sits in the view tag. It marks the rank with a medal
 * image or a number, then fills the title, level and avatar. Only FIRST-type items whose linked
 * cover-song item is present and not deleted get like, listen and reply counts. onItemClick
 * removes the adapter offset from the clicked position before indexing mList.
 */
package cn.symetix.gallavia.accompany;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ImageUtil;

public class WeiBoBanZhouRankAdapter extends ArrayListAdapter<WeiBo> implements AdapterView.OnItemClickListener {
	final String TAG = WeiBoBanZhouRankAdapter.class.getName();

	/**
	 * Caches the row's child views, found once per inflate, so a recycled row skips findViewById.
	 */
	private class ViewHolderV3 {
		public ImageView mWeiboUserImage;
		public TextView mListen;
		public TextView mLike;
		public TextView mReply;
		TextView tv_rank;
		ImageView iv_rank;
	}

	private DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
	private ImageLoader loader = ImageLoaderUtil.getInstance();

	public WeiBoBanZhouRankAdapter(Activity ctx) {
		super(ctx);
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		WeiBo weibo = (WeiBo) getItem(position);

		ViewHolderV3 holder = null;
		// A recycled view without a tag has no holder to reuse, so it is handled like a missing
		// view and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_weibolist_banzhou_rank, null);
			holder = createHolderV3(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderV3) convertView.getTag();
		}
		// Positions 0 to 2 show one of three medal drawables and hide the text. Later rows show a
		// 1-based number, so position 4 shows "5".
		if (position < 3) {
			holder.iv_rank.setVisibility(View.VISIBLE);
			holder.tv_rank.setVisibility(View.GONE);
			switch (position) {
			case 0:
				holder.iv_rank.setImageResource(R.drawable.icon_xunzhang1);
				break;
			case 1:
				holder.iv_rank.setImageResource(R.drawable.icon_xunzhang2);
				break;
			case 2:
				holder.iv_rank.setImageResource(R.drawable.icon_xunzhang3);
				break;
			}
		} else {
			holder.iv_rank.setVisibility(View.GONE);
			holder.tv_rank.setVisibility(View.VISIBLE);
			holder.tv_rank.setText((position + 1) + "");
		}
		// Level stays 0 when weibo.level is not an integer. Integer.parseInt also throws
		// NumberFormatException on null, so a null level gives 0 too.
		int level = 0;
		try {
			level = Integer.parseInt(weibo.level);
		} catch (NumberFormatException e) {
		}
		// Configures the title block inside this row: both lowkey values, the full name at size 16
		// in font_color2, and the parsed level.
		TitleController.getInstance("伴奏详情", convertView.findViewById(R.id.ll_title)).lowKey(weibo.getExtension().lowkey, weibo.getExtension().peerage_lowkey)
				.title(weibo.getFullName(), 16, ContextCompat.getColor(mContext, R.color.font_color2)).level(level);

		loader.displayImage(weibo.getFace(), holder.mWeiboUserImage, ImageUtil.getOvaledCornerDefaultOption());

		WeiBo.TypeWeibo type = weibo.getWeiBoType();
		// Only FIRST items fill the count views. Other types leave them empty.
		holder.mLike.setText("");
		holder.mListen.setText("");
		holder.mReply.setText("");
		switch (type) {
		case FIRST:
			this.showWeiboSong(weibo, holder);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Runs only when the fan-chang type is not NONE and the linked item exists and is not deleted.
	 * Otherwise the count views keep the empty text that getView set. The count strings are shown
	 * exactly as stored.
	 */
	private void showWeiboSong(WeiBo weibo, ViewHolderV3 holder) {
		WeiBo.FanchangType type = weibo.getFanChangType();
		if (type != WeiBo.FanchangType.NONE) {
			WeiBo song = weibo.getFanchangWeibo();
			if (song == null || holder == null || song.isDeleted()) {
				return;
			}
			String like = song.liked_count;
			String listen = song.listend_count;
			String reply = song.replys;
			holder.mLike.setText(like);
			holder.mListen.setText(listen);
			holder.mReply.setText(reply);
		}
	}

	@SuppressLint("InflateParams")
	private ViewHolderV3 createHolderV3(View convertView) {
		ViewHolderV3 holder = new ViewHolderV3();
		holder.mWeiboUserImage = (ImageView) convertView.findViewById(R.id.weibo_user_head);
		holder.mListen = (TextView) convertView.findViewById(R.id.weibo_song_listen_num);
		holder.mLike = (TextView) convertView.findViewById(R.id.weibo_song_like_num);
		holder.mReply = (TextView) convertView.findViewById(R.id.weibo_song_reply_num);
		holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
		holder.iv_rank = (ImageView) convertView.findViewById(R.id.iv_rank);
		return holder;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Maps the list-view position to an mList index by subtracting getOffset(). With offset 1,
		// position 3 opens item 2, while position 0 gives -1 and does nothing.
		if (position - this.getOffset() > -1 && position - this.getOffset() < this.mList.size()) {
			WeiBo weibo = this.mList.get(position - this.getOffset());
			PlayerFragmentActivity.launch(mContext, weibo);
		}
	}
}

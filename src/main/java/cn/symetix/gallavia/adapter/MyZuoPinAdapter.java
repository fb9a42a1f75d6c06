/*
 * Shows a user's works as square cover tiles in a RecyclerView and lets at most one tile at a time
 * be marked as selected. onBindViewHolder reads each WeiBoLiuBean as a WeiBo, picks the static or
 * animated cover, and sets the name, grade, listen count, privacy label and type badge. The click
 * listener set on each item toggles curSelectWeiBo and refreshes only the affected rows. Callers
 * fill the list through getWeiboList and read the choice through getCurSelectWeiBo.
 */
package cn.symetix.gallavia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.sp.CoverImgSp;
import cn.symetix.gallavia.utils.sp.ISp;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoLiuBean;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

public class MyZuoPinAdapter extends RecyclerView.Adapter<MyZuoPinAdapter.ZuoPinViewHolder> {
	private List<WeiBoLiuBean> weiboList = new ArrayList<>();
	private Context mContext;
	/**
	 * Put in front of the song name whenever iv_top1 is shown for a pinned work.
	 */
	private String PlaceHolderStr = "          ";
	/**
	 * Compared by reference, not equals, when deciding which tile shows card_cover.
	 */
	private WeiBoLiuBean curSelectWeiBo = null;
	private float imageHight = 0;

	public MyZuoPinAdapter(Context context) {
		mContext = context;
		// The dimension is cast to int before it is multiplied by four, so any fraction is cut
		// first. With a 1080 px screen and a 10 px dimen, the tile side is (1080 - 40) / 3 =
		// 346.67, stored as 346 when it is applied to the layout.
		int padding = (int) (context.getResources().getDimension(R.dimen.bb_all_medium_merge)) * 4;
		imageHight = (UIUtil.getInstance().getmScreenWidth() - padding) * 1f / 3;
	}


	@Override
	public ZuoPinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_zuopin, null);
		return new ZuoPinViewHolder(view);
	}


	// Views are bound by MyZuoPinAdapter$ZuoPinViewHolder_ViewBinding
	public static class ZuoPinViewHolder extends RecyclerView.ViewHolder {
		public View ll_zuoping1;
		public View ccl1;
		public ImageView iv_img1;
		public ImageView iv_tag1;
		public ImageView iv_top1;
		public TextView tv_name1;
		public TextView tv_grade1;
		public TextView tv_listen_count1;
		public TextView tv_private1;
		ImageView card_cover;


		public ZuoPinViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}


	@Override
	public void onBindViewHolder(final ZuoPinViewHolder holder, int position) {
		final WeiBoLiuBean weiBoLiuBean = weiboList.get(position);
		if (weiBoLiuBean != null) {

			// Every list item must actually be a WeiBo, or this cast throws.
			WeiBo weiBo = (WeiBo) weiBoLiuBean;
			String urlCover = null;
			String urlCover1 = null;
			// Forwarded works (FORWARD or BOTH) take their cover from the linked fanchang work,
			// which must then be non-null.
			boolean isForward = weiBo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || weiBo.getWeiBoType() == WeiBo.TypeWeibo.BOTH ? true : false;
			if (isForward) {
				urlCover = weiBo.getFanchangWeibo().getCoverImageUrl();
			} else {
				urlCover = weiBo.getCoverImageUrl();
			}

			// animated WebP cover, if enabled for this work
			if (weiBo.getFanchangWeibo() != null) {
				if (VideoUtils.isUseCoverAnimal(weiBo.getFanchangWeibo().hasWebP)) {
					urlCover1 = weiBo.getFanchangWeibo().getCoverWebPUrl();
				}
			}


			holder.ll_zuoping1.setVisibility(View.VISIBLE);
			holder.ccl1.getLayoutParams().height = (int) imageHight;
			holder.ccl1.getLayoutParams().width = (int) imageHight;
			if (curSelectWeiBo == weiBoLiuBean) {
				holder.card_cover.setVisibility(View.VISIBLE);
			} else {
				holder.card_cover.setVisibility(View.GONE);
			}


			if (weiBo.isTop) {
				holder.tv_name1.setText(PlaceHolderStr + weiBo.song_name);
				holder.iv_top1.setVisibility(View.VISIBLE);
			} else {
				holder.tv_name1.setText(weiBo.song_name);
				holder.iv_top1.setVisibility(View.GONE);
			}
			ImageView iv_img1 = holder.iv_img1;


			// Reset before the switch because recycled holders keep the badge state of the
			// previous item.
			holder.iv_tag1.setVisibility(View.INVISIBLE);
			switch (weiBo.getFanChangType()) {
				case HECHANG:
					holder.iv_tag1.setVisibility(View.VISIBLE);
					if (weiBo.getMediaType() == WeiBo.MediaType.Video) {
						holder.iv_tag1.setImageResource(R.drawable.weibo_type_video_hechang);
					} else {
						holder.iv_tag1.setImageResource(R.drawable.weibo_type_audio_hechang);
					}
					break;
				default:
					if (weiBo.getMediaType() == WeiBo.MediaType.Video) {
						holder.iv_tag1.setVisibility(View.VISIBLE);
						holder.iv_tag1.setImageResource(R.drawable.weibo_type_video_icon);
					} else {
						holder.iv_tag1.setVisibility(View.GONE);
					}
					break;
			}
			setTextView(holder.tv_grade1, weiBo.grade);


			holder.tv_grade1.setText(weiBo.grade);
			holder.tv_listen_count1.setText(weiBo.listend_count);
			if (weiBo.is_private == 1) {
				holder.tv_private1.setVisibility(View.VISIBLE);
			} else {
				holder.tv_private1.setVisibility(View.INVISIBLE);
			}
			// An empty WebP URL means the static cover with its time suffix is loaded; otherwise
			// the WebP is loaded with the static cover as fallback.
			if (iv_img1 != null) {
				if (TextUtils.isEmpty(urlCover1)) {
					setImageViewSongBg(iv_img1, urlCover, weiBo.fcid);
				} else {
					setImageViewAndErrorSongBg(iv_img1, urlCover1, urlCover);
				}
			}


			// Toggles a single selection. Tapping with nothing selected selects this item, tapping
			// the selected item clears it, and tapping another item refreshes both the old row and
			// the new row.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (curSelectWeiBo == null) {
						curSelectWeiBo = weiBoLiuBean;
						int index = weiboList.indexOf(curSelectWeiBo);
						notifyItemChanged(index);
					} else if (curSelectWeiBo == weiBoLiuBean) {
						int index = weiboList.indexOf(curSelectWeiBo);
						curSelectWeiBo = null;
						notifyItemChanged(index);
					} else {
						int index = weiboList.indexOf(curSelectWeiBo);
						curSelectWeiBo = weiBoLiuBean;
						notifyItemChanged(index);
						int index1 = weiboList.indexOf(curSelectWeiBo);
						notifyItemChanged(index1);
					}
				}
			});
		}

	}


	@Override
	public int getItemCount() {
		return weiboList.size();
	}


	/**
	 * Returns the live backing list, so callers that change it must call a notify method
	 * themselves.
	 */
	public List<WeiBoLiuBean> getWeiboList() {
		return weiboList;
	}


	private void setTextView(TextView tv, String str) {
		if (TextUtils.isEmpty(str)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(str);
		}
	}

	public WeiBoLiuBean getCurSelectWeiBo() {
		return curSelectWeiBo;
	}

	private void setImageViewSongBg(ImageView view, String coverUrl, String fcid) {
		CoverImgSp sp = ISp.BaseSp.getSp(mContext, CoverImgSp.class);
		// Appends '&' and the time stored for this fcid. The URL, and with it Glide's cache key,
		// therefore changes whenever that stored time changes.
		coverUrl = coverUrl + "&" + sp.getTime(fcid);
		ULog.out("setImageViewSongBg:" + coverUrl);
		GlideApp.with(mContext)
				.load(coverUrl)
				.into(view);
	}

	private void setImageViewAndErrorSongBg(ImageView view, String coverWebPUrl, String coverUrl) {
		// If the WebP load fails, Glide runs the nested static-cover request passed to error().
		GlideApp.with(mContext)
				.load(coverWebPUrl)
				.error(
						GlideApp.with(mContext)
								.load(coverUrl)
				).into(view);
	}

}

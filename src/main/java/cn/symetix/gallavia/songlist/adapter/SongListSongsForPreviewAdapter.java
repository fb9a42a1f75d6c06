/*
 * Binds a list of WeiBo posts into read-only song-list rows for a RecyclerView. addAll, addAll2,
 * removeAll and clear change mWeibos and then refresh the whole list. onBindViewHolder takes one
 * of two branches: a dynamic post shows its text and first media item, and a song post shows its
 * name, grade and cover. It then applies private-item dimming and sets a row click that opens the
 * player with the items the current account may see. The selection subclass reuses this binding
 * and then overrides the click and checkbox behaviour.
 */
package cn.symetix.gallavia.songlist.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.songlist.holder.SongListDetailHolder;
import cn.symetix.gallavia.utils.RoomUtil;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoLiuBean;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

public class SongListSongsForPreviewAdapter extends BaseRecyclerAdapter<SongListDetailHolder> {

	/**
	 * Passed on to PlayerFragmentActivity.launch when a row is clicked; it stays null until
	 * setSlid is called.
	 */
	private String slid;

	public void setSlid(String slid) {
		this.slid = slid;
	}

	private String TAG = SongListSongsForPreviewAdapter.class.getSimpleName();

	/**
	 * Shared with the subclass; getList hands out this same instance, so callers that change it
	 * directly get no notifyDataSetChanged.
	 */
	protected List<WeiBo> mWeibos = new ArrayList<WeiBo>();

	/**
	 * A null list adds nothing but still refreshes the whole list.
	 */
	public void addAll(List<WeiBo> list) {

		if (null != list) {
			this.mWeibos.addAll(list);
		}

		notifyDataSetChanged();
	}

	public void addAll2(List<WeiBoLiuBean> list) {
		if (list != null){
			for (WeiBoLiuBean weiBoLiuBean : list) {
				// Each element is cast to WeiBo, so an element of any other runtime type throws
				// ClassCastException partway through, after the earlier ones were added.
				mWeibos.add((WeiBo) weiBoLiuBean);
			}
		}
		notifyDataSetChanged();
	}

	public void removeAll(List<WeiBo> list) {

		if (null != list) {
			// Removes every element that equals any element of list, not just the first match.
			this.mWeibos.removeAll(list);
		}

		notifyDataSetChanged();
	}

	public void clear() {
		this.mWeibos.clear();

		notifyDataSetChanged();
	}

	public List<WeiBo> getList() {
		return this.mWeibos;
	}

	@Override
	public SongListDetailHolder getViewHolder(View view) {
		return new SongListDetailHolder(view,false);
	}

	@Override
	public SongListDetailHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
		View view = View.inflate(parent.getContext(), R.layout.item_songlist_song, null);
		SongListDetailHolder holder = new SongListDetailHolder(view,true);
		return holder;
	}

	@Override
	public void onBindViewHolder(SongListDetailHolder holder, int position, boolean isItem) {
		final WeiBo weiBo = mWeibos.get(position);
		Context context = holder.mContainer.getContext();
		// Recycled holders may still show views from a previous bind, so the preview hides these
		// on every bind; the song branch below shows the grade again.
		holder.ll_checkbox.setVisibility(View.GONE);
		holder.btn_sing.setVisibility(View.GONE);
		holder.ll_move.setVisibility(View.GONE);
		holder.tv_grade.setVisibility(View.GONE);
		// Dynamic post: the title is real_content, or a fixed label when that is empty or null.
		if (weiBo.isDynamicWeibo()){
			String real_content = weiBo.getFanchangWeibo().real_content;
			if (TextUtils.isEmpty(real_content)){
				holder.song_item_name.setText("日常动态");
			}else {
				holder.song_item_name.setText(real_content);
			}
			// Only the first media item is used: its url for an image, its cover for a video, and
			// the default drawable for any other type or when there is no media.
			if (weiBo.getFanchangWeibo().mediaContent!=null&&weiBo.getFanchangWeibo().mediaContent.size()>0){
				DynamicMediaBean dynamicMediaBean = weiBo.getFanchangWeibo().mediaContent.get(0);
				if ("image".equals(dynamicMediaBean.getType())){//图片,用url加载图片
					ULog.d(TAG, "posi:" + position + "  image:" + dynamicMediaBean.getUrl());
					GlideApp.with(context).load(dynamicMediaBean.getUrl()).into(holder.song_item_image);
				}else if ("video".equals(dynamicMediaBean.getType())){//视频,用cover加载图片
					ULog.d(TAG, "posi:" + position + "  video:" + dynamicMediaBean.getCover());
					GlideApp.with(context).load(dynamicMediaBean.getCover()).into(holder.song_item_image);
				}else {
					ULog.d(TAG, "posi:" + position + "  null ");
					holder.song_item_image.setImageDrawable(context.getResources().getDrawable(R.drawable.default_my));
				}
			}else {
				GlideApp.with(context).load(R.drawable.default_my).into(holder.song_item_image);
			}

		}else {
			holder.tv_grade.setVisibility(View.VISIBLE);
			holder.song_item_name.setText(weiBo.song_name);
			holder.tv_grade.setText(weiBo.grade);
			GlideApp.with(context).load(weiBo.getCoverImageUrl()).into(holder.song_item_image);
		}
		// The listen count and nickname are set for both kinds of post.
		holder.tv_listen_count.setText(weiBo.listend_count);

		holder.song_item_singer.setText(weiBo.nickname);
		// A private item owned by another account is dimmed to 0.4 and its click only shows a
		// toast. The owner sees the private tag at full alpha with the normal click. Ownership is
		// compared case-insensitively against the fanchang post's uid.
		if (weiBo.is_private == 1 && !(Session.getCurrentAccount().uid.equalsIgnoreCase(weiBo.getFanchangWeibo().uid))) {
			holder.tv_private.setVisibility(View.VISIBLE);
			holder.mContainer.setAlpha(0.4f);
			holder.mContainer.setOnClickListener(v -> ToastUtil.showLong(context.getString(R.string.song_have_private2)));
		} else {
			holder.tv_private.setVisibility(weiBo.is_private == 1 ? View.VISIBLE : View.GONE);
			holder.mContainer.setAlpha(1f);
			holder.mContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The player queue is rebuilt from mWeibos at click time and keeps public
					// items plus the current user's own private ones. For example [public A,
					// another user's private B, my private C] gives [A, C].
					ArrayList<WeiBo> list1 = new ArrayList<>();
					for (WeiBo l : mWeibos) {
						if (l.isPrivate()) {
							if (Session.getCurrentAccount().uid.equalsIgnoreCase(l.getFanchangWeibo().uid)) {
								list1.add(l);
							}
						} else {
							list1.add(l);
						}
					}
					PlayerFragmentActivity.launch(holder.mContainer.getContext(), weiBo, list1, true, slid);
				}
			});
		}
		holder.tv_ismv.setVisibility(View.GONE);
		WeiBo.FanchangType fanChangType = weiBo.getFanChangType();
		// The video marker is shown only for MediaType.Video, which overrides the GONE set just
		// above.
		if (weiBo.getMediaType() == WeiBo.MediaType.Video){
			holder.tv_ismv.setVisibility(View.VISIBLE);
		}else {
			holder.tv_ismv.setVisibility(View.GONE);
		}
		// The type label is shown only for HECHANG and INVITE; otherwise it is hidden so a
		// recycled row does not keep the old label.
		switch (fanChangType) {
			case HECHANG:
				holder.tv_song_type.setVisibility(View.VISIBLE);
				holder.tv_song_type.setText(R.string.songtype_hechang);
				break;
			case INVITE:
				holder.tv_song_type.setVisibility(View.VISIBLE);
				holder.tv_song_type.setText(R.string.songtype_invite);
				break;
			default:
				holder.tv_song_type.setVisibility(View.GONE);
				break;
		}
		holder.btn_sing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A downloaded copy found by the song's uid is preferred; the song from the post
                // is used only when none exists. The button's context is cast to Activity, so it
                // must be hosted by one.
                final Song fc = weiBo.getFanchangData();
                Song s = Channel.getDownloadSong(fc.uid);
                if (s == null) {
                    s = fc;
                }

                RoomUtil.getMicAndRecord((Activity) holder.btn_sing.getContext(), s);
            }
        });
		// A tap on the checkbox area is forwarded to the checkbox itself.
		holder.ll_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.performClick();
            }
        });
	}

	@Override
	public int getAdapterItemCount() {
		return mWeibos.size();
	}
}

/*
 * Binds users to card rows showing nickname, optional label, avatar, a status line with a leading
 * icon, and a video badge. The status line depends on whether the user is the anchor of their
 * room. For the anchor, it shows the accompaniment name, or a fixed label when that name is
 * missing or special. For anyone else, it shows the room name. The card and avatar sizes are
 * computed once from the screen width and cached. Tapping a card launches the user's room.
 */
package cn.gallavia.blackbeauty.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.base.bean.Room;
import cn.gallavia.blackbeauty.base.bean.User;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.ConvertClass;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.List;

public class CardUserRecyclerAdapter extends RecyclerView.Adapter<CardUserRecyclerAdapter.ViewHolder> {

		private ImageLoader loader = ImageLoaderUtil.getInstance();
		private DisplayImageOptions options = ImageUtil.getDefaultOption();

		private int itemWidth = 0;
		private int imageWidth = 0;
		private float mergeItem = 0;

		/**
		 * Default icon; the constructor replaces it with the theme's icon_music attribute, falling
		 * back to this drawable when the attribute is unresolved.
		 */
		private int musicIcon = R.drawable.bb_music_icon;

		private Context context;
		private List<User> datas;

		public CardUserRecyclerAdapter(Context context, List<User> datas) {
				this.context = context;
				this.datas = datas;
				this.musicIcon = AttrsUtils.getValueOfResourceIdAttr(context, R.attr.icon_music, R.drawable.bb_music_icon);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return new ViewHolder(View.inflate(parent.getContext(), R.layout.bb_item_user_card_item, null));
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
				final User user = datas.get(position);
				holder.tv_name.setText(user.getNickname());
				if(TextUtils.isEmpty(user.getLabel())) {
						// INVISIBLE rather than GONE keeps the label's space, so cards with and
						// without labels stay the same height.
						holder.tv_label.setVisibility(View.INVISIBLE);
				}else{
						holder.tv_label.setVisibility(View.VISIBLE);
						holder.tv_label.setText(user.getLabel());
				}
				loader.displayImage(user.getFace() , holder.iv_icon , options);
				// Reset on every bind because holders are recycled; only the video branch below
				// turns it back on.
				holder.iv_online_video.setVisibility(View.INVISIBLE);
				final Room room = user.getRoom();

				// A per-bind copy, so that clearing it for one row never changes the themed
				// default kept in the field.
				int music_icon = musicIcon;

				// True only when the room has an anchor whose uid equals this user's uid, that is,
				// the user is hosting the room they are shown with.
				if(null != user.getRoom().getAnchor() && user.getUid().equals(user.getRoom().getAnchor().getUid())){
						if(null != room.getAnchor() && null != room.getAnchor().getBanzou()){
								ULog.d("OkHttp", "anchor: " + room.getAnchor().getBanzou().getName());
								holder.tv_song_name.setText(room.getAnchor().getBanzou().getName());
								// When the accompaniment name is empty or equals the first marker
								// string, the text becomes a fixed status label and the icon is
								// dropped (0).
								if("直播中".equals(room.getAnchor().getBanzou().getName()) || TextUtils.isEmpty(room.getAnchor().getBanzou().getName())){
										music_icon = 0;
										holder.tv_song_name.setText("聊天中");
								}
								// A second marker name is shown as a different fixed label, but
								// the music icon is kept.
								if("未知".equals(room.getAnchor().getBanzou().getName())){
										holder.tv_song_name.setText("手机伴奏");
								}
						}else{
								music_icon = 0;
								holder.tv_song_name.setText("聊天中");
						}

						// A null media type throws here and is swallowed, leaving the video badge
						// hidden; a match is case-insensitive, so "VIDEO" also shows it.
						try{
								if(room.getAnchor().getMediaType().equalsIgnoreCase("video")){
										holder.iv_online_video.setVisibility(View.VISIBLE);
								}
						}catch (Exception e){ }

				}else{
						// Non-anchors get no icon and a text made of a fixed prefix followed by
						// the room name.
						music_icon = 0;
						holder.tv_song_name.setText("正在 "+room.getName());
				}
				holder.tv_song_name.setCompoundDrawablePadding(UIUtil.getInstance().dp2px(4));
				// Passing 0 for a side means no drawable there, so rows that set music_icon to 0
				// show plain text.
				holder.tv_song_name.setCompoundDrawablesWithIntrinsicBounds(music_icon, 0, 0, 0);

				// Computed on the first bind only. For example, a 1080 px screen gives an
				// itemWidth of 308 (1080 / 3.5 = 308.57, truncated). With 20 dp = 60 px and a 10
				// px margin, the avatar becomes 308 - 120 - 10 = 178 px square.
				if(itemWidth == 0){
						itemWidth = (int) (UIUtil.getInstance().getmScreenWidth() / 3.5f);
						mergeItem = context.getResources().getDimension(R.dimen.bb_all_medium_merge);
						imageWidth = (int) (itemWidth - UIUtil.getInstance().dp2px(20) * 2 - mergeItem);
				}
				// The cast requires ll_content's parent in the layout to be a RelativeLayout.
				final RelativeLayout.LayoutParams paramContent = (RelativeLayout.LayoutParams) holder.ll_content.getLayoutParams();
				paramContent.width = itemWidth;
				holder.ll_content.setLayoutParams(paramContent);
				// The margin is split evenly into left and right padding, so adjacent cards sit
				// one full margin apart.
				holder.ll_content.setPadding((int)mergeItem/2, 0, (int)mergeItem/2, 0);

				ViewGroup.LayoutParams imageParams = holder.iv_icon.getLayoutParams();
				imageParams.width = imageWidth;
				imageParams.height = imageWidth;
				holder.iv_icon.setLayoutParams(imageParams);


				holder.tv_name.setText(user.getNickname());

				ULog.d("AcApi" , "width: " + imageWidth + "; itemWidth: "+ itemWidth + "; height: "+ mergeItem);

				holder.container.setOnClickListener((view) -> {
						LiveRoomShareObject.launch(context, ConvertClass.convertRoomObj(room));
				});
		}

		@Override
		public int getItemCount() {
				// A null list counts as zero items.
				return datas == null ? 0 : datas.size();
		}

		static class ViewHolder extends RecyclerView.ViewHolder {

				private View container;
				private View ll_content;
				private ImageView iv_icon;
				private ImageView iv_online_video;
				private TextView tv_name;
				private TextView tv_song_name;
				private TextView tv_label;

				public ViewHolder(View itemView) {
						super(itemView);
						if (itemView != null) {
								this.container = itemView;
								this.ll_content = itemView.findViewById(R.id.ll_content);
								this.iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
								this.iv_online_video = (ImageView) itemView.findViewById(R.id.iv_online_video);
								this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
								this.tv_song_name = (TextView) itemView.findViewById(R.id.tv_song_name);
								this.tv_label = (TextView) itemView.findViewById(R.id.tv_label);
						}
				}
		}
}

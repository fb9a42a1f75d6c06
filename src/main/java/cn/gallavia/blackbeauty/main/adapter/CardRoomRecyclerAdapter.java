/*
 * Binds a list of rooms to horizontally sized card rows, each showing the room's name, image, user
 * count and mic count. Card and image widths are derived once from the screen width and a margin
 * dimension, then cached in fields and reused on every later bind. Tapping a card opens the room
 * through a converted room object. It also records the tap when the card is among the first four
 * positions.
 */
package cn.gallavia.blackbeauty.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.base.bean.Room;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.umeng.JingxuanRecoder;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.ConvertClass;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;

import java.util.List;

public class CardRoomRecyclerAdapter extends RecyclerView.Adapter<CardRoomRecyclerAdapter.ViewHolder> {

		private ImageLoader loader = ImageLoaderUtil.getInstance();
		private DisplayImageOptions options = ImageUtil.getDefaultOption();

		/**
		 * These three sizes start at zero; itemWidth staying zero is the signal that they have not
		 * been computed yet.
		 */
		private float imageWidth = 0f;
		private float itemWidth = 0f;
		private float oneMerge = 0f;

		private Context context;
		private List<Room> datas;

		public CardRoomRecyclerAdapter(Context context, List<Room> roomList) {
				this.context = context;
				this.datas = roomList;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// Inflates without a parent, so the item's root layout params come from the layout
				// itself and are then resized in onBindViewHolder.
				return new ViewHolder(View.inflate(parent.getContext(), R.layout.bb_item_room_card_item, null));
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
				final Room room = datas.get(position);
				holder.tv_name.setText(room.getName());

				loader.displayImage(room.getImg_path_m() , holder.iv_icon , options);
				holder.tv_person_count.setText(room.getUsercount()+"");
				holder.tv_mic_count.setText(room.getMicnt()+"");

				// Runs only on the first bind. For example, a 1080 px screen and a 10 px margin
				// give imageWidth (1080 - 40) / 3.5 ≈ 297.1 and itemWidth ≈ 307.1. Cast to int,
				// these become 307 and 297, so about three and a half cards fit across.
				if(itemWidth == 0){
						oneMerge = context.getResources().getDimension(R.dimen.bb_all_medium_merge);
						imageWidth = (UIUtil.getInstance().getmScreenWidth() - oneMerge * 4) / 3.5f;
						itemWidth = imageWidth + context.getResources().getDimension(R.dimen.bb_all_medium_merge);
				}

				// The cast requires ll_content to sit inside a LinearLayout in the item layout; a
				// different parent would throw ClassCastException.
				final LinearLayout.LayoutParams paramContent = (LinearLayout.LayoutParams) holder.ll_content.getLayoutParams();
				paramContent.width = (int) itemWidth;
				// Only a left padding of one margin is set, which keeps consecutive cards one
				// margin apart.
				holder.ll_content.setPadding((int) oneMerge, 0, 0, 0);
				holder.ll_content.setLayoutParams(paramContent);

				// Width and height are both set to imageWidth, so the image area is always square.
				ViewGroup.LayoutParams imageParams = holder.ll_ccl.getLayoutParams();
				imageParams.width = (int) imageWidth;
				imageParams.height = (int) imageWidth;
				holder.ll_ccl.setLayoutParams(imageParams);

				holder.container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								LiveRoomShareObject.launch(context, ConvertClass.convertRoomObj(room));
								// Positions 0 to 3 are recorded; later positions open the room
								// without being recorded.
								if(position < 4){
										JingxuanRecoder.on_room_click(context , position);
								}
						}
				});
		}

		@Override
		public int getItemCount() {
				// A null list is treated as empty, rather than throwing.
				return datas == null ? 0 : datas.size();
		}

		static class ViewHolder extends RecyclerView.ViewHolder {

				private View container;
				private View ll_content;
				private ViewGroup ll_ccl;
				private ImageView iv_icon;

				private TextView tv_name;
				private TextView tv_person_count;
				private TextView tv_mic_count;

				public ViewHolder(View itemView) {
						super(itemView);
						// A null view leaves every field null, and any later bind on that holder
						// would then fail.
						if (itemView != null) {
								this.container = itemView;
								this.ll_content = itemView.findViewById(R.id.ll_content);
								this.ll_ccl = (ViewGroup) itemView.findViewById(R.id.ccl);
								this.iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
								this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
								this.tv_person_count = (TextView) itemView.findViewById(R.id.tv_person_count);
								this.tv_mic_count = (TextView) itemView.findViewById(R.id.tv_mic_count);
						}
				}
		}
}

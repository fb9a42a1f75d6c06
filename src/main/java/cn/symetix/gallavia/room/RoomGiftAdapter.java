/*
 * Binds each Gift to a grid cell in the gift-sending dialog, choosing price text and currency icon
 * by gift type and by the dialog's current pay model, and adding a bag count, expiry date and
 * corner tag where they apply. A click posts a GiftClick event on the EventBus with the tab type,
 * the dialog's hash code and the icon's screen position. A selected animated gift plays a looping
 * frame animation built from its local preview folder, and asks GiftDownLoadUtils to fetch or
 * unpack that folder first if its md5 does not match. animationDrawable and handler are shared by
 * playAnim and releaseAnim. setSendGiftView must be called before binding or clicks, because both
 * read sendGiftBottomDialog.
 */
package cn.symetix.gallavia.room;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.gift.GiftDownLoadUtils;
import cn.symetix.gallavia.room.gift.GiftGridView;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.gift.event.GiftClick;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Resources;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RoomGiftAdapter extends ArrayListAdapter<Gift> implements AdapterView.OnItemClickListener {
	private static final String TAG = "RoomGiftAdapter";

	public static final int white_color = 0;
	public static final int black_color = 1;
	private boolean isInRoom = false;
	private int theme = black_color;

	private AnimationDrawable animationDrawable;
	private Resources localResources;
	private Context context;

	private SendGiftBottomDialog sendGiftBottomDialog;
	private Handler handler;

	public RoomGiftAdapter(Context context, boolean isInRoom, int theme, SendGiftBottomDialog.TabType tabType) {
		// The context is cast to Activity, so passing any other Context throws ClassCastException.
		super((Activity) context);
		this.context = context;
		this.isInRoom = isInRoom;
		this.theme = theme;
		this.tabType = tabType;

		// The cached Resources object comes from the preferences file under the key "resources";
		// when it is null, onItemClickAnim returns early and no animation plays.
		localResources = (com.garretra.kshare.requestobjs.Resources) SharedPreferencesUtil.getObjectFromFile(mContext, "resources");
		// A Handler made without a Looper binds to the constructing thread's Looper, so playAnim's
		// posts run on that thread.
		handler = new Handler();
	}

	public void setSendGiftView(SendGiftBottomDialog sendGiftBottomDialog) {
		this.sendGiftBottomDialog = sendGiftBottomDialog;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a holder tag is treated like a missing one and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_send_gift_v3, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// While the GiftGridView is measuring, the cell is returned without binding data. The cast
		// means the parent must be a GiftGridView.
		if(((GiftGridView)parent).isOnMeasure){
			return convertView;
		}
		Gift gift;
		gift = (Gift) getItem(position);
		holder.mGiftName.setText(gift.name);
		if (theme == white_color) {
			holder.mGiftName.setTextColor(ContextCompat.getColor(context, R.color.wb_text_normal));
			holder.mGiftValue.setTextColor(ContextCompat.getColor(context, R.color.wb_text_dark));
		} else {
			holder.mGiftName.setTextColor(ContextCompat.getColor(context, R.color.bb_text_normal));
			holder.mGiftValue.setTextColor(ContextCompat.getColor(context, R.color.bb_text_dark));
		}

		// With no mShowValue the raw price is shown, otherwise mShowValue. Only gifts whose type
		// is neither "1" nor "2" switch to the star fields in Star mode. For example, a type "0"
		// gift in Star mode with an empty mShowValue and star_price "50" shows "50"; with
		// star_price empty it falls back to price.
		if (TextUtils.isEmpty(gift.mShowValue)) {
			if ("2".equals(gift.gifttype)) {
				holder.mGiftValue.setText(gift.price);
			} else if ("1".equals(gift.gifttype)) { // 钻石礼物. 显示钻石数量
				holder.mGiftValue.setText(gift.price);
			} else {
				if(sendGiftBottomDialog.getAiBiCurPayModel() == SendGiftBottomDialog.AiBiGiftPayModel.Star) {
					if(TextUtils.isEmpty(gift.star_price)) {
						holder.mGiftValue.setText(gift.price);
					} else {
						holder.mGiftValue.setText(gift.star_price);
					}
				} else {
					holder.mGiftValue.setText(gift.price);
				}
			}
		} else {
			if ("2".equals(gift.gifttype)) {
				holder.mGiftValue.setText(gift.mShowValue);
			} else if ("1".equals(gift.gifttype)) { // 钻石礼物. 显示钻石数量
				holder.mGiftValue.setText(gift.mShowValue);
			} else {
				if(sendGiftBottomDialog.getAiBiCurPayModel() == SendGiftBottomDialog.AiBiGiftPayModel.Star) {
					if(TextUtils.isEmpty(gift.star_abbr)) {
						holder.mGiftValue.setText(gift.mShowValue);
					} else {
						holder.mGiftValue.setText(gift.star_abbr);
					}
				} else {
					holder.mGiftValue.setText(gift.mShowValue);
				}
			}
		}
		// playAnim puts the animation on the icon's background, so clearing it stops a recycled
		// cell from showing another gift's frames.
		holder.mGiftIcon.setBackground(null);
		if (gift.isSelect) {
			holder.container.setSelected(true);
			holder.mGiftIcon.clearAnimation();
			// onItemClickAnim releases any running animation before starting this gift's one.
			if (gift.isAnimationGift() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				onItemClickAnim(holder.mGiftIcon, gift);
		} else {
			holder.container.setSelected(false);
		}

		// 背包礼物: 显示数量和有效期
		if (gift.bagItems != null && gift.bagItems.size() > 0) {
			// The value text is replaced by the first bag item's end date. A theme other than the
			// two constants keeps whatever background the view had before.
			holder.gift_bag_count.setVisibility(View.VISIBLE);
			holder.gift_bag_count.setText(String.valueOf(gift.item_count));
			holder.mGiftValue.setText(gift.bagItems.get(0).enddate);
			switch (theme) {
				case white_color:
					holder.gift_bag_count.setBackgroundResource(R.drawable.shape_bag_gift_count_white);
					break;
				case black_color:
					holder.gift_bag_count.setBackgroundResource(R.drawable.shape_bag_gift_count_black);
					break;
			}
		} else {
			holder.gift_bag_count.setVisibility(View.GONE);
		}

		Glide.with(context).load(gift.icon).apply(new RequestOptions().placeholder(R.drawable.gift_default)).into(holder.mGiftIcon);
		setTagIcon2(gift, holder.iv_tag);

		// Visibility is reset on each bind because the red-bag case below hides this icon on
		// recycled cells.
		holder.gift_monty_type_iv.setVisibility(View.VISIBLE);
		// Type "0" shows the star icon only in Star mode with a non-empty star_price, matching the
		// price text chosen above. Unknown types clear the image but leave the view visible.
		if ("0".equals(gift.gifttype)) {

			if(sendGiftBottomDialog.getAiBiCurPayModel() == SendGiftBottomDialog.AiBiGiftPayModel.Star) {
				if(TextUtils.isEmpty(gift.star_price)) {
					holder.gift_monty_type_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_charge_coin));
				} else {
					holder.gift_monty_type_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.mini_icon_star));
				}
			} else {
				holder.gift_monty_type_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_charge_coin));
			}

		} else if ("1".equals(gift.gifttype)) {
			holder.gift_monty_type_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_diamond));
		} else if("2".equals(gift.gifttype)){
			holder.gift_monty_type_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_star));
		} else {
			holder.gift_monty_type_iv.setImageDrawable(null);
		}

		// 红包礼物: 隐藏数量和货币图标
		if (gift.mType == Gift.GiftType.RedBag) {
			holder.gift_bag_count.setVisibility(View.GONE);
			holder.mGiftValue.setText("拼手气");
			holder.gift_monty_type_iv.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * getPriority never returns ROOM_VIP or DISCOUNT.
	 */
	enum Priority {
		NULL, PRIZE, PEERAGE, PEERAGE_VIHICLE, ROOM_VIP, GLOBLE, DISCOUNT, VOICE,
	}

	/**
	 * The first matching check wins, so a box game gift that also has a peerage icon gets PRIZE.
	 */
	private Priority getPriority(Gift gift) {
		if (gift == null) {
			return Priority.NULL;
		} else if (gift.isBoxGameGift) {
			return Priority.PRIZE;
		} else if (!TextUtils.isEmpty(gift.peerage_icon)) {
			return Priority.PEERAGE;
		} else if (gift.mPrivilegeType == Gift.GiftPrivilegeType.VIP && (gift.mType == Gift.GiftType.Vehicle_A ||
				gift.mType == Gift.GiftType.Vehicle_B || gift.mType == Gift.GiftType.Vehicle_C||gift.mType == Gift.GiftType.Vehicle_D)) {
			return Priority.PEERAGE_VIHICLE;
		} else if ("1".equals(gift.mGlobal)) {
			return Priority.GLOBLE;
		} else if (!TextUtils.isEmpty(gift.mSoundPath)) {
			return Priority.VOICE;
		} else {
			return Priority.NULL;
		}
	}

	/**
	 * Maps the gift's priority to a tag image. PEERAGE loads its remote icon, and VOICE uses the
	 * white icon on the black theme and the black icon otherwise.
	 */
	private void setTagIcon(Gift gift, ImageView iv) {
		Priority priority = getPriority(gift);
		ULog.out("setTagIcon.name=" + gift.name + ",priority=" + priority);
		iv.setVisibility(View.VISIBLE);
		switch (priority) {
		case PRIZE:
			iv.setImageResource(R.drawable.icon_gift_tag_prize);
			break;
		case PEERAGE:
			GlideApp.with(iv.getContext())
					.load(gift.peerage_icon)
					.into(iv);
			break;
		case PEERAGE_VIHICLE:
			iv.setImageResource(R.drawable.gift_car_vip);
			break;
		case ROOM_VIP:
			break;
		case DISCOUNT:
			break;
		case GLOBLE:
			iv.setImageResource(R.drawable.icon_gift_tag_global);
			break;
		case VOICE:
			iv.setImageResource(theme == black_color ? R.drawable.icon_gift_tag_voice_white : R.drawable.icon_gift_tag_voice_black);
			break;
		default:
			iv.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * A non-empty cicon_boxgame wins over cicon, and when both are empty the tag is hidden.
	 */
	private void setTagIcon2(Gift gift, ImageView iv) {
		ULog.out("setTagIcon2.gift=" + gift.name + ",cicon=" + gift.cicon + ",cicon_boxgame=" + gift.cicon_boxgame);
		final String showIcon;
		if (!TextUtils.isEmpty(gift.cicon_boxgame)) {
			showIcon = gift.cicon_boxgame;
		} else if (!TextUtils.isEmpty(gift.cicon)) {
			showIcon = gift.cicon;
		} else {
			showIcon = null;
		}
		ULog.out("setTagIcon2.showIcon=" + showIcon);
		if (TextUtils.isEmpty(showIcon)) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
			GlideApp.with(context)
					.load(showIcon)
					.into(iv);
		}
	}

	/**
	 * The lookups run once per inflated view; getView then reuses the holder through the view tag.
	 */
	private ViewHolder createHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.mGiftIcon = (ImageView) view.findViewById(R.id.gift_item_image);
		holder.mGiftName = (TextView) view.findViewById(R.id.gift_item_name);
		holder.mGiftValue = (TextView) view.findViewById(R.id.gift_item_value);
		holder.gift_bag_count = (TextView) view.findViewById(R.id.gift_bag_count);
		holder.iv_tag = (ImageView) view.findViewById(R.id.iv_tag);
		holder.container = view.findViewById(R.id.container);
		holder.gift_monty_type_iv = view.findViewById(R.id.gift_monty_type_iv);
		return holder;
	}

	private static class ViewHolder {
		ImageView mGiftIcon;
		TextView mGiftName;
		TextView mGiftValue;
		TextView gift_bag_count;
		ImageView iv_tag;
		View container;
		ImageView gift_monty_type_iv;
	}

	/**
	 * Passed with every GiftClick event so receivers know which tab the click came from.
	 */
	private SendGiftBottomDialog.TabType tabType;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		ULog.out("onItemClick:pos=" + position + ",getCount=" + getCount());
		// Positions at or past the item count return before getItem is called.
		if(position >= getCount()){
			return;
		}
		// Filled with the icon's x and y on screen, which travel with the click event.
		int[] magicIconLoc = new int[2];
		view.findViewById(R.id.gift_item_image).getLocationOnScreen(magicIconLoc);

		Gift gift = (Gift) getItem(position);
		// The dialog's hash code is sent so receivers can tell which dialog instance posted the
		// event.
		EventBus.getDefault().post(new GiftClick(gift, tabType, sendGiftBottomDialog.hashCode(), magicIconLoc));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			releaseAnim();
	}

	/**
	 * The preview folder is the gift preview directory plus gid + "_s". A stored md5sum.encode
	 * file in it is compared with the resource's animation md5. If either md5 is empty, they
	 * differ, or the png folder is missing, a download or unpack is requested and play waits for
	 * its completion callback.
	 */
	private void onItemClickAnim(final ImageView view, final com.garretra.kshare.requestobjs.Gift ig) {
		releaseAnim();
		ULog.d(TAG, "onItem Click Anim: " + ig.gid);
		if (localResources == null)
			return;

		final File dir = new File(CommonUtil.getGiftPreviewDir() + ig.gid + "_s/png");
		Resources.Gift gift = ig.getResourcesGift();
		String md5 = FileUtils.getFileContent(new File(CommonUtil.getGiftPreviewDir() + ig.gid + "_s", "md5sum.encode").getPath());
		String smd5 = gift.getAnimationsmd5();
		ULog.d(TAG, "md5: " + smd5 + "; smd5: " + md5 + "; file: " + dir.getPath());
		if (TextUtils.isEmpty(smd5) || TextUtils.isEmpty(md5) || !smd5.equals(md5)
				|| !dir.exists()) {
			GiftDownLoadUtils obj = GiftDownLoadUtils.getInstance(mContext);
			obj.decompressOrDownloadGiftPreview(ig, gift, localResources);
			// Weak references keep the pending callback held by the GiftDownLoadUtils instance
			// from keeping this adapter or its view alive.
			final WeakReference<RoomGiftAdapter> adapterRef = new WeakReference<>(this);
			final WeakReference<ImageView> viewRef = new WeakReference<>(view);
			GiftDownLoadUtils.getInstance(mContext).setOnGiftPreviewDecompressComplete(gid -> {
				RoomGiftAdapter adapter = adapterRef.get();
				ImageView target = viewRef.get();
				// Only a completion for this gift's "_s" id plays, and only if the adapter and
				// view still exist.
				if(adapter != null && target != null && gid.equals(ig.gid + "_s"))
					adapter.playAnim(dir, target);
			});
		} else
			playAnim(dir, view);
	}

	/**
	 * Each call posts work that builds a fresh AnimationDrawable and stores it in the shared
	 * field. releaseAnim can stop it, or drop the post if it has not run yet.
	 */
	private synchronized void playAnim(final File dir, final ImageView view) {
		handler.post(() -> {
			animationDrawable = new AnimationDrawable();
			ArrayList<File> files = FileUtils.getFiles(dir, new ArrayList<File>());
			ULog.d(TAG, "play Anim: " + dir.getAbsolutePath());
			int length = files.size();
			// Each png or jpg file becomes a 180 ms looping frame, in the order getFiles returns
			// them, so 10 frames give a 1.8 s cycle. The animation starts after the first frame is
			// added and keeps growing while it runs.
			if (length != 0) {
				for (int i = 0; i < length; i++) {
					String fileName = files.get(i).getName();
					// Takes the text after the last dot; a name with no dot yields the whole name,
					// so it is skipped unless it is exactly "png" or "jpg".
					String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
					if ("png".equals(fileType) || "jpg".equals(fileType)) {
						Drawable bitmap = Drawable.createFromPath(files.get(i).toString());
						animationDrawable.addFrame(bitmap, 180);
						animationDrawable.setOneShot(false);
						view.setImageDrawable(null);
						view.setBackground(animationDrawable);
						if (!animationDrawable.isRunning())
							animationDrawable.start();
					}
				}
			}
		});
	}

	/**
	 * Frames are stopped, their bitmaps recycled and callbacks cleared only while the animation is
	 * running. Pending handler posts, including a queued playAnim, are always removed.
	 */
	private void releaseAnim() {
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
			for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
				Drawable drawable = animationDrawable.getFrame(i);
				if (drawable instanceof BitmapDrawable) {
					((BitmapDrawable) drawable).getBitmap().recycle();
				}
				drawable.setCallback(null);
			}
			animationDrawable.setCallback(null);
			animationDrawable = null;
		}
		handler.removeCallbacksAndMessages(null);
	}
}

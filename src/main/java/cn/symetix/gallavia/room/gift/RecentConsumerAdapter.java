/*
 * Renders a list of Gift records as RecyclerView rows, optionally followed by one bottom tip row
 * with a caption. Callers change the public giftList through addItem, clearItem and
 * setNeedAddBottomViewTag, and each of these calls notifyDataSetChanged so every visible row is
 * rebound. The item count is giftList.size() plus one while the tip flag is set. The view type is
 * the tip type only at index giftList.size(), and onCreateViewHolder and onBindViewHolder both
 * dispatch on that type. Avatar and row clicks share one listener that reads the row index from
 * the view tag and opens ZoneActivity for the gift's sender.
 */
package cn.symetix.gallavia.room.gift;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class RecentConsumerAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {
	private final String TAG = RecentConsumerAdapter.class.getSimpleName();
	/**
	 * VIEW_TYPE_ONE marks a gift row, and VIEW_TYPE_TWO marks the single bottom tip row, which can
	 * only appear at index giftList.size().
	 */
	private  final int VIEW_TYPE_ONE = 0;
	private  final int VIEW_TYPE_TWO = 1;
	public List<Gift> giftList = new ArrayList<Gift>();
	private boolean needAddBottomViewTag;
	private String mBottomDesc;
	private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
	private DisplayImageOptions giftoptions = ImageUtil.getDefaultOptionForGift();
	private ImageLoader imgLoader;
	private Activity mContext;
	/**
	 * Set at construction. It selects either the shorter player title setup or the fuller setup
	 * with level, auth icon and pendant in getViewTypeOneView.
	 */
	boolean fromPlayer;
	public RecentConsumerAdapter(Activity mContext, boolean fromPlayer) {
		this.mContext = mContext;
		this.fromPlayer  = fromPlayer;
		this.imgLoader = ImageLoaderUtil.getInstance();
	}
	/**
	 * Sets the tip caption and whether a trailing tip row is counted. Toggling the flag changes
	 * getAdapterItemCount by one, which is why the whole list is notified.
	 */
	public void setNeedAddBottomViewTag(String mBottomDesc,boolean bool) {
		this.mBottomDesc  = mBottomDesc;
		needAddBottomViewTag = bool;
		notifyDataSetChanged();
	}
	@Override
	public RecyclerView.ViewHolder getViewHolder(View view) {
		return null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
		if (viewType == VIEW_TYPE_ONE) {
			// Inflated without a parent, so the XML layout params of the layout root are not
			// applied. The tip row gets explicit params later in getViewTypeTwoView.
			return new NormalViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_gift_consumer_v3, null));
		} else {
			// The parent is kept in the holder so the tip's height can be computed from the
			// parent's current height at bind time.
			return new BottomTipViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_gift_record_tip, null),parent);//返回自定义view的viewholder
		}
	}

	public void addItem(List<Gift> list) {
		giftList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * The index must lie within 0..giftList.size(), or addAll throws IndexOutOfBoundsException. It
	 * is used with 0 after clearItem to load a first page.
	 */
	public void addItem(int index,List<Gift> list) {
		giftList.addAll(index,list);
		notifyDataSetChanged();
	}
	public void clearItem(){
		giftList.clear();
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
		// The type is recomputed from the position with the same rule that chose the holder type,
		// so each cast below matches the holder it receives.
		int viewType = getItemViewType(position);
		switch (viewType){
			case VIEW_TYPE_ONE:
				getViewTypeOneView((NormalViewHolder) holder,position);
				break;
			case VIEW_TYPE_TWO:
				getViewTypeTwoView(holder.itemView,((BottomTipViewHolder)holder).parentView);
				break;
		}
	}

	private View getViewTypeTwoView(View view,ViewGroup viewGroup){
		int viewItemHeight = UIUtil.getInstance().dp2px(87);
		int viewBottomHeight = UIUtil.getInstance().dp2px(60);
		// the tip fills the space left below the items, but is never lower than viewBottomHeight
		int viewHeight = viewGroup.getHeight() - (viewItemHeight * giftList.size());
		if (viewHeight > viewBottomHeight) {
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewHeight));
		} else {
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewBottomHeight));
		}
		TextView desc_tv =((TextView)view.findViewById(R.id.desc_tv)) ;
		desc_tv.setText(mBottomDesc);
		return  view;

	}

	private void getViewTypeOneView(NormalViewHolder holder,int position){
		// Positions reaching here are below giftList.size(), because only the tip index maps to
		// the other type.
		Gift mGift = getItem(position);
		// When the gift has no user, the row's avatar, name and click targets are cleared.
		if (mGift.user != null) {
			holder.ll_title.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(mGift.user.face)) {
				imgLoader.displayImage(mGift.user.face, holder.left, options);
			}
			// itemImageClickListener reads this position tag. Rebinding after each
			// notifyDataSetChanged keeps the tag in step with giftList.
			holder.left.setTag(position);
			holder.left.setOnClickListener(itemImageClickListener);
			holder.gift_item_layout.setTag(position);
			holder.gift_item_layout.setOnClickListener(itemImageClickListener);
			String recvTime = "";
			String title = "";
			if (!TextUtils.isEmpty(mGift.user.getFullName())) {
				imgLoader.displayImage(mGift.user.face, holder.left, options);
				title = mGift.user.getFullName();
			}
			recvTime = mGift.recvtime;
			setForTime(holder.time,recvTime);

			holder.desc_tv.setText(mGift.desc);
			imgLoader.displayImage(mGift.icon, holder.right, giftoptions);
			int giftCount = 0 ;
			// A null or non-numeric giftcount leaves giftCount at 0, which hides the count badge.
			// For example, "3" shows as x3 and "1" is hidden.
			try {
				giftCount = Integer.parseInt(mGift.giftcount);
			}catch (Exception e){

			}
			if(giftCount>1){
				holder.gift_record_count_tv.setVisibility(View.VISIBLE);
				holder.gift_record_count_tv.setText("x" + mGift.giftcount);
			}else{
				holder.gift_record_count_tv.setVisibility(View.GONE);
			}
			if(fromPlayer){
				TitleController.getInstance("播放器礼物(明细)", holder.ll_title)
						.lowKey(mGift.user.getExtension().lowkey,mGift.user.getExtension().peerage_lowkey)
						.title(title, R.style.bb_medium_medium_dp_text_view);
			}else {
				TitleController.getInstance("个人空间礼物(最近)", holder.ll_title)
						.lowKey(mGift.user.getExtension().lowkey,mGift.user.getExtension().peerage_lowkey)
						.titleW(title, R.style.bb_medium_medium_dp_text_view)
						.level(mGift.user.level)
						.auth(mGift.user.icon)
						.pendant(holder.pv,mGift.user.getExtension());
			}


		} else {
			// Cancelling the pending load stops a recycled holder from later receiving the
			// previous gift's avatar.
			imgLoader.cancelDisplayTask(holder.left);
			holder.left.setImageDrawable(null);
			holder.left.setOnClickListener(null);
			holder.gift_item_layout.setOnClickListener(null);
			holder.desc_tv.setText(mGift.desc);
			holder.ll_title.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * An unparsable or null recvTime falls back to 0, which is still passed to
	 * DateUtil.converDayTimeDF and displayed.
	 */
	private void setForTime(TextView textView,String recvTime) {
		long longTiem = 0;
		try{
			longTiem = Long.parseLong(recvTime);
		}catch(Exception e){

		}
		String time = DateUtil.converDayTimeDF(longTiem);
		textView.setText(time);
	}


	View.OnClickListener itemImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag is the adapter position set during binding. Rows whose gift has no user have
			// their listeners cleared, so clicks only arrive from rows bound with a user.
			int pos = (Integer) view.getTag();
			Account account = new Account();
			Gift msg = getItem(pos);
			Gift.SimpleUser user = msg.user;
			if (user != null) {
				// Without a uid no account page can be opened, so the click does nothing.
				if(TextUtils.isEmpty(user.uid)){
					return;
				}
				account.uid = user.uid;
				if (!TextUtils.isEmpty(user.nickname)) {
					account.nickname = user.nickname;
				}
				if (!TextUtils.isEmpty(user.face)) {
					account.setFace(user.face);
				}
				account.setFullName(user.getFullName());
				ZoneActivity.launch(mContext, account);

			}
		}
	};

	@Override
	public int getAdapterItemViewType(int position) {
		// When the tip flag is off, index giftList.size() lies outside getAdapterItemCount. The
		// tip type is therefore only returned for a counted row.
		if (giftList.size() == position) {
			if (needAddBottomViewTag) {
				return VIEW_TYPE_TWO;
			}
		}
		return VIEW_TYPE_ONE;
	}

	/**
	 * Throws IndexOutOfBoundsException for any index outside giftList, such as the tip row's
	 * index.
	 */
	private Gift getItem(int pos) {
		return giftList.get(pos);
	}

	class NormalViewHolder extends RecyclerView.ViewHolder {
		View gift_item_layout;
		ImageView left,right;
		TextView time,desc_tv;
		TextView gift_record_count_tv;
		LinearLayout ll_title;
		PendantView pv;
		public NormalViewHolder(View view) {
			super(view);
			gift_item_layout = view.findViewById(R.id.gift_item_layout);
			left = (ImageView) view.findViewById(R.id.gift_item_image_left);
			right = (ImageView) view.findViewById(R.id.gift_item_image_right);
			time = (TextView) view.findViewById(R.id.gift_item_text);
			desc_tv = (TextView) view.findViewById(R.id.desc_tv);
			gift_record_count_tv= (TextView)view.findViewById(R.id.gift_record_count_tv);
			ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
			pv = (PendantView)view.findViewById(R.id.pv);

		}
	}

	@Override
	public int getAdapterItemCount() {
		int size = giftList.size();
		return needAddBottomViewTag ? size + 1 : size;
	}

	/**
	 * Holds the tip row together with the parent that was passed at creation.
	 */
	class BottomTipViewHolder extends RecyclerView.ViewHolder {
		 TextView desc_tv ;
		 ViewGroup parentView;
		public BottomTipViewHolder(View itemView,ViewGroup parentView) {
			super(itemView);
			this.parentView = parentView;
			desc_tv = (TextView) itemView.findViewById(R.id.desc_tv);
		}
	}


}

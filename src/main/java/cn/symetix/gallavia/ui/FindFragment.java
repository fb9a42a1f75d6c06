/*
 * Shows the discovery tab: a pull-down-refresh list with shortcut buttons in its header and hot
 * programs as rows. onCreateView builds the header, list and adapter, then initData starts a
 * hot-program request. That request's listener ends the refresh indicator and, on success, fills
 * the adapter with the first group's items. Pulling down repeats the same request. Header clicks
 * open search, invite sharing, the family room or the rankings, and row clicks open the tapped
 * item.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.farmily.FarmilyRoomActivity;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.ShareObject;
import cn.gallavia.blackbeauty.main.ui.BangDanActicity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.GuangChangList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.util.List;

public class FindFragment extends BaseFragmentTab implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2 {
	private View mHeadView;

	private PullToRefreshListView mRefreshListView;

	private ListView mListView;

	private HotProgramAdapter mAdapter = null;
	
	/**
	 * Request object for hot programs, created in initData and reused for every pull-down refresh.
	 */
	private GuangChangList mHotProgram = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_simple_pulllist, null);
		// initView must run before initData, because the request listener uses mRefreshListView
		// and mAdapter.
		initView(view);
		initData();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_people:
			SearchCommonActivity.launch(getActivity(),
					SearchCommonActivity.SearchType.People);
			break;
		// Anonymous users only get a login prompt. Otherwise the invite text, link and image come
		// from the Sina invite config; when that config is absent, the click does nothing.
		case R.id.find_invite:{
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
				return;
			}
			ThirdConfig.ThirdInfo tInfo = ThirdConfig.getThirdInfo(ThirdConfig.ThirdType.SINA,
					ThirdConfig.ThirdInfoType.InviteFriends);
			if (tInfo != null) {
				ShareObject shareObj = new ShareObject();
				shareObj.mType = ThirdConfig.ThirdType.SINA;
				shareObj.mInfoType = ThirdConfig.ThirdInfoType.InviteFriends;
				shareObj.shareTitle = "邀请好友";
				shareObj.shareUrl = tInfo.url;
				shareObj.picUrl = tInfo.imgurl;
				shareObj.shareNikeName = Session.getCurrentAccount().nickname;
				shareObj.shareContent = tInfo.msg;
				
				OnekeyShare oks = new OnekeyShare(shareObj, getActivity());
				oks.show();
			}
		}
			break;
		case R.id.find_enter_farmily:
			FarmilyRoomActivity.launch(getActivity());
			break;
		case R.id.find_enter_ranking:
			BangDanActicity.launch(getActivity());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Header icon sizes are designed against a 640-wide screen and scaled to the real width.
	 */
	public static final int SCREEN_WIDTH = 640;
	public static final int TOP_ITEM_WIDTH = 90;

	private void initViewLayout(View view) {
		if (view == null) {
			return;
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Multiplying before dividing keeps integer precision: on a 1080 px screen, 1080 * 90 /
		// 640 = 151 px. The height copies the width to make a square.
		params.width = UIUtil.getInstance().getmScreenWidth() * TOP_ITEM_WIDTH / SCREEN_WIDTH ;
		params.height = params.width;
		view.setLayoutParams(params);
	}

	private void initView(View view) {
		TextView tv = (TextView) view.findViewById(R.id.public_topbar_title);
		tv.setText("发现");
		view.findViewById(R.id.public_topbar_back).setVisibility(View.GONE);
		mHeadView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_find_headview, null);
		// The header must be inflated first, because initMoreProgramTitle looks up a view inside
		// it.
		initHeadLayoutView(mHeadView);
		// The more-programs title stays hidden until a non-empty result arrives.
		initMoreProgramTitle(false);
		
		mRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.public_items_listview);
		mRefreshListView.setOnRefreshListener(this);
		// Only pull-down is enabled; onPullUpToRefresh just ends the indicator.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.addHeaderView(mHeadView);

		mAdapter = new HotProgramAdapter(getActivity());
		// onItemClick subtracts this offset of 2 from the clicked list position before looking up
		// an item; e.g. position 3 maps to item 1.
		mAdapter.setOffset(2);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
	}
	
	private void initMoreProgramTitle(boolean show) {
		if(show) {
			mHeadView.findViewById(R.id.find_more_program_head).setVisibility(View.VISIBLE);
		}else {
			mHeadView.findViewById(R.id.find_more_program_head).setVisibility(View.GONE);
		}
	}

	protected void initHeadLayoutView(View view) {
		view.findViewById(R.id.find_people).setOnClickListener(this);
		view.findViewById(R.id.find_room).setOnClickListener(this);
		view.findViewById(R.id.find_farmilys).setOnClickListener(this);
		view.findViewById(R.id.find_invite).setOnClickListener(this);
		view.findViewById(R.id.find_enter_farmily).setOnClickListener(this);
		view.findViewById(R.id.find_enter_ranking).setOnClickListener(this);
		initViewLayout(view.findViewById(R.id.find_people_img));
		initViewLayout(view.findViewById(R.id.find_room_img));
		initViewLayout(view.findViewById(R.id.find_farmilys_img));
		initViewLayout(view.findViewById(R.id.find_invite_img));
	}

	/**
	 * Every outcome (success, failure or cancel) ends the refresh indicator. Only a GuangChangList
	 * result updates the rows.
	 */
	private SimpleRequestListener hotProgramListen = new SimpleRequestListener() {
		
		@Override
		public void onRequestFinished(RequestObj obj) {
			mRefreshListView.onRefreshComplete();
			if (obj instanceof GuangChangList) {
				updateHotPrgram((GuangChangList)obj);
			}
		}
		
		@Override
		public void onRequestFailed(RequestObj obj) {
			mRefreshListView.onRefreshComplete();
		}
		
		@Override
		public void onRequestCancel(RequestObj obj) {
			mRefreshListView.onRefreshComplete();
		}
	};

	private static class HotProgramAdapter extends
			ArrayListAdapter<GuangChang.Item> implements
			AdapterView.OnItemClickListener {

		DisplayImageOptions options;

		ImageLoader imgLoader;
		
		/**
		 * Banner aspect ratio of 612:280, used to size each row image.
		 */
		private static final int ItemWidth = 612;
		private static final int ItemHeight = 280;

		public HotProgramAdapter(Activity context) {
			super(context);
			options = ImageUtil.getDefaultOptionForBanner();
			imgLoader = ImageLoaderUtil.getInstance();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GuangChang.Item top = (GuangChang.Item) getItem(position);
			// A null item returns the recycled view unchanged, without binding.
			if (top == null) {
				return convertView;
			}
			
			ViewHolder holder;
			
			// A recycled view that has no holder tag is replaced by a fresh inflation.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.hot_program_item, null);
				holder = createViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Visibility is reset first because rows are recycled. A view last used for a more-row
			// would otherwise keep its main layout hidden.
			initViewHolder(holder);
			// view_type 7 marks a more-row that shows only its title followed by >>. Other types
			// show the title, an optional subtitle and the banner image.
			if (top.view_type.equalsIgnoreCase("7")) {
				 holder.mItemLayout.setVisibility(View.GONE);
				 holder.mItemMore.setVisibility(View.VISIBLE);
				 holder.mItemMore.setText(top.title + " >>");
			}else {
				holder.mItemTitle.setText(top.title);
				if (TextUtils.isEmpty(top.subTitle)) {
					holder.mItemTime.setVisibility(View.GONE);
				}else {
					holder.mItemTime.setVisibility(View.VISIBLE);
					holder.mItemTime.setText(top.subTitle + " >>");
				}
				imgLoader.displayImage(top.image, holder.mItemPic,
						options);
			}
			return convertView;
		}
		
		private void initViewHolder(ViewHolder holder) {
			holder.mItemLayout.setVisibility(View.VISIBLE);
			 holder.mItemMore.setVisibility(View.GONE);
		}

		private ViewHolder createViewHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.mItemLayout = convertView.findViewById(R.id.hot_program_item_layout);
			holder.mItemPic = (ImageView) convertView
					.findViewById(R.id.hot_program_item_pic);
			ViewGroup.LayoutParams params = holder.mItemPic.getLayoutParams();
			
			// Width is the screen minus 7 dp on each side, and height keeps the 612:280 ratio. At
			// 1080 px and density 3, width = 1080 - 42 = 1038 and height = 1038 * 280 / 612 = 474.
			// The existing LayoutParams object is changed in place.
			params.width = (int) (UIUtil.getInstance().getmScreenWidth() - (UIUtil.getInstance().getDensity() * 7) * 2);
			params.height = params.width * ItemHeight / ItemWidth;
			
			holder.mItemTitle = (TextView) convertView
					.findViewById(R.id.hot_program_item_title);
			holder.mItemTime = (TextView) convertView
					.findViewById(R.id.hot_program_item_time);
			holder.mItemMore = (TextView) convertView
					.findViewById(R.id.hot_more_program);
			return holder;
		}

		class ViewHolder {
			private View mItemLayout;
			private ImageView mItemPic;
			private TextView mItemTitle;
			private TextView mItemTime;
			private TextView mItemMore;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ULog.d("FindFragment", "onItemClick: " + position);
			// Positions below the offset or beyond the item count are ignored.
			position = position - this.getOffset();
			ULog.d("FindFragment", "onItemClick: " + position + "; offset: " + this.getOffset());
			if (position < 0 || position >= this.getCount()) {
				return;
			}
			GuangChang.Item item = (GuangChang.Item) getItem(position);
			if (item != null) {
				// Opens the item through the same GuangChangItemEntry call that the web fragment
				// uses for app links.
				UIUtils.GuangChangItemEntry(mContext, item, true);
			}
		}

	}

	private void initData() {
		mHotProgram = new GuangChangList(GuangChangList.GuangChangListType.HOT_PROGRAM);
		mHotProgram.setListener(hotProgramListen);
		// First load; the listener set just before receives the result.
		mHotProgram.refresh();
	}

	@Override
	public void onPullDownToRefresh() {
		if (mHotProgram != null) {
			mHotProgram.refresh();
		}
	}

	@Override
	public void onPullUpToRefresh() {
		mRefreshListView.onRefreshComplete();
	}
	
	private void updateHotPrgram(GuangChangList list) {
		List<GuangChang.Item> items = null;
		if (list != null && list.mGuangChangs != null && list.mGuangChangs.size() > 0) {
			// Only the first group's item list is shown.
			items = list.mGuangChangs.get(0).itemList;
		}
		// A missing or empty result hides the title and clears the rows, with an explicit notify.
		if (items == null || items.size() == 0) {
			initMoreProgramTitle(false);
			mAdapter.clearItem();
			mAdapter.notifyDataSetChanged();
			return;
		}
		initMoreProgramTitle(true);
		// Old rows are cleared first, so a refresh replaces the list rather than appending to it.
		mAdapter.clearItem();
		mAdapter.addItem(items);
	}
}

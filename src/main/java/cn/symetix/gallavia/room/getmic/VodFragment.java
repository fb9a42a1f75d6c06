/*
 * Builds a room's song-request screen: a pull-to-refresh song list whose header holds an
 * auto-sliding banner and a one-row grid of entries, and whose footer holds a two-column topic
 * grid. initView inflates and wires the views, then initData creates the adapters and request
 * objects and refreshes the home-page request after a 500 ms delay. When that request finishes,
 * updateVodHome sorts its groups into banner, top-grid and bottom-grid data and shows at most five
 * songs from the Channel it carries. Most navigation first calls isNeedPaimaiToast, which shows a
 * toast and blocks the action while the flag is set. The static counters in KShareApplication are
 * shown on badge buttons in the top grid and reset when their entries are tapped.
 */
package cn.symetix.gallavia.room.getmic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.GuangChangADVItemAdapter;
import cn.symetix.gallavia.adapter.SongLoadingListAdapter;
import cn.symetix.gallavia.songstudio.SearchSongActivity;
import cn.symetix.gallavia.ui.BanzouSimpleActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RoomUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.GuangChangList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.AutoSlideGallery;
import com.garretra.kshare.widget.FlowIndicator;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself listens for pull gestures, for Channel request events and for clicks; the
 * home-page request reports to the separate vodHomePageListener instead.
 */
public class VodFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2, RequestObj.RequestListener,
		View.OnClickListener {
	private static final String TAG = "VodFragment";
	private ListView mListView;
	private View mFooterView;
	private View mHeadView;
	private Channel mChannel;

	private View mListViewHeadTitle;
	private PullToRefreshListView mRefreshListView;
	private ViewGroup container;
	private GridView topTuijianGridView;
	private GridView tuijianGridView;
	private TuijianAdapter tuijianAdapter;
	public TopTuijianAdapter topTuijianAdapter;
	/**
	 * These stay null until TopTuijianAdapter binds a cell whose item datatype is "20" or "21";
	 * that cell's badge button is then stored here, so onResume and the reset methods test them
	 * for null.
	 */
	public Button downing_notify_count;
	private Button works_notify_count;

	private View mHeadBannerLayout = null;

	/**
	 * Kept in step with mSongAdapter: each place that fills the adapter clears or appends to this
	 * list the same way.
	 */
	private List<Song> mSongList = new ArrayList<Song>();
	private SongLoadingListAdapter mSongAdapter;
	private GuangChangList mVodGuangChangList = null;

	private GuangChang mCategorys = null;  //底部，分类
	private GuangChang mTopCategorys = null;  //顶部，分类
	/**
	 * These flags are read when the views are built: isNeedPaimaiToast is copied into the banner
	 * and song adapters, and isPaimaiRoom decides the button's visibility in initView, so they
	 * take effect only if set before onCreateView.
	 */
	public boolean isNeedPaimaiToast = false;
	public boolean iscanPaimai = false;
	public boolean iscanVideoPaimai = false;
	public boolean isPaimaiRoom = false;
	/**
	 * Passed, with the two permission flags above, to RoomUtil.iscanPaimai when the room button is
	 * tapped.
	 */
	public String forbidreason = "";
	private View paimaiBtn;
	
	public static VodFragment newInstance() {
		VodFragment fragment = new VodFragment();
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(getActivity(),
				"UIsimpleLiveRoomActivitySong");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PreferencesUtils.savePrefBooleanWriteable(getActivity(),
				"is_paimai", true);
		// The root is inflated with no parent and kept in container so onDestroyView can detach it
		// from whatever parent it received.
		this.container = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.frag_room_diange, null);
		initView(this.container);
		initData();
		return this.container;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the root view from the parent it is attached to.
		ViewGroup parent = (ViewGroup) container.getParent();
		if (parent != null)
			parent.removeView(container);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The badges are redrawn from the shared static counters on every resume.
		if (downing_notify_count != null)
			KShareUtil.setNumUpIcon(KShareApplication.downingSongCount, downing_notify_count);
		if (works_notify_count != null)
			KShareUtil.setNumUpIcon(KShareApplication.recordedSongCount, works_notify_count);
		
		// Rows are redrawn only when the adapter already holds songs.
		if (mSongAdapter != null && mSongAdapter.getCount() > 0)
			mSongAdapter.notifyDataSetChanged();
		
		MobclickAgent.onPageStart("房间点歌界面"); // 手动统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("房间点歌界面");
	}

	/**
	 * The size handed to the banner adapter for its items.
	 */
	private static final float WIDTH = 320, HEIGHT = 124;
	private AutoSlideGallery advSlideGallery = null;
	private FlowIndicator indicator;
	/**
	 * Starts at zero so the indicator shows no dots until initADV sets it to the banner count.
	 */
	private int indicatorCount = 0;

	private GuangChangADVItemAdapter advItemsAdapter = null;

	private void initHeadADVView(View view) {
		mHeadBannerLayout = view.findViewById(R.id.headbanner_top_layout);
		// The banner stays hidden until initADV receives at least one item.
		mHeadBannerLayout.setVisibility(View.GONE);
		advSlideGallery = (AutoSlideGallery) view.findViewById(R.id.advs_gallery);

		indicator = (FlowIndicator) view.findViewById(R.id.advs_pos_fi);
		indicator.setCount(indicatorCount);

		advItemsAdapter = new GuangChangADVItemAdapter(getActivity(), WIDTH,
				HEIGHT, false);
		advItemsAdapter.isNeedPaimaiToast = isNeedPaimaiToast;
		advSlideGallery.setAdapter(advItemsAdapter);
		advSlideGallery.setOnItemClickListener(advItemsAdapter);
		// Keeps the indicator dot in step with the gallery's selected position.
		advSlideGallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener());
	}
	protected void initView(View view) {
		((TextView)view.findViewById(R.id.head_title_tv)).setText(R.string.head_findsong);
		view.findViewById(R.id.head_back_layout).setOnClickListener(this);
		
		ULog.d(TAG, "initView");
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Header, title row and footer are inflated without a parent because initData attaches
		// them to the list with addHeaderView and addFooterView.
		mHeadView = LayoutInflater.from(getActivity()).inflate(
				R.layout.vod_head_view_v6, null);
		mFooterView = inflater.inflate(R.layout.vod_footer_view, null);
		View footerTitle = mFooterView
				.findViewById(R.id.vod_footer_headtitle);
		// Hidden until updateViews finds topic items in the bottom grid.
		footerTitle.setVisibility(View.GONE);
		mListViewHeadTitle = inflater.inflate(R.layout.vod_item_title, null);
		View headTitle = mListViewHeadTitle
				.findViewById(R.id.vod_item_head_layout);
		// Hidden until updateVodHome receives a non-empty song list.
		headTitle.setVisibility(View.GONE);
		initHeadADVView(mHeadView);
		topTuijianGridView = (GridView) mHeadView
				.findViewById(R.id.vod_gridview_top_tuijian);
		// Three columns; resizeVodHeadView gives this grid the height of one row.
		topTuijianGridView.setNumColumns(3);
		tuijianGridView = (GridView) mFooterView
				.findViewById(R.id.vod_gridview_tuijian);

		mRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.public_items_listview);
		mRefreshListView.setOnRefreshListener(this);
		// Only pull-down is enabled; a pull-down reloads the whole home page through
		// onPullDownToRefresh.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListView = mRefreshListView.getRefreshableView();
		
		view.findViewById(R.id.vod_search_layout).setOnClickListener(this);
		paimaiBtn = view.findViewById(R.id.room_paimai_button);
		mListViewHeadTitle.findViewById(R.id.vod_item_head_layout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
            if (isNeedPaimaiToast()) {
                return;
            }

						// mChannel may by now be the Channel that updateVodHome took from the
						// home-page response rather than the default one built in initData.
						if (mChannel != null)
							BanzouSimpleActivity.launch(getActivity(), mChannel);
					}
				});
		
		if (isPaimaiRoom) {
			paimaiBtn.setVisibility(View.VISIBLE);
			paimaiBtn.setOnClickListener(this);
		} else {
			paimaiBtn.setVisibility(View.GONE);
		}
	}

	protected void initData() {
		// Both grid adapters take their inflater from the host activity, so they are created only
		// while the fragment is attached.
		topTuijianAdapter = new TopTuijianAdapter(this);
		topTuijianGridView.setAdapter(topTuijianAdapter);
		topTuijianGridView.setOnItemClickListener(topTuijianAdapter);

		tuijianAdapter = new TuijianAdapter(this);
		tuijianGridView.setAdapter(tuijianAdapter);
		tuijianGridView.setOnItemClickListener(tuijianAdapter);

		mSongAdapter = new SongLoadingListAdapter(getActivity(), Channel.ChannelType.Search, true);
		mSongAdapter.isNeedPaimaiToast = isNeedPaimaiToast;
		// A default hot-accompaniment search channel, used until the home-page response supplies
		// its own; registering the listener routes its results to onRequestFinished.
		mChannel = new Channel(Channel.ChannelType.Search,
				Channel.ChannelSearchType.ByHotBanZou);
		mChannel.setListener(this);
		mVodGuangChangList = new GuangChangList(
				GuangChangList.GuangChangListType.VOD_HOME_PAGE_LIVE);
		mVodGuangChangList
				.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
		mVodGuangChangList.setListener(vodHomePageListener);

		// The spinner is shown up front; each finished, cancelled or failed home-page request
		// stops it through vodHomePageListener.
		mRefreshListView.setRefreshing(true);
		// Views are attached before setAdapter, giving this order: banner and top grid, song
		// section title, songs, then topic grid footer.
		mListView.addHeaderView(mHeadView);
		mListView.addHeaderView(mListViewHeadTitle);
		mListView.addFooterView(mFooterView);
		mListView.setAdapter(mSongAdapter);

		// The first home-page request is posted 500 ms later on a Handler bound to the current
		// thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mVodGuangChangList.refresh();
			}
		}, 500);
	}

	/**
	 * Pushes the stored category groups into the two grids; because updateItems ignores empty
	 * lists, a grid keeps its earlier items when a new group is empty.
	 */
	private void updateViews() {
		if (mCategorys != null) {
			tuijianAdapter.updateItems(mCategorys.itemList);
			tuijianAdapter.notifyDataSetChanged();
			String title = mCategorys.mTitle;
			if (TextUtils.isEmpty(title)) {
				// Literal fallback title when the server sends none.
				title = "热门专题";
			}
			TextView tuijianTitle = (TextView) mFooterView
					.findViewById(R.id.vod_item_head_title);
			tuijianTitle.setText(title);
		}
		// The footer's "more" link is hidden every time.
		mFooterView.findViewById(R.id.vod_item_head_more).setVisibility(
				View.GONE);
		// Uses the adapter count rather than mCategorys, so items kept from an earlier response
		// still show the footer title.
		if (tuijianAdapter.getCount() > 0) {
			View footerTitle = mFooterView
					.findViewById(R.id.vod_footer_headtitle);
			footerTitle.setVisibility(View.VISIBLE);
		} else {
			View footerTitle = mFooterView
					.findViewById(R.id.vod_footer_headtitle);
			footerTitle.setVisibility(View.GONE);
		}
		if (mTopCategorys != null) {
			topTuijianAdapter.updateItems(mTopCategorys.itemList);
			topTuijianAdapter.notifyDataSetChanged();
		}
	}
	
  private class GalleryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // With an empty banner adapter the indicator is reset to the first dot.
      if (advItemsAdapter.getCount() != 0) {
        indicator.setSeletion(position);
      } else {
        indicator.setSeletion(0);
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

  };

	/**
	 * A null or empty group hides the banner. Otherwise auto-slide is chosen by count (off for one
	 * item, on for two or more), sliding is cancelled while items are swapped and started again
	 * afterwards.
	 */
	private void initADV(GuangChang advs) {
		if (advs == null || advs.itemList.size() == 0) {
			mHeadBannerLayout.setVisibility(View.GONE);
			return;
		}
		if (advs.itemList.size() == 1) {
			advSlideGallery.setAutoSlide(false);
		} else {
			advSlideGallery.setAutoSlide(true);
		}
		
		advSlideGallery.cancelAutoSlide();
		mHeadBannerLayout.setVisibility(View.VISIBLE);
		advItemsAdapter.clearItem();

		advItemsAdapter.addItem(advs.itemList);
		indicatorCount = advs.itemList.size();
		// A single banner shows no indicator dots.
		if (indicatorCount == 1) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);
		}
		indicator.setCount(indicatorCount);
		indicator.setSeletion(0);

		advSlideGallery.startAutoSlide();
	}

	private void updateVodHome(GuangChangList vodHome) {
		// The groups are parsed only when getErrno returns this exact value; otherwise only the
		// resize below may run, using earlier data.
		if (vodHome.getErrno() == 0xFFFFFC18) {
			GuangChang advs = null;
			for (int i = 0; i < vodHome.mGuangChangs.size(); i++) {
				GuangChang guangChang = vodHome.mGuangChangs.get(i);
				// Groups are matched by mType ignoring case; for several "adv" groups the last one
				// wins, and unknown types are skipped.
				if (guangChang.mType.equalsIgnoreCase("adv")) {
					advs = guangChang;
				} else if (guangChang.mType.equalsIgnoreCase("square")) {
                    // A "square" group with view type "0" feeds the top grid; any other view type
                    // feeds the bottom grid.
                    if (guangChang.mViewType.equalsIgnoreCase("0")) {
                        mTopCategorys = guangChang;
                    } else {
    					mCategorys = guangChang;
                    }
				}
			}
			updateViews();
			initADV(advs);

			if (vodHome.mList instanceof Channel) {
				// The response's Channel replaces mChannel, and the listener is set again so its
				// later more() results reach onRequestFinished.
				mChannel = (Channel) vodHome.mList;
				mChannel.setListener(this);

				// Old rows are cleared only when the new channel has songs; with none, earlier
				// rows stay and the section title is hidden.
				if (mChannel.getList().size() > 0) {
					mSongList.clear();
					mSongAdapter.clearItem();
					View headTitle = mListViewHeadTitle
							.findViewById(R.id.vod_item_head_layout);
					headTitle.setVisibility(View.VISIBLE);
					String title = mChannel.title;
					if (TextUtils.isEmpty(title)) {
						title = "热门专题";
						try {
							// getString throws when the fragment is not attached; the exception is
							// caught so the literal fallback stays.
							title = getString(R.string.hot_topic);
						} catch (Exception e) {
						}
					}
					TextView tuijianTitle = (TextView) mListViewHeadTitle
							.findViewById(R.id.vod_item_head_title);
					tuijianTitle.setText(title);
				} else {
					View headTitle = mListViewHeadTitle
							.findViewById(R.id.vod_item_head_layout);
					headTitle.setVisibility(View.GONE);
				}
				// Caps the rows at five: 12 songs give subList(0, 5), 3 give subList(0, 3), and 0
				// give an empty sublist.
				int number = 5;
				if (mChannel.getList().size() < 5) {
					number = mChannel.getList().size();
				}
				mSongList.addAll(mChannel.getList().subList(0, number));
				mSongAdapter.addItem(mChannel.getList().subList(0, number));
			}
		}
		if (mCategorys != null) {
			resizeVodHeadView();
		}
	}

	/**
	 * Sets fixed heights for both grids from screen width and item count. Bottom grid example with
	 * 5 items, a 720 px screen and density 2: rows 3, gaps h = 5/2 - 1 + 1 = 2, item width (720 -
	 * 24) / 2 = 348, item height (int)(348 * 160 / 308 + 44) = 224, so height = 224 * 3 + 2 * 10 *
	 * 2 = 712 px plus padding.
	 */
	private void resizeVodHeadView() {
		ViewGroup.LayoutParams layout = tuijianGridView.getLayoutParams();
		int h = tuijianAdapter.getCount() / 2 - 1
				+ (tuijianAdapter.getCount() % 2 == 0 ? 0 : 1);
		float width = (UIUtil.getInstance().getmScreenWidth() - 12 * UIUtil
				.getInstance().getDensity()) / 2;
		int itemHeight = (int) (width * 160 / 308 + 22 * UIUtil.getInstance()
				.getDensity());
		int height = (int) (itemHeight * (tuijianAdapter.getCount() / 2 + (tuijianAdapter
				.getCount() % 2 == 0 ? 0 : 1)) + h * 10
				* UIUtil.getInstance().getDensity());
		ULog.d(
				TAG,
				"layout.height: " + layout.height + "; count : "
						+ tuijianAdapter.getCount() + "; verticalNum: " + h);
		layout.height = height + tuijianGridView.getPaddingBottom()
				+ tuijianGridView.getPaddingTop();
		// The paimai button adds another 10 dp.
		if(paimaiBtn.getVisibility() == View.VISIBLE){
			layout.height+=10*UIUtil.getInstance().getDensity();
		}
		ULog.d(TAG, "height: " + height + "; itemheight: " + itemHeight
				+ "; bootom: " + tuijianGridView.getPaddingBottom() + "; top: "
				+ tuijianGridView.getPaddingTop());
		tuijianGridView.setLayoutParams(layout);

		ViewGroup.LayoutParams topTuijianLayout = topTuijianGridView.getLayoutParams();
		int verticalNum = 1;
		// Integer arithmetic: 720 * 90 / 640 = 101, so a 720 px screen at density 2 gives 101 + 44
		// = 145 for the single row, plus padding and 15 dp.
		int topItemWidth = UIUtil.getInstance().getmScreenWidth() * TOP_ITEM_WIDTH
				/ SCREEN_WIDTH;
		int topItemHeight = (int) (topItemWidth + 22 * UIUtil.getInstance()
				.getDensity());
		int topHeight = (int) (topItemHeight * verticalNum + (verticalNum - 1) * 10
				* UIUtil.getInstance().getDensity());
		topTuijianLayout.height = (int) (topHeight + topTuijianGridView.getPaddingBottom()
				+ topTuijianGridView.getPaddingTop() + 10 * 1.5f * UIUtil.getInstance().getDensity());
		topTuijianGridView.setLayoutParams(topTuijianLayout);
	}

	/**
	 * Each end state stops the spinner, but only a finished request updates the screen.
	 */
	private SimpleRequestListener vodHomePageListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj req) {
			mRefreshListView.onRefreshComplete();
			updateVodHome((GuangChangList) req);
		}

		@Override
		public void onRequestStarted(RequestObj req) {

		}

		@Override
		public void onRequestCancel(RequestObj req) {
			mRefreshListView.onRefreshComplete();
		}

		@Override
		public void onRequestFailed(RequestObj req) {
			mRefreshListView.onRefreshComplete();
		}
	};
	/**
	 * Sizes on a 640-wide design: TOP_ITEM_WIDTH / SCREEN_WIDTH scales the top thumbnails, and
	 * ITEM_HEIGHT / ITEM_WIDTH is the bottom image ratio, also used in resizeVodHeadView.
	 */
	public static final int SCREEN_WIDTH = 640;
	public static final int ITEM_WIDTH = 308;
	public static final int ITEM_HEIGHT = 160;
	public static final int TOP_ITEM_WIDTH = 90;
	public static final int ONE_ITEM_WIDTH = 960;
	public static final int ONE_ITEM_HEIGHT = 142;

	/**
	 * Feeds the one-row top grid with square thumbnails and hands the badge buttons of two item
	 * types to the fragment.
	 */
	class TopTuijianAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		private LayoutInflater inflater;
		private List<GuangChang.Item> mItems = new ArrayList<GuangChang.Item>();
		ImageLoader imgLoader;
		DisplayImageOptions options = ImageUtil.getDefaultOption();

		public TopTuijianAdapter(Fragment frag) {
			inflater = frag.getActivity().getLayoutInflater();
			imgLoader = ImageLoaderUtil.getInstance();
		}

		/**
		 * An empty list is ignored so the current items stay on screen.
		 */
		public void updateItems(List<GuangChang.Item> items) {
			if (items.size() > 0) {
				mItems.clear();
				mItems.addAll(items);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// A recycled view is reused only if it carries a holder tag; otherwise a fresh cell is
			// inflated.
			if (convertView == null || convertView.getTag() == null) {
				view = inflater.inflate(R.layout.item_top_tuijian, null);
				holder = createViewHolder(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			if (mItems.size() > 0) {
				updateView(view, holder, position);
			}
			return view;
		}

		private void updateView(View view, ViewHolder holder, int position) {
			GuangChang.Item item = mItems.get(position);
			imgLoader.displayImage(item.image, holder.mImageView, options);
			holder.mTextView.setText(item.title);
			// The last bound cell of datatype "20" or "21" owns the fragment's badge field, which
			// onResume and the reset methods then update.
			if(item.datatype.equalsIgnoreCase("20"))
			{
				downing_notify_count = holder.mNotify_count;
				KShareUtil.setNumUpIcon(KShareApplication.downingSongCount, holder.mNotify_count);
			}
				
			if(item.datatype.equalsIgnoreCase("21"))
			{
				works_notify_count = holder.mNotify_count;
				KShareUtil.setNumUpIcon(KShareApplication.recordedSongCount, holder.mNotify_count);
			}
		}
	

		private ViewHolder createViewHolder(View view) {
			ViewHolder holder = new ViewHolder();
			holder.mImageView = (ImageView) view
					.findViewById(R.id.tuijian_img_main);

			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.tuijian_img_main_layout);
			RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			// Side length of the square thumbnail, screen width times 90 / 640; it is applied to
			// both width and height.
			int height = UIUtil.getInstance().getmScreenWidth() * TOP_ITEM_WIDTH
					/ SCREEN_WIDTH;
			int layoutWidth = height;
			lay.width = layoutWidth;
			lay.height = layoutWidth;
			layout.setLayoutParams(lay);
			holder.mTextView = (TextView) view.findViewById(R.id.tuijian_title);
			holder.mNotify_count = (Button)view.findViewById(R.id.notify_count_middle);
			
			return holder;
		}

		class ViewHolder {
			public ImageView mImageView;
			public TextView mTextView;
			public Button mNotify_count;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isNeedPaimaiToast()) {
				return;
			}

			if (mItems.size() > 0) {
				GuangChang.Item item = mItems.get(position);
				// After the entry is opened, tapping a "20" or "21" item also clears its counter.
				UIUtils.GuangChangItemEntry(getActivity(), item,true);
				if(item.datatype.equalsIgnoreCase("20"))
					retDowningNotify();
				if(item.datatype.equalsIgnoreCase("21"))
					retWorksNotify();
			}
		}
	}

	/**
	 * Feeds the two-column footer grid; each image is half the screen less 12 dp wide and keeps
	 * the 160:308 ratio, matching the row height resizeVodHeadView computes.
	 */
	private class TuijianAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		private LayoutInflater inflater;
		private List<GuangChang.Item> mItems = new ArrayList<GuangChang.Item>();
		ImageLoader imgLoader;
		DisplayImageOptions options = ImageUtil.getDefaultOptionForBanner();

		public TuijianAdapter(Fragment frag) {
			inflater = frag.getActivity().getLayoutInflater();
			imgLoader = ImageLoaderUtil.getInstance();
		}

		public void updateItems(List<GuangChang.Item> items) {
			if (items.size() > 0) {
				mItems.clear();
				mItems.addAll(items);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			if (convertView == null || convertView.getTag() == null) {
				view = inflater.inflate(R.layout.item_buttom_tuijian, null);
				holder = createViewHolder(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			if (mItems.size() > 0) {
				updateView(holder, position);
			}
			return view;
		}

		private void updateView(ViewHolder holder, int position) {
			GuangChang.Item item = mItems.get(position);
			imgLoader.displayImage(item.image, holder.mImageView, options);
			holder.mTextView.setText(item.title);
		}

		private ViewHolder createViewHolder(View view) {
			ViewHolder holder = new ViewHolder();
			holder.mImageView = (ImageView) view
					.findViewById(R.id.tuijian_img_main);
			// Placeholder shown until the image loader delivers the picture.
			holder.mImageView.setImageResource(R.drawable.default_room_touxiang);
			ViewGroup.LayoutParams layout = holder.mImageView.getLayoutParams();
			layout.width = (int) ((UIUtil.getInstance().getmScreenWidth() - 12 * UIUtil
					.getInstance().getDensity()) / 2);
			// Integer math: a 348 px width gives 348 * 160 / 308 = 180 px.
			layout.height = layout.width * ITEM_HEIGHT / ITEM_WIDTH;
			holder.mImageView.setLayoutParams(layout);
			holder.mTextView = (TextView) view.findViewById(R.id.tuijian_title);
			return holder;
		}

		class ViewHolder {
			public ImageView mImageView;
			public TextView mTextView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isNeedPaimaiToast()) {
				return;
			}

			if (mItems.size() > 0) {
				GuangChang.Item item = mItems.get(position);
				UIUtils.GuangChangItemEntry(getActivity(), item,true);
			}
		}
	}

	/**
	 * Back and the paimai button work whatever the flag; every other click is gated by
	 * isNeedPaimaiToast first.
	 */
	@Override
	public void onClick(View v) {
	  switch(v.getId()){
	  case R.id.head_back_layout:
	    getActivity().finish();
	    break;
	  case R.id.room_paimai_button:
      RoomUtil.iscanPaimai(getActivity(), iscanPaimai, iscanVideoPaimai, forbidreason);
      break;
	  default:
	    if (isNeedPaimaiToast()) {
	        return;
	    }
	    // Only the search bar is handled after the gate; other ids fall through.
	    switch(v.getId()){
	    case R.id.vod_search_layout:
	      SearchSongActivity.launch(getActivity(),true);
	      break;
	    }
	    break;
	  }
	}

	private void comRefreshComplate() {
		mRefreshListView.onRefreshComplete();
	}

	/**
	 * Handles results of mChannel itself. Unlike updateVodHome it adds the channel's whole list
	 * with no five-song cap, and when the list is empty the old rows stay.
	 */
	@Override
	public void onRequestFinished(RequestObj req) {
		comRefreshComplate();
		if (mChannel.getList().size() > 0) {
			mSongList.clear();
			mSongAdapter.clearItem();
		}
    mSongList.addAll(mChannel.getList());
		mSongAdapter.addItem(mChannel.getList());
	}
	
	/**
	 * Callers return early on true; the toast is shown as part of the check.
	 */
	public boolean isNeedPaimaiToast() {
		if (isNeedPaimaiToast) {
			Toaster.showLong(getActivity(), R.string.toast_not_inmic);
			return true;
		}
		return false;
	}

	@Override
	public void onRequestStarted(RequestObj req) {

	}

	@Override
	public void onRequestFailed(RequestObj req) {
		comRefreshComplate();
	}

	@Override
	public void onRequestCancel(RequestObj req) {
		comRefreshComplate();
	}
	

	/**
	 * Progress updates also stop the spinner.
	 */
	@Override
	public void onRequesting(RequestObj obj) {
		comRefreshComplate();
	}

	@Override
	public void onPullDownToRefresh() {
		// Reloads the home page, which can replace mChannel and all three sections.
		mVodGuangChangList.refresh();
	}

	@Override
	public void onPullUpToRefresh() {
		// Loads the next page only while the channel reports more; otherwise just stops the
		// spinner.
		if (mChannel.hasMore) {
			mChannel.more();
		} else {
			mRefreshListView.onRefreshComplete();
		}
	}
	
	/**
	 * Clears the counter only when it is positive, the fragment is attached and the badge is
	 * bound; then redraws the badge and sends the "update_download_notify_broadcast" intent.
	 */
	public void retDowningNotify() {
		if (KShareApplication.downingSongCount > 0) { 
        if (getActivity() != null && downing_notify_count != null) {
        	KShareApplication.downingSongCount = 0;
        	KShareUtil.setNumUpIcon(KShareApplication.downingSongCount, downing_notify_count);     
        	getActivity().sendBroadcast(new Intent("update_download_notify_broadcast"));
        }
		} 
	}
	
	/**
	 * Same steps as retDowningNotify for the recorded counter, sending the same broadcast action.
	 */
	public void retWorksNotify() {
		if (KShareApplication.recordedSongCount > 0) { 
        if (getActivity() != null && works_notify_count != null) {
        	KShareApplication.recordedSongCount = 0;
        	KShareUtil.setNumUpIcon(KShareApplication.recordedSongCount, works_notify_count);     
        	getActivity().sendBroadcast(new Intent("update_download_notify_broadcast"));
        }
		}
	}
	
}

/*
 * Searches songs by a typed key through two Channel requests and shows the results in a
 * pinned-header list. The same key goes to both channels: mChannel (src "good") and mChannel_Other
 * (src "net"). The net channel is skipped when isBzSearch is set. doSearch starts or pages both
 * channels, and their listeners fill the adapter. Good results replace the list, and net results
 * are added below them. Pull-up or reaching the last row pages the net channel, and a singer
 * suggestion from the good channel fills a hidden list header. initView must run before doSearch,
 * because it builds both channels and the header.
 */
package cn.symetix.gallavia.songstudio;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SongAllLoadingListAdapterNew;
import cn.symetix.gallavia.pinnedheaderlistview.PinnedHeaderListView;
import cn.symetix.gallavia.ui.BanzouSimpleActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SingerList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshPinnedHeaderListView;

public class SearchSongActivity extends BaseSearchSongActivity {

	private PullToRefreshPinnedHeaderListView mRefreshListView;
	private PinnedHeaderListView mListView;

	private SongAllLoadingListAdapterNew mSongAdapter;

	private Channel mChannel;
	private Channel mChannel_Other;

	/**
	 * Plain search: djTurn and isBzSearch are both false and from_uid is empty.
	 */
	public static void launch(final Context context, Boolean isRoomMic) {
		Boolean needOpen = false;
		launch(context, isRoomMic, needOpen, needOpen, "");
	}
	/**
	 * Sets isBzSearch to true, so doSearch queries only the good channel, and from_uid is passed
	 * to both channels.
	 */
	public static void launchForBanzhou(final Context context, String from_uid) {
		Boolean isRoomMic=false;
		Boolean djTurn=false;
		launch(context, isRoomMic, djTurn, true, from_uid);
	}
	/**
	 * Each argument is stored as an extra keyed by its parameter name.
	 */
	public static void launch(final Context context, Boolean isRoomMic,Boolean djTurn,Boolean isBzSearch,String from_uid) {
		Intent intent = new Intent(context, SearchSongActivity.class);
		intent.putExtra("isRoomMic", isRoomMic);
		intent.putExtra("djTurn", djTurn);
		intent.putExtra("isBzSearch", isBzSearch);
		intent.putExtra("from_uid", from_uid);
		context.startActivity(intent);
	}

	/**
	 * 歌手推荐
	 */
	private View mSingerHeaderView=null;
	@Override
	protected void addContainerView(FrameLayout containter) {
		super.addContainerView(containter);
		// initView finds public_items_listview by id: this layout's list takes the place of the one the
		// container holds, under the container's suggestion list and rows.
		View contentView = LayoutInflater.from(this).inflate(R.layout.public_pullpinnerheaderlistview_v3, null);
		containter.removeView(containter.findViewById(R.id.public_items_listview));
		containter.addView(contentView, 0, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Pull-down reruns a full search. Pull-up pages only the net channel.
	 */
	private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh() {
			doSearch(true);
		};

		@Override
		public void onPullUpToRefresh() {
			if (mChannel_Other.hasMore) {
				mChannel_Other.more();
				// Ends the refresh spinner after a fixed 2000 ms (4 * 500) whether or not the page
				// has arrived; the net listener also ends it when the request finishes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mRefreshListView.onRefreshComplete();
					}
				}, 4 * 500);
			}else {
				Toaster.showShort(SearchSongActivity.this, "没有更多");
				mRefreshListView.onRefreshComplete();
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
        // Re-binds the existing rows when the screen returns; skipped while the adapter is empty
        // or before initView has built it.
        if (mSongAdapter != null && mSongAdapter.getCount() > 0) {
            mSongAdapter.notifyDataSetChanged();
        }
	}

	@Override
	protected void initView() {
		super.initView();

		// Both channels return 10 results per request and differ only in src and listener;
		// from_uid is set only for isBzSearch searches.
		mChannel = new Channel(Channel.ChannelType.Search, Channel.ChannelSearchType.ByAll);
		mChannel.ret_number = 10;
		mChannel.src = "good";
		mChannel.from_uid=isBzSearch?from_uid:"";
		mChannel.setListener(simpleRequestListener);

		mChannel_Other = new Channel(Channel.ChannelType.Search, Channel.ChannelSearchType.ByAll);
		mChannel_Other.ret_number = 10;
		mChannel_Other.src = "net";
		mChannel_Other.from_uid=isBzSearch?from_uid:"";
		mChannel_Other.setListener(simpleRequestListener_Other);

		// Starts hidden; showSuggestHead toggles the inner search_head_layout once a good result
		// arrives.
		mSingerHeaderView=getLayoutInflater().inflate(R.layout.search_head_singer, null);
		mSingerHeaderView.setVisibility(View.GONE);

		mRefreshListView = (PullToRefreshPinnedHeaderListView) findViewById(R.id.public_items_listview);
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		// Reaching the last visible row takes the same path as a pull-up gesture, so scrolling to
		// the end pages the net results by itself.
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				mOnRefreshListener.onPullUpToRefresh();
			}
		});
		mListView = mRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);
		// The header is added before setAdapter, the order older ListView versions require for
		// header views.
		mListView.addHeaderView(mSingerHeaderView);
		// UI
		mSongAdapter = new SongAllLoadingListAdapterNew(this, Channel.ChannelType.Search, true);
		// data
		mSongAdapter.setOnClickMoreListener(new SongAllLoadingListAdapterNew.OnClickMoreListentr() {
			@Override
			public void OnClickNet() {
				// Drops a trailing entry marked custom == 1 before asking for the next net page.
				if (mChannel_Other.getList().size() > 0 && mChannel_Other.getList().get(mChannel_Other.getList().size() - 1).custom == 1) {
					mChannel_Other.getList().remove(mChannel_Other.getList().size() - 1);
				}
				mChannel_Other.more();
			}

			@Override
			public void OnClickGood() {
				// Drops the trailing Song with custom == 0 that the good listener appends after
				// each result. Example: [a, b, marker] becomes [a, b], more() appends c and d, and
				// the listener then appends a new marker.
				if (mChannel.getList().size() > 0 && mChannel.getList().get(mChannel.getList().size() - 1).custom == 0) {
					mChannel.getList().remove(mChannel.getList().size() - 1);
				}
				mChannel.more();
			}

		});
		// Logs each song click as bzid_name_singer.
		mSongAdapter.setSongClickListener(song -> mTimeEventList.addEvent(new TimeEvent("se_song", "click", song.bzid+"_"+song.name+"_"+song.singer)));
		mListView.setAdapter(mSongAdapter);
		// Hides the soft keyboard on any touch and returns false, so scrolling and row clicks
		// still work.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KShareUtil.hideSoftInputFromActivity(SearchSongActivity.this);
				return false;
			}
		});
	}

	@Override
	public void doSearch(Boolean refresh) {
		super.doSearch(refresh);
		// The key is trimmed and lower-cased, e.g. "  Hello " becomes "hello", and both channels
		// get the same key.
		String key=inputKeyView.getText().toString().trim().toLowerCase();
		mSingerHeaderView.findViewById(R.id.search_head_layout).setVisibility(View.GONE);
		mChannel.key = key;
		mChannel_Other.key = key;
		// A refresh clears both no-result flags and cancels any in-flight request before
		// refreshing; otherwise the next page is fetched.
		if (refresh) {
			isToaster_Good = false;
			isToaster_Net = false;
			mChannel.cancel();
			mChannel.refresh();
		} else {
			mChannel.more();
		}
		if (!isBzSearch) {
			if (refresh) {
				mChannel_Other.cancel();
				mChannel_Other.refresh();
			} else {
				mChannel_Other.more();
			}
		}

		// The adapter is emptied after the requests are issued; the listeners repopulate it.
		showLoadingDialog(true);
		mSongAdapter.clearItemAll();
	}

	/**
	 * Handles good-channel results: it hides the loading dialog, ends the refresh and updates the
	 * singer header on every finish.
	 */
	private SimpleRequestListener simpleRequestListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj obj) {
			showLoadingDialog(false);
			mRefreshListView.onRefreshComplete();

			showSuggestHead(mChannel.getSinger());
			
			// When the channel list is empty, it sets the good no-result flag and lets
			// showToasterText decide what message to show from both flags.
			if (mChannel.getList().size() == 0) {
				isToaster_Good = true;
				showToasterText();
				mTimeEventList.addEvent(new TimeEvent("se_result", "no", "good"));
				return;
			}
			// The marker Song is added to the channel's own list, which is why OnClickGood removes
			// it before paging.
			Song song=new Song();
			song.custom=0;
			mChannel.getList().add(song);
			mSongAdapter.refreshUI(mChannel.getList(), mChannel.hasMore);
			mTimeEventList.addEvent(new TimeEvent("se_result", "ok", "good"));
		}

		@Override
		public void onRequestFailed(RequestObj obj) {
			mRefreshListView.onRefreshComplete();
			showLoadingDialog(false);
			// Shows the error text built from the request's errno and error object.
			Toaster.showLong(SearchSongActivity.this, ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
			mTimeEventList.addEvent(new TimeEvent("se_result", "error", "good"));
		}

		@Override
		public void onRequestCancel(RequestObj obj) {
			mRefreshListView.onRefreshComplete();
			showLoadingDialog(false);
		}
	};
	/**
	 * Handles net-channel results, which are added below the good results under a section title
	 * rather than replacing them.
	 */
	private SimpleRequestListener simpleRequestListener_Other = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj obj) {
			showLoadingDialog(false);
			mRefreshListView.onRefreshComplete();
			if (mChannel_Other.getList().size() == 0) {
				isToaster_Net = true;
				showToasterText();
				// An empty net result still calls addOtherMore, with an empty title and a null
				// list.
				mSongAdapter.addOtherMore("", null);
				mTimeEventList.addEvent(new TimeEvent("se_result", "no", "net"));
				return;
			}
			mSongAdapter.addOtherMore("以下搜索来自互联网", mChannel_Other.getList());

			mTimeEventList.addEvent(new TimeEvent("se_result", "ok", "net"));

			if (mChannel_Other.hasMore) {
				mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
			} else {
				mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
			}
		}

		@Override
		public void onRequestFailed(RequestObj obj) {
			mRefreshListView.onRefreshComplete();
			showLoadingDialog(false);
			mTimeEventList.addEvent(new TimeEvent("se_result", "error", "net"));
		}

		@Override
		public void onRequestCancel(RequestObj obj) {
			mRefreshListView.onRefreshComplete();
			showLoadingDialog(false);
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mSongAdapter != null) {
			mSongAdapter.clearItem();
		}

		if (mChannel != null) {
			mChannel.clear();
		}
	}
	
	/**
	 * A null singer hides the suggestion row; otherwise the row is filled and made clickable.
	 */
	protected void showSuggestHead(final SingerList.Singer singer){
		if (singer==null) {
			mSingerHeaderView.findViewById(R.id.search_head_layout).setVisibility(View.GONE);
			return;
		}
		mSingerHeaderView.findViewById(R.id.search_head_layout).setVisibility(View.VISIBLE);
		TextView singer_name=(TextView) mSingerHeaderView.findViewById(R.id.singer_name);
		TextView song_count=(TextView) mSingerHeaderView.findViewById(R.id.song_count);
		ImageView iv_singer_face=(ImageView) mSingerHeaderView.findViewById(R.id.iv_singer_face);
		singer_name.setText(singer.name);
		// The count is followed by the literal suffix, e.g. songCount 12 shows as "12首".
		song_count.setText(String.format("%s首", singer.songCount));
		// ImageLoaderUtil.getInstance() is called ahead of the ImageLoader singleton.
		ImageLoaderUtil.getInstance();
		ImageLoader.getInstance().displayImage(singer.picURL, iv_singer_face, ImageUtil.getOvalDefaultOption());
		// The click listener is replaced on every call, so it always opens the singer passed last:
		// a BySinger search channel titled with that name, shown in BanzouSimpleActivity.
		mSingerHeaderView.findViewById(R.id.search_head_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Channel channel=new Channel(Channel.ChannelType.Search, Channel.ChannelSearchType.BySinger, singer.name);
				channel.title=singer.name;
				BanzouSimpleActivity.launch(SearchSongActivity.this, channel);
			}
		});
		
	}

}

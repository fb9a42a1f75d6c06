/*
 * Shows song search results from two sources in one pinned-header list, both searching by all
 * fields ten songs at a time: mChannel with src "good" and mChannel_Other with src "net".
 * doSubSearch gives both channels the same key, restarts them and clears the shared adapter. Each
 * channel's listener then fills that adapter: the good list goes through refreshUI with a marker
 * Song added at the end, and the net list is added under a section label through addOtherMore. A
 * singer header above the list shows the singer returned with the good results. The no-result view
 * appears only once both channels have come back empty.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SongAllLoadingListAdapterNew;
import cn.symetix.gallavia.adapter.SongAllLoadingListAdapterNew.OnClickMoreListentr;
import cn.symetix.gallavia.pinnedheaderlistview.PinnedHeaderListView;
import cn.symetix.gallavia.ui.BanzouSimpleActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Channel.ChannelSearchType;
import com.garretra.kshare.requestobjs.Channel.ChannelType;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SingerList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.widget.PullToRefreshBase.Mode;
import com.garretra.kshare.widget.PullToRefreshBase.OnLastItemVisibleListener;
import com.garretra.kshare.widget.PullToRefreshBase.OnRefreshListener2;
import com.garretra.kshare.widget.PullToRefreshPinnedHeaderListView;

public class SearchSongFragment2 extends BaseSearchSongFragment {

	private PullToRefreshPinnedHeaderListView mRefreshListView;
	private PinnedHeaderListView mListView;
	/**
	 * Both channels share the same key, but each has its own listener, so their results reach the
	 * adapter separately.
	 */
	private Channel mChannel, mChannel_Other;
	private SongAllLoadingListAdapterNew mSongAdapter;

	/**
	 * Added to the list as its header; showSuggestHead switches the inner search_head_layout on
	 * and off, not this root view.
	 */
	private View mSingerHeaderView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.public_pullpinnerheaderlistview_v3, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		mChannel = new Channel(ChannelType.Search, ChannelSearchType.ByAll);
		mChannel.ret_number = 10;
		mChannel.src = "good";
		mChannel.setListener(simpleRequestListener);
		mChannel_Other = new Channel(ChannelType.Search, ChannelSearchType.ByAll);
		mChannel_Other.ret_number = 10;
		mChannel_Other.src = "net";
		mChannel_Other.setListener(simpleRequestListener_Other);
		// The header is added before setAdapter further down, which is the order that older
		// ListView versions require.
		mSingerHeaderView = getLayoutInflater().inflate(R.layout.search_head_singer, null);
		mSingerHeaderView.setVisibility(View.GONE);
		mRefreshListView = (PullToRefreshPinnedHeaderListView) view.findViewById(R.id.public_items_listview);
		mRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		// Reaching the last row runs the same load-more path as a pull-up gesture, so scrolling to
		// the bottom is enough to page the net results.
		mRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				mOnRefreshListener.onPullUpToRefresh();
			}
		});
		mListView = mRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.addHeaderView(mSingerHeaderView);

		mSongAdapter = new SongAllLoadingListAdapterNew(getActivity(), ChannelType.Search, true);
		mSongAdapter.setOnClickMoreListener(new OnClickMoreListentr() {

			@Override
			public void OnClickNet() {
				// Drops a trailing Song whose custom is 1 before asking for the next net page; if
				// the last item has any other custom value, the list is left as it is.
				if (mChannel_Other.getList().size() > 0
						&& ((Song) mChannel_Other.getList().get(mChannel_Other.getList().size() - 1)).custom == 1) {
					mChannel_Other.getList().remove(mChannel_Other.getList().size() - 1);
				}
				mChannel_Other.more();
			}

			@Override
			public void OnClickGood() {
				// Strips the custom 0 marker that simpleRequestListener appended on the previous
				// load; that listener adds a new one when the next load finishes.
				if (mChannel.getList().size() > 0 && ((Song) mChannel.getList().get(mChannel.getList().size() - 1)).custom == 0) {
					mChannel.getList().remove(mChannel.getList().size() - 1);
				}
				mChannel.more();
			}
		});
		mListView.setAdapter(mSongAdapter);
		// Any touch on the list hides the soft keyboard; returning false lets the list still
		// scroll and handle clicks.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KShareUtil.hideSoftInputFromActivity(getActivity());
				return false;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (null != mSongAdapter && mSongAdapter.getCount() > 0 ) {
			mSongAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mSongAdapter) {
			mSongAdapter.clearItem();
		}
		if (null != mChannel) {
			mChannel.clear();
		}
	}

	/**
	 * 外界通知搜索了
	 * 
	 */
	public void doSubSearch(String key) {
		// Clearing both flags means a no-result view now needs two fresh empty replies for this
		// key. Each channel is cancelled before it is refreshed, so a request still pending for
		// the old key is dropped.
		hideNoresultView();
		isToaster_Good = false;
		isToaster_Net = false;
		mSingerHeaderView.findViewById(R.id.search_head_layout).setVisibility(View.GONE);
		mChannel.key = key;
		mChannel_Other.key = key;
		mChannel.cancel();
		mChannel.refresh();
		mChannel_Other.cancel();
		mChannel_Other.refresh();
		mSongAdapter.clearItemAll();
	}


	/**
	 * A null singer only hides the header block. Otherwise it shows the name, the count with "首"
	 * added (12 becomes "12首") and an oval avatar. Tapping it opens BanzouSimpleActivity with a
	 * by-singer search channel titled with the singer's name.
	 */
	protected void showSuggestHead(final SingerList.Singer singer) {
		if (null == singer) {
			mSingerHeaderView.findViewById(R.id.search_head_layout).setVisibility(View.GONE);
			return;
		}
		mSingerHeaderView.findViewById(R.id.search_head_layout).setVisibility(View.VISIBLE);
		TextView singerName = (TextView) mSingerHeaderView.findViewById(R.id.singer_name);
		TextView songNum = (TextView) mSingerHeaderView.findViewById(R.id.song_count);
		ImageView singerFace = (ImageView) mSingerHeaderView.findViewById(R.id.iv_singer_face);
		singerName.setText(singer.name);
		songNum.setText(String.format("%s首", singer.songCount));
		ImageLoaderUtil.getInstance();
		ImageLoader.getInstance().displayImage(singer.picURL, singerFace, ImageUtil.getOvalDefaultOption());
		mSingerHeaderView.findViewById(R.id.search_head_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Channel c=new Channel(ChannelType.Search,ChannelSearchType.BySinger, singer.name);
				c.title=singer.name;
				BanzouSimpleActivity.launch(getActivity(), c);
			}
		});
	}

	private OnRefreshListener2 mOnRefreshListener = new OnRefreshListener2() {

		// Left empty because the list is only ever set to pull-up mode.
		@Override
		public void onPullDownToRefresh() {
		}

		@Override
		public void onPullUpToRefresh() {
			// Only the net channel pages from here; the good channel pages through OnClickGood in
			// the adapter. The refresh indicator is closed after a fixed 2000 ms, and the listener
			// also closes it when the request ends.
			if (mChannel_Other.hasMore) {
				mChannel_Other.more();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mRefreshListView.onRefreshComplete();
					}
				}, 2000);
			} else {
				Toaster.showShort(getActivity(), "没有更多");
				mRefreshListView.onRefreshComplete();
			}
		}
	};
	private SimpleRequestListener simpleRequestListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj RequestObj) {
			// Callbacks can arrive after the fragment has lost its activity, so they stop before
			// touching any views.
			if (getActivity() == null || getActivity().isFinishing())
				return;
			mRefreshListView.onRefreshComplete();
			// The singer header is updated before the empty check, so a singer can still show when
			// no songs were found.
			showSuggestHead(mChannel.getSinger());
			if (mChannel.getList().size() == 0) {
				// Marks the good source as empty; the view only appears if the net flag is also
				// set.
				isToaster_Good = true;
				showNoResultView();
				return;
			}
			// Marker row with custom 0 at the end of the good list, passed to the adapter along
			// with hasMore; OnClickGood removes it before loading more.
			Song bottom = new Song();
			bottom.custom = 0;
			mChannel.getList().add(bottom);
			mSongAdapter.refreshUI(mChannel.getList(), mChannel.hasMore);
		}

		@Override
		public void onRequestFailed(RequestObj RequestObj) {
			if (getActivity() == null || getActivity().isFinishing())
				return;
			mRefreshListView.onRefreshComplete();
			// Failures of the good channel show a long toast built from the request's errno and
			// error object.
			Toaster.showLong(getActivity(), ContextError.getErrorString(RequestObj.getErrno(), RequestObj.getErrObj()));
		}

		@Override
		public void onRequestCancel(RequestObj RequestObj) {
			if (getActivity() == null || getActivity().isFinishing())
				return;
			mRefreshListView.onRefreshComplete();
		}
	};
	private SimpleRequestListener simpleRequestListener_Other = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj RequestObj) {
			if (getActivity() == null || getActivity().isFinishing())
				return;
			mRefreshListView.onRefreshComplete();
			if (mChannel_Other.getList().size() == 0) {
				isToaster_Net = true;
				showNoResultView();
				return;
			}
			// Net results are added under a section label; unlike the good list, no marker Song is
			// appended.
			mSongAdapter.addOtherMore("以下搜索来自互联网", mChannel_Other.getList());
			if (mChannel_Other.hasMore) {
				mRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);
			} else {
				mRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);
			}
		}

		@Override
		public void onRequestFailed(RequestObj RequestObj) {
			if (getActivity() == null || getActivity().isFinishing())
				return;
			// A failed net request only stops the refresh indicator, without any toast.
			mRefreshListView.onRefreshComplete();
		}

		@Override
		public void onRequestCancel(RequestObj RequestObj) {
			if (getActivity() == null || getActivity().isFinishing())
				return;
			mRefreshListView.onRefreshComplete();
		}
	};

	/**
	 * Package-private so the generated binding can assign it from no_result_layout, and
	 * no_result_text_tip for the field below.
	 */
	View noResultView;
	TextView noResultTip;
	private void showNoResultView() {
		// Both sources must have reported empty. For example, if good is empty but net returns
		// songs, only isToaster_Good is true and the method returns early. Once the view is shown,
		// both flags are reset.
		if (!isToaster_Good || !isToaster_Net) {
			return;
		}
		isToaster_Good = false;
		isToaster_Net = false;
		noResultView.setVisibility(View.VISIBLE);
		noResultTip.setText("暂无内容");
	}

	private void hideNoresultView() {
		noResultView.setVisibility(View.GONE);
	}

}

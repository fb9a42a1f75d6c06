/*
 * Shows the tab strip and tab header for one user's zone page and feeds a shared RecyclerView
 * adapter that the host hands over through init. Each of the six tabs has its own paging request
 * object and its own cached item list. A tab switch saves the outgoing tab's scroll position,
 * restyles the strip, and then doRequestData either replays the cache or starts a request; that
 * request's listener merges the page into the cache, pushes it to the adapter, updates the empty
 * view and header, restores scroll and clears tabChangeLock. User clicks are mirrored onto the
 * floating copy of the strip through callOtherTabView. init must run before any other public
 * method.
 */
package cn.symetix.gallavia.zone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.CreateImageDynamicActivity;
import cn.symetix.gallavia.dynamic.MultiItemAdapterForZone;
import cn.symetix.gallavia.interfaces.ILoadDataListener;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.playlist.PlayListUtil;
import cn.symetix.gallavia.songlist.activity.NewSongListActivity;
import cn.symetix.gallavia.songlist.activity.SongListDetailActivity;
import cn.symetix.gallavia.songlist.activity.SongListListActivity;
import cn.symetix.gallavia.songstudio.SearchSongActivity;
import cn.symetix.gallavia.widget.EndlessRecyclerOnScrollListener;
import cn.symetix.gallavia.widget.NoResultView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.SongListList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.requestobjs.WeiBoLiuBean;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.SquareIjkPlayer;

/**
 * Tab constants double as adapter tab ids; the per-tab arrays are indexed through getTabIndex,
 * while the strip views are indexed by a separate slot number passed to onTabClick.
 */
public class MyZoneTabsView extends LinearLayout {

	private static String TAG = "MyZoneTabsView";

    /**
     * The six values are consecutive from -1000 down so that getTabIndex can turn them into 0..5;
     * for example TAB_HECHANG, -1002, gives Math.abs(-2) = 2.
     */
    public static final int TAB_ZUOPING = -1000;//作品
    public static final int TAB_RICHANG = -1001;//日常
    public static final int TAB_HECHANG = -1002;//合唱
    public static final int TAB_ZHUANFA = -1003;//转发
    public static final int TAB_ZILIAO = -1004;//资料
    public static final int TAB_BANZOU = -1005;//伴奏
    public static final int init_tab = TAB_ZUOPING;

	/**
	 * Created and given listeners in initData; doRequestData sets uid on each one before its first
	 * request.
	 */
	private WeiBoList mZuopingWeiboList;
	private WeiBoList mRiChangeWeiboList;
	private WeiBoList mHechangWeiboList;
	private WeiBoList mZhuanfaWeiboList;
	/**
	 * A by-user search Channel; unlike the WeiBoList fields it pages with more() and reports
	 * paging through its hasMore and isMore fields.
	 */
	private Channel mBanzouList;
	/**
	 * Request object for the ZILIAO tab; on success it becomes the single item of mZiliaoData, and
	 * placeHolderViewHeightCalc reads its room, club and car fields.
	 */
	public Account account;

	/**
	 * Created fresh by playAll, which stops and destroys any previous instance first;
	 * onDetachedFromWindow releases the last one.
	 */
	private SquareIjkPlayer mPlayer;

	/**
	 * Set by refreshData from the session account's uid, so it stays false until refreshData runs;
	 * it chooses the empty-view wording and which prompts or edit controls appear.
	 */
	private boolean isSelf;
	/**
	 * Target item id for onRecentlyClick; it must be set through setInitTid before that call, or
	 * the scan finds nothing and scrolls near the top.
	 */
	private String initTid;

	public String uid;
	/**
	 * preTab is overwritten with the outgoing tab at the start of every switch, before currTab
	 * changes, so posRecord saves under the right slot.
	 */
	public int currTab = init_tab;
	public int preTab = init_tab;
	/**
	 * Last visible adapter position per tab index; -1, written by clearPosRecord, means nothing to
	 * restore and posRecovery then leaves the list alone.
	 */
	private int[] posRecorder = new int[] { 0, 0, 0, 0, 0, 0 };
	/**
	 * Pixel top of the view at the recorded position, passed back as the offset to
	 * scrollToPositionWithOffset.
	 */
	private int[] topRecorder = new int[] { 0, 0, 0, 0, 0, 0 };
	/**
	 * True means the next posRecovery for that tab, with the float view visible, jumps to position
	 * 1 instead of restoring; slot 0 starts false because TAB_ZUOPING is the initial tab.
	 */
	private boolean[] tabIsFirstChange = { false, true, true, true, true, true };

	/**
	 * Sampled by posRecord at switch time, before the new tab's content is laid out, and read
	 * later by posRecovery.
	 */
	private boolean floatViewIsVisible = false;//之前浮动导航是否显示

	/**
	 * Per-tab caches; a non-empty cache makes doRequestData redisplay it without a request, and
	 * refreshData empties all six to force fresh loads.
	 */
	private List<WeiBoLiuBean> mZuopingData = new ArrayList();
	private List<WeiBoLiuBean> mRiChangeData = new ArrayList();
	private List<WeiBoLiuBean> mHechangData = new ArrayList();
	private List<WeiBoLiuBean> mZhuanfaData = new ArrayList();
	private List<WeiBoLiuBean> mZiliaoData = new ArrayList();
	private List<WeiBoLiuBean> mBanzouData = new ArrayList();

	/**
	 * Song list header views, filled or hidden by initSongListData.
	 */
	public View songlist_item;
	public TextView tv_songlist_name;
	public TextView tv_zone_songlist_count;
	public ImageView iv_songlist_pic;
	public TextView tv_zone_songlist_all;
	public View songlist_info;
	public View ll_zone_songlist;
	public View ll_zone_songlist_create;
	public TextView tv_create_songlist;
	public TextView tv_song_count;

	/**
	 * Request object for the user's song lists; only the first list is shown, together with the
	 * count of all of them.
	 */
	private SongListList songlistList = new SongListList();

	/**
	 * These five fields are supplied by init; none are set before it runs.
	 */
	private MyZoneTabsFloatView mFloatView;
	private RecyclerView mTargetRecyclerView;
	private MultiItemAdapterForZone mAdapter;
	private NoResultView noResultView;
	private EndlessRecyclerOnScrollListener loadMoreListener;
	private LinearLayoutManager mLayoutManager;

	/**
	 * Inflates the tab layout into this LinearLayout and binds it; mTextColor is the unselected
	 * tab text color used by onTabClick, falling back to a fixed color resource when the theme
	 * attribute is absent.
	 */
	public MyZoneTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(View.inflate(this.getContext(), R.layout.frg_zone_tabs, null));
		ButterKnife.bind(this, this);

		mTextColor = AttrsUtils.getValueOfColorAttrDefault(context,
				R.attr.bb_text_dark_light_color,
				R.color.bb_text_dark_light);
	}

	public WeiBoList getZuopingWeiboList() {
		return mZuopingWeiboList;
	}
	public WeiBoList getRiChangeWeiboList() {
		return mRiChangeWeiboList;
	}

	public WeiBoList getZhuanfaWeiboList() {
		return mZhuanfaWeiboList;
	}

	/**
	 * Empty uid is ignored. Otherwise all caches are cleared and the current tab is re-entered
	 * through its onXClick with a null view: the null skips the same-tab guard and the float-view
	 * echo, but the fast-click check still applies, so a recent tab click can suppress this
	 * reload.
	 */
	public void refreshData(String uid) {
		ULog.out("!!!!!!!!!!!!!!!!refreshData.uid:"+uid);

		if (TextUtils.isEmpty(uid)) return;
		this.uid = uid;
		// Compares the session account's uid with the shown uid; both the session account and its
		// uid must be non-null here.
		isSelf = Session.getCurrentAccount().uid.equals(uid);
		mAdapter.clearItem();
		mZuopingData.clear();
		mRiChangeData.clear();
		mHechangData.clear();
		mZhuanfaData.clear();
		mZiliaoData.clear();
		mBanzouData.clear();

		// Cancels any pending switch lock and resets every tab's saved position, so tabs entered
		// after the reload start at the top.
		clearPosRecord();

		// refreshData calls onZiliaoClick, not a doX method, for TAB_ZILIAO, because that tab's
		// overload keeps the onZiliaoClick name.
		switch (currTab) {
		case TAB_ZUOPING:
			onZuopingClick(null);
			break;

			case TAB_RICHANG:
			onRiChangClick(null);
			break;

		case TAB_HECHANG:
			onHechangClick(null);
			break;

		case TAB_ZHUANFA:
			onZhuanfaClick(null);
			break;

		case TAB_ZILIAO:
			onZiliaoClick(null);
			break;

		case TAB_BANZOU:
			onBanzouClick(null);
			break;
		}

		// Both start independent requests: the song list header and the check that shows the
		// BANZOU tab only when the user has any entries.
		initSongList();
		showBanzouTabIfNeed();
	}

	/**
	 * Triggers the account listener set in initData, which rebuilds mZiliaoData and switches the
	 * adapter to TAB_ZILIAO.
	 */
	public void refreshAccount() {
		account.refresh();
	}

	/**
	 * Only TAB_ZUOPING and TAB_RICHANG are handled; any other value does nothing. reset precedes
	 * getNew here and in every other first-page load in this class.
	 */
	public void refreshZuoping(int tab) {
		// 刷新第一页
		if (tab == TAB_ZUOPING) {
			mZuopingWeiboList.reset();
			mZuopingWeiboList.getNew();
		} else if (tab == TAB_RICHANG) {
			mRiChangeWeiboList.reset();
			mRiChangeWeiboList.getNew();
		}
	}

	public void refreshHechang() {
		mHechangWeiboList.reset();
		mHechangWeiboList.getNew();
	}

	public void refreshZhuanfa() {
		mZhuanfaWeiboList.reset();
		mZhuanfaWeiboList.getNew();
	}

	/**
	 * refresh on the Channel is its first-page call; the result arrives in the listener set in
	 * initData.
	 */
	public void refreshBanzou() {
		mBanzouList.refresh();
	}

	/**
	 * Passes a null view and false for the fast-click flag to the float view's matching method, so
	 * the mirror updates without being throttled; callers in this class invoke it only for clicks
	 * that carry a real view.
	 */
	private void callOtherTabView() {
		switch (currTab) {
			case TAB_BANZOU:
				mFloatView.doBanzouClick(null, false);
				break;

			case TAB_ZILIAO:
				mFloatView.doZiliaoClick(null, false);
				break;

			case TAB_ZHUANFA:
				mFloatView.doZhuanfaClick(null, false);
				break;

			case TAB_HECHANG:
				mFloatView.doHechangClick(null, false);
				break;

			case TAB_RICHANG:
				mFloatView.doRiChangClick(null, false);
				break;

			case TAB_ZUOPING:
				mFloatView.doZuopingClick(null, false);
				break;
		}
	}

	// ---------------------------------------------------------------

	private Fragment fragment;

	private View parentView;

	/**
	 * The RecyclerView's layout manager must be a LinearLayoutManager or the cast throws
	 * ClassCastException. initView runs before initData because the later listeners write into the
	 * empty-view children it looks up.
	 */
	public void init(Fragment frg, RecyclerView targetRecyclerView, MultiItemAdapterForZone adapter, NoResultView noResultView,
					 MyZoneTabsFloatView floatView, String uid, View parentView) {
		this.fragment = frg;
		this.mTargetRecyclerView = targetRecyclerView;
		mLayoutManager = (LinearLayoutManager) mTargetRecyclerView.getLayoutManager();
		this.mAdapter = adapter;
		this.noResultView = noResultView;
		this.mFloatView = floatView;
		this.uid = uid;
		this.parentView = parentView;

		initView();

		initData();
	}

	/**
	 * Caches the noResultView children that updateNoResultView rewrites. isSelf is usually still
	 * false here, so the first showView call uses the viewer-is-other form.
	 */
	private void initView () {
		View v = noResultView.findViewById(R.id.no_result_layout);
		no_result_layout = v;
		no_result_icon = (ImageView) noResultView.findViewById(R.id.no_result_icon);
		no_result_text_tip = (TextView) noResultView
				.findViewById(R.id.no_result_text_tip);
		no_result_text_tip2 = (TextView) noResultView
				.findViewById(R.id.no_result_text_tip2);

		noResultView.showView(false, isSelf);
		frg_zone_tabs_ccontent_ll.setVisibility(View.GONE);

		// Anonymous sessions get no action. For a signed-in user the session account is refreshed
		// and the edit screen opens from its finish callback, so it shows current profile data.
		tv_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Session.getCurrentAccount().isAnonymous()){
					final Account account = Session.getCurrentAccount();
					account.refresh();
					account.setListener(new SimpleRequestListener(){
						@Override
						public void onRequestFinished(RequestObj request) {
							super.onRequestFinished(request);
							EditProfileActivity.launch(getContext(),account);
						}
					});
				}
			}
		});
	}

	/**
	 * UseALL cache policy lets a cached song list answer the request. The listener returns early
	 * when the context is gone or its Activity is finishing, so no views are touched after
	 * teardown.
	 */
	public void initSongList() {
		songlistList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
		songlistList.uid = uid;
		songlistList.getSongList();
		songlistList.songlistLists.clear();
		songlistList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);

				// && binds tighter than ||: the early return fires for a null context, or for an
				// Activity context that is finishing; other contexts continue.
				if (getContext() == null
						|| getContext() instanceof Activity
						&& ((Activity) getContext()).isFinishing())
					return;

				initSongListData();
			}
		});
	}

	/**
	 * Called on every tab switch as well as after the song list loads, so the header hides as soon
	 * as the user leaves TAB_ZUOPING or TAB_RICHANG and reappears when they return.
	 */
	private void initSongListData() {
		if (currTab == TAB_ZUOPING || currTab == TAB_RICHANG) {
		} else {
			ll_zone_songlist_create.setVisibility(View.GONE);
			ll_zone_songlist.setVisibility(View.GONE);
			return;
		}

		// With no song lists, the create prompt is offered only to a signed-in user viewing their
		// own zone; everyone else sees neither block.
		if (songlistList.songlistLists.size() == 0) {
			ll_zone_songlist.setVisibility(View.GONE);
			if (isSelf && !Session.getCurrentAccount().isAnonymous()) {
				ll_zone_songlist_create.setVisibility(View.VISIBLE);
			} else {
				ll_zone_songlist_create.setVisibility(View.GONE);
			}

			tv_create_songlist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewSongListActivity.launch(getContext());
				}
			});
		} else {
			ll_zone_songlist_create.setVisibility(View.GONE);
			ll_zone_songlist.setVisibility(View.VISIBLE);
			// Only the first song list is shown; its cover falls back to a drawable when Glide
			// fails to load it.
			final SongList songlist = songlistList.songlistLists.get(0);

			GlideApp.with(getContext()).load(songlist.pic).into(new SimpleTarget<Drawable>() {
				@Override
				public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
					iv_songlist_pic.setImageDrawable(resource);
				}

				@Override
				public void onLoadFailed(@Nullable Drawable errorDrawable) {
					super.onLoadFailed(errorDrawable);
					iv_songlist_pic.setImageResource(R.drawable.bg_songlist);
				}
			});
			// Shows the number of song lists, not the number of songs; the song count of the first
			// list goes through the formatted string resource below.
			tv_zone_songlist_count.setText(songlistList.songlistLists.size()
					+ "");
			tv_songlist_name.setText(songlist.name);
			tv_song_count.setText(String.format(
					getResources().getString(
							R.string.songlist_item_song_count), songlist.songsArr
					.size()));
			songlist_info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both click handlers cast the context to Activity, so they throw
					// ClassCastException if this view was inflated with a non-Activity context.
					Activity activity = (Activity) getContext();
					SongListListActivity.launch(activity, uid, false);
				}
			});

			songlist_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity activity = (Activity) getContext();
					SongListDetailActivity.launch(activity, songlist.slid);
				}
			});
		}
	}

	/**
	 * Runs once from init: installs the delete hook, the load-more scroll listener and the five
	 * request objects with their listeners. Every WeiBoList asks for 20 items a page and falls
	 * back to cache when a request fails.
	 */
	public void initData() {
		// A deleted forward item is removed from its cache even when another tab is showing; the
		// adapter, empty view and header are redrawn only when TAB_ZHUANFA is current.
		mAdapter.setZhuanfaWeiboDeleteListener(new MultiItemAdapterForZone.ZhuanfaWeiboDeleteListener() {
			@Override
			public void onDeleted(WeiBo weibo) {
				mZhuanfaData.remove(weibo);
				if (currTab == TAB_ZHUANFA) {
					mAdapter.changeTab(currTab, mZhuanfaData);
					updateNoResultView();
					refreshIndicator(currTab);
				}
			}
		});

        // isReverse is not read. Each tab checks its own source: TAB_ZUOPING and TAB_RICHANG use
        // hasMoreDataForZone, TAB_HECHANG and TAB_ZHUANFA use hasMoreData, TAB_BANZOU also needs a
        // non-empty cache, and TAB_ZILIAO never pages.
        loadMoreListener = new EndlessRecyclerOnScrollListener(mTargetRecyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(boolean isReverse) {

				ULog.out("!!!!!!!!!!!!!加载更多"+"currTab:"+currTab);
                switch (currTab) {
                    case TAB_ZUOPING:
                    case TAB_RICHANG:
						// Picks whichever of the two lists matches the tab so that one branch
						// serves both tabs.
						WeiBoList tempList = currTab == TAB_ZUOPING ? mZuopingWeiboList : mRiChangeWeiboList;

                        if (tempList.hasMoreDataForZone()) { // 如果还有数据
                            tempList.getNextPage();
							openLoadMore();
                        } else {
							closeLoadMore();
						}
                        break;
                    case TAB_HECHANG:
                        if (mHechangWeiboList.hasMoreData()) { // 如果还有数据
                            mHechangWeiboList.getNextPage();
							openLoadMore();
                        } else {
							closeLoadMore();
						}
                        break;
                    case TAB_ZHUANFA:
                        if (mZhuanfaWeiboList.hasMoreData()) { // 如果还有数据
                            mZhuanfaWeiboList.getNextPage();
							openLoadMore();
                        } else {
							closeLoadMore();
						}
                        break;
                    case TAB_BANZOU:
                        // The non-empty check keeps more() from running before the first page of
                        // the current uid has arrived.
                        if (mBanzouData.size() > 0 && mBanzouList.hasMore) { // 如果还有数据
                            mBanzouList.more();
							openLoadMore();
                        } else {
							closeLoadMore();
						}
                        break;

					case TAB_ZILIAO:

						closeLoadMore();

						break;
                }
            }
        };
        // Added once here; doRequestData calls its reset on every switch so paging state does not
        // carry across tabs.
        mTargetRecyclerView.addOnScrollListener(loadMoreListener);

		mZuopingWeiboList = new WeiBoList(WeiBoList.WeiBoListType.MyRelease2,
				20);
		mZuopingWeiboList
				.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		// TAB_ZUOPING and TAB_RICHANG share zuopinRequestFinished and zuopinRequestFailed, each
		// told which tab it serves.
		mZuopingWeiboList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);

				zuopinRequestFinished(TAB_ZUOPING);
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				super.onRequestFailed(request);

				zuopinRequestFailed(request, TAB_ZUOPING);
			}
		});
		mRiChangeWeiboList = new WeiBoList(
				WeiBoList.WeiBoListType.DynamicMySelf,
				20);
		mRiChangeWeiboList
				.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		mRiChangeWeiboList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);

				zuopinRequestFinished(TAB_RICHANG);
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				super.onRequestFailed(request);

				zuopinRequestFailed(request, TAB_RICHANG);
			}
		});

		// TAB_HECHANG keeps its handling inline, with the same steps as the shared handlers.
		mHechangWeiboList = new WeiBoList(
				WeiBoList.WeiBoListType.ListPeopleHeChang,
				20);
		mHechangWeiboList
				.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		mHechangWeiboList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);

				// A page that arrives after the user left the tab is dropped without touching the
				// cache, so if the cache was empty the next visit requests again.
				if (currTab != TAB_HECHANG)
					return;

				// isMore false marks a first-page result, which replaces the cache; isMore true
				// appends the page.
				if (!mHechangWeiboList.isMore) {
					mHechangData.clear();
				}

				ULog.out("!!!!!!!!!!!!!finish(hechang):isMore="
						+ mHechangWeiboList.isMore + ",isCache="
						+ mHechangWeiboList.isCache()
						+ ",size=" + mHechangWeiboList.getMySendList().size());

				mHechangData.addAll(mHechangWeiboList.getMySendList2());

				mAdapter.changeTab(TAB_HECHANG, mHechangData);
				// Passes true when the list has no more pages, letting the scroll listener stop
				// asking.
				loadMoreListener.completedLoadMore(!mHechangWeiboList.hasMoreData());
				updateNoResultView();
				refreshIndicator(currTab);

				// Scroll is restored only for a first page; appended pages leave the list where
				// the user scrolled.
				if (!mHechangWeiboList.isMore) {
					posRecovery();
				}

				// Ends the switch begun in doHechangClick and shows the adapter that doRequestData
				// hid.
				tabChangeLock = false;
				mAdapter.setVisible(true);

				closeLoadMore();
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				super.onRequestFailed(request);
				// Shows the request's status as a toast, then redisplays whatever is already
				// cached so the list is not left hidden.
				KShareUtil.showToastJsonStatus(KShareApplication
						.getInstance(), request);

				mAdapter.changeTab(TAB_HECHANG, mHechangData);
				loadMoreListener.completedLoadMore(!mHechangWeiboList.hasMoreData());
				updateNoResultView();
				tabChangeLock = false;
				mAdapter.setVisible(true);
			}
		});

		mZhuanfaWeiboList = new WeiBoList(
				WeiBoList.WeiBoListType.MyDynamicAndForward,
				20);
		mZhuanfaWeiboList
				.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		mZhuanfaWeiboList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);
				zhuanfaRequestFinished();
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				super.onRequestFailed(request);

				zhuanfaReqeuestFailed(request);
			}
		});

		// uid is not set here; doRequestData assigns it before the first refresh.
		mBanzouList = new Channel(Channel.ChannelType.Search,
				Channel.ChannelSearchType.ByUser);
		mBanzouList
				.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		mBanzouList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);

				if (currTab != TAB_BANZOU)
					return;

				if (!mBanzouList.isMore) {
					mBanzouData.clear();
				}
				mBanzouData.addAll(mBanzouList.getList());

				mAdapter.changeTab(TAB_BANZOU, mBanzouData);
				// Channel exposes paging as the hasMore field rather than a method.
				loadMoreListener.completedLoadMore(!mBanzouList.hasMore);
				updateNoResultView();
				refreshIndicator(currTab);

				// As on the other tabs, the scroll is restored only after a first page, so
				// loading more pages does not jump the list.
				if (!mBanzouList.isMore) {
					posRecovery();
				}

				tabChangeLock = false;
				mAdapter.setVisible(true);

				closeLoadMore();
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				// The failure path also closes the loading footer, which the TAB_HECHANG failure
				// path does not do.
				super.onRequestFailed(request);
				KShareUtil.showToastJsonStatus(KShareApplication
						.getInstance(), request);

                mAdapter.changeTab(TAB_BANZOU, mBanzouData);
                loadMoreListener.completedLoadMore(!mBanzouList.hasMore);
                updateNoResultView();
                tabChangeLock = false;
                mAdapter.setVisible(true);

				closeLoadMore();
			}
		});

		/**
		 * 个人信息
		 */
		account = new Account();
		// Initial uid only; doRequestData reassigns it before every refresh for this tab.
		account.uid = uid;
		account.setListener(new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);

				// The cache always holds exactly one item, the account itself.
				mZiliaoData.clear();
				mZiliaoData.add(account);
				mAdapter.changeTab(TAB_ZILIAO, mZiliaoData);
				noResultView.showView(false, isSelf);
				ll_play.setVisibility(View.INVISIBLE);
				refreshIndicator(currTab);

				// Restored on every success because this tab never pages.
				posRecovery();

				tabChangeLock = false;
				mAdapter.setVisible(true);
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				super.onRequestFailed(request);
				KShareUtil.showToastJsonStatus(KShareApplication
						.getInstance(), request);
				mAdapter.changeTab(TAB_ZILIAO, mZiliaoData);
				updateNoResultView();
				tabChangeLock = false;
				mAdapter.setVisible(true);
			}
		});
	}

	/**
	 * Scrolls the current tab to the item whose tid equals initTid; TAB_HECHANG, TAB_ZILIAO and
	 * TAB_BANZOU do nothing, and isUp is used only by TAB_ZUOPING and TAB_RICHANG.
	 */
	public void onRecentlyClick(boolean isUp) {
		switch (currTab) {
			case TAB_ZUOPING:
			case TAB_RICHANG:
				onRecentlyClickForZuopin(isUp);
				break;

			case TAB_ZHUANFA:
				onRecentlyClickForZhuanFa(isUp);
				break;
			case TAB_BANZOU:
				break;
		}
	}

	/**
	 * If the item is already in the adapter it emits at once; otherwise it reloads the list
	 * starting from initTid through a temporary listener that emits after the normal handling. The
	 * consumer then scrolls and reinstalls the standard listener.
	 */
	private void onRecentlyClickForZhuanFa(boolean isUp) {
		Observable.create(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(ObservableEmitter<Object> e) throws Exception {
				// Every adapter item is cast to WeiBo, so this relies on TAB_ZHUANFA content being
				// loaded in the adapter.
				boolean exist = false;

				for (WeiBoLiuBean bean : mAdapter.getmList()) {
					if (TextUtils.equals(((WeiBo)bean).tid, initTid)) {
						exist = true;
					}
				}

				if (exist) {
					e.onNext(new Object());
				} else {
					mZhuanfaWeiboList.reset();
					mZhuanfaWeiboList.getNew(initTid);

					// The temporary listener runs zhuanfaRequestFinished or zhuanfaReqeuestFailed
					// as usual, then emits so the consumer scrolls after the new page is in the
					// adapter.
					mZhuanfaWeiboList.setListener(new SimpleRequestListener() {
						@Override
						public void onRequestFinished(RequestObj request) {
							super.onRequestFinished(request);
							zhuanfaRequestFinished();
							ULog.d(TAG," recentlyLookt......");

							e.onNext(request);
						}

						@Override
						public void onRequestFailed(RequestObj request) {
							super.onRequestFailed(request);

							zhuanfaReqeuestFailed(request);
							e.onNext(request);
						}
					});
				}
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
			@Override
			public void accept(Object o) throws Exception {
				// subscribeOn and observeOn are both the main thread, so the scan, the request
				// start and this scroll all run on it and may touch views.
				int size = mAdapter.getmList().size();
				int posi = 0;
				// posi stays 0 when no tid matches, so the scroll goes to position 1.
				for(int i = 0;i<size;i++) {
					if (TextUtils.equals(((WeiBo) mAdapter.getItem(i)).tid, initTid)) {
						posi = i;
						break;
					}
				}

				ULog.d("MyZoneTabsView","posi:"+posi);

				LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
					@Override
					protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
						// LinearSmoothScroller reads this as milliseconds per pixel; 0.25 divided
						// by a density of 2 gives 0.125 ms, so 1600 pixels take about 200 ms.
						return 0.25f/displayMetrics.density;
					}

					@Override
					protected int calculateTimeForDeceleration(int dx) {
						return super.calculateTimeForDeceleration(dx);
					}
				};
				// Adds 1 to the list index, the same offset getRealPosi applies for TAB_ZHUANFA;
				// list index 4 scrolls to adapter position 5.
				smoothScroller.setTargetPosition(posi+1);
				mLayoutManager.startSmoothScroll(smoothScroller);

				// Puts back the same handlers initData installed, so later pages no longer emit
				// into this finished stream.
				mZhuanfaWeiboList.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj request) {
						super.onRequestFinished(request);
						zhuanfaRequestFinished();
					}

					@Override
					public void onRequestFailed(RequestObj request) {
						super.onRequestFailed(request);

						zhuanfaReqeuestFailed(request);
					}
				});
			}
		});
	}

	/**
	 * type and weiboList are captured up front so the callbacks serve the tab that was current at
	 * the click even if the user switches before they run.
	 */
	private void onRecentlyClickForZuopin(boolean isUp) {
		final int type = currTab;
		final WeiBoList weiboList = type == TAB_ZUOPING ? mZuopingWeiboList : mRiChangeWeiboList;

		Observable.create(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(ObservableEmitter<Object> e) throws Exception {
				boolean exist = false;
				for (WeiBoLiuBean bean : mAdapter.getmList()) {
					if (TextUtils.equals(((WeiBo)bean).tid, initTid)) {
						exist = true;
					}
				}

				if (exist) {
					e.onNext(new Object());
				} else {

					// Reloads from initTid with a temporary listener, as the TAB_ZHUANFA version
					// does, but through the shared zuopin handlers.
					weiboList.reset();
					weiboList.getNew(initTid);

					weiboList.setListener(new SimpleRequestListener() {
						@Override
						public void onRequestFinished(RequestObj request) {
							super.onRequestFinished(request);

							zuopinRequestFinished(type);
							ULog.d(TAG," recentlyLookt......");
							e.onNext(request);
						}

						@Override
						public void onRequestFailed(RequestObj request) {
							super.onRequestFailed(request);

							zuopinRequestFailed(request, type);
							e.onNext(request);
						}
					});

				}
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
			// Runs on the main thread, as do the list scan and the request start.
			@Override
			public void accept(Object o) throws Exception {
				int size = mAdapter.getmList().size();
				int posi = 0;
				for(int i = 0;i<size;i++) {
					if (TextUtils.equals(((WeiBo) mAdapter.getItem(i)).tid, initTid)) {
						posi = i;
						// Converts the list index to an adapter position; list index 7 on
						// TAB_ZUOPING gives 7 / 3 + 1 = 3.
						posi = getRealPosi(currTab, posi);
						break;
					}
				}

				LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
					@Override
					protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
						return 0.25f/displayMetrics.density;
					}

					@Override
					protected int calculateTimeForDeceleration(int dx) {
						return super.calculateTimeForDeceleration(dx);
					}
				};
				// Aims two positions before the item when isUp is true and two after otherwise,
				// floored at 0: position 1 going up gives -1, clamped to 0; position 3 going down
				// gives 5.
				smoothScroller.setTargetPosition(posi+(isUp?-2:2)>=0?posi+(isUp?-2:2):0);
				mLayoutManager.startSmoothScroll(smoothScroller);

				// Reinstates the standard shared handlers for this tab's list.
				weiboList.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj request) {
						super.onRequestFinished(request);
						zuopinRequestFinished(type);
					}

					@Override
					public void onRequestFailed(RequestObj request) {
						super.onRequestFailed(request);

						zuopinRequestFailed(request, type);
					}
				});
			}
		});
	}

	/**
	 * Hides the TAB_BANZOU tab for anonymous sessions. Otherwise a separate by-user Channel
	 * request counts entries, the tab shows only when the total is above zero, and a failed
	 * request hides it; each result is mirrored onto the float view.
	 */
	private void showBanzouTabIfNeed() {
		// 游客不显示
		if (Session.getCurrentAccount().isAnonymous()) {
			// Returns before any request, so an anonymous session never asks the server.
			ll_tab_banzou.setVisibility(View.GONE);
			return;
		}

		// A separate Channel keeps this count check from disturbing mBanzouList's cached pages.
		final Channel channel = new Channel(Channel.ChannelType.Search,
				Channel.ChannelSearchType.ByUser);
		channel.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);

		channel.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				// 当该用户有伴奏的时候，显示伴奏标签
				ll_tab_banzou.setVisibility(channel.total > 0 ? View.VISIBLE : View.GONE);
				// Copies the visibility just set so both strips show or hide the tab together.
				mFloatView.setBanzouTabVisible(ll_tab_banzou.getVisibility());
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				ll_tab_banzou.setVisibility(View.GONE);
				mFloatView.setBanzouTabVisible(ll_tab_banzou.getVisibility());
			}
		});
		// uid and refresh come after setListener so the listener is in place before the request
		// starts.
		channel.uid = uid;
		channel.refresh();
	}

	/**
	 * Updates the header above the list: label, item count, edit and play controls. The search row
	 * is hidden first and only TAB_BANZOU turns it back on; the whole header hides on TAB_ZHUANFA.
	 */
	private void refreshIndicator(int tab) {
		search_rl.setVisibility(View.GONE);
		if (currTab == TAB_ZHUANFA)
			ll_indicator.setVisibility(View.GONE);
		else
			ll_indicator.setVisibility(View.VISIBLE);

		switch (tab) {
			case TAB_ZUOPING:
			case TAB_RICHANG:
				final WeiBoList tempList = (currTab == TAB_ZUOPING) ? mZuopingWeiboList
						: mRiChangeWeiboList;

				tv_name.setText(tab == TAB_ZUOPING ? "歌曲" : "日常");
				// The count adds topCount to total, so a list with 30 items and 2 in topCount
				// shows 32.
				tv_count.setText((tempList.total + tempList.topCount) + "");
				tv_edit.setVisibility(View.INVISIBLE);
				ll_play.setVisibility(View.VISIBLE);

				break;

			case TAB_HECHANG:
				tv_name.setText("合唱邀请");
				tv_count.setText(mHechangWeiboList.total + "");
				tv_edit.setVisibility(View.INVISIBLE);
				ll_play.setVisibility(View.INVISIBLE);
				break;

			case TAB_ZHUANFA:
				tv_name.setText("");
				tv_count.setText("");
				tv_edit.setVisibility(View.INVISIBLE);
				ll_play.setVisibility(View.INVISIBLE);
				break;

			case TAB_ZILIAO:
				tv_name.setText("个人信息");
				tv_count.setText("");
				if (isSelf) {
					tv_edit.setVisibility(View.VISIBLE);
				} else {
					tv_edit.setVisibility(View.INVISIBLE);
				}
				ll_play.setVisibility(View.INVISIBLE);
				break;

			case TAB_BANZOU:
				tv_name.setText("个人伴奏");
				tv_count.setText(mBanzouList.total+"");
				tv_edit.setVisibility(View.INVISIBLE);
				ll_play.setVisibility(View.INVISIBLE);
				search_rl.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Disables the tapped view for one second to absorb repeat taps, and the posted re-enable runs
	 * even when the list is empty and the method returns early. Any tab other than TAB_ZUOPING
	 * plays mRiChangeWeiboList.
	 */
	public void playAll(final View view) {
		view.setEnabled(false);
		view.postDelayed(() -> view.setEnabled(true), 1000);

		WeiBoList tempList = (currTab == TAB_ZUOPING) ? mZuopingWeiboList
				: mRiChangeWeiboList;
		if (tempList.getList().size() <= 0)
			return;

		List<WeiBo> weiboList = tempList.getList();
		final WeiBo weibo = weiboList.get(0);

		//使用全部播放的时候将单曲循环改为列表循环
		if (PlayListContorller.getInstance().getPlayMode() == PlayListContorller.PlayMode.REPEAT_SINGLE) {
			// Single-track repeat would loop only the first song, so it is switched to list repeat
			// before the whole list is queued.
			PlayListContorller.getInstance().setPlayMode(PlayListContorller.PlayMode.REPEAT);
		}

		// Queues the whole current list with its first item as the starting track.
		PlayListUtil.addToDefault(weibo, weiboList,true);

		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.onDestroy();
			mPlayer = null;
		}

		// The new player acts only after its service connects, plus a 500 ms delay; it resumes if
		// the first song's URL is already playing and otherwise loads that URL and plays it.
		mPlayer = new SquareIjkPlayer(getContext());
		mPlayer.setOnServiceConnectedListener(() -> KShareApplication.getInstance().getHandler().postDelayed(() -> {
            if (PlayListContorller.getInstance().isPlaying(weibo.getFanchangSong().baseURL)) {
                mPlayer.continuePlay();
            } else {
                mPlayer.setUrl(weibo.getFanchangSong().baseURL);
                mPlayer.play();
            }
        },500));
	}

	// ---------------------------------------------------------------

	private void doRequestData() {

		// Callers must set tabChangeLock and currTab before this runs. It resets paging and hides
		// the adapter; each cached branch then does what a success listener would, while each
		// request branch leaves that to the listener.
		loadMoreListener.reset();

		mAdapter.setVisible(false);

		switch (currTab) {
		case TAB_ZUOPING:
		case TAB_RICHANG:
			boolean isZuoping = currTab == TAB_ZUOPING;
			final WeiBoList tempList = isZuoping ? mZuopingWeiboList
					: mRiChangeWeiboList;
			List<WeiBoLiuBean> tempData = isZuoping ? mZuopingData
					: mRiChangeData;

			if (tempData.size() > 0) { // 当该TAB中已经有数据，切换回来时 不再重新请求
				ULog.out("!!!!!!!!!!!!!使用旧数据(作品)");
				mAdapter.changeTab(currTab, tempData);
				updateNoResultView();
				refreshIndicator(currTab);

				posRecovery();

				tabChangeLock = false;
				mAdapter.setVisible(true);

				closeLoadMore();

			} else { // 如果没有，请求数据
				ULog.out("!!!!!!!!!!!!!请求新数据(作品)");

				tempList.uid = uid;
				tempList.reset();
				tempList.getNew();
			}
			break;

		case TAB_HECHANG:
			// Same replay-or-request pattern as TAB_ZUOPING and TAB_RICHANG, for the chorus list.
			if (mHechangData.size() > 0) { // 当该TAB中已经有数据，切换回来时 不再重新请求
				ULog.out("!!!!!!!!!!!!!使用旧数据(合唱)");
				mAdapter.changeTab(currTab, mHechangData);
				updateNoResultView();
				refreshIndicator(currTab);

				posRecovery();

				tabChangeLock = false;
				mAdapter.setVisible(true);

				closeLoadMore();
			} else { // 如果没有，请求数据
				ULog.out("!!!!!!!!!!!!!请求新数据(合唱)");

				mHechangWeiboList.uid = uid;
				mHechangWeiboList.reset();
				mHechangWeiboList.getNew();
			}
			break;

		case TAB_ZHUANFA:
			if (mZhuanfaData.size() > 0) { // 当该TAB中已经有数据，切换回来时 不再重新请求
				ULog.out("!!!!!!!!!!!!!使用旧数据(转发)");
				mAdapter.changeTab(currTab, mZhuanfaData);
				updateNoResultView();
				refreshIndicator(currTab);

				posRecovery();

				tabChangeLock = false;
				mAdapter.setVisible(true);

				closeLoadMore();
			} else { // 如果没有，请求数据
				ULog.out("!!!!!!!!!!!!!请求新数据(转发)");

				mZhuanfaWeiboList.uid = uid;
				mZhuanfaWeiboList.reset();
				mZhuanfaWeiboList.getNew();
			}
			break;

		case TAB_BANZOU:
			if (mBanzouData.size() > 0) { // 当该TAB中已经有数据，切换回来时
				// 不再重新请求
				ULog.out("!!!!!!!!!!!!!使用旧数据(转发)");
				mAdapter.changeTab(currTab, mBanzouData);
				updateNoResultView();
				refreshIndicator(currTab);

				posRecovery();

				tabChangeLock = false;
				mAdapter.setVisible(true);

				closeLoadMore();
			} else { // 如果没有，请求数据
				ULog.out("!!!!!!!!!!!!!请求新数据(转发)");

				mBanzouList.uid = uid;
				// refresh on the Channel is its first-page request.
				mBanzouList.refresh();
			}
			break;

		case TAB_ZILIAO:
			// This branch also calls showView(false) before updateNoResultView, because the
			// account list always has one item.
			if (mZiliaoData.size() > 0) { // 当该TAB中已经有数据，切换回来时
				// 不再重新请求
				mAdapter.changeTab(currTab, mZiliaoData);
				noResultView.showView(false, isSelf);
				updateNoResultView();
				ll_play.setVisibility(View.INVISIBLE);
				refreshIndicator(currTab);

				posRecovery();

				tabChangeLock = false;
				mAdapter.setVisible(true);

				closeLoadMore();
			} else { // 如果没有，请求数据
				// The loading footer is closed right away since this tab never pages; the account
				// listener finishes the switch.
				account.uid = uid;
				account.refresh();

				closeLoadMore();
			}
			break;
		}
	}

	/**
	 * Listeners run after every onTabClick restyle, including programmatic switches whose view is
	 * null.
	 */
	public void addClickListener (View.OnClickListener listener) {
		listeners.add(listener);
	}

	private ArrayList<View.OnClickListener> listeners = new ArrayList<>();

	/**
	 * Indexed by strip slot: TAB_ZUOPING 0, TAB_RICHANG 1, TAB_ZHUANFA 2, TAB_HECHANG 3,
	 * TAB_ZILIAO 4, TAB_BANZOU 5. This differs from getTabIndex, which gives TAB_HECHANG 2 and
	 * TAB_ZHUANFA 3.
	 */
	List<TextView> tabTextViewList;
	List<View> tabBottomViewList;

	/**
	 * Tab header views, set by refreshIndicator for each tab.
	 */
	public TextView tv_name;
	public TextView tv_count;
	public TextView tv_edit;
	public RelativeLayout search_rl;
	public LinearLayout zone_tab_ll;
	public View ll_tab_banzou;
	public View ll_indicator;
	public View ll_play;

	/**
	 * The selected slot gets the accent color, the larger text size and a visible underline; every
	 * other slot gets mTextColor, the medium size and a hidden underline. Sizes are passed as
	 * pixels taken from dimension resources.
	 */
	private void onTabClick (View v, int index) {
		for (int i=0;i<tabTextViewList.size();i++) {
			if (i==index) {
				tabTextViewList.get(i).setTextColor(getContext().getResources().getColor(R.color.bb_accent));
				tabTextViewList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bb_large_medium_text_dp));
				tabBottomViewList.get(i).setVisibility(View.VISIBLE);
			}else{
				tabTextViewList.get(i).setTextColor(mTextColor);
				tabTextViewList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bb_medium_medium_text_dp));
				tabBottomViewList.get(i).setVisibility(View.INVISIBLE);
			}
		}

		for (View.OnClickListener listener:listeners) {
			listener.onClick(v);
		}
	}

	public void onRiChangClick(View v) {
		doRiChangClick(v, true);
	}

	/**
	 * A click on the tab already showing is ignored, but a null view always proceeds so
	 * programmatic calls can reload the current tab; the fast-click check is static on
	 * MyZoneTabsFloatView and so shared by both strips.
	 */
	public void doRiChangClick(View v, boolean isCheckFast) {
		if (v != null && currTab == TAB_RICHANG)
			return;

		if (isCheckFast) {
			if (MyZoneTabsFloatView.isFastTabClick())
				return;
		}

		doZPorRC(v, false);
	}


	public void onZuopingClick(View v) {
		doZuopinClick(v, true);
	}

	public void doZuopinClick(View v, boolean isCheckFast) {

		if (v != null && currTab == TAB_ZUOPING)
			return;

		if (isCheckFast) {
			if (MyZoneTabsFloatView.isFastTabClick())
				return;
		}

		doZPorRC(v, true);
	}

	/**
	 * true为作品 false为日常
	 * @param v
	 */
	public void doZPorRC(View v, boolean isZuoping) {

		// Order matters: the lock is set first, currTab changes before posRecord(preTab) so the
		// position is filed under the outgoing tab, and posRecord reads the layout before
		// doRequestData swaps the adapter content.
		tabChangeLock = true;

		preTab = currTab;
		currTab = isZuoping ? TAB_ZUOPING : TAB_RICHANG;
		posRecord(preTab);

		// Slot 0 for TAB_ZUOPING, 1 for TAB_RICHANG.
		onTabClick(v, isZuoping?0:1);

		initSongListData();
		// An anonymous session viewing its own zone gets a prompt to sign in in place of the list;
		// the tip's click opens the login screen only if the session is still anonymous when
		// tapped.
		if (isSelf && Session.getCurrentAccount().isAnonymous()) {
			noResultView.showView(isSelf,this,mTargetRecyclerView.getHeight());
			no_result_icon.setImageResource(R.drawable.message_gift_no_view_icon);
			no_result_text_tip.setText("你还没有任何作品呢");
			no_result_text_tip2.setVisibility(View.VISIBLE);
			no_result_text_tip2.setText("快去唱首歌吧 >");
			no_result_text_tip2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Session.getCurrentAccount().isAnonymous()) {
						LoginByThirdActivity.launch(getContext(),"我的作品");
					}
				}
			});
		}
		ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!MyZoneTabsView.onZuopingClick:currtab:"
				+ currTab);

		doRequestData();

		// Only real clicks are forwarded to the float view; its programmatic calls arrive with a
		// null view and so do not bounce back.
		if (v!=null) {
			callOtherTabView();
		}

		// floatViewVisibleSet has an empty body, so this call currently does nothing.
		floatViewVisibleSet();
	}

	public void onHechangClick(View v) {
		doHechangClick(v, true);
	}

	public void doHechangClick(View v, boolean isCheckFast) {
		if (v != null && currTab == TAB_HECHANG)
			return;

		// An anonymous session clicking in its own zone is sent to the login screen and the tab
		// stays unchanged; programmatic calls with a null view skip this gate.
		if (isSelf && Session.getCurrentAccount().isAnonymous() && v != null) {
			LoginByThirdActivity.launch(getContext(),"我的合唱");
			return;
		}

		if (isCheckFast) {
			if (MyZoneTabsFloatView.isFastTabClick())
				return;
		}

		tabChangeLock = true;

		preTab = currTab;
		currTab = TAB_HECHANG;
		posRecord(preTab);

		// Strip slot 3 for TAB_HECHANG.
		onTabClick(v, 3);

		initSongListData();

		ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!MyZoneTabsView.onHechangClick:currtab:"
				+ currTab);

		doRequestData();

		if (v!=null) {
			callOtherTabView();
		}

		floatViewVisibleSet();
	}

	public void onZhuanfaClick(View v) {
		doZhuanfaClick(v, true);
	}

	public void doZhuanfaClick(View v, boolean isCheckFast) {
		if (v != null && currTab == TAB_ZHUANFA)
			return;

		if (isSelf && Session.getCurrentAccount().isAnonymous() && v != null) {
			LoginByThirdActivity.launch(getContext(),"我的转发");
			return;
		}

		if (isCheckFast) {
			if (MyZoneTabsFloatView.isFastTabClick())
				return;
		}

		tabChangeLock = true;

		preTab = currTab;
		currTab = TAB_ZHUANFA;
		posRecord(preTab);

		// Strip slot 2 for TAB_ZHUANFA.
		onTabClick(v, 2);

		initSongListData();

		doRequestData();

		if (v!=null) {
			callOtherTabView();
		}

		floatViewVisibleSet();
	}

	public void onZiliaoClick(View v) {
		onZiliaoClick(v, true);
	}

	/**
	 * Same steps as the other doX methods, for TAB_ZILIAO; the overload keeps the onZiliaoClick
	 * name.
	 */
	public void onZiliaoClick(View v, boolean isCheckFast) {
		if (v != null && currTab == TAB_ZILIAO)
			return;

		if (isSelf && Session.getCurrentAccount().isAnonymous() && v != null) {
			LoginByThirdActivity.launch(getContext(),"我的资料");
			return;
		}

		if (isCheckFast) {
			if (MyZoneTabsFloatView.isFastTabClick())
				return;
		}

		tabChangeLock = true;

		preTab = currTab;
		currTab = TAB_ZILIAO;
		posRecord(preTab);

		// Strip slot 4 for TAB_ZILIAO.
		onTabClick(v, 4);

		initSongListData();

		doRequestData();

		if (v!=null) {
			callOtherTabView();
		}

		floatViewVisibleSet();
	}

	public void onBanzouClick(View v) {
		doBanzouClick(v, true);
	}

	public void doBanzouClick(View v, boolean isCheckFast) {
		if (v != null && currTab == TAB_BANZOU)
			return;

		if (isSelf && Session.getCurrentAccount().isAnonymous() && v != null) {
			LoginByThirdActivity.launch(getContext(),"我的伴奏");
			return;
		}

		if (isCheckFast) {
			if (MyZoneTabsFloatView.isFastTabClick())
				return;
		}

		tabChangeLock = true;

		preTab = currTab;
		currTab = TAB_BANZOU;
		posRecord(preTab);

		// Strip slot 5 for TAB_BANZOU.
		onTabClick(v, 5);

		initSongListData();

		doRequestData();

		if (v!=null) {
			callOtherTabView();
		}

		floatViewVisibleSet();
	}

	/**
	 * Casts the context to Activity before opening the search screen for this uid.
	 */
	public void onSearchClick(View v){
		SearchSongActivity.launchForBanzhou((Activity) getContext(), uid);
	}

	/**
	 * Cancels the lock first, so the reset always happens.
	 */
	public void clearPosRecord() {
		clearPosRecord(true);
	}

	/**
	 * With cancelLock false the reset is skipped while a switch is in progress, so a switch's
	 * saved position is not wiped before posRecovery reads it.
	 */
	public void clearPosRecord(boolean cancelLock) {
		if (cancelLock)
			tabChangeLock = false;

		if (tabChangeLock)
			return;

		// The loop resets every slot, ZUOPING through BANZOU, including position, top and
		// first-change flag.
		for (int i = 0; i < posRecorder.length; i++) {
			// -1 tells posRecovery there is no saved position for this tab.
			posRecorder[i] = -1;
			topRecorder[i] = 0;

			// The current tab is already on screen, so only the others are marked for the
			// first-change jump.
			if (i == getTabIndex(currTab)) {
				tabIsFirstChange[i] = false;
			} else {
				tabIsFirstChange[i] = true;
			}
		}

		ULog.out("pos recovery:clearPosRecord");
	}

	/**
	 * Saves the last visible item position and its top pixel offset for the outgoing tab. On an
	 * empty list the layout manager returns NO_POSITION, -1, no view is found, and the top is
	 * stored as 0.
	 */
	private void posRecord(int tab) {
		int pos = mLayoutManager.findLastVisibleItemPosition();

		// 记录最后可见条目的位置
		posRecorder[getTabIndex(tab)] = pos;

		View v = mLayoutManager.findViewByPosition(pos);
		int top = v == null ? 0 : v.getTop();

		topRecorder[getTabIndex(tab)] = top;

		ULog.out("pos recovery:posRecord:" + tab);


		// Float view visibility is sampled now, before the new content is laid out, and
		// posRecovery decides from this saved value.
		floatViewIsVisible = mFloatView.getVisibility() == View.VISIBLE;

	}

	/**
	 * Acts only if the float view was showing when the user switched. A tab's first visit jumps to
	 * position 1, offset 100 dp when the adapter has no data items and 160 dp otherwise; later
	 * visits restore the saved position and top unless the slot holds -1.
	 */
	private void posRecovery() {
		// Resizes the filler first so the target positions exist before scrolling.
		placeHolderViewHeightCalc();

		if (floatViewIsVisible) {
			// 当前导航处于浮动状态
			ULog.out("pos recovery:浮动导航显示着");
			if (tabIsFirstChange[getTabIndex(currTab)]) {
				// 首次切换
				if (mAdapter.getDataItemCount() == 0) {
					// scrollToPositionWithOffset puts position 1 this far below the top of the
					// RecyclerView.
					mLayoutManager.scrollToPositionWithOffset(1,
							UIUtil.getInstance().dp2px(100));
				} else {
					mLayoutManager.scrollToPositionWithOffset(1,
							UIUtil.getInstance().dp2px(160));
				}
				tabIsFirstChange[getTabIndex(currTab)] = false;
				ULog.out("pos recovery:初次切换,显示第一个");
			} else {
				// 二次切换 恢复为原位置
				if (posRecorder[getTabIndex(currTab)] != -1) {
					// Restores the exact item and pixel top recorded by posRecord.
					mLayoutManager.scrollToPositionWithOffset(
							posRecorder[getTabIndex(currTab)],
							topRecorder[getTabIndex(currTab)]);
					ULog.out("pos recovery:二次切换,恢复位置");
				}
			}
		}
	}

	/**
	 * Sets the filler height in noResultView to a 48.5 dp header part, or 0 when the host fragment
	 * is a MyZoneFragmentNew2, plus a per-tab amount that pads short lists.
	 */
	private void placeHolderViewHeightCalc() {
		int height;
		boolean isZhongchou = fragment instanceof MyZoneFragmentNew2;
		if (isZhongchou) {
			height = 0;
		} else {
			height = UIUtil.getInstance().dp2px(48.5f); // 头部部分
		}

		// 未处理的TAB使用1
		int adapterTempHeight = 1;

		// TAB_ZUOPING with one adapter item gives 48.5 dp plus 260 dp; with two, 48.5 dp plus 150
		// dp; with three or more the padding is 0. Any tab value not listed keeps the 1 pixel
		// default.
		switch (currTab) {
		case TAB_ZUOPING:
		case TAB_RICHANG:
			adapterTempHeight = 0;
			if (mAdapter.getAdapterItemCount() == 1) {
				adapterTempHeight = UIUtil.getInstance().dp2px(260);
			}
            else if (mAdapter.getAdapterItemCount() == 2) {
                adapterTempHeight = UIUtil.getInstance().dp2px(150);
            }
			break;
		case TAB_HECHANG:
			adapterTempHeight = 0;
			if (mAdapter.getAdapterItemCount() == 1) {
				adapterTempHeight = UIUtil.getInstance().dp2px(200);
			}
			break;
		case TAB_ZHUANFA:
			adapterTempHeight = 0;
			if (mAdapter.getAdapterItemCount() == 1) {
				adapterTempHeight = UIUtil.getInstance().dp2px(100);
			}
			break;
		case TAB_ZILIAO:
			// Starts from 370 dp and subtracts for each section the account shows; room, club and
			// a non-empty gift list together leave 370 - 99 - 99 - 140 = 32 dp.
			adapterTempHeight = UIUtil.getInstance().dp2px(370);
			if (account.mRoom != null) {
				adapterTempHeight -= UIUtil.getInstance().dp2px(99);
			}
			if (account.mClub != null) {
				adapterTempHeight -= UIUtil.getInstance().dp2px(99);
			}
			if (account.mCars.mGiftList != null && account.mCars.mGiftList.size()>0) {
				adapterTempHeight -= UIUtil.getInstance().dp2px(140);
			}
			break;
		case TAB_BANZOU:
			// 当adapter的高小于600dp时 补充高度
			adapterTempHeight = UIUtil.getInstance().dp2px(600)
					- mAdapter.getAdapterItemCount()
					* UIUtil.getInstance().dp2px(80);
			// 600 dp minus 80 dp per adapter item, floored at 0: three items give 360 dp, eight
			// give -40 dp, clamped to 0.
			if (adapterTempHeight < 0) {
				adapterTempHeight = 0;
			}
			break;
		}

		// floatViewVisibleSet below is empty, so only this height change takes effect.
		noResultView.setEmptyViewHeight(height + adapterTempHeight);

		floatViewVisibleSet();
	}

	/**
	 * 转换TAB索引 -1000 转 0 以此类推
	 *
	 * @param tab
	 * @return
	 */
	private int getTabIndex(int tab) {
		// Any argument other than the six tab constants yields an index of 6 or more and overflows
		// the six-slot arrays with ArrayIndexOutOfBoundsException.
		return Math.abs(tab + 1000);
	}

	/**
	 * Set at the start of each switch and cleared when data is shown or a request fails; the only
	 * reader is clearPosRecord(false).
	 */
	private boolean tabChangeLock = false;

	/**
	 * Empty adapter list: shows noResultView at the RecyclerView's height and fills its text per
	 * tab; a non-empty list hides it and shows the content container.
	 */
	private void updateNoResultView() {
		if ((mAdapter != null) && (mAdapter.getmList() != null)
				&& (mAdapter.getmList().size() <= 0)) {
			noResultView.showView(isSelf,this,mTargetRecyclerView.getHeight());
			// TAB_ZUOPING and TAB_RICHANG keep the content container visible, which holds the song
			// list header, while every other tab hides it.
			if (currTab == TAB_ZUOPING || currTab==TAB_RICHANG) {
				ll_indicator.setVisibility(View.GONE);
				frg_zone_tabs_ccontent_ll.setVisibility(View.VISIBLE);
			}else{
				frg_zone_tabs_ccontent_ll.setVisibility(View.GONE);
			}
			
			// With no network the icon becomes a retry button that reruns doRequestData for
			// whatever tab is current when tapped.
			if (!NetWorkUtil.isNetworkState(getContext())) {
				no_result_icon
						.setImageResource(R.drawable.btn_no_network);
				no_result_text_tip.setText(R.string.neterror_tip_retry);
				no_result_text_tip2.setText("");
				no_result_icon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						doRequestData();
					}
				});
			} else {
				no_result_icon
						.setImageResource(R.drawable.message_gift_no_view_icon);
				// The prefix picks the first-person or third-person wording from isSelf.
				String prefix = isSelf ? "你" : "他";

				// TAB_ZILIAO and TAB_BANZOU have no case, so their tips are not changed here.
				switch (currTab) {
				case TAB_ZUOPING:
				case TAB_RICHANG:
					no_result_text_tip.setText(prefix + "还没有任何作品呢");
					if (isSelf) {
						no_result_text_tip2.setVisibility(View.VISIBLE);
						no_result_text_tip2.setText("快去唱首歌吧 >");
						no_result_text_tip2
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										getContext().sendBroadcast(new Intent("BROADCAST_JUMP_MAIN_PAGE_SINGING"));
									}
								});
					} else {
						no_result_text_tip2.setVisibility(View.INVISIBLE);
					}

					break;
				case TAB_HECHANG:
					no_result_text_tip.setText(prefix + "还没有任何合唱邀请呢");
					if (isSelf) {
						no_result_text_tip2.setVisibility(View.VISIBLE);
						no_result_text_tip2.setText("快去发起合唱吧 >");
						no_result_text_tip2
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										getContext()
												.sendBroadcast(
														new Intent(
																"BROADCAST_JUMP_MAIN_PAGE_SINGING"));
									}
								});
					} else {
						no_result_text_tip2.setVisibility(View.INVISIBLE);
					}
					break;

				case TAB_ZHUANFA:
					no_result_text_tip.setText(prefix + "还没有任何动态");
					if (isSelf) {
						no_result_text_tip2.setVisibility(View.VISIBLE);
						no_result_text_tip2.setText("去发动态 >");
						no_result_text_tip2
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (Session.getCurrentAccount()
												.isAnonymous()) {
											LoginByThirdActivity.launch(getContext());
										} else {
											// The create-dynamic screen opens only when the
											// context is an Activity.
											if (getContext() instanceof Activity)
												CreateImageDynamicActivity
                                                        .lanche((Activity) getContext());
										}
									}
								});
					} else {
						no_result_text_tip2.setVisibility(View.INVISIBLE);
					}
					break;
				}
			}
		}else{
			noResultView.showView(false,isSelf);
			frg_zone_tabs_ccontent_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Content container hidden by initView and toggled by updateNoResultView.
	 */
	View frg_zone_tabs_ccontent_ll;

	private int mTextColor;
	private int mTextSelectedColor;
	public ImageView no_result_icon;
	public TextView no_result_text_tip;
	public TextView no_result_text_tip2;
	public View no_result_layout;

	private void floatViewVisibleSet() {
	}

	/**
	 * Releases the player when the view leaves the window; the field itself is not cleared.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (mPlayer != null) {
			mPlayer.onDestroy();
		}
	}

	public void setInitTid(String tid) {
		initTid = tid;
	}


	/**
	 * Told about finished TAB_ZHUANFA, TAB_ZUOPING and TAB_RICHANG pages: onUpLoadComplete for
	 * pages prepended above the list and onDownLoadComplete, with a first-page flag, for the rest.
	 */
	public void setUpLoadDataListener(ILoadDataListener listener) {
		upLoadDataListener = listener;
	}

	private ILoadDataListener upLoadDataListener;

	/**
	 * Ignores results that arrive after the user left TAB_ZHUANFA. A previous page is prepended
	 * and the list scrolled to keep the old first item at the top; other pages are appended, or
	 * replace the cache when isMore is false.
	 */
	private void zhuanfaRequestFinished() {
		if (currTab != TAB_ZHUANFA)
			return;

		ULog.out("!!!!!!!!!!!!!finish(zhuanfa):isMore=" + mZhuanfaWeiboList.isMore
				+ ",isCache=" + mZhuanfaWeiboList.isCache() + ",size="
				+ mZhuanfaWeiboList.getList().size());

		//如果是向上加载的数据 则添加到原来数据的顶部
		if (mZhuanfaWeiboList.isPrevious) {
			List<WeiBo> weiboList =  mZhuanfaWeiboList.getList();

			mZhuanfaData.addAll(0,weiboList);

			mAdapter.changeTab(TAB_ZHUANFA, mZhuanfaData, weiboList.size());

			if (upLoadDataListener!=null)
				upLoadDataListener.onUpLoadComplete(currTab,mZhuanfaData);

			// With 20 items prepended, scrolling to position 20 at offset 0 puts the item that was
			// first before the prepend back at the top.
			mLayoutManager.scrollToPositionWithOffset(weiboList.size(),0);
		}else{
			if (mZhuanfaWeiboList.isMore) {
				mZhuanfaData.addAll(mZhuanfaWeiboList.getList());
			} else {
				mZhuanfaData.clear();
				mZhuanfaData.addAll(mZhuanfaWeiboList.getList());
			}
			mAdapter.changeTab(TAB_ZHUANFA, mZhuanfaData);
			if (upLoadDataListener!=null)
				upLoadDataListener.onDownLoadComplete(currTab,!mZhuanfaWeiboList.isMore,mZhuanfaData);
			// Only downward loads report paging state to the scroll listener; prepends leave it
			// unchanged.
			loadMoreListener.completedLoadMore(!mZhuanfaWeiboList.hasMoreData());
		}
		updateNoResultView();
		refreshIndicator(currTab);
		// A prepend or appended page keeps the user's place; only a first page goes through
		// posRecovery.
		if (!mZhuanfaWeiboList.isMore) {
			posRecovery();
		}
		tabChangeLock = false;
		mAdapter.setVisible(true);

		closeLoadMore();
	}

	/**
	 * Shows the status toast and redisplays the existing cache; unlike the success path it leaves
	 * the loading footer as it is.
	 */
	private void zhuanfaReqeuestFailed(RequestObj request) {
		KShareUtil.showToastJsonStatus(KShareApplication
				.getInstance(), request);

		mAdapter.changeTab(TAB_ZHUANFA, mZhuanfaData);
		loadMoreListener.completedLoadMore(!mZhuanfaWeiboList.hasMoreData());
		updateNoResultView();
		tabChangeLock = false;
		mAdapter.setVisible(true);
	}

	/**
	 * Same flow as zhuanfaRequestFinished but for either TAB_ZUOPING or TAB_RICHANG, with
	 * positions mapped through getRealPosi and paging checked through hasMoreDataForZone.
	 */
	private void zuopinRequestFinished(int tab) {
		if (currTab != tab)
			return;

		WeiBoList tempWeiboList = tab == TAB_ZUOPING ? mZuopingWeiboList
				: mRiChangeWeiboList;
		List<WeiBoLiuBean> tempData = tab == TAB_ZUOPING ? mZuopingData : mRiChangeData;
		ULog.d("_aaa","!!!!!!!!!!!!!finish(zuoping_notop):isMore=" + tempWeiboList.isMore
				+ ",isCache=" + tempWeiboList.isCache() + ",size="
				+ tempWeiboList.getMySendList().size());

		if (tempWeiboList.isPrevious) {
			List<WeiBoLiuBean> weiboList =  tempWeiboList.getMySendList2();
			tempData.addAll(0,weiboList);

			// The prepended item count goes through getRealPosi: 20 items on TAB_ZUOPING become 20
			// / 3 + 1 = 7, which is passed to the adapter and used as the scroll target below.
			mAdapter.changeTab(tab, tempData, getRealPosi(currTab, weiboList.size()));

			if (upLoadDataListener!=null)
				upLoadDataListener.onUpLoadComplete(currTab,tempData);

			mLayoutManager.scrollToPositionWithOffset(getRealPosi(currTab, weiboList.size()),0);
		}else{
			if (tempWeiboList.isMore) {
				tempData.addAll(tempWeiboList.getMySendList2());
			} else {
				tempData.clear();

				tempData.addAll(tempWeiboList.getMySendList2());
			}

			mAdapter.changeTab(tab, tempData);
			if (upLoadDataListener!=null)
				upLoadDataListener.onDownLoadComplete(currTab,!tempWeiboList.isMore,tempData);
			loadMoreListener.completedLoadMore(!tempWeiboList.hasMoreDataForZone());
		}

		refreshIndicator(currTab);
		if (!tempWeiboList.isMore) {
			posRecovery();
		}
		tabChangeLock = false;
		mAdapter.setVisible(true);

		// Runs after the lock is released and the adapter shown, so the empty view reflects the
		// final list.
		updateNoResultView();
		closeLoadMore();
	}

	/**
	 * Picks the list and cache for the given tab, then shows the toast, redisplays the cache and
	 * ends the switch.
	 */
	private void zuopinRequestFailed(RequestObj request, int tab) {
		WeiBoList tempWeiboList = tab == TAB_ZUOPING ? mZuopingWeiboList
				: mRiChangeWeiboList;
		List<WeiBoLiuBean> tempData = tab == TAB_ZUOPING ? mZuopingData
				: mRiChangeData;

		KShareUtil.showToastJsonStatus(KShareApplication
				.getInstance(), request);

		mAdapter.changeTab(tab, tempData);
		loadMoreListener.completedLoadMore(!tempWeiboList.hasMoreDataForZone());

		updateNoResultView();
		tabChangeLock = false;
		mAdapter.setVisible(true);
	}

	/**
	 * Shows the loading footer inside noResultView; the finishing listeners hide it through
	 * closeLoadMore.
	 */
	private void openLoadMore () {
		noResultView.openLoadMore();
	}

	private void closeLoadMore () {
		noResultView.closeLoadMore();
	}

	/**
	 * 转发时位置加1，作品和日常时除以3再加1，其他保持原有值
	 * @return
	 */
	public static int getRealPosi (int currTab, int posi) {
        // Examples: TAB_ZHUANFA 4 gives 5; TAB_ZUOPING 7 gives 7 / 3 + 1 = 3; TAB_RICHANG 0 gives
        // 1; TAB_HECHANG 4 stays 4.
        Integer count = 2;
        if (currTab == MyZoneTabsView.TAB_ZUOPING || currTab == MyZoneTabsView.TAB_RICHANG)
            count = 3;
		return currTab == MyZoneTabsView.TAB_ZHUANFA ? posi + 1 : (currTab == MyZoneTabsView.TAB_ZUOPING || currTab == MyZoneTabsView.TAB_RICHANG)  ? posi / count + 1 : posi;
	}
}

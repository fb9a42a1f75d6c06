/*
 * Shows one song collection: a top bar over a list whose first item is a header describing the
 * collection, with paging, play-all, sharing, favoriting, editing, deleting and reporting.
 * onCreateView inflates the layout, pads it for the status bar, binds views in initView and
 * requests the first page. Each request runs on the shared mSongList and is paired with
 * setListener, whose callback fills the header through setHeaderData and replaces or extends the
 * adapter list. Scrolling drives changeColorToHead, which fades in the bar background and switches
 * the bar between two styles through updateHeadStatus. The play-all label, batch icon and rl_ctrl
 * exist in both the bar and the header and are updated together.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.playlist.PlayListUtil;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.songlist.activity.AddSongToListActivity;
import cn.symetix.gallavia.songlist.activity.NewSongListActivity;
import cn.symetix.gallavia.songlist.activity.SongListInfoActivity;
import cn.symetix.gallavia.songlist.activity.SongListStudioActivity;
import cn.symetix.gallavia.songlist.adapter.SongListSongsForPreviewAdapter;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.RecyclerViewUtil;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Report;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import tv.danmaku.ijk.media.SquareIjkPlayer;

public class SongListDetailFragment extends Fragment {
	/**
	 * Root of the inflated layout; delete also posts its delayed finish through this view.
	 */
	public View mContainer;
	@BindView(R.id.head_back)
	public ImageView					head_back;

	@BindView(R.id.header_bg)
	public View header_bg;
	@BindView(R.id.iv_batch)
	public ImageView					iv_batch;
	@BindView(R.id.tv_playall)
	public TextView						tv_playall;
	@BindView(R.id.ll_play)
	public ViewGroup ll_play;
	@BindView(R.id.head_title)
	public TextView						head_title;
	@BindView(R.id.head_right)
	public Button						head_right;
	@BindView(R.id.head_line)
	public View head_line;
	@BindView(R.id.head_layout)
	public ViewGroup					head_layout;
	@BindView(R.id.rl_ctrl)
	public ViewGroup					rl_ctrl;
	@BindView(R.id.rcv)
	public RecyclerView					rcv;

	private DialogManager.DialogInfo	dialogInfo;

	/**
	 * Progress dialog created lazily by showProgressDialog and reused afterwards.
	 */
	private ProgressLoadingDialog		dialog;
	/**
	 * True when the loaded collection's owner uid equals the current account's uid, ignoring case;
	 * false until the first load. It decides the header buttons and the more-menu items.
	 */
	boolean								isSelf;

	/**
	 * Holds the header's views, which are inflated separately, bound on their own and handed to
	 * the adapter as its header.
	 */
	private HeaderDefiner				mHeaderDefiner		= new HeaderDefiner();
	/**
	 * Shared model and request object: page loads, collect, delete and report flows all go through
	 * it, and each setListener replaces the listener set before.
	 */
	private SongList					mSongList			= new SongList();
	private SongListSongsForPreviewAdapter				mAdapter			= new SongListSongsForPreviewAdapter();
	@BindView(R.id.refreshLayout)
	SmartRefreshLayout refreshLayout;

    /**
     * Theme-resolved icons and title colors. They stay zero until updateHeadStatus first resolves
     * them; iconBack being zero triggers that lookup.
     */
    private int iconBack = 0;
    private int iconSecondBack = 0;
    private int iconMore = 0;
    private int iconSecondMore = 0;
    private int titleColor = 0;
    private int titleSecondColor = 0;
    private boolean isTransparent = false;

    /**
     * Returns the live shared model, the same object the requests update.
     */
    public SongList getSongList() {
		return mSongList;
	}

	/**
	 * Created in initView; playAll uses it to start the first playable item.
	 */
	private SquareIjkPlayer mPlayer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout_ attributes on the root are not applied against
		// container.
		mContainer = inflater.inflate(R.layout.frg_songlist_detail, null);
		dealWithStatusBarHolderHight();
		initView();
		// Runs after initView because the response callback uses the bound views and adapter.
		requestRefreshData();
		return mContainer;
	}

	private void dealWithStatusBarHolderHight() {
		// If the helper reports a negative height, the status_bar_height dimen is used instead.
		// The holder's parent must be a RelativeLayout for the cast below; its top margin pushes
		// the bar below the status bar.
		int statusHigh = UIUtil.getInstance().getStatusBarHeight();
		if (statusHigh < 0) {
			statusHigh = KShareApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.status_bar_height);
		}
		View holderView = mContainer.findViewById(R.id.view_holder_vw);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holderView.getLayoutParams();
		params.topMargin = statusHigh;
		holderView.setLayoutParams(params);
	}

	private void initView() {
		mPlayer = new SquareIjkPlayer(getContext());
		// Binding must come before any bound field is used below.
		ButterKnife.bind(this, mContainer);

		head_layout.setBackgroundColor(Color.TRANSPARENT);
		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		// mHeaderView is set by hand before binding; it later becomes the adapter's header, so it
		// scrolls with the list.
		mHeaderDefiner.mHeaderView = View.inflate(getContext(), R.layout.frg_songlist_detail_header, null);
		ButterKnife.bind(mHeaderDefiner, mHeaderDefiner.mHeaderView);

		// Both play-all labels start with a count of zero; setHeaderData rewrites them with
		// mSongList.count.
		tv_playall.setText(String.format(getString(R.string.songlist_playall), 0));
		mHeaderDefiner.tv_playall.setText(String.format(getString(R.string.songlist_playall), 0));
		head_title.setText("我的合集");
		rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
				// The bar's rl_ctrl copy stays hidden until the scroll offset reaches the header
				// rl_ctrl's top minus dp2px(74). Example: if the top is 600 px and dp2px(74) gives
				// 222, the threshold is 378, so at offset 300 it is hidden and at 400 it is
				// visible.
				int dis = RecyclerViewUtil.getRecycleViewScrollY(rcv);
				
				int hot = mHeaderDefiner.rl_ctrl.getTop();
				int curhot = dis;
				if (curhot < hot - UIUtil.getInstance().dp2px((50 + 24))) {
					rl_ctrl.setVisibility(View.INVISIBLE);
				}
				else {
					rl_ctrl.setVisibility(View.VISIBLE);
				}
				changeColorToHead();
			}
			
		});

		head_right.setVisibility(View.VISIBLE);

        // The bar starts in its transparent style, matching the unscrolled state in which
        // changeColorToHead yields an alpha of 0.
        updateHeadStatus(true);

		mAdapter.setHeaderView(mHeaderDefiner.mHeaderView, rcv);
		mAdapter.setSlid(mSongList.slid);
		
		rcv.setLayoutManager(new LinearLayoutManager(getContext()));
		rcv.setAdapter(mAdapter);
		
		// Load-more appends the next page; pull-to-refresh reloads and replaces the list.
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				reqeustMoreData();
			}
		});

		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				requestRefreshData();
			}
		});
	}

	private void requestRefreshData() {
		mSongList.getSongListPrePage(true);
		mSongList.setListener(new SimpleRequestListener() {
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);
				// Both indicators are stopped whichever gesture, if any, started the request,
				// including the initial load.
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				// Returns before touching views once the host is gone or finishing; the indicators
				// are still stopped. The cast assumes the context is an Activity.
				if(getContext() == null || ((Activity)getContext()).isFinishing()) return;
				// Recomputed on every refresh, so the header and menu follow the loaded owner.
				isSelf = mSongList.user != null && Session.getCurrentAccount().uid.equalsIgnoreCase(mSongList.user.uid);
				setHeaderData();
				// A refresh replaces the adapter contents with the loaded page.
				mAdapter.clear();
				mAdapter.addAll(mSongList.songCollectList.songlist);
			};
			public void onRequestFailed(RequestObj request) {
				// Any refresh failure closes the host activity; a load-more failure below does the
				// same.
				if (getActivity() != null) getActivity().finish();
			};
		});
	}

	private void reqeustMoreData() {
		mSongList.getSongListNextpage();
		mSongList.setListener(new SimpleRequestListener() {
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				if(getContext() == null || ((Activity)getContext()).isFinishing()) return;
				// Only a non-null, non-empty page is appended; an empty next page leaves the list
				// unchanged.
				if(mSongList.songCollectList.songlist != null && mSongList.songCollectList.songlist.size() > 0){
					mAdapter.addAll(mSongList.songCollectList.songlist);
				}
			};
			public void onRequestFailed(RequestObj request) {
				if (getActivity() != null) getActivity().finish();
			};
		});
	}

    private void setHeaderData() {
        // The add-song row is only ever hidden here; for the owner, its layout visibility stands.
        if (!isSelf) {
            mHeaderDefiner.rl_add_song.setVisibility(View.GONE);
        }
        mHeaderDefiner.tv_title.setText(mSongList.name);

        // A null or empty description shows the placeholder string; otherwise " >" is appended,
        // e.g. "Road trip" becomes "Road trip >". Tapping it opens the info screen, set below.
        mHeaderDefiner.tv_desc.setText(TextUtils.isEmpty(mSongList.desc) ? getString(R.string.songlist_desc2) : mSongList.desc + " >");

        tv_playall.setText(String.format(getString(R.string.songlist_playall), mSongList.count));
        mHeaderDefiner.tv_playall.setText(String.format(getString(R.string.songlist_playall), mSongList.count));

        // With no user, the name, profile link and avatar are left untouched. A failed avatar load
        // falls back to the default icon.
        if (mSongList.user != null) {
            mHeaderDefiner.tv_username.setText(mSongList.user.nickname);

            mHeaderDefiner.user_info_ll.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    ZoneActivity.launch(getActivity(), mSongList.user);
                }
            });

            GlideApp.with(getContext()).load(mSongList.user.getFace()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mHeaderDefiner.iv_head_icon.setImageDrawable(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    mHeaderDefiner.iv_head_icon.setImageResource(R.drawable.default_my_icon_fang);
                }
            });
        }

        // Loading the cover also produces the blurred background in iv_bg.
        setCover(mSongList.pic);

        // Only favorite == 1 shows the collected icon; any other value shows the plain icon.
        if (mSongList.favorite == 1) {
            mHeaderDefiner.iv_collect.setImageResource(R.drawable.icon_collected2);
        } else {
            mHeaderDefiner.iv_collect.setImageResource(R.drawable.icon_collect);
        }


        // Listeners are set again on each refresh; setOnClickListener replaces the earlier one, so
        // handlers do not stack.
        mHeaderDefiner.tv_desc.setOnClickListener(view -> {
            SongList songList = mSongList.getBaseInfoSongList();
            SongListInfoActivity.launch(getContext(), songList);
        });

        ll_play.setOnClickListener(v -> playAll());
        mHeaderDefiner.ll_play.setOnClickListener(v -> playAll());

        // Batch icons in both bar and header appear only for the owner.
        if (isSelf) {
            iv_batch.setVisibility(View.VISIBLE);
            mHeaderDefiner.iv_batch.setVisibility(View.VISIBLE);
        } else {
            iv_batch.setVisibility(View.GONE);
            mHeaderDefiner.iv_batch.setVisibility(View.GONE);
        }
        iv_batch.setOnClickListener(v -> goBatch());
        mHeaderDefiner.iv_batch.setOnClickListener(v -> goBatch());
        mHeaderDefiner.rl_add_song.setOnClickListener(v -> goAddSong());

        mHeaderDefiner.ll_forword.setOnClickListener(v -> forward());
        mHeaderDefiner.ll_collect.setOnClickListener(v -> collectOrUnCollect());
    }

    private void forward() {
		OnekeyShare share = new OnekeyShare(mSongList, getActivity());
		share.setWeiboLiuStyle(true);
		share.show();
	}
	
	private void collectOrUnCollect() {

        // A favorite of 0 sends a collect request; any other value sends an uncollect request.
        if (mSongList.favorite == 0) {
            mSongList.collectSongList();
        } else {
            mSongList.unCollectSongList();
        }

        mSongList.setListener(new SimpleRequestListener() {
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                // The local flag flips only once the request succeeds. Example: favorite 0,
                // collect succeeds, favorite becomes 1 and the collected icon and success toast
                // show. A failure leaves the flag and icon unchanged and toasts the response
                // status.
                mSongList.favorite = mSongList.favorite == 0 ? 1 : 0;

                if (mSongList.favorite == 0) {
                    ToastUtil.showLong("已经取消收藏");
                    mHeaderDefiner.iv_collect.setImageResource(R.drawable.icon_collect);
                } else {
                    ToastUtil.showLong("收藏成功");
                    mHeaderDefiner.iv_collect.setImageResource(R.drawable.icon_collected2);
                }
            }

            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), request);
            }
        });
	}

	private void playAll() {
		// No list yet returns silently; an empty list shows a toast instead.
		if(null == mAdapter.getList()) return;
		if(mAdapter.getList().size() <= 0) {
			ToastUtil.showLong("您还没有添加作品哦");
			return;
		}
		// Single-track repeat becomes list repeat, so playback moves through the collection
		// instead of looping one item.
		if (PlayListContorller.getInstance().getPlayMode() == PlayListContorller.PlayMode.REPEAT_SINGLE) PlayListContorller.getInstance().setPlayMode(PlayListContorller.PlayMode.REPEAT);
		
		ArrayList<WeiBo> wbList = new ArrayList<WeiBo>();
		for (WeiBo bo: mAdapter.getList()) {
			// A private item is skipped unless its getFanchangWeibo() uid matches the current
			// account, ignoring case. Example: three items with the middle one private to someone
			// else leaves two, and the first of them plays.
			if (bo.isPrivate()&&!Session.getCurrentAccount().uid.equalsIgnoreCase(bo.getFanchangWeibo().uid)) continue;
			wbList.add(bo);
		}
		if (wbList.size() > 0) {
			// The first remaining item is selected, the whole filtered list goes to the default
			// playlist, and mPlayer plays the selected item's song_url.
			WeiBo select = wbList.get(0);
			PlayListUtil.addToDefault(select, wbList);
			mPlayer.setUrl(select.song_url);
			mPlayer.play();
		}
		
	}

	private void goBatch() {
		SongListStudioActivity.launch(getContext(), mSongList.slid, SongListStudioFragment.OptionType.Batch);
	}

	private void goAddSong() {
		AddSongToListActivity.launch(getActivity(), mSongList.slid);
	}

	public void showMoreMenu() {
		// An anonymous ArrayList subclass fills the menu in its initializer. Each item's first
		// argument is the id delivered as which. The owner gets delete (in red) and edit; others
		// get report. A null entry is added, then cancel.
		ArrayList<DialogManager.ItemInfo> options = new ArrayList<DialogManager.ItemInfo>() {{
			if (isSelf) {
				add(new DialogManager.ItemInfo(1, "删除合集", 0, 0, Color.RED));
				add(new DialogManager.ItemInfo(0, "编辑合集"));
			} else {
				add(new DialogManager.ItemInfo(2, "举报"));
			}
			add(null);
			add(new DialogManager.ItemInfo(4, "取消"));
		}};
		dialogInfo = DialogManager.showSelectGroupDialog(getActivity(), options, 1, new DialogManager.OnClickListener() {
			@Override
			public void onItemClick(int which, String result, DialogManager.ItemInfo info) {
				// Cancel (id 4) matches no case and does nothing.
				switch (which) {
				case 1:
					showDeleteDialog();
					break;
				case 0:
					NewSongListActivity.launch(getContext(), mSongList.slid);
					break;
				case 2: {
					if (mSongList != null && mSongList.user != null) {
						Report rp = new Report();
						// The report is filed against the owner's uid with text carrying the slid.
						// The success toast shows at once without waiting for a response.
						rp.report(mSongList.user.uid, "", "举报歌单 slid:" + mSongList.slid);
						ToastUtil.showLong("举报成功!");
					}
					break;
				}
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	private void showDeleteDialog() {
		// The cast assumes the context is an Activity; only the OK button leads to delete.
		MMAlert.showMyAlertDialog((Activity) (getContext()), getContext()
				.getString(R.string.alert),
				"确定要删除此合集吗?", R.string.ok,
				R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int which) {
						if (which == MMAlert.MMAlertOK) {
							delete();
						}
					}
				});
	}
	
	private void delete() {
		// The non-cancelable dialog stays up until the response arrives. On success the close is
		// delayed 500 ms, then the dialog is dismissed, a toast shown and the activity finished.
		showProgressDialog("正在删除中...");
		mSongList.deleteSongList();
		mSongList.setListener(new SimpleRequestListener() {
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);
				mContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Returns early if the fragment has left its activity during the wait.
						if (getActivity() == null) return;
						dismissProgressDialog();
						ToastUtil.showLong(getString(R.string.songlist_delete_success));
						getActivity().finish();
					}
				}, 500);
			};

			@Override
			public void onRequestFailed(RequestObj request) {
				dismissProgressDialog();
				KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), request);
			}
		});
	}
	
	private void setCover(Object data) {
		GlideApp.with(getContext()).load(data.toString()).into(new SimpleTarget<Drawable>() {

			@Override
			public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
				// The cast assumes Glide delivers a BitmapDrawable; its bitmap feeds
				// CreateBlurImageTask, which writes the blurred image into iv_bg.
				BitmapDrawable bd = (BitmapDrawable) resource;
				mHeaderDefiner.iv_cover.setImageDrawable(bd);
				new NewSongListFragment.CreateBlurImageTask(bd.getBitmap(), mHeaderDefiner.iv_bg).execute();
			}

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {
				super.onLoadFailed(errorDrawable);
				// On failure, the bg_songlist drawable supplies both the cover and the blur
				// source.
				BitmapDrawable bd = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.bg_songlist);
				mHeaderDefiner.iv_cover.setImageDrawable(bd);
				new NewSongListFragment.CreateBlurImageTask(bd.getBitmap(), mHeaderDefiner.iv_bg).execute();
			}
		});

	}

	public void close() {
		getActivity().finish();
	}
	
	/**
	 * Holder for the header's views; mHeaderView is assigned in initView, and the other fields are
	 * filled by the binding class.
	 */
	public class HeaderDefiner {
		public View mHeaderView;
		public View user_info_ll;
		public ViewGroup rl_add_song;
		public ImageView iv_bg;
		public ImageView iv_cover;
		public ImageView iv_collect;
		public ImageView iv_head_icon;
		public ImageView iv_batch;
		public TextView tv_title;
		public TextView tv_username;
		public TextView tv_desc;
		public ViewGroup rl_ctrl;
		public TextView tv_playall;

		public ViewGroup ll_play;

		public View ll_forword;

		public View ll_collect;
	}
	
	private void showProgressDialog(String title) {
		// Created once and retitled on later calls; made non-cancelable so the user cannot dismiss
		// it while the delete runs.
		if(dialog == null){
			dialog = new ProgressLoadingDialog(getContext(), title);
		} else {
			dialog.setTitle(title);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	private void dismissProgressDialog(){
		// Does nothing if the dialog was never created or is already hidden.
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

    private void updateHeadStatus(boolean isTransparent) {
        this.isTransparent = isTransparent;

        // Resolved once from theme attributes, each with a fallback drawable or color.
        if (iconBack == 0) {
            iconBack = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_back, R.drawable.btn_back);
            iconSecondBack = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_back, R.drawable.btn_back);
            iconMore = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_more, R.drawable.btn_more);
            iconSecondMore = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_more, R.drawable.btn_more);

            titleColor = AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_normal_color, R.color.bb_text_normal);
            titleSecondColor = AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.second_text_normal_color, R.color.bb_text_normal);
        }
        // Transparent style uses the second icons and title color and hides the divider; the
        // opaque style uses the normal ones and shows the divider.
        if (isTransparent) {
            head_back.setImageResource(iconSecondBack);
            head_title.setTextColor(titleSecondColor);
            head_right.setBackgroundResource(iconSecondMore);
            head_line.setVisibility(View.GONE);
        } else {
            head_title.setTextColor(titleColor);
            head_back.setImageResource(iconBack);
            head_right.setBackgroundResource(iconMore);
            head_line.setVisibility(View.VISIBLE);
        }
    }
	private void changeColorToHead(){
		
		int dis = RecyclerViewUtil.getRecycleViewScrollY(rcv);

    	// Alpha is scrollY / dp2px(50) * 255, clamped to 0..255. Example: if dp2px(50) is 150, an
    	// offset of 75 gives 127 and 200 gives 340, clamped to 255. Only full opacity shows the
    	// collection name as the title.
    	int color = (int) (((float)dis * 1.0f)/(float)(UIUtil.getInstance().dp2px(50)) * 255);
    	if(color > 255){
    		color = 255;
    	}
    	else if(color < 0){
    		color = 0;
    	}

    	if (color == 255) {
    	    head_title.setText(mSongList.name != null ? mSongList.name : "");
        } else {
    	    // Before the full fade, the title is empty with no user, otherwise a fixed text chosen
    	    // by isSelf.
    	    if (mSongList.user == null) {
    	        head_title.setText("");
            } else{
				head_title.setText((isSelf ? "我" : "Ta") + "的合集");
			}
        }

		// The bar keeps its transparent style while alpha is below 10, under 4% of the fade range.
		updateHeadStatus(color < 10);

		ULog.d("OnScrollLinstenr", "   color:" + color + " -mZoneHead.getY():" + -header_bg.getY());
		// mutate() keeps this alpha change from reaching other views that share the same drawable
		// state.
		header_bg.getBackground().mutate()
		.setAlpha(color);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, whether or not anything changed, so receivers of this action can
        // refresh.
        getActivity().sendBroadcast(new Intent("BROADCAST_MINE_SONGLIST_CHANGED"));
    }
}

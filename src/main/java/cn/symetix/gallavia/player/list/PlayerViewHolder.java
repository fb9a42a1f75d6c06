/*
 * Drives one page of a vertically paged player list: each holder hosts a content fragment in its
 * left container and, for ordinary entries, a profile zone fragment on the right page of a
 * horizontally scrolling workspace. enterRoom is the entry point: it tears down the previous page
 * through useFinish, picks a fragment by entry kind and pushes it, then adds the zone fragment.
 * Workspace page changes enable or block vertical sliding in the activity's list and refresh
 * whichever side becomes visible. A bottom comment panel is animated open and closed by
 * showComment, and the page background shows a first frame or cover image.
 */
package cn.symetix.gallavia.player.list;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.IBaseAdapter;
import cn.gallavia.blackbeauty.main.jingxuan2.IBasePVH;
import cn.gallavia.blackbeauty.main.jingxuan2.IJX2BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2WebFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JXItemBean;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.TagImageView;
import cn.symetix.gallavia.widget.Workspace;
import cn.symetix.gallavia.zone.PlayZoneFragment;

import com.gallavia.douyin.utils.ClickHandler;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.danmaku.ijk.media.MediaPlayerService;

public class PlayerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, IBasePVH {

    public final View rcv_outter;
    final View root;
    final PlayerListFragmentActivity act;
    public final TagImageView mBackground;
    final Workspace workspace;
    final ViewGroup right_container;
    final ViewGroup container;
    final PlayerListAdapter adapter;
    final CommentRecycleView rcv;
    /**
     * Content fragment pushed into container; null means the holder is finished (see isFinished)
     * and most handlers then do nothing.
     */
    BaseFragment fragment;

    int page_idx;

    /**
     * Profile fragment pushed into the right workspace page; it is created only when the content
     * fragment is a PlayerFragment2.
     */
    PlayZoneFragment zone_fragment;

    public PlayZoneFragment getZone_fragment() {
        return zone_fragment;
    }

    public PlayerViewHolder(PlayerListFragmentActivity ctx, View root, PlayerListAdapter adapter) {
        super(root);
        this.adapter = adapter;
        this.act = ctx;
        this.root = root;
        rcv_outter = root.findViewById(R.id.rcv_outter);
        // The comment panel is optional in the layout: rcv and refresh_layout are null when
        // rcv_outter is absent, and later code checks rcv_outter before touching them.
        rcv = rcv_outter == null ? null : rcv_outter.findViewById(R.id.rcv);
        refresh_layout = rcv_outter != null ? rcv_outter.findViewById(R.id.refresh_layout) : null;
        if (rcv_outter != null) {
            // The comment list reports drag gestures back here, so dragging opens or closes the
            // panel with the same animation as a tap, capped at Constants.comment_height.
            rcv.setTouchListener(new CommentRecycleView.TouchListener() {
                @Override
                public void showComment(boolean show) {
                    PlayerViewHolder.this.showComment(show);
                }

                @Override
                public View getOutterView() {
                    return rcv_outter;
                }

                @Override
                public int getMaxCommentHeight() {
                    return Constants.comment_height;
                }
            });
        }
        mBackground = root.findViewById(R.id.ivBackground);
        workspace = root.findViewById(R.id.workspace);
        right_container = workspace.findViewById(R.id.right);
        container = workspace.findViewById(R.id.container);
        workspace.setOnViewChangedListener(new Workspace.OnViewChangedListener() {

            @Override
            public void onViewChanged(int postion, int lastPostion) {
                // Vertical paging in the activity's list is allowed only on the content page
                // (index 0), so a horizontal swipe to the profile cannot also move the list.
                ctx.recycler_view.setCanSlide(postion == 0);
                if (lastPostion == postion)
                    return;
                // Index 1 is the profile page: load it on first view, refresh status and relation,
                // then select tab -1001 when isDynamicWeibo is true (else -1000) on a later
                // main-loop turn.
                if (1 == postion) {
                    if (zone_fragment != null) {
                        if (!zone_fragment.data_loaded)
                            zone_fragment.refreshView();
                        zone_fragment.checkUserStatus();
                        zone_fragment.updateReleation();
                        KShareApplication.getInstance().getHandler().post(() -> {
                            if (mRoom != null) {
                                zone_fragment.switchTab(mRoom.isDynamicWeibo() ? -1001 : -1000);
                            }
                        });
                    }
                }
                // Returning to the content page refreshes follow status on the player fragment.
                if (postion == 0 && fragment != null && fragment instanceof PlayerFragment2) {
                    PlayerFragment2 fragment2 = (PlayerFragment2) fragment;
                    fragment2.checkUserStatus();
                    fragment2.getReleationShip();
                }
                // After each real page change the zone fragment is told whether it is on screen,
                // so it is shown only for index 1 or higher.
                if (zone_fragment != null) {
                    if (postion == 0)
                        zone_fragment.setIsShowing(false);
                    else {
                        zone_fragment.setIsShowing(true);
                    }
                }
            }

            @Override
            public void scrollBy(int x, int y) {
                // During a drag the list may slide only while the workspace sits exactly at its
                // left edge.
                ctx.recycler_view.setCanSlide(workspace.getScrollX() == 0);
            }
        });
        View rl_comment = root.findViewById(R.id.rl_comment);
        rl_comment.setOnClickListener(this);
        root.findViewById(R.id.iv_icon).setOnClickListener(this);
        // Deferred to the main handler so it runs after the current message; it does nothing
        // unless mRoom and zone_fragment are already set and the workspace is enabled.
        KShareApplication.getInstance().getHandler().post(() -> {
            if (mRoom != null && zone_fragment != null && workspace.isEnabled()) {
                zone_fragment.switchTab(mRoom.isDynamicWeibo() ? -1001 : -1000);
            }
        });
    }

    @Override
    public boolean isFinished() {
        return fragment == null;
    }

    @Override
    public IBaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Releases everything the previous entry installed: calls doFinish on IJX2BaseFragment
     * fragments, removes both fragments, collapses and hides the comment panel, empties both
     * containers and forgets the cached web-action button. The background is then hidden if the
     * entry's song URL is already playing or the activity is finishing, and shown otherwise; any
     * exception thrown by that check leaves visibility as it was.
     */
    void useFinish(boolean full_clean) {
        if (fragment != null) {
            if (fragment instanceof IJX2BaseFragment) {
                ((IJX2BaseFragment) fragment).doFinish();
            }
            KShareUtil.removeNow(fragment);
            fragment = null;
        }
        if (rcv_outter != null) {
            ViewGroup.LayoutParams lp = rcv_outter.getLayoutParams();
            lp.height = 0;
            rcv_outter.setLayoutParams(lp);
            rcv_outter.setVisibility(View.GONE);
        }
        if (zone_fragment != null) {
            KShareUtil.removeNow(zone_fragment);
            zone_fragment = null;
        }
        container.removeAllViews();
        if (right_container != null) {
            right_container.removeAllViews();
        }
        // Cleared so the next updateBtmButton looks the button up again in the rebuilt page.
        btn_web_action = null;
        try {
            if (MediaPlayerService.getInstance().isPlaying(mRoom.getFanchangSong().baseURL)
                    || act.isFinishing()) {
                mBackground.setVisibility(View.GONE);
            } else {
                mBackground.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only a PlayerFragment2 page gets a profile zone, and only once per entry. The profile shown
     * is the original poster's uid for FORWARD or BOTH entries and the entry's own uid otherwise;
     * a forward without its original post leaves zone_fragment null and pushes nothing. Tapping
     * iv_icon inside the zone acts as back.
     */
    void initZoneFragment() {
        if (fragment == null || !(fragment instanceof PlayerFragment2)) return;
        if (zone_fragment == null && mRoom != null) {
            zone_fragment = new PlayZoneFragment();
            zone_fragment.setPlayerFragment((PlayerFragment2) fragment);
            zone_fragment.extraClick = new ClickHandler() {
                @Override
                public boolean onClick(View v, int id) {
                    if (id == R.id.iv_icon) {
                        act.onBackPressed();
                        return true;
                    }
                    return false;
                }
            };
            String uid = null;
            boolean isForward = mRoom.getWeiBoType() == WeiBo.TypeWeibo.FORWARD
                    || mRoom.getWeiBoType() == WeiBo.TypeWeibo.BOTH;
            if (isForward) {
                WeiBo fanchangWeibo = mRoom.getFanchangWeibo();
                if(fanchangWeibo == null) {
                    zone_fragment = null;
                    return;
                }
                uid = fanchangWeibo.uid;
            } else {
                uid = mRoom.uid;
            }
            Account account = new Account();
            account.uid = uid;
            zone_fragment.setAccount(account, true);
            zone_fragment.account = account;
            // Pushed into R.id.right, the workspace page that right_container refers to.
            KShareUtil.pushNow(act, zone_fragment, R.id.right);
        }
    }

    @Override
    public boolean isCurrent() {
        // Compared by identity with the adapter's current holder, so only the one bound holder
        // reports true.
        return adapter != null && adapter.mCurrentHolder == this;
    }

    @Override
    public boolean hasBackground() {
        return mBackground != null && mBackground.getVisibility() == View.VISIBLE;
    }

    @Override
    public void clearBackground() {
        if (mBackground == null)
            return;
        mBackground.setVisibility(View.GONE);
        mBackground.setImageDrawable(null);
        // Clearing the tag makes the next setBackGroundIfChanged reload the image even for the
        // same URL.
        mBackground.tag = null;
    }

    WeiBo mRoom;

    /**
     * Binds a new entry: the workspace is locked, the old page is torn down, then a fragment is
     * picked. Ad entries pause playback and stay locked; a web item gets JX2WebFragment, a room
     * item PlayerListRoomFragment, a topic item falls through to the default player page with its
     * zone, and any other type returns with the page left empty. Non-ad and topic entries get a
     * PlayerFragment2 with the workspace unlocked.
     */
    void enterRoom(WeiBo room) {
        workspace.setEnabled(false);
        this.mRoom = room;
        useFinish(false);
        boolean ad = room instanceof ADWeibo;
        boolean skipZone = false;
        if (ad) {
            if (MediaPlayerService.getInstance().isPlaying()) {
                MediaPlayerService.getInstance().pause();
            }
            ADWeibo adWeibo = (ADWeibo) room;
            JXItemBean item = adWeibo.item;
            workspace.setEnabled(false);
            skipZone = true;
            if (item.type == JXItemBean.JXType.web) {
                fragment = new JX2WebFragment(adWeibo.item.req_type, true, true);
            } else if (item.type == JXItemBean.JXType.room) {
                fragment = new PlayerListRoomFragment(adWeibo, this);
            } else if (item.type == JXItemBean.JXType.topic) {
                skipZone = false;
            } else {
                return;
            }
        }
        // fragment is null here because useFinish cleared it, unless an ad branch has just set it.
        if (fragment == null) {
            PlayerFragment2 f = new PlayerFragment2(this, act.adapter, room, act.getCommentid(), false);
            f.setWorkspace(workspace);
            workspace.setEnabled(true);
            fragment = f;
        }
        KShareUtil.pushNow(act, fragment, R.id.container);
        if (right_container != null) {

            if (!skipZone) {
                // Under a dark theme the profile page gets the app background color.
                if (!ThemeUtils.getInstance().isLightTheme())
                    right_container.setBackgroundColor(act.getResources().getColor(R.color.bb_background));
                initZoneFragment();
            }
        }
        // The comment list itself receives load-more events from the refresh layout.
        if (refresh_layout != null) {
            refresh_layout.setOnLoadMoreListener(rcv);
            refresh_layout.setEnableAutoLoadMore(true);
        }
    }

    /**
     * Kept so the previous background load can be cleared through Glide before a new one starts,
     * which stops an older entry's bitmap from landing on the new page.
     */
    private SimpleTarget<Bitmap> bgTarget;

    void onActivityResult(int reqCode, int rst, Intent data) {

    }

    /**
     * mBackground.tag holds the URL last requested, and an empty tag marks a hidden background;
     * nothing is reloaded when the URL matches the tag. The source is the first video frame,
     * falling back to cover_img with hasFrame false.
     */
    void setBackGroundIfChanged(WeiBo room) {
        if (mBackground == null)
            return;
        if (room == null) {
            mBackground.tag = "";
            if (mBackground.getVisibility() == View.GONE)
                return;
            mBackground.setVisibility(View.GONE);
            return;
        }
        boolean hasFrame = true;
        String cov_url = room.getFirstFrame();
        if (TextUtils.isEmpty(cov_url)) {
            cov_url = room.cover_img;
            hasFrame = false;
        }
        try {
            String cover = (String) mBackground.tag;
            if (TextUtils.isEmpty(cov_url)) {
                if (!"".equals(cover)) {
                    mBackground.setVisibility(View.GONE);
                    mBackground.tag = "";
                }
                return;
            }
            if (!TextUtils.equals(cover, cov_url)) {
                mBackground.setVisibility(View.VISIBLE);
                mBackground.setImageDrawable(null);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBackground.getLayoutParams();
                // Video frames keep the clip's ratio at screen width when the size is known and
                // is169 reports false: a 720x960 clip on a 1080-pixel-wide screen gives h =
                // 960*1080/720 = 1440, so the view is 1080 by 1438. Other video sizes fill the
                // parent, cropped when is169 is true and fitted otherwise; covers become a
                // screen-width square, 2 pixels shorter.
                if (room.getMediaType().isVideo() && hasFrame) {
                    Pair<Integer, Integer> p = room.getVideoSize();
                    boolean is169 = Constants.is169(p == null ? -1 : p.first, p == null ? -1 : p.second);
                    if (p != null && p.first > 0 && p.second > 0 && !is169) {
                        int w = DisplayUtils.getDisplayWidth(act);
                        int h = p.second * w / p.first;
                        lp.width = w;
                        lp.height = h - 2;
                        mBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    } else {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        mBackground.setScaleType(is169 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
                    }
                } else {
                    lp.width = DisplayUtils.getDisplayWidth(act);
                    lp.height = lp.width - 2;
                    mBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                GlideApp.with(mBackground).clear(bgTarget);
                GlideApp.with(mBackground)
                        .asBitmap()
                        .load(cov_url)
                        .placeholder(R.drawable.bg_def_room)
                        .apply(new RequestOptions())
                        .into(bgTarget = new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                mBackground.setImageBitmap(resource);
                            }
                        });
                // The tag is set as the request starts, so repeat calls with the same URL skip
                // even while the load is still in flight.
                mBackground.tag = cov_url;
            }
        } catch (Exception e) {
            Log.e("_bfq_ -> ", "", e);
        }
    }

    SmartRefreshLayout refresh_layout;

    boolean isShowingComment() {
        if (rcv_outter == null)
            return false;
        return rcv_outter.getVisibility() == View.VISIBLE;
    }

    /**
     * Fully open means the panel height has reached Constants.comment_height, not merely that it
     * is visible mid-animation.
     */
    boolean isFullShowingComent() {
        return isShowingComment() && rcv_outter.getLayoutParams().height == Constants.comment_height;
    }

    /**
     * Animates the comment panel height between 0 and Constants.comment_height over 200 ms. It
     * returns early when already at the target height, and an anonymous user asking to open gets a
     * login prompt instead. Opening notifies the player fragment at once, closing only after 200
     * ms, in step with the animation. Visibility follows the animated height so a closed panel is
     * GONE, and the list's vertical slide is blocked while the panel is open.
     */
    public void showComment(final boolean show) {
        if (fragment != null && rcv_outter != null && fragment instanceof PlayerFragment2) {
            PlayerFragment2 f = (PlayerFragment2) fragment;
            ViewGroup.LayoutParams lp = rcv_outter.getLayoutParams();
            if (lp.height == (show ? Constants.comment_height : 0)) {
                ULog.d("lz99_", "skip show comment");
                return;
            }
            if (show && Session.getCurrentAccount().isAnonymous()) {
                KShareUtil.tipLoginDialog(f.getActivity());
                return;
            }
            if (show) {
                f.onToggleComment(show);
            } else {
                adapter.recyclerView.postDelayed(() -> {
                    if (f != null) {
                        f.onToggleComment(show);
                    }
                }, 200);
            }

            // The panel stays disabled while animating and is re-enabled only when an opening
            // animation ends, scrolled back to its first comment.
            rcv_outter.setEnabled(false);
            int start = lp.height;
            int end = show ? Constants.comment_height : 0;
            ValueAnimator anim = ValueAnimator.ofInt(start, end);
            anim.setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int v = (Integer) animation.getAnimatedValue();
                    lp.height = v;
                    if (v != 0 && rcv_outter.getVisibility() != View.VISIBLE)
                        rcv_outter.setVisibility(View.VISIBLE);
                    if (v == 0 && rcv_outter.getVisibility() == View.VISIBLE)
                        rcv_outter.setVisibility(View.GONE);
                    rcv_outter.requestLayout();
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (show) {
                        rcv.scrollToPosition(0);
                        rcv_outter.setEnabled(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
            adapter.recyclerView.setCanSlide((!show));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on rl_comment and iv_icon are forwarded to PlayerFragment2's mHeadClick; other
        // fragment types ignore them.
        if (fragment == null) return;
        if (fragment instanceof PlayerFragment2) {
            PlayerFragment2 f2 = (PlayerFragment2) fragment;
            f2.mHeadClick.onClick(v);
        }
    }

    @Override
    public boolean tabSelected() {
        return false;
    }

    protected <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }

    private ImageView btn_web_action;

    /**
     * Shows the game button for the room in the shared live-room object, hidden when that room,
     * its game icon or its game URL is empty. The click reads the shared room again at tap time,
     * so it opens whatever room is current then.
     */
    public void updateBtmButton(String url) {
        if (act.isFinishing()) return;
        // Looked up on first use and cached until useFinish clears it; the layout may not contain
        // it.
        if (btn_web_action == null) {
            btn_web_action = findViewById(R.id.btn_web_action);
        }
        if (btn_web_action == null) return;
        Room room = LiveRoomShareObject.getInstance().mRoom;
        if (room == null || TextUtils.isEmpty(room.game_icon) || TextUtils.isEmpty(room.game_url)) {
            btn_web_action.setVisibility(View.GONE);
            return;
        }
        btn_web_action.setVisibility(View.VISIBLE);
        GlideApp.with(btn_web_action).load(room.game_icon).into(btn_web_action);
        btn_web_action.setOnClickListener((v) -> {
            Room mRoom = LiveRoomShareObject.getInstance().mRoom;
            if (mRoom == null || mRoom.game_icon == null)
                return;
            GuangChang.Item item = URLUtils.parseUrlToItem(mRoom.game_url);
            UIUtils.GuangChangItemEntryReal(act, item, true, true);
        });
    }

    void onResume() {

    }
}

/*
 * Binds a list of RoomUserStatus seats into fixed-size RecyclerView cells. Each cell shows either
 * an empty-seat label, a video surface, or an avatar with volume-driven pulsing rings, plus coins,
 * follow state, card-game views and a hat mark. Partial refreshes are keyed by string payloads
 * sent through itemChanged, so only the widgets for that payload change. When any seat's user
 * changes, its listener reschedules GetGiftTask. After a 500 ms debounce it requests gift coin
 * totals and friend/follow relations for the seats, and each successful response rewrites fields
 * on the shared RoomUserStatus objects and redraws the grid. destroy drops the pending fetch and
 * stops the running animators.
 */
package cn.symetix.gallavia.room.agora.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.card.event.CardEvent;
import cn.symetix.gallavia.room.card.model.CardItem;
import cn.symetix.gallavia.room.card.view.CardPlayView;
import cn.symetix.gallavia.room.card.view.CardView;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.orhanobut.logger.Logger;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Extension;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.utils.ULog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Adapter for the seat grid; one view type, whose cell size is fixed by mItemWidth and
 * mItemHeight.
 */
public class GridVideoViewContainerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    /**
     * Held by reference, not copied: the adapter writes coins, followed, refreshAvatar and
     * mSurfaceView straight into these entries, so the caller's list sees every change.
     */
    protected List<RoomUserStatus> mUsers;
    protected final Context mContext;
    protected final LayoutInflater mInflater;

    /**
     * Applied to each cell's layout params only in onCreateViewHolder, so changing it affects only
     * holders created afterwards.
     */
    protected int mItemWidth;
    protected int mItemHeight;


    protected OnGridMultiRoomListener mOnGridMultiRoomListener;

    public void setmItemWidth(int mItemWidth) {
        this.mItemWidth = mItemWidth;
    }

    public int getmItemWidth() {
        return mItemWidth;
    }

    /**
     * Uses the looper of the thread that builds the adapter; GetGiftTask is posted and removed
     * here.
     */
    private final Handler handler = new Handler();
    /**
     * Seat index that shows the hat icon; -1 matches no position, so no hat is drawn.
     */
    private int dzpos = -1;
    /**
     * Payload keys for partial binds; any other string, including the empty one from a full bind,
     * takes the full-render branch for on-mic seats.
     */
    static final String PAYLOAD_USER_VIEW = "payload_user_view";
    public static final String PAYLOAD_SING = "payload_sing";
    public static final String PAYLOAD_SILENT = "payload_silent";
    public static final String PAYLOAD_CARD_PASS = "payload_card_pass";
    public static final String PAYLOAD_VIBE_PROGRESS = "payload_vibe_progress";

    /**
     * Installed on every seat in the constructor; a user change only re-debounces the fetch, so
     * bursts of changes cost one request.
     */
    private final Runnable user_listener = new Runnable() {

        @Override
        public void run() {
            get_gift_task.doTask();
        }
    };

    /**
     * A single request object reused on every run; its uids and page are overwritten each time.
     */
    private final UserList relation_task = new UserList(UserList.UserListType.SearchFriendsByUids);
    private final RequestObj.RequestListener relation_listener = new RequestObj.RequestListener() {

        @Override
        public void onRequesting(RequestObj ro) {
        }

        @Override
        public void onRequestStarted(RequestObj ro) {
        }

        // Collects uids whose relation is friend or follow, then marks each seat by looking up its
        // uid as decimal text. Example: Account uid "1024" with relation "follow" puts "1024" in
        // the set, so seat uid 1024 gets followed = true. On an exception it logs and skips the
        // redraw.
        @Override
        public void onRequestFinished(RequestObj ro) {
            try {
                Set<String> users = new HashSet<String>();
                for(Account acc : relation_task.getList()) {
                    if(!TextUtils.isEmpty(acc.uid)) {
                        if("friend".equals(acc.relation) || "follow".equals(acc.relation)) {
                            users.add(acc.uid);
                        }
                    }
                }
                // The comparison goes through strings because Account.uid is text while the seat
                // uid is a number.
                for(RoomUserStatus user : mUsers) {
                    if(null != user && user.uid > 0) {
                        user.followed = users.contains("" + user.uid);
                    } else {
                        user.followed = false;
                    }
                }
            } catch(Exception e) {
                ULog.e(LiveRoomManager.TAG, "", e);
                return;
            }
            GridVideoViewContainerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onRequestFailed(RequestObj ro) {
        }

        @Override
        public void onRequestCancel(RequestObj ro) {
        }
    };
    private final GetGiftTask get_gift_task = new GetGiftTask();
    /**
     * Cap on visible cells; -1 or 0 means no cap.
     */
    private int max_mic_cnt = -1;

    /**
     * Example: 9 seats with a cap of 8 shows 8 cells, while getRealCount still returns 9.
     */
    @Override
    public int getItemCount() {
        int cnt = mUsers.size();
        if(max_mic_cnt > 0 && cnt > max_mic_cnt) {
            return max_mic_cnt;
        }
        return cnt;
    }

    @Override
    public long getItemId(int i) {
        // The id is the hash of the uid's decimal text, so a cell keeps its id when seats reorder;
        // setHasStableIds(true) in the constructor relies on this. Empty seats take an id from
        // their position, outside the int range so it never equals a uid hash.
        if(mUsers.get(i).uid <= 0) {
            return Integer.MIN_VALUE - 1L - i;
        }
        return String.valueOf(mUsers.get(i).uid).hashCode();
    }

    public RoomUserStatus getItem(int i) {
        return mUsers.get(i);
    }

    /**
     * Full list size, ignoring max_mic_cnt.
     */
    public int getRealCount() {
        return mUsers.size();
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException. The
     * animator arrays get one slot per seat in the list given here, and the first coin and
     * relation fetch is scheduled 500 ms later.
     */
    GridVideoViewContainerAdapter(Context context, List<RoomUserStatus> users, int w, int h) {
        super();
        mContext = context;
        mInflater = ((Activity) context).getLayoutInflater();
        mUsers = users;
        mItemWidth = w;
        mItemHeight = h;
        animInnerList = new ObjectAnimator[users.size()];
        animOuterList = new ObjectAnimator[users.size()];
        setHasStableIds(true);
        // user changes trigger a delayed refresh of coins and relations
        for(RoomUserStatus us : users) {
            us.setUserlistener = user_listener;
            us.refreshAvatar = true;
        }
        get_gift_task.doTask();
    }

    /**
     * A negative position redraws every cell and ignores the payload.
     */
    public void itemChanged(int pos, Object payload) {
        if(pos < 0) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(pos, payload);
        }
    }

    /**
     * send_money is stored as the recipient's new total, not added to it. Only the first seat with
     * the matching uid is updated, and it is redrawn only when the value differs. Text that is not
     * a number makes parseInt throw NumberFormatException to the caller.
     */
    public void onGiftMessage(GiftMessage msg) {
        if(null == msg || TextUtils.isEmpty(msg.send_money)) {
            return;
        }
        int m = Integer.parseInt(msg.send_money);
        int uid = Integer.parseInt(msg.mTo.mUid);
        for(int i = 0; i < mUsers.size(); i++) {
            RoomUserStatus us = mUsers.get(i);
            if(null != us && us.uid == uid) {
                if(us.coins != m) {
                    us.coins = m;
                    itemChanged(i, PAYLOAD_USER_VIEW);
                }
                break;
            }
        }
    }

    /**
     * Every cell is forced to the adapter's item size, whatever the layout file declares.
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = mInflater.inflate(R.layout.video_view_container_for_audio, viewGroup, false);
        itemView.getLayoutParams().width = mItemWidth;
        itemView.getLayoutParams().height = mItemHeight;
        RecyclerViewHolder holder = new RecyclerViewHolder(itemView);
        return holder;
    }

    /**
     * Only the first payload is used and it is cast to String, so payloads must be strings; others
     * coalesced into the same bind are ignored.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerViewHolder, int i, List<Object> payloads) {
        if(payloads.isEmpty()) {
            onBindViewHolder(recyclerViewHolder, i);
        } else {
            processBindViewHolder(recyclerViewHolder, i, (String)payloads.get(0));
        }

    }

    /**
     * A full bind passes an empty payload, which matches none of the PAYLOAD_ keys.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerViewHolder, int i) {
        processBindViewHolder(recyclerViewHolder, i, "");
    }

    /**
     * Runs last in every bind, so its visibility choices override earlier ones. When isZhuYe() is
     * true, the follow text replaces coin info for followed users, and the hat and card widgets
     * are hidden. While the card game runs, coin info and follow text are hidden for everyone.
     */
    public void afterBindViewHolder(RecyclerViewHolder holder, int i, String payload, RoomUserStatus userStatus, boolean isCardStart) {
        boolean isMe = LiveRoomManager.get().isZhuYe();
        View isFollowView = holder.getView(R.id.yours_attention_tv);
        if(!isCardStart && isFollowView != null) {
            if(isMe) {
                holder.setVisible(R.id.ll_coininfo, !userStatus.followed);
                holder.setVisible(R.id.yours_attention_tv, userStatus.followed);
            } else {
                holder.setVisible(R.id.ll_coininfo, true);
                holder.setVisible(R.id.yours_attention_tv, false);
            }
        }
        if(isMe) {
            holder.setVisible(R.id.iv_hat, false);
            holder.setVisible(R.id.cardPlayView, false);
            holder.setVisible(R.id.iv_card_pass, false);
            if(!isCardStart) {
                holder.setVisible(R.id._v2, false);
                holder.setVisible(R.id.view1, true);
            }
        }
        if(isCardStart) {
            holder.setVisible(R.id.yours_attention_tv, false);
            holder.setVisible(R.id.ll_coininfo, false);
        }
    }

    /**
     * Order: card-game views, hat, then either the empty-seat layout or an on-mic branch chosen by
     * payload, then the click listener, pendant and afterBindViewHolder. Each step may overwrite
     * visibility set by an earlier one.
     */
    protected void processBindViewHolder(RecyclerViewHolder holder, int i, String payload) {
        RoomUserStatus localUser = mUsers.get(i);
        View view = holder.getView(R.id.video_view_container);
        if(CardView.isDebug) {
            view.setBackgroundColor(Color.parseColor("#114657"));
        }
        FrameLayout surfaceParent = (FrameLayout) holder.getView(R.id.surfaceLayout);


        // Stays false when no live fragment can be found from the context.
        boolean isCardStart = false;
        LiveRoomAgoraFragment liveFragment = LiveGameUtil.getAgoraLiveFragment(mContext);
        if(liveFragment != null) {
            isCardStart = liveFragment.isCardGameStart();
        }
        if(liveFragment != null) {
            CardPlayView cardPlayView = (CardPlayView) holder.getView(R.id.cardPlayView);
            List<CardItem> cardItems = cardPlayView.getCardItems();
            // The card view shows only while the game runs and the view already holds cards.
            int visibility = liveFragment.isCardGameStart() && cardItems != null && !cardItems.isEmpty() ? View.VISIBLE : View.GONE;
            cardPlayView.setVisibility(visibility);
            cardPlayView.setPlayerId(i);
            cardPlayView.setUid(String.valueOf(localUser.uid));
            // Set again on every bind so the lambda captures this holder's cardPlayView and cell
            // view.
            holder.getView(R.id.ll_card_container).setOnClickListener(v -> {
                // with cards, open the preview; otherwise act as an item click
                List<CardItem> currentCardItems = cardPlayView.getCardItems();
                if(currentCardItems != null && currentCardItems.size() != 0) {
                    CardEvent.CardPreviewEvent cardPreviewEvent = new CardEvent.CardPreviewEvent(cardPlayView.getPlayerId());
                    EventBus.getDefault().post(cardPreviewEvent);
                } else {
                    view.performClick();
                }
            });
        }


        // Evaluated on every bind, so a recycled cell always reflects the current dzpos.
        holder.setVisible(R.id.iv_hat, dzpos == i);

        // Empty seat. The label is 1-based: position 0 is formatted with 1 into mic_index.
        if(!localUser.isUpMic()) {
            holder.setVisible(R.id.notUpMicLayout, true);
            holder.setText(R.id.tv_mic_index, String.format(mContext.getString(R.string.mic_index), i + 1));

            holder.setVisible(R.id.upMicControlLayout, false);
            holder.setVisible(R.id.audioControlLayout, false);

            View divider = holder.getView(R.id.view1);
            holder.setVisible(R.id.view1, true);
            ViewGroup.LayoutParams p = divider.getLayoutParams();
            // The divider shrinks from 14 dp to 1 dp during the card game.
            if(isCardStart) {
                p.height = DisplayUtils.dip2px(view.getContext(), 1);
            } else {
                p.height = DisplayUtils.dip2px(view.getContext(), 14);
            }
        }
        else {
            // During the card game, _v2 takes the place of the coin info.
            if(isCardStart) {
                holder.setVisible(R.id.ll_coininfo, false);
                holder.setVisible(R.id._v2, true);
            } else {
                holder.setVisible(R.id._v2, false);
                holder.setVisible(R.id.ll_coininfo, true);
                long coin = localUser.coins;
                TextView coinTextView = (TextView) holder.getView(R.id.tv_coin);
                if(coinTextView != null) {
                    coinTextView.setText(RoomUtils.getDisplayNumber(coin));
                }
            }

            // Updates only the singing animation; when not singing, the mute icon follows the
            // silent flag.
            if(payload.equals(PAYLOAD_SING)) {
                if(localUser.isSinging) {
                    holder.getView(R.id.ivSinging).setVisibility(View.VISIBLE);
                    holder.setVisible(R.id.ivDisableAudio, false);
                    holder.setVisible(R.id.iv_avatar_gray_cover, false);
                    AnimationDrawable ad = (AnimationDrawable) ((ImageView) holder.getView(R.id.ivSinging)).getDrawable();
                    ad.start();
                } else {
                    holder.setVisible(R.id.iv_avatar_gray_cover, false);

                    if(localUser.getUser().silent == 0) {
                        holder.setVisible(R.id.ivDisableAudio, false);
                    } else {
                        holder.setVisible(R.id.ivDisableAudio, true);
                    }
                    holder.getView(R.id.ivSinging).setVisibility(View.GONE);
                }
            } else if(payload.equals(PAYLOAD_SILENT)) {
                Logger.d("Payload Silent Refresh");
                holder.setVisible(R.id.iv_avatar_gray_cover, false);
                if(localUser.getUser().silent == 0) {
                    holder.setVisible(R.id.ivDisableAudio, false);
                } else {
                    holder.setVisible(R.id.ivDisableAudio, true);
                    if(holder.getView(R.id.innerCircle) != null && holder.getView(R.id.innerCircle).getVisibility() == View.VISIBLE) {
                        holder.setVisible(R.id.innerCircle, false);
                    }
                    if(holder.getView(R.id.outerCircle) != null && holder.getView(R.id.outerCircle).getVisibility() == View.VISIBLE) {
                        holder.setVisible(R.id.outerCircle, false);
                    }
                }
            }
            else if(payload.equals(PAYLOAD_CARD_PASS)) {
                View card_pass_view = holder.getView(R.id.iv_card_pass);
                // cancel a pending hide task from an earlier pass
                Object preTask = card_pass_view.getTag();
                if(preTask instanceof Runnable) {
                    holder.itemView.getHandler().removeCallbacks((Runnable) preTask);
                }

                card_pass_view.setVisibility(View.VISIBLE);

                // hide the pass mark after 3 seconds
                Runnable task = () -> card_pass_view.setVisibility(View.INVISIBLE);
                card_pass_view.setTag(task);
                holder.itemView.postDelayed(task, 3000);
            }
            else {
                if(localUser.isVideoMic()) {
                    if(localUser.mSurfaceView != null) {
                        SurfaceView surfaceV = localUser.mSurfaceView;
                        // A View can have only one parent and addView throws IllegalStateException
                        // otherwise, so the surface is detached from its previous cell first.
                        stripSurfaceView(surfaceV);
                        surfaceParent.addView(surfaceV, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        localUser.mSurfaceView.setVisibility(View.VISIBLE);
                    }
                    holder.setVisible(R.id.audioControlLayout, false);

                } else {
                    // Audio seat: the surface is detached and hidden, and the seat drops its
                    // reference.
                    if(localUser.mSurfaceView != null) {
                        stripSurfaceView(localUser.mSurfaceView);
                        localUser.mSurfaceView.setVisibility(View.GONE);
                        localUser.mSurfaceView = null;
                    }

                    holder.setVisible(R.id.audioControlLayout, true);

                    // One-shot flag, set true in the constructor so the first full bind loads the
                    // avatar; later binds skip the image request.
                    if(localUser.refreshAvatar) {
                        Logger.d("refreshAvatar 1");
                        String avatarUrl = localUser.getUser().getFace(null);
                        GlideApp.with(mContext).load(avatarUrl).error(R.drawable.default_ovaled)
                                .into((ImageView) holder.getView(R.id.avatar));


                        localUser.refreshAvatar = false;
                    }
                    holder.setVisible(R.id.iv_avatar_gray_cover, false);
                    // mStatus of 2 hides both rings and shows the mute icon; any other value shows
                    // the rings and runs the volume logic.
                    if(localUser.mStatus == 2) {
                        holder.setVisible(R.id.outerCircle, false);
                        holder.setVisible(R.id.innerCircle, false);
                        holder.setVisible(R.id.ivDisableAudio, true);
                    } else {
                        Logger.d("refreshAvatar 2");
                        holder.setVisible(R.id.outerCircle, true);
                        holder.setVisible(R.id.innerCircle, true);
                        holder.setVisible(R.id.ivDisableAudio, false);
                        // Created once per seat position and reused on later binds, pointed at the
                        // circle view of the holder being bound. Alpha goes 0 to 1 to 0 over 1600
                        // ms without end.
                        if(animInnerList[i] == null) {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(holder.getView(R.id.innerCircle), "alpha", 0f, 1f, 0f);

                            animator.setDuration(1600);
                            animator.setInterpolator(new LinearInterpolator());
                            animator.setRepeatCount(ValueAnimator.INFINITE);
                            animInnerList[i] = animator;
                        }
                        // Retargeted on each bind because a recycled holder may own a different
                        // circle view than the one the animator was built with.
                        animInnerList[i].setTarget(holder.getView(R.id.innerCircle));
                        if(animInnerList[i] != null) {
                            // Rings pulse only when volume is above 30 and the user is not silent.
                            // Example: volume 31 with silent 0 starts the animator if it is not
                            // running; volume 30 hides the ring and cancels it.
                            if(localUser.volume > 30) {
                                if(localUser.getUser().silent == 0) {
                                    holder.setVisible(R.id.innerCircle, true);
                                    if(!animInnerList[i].isStarted()) {
                                        animInnerList[i].start();
                                    }
                                } else {
                                    holder.setVisible(R.id.innerCircle, false);
                                }
                            } else {
                                holder.setVisible(R.id.innerCircle, false);
                                animInnerList[i].cancel();
                            }
                        }
                        if(animOuterList[i] == null) {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(holder.getView(R.id.outerCircle), "alpha", 0f, 1f, 0f);
                            // Same pulse as the inner ring but delayed 300 ms, so the two rings
                            // alternate.
                            animator.setStartDelay(300);
                            animator.setDuration(1600);
                            animator.setInterpolator(new LinearInterpolator());
                            animator.setRepeatCount(ValueAnimator.INFINITE);
                            animOuterList[i] = animator;
                        }
                        animOuterList[i].setTarget(holder.getView(R.id.outerCircle));
                        if(animOuterList[i] != null) {
                            if(localUser.volume > 30) {
                                if(localUser.getUser().silent == 0) {
                                    holder.setVisible(R.id.outerCircle, true);
                                    if(!animOuterList[i].isStarted()) {
                                        animOuterList[i].start();
                                    }
                                } else {
                                    holder.setVisible(R.id.outerCircle, false);
                                }
                            } else {
                                holder.setVisible(R.id.outerCircle, false);
                                animOuterList[i].cancel();
                            }
                        }
                    }
                }

                // Switch from the empty-seat layout to the on-mic layout.
                holder.setVisible(R.id.notUpMicLayout, false);
                holder.setVisible(R.id.upMicControlLayout, true);

                holder.setText(R.id.upPosition, String.valueOf(i + 1));
                holder.setText(R.id.userName, localUser.getUser().mNickname);

                holder.setVisible(R.id.ivDisableAudio, false);

                // The mute icon ends up following only the silent flag, overriding the choice made
                // above from mStatus.
                if(localUser.getUser().silent == 0) {
                    holder.setVisible(R.id.ivDisableAudio, false);
                } else {
                    holder.setVisible(R.id.ivDisableAudio, true);
                }

                // Singing starts the frame animation, hides the mute icon and shows the gray
                // cover.
                if(localUser.isSinging) {
                    holder.getView(R.id.ivSinging).setVisibility(View.VISIBLE);
                    AnimationDrawable ad = (AnimationDrawable) ((ImageView) holder.getView(R.id.ivSinging)).getDrawable();
                    ad.start();
                    holder.setVisible(R.id.ivDisableAudio, false);
                    holder.setVisible(R.id.iv_avatar_gray_cover, true);
                } else {
                    holder.getView(R.id.ivSinging).setVisibility(View.GONE);
                }
            }
        }

        // The click captures the position and user of this bind; NoDoubleClickListener filters
        // repeated taps.
        view.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                if(mOnGridMultiRoomListener != null) {
                    mOnGridMultiRoomListener.onGridItemClick(i, localUser);
                }
            }
        });

        // Pendant first, then afterBindViewHolder, whose visibility rules get the final say.
        setPendantView(localUser, holder);
        afterBindViewHolder(holder, i, payload, localUser, isCardStart);
    }

    /**
     * Assumes the parent is a FrameLayout; a surface with no parent is left as is.
     */
    private void stripSurfaceView(SurfaceView surfaceV) {
        if(null != surfaceV) {
            ViewParent parent = surfaceV.getParent();
            if(null == parent) {
                return;
            }

            FrameLayout group = (FrameLayout) parent;
            group.removeView(surfaceV);
        }
    }

    /**
     * Does nothing here because isShowPendant returns false. It also returns early for a seat
     * without a user or extension.
     */
    private void setPendantView(RoomUserStatus localUser, RecyclerViewHolder holder) {
        if(!isShowPendant()) {
            return;
        }
        if(localUser.getUser() == null || localUser.getUser().getExtension() == null) {
            return;
        }
        Extension extension = localUser.getUser().getExtension();
        TitleController.getInstance("\u5934\u50cf\u6302\u4ef6", null)
                .pendantForce(holder.getView(R.id.pv), extension.face_frame, extension.frame_svga, extension.frame_size);
    }

    public interface OnGridMultiRoomListener {

        void onGridItemClick(int postion, RoomUserStatus user);
    }

    public void setOnGridItemClickListener(OnGridMultiRoomListener listener) {
        mOnGridMultiRoomListener = listener;
    }

    public int getDzpos() {
        return dzpos;
    }

    /**
     * Redraws every cell so the hat moves from the old position to the new one.
     */
    public void setDzpos(int dzpos) {
        this.dzpos = dzpos;
        ULog.out("setDzpos:" + dzpos);
        notifyDataSetChanged();
    }

    protected ObjectAnimator[] animInnerList;
    protected ObjectAnimator[] animOuterList;

    /**
     * Removes a pending fetch and cancels and clears the animators that have started; unstarted
     * animators stay in their slots. A relation request already sent is not stopped.
     */
    public void destroy() {
        handler.removeCallbacks(get_gift_task);
        for(int i = 0; i < animInnerList.length; i++) {
            if(animInnerList[i] != null && animInnerList[i].isStarted()) {
                animInnerList[i].cancel();
                animInnerList[i] = null;
            }
        }
        for(int i = 0; i < animOuterList.length; i++) {
            if(animOuterList[i] != null && animOuterList[i].isStarted()) {
                animOuterList[i].cancel();
                animOuterList[i] = null;
            }
        }
    }

    /**
     * A request object run by the adapter's handler; run issues the coin request and then the
     * relation request.
     */
    private class GetGiftTask extends RequestObj implements RequestObjParse, Runnable {


        /**
         * Fills the first URL's query with the uids of seated users, each followed by a comma, and
         * with the room id when a room exists. Example: seats with uids 12, 0 and 35 give
         * "12,35,".
         */
        @Override
        public void parseIn(APIKey key, List<KURL> list, Object o) {
            KURL k = (KURL) list.get(0);
            StringBuffer sb = new StringBuffer();
            for(RoomUserStatus user : mUsers) {
                if(null == user || user.uid <= 0) {
                    continue;
                }
                sb.append(user.uid);
                sb.append(',');
            }
            Room room = LiveRoomShareObject.getInstance().getRoom();
            if(room != null) {
                k.getParameter.put("rid", room.rid);
            }
            k.getParameter.put("uids", sb.toString());
        }

        /**
         * Expects a "result" object mapping uid text to a coin count. Only positive counts
         * overwrite; missing keys read as -1 and leave coins unchanged. A parse failure logs and
         * skips the redraw.
         */
        @Override
        public void parseOut(APIKey key, Object o) {
            try {
                String json = o.toString().trim();
                JSONObject root = new JSONObject(json);
                JSONObject res = root.getJSONObject("result");
                for(RoomUserStatus user : mUsers) {
                    if(null != user && user.uid > 0) {
                        long coin = res.optLong(String.valueOf(user.uid), -1);
                        if(coin > 0) {
                            user.coins = coin;
                        }
                    }
                }
            } catch(Exception e) {
                ULog.e(LiveRoomManager.TAG, "", e);
                return;
            }
            GridVideoViewContainerAdapter.this.notifyDataSetChanged();
        }

        /**
         * Executed on the handler 500 ms after the last doTask call.
         */
        @Override
        public void run() {
            // fetch gift coins, then the follow relations of the users on mic
            doAPI(APIKey.APIKey_Live_Gift_Number);


            // Unlike parseIn, the relation uids include every seat, empty ones too.
            if(mUsers != null && !mUsers.isEmpty()) {
                relation_task.setListener(relation_listener);
                StringBuffer sb = new StringBuffer();
                for(RoomUserStatus user : mUsers) {
                    sb.append(user.uid + ",");
                }
                relation_task.uids = sb.toString();
                // Resetting page to 0 before getNextPage makes each run start from the first page.
                relation_task.page = 0;
                relation_task.getNextPage();
            }
        }

        /**
         * Debounce: the earlier post is removed before posting again, so rapid calls collapse into
         * one run 500 ms after the last call.
         */
        public void doTask() {
            handler.removeCallbacks(this);
            handler.postDelayed(this, 500);
        }

        /**
         * Zeroes the coins of empty seats. When no seat has a positive uid, no request is sent and
         * an empty string is returned.
         */
        @Override
        public String doAPI(APIKey key) {
            boolean needUpdate = false;
            for(int i = 0; i < mUsers.size(); i++) {
                RoomUserStatus user = mUsers.get(i);
                if(user.uid <= 0) {
                    user.coins = 0;
                } else {
                    needUpdate = true;
                }
            }
            return needUpdate ? super.doAPI(key) : "";
        }
    }

    /**
     * Caps the visible cells and redraws the grid; see getItemCount.
     */
    public void setMaxMicCount(int cnt) {
        max_mic_cnt = cnt;
        notifyDataSetChanged();
    }

    /**
     * Hook for subclasses; returning true enables the pendant frame in setPendantView.
     */
    protected boolean isShowPendant() {
        return false;
    }
}

/*
 * RecyclerView that lays out room mic seats, choosing adapter, span count, item width and spacing
 * from the Room's mode and the seat count. Modes are vibe, cproom value "1", theater value "2", or
 * the default grid. In vibe mode mRoom.vibe_game.top_mic is subtracted from the seat count first.
 * The mode checks read mRoom, so setRoom should come before initViewContainer; with no room every
 * check is false and the default grid is used. initViewContainer builds or reuses the adapter,
 * then the layout manager and decoration, then narrows the item width and attaches the adapter.
 * updateSeatCount later retunes the grid for a card desk, and theater mode has its own single
 * horizontal row.
 */
package cn.symetix.gallavia.room.agora.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import cn.symetix.gallavia.danmaku.CpAgRoomDecoration;
import cn.symetix.gallavia.danmaku.SpacingDecoration;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.card.view.CardDesk;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.List;

public class GridVideoViewContainer extends RecyclerView {
    private String TAG = GridVideoViewContainer.class.getSimpleName();

    private GridVideoViewContainerAdapter mGridVideoViewContainerAdapter;
    private ItemDecoration mSpacingDecoration;
    private ItemDecoration mTheaterDecoration;
    private Room mRoom;
    /**
     * Kept so updateSeatCount can change the span count later; it stays null until a grid branch
     * of initViewContainer creates it.
     */
    private GridLayoutManager layout_manager;
    /**
     * Spacing in px last chosen by setDecoration; the default branch keeps the old value for
     * counts it does not list.
     */
    private int hSpace = 0;
    public GridVideoViewContainer(Context context) {
        super(context);
        initView();
    }

    public GridVideoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GridVideoViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Without an item animator, item change notifications redraw seats with no change
        // animation.
        setItemAnimator(null);
    }

    public void setRoom(Room room) {
        mRoom = room;
    }

    /**
     * Acts only for a DDZ desk once a grid manager exists. With the game open the grid gets 3
     * columns and the adapter a mic cap of 3; otherwise columns follow the adapter's real count
     * (4→4, 6→3, 8→4, 10→5, other counts keep the current span) and the cap is lifted with -1.
     */
    public void updateSeatCount(CardDesk desk) {
        if (layout_manager != null && desk.isDDZ()) {
            if (desk.isGameOpen()) {
                layout_manager.setSpanCount(3);
                this.getAdapter().setMaxMicCount(3);
            } else {
                int micNum = getAdapter().getRealCount();
                if(micNum == 4) {
                    layout_manager.setSpanCount(4);
                } else if (micNum == 6) {
                    layout_manager.setSpanCount(3);
                } else if (micNum == 8) {
                    layout_manager.setSpanCount(4);
                } else if (micNum == 10) {
                    layout_manager.setSpanCount(5);
                }
                this.getAdapter().setMaxMicCount(-1);
            }
        }
    }

    /**
     * A true notify forces a new adapter; when it is false an existing adapter is reused with its
     * old list.
     */
    public void initViewContainer(Context context, List<RoomUserStatus> peerIds, boolean notify) {
        // Both decorations are removed first so that repeated calls do not stack spacing.
        removeItemDecoration(mSpacingDecoration);
        removeItemDecoration(mTheaterDecoration);
        
        initAdapter(peerIds,notify);
        final int finalSpanCount;

        // In vibe mode, columns come from the seats left after the top mics, and position 0 takes
        // the whole row; e.g. 9 peers with top_mic 1 leave 8, giving 4 columns.
        if (isVibeMode()) {
            int micCount = getVibeRemainCount(peerIds.size());

            int spanCount;
            switch (micCount) {
                case 4:
                    spanCount = 4;
                    break;
                case 6:
                    spanCount = 3;
                    break;
                case 8:
                    spanCount = 4;
                    break;
                case 10:
                    spanCount = 5;
                    break;
                default:
                    spanCount = 4;
                    break;
            }
            finalSpanCount = spanCount;
            // This manager is a plain one, so unlike createSafeGridLayoutManager it does not catch
            // IndexOutOfBoundsException during layout.
            layout_manager = new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
            layout_manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (position == 0) ? finalSpanCount : 1;
                }
            });
        } else if (isCproom()){
            // Four columns where positions 0 and 1 each take two spans, so they share the first
            // row and later seats sit four to a row.
            layout_manager = createSafeGridLayoutManager(context, 4);
            layout_manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (position == 0 || position == 1) ? 2 : 1;
                }
            });
        }else {
            switch (peerIds.size()) {
                case 4:
                    finalSpanCount = 4;
                    break;
                case 6:
                    finalSpanCount = 3;
                    break;
                case 8:
                    finalSpanCount = 4;
                    break;
                case 10:
                    finalSpanCount = 5;
                    break;
                default:
                    // A count of 0 here means no new manager is built, and any manager from an
                    // earlier call stays in layout_manager.
                    finalSpanCount = 0;
                    break;
            }
            if (finalSpanCount > 0) {
                layout_manager = createSafeGridLayoutManager(context, finalSpanCount);
            }
        }
        // Layout manager and decoration are set only when some manager exists.
        if (layout_manager != null) {
            setLayoutManager(layout_manager);
            setDecoration(peerIds);
        }
        
        int count = peerIds.size();
        if(isVibeMode()){
            count = getVibeRemainCount(peerIds.size());
        }
        // For 4 seats, 8 or more seats, or a cproom, the width is the screen minus a 36dp margin
        // and three 8dp gaps, split in four and cut to 85% from 10 seats up; the adapter keeps the
        // smaller of this and its current width. E.g. a 1080px screen with 36dp = 108px and 8dp =
        // 24px gives 900 / 4 = 225, then 225 * 85 / 100 = 191.
        if ((count == 4 || count >= 8) || isCproom()) {
            int mItemWidth = mGridVideoViewContainerAdapter.getmItemWidth();
            int screenWidth = UIUtil.getInstance().getmScreenWidth();
            screenWidth = screenWidth - UIUtil.getInstance().dp2px(36f) - 3 * UIUtil.getInstance().dp2px(8f);

            int originalItemWidth = screenWidth / 4;
            if (count >= 10) {
                int itemWidth = originalItemWidth * 85 / 100;
                mGridVideoViewContainerAdapter.setmItemWidth(Math.min(mItemWidth, itemWidth ));
            } else {
                mGridVideoViewContainerAdapter.setmItemWidth(Math.min(mItemWidth, originalItemWidth ));
            }
        }

        // The adapter is attached after the width is set, so cells created on the first layout use
        // the final width.
        setAdapter(mGridVideoViewContainerAdapter);
    }

    /**
     * Builds one horizontal row of 54dp square cells with a new TheaterModeAdapter on each call.
     */
    public void initViewContainerForTheaterMode(Context context, List<RoomUserStatus> peerIds) {
        int height = UIUtil.getInstance().dp2px(54f);

        removeItemDecoration(mSpacingDecoration);
        removeItemDecoration(mTheaterDecoration);

        mGridVideoViewContainerAdapter = new TheaterModeAdapter(getContext(), peerIds, height, height);

        mTheaterDecoration = new ItemDecoration() {
            int dp4 = UIUtil.getInstance().dp2px(4f);
            // The item count is read once, when the decoration is built, not on each offset call.
            int itemCount = mGridVideoViewContainerAdapter.getItemCount();

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);
                // Every item gets a 4dp right gap except the last.
                outRect.right = (itemCount == (position + 1) ? 0 : dp4);
            }
        };
        addItemDecoration(mTheaterDecoration);
        // This manager is not stored in layout_manager, so updateSeatCount never changes it.
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAdapter(mGridVideoViewContainerAdapter);
    }

    /**
     * Returns early when an adapter exists and notify is false. Otherwise it picks the adapter
     * class by mode, checking vibe first, then cproom, then theater, all with a 105dp cell height.
     */
    private void initAdapter(List<RoomUserStatus> peersId, boolean notify) {
        if (mGridVideoViewContainerAdapter != null&&!notify) {
            return;
        }
        int itemHeight = UIUtil.getInstance().dp2px(105f);
        int itemWidth = resolveItemWidth(peersId);

        Context context = getContext();

        if (isVibeMode()) {
            mGridVideoViewContainerAdapter = new VibeModeAdapter(context, peersId, itemWidth, itemHeight, mRoom);
        } else if (isCproom()){
            mGridVideoViewContainerAdapter = new CpGridVideoViewContainerAdapter(context, peersId, itemWidth, itemHeight);
        }else if (isTheaterMode()){
            mGridVideoViewContainerAdapter = new TheaterModeAdapter(context, peersId, itemWidth, itemHeight);
        }else {
            mGridVideoViewContainerAdapter = new GridVideoViewContainerAdapter(context, peersId, itemWidth, itemHeight);
        }
    }

    /**
     * Width is 80dp for 4, 8 or 10 seats (counted after the top mics in vibe mode) and 90dp for
     * any other count, such as 6.
     */
    private int resolveItemWidth(List<RoomUserStatus> peersId) {
        int peerCount = peersId.size();
        if (isVibeMode()) {
            peerCount = getVibeRemainCount(peerCount);
        }
        if (peerCount == 4 || peerCount == 8 || peerCount == 10) {
            return UIUtil.getInstance().dp2px(80f);
        }else {
            return UIUtil.getInstance().dp2px(90f);

        }
    }

    public void notifyItemChanged(int index, String notifyKey) {
        // Does nothing before an adapter exists.
        if (mGridVideoViewContainerAdapter != null) {
            mGridVideoViewContainerAdapter.itemChanged(index, notifyKey);
        }
    }
    public void notifyItemChanged(int index) {
        if (mGridVideoViewContainerAdapter != null) {
            ULog.d("GridVideoViewContainer", "size:" + mGridVideoViewContainerAdapter.getRealCount());
            // Uses the "payload_user_view" key for a single-seat change.
            mGridVideoViewContainerAdapter.itemChanged(index, "payload_user_view");
        }
    }
    public void updateVibeProgress() {
        if (mGridVideoViewContainerAdapter instanceof VibeModeAdapter) {
            ((VibeModeAdapter) mGridVideoViewContainerAdapter).updateVibeProgress();
        }
    }

    public void notifyDataSetChanged() {
        if (mGridVideoViewContainerAdapter != null) {
            // Passes index -1 and no key to the adapter's itemChanged, not RecyclerView's own
            // refresh.
            mGridVideoViewContainerAdapter.itemChanged(-1, null);
        }
    }
    /**
     * Requires an adapter from initViewContainer or initViewContainerForTheaterMode.
     */
    public RoomUserStatus getItem(int index) {
        return mGridVideoViewContainerAdapter.getItem(index);
    }

    @Override
    public GridVideoViewContainerAdapter getAdapter() {
        return mGridVideoViewContainerAdapter;
    }

    private void setDecoration(List<RoomUserStatus> peerIds) {
        // Gaps by seat count in both vibe and default modes: 8dp for 4 and 8, 16dp for 6, 4dp for
        // 10.
        if (isVibeMode()) {
            int micCount = getVibeRemainCount(peerIds.size());
            switch (micCount) {
                case 4:
                    hSpace = DisplayUtils.dip2px(getContext(), 8);
                    break;
                case 6:
                    hSpace = DisplayUtils.dip2px(getContext(), 16);
                    break;
                case 8:
                    hSpace = DisplayUtils.dip2px(getContext(), 8);
                    break;
                case 10:
                    hSpace = DisplayUtils.dip2px(getContext(), 4);
                    break;
                default:
                    // Vibe mode falls back to 8dp, while the default branch below keeps the
                    // previous hSpace.
                    hSpace = DisplayUtils.dip2px(getContext(), 8);
                    break;
            }
            // Position 0, the full-width row in vibe mode, gets no offsets; every other item uses
            // a SpacingDecoration.
            mSpacingDecoration = new ItemDecoration() {
                // hSpace is read when this decoration is built, so later changes to the field do
                // not reach it.
                RecyclerView.ItemDecoration  baseDecoration = new SpacingDecoration(hSpace, 2, false);
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {

                    int position = parent.getChildAdapterPosition(view);
                    if (position == 0) {
                        outRect.set(0, 0, 0, 0);
                    } else {
                        baseDecoration.getItemOffsets(outRect, view, parent, state);
                    }
                }
            };
            addItemDecoration(mSpacingDecoration);
        } else if (isCproom()){
            // A cproom always uses an 8dp gap.
            hSpace = DisplayUtils.dip2px(getContext(), 8);
            mSpacingDecoration = new CpAgRoomDecoration(hSpace, 2);
            addItemDecoration(mSpacingDecoration);
        } else {
            switch (peerIds.size()) {
                case 4:
                    hSpace = DisplayUtils.dip2px(getContext(), 8);
                    break;
                case 6:
                    hSpace = DisplayUtils.dip2px(getContext(), 16);
                    break;
                case 8:
                    hSpace = DisplayUtils.dip2px(getContext(), 8);
                    break;
                case 10:
                    hSpace = DisplayUtils.dip2px(getContext(), 4);
                    break;
                default:
                    // Counts not listed keep hSpace from the last call, or 0 on first use.
                    break;
            }
            mSpacingDecoration = new SpacingDecoration(hSpace, 2, false);
            addItemDecoration(mSpacingDecoration);
        }
    }

    /**
     * Callers reach this only when isVibeMode is true, so mRoom is non-null here; e.g. 11 peers
     * with top_mic 1 give 10.
     */
    private int getVibeRemainCount(int peerCount) {
        return peerCount - mRoom.vibe_game.top_mic;
    }
    
    /**
     * Same vertical grid, but an IndexOutOfBoundsException thrown during layout is printed and
     * swallowed, not propagated.
     */
    private GridLayoutManager createSafeGridLayoutManager(Context context, int finalSpanCount) {
        return new GridLayoutManager(context, finalSpanCount, GridLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(Recycler recycler, State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void destroy() {
        if (mGridVideoViewContainerAdapter != null) {
            mGridVideoViewContainerAdapter.destroy();
        }
    }

    public boolean isVibeMode() {
        return mRoom != null && mRoom.isVibeMode();
    }
    
    /**
     * Calling equals on the literal lets a null cproom field read as false.
     */
    public boolean isCproom() {
        if (mRoom == null) {
            return false;
        }
        
        if ("1".equals(mRoom.cproom)) {
            return true;
        }else {
            return false;
        }
    }
    public boolean isTheaterMode() {
        if (mRoom == null) {
            return false;
        }
        
        // Theater mode is the cproom value "2", so it never overlaps isCproom.
        if ("2".equals(mRoom.cproom)) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Logs each visibility change.
        ULog.out(TAG, "setVisibility..." + visibility);
    }
}

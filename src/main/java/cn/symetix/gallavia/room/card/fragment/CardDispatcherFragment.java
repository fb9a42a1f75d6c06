/*
 * Lets the user pick seated users and card settings and then dispatch cards to them, with
 * CardDispatcherPresenter doing the work. The seat grid is rebuilt from the room's seat count,
 * with gaps filled by placeholder statuses, and every toggle is saved through the presenter. Card
 * type and card count choices are kept as tags on their two TextViews. The presenter reads and
 * writes these tags through onGetTag and onSetTag and repaints them through updateUI, with choices
 * arriving from SelectorActivity via onActivityResult. A CardDispatchFragmentEvent replaces the
 * game and seat list and rebuilds the grid.
 */
package cn.symetix.gallavia.room.card.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.danmaku.SpacingDecoration;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.ui.dialog.adapter.RoomUpMicUserAdapter;
import cn.symetix.gallavia.room.card.activity.SelectorActivity;
import cn.symetix.gallavia.room.card.event.CardEvent;
import cn.symetix.gallavia.room.card.model.SettingCode;
import cn.symetix.gallavia.room.card.presenter.CardDispatcherPresenter;
import cn.symetix.gallavia.room.card.presenter.uii.CardDispatcherUII;
import cn.symetix.gallavia.room.card.view.CardView;
import cn.symetix.gallavia.room.message.game.CardGameMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.KShareUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardDispatcherFragment extends BaseMvpFragment<CardDispatcherPresenter> implements CardDispatcherUII {

    public ImageView iv_close;
    public RecyclerView rv_user;
    public TextView tv_select_user_count;
    public TextView tv_title;
    public TextView tv_card_type;
    public View iv_card_type_arrow;
    public TextView tv_card_count;
    public View iv_card_count_arrow;

    /**
     * Seat statuses shown in the grid; after initData it holds exactly one entry per seat, in seat
     * order.
     */
    private List<RoomUserStatus> cardDispatchMicList;
    private RoomUpMicUserAdapter mUserAdapter;
    /**
     * Current card game; when null, the remain title shows 0 and initView sets no per-game
     * defaults.
     */
    private CardGameMessage.DataCard cardGame;
    private SpacingDecoration mSpacingDecoration;


    /**
     * The list is cast to Serializable, so callers must pass a Serializable List such as ArrayList
     * or the cast throws ClassCastException.
     */
    public static CardDispatcherFragment getInstance(CardGameMessage.DataCard cardGame, List<RoomUserStatus> cardDispatchMicList) {
        Bundle args = new Bundle();
        args.putSerializable("cardGame", cardGame);
        args.putSerializable("cardDispatchMicList", (Serializable) cardDispatchMicList);

        return (CardDispatcherFragment) Fragment.instantiate(KShareApplication.getInstance(), CardDispatcherFragment.class.getName(), args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_card_dispatcher, null);
        ButterKnife.bind(this, v);
        // Registered here and unregistered in onDestroyView, so events are handled only while the
        // bound views exist.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (CardView.isDebug) {
            rv_user.setBackgroundColor(Color.parseColor("#df58ff"));
        }
        initView();
        initData();
    }

    private void initView() {
        updateSelectUserCountText();
        updateCardRemainCountText();
        // LRS and SSWD preset type 1 and count 0, DDZ presets type 1 and count 2, and any other
        // game type restores the values saved under this room's id.
        if (cardGame != null) {
            switch (cardGame.getGameType()) {
                case LRS:
                case SSWD:
                    getPresenter().setDefaultSetting(SettingCode.PokerDispatchPokerType, 1);
                    getPresenter().setDefaultSetting(SettingCode.PokerDispatchPokerCount, 0);
                    break;
                case DDZ:
                    getPresenter().setDefaultSetting(SettingCode.PokerDispatchPokerType, 1);
                    getPresenter().setDefaultSetting(SettingCode.PokerDispatchPokerCount, 2);
                    break;


                default:
                    getPresenter().restoreSetting(SettingCode.PokerDispatchPokerType, getRoom().rid);
                    getPresenter().restoreSetting(SettingCode.PokerDispatchPokerCount, getRoom().rid);
                    break;
            }
        }
    }

    private void initData() {
        // Without a room the seat count is unknown, so the grid is left as it is.
        if (getRoom() == null) {
            return;
        }

        if (cardDispatchMicList == null) {
            cardDispatchMicList = new ArrayList<>();
        }

        // One entry per seat; empty seats get a placeholder status
        List<RoomUserStatus> fullList = new ArrayList<>();
        // Example: maxuser 8 with incoming statuses at pos 2 and 5 gives eight entries, six of
        // them placeholders. Incoming statuses whose pos falls outside 0 to maxuser-1 are dropped,
        // and if two share a pos only the first is kept.
        for (int i = 0; i < getRoom().maxuser; i++) {
            int pos = i;
            RoomUserStatus micUser = findStatusByPos(cardDispatchMicList, pos);
            if (micUser == null) {
                micUser = new RoomUserStatus();
                micUser.pos = pos;
                fullList.add(micUser);
            } else {
                fullList.add(micUser);
            }
        }
        // Replacing the field means later dispatch and count calls see the padded list,
        // placeholders included.
        cardDispatchMicList = fullList;

        int maxuser = getRoom().maxuser;
        int spanCount = 5;
        // Ten seats give 5 columns (two rows), eight or four give 4, and any other count gives 3;
        // the initial 5 is always overwritten.
        switch (maxuser) {
            case 10:
                spanCount = 5;
                break;
            case 8:
            case 4:
                spanCount = 4;
                break;
            default:
                spanCount = 3;
        }
        rv_user.setLayoutManager(new GridLayoutManager(getContext(), spanCount, LinearLayoutManager.VERTICAL, false));
        // A new adapter is created on every call, so an event-driven rebuild discards the previous
        // adapter and its items.
        mUserAdapter = new RoomUpMicUserAdapter(getActivity(), R.layout.layout_card_avatar);
        // A click flips the seat's selection, repaints the grid and the count text, and saves that
        // seat's new state through the presenter.
        mUserAdapter.setOnUserClickListener(status -> {
            status.isSelected = !status.isSelected;
            mUserAdapter.notifyDataSetChanged();

            updateSelectUserCountText();

            getPresenter().saveDispatcherSelectUser(status);
            return true;
        });
        rv_user.setAdapter(mUserAdapter);
        mUserAdapter.addAll(cardDispatchMicList);
    }

    /**
     * Linear scan that returns the first status with a matching pos, or null for a null or empty
     * list or when nothing matches.
     */
    private RoomUserStatus findStatusByPos(List<RoomUserStatus> cardDispatchMicList, int pos) {
        if (cardDispatchMicList == null || cardDispatchMicList.size() == 0) {
            return null;
        }
        for (RoomUserStatus s : cardDispatchMicList) {
            if (s.pos == pos) {
                return s;
            }
        }
        return null;
    }

    /**
     * Delivered on the main thread because it touches views; it rebuilds the whole grid from the
     * event's list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserEvent(CardEvent.CardDispatchFragmentEvent e) {
        this.cardGame = e.cardGame;
        this.cardDispatchMicList = e.cardDispatchMicList;

        updateSelectUserCountText();
        updateCardRemainCountText();
        initData();
    }

    private void updateSelectUserCountText() {
        tv_select_user_count.setText(String.format(getResources().getString(R.string.card_dispatch_select_user_count), getPresenter().getSelectUserCount(cardDispatchMicList)));
    }

    private void updateCardRemainCountText() {
        // With no game the title is still shown, with a remaining count of 0.
        int remain = cardGame == null ? 0 : cardGame.remain;
        if (cardGame == null) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(String.format(getResources().getString(R.string.card_dispatch_remain_count), remain));
            return;
        }
        switch (cardGame.getGameType()) {
            case SSWD:
            case LRS:
                // INVISIBLE rather than GONE keeps the title's space in the layout for these two
                // games.
                tv_title.setVisibility(View.INVISIBLE);
                break;
            case DDZ:
            default:
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(String.format(getResources().getString(R.string.card_dispatch_remain_count), remain));
                break;
        }
    }

    @Override
    public SelectorFragment.SelectorItem onGetTag(SettingCode code) {
        // The chosen item for each setting lives only as its TextView's tag; any other code, or a
        // tag that is not a SelectorItem, yields null.
        SelectorFragment.SelectorItem selectedItem = null;
        switch (code) {
            case PokerDispatchPokerType:
                Object tag = tv_card_type.getTag();
                if (tag instanceof SelectorFragment.SelectorItem) {
                    selectedItem = (SelectorFragment.SelectorItem) tag;
                }
                break;
            case PokerDispatchPokerCount:
                Object o = tv_card_count.getTag();
                if (o instanceof SelectorFragment.SelectorItem) {
                    selectedItem = (SelectorFragment.SelectorItem) o;
                }
                break;
        }
        return selectedItem;
    }

    @Override
    public void onSetTag(SettingCode code, SelectorFragment.SelectorItem item) {
        switch (code) {
            case PokerDispatchPokerType:
                tv_card_type.setTag(item);
                break;
            case PokerDispatchPokerCount:
                tv_card_count.setTag(item);
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_dispatch:
                // The panel closes only when the presenter's dispatch returns true; otherwise it
                // stays open.
                if (getPresenter().dispatch(cardGame, cardDispatchMicList)) {
                    KShareUtil.pop(this, getFragmentManager());
                }
                break;
            case R.id.iv_close:
            case R.id.room_kongbai_layout:
                KShareUtil.pop(this, getFragmentManager());
                break;

            case R.id.tv_card_type:
                getPresenter().goSelector(this, SettingCode.PokerDispatchPokerType);
                break;
            case R.id.tv_card_count:
                getPresenter().goSelector(this, SettingCode.PokerDispatchPokerCount);
                break;
            case R.id.tv_restart:
                getPresenter().restart();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results and a missing room are ignored; the item passed on can still
        // be null if the extra is absent.
        if (resultCode != Activity.RESULT_OK || data == null) return;

        Room room = getRoom();
        if (room == null) return;

        getPresenter().processActivitySelectorResult(room.rid, requestCode, SelectorActivity.getSelectorItemFromIntent(data));
    }

    private Room getRoom() {
        // Returns null unless the host implements ILiveRoomActivity.
        if (getContext() instanceof ILiveRoomActivity) {
            return ((ILiveRoomActivity) getActivity()).getRoom();
        }
        return null;
    }

    @Override
    public void updateUI(SettingCode code, SelectorFragment.SelectorItem item, boolean enabled) {
        switch (code) {
            case PokerDispatchPokerType:
                tv_card_type.setText(String.format(getString(R.string.card_dispatch_type_text), item.key));
                tv_card_type.setEnabled(enabled);
                iv_card_type_arrow.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                break;
            case PokerDispatchPokerCount:
                // A SelectorItem pos above 1 shows the all-cards label instead of a number, so pos
                // 2 reads as all, while pos 0 or 1 shows the item's value.
                if (item.pos > 1) {
                    tv_card_count.setText(R.string.card_dispatch_count_all);
                } else {
                    tv_card_count.setText(String.format(getString(R.string.card_dispatch_count_text), item.value));
                }
                tv_card_count.setEnabled(enabled);
                iv_card_count_arrow.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        KShareUtil.pop(this, getFragmentManager());
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }



}

/*
 * Shows one seat's hand in a room card game and lets its owner play, show or pass. getInstance
 * packs seat, uid, game type, play method, cards and the shown flag into the fragment arguments,
 * and picks the DDZ subclass for a DDZ desk. onViewCreated configures the CardView, updateUI sets
 * the title and buttons by whether uid is the current user, and setCardData pushes the fragment's
 * list copy into the view. Button clicks go to the presenter. CardShowFragmentEvent messages,
 * received on the main thread between onCreateView and onDestroyView, replace the list for the
 * matching seat.
 */
package cn.symetix.gallavia.room.card.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.card.event.CardEvent;
import cn.symetix.gallavia.room.card.model.CardGameType;
import cn.symetix.gallavia.room.card.model.CardItem;
import cn.symetix.gallavia.room.card.model.CardPlayMethod;
import cn.symetix.gallavia.room.card.presenter.CardShowPresenter;
import cn.symetix.gallavia.room.card.presenter.uii.CardShowUII;
import cn.symetix.gallavia.room.card.view.CardDesk;
import cn.symetix.gallavia.room.card.view.CardView;
import cn.symetix.gallavia.room.utils.LiveGameUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardShowFragment extends BaseMvpFragment<CardShowPresenter> implements CardShowUII, CardView.CardPopupListener {

    public Button btn_pass;
    public Button btn_play_or_show;

    public CardView cardView;

    public TextView tv_title;

    public ImageView iv_close;

    public View ll_btn;

    /**
     * Zero-based seat index; it is shown as pos + 1 in the title and is used to filter update
     * events.
     */
    protected int pos;
    protected String uid;
    protected CardGameType cardGameType;
    protected CardPlayMethod playMethod;
    /**
     * Once true, the Show button stays disabled.
     */
    protected boolean isShowed;

    /**
     * A shallow copy owned by this fragment: the list is separate from the caller's, but the
     * CardItem objects are shared.
     */
    protected ArrayList<CardItem> cardItemList;

    public static CardShowFragment getInstance(CardDesk cardDesk, int pos, String uid, CardGameType cardGameType,
                                               CardPlayMethod playMethod, ArrayList<CardItem> cardItemList,
                                               boolean isShowed) {
        // The desk decides the concrete class, so callers always go through this factory instead
        // of a constructor.
        Class cls = cardDesk.isDDZ() ? DDZCardShowFragment.class : CardShowFragment.class;
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        bundle.putString("uid", uid);
        bundle.putSerializable("cardGameType", cardGameType);
        bundle.putSerializable("playMethod", playMethod);
        bundle.putSerializable("cardItemList", cardItemList);
        bundle.putSerializable("isShowed", isShowed);
        // Fragment.instantiate builds the class through its no-arg constructor and sets the bundle
        // as its arguments; the cast holds because both candidates are CardShowFragment.
        return (CardShowFragment) Fragment.instantiate(KShareApplication.getInstance(), cls.getName(),
                bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getViewRes lets a subclass swap in its own layout without overriding this method.
        View view = inflater.inflate(getViewRes(), null);
        ButterKnife.bind(this, view);
        // Paired with the unregister in onDestroyView; onUpdateEvent only receives events in
        // between.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (CardView.isDebug) {
            ll_btn.setVisibility(View.VISIBLE);
            btn_play_or_show.setVisibility(View.INVISIBLE);
        } else {
            ll_btn.setVisibility(View.INVISIBLE);
            btn_play_or_show.setVisibility(View.VISIBLE);
        }
        // updateUI must run before the isMine check below because it is what sets isMine; it also
        // sets btn_play_or_show visibility again.
        updateUI();
        // With no game type, the view is left unconfigured and no cards are pushed.
        if (cardGameType == null) return;

        cardItemList = cloneItems(cardItemList);
        cardView.setCardGameType(cardGameType);
        cardView.setPlayMethod(playMethod);
        boolean isLRS = cardGameType == CardGameType.LRS;
        // The own hand or any LRS hand keeps the view's current click action; another player's
        // non-LRS hand gets None, so its cards can't be touched.
        cardView.setClickAction(isMine || isLRS ? cardView.getClickAction() : CardView.ClickAction.None);
        setCardData();
    }

    protected void setCardData() {
        if (cardView != null) cardView.setCardData(cardItemList);
    }

    /**
     * Recomputed from uid on every updateUI call.
     */
    boolean isMine;

    protected void updateUI() {
        isMine = LiveGameUtil.isSelf(uid);
        btn_play_or_show.setVisibility(isMine ? View.VISIBLE : View.INVISIBLE);
        cardView.setUid(uid);
        int count = cardItemList == null ? 0 : cardItemList.size();
        // The count is 0 for a null list. For someone else's hand at pos 2 with 5 cards, the label
        // is the seat number 3 followed by the mic suffix, and the count is 5.
        String title = isMine ? String.format(getString(R.string.card_count), "我", count)
                : String.format(getString(R.string.card_count), (pos + 1) + "号麦", count);
        tv_title.setText(title);
        // Pass is hidden by default and made visible again only in Play mode for the player's own
        // hand.
        btn_pass.setVisibility(View.GONE);
        // playMethod must be non-null here, because switching on a null enum throws
        // NullPointerException.
        switch (playMethod) {
            case Show:
                btn_play_or_show.setText(R.string.card_show);
                // Show is enabled only while the hand is not yet shown and has at least one card.
                btn_play_or_show.setEnabled(!isShowed && hasCards());
                break;
            case Play:
                btn_play_or_show.setText(R.string.card_play);
                // Play starts enabled only if some card is already selected; registering the popup
                // listener keeps this state current as cards are raised or lowered.
                btn_play_or_show.setEnabled(canPlayCard());
                cardView.setPopupListener(this);
                if (isMine) btn_pass.setVisibility(View.VISIBLE);
                break;
        }
    }

    public int getPosition() {
        return pos;
    }

    /**
     * This reads the fragment's list, not the view, so it relies on the view and the list sharing
     * CardItem objects for the selection state.
     */
    protected boolean canPlayCard() {
        List<CardItem> list = LiveGameUtil.getSelectCards(cardItemList);
        return list != null && list.size() > 0;
    }

    protected boolean hasCards() {
        return cardItemList != null && cardItemList.size() > 0;
    }


    // Test code
    public void testDDZ() {
        // These test helpers set view data directly without touching cardItemList, so hasCards and
        // canPlayCard don't see these cards.
        cardView.setCardGameType(CardGameType.DDZ);
        cardView.setCardData(new ArrayList<CardItem>() {{
            add(new CardItem(CardGameType.DDZ, "1"));
            add(new CardItem(CardGameType.DDZ, "1"));
            add(new CardItem(CardGameType.DDZ, "1"));
        }});
    }

    public void testLRS() {
        cardView.setCardGameType(CardGameType.LRS);
        cardView.setCardData(new ArrayList<CardItem>() {{
            add(new CardItem(CardGameType.LRS, "3"));
        }});
    }

    public void testSSWD() {
        cardView.setCardGameType(CardGameType.SSWD);
        cardView.setCardData(new ArrayList<CardItem>() {{
            add(new CardItem(CardGameType.SSWD, "1").setKeyWord("测试"));
        }});
    }

    /**
     * Starts at 0, so the first Pass click always goes through.
     */
    protected long lastClickPassTime;

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.room_kongbai_layout:
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_play_or_show:
                switch (playMethod) {
                    case Play:
                        List<CardItem> cardItems = getAllCard();
                        // The cards are checked first and the selection second, so each case shows
                        // its own message.
                        if (null == cardItems || cardItems.size() == 0) {
                            Toaster.showLongAtCenter(getActivity(), R.string.card_play_error_no_card);
                            return;
                        }
                        List<CardItem> selectItems = LiveGameUtil.getSelectCards(cardItems);
                        if (null == selectItems || selectItems.size() == 0) {
                            Toaster.showLongAtCenter(getActivity(), R.string.card_play_error_no_select_card);
                            return;
                        }
                        getPresenter().playCard(selectItems);
                        break;
                    case Show:
                        getPresenter().showCard();
                        break;
                }
                break;
            case R.id.btn_pass:
                // Throttles Pass to one per second. With a click at t and another at t + 500 ms,
                // the second shows the too-fast toast and does not move lastClickPassTime.
                if (System.currentTimeMillis() - lastClickPassTime > 1000L) {
                    getPresenter().passCard();
                    lastClickPassTime = System.currentTimeMillis();
                } else {
                    Toaster.showShortToast(R.string.card_pass_too_fast);
                }
                break;
        }
    }

    /**
     * Overridable so the DDZ layout can merge both rows before the selection is checked.
     */
    protected List<CardItem> getAllCard() {
        return cardView.getCardItems();
    }

    public void finish() {
        KShareUtil.pop(this, getFragmentManager());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(CardEvent.CardShowFragmentEvent event) {
        // Every open hand receives each event; only the one whose seat matches reacts.
        if (event.pos == pos) {
            isShowed = event.isShowed;
            // newCardItems must be an ArrayList or null, or the cast throws. The list is cloned
            // again so that the event's list and this fragment's list stay separate.
            cardItemList = cloneItems((ArrayList<CardItem>) event.newCardItems);
            updateUI();
            setCardData();
        }
    }

    protected ArrayList<CardItem> cloneItems(ArrayList<CardItem> cardItemList) {
        // ArrayList.clone copies only the list structure, not the items.
        return cardItemList == null ? null : (ArrayList<CardItem>) cardItemList.clone();
    }

    public void refresh() {
        // Any exception from setCardData is discarded, so refresh never throws to its caller.
        try {
            setCardData();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onBackPressed() {
        KShareUtil.pop(this, getFragmentManager());
        // Returning true tells the host that the back press was handled here.
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCardPopup(String key, boolean isUp) {
        // Each raise or lower of a card re-checks the selection to enable or disable Play.
        if (btn_play_or_show != null) btn_play_or_show.setEnabled(canPlayCard());
    }

    protected int getViewRes() {
        return R.layout.frag_card_show;
    }
}

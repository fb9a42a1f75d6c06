/*
 * A version of the hand screen that splits a long hand over two CardView rows, using a layout that
 * has a second card view. It configures the second row before the parent setup runs, copies uid
 * and the popup listener onto it, and merges both rows when collecting the cards to play.
 */
package cn.symetix.gallavia.room.card.fragment;

import android.os.Bundle;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.card.model.CardGameType;
import cn.symetix.gallavia.room.card.model.CardItem;
import cn.symetix.gallavia.room.card.view.CardView;

import java.util.LinkedList;
import java.util.List;

public class DDZCardShowFragment extends CardShowFragment {
    protected CardView cardView2;

    @Override
    protected Class getTypeClass() {
        return CardShowFragment.class;
    }

    @Override
    protected void updateUI() {
        super.updateUI();
        cardView2.setUid(uid);
        switch (playMethod) {
            case Show:
                break;
            case Play:
                cardView2.setPopupListener(this);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This must come before super.onViewCreated, which calls updateUI and setCardData, and
        // both of those use cardView2.
        cardView2 = (CardView) view.findViewById(R.id.cardView2);
        cardView2.setCardGameType(cardGameType);
        cardView2.setPlayMethod(playMethod);

        boolean isLRS = cardGameType == CardGameType.LRS;
        cardView2.setClickAction(isMine ? CardView.ClickAction.Pop : CardView.ClickAction.None);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setCardData() {
        // cardItemList must be non-null here, unlike in the parent's version.
        int count = cardItemList.size();
        if (count > 10) {
            // For 17 cards, h is 8: the first row gets cards 0–7 and the second row gets cards
            // 8–16, so the second row takes the extra card.
            int h = count / 2;
            // subList returns views backed by cardItemList, not copies.
            List<CardItem> subList = cardItemList.subList(0, h);
            cardView.setCardData(subList);
            subList = cardItemList.subList(h, count);
            cardView2.setCardData(subList);
            cardView2.setVisibility(View.VISIBLE);
        } else {
            cardView.setCardData(cardItemList);
            // Hands of 10 or fewer cards use one row; the second row is emptied and hidden so that
            // none of its old cards remain.
            cardView2.clear();
            cardView2.setVisibility(View.GONE);
        }
    }

    @Override
    protected List<CardItem> getAllCard() {
        // The first row comes before the second, so the selected cards keep their on-screen order.
        List<CardItem> items = new LinkedList<>();
        items.addAll(cardView.getCardItems());
        items.addAll(cardView2.getCardItems());
        return items;
    }

    @Override
    protected int getViewRes() {
        return R.layout.frag_card_show_ddz;
    }
}

/*
 * Turns a player's moves on the hand into play, show and pass requests for the open room and
 * signed-in user. Each request goes through CardBasePresenter.send, which toasts instead of
 * sending when no game socket is open.
 */
package cn.symetix.gallavia.room.card.presenter;

import android.content.Context;

import cn.symetix.gallavia.room.card.model.CardItem;
import cn.symetix.gallavia.room.card.presenter.uii.CardShowUII;
import cn.symetix.gallavia.room.message.GameMessageKey;
import cn.symetix.gallavia.room.message.game.CardGameMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A player's moves on the hand: play the picked cards, turn the hand up, or pass.
 */
public class CardShowPresenter extends CardBasePresenter<CardShowUII> {

    public CardShowPresenter(Context context) {
        super(context);
    }

    /**
     * Collects card ids, skipping null items and items without an id.
     */
    public void playCard(List<CardItem> selectItems) {
        List<String> cards = new ArrayList<>();
        if (selectItems != null) {
            for (CardItem item : selectItems) {
                if (item != null && item.id != null) {
                    cards.add(item.id);
                }
            }
        }
        // When no card is picked, nothing is sent and no toast appears.
        if (cards.isEmpty()) {
            return;
        }
        send(new CardGameMessage(GameMessageKey.Message_Card_Play).playCard(getRid(), getUid(), cards));
    }

    public void showCard() {
        send(new CardGameMessage(GameMessageKey.Message_Card_Show).showCard(getRid(), getUid()));
    }

    public void passCard() {
        send(new CardGameMessage(GameMessageKey.Message_Card_Pass).passCard(getRid(), getUid()));
    }
}

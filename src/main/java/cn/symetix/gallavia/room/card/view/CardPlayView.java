package cn.symetix.gallavia.room.card.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.symetix.gallavia.room.card.model.Loc;

/**
 * A player's hand on a seat of the multi room: the cards dealt to the desk position it shows
 * (playerId) for the seat's user (uid). CardDesk finds these among its children to deal to.
 */
public class CardPlayView extends CardView {
    private int playerId = -1;

    public CardPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    /** Where a card dealt to this hand lands: the middle of the hand, on the screen. */
    public Loc calcReceiveCardXonScreen() {
        Loc loc = getViewLocOnScreen(this);
        loc.x += (getWidth() - getItemWidth()) / 2f;
        return loc;
    }
}

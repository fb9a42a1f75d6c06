package cn.symetix.gallavia.room.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.card.model.CardGameType;
import cn.symetix.gallavia.room.card.model.CardItem;
import cn.symetix.gallavia.room.message.game.CardGameMessage;

/**
 * The card table of the multi room. It holds the seats (each with its CardPlayView) and, above
 * them, the dealer's pile (cardDisplayContainer with a CardDisplayView). openGame shows the pile
 * for a game, dispatchCard deals: the pile gets the cards and flies one to each receiving
 * position, whose CardPlayView then holds its count; closeGame clears the table.
 */
public class CardDesk extends RelativeLayout {
    /** The dealer's pile; shown while a game is open. */
    public final FrameLayout cardDisplayContainer;
    private final CardDisplayView cardDisplayView;
    private CardGameMessage.DataCard dataCard;
    private CardGameType gameType;
    private boolean gameOpen;

    public CardDesk(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardDisplayContainer = new FrameLayout(context);
        cardDisplayContainer.setVisibility(View.GONE);
        cardDisplayView = (CardDisplayView) inflate(context, R.layout.layout_card_display, null);
        cardDisplayContainer.addView(cardDisplayView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(cardDisplayContainer, lp);
    }

    public boolean isGameOpen() {
        return gameOpen;
    }

    /** Dou dizhu is played on three seats. */
    public boolean isDDZ() {
        return gameType == CardGameType.DDZ;
    }

    public void openGame(CardGameMessage.DataCard card) {
        dataCard = card;
        gameType = card == null ? null : CardGameType.parse(card.gameName);
        gameOpen = true;
        cardDisplayView.setCardGameType(gameType);
        cardDisplayContainer.setVisibility(View.VISIBLE);
    }

    public void closeGame() {
        gameOpen = false;
        dataCard = null;
        cardDisplayView.clear();
        for (CardPlayView view : findChildCardPlayerViews()) {
            view.clear();
        }
        cardDisplayContainer.setVisibility(View.GONE);
    }

    /** Deals the counts of the card data's players: one flying card per receiving position. */
    public void dispatchCard(CardGameMessage.DataCard card) {
        if (card == null || card.player == null || card.player.isEmpty()) {
            return;
        }
        if (!gameOpen) {
            openGame(card.gameName != null ? card : dataCard != null ? dataCard : card);
        }
        final List<Integer> receivers = new ArrayList<>();
        List<CardItem> pile = new ArrayList<>();
        for (Map.Entry<Integer, CardGameMessage.DataCard.Data> entry : card.player.entrySet()) {
            receivers.add(entry.getKey());
            pile.add(new CardItem(gameType, null));
        }
        final Map<Integer, CardGameMessage.DataCard.Data> players = card.player;
        cardDisplayView.setListener(new CardDisplayView.CardViewListener() {
            @Override
            public void onOneComplete(int pos, CardPlayView view, boolean forced) {
                // pos is the receiving player's position (the pile reports each by its player)
                if (view == null || !players.containsKey(pos)) {
                    return;
                }
                CardGameMessage.DataCard.Data data = players.get(pos);
                int count = data == null ? 1 : Math.max(1, data.count);
                List<CardItem> items = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    items.add(new CardItem(gameType, null));
                }
                view.setVisibility(View.VISIBLE); // the seat holds cards while the game runs: its strip shows
                view.setCardGameType(gameType);
                view.appendCardData(items);
            }

            @Override
            public void onAllComplete() {
                cardDisplayView.clear();
            }
        });
        cardDisplayView.setCardGameType(gameType);
        cardDisplayView.setCardData(pile);
        cardDisplayView.startSendCardAnim(receivers);
    }

    /** Every player hand under this desk, in layout order. */
    public List<CardPlayView> findChildCardPlayerViews() {
        List<CardPlayView> views = new ArrayList<>();
        collect(this, views);
        return views;
    }

    public CardPlayView findChildCardPlayerByPos(int pos) {
        for (CardPlayView view : findChildCardPlayerViews()) {
            if (view.getPlayerId() == pos) {
                return view;
            }
        }
        return null;
    }

    private static void collect(ViewGroup group, List<CardPlayView> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CardPlayView) {
                out.add((CardPlayView) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, out);
            }
        }
    }
}

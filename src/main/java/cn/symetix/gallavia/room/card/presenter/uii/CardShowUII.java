package cn.symetix.gallavia.room.card.presenter.uii;

import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;

/**
 * A player's hand; the hand itself is refreshed by CardEvent.CardShowFragmentEvent.
 */
public interface CardShowUII extends UIInterface {
}

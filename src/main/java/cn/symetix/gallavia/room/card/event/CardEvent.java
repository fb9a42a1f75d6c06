package cn.symetix.gallavia.room.card.event;

import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.card.model.CardItem;
import cn.symetix.gallavia.room.message.game.CardGameMessage;

import java.util.List;

/**
 * Card game events of a room: a command to the room (HB a heartbeat to the game socket, Setting
 * open the game's set-up, Close end the game), and the nested events of the game socket's
 * connection and the card pages.
 */
public class CardEvent {

    public enum Type {
        HB, Setting, Close
    }

    public Type type;

    public CardEvent(Type type) {
        this.type = type;
    }

    /** A reconnect of the game socket: the attempt number, -1 when the attempts are used up. */
    public static class CardRetryConnectEvent {
        public int retryCount;

        public CardRetryConnectEvent(int retryCount) {
            this.retryCount = retryCount;
        }
    }

    /** Show the cards of the player at this mic position. */
    public static class CardPreviewEvent {
        public int playerId;

        public CardPreviewEvent(int playerId) {
            this.playerId = playerId;
        }
    }

    /** New cards for the card page of the player at pos, and whether they are turned up. */
    public static class CardShowFragmentEvent {
        public int pos;
        public boolean isShowed;
        public List<CardItem> newCardItems;

        public CardShowFragmentEvent(int pos, boolean isShowed, List<CardItem> newCardItems) {
            this.pos = pos;
            this.isShowed = isShowed;
            this.newCardItems = newCardItems;
        }
    }

    /** The game and the mic users for the dealer's page. */
    public static class CardDispatchFragmentEvent {
        public CardGameMessage.DataCard cardGame;
        public List<RoomUserStatus> cardDispatchMicList;

        public CardDispatchFragmentEvent(CardGameMessage.DataCard cardGame, List<RoomUserStatus> cardDispatchMicList) {
            this.cardGame = cardGame;
            this.cardDispatchMicList = cardDispatchMicList;
        }
    }
}

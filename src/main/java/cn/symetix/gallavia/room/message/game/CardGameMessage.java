/*
 * Builds outgoing card-game requests and models the card-game state the server sends back. Every
 * request builder clears the shared parameter set, fills it and returns the same instance, so one
 * object can be reused but only the last call's parameters are kept. Inbound JSON is bound through
 * Gson names into DataCard, whose per-seat Data entries turn raw card strings into CardItem models
 * for display. DataCard's get and set expose a few game settings as strings keyed by name.
 */
package cn.symetix.gallavia.room.message.game;

import android.text.TextUtils;

import cn.symetix.gallavia.room.card.model.CardGameType;
import cn.symetix.gallavia.room.card.model.CardItem;
import cn.symetix.gallavia.room.card.model.CardPlayMethod;
import cn.symetix.gallavia.room.message.GameMessageKey;

import com.google.gson.annotations.SerializedName;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发牌类游戏
 */
public class CardGameMessage extends BaseGameMessage {

    /**
     * Gson fills this from the reply's "data" object.
     */
    @SerializedName("data")
    public DataCard dataCard;
    /**
     * Separate from DataCard.lastCards; this one binds the top-level "last_cards" key.
     */
    @SerializedName("last_cards")
    public DataCard.Data lastCards;
    public int hb_interval = 10;

    public CardGameMessage(GameMessageKey key) {
        super(key);
    }

    /**
     * Each constant carries the wire string that loginGame sends as "role".
     */
    public enum Role {
        Player("player"), // 普通玩家
        Master("master"), // 房主
        Guest("guest"); // 观众

        private String role;

        Role(String role) {
            this.role = role;
        }
    }

    /**
     * 玩家上线
     *
     * @param rid
     * @param pos
     * @param uid
     * @param role   {@link Role}
     * @param _ulk   签名
     * @return
     */
    public CardGameMessage loginGame(String rid, int pos, String uid, Role role, String _ulk) {
        // Clearing first stops parameters from an earlier request on this same instance from
        // leaking into this one.
        clearParam();
        putParam("rid", rid);
        putParam("pos", String.valueOf(pos));
        putParam("uid", uid);
        putParam("role", role.role);
        putParam("sig", _ulk);

        return this;
    }

    /**
     * 心跳包
     *
     * @param rid
     * @param uid
     * @return
     */
    public CardGameMessage hb(String rid, String uid) {
        clearParam();
        putParam("rid", rid);
        putParam("uid", uid);
        return this;
    }

    /**
     * 开始游戏
     *
     * @param rid
     * @param uid
     * @param game       游戏名
     * @param hasjoker   是否包括大小王0或1
     * @param deckNumber 几副牌
     * @param method     出牌方式
     * @param talkenable
     */
    public CardGameMessage startGame(String rid, String uid, String game, int hasjoker, int deckNumber,
                                     int method, int talkenable) {
        clearParam();
        putParam("rid", rid);
        putParam("uid", uid);
        putParam("name", game);
        putParam("hasjoker", String.valueOf(hasjoker));
        putParam("deck", String.valueOf(deckNumber));
        putParam("method", String.valueOf(method));
        putParam("talkenable", String.valueOf(talkenable));

        return this;
    }

    /**
     * 房主手动停止游戏
     *
     * @param rid
     * @param uid
     * @return
     */
    public CardGameMessage stopGame(String rid, String uid) {
        clearParam();
        putParam("rid", rid);
        putParam("uid", uid);
        return this;
    }

    /**
     * 重新开始房间
     *
     * @param rid
     * @param uid
     * @return
     */
    public CardGameMessage restartGame(String rid, String uid) {
        clearParam();
        putParam("rid", rid);
        putParam("uid", uid);
        return this;
    }

    /**
     * 房主发牌
     *
     * @param rid
     * @param uid
     * @param topos  目标位置列表
     * @param show
     * @param count
     * @return
     */
    public CardGameMessage dispatchCard(String rid, String uid, List<String> topos, String show, String count) {
        clearParam();
        putParam("rid", rid);
        putParam("uid", uid);
        // The target positions travel as one comma-joined string, built by listToStr.
        putParam("topos", listToStr(topos));
        putParam("show", show);
        putParam("count", count);
        return this;
    }

    /**
     * Joins the items with commas, for example ["2","5"] becomes "2,5". Returns null for a null or
     * empty list.
     */
    private String listToStr(List<String> topos) {
        String toposStr = null;
        if (topos != null && topos.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (String pos : topos) {
                builder.append(pos);
                builder.append(",");
            }
            // Removes the trailing comma left by the loop; the non-empty check above guarantees
            // there is one.
            builder.deleteCharAt(builder.length() - 1);
            toposStr = builder.toString();
        }
        return toposStr;
    }

    public CardGameMessage playCard(String rid, String uid, List<String> cards) {
        clearParam();
        putParam("rid", rid);
        putParam("uid", uid);
        // Cards use the same comma join, so an empty hand yields a null "card" value.
        putParam("card", listToStr(cards));
        return this;
    }

    /**
     * 亮牌
     *
     * @param rid
     * @param uid
     * @return
     */
    public CardGameMessage showCard(String rid, String uid) {
        clearParam();
        putParam("rid", rid);
        putParam("uid", uid);
        return this;
    }

    /**
     * pass card
     *
     * @param rid
     * @param uid
     * @return
     */
    public CardGameMessage passCard(String rid, String uid) {
        clearParam();
        putParam("rid", rid);
        putParam("uid", uid);
        return this;
    }

    /**
     * pojo for socket back data.
     */
    public static class DataCard implements Serializable {

        public static final int VERSION = 1;
        public String rid;
        @SerializedName("name")
        public String gameName;
        public int hasjoker;       // 是否有大小王，0或1
        public int remain;         // 剩余的牌数量
        public int deck;           // 牌堆数量
        public String status;
        public Data lastCards;
        public int dzpos = -1;     // 当前的地主位置，-1标示没有地主
        public int method;

        /**
         * 需要pass的玩家位置，没有时返回-1
         *
         * @return
         */
        public int getPassPlayerPos() {
            // Picks the first key the map's iterator yields, or -1 when the map is null or empty.
            int pos = -1;
            if (player != null && player.size() > 0) {
                pos = player.keySet().iterator().next();
            }
            return pos;
        }

        public static class Data implements Serializable {

            public int pos;       // 某个玩家的位置
            public int count;     // 牌数量
            List<String> cards;   // 牌面cards是一个list
            @SerializedName("show")
            int isShowed;         // isShowed 为 0或1 不亮/亮牌
            List<String> card_text; // 卡牌文本

            public boolean isShowed() {
                // Any positive value counts as shown, not just 1.
                return isShowed > 0;
            }

            /**
             * Only the first text entry is used, and the method returns null when there is none.
             */
            String getCardText() {
                if (card_text == null || card_text.size() == 0) {
                    return null;
                }
                return card_text.get(0);
            }

            /**
             * 根据牌数量和原始牌数据转成牌面的数据模型
             *
             * @param gameType   牌类型
             * @return 牌面的模型数据
             */
            public List<CardItem> convert2CardItem(CardGameType gameType) {

                // A null game type yields an empty list before count is examined.
                List<CardItem> items = new ArrayList<>();
                if (gameType == null) {
                    return items;
                }

                // 统计牌数量
                if (count == 0) {
                    // When the server sent no count, the card list length stands in for it. This
                    // writes the field itself, so later calls see the filled-in count.
                    count = cards == null ? 0 : cards.size();
                }

                // 统计模型item
                switch (gameType) {

                    case DDZ:
                    case LRS:
                    case Custom:
                        // 原始牌面数据转成模型中的牌面
                        if (cards != null && cards.size() > 0) {
                            // The buffer only collects the card strings for the debug log line
                            // below.
                            StringBuffer s = new StringBuffer();
                            for (String c : cards) {
                                s.append(c);
                                s.append(',');
                            CardItem cardItem = new CardItem(gameType, c);
                            cardItem.setShowType(CardItem.ShowType.Show);
                            items.add(cardItem);
                            }

                            ULog.d("lz99_", s.toString());
                        }
                        break;
                    case SSWD:
                        String cardText = getCardText();
                        if (!TextUtils.isEmpty(cardText)) {
                            // SSWD builds at most one visible card, with face "1" and the first
                            // card text as its keyword.
                            CardItem cardItem = new CardItem(gameType, "1");
                            cardItem.setShowType(CardItem.ShowType.Show);
                            cardItem.setKeyWord(cardText);
                            items.add(cardItem);
                        }
                        break;
                }

                // 增减未知牌面
                int increase = count - items.size();
                if (increase > 0) {

                    for (int i = 0; i < increase; i++) {

                        CardItem cardItem = new CardItem(gameType, null);
                        cardItem.setShowType(CardItem.ShowType.Hide);
                        items.add(cardItem);
                    }
                }

                return items;
            }
        }


        public LiveGame.Data.STATUS getStatus() {
            return LiveGame.Data.STATUS.parse(status);
        }

        /**
         * Keyed by seat position, and read by getPassPlayerPos.
         */
        public Map<Integer, Data> player;
        public String text;

        public CardGameType getGameType() {

            return CardGameType.parse(gameName);
        }

        public CardPlayMethod getPlayMethod() {
            // The numeric method is turned into text because the parser takes a string.
            return CardPlayMethod.parse(String.valueOf(method));
        }

        /**
         * The "games" key reads gameName, and any unrecognized key returns an empty string.
         * Because the switch is on a String, key must not be null.
         */
        public String get(String key) {

            switch (key) {
                case "games":
                    return gameName;
                case "hasjoker":
                    return String.valueOf(hasjoker);
                case "deck":
                    return String.valueOf(deck);
                case "method":
                    return String.valueOf(method);
                case "talkenable":
                    return String.valueOf(talkenable);
                default:
                    return "";
            }
        }

        public int talkenable;

        public void set(String key, String value) {

            // A non-numeric value, or a null key, ends up in this catch, leaving every field
            // unchanged. Unknown keys are ignored.
            try {
                switch (key) {
                    case "games":
                        gameName = value;
                        break;
                    case "hasjoker":
                        hasjoker = Integer.parseInt(value);
                        break;
                    case "deck":
                        deck = Integer.parseInt(value);
                        break;
                    case "method":
                        method = Integer.parseInt(value);
                        break;
                    case "talkenable":
                        talkenable = Integer.parseInt(value);
                        break;
                    default:
                        break;

                }
            } catch (Exception e) {
            }
        }
    }
}

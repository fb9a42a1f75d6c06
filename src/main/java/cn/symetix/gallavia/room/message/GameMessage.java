/*
 * A live room message for games and lotteries. The constructor picks the message key from
 * GameType. getSocketMessage adds an "op"="start" command, but only for lotteries. parseOut reads
 * the user, text, level, state and the optional prize, lottery and status objects from the pushed
 * JSON.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class GameMessage extends LiveMessage {

    public enum GameType {
        Game,
        Lottery
    }

    private GameType mType = null;
    int mLevel = 0;
    public GameStatus.State mState = null;
    public String mShowText = null;

    public Lottery mLottery = null;
    public GameStatus mGameStatus = null;
    public Lottery.LotteryItem mLotteryItem = null;

    /**
     * Game maps to Message_Game and Lottery maps to Message_Lottery. mKey is set only by this
     * switch after super(room) runs.
     */
    public GameMessage(GameType type, Room room) {
        super(room);
        mType = type;
        switch (mType) {
            case Game:
                mKey = MessageKey.Message_Game;
                break;

            case Lottery:
                mKey = MessageKey.Message_Lottery;
                break;

            default:
                break;
        }
    }

    @Override
    public SocketMessage getSocketMessage() {
        // The parent builds the base message. Lottery messages then add the start operation, and
        // Game messages are sent unchanged.
        SocketMessage message = super.getSocketMessage();

        if (mType == GameType.Lottery) {
            message.pushCommend("op", "start");
        }

        return message;
    }

    public void parseOut(JSONObject jsonObject) {
        super.parseOut(jsonObject);
        if (jsonObject == null)
            return;

        // Each parse creates a new User, so a user set before parsing is replaced even when the
        // "user" key is missing.
        mUser = new User();
        mUser.parseUser(jsonObject.optJSONObject("user"));
        mShowText = jsonObject.optString("text", "");
        mLevel = jsonObject.optInt("gamelevel");
        // A missing "state" is read as 0 before it is converted through GameStatus.getState.
        mState = GameStatus.getState(jsonObject.optInt("state", 0));
        if (jsonObject.has("prize")) {
            mLotteryItem = Lottery.parseItemFromJson(jsonObject.optJSONObject("prize"));
        }

        if (jsonObject.has("lottery")) {
            mLottery = new Lottery();
            mLottery.parseFromJson(jsonObject.optJSONObject("lottery"));
        }

        // Unlike Game.parseFromJson, status is replaced only when the key exists, so an earlier
        // mGameStatus survives a message without it.
        if (jsonObject.has("status")) {
            mGameStatus = GameStatus.parseFromJson(jsonObject.optJSONObject("status"));
        }
    }
}

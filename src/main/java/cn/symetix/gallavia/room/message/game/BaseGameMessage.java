package cn.symetix.gallavia.room.message.game;

import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.GameMessageKey;
import cn.symetix.gallavia.room.message.SocketMessage;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message of the game (card) socket. Outgoing: the key's cmd and the parameters a builder put.
 * Incoming: BaseMessage.parseResult reads the cmd with parseKey, makes the message with
 * createByKey and fills the subclass's fields from the JSON line (Gson names) in parseOut.
 */
public class BaseGameMessage extends BaseMessage<GameMessageKey> {
    private static final Gson GSON = new Gson();

    public GameMessageKey mKey;
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public BaseGameMessage(GameMessageKey key) {
        this.mKey = key;
    }

    protected void clearParam() {
        mParams.clear();
    }

    /** A null value is left out of the request. */
    protected void putParam(String key, String value) {
        if (key != null && value != null) {
            mParams.put(key, value);
        }
    }

    @Override
    public GameMessageKey parseKey(JSONObject data) {
        return GameMessageKey.parse(data == null ? null : data.optString("cmd", data.optString("type", "")));
    }

    /** Every known game key is a card game message; an unknown one gives null (not dispatched). */
    @Override
    public BaseMessage createByKey(GameMessageKey key) {
        if (key == null || key == GameMessageKey.Message_Null) {
            return null;
        }
        return new CardGameMessage(key);
    }

    @Override
    public void parseOut(JSONObject data) {
        if (data == null || getClass() == BaseGameMessage.class) {
            return;
        }
        Object parsed = GSON.fromJson(data.toString(), getClass());
        copyValue(parsed, this);
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage message = new SocketMessage();
        if (mKey != null && mKey.getKey().length() > 0) {
            message.pushCommend("cmd", mKey.getKey());
        }
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            message.pushCommend(e.getKey(), e.getValue());
        }
        return message;
    }

    @Override
    public GameMessageKey getKey() {
        return mKey;
    }

    /**
     * Copies the instance fields (not static, not synthetic) of from's class and its superclasses,
     * up to this class, onto to; the two must be of the same class.
     */
    public static void copyValue(Object from, Object to) {
        if (from == null || to == null || from.getClass() != to.getClass()) {
            return;
        }
        for (Class<?> c = from.getClass(); c != null && c != Object.class && c != BaseGameMessage.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(to, f.get(from));
                } catch (IllegalAccessException | RuntimeException ignored) {
                }
            }
        }
    }
}

package cn.symetix.gallavia.room.card.model;

import android.graphics.drawable.Drawable;

import com.garretra.kshare.utils.CommonUtil;

import java.io.File;
import java.io.Serializable;

/**
 * One card of a hand: its face id (null for a card not known to this player), whether it is
 * shown or face down, picked for playing, and for word games its keyword. The pictures come from
 * the game's unpacked card folder (card/&lt;game&gt;/): &lt;id&gt;.png for the face, back.png and
 * help.png.
 */
public class CardItem implements Serializable, Comparable<CardItem> {

    public enum ShowType {
        Show, Hide
    }

    public final CardGameType gameType;
    public final String id;
    private ShowType showType = ShowType.Hide;
    private boolean selected;
    private String keyWord;

    public CardItem(CardGameType gameType, String id) {
        this.gameType = gameType;
        this.id = id;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public CardItem setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        return this;
    }

    public Drawable getFrontDrawable() {
        return id == null ? getBackDrawable() : load(id);
    }

    public Drawable getBackDrawable() {
        return load("back");
    }

    public Drawable getHelpDrawable() {
        return load("help");
    }

    private Drawable load(String name) {
        if (gameType == null) {
            return null;
        }
        File file = new File(CommonUtil.getRoomCardGameDir() + "/" + gameType.name, name + ".png");
        return file.isFile() ? Drawable.createFromPath(file.getPath()) : null;
    }

    /**
     * The order a hand is laid out in: by face number (numeric ids ascending, then other ids),
     * with face-down cards (no id) last.
     */
    @Override
    public int compareTo(CardItem o) {
        if (id == null || o.id == null) {
            return id == null ? (o.id == null ? 0 : 1) : -1;
        }
        boolean num = id.matches("\\d+"), otherNum = o.id.matches("\\d+");
        if (num && otherNum) {
            return Long.compare(Long.parseLong(id), Long.parseLong(o.id));
        }
        return num ? -1 : otherNum ? 1 : id.compareTo(o.id);
    }
}

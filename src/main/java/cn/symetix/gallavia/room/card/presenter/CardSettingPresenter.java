/*
 * Builds one row for each SETTINGS entry. Each row takes its value from the running game's
 * DataCard when that value matches a known option, and the row's first option otherwise, then a
 * copy of the rows is pushed to the screen. The selector lists a row's options, a pick updates
 * that row and pushes the rows again, and start copies the rows into a DataCard and sends the
 * start request. getCardSetting must run first, because it records rid and fills the rows that
 * updateSettingDataBySelectorData indexes.
 */
package cn.symetix.gallavia.room.card.presenter;

import android.content.Context;
import android.text.TextUtils;

import cn.symetix.gallavia.room.card.adapter.SettingAdapter;
import cn.symetix.gallavia.room.card.fragment.SelectorFragment;
import cn.symetix.gallavia.room.card.presenter.uii.CardSettingUII;
import cn.symetix.gallavia.room.message.GameMessageKey;
import cn.symetix.gallavia.room.message.game.CardGameMessage;

import com.garretra.kshare.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a card game before it starts (game, jokers, decks, how cards are used, talk),
 * filled from the running game when there is one, and the start request.
 */
public class CardSettingPresenter extends CardBasePresenter<CardSettingUII> {

    /** name, title, then pairs of (value, shown text); the first pair is the default. */
    private static final String[][] SETTINGS = {
            {"games", "游戏", "ddz", "斗地主", "lrs", "狼人杀", "sswd", "谁是卧底", "custom", "自定义"},
            {"hasjoker", "大小王", "1", "包含", "0", "不包含"},
            {"deck", "几副牌", "1", "1副", "2", "2副", "3", "3副"},
            {"method", "出牌方式", "1", "出牌", "0", "亮牌"},
            {"talkenable", "游戏中发言", "1", "允许", "0", "不允许"},
    };

    /**
     * Set by getCardSetting; when it is empty, start falls back to the open room's rid.
     */
    private String rid;
    private final List<SettingAdapter.SettingItem> items = new ArrayList<>();

    public CardSettingPresenter(Context context) {
        super(context);
    }

    /**
     * Returns null for a name that no SETTINGS row has.
     */
    private static String[] row(String name) {
        for (String[] s : SETTINGS) {
            if (s[0].equals(name)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Checks values at indexes 2, 4, and so on, with the shown text one index after each. For row
     * hasjoker and value "0", i stops at 4 and the result is "不包含". The i + 1 bound skips a value
     * that has no text.
     */
    private static String textOf(String[] row, String value) {
        for (int i = 2; i + 1 < row.length; i += 2) {
            if (row[i].equals(value)) {
                return row[i + 1];
            }
        }
        return null;
    }

    public void getCardSetting(String rid, CardGameMessage.DataCard dataCard) {
        this.rid = rid;
        items.clear();
        for (String[] s : SETTINGS) {
            String value = dataCard == null ? null : dataCard.get(s[0]);
            // An unknown value such as deck "5" falls back to the row's first value, "1", so
            // textOf below never returns null here.
            if (TextUtils.isEmpty(value) || textOf(s, value) == null) {
                value = s[2];
            }
            items.add(new SettingAdapter.SettingItem(s[1], s[0], value, textOf(s, value)));
        }
        prepared();
    }

    private void prepared() {
        if (getUIImpletation() != null) {
            // A copy is sent so the screen never holds the presenter's own list.
            getUIImpletation().onSettingDataPrepared(new ArrayList<>(items));
        }
    }

    public ArrayList<SelectorFragment.SelectorItem> prepareSelectorDatas(SettingAdapter.SettingItem item) {
        ArrayList<SelectorFragment.SelectorItem> list = new ArrayList<>();
        String[] s = item == null ? null : row(item.name);
        if (s == null) {
            return list;
        }
        for (int i = 2; i + 1 < s.length; i += 2) {
            // The arguments are the option's position in the list, its shown text and its value,
            // in that order.
            SelectorFragment.SelectorItem option = new SelectorFragment.SelectorItem(list.size(), s[i + 1], s[i]);
            // Marks the row's current value so the selector opens on it.
            option.isSelected = s[i].equals(item.value);
            list.add(option);
        }
        return list;
    }

    /** The option picked for the row at index. */
    public void updateSettingDataBySelectorData(int index, SelectorFragment.SelectorItem selectedItem) {
        // index counts rows in items, which follow SETTINGS order.
        if (selectedItem == null || index < 0 || index >= items.size()) {
            return;
        }
        SettingAdapter.SettingItem item = items.get(index);
        item.value = selectedItem.value;
        item.text = selectedItem.key;
        prepared();
    }

    public boolean validCheck(List<SettingAdapter.SettingItem> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (SettingAdapter.SettingItem item : list) {
            // Only an empty value fails; the first such row gets a toast naming it, and the check
            // stops there.
            if (TextUtils.isEmpty(item.value)) {
                Toaster.showShortToast("请选择" + item.key);
                return false;
            }
        }
        return true;
    }

    public void start(List<SettingAdapter.SettingItem> list) {
        // Relies on DataCard.set to fill, from the row names, the fields that startGame reads
        // below.
        CardGameMessage.DataCard game = new CardGameMessage.DataCard();
        for (SettingAdapter.SettingItem item : list) {
            game.set(item.name, item.value);
        }
        // A start before getCardSetting has no rid and uses the open room's.
        String roomId = TextUtils.isEmpty(rid) ? getRid() : rid;
        send(new CardGameMessage(GameMessageKey.Message_Card_Start)
                .startGame(roomId, getUid(), game.gameName, game.hasjoker, game.deck, game.method, game.talkenable));
    }
}

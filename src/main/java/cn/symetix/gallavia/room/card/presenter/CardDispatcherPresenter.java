/*
 * Keeps the dealing panel's two settings and the seats to deal to, and turns them into deal and
 * reset requests sent through CardBasePresenter.send. Each setting's value is stored only as a tag
 * on the panel (onSetTag/onGetTag), so dispatch reads whatever apply last stored there. Picks are
 * saved as option positions under a per-room preference key, and restoreSetting reads them back.
 * Seat picks build up in a sorted set: saveDispatcherSelectUser changes one seat at a time, and
 * dispatch reconciles the set with the whole list.
 */
package cn.symetix.gallavia.room.card.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.card.fragment.SelectorFragment;
import cn.symetix.gallavia.room.card.model.SettingCode;
import cn.symetix.gallavia.room.card.presenter.uii.CardDispatcherUII;
import cn.symetix.gallavia.room.card.util.SelectorUtil;
import cn.symetix.gallavia.room.message.GameMessageKey;
import cn.symetix.gallavia.room.message.game.CardGameMessage;

import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Dealing: which seats get cards (picked on the panel), what is dealt and how many
 * (SettingCode.PokerDispatchPokerType / PokerDispatchPokerCount, kept per room), the deal request
 * and the restart of the game.
 */
public class CardDispatcherPresenter extends CardBasePresenter<CardDispatcherUII> {

    /**
     * prefKey appends the setting name and the room id, so PokerDispatchPokerCount in room "r1" is
     * stored as card_dispatch_setting_PokerDispatchPokerCount_r1 and each room keeps its own
     * picks.
     */
    private static final String PREF_SETTING = "card_dispatch_setting_";

    /** The picked seats, in seat order. */
    private final Set<Integer> selectedPos = new TreeSet<>();

    public CardDispatcherPresenter(Context context) {
        super(context);
    }

    private static String prefKey(SettingCode code, String rid) {
        return PREF_SETTING + code.name() + "_" + rid;
    }

    /** A value fixed by the game type: shown, not changeable. */
    public void setDefaultSetting(SettingCode code, int position) {
        // position is an index into the setting's options; if it maps to no item, apply does
        // nothing. The value is passed with enabled false.
        apply(code, SelectorUtil.findSelectItemByPos(code, position), false);
    }

    /** The value last picked in this room (the first option before any pick). */
    public void restoreSetting(SettingCode code, String rid) {
        // A room with nothing saved gets position 0; a saved position that no longer maps to an
        // option also falls back to the first option.
        int position = PreferencesUtils.loadPrefInt(getContext(), prefKey(code, rid), 0);
        SelectorFragment.SelectorItem item = SelectorUtil.findSelectItemByPos(code, position);
        if (item == null) {
            item = SelectorUtil.findSelectItemByPos(code, 0);
        }
        apply(code, item, true);
    }

    private void apply(SettingCode code, SelectorFragment.SelectorItem item, boolean enabled) {
        // Without an attached panel nothing is stored, since the tag is the only copy of the
        // value; dispatch then finds no tag and refuses to deal.
        if (item == null || getUIImpletation() == null) {
            return;
        }
        // The tag is set before the view is updated, so the panel shows the same value that
        // dispatch will later read back.
        getUIImpletation().onSetTag(code, item);
        getUIImpletation().updateUI(code, item, enabled);
    }

    public void saveDispatcherSelectUser(RoomUserStatus status) {
        if (status == null) {
            return;
        }
        // Because the set ignores duplicates, adding a seat twice or removing an absent one
        // changes nothing.
        if (status.isSelected) {
            selectedPos.add(status.pos);
        } else {
            selectedPos.remove(status.pos);
        }
    }

    /**
     * Counts only the flags in the given list, not the seats remembered in selectedPos.
     */
    public int getSelectUserCount(List<RoomUserStatus> list) {
        int count = 0;
        if (list != null) {
            for (RoomUserStatus s : list) {
                if (s != null && s.isSelected) {
                    count++;
                }
            }
        }
        return count;
    }

    public void goSelector(Fragment fragment, SettingCode code) {
        // The current value is passed on so the selector can mark it as picked.
        SelectorFragment.SelectorItem current = getUIImpletation() == null ? null : getUIImpletation().onGetTag(code);
        String title = code == SettingCode.PokerDispatchPokerType ? "发牌类型" : "扑克牌数量";
        SelectorUtil.goSelector(fragment, code.ordinal(), title,
                SelectorUtil.assembleSelectItemArr(code, current == null ? null : current.value));
    }

    /** A pick from the selector (requestCode = the setting's ordinal); remembered for the room. */
    public void processActivitySelectorResult(String rid, int requestCode, SelectorFragment.SelectorItem item) {
        // Request codes outside the SettingCode ordinals (results of other selectors) are ignored.
        if (item == null || requestCode < 0 || requestCode >= SettingCode.values().length) {
            return;
        }
        SettingCode code = SettingCode.values()[requestCode];
        // item.pos is saved, not the value, because restoreSetting looks the item up again by
        // position.
        PreferencesUtils.savePrefInt(getContext(), prefKey(code, rid), item.pos);
        apply(code, item, true);
    }

    /**
     * Deals to the picked seats; false (with a toast) when no seat or setting is picked or the
     * request can't go out.
     */
    public boolean dispatch(CardGameMessage.DataCard cardGame, List<RoomUserStatus> list) {
        // Seats in the list override earlier picks, and seats missing from the list keep their
        // state: with selectedPos {1,3} and a list marking 2 picked and 3 not, the set becomes
        // {1,2} and topos is ["1","2"].
        List<String> topos = new ArrayList<>();
        if (list != null) {
            for (RoomUserStatus s : list) {
                if (s != null && s.isSelected) {
                    selectedPos.add(s.pos);
                } else if (s != null) {
                    selectedPos.remove(s.pos);
                }
            }
        }
        for (Integer pos : selectedPos) {
            topos.add(String.valueOf(pos));
        }
        if (topos.isEmpty()) {
            Toaster.showShortToast("请选择发牌的麦位");
            return false;
        }
        // Both values come from the panel tags that apply stored; a missing panel reads as an
        // unpicked setting.
        SelectorFragment.SelectorItem type = getUIImpletation() == null ? null : getUIImpletation().onGetTag(SettingCode.PokerDispatchPokerType);
        SelectorFragment.SelectorItem count = getUIImpletation() == null ? null : getUIImpletation().onGetTag(SettingCode.PokerDispatchPokerCount);
        if (type == null || count == null) {
            Toaster.showShortToast("请选择发牌类型和数量");
            return false;
        }
        // Returns send's result, which is false when no room or active game socket is available.
        return send(new CardGameMessage(GameMessageKey.Message_Card_Deal)
                .dispatchCard(getRid(), getUid(), topos, type.value, count.value));
    }

    /**
     * The result of send is dropped; on failure the toast is the only sign.
     */
    public void restart() {
        send(new CardGameMessage(GameMessageKey.Message_Card_Reset).restartGame(getRid(), getUid()));
    }
}

package cn.symetix.gallavia.input.input.filter;

import android.text.InputFilter;
import android.text.Spanned;

import com.garretra.kshare.requestobjs.RoomGameMsg;

/**
 * A room game message is sent alone: a game mark ("[name]" of one of the room's games) goes only into an
 * empty field, and nothing is added to a field that holds one.
 */
public class RoomGameFilter implements InputFilter {
    private final RoomGameMsg roomMsg;

    public RoomGameFilter(RoomGameMsg roomMsg) {
        this.roomMsg = roomMsg;
    }

    private boolean isGame(CharSequence s) {
        if (roomMsg == null || roomMsg.mGames == null || s == null) return false;
        String text = s.toString();
        for (RoomGameMsg.Game game : roomMsg.mGames) {
            if (text.equals("[" + game.name + "]")) return true;
        }
        return false;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (end <= start) return null;
        CharSequence added = source.subSequence(start, end);
        boolean restEmpty = dest.length() - (dend - dstart) == 0;
        if (isGame(added)) {
            return restEmpty ? null : "";
        }
        if (isGame(dest) && dend - dstart < dest.length()) {
            return "";
        }
        return null;
    }
}

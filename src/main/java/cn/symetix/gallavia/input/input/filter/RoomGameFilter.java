package cn.symetix.gallavia.input.input.filter;

import android.text.InputFilter;
import android.text.Spanned;

import com.garretra.kshare.requestobjs.RoomGameMsg;

/**
 * A room chat message holds at most one game emote ("[name]" of one of the room's games, which
 * the server plays out for the whole message): an input that would add a second one is refused.
 */
public class RoomGameFilter implements InputFilter {
    private final RoomGameMsg roomMsg;

    public RoomGameFilter(RoomGameMsg roomMsg) {
        this.roomMsg = roomMsg;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int added = countGames(source.subSequence(start, end).toString());
        if (added == 0) {
            return null;
        }
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        return added + countGames(kept) > 1 ? "" : null;
    }

    private int countGames(String text) {
        int count = 0;
        if (roomMsg == null || roomMsg.mGames == null || text.isEmpty()) {
            return 0;
        }
        for (RoomGameMsg.Game game : roomMsg.mGames) {
            if (game == null || game.name == null) {
                continue;
            }
            String token = "[" + game.name + "]";
            for (int i = text.indexOf(token); i >= 0; i = text.indexOf(token, i + token.length())) {
                count++;
            }
        }
        return count;
    }
}

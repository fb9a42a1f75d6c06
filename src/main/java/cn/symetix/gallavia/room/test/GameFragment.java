package cn.symetix.gallavia.room.test;

import android.support.v4.app.Fragment;

/**
 * The game panel of a Game-type room in SimpleLiveRoomFragment: its start button stays locked while
 * a song is sung, and the end of the song unlocks it and counts the round as sung.
 */
public class GameFragment extends Fragment {
    private boolean startLocked = true;
    private int songsEnded = 0;

    public void unlockStartButton() {
        startLocked = false;
    }

    public void processSongEnd() {
        songsEnded++;
    }
}

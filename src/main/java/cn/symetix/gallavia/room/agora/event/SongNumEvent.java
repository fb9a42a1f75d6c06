/*
 * Carries a song count, readable only through getNum once constructed.
 */
package cn.symetix.gallavia.room.agora.event;

public class SongNumEvent {
    private int mNum;
    public SongNumEvent(int num) {
        mNum = num;
    }

    public int getNum () {
        return mNum;
    }
}

package cn.symetix.gallavia.room.savemic.event;

/**
 * The mic-defence game from a menu or its set-up pages: 0 open the set-up, 1 stop the game,
 * 2 a duration was chosen (duration_text).
 */
public class SaveMicEvent {
    public int type;
    public String duration_text;

    public SaveMicEvent(int type) {
        this.type = type;
    }

    public SaveMicEvent(int type, String durationText) {
        this.type = type;
        this.duration_text = durationText;
    }
}

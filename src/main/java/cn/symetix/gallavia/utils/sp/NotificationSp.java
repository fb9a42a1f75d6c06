package cn.symetix.gallavia.utils.sp;

/** When the "turn on notifications" hint of the chat page last showed: at most once a day. */
public class NotificationSp extends ISp.BaseSp<Object> {
    private static final String KEY_TALK_DIALOG = "talk_page_notify_dialog_time";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Whether the hint may show now; if so, records that it showed. */
    public boolean needShowTalkPageNotifyDialog() {
        long now = System.currentTimeMillis();
        long last = getByType(KEY_TALK_DIALOG, 0L, long.class);
        if (now - last < DAY && now >= last) return false;
        putByType(KEY_TALK_DIALOG, now, long.class);
        return true;
    }

    @Override
    public String file() {
        return "notification";
    }
}

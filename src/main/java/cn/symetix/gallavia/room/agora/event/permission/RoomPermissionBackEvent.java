/*
 * Carries the result of a permission request back to the room. It holds the mic or simple message,
 * or the Intent, that started the request, plus the slot position, request code, up-mic mode and a
 * denied flag set afterwards. isVideo works out from these whether video or audio was wanted.
 */
package cn.symetix.gallavia.room.agora.event.permission;

import android.content.Intent;
import android.text.TextUtils;

import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;

/**
 * 权限回调
 */
public class RoomPermissionBackEvent  {

    public MicMessage micMessage;
    public SimpleMessage simpleMessage;

    public Intent intent;
    public int pos;
    /**
     * The -1 default never survives, because every constructor assigns code.
     */
    public int code = -1;
    public int upMicMode;

    /**
     * Starts false; setDenied is the only thing here that changes it.
     */
    public boolean isDenied = false;

    public RoomPermissionBackEvent(MicMessage micMessage, int pos, int code, int upMicMode) {
        this.micMessage = micMessage;
        this.pos = pos;
        this.code = code;
        this.upMicMode = upMicMode;
    }

    public RoomPermissionBackEvent(MicMessage micMessage, Intent intent, int code) {
        this.micMessage = micMessage;
        this.intent = intent;
        this.code = code;
    }

    public RoomPermissionBackEvent(SimpleMessage simpleMessage, int pos, int code, int upMicMode) {
        this.simpleMessage = simpleMessage;
        this.pos = pos;
        this.code = code;
        this.upMicMode = upMicMode;
    }

    /**
     * Code 204 always means video and 202 always means audio; for any other code the media string
     * is taken from the first non-null source in the order micMessage, intent extra "media",
     * simpleMessage. A null or empty media gives false, and "video" or "v" in any case gives true,
     * e.g. code 0 with no micMessage and an intent carrying "V" returns true.
     */
    public boolean isVideo() {
        if (code == 204) {
            return true;
        } else if (code == 202) {
            return false;
        }

        String media = "";
        if (micMessage != null) {
            media = micMessage.mMedia;
        } else if (intent != null) {
            media = intent.getStringExtra("media");
        } else if (simpleMessage != null) {
            media = simpleMessage.mMedia;
        }

        if (!TextUtils.isEmpty(media) &&
                ("video".equalsIgnoreCase(media)
                        || "v".equalsIgnoreCase(media))) {
            return true;
        }

        return false;
    }

    public boolean isDenied() {
        return isDenied;
    }

    /**
     * Returns this so the flag can be chained onto a constructor.
     */
    public RoomPermissionBackEvent setDenied(boolean denied) {
        isDenied = denied;
        return this;
    }
}

/*
 * Carries a permission request from the room, with type set to one of TYPE_ACTIVE, TYPE_PASSIVE or
 * TYPE_PREVIEW and upMicMode to one of the two MODE_ values. The request can hold a slot position,
 * a code, and a mic message, simple message or Intent.
 */
package cn.symetix.gallavia.room.agora.event.permission;

import android.content.Intent;

import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;

/**
 * 权限主动交互事件
 */
public class RoomPermissionEvent {
    /**
     * Values 1 to 3 are meant for type; 0 is left by constructors that take no type and matches
     * none of them.
     */
    public static final int TYPE_ACTIVE = 1;
    public static final int TYPE_PASSIVE = 2;
    public static final int TYPE_PREVIEW = 3;

    /**
     * Values meant for upMicMode; only the four-int constructor sets it, and the other
     * constructors leave it 0.
     */
    public static final int MODE_UP_MIC_BUTTON = 1;
    public static final int MODE_UP_MIC_GRID = 2;

    public int type;
    public int pos;
    public int code;
    public int upMicMode;
    public MicMessage micMessage;
    public SimpleMessage simpleMessage;
    public Intent intent;

    /**
     * Leaves everything 0 or null; callers fill it in with setType and setCode.
     */
    public RoomPermissionEvent() {
    }

    public RoomPermissionEvent(int types, int pos, int code, int upMicMode) {
        type = types;
        this.pos = pos;
        this.code = code;
        this.upMicMode = upMicMode;
    }

    public RoomPermissionEvent(int types, SimpleMessage simpleMessage, int code) {
        this.type = types;
        this.simpleMessage = simpleMessage;
        this.code = code;
    }

    public RoomPermissionEvent(int types, MicMessage micMessage, int code) {
        this.type = types;
        this.micMessage = micMessage;
        this.code = code;
    }

    /**
     * Leaves type 0, matching no TYPE_ constant until setType is called.
     */
    public RoomPermissionEvent(Intent intent, int code) {
        this.intent = intent;
        this.code = code;
    }

    /**
     * Also leaves type 0 until setType is called.
     */
    public RoomPermissionEvent(MicMessage micMessage, int code) {
        this.micMessage = micMessage;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns this so it can be chained, e.g. new RoomPermissionEvent(msg,
     * code).setType(TYPE_PASSIVE).
     */
    public RoomPermissionEvent setType(int type) {
        this.type = type;
        return this;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns this for chaining, like setType.
     */
    public RoomPermissionEvent setCode(int code) {
        this.code = code;
        return this;
    }
}

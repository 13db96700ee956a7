package com.sk.weichat.ui.message.multi;

/**
 * EventBus event: a room's members changed on the server, so screens showing the room reload it.
 */
public class RoomRefreshEvent {
    public final int code;
    public final int value;

    public RoomRefreshEvent(int code, int value) {
        this.code = code;
        this.value = value;
    }
}

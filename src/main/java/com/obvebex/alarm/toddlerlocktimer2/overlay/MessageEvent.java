/*
 * Immutable carrier of a text message with minute and second values, all fixed at construction.
 */
package com.obvebex.alarm.toddlerlocktimer2.overlay;

public class MessageEvent {

    public final String message;
    public final int minute;
    public final int sec;

    public MessageEvent(String message, int minute, int sec) {

        this.message = message;
        this.minute = minute;
        this.sec = sec;
    }
}

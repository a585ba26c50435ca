package com.minono.ru.sharedcode.events;

/**
 * A message for the visible screen to show.
 */
public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}

package com.minono.ru.sharedcode.events;

/**
 * Posted when the server connection is lost.
 */
public class ConnectionFailEvent {
}

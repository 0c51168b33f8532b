package com.cydelix.net.broadcast;

/**
 * Keeps sinks and calls the method named by an event on each of them.
 */
public interface IBroadcastManager<T> {
    void addSink(T sink);

    void removeSink(T sink);

    void broadcast(String eventName, Object data);
}

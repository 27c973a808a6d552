/*
 * Stand-in for the Parse LiveQuery client (com.parse.livequery), which no registry serves: only
 * the members the app calls. It speaks the LiveQuery protocol to the server over a WebSocket.
 */
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * One subscription: the handlers that its events and its end run, on the main thread.
 */
public class SubscriptionHandling<T extends ParseObject> {
    public enum Event {
        CREATE, ENTER, UPDATE, LEAVE, DELETE
    }

    public interface HandleEventCallback<T extends ParseObject> {
        void onEvent(ParseQuery<T> query, T object);
    }

    public interface HandleUnsubscribeCallback<T extends ParseObject> {
        void onUnsubscribe(ParseQuery<T> query);
    }

    final ParseQuery<T> query;
    final int requestId;
    private final List<Event> events = new ArrayList<>();
    private final List<HandleEventCallback<T>> eventCallbacks = new ArrayList<>();
    private final List<HandleUnsubscribeCallback<T>> unsubscribeCallbacks = new ArrayList<>();

    SubscriptionHandling(ParseQuery<T> query, int requestId) {
        this.query = query;
        this.requestId = requestId;
    }

    public SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback) {
        events.add(event);
        eventCallbacks.add(callback);
        return this;
    }

    public SubscriptionHandling<T> handleUnsubscribe(HandleUnsubscribeCallback<T> callback) {
        unsubscribeCallbacks.add(callback);
        return this;
    }

    void didReceive(Event event, T object) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i) == event) {
                eventCallbacks.get(i).onEvent(query, object);
            }
        }
    }

    void didUnsubscribe() {
        for (HandleUnsubscribeCallback<T> callback : unsubscribeCallbacks) {
            callback.onUnsubscribe(query);
        }
    }
}

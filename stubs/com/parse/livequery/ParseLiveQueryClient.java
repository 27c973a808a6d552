/*
 * Stand-in for the Parse LiveQuery client (com.parse.livequery), which no registry serves: only
 * the members the app calls. It speaks the LiveQuery protocol to the server over a WebSocket.
 */
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.net.URI;

public interface ParseLiveQueryClient {
    <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query);

    /**
     * Ends the subscription, when it was made for this query.
     */
    <T extends ParseObject> void unsubscribe(ParseQuery<T> query, SubscriptionHandling<T> subscription);

    void connectIfNeeded();

    final class Factory {
        private Factory() {
        }

        public static ParseLiveQueryClient getClient(URI uri) {
            return new WebSocketLiveQueryClient(uri);
        }
    }
}

/*
 * Stand-in for the Parse LiveQuery client (com.parse.livequery), which no registry serves: only
 * the members the app calls. It speaks the LiveQuery protocol to the server over a WebSocket.
 */
package com.parse.livequery;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.parse.LiveQueryCodec;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Connects with the application id and the user's session, sends each subscription once the
 * server has answered "connected", and hands "create", "enter", "update", "leave" and "delete"
 * events to the subscription of their request id.
 */
class WebSocketLiveQueryClient implements ParseLiveQueryClient {
    private static final String TAG = "ParseLiveQuery";

    private final URI uri;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Map<Integer, SubscriptionHandling<? extends ParseObject>> subscriptions = new HashMap<>();
    private WebSocket webSocket;
    private boolean connected;
    private int nextRequestId = 1;

    WebSocketLiveQueryClient(URI uri) {
        this.uri = uri;
    }

    @Override
    public synchronized void connectIfNeeded() {
        if (webSocket == null) {
            Request request = new Request.Builder().url(uri.toString()).build();
            webSocket = new OkHttpClient().newWebSocket(request, new Listener());
        }
    }

    @Override
    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        SubscriptionHandling<T> subscription = new SubscriptionHandling<>(query, nextRequestId++);
        subscriptions.put(subscription.requestId, subscription);
        if (connected) {
            sendSubscribe(subscription);
        } else {
            connectIfNeeded();
        }
        return subscription;
    }

    @Override
    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query, SubscriptionHandling<T> subscription) {
        if (subscription != null && query == subscription.query && subscriptions.containsKey(subscription.requestId)) {
            try {
                send(op("unsubscribe").put("requestId", subscription.requestId));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void sendSubscribe(SubscriptionHandling<? extends ParseObject> subscription) {
        try {
            JSONObject message = op("subscribe");
            message.put("requestId", subscription.requestId);
            message.put("query", LiveQueryCodec.toJson(subscription.query));
            message.putOpt("sessionToken", sessionToken());
            send(message);
        } catch (JSONException e) {
            Log.e(TAG, "cannot encode the query", e);
        }
    }

    private static String sessionToken() {
        ParseUser user = ParseUser.getCurrentUser();
        return user != null ? user.getSessionToken() : null;
    }

    private static JSONObject op(String op) {
        try {
            return new JSONObject().put("op", op);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(JSONObject message) {
        if (webSocket != null) {
            webSocket.send(message.toString());
        }
    }

    private synchronized void onConnected() {
        connected = true;
        for (SubscriptionHandling<? extends ParseObject> subscription : subscriptions.values()) {
            sendSubscribe(subscription);
        }
    }

    private synchronized <T extends ParseObject> void onMessage(JSONObject message) {
        String op = message.optString("op");
        @SuppressWarnings("unchecked")
        SubscriptionHandling<T> subscription = (SubscriptionHandling<T>) subscriptions.get(message.optInt("requestId"));
        if (op.equals("connected")) {
            onConnected();
        } else if (op.equals("error")) {
            // A server error is only logged here; the real client hands it to error handlers that
            // a subscription registers, which this stub's SubscriptionHandling cannot take.
            Log.w(TAG, "server error: " + message);
        } else if (subscription != null && op.equals("unsubscribed")) {
            subscriptions.remove(subscription.requestId);
            mainThread.post(subscription::didUnsubscribe);
        } else if (subscription != null && message.has("object")) {
            try {
                SubscriptionHandling.Event event = SubscriptionHandling.Event.valueOf(op.toUpperCase());
                T object = LiveQueryCodec.decode(message.getJSONObject("object"), subscription.query.getClassName());
                mainThread.post(() -> subscription.didReceive(event, object));
            } catch (JSONException | IllegalArgumentException e) {
                Log.w(TAG, "cannot read event " + message, e);
            }
        }
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            JSONObject connect = op("connect");
            try {
                connect.put("applicationId", LiveQueryCodec.applicationId());
                connect.putOpt("sessionToken", sessionToken());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            socket.send(connect.toString());
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                WebSocketLiveQueryClient.this.onMessage(new JSONObject(text));
            } catch (JSONException e) {
                Log.w(TAG, "cannot read " + text, e);
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            Log.w(TAG, "connection failed", t);
            synchronized (WebSocketLiveQueryClient.this) {
                webSocket = null;
                connected = false;
            }
        }
    }
}

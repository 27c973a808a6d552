/*
 * Shows a centred spinner with a waiting message. CheckServerTask probes connectivity off the main
 * thread: no network gives null, and otherwise the result is whether a GET to the server's
 * "health" path returned 200. onPostExecute reports through the callback. The task is an inner
 * class so it can hide this view once the server answers.
 */
package com.mirorex.chatl.modules.Internet;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirorex.chatl.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.chat.util.AppUtils;

/**
 * "Waiting for connection": shown while its task checks the network and the app's server, hidden
 * once the server answers.
 */
public class CheckServer extends LinearLayout {
    public interface CheckServerCallback {
        void noConnectionExist();

        void internetConnectionExist();

        void serverConnectionExist();

        void serverConnectionNotExist();
    }

    public CheckServerCallback checkServerCallback;

    public CheckServer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.wait_for_internet_connection);
        addView(text);
    }

    /**
     * Null without a network; else whether the server's health check answered.
     */
    public class CheckServerTask extends AsyncTask<Void, Void, Boolean> {
        public final CheckServerCallback callback;

        public CheckServerTask(CheckServerCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... nothing) {
            // Without a network the task returns null, which skips the HTTP request.
            if (!AppUtils.isInternetAvailable(getContext())) {
                return null;
            }
            try {
                // "health" is appended directly to the configured server URL string. Only a 200
                // response counts as up; any other code or an IOException counts as down.
                HttpURLConnection connection = (HttpURLConnection) new URL(getContext().getString(R.string.parse_server_url) + "health").openConnection();
                // The 10-second limit applies to connecting only.
                connection.setConnectTimeout(10000);
                boolean up = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                connection.disconnect();
                return up;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean serverUp) {
            if (serverUp == null) {
                callback.noConnectionExist();
                return;
            }
            // Whenever there is a network, internetConnectionExist is called first, before the
            // server callback.
            callback.internetConnectionExist();
            if (serverUp) {
                // Only a reachable server hides the view; on failure it stays visible.
                setVisibility(View.GONE);
                callback.serverConnectionExist();
            } else {
                callback.serverConnectionNotExist();
            }
        }
    }
}

/*
 * Shows a web page inside the app, given the page address in the "WEB_URL_TYPE" intent extra.
 * onCreate sets the toolbar title by matching that address against three known pages. It then
 * loads the page in a WebView whose client keeps followed links inside that view, and a
 * WebChromeClient drives the progress bar from loading progress. It also makes a CheckServer view
 * visible and starts that view's CheckServerTask.
 */
package com.mirorex.chatl.home.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.mirorex.chatl.R;
import com.mirorex.chatl.modules.Internet.CheckServer;

import androidx.appcompat.app.AppCompatActivity;
import view.support.TimeFormatter;

public class WebUrlsActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public WebView webView;
    public String url;

    public static String URL_TYPE_EXTRA = "WEB_URL_TYPE";

    public ProgressBar progressBar;

    public CheckServer serverChecker;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_urls);

        toolbar = findViewById(R.id.toolbar);
        url = getIntent().getStringExtra("WEB_URL_TYPE");
        serverChecker = findViewById(R.id.wait_for_internet_connection);

        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Only an exact match with one of the three known addresses sets a title; any other value
        // falls to default, and the action bar keeps its existing title.
        switch (url) {
            case "https://webapp.example/privacy-policy/":
                actionBar.setTitle(getString(R.string.privacy_policy));
                break;
            case "https://webapp.example/terms/":
                actionBar.setTitle(getString(R.string.terms_and_conditions));
                break;
            case "https://webapp.example/help/":
                actionBar.setTitle(getString(R.string.help_center));
                break;
            default: break;
        }
        getSupportActionBar().setElevation(4); // Elevation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // back button
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);

        webView = findViewById(R.id.WebView_Privacy);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The client is installed before loadUrl, so link clicks on the first page already go
        // through InternalWebViewClient.
        webView.setWebViewClient(new InternalWebViewClient());
        webView.loadUrl(url);

        progressBar = findViewById(R.id.progressBar);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
                // Progress runs from 0 to 100. The bar hides only at exactly 100, so a load stuck
                // at 80 leaves it showing, and the next load's lower progress makes it visible
                // again.
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                } else {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
            }
        });

        // check internet connection
        CheckServer.CheckServerCallback callback = new CheckServer.CheckServerCallback() {
            @Override
            public void noConnectionExist() {
            }

            @Override
            public void internetConnectionExist() {

            }

            @Override
            public void serverConnectionExist() {

            }

            @Override
            public void serverConnectionNotExist() {

            }
        };
        // The same callback is stored on the view and also passed to the inner task's constructor
        // before execute() starts the task.
        serverChecker.setVisibility(View.VISIBLE);
        serverChecker.checkServerCallback = callback;
        CheckServer.CheckServerTask checkServerAsyncTask = serverChecker.new CheckServerTask(
                callback);
        checkServerAsyncTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity whatever page the WebView is on, and the event is
        // then still handed to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class InternalWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }
    }
}

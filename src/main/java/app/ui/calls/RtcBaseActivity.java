/*
 * Base for call screens: gives subclasses the app-wide component with its call config, analytics
 * and RTC engine, and fixes two lifecycle hooks they must implement. onLayoutReady is triggered
 * from onCreate through a one-shot global layout listener, and onCleanup runs from onDestroy.
 * Permission results go to the platform and then to the shared PermissionManager.
 */
package app.ui.calls;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.mirorex.chatl.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import app.permissions.core.PermissionManager;
import app.rtc.Analytics;
import app.rtc.AppComponent;
import app.rtc.CallConfig;

import io.agora.rtc.RtcEngine;

public abstract class RtcBaseActivity extends AppCompatActivity {

    public abstract void onLayoutReady();
    public abstract void onCleanup();

    /**
     * Casts getApplication to the app's Application class, so this only works while the manifest
     * names that class; otherwise the cast throws ClassCastException.
     */
    public final AppComponent getAppComponent() {
        return ((Application) getApplication()).getComponent();
    }

    public final CallConfig getCallConfig() { return getAppComponent().callConfig; }

    public final Analytics getAnalytics() { return getAppComponent().analytics; }

    public RtcEngine getRtcEngine() {
        return getAppComponent().rtcEngine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Call onLayoutReady() once, after the first layout pass
        View content = findViewById(android.R.id.content);

        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before calling onLayoutReady, so later layout passes
                // on the same view tree don't call it again.
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayoutReady();
            }
        });
    }

    @Override
    public void onDestroy() {
        // onCleanup runs before super.onDestroy, so subclasses release their resources while the
        // activity is still alive.
        onCleanup();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showToast(String message)
    {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (isFinishing()) {
        }
    }
}

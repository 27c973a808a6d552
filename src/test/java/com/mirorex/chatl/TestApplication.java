package com.mirorex.chatl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.mirorex.chatl.app.Application;

/**
 * The app's Application, with the normal permissions that a device grants at install and
 * Robolectric does not: Parse checks them when it starts.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        // Granted before super.onCreate, since Parse checks it while the app starts.
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}

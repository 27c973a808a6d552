package com.mirorex.chatl.home;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mirorex.chatl.R;

/**
 * The signed-in screen. Its tabs show in R.id.frame_layout.
 */
public class HomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}

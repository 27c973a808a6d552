/*
 * Shows the signed-in Parse user's blocked users in a vertical list. onCreate sets up the toolbar
 * and hands the blockedUsers list to a BlockedUsersAdapter. It then copies the current user's
 * blocked users into that same list once and tells the adapter to redraw. Back and the toolbar up
 * arrow both end the screen with finish().
 */
package com.mirorex.chatl.home.settings;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;
import com.parse.ParseUser;

import androidx.appcompat.app.AppCompatActivity;
import view.support.TimeFormatter;

import app.chat.adapter.BlockedUsersAdapter;
import app.chat.model.AppUser;

import java.util.ArrayList;

public class BlockedUsersActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public AppUser user;

    public RecyclerView recyclerView;
    public BlockedUsersAdapter adapter;
    /**
     * The same list object is given to the adapter; rows appear by adding to it and then calling
     * notifyDataSetChanged, not by building a new adapter.
     */
    public ArrayList<AppUser> blockedUsers;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_users);

        toolbar = findViewById(R.id.toolbar);
        // getCurrentUser returns null when nobody is signed in, and the cast assumes the Parse
        // user subclass is AppUser.
        user = (AppUser) ParseUser.getCurrentUser();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.blocked_users));
        getSupportActionBar().setElevation(4); // Elevation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // back button
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);

        recyclerView = findViewById(R.id.rvBlockedUsers);

        blockedUsers = new ArrayList<>();
        adapter = new BlockedUsersAdapter(this, blockedUsers);
        RecyclerView.LayoutManager lm =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(12);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutManager(lm);

        if (user != null) {
            // The list is filled only when the blocked list is non-null and non-empty, so
            // otherwise the adapter shows zero rows. It is read only here, because onResume does
            // nothing, so blocks changed elsewhere appear only when the activity is created again.
            if (user.getBlockedUsers() != null && user.getBlockedUsers().size() > 0) {
                blockedUsers.addAll(user.getBlockedUsers());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}

package com.mirorex.chatl.home.settings;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirorex.chatl.R;
import com.parse.ParseUser;

import d.b.k.i_2;
import d.x.z;

import app.chat.adapter.BlockedUsersAdapter;
import app.chat.core.data.model.ParseItem;

import java.util.ArrayList;

/**
 * Lists the current user's blocked users; the list is filled once in onCreate and is not refreshed
 * on resume.
 */
public class BlockedUsersActivity extends i_2 {
    public Toolbar toolbar;
    public ParseItem user;

    public RecyclerView recyclerView;
    public BlockedUsersAdapter adapter;
    public ArrayList<ParseItem> blockedUsers;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_users);

        toolbar = findViewById(R.id.toolbar);
        // Null when no one is signed in; the list then stays empty.
        user = (ParseItem) ParseUser.getCurrentUser();

        setSupportActionBar(toolbar);
        d.b.k.a actionBar = getSupportActionBar(); actionBar.p(getString(R.string.blocked_users));
        getSupportActionBar().n(4); // Elevation
        getSupportActionBar().m(true); // back button
        z.a1(this, R.color.white);
        z.b1(this);

        recyclerView = findViewById(R.id.rvBlockedUsers);

        blockedUsers = new ArrayList<>();
        // The adapter holds this same list, so items added to it later show after
        // notifyDataSetChanged.
        adapter = new BlockedUsersAdapter(this, blockedUsers);
        RecyclerView.LayoutManager lm =
                new LinearLayoutManager(RecyclerView.VERTICAL, false);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(12);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutManager(lm);

        if (user != null) {
            // Assumes getBlockedUsers() is never null here, unlike SettingsActivity, which checks
            // for null first.
            if (user.getBlockedUsers().size() > 0) {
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

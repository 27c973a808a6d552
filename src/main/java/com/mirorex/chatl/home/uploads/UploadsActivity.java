/*
 * Shows the current user's photos in a three-column grid and lets a tap make a photo the avatar or
 * remove it. A tab below holds an image picker for adding photos. photoUrls mirrors
 * user.getPhotos() and is rebuilt by showPhotos. Every change saves the user and ends in
 * onPhotosSaved, which hides the loading indicator, reports errors and rebuilds the grid.
 * uploadPhoto first saves the file, then adds it to the user's "photos" and saves the user.
 */
package com.mirorex.chatl.home.uploads;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mirorex.chatl.R;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.util.ArrayList;
import java.util.List;

import app.chat.model.AppUser;
import app.chat.util.AppUtils;
import app.main.chat.ui.picker.ImagePickerFragment;
import app.permissions.core.PermissionManager;
import app.photos.FragmentTabAdapter;
import app.photos.PhotoListAdapter;

/**
 * The user's photos: a tap makes one the avatar or removes it, and the picker below adds one.
 */
public class UploadsActivity extends AppCompatActivity {
    public AppUser user;
    /**
     * The adapter holds this same list, so it is cleared and refilled, never replaced.
     */
    public final List<String> photoUrls = new ArrayList<>();
    public PhotoListAdapter photoAdapter;
    public RecyclerView photoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploads);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.uploads_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        user = AppUser.getCurrentUser();

        photoList = findViewById(R.id.uploads_photos);
        photoList.setLayoutManager(new GridLayoutManager(this, 3));
        photoAdapter = new PhotoListAdapter(photoUrls) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // The position is read when the tap happens, not at bind time, so it matches the
                // photo list as it is then.
                holder.itemView.setOnClickListener(v -> showPhotoActions(holder.getAdapterPosition()));
            }
        };
        photoList.setAdapter(photoAdapter);
        showPhotos();

        FragmentTabAdapter tabs = new FragmentTabAdapter(getSupportFragmentManager());
        tabs.fragments.add(new ImagePickerFragment());
        tabs.titles.add(getString(R.string.uploads_add));
        ViewPager pager = findViewById(R.id.uploads_pager);
        pager.setAdapter(tabs);
        ((TabLayout) findViewById(R.id.uploads_tabs)).setupWithViewPager(pager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that requests made through PermissionManager receive their results.
        PermissionManager.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void showPhotos() {
        photoUrls.clear();
        for (ParseFile photo : user.getPhotos()) {
            photoUrls.add(photo.getUrl());
        }
        photoAdapter.notifyDataSetChanged();
    }

    public void showPhotoActions(int position) {
        new AlertDialog.Builder(this)
                .setItems(new String[]{getString(R.string.uploads_make_avatar), getString(R.string.uploads_remove)}, (dialog, which) -> {
                    if (which == 0) {
                        user.setAvatarPosition(position);
                    } else {
                        // The avatar index is read before removal, because removing a photo shifts
                        // the indices after it.
                        int avatar = user.getAvatarPosition();
                        user.removePhoto(user.getPhotos().get(position));
                        // The avatar stays on its photo, or moves to the first when it is removed.
                        user.setAvatarPosition(position < avatar ? avatar - 1 : position == avatar ? 0 : avatar);
                    }
                    // Both choices save the user, and the grid is refreshed only when
                    // onPhotosSaved runs.
                    user.saveInBackground(this::onPhotosSaved);
                })
                .show();
    }

    /**
     * Uploads the image as a ParseFile and adds it to the user's photos.
     */
    public void uploadPhoto(Uri uri) {
        byte[] data = AppUtils.readBytes(this, uri);
        // An unreadable image is dropped silently, before the loading indicator appears.
        if (data == null) {
            return;
        }
        // onPhotosSaved hides this again, either after a failed file upload or after the user
        // save.
        AppUtils.showLoading(this, false);
        ParseFile photo = new ParseFile("photo.jpg", data);
        photo.saveInBackground((ParseException e) -> {
            if (e != null) {
                onPhotosSaved(e);
                return;
            }
            // The file is added to "photos" only after its own upload has succeeded.
            user.add("photos", photo);
            user.saveInBackground(this::onPhotosSaved);
        });
    }

    public void onPhotosSaved(ParseException e) {
        AppUtils.hideLoading(this);
        // The grid is rebuilt even after an error, from whatever the user object now holds.
        if (e != null) {
            AppUtils.showMessage(this, getString(R.string.error_ocurred), true);
        }
        showPhotos();
    }
}

package com.mirorex.chatl.home.profile;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mirorex.chatl.R;

import app.chat.util.AppUtils;

/**
 * Shows one photo, from the path or URL in extra "imageUrl", on the whole screen.
 */
public class PhotoViewerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        ImageView photo = findViewById(R.id.photo_viewer_image);
        // The extra may be a path or a URL; loadImage takes either.
        AppUtils.loadImage(getIntent().getStringExtra("imageUrl"), photo);
        // A tap anywhere on the photo closes it.
        photo.setOnClickListener(v -> finish());
    }
}

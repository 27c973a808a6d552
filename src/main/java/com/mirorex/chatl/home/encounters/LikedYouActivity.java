/*
 * Shows the likes other users sent to the signed-in user that are still marked unseen, in a
 * two-column staggered grid. onCreate wires the views, adapter and toolbar and starts in the
 * loading state. Each onResume empties the list and runs a fresh background Parse query, and
 * onLikesLoaded then fills the grid or swaps in an empty or error panel. The likes list is shared
 * by reference with the adapter, so it is only changed in place, each time followed by
 * notifyDataSetChanged.
 */
package com.mirorex.chatl.home.encounters;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mirorex.chatl.R;
import com.mirorex.chatl.auth.WelcomeActivity;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import view.support.TimeFormatter;

import app.chat.adapter.LikedYouAdapter;
import app.chat.util.AppUtils;
import app.chat.model.Like;
import app.chat.model.AppUser;

import java.util.ArrayList;
import java.util.List;

public class LikedYouActivity extends AppCompatActivity {

    public AppUser currentUser;

    public TextView briefText, titleText;
    public ImageView imageView;
    /**
     * Given to LikedYouAdapter at construction; the code only clears and refills this same
     * instance, never replaces it.
     */
    public ArrayList<Like> likes;
    public LikedYouAdapter adapter;
    public LinearLayout emptyView, emptyLayout, loadingLayout, headerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liked_you);

        Toolbar toolbar = findViewById(R.id.toolbar);

        likes = new ArrayList<>();
        adapter = new LikedYouAdapter(likes);
        RecyclerView likesGrid = findViewById(R.id.rvChat);

        emptyView = findViewById(R.id.empty_view);
        emptyLayout = findViewById(R.id.empty_layout);
        loadingLayout = findViewById(R.id.loading);
        headerLayout = findViewById(R.id.header);

        imageView = findViewById(R.id.image);
        titleText = findViewById(R.id.title);
        briefText = findViewById(R.id.brief);

        // Used as the to_user filter in every query onResume runs, so it must be set before the
        // first resume.
        currentUser = AppUser.getCurrentUserAndRefresh();
        // The loading panel shows from creation until the first query answers.
        showLoading();

        likesGrid.setAdapter(adapter);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        likesGrid.setItemViewCacheSize(12);
        likesGrid.setHasFixedSize(true);
        likesGrid.setNestedScrollingEnabled(true);
        likesGrid.setBackgroundResource(R.color.white);
        likesGrid.setBackgroundColor(Color.WHITE);
        likesGrid.setLayoutManager(layoutManager);
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.activity_liked_you_title));
        getSupportActionBar().setElevation(3.0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        showLoading();

        // Clearing first keeps the grid empty while loading and stops a repeated resume from
        // showing stale rows next to the new result.
        likes.clear();
        adapter.notifyDataSetChanged();
        ParseQuery<Like> query = Like.getQuery();
        query.whereEqualTo("to_user", currentUser);
        query.whereEqualTo("seen", false);
        // include makes Parse fetch the sender user object with each Like, so the adapter gets it
        // without a second query per row.
        query.include("from_user");
        query.findInBackground(this::onLikesLoaded);
    }

    /**
     * Loading state: the emptyLayout container and its spinner are visible, while emptyView and
     * the header are hidden.
     */
    public final void showLoading() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.GONE);
    }

    /**
     * With likes, the whole empty container is hidden and the header shown; without, emptyView is
     * revealed inside the container that showLoading left visible. In both cases the spinner goes
     * away.
     */
    public final void showResults(boolean hasLikes) {
        if (hasLikes) {
            emptyLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
        }
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * A non-null list, even an empty one, means the query succeeded; otherwise error carries the
     * reason.
     */
    public void onLikesLoaded(List<Like> matches, ParseException error) {
        if (matches != null) {
            if (matches.size() > 0) {
                likes.clear();
                likes.addAll(matches);
                adapter.notifyDataSetChanged();
                showResults(true);
            } else {
                showResults(false);
                likes.clear();
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // An empty result reuses the empty panel with the liked-you icon and the "no one
                // liked you" texts.
                imageView.setImageResource(R.drawable.ic_navigation_bar_liked_you_indicator);
                titleText.setText(R.string.you_dont_have_any_people_near);
                briefText.setText(R.string.no_one_liked_you);
            }
        } else {
            showResults(false);
            // The error code picks the panel. A failed connection gets the offline message, an
            // invalid session leaves the screen, and any other code shows the exception's
            // localized message.
            switch (error.getCode()){
                case ParseException.CONNECTION_FAILED:
                    imageView.setImageResource(R.drawable.ic_blocker_large_connection_grey1);
                    titleText.setText(R.string.not_internet_connection);
                    briefText.setText(R.string.settings_no_inte);
                    break;
                case ParseException.INVALID_SESSION_TOKEN:
                    // Logging out before the switch means the welcome screen starts with no cached
                    // session user.
                    ParseUser.logOut();
                    AppUtils.switchToActivity(LikedYouActivity.this, WelcomeActivity.class);
                    break;
                default:
                    imageView.setImageResource(R.drawable.ic_close);
                    titleText.setText(R.string.error_ocurred);
                    briefText.setText(error.getLocalizedMessage());
                    break;
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

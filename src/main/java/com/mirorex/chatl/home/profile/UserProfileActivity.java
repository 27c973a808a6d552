/*
 * Shows another user's profile, passed as a parcelable extra. It runs three background lookups: a
 * count of that user's live Streaming rows decides whether the live button shows, and a message
 * check decides what the chat button does. Opening someone else's profile saves a VISITOR
 * Connection and, once that succeeds, sends them a push. The favourite and report buttons act on
 * the same user object.
 */
package com.mirorex.chatl.home.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mirorex.chatl.R;
import com.parse.ParseException;
import com.parse.ParseQuery;

import app.chat.model.AppUser;
import app.chat.model.Connection;
import app.chat.util.AppUtils;
import app.chat.util.ProfileNavigator;
import view.support.TimeFormatter;

/**
 * Another user's profile, from extra "userObject": photo, name and age, location and about text,
 * with watching their live stream, chat, favourite, and report or block actions. Opening it counts as a visit, which that user
 * sees.
 */
public class UserProfileActivity extends AppCompatActivity {
    public static final String EXTRA_USER = "userObject";

    public AppUser currentUser;
    public AppUser user;
    public Button chatButton;
    public Button favoriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        currentUser = AppUser.getCurrentUser();
        // The extra is required: without it user is null and the next line throws.
        user = getIntent().getParcelableExtra(EXTRA_USER);
        setTitle(user.getFullName());

        AppUtils.loadAvatar(user, (ImageView) findViewById(R.id.user_profile_photo));
        // The age is added only when a birthday is set; otherwise only the full name is shown.
        String name = user.getBirthday() == null ? user.getFullName()
                : getString(R.string.name_and_age, user.getFullName(), AppUtils.getAge(user.getBirthday()));
        ((TextView) findViewById(R.id.user_profile_name)).setText(name);
        ((TextView) findViewById(R.id.user_profile_location)).setText(user.getLocation());
        ((TextView) findViewById(R.id.user_profile_about)).setText(user.getAboutMe());

        // While the user is live, their stream opens for watching.
        View liveButton = findViewById(R.id.user_profile_live);
        liveButton.setOnClickListener(v -> AppUtils.startGoLive(this, 2, user));
        // The live button shows only when at least one live Streaming row by this author is
        // counted. An error hides it too.
        ParseQuery.getQuery("Streaming").whereEqualTo("author", user).whereEqualTo("live", true)
                .countInBackground((count, e) -> liveButton.setVisibility(e == null && count > 0 ? View.VISIBLE : View.GONE));

        chatButton = findViewById(R.id.user_profile_chat);
        // Until this answers, the chat button has no listener, so taps do nothing. The chatting
        // flag is captured when the answer arrives.
        Connection.checkMessage(user, new Connection.BooleanCallback() {
            @Override
            public void onResult(boolean chatting) {
                chatButton.setOnClickListener(v -> {
                    if (chatting) {
                        AppUtils.openChat(UserProfileActivity.this, user);
                    } else {
                        // Without an existing chat, a tap sends the say-hello message through
                        // ProfileNavigator instead of opening a chat.
                        ProfileNavigator.sendMessage(UserProfileActivity.this, chatButton, currentUser, user,
                                getString(R.string.say_hello_message));
                    }
                });
            }

            @Override
            public void onError(ParseException e) {
                // If the check fails, the button falls back to opening the chat directly.
                chatButton.setOnClickListener(v -> AppUtils.openChat(UserProfileActivity.this, user));
            }
        });
        findViewById(R.id.user_profile_report).setOnClickListener(v -> startActivity(
                new Intent(this, ReportBlockActivity.class).putExtra(ReportBlockActivity.userObjectKey, user)));
        favoriteButton = findViewById(R.id.user_profile_favorite);
        favoriteButton.setOnClickListener(v -> {
            // Disabled on the first tap so the favourite is not added twice; nothing here enables
            // it again.
            favoriteButton.setEnabled(false);
            ProfileNavigator.addFavorite(currentUser, user);
        });

        // Viewing one's own profile records no visit. Ids are compared because the two AppUser
        // objects can differ for the same account.
        if (!user.getObjectId().equals(currentUser.getObjectId())) {
            Connection visit = new Connection();
            visit.setFromUser(currentUser);
            visit.setToUser(user);
            visit.setType("VISITOR");
            // The push goes out only after the visit row has been saved.
            visit.saveInBackground(e -> {
                if (e == null) {
                    TimeFormatter.sendPush(currentUser, user, "VISITOR", null);
                }
            });
        }
    }
}

/*
 * Match screen for the signed-in user and another user, who arrives as a Parcelable extra under
 * "user_object". Both profile photos are loaded with Glide, falling back to a plain colour
 * drawable, while a heart pulses without end and a message names the other user. The send button
 * gets no click listener until the asynchronous Connection.checkMessage answers: true or an error
 * makes it open the chat, and false makes it send a greeting message. Close and back both finish
 * the activity.
 */
package com.mirorex.chatl.home.encounters;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.modules.circularimageview.RoundedImage;
import com.parse.ParseException;
import com.parse.ParseUser;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.bumptech.glide.Glide;

import app.chat.util.ProfileNavigator;
import app.chat.util.AppUtils;
import app.chat.model.Connection;
import app.chat.model.AppUser;

public class MutualAttractionActivity extends AppCompatActivity {

    public RoundedImage myImage, otherImage;
    public ImageView heartImage, closeImage;
    public TextView messageText;
    public Button sendSmileButton;
    /**
     * currentUser comes from the Parse session and otherUser from the intent; both are read again
     * in the click handlers.
     */
    public AppUser currentUser, otherUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mutual_attraction);

        closeImage = findViewById(R.id.matchScreen_close);
        messageText = findViewById(R.id.matchScreen_message);
        heartImage = findViewById(R.id.matchScreen_heart);
        sendSmileButton = findViewById(R.id.matchScreen_sendSmile);
        myImage = findViewById(R.id.matchScreen_myImage);
        otherImage = findViewById(R.id.matchScreen_otherUserImage);

        currentUser = (AppUser) ParseUser.getCurrentUser();
        // The other user must be passed as a parcelable under "user_object"; a user with no
        // photos gets the placeholder.
        otherUser = getIntent().getParcelableExtra("user_object");

        // The same colour drawable serves as the placeholder while loading and as the image on
        // error.
        ColorDrawable myPlaceholder = new ColorDrawable(ContextCompat.getColor(this, R.color.highlight_light_ripple));
        if (currentUser.getProfilePhoto() != null) {
            Glide.with(Application.getInstance().getApplicationContext())
                    .load(currentUser.getProfilePhoto().getUrl()).placeholder(myPlaceholder).centerCrop().error(myPlaceholder).into(myImage);
        } else {
            // With no photo, Glide loads the colour drawable itself, so the view shows plain
            // colour.
            Glide.with(Application.getInstance().getApplicationContext()).load(myPlaceholder).into(myImage);
        }

        // An empty string stands for "no photo", so one isEmpty check picks the branch; a photo
        // whose URL is empty also ends up on the placeholder.
        String picture_url = otherUser.getProfilePhoto() != null ? otherUser.getProfilePhoto().getUrl() : "";
        ColorDrawable otherPlaceholder = new ColorDrawable(ContextCompat.getColor(this, R.color.highlight_light_ripple));
        if (!picture_url.isEmpty()) {
            // use the url as the request's model
            Glide.with(Application.getInstance().getApplicationContext()).asDrawable().load(picture_url)
                    .placeholder(otherPlaceholder).centerCrop().error(otherPlaceholder).into(otherImage);
        } else {
            Glide.with(Application.getInstance().getApplicationContext()).load(otherPlaceholder).into(otherImage);
        }

        // Only an end value of 1.2 is given, so the animation runs from the heart's current scale
        // to 1.2 on both axes. With INFINITE repeats in REVERSE mode it grows and shrinks
        // continuously.
        ObjectAnimator heartPulse = ObjectAnimator.ofPropertyValuesHolder(heartImage,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        heartPulse.setInterpolator(new FastOutSlowInInterpolator());
        heartPulse.setRepeatCount(ObjectAnimator.INFINITE);
        heartPulse.setRepeatMode(ObjectAnimator.REVERSE);
        heartPulse.start();

        // Three parts joined by single spaces, for example "<you_and> <name>
        // <match_popup_view_message_two>".
        messageText.setText(String.format("%s %s %s", getString(R.string.you_and), otherUser.getName(), getString(R.string.match_popup_view_message_two)));
        closeImage.setOnClickListener(v -> onBackPressed());

        // Taps on the button do nothing until one of these callbacks has set its listener.
        Connection.checkMessage(otherUser, new Connection.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (result)
                    sendSmileButton.setOnClickListener(v -> openChat());
                else
                    sendSmileButton.setOnClickListener(v -> sendHelloMessage());
            }

            @Override
            public void onError(ParseException e) {
                // When the check fails, the button falls back to opening the chat rather than
                // sending a message.
                sendSmileButton.setOnClickListener(v -> openChat());
            }
        });
    }

    public void sendHelloMessage(){
        // The button and the say_hello_message text are passed along with both users.
        ProfileNavigator.sendMessage(MutualAttractionActivity.this, sendSmileButton,currentUser, otherUser, getString(R.string.say_hello_message));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void openChat(){
        AppUtils.openChat(MutualAttractionActivity.this, otherUser);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}

/*
 * Shows a screen where the signed-in user confirms a paid profile feature, then charges credits
 * and records when the feature expires. onCreate reads the feature type from the launching intent
 * and fills in the badge, title, text and cost for it. Pressing the button calls activateFeature
 * with that type's cost. activateFeature updates the current user locally and saves in the
 * background, and the save result ends up in onSaveDone, which closes the screen only on success.
 */
package com.mirorex.chatl.home.connections;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.mirorex.chatl.R;
import com.mirorex.chatl.home.payments.PaymentsActivity;
import com.mirorex.chatl.modules.circularimageview.CircleImageView;
import com.parse.ParseException;
import com.parse.ParseUser;

import app.chat.util.AppUtils;
import app.connections.FeatureActivationSaveCallback;
import app.chat.model.AppUser;

public class FeatureActivationActivity extends AppCompatActivity {

    /**
     * Holds the same key that onCreate reads as a literal, so changing one without the other
     * breaks how the type is passed in.
     */
    public static String FEATURE_TYPE_EXTRA = "feature_type";

    /**
     * The signed-in user cast to AppUser so that spendCredits is available. onCreate sets it, and
     * activateFeature both changes it and saves it.
     */
    public AppUser user;
    public String featureType;

    public CircleImageView avatarImage;
    public ImageView icon1, icon2, icon3, typeImage;
    public AppCompatButton activateButton;
    public TextView titleText, explainText, costText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_activation);

        user = (AppUser) ParseUser.getCurrentUser();
        featureType = getIntent().getStringExtra("feature_type");

        avatarImage = findViewById(R.id.avatar_img);
        typeImage = findViewById(R.id.type_img);
        icon1 = findViewById(R.id.icon1);
        icon2 = findViewById(R.id.icon2);
        icon3 = findViewById(R.id.icon3);

        activateButton = findViewById(R.id.activate_btn);

        titleText = findViewById(R.id.title_txt);
        explainText = findViewById(R.id.explain_txt);
        costText = findViewById(R.id.cost_txt);

        // A missing or unknown type leaves the layout's default views as they are. Clicking with
        // an unknown non-null type opens the payments screen instead.
        if(featureType!=null){
            if(featureType.equals("RISE_UP")){
                typeImage.setImageResource(R.drawable.ic_badge_feature_riseup);
                titleText.setText(getString(R.string.rise_up_title));
                explainText.setText(getString(R.string.rise_up));
                // The costs shown here (50, 100 or 200 credits) are separate literals from the
                // ones charged in the click listener, so a price change must be made in both
                // places.
                costText.setText(String.format("%s: %s %s",getString(R.string.cost_of_service),50,getString(R.string.credits_)));
                setIconVisibility(false);
            }else
            if(featureType.equals("ADD_EXTRA_SHOWS")){
                typeImage.setImageResource(R.drawable.ic_badge_feature_extra_shows);
                titleText.setText(getString(R.string.add_extra_shows_btn));
                explainText.setText(getString(R.string.add_extra_shows_btn_explain));
                costText.setText(String.format("%s: %s %s",getString(R.string.cost_of_service),100,getString(R.string.credits_)));
                setIconVisibility(false);
            }else
            if(featureType.equals("GET_MORE_VISITS")){
                typeImage.setImageResource(R.drawable.ic_badge_feature_spotlight);
                titleText.setText(getString(R.string.get_more_visits));
                explainText.setText(getString(R.string.get_more_visits_explain));
                costText.setText(String.format("%s: %s %s",getString(R.string.cost_of_service),100,getString(R.string.credits_)));
                setIconVisibility(false);
            }else
            if(featureType.equals("SHOW_IM_ONLINE")){
                typeImage.setImageResource(R.drawable.ic_badge_feature_attention_boost);
                titleText.setText(getString(R.string.show_im_online));
                explainText.setText(getString(R.string.show_im_online_explain));
                costText.setText(String.format("%s: %s %s",getString(R.string.cost_of_service),100,getString(R.string.credits_)));
                setIconVisibility(false);
            }  else
            if(featureType.equals("3X_POPULAR")){
                titleText.setText(getString(R.string.get_3x_more_popular));
                explainText.setText(getString(R.string.get_3x_more_popular_explain));
                costText.setText(String.format("%s: %s %s",getString(R.string.cost_of_service),200,getString(R.string.credits_)));
                setIconVisibility(true);
            }
        }

        AppUtils.loadAvatar(user, avatarImage);

        activateButton.setOnClickListener(view -> {
            if (featureType == null) return;
            if(featureType.equals("RISE_UP")){
                activateFeature("RISE_UP",50, 1);
            }else
            if(featureType.equals("ADD_EXTRA_SHOWS")){
                activateFeature("ADD_EXTRA_SHOWS",100, 1);
            }else
            if(featureType.equals("GET_MORE_VISITS")){
                activateFeature("GET_MORE_VISITS", 100, 1);
            } else
            if(featureType.equals("SHOW_IM_ONLINE")){
                activateFeature("SHOW_IM_ONLINE", 100, 1);
            } else
            if(featureType.equals("3X_POPULAR")){
                activateFeature("3X_POPULAR", 200, 1);
            } else {
                // Forwards any unrecognised type to the payments screen as its PAYMENT_TYPE extra,
                // so a purchase type can reach this activity and be passed on.
                AppUtils.startActivityWithExtra(FeatureActivationActivity.this, PaymentsActivity.class, "PAYMENT_TYPE", featureType);
            }
        });
    }

    /**
     * Stores an expiry date built from duration under a per-feature user field, deducts cost, and
     * then saves. An id that matches no branch still triggers a save with nothing changed.
     */
    public void activateFeature(String id, int cost, int duration) {
        // The loading indicator stays up until onSaveDone hides it on both paths.
        AppUtils.showLoading(this, false);
        if (id.equals("RISE_UP")) { //rise up
            user.put("moveToTop", AppUtils.getExpiryDate(duration));
            user.spendCredits(cost);
        } else if (id.equals("GET_MORE_VISITS")) { //more visits
            user.put("getMoreVisits", AppUtils.getExpiryDate(duration));
            user.spendCredits(cost);
        }
        // Starts a second if-chain after the first one. Since the ids are distinct, at most one
        // branch across both chains runs, so credits are charged at most once.
        if (id.equals("ADD_EXTRA_SHOWS")) { //extra profile shows
            user.put("extraShows", AppUtils.getExpiryDate(duration));
            user.spendCredits(cost);
        } else if (id.equals("SHOW_IM_ONLINE")) { //show online status
            user.put("showOnline", AppUtils.getExpiryDate(duration));
            user.spendCredits(cost);
        } else if (id.equals("3X_POPULAR")) { //3x popular
            user.put("threeXPopular", AppUtils.getExpiryDate(duration));
            user.spendCredits(cost);
        }
        //save in background
        user.saveInBackground(new FeatureActivationSaveCallback(this));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Switches between the single badge image and the three-icon row. Exactly one of the two is
     * visible afterwards.
     */
    public void setIconVisibility(boolean visible){
        if(visible){
            typeImage.setVisibility(View.GONE);
            icon1.setVisibility(View.VISIBLE);
            icon2.setVisibility(View.VISIBLE);
            icon3.setVisibility(View.VISIBLE);
        } else {
            typeImage.setVisibility(View.VISIBLE);
            icon1.setVisibility(View.GONE);
            icon2.setVisibility(View.GONE);
            icon3.setVisibility(View.GONE);
        }
    }

    /**
     * On success it hides the loading indicator, confirms, and finishes. On failure it hides the
     * indicator and shows an error but keeps the screen open, so the user can press activate
     * again.
     */
    public void onSaveDone(ParseException e){
        if (e == null) {
            AppUtils.hideLoading(this);
            //all done
            AppUtils.showMessage(FeatureActivationActivity.this, getString(R.string.feature_activated), false);
            FeatureActivationActivity.this.finish();
        } else {
            AppUtils.hideLoading(this);
            AppUtils.showMessage(FeatureActivationActivity.this, getString(R.string.error_ocurred), true);
        }
    }
}

/*
 * Shows the signed-in user's own profile screen inside HomeActivity. onCreateView inflates the
 * layout, looks up each view, loads the current user and fills in the credits, popularity and
 * photo-or-premium tiles and the verification banner, wiring each tile to the screen it opens.
 * onResume re-attaches the permission manager and refreshes the avatar, credits and name from
 * currentUser, which onCreateView sets. Tapping the unverified banner runs sendVerificationEmail,
 * whose background save reports back through ProfileEmailSaveCallback to onEmailVerificationSaved.
 */
package app.chat.profile;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mirorex.chatl.R;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.payments.PaymentsActivity;
import com.mirorex.chatl.home.popularity.PopularityActivity;
import com.mirorex.chatl.home.profile.EditProfileActivity;
import com.mirorex.chatl.home.settings.SettingsActivity;
import com.mirorex.chatl.home.uploads.UploadsActivity;
import com.mirorex.chatl.modules.circularimageview.CircleImageView;
import com.parse.ParseException;

import app.chat.model.AppUser;
import app.chat.util.AppUtils;
import app.chat.util.ProfileNavigator;
import app.common.view.helper.ContextHelper;
import app.permissions.core.PermissionManager;

public class ProfileFragment extends Fragment {

    /**
     * View references filled by onCreateView; they are null until it has run, so any code that
     * reads them must run after the view exists.
     */
    public CircleImageView avatarImage;
    public TextView nameText;
    public TextView subtitleText;
    public CircleImageView invisibleModeIcon;
    public TextView elementOneSubtitle;
    public ImageView promoBadgeImage;
    public ImageView elementThreeImage;
    public TextView elementThreeSubtitle;
    public ImageView elementTwoImage;
    public TextView elementTwoTitle;
    public TextView elementTwoSubtitle;
    public View bannerBackground;
    public ImageView bannerImage;
    public TextView bannerText;
    public View elementOneArea;
    public View elementThreeArea;
    public View elementTwoArea;

    /**
     * The signed-in user, set in onCreateView; onResume skips its refresh while this is still
     * null.
     */
    public AppUser currentUser;

    /**
     * Opens SettingsActivity from the activity passed in, not from this fragment's host;
     * openEditProfile does the same for EditProfileActivity.
     */
    public void openSettings(Activity activity) {
        AppUtils.openActivity(activity, SettingsActivity.class);
    }

    public void openEditProfile(Activity activity) {
        AppUtils.openActivity(activity, EditProfileActivity.class);
    }

    /**
     * Save callback target: both branches hide the progress shown by sendVerificationEmail, then
     * show email_verification_sent on success (null exception) or error_ocurred, flagged as an
     * error, otherwise.
     */
    public void onEmailVerificationSaved(ParseException exception) {
        if (exception == null) {
            AppUtils.hideProgress(getActivity());
            AppUtils.showMessage(getActivity(), Application.getInstance().getString(R.string.email_verification_sent), false);
        }
        else {
            AppUtils.hideProgress(getActivity());
            AppUtils.showMessage(getActivity(), Application.getInstance().getString(R.string.error_ocurred), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);

        avatarImage = (CircleImageView) rootView.findViewById(R.id.avatar);
        nameText = (TextView) rootView.findViewById(R.id.myProfileNameAndAge);
        subtitleText = (TextView) rootView.findViewById(R.id.myProfileSubtitle);
        invisibleModeIcon = (CircleImageView) rootView.findViewById(R.id.invisibleModeIcon);
        elementOneSubtitle = (TextView) rootView.findViewById(R.id.ownProfileElementOneSubtitle);
        promoBadgeImage = (ImageView) rootView.findViewById(R.id.popularity_promoBadgeRight);
        elementThreeImage = (ImageView) rootView.findViewById(R.id.ownProfileElementThreeImage);
        elementThreeSubtitle = (TextView) rootView.findViewById(R.id.ownProfileElementThreeSubtitle);
        elementTwoImage = (ImageView) rootView.findViewById(R.id.ownProfileElementTwoImage);
        elementTwoTitle = (TextView) rootView.findViewById(R.id.ownProfileElementTwoTitle);
        elementTwoSubtitle = (TextView) rootView.findViewById(R.id.ownProfileElementTwoSubtitle);
        bannerImage = (ImageView) rootView.findViewById(R.id.myProfileBannerImage);
        bannerText = (TextView) rootView.findViewById(R.id.myProfileBannerText);
        elementOneArea = rootView.findViewById(R.id.ownProfileElementOneClickableArea);
        elementThreeArea = rootView.findViewById(R.id.ownProfileElementThreeClickableArea);
        elementTwoArea =  rootView.findViewById(R.id.ownProfileElementTwoClickableArea);
        bannerBackground = rootView.findViewById(R.id.myProfileBannerBackground);

        currentUser = AppUser.getCurrentUserAndRefresh();
        // The invisible-mode icon shows only when the user's privacyAlmostInvisible flag is true;
        // GONE otherwise also frees its space in the layout.
        if (currentUser.getBoolean("privacyAlmostInvisible")) {
            invisibleModeIcon.setVisibility(View.VISIBLE);
        }
        else {
            invisibleModeIcon.setVisibility(View.GONE);
        }

        // A credit count of 250 shows as "250".
        elementOneSubtitle.setText(String.valueOf(currentUser.getCredit()));

        elementThreeImage.setImageResource(AppUtils.getPopularityIcon(currentUser));
        elementThreeSubtitle.setText(AppUtils.getPopularityText(currentUser));

        // The photo check comes first: with 0 or 1 photos the tile asks for photos even for a
        // premium user; with 2 or more, a premium user gets the premium tile that opens payments,
        // and anyone else gets a get-more-visits prompt that opens uploads.
        if (currentUser.getPhotos().size() < 2) {
            elementTwoImage.setImageResource(R.drawable.ic_badge_add_photos);
            ContextHelper.setTextRes(R.string.photos_needed, elementTwoTitle);
            ContextHelper.setTextRes(R.string.add_photos, elementTwoSubtitle);
            elementTwoArea.setOnClickListener(v -> AppUtils.openActivity(getActivity(), UploadsActivity.class));
        }
        else if (currentUser.isPremium()) {
            elementTwoImage.setImageResource(R.drawable.ic_badge_feature_premium);
            ContextHelper.setTextRes(R.string.datoo_premium, elementTwoTitle);
            ContextHelper.setTextRes(R.string.activate, elementTwoSubtitle);
            elementTwoArea.setOnClickListener(v -> {
                // "DATOO_PREMIUM" is the same string PaymentsSkuQueryListener compares paymentType
                // with to request subscription products.
                AppUtils.startActivityWithExtra(getActivity(), PaymentsActivity.class,
                        "PAYMENT_TYPE", "DATOO_PREMIUM");
            });
        }
        else {
            elementTwoImage.setImageResource(R.drawable.ic_badge_add_photos);
            ContextHelper.setTextRes(R.string.get_more_visits, elementTwoTitle);
            ContextHelper.setTextRes(R.string.add_photos, elementTwoSubtitle);
            elementTwoArea.setOnClickListener(v -> AppUtils.openActivity(getActivity(), UploadsActivity.class));
        }

        // The credits tile opens payments with "3X_POPULAR", a string different from
        // "DATOO_PREMIUM", the one value for which PaymentsSkuQueryListener asks for subscriptions
        // instead of credit packs.
        elementOneArea.setOnClickListener(v -> {
            AppUtils.startActivityWithExtra(getActivity(), PaymentsActivity.class,
                    "PAYMENT_TYPE", "3X_POPULAR");
        });
        elementThreeArea.setOnClickListener(v -> AppUtils.openActivity(getActivity(), PopularityActivity.class));
        promoBadgeImage.setOnClickListener(v -> AppUtils.openActivity(getActivity(), UploadsActivity.class));

        // A verified email shows the verified banner with no click action; only the unverified
        // banner is wired to sendVerificationEmail. Both banners keep white text on their own
        // rounded background.
        if (currentUser.getBoolean("emailVerified")) {
            bannerImage.setImageResource(R.drawable.ic_badge_feature_verification_verified);
            bannerBackground.setBackground(
                    Application.getInstance().getResources().getDrawable(R.drawable.notification_background_rounded_with_border_verified));
            ContextHelper.setTextRes(R.string.verified, bannerText);
            bannerText.setTextColor(Color.WHITE);
        }
        else {
            bannerImage.setImageResource(R.drawable.ic_badge_feature_verification_unverified);
            bannerBackground.setBackground(
                    Application.getInstance().getResources().getDrawable(R.drawable.notification_background_rounded_with_border_unverified));
            ContextHelper.setTextRes(R.string.verify_account, bannerText);
            bannerText.setTextColor(Color.WHITE);

            bannerBackground.setOnClickListener(this::sendVerificationEmail);
        }

        FragmentActivity activity = getActivity();
        // Gives the shared PermissionManager this fragment's host activity; onResume repeats this
        // each time the screen comes back.
        PermissionManager.instance.attach(activity);

        // The toolbar call casts the host to HomeActivity, so this fragment must be hosted there
        // or a ClassCastException follows; the name, subtitle and avatar all open the user's own
        // profile view.
        if (getActivity() != null) {
            ((HomeActivity)getActivity()).setToolbarIcons(R.drawable.ic_navigation_bar_settings,
                    R.drawable.ic_navigation_bar_edit_profile,
                    "MY_PROFILE");

            nameText.setOnClickListener(v -> ProfileNavigator.openProfile(getActivity(), currentUser, true));
            subtitleText.setOnClickListener(v -> ProfileNavigator.openProfile(getActivity(), currentUser, true));
            avatarImage.setOnClickListener(v -> ProfileNavigator.openProfile(getActivity(), currentUser, true));
        }

        // Without this call the fragment receives no options-menu callbacks, including
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home/up item acts as Back; the item is still passed to super, and the return
        // value comes from super.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        PermissionManager.instance.attach(getActivity());

        // fetchInBackground only starts an asynchronous refresh; the avatar, credits and name
        // below are read from the values currentUser holds at this moment.
        if (currentUser != null) {
            currentUser.fetchInBackground();
            AppUtils.loadAvatar(currentUser, avatarImage);
            elementOneSubtitle.setText(String.valueOf(currentUser.getCredit()));
            // With a birthday the name gets the age: a name N and an age of 30 show as " N, 30",
            // with the leading space from the format. Without a birthday only the name is shown.
            if ( currentUser.getBirthday() != null){
                nameText.setText(String.format(" %s, %s", currentUser.getName(), AppUtils.getAge(currentUser.getBirthday())));
            }else{
                nameText.setText(currentUser.getName());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void sendVerificationEmail(View view) {
        // A null or empty address gets the email_not_exist error and no save. Otherwise a progress
        // indicator is shown, the stored address is written back to the email field and the user
        // is saved, with ProfileEmailSaveCallback routing the result to onEmailVerificationSaved,
        // which hides the progress.
        if (currentUser.getEmailAddress() == null || currentUser.getEmailAddress().isEmpty()) {
            AppUtils.showMessage(getActivity(), Application.getInstance().getString(R.string.email_not_exist), true);
        } else {

            AppUtils.showProgress(getActivity(), false);
            currentUser.put("email", currentUser.getEmailAddress());
            currentUser.saveInBackground(new ProfileEmailSaveCallback(this));
        }
    }
}

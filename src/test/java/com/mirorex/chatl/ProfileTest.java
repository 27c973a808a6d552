package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.profile.EditProfileActivity;
import com.mirorex.chatl.home.profile.ReportBlockActivity;
import com.mirorex.chatl.home.settings.SettingsActivity;
import com.mirorex.chatl.home.uploads.UploadsActivity;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import app.chat.model.AppUser;
import app.chat.model.Report;
import app.chat.profile.ProfileFragment;

public class ProfileTest extends BackendTestSupport {

    private static AppUser fresh(AppUser user) throws Exception {
        return AppUser.getUserQuery().get(user.getObjectId());
    }

    /**
     * Signs up "other", then the signed-in user, and opens the report screen for "other".
     */
    private static ReportBlockActivity reportScreen(AppUser other) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(ReportBlockActivity.userObjectKey, other);
        return Robolectric.buildActivity(ReportBlockActivity.class, intent).setup().get();
    }

    @Test
    public void profileTabShowsNameAgeAndCreditsAndOpensSettings() throws Exception {
        AppUser user = signUp(uniqueName("zoe"));
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_YEAR, -3);
        user.put("name", "Zoe");
        user.put("birthday", birthday.getTime());
        user.addCredit(25);
        user.save();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.nav_profile).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ProfileFragment);
        ProfileFragment profile = (ProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        waitFor(() -> profile.nameText != null && profile.nameText.getText().length() > 0);
        assertEquals("Zoe, 30", profile.nameText.getText().toString().trim());
        assertEquals("25", profile.elementOneSubtitle.getText().toString());

        home.toolbar.getMenu().performIdentifierAction(R.id.home_icon, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoAddedThroughUploadsIsStoredAndRemovingTakesItOut() throws Exception {
        AppUser user = signUp(uniqueName("photos"));
        UploadsActivity uploads = Robolectric.buildActivity(UploadsActivity.class).setup().get();
        File picked = new File(uploads.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3, 4});
        }

        waitFor(() -> true);
        androidx.recyclerview.widget.RecyclerView grid = uploads.findViewById(R.id.picker_grid);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_photo_item).performClick();
        shadowOf(uploads).receiveResult(shadowOf(uploads).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> {
            try {
                return fresh(user).getPhotos().size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        waitFor(() -> uploads.photoList.findViewHolderForAdapterPosition(0) != null);

        uploads.photoList.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        actions.getListView().performItemClick(null, 1, 1);
        waitFor(() -> {
            try {
                return fresh(user).getPhotos().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void editingAboutMeSavesIt() throws Exception {
        AppUser user = signUp(uniqueName("about"));
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edit_about)).setText("I like long walks.");
        ((androidx.appcompat.widget.Toolbar) edit.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.edit_profile_save, 0);
        waitFor(() -> {
            try {
                return "I like long walks.".equals(fresh(user).getAboutMe());
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void reportIsSavedOnceAndASecondSaysAlreadyReported() throws Exception {
        AppUser other = signUp(uniqueName("rude"));
        ParseUser.logOut();
        AppUser me = signUp(uniqueName("reporter"));

        ReportBlockActivity first = reportScreen(other);
        first.blockCheckBox.performClick();
        first.reportSpamOption.performClick();
        first.doneButton.performClick();
        waitFor(first::isFinishing);
        assertEquals("The user was reported.", ShadowToast.getTextOfLatestToast());

        ReportBlockActivity second = reportScreen(other);
        second.blockCheckBox.performClick();
        second.reportScamOption.performClick();
        second.doneButton.performClick();
        waitFor(() -> "You reported this user already.".equals(ShadowToast.getTextOfLatestToast()));

        ParseQuery<Report> reports = Report.getQuery();
        reports.whereEqualTo("from_author", me);
        reports.whereEqualTo("to_author", other);
        List<Report> saved = reports.find();
        assertEquals(1, saved.size());
        assertEquals("SPAM", saved.get(0).getString("report_type"));
    }

    @Test
    public void blockPutsTheUserInBlockedUsers() throws Exception {
        AppUser other = signUp(uniqueName("pest"));
        ParseUser.logOut();
        AppUser me = signUp(uniqueName("blocker"));

        ReportBlockActivity screen = reportScreen(other);
        assertTrue(screen.blockCheckBox.isChecked());
        screen.doneButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_ok).performClick();
        assertTrue(screen.isFinishing());

        waitFor(() -> {
            try {
                List<AppUser> blocked = fresh(me).getBlockedUsers();
                return blocked != null && blocked.size() == 1 && blocked.get(0).getObjectId().equals(other.getObjectId());
            } catch (Exception e) {
                return false;
            }
        });
    }
}

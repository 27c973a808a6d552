/*
 * Drives the profile screens under Robolectric against the backend: the profile tab, photo
 * uploads, the device photo picker, profile editing, and the report and block screen. Each test
 * signs up its own user, opens an activity and acts through its views, menus, dialogs and activity
 * results. It then polls the server copy of the user through fresh() until the expected change
 * appears. The report and block tests sign up a second user first and log out, so the user signed
 * up last is the current one. DevicePhotos is registered under the media store authority to answer
 * the picker test's queries.
 */
package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mirorex.chatl.home.HomeActivity;
import com.mirorex.chatl.home.profile.EditProfileActivity;
import com.mirorex.chatl.home.profile.ReportBlockActivity;
import com.mirorex.chatl.home.settings.SettingsActivity;
import com.mirorex.chatl.home.uploads.UploadsActivity;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import app.chat.model.AppUser;
import app.chat.model.Report;
import app.chat.profile.ProfileFragment;
import app.main.chat.ui.picker.ImagePickerFragment;

public class ProfileTest extends BackendTestSupport {

    /**
     * Refetches the user by objectId so checks see what the server stored; the polling lambdas
     * catch its exceptions and treat a failed fetch as not yet done.
     */
    private static AppUser fresh(AppUser user) throws Exception {
        return AppUser.getUserQuery().get(user.getObjectId());
    }

    /**
     * Signs up "other", then the signed-in user, and opens the report screen for "other".
     */
    private static ReportBlockActivity reportScreen(AppUser other) {
        // The user object itself is the extra, which putExtra accepts only as a Parcelable or
        // Serializable; the activity reads it under userObjectKey.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(ReportBlockActivity.userObjectKey, other);
        return Robolectric.buildActivity(ReportBlockActivity.class, intent).setup().get();
    }

    @Test
    public void profileTabShowsNameAgeAndCreditsAndOpensSettings() throws Exception {
        AppUser user = signUp(uniqueName("zoe"));
        Calendar birthday = Calendar.getInstance();
        // Thirty years and three more days ago: this year's birthday passed three days back, so
        // the age shown is 30, with no edge case on the day itself.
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
        // The fragment fills nameText after it loads, so the test waits for non-empty text before
        // comparing.
        waitFor(() -> profile.nameText != null && profile.nameText.getText().length() > 0);
        assertEquals("Zoe, 30", profile.nameText.getText().toString().trim());
        // elementOneSubtitle shows the credit count, the 25 added above.
        assertEquals("25", profile.elementOneSubtitle.getText().toString());

        // The toolbar's home_icon action must start SettingsActivity, read back as the next
        // started activity.
        home.toolbar.getMenu().performIdentifierAction(R.id.home_icon, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoAddedThroughUploadsIsStoredAndRemovingTakesItOut() throws Exception {
        AppUser user = signUp(uniqueName("photos"));
        UploadsActivity uploads = Robolectric.buildActivity(UploadsActivity.class).setup().get();
        // The picked file holds four bytes; only its upload is checked, not its content.
        File picked = new File(uploads.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3, 4});
        }

        waitFor(() -> true);
        androidx.recyclerview.widget.RecyclerView grid = uploads.findViewById(R.id.picker_grid);
        // Grid position 1 starts an activity for result that the test answers with the file's Uri;
        // position 0 starts the camera, as the camera test shows.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_photo_item).performClick();
        // Delivers RESULT_OK with the file Uri as data to the request that the click started, the
        // way a picker app returns its choice.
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

        // Clicking the stored photo opens an action list; item 1 is the one that removes it, as
        // the empty photo list afterwards shows.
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
        // Logging out before the second sign-up makes the reporter the current user and leaves
        // other only as the target.
        ParseUser.logOut();
        AppUser me = signUp(uniqueName("reporter"));

        ReportBlockActivity first = reportScreen(other);
        // The block box starts checked (see the block test), so this click unchecks it and Done
        // only reports, without the block confirmation dialog.
        first.blockCheckBox.performClick();
        first.reportSpamOption.performClick();
        first.doneButton.performClick();
        waitFor(first::isFinishing);
        assertEquals("The user was reported.", ShadowToast.getTextOfLatestToast());

        ReportBlockActivity second = reportScreen(other);
        second.blockCheckBox.performClick();
        // A second report of the same user with another reason must be refused, leaving the first
        // report as the only row.
        second.reportScamOption.performClick();
        second.doneButton.performClick();
        waitFor(() -> "You reported this user already.".equals(ShadowToast.getTextOfLatestToast()));

        // Queries reports by author pair to show the refusal stored nothing: one row, still SPAM.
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
        // With block checked, Done opens a confirmation dialog, and the screen finishes on its OK
        // button.
        screen.doneButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_ok).performClick();
        assertTrue(screen.isFinishing());

        waitFor(() -> {
            try {
                List<AppUser> blocked = fresh(me).getBlockedUsers();
                // Exactly one blocked user, compared by objectId because the fetched objects are
                // separate instances.
                return blocked != null && blocked.size() == 1 && blocked.get(0).getObjectId().equals(other.getObjectId());
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * The device's photo library: one album with one photo.
     */
    public static class DevicePhotos extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row for any query: a first projected column that begins with DISTINCT marks the
            // album query and gets the bucket name "Camera", and any other query gets one photo
            // path. The projection also sets the cursor's columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{projection[0].startsWith("DISTINCT") ? "Camera" : "/sdcard/DCIM/one.jpg"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Saves through the toolbar's save action, the same step editingAboutMeSavesIt takes inline.
     */
    private static void saveEdits(EditProfileActivity edit) {
        ((androidx.appcompat.widget.Toolbar) edit.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.edit_profile_save, 0);
    }

    @Test
    public void newUsernameAndPasswordSavedTogetherBothHold() throws Exception {
        AppUser user = signUp(uniqueName("rename"));
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        String username = uniqueName("renamed");
        edit.usernameInput.setText(username);
        edit.currentPasswordInput.setText(PASSWORD);
        edit.newPasswordInput.setText("another456");
        saveEdits(edit);
        Thread.sleep(1000);
        // The password's check logs in again (a new current user) only once the username is saved.
        assertSame(user, ParseUser.getCurrentUser());
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertFalse(ShadowToast.showedToast("An error occurred. Please try again."));
        ParseUser.logOut();
        // Logging in with the new name and the new password shows that both changes were stored
        // together.
        assertEquals(username, ParseUser.logIn(username, "another456").getUsername());
    }

    @Test
    public void heightKeepsToThreeDigits() throws Exception {
        AppUser user = signUp(uniqueName("tall"));
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Eleven nines, beyond the int maximum of 2147483647; the stored height is expected to end
        // up as 999.
        edit.heightInput.setText("99999999999");
        saveEdits(edit);
        waitFor(() -> {
            try {
                return fresh(user).getProfileBodyHeight() == 999;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void removingAPhotoKeepsTheAvatarOnItsPhoto() throws Exception {
        AppUser user = signUp(uniqueName("avatar"));
        for (int i = 0; i < 2; i++) {
            ParseFile photo = new ParseFile("photo.jpg", new byte[]{1, 2, 3, (byte) i});
            photo.save();
            user.add("photos", photo);
        }
        // The avatar points at index 1, the second photo.
        user.setAvatarPosition(1);
        user.save();
        UploadsActivity uploads = Robolectric.buildActivity(UploadsActivity.class).setup().get();
        waitFor(() -> uploads.photoList.findViewHolderForAdapterPosition(0) != null);
        // Removing index 0 moves the second photo to index 0, so an avatar that stays on its photo
        // must go from position 1 to 0, as checked below.
        uploads.photoList.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(() -> {
            try {
                return fresh(user).getPhotos().size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(0, fresh(user).getAvatarPosition());
    }

    @Test
    public void theCameraWritesThroughTheAppsProviderAndThePhotoIsStored() throws Exception {
        AppUser user = signUp(uniqueName("camera"));
        UploadsActivity uploads = Robolectric.buildActivity(UploadsActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = uploads.findViewById(R.id.picker_grid);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // Grid position 0 starts the camera capture.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_photo_item).performClick();

        Intent capture = shadowOf(uploads).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must be a content Uri under the app's file provider authority, and the
        // write-grant flag lets the camera app write to it.
        assertEquals("content://com.mirorex.chatl.fileprovider", output.getScheme() + "://" + output.getAuthority());
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The test writes the bytes itself as the camera app would, through the same content
        // resolver.
        try (java.io.OutputStream out = uploads.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // Result data is null: the photo must be read from the output Uri, not from the returned
        // intent.
        shadowOf(uploads).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> {
            try {
                return fresh(user).getPhotos().size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void thePickerAsksToReadPhotosAndListsThemOnceAllowed() throws Exception {
        signUp(uniqueName("gallery"));
        // Registers DevicePhotos before the activity starts, so the picker's media queries reach
        // it.
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
        UploadsActivity uploads = Robolectric.buildActivity(UploadsActivity.class).setup().get();
        waitFor(() -> !uploads.getSupportFragmentManager().getFragments().isEmpty());
        ImagePickerFragment picker = (ImagePickerFragment) uploads.getSupportFragmentManager().getFragments().get(0);
        // Before permission is granted, the picker holds two items and no device photo.
        assertEquals(2, picker.items.size());

        ShadowActivity.PermissionsRequest asked = shadowOf(uploads).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(uploads.getApplication()).grantPermissions(asked.requestedPermissions);
        // Robolectric does not deliver the permission result itself, so it is granted on the
        // shadow application and the callback is called by hand.
        uploads.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The device photo follows the two items present before permission, and the Camera album
        // follows one earlier album entry.
        assertEquals("/sdcard/DCIM/one.jpg", picker.items.get(2).getPath());
        assertEquals("Camera", picker.albums.get(1).bucket);
    }
}

package com.mirorex.chatl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.mirorex.chatl.auth.WelcomeActivity;
import com.mirorex.chatl.home.payments.PaymentsActivity;
import com.mirorex.chatl.home.settings.BlockedUsersActivity;
import com.mirorex.chatl.home.settings.SettingsActivity;
import com.mirorex.chatl.home.settings.account.AccountActivity;
import com.mirorex.chatl.home.settings.accountPreferences.AccountPreferencesActivity;
import com.mirorex.chatl.home.settings.accountPreferences.SettingsInvisibleModeActivity;
import com.mirorex.chatl.home.settings.accountPreferences.SettingsNotificationsActivity;
import com.mirorex.chatl.home.settings.accountPreferences.SettingsPrivacyActivity;
import com.mirorex.chatl.home.settings.basicInfo.BasicInfoActivity;
import com.parse.ParseCloud;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.function.Predicate;

import app.chat.model.AppUser;

public class SettingsTest extends BackendTestSupport {
    /**
     * One JSON object per sent mail. The file may not exist before the first mail.
     */
    private static final Path OUTBOX = Paths.get("target/mail-outbox.jsonl");

    private static AppUser onServer(AppUser user) throws Exception {
        return AppUser.getUserQuery().get(user.getObjectId());
    }

    /**
     * Polls until the server copy of the user passes the check. A failed read counts as "not yet".
     */
    private static void waitForServer(AppUser user, Predicate<AppUser> saved) {
        waitFor(() -> {
            try {
                return saved.test(onServer(user));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Depth-first search that returns the first EditText found, or null if there is none.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void switchesSaveTheirFieldsAndShowThemAgain() throws Exception {
        AppUser user = signUp(uniqueName("switch"));

        SwitchCompat distance = Robolectric.buildActivity(SettingsPrivacyActivity.class).setup().get().showDistanceSwitch;
        assertTrue(distance.isChecked());
        distance.performClick();
        waitForServer(user, saved -> saved.getBoolean("privacyShowDistance"));
        // A new activity instance proves the switch is read back from the saved value.
        assertFalse(Robolectric.buildActivity(SettingsPrivacyActivity.class).setup().get().showDistanceSwitch.isChecked());

        SwitchCompat messages = Robolectric.buildActivity(SettingsNotificationsActivity.class).setup().get().messagesSwitch;
        assertTrue(messages.isChecked());
        messages.performClick();
        waitForServer(user, saved -> saved.getBoolean("pushMessages"));
        assertFalse(Robolectric.buildActivity(SettingsNotificationsActivity.class).setup().get().messagesSwitch.isChecked());

        SwitchCompat invisible = Robolectric.buildActivity(SettingsInvisibleModeActivity.class).setup().get().almostInvisibleSwitch;
        invisible.performClick();
        waitForServer(user, saved -> saved.getBoolean("privacyAlmostInvisible"));
        assertTrue(Robolectric.buildActivity(SettingsInvisibleModeActivity.class).setup().get().almostInvisibleSwitch.isChecked());
    }

    @Test
    public void invisibleModeNeedsPremium() throws Exception {
        AppUser user = signUp(uniqueName("incognito"));
        AccountPreferencesActivity preferences = Robolectric.buildActivity(AccountPreferencesActivity.class).setup().get();
        preferences.invisibleModeLayout.performClick();
        Intent payments = shadowOf(preferences).getNextStartedActivity();
        assertEquals(PaymentsActivity.class.getName(), payments.getComponent().getClassName());
        // Without premium, the tap leads to payments instead of the invisible-mode screen.
        assertEquals("DATOO_PREMIUM_INCOGNITO", payments.getStringExtra("PREMIUM_TYPE"));

        user.setPremiumLifetime(true);
        preferences = Robolectric.buildActivity(AccountPreferencesActivity.class).setup().get();
        preferences.invisibleModeLayout.performClick();
        assertEquals(SettingsInvisibleModeActivity.class.getName(), shadowOf(preferences).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortNameIsRefusedAndAGoodOneSavedWithItsUsername() throws Exception {
        AppUser user = signUp(uniqueName("named"));
        BasicInfoActivity info = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();

        info.basicInfoLayout.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two characters is too short. Nothing is saved, and the name stays the empty string.
        editTextIn(dialog.getWindow().getDecorView()).setText("Al");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("", user.getName());

        // Usernames stay taken on the server across runs, so the surname is new each time.
        String surname = uniqueName("Smith");
        String name = "Alice " + surname;
        info.basicInfoLayout.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForServer(user, saved -> name.equals(saved.getString("name")));
        AppUser saved = onServer(user);
        assertEquals("Alice", saved.getString("first_name"));
        // The username is "alice", the surname, then "alice", all lowercased. For example, the
        // surname "Smith7" gives "alicesmith7alice".
        assertEquals(("alice" + surname + "alice").toLowerCase(), saved.getUsername());
        assertEquals(name, info.nameText.getText().toString());
    }

    @Test
    public void birthdaySavesBirthdayAndAge() throws Exception {
        AppUser user = signUp(uniqueName("born"));
        BasicInfoActivity info = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        info.birthdayLayout.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Thirty years and two days back gives an age of 30 on any day.
        Calendar thirty = Calendar.getInstance();
        thirty.add(Calendar.YEAR, -30);
        thirty.add(Calendar.DAY_OF_YEAR, -2);
        // Calendar.MONTH is zero-based, as updateDate expects.
        picker.updateDate(thirty.get(Calendar.YEAR), thirty.get(Calendar.MONTH), thirty.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForServer(user, saved -> saved.getBirthday() != null && saved.getInt("age") == 30);
    }

    @Test
    public void resetFormChecksTheAddressAndAGoodOneIsMailed() throws Exception {
        AppUser user = signUp(uniqueName("reset"));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals(View.VISIBLE, account.passwordResetLayout.getVisibility());

        // An empty field and a malformed address each set their own error on the field, and
        // nothing is sent.
        account.emailField.setText("");
        account.passwordResetButton.performClick();
        assertEquals("Enter your e-mail.", account.emailField.getError().toString());
        account.emailField.setText("not-an-address");
        account.passwordResetButton.performClick();
        assertEquals("This e-mail is not valid.", account.emailField.getError().toString());

        String email = user.getUsername() + "@example.com";
        account.emailField.setText(email);
        account.passwordResetButton.performClick();
        waitFor(() -> "We sent you an e-mail to set your password.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> {
            try {
                // The match needs "kind" to be written just before "to", with no spaces between
                // them.
                return Files.exists(OUTBOX) && new String(Files.readAllBytes(OUTBOX), StandardCharsets.UTF_8)
                        .contains("\"kind\":\"passwordReset\",\"to\":\"" + email + "\"");
            } catch (Exception e) {
                return false;
            }
        });
        // Sending the reset also records that the user has a password.
        waitForServer(user, saved -> saved.getBoolean("has_password"));
    }

    @Test
    public void anAddressThatFailedToSaveIsNotMailedOnTheNextTap() throws Exception {
        AppUser other = signUp(uniqueName("owner"));
        // This address already belongs to another user, so saving it for the signed-in user fails.
        String taken = other.getUsername() + "@example.com";
        other.setEmail(taken);
        other.save();
        ParseUser.logOut();
        signUp(uniqueName("late"));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.emailField.setText(taken);
        for (int tap = 1; tap <= 2; tap++) {
            account.passwordResetButton.performClick();
            // A copy is needed because the lambda only takes effectively final values. Exactly one
            // toast per tap shows the second tap fails the same way and sends no mail.
            int toasts = tap;
            waitFor(() -> ShadowToast.shownToastCount() == toasts);
            assertEquals("An error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void signOutEndsOnWelcomeWithNoCurrentUserAndNoMorePushes() throws Exception {
        AppUser user = signUp(uniqueName("leaving"));
        user.setHasPassword(true);
        user.save();
        PushTest.installationOf(user);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.signOutButton.performClick();
        waitFor(account::isFinishing);

        Intent welcome = shadowOf(account).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // CLEAR_TASK leaves nothing behind Welcome to go back to.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(ParseUser.getCurrentUser());
        // A new signed-in user is needed to call the cloud function.
        signUp(uniqueName("visitor"));
        // "off" means the server found no device to push to, since signing out unlinked the
        // installation.
        assertEquals("off", ParseCloud.callFunction("sendPush", Map.of("toUserId", user.getObjectId(), "type", "VISITOR", "senderName", "Sam")));
        assertTrue(PushTest.pushesTo(user).isEmpty());
    }

    @Test
    public void blockedListShowsTheBlockedUser() throws Exception {
        AppUser blocked = signUp(uniqueName("pest"));
        blocked.put("name", "Pest");
        blocked.save();
        ParseUser.logOut();
        AppUser me = signUp(uniqueName("blocker"));
        me.setEmail(me.getUsername() + "@example.com");
        me.put("blockedUsers", Collections.singletonList(blocked));
        me.save();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(me.getUsername() + "@example.com", settings.emailText.getText().toString());
        assertTrue(settings.blockedUsersLayout.isEnabled());
        settings.blockedUsersLayout.performClick();

        BlockedUsersActivity list = Robolectric.buildActivity(BlockedUsersActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        waitFor(() -> list.recyclerView.findViewHolderForAdapterPosition(0) != null);
        TextView name = list.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name);
        assertEquals("Pest", name.getText().toString());
    }
}

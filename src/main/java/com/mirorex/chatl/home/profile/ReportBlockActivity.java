/*
 * Lets the signed-in user block another user, report them under one chosen category, or do both.
 * The other user arrives as a parcelable intent extra. onCreate reads that user, binds the views
 * and attaches listeners. The done button then chooses a path. With blocking only, it opens a
 * ConfirmDialog. With a report chosen, it runs an async lookup for an earlier report from the same
 * pair. That lookup leads to saving a new Report and/or adding the target to the current user's
 * blockedUsers list. selectedReportType and the checkbox state are the shared selection that the
 * done button reads.
 */
package com.mirorex.chatl.home.profile;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mirorex.chatl.R;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import view.support.TimeFormatter;

import app.chat.dialog.ConfirmDialog;
import app.chat.util.AppUtils;
import app.chat.profile.ReportBlockFetchCallback;
import app.chat.model.Report;
import app.chat.model.AppUser;

import java.util.ArrayList;

public class ReportBlockActivity extends AppCompatActivity {

    /**
     * Holds the same literal that onCreate passes to getParcelableExtra, so the screen that starts
     * this one must put the target user under this key.
     */
    public static String userObjectKey = "userObject";

    public AppUser currentUser;
    public AppUser targetUser;
    /**
     * Always one of the six strings set by selectReportType, where "no_report" means nothing is to
     * be reported. Its starting value matches the selectReportType call made during setup.
     */
    public String selectedReportType = "no_report";
    /**
     * Starts true, the same default the layout's checkbox is expected to show. Only the checkbox
     * listener changes it, and the done button reads blockCheckBox.isChecked() rather than this
     * field.
     */
    public boolean blockChecked = true;
    public Toolbar toolbar;
    public ImageView doneButton;
    public CheckBox blockCheckBox;
    public CheckedTextView dontReportOption, reportFakeOption, reportInappropriateOption,
            reportRudeOption, reportSpamOption, reportScamOption;

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Back, the toolbar up arrow and blockUser all close the screen through this method.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user);
        // The extra is read before the listeners are attached, so every later query, save and
        // dialog uses this targetUser.
        targetUser = getIntent().getParcelableExtra("userObject");
        // Components must be bound before events, because initializeEvents attaches listeners to
        // the views found here.
        initializeComponents();
        initializeEvents();
    }

    private void initializeComponents() {
        toolbar = findViewById(R.id.toolbar);
        doneButton = findViewById(R.id.done_btn);

        blockCheckBox = findViewById(R.id.blockUser_blockCheck);

        dontReportOption = findViewById(R.id.blockUser_dontReport);
        reportFakeOption = findViewById(R.id.blockUser_reportFake);
        reportInappropriateOption = findViewById(R.id.blockUser_reportInappropriate);
        reportRudeOption = findViewById(R.id.blockUser_reportRude);
        reportSpamOption = findViewById(R.id.blockUser_reportSpam);
        reportScamOption = findViewById(R.id.blockUser_reportScam);

        // The signed-in user is stored as from_author on reports and is the object whose
        // blockedUsers list blockUser changes.
        currentUser = (AppUser) ParseUser.getCurrentUser();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(this.getString(R.string.blocked_report));
        getSupportActionBar().setElevation(4f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);
        // Runs after all six options are bound, so the radio marks on screen agree with
        // selectedReportType from the first frame.
        selectReportType("no_report");
    }

    private void initializeEvents() {
        // The box's state is set from the flag on every click, which keeps them in step. For
        // example, a flag of true sets the box unchecked and stores false.
        blockCheckBox.setOnClickListener(view -> {
            if (blockChecked) {
                blockCheckBox.setChecked(false);
                blockChecked = false;
            } else {
                blockCheckBox.setChecked(true);
                blockChecked = true;
            }
        });

        // Each option passes one fixed type string, and that exact string is later written as
        // report_type on the saved Report.
        dontReportOption.setOnClickListener(view -> {
            selectReportType("no_report");
        });

        reportFakeOption.setOnClickListener(view -> {
            selectReportType("STOLEN_PHOTOS");
        });

        reportInappropriateOption.setOnClickListener(view -> {
            selectReportType("INAPPROPRIATE_CONTENT");
        });

        reportRudeOption.setOnClickListener(view -> {
            selectReportType("RUSE_OR_ABUSIVE");
        });

        reportSpamOption.setOnClickListener(view -> {
            selectReportType("SPAM");
        });

        reportScamOption.setOnClickListener(view -> {
            selectReportType("SCAM");
        });

        // There are three outcomes. With no block and no report, a message asks for a choice. With
        // blocking only, the confirm dialog takes over. Any report type goes to the lookup,
        // carrying the block flag. For example, SPAM with the box checked calls
        // checkExistingReport("SPAM", true).
        doneButton.setOnClickListener(view -> {
            if(!blockCheckBox.isChecked() && selectedReportType.equals("no_report")) {
                AppUtils.showMessage(this, this.getString(R.string.select_report_or_block), true);
            } else if (blockCheckBox.isChecked() && selectedReportType.equals("no_report")) {
                new ConfirmDialog(this, targetUser).show();
            } else {
                checkExistingReport(selectedReportType, blockCheckBox.isChecked());
            }
        });
    }

    /**
     * The loading indicator shown here stays up across the async query. It is hidden later by
     * saveReport, blockUser or onExistingReportChecked, depending on the path taken.
     */
    public void checkExistingReport(String reportType, boolean blockAfter) {
        AppUtils.showLoading(this, false);
        // Check if user has reported user already
        ParseQuery<Report> reportCheckquery = Report.getQuery();
        // A match needs both pointers to be equal, so a report this user made about a different
        // person does not count as an existing one.
        reportCheckquery.whereEqualTo("from_author", currentUser);
        reportCheckquery.whereEqualTo("to_author", targetUser);
        // Only the first match is asked for, because the decision needs only to know whether one
        // exists. The block flag and type travel inside the callback for the next step.
        reportCheckquery.getFirstInBackground(new ReportBlockFetchCallback(
                ReportBlockActivity.this,
                blockAfter,
                reportType
        ));
    }

    /**
     * Creates one new Report for the pair with the chosen type and saves it in the background.
     * Only a successful save continues to blocking or closes the screen.
     */
    public void saveReport(String reportType, boolean blockAfter) {
        Report report = new Report();
        report.put("from_author", currentUser);
        report.put("to_author", targetUser);
        report.put("report_type", reportType);
        report.saveInBackground(e -> {
            if(e == null) {
                // When blocking follows, blockUser hides the loading indicator and closes the
                // screen itself, so neither is done here.
                if (blockAfter) {
                    blockUser();
                } else {
                    AppUtils.hideLoading(this);
                    AppUtils.showMessage(this, this.getString(R.string.user_reported), false);
                    finish();
                }
            } else {
                // On a failed save the screen stays open with the selection intact, so the user
                // can press done again.
                AppUtils.hideLoading(this);
                AppUtils.showMessage(this, this.getString(R.string.error_ocurred), true);
            }
        });
    }

    /**
     * Acts as a hand-built radio group. Each case records the type and gives only the matching
     * option the checked state and checked drawable. The other five are cleared with the unchecked
     * drawable. A string that matches no case changes neither the field nor the views.
     */
    public void selectReportType(String type) {
        switch (type) {
            case "no_report":
                selectedReportType = "no_report";
                dontReportOption.setChecked(true);
                dontReportOption.setCheckMarkDrawable(R.drawable.ic_radio_button_checked);
                reportFakeOption.setChecked(false);
                reportFakeOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportInappropriateOption.setChecked(false);
                reportInappropriateOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportRudeOption.setChecked(false);
                reportRudeOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportSpamOption.setChecked(false);
                reportSpamOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportScamOption.setChecked(false);
                reportScamOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                break;
            case "STOLEN_PHOTOS":
                selectedReportType = "STOLEN_PHOTOS";
                dontReportOption.setChecked(false);
                dontReportOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportFakeOption.setChecked(true);
                reportFakeOption.setCheckMarkDrawable(R.drawable.ic_radio_button_checked);
                reportInappropriateOption.setChecked(false);
                reportInappropriateOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportRudeOption.setChecked(false);
                reportRudeOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportSpamOption.setChecked(false);
                reportSpamOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportScamOption.setChecked(false);
                reportScamOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                break;
            case "INAPPROPRIATE_CONTENT":
                selectedReportType = "INAPPROPRIATE_CONTENT";
                dontReportOption.setChecked(false);
                dontReportOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportFakeOption.setChecked(false);
                reportFakeOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportInappropriateOption.setChecked(true);
                reportInappropriateOption.setCheckMarkDrawable(R.drawable.ic_radio_button_checked);
                reportRudeOption.setChecked(false);
                reportRudeOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportSpamOption.setChecked(false);
                reportSpamOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportScamOption.setChecked(false);
                reportScamOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                break;
            case "RUSE_OR_ABUSIVE":
                selectedReportType = "RUSE_OR_ABUSIVE";
                dontReportOption.setChecked(false);
                dontReportOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportFakeOption.setChecked(false);
                reportFakeOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportInappropriateOption.setChecked(false);
                reportInappropriateOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportRudeOption.setChecked(true);
                reportRudeOption.setCheckMarkDrawable(R.drawable.ic_radio_button_checked);
                reportSpamOption.setChecked(false);
                reportSpamOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportScamOption.setChecked(false);
                reportScamOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                break;
            case "SPAM":
                selectedReportType = "SPAM";
                dontReportOption.setChecked(false);
                dontReportOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportFakeOption.setChecked(false);
                reportFakeOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportInappropriateOption.setChecked(false);
                reportInappropriateOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportRudeOption.setChecked(false);
                reportRudeOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportSpamOption.setChecked(true);
                reportSpamOption.setCheckMarkDrawable(R.drawable.ic_radio_button_checked);
                reportScamOption.setChecked(false);
                reportScamOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                break;
            case "SCAM":
                selectedReportType = "SCAM";
                dontReportOption.setChecked(false);
                dontReportOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportFakeOption.setChecked(false);
                reportFakeOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportInappropriateOption.setChecked(false);
                reportInappropriateOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportRudeOption.setChecked(false);
                reportRudeOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportSpamOption.setChecked(false);
                reportSpamOption.setCheckMarkDrawable(R.drawable.ic_unchecked);
                reportScamOption.setChecked(true);
                reportScamOption.setCheckMarkDrawable(R.drawable.ic_radio_button_checked);
                break;
        }
    }

    public void blockUser() {
        ArrayList<AppUser> blockedUsers = new ArrayList<>();
        blockedUsers.add(targetUser);
        // addAllUnique keeps the target from appearing twice in blockedUsers, even if this user is
        // blocked again from another report.
        currentUser.addAllUnique("blockedUsers", blockedUsers);
        // saveEventually lets the change be sent later, and the screen closes right away without
        // waiting for the server to confirm it.
        currentUser.saveEventually();
        AppUtils.hideLoading(this);
        onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Receives the result of the existing-report lookup. A null exception means a report from this
     * user to the target is already stored, so no second one is saved. Only blocking is still
     * done, when it was requested. Object-not-found means no earlier
     * report exists, so a new one is saved here. Any other error hides the loading indicator and
     * says so.
     */
    public void onExistingReportChecked(boolean blockAfter, String reportType, Report report, ParseException e) {
        // A found report with no block requested ends here with the already-reported message, and
        // the screen stays open.
        if (e == null) {
            if (blockAfter) {
                blockUser();
            } else {
                AppUtils.hideLoading(this);
                AppUtils.showMessage(this, this.getString(R.string.already_reported), true);
            }
        } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
            // User has not reported user then report
            saveReport(reportType, blockAfter);
        } else {
            AppUtils.hideLoading(this);
            AppUtils.showMessage(this, this.getString(R.string.error_ocurred), true);
        }
    }
}

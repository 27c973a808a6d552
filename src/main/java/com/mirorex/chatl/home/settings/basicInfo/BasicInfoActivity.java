/*
 * Lets the signed-in user edit their name, birthday and gender. Each change is written straight to
 * the current Parse user and queued with saveEventually. onCreate binds the views, loads the user,
 * fills the fields and wires the listeners, and onResume refreshes the name and birthday. A picked
 * date goes through birthdayListener, which derives the age and stores both values. The name
 * dialog hands its text to saveName, and the radio group calls onGenderChanged. All handlers share
 * the user field set in onCreate and need a signed-in user.
 */
package com.mirorex.chatl.home.settings.basicInfo;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.mirorex.chatl.R;
import com.parse.ParseUser;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import view.support.TimeFormatter;

import app.chat.model.AppUser;
import app.chat.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Settings screen for editing the user's basic information.
 */
public class BasicInfoActivity extends AppCompatActivity {
    public LinearLayout basicInfoLayout;
    public LinearLayout birthdayLayout;
    public TextView nameText;
    public TextView birthdayText;
    public RadioGroup genderGroup;
    public AppCompatRadioButton femaleButton;
    public AppCompatRadioButton maleButton;
    /**
     * Holds "male", "female" or null, mirroring the checked radio button.
     */
    public String gender = null;

    public Toolbar toolbar;
    public AppUser user;
    /**
     * Year, zero-based month and day, as Calendar and DatePicker use them; they stay 0 until the
     * first pick and seed the picker's starting date.
     */
    public int birthYear;
    public int birthMonth;
    public int birthDay;
    public Date birthday;
    public Date birthdayDate;
    public Integer age;

    /**
     * Does nothing when the input method service is unavailable.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public DatePickerDialog.OnDateSetListener birthdayListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            birthYear = year;
            birthMonth = monthOfYear;
            birthDay = dayOfMonth;

            Calendar calendar = Calendar.getInstance();
            // set changes only the date fields, so the current time of day is kept in the stored
            // birthday.
            calendar.set(birthYear, birthMonth, birthDay);
            Date birth = calendar.getTime();

            Calendar today = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.set(birthYear, birthMonth, birthDay);
            // Example: if today is day 70 of the year and the birth date is day 172, 24 calendar
            // years apart, years drops to 23 because this year's birthday has not come yet.
            int years = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
                years--;
            }
            age = years;

            birthday = birth;

            // Copy of the birthday used only for display.
            Date newBirthday = new Date(birthday.getTime());

            // formats the date to display

            birthdayDate = newBirthday;
            birthdayText.setText(AppUtils.formatDate(birthdayDate));

            // saves it in object
            user.put("birthday", birthday);
            user.setAge(age);
            // saveEventually queues the save and sends it when the network allows, so the screen
            // does not wait on it.
            user.saveEventually();
        }
    };

    public void showDatePicker() {
        // The dialog opens on the last picked date held in the birth fields.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DatePickerTheme, birthdayListener, birthYear, birthMonth, birthDay);

        final Calendar calendar = Calendar.getInstance();
        final Calendar eighteen = Calendar.getInstance();

        // set 18 years old as max date old allowed
        eighteen.add(Calendar.YEAR, -18);
        // The latest selectable date is exactly 18 years ago, so the user must be at least 18.
        datePickerDialog.getDatePicker().setMaxDate(eighteen.getTimeInMillis());

        // set 65 years old as min date old allowed
        calendar.add(Calendar.YEAR, -65);
        // The earliest selectable date is 65 years ago; together the bounds allow ages 18 through
        // 65.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

        datePickerDialog.show();
    }

    public void showNameDialog() {
        final EditText input = new EditText(this);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        String name = getString(R.string.name);
        alert.setTitle(name);
        // Not cancelable, so only the buttons close the dialog.
        alert.setCancelable(false);
        alert.setView(input);
        // Prefilled with the stored name so it can be edited in place.
        input.setText(user.getName());

        String ok = getString(R.string.ok);


        alert.setPositiveButton(ok, (dialog, which) -> {
            saveName(input, dialog, which);
        });
        // A null listener means Cancel just dismisses without saving.
        alert.setNegativeButton(getString(R.string.cancel), null);
        alert.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info);

        toolbar = findViewById(R.id.toolbar);
        basicInfoLayout = findViewById(R.id.basic_info);
        birthdayLayout = findViewById(R.id.birthday_layout);
        nameText = findViewById(R.id.textName);
        birthdayText = findViewById(R.id.birthday);
        genderGroup = findViewById(R.id.gender_group);
        maleButton = findViewById(R.id.gender_male);
        femaleButton = findViewById(R.id.gender_female);

        setSupportActionBar(toolbar);
        // Valid only after setSupportActionBar has installed the toolbar.
        getSupportActionBar().setTitle(getString(R.string.basic_info));
        getSupportActionBar().setElevation(4f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TimeFormatter.setStatusBarColor(this, R.color.white);
        TimeFormatter.setLightStatusBar(this);

        // gets data from parse
        user = (AppUser) ParseUser.getCurrentUser();
        // With no user, the fields keep their layout defaults but the listeners are still
        // attached.
        if (user != null) {
            // assigns a uid if the user has none
            if (user.getUid() == 0) {
                // A uid of 0 counts as missing, so one is generated and saved once.
                user.setUid(AppUtils.generateUid());
                user.saveEventually();
            }

            if (!user.getName().isEmpty()) {
                nameText.setText(user.getName());
            } else {
                nameText.setVisibility(View.GONE);
            }

            if (user.getBirthday() != null) {
                birthdayText.setText(AppUtils.formatDate(user.getBirthday()));
            } else {
                birthdayText.setVisibility(View.GONE);
            }

            // A stored value other than "male" or "female" leaves both buttons unchecked.
            if (!user.getGender().isEmpty()) {
                if (user.getGender().equals("male")) {
                    maleButton.setChecked(true);
                    gender = "male";
                } else if (user.getGender().equals("female")) {
                    femaleButton.setChecked(true);
                    gender = "female";
                } else {
                    gender = null;
                }
            }
        }

        birthdayLayout.setOnClickListener(view -> {
            showDatePicker();
        });
        // Gaining focus also opens the picker, hiding the keyboard first.
        birthdayLayout.setOnFocusChangeListener((view, b) -> {
            if (b) {
                hideKeyboard(view);
                showDatePicker();
            }
        });

        genderGroup.setOnCheckedChangeListener(this::onGenderChanged);
        basicInfoLayout.setOnClickListener(view -> {
            showNameDialog();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-shows fields hidden in onCreate once a value exists, for example after the name is
        // set.
        if (user != null) {
            if (!user.getName().isEmpty()) {
                nameText.setText(user.getName());
                nameText.setVisibility(View.VISIBLE);
            }
            if (user.getBirthday() != null) {
                birthdayText.setText(AppUtils.formatDate(user.getBirthday()));
                birthdayText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes the screen the same way as Back.
        onBackPressed();
        return true;
    }

    public void saveName(EditText input, DialogInterface dialog, int which) {

        String name = input.getText().toString().trim();

        // length() > 2 already rules out empty input, so the trimmed name needs at least 3
        // characters and must differ from the stored one.
        if (!name.isEmpty() && name.length() > 2 && !name.equals(user.getName())) {
            // username is the full name followed by the first name, lowercased without spaces
            String[] names = name.split(" ");
            String firstName = names[0];

            // Example: "Foo Bar" gives "Foo BarFoo", then "foobarfoo" once it is lowercased and
            // spaces are removed.
            String username = name + firstName;
            username = username.toLowerCase().trim().replaceAll(" ", "");

            user.put("first_name", firstName);
            user.put("name", name);
            user.put("username", username);
            user.saveEventually();

            // The dialog callback already runs on the UI thread, so runOnUiThread executes this
            // immediately.
            runOnUiThread(() -> {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(name);
            });
        }
    }

    public void onGenderChanged(RadioGroup group, int checkedId) {
        // Reads the group's current checked id, not checkedId. A cleared selection (-1) matches
        // neither branch and saves nothing.
        if (group.getCheckedRadioButtonId() == maleButton.getId()) {
            gender = "male";
            user.put("gender", gender);
            user.saveEventually();
        } else if (group.getCheckedRadioButtonId() == femaleButton.getId()) {
            gender = "female";
            user.put("gender", gender);
            user.saveEventually();
        }
    }


}

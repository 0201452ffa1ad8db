/*
 * Lists the auto-delete choices as single-choice rows and stores the chosen row's index under
 * pref_delete_new. The stored value is a position in AutoClearDays.DAY_OPTIONS, not a day count,
 * so the day count is the entry at that index.
 */
package com.kp.epaperpdf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf.utils.AutoClearDays;
import com.kp.epaperpdf7.R;

/** Chooses after how many days downloaded editions are deleted, then goes on to the splash. */
public class DeleteDaysListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_days);
        setTitle("Auto Delete Downloads");
        String[] labels = new String[AutoClearDays.DAY_OPTIONS.length];
        for (int i = 0; i < labels.length; i++) {
            int days = AutoClearDays.DAY_OPTIONS[i];
            // Example: 0 gives Never, 1 gives After 1 day, 7 gives After 7 days.
            labels[i] = days == 0 ? "Never" : "After " + days + (days == 1 ? " day" : " days");
        }
        ListView list = findViewById(R.id.days_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        // An unset preference reads as 0, which checks the first row, Never.
        list.setItemChecked(AppPrefs.getInstance(this).getInt("pref_delete_new"), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            AppPrefs.getInstance(this).putInt("pref_delete_new", position);
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        });
    }
}

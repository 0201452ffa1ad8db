/*
 * Maps a drawer item's id to the screen it starts. An id that matches nothing starts nothing, and
 * the calling activity stays open underneath.
 */
package com.kp.epaperpdf.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.kp.epaperpdf.activity.DeleteDaysListActivity;
import com.kp.epaperpdf.activity.DownloadedFixEPaperEditionListActivity;
import com.kp.epaperpdf.activity.LanguageListActivity;
import com.kp.epaperpdf.activity.MainActivity;
import com.kp.epaperpdf7.R;

/** The drawer menu's entries. */
public class MenuActions {
    public static void handleMenuItem(MenuItem item, Activity activity) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            // No intent flags are set, so MainActivity is started anew on top of the stack each
            // time.
            activity.startActivity(new Intent(activity, MainActivity.class));
        } else if (id == R.id.nav_downloaded) {
            activity.startActivity(new Intent(activity, DownloadedFixEPaperEditionListActivity.class));
        } else if (id == R.id.nav_languages) {
            // Only this entry adds an extra, isForceShow set to true.
            activity.startActivity(new Intent(activity, LanguageListActivity.class).putExtra("isForceShow", true));
        } else if (id == R.id.nav_delete_days) {
            activity.startActivity(new Intent(activity, DeleteDaysListActivity.class));
        }
    }
}

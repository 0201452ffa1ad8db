/*
 * Main screen: hosts HomeFragment inside a navigation drawer and runs start-up work in onCreate.
 * It wires the toolbar and drawer, then may delete old downloads based on the saved delete-days
 * setting, at most once every six hours. It then shows a notice from cached sync JSON and adds
 * HomeFragment only on a fresh start. It also counts opens, shows a disclaimer until it is
 * accepted, attaches the banner ad and makes sure a "uniqueId" exists. initViews must run first,
 * because showNotice writes to noticeTextView.
 */
package com.kp.epaperpdf.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.kp.epaperpdf.bean.SynchData;
import com.kp.epaperpdf.fragment.HomeFragment;
import com.kp.epaperpdf.utils.AdManager;
import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf.utils.AutoClearDays;
import com.kp.epaperpdf.utils.Logger;
import com.kp.epaperpdf.utils.MainApplication;
import com.kp.epaperpdf.utils.MenuActions;
import com.kp.epaperpdf.utils.NewsUtils;
import com.kp.epaperpdf7.R;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in onCreate; resumeAds checks it for null before use.
     */
    AdManager adManager;

    private Toolbar toolbar;
    private TextView noticeTextView;

    /**
     * Filled by loadDeleteDaysSetting; a value of 0 or less means no deletion is done.
     */
    private int deleteDays = 0;

    private void showHomeFragment(Bundle savedInstanceState) {
        // When state is being restored, the fragment manager brings back the existing fragment, so
        // a new HomeFragment is added only on first creation.
        if (savedInstanceState == null) {
            HomeFragment firstFragment = new HomeFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout, firstFragment);
            transaction.commit();
        }
    }


    private void initViews() {


        toolbar = findViewById(R.id.toolbar);
        noticeTextView = findViewById(R.id.noticetextview);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * On app start check the delete days setting
     */
    private void loadDeleteDaysSetting() {
        AppPrefs prefs = AppPrefs.getInstance(this);

        // The saved value is an index into AutoClearDays.DAY_OPTIONS, not a number of days. The
        // day count is whatever entry that index selects.
        int autoDeleteDays = prefs.getInt("pref_delete_new");
        deleteDays = AutoClearDays.DAY_OPTIONS[autoDeleteDays];
    }

    /**
     * If there are items which are older then the given number of days, then delete that items
     */
    private void deleteOldFilesIfDue() {
        loadDeleteDaysSetting();
        try {
            if (deleteDays > 0) {
                // 6 * 60 * 60 * 1000 is 21,600,000 ms, or six hours. The time is saved before
                // deleteOldFiles runs, so a failed deletion is not tried again until the next
                // six-hour window.
                if (AppPrefs.getInstance(this).getLong("lastdelete") + 6 * 60 * 60 * 1000 < System.currentTimeMillis()) {
                    AppPrefs.getInstance(this).putLong("lastdelete", System.currentTimeMillis());
                    NewsUtils.deleteOldFiles(deleteDays);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so showNotice below still runs.
            Logger.logError("Error while deleting old files", e);
        }

        // Called here rather than directly from onCreate, so the notice is set up right after the
        // delete step on every start.
        showNotice();
    }

    private void ensureUniqueId() {

        // A UUID is stored only when none exists, so the same id is kept across launches.
        if (NewsUtils.isNull(AppPrefs.getInstance(this).getString("uniqueId"))) {

            AppPrefs.getInstance(this).putString("uniqueId", NewsUtils.randomUuid());
        }

    }

    private void resumeAds() {
        if (adManager != null) {
            adManager.refreshBanner();
        }
    }


    void showNotice() {

        // Parses the cached "synchdata" JSON; Gson returns null when there is nothing stored,
        // which skips the whole notice block.
        SynchData data = new Gson().fromJson(AppPrefs.getInstance(this).getString("synchdata"), SynchData.class);
        if (data != null) {


            // The ads-shown flag in MainApplication takes the value of the sync data's
            // shouldLockPDF field.
            MainApplication.getInstance().setAdsShown(data.isShouldLockPDF());

            if (data.getNotice() != null)
                if (data.getNotice().getText() != null)
                    if (!data.getNotice().getText().equals("")) {
                        // The notice is shown only when its text is non-null and non-empty.
                        // Setting the view as selected is what lets a marquee-ellipsized TextView
                        // scroll.
                        noticeTextView.setSelected(true);
                        noticeTextView.setVisibility(View.VISIBLE);
                        noticeTextView.setText(data.getNotice().getText());
                        noticeTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("custom_click", "Notice");
                                // Logs a "view_item" analytics event with custom_click "Notice"
                                // before opening the notice URL.
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("view_item", bundle);

                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getNotice().getNoticeUrl()));
                                startActivity(browserIntent);
                            }
                        });
                    }

        }
    }


    void showDisclaimer() {

        // Shown on every start until Accept stores true under "first_opem_0608". Full T&C opens
        // the browser and finishes this activity without storing the flag, so the disclaimer
        // appears again on the next launch.
        if (!AppPrefs.getInstance(this).getBoolean("first_opem_0608")) {
            AlertDialog.Builder alertDialogBuilderUserAgreement = new AlertDialog.Builder(this);
            alertDialogBuilderUserAgreement.setTitle("Disclaimer!")
                    .setMessage(R.string.consent_message).setPositiveButton("Full T&C", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://epaper-app.example/blog/disclaimer/"));
                    startActivity(browserIntent);
                    finish();
                    dialog.dismiss();
                }
            }).setNegativeButton("Accept", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppPrefs.getInstance(MainActivity.this).putBoolean("first_opem_0608", true);
                }
            }).create();
            // Back and outside touches cannot dismiss the disclaimer.
            alertDialogBuilderUserAgreement.setCancelable(false);
            alertDialogBuilderUserAgreement.show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        initViews();


        deleteOldFilesIfDue();

        showHomeFragment(savedInstanceState);


        // "homeopen" is increased on every creation, which includes recreation after a
        // configuration change.
        int openCount = AppPrefs.getInstance(this).getInt("homeopen");

        AppPrefs.getInstance(this).putInt("homeopen", ++openCount);


        showDisclaimer();

        // ADS
        adManager = new AdManager();

        // The banner is attached on every start but refreshed only when MainApplication reports
        // that ads are enabled.
        adManager.attachViews(this, (AdView) findViewById(R.id.adView));

        if (MainApplication.getInstance().isAdsEnabled()) {
            resumeAds();
        }

        ensureUniqueId();


    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Delegates the chosen item to MenuActions and closes the drawer; returning true marks the
        // item as handled.
        MenuActions.handleMenuItem(item, this);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // When the drawer is open, Back closes it instead of leaving the app.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


}

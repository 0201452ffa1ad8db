/*
 * Shows the editions saved on the device for one date, which is held in selectedDate and defaults
 * to NewsUtils.formatDate(0). It lists the files in that date's folder under the documents
 * directory, turns each file name into a bean, sorts them and hands them to a grid adapter.
 * Loading needs the write-storage permission. onCreate requests it and loads at once only if it is
 * already held; otherwise the permission callback does the load once it is granted. The date
 * picker and swipe-to-refresh both rewrite or reuse selectedDate and then call loadEditions again.
 * initViews must run before the other setup steps, because they use the views it looks up.
 */
package com.kp.epaperpdf.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.epaper.core.adapter.DownloadedEditionAdapter;
import app.epaper.core.support.ContextHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.kp.epaperpdf.bean.FixEPaperEditionListBean;
import com.kp.epaperpdf.utils.MenuActions;
import com.kp.epaperpdf.utils.NewsUtils;
import com.kp.epaperpdf7.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DownloadedFixEPaperEditionListActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView dateIconView;
    private TextView dateTextView;
    private Toolbar toolbar;
    private String selectedDate;


    /**
     * Request code for the storage request; onRequestPermissionsResult handles only this code and
     * passes any other to the superclass.
     */
    private int permissionRequestCode = 20;

    /**
     * Replaced with a new list on every loadEditions call rather than appended to, so it always
     * holds only the current date's files.
     */
    ArrayList<FixEPaperEditionListBean> editions;


    /**
     * Does nothing when the permission is already held. If Android says a rationale should be
     * shown, it shows a snackbar whose GRANT action makes the request; otherwise it requests
     * directly. The outcome arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {

        if (!NewsUtils.hasStoragePermission(this)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // LENGTH_INDEFINITE keeps the snackbar up until the user taps GRANT or another
                // snackbar replaces it.
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Permission is required to store and view newspaper.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("GRANT", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Request the permission
                                ActivityCompat.requestPermissions(DownloadedFixEPaperEditionListActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        });
                // Looks up the snackbar's own message view by the Material library's id so the
                // message text can be shown in white.
                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.WHITE);
                snackbar.show();


            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }


        }
    }

    /**
     * Opens the system app-details screen for this package, where the user can grant a permission
     * that can no longer be requested. It is reached only from the denial dialog.
     */
    private void openAppSettings() {
        Intent myAppSettings = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(
                "package:" + getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myAppSettings);
    }

    /**
     * Set default date in date view
     */
    private void initDefaultDate() {
        new ContextHelper(this);
        // showDatePicker splits this value on "-" into year, month and day, so it must stay in
        // that zero-padded year-month-day form.
        selectedDate = NewsUtils.formatDate(0);
        dateTextView.setText(selectedDate);
    }

    /**
     * Looks up and wires every view; initDefaultDate, requestStoragePermission and loadEditions
     * all use fields that are set here.
     */
    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Downloaded Papers");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dateTextView = findViewById(R.id.dateTv);
        dateIconView = findViewById(R.id.dateIconTv);

        dateIconView.setOnClickListener(this);

        recyclerView = findViewById(R.id.home_recycler_view);
        // The column count comes from an integer resource, so it can differ between device
        // configurations without changing code.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.gridview_item));
        recyclerView.setLayoutManager(mLayoutManager);

        coordinatorLayout = findViewById(R.id.maincoordinatorlayout);

        swipeRefreshLayout = findViewById(R.id.swipeContainer);
        // Pulling to refresh reloads only when storage permission is held; otherwise the spinner
        // just stops.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reload content
                if (NewsUtils.hasStoragePermission(DownloadedFixEPaperEditionListActivity.this))
                    loadEditions();
                else
                    swipeRefreshLayout.setRefreshing(false);
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the toolbar's drawer icon to the drawer's open and close events;
        // syncState sets the icon to match the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }


    /**
     * Date picker to select date
     */
    private void showDatePicker() {
        // Seeds the picker from the current selection. The stored month is one-based and
        // DatePickerDialog expects zero-based, so a month part of 3 is passed as 2.
        String selectedDateSplit[] = selectedDate.split("-");
        int selYear = Integer.parseInt(selectedDateSplit[0]);
        int selMonth = Integer.parseInt(selectedDateSplit[1]);
        int selDay = Integer.parseInt(selectedDateSplit[2]);

        DatePickerDialog datePickerDialog = new DatePickerDialog(DownloadedFixEPaperEditionListActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Rebuilds selectedDate with zero padding. monthOfYear is zero-based, so a
                        // value above 8 means the one-based month is 10 or more and gets no
                        // leading zero. For example, monthOfYear 2 and dayOfMonth 5 give year +
                        // "-03-05", while 10 and 12 give year + "-11-12".
                        boolean isSingle = false;
                        if (dayOfMonth < 10) {
                            isSingle = true;
                        }

                        try {
                            if (monthOfYear > 8) {
                                if (isSingle) {
                                    selectedDate = year + "-" + (monthOfYear + 1) + "-" + "0" + dayOfMonth;
                                } else {
                                    selectedDate = year + "-" +
                                            (monthOfYear + 1) + "-" + dayOfMonth;
                                }
                            } else {
                                if (isSingle) {
                                    selectedDate = year + "-" + "0" + (monthOfYear + 1) + "-" + "0" + dayOfMonth;
                                } else {
                                    selectedDate = year + "-" + "0" +
                                            (monthOfYear + 1) + "-" + dayOfMonth;
                                }
                            }
                            dateTextView.setText(selectedDate);
                            // Reloads the grid for the newly chosen date.
                            loadEditions();

                        } catch (Exception e) {
                        }
                    }
                }, selYear, selMonth - 1, selDay);


        // The Cancel button runs no code of its own, so the selection stays unchanged.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
        // Back and outside touches do not close the dialog, so it closes only through its buttons.
        datePickerDialog.setCancelable(false);
        // Hides the calendar view so the picker shows only its spinners.
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        datePickerDialog.show();
    }

    private void loadEditions() {
        // The documents path is joined to the date with no separator added, so it must already end
        // in one.
        String docPath = NewsUtils.getDocumentsDirPath() + selectedDate + "/";

        File directory = new File(docPath);
        editions = new ArrayList<FixEPaperEditionListBean>();

        // A missing folder or a path that is not a directory leaves the list empty, and the empty
        // adapter below still clears the grid.
        if (directory.exists() && directory.isDirectory()) {
            File files[] = directory.listFiles();

            // listFiles returns null on an I/O error, which is treated the same as an empty
            // folder.
            if (files != null) {
                for (File child : files) {
                    // Subdirectories are skipped; only plain files become editions.
                    if (child.isFile()) {

                        // Split file name
                        String fileNameSplit[] = child.getName().split("_");

                        // The first two "_" parts are joined back together as the first value, and
                        // the second part is passed on its own. For example, a file named
                        // a_b_c.pdf gives "a_b" and "b".
                        editions.add(new FixEPaperEditionListBean(fileNameSplit[0] + "_" + fileNameSplit[1], fileNameSplit[1]));
                    }
                }


            }
        }

        // The order comes from FixEPaperEditionListBean's own comparison.
        Collections.sort(editions);


        // Clearing the adapter before setting the new one makes the grid drop its old item views
        // and rebind from the new list.
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(new DownloadedEditionAdapter(editions, selectedDate, this));


        // Stops the pull-to-refresh spinner after every load, including loads started by the date
        // picker or by the permission callback.
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_downloaded_fix_editionlist);


        initViews();
        initDefaultDate();

        // The permission request runs asynchronously, so the check below loads only when the
        // permission was already held; a new grant triggers the load from
        // onRequestPermissionsResult instead.
        requestStoragePermission();

        if (NewsUtils.hasStoragePermission(this))
            loadEditions();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A single result equal to PERMISSION_GRANTED counts as success; an empty result array,
        // which can come from an interrupted request, falls through to the denial path.
        if (requestCode == permissionRequestCode) {
            // Received permission result for storage permission.

            // Check if the only required permission has been granted
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission has been granted, preview can be displayed

                loadEditions();
            } else {

                // After a denial, a false value here means Android will not show the request
                // dialog again. In that case the user is sent to the app settings instead of
                // getting another prompt.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (showRationale) {
                    // A short snackbar is used because the user can still be asked again later
                    // through requestStoragePermission.
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, "Permission was not granted.", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                } else {

                    // Dialog for denied permission
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The dialog cannot be cancelled, so the user must choose either Settings or
                    // Cancel.
                    builder.setMessage("You cannot view newspaper unless you provide storage permission. \n Go to setting and grant permission.")
                            .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    openAppSettings();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    }).setCancelable(false).show();
                }
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Delegates the chosen item to MenuActions and then closes the drawer; returning true marks
     * the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        MenuActions.handleMenuItem(item, this);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // When the drawer is open, Back closes it instead of leaving the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // Only the date icon registers this listener, so it is the only case handled.
        switch (v.getId()) {

            case R.id.dateIconTv:

                showDatePicker();

                break;
        }
    }
}

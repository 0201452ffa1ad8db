/*
 * Shows one newspaper's edition list inside a drawer screen. The list arrives as a serialized
 * PaperList under the "data" intent extra, and the screen needs storage write permission. onCreate
 * registers a local receiver, reads redirect settings from stored sync data and asks for
 * permission. It shows the paper at once if permission is already held, or later from the
 * permission result. Each completed download reaches onDownloadComplete, which uses a counter in
 * AppPrefs to choose an interstitial, a redirect to a random URL, or just counting.
 */
package com.kp.epaperpdf.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.epaper.core.listener.DownloadListener;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.gson.Gson;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kp.epaperpdf.bean.ServerEpaperListBean;
import com.kp.epaperpdf.bean.SynchData;
import com.kp.epaperpdf.fragment.FixEditionFragment;
import com.kp.epaperpdf.utils.AdManager;
import com.kp.epaperpdf.utils.MainApplication;
import com.kp.epaperpdf.utils.MenuActions;
import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf.utils.NewsUtils;
import com.kp.epaperpdf7.R;

import lib.epaper.core.callback.AdDisplayListener;

import java.util.Collections;
import java.util.Random;

public class SecondActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, DownloadListener, AdDisplayListener {

    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    /**
     * Ties requestPermissions calls to the branch in onRequestPermissionsResult; results with
     * other codes go to the superclass.
     */
    private int permissionRequestCode = 20;
    /**
     * Read from stored sync data in initViews; at 0, onDownloadComplete never redirects and
     * openRedirectUrl does nothing.
     */
    private int redirectionCount = 0;
    /**
     * Set only when redirectionCount is positive and the sync data has a non-blank other URL;
     * otherwise it keeps its default null.
     */
    private String[] redirectUrls;
    /**
     * True when onCreate had no saved state, so showPaper adds the fragment only on first creation
     * and not after a recreation.
     */
    private boolean isFreshStart = false;
    private FirebaseAnalytics analytics;
    /**
     * Read from the intent in onCreate; a permission result arrives only after onCreate returns,
     * so showPaper finds it set by then.
     */
    private ServerEpaperListBean.PaperList paperList;

    /**
     * Created only when ads are enabled, so each use checks it for null.
     */
    AdManager adManager;
    /**
     * Does nothing when permission is already held. If a rationale should be shown, an indefinite
     * snackbar waits for GRANT before asking; otherwise the system prompt opens at once. Both
     * paths end in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (!NewsUtils.hasStoragePermission(this)) {

            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Permission is required to store and view newspaper."
                        , Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("GRANT",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ActivityCompat.requestPermissions(SecondActivity.this, new String[]{
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

                                    }
                                });
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

            }
        }
    }

    /**
     * Opens this app's system details screen, chosen by the package: URI, where the user can grant
     * permission by hand; NEW_TASK starts it as a separate task.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + this.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Granted shows the paper. A denial the system still allows asking about gives a short
        // notice. A denial with no rationale, as after the user blocks further prompts, leads to a
        // non-cancelable dialog that offers the settings screen. An empty grantResults array
        // counts as a denial.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                     showPaper();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, "Permission was not granted."
                            , Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);

            } else {
                new AlertDialog.Builder(this)
                        .setMessage("You cannot view newspaper unless you provide storage permission. \n " +
                                "Go to setting and grant permission."
                        )
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                openAppSettings();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets up the toolbar, drawer toggle and navigation listener, gets analytics, then parses the
     * JSON saved under "synchdata" with Gson to read the redirect settings.
     */
    private void initViews() {
        coordinatorLayout = findViewById(R.id.maincoordinatorlayout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        analytics= FirebaseAnalytics.getInstance(this);
        Gson gson = new Gson();
        AppPrefs appPrefs = AppPrefs.getInstance(this);
        SynchData synchData = gson.fromJson(appPrefs.getString("synchdata"), SynchData.class);
        // If nothing parses to an object, redirectionCount stays 0 and redirects stay off.
        if(synchData != null) {
            redirectionCount = synchData.getRedirectionCount();
            if (synchData.getRedirectionCount() > 0 && !NewsUtils.isNullOrBlank(synchData.getOtherUrl())) {
                String displayUrl = synchData.getOtherUrl();

                // The other URL joins several URLs with a literal "$$"; for example "a$$b" splits
                // into the two candidates "a" and "b".
                redirectUrls = displayUrl.split("\\$\\$");
            }
        }
    }

    private void showPaper() {
        // Runs only with a non-empty item list; with none, neither the fragment nor the disclaimer
        // is shown.
        if (paperList.getItems() != null && paperList.getItems().size() > 0 ) {

            // After a recreation the fragment manager restores the existing fragment, so adding
            // again would stack a second copy.
            if (isFreshStart) {
                FixEditionFragment fragment = FixEditionFragment.newInstance(paperList);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.framelayout, fragment);
                transaction.commit();
            }
            String listTxt = String.format(getString(R.string.disclaimer_paper_page), paperList.getEpaperUrl());
            TextView disclaimer = findViewById(R.id.disclaimer);
            disclaimer.setText(listTxt);
        }
    }

    /**
     * Picks one redirect URL uniformly at random, logs it as a view_item event under redirect_url,
     * and opens it in PDFWebviewActivity through the pdfurl extra.
     */
    void openRedirectUrl() {
        if(redirectionCount>0 && redirectUrls.length>0) {
            String url = redirectUrls[new Random().nextInt(redirectUrls.length)];
            Bundle bundle = new Bundle();
            bundle.putString("redirect_url", url);
            analytics.logEvent("view_item", bundle);
            Intent intent = new Intent(this, PDFWebviewActivity.class);
            intent.putExtra("pdfurl", url);
            startActivity(intent);
        }
    }

    private void setupAds() {

    }



    /**
     * Returning true marks the drawer item as selected after MenuActions handles it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        MenuActions.handleMenuItem(menuItem,this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Downloads are counted in the "downloadcount" preference. An interstitial needs more than 2
     * counted downloads and a true result from showInterstitial. Otherwise, a count that this
     * download brings to a multiple of redirectionCount opens a redirect. Either outcome resets the
     * count to 0, and any other outcome increments it.
     */
    @Override
    public void onDownloadComplete() {
        // The redirect test uses downloaded + 1, the count including this download. With
        // redirectionCount 3, a stored 2 and no interstitial, 3 % 3 is 0, so the count resets and
        // a redirect opens; a stored 1 would become 2 instead.
        long downloaded =  AppPrefs.getInstance(SecondActivity.this).getLong("downloadcount");
        // showInterstitial is evaluated last, so it is called only when ads exist and at least 3
        // downloads are counted; a false result falls through to the redirect test.
        if(adManager != null && downloaded>2 && adManager.showInterstitial()) {
            AppPrefs.getInstance(SecondActivity.this).putLong("downloadcount",0);
        } else {
            if(redirectionCount!=0 && (downloaded + 1) % redirectionCount == 0) {
                AppPrefs.getInstance(SecondActivity.this).putLong("downloadcount",0);
                // Any exception from opening the redirect is swallowed, and the count has already
                // been reset.
                try {
                    openRedirectUrl();
                }catch (Exception e) {}
            }
             else {
                AppPrefs.getInstance(SecondActivity.this).putLong("downloadcount",++downloaded);
            }
        }
    }

    @Override
    public void showAd() {
        // The AdDisplayListener callback ignores showInterstitial's result and does nothing
        // without ads.
        if (adManager != null) adManager.showInterstitial();
    }

    /**
     * Turns each "download_complete_fix" local broadcast, registered in onCreate, into one
     * onDownloadComplete call.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadComplete();
        }
    };

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The first back press only closes an open drawer; when it is closed, normal back handling
        // runs.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_second);
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("download_complete_fix"));
        initViews();
        requestStoragePermission();
        isFreshStart = savedInstanceState == null;
        paperList = (ServerEpaperListBean.PaperList)getIntent().getExtras().getSerializable("data");
        if(paperList != null && paperList.getItems() != null) {
            // Sorts the items in place by their natural order before the fragment receives them.
            Collections.sort(paperList.getItems());
        }
        getSupportActionBar().setTitle(paperList.getNewspaperName());
        // Without permission, showPaper runs later from onRequestPermissionsResult instead.
        if(NewsUtils.hasStoragePermission(this)) {
            showPaper();
        }
        // Only when the application enables ads does the ad manager bind to the layout's AdView
        // and prepare an interstitial.
        if(MainApplication.getInstance().isAdsEnabled()) {
            adManager = new AdManager();
            adManager.attachViews(this, (AdView)findViewById(R.id.adView));
            if (MainApplication.getInstance().isAdsEnabled()) {
                adManager.initInterstitial();
            }
        }
        if(MainApplication.getInstance().isAdsEnabled()) {
            setupAds();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_epaper, menu);
        // Hides the e-paper action when the paper has no e-paper URL, so onOptionsItemSelected
        // cannot launch a blank one.
        if (NewsUtils.isNullOrBlank(paperList.getEpaperUrl())) {
            MenuItem item = menu.findItem(R.id.action_epaper);
            item.setVisible(false);
        }
        return true;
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
    protected void onDestroy() {
        // Unregisters before super.onDestroy so that no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A Custom Tab with a share item, the page title and a primary-colour toolbar is built on
        // every call, but only the e-paper action launches it; every item is reported as handled.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.addDefaultShareMenuItem();
        builder.setShowTitle(true);
        builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        CustomTabsIntent customTabsIntent = builder.build();
        if (item.getItemId() == R.id.action_epaper) {
            customTabsIntent.launchUrl(this, Uri.parse(paperList.getEpaperUrl()));

        }

        return true;
    }
}

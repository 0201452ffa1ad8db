/*
 * Gates entry to MainActivity on a sync step: it fetches the sync document, stores it in AppPrefs,
 * then checks it. With no parsed sync data it moves straight on. If the sync data names an app
 * version other than the installed one, a blocking update dialog replaces everything else.
 * Otherwise the edition and banner files are refreshed when their versions changed, each path sets
 * its flag, and the screen moves on only once both flags are true.
 */
package com.kp.epaperpdf.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.epaper.core.network.ApiClient;
import app.epaper.core.network.ResponseCallback;

import com.google.gson.Gson;

import com.kp.epaperpdf.bean.SynchData;
import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf.utils.NewsUtils;
import com.kp.epaperpdf7.R;

import okhttp3.Headers;

public class SplashActivity extends BaseActivity {

    /**
     * Both flags start false and are each set once, by the banner and edition paths respectively.
     */
    boolean bannerLoaded;
    boolean editionLoaded;

    /**
     * Called after each flag is set, so whichever path finishes last starts MainActivity and
     * finishes the splash.
     */
    private void navigateIfReady() {
        if(bannerLoaded && editionLoaded) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    void checkSynchData() {
        Gson gson = new Gson();
        AppPrefs appPrefs = AppPrefs.getInstance(this);
        // Reads the JSON that fetchSynchData just stored, or an earlier copy if no new body was
        // stored.
        SynchData synchData = gson.fromJson(appPrefs.getString("synchdata"), SynchData.class);
        if(synchData != null) {
            // When the update dialog is shown, no downloads start and the splash waits on the
            // dialog's buttons.
            if (!checkAppVersion(synchData)) {
                downloadEdition(synchData); // download the epaper editions if required.
                downloadBanner(synchData);  // download the banner if required.
            }
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    boolean checkAppVersion(SynchData synchData) {
       boolean appUpdated = false;
       String latestVersion = null, feature = null;
       // If several entries name this package, the last one wins.
       for(SynchData.Version version : synchData.getVersion()) {
           if ("com.kp.epaperpdf7".equalsIgnoreCase(version.getAppName())) {
               latestVersion = version.getName();
               feature = version.getFeature();
           }
       }
       // Any name other than the installed "1.3" triggers the prompt, so "1.4" and "1.30" prompt.
       if (latestVersion != null && !latestVersion.equals("1.3")) {
           // Non-cancelable, so the user must pick update or APK download, and both finish the
           // splash.
           AlertDialog.Builder alert = new AlertDialog.Builder(this);

           alert.setTitle("Update Available");
           alert.setMessage(feature);
           alert.setCancelable(false);

           alert.setPositiveButton("Update ", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   Uri uri = Uri.parse("market://details?id=com.kp.epaperpdf7");
                   Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                   goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                           | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                           | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                   // If no app handles the market: URI, the same store page opens in the browser;
                   // finish runs first in both paths.
                   try {
                       finish();
                       startActivity(goToMarket);
                   } catch (ActivityNotFoundException e) {
                       finish();
                       startActivity(new Intent(Intent.ACTION_VIEW,
                               Uri.parse("https://play.google.com/store/apps/details?id=" + "com.kp.epaperpdf7")));
                   }
                   dialog.dismiss();
               }
           });
           alert.setNegativeButton("Download APK ", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   finish();
                   startActivity(new Intent(Intent.ACTION_VIEW,
                           Uri.parse("https://apk.example/download")));
               }
           });

           alert.create();
           alert.show();
           appUpdated = true;
       }
       return appUpdated;
    }

    void fetchSynchData() {
        // The Last-Modified header value is kept under the "Etag" key and passed back on the next
        // fetch.
        ApiClient.getInstance(this).fetchSynchData(AppPrefs.getInstance(getApplicationContext()).getString("Etag"), new ResponseCallback<String>(this) {
            @Override
            protected void onResponse(String synchDataResponse, Headers response) {

                if(!NewsUtils.isNull(response) && !NewsUtils.isNull(response.get("Last-Modified"))) {
                    AppPrefs.getInstance(getApplicationContext()).putString("Etag", response.get("Last-Modified"));
                }
                // When NewsUtils.isNull reports no body, the previously stored sync data stays in
                // place; checkSynchData runs in either case.
                if(!NewsUtils.isNull(synchDataResponse)) {
                    String isoData = NewsUtils.toUtf8(synchDataResponse);
                    AppPrefs.getInstance(getApplicationContext()).putString("synchdata", isoData);
                }
                checkSynchData();
            }
        });
    }

    void downloadBanner(SynchData synchData) {
        AppPrefs appPrefs = AppPrefs.getInstance(SplashActivity.this);
        // Fetches only when the stored banner version differs from the sync data's: a stored 4
        // against 5 fetches, while 5 against 5 goes straight to the flag.
        if(appPrefs.getInt("lastbannerdataversion") != synchData.getBanner().getVersion()) {
            ApiClient.getInstance(SplashActivity.this).fetchBanner(synchData.getBanner().getUrl(), new ResponseCallback<String>(SplashActivity.this) {
                @Override
                protected void onResponse(String bannerstring, Headers response) {
                    if(!NewsUtils.isNull(bannerstring)) {
                        NewsUtils.writeInternalFile(SplashActivity.this, bannerstring.getBytes(), "banner.json");
                        // The version is recorded only after a body was written, so a response
                        // with no body is retried on the next launch.
                        AppPrefs.getInstance(getApplicationContext()).putInt("lastbannerdataversion", synchData.getBanner().getVersion());
                    }
                    // Set even when no body arrived, so an empty banner response does not hold up
                    // navigation.
                    bannerLoaded = true;
                    navigateIfReady();
                }
            });
        } else {
            bannerLoaded = true;
            navigateIfReady();
        }
    }

    void downloadEdition(SynchData synchData) {
        AppPrefs appPrefs = AppPrefs.getInstance(SplashActivity.this);
        // Same version check as the banner, but against "lastdataversion", and it writes
        // edition.json.
        if(appPrefs.getInt("lastdataversion") !=synchData.getEpaperPDFData().getVersion()) {
            ApiClient.getInstance(SplashActivity.this).fetchEditions(synchData.getEpaperPDFData().getUrl(), new ResponseCallback<String>(SplashActivity.this) {
                @Override
                protected void onResponse(String editionstring, Headers response) {
                    if(!NewsUtils.isNull(editionstring)) {
                        NewsUtils.writeInternalFile(SplashActivity.this, editionstring.getBytes(), "edition.json");
                        AppPrefs.getInstance(getApplicationContext()).putInt("lastdataversion", synchData.getEpaperPDFData().getVersion());
                    }
                    // Set whether or not a body arrived, so navigation does not wait on a usable
                    // edition body.
                    editionLoaded = true;
                    navigateIfReady();
                }
            });
        } else {
            editionLoaded = true;
            navigateIfReady();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // All splash work starts from this one network call, and navigation follows from its
        // callback.
        fetchSynchData();
    }
}

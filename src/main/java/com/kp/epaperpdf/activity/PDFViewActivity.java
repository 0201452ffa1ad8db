/*
 * Opens a local PDF whose path and optional password arrive as intent extras, and shows it in a
 * PDFView with a scroll handle. When ads are enabled, it tries an interstitial on page changes to
 * non-zero multiples of five. onCreate prepares the AdManager, with its banner and interstitial,
 * before the first load, and onNewIntent reloads with the new intent, which also clears the
 * per-page ad record. A missing file closes the activity; an exception while configuring or
 * loading leaves it open and shows a dialog offering to send an email report. Pressing back tries
 * an interstitial and then leaves as usual.
 */
package com.kp.epaperpdf.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.android.gms.ads.AdView;
import com.kp.epaperpdf.utils.AdManager;
import com.kp.epaperpdf.utils.MainApplication;
import com.kp.epaperpdf7.R;

import java.io.File;
import java.util.HashMap;

public class PDFViewActivity extends BaseActivity {
    
    private PDFView pdfView;
    /**
     * Pages that already had an interstitial shown. A new map is created on each load, so a new
     * document starts with nothing recorded.
     */
    private HashMap<Integer, Boolean> adShownPages = new HashMap<>();
    /**
     * Created only in onCreate when ads are enabled; otherwise it stays null.
     */
    private AdManager adManager;

    private void resumeAds() {
        if (adManager != null) {
            adManager.refreshBanner();
        }
    }

    /**
     * The intent must carry extras with a "pdfpath" string, because the path is turned into a File
     * before the try block. The "password" extra is passed to the configurator as read, so it is
     * null when absent.
     */
    void loadPdf(Intent intent){
        adShownPages = new HashMap<>();
        String pdfpath = intent.getExtras().getString("pdfpath");
        String password = intent.getExtras().getString("password");
        pdfView = (PDFView) findViewById(R.id.pdfView);
        File pdfFile = new File(pdfpath);
        // A missing file skips all rendering: a toast is shown and the activity finishes.
        if(pdfFile.exists()) {
            try {
                // View settings are applied before fromFile builds the configurator. A minimum
                // zoom of 1.0 stops the user from zooming out below the initial fit.
                pdfView.useBestQuality(true);
                pdfView.invalidate();
                pdfView.resetZoom();
                pdfView.enableAntialiasing(true);
                pdfView.setMinZoom(1.0f);
                pdfView.enableAnnotationRendering(true);

                PDFView.Configurator configurator = pdfView.fromFile(pdfFile);
                configurator.password(password);
                configurator.scrollHandle(new DefaultScrollHandle(this));
                configurator.onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // Example: reaching page 10 qualifies (non-zero and 10 % 5 == 0), and if
                        // the interstitial reports it was shown, page 10 is recorded so scrolling
                        // back to it shows no second ad. Page 0 never qualifies.
                        if (page != 0 && page % 5 == 0 && MainApplication
                                .getInstance().isAdsEnabled()
                                && (adManager != null && adShownPages.get(page) == null
                                || !adShownPages.get(page))) {

                            // A page is recorded only when showInterstitial returns true, so if
                            // the ad was not shown, the next visit to that page tries again.
                            if (adManager.showInterstitial()) {
                                adShownPages.put(page, true);
                            }
                        }
                    }
                });
                configurator.load();

                pdfView.loadPages();
            }catch (Exception e){
                // Any exception raised while setting up or loading reaches here. The activity
                // stays open, and the user is offered an email report instead.
                AlertDialog.Builder builder = new AlertDialog.Builder(PDFViewActivity.this);
                builder.setMessage("Please help us by reporting issue.\n Please mention following thing \n 1) Device Name/Model 2) Approximate Time of crash ");
                builder.setPositiveButton( "Report", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Mail Report
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setData(Uri.parse("mailto:"));
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "PDFViewer Problem");
                        intent.putExtra(Intent.EXTRA_TEXT, "PDFViewer Problem");
                        try {
                            startActivity(Intent.createChooser(intent, "Send mail..."));
                        }
                        catch (ActivityNotFoundException ex) {
                            Toast.makeText(PDFViewActivity.this,"There is no email client installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } );
                builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                } );
                builder.show();
                // The toast appears at the same time as the dialog, not after the dialog is
                // closed.
                Toast.makeText(getApplicationContext(),"Please report issue at : support@app.example",Toast.LENGTH_LONG).show();		}
        }
        else{
            Toast.makeText(getApplicationContext(),"File not exist.",Toast.LENGTH_LONG).show();
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        // The interstitial attempt does not block leaving: super.onBackPressed runs whether or not
        // an ad was shown.
        if (MainApplication.getInstance().isAdsEnabled() && adManager!=null) {
            adManager.showInterstitial();
        }
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);

        // The manager is attached to the banner view in the layout and its interstitial is
        // prepared before the PDF loads, so page-change ads can fire from the first scroll.
        if (MainApplication.getInstance().isAdsEnabled()) {
            adManager = new AdManager();
            adManager.attachViews(this, (AdView)findViewById(R.id.adView));
            if (MainApplication.getInstance().isAdsEnabled()) {
                adManager.initInterstitial();
            }
        }

        if (MainApplication.getInstance().isAdsEnabled()) {
            resumeAds();
        }

        // The first load uses the launching intent; later intents arrive through onNewIntent.
        loadPdf(getIntent());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The existing activity is reused. loadPdf looks up the view again and replaces the ad
        // map, so the new document gets its own per-page ad record.
        loadPdf(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
}

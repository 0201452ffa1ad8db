/*
 * Shows the web page from the "pdfurl" extra in a WebView with JavaScript and zoom enabled, and
 * sends any download the page starts to DownloadHelper under a generated .pdf name. A redirect
 * time read from the stored "synchdata" JSON starts a visible countdown, and canExit stays false
 * until it finishes. A zero or missing time allows leaving at once. Back first walks the WebView
 * history and leaves only when canExit is true, while the toolbar home button leaves directly.
 */
package com.kp.epaperpdf.activity;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import com.kp.epaperpdf.bean.SynchData;
import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf.utils.DownloadHelper;
import com.kp.epaperpdf7.R;

import java.util.UUID;

public class PDFWebviewActivity extends BaseActivity {
    private WebView webView;
    /**
     * Becomes true when the countdown finishes, or at once when there is no redirect time. It
     * gates leaving through onBackPressed.
     */
    private boolean canExit;
    /**
     * Read from the "title" extra before configureWebView runs. When true, a desktop browser user
     * agent is set.
     */
    private boolean showUrlTitle;
    /**
     * Length of the countdown in seconds; 0 means no timer.
     */
    private int redirectTime = 0;
    private TextView timerText;
    private CountDownTimer countdown;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        if (showUrlTitle) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
        }
        // Hides the on-screen zoom buttons on newer APIs while pinch zoom stays on through the
        // built-in controls.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // WebView remote debugging is enabled only when the app's debuggable flag is set.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    private void startCountdown() {
        // Runs for redirectTime * 1000 ms and ticks once a second; for example, 10 gives a 10000
        // ms timer.
        countdown = new CountDownTimer(redirectTime * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, shown modulo 60: 7400 ms shows "7", and 125000 ms shows "5".
                int seconds = (int) (millisUntilFinished / 1000);
                timerText.setText((seconds % 60) +"");
            }

            public void onFinish() {
                // When the timer ends, the label disappears and leaving is allowed.
                timerText.setVisibility(View.GONE);
                canExit = true;
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating the views of a destroyed activity.
        if (countdown != null) countdown.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // History comes first, so back leaves the activity only once the WebView cannot go back
        // any further.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            if (canExit) {
                super.onBackPressed();
                return;
            }
            Toast.makeText(getApplicationContext(), "You can exit after timer ends.", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfwebview);
        // The intent must carry extras; the URL is loaded as given.
        String url = getIntent().getExtras().getString("pdfurl");
        showUrlTitle = getIntent().getExtras().getBoolean("title");
        webView = (WebView) findViewById(R.id.webview);
        timerText = findViewById(R.id.progressBarTimerText);
        configureWebView(webView);
        webView.setWebViewClient(new WebViewClient() {

        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // new UUID(20, 20) gives the same prefix every time, so the millisecond timestamp
                // is what keeps file names apart.
                String fileName = new UUID(20, 20).toString() + System.currentTimeMillis() + ".pdf";
                DownloadHelper.getInstance(PDFWebviewActivity.this).enqueueDownload(url, fileName, PDFWebviewActivity.this);
            }
        });
        Gson gson = new Gson();
        // Gson returns null for a null string, which leaves redirectTime at 0 and lets the user
        // exit immediately.
        SynchData synchData = gson.fromJson(AppPrefs.getInstance(this)
                .getString("synchdata"), SynchData.class);
        if (synchData != null) redirectTime = synchData.getRedirectTime();
        webView.loadUrl(url);
        // The countdown starts right after loading begins, without waiting for the page to finish.
        if (redirectTime != 0) {
            startCountdown();
        }
        else {
            canExit = true;
            timerText.setVisibility(View.GONE);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button calls super.onBackPressed directly, skipping both the WebView
                // history and the timer check.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Displays a local PDF one page per fragment, in either a vertical or a horizontal pager; a stored
 * preference chooses which. Loading from an intent resets the page and ad state, binds the views,
 * wires the seek bar, and opens the file with Pdfium only long enough to read the page count and
 * title. It then closes the document and builds a pager whose fragments each receive the URI,
 * their page index and the password. The seek bar, a go-to-page dialog and the menu move between
 * pages. Each selection updates the one-based counter and may trigger an interstitial. Fragments
 * call toggleControls to show or hide the title, seek bar and counter.
 */
package com.kp.epaperpdf.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.kp.epaperpdf.fragment.FadePageTransformer;
import com.kp.epaperpdf.fragment.PageFragment;
import com.kp.epaperpdf.fragment.VerticalViewPager;
import com.kp.epaperpdf.utils.AdManager;
import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf.utils.GoToPageDialog;
import com.kp.epaperpdf.utils.MainApplication;
import com.kp.epaperpdf.utils.NewsUtils;
import com.kp.epaperpdf7.R;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import lib.epaper.core.adapter.ViewPagerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class PDFViewPagerActivity extends BaseActivity implements PageFragment.PageFragmentListener {
    /**
     * A file URI built from the "pdfpath" extra. Every page fragment receives it, and sharePdf
     * turns it back into a path.
     */
    private Uri pdfUri;
    private ViewPager horizontalPager;
    private VerticalViewPager verticalPager;
    private TextView pageNumberView;
    private TextView titleView;
    private SeekBar pageSeekBar;
    /**
     * Zero-based index of the page on screen. Each pager rebuild, such as a mode switch, restores
     * this page.
     */
    private int currentPage;
    /**
     * Set by openDocument. It is the seek bar maximum and the denominator of the "n/N" counter.
     */
    private int pageCount;
    private String pdfName;
    private String pdfPath;
    /**
     * The password that opened the document. It is set only after a successful open and copied
     * into each fragment's arguments.
     */
    private String password;
    /**
     * Kept from onCreateOptionsMenu so updateViewModeMenu can relabel the mode item; it is null
     * until the menu is created.
     */
    private Menu optionsMenu;
    /**
     * Mirrors the "PDF_VIEW_MODE_VERTICAL" preference. It decides which pager is shown and which
     * one every navigation call targets.
     */
    private boolean verticalMode;
    private boolean controlsVisible = false;
    private AdManager adManager;
    /**
     * Keyed by zero-based page index, and cleared on each load.
     */
    private HashMap<Integer, Boolean> adShownPages = new HashMap<>();

    private void resumeAds() {
        if (adManager != null) {
            adManager.refreshBanner();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pdf_viewpager);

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

        loadPdfFromIntent(getIntent());
    }

    /**
     * Order matters here. bindViews must run before setupSeekBar, which attaches a listener to
     * pageSeekBar, and pdfPath and pdfUri must be set before openDocument reads them. The document
     * is first opened with an empty password.
     */
    void loadPdfFromIntent(Intent intent) {
        adShownPages = new HashMap<>();
        // Resetting to 0 makes a new document open at its first page instead of the previous
        // document's position.
        currentPage = 0;
        verticalMode = AppPrefs.getInstance(this).getBoolean("PDF_VIEW_MODE_VERTICAL");
        bindViews();
        setupSeekBar();
        pdfPath = intent.getExtras().getString("pdfpath");
        pdfUri = Uri.fromFile(new File(pdfPath));
        openDocument("");
    }

    void bindViews() {
        verticalPager = (VerticalViewPager) findViewById(R.id.viewpager_pdf);
        horizontalPager = (ViewPager) findViewById(R.id.viewpager_pdf_horizontal);
        titleView = (TextView) findViewById(R.id.tv_pdfname);
        pageNumberView = (TextView) findViewById(R.id.tv_pdfpageno);
        pageSeekBar = (SeekBar) findViewById(R.id.seek_page);
    }
    /**
     * Opens the document only to read its metadata and then closes it, because each page fragment
     * opens its own copy from the URI. On success it sets the seek bar maximum to pageCount and
     * the counter to "1/N" before building the pager.
     */
    void openDocument(String password) {
        PdfiumCore pdfiumCore = new PdfiumCore(this);
        PdfDocument pdfDocument = null;
        ParcelFileDescriptor fd = null;
        try {
            fd = getContentResolver().openFileDescriptor(pdfUri, "r");
            pdfDocument = pdfiumCore.newDocument(fd, password);
            pageCount = pdfiumCore.getPageCount(pdfDocument);
            pdfName = pdfiumCore.getDocumentMeta(pdfDocument).getTitle();
            // When a path is present, the metadata title is replaced by the file name with its
            // last four characters removed. For example, "/sdcard/Download/news.pdf" gives "news".
            // The metadata title is kept only when the path is blank.
            if (!NewsUtils.isNullOrBlank(pdfPath)) {
                pdfName = pdfPath.substring(pdfPath.lastIndexOf("/")+1, pdfPath.length() - 4);
            }
            titleView.setText(pdfName);
            pageSeekBar.setMax(pageCount);
            pageNumberView.setText("1/" + pageCount);
            this.password = password;
            // Closing here releases the document's resources. Fragments never receive this
            // document, only the URI and password.
            pdfiumCore.closeDocument(pdfDocument);
        } catch (Exception error) {
            // On failure the document, or else the file, is closed if it was opened. The method
            // returns before any pager is built, so the screen shows no pages, only a message.
            if (pdfDocument != null) pdfiumCore.closeDocument(pdfDocument);
            else if (fd != null) try { fd.close(); } catch (IOException ignored) { }
            Toast.makeText(this, "Unable to open this PDF", Toast.LENGTH_LONG).show();
            return;
        }
        // The pager is built only after a successful open, once pageCount is known; one fragment
        // is made per page.
        if (verticalMode) {
            setupVerticalPager();

        }
        else {
            setupHorizontalPager();

        }
        // The controls are shown right after the pager appears. Scrolling hides them in horizontal
        // mode, and they hide one second after a page is selected in vertical mode.
        controlsVisible = true;
        updateControlsVisibility();
    }
    /**
     * Hides the vertical pager and builds a new adapter holding one PageFragment per page. Each
     * fragment is titled with its index string and gets the URI, index and password as arguments.
     */
    void setupHorizontalPager() {
        verticalPager.setVisibility(View.GONE);
        horizontalPager.setVisibility(View.VISIBLE);
        ViewPagerAdapter mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < pageCount; i++) {
            PageFragment fragment = new PageFragment();
            fragment.setListener(this);
            Bundle bundle = new Bundle();
            bundle.putParcelable("pdfUri", pdfUri);
            bundle.putInt("pageno", i);
            bundle.putString("password", password);
            fragment.setArguments(bundle);
            mAdapter.addFragment(fragment, i+"");
        }
        horizontalPager.setAdapter(mAdapter);
        horizontalPager.setPageTransformer(true, new FadePageTransformer());
        horizontalPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // In horizontal mode, any scroll movement hides the controls.
                controlsVisible = false;
                updateControlsVisibility();
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
            @Override
            public void onPageSelected(int position) {
                // The seek bar and counter are one-based: position 0 gives progress 1 and "1/N".
                pageSeekBar.setProgress(position + 1);
                pageNumberView.setText((position + 1) + "/" + pageCount);
                currentPage = position;
                showAdForPage(position);
            }
        });
        // Restoring currentPage keeps the reader on the same page when the mode is toggled.
        horizontalPager.setCurrentItem(currentPage);
    }
    void setupSeekBar() {
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (verticalMode) {
                    verticalPager.setCurrentItem(pageSeekBar.getProgress() - 1);
                }
                else {
                    horizontalPager.setCurrentItem(pageSeekBar.getProgress() - 1);
                }
            }
        });
    }
    /**
     * Same construction as the horizontal pager, but it shows the vertical one and reverses the
     * control behaviour: scrolling reveals the controls, and selecting a page hides them again
     * after a delay.
     */
    void setupVerticalPager() {
        horizontalPager.setVisibility(View.GONE);
        verticalPager.setVisibility(View.VISIBLE);
        ViewPagerAdapter mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < pageCount; i++) {
            PageFragment fragment = new PageFragment();
            fragment.setListener(this);
            Bundle bundle = new Bundle();
            bundle.putParcelable("pdfUri", pdfUri);
            bundle.putInt("pageno", i);
            bundle.putString("password", password);
            fragment.setArguments(bundle);
            mAdapter.addFragment(fragment, i+"");
        }
        verticalPager.setAdapter(mAdapter);
        verticalPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                controlsVisible = true;
                updateControlsVisibility();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageSelected(int position) {
                pageSeekBar.setProgress(position + 1);
                pageNumberView.setText((position + 1) + "/" + pageCount);
                currentPage = position;
                showAdForPage(position);
                // A Handler made on the main thread posts to the main looper. After 1000 ms it
                // hides the controls that scrolling had shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controlsVisible = false;
                        updateControlsVisibility();
                    }
                }, 1000);
            }
        });
        verticalPager.setCurrentItem(currentPage);
    }
    void sharePdf() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(
                this,
                getApplicationContext().getPackageName() + ".provider",
                new File(pdfUri.getPath())) : pdfUri;

        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.setType("application/pdf");
        startActivity(Intent.createChooser(share, "Share PDF Via.."));
    }

    // Shows an interstitial on every fifth page, once per page
    void showAdForPage(int page) {
        // Example: page 10 with no entry qualifies, and a successful show records it. Landing on
        // page 10 again then fails the check, so no second ad appears.
        if (page != 0 && page % 5 == 0 && MainApplication
                .getInstance().isAdsEnabled() && (adManager != null
                && adShownPages.get(page) == null
                || !adShownPages.get(page))) {

            if (adManager.showInterstitial()) {
                adShownPages.put(page, true);
            }
        }
    }

    @Override
    public void toggleControls() {
        // Called by page fragments through PageFragmentListener; it flips the flag and applies it
        // to all three controls.
        controlsVisible = !controlsVisible;
        updateControlsVisibility();
    }

    void updateControlsVisibility() {
        if (controlsVisible) {
            titleView.setVisibility(View.VISIBLE);
            pageSeekBar.setVisibility(View.VISIBLE);
            pageNumberView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            pageSeekBar.setVisibility(View.GONE);
            pageNumberView.setVisibility(View.GONE);
        }
    }
    /**
     * The item is labelled with the mode it switches to, so vertical mode shows "Horizontal Mode".
     * This reads optionsMenu and needs the menu to exist.
     */
    void updateViewModeMenu() {
        if (verticalMode) {
            optionsMenu.findItem(R.id.view_mode).setTitle("Horizontal Mode");
            optionsMenu.findItem(R.id.view_mode).setIcon(R.drawable.ic_horizontal_scroll);
        }
        else {
            optionsMenu.findItem(R.id.view_mode).setTitle("Vertical Mode");
            optionsMenu.findItem(R.id.view_mode).setIcon(R.drawable.ic_vertical_scroll);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs whether or not the interstitial is shown.
        if (MainApplication.getInstance().isAdsEnabled() && adManager!=null) {
            adManager.showInterstitial();
        }
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused for a new PDF. Loading rebinds the views, attaches a new seek bar
        // listener, resets the page to 0 and clears the ad record.
        loadPdfFromIntent(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored before updateViewModeMenu runs, because that method reads it.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.pdf_view_menu, menu);
        updateViewModeMenu();
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share_pdf:
                sharePdf();
                break;
            case R.id.go_to_first_page:
                if (verticalMode) {
                    verticalPager.setCurrentItem(0);
                }
                else {
                    horizontalPager.setCurrentItem(0);
                }
                break;
            case R.id.view_mode:
                // The new mode is saved so later opens use it. A fresh adapter is then built for
                // the other pager, and it opens at currentPage.
                verticalMode = !verticalMode;
                AppPrefs.getInstance(PDFViewPagerActivity.this)
                        .putBoolean("PDF_VIEW_MODE_VERTICAL", verticalMode);
                updateViewModeMenu();
                if (verticalMode) {
                    setupVerticalPager();
                }
                else {
                    setupHorizontalPager();
                }
                break;
            case R.id.go_to_page:
                GoToPageDialog.showGoToPageDialog(this, new GoToPageDialog.PageInputListener() {
                    @Override
                    public void onPageEntered(String enteredPage) {
                        // Entries are one-based: entering 3 shows index 2. Values above pageCount
                        // are refused with a toast; other values go to ViewPager, which clamps
                        // indexes below zero to the first page.
                        int page = Integer.parseInt(enteredPage);
                        if (page <= pageCount) {
                            if (verticalMode) {
                                verticalPager.setCurrentItem(page-1);
                            }
                            else {
                                horizontalPager.setCurrentItem(page-1);
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Invalid page No", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
        // Every case falls through to the superclass result after handling.
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Tests of the offline viewers: the downloaded-papers list, PDFViewActivity, PDFViewPagerActivity
 * and PDFWebviewActivity. downloadedEdition joins seven stub pages into today's City Times Main
 * file, at the same path a download writes. viewer passes a file under "pdfpath". Each viewer is
 * then driven through its page counter, seek bar, menus and dialogs, and the web view test
 * advances the fake clock past its redirect timer.
 */
package com.kp.epaperpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.barteksc.pdfviewer.PDFView;
import com.kp.epaperpdf.activity.DownloadedFixEPaperEditionListActivity;
import com.kp.epaperpdf.activity.PDFViewActivity;
import com.kp.epaperpdf.activity.PDFViewPagerActivity;
import com.kp.epaperpdf.activity.PDFWebviewActivity;
import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf.utils.NewsUtils;
import com.kp.epaperpdf7.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    /**
     * Today's folder name is computed once, when the class loads.
     */
    private static final String TODAY = NewsUtils.formatDate(0);

    private static File downloadedEdition() throws Exception {
        return Screens.joinedPdf(new File(NewsUtils.getDocumentsDirPath() + TODAY + "/City Times_Main_" + TODAY + ".pdf"),
                "citytimes/main/1.pdf", "citytimes/main/2.pdf", "citytimes/main/3.pdf", "citytimes/sports/1.pdf",
                "citytimes/sports/2.pdf", "dainik/main/1.pdf", "dainik/main/2.pdf");
    }

    private static Intent viewer(Class<?> activity, File pdf) {
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("pdfpath", pdf.getPath());
    }

    @Test
    public void downloadedPapersListsTheFilesOfTheChosenDateAndOpensThePager() throws Exception {
        // The list screen reads the documents folder, so this test grants storage first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pdf = downloadedEdition();
        DownloadedFixEPaperEditionListActivity screen = Robolectric.setupActivity(DownloadedFixEPaperEditionListActivity.class);
        RecyclerView grid = screen.findViewById(R.id.home_recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        // The row shows the edition part of the file name.
        assertEquals("Main", ((TextView) Screens.row(grid, 0)).getText().toString());
        Screens.row(grid, 0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PDFViewPagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pdf.getPath(), next.getStringExtra("pdfpath"));

        screen.findViewById(R.id.dateIconTv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 10 is November, because months count from 0. No files exist for 2021-11-05, so the
        // grid empties.
        picker.updateDate(2021, 10, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("2021-11-05", ((TextView) screen.findViewById(R.id.dateTv)).getText().toString());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void pdfViewLoadsADownloadedEditionAndClosesOnAMissingFile() throws Exception {
        PDFViewActivity activity = Robolectric.buildActivity(PDFViewActivity.class,
                viewer(PDFViewActivity.class, downloadedEdition())).setup().get();
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        // The PDF view loads off the main thread, so the test polls until all seven joined pages
        // are counted.
        Screens.waitFor(() -> pdfView.getPageCount() == 7);

        PDFViewActivity missing = Robolectric.buildActivity(PDFViewActivity.class,
                viewer(PDFViewActivity.class, new File("/nowhere/x.pdf"))).setup().get();
        // A path with no file gives a toast and closes the viewer.
        assertEquals("File not exist.", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    @Test
    public void thePagerShowsPagesAndItsMenuMovesSwitchesAndShares() throws Exception {
        PDFViewPagerActivity activity = Robolectric.buildActivity(PDFViewPagerActivity.class,
                viewer(PDFViewPagerActivity.class, downloadedEdition())).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager_pdf_horizontal);
        TextView pageNumber = activity.findViewById(R.id.tv_pdfpageno);
        assertEquals("City Times_Main_" + TODAY, ((TextView) activity.findViewById(R.id.tv_pdfname)).getText().toString());
        // The counter shows the current page, counted from 1, over the total.
        assertEquals("1/7", pageNumber.getText().toString());
        assertEquals(7, pager.getAdapter().getCount());

        SeekBar seek = activity.findViewById(R.id.seek_page);
        // Seek progress 5 means page 5, which is pager index 4.
        seek.setProgress(5);
        // The pager moves when tracking stops, which setProgress does not trigger, so the test
        // calls the listener itself.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        Screens.idle();
        assertEquals(4, pager.getCurrentItem());
        assertEquals("5/7", pageNumber.getText().toString());

        // Page 9 is beyond the seven pages, so only a toast appears. Page 3 then moves to index 2.
        goToPage(activity, "9");
        assertEquals("Invalid page No", ShadowToast.getTextOfLatestToast());
        goToPage(activity, "3");
        assertEquals(2, pager.getCurrentItem());
        shadowOf(activity).clickMenuItem(R.id.go_to_first_page);
        assertEquals(0, pager.getCurrentItem());

        // Switching the view mode saves vertical mode in prefs and swaps which pager is visible.
        shadowOf(activity).clickMenuItem(R.id.view_mode);
        Screens.idle();
        assertTrue(AppPrefs.getInstance(activity).getBoolean("PDF_VIEW_MODE_VERTICAL"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager_pdf).getVisibility());
        assertEquals(View.GONE, pager.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.share_pdf);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share chooser wraps the send intent in EXTRA_INTENT. Its stream is a content URI
        // from the app's provider authority, not a file path.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.kp.epaperpdf7.provider", shared.getAuthority());
    }

    private static void goToPage(PDFViewPagerActivity activity, String page) {
        shadowOf(activity).clickMenuItem(R.id.go_to_page);
        // The go-to-page dialog's custom view is the EditText itself.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(page);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void aPageRendersInItsOwnProportionsAndATapTogglesTheControls() throws Exception {
        PDFViewPagerActivity activity = Robolectric.buildActivity(PDFViewPagerActivity.class,
                viewer(PDFViewPagerActivity.class, downloadedEdition())).setup().get();
        Screens.idle();
        View title = activity.findViewById(R.id.tv_pdfname);
        ViewPager pager = activity.findViewById(R.id.viewpager_pdf_horizontal);
        // The check compares against the starting visibility, whatever it is, so the tap only has
        // to flip it.
        boolean before = title.getVisibility() == View.VISIBLE;
        ImageView page = pager.getChildAt(0).findViewById(R.id.pdfView);
        page.performClick();
        assertEquals(!before, title.getVisibility() == View.VISIBLE);

        // A page larger than the screen keeps its 595 by 842 proportions when scaled down.
        Screens.waitFor(() -> page.getDrawable() != null);
        Drawable bitmap = page.getDrawable();
        // The 0.005 tolerance allows for rounding of the scaled pixel sizes.
        assertEquals(595f / 842f, (float) bitmap.getIntrinsicWidth() / bitmap.getIntrinsicHeight(), 0.005f);
    }

    @Test
    public void theWebViewBlocksBackUntilTheRedirectTimeEndsAndHandsDownloadsOn() throws Exception {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).putString("synchdata",
                Screens.stubFile("synch.json").replace("\"redirectTime\": 0", "\"redirectTime\": 5"));
        PDFWebviewActivity activity = Robolectric.buildActivity(PDFWebviewActivity.class,
                new Intent().putExtra("pdfurl", Screens.BASE + "site/1.json")).setup().get();
        // Back during the timer only shows a toast and leaves the activity open.
        activity.onBackPressed();
        assertEquals("You can exit after timer ends.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Idling 6 seconds of fake time passes the 5-second timer, which hides its countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarTimerText).getVisibility());
        WebView web = activity.findViewById(R.id.webview);
        // A PDF download from the page is passed to the system DownloadManager as one request.
        shadowOf(web).getDownloadListener().onDownloadStart(Screens.BASE + "paper.pdf", "", "", "application/pdf", 10);
        android.app.DownloadManager downloads = activity.getSystemService(android.app.DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // Once the timer is over, back closes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

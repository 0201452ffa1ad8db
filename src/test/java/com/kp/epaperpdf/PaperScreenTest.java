/*
 * Robolectric tests of SecondActivity, the screen of one paper: the edition spinner, page-range
 * downloads through DownloaderService, the date check, the sponsored panel, redirect counting and
 * the menu. Tests that need HTTP start the stub server on port 8089 from stubs/data, the port
 * Screens.BASE points at, and it is stopped after each test. open optionally stores synch data,
 * starts the screen with the first paper of the first language as "data" and idles the main
 * looper.
 */
package com.kp.epaperpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kp.epaperpdf.activity.PDFViewActivity;
import com.kp.epaperpdf.activity.PDFWebviewActivity;
import com.kp.epaperpdf.activity.SecondActivity;
import com.kp.epaperpdf.bean.ServerEpaperListBean;
import com.kp.epaperpdf.service.DownloaderService;
import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf.utils.NewsUtils;
import com.google.gson.Gson;
import com.kp.epaperpdf7.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import epaper.stub.StubServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaperScreenTest {
    private StubServer server;
    private SecondActivity screen;

    @Before
    public void grantStorage() {
        // Storage permission is granted up front so the screen's download and file paths are not
        // stopped by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        // Not every test starts a server, so the field may still be null.
        if (server != null) server.stop();
    }

    private SecondActivity open(String synchData) throws Exception {
        // Passing null leaves whatever synch data prefs already hold.
        if (synchData != null) AppPrefs.getInstance(RuntimeEnvironment.getApplication()).putString("synchdata", synchData);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class)
                .putExtra("data", Screens.paper(0, 0));
        screen = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
        Screens.idle();
        return screen;
    }

    private void download(String start, String end) {
        ((EditText) screen.findViewById(R.id.et_count_start)).setText(start);
        ((EditText) screen.findViewById(R.id.et_count_end)).setText(end);
        // The click reads both fields, so they are filled in first.
        screen.findViewById(R.id.download).performClick();
    }

    @Test
    public void aValidRangeDownloadsThosePagesAsOnePdfThatTheGridShows() throws Exception {
        server = new StubServer(8089, new File("stubs/data")).start();
        open(null);
        Spinner editions = screen.findViewById(R.id.spinner_edition);
        // The paper has two editions. The spinner shows each item's toString, and the first is
        // selected at the start.
        assertEquals(2, editions.getCount());
        assertEquals("Main", editions.getSelectedItem().toString());
        download("2", "3");
        // The service starts only after work posted back to the main looper, so the test polls
        // instead of idling once.
        Screens.waitFor(() -> shadowOf(screen).peekNextStartedService() != null);
        Intent job = shadowOf(screen).getNextStartedService();
        assertEquals(DownloaderService.class.getName(), job.getComponent().getClassName());
        // Robolectric records started services without running them, so the test builds the
        // service from the captured intent and handles it synchronously.
        Robolectric.buildIntentService(DownloaderService.class, job).create().handleIntent();
        Screens.idle();

        String date = NewsUtils.formatDate(0);
        // The download lands in a folder for the date, named "<paper>_<edition>_<date>.pdf".
        File pdf = new File(NewsUtils.getDocumentsDirPath() + date + "/City Times_Main_" + date + ".pdf");
        try (PDDocument document = PDDocument.load(pdf)) {
            // The inclusive range 2 to 3 gives two pages.
            assertEquals(2, document.getNumberOfPages());
        }
        RecyclerView grid = screen.findViewById(R.id.home_recycler_view);
        // The grid lists the single downloaded file, and a tap opens it in PDFViewActivity by
        // path.
        assertEquals(1, grid.getAdapter().getItemCount());
        Screens.row(grid, 0).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(pdf.getPath(), viewer.getStringExtra("pdfpath"));
    }

    @Test
    public void aStartAboveTheEndOnlyWarns() throws Exception {
        open(null);
        // A start of 3 above an end of 1 is rejected with a toast, and no service is started.
        download("3", "1");
        assertEquals("Please enter valid start and end count", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedService());
    }

    @Test
    public void aDateTheServerLacksIsNotAvailable() throws Exception {
        server = new StubServer(8089, new File("stubs/data")).start();
        open(null);
        screen.findViewById(R.id.dateIconTv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 0 is January and the label reads 2020-01-15.
        picker.updateDate(2020, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("2020-01-15", ((TextView) screen.findViewById(R.id.dateTv)).getText().toString());
        download("1", "1");
        // The stub server has no page for that date, so the check fails and the screen shows this
        // toast and starts nothing.
        Screens.waitFor(() -> "file not available for download".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedService());
    }

    @Test
    public void theSponsoredPanelShowsWhenTheSynchDataAsksForIt() throws Exception {
        // The synch JSON is edited by plain string replacement, so the stub file must contain
        // these exact texts, spacing included.
        open(Screens.stubFile("synch.json").replace("\"belowSponsored\": false", "\"belowSponsored\": true")
                .replace("\"redirectionCount\": 0", "\"redirectionCount\": 3").replace("\"otherUrl\": \"\"", "\"otherUrl\": \"http://a.test$$http://b.test\""));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_webview).getVisibility());
        // The disclaimer names the paper's site URL from the stub edition list.
        assertTrue(((TextView) screen.findViewById(R.id.disclaimer)).getText().toString().contains(Screens.BASE + "site/101.json"));
    }

    @Test
    public void everySecondDownloadOpensARedirectWhenTheRedirectionCountIsTwo() throws Exception {
        open(Screens.stubFile("synch.json").replace("\"redirectionCount\": 0", "\"redirectionCount\": 2")
                .replace("\"otherUrl\": \"\"", "\"otherUrl\": \"http://a.test$$http://b.test\""));
        // The broadcast stands in for a finished download. The first one raises the count to 1,
        // below the redirection count of 2, so nothing opens.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("download_complete_fix"));
        Screens.idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(1, AppPrefs.getInstance(screen).getLong("downloadcount"));

        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("download_complete_fix"));
        Screens.idle();
        // The second download reaches 2, opens one of the two other URLs in the web view and
        // resets the count to 0.
        Intent redirect = shadowOf(screen).getNextStartedActivity();
        assertEquals(PDFWebviewActivity.class.getName(), redirect.getComponent().getClassName());
        assertTrue(redirect.getStringExtra("pdfurl").matches("http://[ab]\\.test"));
        assertEquals(0, AppPrefs.getInstance(screen).getLong("downloadcount"));
    }

    @Test
    public void aPaperWithoutAnItemListOpensWithNoEditionPanel() {
        // Gson builds a paper with only a name and no item list.
        ServerEpaperListBean.PaperList paper = new Gson().fromJson("{\"newspaperName\": \"No Items\"}", ServerEpaperListBean.PaperList.class);
        screen = Robolectric.buildActivity(SecondActivity.class, new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class)
                .putExtra("data", paper)).setup().get();
        assertEquals("No Items", screen.getSupportActionBar().getTitle().toString());
        // No fragments means the screen added no edition panel, and the missing list did not crash
        // it.
        assertEquals(0, screen.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void withoutRedirectsADownloadIsCountedAndTheMenuOpensTheEPaperSite() throws Exception {
        open(null);
        // With the stub's redirectionCount of 0, downloads are still counted but never redirect.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("download_complete_fix"));
        Screens.idle();
        assertEquals(1, AppPrefs.getInstance(screen).getLong("downloadcount"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(screen).clickMenuItem(R.id.action_epaper);
        // The e-paper menu item opens the site through an external ACTION_VIEW intent, not the
        // in-app web view.
        Intent tab = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Screens.BASE + "site/101.json", tab.getDataString());
    }
}

/*
 * Tests of SplashActivity's sync with the stub server. A first launch stores the synch data, ETag,
 * data version, edition file and banner file, then opens home. A second launch must keep the
 * cached synch data. A newer version name shows an update dialog, and with no server the splash
 * still reaches home. launchSplash polls until the splash finishes or an alert dialog appears, the
 * two outcomes these tests wait for.
 */
package com.kp.epaperpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.kp.epaperpdf.activity.MainActivity;
import com.kp.epaperpdf.activity.SplashActivity;
import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf.utils.NewsUtils;

import epaper.stub.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashSyncTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private Activity launchSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without the dialog condition, the update test would wait out the whole timeout, because
        // that splash never finishes.
        Screens.waitFor(() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return splash;
    }

    private static void assertOpened(Activity from, Class<?> target) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstLaunchStoresSynchDataAndBothListsThenOpensHome() throws Exception {
        server = new StubServer(8089, new File("stubs/data")).start();
        Activity splash = launchSplash();
        AppPrefs prefs = AppPrefs.getInstance(splash);
        assertTrue(prefs.getString("synchdata").contains("epaperPDFData"));
        // The stored ETag is what lets a later launch send a conditional request.
        assertNotNull(prefs.getString("Etag"));
        assertEquals(1, prefs.getInt("lastdataversion"));
        assertTrue(NewsUtils.readInternalFile(splash, "edition.json").contains("City Times"));
        assertTrue(NewsUtils.readInternalFile(splash, "banner.json").contains(Screens.BASE));
        assertOpened(splash, MainActivity.class);
    }

    @Test
    public void secondLaunchGets304AndKeepsTheCachedSynchData() throws Exception {
        server = new StubServer(8089, new File("stubs/data")).start();
        AppPrefs prefs = AppPrefs.getInstance(launchSplash());
        // Changing the text marks the cached copy, so the test can tell whether a new server body
        // replaced it.
        String cached = prefs.getString("synchdata").replace("Local server", "Cached copy");
        prefs.putString("synchdata", cached);

        assertOpened(launchSplash(), MainActivity.class);
        // The marked copy remaining after the second launch shows the server's body was not
        // written over it.
        assertEquals(cached, prefs.getString("synchdata"));
    }

    @Test
    public void aNewerVersionNameContaining13ShowsTheUpdateDialogWhoseApkLinkIsHttps() throws Exception {
        File data = folder.newFolder();
        // The served synch.json carries the version name "1.30" instead of "1.3".
        Files.write(new File(data, "synch.json").toPath(),
                Screens.stubFile("synch.json").replace("\"1.3\"", "\"1.30\"").getBytes());
        server = new StubServer(8089, data).start();
        Activity splash = launchSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Faster downloads", shadowOf(dialog).getMessage().toString());
        // While the update dialog is up, home is not started.
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        // The negative button is expected to open the APK link, and that link must use https.
        assertEquals("https", shadowOf(splash).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void withNoServerTheSplashStillReachesHome() throws Exception {
        // No server is started, so requests to port 8089 fail, and the splash is still expected to
        // move on to home.
        assertOpened(launchSplash(), MainActivity.class);
    }
}

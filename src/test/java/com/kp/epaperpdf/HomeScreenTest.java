/*
 * Robolectric tests of the home list, the drawer and the auto-delete setting. Before each test,
 * prefs and internal files are seeded with the stub synch data and the edition and banner lists,
 * as a finished splash would leave them, so MainActivity builds its list without a network. The
 * helpers lay out the list to reach a row and read the next started activity.
 */
package com.kp.epaperpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.kp.epaperpdf.activity.DeleteDaysListActivity;
import com.kp.epaperpdf.activity.DownloadedFixEPaperEditionListActivity;
import com.kp.epaperpdf.activity.LanguageListActivity;
import com.kp.epaperpdf.activity.MainActivity;
import com.kp.epaperpdf.activity.PDFWebviewActivity;
import com.kp.epaperpdf.activity.SecondActivity;
import com.kp.epaperpdf.activity.SplashActivity;
import com.kp.epaperpdf.bean.ServerEpaperListBean;
import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf.utils.NewsUtils;
import com.kp.epaperpdf7.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private AppPrefs prefs;

    @Before
    public void storeWhatTheSplashFetched() throws Exception {
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("synchdata", Screens.stubFile("synch.json"));
        // The saved language code decides which language's papers the home list shows.
        prefs.putString("pref_lang_new", "2");
        NewsUtils.writeInternalFile(RuntimeEnvironment.getApplication(), Screens.stubFile("edition.json").getBytes(), "edition.json");
        NewsUtils.writeInternalFile(RuntimeEnvironment.getApplication(), Screens.stubFile("banner.json").getBytes(), "banner.json");
    }

    private static String text(RecyclerView list, int position) {
        return ((TextView) Screens.row(list, position)).getText().toString();
    }

    private static String openedBy(MainActivity home, RecyclerView list, int position) {
        Screens.row(list, position).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Joining the class name and the "pdfurl" extra with a space lets one assertEquals check
        // both the target screen and its URL.
        return next.getComponent().getClassName() + " " + next.getStringExtra("pdfurl");
    }

    @Test
    public void homeListsThePapersOfTheSavedLanguagesWithABannerAfterFourAndOpensThem() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Screens.idle();
        assertEquals("Local server: editions of the last seven days",
                ((TextView) home.findViewById(R.id.noticetextview)).getText().toString());
        RecyclerView list = home.findViewById(R.id.home_recycler_view);
        // Six rows are expected: papers at 0 to 3, the banner at 4 and one more paper at 5.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("City Times", text(list, 0));
        assertEquals("Subscribe to City Times", text(list, 4));
        assertEquals("Valley Herald", text(list, 5));

        Screens.row(list, 0).performClick();
        Intent paper = shadowOf(home).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), paper.getComponent().getClassName());
        // The paper travels as a serializable extra, so the name read back shows the whole object
        // was passed.
        assertEquals("City Times", ((ServerEpaperListBean.PaperList) paper.getSerializableExtra("data")).getNewspaperName());
        String web = PDFWebviewActivity.class.getName() + " " + Screens.BASE;
        // Row 3 is a redirecting paper, so it opens the web view on its site URL instead of
        // SecondActivity.
        assertEquals(web + "site/104.json", openedBy(home, list, 3));
        // The banner row opens its own link in the same web view.
        assertEquals(web + "subscribe.json", openedBy(home, list, 4));
    }

    @Test
    public void theDrawerMenuOpensItsFourScreens() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        Class<?>[] targets = {MainActivity.class, DownloadedFixEPaperEditionListActivity.class,
                LanguageListActivity.class, DeleteDaysListActivity.class};
        int[] items = {R.id.nav_home, R.id.nav_downloaded, R.id.nav_languages, R.id.nav_delete_days};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs the drawer's item handler as a tap would, with flags 0.
            drawer.getMenu().performIdentifierAction(items[i], 0);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            // Only the third item, the language screen, is expected to carry isForceShow true. A
            // missing extra reads as false.
            assertEquals(i == 2, next.getBooleanExtra("isForceShow", false));
        }
    }

    @Test
    public void theChosenAutoDeleteDaysRemoveOlderDateFoldersWhenHomeOpens() {
        DeleteDaysListActivity days = Robolectric.setupActivity(DeleteDaysListActivity.class);
        ListView list = days.findViewById(R.id.days_list);
        // Position 2 shows "After 3 days".
        assertEquals("After 3 days", list.getAdapter().getItem(2));
        shadowOf(list).performItemClick(2);
        // The stored value is the clicked position, 2, not the day count 3.
        assertEquals(2, prefs.getInt("pref_delete_new"));
        assertEquals(SplashActivity.class.getName(), shadowOf(days).getNextStartedActivity().getComponent().getClassName());

        // The folder named for three days back is expected to survive, the one for four days back
        // to be removed, and a folder whose name is not a date to be left alone.
        File recent = new File(NewsUtils.getDocumentsDirPath() + NewsUtils.formatDate(-3));
        File old = new File(NewsUtils.getDocumentsDirPath() + NewsUtils.formatDate(-4));
        File other = new File(NewsUtils.getDocumentsDirPath() + "notes");
        // One && chain makes a failure to create any of the folders fail the test before home
        // opens.
        assertTrue(recent.mkdirs() && old.mkdirs() && other.mkdirs());
        // The homeopen counter going from 0 to 1 shows that this launch of home is the one that
        // ran the cleanup.
        assertEquals(0, prefs.getInt("homeopen"));
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, prefs.getInt("homeopen"));
        assertTrue(recent.exists());
        assertFalse(old.exists());
        assertTrue(other.exists());
    }
}

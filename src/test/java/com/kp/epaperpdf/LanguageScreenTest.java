/*
 * Checks the language picker: twelve rows, the continue button disabled until a pick, two picks
 * saved as one comma list, and then the delete-days screen.
 */
package com.kp.epaperpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.kp.epaperpdf.activity.DeleteDaysListActivity;
import com.kp.epaperpdf.activity.LanguageListActivity;
import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LanguageScreenTest {
    @Test
    public void twoPickedLanguagesAreSavedAndTheDeleteDaysScreenFollows() {
        LanguageListActivity activity = Robolectric.setupActivity(LanguageListActivity.class);
        RecyclerView list = activity.findViewById(R.id.language_recyclerview);
        Button continueButton = activity.findViewById(R.id.btn_continue);
        assertEquals(12, list.getAdapter().getItemCount());
        // With nothing picked, continuing is blocked.
        assertFalse(continueButton.isEnabled());

        Screens.row(list, 1).performClick();
        Screens.row(list, 4).performClick();
        assertTrue(continueButton.isEnabled());
        continueButton.performClick();

        // Picks at positions 1 and 4 are saved as "2,5", each code one more than its row position.
        assertEquals("2,5", AppPrefs.getInstance(activity).getString("pref_lang_new"));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(DeleteDaysListActivity.class.getName(), next.getComponent().getClassName());
    }
}

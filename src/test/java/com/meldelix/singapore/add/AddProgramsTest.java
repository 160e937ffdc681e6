/*
 * Covers two screens of the add-program flow. Search by name forwards the typed word to
 * SearchActivity through a started-for-result intent and closes only when the search reports
 * success. The program details screen closes at once when its intent carries no program.
 */
package com.meldelix.singapore.add;

import android.app.Activity;
import android.content.Intent;

import com.meldelix.singapore.AppTest;
import com.meldelix.singapore.R;
import com.meldelix.singapore.add.search.BrowseProgramDetailsActivity;
import com.meldelix.singapore.add.search.SearchActivity;
import com.meldelix.singapore.browse.BrowseProgramNameActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddProgramsTest extends AppTest {

    @Test
    public void backingOutOfTheSearchReturnsToTheProgramName() {
        BrowseProgramNameActivity byName = launch(BrowseProgramNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowseProgramNameActivity.class));
        type(byName, R.id.programName_txt, "Kopi");
        click(byName, R.id.buttonSearch);
        // The search is started for a result, so it is read from the shadow's queue of activities
        // started for a result, not from the plain started ones.
        ShadowActivity.IntentForResult search = shadowOf(byName).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals("Kopi", search.intent.getStringExtra("extra_key_word"));

        // A cancelled search leaves the name screen open so the user can search again; only
        // RESULT_OK closes it and passes OK on to its own caller.
        shadowOf(byName).receiveResult(search.intent, Activity.RESULT_CANCELED, null);
        assertFalse(byName.isFinishing());
        shadowOf(byName).receiveResult(search.intent, Activity.RESULT_OK, null);
        assertTrue(byName.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(byName).getResultCode());
    }

    @Test
    public void programDetailsStartedWithoutAProgramClose() {
        // The intent has no extras at all, which is the case under test.
        BrowseProgramDetailsActivity details = launch(BrowseProgramDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowseProgramDetailsActivity.class));
        assertTrue(details.isFinishing());
    }
}

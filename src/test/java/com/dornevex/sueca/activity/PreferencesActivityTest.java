/*
 * Checks that choosing an entry of the rounds list in the preferences screen is stored as a string
 * in the default shared preferences, and that a game activity started afterwards reads it into
 * MatchProperties. The steps run in order: open the list dialog, pick an entry, dismiss the
 * dialog, run the main looper, check the stored value, then build the game.
 */
package com.dornevex.sueca.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.dornevex.sueca.R;
import com.dornevex.sueca.game_entities.match.MatchProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Test
    public void choosingSixRoundsMakesTheNextMatchSixRounds() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        String key = activity.getString(R.string.key_num_rounds);
        ListPreference rounds = (ListPreference) activity.findPreference(key);

        // Clicking the row at the preference's order position opens its list dialog, which
        // Robolectric then reports as the latest dialog.
        activity.getListView().performItemClick(null, rounds.getOrder(), 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 is the second entry of the list, whose stored value the test expects to be "6".
        shadowOf(dialog).clickOnItem(1);
        // the list posts its dismiss to the dialog's window, which Robolectric does not attach
        dialog.dismiss();
        // Running the looper lets the posted work finish, so the preference change is written
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("6", PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null));

        // The game activity is built after the value is stored, and the looper runs again, so any
        // setup it posts has finished before the match properties are read.
        Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, MatchProperties.getInstance().gameNumRounds);
    }
}

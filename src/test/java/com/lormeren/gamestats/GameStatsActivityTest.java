/*
 * Checks that GameStatsActivity shows the stats GameStatsManager has saved. With nothing saved it
 * shows no tabs. The second test saves data before building the activity, then checks the tab
 * order and the first page. It then confirms the clear menu item and expects every saved and shown
 * value to be 0.
 */
package com.lormeren.gamestats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.lormeren.gamestats.model.GameStatsData;
import com.lormeren.gamestats.model.GameStatsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameStatsActivityTest {

    @Test
    public void opensWithNoStatsSavedYet() {
        GameStatsActivity activity = Robolectric.buildActivity(GameStatsActivity.class).setup().get();
        // With no saved file, the tab layout holds no children.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab_layout)).getChildCount());
    }

    @Test
    public void showsSavedStatsAndClearsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GameStatsData data = new GameStatsData();
        data.createTab("Single player");
        data.createTab("Multiplayer");
        data.createGroup("Matches", "Single player");
        data.addValue("Matches", "Played", 12f, "Single player");
        data.addValue("Matches", "Won", 7f, "Single player");
        data.createGroup("Rounds", "Multiplayer");
        data.addValue("Rounds", "Won", 3f, "Multiplayer");
        // stats kept without a tab name get a page of their own, after the named tabs
        data.createGroup("Coins");
        data.addValue("Coins", "Earned", 40f);
        // Saved before the activity is built, so the activity reads the data when it is created.
        GameStatsManager.save(context, data);

        GameStatsActivity activity = Robolectric.buildActivity(GameStatsActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Two named tabs plus one page for Coins, which has no tab name.
        assertEquals(3, tabs.getChildCount());
        // Tabs keep their creation order, so index 1 is Multiplayer.
        assertEquals("Multiplayer", ((TextView) tabs.getChildAt(1)).getText().toString());
        View page = activity.findViewById(R.id.view_pager);
        // The first page shows the first group of the first tab, Matches, and its first value 12f
        // is shown as "12" without decimals.
        assertEquals("Matches", ((TextView) page.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("12", ((TextView) page.findViewById(R.id.value_text_view)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_clear);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any save or refresh posted by the dialog's button before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        GameStatsData saved = (GameStatsData) GameStatsManager.load(context);
        // Values are reset to 0 rather than removed, since getValue still finds them.
        assertEquals(0f, saved.getValue("Matches", "Played", "Single player").getValue(), 0f);
        assertEquals(0f, saved.getValue("Rounds", "Won", "Multiplayer").getValue(), 0f);
        // The pager is looked up again after clearing, and its value now reads "0".
        page = activity.findViewById(R.id.view_pager);
        assertEquals("0", ((TextView) page.findViewById(R.id.value_text_view)).getText().toString());
    }
}

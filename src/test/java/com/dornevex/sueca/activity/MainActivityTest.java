/*
 * Robolectric tests of the main menu. Each test builds a fresh MainActivity and clicks one control
 * or presses Back. It then checks the activity started, the intent sent, the event posted, the
 * stored preferences or the save file. Started activities are read from the shadow of the menu or
 * of the application.
 */
package com.dornevex.sueca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dornevex.sueca.R;
import com.dornevex.sueca.game_entities.save_game.SaveGame;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs the full create, start and resume sequence, so the views and their click
     * listeners exist before any click.
     */
    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String nextScreen(MainActivity menu) {
        // Assumes an activity was started; with none queued, getNextStartedActivity returns null
        // and the call chain throws.
        return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void helpShowsTheRulesPage() {
        MainActivity menu = open();
        menu.findViewById(R.id.buttonHelp).performClick();
        Intent rules = shadowOf(menu).getNextStartedActivity();
        assertEquals(RulesActivity.class.getName(), rules.getComponent().getClassName());

        // The captured intent starts the rules screen the way the menu would.
        RulesActivity activity = Robolectric.buildActivity(RulesActivity.class, rules).setup().get();
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The help page is the content view's first child and loads from the app's assets.
        assertEquals("file:///android_asset/ajuda.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void settingsOpensThePreferences() {
        MainActivity menu = open();
        menu.findViewById(R.id.buttonSettings).performClick();
        assertEquals(PreferencesActivity.class.getName(), nextScreen(menu));
    }

    @Test
    public void moreGamesSearchesTheStore() {
        MainActivity menu = open();
        menu.findViewById(R.id.imageButtonMoreGames).performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The store is searched by publisher through a market URI.
        assertEquals("market://search?q=pub:CardGamePortal", search.getDataString());
    }

    @Test
    public void moreGamesWithNoStoreKeepsTheMenuUsable() {
        // With checkActivities(true), an intent that no activity can handle throws, as on a device
        // with no store; the menu must still be usable afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity menu = open();
        menu.findViewById(R.id.imageButtonMoreGames).performClick();
        assertTrue(menu.findViewById(R.id.buttonSinglePlayer).isEnabled());
    }

    @Test
    public void everyThirdLogoTapPostsShowMediationDebugger() {
        final List<Event> posted = new ArrayList<>();
        // The observer is registered before the menu opens, so no posted event is missed.
        EventDispatcher.getInstance().addObserver("ShowMediationDebugger", new IEventObserver() {
            @Override
            public void notifyEvent(Event event) {
                posted.add(event);
            }
        });
        MainActivity menu = open();
        View logo = menu.findViewById(R.id.imageButtonGalrelio);
        logo.performClick();
        logo.performClick();
        assertEquals(0, posted.size());
        // Two taps post nothing and the third posts exactly one event.
        logo.performClick();
        assertEquals(1, posted.size());
    }

    @Test
    public void backAsksAndConfirmingFinishes() {
        MainActivity menu = open();
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // the exit popup is the last one added to the container
        ViewGroup container = menu.findViewById(R.id.mainActivityContainer);
        View exit = container.getChildAt(container.getChildCount() - 1);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.findViewById(R.id.buttonYes).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void newGameOverASaveClearsItAndStartsTheMatch() throws Exception {
        // A one-byte SAVED_GAME file is enough for the menu to see a save and ask before starting
        // anew; mode 0 is MODE_PRIVATE.
        try (FileOutputStream save = RuntimeEnvironment.getApplication().openFileOutput("SAVED_GAME", 0)) {
            save.write(1);
        }
        MainActivity menu = open();
        menu.findViewById(R.id.buttonSinglePlayer).performClick();
        View newGame = menu.findViewById(R.id.buttonYes);
        // buttonYes sits three levels inside the popup, so its great-grandparent's visibility
        // shows whether the confirmation is open.
        assertEquals(View.VISIBLE, ((View) newGame.getParent().getParent().getParent()).getVisibility());
        newGame.performClick();
        // Confirming deletes the save before the match starts.
        assertFalse(SaveGame.hasSavedGame(menu));
        assertEquals(GameActivity.class.getName(), nextScreen(menu));
    }

    @Test
    public void startMigratesTheOlderWordSettingsToDigits() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the older word values are stored before open() runs the
        // migration.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_num_rounds), "six")
                .putString(app.getString(R.string.key_speed), "slow")
                .putString(app.getString(R.string.key_tie), "skip").commit();
        open();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The words map to digits: six becomes 6, slow becomes 2 and skip becomes 0.
        assertEquals("6", prefs.getString(app.getString(R.string.key_num_rounds), null));
        assertEquals("2", prefs.getString(app.getString(R.string.key_speed), null));
        assertEquals("0", prefs.getString(app.getString(R.string.key_tie), null));
    }

    @Test
    public void doubleTapOnPlayWithoutASaveStartsOneMatch() {
        MainActivity menu = open();
        View play = menu.findViewById(R.id.buttonSinglePlayer);
        play.performClick();
        play.performClick();
        assertEquals(GameActivity.class.getName(), nextScreen(menu));
        // The second click starts nothing: once the first start has been read, the queue is empty.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }
}

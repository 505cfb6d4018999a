/*
 * Screen that shows saved game statistics as swipeable tabs, one list per tab. onCreate sets up
 * the toolbar, then builds the pager from data loaded through GameStatsManager. The clear menu
 * item asks for confirmation, then wipes the data, saves it and rebuilds the pager from storage.
 * The static log switch is shared by the adapter code in this package.
 */
package com.lormeren.gamestats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lormeren.gamestats.model.GameStatsData;
import com.lormeren.gamestats.model.GameStatsManager;
import com.lormeren.gamestats.model.GameStatsTab;

import java.util.ArrayList;

public class GameStatsActivity extends AppCompatActivity {

    /**
     * Off by default, so log prints nothing until setLogEnabled(true) is called. Because it is
     * static, it applies to every class that logs through it.
     */
    static boolean logEnabled = false;

    static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Prefixes the message with the fully qualified name of the class passed in, and writes it to
     * standard output rather than the Android log.
     */
    static void log(Class cls, String message) {
        if (logEnabled) System.out.println(String.format("(%s) %s", cls.getName(), message));
    }

    /**
     * Data currently on screen; the clear action mutates and saves this same object before the
     * pager reloads.
     */
    private GameStatsData statsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        setupActionBar();
        setupViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.stats_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Guarded because getSupportActionBar can return null, for example when the layout's
        // toolbar was not installed as the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.header);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupViewPager() {
        // Cast assumes the manager returns GameStatsData; the data is reloaded every time the
        // pager is rebuilt. Before anything is saved there is none, so the pages start empty.
        statsData = (GameStatsData) GameStatsManager.load(this.getApplicationContext());
        if (statsData == null) statsData = new GameStatsData();

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Drops old page views before the new adapter is set, since this method runs again after
        // the data is cleared.
        viewPager.removeAllViews();

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // One page per tab, in list order, then one for the default tab when it holds groups; the
        // fragment gets the tab's group list directly, not a copy.
        ArrayList<GameStatsTab> tabs = new ArrayList<>(statsData.tabs);
        // The default tab is always appended last and only when it has groups. Example: two tabs
        // plus a default tab holding groups gives three pages, with the default page third.
        if (!statsData.defaultTab.groups.isEmpty()) tabs.add(statsData.defaultTab);
        for (int i = 0; i < tabs.size(); i++) {
            GameStatsTab tab = tabs.get(i);
            RecyclerFragment recyclerFragment = new RecyclerFragment();

            recyclerFragment.groups = tab.groups;
            // Tab names become the TabLayout titles once setupWithViewPager links the two below.
            viewPagerAdapter.addFrag(recyclerFragment, tab.name);
        }

        viewPager.setAdapter(viewPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Clear only opens the dialog; nothing changes until the user confirms.
        if (item.getItemId() == R.id.menu_clear) {
            showConfirmationDialog();
            result = true;
        } else if (item.getItemId() == android.R.id.home) {
            // The up arrow simply closes this screen rather than navigating to a parent activity.
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_confirm_clear);
        builder.setMessage(R.string.dialog_confirm_clear_text);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.clear_stats, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The steps run in this order: clear, then save, then rebuild. setupViewPager
                // reloads from storage, so saving first makes the rebuilt pages show the cleared
                // data.
                statsData.clearData();
                GameStatsManager.save(GameStatsActivity.this.getApplicationContext(), statsData);
                setupViewPager();
            }
        });

        builder.create().show();
    }
}

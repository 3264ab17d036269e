/*
 * Exercises MainActivity after the first launch. It covers the two tabs and their pager, the
 * toolbar menu with its log, share, debug and delete-all items, and the storage permission path.
 * Menu items are found and picked through the toolbar's own menu. Every action is followed by a
 * main-looper run from TestScreens.
 */
package com.tellelia.facebookdownloader.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.tellelia.facebookdownloader.GlobalClass;
import com.tellelia.facebookdownloader.R;
import com.tellelia.facebookdownloader.TestScreens;
import com.tellelia.facebookdownloader.core.logger.LogFragment;
import com.tellelia.facebookdownloader.core.logger.Logger;
import com.tellelia.facebookdownloader.gui.FlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both storage permissions, in the order that the two results arrays below follow.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivity activity;

    @Before
    public void startApp() {
        activity = TestScreens.startMain().get();
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void tabsSwitchByTapAndSwipeAndDeleteAllShowsOnDownloadsOnly() {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        assertEquals("Account", tabs.getTabAt(0).getText().toString());
        assertEquals("Downloads", tabs.getTabAt(1).getText().toString());
        assertFalse(menuItem(R.id.menu_action_delete_all).isVisible());

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        TestScreens.idle(0);
        // The tab strip is the TabLayout's first child and holds one view per tab, so clicking its
        // child 1 selects the Downloads page, as a user tap would.
        assertEquals(1, pager.getCurrentItem());
        // Delete all is offered only while the downloads page is current.
        assertTrue(menuItem(R.id.menu_action_delete_all).isVisible());

        // Swiping is done through the pager: the tabs follow the page, and the menu item hides
        // again.
        pager.setCurrentItem(0);
        TestScreens.idle(0);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(menuItem(R.id.menu_action_delete_all).isVisible());
    }

    @Test
    public void logToggleShowsThePanelWithLoggerRecordsAndFlipsItsTitle() {
        View panel = activity.findViewById(R.id.viewanimator_log);
        // The log panel starts INVISIBLE, not GONE, and the toggle switches between these two
        // states.
        assertEquals(View.INVISIBLE, panel.getVisibility());

        TestScreens.pickMenuItem(activity, R.id.menu_action_toggle_log);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Hide log", menuItem(R.id.menu_action_toggle_log).getTitle().toString());
        // A record sent through Logger is expected to end the panel's LogView text as the message
        // alone followed by a tab.
        Logger.info("Test", "a record");
        TestScreens.idle(0);
        LogFragment logFragment = (LogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.log_fragment);
        assertTrue(logFragment.getLogView().getText().toString().endsWith("\na record\t"));

        TestScreens.pickMenuItem(activity, R.id.menu_action_toggle_log);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals("Show log", menuItem(R.id.menu_action_toggle_log).getTitle().toString());
    }

    @Test
    public void shareOpensAChooserWithTheStoreAddress() {
        TestScreens.pickMenuItem(activity, R.id.menu_action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.play_store_download)));
    }

    @Test
    public void debugShowsTheOptionsInAFlowLayout() {
        TestScreens.pickMenuItem(activity, R.id.menu_action_debug);
        assertEquals("Choose option", TestScreens.latestDialog().getTitleView().getText().toString());
        // The debug options are expected to be laid out by FlowLayout inside the dialog.
        assertTrue(TestScreens.latestDialog().getCustomView() instanceof FlowLayout);
    }

    @Test
    public void storageDenialToastsAndGrantCreatesTheDownloadFolder() {
        File folder = new File(GlobalClass.getDownloadPath());
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

        // Request code 7 is not the one the activity uses, so the result is ignored: no toast and
        // no folder.
        activity.onRequestPermissionsResult(7, STORAGE, denied);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists());

        // Code 123 is handled: a denial shows a toast and still creates no folder.
        activity.onRequestPermissionsResult(123, STORAGE, denied);
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists());

        // A grant on the same code creates the download folder.
        activity.onRequestPermissionsResult(123, STORAGE, granted);
        assertTrue(folder.isDirectory());
    }

    @Test
    public void nothingToAskCreatesTheDownloadFolderAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // When both permissions are already held, the request call creates the folder at once,
        // with no result round trip.
        activity.requestStoragePermissions();
        assertTrue(new File(GlobalClass.getDownloadPath()).isDirectory());
    }
}

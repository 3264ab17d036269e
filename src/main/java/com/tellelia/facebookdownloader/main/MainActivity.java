/*
 * Hosts a two-tab screen where a tab layout and a view pager share one adapter and are kept in
 * step both ways. An options menu shows or hides items per tab, toggles a log panel, offers
 * delete-all and sharing. On the first launch it opens the start screen after a one-second delay
 * and finishes itself. Storage permissions are requested on creation, and creating the download
 * directory is attempted either when the permission helper returns false or when the result
 * callback reports both permissions granted. Back presses go to the account fragment first.
 */
package com.tellelia.facebookdownloader.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tellelia.facebookdownloader.GlobalClass;
import com.tellelia.facebookdownloader.R;
import com.tellelia.facebookdownloader.a.TabPagerAdapter;
import com.tellelia.facebookdownloader.core.ActivityBase;
import com.tellelia.facebookdownloader.core.PermissionHelper;
import com.tellelia.facebookdownloader.core.logger.LogFragment;
import com.tellelia.facebookdownloader.core.logger.LogForwarder;
import com.tellelia.facebookdownloader.core.logger.LogHelper;
import com.tellelia.facebookdownloader.core.logger.LogPrinter;
import com.tellelia.facebookdownloader.core.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends ActivityBase {

    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * This code is matched in onRequestPermissionsResult to tell this activity's request apart
     * from others.
     */
    private final int permissionRequestCode = 123;
    /**
     * This flag is false until the first toggle. It drives both the log panel's visibility and the
     * toggle item's title.
     */
    private boolean logVisible;
    /**
     * The menu stays null until onCreateOptionsMenu, so updateMenuForTab returns early for tab
     * selections made during onCreate.
     */
    private Menu menu;
    private boolean pending = false;

    /**
     * Tapping a tab moves the pager and updates the menu. Selecting the downloads tab also reloads
     * that fragment's video list each time it is selected.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();

            viewPager.setCurrentItem(position);
            updateMenuForTab(position);

            if(tab.getPosition() == TabPagerAdapter.secondTabIndex) {
                LogHelper.logMessage("MainActivity", "Download selected");
                // The cast assumes the adapter's second page is a DownloadsFragment.
                final DownloadsFragment downloadsFragment = (DownloadsFragment) pagerAdapter.getCachedFragment(viewPager,
                        TabPagerAdapter.secondTabIndex);
                downloadsFragment.loadVideos();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            handleTabUnselected();
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (GlobalClass.isFirstLaunch()) {
            // The rest of onCreate still runs on first launch, including tabs and the permission
            // request, before this fires 1000 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent homepage = new Intent(MainActivity.this, StartActivity.class);
                    startActivity(homepage);
                    // Finishing removes this activity, so it is not left below the start screen.
                    MainActivity.this.finish();
                }
            }, 1000);
        }
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        setupTabs();
        requestStoragePermissions();
    }

    public void requestStoragePermissions() {
        String[] requiredPermissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        // Request permissions needed
        if(!PermissionHelper.requestMissingPermissions(this, requiredPermissions, permissionRequestCode)) {
            // Check if directory can be created in external storage
            showDirectoryError();
        }
    }

    private void showDirectoryError() {
        // Called once the permissions are settled. A directory that cannot be created only
        // produces a long toast.
        if(!GlobalClass.createDownloadDirectory()) {
            Toast.makeText(this, R.string.cant_create_directory, Toast.LENGTH_LONG).show();
        }
    }

    public void setupTabs() {
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        TabLayout.Tab firstTab = tabLayout.newTab().setText(R.string.tab_account);
        TabLayout.Tab secondTab =  tabLayout.newTab().setText(R.string.tab_downloads);
        tabLayout.addTab(firstTab);
        tabLayout.addTab(secondTab);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The adapter is sized from the tab count, which is two after the addTab calls above.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        viewPager = (ViewPager)findViewById(R.id.main_pager);
        viewPager.setAdapter(pagerAdapter);
        // This listener moves the selected tab when the user swipes, while the tab listener moves
        // the pager on taps, keeping both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Set first to selected
        tabLayout.getTabAt(TabPagerAdapter.firstTabIndex).select();
    }

    private void handleTabUnselected() {
        LogHelper.logMessage("MainActivity", "Tab unselected");
    }

    // onPrepareOptionsMenu sets the toggle item's title from logVisible.
    public void updateLogVisibility() {
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Ask fragment for backpress request, if it doesn't care about it, then activity should handle it
        final AccountFragment accountFragment = (AccountFragment)pagerAdapter.getCachedFragment(viewPager,
                TabPagerAdapter.firstTabIndex);
        // The account fragment reports whether it consumed the press. Only when it did not does
        // the activity take its default back behaviour.
        if(!accountFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    // Set up the menu in the top bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Menu visibility is set from the tab already selected, since selections made before this
        // point were skipped while menu was null.
        updateMenuForTab(tabLayout.getSelectedTabPosition());
        return true;
    }

    // Some items should only appear in the download section
    public void updateMenuForTab(int selectedTab) {
        if(menu == null)
            return;

        // Delete-all is shown only while the downloads tab is selected.
        if(selectedTab == TabPagerAdapter.secondTabIndex) {
            menu.findItem(R.id.menu_action_delete_all).setVisible(true);
        } else {
            menu.findItem(R.id.menu_action_delete_all).setVisible(false);
        }
    }

    @Override
    public void initLogger() {
        // Log messages pass from Logger to the printer, then the forwarder, then the log
        // fragment's view, in that order.
        LogPrinter logPrinter = new LogPrinter();
        Logger.setSink(logPrinter);

        LogForwarder logFragmentForwarder = new LogForwarder();
        logPrinter.setNext(logFragmentForwarder);

        // The fragment is looked up by id in the inflated layout, so it is only found once the
        // layout holding it has been set.
        LogFragment fragmentLogcat = (LogFragment) getSupportFragmentManager().findFragmentById(R.id.log_fragment);

        logFragmentForwarder.setNext(fragmentLogcat.getLogView());

        Logger.info("MainActivity","Ready");
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // supportInvalidateOptionsMenu re-runs this, so the title always matches logVisible.
        menu.findItem(R.id.menu_action_toggle_log).setTitle(logVisible ? R.string.menu_hide_log : R.string.menu_show_log);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        MaterialDialog.Builder builder;
        // Cases that break fall through to the superclass call; the home and log-toggle cases
        // return true directly.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_action_debug:
                builder = new MaterialDialog.Builder(this)
                        .title("Choose option").customView(R.layout.download_alert, false);
                builder.show();
                break;
            case R.id.menu_action_toggle_log:
                logVisible = !logVisible;
                final ViewAnimator logAnimator = (ViewAnimator)findViewById(R.id.viewanimator_log);
                // INVISIBLE hides the panel but keeps its space in the layout.
                logAnimator.setVisibility(logVisible ? View.VISIBLE : View.INVISIBLE);
                updateLogVisibility();
                return true;

            case R.id.menu_action_delete_all:
                builder = new MaterialDialog.Builder(this)
                        .content(R.string.remove_all_video)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The fragment is fetched when the user confirms, not when the
                                // dialog is built.
                                final DownloadsFragment downloadsFragment = (DownloadsFragment) pagerAdapter.getCachedFragment(viewPager,
                                        TabPagerAdapter.secondTabIndex);
                                downloadsFragment.deleteAll();
                            }
                        });
                builder.show();
                break;
            case R.id.menu_action_share:
                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The share text is share_message formatted with the store-download string as its
                // argument.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getText(R.string.share_message).toString(),
                        getText(R.string.play_store_download)));
                startActivity(Intent.createChooser(sendIntent, getText(R.string.share_subject)));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != permissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Both entries start as granted, so a permission absent from the result arrays counts as
        // granted. Empty arrays therefore lead to the directory attempt. If only WRITE is reported
        // and denied, READ stays granted and the toast is shown.
        Map<String, Integer> perms = new HashMap<String, Integer>();
        // Initial
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }

        if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // All Permissions Granted
            showDirectoryError();
        } else {
            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
        }
    }
}

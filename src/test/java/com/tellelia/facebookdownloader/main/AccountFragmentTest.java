/*
 * Drives the account tab inside a started MainActivity. The CustomWebView is taken as the
 * AccountFragment's root view. Navigation is simulated by calling the view client the fragment
 * installed, as the web view itself would. A video address leads through VideoChoiceDialog either
 * to a DownloadManager request or to StreamVideoActivity, and each is announced by a toast.
 */
package com.tellelia.facebookdownloader.main;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.tellelia.facebookdownloader.GlobalClass;
import com.tellelia.facebookdownloader.R;
import com.tellelia.facebookdownloader.TestScreens;
import com.tellelia.facebookdownloader.gui.CustomWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    /**
     * The query string is not part of the path, so the fragment still sees a .mp4 path, and its
     * last segment 12345_n.mp4 becomes the saved file's name.
     */
    private static final String VIDEO = "https://video.example/v/t42/12345_n.mp4?efg=abc";

    private ActivityController<MainActivity> app;
    private MainActivity activity;
    private CustomWebView webView;

    @Before
    public void startApp() {
        app = TestScreens.startMain();
        activity = app.get();
        // The cast needs the fragment's root view to be the CustomWebView itself; the last
        // matching fragment wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof AccountFragment)
                webView = (CustomWebView) fragment.getView();
    }

    /** The page navigates: the web view asks its client, as a tap on a link does. */
    private boolean openInPage(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // true means the fragment took over the navigation; idling lets the dialog it shows
        // appear.
        boolean kept = client.shouldOverrideUrlLoading(webView, url);
        TestScreens.idle(0);
        return kept;
    }

    @Test
    public void showsTheSiteAndThePausedPageWhilePaused() {
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("https://m.facebook.com/", shadow.getLastLoadedUrl());
        app.pause();
        // Pausing the activity pauses the view, which is expected to show the bundled paused page.
        // Resuming loads the site address again.
        assertEquals("file:///android_asset/infAppPaused.html", shadow.getLastLoadedUrl());
        app.resume();
        assertEquals("https://m.facebook.com/", shadow.getLastLoadedUrl());
    }

    @Test
    public void aPageThatIsNotAVideoStaysInTheView() {
        assertFalse(openInPage("https://m.facebook.com/watch/"));
        assertNull(TestScreens.latestDialog());
    }

    @Test
    public void downloadEnqueuesTheVideoIntoTheDownloadFolder() {
        assertTrue(openInPage(VIDEO));
        // The positive button confirms the dialog's preselected choice, index 0, which leads to a
        // download.
        assertEquals(activity.getString(R.string.process_video_dialog_title),
                TestScreens.latestDialog().getTitleView().getText().toString());
        TestScreens.answerLatestDialog(DialogAction.POSITIVE);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse(VIDEO), shadowOf(request).getUri());
        // The destination is the download folder joined with the path's last segment, with the
        // query dropped.
        assertEquals(new File(GlobalClass.getDownloadPath(), "12345_n.mp4"),
                new File(shadowOf(request).getDestination().getPath()).getAbsoluteFile());
        assertEquals(activity.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamOpensThePlayerAndIsPreselectedNextTime() {
        openInPage(VIDEO);
        // A first showing preselects index 0, and choosing 1 starts streaming instead.
        assertEquals(0, TestScreens.latestDialog().getSelectedIndex());
        TestScreens.latestDialog().setSelectedIndex(1);
        TestScreens.answerLatestDialog(DialogAction.POSITIVE);

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(VIDEO, player.getStringExtra("video_url"));
        assertEquals(activity.getString(R.string.stream_started), ShadowToast.getTextOfLatestToast());

        openInPage(VIDEO);
        // The dialog is expected to reopen with the previous choice, so the choice persists
        // between showings.
        assertEquals(1, TestScreens.latestDialog().getSelectedIndex());
    }

    @Test
    public void anAddressThatDownloadManagerRefusesToastsAFailure() {
        // The path ends in .mp4, so the dialog still appears. DownloadManager.Request accepts only
        // http and https and throws IllegalArgumentException for ftp, which must end in the
        // failure toast.
        openInPage("ftp://video.example/clip.mp4");
        TestScreens.answerLatestDialog(DialogAction.POSITIVE);
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackInTheViewThenLeavesAndHomeActsAsBack() {
        shadowOf(webView).pushEntryToHistory("https://m.facebook.com/");
        shadowOf(webView).pushEntryToHistory("https://m.facebook.com/profile");
        activity.onBackPressed();
        // With two history entries the view can go back, so the fragment takes the press and the
        // activity stays.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Back now has no history left to walk, so the up button, handled as a back press,
        // finishes the activity without another goBack.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}

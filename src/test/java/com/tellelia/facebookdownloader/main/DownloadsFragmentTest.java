/*
 * Covers the downloads tab of a started MainActivity, using files written into the real download
 * folder, and also the banner and StreamVideoActivity. A few bytes are enough for a file to be
 * listed. The tab is opened through the TabLayout and given a second of main-looper time to read
 * the folder. Cells are reached as grid children and their play and delete controls are clicked.
 * Every deletion passes through a confirming dialog.
 */
package com.tellelia.facebookdownloader.main;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.tellelia.facebookdownloader.GlobalClass;
import com.tellelia.facebookdownloader.R;
import com.tellelia.facebookdownloader.TestScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest {
    private MainActivity activity;
    private File folder;

    @Before
    public void startApp() {
        activity = TestScreens.startMain().get();
        folder = new File(GlobalClass.getDownloadPath());
    }

    private File saveVideo(String name) throws Exception {
        // mkdirs is needed because nothing else creates the folder, which the missing-folder test
        // depends on.
        folder.mkdirs();
        File video = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0, 0, 0, 24});
        }
        return video;
    }

    private GridView openDownloadsTab() {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // One second of looper time lets the tab load its list and swap the spinner for the grid.
        TestScreens.idle(1000);
        return (GridView) activity.findViewById(R.id.gridview);
    }

    @Test
    public void savedVideosShowAndPlayOpensThePlayer() throws Exception {
        File video = saveVideo("12345_n.mp4");
        GridView grid = openDownloadsTab();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.downloads_loading).getVisibility());
        assertEquals(1, grid.getAdapter().getCount());

        // Play passes the file's absolute path as video_url, the same extra the account tab uses
        // for a web address.
        grid.getChildAt(0).findViewById(R.id.image_play).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), player.getStringExtra("video_url"));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsCell() throws Exception {
        saveVideo("first.mp4");
        saveVideo("second.mp4");
        GridView grid = openDownloadsTab();

        grid.getChildAt(0).findViewById(R.id.layout_image_delete).performClick();
        TestScreens.idle(0);
        assertEquals(activity.getString(R.string.remove_this_video), TestScreens.latestDialog().getContentView().getText().toString());
        TestScreens.answerLatestDialog(DialogAction.POSITIVE);
        // File.list gives no fixed order, so the test reads which file is left instead of assuming
        // one.
        String[] left = folder.list();
        assertEquals(1, left.length);
        assertEquals(1, grid.getAdapter().getCount());
        // The grid's only cell must now belong to the remaining file.
        grid.getChildAt(0).findViewById(R.id.image_play).performClick();
        assertEquals(new File(folder, left[0]).getAbsolutePath(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("video_url"));
    }

    @Test
    public void deleteAllFromTheMenuAsksThenEmptiesFolderAndGrid() throws Exception {
        saveVideo("first.mp4");
        saveVideo("second.mp4");
        GridView grid = openDownloadsTab();

        TestScreens.pickMenuItem(activity, R.id.menu_action_delete_all);
        assertEquals(activity.getString(R.string.remove_all_video), TestScreens.latestDialog().getContentView().getText().toString());
        TestScreens.answerLatestDialog(DialogAction.POSITIVE);
        assertEquals(0, folder.list().length);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void aMissingFolderShowsNoGridAndNoSpinnerAndDeleteAllEmptiesNothing() {
        GridView grid = openDownloadsTab();
        // Nothing in this test writes a video, so the tab finds no folder and shows neither grid
        // nor spinner.
        assertFalse(folder.exists());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.downloads_loading).getVisibility());

        TestScreens.pickMenuItem(activity, R.id.menu_action_delete_all);
        TestScreens.answerLatestDialog(DialogAction.POSITIVE);
        // Confirming delete-all with no folder must neither crash nor close the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theBannerIsHiddenWhenItsManifestCantBeFetched() throws Exception {
        View banner = activity.findViewById(R.id.adView);
        // The banner's manifest is fetched off the main thread. The test therefore polls for up to
        // 200 × 50 ms = 10 s and runs the looper each time, so the result can hide the banner.
        for (int i = 0; i < 200 && banner.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            TestScreens.idle(0);
        }
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void thePlayerPlaysTheAddressAfterBuffering() {
        String address = "https://video.example/clip.mp4";
        Intent intent = new Intent(activity, StreamVideoActivity.class).putExtra("video_url", address);
        // A web address is given directly, and the player reads it from the video_url extra.
        StreamVideoActivity player = Robolectric.buildActivity(StreamVideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.streaming_video));
        assertEquals(address, video.getVideoURIString());
        // A dialog is expected while the video is still buffering.
        assertTrue(TestScreens.latestDialog().isShowing());

        // Calling the prepared listener, as the video view does when buffering ends, must close
        // the dialog and start playback.
        video.getOnPreparedListener().onPrepared(null);
        assertNull(TestScreens.latestDialog());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}

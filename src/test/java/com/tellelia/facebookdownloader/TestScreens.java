/*
 * Shared helpers for the Robolectric tests. Each action is followed by a run of the main looper,
 * so its posted work has happened before a test looks at the result.
 */
package com.tellelia.facebookdownloader;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tellelia.facebookdownloader.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app's screens and answers them as a user does. */
public final class TestScreens {

    /** MainActivity on a launch after the first, with its pages and menu in place. */
    public static ActivityController<MainActivity> startMain() {
        // Marks the first launch as done before the activity is built, so the hand-over to
        // StartActivity that FirstLaunchTest covers is not taken.
        GlobalClass.setFirstLaunchDone();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        return controller;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Picks a menu item through the toolbar, as a tap on it does. */
    public static void pickMenuItem(MainActivity activity, int id) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle(0);
    }

    public static MaterialDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the last one is dismissed; a dialog of any
        // other type fails the cast.
        return dialog != null && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    public static void answerLatestDialog(DialogAction action) {
        // Throws NullPointerException when no dialog is showing, so a test fails at the step that
        // expected one.
        latestDialog().getActionButton(action).performClick();
        idle(0);
    }
}

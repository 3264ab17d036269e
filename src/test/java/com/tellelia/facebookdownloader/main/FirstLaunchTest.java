/*
 * Follows the first launch. Without the mark that TestScreens.startMain sets, MainActivity is
 * expected to hand over to StartActivity after a delay and then finish. StartActivity's button
 * opens a fresh MainActivity that stays. nextScreen skips implicit system intents such as the
 * permission request.
 */
package com.tellelia.facebookdownloader.main;

import android.content.Intent;

import com.tellelia.facebookdownloader.R;
import com.tellelia.facebookdownloader.TestScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    private Intent nextScreen() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null); // the system's permission screen
        return intent;
    }

    @Test
    public void firstLaunchShowsStartScreenOnceAndItsButtonOpensMainInANewTask() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing has happened at 900 ms, and by 1000 ms StartActivity was started, so the delay
        // lies in between.
        TestScreens.idle(900);
        assertFalse(main.isFinishing());
        TestScreens.idle(100);
        Intent start = nextScreen();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(main.isFinishing());

        StartActivity startActivity = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        startActivity.findViewById(R.id.main_start).performClick();
        Intent opened = nextScreen();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Together these flags start MainActivity in a new task with the old task cleared, so back
        // cannot return to StartActivity.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, opened.getFlags() & flags);

        MainActivity again = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // Two seconds is longer than that delay, so an empty queue shows that this launch did not
        // hand over again.
        TestScreens.idle(2000);
        assertNull(nextScreen());
        assertFalse(again.isFinishing());
    }
}

/*
 * Walks through the app screen by screen, the way a user launch would. start builds the launcher
 * intent. Each pass creates that activity through its full start-up, runs pending main-looper
 * work, reports the screen through show, lets two seconds of delayed work pass, and then takes the
 * next app activity that was started. The loop ends when none was started. show prints the visible
 * texts that collectTexts finds and draws the decor view into a PNG.
 */
package com.tellelia.facebookdownloader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellelia.facebookdownloader.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: starts the launcher activity in Robolectric as a user
 * would, lets the app's delays run, opens each activity that the app starts, and for each screen
 * prints its name and visible texts and writes target/screen-N-Name.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent next = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // screen numbers both the printed lines and the PNG names, starting at 1.
        for (int screen = 1; next != null; screen++) {
            // The class comes from the intent's component, so whatever activity the app started is
            // built, not only MainActivity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(screen, activity);
            // This is long enough for timed starts such as the first launch's switch to
            // StartActivity, which FirstLaunchTest expects between 900 and 1000 ms. Without it the
            // loop could stop after the first screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = nextAppActivity();
        }
    }

    /** The next activity of this app that was started; the system's own, such as its permission screen, are printed. */
    private static Intent nextAppActivity() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent without a component is an implicit request to the system and is only
            // printed. The loop keeps draining the queue until it finds an app activity or the
            // queue is empty.
            if (intent.getComponent() != null)
                return intent;
            System.out.println("System screen asked for: " + intent.getAction());
        }
        return null;
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName() + texts);

        // The bitmap takes the decor view's laid-out size, and the 100 quality is ignored for PNG,
        // which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  written to " + png);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view ends the walk for its whole subtree, so texts inside invisible panels are
        // left out.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n  text: ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}

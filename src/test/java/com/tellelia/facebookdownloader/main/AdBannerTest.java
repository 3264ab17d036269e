/*
 * Serves ad manifests from a local HTTP server and runs AdBanner.AdLoadTask against an ImageView
 * set as a bare activity's content. A manifest is JSON with an optional url_target and a list of
 * ads, each with a language, a width and a source path. The tests read the task's private adUrl by
 * reflection to see which ad was chosen. They also collect the addresses that a tap on the banner
 * would open.
 */
package com.tellelia.facebookdownloader.main;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.sun.net.httpserver.HttpServer;
import com.tellelia.facebookdownloader.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ad manifest is served on 127.0.0.1; the screen is 320 px wide. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
    private static final String TARGET = "https://shop.example/offer";

    private HttpServer server;
    private ImageView banner;
    private final List<String> opened = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which manifest reads back to build the address;
        // stop shuts the server after each test.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        banner = new ImageView(activity);
        activity.setContentView(banner);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String manifest(String path, String body) {
        // Each path gets its own handler, which replies 200 with the body as UTF-8 and a length
        // that matches the bytes.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String ad(String lang, String width, String src) {
        return "{\"lang\":\"" + lang + "\",\"width\":\"" + width + "\",\"src\":\"" + src + "\"}";
    }

    private AdBanner.AdLoadTask newTask() {
        // The third argument receives the address a tap opens, and here it is only collected in
        // order.
        return new AdBanner.AdLoadTask(banner.getContext(), banner, opened::add);
    }

    private static String chosenAd(AdBanner.AdLoadTask task) throws Exception {
        Field adUrl = AdBanner.AdLoadTask.class.getDeclaredField("adUrl");
        adUrl.setAccessible(true);
        return (String) adUrl.get(task);
    }

    @Test
    public void theWidestFittingAdOfTheLanguageIsShownAndATapOpensTheTarget() throws Exception {
        String url = manifest("/ads.manifest", "{\"url_target\":\"" + TARGET + "\",\"ads\":["
                + ad("fr", "300", "/fr.png") + "," + ad("en", "200", "/small.png") + ","
                + ad("en", "1000", "/huge.png") + "," + ad("en", "300", "/wide.png") + "]}");
        AdBanner.AdLoadTask task = newTask();
        // get waits up to ten seconds for the task's result, where true means an ad was chosen.
        // idle then runs the main-looper work that shows it.
        assertTrue(task.execute(url, "en").get(10, TimeUnit.SECONDS));
        TestScreens.idle(0);

        // The French ad is skipped by language, the 1000 px ad does not fit the 320 px screen, and
        // 300 beats 200 as the wider fit. The source path is expected to be resolved on the ad
        // host.
        assertEquals("https://adhost.example/wide.png", chosenAd(task));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Glide keeps its request in the view's tag, so a Request there shows that the image load
        // was started.
        assertTrue(banner.getTag() instanceof Request);
        banner.performClick();
        assertEquals(TARGET, opened.get(0));
    }

    @Test
    public void aFirstMatchWiderThanTheScreenIsStillTaken() throws Exception {
        String url = manifest("/big.manifest", "{\"ads\":[" + ad("en", "1000", "/huge.png") + "]}");
        AdBanner.AdLoadTask task = newTask();
        // parseAd runs directly on the test thread with no display step. Even when no ad fits, the
        // first ad in the language is kept.
        assertTrue(task.parseAd(url, "en"));
        assertEquals("https://adhost.example/huge.png", chosenAd(task));
    }

    @Test
    public void aManifestThatCantBeReadHidesTheBanner() throws Exception {
        // The JSON is cut off, so reading the manifest fails.
        String url = manifest("/broken.manifest", "{\"ads\": [");
        newTask().execute(url, "en").get(10, TimeUnit.SECONDS);
        TestScreens.idle(0);
        assertEquals(View.GONE, banner.getVisibility());
        banner.performClick();
        // A failed load also leaves the tap with nothing to open.
        assertTrue(opened.isEmpty());
    }
}

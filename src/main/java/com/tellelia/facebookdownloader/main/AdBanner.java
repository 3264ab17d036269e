/*
 * Loads one banner ad on a background thread and shows it in an ImageView. AdLoadTask is started
 * with a manifest URL and a language code. doInBackground hands them to parseAd, which downloads
 * the JSON manifest through fetchManifest, picks the matching ad whose width best fits the screen,
 * and stores its image address and click target in fields. onPostExecute then passes the result to
 * showAd on the UI thread, which loads the image with Glide or hides the view. The context and
 * view are held weakly so the running task does not keep them alive.
 */
package com.tellelia.facebookdownloader.main;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBanner {

    public static class AdLoadTask extends AsyncTask<String, Void, Boolean> {

        public interface AdClickListener {
            void open(String uri);
        }

        /**
         * showAd checks both weak references and does nothing if either has been cleared while the
         * manifest was loading.
         */
        private final WeakReference<Context> context;
        private final WeakReference<ImageView> adView;
        private String adUrl;
        private int screenWidth = -1;
        private int screenHeight = -1;
        /**
         * Written by parseAd on the background thread and read by the click listener. It stays
         * null until a manifest with url_target is parsed, so clicks before that do nothing.
         */
        private String targetUrl = null;
        /**
         * Fraction of the screen width used as the image size: 1 in portrait and two thirds when
         * width exceeds height. For example, a 1920 wide landscape screen gives (int)(1920 *
         * 0.6666667) = 1280.
         */
        public float scale;
        public final AdClickListener listener;

        public AdLoadTask(Context con, ImageView view, AdClickListener listener) {
            super();
            adView = new WeakReference<>(view);
            context = new WeakReference<>(con);
            this.listener = listener;
            WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
            // Without a window manager the screen size stays -1, scale stays at its default of 0,
            // and no click listener is attached.
            if (wm == null)
                return;

            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            scale = 1.0f;
            if (screenWidth > screenHeight) {
                scale = 0.6666667f;
            }

            adView.get().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && targetUrl !=  null)
                        listener.open(targetUrl);
                }
            });
        }


        /**
         * Reads the whole response body and parses it as one JSON object. Lines are joined without
         * separators, which JSON parsing does not need. Returns null on any I/O or parse error,
         * and the connection is disconnected in every case.
         */
        private JSONObject fetchManifest(String urlStr) {

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urlStr);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }


                return new JSONObject(sb.toString());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            return null;
        }

        /**
         * Returns false when no ad matches the language, leaving adUrl unset. A null manifest
         * throws here, is caught below and gives false as well.
         */
        protected Boolean parseAd(String... params) {

            String manifest = params[0];
            String lang = params[1];
            JSONObject json = fetchManifest(manifest);

            try {
                JSONArray adsArray = json.getJSONArray("ads");
                JSONObject wantedAdJson = null;
                // Read whether or not an ad matches, so a click target can be set even when no
                // image is shown.
                targetUrl = json.optString("url_target", null);
                int width = -1;

                // Example with a 1080 wide screen and matching widths 1200, 720 and 960 in that
                // order: 1200 is taken as the first match. 720 replaces it because 1200 does not
                // fit. 960 then replaces 720 because it is wider and still under 1080.
                for (int i = 0; i < adsArray.length(); ++i) {
                    JSONObject current = adsArray.getJSONObject(i);
                    // lang and width must be JSON strings. Any other type throws
                    // ClassCastException, and a non-numeric width throws NumberFormatException;
                    // both are caught below and give false.
                    String currentLang = (String) current.get("lang");
                    String currentWidthStr = (String) current.get("width");


                    if (currentLang.equals(lang)) {
                        int currentWidth = Integer.valueOf(currentWidthStr);

                        // the first match is always taken, then wider ads that still fit the screen,
                        // and any ad that fits replaces one that does not
                        if (currentWidth > width || width >= screenWidth) {
                            if (width < 0 || currentWidth < screenWidth) {
                                width = currentWidth;
                                wantedAdJson = current;
                            }
                        }

                    }
                }

                if (wantedAdJson != null) {
                    String src = (String) wantedAdJson.get("src");
                    adUrl = "https://adhost.example" + src;
                }

                return wantedAdJson != null;

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        protected void showAd(Boolean banner) {

            try {
                ImageView ad = adView.get();
                Context con = context.get();

                if (ad != null && con != null) {

                    if (banner) {
                        ad.setVisibility(View.VISIBLE);
                        // Using the application context ties the Glide request to the application
                        // rather than the view's Activity. The single size given to overrideOf is
                        // used as both width and height in pixels.
                        Glide.with(con.getApplicationContext())
                                .load(Uri.parse(adUrl))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .apply(RequestOptions.overrideOf((int) (screenWidth * scale)))
                                .into(ad);
                    }
                    else
                        ad.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Expects the manifest URL first and the language code second.
            return parseAd(params);
        }

        @Override
        protected void onPostExecute(Boolean banner) {
            showAd(banner);
        }
    }
}

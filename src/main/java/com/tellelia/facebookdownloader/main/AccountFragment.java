/*
 * Shows the site's mobile pages in a web view with JavaScript on, and catches any navigation to a
 * video file. Every link the page follows passes through the view client. A path that ends in the
 * video extension is cancelled and passed to showVideoChoice. That method puts the full address
 * and the file name without its extension into the arguments of VideoChoiceDialog. The hosting
 * activity calls handleBackPressed so that back walks the view's history first, and the fragment
 * forwards its own resume and pause to the view.
 */
package com.tellelia.facebookdownloader.main;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellelia.facebookdownloader.R;
import com.tellelia.facebookdownloader.gui.CustomWebView;

/**
 * The account tab: the site's mobile pages in a web view. A page that opens a video file shows
 * VideoChoiceDialog instead of leaving the page.
 */
public class AccountFragment extends Fragment {
    private static final String SITE_URL = "https://m.facebook.com/";
    private static final String VIDEO_EXTENSION = ".mp4";

    private CustomWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.account_fragment, container, false);
        webView = (CustomWebView) rootView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the path is tested, so a query after the file name does not hide a video:
                // for .../12345_n.mp4?efg=abc the path still ends in .mp4.
                Uri address = Uri.parse(url);
                String path = address.getPath();
                if (path != null && path.endsWith(VIDEO_EXTENSION)) {
                    showVideoChoice(url, address.getLastPathSegment());
                    return true;
                }
                // Any other link stays inside the view.
                return false;
            }
        });
        // CustomWebView.onResume loads it, the first time included.
        webView.url = SITE_URL;
        return rootView;
    }

    private void showVideoChoice(String videoUrl, String fileName) {
        Bundle arguments = new Bundle();
        arguments.putString("vid_data", videoUrl);
        // Cuts the extension's length off the last segment, so 12345_n.mp4 (11 chars) minus 4
        // gives vid_id 12345_n. The path test above guarantees that the segment ends in the
        // extension.
        arguments.putString("vid_id", fileName.substring(0, fileName.length() - VIDEO_EXTENSION.length()));
        VideoChoiceDialog dialog = VideoChoiceDialog.newInstance();
        dialog.setArguments(arguments);
        dialog.show(getFragmentManager(), "video_choice");
    }

    /**
     * Returns true when the view went back in its history, false when the activity should handle
     * the back press.
     */
    public boolean handleBackPressed() {
        // The view is null before onCreateView has run, and then there is no history to walk.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }
}

/*
 * A WebView that reloads the page in its public url field when resumed, if that field is non-null
 * and non-empty. When paused it swaps in a bundled asset page.
 */
package com.tellelia.facebookdownloader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    /**
     * Set by callers. onResume reloads only this value, so a page reached by in-view navigation
     * after it was set is not restored.
     */
    public String url;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(url != null && !url.equals("")) {
            loadUrl(url);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        getUrl();
        loadUrl("file:///android_asset/infAppPaused.html");
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

}

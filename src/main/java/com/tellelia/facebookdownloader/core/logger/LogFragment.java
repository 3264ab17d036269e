/*
 * Fragment that shows log text in a LogView wrapped in a ScrollView and keeps it scrolled to the
 * bottom as text is added. onCreateView calls createContentView before adding the watcher, since
 * the watcher needs both views to exist; getLogView returns null until then.
 */
package com.tellelia.facebookdownloader.core.logger;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class LogFragment extends Fragment {
    private LogView logView;
    private ScrollView scrollView;

    public View createContentView() {
        scrollView = new ScrollView(getActivity());
        ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollParams);

        logView = new LogView(getActivity());

        // Copies the scroll view's match-parent params, then sets height to wrap content so the
        // text can grow taller than the scroll view and scroll.
        ViewGroup.LayoutParams logParams = new ViewGroup.LayoutParams(scrollParams);
        logParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        logView.setLayoutParams(logParams);
        logView.setClickable(true);
        logView.setFocusable(true);
        logView.setTypeface(Typeface.MONOSPACE);

        final float scale = this.getResources().getDisplayMetrics().density;
        // Converts 4 dp to pixels, rounding to nearest: at density 2.0, 4*2+0.5 = 8.5 casts to 8;
        // at 1.5, 6.5 casts to 6.
        int pad = (int) (4 * scale + 0.5);

        logView.setPadding(pad, pad, pad, pad);
        logView.setCompoundDrawablePadding(pad);
        logView.setGravity(Gravity.BOTTOM);
        logView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Holo_Medium);

        scrollView.addView(logView);

        return scrollView;
    }

    public LogView getLogView() {
        return logView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = createContentView();

        logView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Runs after each text change, so every appended line scrolls the view to its end.
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

        return result;
    }

}

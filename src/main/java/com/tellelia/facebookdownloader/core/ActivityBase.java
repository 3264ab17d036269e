/*
 * Gives every screen the same start: after the activity's own onCreate has built its views, the
 * platform calls onPostCreate, which installs a LogPrinter as Logger's sink. setupToolbar lets a
 * subclass hand a toolbar from its own layout to the support library so that it serves as the
 * action bar.
 */
package com.tellelia.facebookdownloader.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.tellelia.facebookdownloader.core.logger.LogPrinter;
import com.tellelia.facebookdownloader.core.logger.Logger;

/**
 * Base of the app's screens: sets up the log chain once the activity's views exist, and makes a
 * toolbar the action bar.
 */
public class ActivityBase extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onCreate has run, so a chain that reads the content's views finds them.
        initLogger();
    }

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * Sends Logger's records to the system log.
     */
    public void initLogger() {
        Logger.setSink(new LogPrinter());
    }
}

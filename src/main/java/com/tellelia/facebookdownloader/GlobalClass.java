/*
 * Application subclass whose onCreate opens the app's private settings preferences, which the
 * static first-launch helpers read and write, so those helpers work only after onCreate has run.
 * It also builds the download folder path and creates that folder under the external storage root.
 */
package com.tellelia.facebookdownloader;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.tellelia.facebookdownloader.core.logger.LogHelper;

import java.io.File;
import java.lang.ref.WeakReference;

public class GlobalClass extends Application {
    private static WeakReference<Context> appContext;
    public static SharedPreferences preferences;

    public static String getDownloadPath() {
        return Environment.getExternalStorageDirectory() + File.separator + "FacebookVideosDownload3" + File.separator;
    }

    public static boolean createDownloadDirectory() {
        File downloadFolder = new File(Environment.getExternalStorageDirectory(), "FacebookVideosDownload3");

        // Returns true when the folder already exists or mkdir creates it; mkdir makes only this
        // one level, not any missing parents.
        boolean alreadyExisted = downloadFolder.exists();
        if (!alreadyExisted) {
            return downloadFolder.mkdir();
        } else {
            return alreadyExisted;
        }
    }

    public static boolean isFirstLaunch() {
        // A missing key defaults to true, so every launch counts as the first until
        // setFirstLaunchDone stores false.
        boolean isFirst = preferences.getBoolean("first_launch", true);
        if (isFirst)
            LogHelper.logInfo("First launch for facebook downloader!");
        return isFirst;
    }

    public static void setFirstLaunchDone() {
        preferences.edit().putBoolean("first_launch", false).apply();
    }

    private void initPreferences() {
        preferences = getSharedPreferences("com.tellelia.facebookdownloader.settings", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = new WeakReference<Context>(getApplicationContext());
        initPreferences();
    }
}

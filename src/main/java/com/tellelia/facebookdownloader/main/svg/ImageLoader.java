package com.tellelia.facebookdownloader.main.svg;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point for loading images; Glide does the work.
 */
public class ImageLoader {

    public static RequestManager getInstance(Context context) {
        return Glide.with(context);
    }
}

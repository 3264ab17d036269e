package com.tellelia.facebookdownloader.res;

/**
 * Attribute sets read by the app's own views, in the form of R.styleable: index 0 of each is the
 * gravity.
 */
public final class ResourceIds {

    public static final class Styleable {
        /** android:gravity on a FlowLayout. */
        public static final int[] FlowLayout = {android.R.attr.gravity};
        /** android:layout_gravity on a FlowLayout's child. */
        public static final int[] FlowLayout_Layout = {android.R.attr.layout_gravity};
    }
}

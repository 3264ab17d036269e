/*
 * An image view that measures as its superclass does, then sets its height equal to the measured
 * width. Its size is always a square driven by the width.
 */
package com.tellelia.facebookdownloader.gui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width from the superclass measurement is kept, so the incoming height spec has
        // no effect on the final size.
        int width = getMeasuredWidth();
        // Height follows the width so the view stays square
        setMeasuredDimension (width, width);
    }



}

/*
 * Lays out plain views in a FlowLayout whose gravity is center_horizontal and checks where they
 * land. Children get layout params parsed from attribute sets, so layout_gravity arrives by the
 * same path as from XML. layOut measures at an exact width with unbounded height, then lays out at
 * the measured height.
 */
package com.tellelia.facebookdownloader.gui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Views built from XML attributes, as LayoutInflater gives them to FlowLayout. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {
    private Activity activity;
    private FlowLayout flow;

    @Before
    public void inflate() {
        activity = Robolectric.setupActivity(Activity.class);
        flow = new FlowLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.gravity, "center_horizontal").build());
    }

    private View child(int width, int height, String layoutGravity) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, width + "px")
                .addAttribute(android.R.attr.layout_height, height + "px");
        if (layoutGravity != null)
            attrs.addAttribute(android.R.attr.layout_gravity, layoutGravity);
        View child = new View(activity);
        // Sizes are given in px, so no density scaling changes the numbers in the assertions.
        flow.addView(child, flow.generateLayoutParams(attrs.build()));
        return child;
    }

    private void layOut(int width) {
        // With UNSPECIFIED height, the rows alone decide how tall the layout measures.
        flow.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, width, flow.getMeasuredHeight());
    }

    @Test
    public void rowsWrapAndAreCentredAndABottomChildSitsAtItsRowsBottom() {
        View tall = child(100, 60, null);
        View low = child(80, 20, "bottom");
        View wrapped = child(150, 30, null);
        layOut(300);

        // Row one holds 100 + 80 = 180 px. Adding the 150 px view would make 330 > 300, so that
        // view wraps to row two, which starts below row one's height of 60.
        assertEquals(60, tall.getLeft());   // (300 - 180) / 2
        assertEquals(0, tall.getTop());
        assertEquals(160, low.getLeft());
        assertEquals(40, low.getTop());     // 60 - 20
        assertEquals(75, wrapped.getLeft()); // (300 - 150) / 2
        assertEquals(60, wrapped.getTop());
        assertEquals(90, flow.getMeasuredHeight());
    }

    @Test
    public void paddingBoundsTheRowsAndTheMeasuredWidthKeepsTheExactSpec() {
        flow.setPadding(10, 5, 10, 5);
        // The height is unbounded, so the measured height is just the rows. Bottom gravity
        // therefore adds no vertical offset, and the rows still start at the top padding.
        flow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        View first = child(120, 30, null);
        View second = child(90, 20, null);
        layOut(220);

        assertEquals(220, flow.getMeasuredWidth());
        assertEquals(50, first.getLeft());   // 10 + (200 - 120) / 2
        assertEquals(5, first.getTop());
        assertEquals(65, second.getLeft());  // 10 + (200 - 90) / 2
        // 120 + 90 = 210 exceeds the 200 px between the paddings, so second starts a new row at 5
        // + 30.
        assertEquals(35, second.getTop());
    }

    @Test
    public void aMatchParentChildIsStretchedToItsOwnRowsWidth() {
        View wide = new View(activity);
        flow.addView(wide, new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.MATCH_PARENT));
        child(150, 40, null);
        layOut(300);

        // MATCH_PARENT is resolved against the row, which here is the full 300 px because there is
        // no padding.
        assertEquals(300, wide.getWidth());
    }
}

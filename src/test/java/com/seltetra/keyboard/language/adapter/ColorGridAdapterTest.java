/*
 * Checks that each grid cell from ColorGridAdapter keeps the colour at its own position after
 * later cells are built.
 */
package com.seltetra.keyboard.language.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.GridView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorGridAdapterTest {

    @Test
    public void eachSwatchKeepsItsOwnColour() {
        Context context = RuntimeEnvironment.getApplication();
        ColorGridAdapter adapter = new ColorGridAdapter(context, new int[]{0, Color.RED, Color.GREEN}, 1);
        GridView grid = new GridView(context);
        RelativeLayout red = (RelativeLayout) adapter.getView(1, null, grid);
        // Building another cell afterwards would change the red swatch if the cells shared one
        // drawable.
        adapter.getView(2, null, grid);
        // The swatch is child 1 of the cell layout.
        assertEquals(Color.RED, ((GradientDrawable) red.getChildAt(1).getBackground()).getColor().getDefaultColor());
    }
}

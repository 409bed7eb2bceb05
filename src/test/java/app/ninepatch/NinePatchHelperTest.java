/*
 * Checks that NinePatchHelper.create turns a key bitmap with a one-pixel marker border into a
 * NinePatchDrawable. The border is left out of the size, the bottom and right marks become
 * padding, images with no stretch marks give null, and a stretch run that reaches the border's end
 * also stretches the last content column. Each test starts from a key image.
 */
package app.ninepatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class NinePatchHelperTest {
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    /** A 10x10 key image: white content, black stretch marks on the top and left border rows. */
    private static Bitmap key(boolean marked) {
        // The one-pixel border leaves 8x8 content at pixels 1..8.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        for (int x = 1; x < 9; x++) {
            for (int y = 1; y < 9; y++) {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }
        if (marked) {
            // Marks at 3..6 on all four borders; in content coordinates that is 2..5 of 0..7.
            for (int i = 3; i < 7; i++) {
                bitmap.setPixel(i, 0, Color.BLACK);
                bitmap.setPixel(0, i, Color.BLACK);
                bitmap.setPixel(i, 9, Color.BLACK);
                bitmap.setPixel(9, i, Color.BLACK);
            }
        }
        return bitmap;
    }

    @Test
    public void aBorderedKeyImageBecomesANinePatchWithoutItsBorder() {
        NinePatchDrawable drawable = NinePatchHelper.create(resources, key(true), null);
        assertNotNull(drawable);
        // Ten pixels minus the two border columns.
        assertEquals(8, drawable.getIntrinsicWidth());
        Rect padding = new Rect();
        drawable.getPadding(padding);
        // Marks cover content 2..5 of 0..7, leaving two pixels before and 8 - 6 = 2 after on each
        // axis.
        assertEquals(new Rect(2, 2, 2, 2), padding);
    }

    @Test
    public void anImageWithoutStretchMarksGivesNull() {
        assertNull(NinePatchHelper.create(resources, key(false), null));
        // The second image has no marks and no content inside its border either.
        assertNull(NinePatchHelper.create(resources, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), null));
    }

    /** Two stretch runs on top, the second up to the edge: the key's last column stretches with it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStretchRunReachingTheEdgeTakesTheLastColumnAlong() {
        Bitmap bitmap = key(true);
        bitmap.setPixel(5, 0, Color.TRANSPARENT); // runs 3..4 and 6..8
        bitmap.setPixel(7, 0, Color.BLACK);
        bitmap.setPixel(8, 0, Color.BLACK);
        // Paints the last content column blue, so where it lands after stretching can be seen.
        for (int y = 1; y < 9; y++) {
            bitmap.setPixel(8, y, Color.BLUE);
        }
        NinePatchDrawable drawable = NinePatchHelper.create(resources, bitmap, null);
        // At 80 px almost all the width goes to the stretch runs; x = 75 is blue only if content
        // column 7 (bitmap column 8) stretches with the run 6..8.
        Bitmap wide = Bitmap.createBitmap(80, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 80, 8);
        drawable.draw(new Canvas(wide));
        assertEquals(Color.BLUE, wide.getPixel(75, 4));
    }
}

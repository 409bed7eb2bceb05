/*
 * Builds a NinePatchDrawable from a bitmap in one of two ways. When the bitmap already carries a
 * nine-patch chunk, the chunk is reused, its padding is read back out of the chunk header, and
 * optical insets come from a reflective call on the bitmap. Otherwise the one-pixel border of a
 * raw nine-patch image is parsed: black runs on the top and left edges become stretch divs, black
 * runs on the bottom and right edges become padding, and red runs at their ends become optical
 * insets. A chunk is then written for the cropped interior. Both paths end in newDrawable, which
 * prefers the constructor that accepts optical insets.
 */
package app.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchHelper {

    /**
     * Returns null when the bitmap has no chunk and its border does not describe a usable
     * nine-patch.
     */
    public static NinePatchDrawable create(final Resources res, final Bitmap bitmap, final String srcName) {
        final byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null) {
            return createWithChunk(res, bitmap, chunk, srcName);
        } else {
            return createFromBitmap(res, bitmap, srcName);
        }
    }

    /**
     * Padding is stored in the chunk itself, but optical insets can only be read from the bitmap,
     * so the two are looked up separately.
     */
    private static NinePatchDrawable createWithChunk(final Resources res, final Bitmap bitmap, final byte[] chunk, final String srcName) {
        final Rect padding = readChunkPadding(chunk);
        final Rect opticalInsets = getLayoutBounds(bitmap);
        return newDrawable(res, bitmap, chunk, padding, opticalInsets, srcName);
    }

    private static NinePatchDrawable createFromBitmap(final Resources res, final Bitmap src, final String srcName) {
        final int w = src.getWidth();
        final int h = src.getHeight();
        // A border needs one pixel on each side plus at least one content pixel, so 3 x 3 is the
        // smallest image accepted.
        if (w < 3 || h < 3) return null;

        // buildChunk fills these rectangles in place; a side with no marker stays 0.
        final Rect padding = new Rect(0, 0, 0, 0);
        final Rect opticalInsets = new Rect(0, 0, 0, 0);
        final ByteBuffer chunk = buildChunk(src, w, h, padding, opticalInsets);
        if (chunk == null) return null;

        // The chunk's divs and padding are in interior coordinates, so the drawable gets the (w -
        // 2) x (h - 2) interior starting at (1, 1), without the marker border.
        final Bitmap inner = Bitmap.createBitmap(src, 1, 1, w - 2, h - 2);
        if (inner == null) return null;
        return newDrawable(res, inner, chunk.array(), padding, opticalInsets, srcName);
    }

    /**
     * Scans the border of src and returns the serialized chunk for its interior, writing padding
     * and opticalInsets as side effects. It returns null when the top row or the left column has
     * no black pixel, or when there are more than 127 regions.
     */
    private static ByteBuffer buildChunk(final Bitmap src, final int w, final int h, final Rect padding, final Rect opticalInsets) {
        // Alternating starts and ends over w - 2 content pixels give at most w - 2 entries, plus
        // one closing end appended below, so w - 1 slots suffice.
        final int[] xDivs = new int[w - 1];
        final int[] yDivs = new int[h - 1];
        final int[] colors = new int[127]; // xsize * ysize must be less then 128.

        // Divs.
        int i = 0;
        // skip is true while outside a black run, and each transition records a position, so even
        // indices are starts and odd ones are exclusive ends. With w = 10 and black at x = 3 and 4
        // the divs are {3, 5}. Only exactly opaque black counts; any other colour, including
        // partly transparent black, ends a run.
        boolean skip = true;
        for (int x = 1; x < w - 1; x++) {
            final int color = src.getPixel(x, 0);
            if (skip) {
                if (color == Color.BLACK) { // start
                    xDivs[i++] = x;
                    skip = false;
                }
            } else {        // end
                if (color != Color.BLACK) {
                    xDivs[i++] = x;
                    skip = true;
                }
            }
        }
        // With no black pixel on the top row there is no horizontal stretch, so this is not a
        // nine-patch. A run that reaches the edge gets its end past the last content pixel, so
        // the divs stay paired.
        if (i == 0) return null; else if (i % 2 == 1) xDivs[i++] = w - 1;
        final int xSize = i;
        i = 0;
        skip = true;
        // Same scan down the left column for the vertical stretch divs.
        for (int y = 1; y < h - 1; y++) {
            final int color = src.getPixel(0, y);
            if (skip) {
                if (color == Color.BLACK) { // start
                    yDivs[i++] = y;
                    skip = false;
                }
            } else {        // end
                if (color != Color.BLACK) {
                    yDivs[i++] = y;
                    skip = true;
                }
            }
        }
        if (i == 0) return null; else if (i % 2 == 1) yDivs[i++] = h - 1;
        final int ySize = i;

        // padding.
        skip = true;
        // Only the first black run on the bottom row counts, measured from the content edges. With
        // w = 10 and black at x = 2 to 6, left = 1, and the first non-black pixel at x = 7 gives
        // right = 10 - 7 - 1 = 2. A run that reaches the right edge leaves right at 0.
        for (int x = 1; x < w - 1; x++) {
            final int color = src.getPixel(x, h - 1);
            if (skip) {
                if (color == Color.BLACK) { // start
                    padding.left = x - 1;
                    skip = false;
                }
            } else {
                if (color != Color.BLACK) {
                    padding.right = w - x - 1;
                    break;
                }
            }
        }
        skip = true;
        // Same measurement down the right column for top and bottom padding.
        for (int y = 1; y < h - 1; y++) {
            final int color = src.getPixel(w - 1, y);
            if (skip) {
                if (color == Color.BLACK) { // start
                    padding.top = y - 1;
                    skip = false;
                }
            } else {
                if (color != Color.BLACK) {
                    padding.bottom = h - y - 1;
                    break;
                }
            }
        }

        // optical insets.
        if (src.getPixel(1, h - 1) == Color.RED) {
            // The first non-red pixel at x gives left = x - 1, the length of the red run. If the
            // whole row is red, the loop never breaks and the inset stays 0.
            for (int x = 2; x < w - 1; x++) {
                final int color = src.getPixel(x, h - 1);
                if (color != Color.RED) {
                    opticalInsets.left = x - 1;
                    break;
                }
            }
        }
        if (src.getPixel(w - 2, h - 1) == Color.RED) {
            // Scans leftward from the pixel beside the red one at w - 2. With w = 10 and red at x
            // = 6 to 8, the first non-red pixel is at x = 5, giving right = 10 - 5 - 2 = 3.
            for (int x = w - 3; x > 0; x--) {
                final int color = src.getPixel(x, h - 1);
                if (color != Color.RED) {
                    opticalInsets.right = w - x - 2;
                    break;
                }
            }
        }
        // Same insets down the right column: top counts downward from the first content row,
        // bottom counts upward from the last.
        if (src.getPixel(w - 1, 1) == Color.RED) {
            for (int y = 2; y < h - 1; y++) {
                final int color = src.getPixel(w - 1, y);
                if (color != Color.RED) {
                    opticalInsets.top = y - 1;
                    break;
                }
            }
        }
        if (src.getPixel(w - 1, h - 2) == Color.RED) {
            for (int y = h - 3; y > 0; y--) {
                final int color = src.getPixel(w - 1, y);
                if (color != Color.RED) {
                    opticalInsets.bottom = h - y - 2;
                    break;
                }
            }
        }

        // colors.
        int colorCount = 0;
        // N divs split the axis into N + 1 regions, minus an empty one at each edge a div touches.
        // With w = 10, xDivs {3,5} gives 3, {1,5} gives 2 and {1,9} gives 1.
        final int xRegions = xSize + 1 - (xDivs[0] <= 1 ? 1 : 0) - (xDivs[xSize - 1] >= w - 1 ? 1 : 0);
        final int yRegions = ySize + 1 - (yDivs[0] <= 1 ? 1 : 0) - (yDivs[ySize - 1] >= h - 1 ? 1 : 0);
        final int colorSize = xRegions * yRegions;
        // The region count is written as a single byte and colors has room for 127 entries, so
        // larger grids are rejected.
        if (colorSize > 127) return null;
        // Walks the bands between consecutive y boundaries, ending at the bottom content edge.
        // Zero-height bands are skipped, just as xRegions and yRegions leave them out.
        for (int yDiv = 0, yStart = 1; yDiv <= ySize; yDiv++) {
            final int yEnd;
            if (yDiv < ySize) {
                yEnd = yDivs[yDiv];
            } else {
                yEnd = h - 1;
            }
            if (yStart < yEnd) {
                // Inside each non-empty band, the column bands are walked the same way, so colors
                // fills in row-major order. The bounds passed are inclusive, hence xEnd - 1 and
                // yEnd - 1.
                for (int xDiv = 0, xStart = 1; xDiv <= xSize; xDiv++) {
                    final int xEnd;
                    if (xDiv < xSize) {
                        xEnd = xDivs[xDiv];
                    } else {
                        xEnd = w - 1;
                    }
                    if (xStart < xEnd) {
                        colors[colorCount++] = getRegionColor(src, xStart, yStart, xEnd - 1, yEnd - 1);
                    }
                    xStart = xEnd;
                }
            }
            yStart = yEnd;
        }
        // Colours were sampled in full-bitmap coordinates, so the divs move into interior
        // coordinates only afterwards, by subtracting the border pixel: {3, 5} becomes {2, 4}.
        for (int j=0; j<xSize; j++) xDivs[j]--;
        for (int j=0; j<ySize; j++) yDivs[j]--;

        // make buffer.
        final int bufSize = xSize * 4 + 32 + ySize * 4 + colorSize * 4;  // 32: header.
        // Native byte order matches the order readChunkPadding uses when it reads a chunk back.
        final ByteBuffer buffer = ByteBuffer.allocate(bufSize).order(ByteOrder.nativeOrder());

        // The 32-byte header is four single bytes (a leading 1 and the three counts), two zero
        // ints, the four padding ints in left, right, top, bottom order, and one more zero int.
        // The div lists and the colours follow it.
        buffer.put((byte) 1);
        buffer.put((byte) xSize);       // divX.
        buffer.put((byte) ySize);       // divY.
        buffer.put((byte) colorSize);   // colorSize.

        buffer.putInt(0);
        buffer.putInt(0);

        buffer.putInt(padding.left);    // padding.
        buffer.putInt(padding.right);   // padding.
        buffer.putInt(padding.top);     // padding.
        buffer.putInt(padding.bottom);  // padding.

        buffer.putInt(0);
        for (int j = 0; j < xSize; j++) buffer.putInt(xDivs[j]);
        for (int j = 0; j < ySize; j++) buffer.putInt(yDivs[j]);
        for (int j = 0; j < colorSize; j++) buffer.putInt(colors[j]);

        return buffer;
    }

    /**
     * Returns the region's colour if every pixel in the inclusive rectangle matches the top-left
     * one, 0 if that shared colour is fully transparent, and 1 as soon as a pixel differs. Two
     * fully transparent pixels count as equal even when their RGB bits differ, because a mismatch
     * needs alpha in at least one of the two.
     */
    private static int getRegionColor(final Bitmap src, final int left, final int top, final int right, final int bottom) {
        final int color = src.getPixel(left, top);
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                final int other = src.getPixel(x, y);
                if (other != color && ((other | color) & 0xFF000000) != 0) {
                    return 1; // region is not a single color
                }
            }
        }
        if ((color & 0xFF000000) == 0) return 0; // fully transparent
        return color;
    }

    /**
     * Returns the bounds as left, top, right, bottom. The rectangle is all zero before API 18,
     * when the hidden method is absent, or when the call fails; other failures are only logged.
     */
    private static Rect getLayoutBounds(final Bitmap bitmap) {
        final Rect r = new Rect(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                final Method m = bitmap.getClass().getMethod("getLayoutBounds");                // Bitmap#getLayoutBounds() is hidden...
                final int[] bounds = (int[]) m.invoke(bitmap);
                if (bounds != null) r.set(bounds[0], bounds[1], bounds[2], bounds[3]);
            } catch (NoSuchMethodException e) {
                // nothing to do.
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * Reads the header layout that buildChunk writes: it skips the four count bytes and two ints,
     * then reads the padding as left, right, top, bottom. The chunk must hold at least 24 bytes.
     */
    private static Rect readChunkPadding(final byte[] chunk) {
        final Rect padding = new Rect(0, 0, 0, 0);
        final ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        buffer.get();
        buffer.get();               // divX.
        buffer.get();               // divY.
        buffer.get();               // colorSize.

        buffer.getInt();
        buffer.getInt();

        padding.left   = buffer.getInt();   // padding.
        padding.right  = buffer.getInt();   // padding.
        padding.top    = buffer.getInt();   // padding.
        padding.bottom = buffer.getInt();   // padding.
        return padding;
    }

    /**
     * From API 18 on, the constructor that also takes optical insets is looked up by reflection.
     * On older releases, or if the lookup or call fails, the public constructor is used and the
     * insets are dropped.
     */
    private static NinePatchDrawable newDrawable(final Resources res, final Bitmap bitmap, final byte[] chunk, final Rect padding, final Rect opticalInsets, final String srcName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                final Constructor<NinePatchDrawable> c = NinePatchDrawable.class.getConstructor(Resources.class, Bitmap.class, byte[].class, Rect.class, Rect.class, String.class);
                return c.newInstance(res, bitmap, chunk, padding, opticalInsets, srcName);
            } catch (NoSuchMethodException e) {
                // nothing to do.
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new NinePatchDrawable(res, bitmap, chunk, padding, srcName);
    }
}

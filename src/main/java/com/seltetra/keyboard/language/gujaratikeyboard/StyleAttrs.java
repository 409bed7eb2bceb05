/*
 * Holds a fixed array of four attribute ids, three of them framework attributes.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

public final class StyleAttrs {
    public static final int[] attrIds = new int[]{android.R.attr.fadingEdgeLength, android.R.attr.divider, android.R.attr.requiresFadingEdge, 2130968896};
}

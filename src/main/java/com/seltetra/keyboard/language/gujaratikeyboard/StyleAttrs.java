package com.seltetra.keyboard.language.gujaratikeyboard;

public final class StyleAttrs {
    /**
     * Callers index results by position, so reordering these entries changes which attribute each
     * index refers to.
     */
    public static final int[] attrIds = new int[]{16842976, 16843049, 16843685, 2130968896};
}

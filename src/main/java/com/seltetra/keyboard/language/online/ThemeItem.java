/*
 * Pairs a theme image path with a flag marking it as an app asset.
 */
package com.seltetra.keyboard.language.online;

public class ThemeItem {

    public boolean isAsset;
    String path;

    public ThemeItem(String path, boolean isAsset) {
        this.path = path;
        this.isAsset = isAsset;
    }
}

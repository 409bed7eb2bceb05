/*
 * Receives album names, loading-state changes and OnlineDictionary theme lists, one method for
 * each.
 */
package com.seltetra.keyboard.language.online;

import java.util.ArrayList;

public interface ThemeLoadCallback
{
    void onAlbumsLoaded(String[] albums);
    void setLoading(boolean isLoading);
    void onThemesLoaded(ArrayList<OnlineDictionary> themes);
}

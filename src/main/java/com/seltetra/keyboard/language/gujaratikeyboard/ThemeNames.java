/*
 * Holds the theme display names, both as an array and as a mutable ArrayList copied from it when
 * the class loads.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import java.util.ArrayList;
import java.util.Arrays;

public class ThemeNames {
    public static String[] themeNames = {"Clouds", "Magic Love", "Pinkbow", "Summer Sea", "SummerNew", "SummerNew", "SummerNew"};
    public static ArrayList<String> themeNameList = new ArrayList<>(Arrays.asList(themeNames));
}

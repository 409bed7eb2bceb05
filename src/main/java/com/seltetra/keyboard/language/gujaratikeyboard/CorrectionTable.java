package com.seltetra.keyboard.language.gujaratikeyboard;

import java.util.ArrayList;

/**
 * Two parallel word lists: corrections.get(i) is offered for, or replaces, words.get(i).
 */
public class CorrectionTable {
    public static ArrayList<String> words = new ArrayList<>();
    public static ArrayList<String> corrections = new ArrayList<>();
}

/*
 * Pairs a partial suggestion string with the last input index it used.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

public class Candidate {
    public int index;
    public String text;

    public Candidate(String text, int index) {
        this.text = text;
        this.index = index;
    }
}

/*
 * Plain JUnit tests of SuggestionEngine's word matching against a four-word dictionary, with no
 * Android runtime. The word passed to the constructor is what suggest returns for a single
 * character, even after a later match.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class SuggestionEngineTest {
    private final ArrayList<String> dictionary = new ArrayList<>(Arrays.asList("hello", "help", "hold", "world"));

    @Test
    public void aSwipeTraceGivesTheWordWhoseLettersItPassesInOrder() {
        SuggestionEngine engine = new SuggestionEngine(new String[] {"hgello"});
        // h, e, l, l and o occur in this order in "hgrelklo", so hello matches, and it is also
        // listed among the candidates.
        assertEquals("hello", engine.suggest(dictionary, 3, "hgrelklo".toCharArray()));
        assertTrue(engine.getCandidates().contains("hello"));
    }

    @Test
    public void withoutACompleteWordItFallsBackToTheLongestPrefix() {
        SuggestionEngine engine = new SuggestionEngine(new String[] {"hx"});
        // "helpo" holds h, e, l and p in order but only one l, so hello does not fit and help is
        // the result.
        assertEquals("help", engine.suggest(dictionary, 3, "helpo".toCharArray()));
    }

    @Test
    public void aSingleCharacterKeepsThePreviousMatch() {
        SuggestionEngine engine = new SuggestionEngine(new String[] {"first"});
        assertEquals("first", engine.suggest(dictionary, 3, "h".toCharArray()));
    }

    @Test
    public void aSingleCharacterAfterAMatchGivesTheFirstWordAgain() {
        SuggestionEngine engine = new SuggestionEngine(new String[] {"first"});
        assertEquals("help", engine.suggest(dictionary, 3, "helpo".toCharArray()));
        // The match "help" does not replace the constructor's word: a single character still gives
        // "first".
        assertEquals("first", engine.suggest(dictionary, 3, "h".toCharArray()));
    }
}

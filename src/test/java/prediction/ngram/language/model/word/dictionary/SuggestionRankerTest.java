/*
 * Tests the static helpers of SuggestionRanker: edit distance, ordering words by count, and
 * choosing the closest word.
 */
package prediction.ngram.language.model.word.dictionary;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SuggestionRankerTest {

    @Test
    public void distanceCountsInsertsDeletesAndReplacements() {
        // Replace k with s, replace e with i, then insert g: 3 edits.
        assertEquals(3, SuggestionRanker.distance("kitten", "sitting"));
        // From an empty word every letter is an insert.
        assertEquals(4, SuggestionRanker.distance("", "tree"));
        assertEquals(0, SuggestionRanker.distance("છે", "છે"));
    }

    @Test
    public void sortByCountPutsTheMostFrequentFirstAndTiesAlphabetically() {
        Map<String, Integer> counts = new HashMap<>();
        counts.put("you", 2);
        counts.put("me", 5);
        counts.put("us", 2);
        counts.put("them", 1);
        // me (5) comes first; us and you tie at 2 and sort alphabetically; them (1) is last.
        assertEquals(Arrays.asList("me", "us", "you", "them"), SuggestionRanker.sortByCount(counts));
    }

    @Test
    public void bestMatchTakesTheNearestWordAndTheHigherCountOnATie() {
        ArrayList<String> words = new ArrayList<>(Arrays.asList("home", "hope", "house", "here"));
        ArrayList<Integer> counts = new ArrayList<>(Arrays.asList(1, 7, 9, 3));
        // home and hope are each one insert away from hoe, while house and here are two; on that
        // tie hope's count of 7 beats home's 1.
        assertEquals("hope", SuggestionRanker.bestMatch("hoe", words, counts));
        // With no candidates the result is an empty string, not null.
        assertEquals("", SuggestionRanker.bestMatch("hoe", new ArrayList<String>(), new ArrayList<Integer>()));
    }
}

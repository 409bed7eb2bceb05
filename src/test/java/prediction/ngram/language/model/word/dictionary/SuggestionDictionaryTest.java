/*
 * Tests SuggestionDictionary's pair counting with a null Context, which addSentence, getFollowers
 * and getCount work without.
 */
package prediction.ngram.language.model.word.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SuggestionDictionaryTest {

    private final SuggestionDictionary dictionary = new SuggestionDictionary(null);

    @Test
    public void followersAreTheWordsSeenRightAfterAWordLowercased() {
        dictionary.addSentence("I am going home.");
        dictionary.addSentence("I Am fine, thank you!");
        assertEquals(new HashSet<>(Arrays.asList("going", "fine")), dictionary.getFollowers("am"));
        assertEquals(2, dictionary.getCount("i", "am"));
        assertEquals(0, dictionary.getCount("am", "home"));
        // A word never seen gives null, not an empty set.
        assertNull(dictionary.getFollowers("tree"));
    }

    @Test
    public void theSentenceTokenStandsBeforeTheFirstWordAndAfterTheLast() {
        dictionary.addSentence("હું મજામાં છું.");
        // A sentence with no words adds no pairs, so -s- keeps just one follower.
        dictionary.addSentence("...");
        assertEquals(new HashSet<>(Arrays.asList("હું")), dictionary.getFollowers("-s-"));
        assertEquals(1, dictionary.getCount("છું", "-s-"));
    }
}

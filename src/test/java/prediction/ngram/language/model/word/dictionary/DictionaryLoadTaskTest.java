/*
 * Tests DictionaryLoadTask in both of its forms under Robolectric. Given files, it fills the
 * static KeyboardSettings.wordList and sets wordsLoaded. Given a SuggestionDictionary, it counts
 * word pairs from the app's sentences asset.
 */
package prediction.ngram.language.model.word.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictionaryLoadTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aWordFileReplacesTheWordListAndAMissingFileAddsNothing() throws Exception {
        File file = new File(context.getFilesDir(), "English.txt");
        FileOutputStream out = new FileOutputStream(file);
        // The blank line and the spaces around house are expected to be dropped from the loaded
        // list.
        out.write("tree\n\n house \n".getBytes("UTF-8"));
        out.close();
        // A stale entry that must be gone afterwards shows that the list is replaced, not appended
        // to.
        KeyboardSettings.wordList.add("old");
        // The missing file comes first and must add nothing; get() blocks until the background
        // work ends.
        new DictionaryLoadTask(context).execute(new File(context.getFilesDir(), "none.txt"), file).get();
        // Idling the main looper runs any work the task posts to the main thread before the
        // asserts read the results.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("tree", "house"), KeyboardSettings.wordList);
        assertTrue(KeyboardSettings.wordsLoaded);
    }

    @Test
    public void withATableItCountsThePairsOfTheSentencesAsset() throws Exception {
        SuggestionDictionary dictionary = new SuggestionDictionary(context);
        new DictionaryLoadTask(context, dictionary).execute(new Void[0]).get();
        // -s- is the sentence token, so its followers are the words that open sentences.
        assertTrue(dictionary.getFollowers("-s-").containsAll(Arrays.asList("i", "તમે")));
        // At least 2 because the asset may hold this pair more than twice.
        assertTrue(dictionary.getCount("thank", "you") >= 2);
        assertTrue(dictionary.getFollowers("તમે").contains("કેમ"));
    }
}

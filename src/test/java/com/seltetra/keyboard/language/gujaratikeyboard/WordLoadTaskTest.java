/*
 * Runs WordLoadTask with the argument 1 against a test ContentProvider registered under the
 * contacts and user-dictionary authorities, then checks the shared word list. The task runs to
 * completion with execute().get(), and the main looper is then idled so its posted result is
 * applied. The list must hold each word of the provider's rows once, plus hello, and the loaded
 * flag must be set.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordLoadTaskTest {

    /** The phone's contacts and user dictionary. */
    public static class Names extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // One class serves both authorities. The authority chooses the column: word for
            // user_dictionary, display_name otherwise.
            boolean dictionary = u.getAuthority().equals("user_dictionary");
            MatrixCursor cursor = new MatrixCursor(new String[]{dictionary ? "word" : "display_name"});
            // Ravi comes from both sources and two rows hold spaces, so the test covers both
            // splitting and duplicates.
            for (String row : dictionary ? new String[]{"kem chho", "Ravi"} : new String[]{"Mary Ann", "Ravi"}) {
                cursor.addRow(new Object[]{row});
            }
            return cursor;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theEnglishModeAddsContactAndUserDictionaryWordsOnce() throws Exception {
        Robolectric.buildContentProvider(Names.class).create("com.android.contacts");
        Robolectric.buildContentProvider(Names.class).create("user_dictionary");
        KeyboardSettings.wordsLoaded = false;
        KeyboardSettings.wordList.clear();
        new WordLoadTask(RuntimeEnvironment.getApplication(), 1).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(KeyboardSettings.wordList.containsAll(Arrays.asList("Mary", "Ann", "Ravi", "kem", "chho", "hello")));
        // A set built from the list has the same size only if no word appears twice, for example
        // Ravi from both providers.
        assertEquals(new HashSet<>(KeyboardSettings.wordList).size(), KeyboardSettings.wordList.size());
        assertTrue(KeyboardSettings.wordsLoaded);
    }
}

/*
 * Rebuilds the shared KeyboardSettings.wordList for a language on a background thread.
 * onPreExecute swaps in a new empty list, doInBackground appends words chosen by mode, and
 * onPostExecute removes duplicates and sets wordsLoaded. Mode 0 loads the Gujarati dictionary.
 * Mode 1 loads the English file plus contact names and user-dictionary words. Any other mode
 * leaves the list empty.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.UserDictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WordLoadTask extends AsyncTask<String, String, String> {
    Context context;
    int mode = 0;
    private String result = "load";

    public WordLoadTask(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Adds each line of the asset as one word, with no filtering; an IOException stops the reading
     * but keeps the lines already added.
     */
    public void loadWordFile(String fileName) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(this.context.getAssets().open(fileName)));
            while (true) {
                String word = reader.readLine();
                if (word == null) {
                    break;
                } else {
                    KeyboardSettings.wordList.add(word);
                }
            }
            reader.close();
        } catch (IOException e) {
        }
    }

    protected String doInBackground(String... param) {
        try {
            if (this.mode != 0) {
                if (this.mode == 1) {
                    loadWordFile("english.txt");
                    loadUserWords();
                }
                return this.result;
            }
            loadWordFile("gujaratidictionary.txt");
        } catch (Exception e) {
        }
        return this.result;
    }

    public void loadUserWords() {
        try {
            // If the query is refused, for example without the contacts permission, the exception
            // is swallowed and the user-dictionary words are still read.
            @SuppressWarnings("deprecation") Cursor contactCur = this.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (contactCur.getCount() > 0) {
                // Display names are split on single spaces so each part becomes a word; the
                // contains check, a linear scan, skips words already present.
                while (contactCur.moveToNext()) {
                    String contactName = contactCur.getString(contactCur.getColumnIndex("display_name"));
                    if (contactName.contains(" ")) {
                        String[] words = contactName.split(" ");
                        for (int i = 0; i < words.length; i++) {
                            if (!KeyboardSettings.wordList.contains(words[i])) {
                                KeyboardSettings.wordList.add(words[i]);
                            }
                        }
                    } else if (!KeyboardSettings.wordList.contains(contactName)) {
                        KeyboardSettings.wordList.add(contactName);
                    }
                }
            }
            contactCur.close();
        } catch (Exception e) {
        }
        try {
            // The user dictionary is read the same way, in its own try, so a failure here keeps
            // the contact words.
            Cursor cursor = this.context.getContentResolver().query(UserDictionary.Words.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                String userWord = cursor.getString(cursor.getColumnIndex("word"));
                if (userWord.contains(" ")) {
                    String[] words = userWord.split(" ");
                    for (int i = 0; i < words.length; i++) {
                        if (!KeyboardSettings.wordList.contains(words[i])) {
                            KeyboardSettings.wordList.add(words[i]);
                        }
                    }
                } else if (!KeyboardSettings.wordList.contains(userWord)) {
                    KeyboardSettings.wordList.add(userWord);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
    }

    protected void onPostExecute(String output) {
        try {
            KeyboardSettings.wordsLoaded = true;
            // The HashSet removes duplicates between the asset words and the added words, but the
            // resulting list loses the file's order.
            Set<String> uniqueWords = new HashSet<>();
            uniqueWords.addAll(KeyboardSettings.wordList);
            KeyboardSettings.wordList.clear();
            KeyboardSettings.wordList.addAll(uniqueWords);
        } catch (Exception e) {
        }
    }

    protected void onProgressUpdate(String... text) {
    }

    protected void onPreExecute() {
        // Runs on the calling thread before doInBackground, so words from any earlier load are
        // gone before the new ones are read.
        KeyboardSettings.wordList.clear();
        KeyboardSettings.wordList = null;
        KeyboardSettings.wordList = new ArrayList<>();
    }
}

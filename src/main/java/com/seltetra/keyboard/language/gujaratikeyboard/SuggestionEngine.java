/*
 * Builds suggestions for a sequence of typed characters by choosing, in order, a subsequence that
 * starts with the first character and stays a prefix of some dictionary word. suggest seeds
 * two-character candidates that also fit a word ending in the last typed character.
 * expandCandidates then grows them by one later character at a time. candidates and bestMatch hold
 * the result of the latest suggest call, and getCandidates returns the candidates with duplicates
 * removed.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SuggestionEngine {
    public String bestMatch = "";
    ArrayList<String> candidates = new ArrayList<String>();
    String prefix, suffix;
    private ArrayList<String> dictionary;

    int position;
    char[] chars;
    public String[] words;

    public SuggestionEngine(String[] words) {
        this.words = words;
        // words must be non-empty. words[0] is what a suggest call returns when it finds no
        // first-level candidate.
        this.bestMatch = words[0];
    }

    /**
     * True as soon as any dictionary word starts with the given characters and ends with suffix;
     * an empty dictionary gives false.
     */
    private boolean hasMatchingWord(char[] chars) {
        String current = "";
        boolean matches = false;
        for (char c : chars) {
            current += c;
        }

        for (String s : dictionary) {
            if (s.startsWith(current) && s.endsWith(suffix)) {
                matches = true;
            } else {
                matches = false;
            }
            if (matches) {
                break;
            }
        }
        return matches;
    }

    /**
     * True as soon as any dictionary word starts with the given characters; the suffix plays no
     * part here.
     */
    private boolean hasWordWithPrefix(char[] chars, boolean hasSuffix) {
        String current = "";
        boolean hasPrefix = false;
        for (char c : chars) {
            current += c;
        }
        for (String s : dictionary) {
            hasPrefix = s.startsWith(current);
            if (hasPrefix) {
                break;
            }
        }
        return hasPrefix;
    }

    /**
     * A candidate whose index is the last input position is complete and goes into candidates. Any
     * other candidate spawns one child for each later character that still forms a dictionary
     * prefix. Indices strictly rise, so recursion depth is at most chars.length.
     */
    private void expandCandidates(ArrayList<Candidate> prev) {
        ArrayList<Candidate> current = new ArrayList<Candidate>();
        for (Candidate candidate : prev) {
            if (candidate.index + 1 == chars.length) {

                candidates.add(candidate.text);
                continue;
            }
            for (int i = candidate.index + 1; i < chars.length; i++) {
                if (hasWordWithPrefix((candidate.text + chars[i]).toCharArray(), false)) {
                    current.add(new Candidate(candidate.text + chars[i], i));
                }
            }
        }
        // When a level spawns nothing, bestMatch is the last complete candidate, or the first of
        // this level if none is complete. For input c,a,t and dictionary [cat], ca at index 1
        // grows to cat at index 2, which is complete, so bestMatch is cat.
        if (current.size() >= 1) {
            expandCandidates(current);
        } else {

            if (candidates.size() > 0) {

                bestMatch = candidates.get(candidates.size() - 1);
            } else {
                bestMatch = prev.get(0).text;
                for (Candidate c : prev) {
                    candidates.add(c.text);
                }
            }
        }
    }

    public String suggest(ArrayList<String> dictionary, int limit, char[] chars) {
        this.chars = chars;
        this.dictionary = dictionary;
        // chars must be non-empty. With one character the loop does nothing and words[0] is
        // returned.
        this.prefix = "" + chars[0];
        this.suffix = "" + chars[chars.length - 1];
        ArrayList<Candidate> current = new ArrayList<Candidate>();
        for (position = 1; position < this.chars.length; position++) {
            if (hasMatchingWord((prefix + this.chars[position]).toCharArray())) {
                // Skips a text already seeded; a repeated character would otherwise give the same
                // two-letter string twice.
                if (current.stream().noneMatch(c -> c.text.equals(prefix + this.chars[position]))) {
                    current.add(new Candidate(prefix + this.chars[position], position));
                }
            }
        }
        // Cleared and reset only here, so the previous call's results stay readable until the next
        // suggest.
        candidates.clear();
        bestMatch = words[0];
        if (current.size() > 0) {
            expandCandidates(current);
        }

        return bestMatch;
    }

    /**
     * Removes duplicates through a HashSet, so the returned list is not in the order the strings
     * were found; it is the engine's own list, rewritten in place.
     */
    public ArrayList<String> getCandidates() {
        if (candidates != null) {
            Set<String> set = new HashSet<String>();
            set.addAll(candidates);
            candidates.clear();
            candidates.addAll(set);
            return candidates;
        } else {
            return candidates;
        }
    }
}

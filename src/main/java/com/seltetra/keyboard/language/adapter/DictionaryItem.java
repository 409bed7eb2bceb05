/*
 * Pairs a dictionary word with a flag saying whether it is available.
 */
package com.seltetra.keyboard.language.adapter;

public class DictionaryItem {
	public String word;
	public boolean available;

	public DictionaryItem(String word, boolean available) {
		this.word = word;
		this.available = available;
	}

}

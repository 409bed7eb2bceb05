/*
 * Plain holder for a single language name in a public, mutable field.
 */
package com.seltetra.keyboard.language.adapter;

public class LanguageEntry {
	public String name;
}

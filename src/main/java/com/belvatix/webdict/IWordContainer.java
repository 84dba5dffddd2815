package com.belvatix.webdict;

import android.database.Cursor;

/**
 * Common operations of a word store. Words are reached by position, long id or spelling, and
 * SortMode chooses alphabetical or date order.
 */
public interface IWordContainer {

	long getId();

	String getName();

	int getTotalCount();

	int getUncheckedCount();

	Word getWordAt(int i);

	Word getWordById(long l);

	Word getWordBySpell(String s);

	void setSortMode(SortMode sortmode);

	void updateWord(Word word);

	Cursor getWordsWithPrefix(String s);

	Word addWord(Word word);

	void removeWord(long l);

	public static enum SortMode {
		Alphabet,
		Date;

	}
}

/*
 * Declares what a word container offers: counts, lookup by index, id or spelling, prefix search as
 * a Cursor, adding, updating and removing words, and a sort order.
 */
package com.belvatix.webdict;

import android.database.Cursor;

public interface IWordContainer {

	long getId();

	String getName();

	int getTotalCount();

	int getUncheckedCount();

	Word getWordAt(int i);

	Word getWordById(long wordId);

	Word getWordBySpell(String spell);

	void setSortMode(SortMode sortMode);

	void updateWord(Word word);

	Cursor getWordsWithPrefix(String prefix);

	Word addWord(Word word);

	void removeWord(long wordId);

	public static enum SortMode {
		Alphabet,
		Date;

	}
}

/*
 * Keeps a history of looked-up words in the database table "word", where a checked word also
 * counts as a favorite. Looking up a spelling again deletes the existing entry and adds it anew,
 * carrying over its checked flag and, when needed, its meaning. List and count methods switch
 * between all words and checked words only. autoCopyFolder can copy a word into up to two other
 * containers found through WordManager, opening each one before the check and closing it
 * afterwards.
 */
package com.belvatix.webdict;

import android.database.Cursor;

public class HistoryList extends WordContainer {

	public HistoryList(WordContainerManager pcm) {
		super(pcm, 0L, "history");
		dbName = "history";
	}

	public void updateCountInfo() {
		updateCountInfoValues();
	}

	public void removeAllUncheckedWords() {
		// Checked words (favorites) are kept; the counts are refreshed afterwards so they match
		// the table.
		db.execSQL("delete from word where checked=0");
		updateCountInfo();
	}

	public Word addHistory(Word word1) {
		// The checked flag is always taken from the old entry, but the old meaning is kept only
		// when the new word has a null or empty meaning.
		Word oldWord = getWordBySpell(word1.spell);
		if (oldWord != null) {
			word1.checked = oldWord.checked;
			removeWord(oldWord.id);
			if (word1.mean == null || word1.mean.length() == 0)
				word1.mean = oldWord.mean;
		}
		return addWord(word1);
	}

	/**
	 * Returns true only when no word with that spelling exists yet, so a repeated copy adds
	 * nothing and reports false.
	 */
	private boolean addToContainerIfNotExist(WordContainer wc, Word word) {
		if (wc.getWordBySpell(word.spell) == null) {
			wc.addWord(word, true, false);
			wc.updateCountInfo();
			return true;
		}
		return false;
	}

	public boolean autoCopyFolder(Word word, boolean checkChecked) {
		boolean flag = false;
		
		WordManager wm = WordManager.instance();
		WordContainer wc;
		// A positive folder id enables the first copy; with checkChecked false, an unchecked word
		// is copied too.
		if (wm.autoCopyFolderId > 0 && (!checkChecked || word.checked)) {
			wc = wm.getWordContainerManager().getWordContainerById(
					wm.autoCopyFolderId);
			if (wc != null) {
				wc.open();
				if (addToContainerIfNotExist(wc, word))
					flag = true;
				wc.close();
			}
		}
		// The favorites copy always requires a checked word, whatever checkChecked says; the
		// result is true if either copy added the word.
		if (word.checked && WordManager.instance().autoCopyFavoritesFolderId > 0) {
			wc = wm.getWordContainerManager().getWordContainerById(
					wm.autoCopyFavoritesFolderId);
			if (wc != null) {
				wc.open();
				if (addToContainerIfNotExist(wc, word))
					flag = true;
				wc.close();
			}
		}
		return flag;
	}

	/**
	 * Works like the public overload but starts from a bare spelling: a new word gets an empty
	 * meaning, and an existing one keeps its meaning and checked flag.
	 */
	private Word addHistory(String word) {
		boolean checked = false;
		String mean = "";
		Word oldWord = getWordBySpell(word);
		if (oldWord != null) {
			removeWord(oldWord.id);
			mean = oldWord.mean;
			checked = oldWord.checked;
		}
		Word newWord = new Word(word, mean);
		newWord.checked = checked;
		return addWord(newWord);
	}

	public Cursor getList(boolean favorite, IWordContainer.SortMode sortMode) {
		if (favorite)
			return getFavoriteList(sortMode);
		return getHistoryList(sortMode);
	}

	public Cursor getHistoryList(IWordContainer.SortMode sort) {
		String sql;
		// The history list returns at most 200 rows: Alphabet sorts by lower-cased spelling, Date
		// sorts by descending _id, and any other value, including null, throws an Error.
		if (sort == IWordContainer.SortMode.Alphabet)
			sql = "select _id,spelling,meaning,phonetic,checked,orgId from word order by LOWER(spelling) limit 0, 200";
		else if (sort == IWordContainer.SortMode.Date)
			sql = "select _id,spelling,meaning,phonetic,checked,orgId from word order by _id desc limit 0, 200";
		else
			throw new Error("invalid sortmode");
		return db.rawQuery(sql, null);
	}

	public Cursor getFavoriteList(IWordContainer.SortMode sort) {
		String sql;
		// Unlike the history list, the favorite list has no row limit.
		if (sort == IWordContainer.SortMode.Alphabet)
			sql = "select _id,spelling,meaning,phonetic,checked,orgId from word where checked=1 order by LOWER(spelling)";
		else if (sort == IWordContainer.SortMode.Date)
			sql = "select _id,spelling,meaning,phonetic,checked,orgId from word where checked=1 order by _id desc";
		else
			throw new Error("invalid sortmode");
		return db.rawQuery(sql, null);
	}
	public int getCount(boolean favorite) {
		if (favorite)
			return getCheckedCount();
		return getCount();
	}
	
	private static final String DB_NAME = "history";
}

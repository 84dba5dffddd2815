/*
 * Keeps a list of words in its own SQLite file named "folder" + id + ".db", with the word table
 * created on open if it is missing. Every query reads the six columns in COLUMNS order, and
 * getWord maps cursor positions 0 to 5 onto a Word, so the two must stay in step. The total and
 * starred counts are cached when the container opens and refreshed through updateCountInfo after
 * each change that can alter them. Moves and copies open the target container, insert copies
 * there, and close it again.
 */
package com.belvatix.webdict;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvatix.webdict.misc.CursorSelection;

import java.util.ArrayList;

/**
 * A word store in its own SQLite file (dbName), table word. Word folders are containers; the
 * history list is one too. open() before use, close() after.
 */
public class WordContainer implements IWordContainer {
	/**
	 * The order matters, because getWord reads the columns by position: 0 _id, 1 spelling, 2
	 * meaning, 3 phonetic, 4 checked, 5 orgId.
	 */
	private static final String COLUMNS = "_id,spelling,meaning,phonetic,checked,orgId";

	protected WordContainerManager manager;
	public long id;
	public String name;
	public String dbName;
	public SQLiteDatabase db;
	/**
	 * The counts are cached, so the getters run no query. They fall behind whenever rows change
	 * without a following updateCountInfo, for example after addWord with updateCount false.
	 */
	private int totalCount;
	private int checkedCount;
	/**
	 * Date sorts newest first by _id.
	 */
	private SortMode sortMode = SortMode.Date;

	public WordContainer(WordContainerManager pcm, long id, String name) {
		this.manager = pcm;
		this.id = id;
		this.name = name;
		this.dbName = "folder" + id;
	}

	public void open() {
		// The file is created on the first open. Every method that touches db needs open to have
		// run first.
		db = SQLiteDatabase.openOrCreateDatabase(manager.context.getDatabasePath(dbName + ".db"), null);
		db.execSQL("create table if not exists word (_id integer primary key autoincrement, spelling text not null, "
				+ "meaning text not null default '', phonetic text not null default '', checked integer not null default 0, "
				+ "orgId integer not null default 0)");
		// The counts can only be read once db is open.
		updateCountInfoValues();
	}

	public void close() {
		db.close();
		// After close, db is null, so any query before the next open throws.
		db = null;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void updateCountInfo() {
		updateCountInfoValues();
	}

	public void updateCountInfoValues() {
		totalCount = count("select count(*) from word");
		checkedCount = count("select count(*) from word where checked=1");
	}

	private int count(String sql) {
		Cursor c = db.rawQuery(sql, null);
		try {
			// count(*) always returns exactly one row, even on an empty table.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	public int getCount() {
		return totalCount;
	}

	public int getCheckedCount() {
		return checkedCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getUncheckedCount() {
		return totalCount - checkedCount;
	}

	public void setSortMode(SortMode sortMode) {
		this.sortMode = sortMode;
	}

	/**
	 * The word at row index of the cursor, which holds this table's columns in order.
	 */
	public Word getWord(Cursor cursor, int index) {
		// Returns null for any position out of range, including 0 on an empty cursor.
		if (!cursor.moveToPosition(index)) return null;
		Word word = new Word(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
		word.phonetic = cursor.getString(3);
		word.checked = cursor.getInt(4) == 1;
		word.orgId = cursor.getLong(5);
		// index holds the row's position in the cursor it came from, not its _id.
		word.index = index;
		return word;
	}

	private Word findWord(String where, String arg) {
		Cursor c = db.rawQuery("select " + COLUMNS + " from word where " + where, new String[]{arg});
		try {
			// Takes the first matching row, or null. spelling is not unique, so with duplicates
			// one of them is returned, and the match is case-sensitive.
			return getWord(c, 0);
		} finally {
			c.close();
		}
	}

	public Word getWordById(long wordId) {
		return findWord("_id=?", String.valueOf(wordId));
	}

	public Word getWordBySpell(String spell) {
		return findWord("spelling=?", spell);
	}

	public Word getWordAt(int i) {
		// With Alphabet, "apple" sorts before "Banana" because case is ignored. The index i counts
		// within that order.
		Cursor c = db.rawQuery("select " + COLUMNS + " from word order by "
				+ (sortMode == SortMode.Alphabet ? "LOWER(spelling)" : "_id desc"), null);
		try {
			return getWord(c, i);
		} finally {
			c.close();
		}
	}

	public Cursor getWordsWithPrefix(String prefix) {
		// LIKE ignores ASCII case, so "app" finds "Apple".
		return db.rawQuery("select " + COLUMNS + " from word where spelling like ? order by LOWER(spelling)",
				new String[]{prefix + "%"});
	}

	private ContentValues values(Word word) {
		ContentValues values = new ContentValues();
		values.put("spelling", word.spell);
		// meaning and phonetic are NOT NULL columns, so a null field is stored as "".
		values.put("meaning", word.mean == null ? "" : word.mean);
		values.put("phonetic", word.phonetic == null ? "" : word.phonetic);
		return values;
	}

	public Word addWord(Word word) {
		return addWord(word, true, true);
	}

	/**
	 * Stores a copy of the word and returns it with its new id. keepChecked carries the star over;
	 * updateCount refreshes the counts at once, otherwise the caller runs updateCountInfo.
	 */
	public Word addWord(Word word, boolean keepChecked, boolean updateCount) {
		ContentValues values = values(word);
		// The star is carried over only when keepChecked is true and the word is starred;
		// otherwise the copy is stored unstarred.
		values.put("checked", keepChecked && word.checked ? 1 : 0);
		values.put("orgId", word.orgId);
		// insert returns -1 on failure, and then the lookup below returns null.
		long newId = db.insert("word", null, values);
		if (updateCount) updateCountInfo();
		// The row is read back so the returned Word carries its new _id.
		return getWordById(newId);
	}

	public void updateWord(Word word) {
		ContentValues values = values(word);
		values.put("checked", word.checked ? 1 : 0);
		// Writes the spelling, meaning, phonetic and star, and leaves orgId unchanged.
		db.update("word", values, "_id=?", new String[]{String.valueOf(word.id)});
		updateCountInfo();
	}

	public void removeWord(long wordId) {
		db.delete("word", "_id=?", new String[]{String.valueOf(wordId)});
		updateCountInfo();
	}

	public void setChecked(long wordId, boolean checked) {
		ContentValues values = new ContentValues();
		values.put("checked", checked ? 1 : 0);
		db.update("word", values, "_id=?", new String[]{String.valueOf(wordId)});
		updateCountInfo();
	}

	public void setMeaning(long wordId, String mean) {
		ContentValues values = new ContentValues();
		values.put("meaning", mean);
		// A meaning change cannot change either count, so no refresh follows.
		db.update("word", values, "_id=?", new String[]{String.valueOf(wordId)});
	}

	/**
	 * Copies the words to the target folder; a move then removes them here.
	 */
	private void moveWords(ArrayList<Word> words, WordContainer target, boolean copy, boolean updateCount) {
		// The target's db is replaced here and is null again once it is closed below.
		target.open();
		for (Word word : words) {
			// The counts are skipped per word and refreshed once for the target after the loop.
			target.addWord(word, true, false);
			// Each original is deleted only after its copy has been inserted into the target.
			if (!copy) db.delete("word", "_id=?", new String[]{String.valueOf(word.id)});
		}
		target.updateCountInfo();
		target.close();
		if (updateCount) updateCountInfo();
	}

	/**
	 * Moves or copies the rows selected in edit mode.
	 */
	public void moveWords2(CursorSelection selection, WordContainer target, boolean copy, boolean updateCount) {
		moveWords(selectedWords(selection), target, copy, updateCount);
	}

	/**
	 * Moves or copies the starred rows of the cursor.
	 */
	public void moveCheckedWords(Cursor cursor, WordContainer target, boolean copy, boolean updateCount) {
		ArrayList<Word> words = new ArrayList<Word>();
		for (int i = 0; i < cursor.getCount(); i++) {
			// The cursor must hold this table's columns in COLUMNS order.
			Word word = getWord(cursor, i);
			if (word.checked) words.add(word);
		}
		moveWords(words, target, copy, updateCount);
	}

	public void deleteWords(CursorSelection selection) {
		// Deletes each selected row by its _id, then refreshes the counts once.
		for (Word word : selectedWords(selection))
			db.delete("word", "_id=?", new String[]{String.valueOf(word.id)});
		updateCountInfo();
	}

	private ArrayList<Word> selectedWords(CursorSelection selection) {
		ArrayList<Word> words = new ArrayList<Word>();
		Cursor cursor = selection.getCursor();
		for (int i = 0; i < cursor.getCount(); i++)
			if (selection.getSelected(i)) words.add(getWord(cursor, i));
		return words;
	}
}

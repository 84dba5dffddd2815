package com.belvatix.webdict;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Read-only dictionary over the "dic" table (_id, spelling, meaning, phonetic) of a bundled asset.
 * The asset is copied to the databases folder as name + ".sqlite" on first use, and copied again
 * when the requested version is newer than the one stamped (user_version) on the copy. Cursors
 * hold the columns _id, spelling, meaning in that order. LIKE searches treat % and _ in the text
 * as plain characters.
 */
public class DBDictionary {

	private final SQLiteDatabase db;

	public DBDictionary(Context context, String name, int version, String assetPath) {
		File file = context.getDatabasePath(name + ".sqlite");
		int stamped = -1;
		if (file.exists()) {
			SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			stamped = old.getVersion();
			old.close();
		}
		if (version > stamped) {
			file.getParentFile().mkdirs();
			try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
			} catch (IOException e) {
				throw new IllegalStateException("cannot copy dictionary asset " + assetPath, e);
			}
			SQLiteDatabase copy = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			copy.setVersion(version);
			copy.close();
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	private Word findWord(String where, String[] args) {
		Cursor c = db.rawQuery("SELECT _id, spelling, meaning, phonetic FROM dic WHERE " + where, args);
		try {
			if (!c.moveToFirst()) return null;
			Word word = new Word(c.getLong(0), c.getString(1), c.getString(2));
			word.phonetic = c.getString(3);
			return word;
		} finally {
			c.close();
		}
	}

	/**
	 * Case-insensitive for ASCII letters. When spellings differ only in case, as "China" and
	 * "china", the exact match wins. Returns null when nothing matches or spell is null.
	 */
	public Word getWordBySpell(String spell) {
		if (spell == null) return null;
		return findWord("spelling = ? COLLATE NOCASE ORDER BY spelling = ? DESC, _id LIMIT 1", new String[] { spell, spell });
	}

	public Word getWordById(long id) {
		return findWord("_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Case-sensitive, so "App" does not find "apple".
	 */
	public Cursor getPrefixWords(String prefix, int max) {
		return getPrefixWords(prefix, max, false);
	}

	/**
	 * Spellings starting with prefix, sorted alphabetically ignoring case, at most max rows.
	 */
	public Cursor getPrefixWords(String prefix, int max, boolean ignoreCase) {
		if (ignoreCase) {
			return db.rawQuery("SELECT _id, spelling, meaning FROM dic WHERE spelling LIKE ? ESCAPE '\\'"
					+ " ORDER BY spelling COLLATE NOCASE, spelling LIMIT ?", new String[] { escape(prefix) + "%", String.valueOf(max) });
		}
		// LIKE ignores ASCII case, so the case-sensitive form compares the leading characters.
		return db.rawQuery("SELECT _id, spelling, meaning FROM dic WHERE substr(spelling, 1, length(?)) = ?"
				+ " ORDER BY spelling COLLATE NOCASE, spelling LIMIT ?", new String[] { prefix, prefix, String.valueOf(max) });
	}

	/**
	 * Entries whose meaning contains text, e.g. Korean "사과" finds "apple". At most max rows.
	 */
	public Cursor getMeanContainedWords(String text, int max) {
		return db.rawQuery("SELECT _id, spelling, meaning FROM dic WHERE meaning LIKE ? ESCAPE '\\'"
				+ " ORDER BY spelling COLLATE NOCASE, spelling LIMIT ?", new String[] { "%" + escape(text) + "%", String.valueOf(max) });
	}

	/**
	 * Entries whose spelling contains text anywhere, e.g. "look" finds "look after" and "look up".
	 */
	public Cursor getSearchWords(String text) {
		return db.rawQuery("SELECT _id, spelling, meaning FROM dic WHERE spelling LIKE ? ESCAPE '\\'"
				+ " ORDER BY spelling COLLATE NOCASE, spelling", new String[] { "%" + escape(text) + "%" });
	}

	private static String escape(String text) {
		return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
}

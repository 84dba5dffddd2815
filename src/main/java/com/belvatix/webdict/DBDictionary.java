package com.belvatix.webdict;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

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
		String path = file.getPath();

		// Instances with the same name may be created from different places, so the check and
		// the copy run one at a time.
		synchronized (DBDictionary.class) {
			int stamped = -1;
			if (file.exists()) {
				try {
					SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null,
							SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					try {
						stamped = old.getVersion();
					} finally {
						old.close();
					}
				} catch (SQLiteException e) {
					// An unreadable copy is replaced like a missing one.
					stamped = -1;
				}
			}

			if (stamped < 0 || version > stamped) {
				// The asset goes to a temporary file first, so a failed copy never replaces a
				// working database.
				File parent = file.getParentFile();
				if (parent != null) parent.mkdirs();
				File tmp = new File(path + ".tmp");
				try {
					InputStream in = context.getAssets().open(assetPath);
					try {
						OutputStream out = new FileOutputStream(tmp);
						try {
							byte[] buf = new byte[8192];
							int n;
							while ((n = in.read(buf)) > 0) {
								out.write(buf, 0, n);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				} catch (IOException e) {
					tmp.delete();
					throw new IllegalStateException("cannot copy dictionary asset " + assetPath, e);
				}

				// deleteDatabase also removes the old copy's journal files, which must not be
				// applied to the new file.
				SQLiteDatabase.deleteDatabase(file);
				if (!tmp.renameTo(file)) {
					tmp.delete();
					throw new IllegalStateException("cannot install dictionary " + path);
				}

				// The asset carries user_version 0. If stamping fails the copy is still used, and
				// it is copied again next time.
				try {
					SQLiteDatabase rw = SQLiteDatabase.openDatabase(path, null,
							SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					try {
						rw.setVersion(version);
					} finally {
						rw.close();
					}
				} catch (SQLiteException e) {
					Log.w("DBDictionary", "cannot stamp version on " + path, e);
				}
			}
		}

		db = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * Case-insensitive for ASCII letters. When spellings differ only in case, as "China" and
	 * "china", the exact match wins. Returns null when nothing matches or spell is null.
	 */
	public Word getWordBySpell(String spell) {
		if (spell == null) return null;
		Cursor c = db.rawQuery(
				"SELECT _id, spelling, meaning, phonetic FROM dic WHERE spelling = ? COLLATE NOCASE"
						+ " ORDER BY spelling = ? DESC, _id LIMIT 1",
				new String[] { spell, spell });
		try {
			if (!c.moveToFirst()) return null;
			Word word = new Word(c.getLong(0), c.getString(1), c.getString(2));
			word.phonetic = c.isNull(3) ? "" : c.getString(3);
			return word;
		} finally {
			c.close();
		}
	}

	public Word getWordById(long id) {
		Cursor c = db.rawQuery(
				"SELECT _id, spelling, meaning, phonetic FROM dic WHERE _id = ?",
				new String[] { String.valueOf(id) });
		try {
			if (!c.moveToFirst()) return null;
			Word word = new Word(c.getLong(0), c.getString(1), c.getString(2));
			word.phonetic = c.isNull(3) ? "" : c.getString(3);
			return word;
		} finally {
			c.close();
		}
	}

	/**
	 * Case-sensitive, so "App" does not find "apple".
	 */
	public Cursor getPrefixWords(String prefix, int max) {
		return getPrefixWords(prefix, max, false);
	}

	/**
	 * Spellings starting with prefix, sorted alphabetically ignoring case, at most max rows. A null
	 * or empty prefix lists every entry.
	 */
	public Cursor getPrefixWords(String prefix, int max, boolean ignoreCase) {
		if (prefix == null) prefix = "";
		String limit = String.valueOf(Math.max(max, 0));
		if (ignoreCase) {
			String pattern = prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
			return db.rawQuery(
					"SELECT _id, spelling, meaning FROM dic WHERE spelling LIKE ? ESCAPE '\\'"
							+ " ORDER BY spelling COLLATE NOCASE, spelling LIMIT ?",
					new String[] { pattern, limit });
		}
		// LIKE ignores ASCII case, so the case-sensitive form compares the leading characters.
		return db.rawQuery(
				"SELECT _id, spelling, meaning FROM dic WHERE substr(spelling, 1, length(?)) = ?"
						+ " ORDER BY spelling COLLATE NOCASE, spelling LIMIT ?",
				new String[] { prefix, prefix, limit });
	}

	/**
	 * Entries whose meaning contains text, e.g. Korean "사과" finds "apple". At most max rows.
	 */
	public Cursor getMeanContainedWords(String text, int max) {
		if (text == null) text = "";
		String pattern = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
		return db.rawQuery(
				"SELECT _id, spelling, meaning FROM dic WHERE meaning LIKE ? ESCAPE '\\'"
						+ " ORDER BY spelling COLLATE NOCASE, spelling LIMIT ?",
				new String[] { pattern, String.valueOf(Math.max(max, 0)) });
	}

	/**
	 * Entries whose spelling contains text anywhere, e.g. "look" finds "look after" and "look up".
	 * ASCII case is ignored and there is no row limit.
	 */
	public Cursor getSearchWords(String text) {
		if (text == null) text = "";
		String pattern = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
		return db.rawQuery(
				"SELECT _id, spelling, meaning FROM dic WHERE spelling LIKE ? ESCAPE '\\'"
						+ " ORDER BY spelling COLLATE NOCASE, spelling",
				new String[] { pattern });
	}
}

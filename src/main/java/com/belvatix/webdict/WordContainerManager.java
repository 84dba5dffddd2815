package com.belvatix.webdict;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The user's word folders, listed in the folders database; each folder keeps its words in a
 * WordContainer of its own.
 */
public class WordContainerManager {
	private static WordContainerManager instance;

	public static WordContainerManager getInstance() {
		if (instance == null)
			instance = new WordContainerManager();
		return instance;
	}

	Context context;
	private SQLiteDatabase db;
	private final ArrayList<WordContainer> folders = new ArrayList<WordContainer>();

	public void load(Context context) {
		this.context = context;
		db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("folders.db"), null);
		db.execSQL("create table if not exists folder (_id integer primary key autoincrement, name text not null)");
		folders.clear();
		Cursor c = db.rawQuery("select _id, name from folder order by _id", null);
		while (c.moveToNext())
			folders.add(new WordContainer(this, c.getLong(0), c.getString(1)));
		c.close();
	}

	public int getCount() {
		return folders.size();
	}

	public WordContainer getWordContainerAt(int index) {
		return folders.get(index);
	}

	public WordContainer getWordContainerById(long id) {
		for (WordContainer folder : folders)
			if (folder.id == id) return folder;
		return null;
	}

	/**
	 * The folder's position in the list, -1 when no folder has that id.
	 */
	public int getIndexOfWordConById(int id) {
		for (int i = 0; i < folders.size(); i++)
			if (folders.get(i).id == id) return i;
		return -1;
	}

	/**
	 * Saves the history list as a new folder.
	 */
	public WordContainer addHistory() {
		return addFolder(ResTool.convert(R.string.tab_history), false);
	}

	/**
	 * Saves the favorites list as a new folder.
	 */
	public WordContainer addFavorites() {
		return addFolder(ResTool.convert(R.string.tab_favorites), true);
	}

	private WordContainer addFolder(String title, boolean favorites) {
		ContentValues values = new ContentValues();
		values.put("name", title + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		long id = db.insert("folder", null, values);
		WordContainer folder = new WordContainer(this, id, values.getAsString("name"));
		folders.add(folder);

		HistoryList history = WordManager.instance().getHistoryList();
		Cursor words = history.getList(favorites, IWordContainer.SortMode.Date);
		folder.open();
		// Oldest first, so the folder's date order matches the list's.
		for (int i = words.getCount() - 1; i >= 0; i--)
			folder.addWord(history.getWord(words, i), true, false);
		folder.updateCountInfo();
		folder.close();
		words.close();
		return folder;
	}
}

package com.belvatix.webdict;

import android.database.Cursor;

/**
 * The word lists as clipboard text.
 */
public class DataUtils {

	/**
	 * One spell//phonetic//meaning line per word, each ended by CRLF, in the list's sort order.
	 */
	public static String getStringWordList(HistoryList list, boolean favorites) {
		Cursor cursor = list.getList(favorites, WordManager.instance().historyAlphabetOrder
				? IWordContainer.SortMode.Alphabet : IWordContainer.SortMode.Date);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < cursor.getCount(); i++) {
			Word word = list.getWord(cursor, i);
			text.append(rawTXTItem(word.spell)).append("//")
					.append(rawTXTItem(word.phonetic)).append("//")
					.append(rawTXTItem(word.mean)).append("\r\n");
		}
		cursor.close();
		return text.toString();
	}

	/**
	 * The text on one line: line breaks become spaces, null becomes "".
	 */
	public static String rawTXTItem(String text) {
		if (text == null) return "";
		return text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
	}
}

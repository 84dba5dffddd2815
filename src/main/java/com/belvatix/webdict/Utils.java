/*
 * Static helpers shared by the screens: OK/Cancel dialogs, toasts, logging, number and text
 * formatting, keyboard control, and filling a word's empty fields from the English–Korean
 * dictionary. It also stores the last copy and move folder indexes in the "settings" preferences.
 */
package com.belvatix.webdict;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DecimalFormat;

public class Utils {

	public interface OnConfirmListener {
		void onConfirm(boolean ok);
	}

	/**
	 * An OK/Cancel dialog; the listener hears which one ended it.
	 */
	public static void confirm(Context context, String title, String message, int iconRes, final OnConfirmListener listener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setIcon(iconRes)
				.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the two buttons call the listener. A back press or a tap outside
						// closes the dialog without calling onConfirm.
						listener.onConfirm(true);
					}
				})
				.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onConfirm(false);
					}
				})
				.show();
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void log(String text) {
		Log.d(LogUtil.TAG, text);
	}

	public static String[] resourceArrayToStringArray(Context context, int[] ids) {
		// Same as ResTool.convert(int[]) but uses the given context instead of the stored
		// resources.
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			texts[i] = context.getString(ids[i]);
		return texts;
	}

	/** 1234567 gives "1,234,567". */
	public static String formatNumber3Comma(int number) {
		// The grouping separator comes from the default locale, and the final 0 in the pattern
		// makes 0 print as "0".
		return new DecimalFormat("#,##0").format(number);
	}

	/**
	 * One line of at most max characters, "..." marking a cut.
	 */
	public static String fixClipboardWord(String text, int max) {
		if (text == null) return "";
		// Each break character becomes its own space, so "a\r\nb" gives "a  b". For max 5, "hello
		// world" gives "hello...", while "hello" stays as it is.
		text = text.replace("\r", " ").replace("\n", " ");
		return text.length() > max ? text.substring(0, max) + "..." : text;
	}

	/** "ǽpl" gives "[ǽpl]"; an empty phonetic gives "". */
	public static String phoneticFormat(String phonetic) {
		if (phonetic == null || phonetic.length() == 0) return "";
		return "[" + phonetic + "]";
	}

	/**
	 * Takes the phonetic from the English–Korean dictionary when the word has none.
	 */
	public static void replenishPhonetic(Word word) {
		if (word == null || (word.phonetic != null && word.phonetic.length() > 0)) return;
		Word found = WordManager.instance().getEKDictionary().getWordBySpell(word.spell);
		// When nothing is found the phonetic becomes "" instead of staying null.
		word.phonetic = found == null ? "" : found.phonetic;
	}

	/**
	 * Fills an empty meaning and phonetic from the English–Korean dictionary.
	 */
	public static void replenishWordWithDictionary(Word word) {
		if (word == null) return;
		Word found = WordManager.instance().getEKDictionary().getWordBySpell(word.spell);
		if (found == null) return;
		// Only empty fields are filled, so a meaning the user wrote is kept.
		if (word.mean == null || word.mean.length() == 0) word.mean = found.mean;
		if (word.phonetic == null || word.phonetic.length() == 0) word.phonetic = found.phonetic;
	}

	public static void hideKeyboard(Context context, EditText field) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, EditText field) {
		// Focus comes first so the input method opens for this field.
		field.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Asks Samsung's keyboard to start in English.
	 */
	public static void forceSaumsungImeEnglish(Activity activity, EditText field) {
		// The string is passed to whichever input method serves the field, as a private option it
		// reads for itself.
		field.setPrivateImeOptions("defaultInputmode=english;");
	}

	private static int getFolderIndex(Context context, String key) {
		// An index that was never saved reads as 0. Copy and move folders are kept under separate
		// keys.
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt(key, 0);
	}

	private static void setFolderIndex(Context context, String key, int index) {
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt(key, index).apply();
	}

	public static int getCopyFolderId(Context context) {
		return getFolderIndex(context, "copyFolder");
	}

	public static void setCopyFolderId(Context context, int index) {
		setFolderIndex(context, "copyFolder", index);
	}

	public static int getMoveFolderId(Context context) {
		return getFolderIndex(context, "moveFolder");
	}

	public static void setMoveFolderId(Context context, int index) {
		setFolderIndex(context, "moveFolder", index);
	}
}

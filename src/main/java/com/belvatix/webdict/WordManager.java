package com.belvatix.webdict;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;

import com.belvatix.webdict.controls.SegmentedControl;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The app-wide state: the dictionaries, the history list, the word folders, the current
 * dictionary and tab, and the local broadcast the screens talk through.
 */
public class WordManager {
	public static final String MESSAGE_ACTION = "com.belvatix.wordBook.appMessage";
	private static final int[] EMBED_DICTIONARIES = {1, 2, 3, 4, 6};

	private static WordManager instance;

	public static WordManager instance() {
		if (instance == null)
			instance = new WordManager();
		return instance;
	}

	/** 1 EK, 2 KE, 3 Korean in EK meanings, 4 idioms, 6 EE, 10 to 20 web dictionaries. */
	public int dictionary = 1;
	public int currentTabIndex = 0;
	public boolean historyAlphabetOrder = false;
	public int autoCopyFolderId;
	public int autoCopyFavoritesFolderId;
	public DictManager dictManager;

	private boolean loaded;
	private Context context;
	private SharedPreferences prefs;
	private DBDictionary ekDic, idiomDic, eeDic;
	private HistoryList historyList;
	private WordContainerManager wordContainerManager;
	private TextToSpeech tts;
	private SegmentedControl dictionaryTab;
	private final ArrayList<Integer> tabDictionaries = new ArrayList<Integer>();

	/**
	 * Opens the dictionaries, the history list and the word folders, and reads the settings.
	 */
	public void load(Context context) {
		if (loaded) return;
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		autoCopyFolderId = prefs.getInt("autoCopyFolderId", 0);
		autoCopyFavoritesFolderId = prefs.getInt("autoCopyFavoritesFolderId", 0);
		dictManager = new DictManager(this.context);

		ekDic = new DBDictionary(this.context, "engkor", 4, "databases/engkor.sqlite");
		idiomDic = new DBDictionary(this.context, "idiom", 1, "databases/idiom.sqlite");
		eeDic = new DBDictionary(this.context, "engeng", 1, "databases/engeng.sqlite");

		wordContainerManager = WordContainerManager.getInstance();
		wordContainerManager.load(this.context);
		historyList = new HistoryList(wordContainerManager);
		historyList.open();

		tts = new TextToSpeech(this.context, null);
		tts.setLanguage(Locale.ENGLISH);
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public DBDictionary getEKDictionary() {
		return ekDic;
	}

	/**
	 * The Korean-English entries stand in the English-Korean data, as SearchActivity reads them.
	 */
	public DBDictionary getKEDictionary() {
		return ekDic;
	}

	public DBDictionary getIdiomDictionary() {
		return idiomDic;
	}

	public DBDictionary getEEDictionary() {
		return eeDic;
	}

	public HistoryList getHistoryList() {
		return historyList;
	}

	public WordContainerManager getWordContainerManager() {
		return wordContainerManager;
	}

	/**
	 * -1 leaves that folder as it is, 0 turns its auto copy off.
	 */
	public void setAutoCopyFolderId(int history, int favorites) {
		if (history != -1) autoCopyFolderId = history;
		if (favorites != -1) autoCopyFavoritesFolderId = favorites;
		prefs.edit().putInt("autoCopyFolderId", autoCopyFolderId)
				.putInt("autoCopyFavoritesFolderId", autoCopyFavoritesFolderId).apply();
	}

	public int getAutoCopyFolderId(boolean favorites) {
		return favorites ? autoCopyFavoritesFolderId : autoCopyFolderId;
	}

	public boolean isWebDictionary(int dic) {
		return dic >= 10 && dic <= 20;
	}

	public boolean isEmbedDictionary(int dic) {
		for (int code : EMBED_DICTIONARIES)
			if (code == dic) return true;
		return false;
	}

	/**
	 * The word's own meaning, or the one the dictionary holds when the word has none.
	 */
	public String getEmbedDicMean(int dic, String spell, String mean) {
		if (mean != null && mean.length() > 0) return mean;
		DBDictionary db = dic == 4 ? idiomDic : dic == 6 ? eeDic : ekDic;
		Word word = db.getWordBySpell(spell);
		return word == null ? "" : word.mean;
	}

	public void sendMessage(Context context, String command, String value) {
		Intent intent = new Intent(MESSAGE_ACTION);
		intent.putExtra("command", command);
		intent.putExtra("value", value);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public void playEnglishSound(String text) {
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "word");
	}

	public void stopSound() {
		tts.stop();
	}

	/**
	 * The host's dictionary tab, which updateDictionaryTab fills.
	 */
	public void setDictionaryTab(SegmentedControl tab) {
		dictionaryTab = tab;
		updateDictionaryTab();
	}

	public int getTabDictionary(int index) {
		return tabDictionaries.get(index);
	}

	/**
	 * The tab shows the embedded dictionaries, then the active web ones in dictManager's order.
	 * When the current dictionary has left the tab, English–Korean takes its place.
	 */
	public void updateDictionaryTab() {
		tabDictionaries.clear();
		for (int code : EMBED_DICTIONARIES)
			tabDictionaries.add(code);
		for (WebDictionary dict : dictManager.getOrders())
			if (dict.active) tabDictionaries.add(dict.id);
		if (dictionaryTab == null) return;

		String[] titles = new String[tabDictionaries.size()];
		for (int i = 0; i < titles.length; i++) {
			int code = tabDictionaries.get(i);
			titles[i] = isWebDictionary(code) ? WebDictionary.getDictionaryName(code) : ResTool.convert(EMBED_TITLES[i]);
		}
		dictionaryTab.setTitles(titles);
		int index = tabDictionaries.indexOf(dictionary);
		if (index < 0) {
			dictionary = 1;
			index = 0;
			sendMessage(context, "changedic", null);
		}
		dictionaryTab.setSelectedIndex(index);
	}

	private static final int[] EMBED_TITLES = {R.string.dic_ek, R.string.dic_ke, R.string.dic_ek_mean, R.string.dic_idiom, R.string.dic_ee};
}

/*
 * Shows the user's looked-up words, either the full history or only the starred favorites (chosen
 * by the "mode" intent extra), from a cursor supplied by the shared history list. The activity has
 * three mutually exclusive views, tracked in mode and switched by setMode: the list, an embedded
 * word card, and a web view. Tapping a row opens its word, and swipes or the prev/next buttons
 * walk the same cursor by position. List changes travel as commands such as notiChangeHistory and
 * historyDelete, which this class sends through WordManager.sendMessage and handles in its local
 * broadcast receiver by reloading the cursor. onCreate must find the word manager loaded, because
 * otherwise init never runs and most fields stay null.
 */
package com.belvatix.webdict;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatix.manage.CustomClickable;
import com.belvatix.manage.NetUtil;
import com.belvatix.manage.TouchableSpan;
import com.belvatix.webdict.controls.CheckBoxEx;
import com.belvatix.webdict.controls.ImageButtonEx;
import com.belvatix.webdict.controls.RealmManager;
import com.belvatix.webdict.controls.WordListPlayer;
import com.belvatix.webdict.misc.CursorSelection;
import com.belvatix.webdict.misc.DicLinkMovementMethod;
import com.belvatix.webdict.misc.WordEditReporter;
import com.belvatix.webdict.misc.WordHistory;

import io.realm.RealmResults;

import java.util.ArrayList;

public class HistoryActivity extends ListActivity implements DicLinkMovementMethod.OnLinkClickListener, CustomClickable {

	/**
	 * Positions of the rows in the favorites options list, in the same order as the items array
	 * built in showFavoritesListViewOptions, so the click index can be matched against them.
	 */
	private static final int FAVO_AUTOCOPY = 2;
	private static final int FAVO_CLIPBOARD_COTPY = 1;
	private static final int FAVO_SAVE_WORDLIST = 0;
	/**
	 * Positions of the rows in the history options list, matching the order of the items array in
	 * showHistoryListViewOptions.
	 */
	private static final int HISTORY_AUTOCOPY = 2;
	private static final int HISTORY_CLIPBOARD_COTPY = 1;
	private static final int HISTORY_SAVE_WORDLIST = 0;
	/**
	 * Positions in the word option dialog, matching the order of titleIds and iconIds in
	 * showWordOption.
	 */
	static final int COPY = 0;
	static final int DELETE = 2;
	static final int MOVE = 1;
	static final int WORDEDIT = 3;
	protected AlertDialog ad;
	private WordListAdapter adapter;
	private boolean autoPlaySound;
	protected ImageButton btnOption;
	private CheckBox checkBoxAll;
	/**
	 * Word shown in the embedded or web view; null means no word is open, and most view and sound
	 * methods return early in that case.
	 */
	private Word currWord;
	/**
	 * Cursor position of currWord, taken from the tapped row's index; movePrevWord and
	 * moveNextWord step it and reload the word at the new position.
	 */
	private int currWordIndex;
	/**
	 * Per-position checkbox state for edit mode, built over the current wordCursor; it is rebuilt
	 * on each edit-mode entry and on each list reload.
	 */
	private CursorSelection cursorSelection;
	private View defaultBar;
	private View editBar;
	private View embedDicView;
	/**
	 * True when the intent's "mode" extra equals "favorites"; it selects which rows historyList
	 * returns and which tab index (2 rather than 1) this screen answers to.
	 */
	private boolean favoritesMode;
	private FolderSelectPopup folderSelectPopup;
	private HistoryList historyList;
	private DicLinkMovementMethod linkMethod;
	/**
	 * When manager.dictionary is 6, the word actually drawn in the embedded view; it can differ
	 * from currWord after the user follows a link inside a meaning.
	 */
	private Word linkWord;
	private View listViewCon;
	WordManager manager;
	/**
	 * Word shown in the popup card opened from a clickable word in a meaning; the card's buttons
	 * act on it.
	 */
	Word popupWord;
	/**
	 * Index into wordHistory of the word the popup card currently shows.
	 */
	int posHistory;
	/**
	 * Touch-down point, used to measure swipes both in dispatchTouchEvent and on the popup card's
	 * footer.
	 */
	Point pressPos;
	protected RealmResults<WebDict> results;
	private RadioGroup rgSortType;
	private IWordContainer.SortMode sortMode;
	protected ArrayAdapter webSiteAdapter;
	protected Spinner webSiteList;
	private WebView webView;
	private Cursor wordCursor;
	WordEditReporter wordEditReporter;
	/**
	 * Back/forward list of words visited inside the popup card; it is cleared when the card is
	 * closed or cancelled.
	 */
	ArrayList<Word> wordHistory;
	private WordListPlayer wordListPlayer;
	protected ArrayList<String> items = new ArrayList<>();

	/**
	 * Starts in LIST, so the first setMode call hides listViewCon.
	 */
	private Mode mode = Mode.LIST;
	private boolean editMode = false;
	
	/**
	 * Link trail for the embedded view when manager.dictionary is 6; goBack pops it before leaving
	 * the embedded view.
	 */
	private WordHistory embedHistory = new WordHistory();

	/**
	 * Lets the word list player read the current position and count and advance through
	 * moveNextWord, so automatic play follows the same cursor as manual navigation.
	 */
	private WordListPlayer.WordListPlayListener playListener = new WordListPlayer.WordListPlayListener() {
		@Override
		public void playNext() {
			moveNextWord();
		}

		@Override
		public int getCurrent() {
			return currWordIndex;
		}

		@Override
		public int getCount() {
			return wordCursor.getCount();
		}
	};

	/**
	 * Handles commands from the shared message action; tabIndex is the tab this screen occupies, 2
	 * for favorites and 1 for history, and tab-related commands are only honored when it matches.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final int tabIndex = favoritesMode ? 2 : 1;
			String command = intent.getStringExtra("command");

			if (command.equals("notiChangeHistory")) {
				updateWordList();
				// Reloads the open word by id so its star and meaning reflect the change before
				// the embedded view is redrawn.
				if (currWord != null) {
					currWord = historyList.getWordById(currWord.id);
					updateEmbedWordView();
				}
			} else if (command.equals("notiChangeHistorySortType")) {
				updateWordList();
				updateSortType();
			} else if (command.equals("historyDelete") || command.equals("changeFolder")) {
				setMode(Mode.LIST);
				updateWordList();
			} else if (command.equals("retabclick") && WordManager.instance().currentTabIndex == tabIndex) {
				if (mode == Mode.LIST) {
					manager.historyAlphabetOrder = !manager.historyAlphabetOrder;
					sortMode = manager.historyAlphabetOrder ? IWordContainer.SortMode.Alphabet : IWordContainer.SortMode.Date;
					// rgSortType.check fires the radio group's listener when the checked id
					// changes, and that listener reloads the list with the new sortMode.
					updateSortType();
				} else {
					setMode(Mode.LIST);
				}
			} else if (command.equals("tabclick") && WordManager.instance().currentTabIndex != tabIndex) {
				// Another tab became current, so any automatic word playback started here stops.
				wordListPlayer.stop();
			}
		}
	};

    /**
     * Builds the screen. If the word manager is not loaded yet, it stops after setting the layout,
     * and every later handler has to cope with null fields.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		if (!WordManager.instance().isLoaded()) return;

		init();
		// Fills items before the adapter wraps that same list, so a later spinnerChange followed
		// by notifyDataSetChanged updates the spinner in place.
		spinnerChange();
		webSiteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, items);
		webSiteAdapter.setDropDownViewResource(R.layout.item_dropdown_website);

		webSiteList = findViewById(R.id.dicSpinner);
		webSiteList.setAdapter(webSiteAdapter);

		webSiteList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btnOption = findViewById(R.id.btnOption);
		btnOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Disabled until onResume re-enables it, so a second tap before returning cannot
				// start the edit activity again.
				btnOption.setEnabled(false);
				startActivity(new Intent(HistoryActivity.this, WebDictEditActivity.class));
			}
		});

		btnOption.setEnabled(true);


	}

	@Override
	protected void onResume() {
		super.onResume();
		spinnerChange();
		if (webSiteAdapter != null){
			webSiteAdapter.notifyDataSetChanged();
		}
		changeTextBtnWebTrans();

		// btnOption is set up only when onCreate found the word manager loaded.
		if (btnOption != null) btnOption.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		// A non-null player means init ran and registered the receiver, so unregistering is only
		// attempted in that case.
		if( wordListPlayer != null ) {
			wordListPlayer.dispose();
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same options that the settings button shows.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showOptions();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.i("test2", "기록화면 dispatchTouchEvent");

		// In the embedded view, a horizontal move of more than 100 pixels between touch down and
		// up turns the page. For example, down at x=300 and up at x=150 gives moveX=-150, which
		// opens the next word. The event is still passed on, so child views keep receiving
		// touches.
		if ((mode == Mode.EMBED) ) {

			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int x = (int)ev.getX();
					int y = (int)ev.getY();
					pressPos = new Point(x, y);
					break;

				case MotionEvent.ACTION_UP:
					if (pressPos == null) break;

					int moveX = (int)ev.getX() - pressPos.x;

					if (Math.abs(moveX) > 100) {

						if( moveX > 0 ) {
							movePrevWord();
						} else {
							moveNextWord();
						}
					}
					break;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override public void onBackPressed() {
		Utils.log("onBackpress");
		goBack();
	}

	/*
	 * 웹사이트 스피너
	 */
	protected void spinnerChange(){

		// Rebuilds the spinner labels from the checked web dictionaries in the Realm store,
		// numbering them from 1, for example "1. " followed by the site title. On an exception the
		// old items were already cleared and stay partly filled.
		try{
			results = RealmManager.getInstance().getWebDictList("checked");
			items.clear();
			for(int i=0; i<results.size(); i++){
				items.add((i+1)+". "+ ResTool.convertPostion(R.array.website_title,results.get(i).getCode()));
			}
		}catch (Exception e) {
			Log.i("test", e.getMessage());
		}
	}

    /**
     * 웹사이트에서 단어검색용
     * 
     * @param spell
     */
    final void searchWebsite(String spell) {
		// Passes the spinner position as a string, together with the link trail and the spelling,
		// so the web activity can open the chosen site for that word.
		Integer pos = webSiteList.getSelectedItemPosition();
		startActivity(new Intent(this, WebNewActivity.class).putExtra("history", embedHistory).putExtra("website", pos.toString()).putExtra("query", spell));
		Log.i("webtest","searchWebsite etSelectedItemPosition pos = " + pos);

    }

	void init() {
		
		// The manager, history list and player are assigned first, because the click listeners and
		// the cursor load below depend on them.
		this.manager = WordManager.instance();
		this.historyList = manager.getHistoryList();
		this.wordListPlayer = new WordListPlayer(this, this.playListener);
		
		// edit bar
		editBar = findViewById(R.id.editBar);
		defaultBar = findViewById(R.id.defaultBar);
		
		findViewById(R.id.btnCopy).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				moveSelectedWords(true);
			}
		});
		findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				removeSelectionWords();
			}
		});
		findViewById(R.id.btnMove).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				moveSelectedWords(false);
			}
		});
		findViewById(R.id.btn_edit_mean).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Log.i("test", "단어 편집");
				editWordMeaning();
			}
		});

		View cancelButton = editBar.findViewById(R.id.btnCancel);
		// Tints the cancel button's background by multiplying it with a green color filter, and
		// sets white text on it.
		cancelButton.getBackground().setColorFilter(0xff33ff33, PorterDuff.Mode.MULTIPLY);
		((Button)cancelButton).setTextColor(Color.WHITE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				setEditMode(false);
			}
		});
		
		checkBoxAll = findViewById(R.id.checkBoxAll);
		// The select-all box marks or clears every cursor position, then re-binds the rows so
		// their checkboxes match.
		checkBoxAll.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if( checkBoxAll.isChecked() ) {
					cursorSelection.selectAll();
					updateSelectionCount();
				} else {
					cursorSelection.deselectAll();
					updateSelectionCount();
				}
				adapter.notifyDataSetChanged();
			}
		});

		
		Intent intent = getIntent();
		String modeExtra = intent.getStringExtra("mode");
		// favoritesMode and sortMode must both be set before getWords, which passes them to
		// historyList.getList.
		this.favoritesMode = modeExtra != null && modeExtra.equals("favorites");
		
		sortMode = manager.historyAlphabetOrder ? IWordContainer.SortMode.Alphabet : IWordContainer.SortMode.Date;
		try {
			wordCursor = getWords();
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter = new WordListAdapter(this, wordCursor);
		setListAdapter(adapter);
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(WordManager.MESSAGE_ACTION));

		listViewCon = findViewById(R.id.listViewCon);
		embedDicView = findViewById(R.id.embedDicView);
		embedDicView.setVisibility(View.GONE);

		Utils.log("5");
		rgSortType = findViewById(R.id.rgSortType);
		// The current sort is checked before the listener is attached, so this initial state does
		// not trigger a reload or a broadcast.
		rgSortType.check(manager.historyAlphabetOrder ? R.id.btn_sort_by_alphabet : R.id.btn_sort_by_time);
		rgSortType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				final boolean sortByAlphabet = checkedId==R.id.btn_sort_by_alphabet;
				manager.historyAlphabetOrder = sortByAlphabet;
				sortMode = sortByAlphabet? IWordContainer.SortMode.Alphabet : IWordContainer.SortMode.Date;
				updateWordList();
				// Sends the change so that the sort radio group of every receiver, this one
				// included, follows the new order.
				WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistorySortType", null);
			}
		});
		
		webView = findViewById(R.id.webView1);

		setupEmbedWordViewButton();
		
		// Sends the hide request only if this screen's tab is the current one; see
		// showDictionaryTab.
		showDictionaryTab(false);
		
		updateDicName();
		
		findViewById(R.id.btnWebDic).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// With a word open, the web dictionary is searched for it; otherwise the web
				// activity opens without a query.
				if(currWord != null){
					searchWebsite(currWord.spell);
				}else{
					startActivity(new Intent(HistoryActivity.this, WebNewActivity.class));
				}
			}
		});
		changeTextBtnWebTrans();
	}

	public void onBarEdit(View view) {
		setEditMode(true);
	}
	
	public void onSettings(View view) {
		wordListPlayer.stop();
		showOptions();
	}

	public void onCopytoClipboardAll(View view) {
		Log.i("test", "리스트 전체를 클립보드에 복사");
		copyToClipBoardAll();
	}

	public void onCopytoClipboard(View view) {
		Log.i("test", "단어 하나만 클립보드에 복사");
		copyToClipBoard();
	}
	
	private void setupWebview() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				
			}
		});
        
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url){
        		view.loadUrl(url);
        		return true;
        	}
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        	}
        });
	}
	
	private void setupEmbedWordViewButton() {
		// The star on the embedded card writes the flag to the history row. Starring may auto-copy
		// the word into a folder, and then the folder list is told to refresh.
		final CheckBoxEx chkbox = findViewById(R.id.checkbox);
		chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
		chkbox.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
                Utils.log("click check" + mode);
				currWord.checked = chkbox.isChecked();
				historyList.setChecked(currWord.id, currWord.checked);
				if( currWord.checked && WordManager.instance().getHistoryList().autoCopyFolder(currWord, true)){
					WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeFolderList", "");
				}

				// In favorites mode, un-starring removes the word from this list, so the card is
				// hidden. The notiChangeHistory handler then reloads the list and, because
				// currWord is null, unstarred or the list is empty, updateWordList returns to
				// LIST.
				if(favoritesMode && currWord != null && !currWord.checked) {
					getModeView(Mode.EMBED).setVisibility(View.GONE);
					if(getWordCount() == 0){
						WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistory", null);
					}else{
						currWord = null;
						WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistory", null);
					}
				}else{
					WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistory", null);
				}
			} // end of onClick
		});
		
		findViewById(R.id.btn_sound).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				playCurrentWordSound();
			}
		});

		findViewById(R.id.btn_sound_mean).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				playCurrentWordSoundMean();
			}
		});


		// The repeat toggle sets autoPlaySound, which makes prev/next, link clicks and viewWord
		// speak each newly shown word.
		final CheckBoxEx checkReplay = findViewById(R.id.btn_replay);
		checkReplay.setImage(R.drawable.ic_repeat_on_24dp, R.drawable.ic_repeat_off_24dp);
		checkReplay.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				autoPlaySound = checkReplay.isChecked();
			}
		});
		
		findViewById(R.id.btn_prev).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				movePrevWord();
			}
		});
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				moveNextWord();
			}
		});
		
		findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				removeCurrWord();
			}
		});
		findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				editWordMeaning();
			}
		});
		
		findViewById(R.id.btn_word_option).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wordListPlayer.stop();
				// The option dialog acts on the row at currWordIndex read fresh from the cursor,
				// not on the cached currWord object.
				Word word = historyList.getWord(wordCursor, currWordIndex);
				showWordOption(word);
			}
		});
		
	}
	
	private void callWordEditReport(final String spell){

		// After the user confirms, it needs a network connection, then shows a blocking progress
		// dialog until the reporter calls back with success or failure.
		Utils.confirm(this, getString(R.string.notification), getString(R.string.word_edit), R.drawable.ic_error_outline_black_24dp, new Utils.OnConfirmListener() {
			@Override
			public void onConfirm(boolean ok) {

				if(ok){

					if( NetUtil.getConnectivityStatus(HistoryActivity.this) == NetUtil.TYPE_NOT_CONNECTED) {
						Toast.makeText(HistoryActivity.this, getString(R.string.check_network), 500).show();
						return;
					}

					final ProgressDialog dlg = ProgressDialog.show(HistoryActivity.this, "", "sending...", true);

					WordEditReporter.OnReportListener listener = new WordEditReporter.OnReportListener() {
						@Override
						public void onReportEditFinish(boolean succ) {
							dlg.dismiss();
							if( !succ ) {
								Toast.makeText(HistoryActivity.this, R.string.report_fail, Toast.LENGTH_SHORT).show();
								return;
							}

							Toast.makeText(HistoryActivity.this, R.string.report_edit_succ, Toast.LENGTH_SHORT).show();

						}
					};

					wordEditReporter = new WordEditReporter(HistoryActivity.this, spell, listener);
					wordEditReporter.report();
				}
			}
		});
	}

	public void backPressFromRoot() {
		goBack();
	}
	
	private void goBack() {
		switch (mode) {
		case EMBED:
			// When manager.dictionary is 6, back first steps through the link trail. Only when
			// processBack returns no item does the screen go back to the list.
			if (manager.dictionary == 6) {
				WordHistory.WordItem item = embedHistory.processBack(null);
				if (item != null) {
					linkWord = manager.getEEDictionary().getWordBySpell(item.word);
					updateEmbedWordView();
					return;
				}
			}
			setMode(Mode.LIST);
			break;
		case LIST:
			// In the list, back first leaves edit mode; otherwise it is handed to the parent
			// activity that hosts this screen.
			if (editMode) {
				setEditMode(false);
			} else {
				getParent().onBackPressed();
			}
			break;
		case WEB:
			// Back follows the web view's own history, and once that is exhausted it returns to
			// the list.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				setMode(Mode.LIST);
			}
			break;
        }
	}
	
	private void setMode(Mode mode) {
		Utils.log("setmode:" + mode);
		// Repeating the current mode returns early, so views are only toggled on a real change.
		if( mode == this.mode ) return;
		
		Utils.log("setmode:-->" + mode);
		// Hides the old mode's view before showing the new one, keeping exactly one of list,
		// embedded card and web view visible. Returning to the list also stops automatic playback.
		getModeView(this.mode).setVisibility(View.GONE);
		this.mode = mode;
		getModeView(mode).setVisibility(View.VISIBLE);
		if( mode == Mode.LIST && wordListPlayer != null ) {
			wordListPlayer.stop();
		}
	}

	private View getModeView(Mode mode) {
		switch (mode) {
		case LIST: return listViewCon;
		case EMBED: return embedDicView;
		case WEB: return webView;
		default: return null;
		}
	}
	
	/** 
	 * 단어열람(List), 임베드, 웹페이지 중에서 어느 상태에 있는지 알려주는 메소드
	 */
	public boolean isDictionaryVisible() {
		// True in both EMBED and WEB, meaning a word rather than the list is on screen.
		return mode != Mode.LIST;
	}

	private void setEditMode(boolean editModeOn) {
		// Swaps the default bar for the edit bar. A new CursorSelection is made on each entry, so
		// selections from an earlier session are dropped. The adapter is then notified, so rows
		// show or hide their selection checkboxes.
		editMode = editModeOn;
		defaultBar.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
		editBar.setVisibility(editMode ? View.VISIBLE: View.INVISIBLE);

		if( editMode ) {
			cursorSelection = new CursorSelection(wordCursor);
			updateSelectionCount();
		}
		
		((WordListAdapter)getListAdapter()).notifyDataSetChanged();
	}

	private void updateDicName() {
		TextView dicName = (TextView) embedDicView.findViewById(R.id.tvDicName);
		// A dictionary name is shown only when manager.dictionary is 6; otherwise the label is
		// emptied.
		if( manager.dictionary == 6 ) {
			dicName.setText("WordNet / 2.4.2");
		} else {
			dicName.setText("");			
		}
	}

	/**
	 * 사전 선택 탭
	 * @param b
	 */
	private void showDictionaryTab(boolean b) {
		// Only the screen whose tab is current may send showDictionaryTab; for example, favorites
		// (tab 2) stays silent while tab 1 is shown.
		final int tabIndex =  (favoritesMode ? 2 : 1);

		if( WordManager.instance().currentTabIndex != tabIndex ) return;
		   	
    	WordManager.instance().sendMessage(HistoryActivity.this, "showDictionaryTab", String.valueOf(b));
	}

	private Cursor getWords() {
		return historyList.getList(favoritesMode, sortMode);
	}

	private int getWordCount() {
		return historyList.getCount(favoritesMode);
	}	
	
	private void moveSelectedWords(final boolean copy) {
		// With nothing selected it only shows a toast; otherwise a folder popup opens starting at
		// folder index 0.
		if( cursorSelection.getSelectedCount() == 0 ) {
			Utils.toast(this, ResTool.convert(R.string.no_checked_words));
			return;
		}
		
		folderSelectPopup = new FolderSelectPopup(this, ResTool.convert(copy ? R.string.copy : R.string.move), 
				copy ? R.drawable.ic_file_copy_black_36 : R.drawable.ic_input_black_24dp,
				new FolderSelectPopup.OnFolderSelectListener() {					
			
					@Override
					public void onFolderSelect(int selected) {
						Log.d("dbg", "selected == " + selected);

						final WordContainer target = manager.getWordContainerManager().getWordContainerAt(selected);

						// Copies or moves every selected row into the chosen folder. historyDelete
						// then makes the receiver return to the list and reload the cursor.
						historyList.moveWords2(cursorSelection, target, copy, true);

						manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", null);
						manager.sendMessage(HistoryActivity.this, "historyDelete", "");
					}

					@Override
					public void onFolderSelectOkButtonClick() {

					}
				}, 0, copy?1:2);
	}
	
	private void updateSelectionCount() {
		// The count label lives in the edit bar, so it is only updated while edit mode is on.
		if( editMode ) {
			((TextView)editBar.findViewById(R.id.tvAmount)).setText(Utils.formatNumber3Comma
					(cursorSelection.getSelectedCount()));
		}
	}

	private void updateSortType() {
		rgSortType.check( manager.historyAlphabetOrder ? R.id.btn_sort_by_alphabet : R.id.btn_sort_by_time );
	}
	
	private void showOptions() {
		// The list gets the save/clipboard/auto-copy menu; an open word gets the sound settings
		// dialog.
		if( mode == Mode.LIST ) {
			showListViewOptions();
		} else {
			showWordViewOptions();
		}		
	}
	
	/**
	 * 단어 임베드 화면에서 설정 -> 소리
	 */
	private void playCurrentWordSound() {

		if( currWord == null ) return;

		// When manager.dictionary is 6, the word on screen is linkWord, so its spelling is spoken;
		// otherwise currWord's spelling is spoken.
		if( manager.dictionary == 6 ) {
			if(linkWord != null) WordManager.instance().playEnglishSound(linkWord.spell);
		} else {
			WordManager.instance().playEnglishSound(currWord.spell);
		}
	}

	private void playCurrentWordSoundMean() {

		if( currWord == null ) return;

		// Same selection as playCurrentWordSound, but the meaning text is passed to the speech
		// call instead of the spelling.
		if( manager.dictionary == 6 ) {
			if(linkWord != null) WordManager.instance().playEnglishSound(linkWord.mean);
		} else {
			WordManager.instance().playEnglishSound(currWord.mean);
		}
	}

	private void removeSelectionWords() {
		// Confirms before deleting. The dialog's only list item shows the formatted count, for
		// example "3 words", and the list is disabled after showing so the item cannot be tapped.
		if( cursorSelection.getSelectedCount() == 0 ) {
			Utils.toast(this, ResTool.convert(R.string.no_checked_words));
			return;
		}
		
		AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				: new AlertDialog.Builder(this);

		builder.setTitle(ResTool.convert(R.string.delete));
		builder.setIcon(R.drawable.ic_delete_black_36);
		
		String items[] = { Utils.formatNumber3Comma(cursorSelection.getSelectedCount()) + " " +
				ResTool.convert(R.string.words) };
		builder.setItems(items, null);
		
		builder.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				// Deleting runs only on OK. The historyDelete command then resets the mode and
				// reloads the list.
				historyList.deleteWords(cursorSelection);
				manager.sendMessage(HistoryActivity.this, "historyDelete", "");
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.show();
		ListView listView = dialog.getListView();
		listView.setEnabled(false);
	}
	
	private void removeCurrWord() {
		// Removes the open word from history, clears currWord and returns to the list;
		// historyDelete then makes the receiver reload the cursor.
		if( currWord == null ) return;
		
		historyList.removeWord(currWord.id);
		adapter.notifyDataSetChanged();
		
		currWord = null;
		setMode(Mode.LIST);
		manager.sendMessage(HistoryActivity.this, "historyDelete", "");
	}
	
	private void editWordMeaning() {
		showEditDialog();
	}
	/**
	 * Both overloads read the word at a cursor position from historyList; the update flag is not
	 * used.
	 */
	private Word getWord(Cursor wordCursor, int index) {
		return getWord(wordCursor, index, false);
	}
	
	private Word getWord(Cursor cursor, int index, boolean update) {
		return historyList.getWord(cursor, index);
	}

	private void movePrevWord()  {
		// Stops at the first position, or when the list is empty.
		if( currWordIndex == -1) return;

		if( currWordIndex == 0 ) return;


		if( wordCursor.getCount() == 0 ) return;
		currWord = getWord(wordCursor, --currWordIndex);
		// When manager.dictionary is 6, each new word starts a fresh link trail, and linkWord
		// falls back to currWord when the other dictionary lacks the spelling.
		if( manager.dictionary == 6 ) {
			embedHistory.resetWithFirstWord(currWord.spell);
			linkWord = WordManager.instance().getEEDictionary().getWordBySpell(currWord.spell);
			if( linkWord == null ) {
				linkWord = currWord;
			}
		}

		Utils.replenishWordWithDictionary(currWord);
		updateEmbedWordView();

		if (autoPlaySound ) playCurrentWordSound();
	}

	private void moveNextWord() {
		if(currWordIndex == -1) return;

		// Stops at the last position, for example at index 4 of 5 rows. With an empty cursor the
		// bound is -1, so index 0 also returns.
		if( currWordIndex >= wordCursor.getCount() - 1) return;
		currWord = getWord(wordCursor, ++currWordIndex);
		if( manager.dictionary == 6 ) {
			embedHistory.resetWithFirstWord(currWord.spell);
			linkWord = WordManager.instance().getEEDictionary().getWordBySpell(currWord.spell);
			if( linkWord == null ) {
				linkWord = currWord;
			}
		}

		Utils.replenishWordWithDictionary(currWord);
		updateEmbedWordView();

		if (autoPlaySound ) playCurrentWordSound();
	}

    final void moveToMyFolderPopup(final Word word, final boolean copy) {
    	if( word == null ) return;
    	// The popup's initial selection is the folder last used for copy or move; choosing a
    	// folder adds the word there.
    	folderSelectPopup = new FolderSelectPopup(this, ResTool.convert(copy ? R.string.copy : R.string.move),
    			copy ? R.drawable.ic_file_copy_black_36 : R.drawable.ic_input_black_24dp,
    			new FolderSelectPopup.OnFolderSelectListener() {
			
					@Override
					public void onFolderSelect(int selected) {
						final WordContainer target = manager.getWordContainerManager().
								getWordContainerAt(selected);
						
						// The target container is opened, written, recounted and closed in this
						// order, so its stored word count includes the new word.
						target.open();
						target.addWord(word, true, false);
						target.updateCountInfo();
						target.close();						

						if( !copy ) {
							// A move also deletes the word from history, while a copy leaves it.
							historyList.removeWord(word.id);
						}
						
						
						if( copy ) {
							// Remembers the chosen folder per action, so the next copy or move
							// popup starts on it.
							Utils.setCopyFolderId(HistoryActivity.this, selected);
						} else {
							Utils.setMoveFolderId(HistoryActivity.this, selected);
						}
						adapter.notifyDataSetChanged();
						setMode(Mode.LIST);

						manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", null);
						manager.sendMessage(HistoryActivity.this, "historyDelete", "");						
					}

					@Override
					public void onFolderSelectOkButtonClick() {
					}
    		  }, 
    		  (copy ? Utils.getCopyFolderId(this) : Utils.getMoveFolderId(this)),
    		  copy?1:2
    	   );
	}
    
	private void moveToMyFolder() {
    	moveToMyFolderPopup(currWord, false);
    }

	private void showEditDialog_220504() {
		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = factory.inflate(R.layout.edit_dialog, (ViewGroup)findViewById(R.id.layout_root));
		final EditText editText = (EditText) layout.findViewById(R.id.etMean);
		editText.setText(manager.getEmbedDicMean(manager.dictionary, currWord.spell, currWord.mean));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(currWord.spell);
		builder.setIcon(R.drawable.ic_edit_black_24dp);
		builder.setView(layout);
		builder.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				currWord.mean = editText.getText().toString();
				historyList.setMeaning(currWord.id, currWord.mean);
				updateWordList();
			}
		});
		builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	private void showEditDialog() {
		// Needs currWord to be set. The dialog shows its spelling read-only and its meaning
		// editable, and opens with the soft keyboard showing.
		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = factory.inflate(R.layout.edit_dialog, (ViewGroup)findViewById(R.id.layout_root));
		final TextView spellTv = (TextView) layout.findViewById(R.id.etWord);
		final EditText meanEt = (EditText) layout.findViewById(R.id.etMean);
		spellTv.setText(currWord.spell);
		meanEt.setText(currWord.mean);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
		builder.setTitle(R.string.edit);
		builder.setIcon(R.drawable.ic_edit_black_24dp);
		builder.setView(layout);
		builder.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Saves the trimmed meaning both on the cached word and in history, then reloads
				// the list so the row and the embedded card show it.
				currWord.mean = meanEt.getText().toString().trim();
				historyList.setMeaning(currWord.id, currWord.mean);
				updateWordList();
			}
		});
		builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/*
	 * 사전 수정 후 목록 업데이트 하는 함수
	 */
	private void updateWordList() {
		// Re-queries the cursor with the current favorites flag and sort; changeCursor replaces
		// the adapter's cursor and closes the old one.
		wordCursor = getWords();
		if( !favoritesMode ) adapter.changeCursor(wordCursor);
		
		// Cursor positions may have shifted, so the selection is rebuilt and select-all is
		// unticked.
		if( editMode ) {
			cursorSelection = new CursorSelection(wordCursor);
			updateSelectionCount();
			checkBoxAll.setChecked(false);
		}
		
		if( favoritesMode ) {
			// In favorites mode the open word must still exist and be starred; otherwise the view
			// drops back to the list.
			if( getWordCount() == 0 ||
					currWord == null || 
					!currWord.checked ) {
				currWord = null;
				setMode(Mode.LIST);
			}
			adapter.changeCursor(wordCursor);
			if( mode == Mode.EMBED ) updateEmbedWordView();
		} else {
			if( mode == Mode.EMBED ) {
				updateEmbedWordView();
			}
		}
	}

    @Override
    public void onLinkClick(String word) {
    	// Records the followed link so back can return to it. When the English dictionary lacks
    	// the word, a bare Word holding only the spelling is shown instead.
    	embedHistory.add(word);
    	linkWord = manager.getEEDictionary().getWordBySpell(word);
    	if( linkWord == null ) {
    		linkWord = new Word(word);
    	}
    	if( autoPlaySound ) playCurrentWordSound();
    	updateEmbedWordView();
    }

    public void webDicClick(View view){
    	Log.i("test", "웹사전 검색 클릭");

    	// With a word open, the web dictionary is searched for that spelling; otherwise the web
    	// activity opens empty.
    	if(currWord != null){
			searchWebsite(currWord.spell);
		}else{
			startActivity(new Intent(this, WebNewActivity.class));
		}
    }

	/**
	 * 웹 번역 클릭!
	 * @param view
	 */
	public void webTransClick(View view){
		Log.i("test", "영한 번역 클릭");
		// Passes the open word's spelling as the "trans" extra; without a word open, the web
		// activity starts with no extra.
		if(currWord != null){
			startActivity(new Intent(this, WebNewActivity.class).putExtra("trans", currWord.spell));
		}else{
			startActivity(new Intent(this, WebNewActivity.class));
		}
	}

	private void updateEmbedWordView() {
		if( currWord == null ) return;

		Word targetWord = currWord;
		boolean historyView = false;

		// When manager.dictionary is 6 and a link word exists, the card shows linkWord but keeps
		// currWord's star. Once the trail holds more than one entry, the spelling notes the
		// starting word: currWord "run" with link "sprint" shows "sprint (origin:run)".
		if( (manager.dictionary == 6) && (linkWord != null) ) {
			Utils.replenishPhonetic(linkWord);
			linkWord.checked = currWord.checked;
			targetWord = linkWord;
			historyView = true;
		}
		if( targetWord == null ) return;

		((TextView)findViewById(R.id.tv_spell)).setText(
				historyView ? (targetWord.spell + (embedHistory.size() > 1? (" (origin:" + currWord.spell + ")") : "") ) :
					targetWord.spell);
		((TextView)findViewById(R.id.tv_phonetic)).setText(Utils.phoneticFormat(targetWord.phonetic));
		
		TextView wordMeanTv = (TextView)findViewById(R.id.tv_mean);

		if (manager.dictionary == 6) {
			// The link movement method is created once and reused; links tapped in the meaning
			// come back through onLinkClick.
			if( linkMethod == null ) linkMethod = new DicLinkMovementMethod(this, this);
			embedHistory.updateEmbedWord(targetWord, wordMeanTv, this, linkMethod);
		} else {
			// Other dictionaries render the meaning with clickable words via showMean, and the
			// TextView itself is made non-clickable.
			showMean(targetWord.mean, wordMeanTv);
			wordMeanTv.setClickable(false);
		}
		
		((CheckBoxEx)findViewById(R.id.checkbox)).setChecked(currWord.checked);
	}

	/**
	 * Shows a meaning with each English word opening the word popup (getClickableSpan).
	 */
	private void showMean(String mean, TextView view) {
		new TouchableSpan(this) {
			@Override public void onClick(View widget) {
			}
		}.initMean(mean, view);
	}

	private void goToMeaning(int force_dictionary, Word word, int mode) {
    	Intent intent = new Intent(this, MeaningActivity.class);
		intent.putExtra("wordType", force_dictionary);
		intent.putExtra("_id", (long) word.index);
		intent.putExtra("word", word);
		intent.putExtra("history_index", mode);
		intent.putExtra("isFavor", favoritesMode);
		startActivity(intent);
	}
	
	@Override public TouchableSpan getClickableSpan(final String word) {
		  // Returns the span for one word in a meaning. Tapping it opens a popup card for that
		  // word, closing any card already showing.
		  return new TouchableSpan(Color.BLACK, Color.WHITE, 0xff808080) {
			  final String mWord = word;

			  @Override public void onClick(View widget) {
				  if ((ad != null) && (ad.isShowing())) {
					  ad.dismiss();
				  }

				  LayoutInflater inflater = (LayoutInflater) HistoryActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
				  View layout = inflater.inflate(R.layout.popup_wordview, null);
				  // The English-Korean entry is looked up first; when found, it is added to
				  // history and the returned history word is shown.
				  popupWord = manager.getEKDictionary().getWordBySpell(mWord);

				  if (popupWord != null) {
					  popupWord = WordManager.instance().getHistoryList().addHistory(popupWord);
					  manager.sendMessage(HistoryActivity.this, "notiChangeHistory", null);

					  if (wordHistory == null) {
						  wordHistory = new ArrayList<Word>();
					  }


					  // Works like browser history: opening a word while browsed back drops the
					  // forward entries. For example, size 4 at pos 1 removes indices 2 and 3,
					  // then the add gives size 3 with pos 2.
					  if ((wordHistory.size() > 0) && (posHistory != (wordHistory.size() - 1))) {
						  wordHistory.subList(posHistory + 1, wordHistory.size()).clear();
					  }

					  wordHistory.add(popupWord);
					  posHistory = (wordHistory.size() - 1);

				  }


				  Utils.replenishPhonetic(popupWord);



				  final CheckBoxEx chkbox = (CheckBoxEx)layout.findViewById(R.id.checkbox);
				  chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
				  if ( popupWord != null) {
					  chkbox.setChecked(popupWord.checked);
				  }
				  chkbox.setOnClickListener(new View.OnClickListener() {
					  @Override
					  public void onClick(View v) {
						  if (popupWord != null) {
							  popupWord.checked = chkbox.isChecked();
							  Log.d("dbg", "isChecked = " + popupWord.checked);
							  // popupWord may be a dictionary row, so the history row is found by spelling.
							  Word historyWord = WordManager.instance().getHistoryList().getWordBySpell(popupWord.spell);
							  WordManager.instance().getHistoryList().setChecked(historyWord.id, popupWord.checked);
							  manager.sendMessage(HistoryActivity.this, "notiChangeHistory", "");
							  if(popupWord.checked && WordManager.instance().getHistoryList().autoCopyFolder(popupWord, true)){
								  manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", "");
							  }
						  }else{
							  chkbox.setChecked(false);

						  }
					  }
				  });

				  final TextView popupSpell = (TextView) layout.findViewById(R.id.tv_spell);
				  final TextView popupMean = (TextView) layout.findViewById(R.id.tv_mean);
				  final TextView popupPhon = (TextView) layout.findViewById(R.id.tv_phonetic);
				  final Word kWord = manager.getKEDictionary().getWordBySpell(mWord);

				  // When the English-Korean lookup found nothing, the Korean-English entry is used
				  // instead. It is pushed only if non-null, so an empty list with no match leaves
				  // posHistory at -1.
				  if (HistoryActivity.this.popupWord == null) {
					  HistoryActivity.this.popupWord = kWord;

					  if (wordHistory == null) {
						  wordHistory = new ArrayList<Word>();
					  }


					  if ((wordHistory.size() > 0) && (posHistory != (wordHistory.size() - 1))) {
						  wordHistory.subList(posHistory + 1, wordHistory.size()).clear();
					  }

					  if (HistoryActivity.this.popupWord != null) {
						  wordHistory.add(HistoryActivity.this.popupWord);
					  }

					  posHistory = (wordHistory.size() - 1);
				  }



				  if (HistoryActivity.this.popupWord != null) {
					  popupSpell.setText(HistoryActivity.this.popupWord.spell);
					  showMean(HistoryActivity.this.popupWord.mean, popupMean);
					  popupMean.setClickable(false);
					  if (!HistoryActivity.this.popupWord.phonetic.isEmpty()) {
						  popupPhon.setText("[" + HistoryActivity.this.popupWord.phonetic + "]");
					  }
				  } else {
					  // With no entry in either dictionary, only the tapped spelling is shown.
					  popupSpell.setText(mWord);
				  }

					RadioGroup rgDicEmbed = (RadioGroup) layout.findViewById(R.id.rgDicEmbed);
					// English-Korean is checked before the listener is attached, so this default
					// does not trigger a lookup. The later checks for dictionary 3 or 4 do fire
					// the listener, which loads that dictionary's entry.
					rgDicEmbed.check(R.id.btn_embed_ek);
					int dictionary = manager.dictionary;

					  rgDicEmbed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						  @Override
						  public void onCheckedChanged(RadioGroup group, int checkedId) {
							switch (checkedId) {
								// English-Korean falls back to the Korean-English entry, the idiom
								// choice has no fallback, and the third choice prefers the
								// Korean-English entry.
								case R.id.btn_embed_ek:
									HistoryActivity.this.popupWord = manager.getEKDictionary().getWordBySpell(mWord);
                                    if (HistoryActivity.this.popupWord == null) {
                                        HistoryActivity.this.popupWord = kWord;
                                    }
									break;

								case R.id.btn_embed_idiom:
									HistoryActivity.this.popupWord = manager.getIdiomDictionary().getWordBySpell(mWord);
									break;

								case R.id.btn_embed_ke2:
									if (kWord != null) {
										HistoryActivity.this.popupWord = kWord;
									} else {
										HistoryActivity.this.popupWord = manager.getEKDictionary().getWordBySpell(mWord);
									}
									break;
							}

							Utils.replenishPhonetic(HistoryActivity.this.popupWord);

							// A missing idiom clears the meaning; for the other choices a missing
							// entry leaves the previous text on the card.
							if (HistoryActivity.this.popupWord == null) {
								if (checkedId == R.id.btn_embed_idiom) {
									popupMean.setText("");
								}
							} else {
								popupSpell.setText(HistoryActivity.this.popupWord.spell);
								showMean(HistoryActivity.this.popupWord.mean, popupMean);
								popupMean.setClickable(false);
								if (!HistoryActivity.this.popupWord.phonetic.isEmpty()) {
									popupPhon.setText("[" + HistoryActivity.this.popupWord.phonetic + "]");
								}
							}
						}
					});



				  if (dictionary == 3) {
					  rgDicEmbed.check(R.id.btn_embed_ke2);
				  }else if(dictionary == 4){
					  rgDicEmbed.check(R.id.btn_embed_idiom);
                  }


				  final ImageButtonEx btnCopy = (ImageButtonEx) layout.findViewById(R.id.btn_word_copy);
				  btnCopy.setOnClickListener(new View.OnClickListener() {
					  public void onClick(View v) {
						  // Copies the card's word into a chosen folder through the same popup
						  // used for list rows.
						  if (popupWord != null) {
							  moveToMyFolderPopup(popupWord, true);
						  } else {
							  Toast.makeText(HistoryActivity.this, getString(R.string.not_exist_word), 500).show();
						  }
					  }
				  });

				  final ImageButtonEx btnSound = (ImageButtonEx) layout.findViewById(R.id.btn_sound);
				  btnSound.setOnClickListener(new View.OnClickListener() {
					  public void onClick(View v) {
						  // Speaks the found entry's spelling, or the raw tapped text when no
						  // entry exists.
						  if (popupWord != null) {
							  WordManager.instance().playEnglishSound(popupWord.spell);
						  } else {
							 WordManager.instance().playEnglishSound(mWord);
						  }
					  }
				  });


				  final ImageButtonEx btnWebDic = (ImageButtonEx) layout.findViewById(R.id.btnWebDic);
				  btnWebDic.setOnClickListener(new View.OnClickListener() {
					  public void onClick(View v) {
						  if (popupWord != null) {
							  searchWebsite(popupWord.spell);
						  }
					  }
				  });

				  AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				  builder.setView(layout);

				  // The dialog is kept in ad so the next span tap can dismiss it before opening a
				  // new card.
				  ad = builder.create();
				  ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


				  ad.show();


				  final Button btnClose = (Button) layout.findViewById(R.id.btnClose);
				  btnClose.setOnClickListener(new View.OnClickListener() {
					  public void onClick(View v) {
						  // Closing or cancelling clears the card's word history, so the next card
						  // starts a fresh trail.
						  wordHistory.clear();

						  ad.dismiss();
					  }
				  });

				  ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
					  @Override
					  public void onCancel(DialogInterface dialog) {
						  wordHistory.clear();
					  }
				  });

				  final LinearLayout layWordView = (LinearLayout) layout.findViewById(R.id.wordview_footer);
				  layWordView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only the larger axis of the move counts, and it must exceed 40 pixels.
						// Down (100,50) and up (160,70) give dx 60 and dy 20, so this is treated
						// as a right swipe that goes back one entry. posHistory is clamped to the
						// list bounds.
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								int x = (int)event.getX();
								int y = (int)event.getY();
								pressPos = new Point(x, y);
								break;

							case MotionEvent.ACTION_UP:
								int moveX = (int)event.getX() - pressPos.x;
								int moveY = (int)event.getY() - pressPos.y;
								int absX = Math.abs(moveX);
								int absY = Math.abs(moveY);

								if (absX > absY) {
									moveY = 0;
								} else {
									moveX = 0;
								}

								// horizontal swipe walks through the popup's word history
								if (moveX > 40) {
									posHistory--;

									if (posHistory < 0) {
										posHistory = 0;
									}

									if (wordHistory.size() != 0) viewWord(wordHistory.get(posHistory));
								} else if (moveX < -40) {
									posHistory++;

									if ((wordHistory.size() - 1) < posHistory) {
										posHistory = wordHistory.size() - 1;
									}

									if (wordHistory.size() != 0) viewWord(wordHistory.get(posHistory));
								}

								break;
						}

						// Returns false, so the footer's child views still get the touch.
						return false;
					}

                    public void viewWord(Word targetWord) {
						if (targetWord == null) return;

						// Redisplays a visited word by looking it up again, English-Korean first
						// and then Korean-English, without changing wordHistory.
						HistoryActivity.this.popupWord = manager.getEKDictionary().getWordBySpell(targetWord.spell);
						Word kWord = manager.getKEDictionary().getWordBySpell(targetWord.spell);

						if (HistoryActivity.this.popupWord == null) {
							HistoryActivity.this.popupWord = kWord;
						}

						if (HistoryActivity.this.popupWord != null) {
							popupSpell.setText(HistoryActivity.this.popupWord.spell);
							showMean(HistoryActivity.this.popupWord.mean, popupMean);
							popupMean.setClickable(false);

							if (!HistoryActivity.this.popupWord.phonetic.isEmpty()) {
								popupPhon.setText("[" + HistoryActivity.this.popupWord.phonetic + "]");
							}
						}
					}
				});
			  }

			  @Override public void updateDrawState(TextPaint ds) {
				  super.updateDrawState(ds);
			  }
		  };
	}
	
	private void refleshWordView() {
		if( currWord == null ) return;
		// Redraws whichever word view is active; the list mode needs nothing.
		if( mode == Mode.EMBED ) {
			updateEmbedWordView();
		} else if( mode == Mode.WEB ) {
			refleshWebView();
		}
	}
	
	private void refleshWebView() {
		if( currWord == null ) return;
		
		Utils.log("show webview");
		String spell = currWord.spell;
		int dictionary = WordManager.instance().dictionary;
		
		// Clears the web history before loading, so back in WEB mode returns to the list rather
		// than to an earlier word's page.
		webView.clearHistory();
		WebDictionary.viewWord(webView, dictionary, spell);
	}

	private void viewWord(Word word) {
		currWord = word;
		Utils.replenishPhonetic(currWord);
	
		// Chooses the web view when the current dictionary is a web dictionary, and the embedded
		// card otherwise, then draws the word.
		setMode(WordManager.instance().isWebDictionary(WordManager.instance().dictionary) ? Mode.WEB : Mode.EMBED);
		refleshWordView();
		
		if( autoPlaySound ) playCurrentWordSound();
	}

	class WordListAdapter extends CursorAdapter implements View.OnClickListener {


		public WordListAdapter(Context context, Cursor c){
			super(context, c);
		}

		@Override
		public void bindView(View v, Context c, Cursor cursor) {
			// The cursor columns must be id, spell, mean, phonetic, checked flag (1 means starred)
			// and original id, in that order, as returned by historyList.getList.
			final long id = cursor.getLong(0);
			final String spell = cursor.getString(1);
			final boolean checked = cursor.getInt(4) == 1;
			final long orgId = cursor.getLong(5);
			Word word = new Word();
			word.id = id;
			word.spell = spell;
			word.mean = cursor.getString(2);
			word.phonetic = cursor.getString(3);
			word.checked = checked;
			// The row's cursor position becomes the word's index, which a tap later stores as
			// currWordIndex for prev/next navigation.
			word.index = cursor.getPosition();
			word.orgId = orgId;

			v.setTag(word);
			v.setOnClickListener(this);

			final TextView spellTv = (TextView)v.findViewById(R.id.text1);
			spellTv.setText(Utils.fixClipboardWord(spell, 50));

			final CheckBoxEx chkbox = (CheckBoxEx)v.findViewById(R.id.checkBox1);
			chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
			chkbox.setTag(word);
			// Starring a row writes the flag, may auto-copy the word into a folder, and broadcasts
			// notiChangeHistory so every list reloads.
			chkbox.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Word tag = (Word)v.getTag();
					tag.checked = ((CheckBoxEx)v).isChecked();
					historyList.setChecked(tag.id, tag.checked);
					if( tag.checked && WordManager.instance().getHistoryList().autoCopyFolder(tag, true)){
						manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", "");
					}
					WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistory", null);
				}
			});

			chkbox.setChecked(word.checked);


			ImageView btn = (ImageView) v.findViewById(R.id.btn_word_option);
			btn.setImageResource(R.drawable.icon_cancel);
			btn.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
			CheckBox ckBox = (CheckBox)v.findViewById(R.id.checkBox);
			ckBox.setVisibility(!editMode ? View.INVISIBLE : View.VISIBLE);
			// The position tag links the edit checkbox to its slot in cursorSelection. The box's
			// state is only restored while edit mode is on.
			ckBox.setTag(cursor.getPosition());
			if( editMode ) {
				ckBox.setChecked(cursorSelection.getSelected(cursor.getPosition()));
			}
			ckBox.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					CheckBox ck = (CheckBox)v;
					int pos = (Integer)v.getTag();
					cursorSelection.setSelected(pos, ck.isChecked());
					updateSelectionCount();
					}
				});
			changeTextBtnWebTrans();
		}

		@Override
		public View newView(Context context, Cursor cs, ViewGroup parent) {
			// The remove button is tagged with its row view, whose Word tag is set later in
			// bindView, so the listener can reach the row's current word.
			final View view = LayoutInflater.from(context).inflate(R.layout.item_checked, null);
			ImageView resBtn = (ImageView)view.findViewById(R.id.btn_word_option);
			resBtn.setOnClickListener(moveListener);
			resBtn.setTag(view);
			return view;
		}

		private View.OnClickListener moveListener = new View.OnClickListener() {
			@Override
			public void onClick(View wordView) {
				// Treats the row's word as the open word and removes it through removeCurrWord.
				Word tag = (Word)((View)wordView.getTag()).getTag();
				currWord = tag;
				removeCurrWord();
			}
		};

		@Override
		public void onClick(View wordView) {
			// Rows do nothing when tapped in edit mode, where only the checkboxes react.
			if( editMode ) return;

			Word tag = (Word)wordView.getTag();
			// When manager.dictionary is 6, the link word and a fresh trail are prepared before
			// the word opens.
			if (manager.dictionary == 6) {
				linkWord = manager.getEEDictionary().getWordBySpell(tag.spell);
				embedHistory.resetWithFirstWord(tag.spell);
			}

			currWordIndex = tag.index;
				viewWord(tag);
			}
	}

	class SettingsAdapter extends ArrayAdapter<String> {
		private String[] titles;

		private static final int SETTING_SOUND = 0;
		
		public SettingsAdapter(Context context, String[] titles) {
			super(context, 0, titles);
			
			this.titles = titles;
			setup();

		}
		
		private void setup() {
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused, so a SeekBar added earlier as the second child is removed before
			// the row is filled again.
			if( convertView == null ) {
				convertView = ((LayoutInflater)getContext().getSystemService(Context.
						LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_quiz_setting, null);
			}
			((TextView)convertView.findViewById(R.id.text1)).setText(titles[position]);
			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.cell);
			
			if( layout.getChildCount() == 2 ) {
				layout.removeViewAt(1);
			}

				if( position == SETTING_SOUND ) {
					SeekBar bar = new SeekBar(getContext());
					
					final AudioManager am = (AudioManager) HistoryActivity.this.getSystemService(Context.AUDIO_SERVICE);					
					// The bar uses ten steps per volume level, and the volume is only applied when
					// the drag ends. For example, a maximum of 15 gives a bar of 150, and
					// releasing at 73 sets volume 7.
					bar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*10);
					bar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC)*10);
					bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {						
						@Override public void onStopTrackingTouch(SeekBar sb) {
							am.setStreamVolume(AudioManager.STREAM_MUSIC, sb.getProgress()/10, AudioManager.FLAG_PLAY_SOUND);
						}						
						
						@Override public void onStartTrackingTouch(SeekBar seekBar) {
						}
						
						@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						}
						
						});				
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, 60);
					lp.gravity = Gravity.CENTER_VERTICAL;
					lp.rightMargin = 10;
					layout.addView(bar, lp);
				}

				return convertView;
		}	
		
	}
	
	/**
	 * Each value maps to one view in getModeView.
	 */
	private enum Mode {
		LIST, 
		EMBED, 
		WEB,
	}

	private void showWordViewOptions() {
		
		final Dialog dlg = new Dialog(HistoryActivity.this);
		LayoutInflater inflater = (LayoutInflater) HistoryActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_quiz_settings, null);
		ListView lv = (ListView)layout.findViewById(R.id.listView1);

		Button btnCancel = (Button)layout.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dlg.dismiss();
			}
		});

		String[] titles = ResTool.convert(new int[]
		{ R.string.sound });

		SettingsAdapter adapter = new SettingsAdapter(HistoryActivity.this, titles);
		lv.setAdapter(adapter);

		// The left-icon feature is requested before setContentView, which Android requires for
		// window features.
		dlg.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dlg.setContentView(layout);
		dlg.setTitle(ResTool.convert(R.string.options));
		dlg.setCancelable(true);
		dlg.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_settings_applications_black_36dp);
		dlg.show();
	}

    
    private void moveCheckedWords(final boolean copy) {
    	// Uses the history list's own checked count rather than cursorSelection; with none checked
    	// it only shows a toast.
    	if( historyList.getCheckedCount() == 0 ) {
    		Utils.toast(this, ResTool.convert(R.string.no_checked_words));
    		return;
    	}
    	
    	folderSelectPopup = new FolderSelectPopup(this, ResTool.convert(copy ? R.string.copy : R.string.move),
    			copy ? R.drawable.ic_file_copy_black_36 : R.drawable.ic_input_black_24dp,
    			new FolderSelectPopup.OnFolderSelectListener() {
			
					@Override
					public void onFolderSelect(int selected) {
						final WordContainer target = manager.getWordContainerManager().
								getWordContainerAt(selected);
						
						historyList.moveCheckedWords(wordCursor, target, copy, true);
						
						adapter.notifyDataSetChanged();
						setMode(Mode.LIST);

						manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", null);
						manager.sendMessage(HistoryActivity.this, "historyDelete", "");							
					}

					@Override
					public void onFolderSelectOkButtonClick() {
						
					}
    		  });
	}

    private void showAutoCopyFileSelectPopup(final boolean favo) {
    	// Picking a folder stores its id in the favorites or history auto-copy slot and passes -1
    	// for the other slot. The OK button stores 0, which the options menu reads as "Off"
    	// because it shows "On" only for ids above 0.
    	folderSelectPopup = new FolderSelectPopup(this, getString(R.string.autocopy),
    			getString(R.string.autocopy_off),
    			R.drawable.ic_file_copy_black_36,
    			new FolderSelectPopup.OnFolderSelectListener() {

   					@Override
					public void onFolderSelect(int selected) {
    					final WordContainer target = WordManager.instance().
								getWordContainerManager().getWordContainerAt(selected);

    					if(favo){
    						WordManager.instance().setAutoCopyFolderId(-1, (int)target.id);
    					}else{
    						WordManager.instance().setAutoCopyFolderId((int) target.id, -1);
						}
					}

					@Override
					public void onFolderSelectOkButtonClick() {
						if(favo){
							WordManager.instance().setAutoCopyFolderId(-1, 0);
						}else{
							WordManager.instance().setAutoCopyFolderId(0, -1);
						}
					}
    		  },
    		  WordContainerManager.getInstance().getIndexOfWordConById(WordManager.instance().getAutoCopyFolderId
    				  (favo))
    		);
	}
    
    private void showHistoryListViewOptions(AlertDialog.Builder builder) {
		// Row order matches the HISTORY_ constants. The third row's label carries the auto-copy
		// state after a "|" separator.
		final String[] items = { getString(R.string.save_word_list),
								 getString(R.string.save_clipboard),
								 getString(R.string.autocopy)+"|"+(WordManager.instance().autoCopyFolderId > 0 ? "On":"Off")};
		
		builder.setAdapter(new CustomAlertDialogListAdapter(HistoryActivity.this, items), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

					case HISTORY_SAVE_WORDLIST:
						saveWordlist();
						break;

					case HISTORY_CLIPBOARD_COTPY:
						copyToClipBoardAll();
						break;

					case HISTORY_AUTOCOPY:
						showAutoCopyFileSelectPopup(false);
						break;
				}
			}
		});


	}

	private void saveWordlist() {
		// Saves the whole list into a folder through the container manager, as favorites or as
		// history depending on this screen's mode.
		if (this.favoritesMode) {
			WordManager.instance().getWordContainerManager().addFavorites();
		} else {
			WordManager.instance().getWordContainerManager().addHistory();
		}
	}
    
    private void copyToClipBoardAll(){
    	// Copies the whole list, built by DataUtils for the current mode, to the clipboard as
    	// plain text.
    	String wordList= DataUtils.getStringWordList(historyList, favoritesMode);

			ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

			clipboard.setPrimaryClip(ClipData.newPlainText("ID", wordList));

    	Toast.makeText(getApplicationContext(), ResTool.convert(R.string.copytoclipboard), Toast.LENGTH_SHORT).show();    
    }
	private void copyToClipBoard(){
		if( currWord == null ) return;

		// Builds one line of the form spell//phonetic//mean followed by CRLF, each part passed
		// through rawTXTItem; for example "run//rʌn//달리다\r\n".
		String wordList= "";
		wordList += DataUtils.rawTXTItem(currWord.spell);
		wordList += "//";
		wordList += DataUtils.rawTXTItem(currWord.phonetic);
		wordList += "//";
		wordList += DataUtils.rawTXTItem(currWord.mean);
		wordList += "\r\n";


		ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

		clipboard.setPrimaryClip(ClipData.newPlainText("ID", wordList));

		Toast.makeText(getApplicationContext(), ResTool.convert(R.string.copytoclipboard), Toast.LENGTH_SHORT).show();
	}

	private void changeTextBtnWebTrans() {
		// Labels the translate button with the stored languages in the form "text (from-to)".
		String transF = RealmManager.getInstance().getValue("trans_from");
		String transT = RealmManager.getInstance().getValue("trans_to");
		Log.i("test", "changeTextBtnWebTrans2 trans_from : " +transF+ ", trans_to : " +transT);
		((Button)findViewById(R.id.btn_web_trans)).setText(getString(R.string.btn_web_trans) + " (" +transF+ "-" +transT+ ")");

	}

	/**
	 * Reports a menu with no items, so the menu key is handled by onKeyDown's options dialog
	 * instead.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	
	private void showFavoritesListViewOptions(AlertDialog.Builder builder) {
		// Row order matches the FAVO_ constants; the label uses the favorites auto-copy folder id
		// rather than the history one.
		final String[] items = { 
				getString(R.string.save_word_list),
				getString(R.string.save_clipboard),
				getString(R.string.autocopy)+"|"+(WordManager.instance().autoCopyFavoritesFolderId > 0 ? "On":"Off")
		};
		
		builder.setAdapter(new CustomAlertDialogListAdapter(HistoryActivity.this, items), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case FAVO_SAVE_WORDLIST:
						saveWordlist();
						break;

					case FAVO_CLIPBOARD_COTPY:
						copyToClipBoardAll();
						break;
						
					case FAVO_AUTOCOPY:
						showAutoCopyFileSelectPopup(true);
						break;
					}
				}
			});
	}
	private void showListViewOptions() {
		AlertDialog.Builder builder;
        // The Holo light theme constructor is only used on API level 14 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        else{
            builder = new AlertDialog.Builder(this);
        }
		
		// The mode-specific helper attaches the items and their click handler to the builder;
		// title, icon and the dismiss button are added here.
		if (favoritesMode) {
			showFavoritesListViewOptions(builder);
		} else {
			showHistoryListViewOptions(builder);
		}
		
		builder.setTitle(ResTool.convert(R.string.options));	
		builder.setIcon(R.drawable.ic_settings_applications_black_36dp);
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
				builder.show();
	}

	private void showWordOption(final Word word) {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		else
			builder = new AlertDialog.Builder(this);
		builder.setTitle(ResTool.convert(R.string.options));
		builder.setIcon(R.drawable.ic_settings_applications_black_36dp);
		int [] titleIds = { R.string.copy, R.string.move, R.string.delete, R.string.word_edit};
		int [] iconIds = { R.drawable.ic_file_copy_black_36, R.drawable.ic_input_black_24dp,
				R.drawable.ic_delete_black_36, R.drawable.ic_error_outline_black_24dp};
		builder.setAdapter(new CustomAlertDialogListAdapter(HistoryActivity.this, ResTool.convert(titleIds), iconIds),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case COPY:
					moveToMyFolderPopup(word, true);
					break;
				case MOVE:
					moveToMyFolderPopup(word, false);
					break;
				case DELETE:
					// removeCurrWord works on currWord, so the chosen word is made current first.
					currWord = word;
					removeCurrWord();
					break;
				case WORDEDIT:
					// Opens a fixed web page in an outside viewer instead of editing the word
					// here.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dict.example/"));
					startActivity(intent);
					break;
				}
			}
		});
		builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();

	}

	}

/*
 * Runs a dictionary search screen inside a host activity. Typing in the keyword field starts a
 * delayed background lookup that fills the list through a cursor adapter. Enter, a list tap or a
 * link tap runs a full search: it records the word in history, then either shows it in the
 * embedded word panel (and opens WebNewActivity with the query) or loads a web dictionary page in
 * the WebView. The home, list, embedded and web views are swapped by setMode, which keeps only the
 * view for the current mode visible. manager.dictionary picks the local dictionary and the search
 * path throughout, and LocalBroadcastManager commands from WordManager reset the screen or rerun
 * the lookup. onCreate returns before init when WordManager is not loaded, so most view fields
 * stay null in that case.
 */
package com.belvatix.webdict;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatix.manage.CustomClickable;
import com.belvatix.manage.NetUtil;
import com.belvatix.manage.TouchableSpan;
import com.belvatix.webdict.controls.CheckBoxEx;
import com.belvatix.webdict.controls.ImageButtonEx;
import com.belvatix.webdict.controls.RealmManager;
import com.belvatix.webdict.controls.WebDictionarySettingsPopup;
import com.belvatix.webdict.misc.DicLinkMovementMethod;
import com.belvatix.webdict.misc.WordEditReporter;
import com.belvatix.webdict.misc.WordHistory;
import com.belvatix.webdict.misc.WordReporter;

import io.realm.RealmResults;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class SearchActivity extends ListActivity implements DicLinkMovementMethod.OnLinkClickListener, CustomClickable {
    /**
     * WordManager singleton cached by init; its dictionary field is read everywhere to choose the
     * DBDictionary, the list text and the search path.
     */
    WordManager manager;

    /**
     * While true, a "changedic" broadcast does not rerun the lookup; init sets it to false.
     */
    private boolean adViewVisible;
    /**
     * Taken from WordManager in init; SearchKeywordTask.onPreExecute opens its own DBDictionary
     * instances for ekDic and idiomDic if either is still null.
     */
    DBDictionary ekDic = null;
    DBDictionary idiomDic = null;
    private DBDictionary eeDic;
    private EditText tfKeyword;
    private WebView webView;
    protected ImageButton btnOption;
    private ProgressBar progressBar;
    private TextView tvDicName;
    private View homeView, embedDicView, listView;
    /**
     * Most recent list lookup; searchList sets running to false on it before starting a new one,
     * so a slower earlier task cannot overwrite newer results.
     */
    private SearchKeywordTask searchTask;

    /**
     * Word trail of the embedded view: onLinkClick adds to it, onBackPressed steps back through
     * it, and it goes to WebNewActivity as the "history" extra.
     */
    WordHistory embedHistory = new WordHistory();

    private enum Mode {
        HOME,
        LIST,
        EMBED,
        WEB
    }

    /**
     * Where the last touch went down on the popup footer; ACTION_UP subtracts it to measure the
     * swipe.
     */
    Point pressPos;
    WebDictionarySettingsPopup popup;
    /**
     * Word currently shown in the link popup; radio changes and swipes replace it, and the popup's
     * buttons read it when clicked.
     */
    Word popupWord;

    /**
     * Back-and-forward list of the link popup, with posHistory as the index of the entry on
     * screen; a new lookup drops entries after posHistory before appending, and closing the popup
     * clears the list.
     */
    ArrayList<Word> wordHistory;
    int posHistory;
    /**
     * Every Mode value has a case, so the final return is only reached if mode is null.
     */
    private View getModeView(Mode mode) {
        switch (mode) {
            case HOME: return homeView;
            case EMBED: return embedDicView;
            case LIST: return listView;
            case WEB: return webView;
        }
        return null;
    }

    private Mode mode = Mode.HOME;

    /**
     * Hides the view of the old mode before showing the new one, so exactly one mode view is
     * visible; views become INVISIBLE rather than GONE, so their layout space is kept. Needs init
     * to have run, since the views are null before that.
     */
    private void setMode(Mode mode) {
        getModeView(this.mode).setVisibility(View.INVISIBLE);
        this.mode = mode;
        getModeView(this.mode).setVisibility(View.VISIBLE);
    }

    /* Lifecycle Related */
    @Override
    protected void onResume() {
        // Reloads the spinner items from Realm every time the screen returns, for example after
        // WebDictEditActivity changed which sites are checked, then tells the adapter to redraw.
        super.onResume();
        spinnerChange();

        if (webSiteAdapter != null) {
            webSiteAdapter.notifyDataSetChanged();
        }

        // Until the word data is loaded the option button keeps its current state; it is set up
        // only when onCreate found the data loaded.
        if (!WordManager.instance().isLoaded() || btnOption == null) {
            return;
        }
        btnOption.setEnabled(true);
    }
    
    @Override
    public void onBackPressed() {
        // Back steps out one level per press: HOME hands the press to the parent activity, EMBED
        // and LIST first walk back through embedHistory, and WEB first walks back through the
        // WebView's own pages.
        switch (mode) {
            case HOME:
                getParent().onBackPressed();
                break;

            case EMBED: {
                // processBack gets the text field; a non-null return means there was an earlier
                // word, and search() then runs again on whatever the field now holds.
                if (embedHistory.processBack(tfKeyword) != null) {
                    search();
                    return;
                }
                if (getListView().getAdapter() != null)
                { // 검색된 게 있을 때
                    setMode(Mode.LIST);
                }
                else
                {
                    tfKeyword.setText("");
                    setMode(Mode.HOME);
                }
                break;
            }

            // With no earlier word in embedHistory, the list is left for the home view; clearing
            // the text also triggers searchSpell, which with an empty query selects HOME as well.
            case LIST: {
                if (embedHistory.processBack(tfKeyword) != null) {
                    search();
                    return;
                }
                tfKeyword.setText("");
                setMode(Mode.HOME);
                break;
            }

            // Only when the WebView has no earlier page does back leave the web view.
            case WEB:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    tfKeyword.setText("");
                    setMode(Mode.HOME);
                }
                break;
        }
    }

    /**
     * Spinner adapter over items, which is the same list object spinnerChange refills, so a
     * notifyDataSetChanged is enough to show new entries.
     */
    protected ArrayAdapter webSiteAdapter;
    protected ArrayList<String> items = new ArrayList<>();
    protected Spinner webSiteList;


    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        // Returning early when the word data is not loaded leaves btnOption and every view field
        // null; onResume checks btnOption for that case.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        
        // Realm must be initialised before spinnerChange reads the web dictionary list from it.
        RealmManager.getInstance().init(this);
        
        if (!WordManager.instance().isLoaded()) {
            return;
        }

        // init looks up the views and wires the listeners that the rest of onCreate and every
        // later handler rely on.
        init();

        webSiteAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items);

        webSiteAdapter.setDropDownViewResource(R.layout.item_dropdown_website);
        webSiteList = (Spinner)findViewById(R.id.dicSpinner);

        webSiteList.setAdapter(webSiteAdapter);
        // The selection is not tracked here; searchWebsite reads getSelectedItemPosition when it
        // needs it.
        webSiteList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnOption = (ImageButton)findViewById(R.id.btnOption);

        btnOption.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Opens the web dictionary editor; onResume reloads the spinner list when the user
                // comes back.
                startActivity(new Intent(SearchActivity.this, WebDictEditActivity.class));
            }
        });
        btnOption.setEnabled(true);
        spinnerChange();

    }

    protected RealmResults<WebDict> results;
    /**
     * Rebuilds the spinner labels from the Realm entries queried with "checked", numbering from
     * one: the first entry becomes "1. " followed by the website_title entry for its code. An
     * empty result leaves the previous items in place, and any exception is only logged. The
     * adapter is not notified here; onResume does that.
     */
    protected void spinnerChange() {
        try {
            Log.i("test", "================= spinnerChange");

            results = RealmManager.getInstance().getWebDictList("checked");
            if (!results.isEmpty()) {
                Log.i("test", "results.size() = " + results.size());
                items.clear();
                for (int i = 0; i < results.size(); i++) {
                    items.add( (i+1) + ". " + ResTool.convertPostion(R.array.website_title, results.get(i).getCode()));
                }

            }
        }
        catch (Exception e)
        {
            Log.i("test", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) makes CursorAdapter close the cursor it holds, so the last lookup's
        // cursor does not outlive the activity.
        MyDbAdapter myDbAdapter = (MyDbAdapter)getListAdapter();
        if (myDbAdapter != null)
        {
            myDbAdapter.changeCursor(null);
        }
        // Pairs with the registration in init.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }


    /**
     * Commands arrive in the "command" extra. "changeFolder" and "historyDelete" reset the screen
     * whatever tab is shown; the remaining commands only act while tab 0 is current. After
     * "hideKeyboard" control continues to the tab check but matches none of the later commands.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("command");
            if (action.equals("hideKeyboard"))
            {
                Utils.hideKeyboard(SearchActivity.this, tfKeyword);
            }else if (action.equals("changeFolder") || action.equals("historyDelete")) {
                tfKeyword.setText("");
                setMode(Mode.HOME);
                return;
            }

            if (WordManager.instance().currentTabIndex != 0) {
                return;
            }

            if (action.equals("changedic")) {
                progressBar.setVisibility(View.INVISIBLE);
                // Dictionary 6 shows a fixed source label under the field; every other dictionary
                // clears it.
                if (manager.dictionary == 6)
                {
                    tvDicName.setText("WordNet / 2.4.2");
                } else {
                    tvDicName.setText("");
                }

                // 광고가 보여있는 상태이면 changedic에 따라 다시 검색을 수행하지 않음
                if (!adViewVisible) {
                    // searchHideKeyboardFlag is lowered only around this call and then restored,
                    // so search and search(long,int) leave the keyboard open only while the flag
                    // is false.
                    searchHideKeyboardFlag = false;
                    searchSpell(); // 현재 입력 창에 있는 값으로 재검색
                    searchHideKeyboardFlag = true;
                    Log.i("webtest", "mMessageReceiver");
                }
            } else if (action.equals("retabclick")) {
                // 입력창 비우기 & 첫 화면으로 돌아가기
                if (WordManager.instance().currentTabIndex == 0)
                {
                    tfKeyword.setText("");
                    setMode(Mode.HOME);
                }
            }
        }
    };

    /**
     * The change listener saves the new dictionary order in dictManager and has WordManager
     * rebuild the dictionary tab.
     */
    public void onSettings(View view)
    {
        popup = new WebDictionarySettingsPopup(this, new WebDictionarySettingsPopup.OnChangeListener() {
            @Override
            public void onChange(WebDictionarySettingsPopup settingsPopup, ArrayList<WebDictionary> orders) {
                WordManager.instance().dictManager.setOrders(orders);
                WordManager.instance().updateDictionaryTab();
            }
        });
    }
    /**
     * Clearing the field fires the text watcher, whose searchSpell sees an empty query and returns
     * to HOME; dropping currWord makes the web dictionary buttons fall back to the field text.
     */
    public void onSearchKeywordCancel(View view) throws IllegalAccessException, InvocationTargetException {
        tfKeyword.setText("");
        Utils.showKeyboard(SearchActivity.this, tfKeyword);
        currWord = null;
    }

    /**
     * Caches the three dictionaries, finds the mode views, and wires the web dictionary button,
     * the broadcast receiver, the input field and search button (through setup), list taps and the
     * embedded panel buttons.
     */
    private void init() {
        manager = WordManager.instance();

        ekDic = WordManager.instance().getEKDictionary();
        idiomDic = WordManager.instance().getIdiomDictionary();
        eeDic = WordManager.instance().getEEDictionary();

        listView = getListView();
        embedDicView = findViewById(R.id.embed_dic_view);
        homeView = findViewById(R.id.homeView);
        tvDicName = (TextView) findViewById(R.id.tvDicName);

        ImageButtonEx imageWebDic = (ImageButtonEx)findViewById(R.id.btnWebDic);

        imageWebDic.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Prefers the spelling of the current word, otherwise the trimmed field text; an
                // empty field opens WebNewActivity without a query. embedHistory is always sent.
                if (currWord != null) {
                    startActivity(new Intent(SearchActivity.this, WebNewActivity.class).putExtra("history", embedHistory).putExtra("query", currWord.spell));
                } else {
                    String query = tfKeyword.getText().toString().trim();
                    if (query.isEmpty() || query == null) {
                        startActivity(new Intent(SearchActivity.this, WebNewActivity.class).putExtra("history", embedHistory));
                    } else {
                        startActivity(new Intent(SearchActivity.this, WebNewActivity.class).putExtra("history", embedHistory).putExtra("query", query));
                    }
                }

            }
        });

        // The receiver stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(WordManager.MESSAGE_ACTION));

        setup();
        // List and embedded views start GONE while the mode is HOME; setMode later switches them
        // between VISIBLE and INVISIBLE.
        listView.setVisibility(View.GONE);
        embedDicView.setVisibility(View.GONE);
        adViewVisible = false;

        // Looked up after setup has added the text watcher; the watcher only fires on later edits,
        // and searchList needs the bar by then.
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.INVISIBLE);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list rows carry dictionary row ids as item ids (CursorAdapter reads the _id
                // column). The looked-up word is only used for dictionary 6, to restart
                // embedHistory at that spelling; search(id, position) does the display.
                Word word = null;

                switch (manager.dictionary) {
                    case 1:
                    case 3:
                        word = ekDic.getWordById(id);
                        break;
                    case 6:
                        word = eeDic.getWordById(id);
                        if (word != null) {
                            embedHistory.resetWithFirstWord(word.spell);
                        }
                        break;
                    case 4:
                        word = idiomDic.getWordById(id);
                        break;
                    default:
                        break;
                }

                search(id, position);
            }
        });

        setupEmbedWordViewButton();
    }

    /**
     * Starts MeaningActivity with the word type, row id, current word and an inSearch flag;
     * putting currWord in the intent requires Word to be Serializable or Parcelable.
     */
    private void goToMeaning(int wordType, long id) {
        Intent intent = new Intent(this, MeaningActivity.class);
        intent.putExtra("wordType", wordType);
        intent.putExtra("_id", id);
        intent.putExtra("word", currWord);
        intent.putExtra("inSearch", true);

        startActivity(intent);
    }

    /**
     * Every button of the embedded panel acts on currWord, which search sets before the panel is
     * shown.
     */
    private void setupEmbedWordViewButton() {
        final CheckBoxEx chkbox = (CheckBoxEx) findViewById(R.id.checkbox);
        chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);

        chkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The star writes the checked state to the history row with the same id,
                // broadcasts the change and redraws the panel; a newly checked word may also be
                // copied to a folder, and the folder list is only refreshed when autoCopyFolder
                // returns true.
                currWord.checked = chkbox.isChecked();
                WordManager.instance().getHistoryList().setChecked(currWord.id, currWord.checked);

                manager.sendMessage(SearchActivity.this, "notiChangeHistory", "");
                updateEmbedWordView(currWord);
                if (currWord.checked) {
                    if (WordManager.instance().getHistoryList().autoCopyFolder(currWord, true)) {
                        manager.sendMessage(SearchActivity.this, "notiChangeFolderList", "");
                    }
                }
            }
        });

        findViewById(R.id.btn_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordManager.instance().playEnglishSound(currWord.spell);
            }
        });
        findViewById(R.id.btn_sound_mean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordManager.instance().playEnglishSound(currWord.mean);
            }
        });
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
        findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCurrWord();
            }
        });
        findViewById(R.id.btn_word_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWordOption(currWord);
            }
        });
    }

    /* Option Related */
    public void onRequestRegistration(View view) {
        // Asks for confirmation, stops with a toast when there is no network, then reports
        // currWord with a blocking progress dialog that the report listener dismisses before
        // showing a success or failure toast.
        Utils.confirm(this, getString(R.string.notification), getString(R.string.request_registration), R.drawable.ic_error_outline_black_24dp, new Utils.OnConfirmListener() {
            @Override
            public void onConfirm(boolean ok) {
                if (ok) {
                    if (NetUtil.getConnectivityStatus(SearchActivity.this) == NetUtil.TYPE_NOT_CONNECTED) {
                        Toast.makeText(SearchActivity.this, getString(R.string.check_network), 500).show();
                        return;
                    }
                    final ProgressDialog dlg = ProgressDialog.show(SearchActivity.this, "", "sending...", true);
                    wordReporter = new WordReporter(SearchActivity.this, currWord, new WordReporter.OnReportListener() {
                        @Override
                        public void onReportFinish(boolean success) {
                            dlg.dismiss();
                            if (!success) {
                                Toast.makeText(SearchActivity.this, R.string.report_fail, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(SearchActivity.this, R.string.report_succ, Toast.LENGTH_SHORT).show();
                        }
                    });
                    wordReporter.report();
                }

            }
        });

    }
    WordReporter wordReporter;

    WordEditReporter wordEditReporter;
    /**
     * Same confirm, network check and progress dialog sequence as onRequestRegistration, but sends
     * the given type and id through WordEditReporter.
     */
    private void callWordEditReport(String type, long id) {
        Utils.confirm(this, getString(R.string.notification), getString(R.string.word_edit), R.drawable.ic_error_outline_black_24dp, new Utils.OnConfirmListener() {
            @Override
            public void onConfirm(boolean ok) {
                if (ok) {
                    if (NetUtil.getConnectivityStatus(SearchActivity.this) == NetUtil.TYPE_NOT_CONNECTED) {
                        Toast.makeText(SearchActivity.this, getString(R.string.check_network), 500).show();
                        return;
                    }
                    final ProgressDialog dlg = ProgressDialog.show(SearchActivity.this, "", "sending...", true);
                    wordEditReporter = new WordEditReporter(SearchActivity.this, type, id, new WordEditReporter.OnReportListener() {
                        @Override
                        public void onReportEditFinish(boolean success) {
                            dlg.dismiss();
                            if (!success) {
                                Toast.makeText(SearchActivity.this, R.string.report_fail, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(SearchActivity.this, R.string.report_edit_succ, Toast.LENGTH_SHORT).show();
                        }
                    });
                    wordEditReporter.report();
                }

            }
        });

    }


    /**
     * Shows a folder picker titled and iconed for copy or move, preselecting the folder remembered
     * for that action. On a pick the container is opened, given the word, recounted and closed in
     * that order; a move also removes the word from history. The picked position is remembered
     * separately for copy and move.
     */
    final void moveToMyFolderPopup(final Word word, final boolean isCopy) {
        if (word == null) return;

        final HistoryList historyList = manager.getHistoryList();

        folderSelectPopup = new FolderSelectPopup(this, ResTool.convert(isCopy ? R.string.copy : R.string.move), isCopy ? R.drawable.ic_file_copy_black_36 : R.drawable.ic_input_black_24dp, new FolderSelectPopup.OnFolderSelectListener() {
            @Override
            public void onFolderSelectOkButtonClick() {

            }

            @Override
            public void onFolderSelect(int position) {
                WordContainer wordContainer = manager.getWordContainerManager().getWordContainerAt(position);

                wordContainer.open();
                wordContainer.addWord(word, true, false);
                wordContainer.updateCountInfo();
                wordContainer.close();

                if (!isCopy) {
                    historyList.removeWord(word.id);
                }

                if (isCopy) {
                    Utils.setCopyFolderId(SearchActivity.this, position);
                } else {
                    Utils.setMoveFolderId(SearchActivity.this, position);
                }

                // The folder list is always refreshed; only a move sends historyDelete, which the
                // receiver answers by clearing the field and returning to HOME.
                manager.sendMessage(SearchActivity.this, "notiChangeFolderList", null);
                if (!isCopy) {
                    manager.sendMessage(SearchActivity.this, "historyDelete", "");
                }
            }

        }, isCopy ? Utils.getCopyFolderId(this) : Utils.getMoveFolderId(this), isCopy ? 1 : 2);
    }

    /**
     * Row positions in the option list follow titleRes and iconRes, whose order matches the COPY,
     * MOVE, DELETE and WORDEDIT constants (0 to 3) used in the click switch. The holo light theme
     * is passed only from Ice Cream Sandwich on.
     */
    private void showWordOption(final Word word) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        /*  Menus */
        int iconRes[] = {
                R.drawable.ic_file_copy_black_36,
                R.drawable.ic_input_black_24dp,
                R.drawable.ic_delete_black_36,
                R.drawable.ic_error_outline_black_24dp,
        };

        final int titleRes[];
        if (WordManager.instance().dictionary == 1 && currWord != null && currWord.mean.length() > 0) {
            titleRes = new int[]{R.string.copy, R.string.move, R.string.delete, R.string.word_edit};
        } else {
            titleRes = new int[]{R.string.copy, R.string.move, R.string.delete, R.string.word_edit };
        }

        builder.setTitle(ResTool.convert(R.string.options));
        builder.setIcon(R.drawable.ic_settings_applications_black_36dp);

        builder.setAdapter(new CustomAlertDialogListAdapter(this, ResTool.convert(titleRes), iconRes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case COPY:
                        moveToMyFolderPopup(word, true);
                        break;
                    case MOVE:
                        moveToMyFolderPopup(word, false);
                        break;
                    case DELETE:
                        // removeCurrWord works on currWord, so the chosen word is made current
                        // first.
                        currWord = word;
                        removeCurrWord();
                        break;
                    case WORDEDIT:
                        // Opens a web page through ACTION_VIEW; when no app can handle the intent
                        // the exception is ignored and nothing happens.
                        try {
                           Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dict.example/"));
                           startActivity(intent);
                        } catch (ActivityNotFoundException e) {

                        }      
                        break;
                }
            }
        });

        builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Prefills the editor with the meaning text getEmbedDicMean builds for the current dictionary.
     * OK stores the edited text in currWord and in the history row with the same id, then redraws
     * the panel; cancel changes nothing. The dialog is only created and shown while adMode is
     * true.
     */
    private void showEditDialog() {
        Log.i("test2", "showEditDialog");
        LayoutInflater inflater = (LayoutInflater)SearchActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.edit_dialog, (ViewGroup) findViewById(R.id.layout_root));
        final EditText editText = (EditText)layout.findViewById(R.id.etMean);
        String textMean = manager.getEmbedDicMean(manager.dictionary, currWord.spell, currWord.mean);
        editText.setText(textMean);

        AlertDialog.Builder alert = new AlertDialog.Builder(SearchActivity.this);
        alert.setTitle(currWord.spell);
        alert.setIcon(R.drawable.icon_edit);
        alert.setView(layout);
        alert.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                currWord.mean = editText.getText().toString();
                WordManager.instance().getHistoryList().setMeaning(currWord.id, currWord.mean); // history list 내에 있을 경우 적용
                updateEmbedWordView(currWord);
            }
        });
        alert.setNegativeButton(ResTool.cancelString() , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        if (adMode) {
            AlertDialog dialog = alert.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog.show();
        }
    }

    /**
     * Does nothing without a current word. Clearing the text also fires searchSpell with an empty
     * query, and the historyDelete broadcast makes the receiver reset the screen again, so every
     * path ends at HOME.
     */
    private void removeCurrWord() {
        if (currWord == null) return;

        manager.getHistoryList().removeWord(currWord.id);
        setMode(Mode.HOME);
        tfKeyword.setText("");
        manager.sendMessage(this, "historyDelete", "");
    }

    /**
     * Forces the English input mode, hides the keyboard and finds the WebView before setupInput
     * wires the field; the search button sends only a non-empty trimmed query to searchWebsite.
     */
    private void setup() {
        tfKeyword = (EditText)findViewById(R.id.tfKeyword);

        Utils.forceSaumsungImeEnglish(SearchActivity.this, tfKeyword);
        Utils.hideKeyboard(SearchActivity.this, tfKeyword);

        webView = (WebView) findViewById(R.id.webView1);

        setupInput();

        ImageButton btnSearch = (ImageButton) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Log.i("webtest", "btnSearch.setOnClickListener");

                String query = tfKeyword.getText().toString().trim();
                if (query.length() == 0) {
                    return;
                }
                searchWebsite(query);
            }
        });
    }

    public void setupInput() {
        // Every edit, including setText calls made elsewhere in this class, reruns searchSpell,
        // which gives the live list lookup.
        tfKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("webtest", "afterTextChanged");
                searchSpell();
            }
        });
        tfKeyword.setPrivateImeOptions("defaultInputmode=english");
        tfKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an Enter key-down with a KeyEvent is handled; editor actions with a null
                // event return false and are left to the default handling. Dictionary 3 goes
                // straight to the list lookup, while the others run the full search, and
                // dictionary 6 first restarts embedHistory at the query.
                if (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    String query = tfKeyword.getText().toString().trim();
                    if (manager.dictionary == 3) {
                        Log.i("webtest", "tfKeyword.setOnEditorActionListener");
                        searchList(query);
                    } else {
                        if (manager.dictionary == 6) {
                            embedHistory.resetWithFirstWord(query);
                        }
                        search();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Enables JavaScript and a transparent, scrollbar-less WebView. A layout listener records
     * whether the keyboard is shown, every link loads in this same WebView, and JavaScript alerts
     * are answered with true, so no alert dialog appears.
     */
    public void setupWebview() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int status = getResources().getConfiguration().keyboardHidden;        // 키패드 상태

                // The value is re-read from the configuration on each layout pass, so
                // keyboardVisible follows the last layout.
                if (status == Configuration.KEYBOARDHIDDEN_NO) {
                    // 키패드 올라와 있을 때
                    keyboardVisible = true;

                } else {
                    keyboardVisible = false;

                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return true;
            }
        });
    }

    private boolean keyboardVisible;

    /**
     * Reports the flag the WebView layout listener last stored.
     */
    Boolean isVisibleKeyboard() {
        return keyboardVisible;
    }

    /**
     * Hides the soft keyboard using the window token of tfKeyword.
     */
    void hideKeyboard(EditText field) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tfKeyword.getWindowToken(), 0);
    }

    String getCurrentURL() {
        return webView.getOriginalUrl();
    }

    private Word getDictionaryWord(String word) {
        return getCurrentDictionary().getWordBySpell(word);
    }

    /**
     * Dictionaries 1 and 3, and any code without its own case, use ekDic; 4 uses idiomDic and 6
     * uses eeDic. Putting default before case 6 does not change matching.
     */
    private DBDictionary getCurrentDictionary() {
        switch (manager.dictionary) {
            case 1:
            case 3:
                return ekDic;

            case 4:
                return idiomDic;

            default:
                return ekDic;

            case 6:
                return eeDic;
        }
    }

    /**
     * Same spelling lookup in the current dictionary as getDictionaryWord; addHistory uses it to
     * fill in a full word.
     */
    private Word getHistoryDictionaryWord(String word) {
        return getCurrentDictionary().getWordBySpell(word);
    }

    /**
     * Sends the spinner position as a string, so the third item goes as "2"; with no selection,
     * AdapterView reports -1, which goes as "-1".
     */
    private void searchWebsite(String query) {

        Integer pos = webSiteList.getSelectedItemPosition();
        startActivity(new Intent(SearchActivity.this, WebNewActivity.class).putExtra("history", embedHistory).putExtra("website", pos.toString()).putExtra("query", query));
        Log.i("webtest", "getSelectedItemPosition pos = " + pos);
    }

    /**
     * Dictionary 3 makes no lookup here; for it, searchSpell only empties the list and Enter calls
     * searchList directly.
     */
    private void searchEmbed(String text) {
        if (manager.dictionary == 3) {
            return;
        }
        Log.i("webtest", "searchEmbed");
        searchList(text);
    }

    /**
     * Called from DicLinkMovementMethod. Setting the text fires the watcher's live lookup first;
     * the word is then pushed onto embedHistory and the full search ends in the embedded view.
     */
    @Override
    public void onLinkClick(String text) {
        tfKeyword.setText(text);
        embedHistory.add(text);
        search();
    }


    /**
     * Opens WebNewActivity with the current spelling as "query", or with no extra when there is no
     * current word.
     */
    public void webDicClick(View v) {
        Log.i("test", "웹사전 검색 클릭");
        if (currWord != null) {
            startActivity(new Intent(SearchActivity.this, WebNewActivity.class).putExtra("query", currWord.spell));
        } else {
            startActivity(new Intent(SearchActivity.this, WebNewActivity.class));
        }
    }

    /**
     * Same as webDicClick but passes the spelling as "trans".
     */
    public void webTransClick(View v) {
        Log.i("test", "영한 번역 클릭");
        if (currWord != null) {
            startActivity(new Intent(SearchActivity.this, WebNewActivity.class).putExtra("trans", currWord.spell));
        } else {
            startActivity(new Intent(SearchActivity.this, WebNewActivity.class));
        }
    }

    /**
     * When false, search and search(long,int) leave the soft keyboard open; the changedic
     * broadcast lowers it around its re-search.
     */
    private boolean searchHideKeyboardFlag = true;
    /**
     * Gates whether the edit dialog and the link popup are created and shown.
     */
    protected Boolean adMode = true;


    /**
     * A true show hides the meaning area and shows the not-found footer, and false does the
     * reverse; views missing from the activity layout are skipped.
     */
    public void notfoundVisible(Boolean show, String src) {
        int visible = show ? View.GONE : View.VISIBLE;

        View view = findViewById(R.id.wordview_mean);
        if (view != null) {
            view.setVisibility(visible);
        }

        view = findViewById(R.id.wordview_footer_notfound);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Swaps the not-found footer with the phonetic and meaning groups; unlike notfoundVisible it
     * expects all four views to exist.
     */
    public void footerNotfoundVisible(Boolean show) {
        int footerVisibility = show ? View.VISIBLE : View.GONE;
        int wordVisibility = show ? View.GONE : View.VISIBLE;
       findViewById(R.id.wordview_footer_notfound).setVisibility(footerVisibility);

        findViewById(R.id.group_phonetic).setVisibility(wordVisibility);
        findViewById(R.id.bar_phonetic).setVisibility(wordVisibility);

        findViewById(R.id.group_mean).setVisibility(wordVisibility);
    }

    /**
     * Message 100 checks whether the list holds any result. With a footer attached the count
     * includes it, so the limit is 2: one footer and no rows gives a count of 1, and the embedded
     * view reopens showing not found. Errors such as a missing adapter are only printed.
     */
    Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    int minCount = getListView().getFooterViewsCount() ==0 ? 1:2;
                    // 목록에 검색 결과가 없으면 "찾을 수 없음" 영역을 표시
                    if (getListView().getAdapter().getCount() < minCount) {
                        embedDicView.setVisibility(View.VISIBLE);
                        footerNotfoundVisible(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Word shown in the embedded panel and acted on by its buttons; currWordId holds the
     * dictionary row id from the last list pick or spelling hit.
     */
    private Word currWord;
    private long currWordId;
    /**
     * A word without meaning hides the embedded view, shows the list and posts message 100 after
     * 300 ms, so the not-found check sees the list as it stands then. A failure in
     * replenishPhonetic stops the update before any text is filled.
     */
    private void updateEmbedWordView(Word word) {
        Log.i("test2", "updateEmbedWordView word " + word.spell);

        if (word == null || word.mean.length() == 0) {
            embedDicView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            viewHandler.sendEmptyMessageDelayed(100, 300);
        } else {
            footerNotfoundVisible(false);
        }

        if (word == null) {
         return;
        }

        TextView tvSpell = (TextView) findViewById(R.id.tv_spell);
        tvSpell.setText(word.spell);

        final TextView mean = (TextView)findViewById(R.id.tv_mean);
        TextView phoneticView = (TextView) findViewById(R.id.tv_phonetic);

        try {
            Utils.replenishPhonetic(word);
        } catch (Exception e){
            e.printStackTrace();
            return;
        }

        // Dictionary 6 meanings get clickable links through embedHistory and a
        // DicLinkMovementMethod created once and reused; its clicks reach onLinkClick and
        // getClickableSpan. Other dictionaries get a span whose click does nothing, and the text
        // view is made non-clickable.
        if (manager.dictionary == 6) {
            if (linkMethod == null) {
                linkMethod = new DicLinkMovementMethod(this, this);
            }
            embedHistory.updateEmbedWord(word, mean, this, linkMethod);
        } else {
            String text = manager.getEmbedDicMean(manager.dictionary, word.spell, word.mean);
            new TouchableSpan(this) {
                @Override
                public void onClick(View widget) {

                }
            }.initMean(text, mean);
            mean.setClickable(false);
        }

        phoneticView.setText(Utils.phoneticFormat(word.phonetic));

        CheckBoxEx chkbox = (CheckBoxEx) findViewById(R.id.checkbox);
        chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
        chkbox.setChecked(word.checked);
    }
    private DicLinkMovementMethod linkMethod;

    @Override
    public TouchableSpan getClickableSpan(String word) {
        return new TouchableSpan(Color.BLACK, Color.WHITE, 0xFF808080) {
           final String mWord = word;
           @Override
           public void onClick(final View widget) {

                // Dismisses the previous popup so at most one is open.
                if (ad != null) {
                    if (ad.isShowing() ) {
                        ad.dismiss();
                    }
                }

                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.popup_wordview, null);

                // The first lookup always uses ekDic; a hit is stored in history and replaced by
                // the stored row. Then forward entries are dropped like browser history: with [a,
                // b, c] and posHistory 0, b and c go, d is appended giving [a, d], and posHistory
                // becomes 1.
                popupWord = ekDic.getWordBySpell(mWord);
                if (popupWord != null) {
                    popupWord = WordManager.instance().getHistoryList().addHistory(popupWord);

                    manager.sendMessage(SearchActivity.this, "notiChangeHistory", null);

                    if (wordHistory == null) {
                        wordHistory = new ArrayList<Word>();
                    }
                    if (wordHistory.size()>0 && posHistory != wordHistory.size() - 1) {
                        wordHistory.subList(posHistory+1, wordHistory.size()).clear();
                    }
                    wordHistory.add(popupWord);
                    posHistory = wordHistory.size()-1;
                }

                Utils.replenishPhonetic(popupWord);

                CheckBoxEx chkbox = (CheckBoxEx) layout.findViewById(R.id.checkbox);
                chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);

                if (popupWord != null) {
                    chkbox.setChecked(popupWord.checked);
                }

                chkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWord != null) {
                            popupWord.checked = chkbox.isChecked();
                            // popupWord may be a dictionary row, so the history row is found by spelling.
                            Word historyWord = WordManager.instance().getHistoryList().getWordBySpell(popupWord.spell);
                            WordManager.instance().getHistoryList().setChecked(historyWord.id, popupWord.checked);

                            manager.sendMessage(SearchActivity.this, "notiChangeHistory", "");

                            if (popupWord.checked) {
                                if (WordManager.instance().getHistoryList().autoCopyFolder(popupWord, true)) {
                                    manager.sendMessage(SearchActivity.this, "notiChangeFolderList", "");
                                }
                            }
                        }else {
                            chkbox.setChecked(false);
                        }
                    }
                });

                TextView tvSpell = (TextView)layout.findViewById(R.id.tv_spell);
                TextView tvMean = (TextView)layout.findViewById(R.id.tv_mean);
                TextView tvPhonetic = (TextView)layout.findViewById(R.id.tv_phonetic);

                // When the word is not found, forward entries are still dropped and posHistory
                // moves to the last remaining entry; nothing is appended.
                if (popupWord == null) {
                    if (wordHistory == null) {
                        wordHistory = new ArrayList<Word>();
                    }
                    if (wordHistory.size()>0 && posHistory != wordHistory.size() - 1) {
                        wordHistory.subList(posHistory+1, wordHistory.size()).clear();
                    }
                    if (popupWord != null) {
                        wordHistory.add(popupWord);
                    }
                    posHistory = wordHistory.size()-1;
                }
                if (popupWord != null) {
                    tvSpell.setText(popupWord.spell);
                    new TouchableSpan(SearchActivity.this) {
                        @Override
                        public void onClick(View widget) {

                        }
                    }.initMean(popupWord.mean, tvMean);
                    tvMean.setClickable(false);

                    // A phonetic is shown in square brackets; an empty one clears the line.
                    if (!popupWord.phonetic.isEmpty()) {
                        tvPhonetic.setText("[" + popupWord.phonetic + "]");
                    } else {
                        tvPhonetic.setText("");
                    }
                } else {
                    tvSpell.setText(mWord);
                }

                notfoundVisible(popupWord == null, "onClick");

                // The first check happens before the listener is attached, so it triggers no
                // lookup; dictionaries 3 and 4 then check another button below, which does run the
                // listener.
                RadioGroup group = (RadioGroup) layout.findViewById(R.id.rgDicEmbed);
                group.check(R.id.btn_embed_ek);

                // Captures the dictionary as it was when the popup opened.
                final int dictionary = manager.dictionary;

                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Both ek and ke2 look the word up in ekDic; idiom uses idiomDic and
                        // always shows the meaning area. A missing idiom clears the meaning text,
                        // while for the others the old text stays and is hidden by
                        // notfoundVisible.
                        switch (checkedId) {
                            case R.id.btn_embed_ek:
                                popupWord = ekDic.getWordBySpell(mWord);
                                notfoundVisible(popupWord == null, "R.id.btn_embed_ek");
                                Utils.replenishPhonetic(popupWord);


                                break;

                            case R.id.btn_embed_ke2:
                                popupWord = ekDic.getWordBySpell(mWord);
                                notfoundVisible(popupWord == null, "R.id.btn_embed_ke2");

                                break;
                            case R.id.btn_embed_idiom:
                                popupWord = idiomDic.getWordBySpell(mWord);

                                Utils.replenishPhonetic(popupWord);
                                notfoundVisible(false, "R.id.btn_embed_idiom");
                                break;
                        }
                        Utils.replenishPhonetic(popupWord);

                        if (popupWord == null) {
                            if (checkedId == R.id.btn_embed_idiom) {
                                tvMean.setText("");
                            }
                        } else {
                            tvSpell.setText(popupWord.spell);
                            new TouchableSpan(SearchActivity.this) {
                                @Override
                                public void onClick(View widget) {

                                }
                            }.initMean(popupWord.mean, tvMean);
                            tvMean.setClickable(false);

                            if (!popupWord.phonetic.isEmpty()) {
                                tvPhonetic.setText("[" + popupWord.phonetic + "]");
                            }
                        }
                    }
                });

                if (dictionary == 3) {
                    group.check(R.id.btn_embed_ke2);
                } else if (dictionary == 4) {
                    group.check(R.id.btn_embed_idiom);
                }

                // Copies the shown word into a folder, or shows a toast when no word was found.
                ImageButtonEx btnCopy = (ImageButtonEx)layout.findViewById(R.id.btn_word_copy);
                btnCopy.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (popupWord != null) {
                            moveToMyFolderPopup(popupWord, true);
                        } else {
                            Toast.makeText(SearchActivity.this, getString(R.string.not_exist_word), 500).show();
                        }
                    }
                });
                // Plays the found spelling, or the clicked link text when nothing was found.
                ImageButtonEx btnSound = (ImageButtonEx)layout.findViewById(R.id.btn_sound);
                btnSound.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (popupWord != null) {
                            WordManager.instance().playEnglishSound(popupWord.spell);
                        } else {
                            WordManager.instance().playEnglishSound(mWord);
                        }
                    }
                });
               // Searches the web for the shown word's spelling, or for whatever text the popup
               // displays when nothing was found.
               ImageButtonEx imageWebDic = (ImageButtonEx)layout.findViewById(R.id.btnWebDic);
               imageWebDic.setOnClickListener(new View.OnClickListener()
               {
                   public void onClick(View v)
                   {
                       if (popupWord != null) {
                           startActivity(new Intent(SearchActivity.this, WebNewActivity.class).putExtra("history", embedHistory).putExtra("query", popupWord.spell));
                       } else {
                           if (tvSpell.getText().toString() != null) {
                               startActivity(new Intent(SearchActivity.this, WebNewActivity.class).putExtra("history", embedHistory).putExtra("query", tvSpell.getText().toString()));
                           }
                       }

                   }
               });

                AlertDialog.Builder alert = new AlertDialog.Builder(SearchActivity.this, AlertDialog.THEME_HOLO_LIGHT);

                alert.setView(layout);

                // ad keeps the dialog so the close button and the next link click can dismiss it;
                // cancelling it also empties the popup history.
                if (adMode) {
                    ad = alert.create();
                    ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    ad.show();
                    ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            wordHistory.clear();
                        }
                    });
                }

                // Empties the popup history before closing, so the next popup starts a fresh
                // trail.
                Button btnClose = (Button)layout.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        wordHistory.clear();
                        ad.dismiss();
                    }
                });

                LinearLayout footer = (LinearLayout)layout.findViewById(R.id.wordview_footer);
                // A swipe is judged on ACTION_UP against pressPos, keeping only the larger axis.
                // Down at (100, 50) and up at (160, 60) gives x = 60 and y = 10, so y is dropped
                // and, as 60 > 40, posHistory steps back by one, not below 0; a swipe below -40
                // steps forward, not past the last entry. Returning false leaves the event to
                // other handlers.
                footer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        final int action = event.getAction();

                        int ptX, ptY;
                        if (action == MotionEvent.ACTION_DOWN) {
                            ptX = (int) event.getX();
                            ptY = (int) event.getY();

                            pressPos = new Point(ptX, ptY);
                        } else if (action == MotionEvent.ACTION_UP) {
                            ptX = (int) event.getX();
                            ptY = (int) event.getY();

                            // 좌우 스와이프로 팝업 단어 기록을 이동
                            int x = ptX - pressPos.x;
                            int y = ptY - pressPos.y;
                            if (Math.abs(x) > Math.abs(y)) {
                                y = 0;
                            } else {
                                x = 0;
                            }
                            if (x > 40) {
                                posHistory -= 1;
                                if (posHistory < 0) posHistory = 0;
                                if (wordHistory.size() != 0) {
                                    viewWord(wordHistory.get(posHistory));
                                }
                            } else if (x < -40) {
                                posHistory += 1;
                                if (wordHistory.size() - 1 < posHistory) posHistory = wordHistory.size() - 1;
                                if (wordHistory.size() != 0) {
                                    viewWord(wordHistory.get(posHistory));
                                }
                            }
                        }

                        return false;
                    }

                    // Looks the spelling up again in ekDic, whatever radio button is checked, and
                    // refreshes spelling, meaning and phonetic; the not-found state follows the
                    // result.
                    public void viewWord(Word word)
                    {
                        if (word == null) return;
                        popupWord = ekDic.getWordBySpell(word.spell);

                        if (popupWord != null) {
                            tvSpell.setText(popupWord.spell);

                            new TouchableSpan(SearchActivity.this) {
                                @Override
                                public void onClick(View widget) {

                                }
                            }.initMean(popupWord.mean, tvMean);

                            tvMean.setClickable(false);

                            if (!popupWord.phonetic.isEmpty()) {
                                tvPhonetic.setText("[" + popupWord.phonetic + "]");
                            } else {
                                tvPhonetic.setText("");
                            }
                        }
                        notfoundVisible(popupWord == null, "viewWord");
                    }
                });

            }
            
            // Keeps the TouchableSpan drawing unchanged.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
    }


    /**
     * Builds a full word from the current dictionary, ignoring lookup errors and falling back to a
     * Word carrying only the spelling. Without a manager or history list the unsaved word is
     * returned; otherwise the row stored by addHistory is returned, after the history change
     * broadcast and an automatic folder copy (folder list refreshed only when the copy happened).
     */
    public Word addHistory(String word) {
        WordManager man = WordManager.instance();

        Word fullWord = null;
        try {
            fullWord = getHistoryDictionaryWord(word);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fullWord == null) {
            fullWord = new Word(word);
        }

        if (man == null) {
            return fullWord;
        }

        HistoryList history = man.getHistoryList();

        if (history == null) {
            return fullWord;
        }

        Word w = history.addHistory(fullWord);

        man.sendMessage(SearchActivity.this, "notiChangeHistory", null);

        if (man.getHistoryList().autoCopyFolder(w, false)) {
            man.sendMessage(SearchActivity.this, "notiChangeFolderList", null);
        }

        return w;
    }
    /**
     * Full search on the field text: an empty query returns to HOME, otherwise the word is
     * recorded in history first. For an embedded dictionary the history word takes meaning and
     * phonetic from the dictionary row, the panel is drawn, and the query also goes to
     * WebNewActivity; for a web dictionary the WebView loads that dictionary's URL.
     */
    public void search() {
        if (searchHideKeyboardFlag) {
            Utils.hideKeyboard(SearchActivity.this, tfKeyword);
        }

        String query = tfKeyword.getText().toString().trim();
        if (query.length() == 0) {
            setMode(Mode.HOME);
            return;
        }

        Word word = addHistory(query);

        int dic = manager.dictionary;
        if (manager.isEmbedDictionary(dic)) {
            setMode(Mode.EMBED);

            Word fromDic = null;
            try {
                fromDic = getCurrentDictionary().getWordBySpell(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fromDic != null) {
                // currWord is the history row returned by addHistory, so later edits and stars act
                // on history by its id, while currWordId keeps the dictionary row id.
                currWord = word;
                currWordId = fromDic.id;

                currWord.mean = fromDic.mean;
                currWord.phonetic = fromDic.phonetic;
            } else {
                currWord = word;
            }
            updateEmbedWordView(currWord);

            Log.i("webtest", "search 1");

            searchWebsite(query);
        } else {
            setMode(Mode.WEB);

            // Drops the WebView's earlier back-forward entries before loading the new result.
            webView.clearHistory();
            webView.loadUrl(WebDictionary.getDictionaryUrl(dic, query));
        }
    }

    /**
     * Same as search() but for a tapped list row: the spelling comes from column 1 of the row at
     * position, and the dictionary row is fetched by id. It does not open WebNewActivity.
     */
    public void search(long id, int position) {
        currWordId = id;
        if (searchHideKeyboardFlag) {
            Utils.hideKeyboard(SearchActivity.this, tfKeyword);
        }
        MyDbAdapter adapter = (MyDbAdapter) getListView().getAdapter();
        Cursor cursor = (Cursor) adapter.getItem(position);

        String query = cursor.getString(1);

        if (query.length() == 0) {
            setMode(Mode.HOME);
            return;
        }

        Word word = addHistory(query);
        int dic = manager.dictionary;

        if (manager.isEmbedDictionary(dic)) {
            setMode(Mode.EMBED);
            Word fromDic = null;
            try {
                fromDic = getCurrentDictionary().getWordById(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fromDic != null) {
                currWord = word;
                currWord.mean = fromDic.mean;
                currWord.phonetic = fromDic.phonetic;
            } else {
                currWord = word;
            }
            updateEmbedWordView(currWord);

            Log.i("webtest", "search 2");
        } else {
            setMode(Mode.WEB);

            webView.clearHistory();
            webView.loadUrl(WebDictionary.getDictionaryUrl(dic, query));
        }
    }

    /**
     * Anything that is not a web dictionary counts as embedded here; searchSpell uses this, while
     * both search methods ask isEmbeddedDictionary directly.
     */
    private boolean isEmbedDic(int dic) {
        return !manager.isWebDictionary(dic);
    }


    /**
     * Each row is the text1 TextView inside item_textview; newView returns that inner view, which
     * is why bindView can cast it. Dictionary 3 rows show columns 1 and 2 joined, so values a and
     * b read "a / b"; other rows show column 1 only.
     */
    class MyDbAdapter extends CursorAdapter {
        public MyDbAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_textview, parent, false);
            return v.findViewById(android.R.id.text1);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (manager.dictionary == 3) {
                ((TextView) view).setText(cursor.getString(1) + " / " + cursor.getString(2));
            } else {
                ((TextView) view).setText(cursor.getString(1));
            }
        }

    }

    /**
     * Live lookup on every edit: an empty query returns to HOME. Embedded dictionaries switch to
     * the list and start a background lookup, except dictionary 3, whose old cursor is released so
     * the list empties until Enter is pressed. Web dictionaries get the query injected by script
     * into the loaded page.
     */
    public void searchSpell() {
        final int dic = manager.dictionary;

        String query = tfKeyword.getText().toString().trim();
        if (query.length() < 1) {
            setMode(Mode.HOME);
            return;
        }

        if (isEmbedDic(dic)) {
            setMode(Mode.LIST);

            if (dic == 3) {
                ListView lv = getListView();
                MyDbAdapter oldAdapter = null;
                try {
                    oldAdapter = (MyDbAdapter)lv.getAdapter();
                }catch (Exception e) { }

                if (oldAdapter != null)
                {
                    oldAdapter.changeCursor(null);
                }
            }
            searchEmbed(query);
        } else {
            setMode(Mode.WEB);
            WebDictionary.setSearchKeywordScript(webView, manager.dictionary, query);
        }
    }

    /**
     * Each task waits DELAY ms and gives up if running was cleared meanwhile, which debounces fast
     * typing. The cursor it opens is closed when the task turns stale after querying; otherwise
     * onPostExecute hands it to the list adapter, which closes the cursor it replaces.
     */
    class SearchKeywordTask extends AsyncTask<String, Integer, Boolean> {
        public boolean running = true;

        private static final int DELAY = 200;
        private static final int MAX_COUNT = 20;
        private Cursor c;

        @Override
        protected void onPreExecute() {
            if (ekDic == null) {
                ekDic = new DBDictionary(SearchActivity.this, "engkor", 4, "databases/engkor.sqlite");
            }
            if (idiomDic == null) {
                idiomDic = new DBDictionary(SearchActivity.this, "idiom", 1, "databases/idiom.sqlite");
            }

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Thread.sleep(DELAY);
            } catch (InterruptedException e) {
                return false;
            }

            if (!running) {
                return false;
            }

            switch (manager.dictionary) {
                case 1:
                case 2:
                    // Prefix matches limited to MAX_COUNT rows; an empty result for dictionary 1
                    // or 2 sets manager.dictionary to 1, which every later lookup then reads.
                    c = ekDic.getPrefixWords(params[0], MAX_COUNT, true);
                    if (c == null) {
                        Log.i("test", "doInBackground c == null");
                    } else if (c.getCount() == 0) {
                        manager.dictionary = 1;
                    }
                    break;
                case 3:
                    // Meaning search with no practical row limit.
                    c = ekDic.getMeanContainedWords(params[0], Integer.MAX_VALUE);
                    break;
                case 4:
                    c = idiomDic.getSearchWords(params[0]);
                    break;
                case 6:
                    c = eeDic.getPrefixWords(params[0], MAX_COUNT);
                    break;
                default:
                    break;
            }
            if (!running) {
                if (c != null) {
                    c.close();
                }
                return false;
            }
            // A dictionary without a case leaves c null, so the list keeps its previous rows.
            if (c == null) {
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                ListView lv = getListView();
                MyDbAdapter oldAdapter = null;
                try {
                    oldAdapter = (MyDbAdapter)lv.getAdapter();
                }catch (Exception e) { }

                // The first result creates the adapter; later ones swap the cursor in and scroll
                // back to the top.
                if (oldAdapter == null) {
                    setListAdapter(new MyDbAdapter(SearchActivity.this, c));
                } else {
                    oldAdapter.changeCursor(c);
                    lv.setSelection(0);
                }
            }

            // A stale task leaves the progress bar alone, since it belongs to the newer lookup.
            if (running) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Marks the previous task stale, shows the progress bar and starts a new task with the text.
     */
    private void searchList(String text) {
        if (searchTask != null) {
            searchTask.running = false;
        }
        progressBar.setVisibility(View.VISIBLE);
        searchTask = new SearchKeywordTask();
        searchTask.execute(text);
    }

    /**
     * Row indexes of the word option menu in showWordOption.
     */
    static final int MOVE = 1;
    static final int DELETE = 2;
    static final int COPY = 0;
    static final int WORDEDIT = 3;

    /**
     * The link popup currently or last shown; null until a popup was created while adMode was
     * true.
     */
    protected AlertDialog ad;
    private FolderSelectPopup folderSelectPopup;

    public void loadDictionary(String spell) {
    }

    public void searchDictionary(String spell) {
    }
    
    /**
     * Returns true without adding items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


}

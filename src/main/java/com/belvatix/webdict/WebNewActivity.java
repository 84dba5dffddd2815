/*
 * Shows a web dictionary or translation page in a WebView for a keyword that is typed in a text
 * field or passed in the launching Intent. onCreate builds the views in initUI. init then reads
 * the Intent extras "website", "trans" and "query", fills the field, records the word in history
 * through the shared WordManager and loads the first URL. Dictionary URLs come from the checked
 * WebDict entries that spinnerChange loads, and the spinner position indexes both those results
 * and the labels in items, so the two lists are refilled together. Translation mode builds a
 * Google Translate URL from stored language codes instead.
 */
package com.belvatix.webdict;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatix.webdict.controls.RealmManager;

import io.realm.RealmResults;

import java.util.ArrayList;

public class WebNewActivity extends Activity implements View.OnClickListener{

	/**
	 * True from init until the first page finishes loading; WebClient then clears the WebView
	 * history so Back cannot reach pages from before the reload.
	 */
	private boolean mIsClearHistory;
	private DBDictionary ekDic, keDic, idiomDic, eeDic;

	private WebView mWebView1;

	/**
	 * Set in init from the "trans" extra; when true, getWebURL ignores the spinner and the bottom
	 * combo is hidden.
	 */
	private Boolean transMode = false;
	private Spinner spinner;
	private EditText tfKeyword;
	private WordManager manager;


	private ProgressBar progressBar;

	protected ImageButton btnOption;
	String webURL = "", keyword = "";
    public ArrayAdapter adapter;

	/**
	 * Checked WebDict rows from RealmManager, refreshed by spinnerChange and read by spinner
	 * position in getWebURL and in the spinner listener.
	 */
	private RealmResults<WebDict> results;
	/**
	 * Backing list of the adapter; entry i labels results.get(i) as "i+1. title".
	 */
	ArrayList<String> items = new ArrayList<String>();


	/**
	 * Builds the URL for keyword and also stores it in webURL. In translation mode it uses the
	 * "trans_from" and "trans_to" settings with the keyword URI-encoded. Otherwise the selected
	 * spinner position picks the WebDict entry, and a position outside results (for example -1
	 * when nothing is selected, or any position when the list is empty) yields about:blank.
	 */
	protected String getWebURL(String keyword){

		if(transMode) webURL = "https://translate.google.com/?sl="+ RealmManager.getInstance().getValue("trans_from")+"&tl="+RealmManager.getInstance().getValue("trans_to")+"&text="+Uri.encode(keyword);
		else {
			int postion = spinner.getSelectedItemPosition();
			if( postion >= 0 && postion < results.size()){
				WebDict wdict = results.get(postion);
				webURL = ResTool.getWebDictUrl( wdict, keyword);
			} else webURL = "about:blank";
		}
		return webURL;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		Log.i("test", "onCreate");

		manager = WordManager.instance();
		ekDic = WordManager.instance().getEKDictionary();
		keDic = WordManager.instance().getKEDictionary();
		idiomDic = WordManager.instance().getIdiomDictionary();
		eeDic = WordManager.instance().getEEDictionary();
		initUI();
		init();

	}



	@Override
	protected void onResume() {
		super.onResume();
		Log.i("test", "onResume");
		// Reloads the checked dictionary list on every return to the screen, so edits made in
		// WebDictEditActivity show up in the spinner.
		spinnerChange();
		btnOption.setEnabled(true);
	}

	private void initUI(){
		Log.i("test2", "initUI ");

		tfKeyword = (EditText) findViewById(R.id.tfKeyword);
		tfKeyword.setPrivateImeOptions("defaultInputmode=english");
        tfKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The soft keyboard's search action comes without an event; a hardware Enter counts on key down.
				if( (event == null && actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)){
					search();
					hideKeyboard(tfKeyword);
					return true;
				}
                return false;
            }
        });

		progressBar = (ProgressBar) findViewById(R.id.progress);

		mWebView1 = (WebView)findViewById(R.id.webview1);
		mWebView1.setWebViewClient(new WebClient());
		mWebView1.getSettings().setJavaScriptEnabled(true);
		mWebView1.getSettings().setSupportZoom(true);
		mWebView1.getSettings().setUseWideViewPort(true);
		// Initial scale 1 together with the wide viewport makes pages open zoomed out to fit the
		// screen width.
		mWebView1.setInitialScale(1);
		mWebView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView1.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}
		});

        // Apply the adapter to the spinner
		adapter =  new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items);
		// Dropdown rows use their own layout, separate from the closed spinner's row.
		adapter.setDropDownViewResource(R.layout.item_dropdown_website);
        spinner = (Spinner) findViewById(R.id.dicSpinner);
        spinner.setAdapter(adapter);
        // Choosing a site reloads the last searched keyword on that site, building the URL from
        // the results entry at the same position as the chosen label.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               //스피너 아이템이 선택 되었을 때 호출된다

				webURL = ResTool.getWebDictUrl( results.get(position), keyword);
				mWebView1.loadUrl(urlFilter(webURL));
				mWebView1.setVisibility(View.VISIBLE);
				Log.i("ontest", position+" : webURL = "+webURL);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
               //아무것도 선택되지 않았을 때 호출된다
               Log.i("ontest", "WebNewActivity onNothingSelected");
			}
		});

		btnOption = findViewById(R.id.btnOption);
		btnOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 startActivity(new Intent(WebNewActivity.this, WebDictEditActivity.class));
			}
		});

		btnOption.setEnabled(true);

		spinnerChange();
	}

	/**
	 * Rereads the checked WebDict list and rebuilds the labels in the same order, taking each
	 * title from the website_title array by the entry's code. Exceptions are caught and only
	 * logged.
	 */
	protected void spinnerChange(){
		try {
			results = RealmManager.getInstance().getWebDictList("checked");
			items.clear();
			Log.i("test", "iresults.size() = "+results.size());
			for( int i = 0; i < results.size(); i++){
				items.add((i+1)+". "+ResTool.convertPostion(R.array.website_title, results.get(i).getCode()) );
				Log.i("test",(i+1)+". "+ResTool.convertPostion(R.array.website_title, results.get(i).getCode()));
			}
			adapter.notifyDataSetChanged();
		} catch (Exception ie){
			Log.i("test", ie.getMessage());
		}
	}

	/**
	 * Runs from onCreate and again when WebDictEditActivity or WebDictTransActivity returns
	 * RESULT_OK. Text already in the field wins over the Intent's "trans" or "query" value, so a
	 * rerun keeps what the user typed; for example, field "apple" with query "pear" loads "apple".
	 * The "website" extra carries the spinner index as a decimal string.
	 */
	private void init() {
		Log.i("test", "WebNewActivity init");
		spinnerChange();
		adapter.notifyDataSetChanged();
		// Set before the load below so the first finished page clears history.
		mIsClearHistory = true;
		transMode = false;
		Integer websiteIndex = 0;

		Intent intent = getIntent();
		if( intent.getStringExtra("website") != null && intent.getStringExtra("website") != ""){
			websiteIndex = Integer.parseInt(intent.getStringExtra("website"));
			spinner.setSelection(websiteIndex);
			Log.i("webtest", "getStringExtra = "+websiteIndex);
		}

		if( intent.getStringExtra("trans") != null && intent.getStringExtra("trans") != ""){
			transMode = true;
			if(tfKeyword != null && tfKeyword.getText().length() > 0 ){
				this.keyword = tfKeyword.getText().toString().trim();
			} else keyword = intent.getStringExtra("trans");
		} else if( intent.getStringExtra("query") != null && intent.getStringExtra("query") != "") {
			if(tfKeyword != null && tfKeyword.getText().length() > 0 ){
				this.keyword = tfKeyword.getText().toString().trim();
			} else keyword = intent.getStringExtra("query");
		} else {
			if(tfKeyword != null && tfKeyword.getText().length() > 0 ) this.keyword = tfKeyword.getText().toString().trim(); else this.keyword = "";
		}

		if(keyword != "" ) {
			tfKeyword.setText(keyword);
			tfKeyword.setSelection(keyword.length());
			addHistory(keyword);
			hideKeyboard(tfKeyword);
		}
		webURL = getWebURL(keyword);

		// urlFilter runs on every load path, so the hyphen-style sites always get their spaces
		// replaced.
		mWebView1.loadUrl(urlFilter(webURL));


		Log.i("test2","init (transMode="+transMode+") keyword = "+keyword);
		// Translation mode swaps the dictionary spinner bar for the option button that opens
		// WebDictTransActivity.
		if(transMode) {
			findViewById(R.id.bottomCombo).setVisibility(View.GONE);
			findViewById(R.id.btnOption2).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.bottomCombo).setVisibility(View.VISIBLE);
			findViewById(R.id.btnOption2).setVisibility(View.GONE);
		}
	}

	/**
	 * For a title containing "(", keeps a prefix and closes the bracket: a title longer than 12
	 * characters keeps 7, so "Word(English)" becomes "Word(En)", and a shorter one keeps 4, so
	 * "Ab(EK)" becomes "Ab(E)".
	 */
	private String changeTitle(String str){
		if( str.contains("(") ) {
			if( str.length() > 12) return str.substring(0, 7)+")";
			else return str.substring(0, 4)+")";
		}

		return str;
	}

	/**
	 * Loads the trimmed field text; only a non-empty value is added to history.
	 */
	private void search() {
		String value = tfKeyword.getText().toString().trim();
		searchKeyword(value);
		if (value.length() > 0) addHistory(value);
		hideKeyboard(tfKeyword);
	}

	/**
	 * Hides the soft keyboard using the window token of the keyword field.
	 */
	void hideKeyboard(EditText v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tfKeyword.getWindowToken(), 0);
	}


	/**
	 * Clears only the field text; the page currently shown stays loaded.
	 */
	public void onSearchKeywordCancel(View view) {
		tfKeyword.setText("");
	}

	/**
	 * Looks up spell in the dictionary chosen by manager.dictionary so the history entry can carry
	 * dictionary data; if the lookup fails or finds nothing, a bare Word is used. The entry
	 * returned by HistoryList.addHistory is what this method returns. Listeners are then sent
	 * "notiChangeHistory", and also "notiChangeFolderList" when autoCopyFolder reports a copy.
	 * Without a manager or a history list, the word is returned without being saved.
	 */
	public Word addHistory(String spell) {
		Word item = null;
		try {
			item = getHistoryDictionaryWord(spell);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(item == null) {
			item = new Word(spell);
		}
		
		if(manager == null) return item;
			
		final HistoryList historyList = manager.getHistoryList();
		if(historyList == null) return item;

		item = historyList.addHistory(item);
		manager.sendMessage(this, "notiChangeHistory", null);

		// 즐겨찾기 자동 복사 처리
		if(manager.getHistoryList().autoCopyFolder(item, false))
			manager.sendMessage(this, "notiChangeFolderList", null);

		return item;
	}
	
	
	/**
	 * Codes 2, 4 and 6 select keDic, idiomDic and eeDic; for example, 4 returns idiomDic.
	 */
	private DBDictionary getCurrentDictionary() {
		// any other dictionary type falls back to the English-Korean dictionary
		DBDictionary dic = ekDic;
		switch(manager.dictionary) {
		case 2:
			dic = keDic;
			break;
		case 4:
			dic = idiomDic;
			break;
		case 6:
			dic = eeDic;
			break;
		}
		return dic;
	}

	private Word getHistoryDictionaryWord(String spell) throws Exception {
		return getCurrentDictionary().getWordBySpell(spell);
	}


	/**
	 * An empty keyword is ignored and the page stays as it is; otherwise the keyword is kept so
	 * later spinner changes reuse it.
	 */
	private void searchKeyword(String kw) {
		Log.i("test2", "searchKeyword kw = "+kw);
		if(kw.isEmpty() || kw == null) return;
		keyword = kw;
		mWebView1.loadUrl(urlFilter(getWebURL(keyword)));
		Log.i("test2","searchKeyword keyword = "+keyword+" >>> "+webURL);
	}


	/**
	 * For the three listed dictionary hosts, spaces become hyphens, so "give up" becomes
	 * "give-up"; other URLs pass through unchanged.
	 */
	private String urlFilter(String url){

		if(url.contains("cambridge.org") || url.contains("macmillandictionary.com") || url.contains("yourdictionary.com")) {
			url = url.replaceAll(" ", "-");
		}

		return url;
	}



	@Override
	public void onBackPressed() {
		// Steps back only when two back entries exist; with a single earlier entry, Back closes
		// the activity instead.
		if(mWebView1.canGoBackOrForward(-2))
		mWebView1.goBackOrForward(-1);
		else
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		// btnOption2 starts translation settings or dictionary editing with request code 17, which
		// onActivityResult checks before running init again.
		switch (v.getId()){
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnOption2:

			    if(transMode) startActivityForResult(new Intent(this, WebDictTransActivity.class), 17);
			    else startActivityForResult(new Intent(this, WebDictEditActivity.class), 17);
			    break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView once the activity is destroyed.
		mWebView1.destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 17){
			init();
		}


	}

	/**
	 * Keeps every link navigation inside this WebView rather than passing it to another app, and
	 * shows the progress bar from the start of a page load until it finishes.
	 */
	class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			WebNewActivity.this.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			WebNewActivity.this.progressBar.setVisibility(View.INVISIBLE);

			// Clearing after the load completes leaves the new page as the only history entry.
			if (mIsClearHistory) {
				view.clearHistory();
				mIsClearHistory = false;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// 에러 상황 처리
			Toast.makeText(WebNewActivity.this, "로딩오류 : "+description, Toast.LENGTH_SHORT).show();
		}


	}




}

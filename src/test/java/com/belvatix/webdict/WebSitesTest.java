/*
 * Tests the web-site screens and their stored settings: the seeded site list, the search tab's
 * site spinner, the edit screen's check, move and language filter, the translation-language
 * screen, WebNewActivity's lookups, and the rules of RealmManager. The edit and translation
 * screens are built directly with Robolectric, from the intent that the tapped button started
 * where there is one. The layout helper measures views at 480 by 3000 so that RecyclerView rows
 * exist to be read. restart imitates a new process: it resets the singletons and empties
 * io.realm.Store's OPEN map, so the next launch reads the saved file again instead of the shared
 * in-memory store.
 */
package com.belvatix.webdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvatix.webdict.controls.RealmManager;
import com.belvatix.webdict.view.WebDictAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebSitesTest extends AppTestSupport {

    // P1: a first start seeds the translation languages and one site row per website_url
    @Test
    public void firstStartSeedsSettingsAndSites() {
        launch();
        RealmManager realm = RealmManager.getInstance();
        assertEquals("en", realm.getValue("trans_from"));
        assertEquals("ja", realm.getValue("trans_to"));
        String[] types = host.getResources().getStringArray(R.array.website_type);
        // Sorted by code, the seeded rows line up one to one with the website_url entries.
        List<WebDict> sites = realm.getCopyList("codeSort");
        assertEquals(host.getResources().getStringArray(R.array.website_url).length, sites.size());
        for (int i = 0; i < sites.size(); i++) {
            // Each row's code equals its index, and a row starts checked only when its
            // website_type contains en or all.
            assertEquals(i, sites.get(i).getCode());
            assertEquals(types[i].contains("en") || types[i].contains("all"), sites.get(i).getChecked());
        }
        // The spinner lists only the sites checked at first start, six of them.
        assertEquals(6, siteSpinner().getCount());
    }

    // W3: unchecking a site removes it from the search tab's site spinner on return
    @Test
    public void uncheckedSiteLeavesSpinner() {
        launch();
        // Spinner labels are numbered from 1 in list order.
        assertEquals("1. Cambridge", siteSpinner().getItemAtPosition(0));
        RecyclerView list = openEdit();
        // tvCheck switches row 0 off; the spinner reflects this only after the host pauses and
        // resumes, which the instrumentation calls next.
        row(list, 0).findViewById(R.id.tvCheck).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host);
        idle();
        // One site fewer, and the numbering starts again, so the former second site is now 1.
        assertEquals(5, siteSpinner().getCount());
        assertEquals("1. Merriam-Webster", siteSpinner().getItemAtPosition(0));
    }

    // W3: the handle (and moveTopItem2) move a site to the top, a drag reorders, all kept across a new start
    @Test
    public void moveToTopAndDragAreKept() {
        launch();
        RecyclerView list = openEdit();
        // Clicking row 2's handle moves Collins to the top, which shows in row 0 once the list is
        // laid out again.
        row(list, 2).findViewById(R.id.ivDragHandle).performClick();
        layout(list);
        assertEquals("Collins", ((TextView) row(list, 0).findViewById(R.id.tvTitle)).getText().toString());
        ((WebDictAdapter) list.getAdapter()).onItemMove(1, 2);
        ((WebDictAdapter) list.getAdapter()).moveTopItem2(2);
        // Trace from the start order Cambridge, Merriam-Webster, Collins: the handle gives
        // Collins, Cambridge, Merriam-Webster; onItemMove(1, 2) gives Collins, Merriam-Webster,
        // Cambridge; moveTopItem2(2) gives Cambridge, Collins, Merriam-Webster, which must survive
        // the restart.
        restart();
        Spinner spinner = siteSpinner();
        assertEquals("1. Cambridge", spinner.getItemAtPosition(0));
        assertEquals("2. Collins", spinner.getItemAtPosition(1));
        assertEquals("3. Merriam-Webster", spinner.getItemAtPosition(2));
    }

    // W3: the language filter hides the rows of other languages
    @Test
    public void languageFilterHidesOtherSites() {
        launch();
        RecyclerView list = openEdit();
        assertEquals(View.VISIBLE, row(list, 0).getVisibility());
        // Under the default filter, row 5 is hidden.
        assertEquals(View.GONE, row(list, 5).getVisibility());
        Spinner filter = list.getRootView().findViewById(R.id.combo_from);
        // A Spinner reports a new selection to its listener during layout, so both the filter and
        // the list are laid out before the rows are read.
        filter.setSelection(3);
        layout(filter);
        layout(list);
        assertEquals(View.GONE, row(list, 0).getVisibility());
        assertEquals(View.VISIBLE, row(list, 5).getVisibility());
        assertEquals(View.VISIBLE, row(list, 8).getVisibility());
    }

    // W4: the chosen translation languages are kept and come back on the next start
    @Test
    public void translationChoicesAreKept() {
        launch();
        WebDictTransActivity trans = Robolectric.buildActivity(WebDictTransActivity.class).setup().get();
        // The stored target language shows at position 2 on a first start.
        assertEquals(2, trans.toList.getSelectedItemPosition());
        trans.fromList.setSelection(1);
        trans.toList.setSelection(0);
        layout(trans.fromList);
        layout(trans.toList);
        // Back stores the choices; restart then shows that they were written to the file.
        trans.onBackPressed();
        restart();
        trans = Robolectric.buildActivity(WebDictTransActivity.class).setup().get();
        assertEquals(1, trans.fromList.getSelectedItemPosition());
        assertEquals(0, trans.toList.getSelectedItemPosition());
    }

    // W1: the web screen loads the chosen site for the keyword, then for a typed word; both go to history, an empty one not
    @Test
    public void webScreenLooksWordsUp() {
        launch();
        // The website extra 1 picks the site whose page for fruit is checked below, and the query
        // extra is the word to look up.
        Intent intent = new Intent(searchTab(), WebNewActivity.class).putExtra("website", "1").putExtra("query", "fruit");
        WebNewActivity web = Robolectric.buildActivity(WebNewActivity.class, intent).setup().get();
        idle();
        assertEquals("https://www.merriam-webster.com/dictionary/fruit", loadedUrl(web));
        assertEquals("fruit", WordManager.instance().getHistoryList().getWordAt(0).spell);
        type(web, "orange");
        pressEnter(web);
        assertEquals("https://www.merriam-webster.com/dictionary/orange", loadedUrl(web));
        assertEquals("orange", WordManager.instance().getHistoryList().getWordAt(0).spell);
        // An empty keyword adds nothing to history, so orange stays at the top.
        type(web, "");
        pressEnter(web);
        assertEquals("orange", WordManager.instance().getHistoryList().getWordAt(0).spell);
        // the soft keyboard's search action searches too; a hardware Enter's down and up search once
        EditText field = web.findViewById(R.id.tfKeyword);
        type(web, "lemon");
        // The soft keyboard's search action also loads the typed word.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("https://www.merriam-webster.com/dictionary/lemon", loadedUrl(web));
        // From here on, the commands the screen sends are collected; a hardware Enter's down and
        // up must produce a single history notice.
        List<String> sent = recordCommands(web);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(Arrays.asList("notiChangeHistory"), sent);
    }

    // W2: translation mode loads the translate page; its option opens the languages and reloads on return
    @Test
    public void translationModeReloadsAfterLanguages() {
        launch();
        Intent intent = new Intent(searchTab(), WebNewActivity.class).putExtra("trans", "apple");
        WebNewActivity web = Robolectric.buildActivity(WebNewActivity.class, intent).setup().get();
        // Translation mode builds the URL from the stored languages, sl=en and tl=ja, with the
        // word as text.
        assertEquals("https://translate.google.com/?sl=en&tl=ja&text=apple", loadedUrl(web));
        web.findViewById(R.id.btnOption2).performClick();
        // btnOption2 starts WebDictTransActivity for a result; that screen is then built from the
        // same intent.
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(WebDictTransActivity.class.getName(), started.intent.getComponent().getClassName());
        WebDictTransActivity trans = Robolectric.buildActivity(WebDictTransActivity.class, started.intent).setup().get();
        trans.toList.setSelection(1);
        layout(trans.toList);
        trans.onBackPressed();
        // Returning RESULT_OK makes the web screen reload with the new target language; position 1
        // gives tl=ko.
        shadowOf(web).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("https://translate.google.com/?sl=en&tl=ko&text=apple", loadedUrl(web));
    }

    // P1: settings come from the file on a new start; setValue only updates, insertValue adds a
    // key; a start stores its versionCode
    @Test
    public void settingsRulesAndPersistence() {
        launch();
        RealmManager realm = RealmManager.getInstance();
        // setValue returns false for an absent key and does not create it, as the null read below
        // shows.
        assertFalse(realm.setValue("missing", "x"));
        assertNull(realm.getValue("missing"));
        // insertValue adds a key, here versionCode with the value 5.
        assertTrue(realm.insertValue("versionCode", "5"));
        assertTrue(realm.setValue("trans_from", "ko"));
        restart();
        realm = RealmManager.getInstance();
        assertEquals("ko", realm.getValue("trans_from"));
        assertEquals("ja", realm.getValue("trans_to"));
        // After restart, versionCode is 1 again, so a start writes its own versionCode over the
        // inserted 5.
        assertEquals("1", realm.getValue("versionCode"));
    }

    // P1: a new start adds no site rows twice; insertWebDict adds a row only inside a transaction
    @Test
    public void siteRowRules() {
        launch();
        RealmManager realm = RealmManager.getInstance();
        // The checked count stays at six after a row from getCopyList is unchecked.
        realm.getCopyList("all").get(0).setChecked(false);
        assertEquals(6, realm.getWebDictList("checked").size());
        // Outside a transaction, insertWebDict adds nothing and returns false.
        assertFalse(realm.insertWebDict(3));
        restart();
        realm = RealmManager.getInstance();
        // Nine rows after the restart, so the launch did not seed them a second time.
        assertEquals(9, realm.getWebDictList("codeSort").size());
        realm.getWebDict().beginTransaction();
        // Inside a transaction, code 9 is refused while code 3 is added.
        assertFalse(realm.insertWebDict(9));
        assertTrue(realm.insertWebDict(3));
        realm.getWebDict().commitTransaction();
        List<WebDict> sites = realm.getCopyList("all");
        // The added row comes last, with _id 9 after ids 0 to 8, code 3, and checked.
        assertEquals(10, sites.size());
        assertEquals(9, sites.get(9).get_id());
        assertEquals(3, sites.get(9).getCode());
        assertTrue(sites.get(9).getChecked());
    }

    private Spinner siteSpinner() {
        return (Spinner) searchTab().findViewById(R.id.dicSpinner);
    }

    /** Taps the search tab's site settings button and starts the screen it asks for. */
    private RecyclerView openEdit() {
        // btnOption starts the edit screen; its intent is read back and used to build that screen.
        searchTab().findViewById(R.id.btnOption).performClick();
        Intent intent = shadowOf(searchTab()).getNextStartedActivity();
        WebDictEditActivity edit = Robolectric.buildActivity(WebDictEditActivity.class, intent).setup().get();
        // RecyclerView creates view holders only after layout, so row would find none without it.
        layout(edit.mRecyclerView);
        return edit.mRecyclerView;
    }

    /** A new process: fresh singletons and no open Realm files, then the launcher again. */
    private void restart() {
        // The singletons are reset first; clearing OPEN then drops the store shared per path, so
        // Realm.getInstance loads the file again.
        resetSingletons();
        try {
            ((Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName("io.realm.Store"), "OPEN")).clear();
        } catch (ClassNotFoundException e) {
            // Fails the test if the Realm Store class is not on the classpath.
            throw new AssertionError(e);
        }
        launch();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 3000);
        // Idles so that work posted during layout runs before the caller reads the views.
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // Returns the bound row view; it throws NullPointerException if the position has no holder
        // because the list was not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String loadedUrl(WebNewActivity web) {
        // WebNewActivity's web view has the id webview1, which is a different id from the search
        // tab's webView1.
        return shadowOf((WebView) web.findViewById(R.id.webview1)).getLastLoadedUrl();
    }
}

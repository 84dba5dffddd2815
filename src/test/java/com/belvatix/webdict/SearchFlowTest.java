/*
 * Drives the search tab end to end under Robolectric. Each test launches the app, types into the
 * keyword field and waits until the progress bar hides, then checks the list rows, the word view,
 * the history, started activities, text-to-speech or a web view. The private helpers read state
 * back from views by id. Steps within a test build on what earlier steps left behind, such as the
 * chosen dictionary tab or the typed keyword, so their order matters.
 */
package com.belvatix.webdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchFlowTest extends AppTestSupport {

    // S1: typing lists the matches of the dictionary chosen in the tab (1, 2 KE, 4 idioms, 6)
    @Test
    public void typingListsPrefixMatches() {
        // A prefix lists every entry that starts with it; here that is five rows, including the
        // two-word entry apply for.
        SearchActivity search = typeAndWait("app");
        assertEquals("[app, apple, application, apply, apply for]", rows(search));
        // Choosing tab index 1 of 5 makes dictionary number 2 current, as the check below
        // confirms, so the next list matches the Korean prefix.
        chooseDictionary(1, 5);
        typeAndWait("사");
        assertEquals("[사과, 사과나무]", rows(search));
        assertEquals(2, WordManager.instance().dictionary);
        // Plain type, unlike typeAndWait, does not wait for the progress bar; Enter then shows the
        // exact word's meaning.
        type(search, "학교");
        pressEnter(search);
        assertEquals("school", text(search, R.id.tv_mean));
        // Tab index 3 lists phrases, so the prefix give matches only multi-word entries.
        chooseDictionary(3, 5);
        typeAndWait("give");
        assertEquals("[give away, give in, give up]", rows(search));
        chooseDictionary(4, 5);
        // Tab index 4 gives the same app prefixes as the first tab but without apply for.
        typeAndWait("app");
        assertEquals("[app, apple, application, apply]", rows(search));
    }

    // S1: an unknown word lists nothing; searching it shows the not-found area
    @Test
    public void unknownWordShowsNotFoundArea() {
        SearchActivity search = typeAndWait("zzz");
        pressEnter(search);
        // Advances the main looper 300 ms so that delayed work posted by Enter runs before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shown(search, R.id.wordview_footer_notfound));
        assertFalse(shown(search, R.id.group_mean));
    }

    // S2: Enter shows the word, records it in history and opens the selected site
    @Test
    public void enterShowsWordRecordsHistoryAndOpensSite() {
        SearchActivity search = typeAndWait("apple");
        pressEnter(search);
        assertEquals("apple", text(search, R.id.tv_spell));
        assertTrue(text(search, R.id.tv_mean).contains("사과"));
        assertTrue(shown(search, R.id.embed_dic_view));
        // History index 0 holds the word that was just searched.
        assertEquals("apple", WordManager.instance().getHistoryList().getWordAt(0).spell);
        // Besides showing the word, Enter starts WebNewActivity with the word in its query extra.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(WebNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("apple", next.getStringExtra("query"));
    }

    // S3: tapping a list row shows that entry in the word view
    @Test
    public void tappingRowShowsEntry() {
        SearchActivity search = typeAndWait("app");
        ListView list = search.getListView();
        // The row view is built from the adapter at position 4, which in the list above is apply
        // for.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, list.getItemIdAtPosition(4));
        idle();
        assertTrue(shown(search, R.id.embed_dic_view));
        assertEquals("apply for", text(search, R.id.tv_spell));
        assertEquals("~에 지원하다, ~을 신청하다 (job, school)", text(search, R.id.tv_mean));
    }

    // S4: the sound buttons speak the word and its meaning
    @Test
    public void soundButtonsSpeakWordAndMeaning() {
        SearchActivity search = typeAndWait("apple");
        pressEnter(search);
        // Each click leaves its text as the last spoken text of the latest TextToSpeech instance:
        // btn_sound speaks the spelling and btn_sound_mean speaks the meaning with its note.
        search.findViewById(R.id.btn_sound).performClick();
        assertEquals("apple", spoken());
        search.findViewById(R.id.btn_sound_mean).performClick();
        assertEquals("사과; 사과나무의 열매 (fruit)", spoken());
    }

    // S9: the clear button empties the field; back goes word view -> list -> home
    @Test
    public void clearButtonAndBackWalkToHome() {
        SearchActivity search = typeAndWait("apple");
        ArrayList<View> clear = new ArrayList<>();
        // The clear button is found by a content description equal to the cancel string, and the
        // first match is clicked.
        search.getWindow().getDecorView().findViewsWithText(clear, search.getString(R.string.cancel),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        clear.get(0).performClick();
        assertEquals("", text(search, R.id.tfKeyword));
        assertTrue(shown(search, R.id.homeView));

        typeAndWait("apple");
        pressEnter(search);
        // The first back press returns from the word view to the list; the second clears the field
        // and shows the home view.
        search.onBackPressed();
        assertTrue(shown(search, android.R.id.list));
        assertFalse(shown(search, R.id.embed_dic_view));
        search.onBackPressed();
        assertEquals("", text(search, R.id.tfKeyword));
        assertTrue(shown(search, R.id.homeView));
    }

    // S10: a web dictionary chosen in the tab loads its page for the word in webView1, in the
    // history tab too
    @Test
    public void webDictionaryLoadsItsUrl() {
        launch();
        WordManager manager = WordManager.instance();
        // Replaces the order with a single enabled web dictionary, number 12, so the tab gets a
        // sixth title after the five built-in ones.
        manager.dictManager.setOrders(new ArrayList<>(Arrays.asList(new WebDictionary(12, true))));
        // Rebuilds the tab from the new order before tab 5 of 6 is chosen.
        manager.updateDictionaryTab();
        chooseDictionary(5, 6);
        SearchActivity search = searchTab();
        type(search, "apple");
        pressEnter(search);
        WebView web = search.findViewById(R.id.webView1);
        // The expected URL comes from getDictionaryUrl itself, so this checks that the URL was
        // loaded, not how it is formatted.
        assertEquals(WebDictionary.getDictionaryUrl(12, "apple"), shadowOf(web).getLastLoadedUrl());
        // The first history row is the word just searched; its own webView1 must be visible and
        // load the same URL.
        web = openFirstHistoryRow().findViewById(R.id.webView1);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(WebDictionary.getDictionaryUrl(12, "apple"), shadowOf(web).getLastLoadedUrl());
    }

    /** Types into the search tab (launching first if needed) and waits for the list search. */
    private SearchActivity typeAndWait(String text) {
        // Tests share the host, so the app is launched only the first time.
        if (host == null) launch();
        SearchActivity search = searchTab();
        type(search, text);
        View progress = search.findViewById(R.id.progressBar1);
        // The progress bar marks the running list search; waiting for it to hide makes the rows
        // ready before the caller reads them.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        return search;
    }

    /**
     * Column 1 of each cursor row holds the listed word; the result prints as a bracketed,
     * comma-separated list.
     */
    private static String rows(SearchActivity search) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < search.getListView().getCount(); i++)
            rows.add(((Cursor) search.getListView().getItemAtPosition(i)).getString(1));
        return rows.toString();
    }

    private static String text(SearchActivity search, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    private static boolean shown(SearchActivity search, int id) {
        return search.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String spoken() {
        // Reads from the most recently created TextToSpeech instance, so it only sees speech from
        // the latest screen.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }
}

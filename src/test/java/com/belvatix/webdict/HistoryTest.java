/*
 * Drives the history and favorites tabs through the UI under Robolectric. Each test searches words
 * through the search tab so they enter history. It then reads rows back through the list adapter
 * and checks the screen or the word model held by WordManager. The helpers build on each other:
 * click and choose run the main looper after each action so the next read sees its effects, and
 * tap and listOption reach the bar's unlabeled buttons by content description. inFolder and
 * inHistory query folder 0 and the history list directly. Row indexes in the tests rely on history
 * listing searched words newest first.
 */
package com.belvatix.webdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestSupport {
    /**
     * Expected clipboard line for apple: spell, pronunciation and meaning joined by // and ended
     * with CRLF; copyListAndOneWordToClipboard concatenates these lines, newest word first.
     */
    private static final String APPLE = "apple//ǽpl//사과; 사과나무의 열매 (fruit)\r\n";
    private static final String ORANGE = "orange//ɔ́ːrindʒ//오렌지; 주황색 (fruit)\r\n";

    /**
     * Words are searched in argument order, so the last word given becomes the newest history
     * entry and row 0 of the history list.
     */
    private void search(String... words) {
        for (String word : words) {
            type(searchTab(), word);
            pressEnter(searchTab());
        }
    }

    /**
     * Builds row i fresh from the adapter with no convertView, so the view reflects the adapter's
     * current data even though it is never attached to the list; each call returns a new view.
     */
    private static View row(HistoryActivity tab, int i) {
        ListView list = tab.getListView();
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Collects the text1 label of every adapter position in adapter order, so assertions compare
     * the order shown; an empty adapter gives an empty list.
     */
    private static List<String> spells(HistoryActivity tab) {
        List<String> spells = new ArrayList<>();
        for (int i = 0; i < tab.getListView().getAdapter().getCount(); i++)
            spells.add(((TextView) row(tab, i).findViewById(R.id.text1)).getText().toString());
        return spells;
    }

    private static void click(View view) {
        // Idling after the click lets posted work such as list refreshes and dialogs finish before
        // the test reads state.
        view.performClick();
        idle();
    }

    /** Taps the button under root described by the string (the bar's buttons have no ids). */
    private static void tap(View root, int description) {
        ArrayList<View> found = new ArrayList<>();
        // Matches the resource string against content descriptions anywhere under root and clicks
        // the first match; if no such view is under root, get(0) throws, so scoping root picks
        // which of two same-described buttons is hit.
        root.findViewsWithText(found, root.getContext().getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        click(found.get(0));
    }

    private static AlertDialog dialog() {
        // The cast fails if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(int item) {
        // Successive choose calls each act on whatever dialog the previous choice opened, as in
        // the word option menu followed by the folder picker.
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    private static void listOption(HistoryActivity tab, int item) {
        // As the tests use the options menu, item 0 saves the list as a folder, 1 copies it to the
        // clipboard and 2 handles auto copy.
        tap(tab.findViewById(R.id.defaultBar), R.string.options);
        choose(item);
    }

    private static boolean inFolder(String spell) {
        WordContainer folder = WordManager.instance().getWordContainerManager().getWordContainerAt(0);
        // The container is opened around the lookup and closed after it; the tests expect the
        // folder saved by listOption(…, 0) to be at index 0.
        folder.open();
        boolean found = folder.getWordBySpell(spell) != null;
        folder.close();
        return found;
    }

    private static boolean inHistory(String spell) {
        return WordManager.instance().getHistoryList().getWordBySpell(spell) != null;
    }

    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws if nothing was ever copied, since the primary clip is then absent.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    // H1: history lists searched words newest first, or a–z by the sort button, shared with favorites
    @Test
    public void historyNewestFirstOrAlphabetical() {
        launch();
        search("orange", "apple", "ice");
        // Favorites is shown before the sort changes in history, so the last assertion can see the
        // sort choice shared between both tabs.
        HistoryActivity favorites = showTab(2);
        HistoryActivity history = showTab(1);
        // The search order orange, apple, ice reversed, newest first.
        assertEquals(Arrays.asList("ice", "apple", "orange"), spells(history));
        click(history.findViewById(R.id.btn_sort_by_alphabet));
        assertEquals(Arrays.asList("apple", "ice", "orange"), spells(history));
        assertEquals(R.id.btn_sort_by_alphabet, ((RadioGroup) favorites.findViewById(R.id.rgSortType)).getCheckedRadioButtonId());
    }

    // H7: tapping the history tab again toggles the sort, and from a word view returns to the list
    @Test
    public void retappingHistoryTabTogglesSort() {
        launch();
        search("apple", "orange");
        HistoryActivity history = showTab(1);
        // Showing the tab that is already current is a retap, which turns newest first (orange,
        // apple) into a–z (apple, orange).
        showTab(1);
        assertEquals(Arrays.asList("apple", "orange"), spells(history));
        assertEquals(R.id.btn_sort_by_alphabet, ((RadioGroup) history.findViewById(R.id.rgSortType)).getCheckedRadioButtonId());
        click(row(history, 0));
        assertEquals(View.VISIBLE, history.findViewById(R.id.embedDicView).getVisibility());
        // A retap while the word view is open returns to the list and keeps the a–z order instead
        // of toggling it back.
        showTab(1);
        assertEquals(View.VISIBLE, history.findViewById(R.id.listViewCon).getVisibility());
        assertEquals(Arrays.asList("apple", "orange"), spells(history));
    }

    // H3: a star in a history row or in the word view puts the word in favorites; unstarring removes it
    @Test
    public void starringShowsWordInFavorites() {
        launch();
        search("apple", "orange");
        HistoryActivity favorites = showTab(2);
        HistoryActivity history = showTab(1);
        // Row 0 is orange, starred in the row; row 1 is apple, starred through its word view's
        // checkbox instead.
        click(row(history, 0).findViewById(R.id.checkBox1));
        click(row(history, 1));
        click(history.findViewById(R.id.checkbox));
        assertEquals(Arrays.asList("orange", "apple"), spells(favorites));
        // Unstarring orange in favorites also clears its star in history's row 0, so both tabs
        // share the checked flag.
        click(row(favorites, 0).findViewById(R.id.checkBox1));
        assertEquals(Arrays.asList("apple"), spells(favorites));
        assertFalse(((CheckBox) row(history, 0).findViewById(R.id.checkBox1)).isChecked());
    }

    // H4: the row's and the word view's delete remove the word; the edit dialog changes its meaning,
    // in the favorites' word view too
    @Test
    public void deleteAndEditMeaning() {
        launch();
        search("apple", "orange", "ice");
        HistoryActivity history = showTab(1);
        // In a row, btn_word_option deletes the word with no menu, so ice (row 0, newest) goes and
        // orange, apple remain.
        click(row(history, 0).findViewById(R.id.btn_word_option));
        assertEquals(Arrays.asList("orange", "apple"), spells(history));
        click(row(history, 1));
        click(history.findViewById(R.id.btn_edit));
        ((EditText) dialog().findViewById(R.id.etMean)).setText(" 빨간 사과 ");
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("빨간 사과", ((TextView) history.findViewById(R.id.tv_mean)).getText().toString());
        assertEquals("빨간 사과", WordManager.instance().getHistoryList().getWordBySpell("apple").mean);
        // Deleting from the word view also brings the list back.
        click(history.findViewById(R.id.btn_delete));
        assertEquals(View.VISIBLE, history.findViewById(R.id.listViewCon).getVisibility());
        assertEquals(Arrays.asList("orange"), spells(history));
        // Stars orange so favorites has a row to open.
        click(row(history, 0).findViewById(R.id.checkBox1));
        HistoryActivity favorites = showTab(2);
        click(row(favorites, 0));
        click(favorites.findViewById(R.id.btn_edit));
        ((EditText) dialog().findViewById(R.id.etMean)).setText("오렌지");
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("오렌지", ((TextView) favorites.findViewById(R.id.tv_mean)).getText().toString());
        // Unstarring the word shown in favorites' word view also returns favorites to its list.
        click(favorites.findViewById(R.id.checkbox));
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.listViewCon).getVisibility());
    }

    // H5: in edit mode the selected rows are copied or moved to a folder, or deleted
    @Test
    public void editModeCopiesMovesAndDeletesSelectedRows() {
        launch();
        search("fruit");
        HistoryActivity history = showTab(1);
        // Saves the list holding fruit as folder 0, the target of both the copy and the move
        // below.
        listOption(history, 0);
        search("apple", "orange");
        tap(history.findViewById(R.id.defaultBar), R.string.edit);
        click(history.findViewById(R.id.btnCopy));
        // Copy with nothing selected only shows the no_checked_words toast.
        assertEquals(history.getString(R.string.no_checked_words), ShadowToast.getTextOfLatestToast());
        // Row 0 is orange, the newest; in edit mode the selection checkbox has id checkBox, not
        // the star's checkBox1.
        click(row(history, 0).findViewById(R.id.checkBox));
        click(history.findViewById(R.id.btnCopy));
        choose(0);
        assertTrue(inFolder("orange") && inHistory("orange"));
        // Apple is still row 1 after the copy; moving it puts it in the folder and takes it out of
        // history, leaving orange and fruit.
        click(row(history, 1).findViewById(R.id.checkBox));
        click(history.findViewById(R.id.btnMove));
        choose(0);
        assertTrue(inFolder("apple") && !inHistory("apple"));
        assertEquals(Arrays.asList("orange", "fruit"), spells(history));
        // Select-all then delete asks for confirmation before the list is emptied.
        click(history.findViewById(R.id.checkBoxAll));
        click(history.findViewById(R.id.btnDelete));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, spells(history).size());
    }

    // H6: "save word list" makes a folder the popup lists; auto copy fills it with searched words until off
    @Test
    public void savedListFolderAndAutoCopy() {
        launch();
        search("apple");
        HistoryActivity history = showTab(1);
        listOption(history, 0);
        // With auto copy off, item 2 lists folders to pick; the saved folder's name begins with
        // the history tab's title, and choosing it turns auto copy on.
        listOption(history, 2);
        String name = dialog().getListView().getAdapter().getItem(0).toString();
        assertTrue(name.startsWith(history.getString(R.string.tab_history)));
        choose(0);
        search("orange");
        // Apple got into the folder when the list was saved, orange through auto copy.
        assertTrue(inFolder("apple") && inFolder("orange"));
        // With auto copy on, item 2 shows a confirm whose positive button turns it off, so ice is
        // not copied.
        listOption(history, 2);
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        search("ice");
        assertFalse(inFolder("ice"));
    }

    // H6: the favorites' auto-copy folder receives starred words only
    @Test
    public void favoritesAutoCopyReceivesStarredWords() {
        launch();
        HistoryActivity favorites = showTab(2);
        // Folder 0 is saved from the still empty favorites list, then picked as favorites'
        // auto-copy target.
        listOption(favorites, 0);
        listOption(favorites, 2);
        choose(0);
        search("apple", "orange");
        HistoryActivity history = showTab(1);
        // Row 0 is orange, the only word starred; apple was searched but never starred, so it
        // stays out of the folder.
        click(row(history, 0).findViewById(R.id.checkBox1));
        assertTrue(inFolder("orange"));
        assertFalse(inFolder("apple"));
    }

    // H6: the list is copied to the clipboard one line a word; the word view's button copies one word
    @Test
    public void copyListAndOneWordToClipboard() {
        launch();
        search("apple", "orange");
        HistoryActivity history = showTab(1);
        // The whole history is copied newest first, one CRLF-ended line per word.
        listOption(history, 1);
        assertEquals(ORANGE + APPLE, clip());
        // Row 1 is apple; once starred it is favorites' only word, so the bar's copy gives just
        // its line.
        click(row(history, 1).findViewById(R.id.checkBox1));
        HistoryActivity favorites = showTab(2);
        tap(favorites.findViewById(R.id.defaultBar), R.string.save_clipboard);
        assertEquals(APPLE, clip());
        click(row(favorites, 0));
        // The word view's copy button has the same description as the bar's, so the search is
        // scoped to embedDicView to reach it.
        tap(favorites.findViewById(R.id.embedDicView), R.string.save_clipboard);
        assertEquals(APPLE, clip());
    }

    // S4, H6: word options copy or move the shown word to a folder, or delete it
    @Test
    public void wordOptionsCopyMoveAndDelete() {
        launch();
        search("fruit");
        HistoryActivity history = showTab(1);
        // Folder 0 is saved from the list holding fruit.
        listOption(history, 0);
        // The search tab's option button is fetched once and reused; each click acts on whichever
        // word the search tab shows then.
        View option = searchTab().findViewById(R.id.btn_word_option);
        search("apple");
        click(option);
        // The first choice picks copy in the option menu and the second picks folder 0, so apple
        // stays in history too.
        choose(0);
        choose(0);
        assertTrue(inFolder("apple") && inHistory("apple"));
        search("orange");
        click(option);
        // Item 1 moves: the word goes into the folder and leaves history.
        choose(1);
        choose(0);
        assertTrue(inFolder("orange") && !inHistory("orange"));
        search("ice");
        click(option);
        // Item 2 deletes at once, with no folder step.
        choose(2);
        assertFalse(inHistory("ice"));
        // History now holds apple then fruit (orange moved, ice deleted), so row 1 is fruit, moved
        // from the history word view's own option button.
        click(row(history, 1));
        click(history.findViewById(R.id.embedDicView).findViewById(R.id.btn_word_option));
        choose(1);
        choose(0);
        assertFalse(inHistory("fruit"));
        assertEquals(Arrays.asList("apple"), spells(history));
    }

    // Rule: searching a word again moves it to the top and keeps its star (HistoryList.addHistory)
    @Test
    public void searchingAgainKeepsTheStar() {
        launch();
        search("apple", "orange");
        HistoryActivity history = showTab(1);
        // Row 1 is apple, starred before the repeat search.
        click(row(history, 1).findViewById(R.id.checkBox1));
        // Searching apple again puts it back at row 0 with its star kept, and favorites still
        // holds it.
        search("apple");
        assertEquals(Arrays.asList("apple", "orange"), spells(history));
        assertTrue(((CheckBox) row(history, 0).findViewById(R.id.checkBox1)).isChecked());
        assertEquals(Arrays.asList("apple"), spells(showTab(2)));
    }

    // Rule: the history list shows at most 200 rows in either order (HistoryList.getHistoryList)
    @Test
    public void historyListStopsAt200Rows() {
        launch();
        HistoryList list = WordManager.instance().getHistoryList();
        // Adds 201 entries, w001 to w201, oldest first, one more than the cap.
        for (int i = 1; i <= 201; i++)
            list.addHistory(new Word(String.format("w%03d", i)));
        HistoryActivity history = showTab(1);
        assertEquals(200, history.getListView().getAdapter().getCount());
        assertEquals("w201", ((TextView) row(history, 0).findViewById(R.id.text1)).getText().toString());
        click(history.findViewById(R.id.btn_sort_by_alphabet));
        assertEquals(200, history.getListView().getAdapter().getCount());
        // Both orders show 200 rows but drop different words: newest first runs w201 down to w002,
        // while a–z runs w001 up to w200, so the cap is applied after sorting.
        assertEquals("w001", ((TextView) row(history, 0).findViewById(R.id.text1)).getText().toString());
    }
}

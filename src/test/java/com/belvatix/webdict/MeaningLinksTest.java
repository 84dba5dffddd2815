package com.belvatix.webdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.os.Parcel;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvatix.webdict.misc.WordHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MeaningLinksTest extends AppTestSupport {

    // S5: a word tapped in a meaning opens its popup; star, sound, web, copy and Close act
    @Test
    public void tappedWordOpensPopupWhoseButtonsAct() {
        SearchActivity search = lookUp(0, "apple");
        WordContainer folder = WordManager.instance().getWordContainerManager().addHistory();
        tapWord(search.findViewById(R.id.tv_mean), "fruit");
        AlertDialog popup = getLatestAlertDialog();
        assertEquals("fruit", text(popup.findViewById(R.id.tv_spell)));
        popup.findViewById(R.id.checkbox).performClick();
        assertTrue(WordManager.instance().getHistoryList().getWordBySpell("fruit").checked);
        popup.findViewById(R.id.btn_sound).performClick();
        assertEquals("fruit", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        shadowOf(search).clearNextStartedActivities();
        popup.findViewById(R.id.btnWebDic).performClick();
        assertEquals("fruit", shadowOf(search).getNextStartedActivity().getStringExtra("query"));
        popup.findViewById(R.id.btn_word_copy).performClick();
        shadowOf(getLatestAlertDialog()).clickOnItem(0);
        folder.open();
        assertNotNull(folder.getWordBySpell("fruit"));
        popup.findViewById(R.id.btnClose).performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, search.findViewById(R.id.wordview_footer_notfound).getVisibility());
    }

    // S5: the popup's tabs switch dictionaries; a swipe walks its words until it is cancelled; the
    // star marks the word shown
    @Test
    public void popupTabsSwitchAndSwipeWalksWords() {
        TextView mean = lookUp(0, "bookstore").findViewById(R.id.tv_mean);
        tapWord(mean, "book");
        getLatestAlertDialog().findViewById(R.id.btn_embed_idiom).performClick();
        assertEquals("", text(getLatestAlertDialog().findViewById(R.id.tv_mean)));
        getLatestAlertDialog().findViewById(R.id.btn_embed_ek).performClick();
        assertEquals("책, 서적; 예약하다", text(getLatestAlertDialog().findViewById(R.id.tv_mean)));
        getLatestAlertDialog().findViewById(R.id.checkbox).performClick();
        assertTrue(WordManager.instance().getHistoryList().getWordBySpell("book").checked);
        tapWord(mean, "store");
        assertEquals("book", swipe(100));
        assertEquals("store", swipe(-100));
        getLatestAlertDialog().findViewById(R.id.checkbox).performClick();
        assertTrue(WordManager.instance().getHistoryList().getWordBySpell("store").checked);
        getLatestAlertDialog().cancel();
        tapWord(mean, "book");
        assertEquals("book", swipe(100));
    }

    // S4: the edit dialog saves a new meaning to history and the word view
    @Test
    public void editDialogSavesNewMeaning() {
        SearchActivity search = lookUp(0, "apple");
        search.findViewById(R.id.btn_edit).performClick();
        AlertDialog dialog = getLatestAlertDialog();
        EditText mean = dialog.findViewById(R.id.etMean);
        assertEquals("사과; 사과나무의 열매 (fruit)", text(mean));
        mean.setText("사과 (edited)");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("사과 (edited)", WordManager.instance().getHistoryList().getWordBySpell("apple").mean);
        assertEquals("사과 (edited)", text(search.findViewById(R.id.tv_mean)));
    }

    // S9: with dictionary 6 a tapped {word} link shows that word, and back returns to the earlier one
    @Test
    public void linkShowsWordAndBackReturns() {
        SearchActivity search = lookUp(4, "apple");
        tapLink(search.findViewById(R.id.tv_mean), "fruit");
        assertEquals("fruit", text(search.findViewById(R.id.tv_spell)));
        assertTrue(text(search.findViewById(R.id.tv_mean)).startsWith("the ripened seed-bearing"));
        shadowOf(search).clearNextStartedActivities();
        search.findViewById(R.id.btnWebDic).performClick();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(shadowOf(search).getNextStartedActivity().getExtras());
        parcel.setDataPosition(0);
        assertEquals(2, ((WordHistory) parcel.readBundle(getClass().getClassLoader()).getSerializable("history")).size());
        search.onBackPressed();
        assertEquals("apple", text(search.findViewById(R.id.tv_spell)));
        assertEquals("apple", text(search.findViewById(R.id.tfKeyword)));
    }

    // H2: in the history tab with dictionary 6 a tapped link shows the linked word, back the first
    @Test
    public void historyLinkShowsLinkedWord() {
        HistoryActivity history = openInHistory(4, "apple");
        tapLink(history.findViewById(R.id.tv_mean), "fruit");
        assertEquals("fruit (origin:apple)", text(history.findViewById(R.id.tv_spell)));
        history.onBackPressed();
        assertEquals("apple", text(history.findViewById(R.id.tv_spell)));
    }

    // H2: a word in the history word view's meaning opens the popup, recorded in history, with
    // the meaning on its tabs and after a swipe; its star marks the word shown
    @Test
    public void historyWordViewOpensPopup() {
        HistoryActivity history = openInHistory(0, "bookstore");
        TextView mean = history.findViewById(R.id.tv_mean);
        tapWord(mean, "book");
        assertEquals("book", WordManager.instance().getHistoryList().getWordAt(0).spell);
        assertEquals("책, 서적; 예약하다", text(getLatestAlertDialog().findViewById(R.id.tv_mean)));
        getLatestAlertDialog().findViewById(R.id.btn_embed_ke2).performClick();
        getLatestAlertDialog().findViewById(R.id.checkbox).performClick();
        assertTrue(WordManager.instance().getHistoryList().getWordBySpell("book").checked);
        tapWord(mean, "store");
        assertEquals("가게, 상점; 저장하다, 보관하다", text(getLatestAlertDialog().findViewById(R.id.tv_mean)));
        assertEquals("book", swipe(100));
        assertEquals("책, 서적; 예약하다", text(getLatestAlertDialog().findViewById(R.id.tv_mean)));
    }

    // H2: the popup of a word that no dictionary has stays open through a swipe
    @Test
    public void unknownWordPopupSurvivesSwipe() {
        launch();
        WordManager.instance().getHistoryList().addHistory(new Word("qux", "모름 (zzword)"));
        HistoryActivity history = openFirstHistoryRow();
        tapWord(history.findViewById(R.id.tv_mean), "zzword");
        swipe(100);
        assertTrue(getLatestAlertDialog().isShowing());
    }

    /** Launches, picks dictionary tab index (of 5) and searches the word with Enter. */
    private SearchActivity lookUp(int tab, String word) {
        launch();
        chooseDictionary(tab, 5);
        SearchActivity search = searchTab();
        type(search, word);
        pressEnter(search);
        return search;
    }

    /** Looks the word up as lookUp does, then opens it from the history tab's list. */
    private HistoryActivity openInHistory(int tab, String word) {
        lookUp(tab, word);
        return openFirstHistoryRow();
    }

    private static void tapWord(TextView view, String word) {
        int at = view.getText().toString().indexOf(word);
        ((Spannable) view.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
        idle();
    }

    /** Taps the word's last link at its last letter (legacy text layout finds only line ends). */
    private static void tapLink(TextView view, String word) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, 480, view.getMeasuredHeight());
        Layout layout = view.getLayout();
        int offset = view.getText().toString().lastIndexOf(word) + word.length() - 1;
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        view.getMovementMethod().onTouchEvent(view, (Spannable) view.getText(),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Swipes dx px on the popup's footer, below its children; gives the word then shown. */
    private static String swipe(int dx) {
        View footer = getLatestAlertDialog().findViewById(R.id.wordview_footer);
        float y = footer.getHeight();
        footer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, y, 0));
        footer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150 + dx, y, 0));
        return text(getLatestAlertDialog().findViewById(R.id.tv_spell));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}

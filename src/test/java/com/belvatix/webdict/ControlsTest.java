/*
 * Exercises the app's controls and helpers one at a time under Robolectric, building each directly
 * instead of through the launcher, with the singletons reset before each test by AppTestSupport.
 * Most tests build a view, force a fixed-size layout through the private helpers at the end, then
 * read its children, drawables, pixels or loaded urls. The crash test swaps the JVM security
 * manager and restores it in finally, so a failure there cannot block System.exit for later tests.
 */
package com.belvatix.webdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.webdict.controls.SegmentedControl;
import com.belvatix.webdict.controls.SegmentedControlButton;
import com.belvatix.webdict.controls.SpellingView;
import com.belvatix.webdict.misc.DicLinkMovementMethod;
import com.belvatix.webdict.misc.WordHistory;
import com.belvatix.webdict.view.ExpandableAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends AppTestSupport {
    /**
     * The test application, whose files folder holds the log.txt the crash test reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // P4: MyApplication logs its start, and an uncaught crash's stack trace before it exits with 2
    @Test
    public void applicationLogsStartAndCrash() throws Exception {
        // A one-element array lets the anonymous SecurityManager hand the exit status back.
        int[] exit = {-1};
        SecurityManager previous = System.getSecurityManager();
        // System.exit now throws instead of ending the test JVM; checkPermission is emptied so
        // everything else is still allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) { }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                // The status is kept before throwing, and the throw stops the exit.
                throw new SecurityException();
            }
        });
        try {
            // The exception is left uncaught on a new thread so it reaches the default uncaught
            // exception handler the application is expected to install.
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("crash in test");
            });
            crash.start();
            // join returns only after the thread ends, and its uncaught handler runs on that
            // thread before it ends, so the log is written by now.
            crash.join();
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(2, exit[0]);
        String log = new String(Files.readAllBytes(new File(context.getFilesDir(), "log.txt").toPath()), "UTF-8");
        // Each line has a timestamp before "tag: message", so the test looks for the tag and
        // message only.
        assertTrue(log.contains("APP: onCreate\n"));
        // The trace starts with the exception's toString, then each frame on its own line as a tab
        // and "at ".
        assertTrue(log.contains("APP: java.lang.IllegalStateException: crash in test\n\tat "));
    }

    // P2: the FAQ list shows FaqData groups, expands one to its answers, the arrow down then up
    @Test
    public void faqListExpandsGroups() {
        // Two groups, each with a single answer.
        ArrayList<FaqData> faq = new ArrayList<>();
        for (String title : new String[]{"How to search?", "How to star?"}) {
            FaqData data = new FaqData();
            data.Title = title;
            data.Answer.add(title + " answer");
            faq.add(data);
        }
        ExpandableListView list = new ExpandableListView(context);
        list.setAdapter(new ExpandableAdapter(context, faq));
        // Layout makes the list create its rows; before it getChildCount is 0.
        layout(list, 480, 800);
        assertEquals(2, list.getChildCount());
        assertEquals("How to star?", text(list.getChildAt(1), R.id.text));
        assertArrow(R.drawable.icon_list_arrow_dn, list.getChildAt(0));

        // Expanding group 0 inserts its answer at row 1, so three rows show after the next layout.
        list.performItemClick(list.getChildAt(0), 0, 0);
        layout(list, 480, 800);
        assertEquals(3, list.getChildCount());
        // Answer rows use text1 while group rows use R.id.text, so each is read through its own
        // id.
        assertEquals("How to search? answer", text(list.getChildAt(1), android.R.id.text1));
        assertArrow(R.drawable.icon_list_arrow_up, list.getChildAt(0));
    }

    // P2: IconAlertDialog lists its items with their icons and calls back with the chosen row
    @Test
    public void iconDialogCallsBackWithRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResTool.init(activity);
        int[] chosen = {-1};
        new IconAlertDialog().show(activity, "Options", R.drawable.icon_edit, new int[]{R.string.copy, R.string.delete},
                new Integer[]{R.drawable.ic_file_copy_black_36, R.drawable.ic_delete_black_36}, (dialog, item) -> chosen[0] = item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1 is built from the adapter directly, so its text and icon can be read without
        // laying out the list.
        TextView row = dialog.getListView().getAdapter().getView(1, null, dialog.getListView()).findViewById(android.R.id.text1);
        assertEquals(activity.getString(R.string.delete), row.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable; getCreatedFromResId ties it to its
        // resource id.
        assertEquals(R.drawable.ic_delete_black_36, shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());

        shadowOf(dialog).clickOnItem(1);
        assertEquals(1, chosen[0]);
    }

    // P2: SegmentedControl steps in switch mode, picks by x in touch mode, tells its listener
    @Test
    public void segmentedControlChangesByTouch() {
        SegmentedControl control = new SegmentedControl(context);
        control.setTitles(new String[]{"EK", "KE", "EE"});
        layout(control, 300, 40);
        List<Integer> changes = new ArrayList<>();
        control.setOnSegmentChangeListener(c -> changes.add(c.getSelectedIndex()));
        // Three touches at x=10, over the first segment, are expected to step the selection 0 to 1
        // to 2 to 0, so in switch mode the position does not matter.
        for (int i = 0; i < 3; i++) touch(control, 10);
        control.setSwitchTouchMode(false);
        // With switch mode off, x=250 lies in the third of three 100-pixel segments, giving index
        // 2.
        touch(control, 250);
        touch(control, 299);
        // The touch at 299 lands on segment 2 again and adds nothing, so the listener is expected
        // to fire only on a change.
        assertEquals(Arrays.asList(1, 2, 0, 2), changes);
    }

    // P2: SegmentedControlButton draws unchecked and checked in their own colours
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void segmentButtonDrawsBothStates() {
        SegmentedControlButton button = new SegmentedControlButton(context);
        button.setText("EK");
        layout(button, 200, 60);
        // Pixel (8,8), inside the button, is sampled before and after the click.
        int unchecked = pixel(button);
        button.performClick();
        assertTrue(button.isChecked());
        int checked = pixel(button);
        // Channels are compared rather than exact colours: red equals green unchecked, and green
        // tops blue by more than 100 checked.
        assertEquals(Color.red(unchecked), Color.green(unchecked));
        assertTrue(Color.green(checked) > Color.blue(checked) + 100);
    }

    // P2: SpellingView hides the letters, reveals them one by one, then is clear; all rows fit its height
    @Test
    public void spellingViewRevealsLetters() {
        SpellingView view = new SpellingView(context);
        view.setWord(new Word("Ice-cream"));
        assertFalse(view.isClear());
        // True only when the letter reveals something new, so repeating 'c' gives false.
        assertTrue(view.setMaskAlphabet('c'));
        assertFalse(view.setMaskAlphabet('c'));
        for (char c : "irea".toCharArray()) view.setMaskAlphabet(c);
        // After c, i, r, e and a only 'm' is missing; the 'I' counts as revealed by 'i', and the
        // hyphen needs no letter.
        assertFalse(view.isClear());
        view.setMaskAlphabet('m');
        assertTrue(view.isClear());
        // An unspecified height lets the view choose its own, which every text row must fit
        // within.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 200, view.getMeasuredHeight());
        float[] lowest = {0};
        // This Canvas records the lowest text baseline instead of drawing, so no graphics mode is
        // needed.
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                lowest[0] = Math.max(lowest[0], y);
            }
        });
        assertTrue(lowest[0] <= view.getMeasuredHeight());
    }

    // P2: WebDictionary names its sites, builds their URLs and loads the search script
    @Test
    public void webDictionaryNamesUrlsAndScript() {
        assertEquals("영한 (D)", WebDictionary.getDictionaryName(10));
        assertEquals("https://en.m.wikipedia.org/wiki/Apple", WebDictionary.getDictionaryUrl(15, "apple"));
        // The shadow WebView records each loaded url without any network.
        WebView web = new WebView(context);
        WebDictionary.viewWord(web, 13, "apple");
        assertEquals("https://dict.naver.com/enendict/#/search?query=apple", shadowOf(web).getLastLoadedUrl());
        // The expected url holds dictionary 11's script, so the call for 14 must load nothing; the
        // apostrophe comes out as \' to stay inside the single-quoted script string.
        WebDictionary.setSearchKeywordScript(web, 11, "it's");
        WebDictionary.setSearchKeywordScript(web, 14, "cat");
        assertEquals("javascript:(function(){document.getElementById('main_input').value='it\\'s';}   )();",
                shadowOf(web).getLastLoadedUrl());
    }

    // P2: WordHistory walks back only with dictionary 6, and renders {word} as links
    @Test
    public void wordHistoryWalksBackAndRendersLinks() {
        WordHistory history = new WordHistory();
        for (String word : new String[]{"apple", "tree", "fruit"}) history.add(word);
        EditText search = new EditText(context);
        // With the default dictionary 1, processBack gives null.
        assertNull(history.processBack(search));
        // The dictionary is app-wide state; with 6, processBack steps back from fruit to tree and
        // writes it into the field.
        WordManager.instance().dictionary = 6;
        assertEquals("tree", history.processBack(search).word);
        assertEquals("tree", search.getText().toString());

        TextView mean = new TextView(context);
        DicLinkMovementMethod method = new DicLinkMovementMethod(context, word -> { });
        // Braces become links: the text drops them, and each URLSpan's url is the bare word, with
        // links[1] the second one.
        history.updateEmbedWord(new Word("pear", "a {fruit} of a {tree}"), mean, context, method);
        Spanned text = (Spanned) mean.getText();
        assertEquals("a fruit of a tree", text.toString());
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals("tree", links[1].getURL());
        // The method must be set on the view for taps on the links to reach it.
        assertEquals(method, mean.getMovementMethod());
    }

    // P3: Word and KeyData come back whole from a Parcel
    @Test
    public void wordAndKeyDataSurviveParcel() {
        Word word = new Word("apple", "사과", "ǽpl");
        word.id = 7;
        word.orgId = 3;
        word.checked = true;
        word.index = 5;
        KeyData key = new KeyData();
        key.setKey("trans_from");
        key.setValue("en");
        Parcel parcel = Parcel.obtain();
        word.writeToParcel(parcel, 0);
        new KeyData$$Parcelable(key).writeToParcel(parcel, 0);
        // Both objects share one parcel, read back from position 0 in write order, so each reader
        // must take exactly what its writer wrote.
        parcel.setDataPosition(0);
        Word back = Word.CREATOR.createFromParcel(parcel);
        KeyData read = KeyData$$Parcelable.CREATOR.createFromParcel(parcel).getParcel();
        // favor was never set and must come back false.
        assertEquals(Arrays.asList(7L, 3L, "apple", "사과", "ǽpl", true, false, 5, "trans_from", "en"), Arrays.asList(back.id,
                back.orgId, back.spell, back.mean, back.phonetic, back.checked, back.favor, back.index, read.getKey(), read.getValue()));
    }

    /**
     * Exact measure specs, then layout at the origin, give the view this size as if a parent had
     * placed it.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, float x) {
        // Only ACTION_DOWN is sent, so the tested controls must act on the down event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertArrow(int drawable, View group) {
        assertEquals(drawable, shadowOf(((ImageView) group.findViewById(R.id.indicator)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Sampling (8,8) needs a view at least 9 pixels wide and high.
     */
    private static int pixel(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(8, 8);
    }
}

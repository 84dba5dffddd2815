/*
 * Checks the settings popup for web dictionaries and how it shapes the dictionary tab.
 * openSettings clicks the fourth child of the keyword field's parent, then lays out the latest
 * alert dialog's list so that rows exist to tap or long-press; ok presses the positive button and
 * idles. The tab titles are read from the SegmentedControl's private titles field and compared
 * with the EMBED titles followed by the names of the enabled web dictionaries.
 */
package com.belvatix.webdict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.belvatix.webdict.controls.SegmentedControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebDictSettingsTest extends AppTestSupport {
    /**
     * The first five titles in every expected array here; web dictionaries follow from index 5.
     */
    private static final String[] EMBED = {"EK", "KE", "K→E", "Idiom", "EE"};

    /** Opens the settings popup from the search tab's settings view and returns its list. */
    private ListView openSettings() {
        View keyword = searchTab().findViewById(R.id.tfKeyword);
        ((ViewGroup) keyword.getParent()).getChildAt(3).performClick();
        idle();
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Measured and laid out by hand because an unlaid ListView has no child views, so
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static void tap(ListView list, int position) {
        // The position also serves as the child index and the id, which holds because the laid-out
        // list shows rows from 0.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private SegmentedControl dicTab() {
        return (SegmentedControl) host.findViewById(R.id.dicTab);
    }

    private String[] titles() {
        return ReflectionHelpers.getField(dicTab(), "titles");
    }

    private static String[] concat(String... web) {
        // For example, concat("A", "B") gives the five EMBED titles followed by A and B, seven
        // entries in all.
        String[] all = new String[EMBED.length + web.length];
        System.arraycopy(EMBED, 0, all, 0, EMBED.length);
        System.arraycopy(web, 0, all, EMBED.length, web.length);
        return all;
    }

    // S8, S10: switching and ordering web dictionaries changes the dictionary tab, survives a
    // new start, and a web dictionary chosen there loads its page for a search
    @Test
    public void settingsOrderTabAndWebSearch() {
        launch();
        ListView list = openSettings();
        // Rows 0 and 2 are switched on; the expected titles show that the long press on row 2 puts
        // its dictionary, 12, ahead of row 0's, 10.
        tap(list, 0);
        tap(list, 2);
        list.getChildAt(2).performLongClick();
        ok();
        String[] expected = concat(WebDictionary.getDictionaryName(12), WebDictionary.getDictionaryName(10));
        assertArrayEquals(expected, titles());

        // A reset and a second launch show that the order is read back from storage and not kept
        // in memory.
        resetSingletons();
        launch();
        assertArrayEquals(expected, titles());
        // Index 5 is the first web title, which is dictionary 12.
        chooseDictionary(5, titles().length);
        assertEquals(12, WordManager.instance().dictionary);
        SearchActivity search = searchTab();
        type(search, "apple");
        pressEnter(search);
        WebView web = (WebView) search.findViewById(R.id.webView1);
        assertEquals(WebDictionary.getDictionaryUrl(12, "apple"), shadowOf(web).getLastLoadedUrl());
    }

    // S8: switching off the web dictionary in use makes the tab fall back to English–Korean
    @Test
    public void switchingOffCurrentWebDictionaryFallsBackToEk() {
        launch();
        tap(openSettings(), 0);
        ok();
        // With only row 0 switched on, tab index 5 is dictionary 10.
        chooseDictionary(5, titles().length);
        assertEquals(10, WordManager.instance().dictionary);
        // Switching the same row off while it is current removes its tab, and the selection falls
        // back to index 0, dictionary 1.
        tap(openSettings(), 0);
        ok();
        assertArrayEquals(EMBED, titles());
        assertEquals(1, WordManager.instance().dictionary);
        assertEquals(0, dicTab().getSelectedIndex());
    }
}

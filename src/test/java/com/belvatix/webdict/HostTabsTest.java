/*
 * Checks how the host activity holds the tab activities and which commands tab changes send,
 * recorded from the host, and that tab activities survive a resume before word data is loaded. The
 * first test walks through history, favorites, a retap, then the dictionary tab and a touch on its
 * segmented control. The second sets up the activities on their own and loads WordManager only
 * between setup and resume.
 */
package com.belvatix.webdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvatix.webdict.controls.SegmentedControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostTabsTest extends AppTestSupport {

    // Issue 3 (H7, S9, S10): the tabs live under the host, send their messages, and the dictionary tab follows
    @Test
    public void tabsSendMessagesAndDictionaryTabFollows() {
        launch();
        // Commands are captured from here on, so those sent during launch are not in the list.
        List<String> commands = recordCommands(host);
        WordManager manager = WordManager.instance();
        SegmentedControl dicTab = (SegmentedControl) host.findViewById(R.id.dicTab);

        HistoryActivity history = showTab(1);
        assertEquals(host, history.getParent());
        assertEquals(1, manager.currentTabIndex);
        // Showing history sends showDictionaryTab then tabclick, in that order.
        assertEquals(Arrays.asList("showDictionaryTab", "tabclick"), commands);
        assertEquals(View.GONE, dicTab.getVisibility());

        HistoryActivity favorites = showTab(2);
        assertEquals(host, favorites.getParent());
        assertEquals("favorites", favorites.getIntent().getStringExtra("mode"));
        assertEquals(2, manager.currentTabIndex);

        commands.clear();
        // Showing favorites while it is current is a retap, sent as retabclick.
        showTab(2);
        assertEquals("retabclick", commands.get(0));

        host.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        idle();
        assertEquals(0, manager.currentTabIndex);
        assertEquals(View.VISIBLE, dicTab.getVisibility());

        // Five segments (1, 2, 3, 4, 6; the web dictionaries start switched off): touch the fourth.
        commands.clear();
        // The control is measured and laid out at 500 by 40 by hand so touch coordinates map onto
        // its segments.
        dicTab.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        dicTab.layout(0, 0, 500, 40);
        long now = SystemClock.uptimeMillis();
        // x = 350 of 500 lands in the fourth of five segments, whose dictionary in the list 1, 2,
        // 3, 4, 6 is 4.
        dicTab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 350, 20, 0));
        idle();
        assertEquals(4, manager.dictionary);
        assertTrue(commands.contains("changedic"));
    }

    // P6: tabs started before the word data is loaded open, and resume once it is loaded, without a crash
    @Test
    public void tabsResumeBeforeWordDataLoads() {
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        // Loading happens only after both activities are set up; the test passes if the pause and
        // resume that follow do not throw.
        WordManager.instance().load(RuntimeEnvironment.getApplication());
        search.pause().resume();
        history.pause().resume();
    }
}

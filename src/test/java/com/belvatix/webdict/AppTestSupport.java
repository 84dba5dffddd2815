package com.belvatix.webdict;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.belvatix.webdict.controls.RealmManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app from its launcher the way a user does, with the app's singletons made anew
 * for each test (each test has a new app and files folder).
 */
public abstract class AppTestSupport {
    protected MainActivity host;

    @Before
    public void resetSingletons() {
        ReflectionHelpers.setStaticField(WordManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WordContainerManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RealmManager.class, "_instance", null);
    }

    protected MainActivity launch() {
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return host;
    }

    protected SearchActivity searchTab() {
        return (SearchActivity) host.getLocalActivityManager().getActivity("search");
    }

    /** Brings tab 1 (history) or 2 (favorites) to the front and returns its activity. */
    protected HistoryActivity showTab(int index) {
        TabHost tabs = host.getTabHost();
        tabs.getTabWidget().getChildTabViewAt(index).performClick();
        idle();
        return (HistoryActivity) host.getCurrentActivity();
    }

    /** Brings the history tab to the front and opens the word of its first row. */
    protected HistoryActivity openFirstHistoryRow() {
        HistoryActivity history = showTab(1);
        ListView list = history.getListView();
        list.getAdapter().getView(0, null, list).performClick();
        return history;
    }

    /** Touches segment index of the host's dictionary tab, which shows count segments. */
    protected void chooseDictionary(int index, int count) {
        View tab = host.findViewById(R.id.dicTab);
        float x = (index + 0.5f) * tab.getWidth() / count;
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        idle();
    }

    /** Records the command of each app message (WordManager.sendMessage) sent from now on. */
    protected static List<String> recordCommands(Context context) {
        List<String> commands = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent.getStringExtra("command"));
            }
        }, new IntentFilter(WordManager.MESSAGE_ACTION));
        return commands;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void type(Activity activity, String text) {
        EditText field = (EditText) activity.findViewById(R.id.tfKeyword);
        field.setText(text);
        idle();
    }

    protected static void pressEnter(Activity activity) {
        EditText field = (EditText) activity.findViewById(R.id.tfKeyword);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }
}

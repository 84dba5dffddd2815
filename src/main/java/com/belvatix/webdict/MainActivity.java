/*
 * Sets up resources and the shared WordManager before the layout, then links the dictionary
 * segment and the three tabs to WordManager. It does this through WordManager's fields and its
 * sendMessage notices. A local broadcast receiver lets other screens show or hide the dictionary
 * segment with the command "showDictionaryTab". Tab taps are handled here so that a tap on the tab
 * already in front becomes "retabclick" instead of being ignored.
 */
package com.belvatix.webdict;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TabHost;

import com.belvatix.webdict.controls.SegmentedControl;

/**
 * The launcher: the dictionary tab above a tab host with 0 search, 1 history and 2 favorites.
 */
public class MainActivity extends TabActivity {
    /**
     * Assigned in onCreate before the receiver is registered, so onReceive always finds it set.
     */
    private SegmentedControl dicTab;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("showDictionaryTab".equals(intent.getStringExtra("command"))) {
                // Only the value "true" shows the segment. Any other value, or none, hides it with
                // GONE so it takes no space.
                dicTab.setVisibility("true".equals(intent.getStringExtra("value")) ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ResTool must be set up before any resource lookup through it.
        ResTool.init(this);
        final WordManager manager = WordManager.instance();
        manager.load(this);
        setContentView(R.layout.activity_main);

        dicTab = (SegmentedControl) findViewById(R.id.dicTab);
        dicTab.setSwitchTouchMode(false);
        dicTab.setOnSegmentChangeListener(new SegmentedControl.OnSegmentChangeListener() {
            @Override
            public void onChange(SegmentedControl control) {
                // The selected segment index chooses the active dictionary, and other screens
                // learn of it through the "changedic" notice.
                manager.dictionary = manager.getTabDictionary(control.getSelectedIndex());
                manager.sendMessage(MainActivity.this, "changedic", null);
            }
        });
        manager.setDictionaryTab(dicTab);
        // Registered here and unregistered in onDestroy, matching the activity's lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(WordManager.MESSAGE_ACTION));

        final TabHost host = getTabHost();
        // The order of addTab fixes the indices 0, 1 and 2 that currentTabIndex and getCurrentTab
        // use.
        host.addTab(host.newTabSpec("search").setIndicator(getString(R.string.tab_search))
                .setContent(new Intent(this, SearchActivity.class)));
        host.addTab(host.newTabSpec("history").setIndicator(getString(R.string.tab_history))
                .setContent(new Intent(this, HistoryActivity.class)));
        // History and favorites run the same activity, and only the "mode" extra set to
        // "favorites" tells them apart.
        host.addTab(host.newTabSpec("favorites").setIndicator(getString(R.string.tab_favorites))
                .setContent(new Intent(this, HistoryActivity.class).putExtra("mode", "favorites")));
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // A tab tap has already set this index before the switch; this line also covers
                // tab changes that arrive by other paths.
                manager.currentTabIndex = host.getCurrentTab();
                // The search tab needs the dictionary tab, which the word list tabs hide.
                if (manager.currentTabIndex == 0) dicTab.setVisibility(View.VISIBLE);
                // The tab id, such as "history", travels with the notice.
                manager.sendMessage(MainActivity.this, "tabclick", tabId);
            }
        });
        // A tap on the tab in front sends "retabclick"; any other tap switches tabs.
        for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
            final int index = i;
            // This listener replaces the tab widget's own click handling, so a tap switches tabs
            // only through setCurrentTab below.
            host.getTabWidget().getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, with favorites (2) in front, tapping favorites again sends
                    // "retabclick" and the tab stays the same.
                    if (host.getCurrentTab() == index) {
                        manager.sendMessage(MainActivity.this, "retabclick", null);
                    } else {
                        // Set first, so a tab created now knows it is in front.
                        manager.currentTabIndex = index;
                        // The switch fires onTabChanged, which sends "tabclick".
                        host.setCurrentTab(index);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super keeps the receiver from outliving the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}

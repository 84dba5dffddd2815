package com.belvatix.webdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFlowTest extends AppTestSupport {

    @Test
    public void typingListsPrefixMatches() {
        launch();
        SearchActivity search = searchTab();
        type(search, "app");
        ListView list = search.getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void enterShowsWordRecordsHistoryAndOpensSite() {
        launch();
        SearchActivity search = searchTab();
        type(search, "apple");
        pressEnter(search);
        assertEquals("apple", ((TextView) search.findViewById(R.id.tv_spell)).getText().toString());
        assertTrue(((TextView) search.findViewById(R.id.tv_mean)).getText().toString().contains("사과"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.embed_dic_view).getVisibility());
        assertEquals("apple", WordManager.instance().getHistoryList().getWordAt(0).spell);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(WebNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("apple", next.getStringExtra("query"));
    }
}

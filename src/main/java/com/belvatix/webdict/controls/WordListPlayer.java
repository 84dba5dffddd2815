package com.belvatix.webdict.controls;

import android.content.Context;

import com.belvatix.webdict.WordManager;

/**
 * Speaks through a word list; the listener tells the position and moves on.
 */
public class WordListPlayer {

    public interface WordListPlayListener {
        void playNext();

        int getCurrent();

        int getCount();
    }

    private WordListPlayListener listener;

    public WordListPlayer(Context context, WordListPlayListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the speech under way.
     */
    public void stop() {
        WordManager.instance().stopSound();
    }

    public void dispose() {
        stop();
        listener = null;
    }
}

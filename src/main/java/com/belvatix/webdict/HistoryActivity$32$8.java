package com.belvatix.webdict;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class HistoryActivity$32$8 implements android.view.View.OnTouchListener {
	final HistoryActivity$32 this$1;
	final TextView val$tvMean;
	final TextView val$tvPhonetic;
	final TextView val$tvSpell;

	HistoryActivity$32$8(HistoryActivity$32 outer, TextView textview, TextView textview1, TextView textview2) {
		this$1 = outer;
		val$tvSpell = textview;
		val$tvMean = textview1;
		val$tvPhonetic = textview2;
	}

	/**
	 * Prefers the EK entry over the KE entry. A null word, or no match in either dictionary,
	 * leaves the views unchanged.
	 */
	public void viewWord(Word word) {
		if (word == null)
			return;
		this$1.this$0.popupWord = this$1.this$0.manager.getEKDictionary().getWordBySpell(word.spell);
		Word keWord = this$1.this$0.manager.getKEDictionary().getWordBySpell(word.spell);
		if (this$1.this$0.popupWord == null)
			this$1.this$0.popupWord = keWord;
		if (this$1.this$0.popupWord != null) {
			val$tvSpell.setText(this$1.this$0.popupWord.spell);
			val$tvMean.setClickable(false);
			if (!this$1.this$0.popupWord.phonetic.isEmpty()) {
				val$tvPhonetic.setText((new StringBuilder()).append("[").append(this$1.this$0.popupWord.phonetic)
						.append("]").toString());
			}
		}
	}

	/**
	 * A horizontal swipe of more than 40 px steps through wordHistory, clamped to its ends.
	 * Returning false lets the view handle the event too.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// 0 and 1 are MotionEvent ACTION_DOWN and ACTION_UP.
		if (action == 0) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			this$1.this$0.pressPos = new Point(x, y);
		} else if (action == 1) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int dx = x - this$1.this$0.pressPos.x;
			int dy = y - this$1.this$0.pressPos.y;
			// Keep only the dominant swipe direction
			if (Math.abs(dx) > Math.abs(dy))
				dy = 0;
			else
				dx = 0;
			// Pressing at x=100 and releasing at x=150 gives dx=50: a right swipe that steps one
			// word back.
			if (dx > 40) {
				this$1.this$0.posHistory = this$1.this$0.posHistory - 1;
				if (this$1.this$0.posHistory < 0)
					this$1.this$0.posHistory = 0;
				viewWord((Word) this$1.this$0.wordHistory.get(this$1.this$0.posHistory));
			} else if (dx < -40) {
				this$1.this$0.posHistory = this$1.this$0.posHistory + 1;
				if (this$1.this$0.wordHistory.size() - 1 < this$1.this$0.posHistory)
					this$1.this$0.posHistory = this$1.this$0.wordHistory.size() - 1;
				viewWord((Word) this$1.this$0.wordHistory.get(this$1.this$0.posHistory));
			}
		}
		return false;
	}
}

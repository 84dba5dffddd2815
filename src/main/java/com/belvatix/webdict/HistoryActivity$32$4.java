package com.belvatix.webdict;

import android.view.View;

class HistoryActivity$32$4 implements android.view.View.OnClickListener {
	final HistoryActivity$32 this$1;

	HistoryActivity$32$4(HistoryActivity$32 outer) {
		this$1 = outer;
	}

	/**
	 * Plays the popup word's spelling, or mWord when no popup word is set.
	 */
	public void onClick(View v) {
		if (this$1.this$0.popupWord != null)
			WordManager.instance().playEnglishSound(this$1.this$0.popupWord.spell);
		else
			WordManager.instance().playEnglishSound(this$1.mWord);
	}
}

package com.belvatix.webdict;

import android.view.View;

class HistoryActivity$32$5 implements android.view.View.OnClickListener {
	final HistoryActivity$32 this$1;

	HistoryActivity$32$5(HistoryActivity$32 outer) {
		this$1 = outer;
	}

	/**
	 * Does nothing when no popup word is set.
	 */
	public void onClick(View v) {
		if (this$1.this$0.popupWord != null)
			this$1.this$0.searchWebsite(this$1.this$0.popupWord.spell);
	}
}

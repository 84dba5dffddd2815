package com.belvatix.webdict;

import android.view.View;

class HistoryActivity$32$6 implements android.view.View.OnClickListener {
	final HistoryActivity$32 this$1;

	HistoryActivity$32$6(HistoryActivity$32 outer) {
		this$1 = outer;
	}

	/**
	 * Clears the swipe history before dismissing the dialog.
	 */
	public void onClick(View v) {
		this$1.this$0.wordHistory.clear();
		this$1.this$0.ad.dismiss();
	}
}

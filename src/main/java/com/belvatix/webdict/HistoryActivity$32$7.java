package com.belvatix.webdict;

import android.content.DialogInterface;

class HistoryActivity$32$7 implements android.content.DialogInterface.OnCancelListener {
	final HistoryActivity$32 this$1;

	HistoryActivity$32$7(HistoryActivity$32 outer) {
		this$1 = outer;
	}

	/**
	 * Cancelling the dialog also clears the swipe history.
	 */
	public void onCancel(DialogInterface dialog) {
		this$1.this$0.wordHistory.clear();
	}
}

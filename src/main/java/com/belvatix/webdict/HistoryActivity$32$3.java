package com.belvatix.webdict;

import android.view.View;
import android.widget.Toast;

class HistoryActivity$32$3 implements android.view.View.OnClickListener {
	final HistoryActivity$32 this$1;

	HistoryActivity$32$3(HistoryActivity$32 outer) {
		this$1 = outer;
	}

	/**
	 * Opens the move-to-folder popup for the current word, or toasts that the word does not exist.
	 */
	public void onClick(View view) {
		if (this$1.this$0.popupWord != null) {
			this$1.this$0.moveToMyFolderPopup(this$1.this$0.popupWord, true);
		} else {
			Toast.makeText(this$1.this$0, this$1.this$0.getString(R.string.not_exist_word), 500).show();
		}
	}
}

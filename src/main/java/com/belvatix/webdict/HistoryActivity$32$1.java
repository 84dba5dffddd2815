package com.belvatix.webdict;

import android.util.Log;
import android.view.View;

import com.belvatix.webdict.controls.CheckBoxEx;

class HistoryActivity$32$1 implements android.view.View.OnClickListener {
	final HistoryActivity$32 this$1;
	final CheckBoxEx val$checkBox;

	HistoryActivity$32$1(HistoryActivity$32 outer, CheckBoxEx checkboxex) {
		this$1 = outer;
		val$checkBox = checkboxex;
	}

	/**
	 * Copies the checkbox state into the popup word, saves it in history and notifies listeners. A
	 * newly checked word may also be copied into the auto-copy folders.
	 */
	public void onClick(View view) {
		if (this$1.this$0.popupWord != null) {
			this$1.this$0.popupWord.checked = val$checkBox.isChecked();
			Log.d("DJ", (new StringBuilder()).append("isChecked = ").append(this$1.this$0.popupWord.checked).toString());
			WordManager.instance().getHistoryList().setChecked(this$1.this$0.popupWord.id,
					this$1.this$0.popupWord.checked);
			this$1.this$0.manager.sendMessage(this$1.this$0, "notiChangeHistory", "");
			if (this$1.this$0.popupWord.checked)
				if (WordManager.instance().getHistoryList().autoCopyFolder(this$1.this$0.popupWord, true))
					this$1.this$0.manager.sendMessage(this$1.this$0, "notiChangeFolderList", "");
		} else {
			// With no popup word there is nothing to mark, so the box is forced back to unchecked.
			val$checkBox.setChecked(false);
		}
	}
}

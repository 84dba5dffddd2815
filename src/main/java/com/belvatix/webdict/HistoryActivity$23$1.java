package com.belvatix.webdict;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.belvatix.webdict.misc.WordEditReporter;

class HistoryActivity$23$1 implements WordEditReporter.OnReportListener {
	final HistoryActivity$23 this$1;
	final ProgressDialog val$dlg;

	HistoryActivity$23$1(HistoryActivity$23 info, ProgressDialog progressdialog) {
		this$1 = info;
		val$dlg = progressdialog;
	}

	/**
	 * Dismisses the progress dialog before anything else, then shows a short toast saying whether
	 * the edit report succeeded.
	 */
	public void onReportEditFinish(boolean succ) {
		val$dlg.dismiss();
		if (!succ)
			Toast.makeText(this$1.this$0, R.string.report_fail, 0).show();
		else
			Toast.makeText(this$1.this$0, R.string.report_edit_succ, 0).show();
	}
}

package com.belvatix.webdict;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the word folders at once; a tap on one hands its index to the listener. The
 * auto-copy caller adds an extra button, whose tap calls onFolderSelectOkButtonClick.
 */
public class FolderSelectPopup {

	public interface OnFolderSelectListener {
		void onFolderSelect(int index);

		void onFolderSelectOkButtonClick();
	}

	public FolderSelectPopup(Context context, String title, int iconRes, OnFolderSelectListener listener) {
		this(context, title, null, iconRes, listener, -1);
	}

	/**
	 * type tells a copy (1) from a move (2); both show the same list.
	 */
	public FolderSelectPopup(Context context, String title, int iconRes, OnFolderSelectListener listener, int selected, int type) {
		this(context, title, null, iconRes, listener, selected);
	}

	public FolderSelectPopup(Context context, String title, String buttonText, int iconRes, final OnFolderSelectListener listener, int selected) {
		WordContainerManager manager = WordManager.instance().getWordContainerManager();
		String[] names = new String[manager.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = manager.getWordContainerAt(i).getName();

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setIcon(iconRes)
				.setSingleChoiceItems(names, selected < names.length ? selected : -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.onFolderSelect(which);
					}
				})
				.setNegativeButton(ResTool.cancelString(), null);
		if (buttonText != null) {
			builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onFolderSelectOkButtonClick();
				}
			});
		}
		builder.show();
	}
}

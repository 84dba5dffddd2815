/*
 * Shows an array of strings as dialog rows on the item_textview layout. An entry "Sound|On" is
 * shown as "Sound : On", and the matching icon, if any, goes at the row's left.
 */
package com.belvatix.webdict;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Dialog rows with an optional icon each. A row written "title|On" shows its title and its state.
 */
public class CustomAlertDialogListAdapter extends ArrayAdapter<String> {
	private final int[] icons;

	public CustomAlertDialogListAdapter(Context context, String[] items) {
		this(context, items, null);
	}

	public CustomAlertDialogListAdapter(Context context, String[] items, int[] icons) {
		super(context, R.layout.item_textview, android.R.id.text1, items);
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		// The bar is escaped because split takes a regex. Any parts after the second are dropped,
		// and an entry without a bar shows unchanged.
		String[] parts = getItem(position).split("\\|");
		text.setText(parts.length > 1 ? parts[0] + " : " + parts[1] : parts[0]);
		// icons must have an entry for every position, and a 0 entry leaves that row without a
		// drawable.
		text.setCompoundDrawablesWithIntrinsicBounds(icons == null ? 0 : icons[position], 0, 0, 0);
		return view;
	}
}

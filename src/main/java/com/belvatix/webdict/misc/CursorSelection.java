/*
 * Keeps a selected flag per cursor row in an array sized once from the cursor's count; rows the
 * cursor gains later have no flag.
 */
package com.belvatix.webdict.misc;

import android.database.Cursor;

/**
 * Which rows of a cursor are selected, by row position.
 */
public class CursorSelection
{
	private Cursor cursor;
	private boolean[] selected;

	public CursorSelection(Cursor cursor)
	{
		this.cursor = cursor;
		// A null cursor gives an empty array, so any position then throws.
		selected = new boolean[cursor == null ? 0 : cursor.getCount()];
	}

	public Cursor getCursor()
	{
		return cursor;
	}

	public void selectAll()
	{
		java.util.Arrays.fill(selected, true);
	}

	public void deselectAll()
	{
		java.util.Arrays.fill(selected, false);
	}

	public int getSelectedCount()
	{
		int count = 0;
		for (boolean s : selected)
			if (s) count++;
		return count;
	}

	public boolean getSelected(int position)
	{
		return selected[position];
	}

	public void setSelected(int position, boolean select)
	{
		selected[position] = select;
	}
}

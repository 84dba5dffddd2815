/*
 * On a finger lift over a URLSpan, passes that span's url text to the listener and consumes the
 * event; any other touch goes to LinkMovementMethod.
 */
package com.belvatix.webdict.misc;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands the word of a tapped {word} link to the listener instead of opening it.
 */
public class DicLinkMovementMethod extends LinkMovementMethod
{
	public interface OnLinkClickListener
	{
		void onLinkClick(String word);
	}

	private OnLinkClickListener listener;

	public DicLinkMovementMethod(Context context, OnLinkClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
	{
		if (event.getAction() != MotionEvent.ACTION_UP)
			return super.onTouchEvent(widget, buffer, event);

		// Removing padding and adding scroll turns the touch point into layout coordinates, so the
		// right character is found even in a scrolled view.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
		// A zero-width range at the offset finds the spans covering that character; only the first
		// is used when several overlap.
		URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
		if (links.length == 0)
			return super.onTouchEvent(widget, buffer, event);

		listener.onLinkClick(links[0].getURL());
		return true;
	}
}

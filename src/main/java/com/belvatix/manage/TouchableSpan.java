/*
 * Paints a word span in black on transparent, or in white on grey while it is held down, and fills
 * a TextView with such spans. One shared movement method, PRESS_METHOD, finds the span under the
 * finger on ACTION_DOWN and sets its pressed flag. It clears the flag on the next event that is
 * not a move, and redraws the view on every event. The base LinkMovementMethod then handles the
 * tap itself.
 */
package com.belvatix.manage;

import android.content.Context;
import android.graphics.Color;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A word span that shows its pressed colours while touched. initMean makes every English word
 * of a meaning such a span, from the context's getClickableSpan.
 */
public abstract class TouchableSpan extends ClickableSpan {
	/**
	 * A letter followed by letters, apostrophes or hyphens: in "well-known don't 3x" the matches
	 * are "well-known", "don't" and "x".
	 */
	private static final Pattern ENGLISH_WORD = Pattern.compile("[A-Za-z][A-Za-z'-]*");

	private int textColor = Color.BLACK;
	private int pressedTextColor = Color.WHITE;
	private int pressedBackgroundColor = 0xFF808080;
	/**
	 * Read by updateDrawState and set only by PRESS_METHOD, so the span looks pressed only while a
	 * finger holds it.
	 */
	private boolean pressed;
	private Context context;

	public TouchableSpan(int textColor, int pressedTextColor, int pressedBackgroundColor) {
		this.textColor = textColor;
		this.pressedTextColor = pressedTextColor;
		this.pressedBackgroundColor = pressedBackgroundColor;
	}

	/**
	 * This constructor keeps the default colours. initMean needs a span built this way, and its
	 * context must implement CustomClickable for the cast below to work.
	 */
	public TouchableSpan(Context context) {
		this.context = context;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(pressed ? pressedTextColor : textColor);
		ds.bgColor = pressed ? pressedBackgroundColor : Color.TRANSPARENT;
		ds.setUnderlineText(false);
	}

	/**
	 * Shows the text in the view with each English word tappable.
	 */
	public void initMean(String text, TextView view) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = ENGLISH_WORD.matcher(text);
		while (matcher.find()) {
			// Each match gets its own new span from the screen, covering exactly the matched
			// characters.
			spannable.setSpan(((CustomClickable) context).getClickableSpan(matcher.group()),
					matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(spannable);
		// A single static instance serves every view, so the touched span is shared across them
		// all.
		view.setMovementMethod(PRESS_METHOD);
	}

	/**
	 * Link taps, with the touched span drawn pressed until the finger lifts.
	 */
	private static final LinkMovementMethod PRESS_METHOD = new LinkMovementMethod() {
		private TouchableSpan touched;

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			// The character offset under the finger picks the span. A touch outside any word
			// leaves touched null, and nothing is drawn pressed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int offset = widget.getOffsetForPosition(event.getX(), event.getY());
				TouchableSpan[] spans = buffer.getSpans(offset, offset, TouchableSpan.class);
				touched = spans.length > 0 ? spans[0] : null;
				if (touched != null) touched.pressed = true;
			} else if (touched != null && event.getAction() != MotionEvent.ACTION_MOVE) {
				touched.pressed = false;
				touched = null;
				Selection.removeSelection(buffer);
			}
			// Redrawing makes updateDrawState run again with the new pressed flag.
			widget.invalidate();
			return super.onTouchEvent(widget, buffer, event);
		}
	};
}

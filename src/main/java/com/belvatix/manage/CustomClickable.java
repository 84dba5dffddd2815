package com.belvatix.manage;

/**
 * A screen that makes a tappable span for a word shown in a meaning.
 */
public interface CustomClickable {
	TouchableSpan getClickableSpan(String word);
}

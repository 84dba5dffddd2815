/*
 * Keeps a back-navigation stack of looked-up words, plus a small cache of word items whose
 * rendered meaning can be reused. add() pushes onto the stack, reusing the cached item for the
 * same word or caching a new one. back() pops. updateEmbedWord() renders a meaning, caches it and
 * shows it in a TextView.
 */
package com.belvatix.webdict.misc;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import com.belvatix.webdict.Word;
import com.belvatix.webdict.WordManager;

import java.io.Serializable;
import java.util.ArrayList;

public class WordHistory implements Serializable
{
	public static class WordItem implements Serializable
	{
		public WordItem(String word, Spanned mean)
		{
			this.word = word;
			this.mean = mean;
		}
		
		public String word;
		// A Spanned can't be serialized; a copy comes back with no rendering and is rendered again.
		public transient Spanned mean;
	}
	
	/**
	 * Navigation stack whose last element is the current word; the same WordItem object can appear
	 * in it more than once.
	 */
	private ArrayList<WordItem> items = new ArrayList<WordItem>();
	/**
	 * Items are matched by exact word text, oldest first, at most cacheSize of them.
	 */
	private ArrayList<WordItem> cache = new ArrayList<WordHistory.WordItem>();
	private int cacheSize = 20;
	
	public WordHistory()
	{	
	}
	
	public void clear()
	{
		items.clear();
	}
	
	public WordItem getWordItemFromCache(String word)
	{
		for (WordItem item : cache)
		{
			// equals is called on the argument, so a null word throws NullPointerException.
			if (word.equals(item.word))
				return item;			
		}
		
		return null;
	}
	
	public void add(String word)
	{
		WordItem item = getWordItemFromCache(word);
		if (item == null)
		{
			item = new WordItem(word, null);
			cache.add(item);

			// With cacheSize 20, adding a 21st distinct word evicts the item at index 0, which may
			// still be referenced from items.
			if (cache.size() > cacheSize)
				cache.remove(0);
		}
		
		items.add(item);
	}
	
	public void setWordItemMean(String word, Spanned mean)
	{
		WordItem item = getWordItemFromCache(word);
		// getWordItemFromCache returns null for an uncached word, so this throws unless the word
		// was added and not yet evicted.
		item.mean = mean;
	}

	public WordItem back()
	{
		int count = items.size();
		if (count > 0)
		{
			// Drops the current word and returns the new top. For example, [a, b, c] becomes [a,
			// b] and b is returned; with one or zero items it returns null.
			items.remove(count-1);
			
			if (count > 1)
				return items.get(count-2);
			else
				return null;				
		}
		
		return null;		
	}
	
	public int size()
	{
		return items.size();
	}
	
	public WordItem processBack(EditText editSearch)
	{
		// Back navigation acts only when the dictionary setting equals 6; otherwise it returns
		// null and leaves the stack alone.
		if (WordManager.instance().dictionary == 6)
		{
			WordItem item = back();
			if (item != null)
			{
				if (editSearch != null)
				{
					editSearch.setText(item.word);
				}
				
				return item;
			}
		}
		
		return null;
	}
	
	public void resetWithFirstWord(String word)
	{
		clear();
		add(word);
	}
	
	public void updateEmbedWord(Word word, TextView textMean, Context context, DicLinkMovementMethod method)
	{
		WordItem item = getWordItemFromCache(word.spell);
		Spanned text = null;
		
		if (item != null && item.mean != null)
		{
			text = item.mean;
		}
		else
		{
			// Braced words become links to themselves, so "see {run}" turns into a link named run,
			// and newlines become <br/> before parsing.
			text = Html.fromHtml(word.mean.replaceAll("\\{([\\w\\s\\.\\-'\"]+)\\}", "<a href=\"$1\">$1</a>").replaceAll("\n", "<br/>"));
		
			// Only an uncached word gets its rendering stored; a cached item with no meaning is
			// rendered again each time.
			if (item == null)
			{
				add(word.spell);
				setWordItemMean(word.spell, text);
			}
		}
		
		textMean.setText(text);
		textMean.setClickable(true);
		// The movement method handles taps on the generated links.
		textMean.setMovementMethod(method);
	}
}

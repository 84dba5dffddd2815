/*
 * Reports a word that wasn't found to a fixed URL and passes the outcome to an OnReportListener.
 * report() builds the URL from the word's spelling and starts an HttpPost with this object as its
 * listener; onResponse turns the reply into a boolean.
 */
package com.belvatix.webdict.misc;

import android.content.Context;
import android.net.Uri;

import com.belvatix.webdict.Word;

public class WordReporter implements HttpPost.OnResponseListener
{
	private HttpPost post;
	
	private Context context;
	private OnReportListener listener;
	private Word word;
	
	private String URL = "https://dictsite.example/ajax/noword_report.php";
	
	public interface OnReportListener
	{
		public void onReportFinish(boolean result);
	}
	
	public WordReporter(Context context, Word word, OnReportListener listener)
	{
		this.context = context;
		this.word = word;
		this.listener = listener;
	}
	
	public void report()
	{
		String spell = word.spell;
		word.mean.trim();
		String url = URL;
		// With a null spelling the request goes to the bare URL with no query.
		if (spell != null)
			url += "?wd=" + Uri.encode(spell);

	
		post = new HttpPost(context, url);
		post.setOnResponseListener(this);
		post.post();
	}

	@Override
	public void onResponse(HttpPost post, String response)
	{
		if (listener == null) return;
		
		// Success is any reply containing "ok"; a null or other reply reports false.
		if (response != null && response.contains("ok"))
		{
			listener.onReportFinish(true);
		}
		else
		{
			listener.onReportFinish(false);
		}
	}

}

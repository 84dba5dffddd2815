/*
 * Sends a word-edit report to a fixed URL and passes the outcome to an OnReportListener. The
 * constructor used picks the query: a spelling, or a type and id pair. report() starts an HttpPost
 * with this object as its response listener, and onResponse turns the reply into a boolean.
 */
package com.belvatix.webdict.misc;

import android.content.Context;
import android.net.Uri;

public class WordEditReporter implements HttpPost.OnResponseListener
{
	private HttpPost post;
	
	private Context context;
	private OnReportListener listener;
	private long id;
	private String type;
	private String spell;
	
	private String URL = "http://reports.example/dic/word_report_dict_alert.php";
	
	public interface OnReportListener
	{
		public void onReportEditFinish(boolean result);
	}
	
	public WordEditReporter(Context context, String type, long id, OnReportListener listener)
	{
		this.context = context;
		this.type = type;
		this.id = id;
		this.listener = listener;
	}
	
	public WordEditReporter(Context context, String spell, OnReportListener listener)
	{
		this.context = context;
		this.spell = spell;
		this.listener = listener;
	}
	
	public void report()
	{
		// When a spelling was given, the query is ?word= with the spelling percent-encoded.
		// Otherwise type and id are appended as they stand, so a null type becomes the text
		// "null".
		String url = URL;
		if (spell != null)
			url += "?word=" + Uri.encode(spell);
		else
			url += "?type=" + type + "&id=" + id;
	
		post = new HttpPost(context, url);
		post.setOnResponseListener(this);
		post.post();
	}

	@Override
	public void onResponse(HttpPost post, String response)
	{
		if (listener == null) return;
		
		// Success is any reply containing "true" anywhere. A null or other reply reports false,
		// and with no listener the reply is dropped.
		if (response != null && response.contains("true"))
		{
			listener.onReportEditFinish(true);
		}
		else
		{
			listener.onReportEditFinish(false);
		}
	}

}

package com.belvatix.webdict.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends an HTTP POST with an empty body to a url (any query string stays in the url) on a
 * background thread, and hands the response body, read as UTF-8 text, to the listener on the main
 * thread. The response is null when the request fails or the status is not 2xx.
 */
public class HttpPost
{
	private Context context;
	private String url;
	private OnResponseListener listener;
	
	public interface OnResponseListener
	{
		void onResponse(HttpPost post, String response);
	}
	
	public HttpPost(Context context, String url)
	{
		this.context = context;
		this.url = url;
	}
	
	public void setOnResponseListener(OnResponseListener l)
	{
		listener = l;
	}
	
	public void post()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String response = null;
				try
				{
					// The callers percent-encode the words they put in the url.
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.getOutputStream().close();
					if (conn.getResponseCode() / 100 == 2)
					{
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) != -1)
							body.write(buf, 0, n);
						in.close();
						response = new String(body.toByteArray(), StandardCharsets.UTF_8);
					}
					conn.disconnect();
				}
				catch (Exception e)
				{
					response = null;
				}
				
				final String result = response;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if (listener != null)
							listener.onResponse(HttpPost.this, result);
					}
				});
			}
		}).start();
	}

}

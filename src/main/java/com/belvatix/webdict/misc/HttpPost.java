package com.belvatix.webdict.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
	private static final int TIMEOUT_MS = 10000;
	private static final String HEX = "0123456789ABCDEF";
	
	private Context context;
	private String url;
	private volatile OnResponseListener listener;
	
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
				HttpURLConnection conn = null;
				try
				{
					// Percent-encode (as UTF-8) what may not appear raw in a url: spaces, control
					// and non-ASCII characters, and "<>\^`{|}. The JDK's HttpURLConnection would
					// send them as they are. '%' is left alone, so escapes already present stay.
					StringBuilder encoded = new StringBuilder();
					for (int i = 0; i < url.length(); )
					{
						int c = url.codePointAt(i);
						int next = i + Character.charCount(c);
						if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0)
						{
							for (byte b : url.substring(i, next).getBytes(StandardCharsets.UTF_8))
								encoded.append('%').append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
						}
						else
						{
							encoded.appendCodePoint(c);
						}
						i = next;
					}
					
					conn = (HttpURLConnection) new URL(encoded.toString()).openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(0);
					conn.getOutputStream().close();
					
					int status = conn.getResponseCode();
					if (status >= 200 && status < 300)
					{
						InputStream in = conn.getInputStream();
						try
						{
							ByteArrayOutputStream body = new ByteArrayOutputStream();
							byte[] buf = new byte[4096];
							int n;
							while ((n = in.read(buf)) != -1)
								body.write(buf, 0, n);
							response = new String(body.toByteArray(), StandardCharsets.UTF_8);
						}
						finally
						{
							in.close();
						}
					}
				}
				catch (IOException | RuntimeException e)
				{
					// Anything else going wrong (e.g. a malformed url) also counts as a failure,
					// so the listener is always called.
					response = null;
				}
				finally
				{
					if (conn != null)
						conn.disconnect();
				}
				
				final String result = response;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						OnResponseListener l = listener;
						if (l != null)
							l.onResponse(HttpPost.this, result);
					}
				});
			}
		}, "HttpPost").start();
	}

}

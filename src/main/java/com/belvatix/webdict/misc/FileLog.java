/*
 * Appends one timestamped "tag: message" line per call, opening and closing the file each time;
 * synchronized so calls in this process don't interleave.
 */
package com.belvatix.webdict.misc;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends lines to log.txt in the app's files folder.
 */
public class FileLog
{
	public static synchronized void log(Context context, String tag, String message)
	{
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "log.txt"), true))
		{
			writer.write(time + " " + tag + ": " + message + "\n");
		}
		catch (IOException e)
		{
			// A failed write is only printed, so logging never throws to its caller.
			e.printStackTrace();
		}
	}
}

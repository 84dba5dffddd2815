/*
 * Writes the app's creation and the stack trace of any uncaught exception to FileLog, passes the
 * exception on to the previous default handler, then ends the process with status 2.
 */
package com.belvatix.webdict;

import android.app.Application;
import android.util.Log;

import com.belvatix.webdict.misc.FileLog;

public class MyApplication extends Application {
	public MyApplication() {
		super();
		Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
	}
	
	@Override 
	public void onCreate()  {
		FileLog.log(this, "APP",  "onCreate");
	}
	
	private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler =
		    new Thread.UncaughtExceptionHandler() {
		        public void uncaughtException(Thread thread, Throwable ex) {
		        	FileLog.log(MyApplication.this, "APP", Log.getStackTraceString(ex));
		        	if (defaultUEH != null) defaultUEH.uncaughtException(thread, ex);
		        	System.exit(2);
		        }
		};
	
	
	/**
	 * Field initializers run before the constructor body installs the new handler, so this holds
	 * the earlier default handler.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
}

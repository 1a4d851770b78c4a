/*
 * Unchecked exception that stores a class name and a receptor name. Each printStackTrace overload
 * first writes an Android error log line naming both and then prints the normal trace.
 */
package com.zentetix.framework.junctions;

import android.util.Log;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ReceptorNotImplementedException extends RuntimeException
{
	private String receptorName;
	private String className;

	/**
	 * No message is passed to the superclass, so getMessage returns null and the two names appear
	 * only in the log line.
	 */
	public ReceptorNotImplementedException(String className, String receptorName)
	{
		this.className = className;
		this.receptorName = receptorName;
	}

	@Override
	public void printStackTrace()
	{
		Log.e(getClass().getName(), "No Receptor \"" + this.receptorName + "\" for class: \"" + this.className + "\"");
		super.printStackTrace();
	}

	@Override
	public void printStackTrace(PrintStream s)
	{
		Log.e(getClass().getName(), "No Receptor \"" + this.receptorName + "\" for class: \"" + this.className + "\"");
		super.printStackTrace(s);
	}

	@Override
	public void printStackTrace(PrintWriter s)
	{
		Log.e(getClass().getName(), "No Receptor \"" + this.receptorName + "\" for class: \"" + this.className + "\"");
		super.printStackTrace(s);
	}
}

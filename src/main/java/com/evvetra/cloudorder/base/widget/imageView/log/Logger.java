/*
 * Declares a logging contract of five method names, each overloaded to take a tag and a message,
 * with or without a Throwable, and to return an int.
 */
package com.evvetra.cloudorder.base.widget.imageView.log;

public interface Logger {


	public int v(String tag, String msg, Throwable thr);

	public int d(String tag, String msg, Throwable thr);

	public int i(String tag, String msg, Throwable thr);

	public int w(String tag, String msg, Throwable thr);

	public int e(String tag, String msg, Throwable thr);

	public int v(String tag, String msg);

	public int d(String tag, String msg);

	public int i(String tag, String msg);

	public int w(String tag, String msg);

	public int e(String tag, String msg);

}

/*
 * Stand-in for the Facebook Android SDK's error of its sign-in dialog.
 */
package com.facebook.android;

public class DialogError extends Throwable
{
}

/*
 * Stand-in for the Facebook Android SDK's error of a Graph answer.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException
{
}

/*
 * Stand-in for the Facebook Android SDK's background runner: runs a Facebook call on its own
 * thread and reports to a listener.
 */
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner
{
    public interface RequestListener
    {
        void onComplete(String response, Object state);

        void onIOException(IOException error, Object state);

        void onFileNotFoundException(FileNotFoundException error, Object state);

        void onMalformedURLException(MalformedURLException error, Object state);

        void onFacebookError(FacebookError error, Object state);
    }

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook)
    {
        this.facebook = facebook;
    }

    public void logout(final Context context, final RequestListener listener)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // Always ends in onComplete, unlike the SDK, which calls onFacebookError on an
                // empty or "false" answer.
                listener.onComplete(facebook.logout(context), null);
            }
        }.start();
    }
}

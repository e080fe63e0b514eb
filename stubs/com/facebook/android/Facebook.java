/*
 * Stand-in for the Facebook Android SDK (a sign-in service, not served by any registry). Sign-in
 * completes at once with a token of its own making. Graph requests are real HTTP GETs of the Graph
 * path, with the access token, against the address in the system property facebook.graph.url
 * (default Facebook's own), so a local photo server can answer them.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class Facebook
{
    /** how long a token of the stand-in's sign-in lasts: 60 days */
    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

    public interface DialogListener
    {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError error);

        void onError(DialogError error);

        void onCancel();
    }

    private final String appId;
    private String accessToken;
    private long accessExpires;
    private long lastAccessUpdate;

    public Facebook(String appId)
    {
        this.appId = appId;
    }

    public void authorize(Activity activity, DialogListener listener)
    {
        lastAccessUpdate = System.currentTimeMillis();
        accessToken = "token-" + UUID.randomUUID();
        accessExpires = lastAccessUpdate + TOKEN_LIFETIME;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(TOKEN_LIFETIME / 1000));
        listener.onComplete(values);
    }

    /**
     * @return the body of the Graph answer, an error's body included
     */
    public String request(String graphPath) throws MalformedURLException, IOException
    {
        String base = System.getProperty("facebook.graph.url", "https://graph.facebook.com/");
        URL url = new URL(base + graphPath + "?access_token=" + URLEncoder.encode(String.valueOf(accessToken), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream())
        {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            return body.toString("UTF-8");
        }
        finally
        {
            connection.disconnect();
        }
    }

    public String logout(Context context)
    {
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    public boolean isSessionValid()
    {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String token)
    {
        accessToken = token;
        lastAccessUpdate = System.currentTimeMillis();
    }

    public long getAccessExpires()
    {
        return accessExpires;
    }

    public void setAccessExpires(long time)
    {
        accessExpires = time;
    }

    public long getLastAccessUpdate()
    {
        return lastAccessUpdate;
    }

    public String getAppId()
    {
        return appId;
    }
}

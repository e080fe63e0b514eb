/*
 * Stand-in for the Google Play licensing library's checker. There is no Play store licence server
 * here, so every check is refused as not licensed; no key, setting or call makes it allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
    /** reason code of a refusal: the user holds no licence */
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context)
    {
    }

    /**
     * Asks for the licence of the running package; the answer is always a refusal.
     */
    public void checkAccess(LicenseCheckerCallback callback)
    {
        callback.dontAllow(NOT_LICENSED);
    }

    public void onDestroy()
    {
    }
}

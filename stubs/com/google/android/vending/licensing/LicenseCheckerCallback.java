/*
 * Stand-in for the Google Play licensing library (its checker asks the Play store, which is not
 * here). The app's licence callbacks implement this interface.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
    /** the application may be used; reason is the policy's reason code */
    void allow(int reason);

    /** the application may not be used; reason 291 asks for a retry */
    void dontAllow(int reason);

    /** the check itself failed, for example through a wrong package name */
    void applicationError(int errorCode);
}

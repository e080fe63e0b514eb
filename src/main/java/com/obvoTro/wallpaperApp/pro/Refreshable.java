/*
 * Callback for objects whose shown content can be rebuilt on request.
 */
package com.obvoTro.wallpaperApp.pro;

public interface Refreshable
{

    void refresh();

}

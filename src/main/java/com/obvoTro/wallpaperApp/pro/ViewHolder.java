/*
 * Holds one item's title TextView and thumbnail ImageView.
 */
package com.obvoTro.wallpaperApp.pro;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	 	TextView title ;
	    ImageView thumbnail;
}

/*
 * Handler that runs the service's posted check runnables on the background looper; posted
 * runnables bypass handleMessage, which ignores messages.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Handler bound to the service's background looper
final class FacebookServiceHandler extends Handler {
  final FacebookService service;
   
  public FacebookServiceHandler(FacebookService facebookService, Looper looper) {
	super(looper);  
	this.service=facebookService;
}

@Override
 public void handleMessage(Message msg) {
 }
}

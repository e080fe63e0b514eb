package com.obvoTro.utils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * OAuth consumers of the app's Flickr key, signing Apache HTTP requests.
 */
public class OAuthConsumerFactory {

	static final String CONSUMER_KEY = "YOUR_FLICKR_API_KEY";
	static final String CONSUMER_SECRET = "YOUR_FLICKR_API_SECRET";

	/**
	 * @return a consumer signing with the given access token and secret, or with none when null
	 */
	public static OAuthConsumer createConsumer(String token, String tokenSecret) {
		OAuthConsumer consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		consumer.setTokenWithSecret(token, tokenSecret);
		return consumer;
	}
}

package com.obvoTro.utils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

/**
 * The Flickr OAuth log-in: a request token and the address where the user authorizes it, then the
 * access token for the verifier that the callback brings. The provider's addresses are under the
 * system property flickr.oauth.url, by default Flickr's.
 */
public class OAuthHelper {

	private final OAuthConsumer consumer = OAuthConsumerFactory.createConsumer(null, null);
	private final OAuthProvider provider;
	private final String callbackUrl;
	private String authToken;
	private String userNsid;

	public OAuthHelper(String callbackUrl) {
		String base = System.getProperty("flickr.oauth.url", "http://www.flickr.com/services/oauth/");
		provider = new CommonsHttpOAuthProvider(base + "request_token", base + "access_token", base + "authorize");
		this.callbackUrl = callbackUrl;
	}

	/**
	 * @return the address where the user authorizes a new request token
	 */
	public String requestAuthUrl() throws OAuthMessageSignerException, OAuthNotAuthorizedException,
			OAuthExpectationFailedException, OAuthCommunicationException {
		String url = provider.retrieveRequestToken(consumer, callbackUrl);
		authToken = consumer.getToken();
		return url;
	}

	/**
	 * @return the access token and its secret
	 */
	public String[] retrieveAccessToken(String verifier) throws OAuthMessageSignerException,
			OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException {
		provider.retrieveAccessToken(consumer, verifier);
		userNsid = provider.getResponseParameters().getFirst("user_nsid");
		return new String[] {consumer.getToken(), consumer.getTokenSecret()};
	}

	/** the request token that the user authorized */
	public String getAuthToken() {
		return authToken;
	}

	public String getUserNsid() {
		return userNsid;
	}
}

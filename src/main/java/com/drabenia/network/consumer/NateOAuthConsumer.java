/*
 * Adapts the signpost OAuth consumer to OkHttp: signpost signs through wrap, which puts an
 * okhttp3.Request inside an OkHttpRequestAdapter, and withTokenAndSecret sets the access token
 * pair before signing.
 */
package com.drabenia.network.consumer;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.http.HttpRequest;

import okhttp3.Request;

public class NateOAuthConsumer extends AbstractOAuthConsumer {

    public NateOAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }

    /**
     * Sets the pair on the consumer passed in, not on this one, and returns that consumer; a null
     * token or secret is stored as an empty string.
     */
    public NateOAuthConsumer withTokenAndSecret(NateOAuthConsumer mOAuthConsumer, String token, String secret) {
        mOAuthConsumer.setTokenWithSecret(token == null ? "" : token,
                secret == null ? "" : secret);
        return mOAuthConsumer;
    }

    @Override
    protected HttpRequest wrap(Object o) {
        if (!(o instanceof Request)) {
            throw new IllegalArgumentException("This consumer expects requests of type "
                    + Request.class.getCanonicalName());
        }
        return new OkHttpRequestAdapter((Request) o);
    }
}

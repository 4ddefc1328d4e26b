package com.drabenia.pann.common.config;

/**
 * Being static final, checks of this flag are compile-time constants. When false, code guarded by
 * it is dropped.
 */
public class DebugConfig {

	/**
	 * the flag for development.
	 */
	public static final boolean DEBUG = false;

	/**
	 * Sends MashUp requests through ProxyHttpURLConnection (a debugging proxy).
	 */
	public static boolean useProxy = false;
	
}

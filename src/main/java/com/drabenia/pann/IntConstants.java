/*
 * Integer values for App.state; STATE_NONE is its starting value.
 */
package com.drabenia.pann;

public class IntConstants {
	public static final int STATE_NONE = 0;
	public static final int STATE_FIRST = 1;
	public static final int STATE_SECOND = 2;
	
}

/*
 * Four menu kinds as lowercase constants, so name() gives, for example, "talk".
 */
package com.drabenia.pann;

public enum MenuType {
	talk,
	video,
	bookmark,
	appslist;
}

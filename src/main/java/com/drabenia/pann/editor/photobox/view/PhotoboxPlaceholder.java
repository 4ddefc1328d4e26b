/*
 * Declares an empty class in this package, with no fields or methods.
 */
package com.drabenia.pann.editor.photobox.view;

public class PhotoboxPlaceholder {
}

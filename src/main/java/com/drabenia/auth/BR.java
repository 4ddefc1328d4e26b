package com.drabenia.auth;

/**
 * A class containing data binding keys.
 */
public class BR {
  /**
   * These ids must stay equal to the keys in InnerBrLookup.
   */
  public static final int _all = 0;

  public static final int captchaViewModel = 1;

  public static final int viewModel = 2;
}

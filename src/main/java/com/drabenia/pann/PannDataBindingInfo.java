/*
 * Empty class carrying the data binding build-info annotation, with no state or behavior.
 */
package com.drabenia.pann;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class PannDataBindingInfo {

  public PannDataBindingInfo() {

  }
}

/*
 * Maps data binding layout ids, binding-variable ids and layout tags for this module, and gives
 * the data binding runtime two dependency mappers to consult as well. Every lookup table here is
 * static. The tag and layout tables are created empty and the variable-name table holds three
 * entries, so both getDataBinder overloads return null and getLayoutId returns 0 for every input.
 */
package com.drabenia.pann;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PannDataBinderMapper extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View view,
      int layoutId) {
    // SparseIntArray.get yields 0 for an absent key, and tagLayoutIds is never filled, so this
    // check is false for every layoutId.
    if(tagLayoutIds.get(layoutId) > 0) {
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View[] views,
      int layoutId) {
    if (views == null || views.length == 0) {
      return  null;
    }
    if(tagLayoutIds.get(layoutId) > 0) {
      Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Known ids 0 to 2 map to names; any other id gets null from the SparseArray.
    return BrIdNameMap.brIdNames.get(id);
  }

  @Override
  public int getLayoutId(String tag) {
    if(tag == null) {
      return 0;
    }
    // The layout table is empty, so a non-null tag also falls through to 0.
    Integer layoutId = LayoutIdMap.layoutIds.get(tag);
    return layoutId != null ? layoutId : 0;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> dependencies = new ArrayList<DataBinderMapper>(2);
    dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    dependencies.add(new com.drabenia.auth.DataBinderMapperImpl());
    return dependencies;
  }

  private static final SparseIntArray tagLayoutIds = new SparseIntArray(0);
  private static class BrIdNameMap {
    static final SparseArray<String> brIdNames = new SparseArray<String>(3);

    static {
      brIdNames.put(0, "_all");
      brIdNames.put(1, "captchaViewModel");
      brIdNames.put(2, "viewModel");
    }
  }

  private static class LayoutIdMap {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }
}

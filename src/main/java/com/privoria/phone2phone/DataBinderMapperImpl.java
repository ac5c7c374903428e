/*
 * Maps layout resource IDs and view tags to the generated binding classes for six layouts, and
 * hands base-adapter bindings to the library mapper returned by collectDependencies. A layout ID
 * is first translated through INTERNAL_LAYOUT_ID_LOOKUP into a small local code. The root view's
 * tag must then match that layout's expected tag string before the matching binding class is
 * built. String tags are turned into layout IDs through LayoutIdMap, and binding-variable IDs
 * become names through StatusMessages.
 */
package com.privoria.phone2phone;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.privoria.phone2phone.databinding.FooterBindingImpl;
import com.privoria.phone2phone.databinding.HeaderExplainBindingImpl;
import com.privoria.phone2phone.databinding.LayoutFragmentEmitterBindingImpl;
import com.privoria.phone2phone.databinding.LayoutFragmentReceiverBindingImpl;
import com.privoria.phone2phone.databinding.LayoutResultBindingImpl;
import com.privoria.phone2phone.databinding.LayoutTransferBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
   * layout is not handled here.
   */
  private static final int LAYOUT_FOOTER = 1;

  private static final int LAYOUT_HEADEREXPLAIN = 2;

  private static final int LAYOUT_LAYOUTFRAGMENTEMITTER = 3;

  private static final int LAYOUT_LAYOUTFRAGMENTRECEIVER = 4;

  private static final int LAYOUT_LAYOUTRESULT = 5;

  private static final int LAYOUT_LAYOUTTRANSFER = 6;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.footer, LAYOUT_FOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.header_explain, LAYOUT_HEADEREXPLAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_fragment_emitter, LAYOUT_LAYOUTFRAGMENTEMITTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_fragment_receiver, LAYOUT_LAYOUTFRAGMENTRECEIVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_result, LAYOUT_LAYOUTRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_transfer, LAYOUT_LAYOUTTRANSFER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // For example, R.layout.footer yields 1 and selects the footer case, while any layout not
    // registered above yields 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root view has no tag fails with an exception instead of returning
      // null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FOOTER: {
          // Only this one tag string is accepted for each layout; any other tag for a known layout
          // throws IllegalArgumentException naming the layout and the tag received.
          if ("layout/footer_0".equals(tag)) {
            return new FooterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for footer is invalid. Received: " + tag);
        }
        case  LAYOUT_HEADEREXPLAIN: {
          if ("layout/header_explain_0".equals(tag)) {
            return new HeaderExplainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for header_explain is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFRAGMENTEMITTER: {
          if ("layout/layout_fragment_emitter_0".equals(tag)) {
            return new LayoutFragmentEmitterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_fragment_emitter is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFRAGMENTRECEIVER: {
          if ("layout/layout_fragment_receiver_0".equals(tag)) {
            return new LayoutFragmentReceiverBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_fragment_receiver is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTRESULT: {
          if ("layout/layout_result_0".equals(tag)) {
            return new LayoutResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_result is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTRANSFER: {
          if ("layout/layout_transfer_0".equals(tag)) {
            return new LayoutTransferBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_transfer is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // In the multi-root form, a null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and it throws only when that tag is null; otherwise
      // the method returns null, as it does for unknown layouts.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unregistered tags both map to 0, the same "no layout" value that the lookup above
    // uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any ID without an entry; StatusMessages registers keys 0 to 3.
    String tmpVal = StatusMessages.messages.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for the single dependency added below, which is the library's own base-adapter mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}

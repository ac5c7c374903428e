/*
 * Declares the binding type for the layout_result layout. It exposes the categories table and its
 * scroll view as fields and keeps the bindable viewmodel for subclasses to set. Its static inflate
 * and bind factories all resolve to R.layout.layout_result.
 */
package com.privoria.phone2phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.privoria.phone2phone.R;
import com.privoria.phone2phone.customelements.views.CategoriesTable;
import com.privoria.phone2phone.viewmodel.TransferTransactionViewModel;

public abstract class LayoutResultBinding extends ViewDataBinding {
  public final CategoriesTable categoriesTableLayout;

  public final ScrollView scrollView;

  @Bindable
  protected TransferTransactionViewModel mViewmodel;

  protected LayoutResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CategoriesTable categoriesTableLayout, ScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.categoriesTableLayout = categoriesTableLayout;
    this.scrollView = scrollView;
  }

  /**
   * Implementations store the viewmodel, mark it dirty and schedule a rebind; the receiver
   * layout's binding calls this whenever its own viewmodel is dirty.
   */
  public abstract void setViewmodel(@Nullable TransferTransactionViewModel viewmodel);

  @Nullable
  public TransferTransactionViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static LayoutResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component use DataBindingUtil's default component and delegate to the
    // deprecated overloads that do the work.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutResultBinding>inflateInternal(inflater, R.layout.layout_result, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so no parent's layout params are applied to
    // the root.
    return ViewDataBinding.<LayoutResultBinding>inflateInternal(inflater, R.layout.layout_result, null, false, component);
  }

  public static LayoutResultBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutResultBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view of layout_result and casts the result to this type.
    return (LayoutResultBinding)bind(component, view, R.layout.layout_result);
  }
}

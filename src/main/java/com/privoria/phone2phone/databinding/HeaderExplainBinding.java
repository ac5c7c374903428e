/*
 * Declares the typed binding for the header_explain layout. It exposes the layout's container,
 * logo image and instruction text as final fields, and keeps the bound view model. It also offers
 * static factories that inflate that layout or attach to an already inflated copy. A concrete
 * subclass locates the views and implements setViewmodel. Each factory here ends in
 * inflateInternal or the base bind call with the header_explain layout id, and uses the default
 * binding component when the caller passes none.
 */
package com.privoria.phone2phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.privoria.phone2phone.R;
import com.privoria.phone2phone.viewmodel.TransferTransactionViewModel;

public abstract class HeaderExplainBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout headerExplain;

  @NonNull
  public final ImageView logoDevice;

  @NonNull
  public final TextView textInstructions;

  /**
   * Holds whatever view model was last passed to setViewmodel; it stays null until then, so
   * getViewmodel can return null.
   */
  @Bindable
  protected TransferTransactionViewModel mViewmodel;

  /**
   * Receives views the subclass has already located in the inflated hierarchy; _localFieldCount
   * sizes the base class's table of observed fields.
   */
  protected HeaderExplainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout headerExplain, ImageView logoDevice, TextView textInstructions) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerExplain = headerExplain;
    this.logoDevice = logoDevice;
    this.textInstructions = textInstructions;
  }

  /**
   * The subclass stores the argument in mViewmodel and requests a rebind; passing null leaves the
   * instruction text empty on the next bind.
   */
  public abstract void setViewmodel(@Nullable TransferTransactionViewModel viewmodel);

  @Nullable
  public TransferTransactionViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static HeaderExplainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component held by DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.header_explain, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static HeaderExplainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot follows LayoutInflater: when true the inflated view is added to root, otherwise
    // root only supplies layout params.
    return ViewDataBinding.<HeaderExplainBinding>inflateInternal(inflater, R.layout.header_explain, root, attachToRoot, component);
  }

  @NonNull
  public static HeaderExplainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.header_explain, null, false, component)
   */
  @NonNull
  @Deprecated
  public static HeaderExplainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root view starts detached from any container.
    return ViewDataBinding.<HeaderExplainBinding>inflateInternal(inflater, R.layout.header_explain, null, false, component);
  }

  public static HeaderExplainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static HeaderExplainBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a header_explain hierarchy for the cast to this binding type to
    // hold.
    return (HeaderExplainBinding)bind(component, view, R.layout.header_explain);
  }
}

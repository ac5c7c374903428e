/*
 * Declares the binding surface for the footer layout: its retry and validate buttons, plus two
 * bindable variables, an event handler and a transfer view model. The concrete setters live in the
 * subclass so it can flag which parts need rebinding; the getters here just return the stored
 * fields. The static inflate and bind helpers all end in ViewDataBinding.inflateInternal or bind
 * with R.layout.footer. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.privoria.phone2phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.privoria.phone2phone.R;
import com.privoria.phone2phone.viewmodel.P2PEventhandler;
import com.privoria.phone2phone.viewmodel.TransferTransactionViewModel;

public abstract class FooterBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRetry;

  @NonNull
  public final Button btnValidate;

  /**
   * Written only by the subclass setter; null is allowed and leaves button clicks with no effect.
   */
  @Bindable
  protected P2PEventhandler mHandler;

  /**
   * Null is allowed, in which case the subclass binds every LiveData-backed property as false.
   */
  @Bindable
  protected TransferTransactionViewModel mViewmodel;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks; the buttons come from
   * the view array the subclass has already mapped.
   */
  protected FooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnRetry, Button btnValidate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRetry = btnRetry;
    this.btnValidate = btnValidate;
  }

  public abstract void setHandler(@Nullable P2PEventhandler handler);

  @Nullable
  public P2PEventhandler getHandler() {
    return mHandler;
  }

  public abstract void setViewmodel(@Nullable TransferTransactionViewModel viewmodel);

  @Nullable
  public TransferTransactionViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static FooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FooterBinding>inflateInternal(inflater, R.layout.footer, root, attachToRoot, component);
  }

  @NonNull
  public static FooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with root null and attachToRoot false, so the caller must add the view to
    // a parent.
    return ViewDataBinding.<FooterBinding>inflateInternal(inflater, R.layout.footer, null, false, component);
  }

  public static FooterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FooterBinding bind(@NonNull View view, @Nullable Object component) {
    return (FooterBinding)bind(component, view, R.layout.footer);
  }
}

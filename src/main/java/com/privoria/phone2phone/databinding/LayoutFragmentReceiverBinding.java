/*
 * Declares the receiver fragment's binding type: public references to its body, decoder and footer
 * views, its header view, quit button and three included bindings. It also holds the viewmodel and
 * handler variables that a concrete subclass binds. The static inflate and bind methods all
 * resolve against R.layout.layout_fragment_receiver. Callers set the variables through the
 * abstract setters and read them back through the getters.
 */
package com.privoria.phone2phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.privoria.phone2phone.R;
import com.privoria.phone2phone.viewmodel.P2PEventhandler;
import com.privoria.phone2phone.viewmodel.TransferTransactionViewModel;

public abstract class LayoutFragmentReceiverBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout body;

  @NonNull
  public final View decoderLayout;

  @NonNull
  public final ConstraintLayout footer;

  @NonNull
  public final HeaderExplainBinding headerExplain;

  @NonNull
  public final View headerName;

  @NonNull
  public final ImageButton ibQuit;

  @NonNull
  public final LayoutResultBinding layoutDataTable;

  @NonNull
  public final LayoutTransferBinding layoutTransferProgress;

  /**
   * getViewmodel and getHandler return these fields directly, so they hold whatever a subclass
   * setter last stored.
   */
  @Bindable
  protected TransferTransactionViewModel mViewmodel;

  @Bindable
  protected P2PEventhandler mHandler;

  protected LayoutFragmentReceiverBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout body, View decoderLayout, ConstraintLayout footer,
      HeaderExplainBinding headerExplain, View headerName, ImageButton ibQuit,
      LayoutResultBinding layoutDataTable, LayoutTransferBinding layoutTransferProgress) {
    // Each included binding is passed to setContainedBinding right after assignment, which records
    // this binding as its container.
    super(_bindingComponent, _root, _localFieldCount);
    this.body = body;
    this.decoderLayout = decoderLayout;
    this.footer = footer;
    this.headerExplain = headerExplain;
    setContainedBinding(this.headerExplain);
    this.headerName = headerName;
    this.ibQuit = ibQuit;
    this.layoutDataTable = layoutDataTable;
    setContainedBinding(this.layoutDataTable);
    this.layoutTransferProgress = layoutTransferProgress;
    setContainedBinding(this.layoutTransferProgress);
  }

  public abstract void setViewmodel(@Nullable TransferTransactionViewModel viewmodel);

  @Nullable
  public TransferTransactionViewModel getViewmodel() {
    return mViewmodel;
  }

  public abstract void setHandler(@Nullable P2PEventhandler handler);

  @Nullable
  public P2PEventhandler getHandler() {
    return mHandler;
  }

  @NonNull
  public static LayoutFragmentReceiverBinding inflate(@NonNull LayoutInflater inflater) {
    // Overloads without a component pass DataBindingUtil.getDefaultComponent(). This one inflates
    // with no parent and does not attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutFragmentReceiverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutFragmentReceiverBinding>inflateInternal(inflater, R.layout.layout_fragment_receiver, null, false, component);
  }

  @NonNull
  public static LayoutFragmentReceiverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutFragmentReceiverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutFragmentReceiverBinding>inflateInternal(inflater, R.layout.layout_fragment_receiver, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutFragmentReceiverBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutFragmentReceiverBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from layout_fragment_receiver.
    return (LayoutFragmentReceiverBinding)bind(component, view, R.layout.layout_fragment_receiver);
  }
}

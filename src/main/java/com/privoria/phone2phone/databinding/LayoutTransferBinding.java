/*
 * Declares the binding type for the layout_transfer layout. It exposes that layout's progress
 * bars, container and text views as final public fields and keeps the bindable viewmodel for
 * subclasses to set. Its static inflate and bind factories all resolve to
 * R.layout.layout_transfer.
 */
package com.privoria.phone2phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.privoria.phone2phone.R;
import com.privoria.phone2phone.viewmodel.TransferTransactionViewModel;
import com.romainpiel.shimmer.ShimmerTextView;

public abstract class LayoutTransferBinding extends ViewDataBinding {
  public final ProgressBar circleProgressBar;

  public final ProgressBar circleProgressBarBackground;

  public final ConstraintLayout rlGeneral;

  public final ShimmerTextView textProgress;

  public final TextView textProgressRestauration;

  public final TextView textProgressTransfert;

  /**
   * Subclasses set this through setViewmodel; the receiver binding passes its own viewmodel down
   * here whenever its mask 0xc0 is dirty.
   */
  @Bindable
  protected TransferTransactionViewModel mViewmodel;

  /**
   * The view fields are assigned once here from the mapped view tree, and _localFieldCount tells
   * the base class how many observable slots the subclass will register.
   */
  protected LayoutTransferBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar circleProgressBar, ProgressBar circleProgressBarBackground,
      ConstraintLayout rlGeneral, ShimmerTextView textProgress,
      TextView textProgressRestauration, TextView textProgressTransfert) {
    super(_bindingComponent, _root, _localFieldCount);
    this.circleProgressBar = circleProgressBar;
    this.circleProgressBarBackground = circleProgressBarBackground;
    this.rlGeneral = rlGeneral;
    this.textProgress = textProgress;
    this.textProgressRestauration = textProgressRestauration;
    this.textProgressTransfert = textProgressTransfert;
  }

  public abstract void setViewmodel(@Nullable TransferTransactionViewModel viewmodel);

  @Nullable
  public TransferTransactionViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static LayoutTransferBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component and delegates to the deprecated overload below,
    // which does the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutTransferBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutTransferBinding>inflateInternal(inflater, R.layout.layout_transfer, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutTransferBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so no parent's layout params are applied to
    // the root.
    return ViewDataBinding.<LayoutTransferBinding>inflateInternal(inflater, R.layout.layout_transfer, null, false, component);
  }

  public static LayoutTransferBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutTransferBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated layout_transfer view and casts the result to this type.
    return (LayoutTransferBinding)bind(component, view, R.layout.layout_transfer);
  }
}

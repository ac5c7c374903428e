/*
 * Declares the typed binding for the layout_fragment_emitter layout. Final fields hold its
 * containers, QR code image, quit button, and total-time progress bar and text. They also hold
 * four bindings for included layouts: header, footer, result table and transfer progress. Three
 * bindable variables (the transfer view model, a QR code drawable and an event handler) are set
 * through abstract setters that a concrete subclass implements. The constructor links each
 * included binding to this one, and the static factories resolve to the layout_fragment_emitter
 * layout, using the default component when none is supplied.
 */
package com.privoria.phone2phone.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.privoria.phone2phone.R;
import com.privoria.phone2phone.viewmodel.P2PEventhandler;
import com.privoria.phone2phone.viewmodel.TransferTransactionViewModel;

public abstract class LayoutFragmentEmitterBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout body;

  @NonNull
  public final ConstraintLayout footer;

  /**
   * Included layouts are typed by their own binding classes, so their views are reached through
   * these fields, for example headerExplain.textInstructions.
   */
  @NonNull
  public final FooterBinding footerButton;

  @NonNull
  public final HeaderExplainBinding headerExplain;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View headerName;

  @NonNull
  public final ImageButton ibQuit;

  @NonNull
  public final ImageView imageQrcode;

  @NonNull
  public final LayoutResultBinding layoutDataTable;

  @NonNull
  public final ConstraintLayout layoutEstimeTime;

  @NonNull
  public final LayoutTransferBinding layoutTransferProgress;

  @NonNull
  public final ProgressBar progressBarTempsTotal;

  @NonNull
  public final TextView textTempsTotal;

  /**
   * This field and the two below stay null until their setters run; each getter returns the stored
   * value unchanged.
   */
  @Bindable
  protected TransferTransactionViewModel mViewmodel;

  @Bindable
  protected Drawable mQrCodeImage;

  @Bindable
  protected P2PEventhandler mHandler;

  protected LayoutFragmentEmitterBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout body, ConstraintLayout footer,
      FooterBinding footerButton, HeaderExplainBinding headerExplain, View headerName,
      ImageButton ibQuit, ImageView imageQrcode, LayoutResultBinding layoutDataTable,
      ConstraintLayout layoutEstimeTime, LayoutTransferBinding layoutTransferProgress,
      ProgressBar progressBarTempsTotal, TextView textTempsTotal) {
    // _localFieldCount sizes the base class's table of observed fields; the child bindings below
    // are not counted there.
    super(_bindingComponent, _root, _localFieldCount);
    this.body = body;
    this.footer = footer;
    this.footerButton = footerButton;
    // setContainedBinding records this binding as the child's container, so the child's rebind
    // requests are routed through this binding. Each of the four included bindings gets this call
    // right after its field is assigned.
    setContainedBinding(this.footerButton);
    this.headerExplain = headerExplain;
    setContainedBinding(this.headerExplain);
    this.headerName = headerName;
    this.ibQuit = ibQuit;
    this.imageQrcode = imageQrcode;
    this.layoutDataTable = layoutDataTable;
    setContainedBinding(this.layoutDataTable);
    this.layoutEstimeTime = layoutEstimeTime;
    this.layoutTransferProgress = layoutTransferProgress;
    setContainedBinding(this.layoutTransferProgress);
    this.progressBarTempsTotal = progressBarTempsTotal;
    this.textTempsTotal = textTempsTotal;
  }

  /**
   * All three setters are abstract and accept null; how each value reaches the views is decided by
   * the subclass.
   */
  public abstract void setViewmodel(@Nullable TransferTransactionViewModel viewmodel);

  @Nullable
  public TransferTransactionViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * Takes a ready Drawable; nothing in this class builds the QR code image.
   */
  public abstract void setQrCodeImage(@Nullable Drawable qrCodeImage);

  @Nullable
  public Drawable getQrCodeImage() {
    return mQrCodeImage;
  }

  public abstract void setHandler(@Nullable P2PEventhandler handler);

  @Nullable
  public P2PEventhandler getHandler() {
    return mHandler;
  }

  @NonNull
  public static LayoutFragmentEmitterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component held by DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.layout_fragment_emitter, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static LayoutFragmentEmitterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot follows LayoutInflater: when true the inflated view is added to root, otherwise
    // root only supplies layout params.
    return ViewDataBinding.<LayoutFragmentEmitterBinding>inflateInternal(inflater, R.layout.layout_fragment_emitter, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutFragmentEmitterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.layout_fragment_emitter, null, false, component)
   */
  @NonNull
  @Deprecated
  public static LayoutFragmentEmitterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root view starts detached from any container.
    return ViewDataBinding.<LayoutFragmentEmitterBinding>inflateInternal(inflater, R.layout.layout_fragment_emitter, null, false, component);
  }

  public static LayoutFragmentEmitterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static LayoutFragmentEmitterBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a layout_fragment_emitter hierarchy for the cast to this
    // binding type to hold.
    return (LayoutFragmentEmitterBinding)bind(component, view, R.layout.layout_fragment_emitter);
  }
}

/*
 * Wires the emitter fragment's layout to a TransferTransactionViewModel, a P2PEventhandler and a
 * QR code Drawable, pushing their values into views and into four included bindings. Setters and
 * LiveData change callbacks only OR bits into mDirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits under the lock, reads only the LiveData whose bits are set,
 * and updates only the views those bits feed. LiveData observers are re-registered per slot on
 * each pass and need a lifecycle owner from setLifecycleOwner to receive updates. Clicks on the
 * quit button come back through _internalCallbackOnClick to the handler.
 */
package com.privoria.phone2phone.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.privoria.phone2phone.R;
import com.privoria.phone2phone.utils.binding.BindingConverters;

public class LayoutFragmentEmitterBindingImpl extends LayoutFragmentEmitterBinding implements com.privoria.phone2phone.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Thirteen slots match the count passed to mapBindings: slots 0 to 8 hold views of this
        // layout and slots 9 to 12 hold the included bindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // The root view in slot 0 hosts the header_explain include, which is stored in slot 9.
        sIncludes.setIncludes(0, 
            new String[] {"header_explain"},
            new int[] {9},
            new int[] {R.layout.header_explain});
        // View slot 1, later passed as body, hosts two includes: result in slot 10 and transfer in
        // slot 11. The name, slot and layout id arrays must stay in the same order.
        sIncludes.setIncludes(1, 
            new String[] {"layout_result", "layout_transfer"},
            new int[] {10, 11},
            new int[] {R.layout.layout_result,
                R.layout.layout_transfer});
        // View slot 6, later passed as footer, hosts the footer include in slot 12.
        sIncludes.setIncludes(6, 
            new String[] {"footer"},
            new int[] {12},
            new int[] {R.layout.footer});
        // headerName is found by its R.id rather than by a binding tag, and goes into slot 8.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.headerName, 8);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Single listener for the quit button. It is created once in the constructor with source id 1
     * and attached only on a full-invalidation pass.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    /**
     * mapBindings walks the inflated tree from root and fills the 13-slot array that the private
     * constructor unpacks.
     */
    public LayoutFragmentEmitterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private LayoutFragmentEmitterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 10 is the number of local observable slots, the ids 0 to 9 that onFieldChange handles.
        // Each cast must match the slot assigned by sIncludes and sViewsWithIds.
        super(bindingComponent, root, 10
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (com.privoria.phone2phone.databinding.FooterBinding) bindings[12]
            , (com.privoria.phone2phone.databinding.HeaderExplainBinding) bindings[9]
            , (android.view.View) bindings[8]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (com.privoria.phone2phone.databinding.LayoutResultBinding) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (com.privoria.phone2phone.databinding.LayoutTransferBinding) bindings[11]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        // Tags on the bound views served only to locate them in the slot array, so they are
        // cleared once mapping is done.
        this.body.setTag(null);
        this.footer.setTag(null);
        this.ibQuit.setTag(null);
        this.imageQrcode.setTag(null);
        this.layoutEstimeTime.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressBarTempsTotal.setTag(null);
        this.textTempsTotal.setTag(null);
        // Associates this binding with root so a later lookup of the binding from that view finds
        // this instance.
        setRootTag(root);
        mCallback4 = new com.privoria.phone2phone.generated.callback.OnClickListener(this, 1);
        // Starts from the full-invalidation bit, so the first executeBindings pushes every value
        // and attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment rather than an OR. Bit 0x2000 is contained in every mask
                // tested in executeBindings, so it alone makes every block run and any finer bits
                // would add nothing.
                mDirtyFlags = 0x2000L;
        }
        // The included bindings are invalidated too, so the whole screen is rebound on the next
        // pass.
        headerExplain.invalidateAll();
        layoutDataTable.invalidateAll();
        layoutTransferProgress.invalidateAll();
        footerButton.invalidateAll();
        requestRebind();
    }

    /**
     * This binding's own flags are checked under the lock, then each included binding in turn; the
     * first one with pending work returns true.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (headerExplain.hasPendingBindings()) {
            return true;
        }
        if (layoutDataTable.hasPendingBindings()) {
            return true;
        }
        if (layoutTransferProgress.hasPendingBindings()) {
            return true;
        }
        if (footerButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Variable ids 3, 1 and 2 map to the typed setters, matching the ids each setter passes to
     * notifyPropertyChanged. An unknown id returns false, and a value of the wrong type throws
     * ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            setQrCodeImage((android.graphics.drawable.Drawable) variable);
        }
        else if (1 == variableId) {
            setHandler((com.privoria.phone2phone.viewmodel.P2PEventhandler) variable);
        }
        else if (2 == variableId) {
            setViewmodel((com.privoria.phone2phone.viewmodel.TransferTransactionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each setter stores the value and sets its own dirty bit: 0x400 for the image, 0x800 for the
     * handler, 0x1000 for the viewmodel. It then notifies observers of the property and schedules
     * a rebind. No view changes until executeBindings runs.
     */
    @Override
    public void setQrCodeImage(@Nullable android.graphics.drawable.Drawable qrCodeImage) {
        this.mQrCodeImage = qrCodeImage;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setHandler(@Nullable com.privoria.phone2phone.viewmodel.P2PEventhandler handler) {
        this.mHandler = handler;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setViewmodel(@Nullable com.privoria.phone2phone.viewmodel.TransferTransactionViewModel viewmodel) {
        this.mViewmodel = viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * The owner is passed down to the four included bindings so their LiveData observation follows
     * the same lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        headerExplain.setLifecycleOwner(lifecycleOwner);
        layoutDataTable.setLifecycleOwner(lifecycleOwner);
        layoutTransferProgress.setLifecycleOwner(lifecycleOwner);
        footerButton.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Called when a registered observable reports a change. localFieldId is the slot given to
     * updateLiveDataRegistration; slots 1, 3, 5 and 7 belong to the included bindings. A true
     * result means the change was recorded, and an unknown slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelQrCodeVisibility((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeLayoutDataTable((com.privoria.phone2phone.databinding.LayoutResultBinding) object, fieldId);
            case 2 :
                return onChangeViewmodelEstimateTimeVisibility((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeHeaderExplain((com.privoria.phone2phone.databinding.HeaderExplainBinding) object, fieldId);
            case 4 :
                return onChangeViewmodelEstimatedTimeProgressBarValue((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeFooterButton((com.privoria.phone2phone.databinding.FooterBinding) object, fieldId);
            case 6 :
                return onChangeViewmodelEstimatedTimeProgressBarMaxValue((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 7 :
                return onChangeLayoutTransferProgress((com.privoria.phone2phone.databinding.LayoutTransferBinding) object, fieldId);
            case 8 :
                return onChangeViewmodelFooterQuitVisibility((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 9 :
                return onChangeViewmodelEstiamtedTimeStringValue((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Each onChange helper reacts only to fieldId 0, setting the bit whose position equals its
     * slot: slot 0 sets 0x1 and slot 9 sets 0x200. Any other fieldId returns false.
     */
    private boolean onChangeViewmodelQrCodeVisibility(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelQrCodeVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bits 0x2, 0x8, 0x20 and 0x80 for the included bindings appear in no mask tested in
     * executeBindings. They only make hasPendingBindings report work, and each included binding is
     * refreshed through executeBindingsOn.
     */
    private boolean onChangeLayoutDataTable(com.privoria.phone2phone.databinding.LayoutResultBinding LayoutDataTable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelEstimateTimeVisibility(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelEstimateTimeVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeaderExplain(com.privoria.phone2phone.databinding.HeaderExplainBinding HeaderExplain, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelEstimatedTimeProgressBarValue(androidx.lifecycle.LiveData<java.lang.Integer> ViewmodelEstimatedTimeProgressBarValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFooterButton(com.privoria.phone2phone.databinding.FooterBinding FooterButton, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelEstimatedTimeProgressBarMaxValue(androidx.lifecycle.LiveData<java.lang.Integer> ViewmodelEstimatedTimeProgressBarMaxValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutTransferProgress(com.privoria.phone2phone.databinding.LayoutTransferBinding LayoutTransferProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelFooterQuitVisibility(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelFooterQuitVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelEstiamtedTimeStringValue(androidx.lifecycle.LiveData<java.lang.String> ViewmodelEstiamtedTimeStringValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and zeroed inside the lock. A change that arrives while views are being
        // updated sets fresh bits and is handled on the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read once into locals, so every block in this pass sees the same viewmodel,
        // handler and image.
        android.graphics.drawable.Drawable qrCodeImage = mQrCodeImage;
        com.privoria.phone2phone.viewmodel.TransferTransactionViewModel viewmodel = mViewmodel;
        java.lang.String viewmodelEstiamtedTimeStringValueGetValue = null;
        // safeUnbox turns null into false or 0. Views therefore receive these defaults when the
        // viewmodel, a LiveData or its current value is null.
        boolean viewmodelQrCodeVisibilitySafeUnboxViewmodelQrCodeVisibilityGetValue = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelEstimateTimeVisibility = null;
        boolean viewmodelFooterQuitVisibilitySafeUnboxViewmodelFooterQuitVisibilityGetValue = false;
        com.privoria.phone2phone.viewmodel.P2PEventhandler handler = mHandler;
        androidx.lifecycle.LiveData<java.lang.Integer> viewmodelEstimatedTimeProgressBarValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelFooterQuitVisibility = null;
        boolean viewmodelEstimateTimeVisibilitySafeUnboxViewmodelEstimateTimeVisibilityGetValue = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelQrCodeVisibility = null;
        int viewmodelProgressBarValueSafeUnboxViewmodelEstimatedTimeProgressBarValueGetValue = 0;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelEstiamtedTimeStringValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewmodelEstimatedTimeProgressBarMaxValue = null;
        int viewmodelProgressBarMaxValueSafeUnboxViewmodelEstimatedTimeProgressBarMaxValueGetValue = 0;

        // The progress value is needed when its LiveData changed (0x10), the viewmodel was
        // replaced (0x1000) or everything was invalidated (0x2000).
        boolean viewmodelEstimatedTimeProgressValue = (dirtyFlags & 0x3010L) != 0;
        // 0x3355 is the six LiveData bits (0x1, 0x4, 0x10, 0x40, 0x100, 0x200) plus the viewmodel
        // and full bits. If none is set, no LiveData is read. For example, setHandler alone leaves
        // 0x800, which fails this test and every LiveData block below.
        if ((dirtyFlags & 0x3355L) != 0) {

            if ((dirtyFlags & 0x3001L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.qrCodeVisibility
                        viewmodelQrCodeVisibility = viewmodel.getQrCodeVisibility();
                    }
                    // Registration runs even when the viewmodel is null, so slot 0 always tracks
                    // the LiveData of the current viewmodel. The LiveData of a replaced viewmodel
                    // stops feeding this binding.
                    updateLiveDataRegistration(0, viewmodelQrCodeVisibility);

                    if (viewmodelQrCodeVisibility != null) {
                        // read viewmodel.qrCodeVisibility.getValue()
                        viewmodelQrCodeVisibilitySafeUnboxViewmodelQrCodeVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelQrCodeVisibility.getValue());
                    }
            }
            if ((dirtyFlags & 0x3004L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.estimateTimeVisibility
                        viewmodelEstimateTimeVisibility = viewmodel.getEstimateTimeVisibility();
                    }
                    updateLiveDataRegistration(2, viewmodelEstimateTimeVisibility);

                    if (viewmodelEstimateTimeVisibility != null) {
                        // read viewmodel.estimateTimeVisibility.getValue()
                        viewmodelEstimateTimeVisibilitySafeUnboxViewmodelEstimateTimeVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelEstimateTimeVisibility.getValue());
                    }
            }
            if ((dirtyFlags & 0x3100L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.footerQuitVisibility
                        viewmodelFooterQuitVisibility = viewmodel.getFooterQuitVisibility();
                    }
                    updateLiveDataRegistration(8, viewmodelFooterQuitVisibility);

                    if (viewmodelFooterQuitVisibility != null) {
                        // read viewmodel.footerQuitVisibility.getValue()
                        viewmodelFooterQuitVisibilitySafeUnboxViewmodelFooterQuitVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelFooterQuitVisibility.getValue());
                    }
            }
            if (viewmodelEstimatedTimeProgressValue) {

                    if (viewmodel != null) {
                        // read viewmodel.estimatedTimeProgressBarValue
                        viewmodelEstimatedTimeProgressBarValue = viewmodel.getEstimatedTimeProgressBarValue();
                    }
                    updateLiveDataRegistration(4, viewmodelEstimatedTimeProgressBarValue);

                    if (viewmodelEstimatedTimeProgressBarValue != null) {
                        // read viewmodel.estimatedTimeProgressBarValue.getValue()
                        viewmodelProgressBarValueSafeUnboxViewmodelEstimatedTimeProgressBarValueGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelEstimatedTimeProgressBarValue.getValue());
                    }
            }
            // The string is not unboxed, so a null LiveData or null value reaches setText as null.
            if ((dirtyFlags & 0x3200L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.estiamtedTimeStringValue
                        viewmodelEstiamtedTimeStringValue = viewmodel.getEstiamtedTimeStringValue();
                    }
                    updateLiveDataRegistration(9, viewmodelEstiamtedTimeStringValue);

                    if (viewmodelEstiamtedTimeStringValue != null) {
                        // read viewmodel.estiamtedTimeStringValue.getValue()
                        viewmodelEstiamtedTimeStringValueGetValue = viewmodelEstiamtedTimeStringValue.getValue();
                    }
            }
            if ((dirtyFlags & 0x3040L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.estimatedTimeProgressBarMaxValue
                        viewmodelEstimatedTimeProgressBarMaxValue = viewmodel.getEstimatedTimeProgressBarMaxValue();
                    }
                    updateLiveDataRegistration(6, viewmodelEstimatedTimeProgressBarMaxValue);

                    if (viewmodelEstimatedTimeProgressBarMaxValue != null) {
                        // read viewmodel.estimatedTimeProgressBarMaxValue.getValue()
                        viewmodelProgressBarMaxValueSafeUnboxViewmodelEstimatedTimeProgressBarMaxValueGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelEstimatedTimeProgressBarMaxValue.getValue());
                    }
            }
        }
        // The included bindings receive the viewmodel only when it was replaced or everything was
        // invalidated, not on each LiveData change.
        if ((dirtyFlags & 0x3000L) != 0) {

            this.footerButton.setViewmodel(viewmodel);
            this.headerExplain.setViewmodel(viewmodel);
            this.layoutDataTable.setViewmodel(viewmodel);
            this.layoutTransferProgress.setViewmodel(viewmodel);
        }
        // The handler goes only to the footer include. The quit button reads mHandler at click
        // time instead, so it needs no rebinding when the handler changes.
        if ((dirtyFlags & 0x2800L) != 0) {

            this.footerButton.setHandler(handler);
        }
        // The listener is attached only on full invalidation because mCallback4 never changes
        // after construction.
        if ((dirtyFlags & 0x2000L) != 0) {

            this.ibQuit.setOnClickListener(mCallback4);
        }
        // Visibility comes from BindingConverters.booleanToVisibility applied to the unboxed
        // value. The QR code and estimate-time blocks below follow the same pattern with their own
        // bits.
        if ((dirtyFlags & 0x3100L) != 0) {

            this.ibQuit.setVisibility(BindingConverters.booleanToVisibility(viewmodelFooterQuitVisibilitySafeUnboxViewmodelFooterQuitVisibilityGetValue));
        }
        if ((dirtyFlags & 0x3001L) != 0) {

            this.imageQrcode.setVisibility(BindingConverters.booleanToVisibility(viewmodelQrCodeVisibilitySafeUnboxViewmodelQrCodeVisibilityGetValue));
        }
        // The QR image is reloaded only when the image changed (0x400) or everything was
        // invalidated. This is independent of qrCodeVisibility, which drives the same ImageView.
        if ((dirtyFlags & 0x2400L) != 0) {

            com.privoria.phone2phone.utils.binding.BindingAdaptersKt.loadImage(this.imageQrcode, qrCodeImage);
        }
        if ((dirtyFlags & 0x3004L) != 0) {

            this.layoutEstimeTime.setVisibility(BindingConverters.booleanToVisibility(viewmodelEstimateTimeVisibilitySafeUnboxViewmodelEstimateTimeVisibilityGetValue));
        }
        // Max is applied before progress within one pass, so progress is checked against the new
        // maximum. ProgressBar clamps progress to its range: with max 100, a value of 150 shows as
        // 100.
        if ((dirtyFlags & 0x3040L) != 0) {

            this.progressBarTempsTotal.setMax(viewmodelProgressBarMaxValueSafeUnboxViewmodelEstimatedTimeProgressBarMaxValueGetValue);
        }
        if (viewmodelEstimatedTimeProgressValue) {

            this.progressBarTempsTotal.setProgress(viewmodelProgressBarValueSafeUnboxViewmodelEstimatedTimeProgressBarValueGetValue);
        }
        if ((dirtyFlags & 0x3200L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTempsTotal, viewmodelEstiamtedTimeStringValueGetValue);
        }
        // The included bindings run their pending work last, after receiving the viewmodel and
        // handler above, so they use the current values in the same pass.
        executeBindingsOn(headerExplain);
        executeBindingsOn(layoutDataTable);
        executeBindingsOn(layoutTransferProgress);
        executeBindingsOn(footerButton);
    }
    /**
     * sourceId is ignored because mCallback4 is the only listener feeding this method. The handler
     * is read at click time, and a null handler turns the click into a no-op.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        // handler
        com.privoria.phone2phone.viewmodel.P2PEventhandler handler = mHandler;


        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {



            handler.onButtonQuitClick();
        }
    }
    /**
     * The all-ones start value is replaced by 0x2000 when the constructor calls invalidateAll.
     * Bits 0 to 9 match the onFieldChange slots.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.qrCodeVisibility
        flag 1 (0x2L): layoutDataTable
        flag 2 (0x4L): viewmodel.estimateTimeVisibility
        flag 3 (0x8L): headerExplain
        flag 4 (0x10L): viewmodel.estimatedTimeProgressBarValue
        flag 5 (0x20L): footerButton
        flag 6 (0x40L): viewmodel.estimatedTimeProgressBarMaxValue
        flag 7 (0x80L): layoutTransferProgress
        flag 8 (0x100L): viewmodel.footerQuitVisibility
        flag 9 (0x200L): viewmodel.estiamtedTimeStringValue
        flag 10 (0x400L): qrCodeImage
        flag 11 (0x800L): handler
        flag 12 (0x1000L): viewmodel
        flag 13 (0x2000L): null
    flag mapping end*/
}

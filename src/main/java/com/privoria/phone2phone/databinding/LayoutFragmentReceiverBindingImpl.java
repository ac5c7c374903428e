/*
 * Binds the receiver screen's layout. It maps the inflated view tree into fields and forwards a
 * handler and a TransferTransactionViewModel to four included layout bindings. It shows or hides
 * the decoder area and the footer from two LiveData<Boolean> values of the viewmodel, and routes
 * clicks on the quit button to the handler. Setters and LiveData callbacks only set bits in
 * mDirtyFlags and request a rebind. executeBindings later snapshots those bits, applies just the
 * view updates whose masks they hit, then runs the included bindings.
 */
package com.privoria.phone2phone.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privoria.phone2phone.R;

/**
 * Implements the callback listener interface so that the single click listener built in the
 * constructor calls back into _internalCallbackOnClick, which uses whatever handler is current at
 * click time.
 */
public class LayoutFragmentReceiverBindingImpl extends LayoutFragmentReceiverBinding implements com.privoria.phone2phone.generated.callback.OnClickListener.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The binding array has 10 slots in all. View index 0, the root, includes header_explain
        // in slot 6; view index 1 includes layout_result and layout_transfer in slots 7 and 8;
        // view index 2 includes footer in slot 9.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, 
            new String[] {"header_explain"},
            new int[] {6},
            new int[] {R.layout.header_explain});
        sIncludes.setIncludes(1, 
            new String[] {"layout_result", "layout_transfer"},
            new int[] {7, 8},
            new int[] {R.layout.layout_result,
                R.layout.layout_transfer});
        sIncludes.setIncludes(2, 
            new String[] {"footer"},
            new int[] {9},
            new int[] {R.layout.footer});
        // These views are found by id rather than by tag: headerName goes to slot 4 and
        // decoderLayout to slot 5, and the private constructor casts them from there.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.headerName, 4);
        sViewsWithIds.put(R.id.decoderLayout, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The footer include's binding lives only in this class. That makes this class alone
     * responsible for feeding it the viewmodel and handler, its lifecycle owner, invalidation and
     * pending state.
     */
    @Nullable
    private final com.privoria.phone2phone.databinding.FooterBinding mboundView2;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public LayoutFragmentReceiverBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and fills a 10-slot array from view tags, sIncludes and
        // sViewsWithIds; the private constructor then unpacks that array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private LayoutFragmentReceiverBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Declares 5 local observable fields, matching ids 0 to 4 that onFieldChange dispatches
        // on. The casts pick which array slot feeds each base-class field.
        super(bindingComponent, root, 5
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.view.View) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (com.privoria.phone2phone.databinding.HeaderExplainBinding) bindings[6]
            , (android.view.View) bindings[4]
            , (android.widget.ImageButton) bindings[3]
            , (com.privoria.phone2phone.databinding.LayoutResultBinding) bindings[7]
            , (com.privoria.phone2phone.databinding.LayoutTransferBinding) bindings[8]
            );
        // Clears the tags that mapBindings used to find the bound views, so those tags are free
        // once binding is set up.
        this.body.setTag(null);
        this.footer.setTag(null);
        this.ibQuit.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.privoria.phone2phone.databinding.FooterBinding) bindings[9];
        // Marks the footer binding as contained by this one, so a rebind it requests is run
        // through this binding's pass.
        setContainedBinding(this.mboundView2);
        // Stores this binding on the root view, so a later DataBindingUtil lookup on root returns
        // this instance.
        setRootTag(root);
        // listeners
        mCallback3 = new com.privoria.phone2phone.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones start value of mDirtyFlags with flag 0x80 alone and schedules the
        // first pass, which attaches the quit listener created just above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 0x80 alone gives a full refresh, because every mask in executeBindings
                // (0xd2, 0xc2, 0xd0, 0xc0, 0x80, 0xa0) includes it.
                mDirtyFlags = 0x80L;
        }
        // Included bindings keep their own dirty state, so each one is invalidated too; otherwise
        // a full refresh here would leave their views stale.
        headerExplain.invalidateAll();
        layoutDataTable.invalidateAll();
        layoutTransferProgress.invalidateAll();
        mboundView2.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Checks this binding's flags first, then each included binding in turn, and returns true
        // at the first one with work pending.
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
        if (mboundView2.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 routes to the handler and id 2 to the viewmodel, the same ids the setters pass to
        // notifyPropertyChanged. Any other id returns false, telling the caller the variable is
        // not part of this layout.
        if (1 == variableId) {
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

    @Override
    public void setHandler(@Nullable com.privoria.phone2phone.viewmodel.P2PEventhandler Handler) {
        // Stores the handler before setting flag 0x20, so the pass triggered by the rebind request
        // sees it. Only mask 0xa0 tests this bit, so a new handler is pushed to the footer binding
        // and nothing else changes.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setViewmodel(@Nullable com.privoria.phone2phone.viewmodel.TransferTransactionViewModel Viewmodel) {
        // Flag 0x40 hits masks 0xd2, 0xc2, 0xd0 and 0xc0. A new viewmodel therefore makes the next
        // pass reread both visibility LiveData values, re-register on them and pass the viewmodel
        // to all four includes, while the quit listener is left alone.
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The owner is passed to every included binding as well; LiveData registrations made in
        // executeBindings are observed against this owner.
        super.setLifecycleOwner(lifecycleOwner);
        headerExplain.setLifecycleOwner(lifecycleOwner);
        layoutDataTable.setLifecycleOwner(lifecycleOwner);
        layoutTransferProgress.setLifecycleOwner(lifecycleOwner);
        mboundView2.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 1 and 4 are the two visibility LiveData values registered in executeBindings. Each
        // handler below turns only fieldId 0 into a dirty bit, and returning true makes the base
        // class request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeHeaderExplain((com.privoria.phone2phone.databinding.HeaderExplainBinding) object, fieldId);
            case 1 :
                return onChangeViewmodelQrCodeVisibility((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeLayoutDataTable((com.privoria.phone2phone.databinding.LayoutResultBinding) object, fieldId);
            case 3 :
                return onChangeLayoutTransferProgress((com.privoria.phone2phone.databinding.LayoutTransferBinding) object, fieldId);
            case 4 :
                return onChangeViewmodelFooterQuitVisibility((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHeaderExplain(com.privoria.phone2phone.databinding.HeaderExplainBinding HeaderExplain, int fieldId) {
        // No mask in executeBindings tests 0x1, 0x4 or 0x8. These bits only make
        // hasPendingBindings report true and cause a pass, during which the included bindings are
        // executed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelQrCodeVisibility(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelQrCodeVisibility, int fieldId) {
        // A new qrCodeVisibility value sets 0x2, which only masks 0xd2 and 0xc2 test, so the next
        // pass updates decoderLayout and nothing else.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutDataTable(com.privoria.phone2phone.databinding.LayoutResultBinding LayoutDataTable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutTransferProgress(com.privoria.phone2phone.databinding.LayoutTransferBinding LayoutTransferProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelFooterQuitVisibility(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelFooterQuitVisibility, int fieldId) {
        // A change in footerQuitVisibility sets 0x10, which masks 0xd2 and 0xd0 pick up, so only
        // the footer's visibility is recomputed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags in one locked step, so a bit set by another thread during
        // this pass is kept for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewmodelQrCodeVisibilityGetValue = null;
        boolean viewmodelQrCodeVisibilityUnboxed = false;
        com.privoria.phone2phone.viewmodel.TransferTransactionViewModel viewmodel = mViewmodel;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelQrCodeVisibility = null;
        com.privoria.phone2phone.viewmodel.P2PEventhandler handler = mHandler;
        java.lang.Boolean viewmodelFooterQuitVisibilityGetValue = null;
        boolean viewmodelFooterQuitVisibilityUnboxed = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelFooterQuitVisibility = null;

        // 0xd2 is the union of the two read masks below, so the reads run only when a visibility
        // LiveData, the viewmodel or a full refresh is dirty.
        if ((dirtyFlags & 0xd2L) != 0) {


            if ((dirtyFlags & 0xc2L) != 0) {
                // With no viewmodel the LiveData stays null. The registration call below then
                // drops any observer on a previous viewmodel's LiveData, and safeUnbox turns the
                // missing value into false.
                if (viewmodel != null) {
                    // read viewmodel.qrCodeVisibility
                    viewmodelQrCodeVisibility = viewmodel.getQrCodeVisibility();
                }
                // Registers on local field 1, so later emissions arrive through onFieldChange case
                // 1.
                updateLiveDataRegistration(1, viewmodelQrCodeVisibility);


                if (viewmodelQrCodeVisibility != null) {
                    // read viewmodel.qrCodeVisibility.getValue()
                    viewmodelQrCodeVisibilityGetValue = viewmodelQrCodeVisibility.getValue();
                }


                // read safeUnbox(viewmodel.qrCodeVisibility.getValue())
                viewmodelQrCodeVisibilityUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelQrCodeVisibilityGetValue);
            }
            if ((dirtyFlags & 0xd0L) != 0) {

                if (viewmodel != null) {
                    // read viewmodel.footerQuitVisibility
                    viewmodelFooterQuitVisibility = viewmodel.getFooterQuitVisibility();
                }
                // Local field 4 ties footerQuitVisibility's emissions to
                // onChangeViewmodelFooterQuitVisibility.
                updateLiveDataRegistration(4, viewmodelFooterQuitVisibility);


                if (viewmodelFooterQuitVisibility != null) {
                    // read viewmodel.footerQuitVisibility.getValue()
                    viewmodelFooterQuitVisibilityGetValue = viewmodelFooterQuitVisibility.getValue();
                }


                // read safeUnbox(viewmodel.footerQuitVisibility.getValue())
                viewmodelFooterQuitVisibilityUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelFooterQuitVisibilityGetValue);
            }
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            // booleanToVisibility maps the unboxed flag to a visibility value. A missing
            // viewmodel, a missing LiveData or a null value all give false here.
            this.decoderLayout.setVisibility(com.privoria.phone2phone.utils.binding.BindingConverters.booleanToVisibility(viewmodelQrCodeVisibilityUnboxed));
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            this.footer.setVisibility(com.privoria.phone2phone.utils.binding.BindingConverters.booleanToVisibility(viewmodelFooterQuitVisibilityUnboxed));
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            // The viewmodel is pushed before the executeBindingsOn calls at the end, so each
            // include binds against the new viewmodel in this same pass.
            this.headerExplain.setViewmodel(viewmodel);
            this.layoutDataTable.setViewmodel(viewmodel);
            this.layoutTransferProgress.setViewmodel(viewmodel);
            this.mboundView2.setViewmodel(viewmodel);
        }
        if ((dirtyFlags & 0x80L) != 0) {

            // Only a full refresh (0x80) sets the listener. The callback reads the handler at
            // click time, so handler changes need no new listener.
            this.ibQuit.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0xa0L) != 0) {

            // The handler goes only to the footer binding; the quit button reaches it through the
            // click callback.
            this.mboundView2.setHandler(handler);
        }
        // Runs each included binding's pending work now, after every value above has been passed
        // down.
        executeBindingsOn(headerExplain);
        executeBindingsOn(layoutDataTable);
        executeBindingsOn(layoutTransferProgress);
        executeBindingsOn(mboundView2);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        // handler
        com.privoria.phone2phone.viewmodel.P2PEventhandler handler = mHandler;



        // The handler is read once into a local, so a concurrent setHandler cannot change it
        // between the null check and the call; with no handler the click is ignored. sourceId is
        // not checked because only one callback, id 1, exists.
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {






            handler.onButtonQuitClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): headerExplain
        flag 1 (0x2L): viewmodel.qrCodeVisibility
        flag 2 (0x4L): layoutDataTable
        flag 3 (0x8L): layoutTransferProgress
        flag 4 (0x10L): viewmodel.footerQuitVisibility
        flag 5 (0x20L): handler
        flag 6 (0x40L): viewmodel
        flag 7 (0x80L): null
    flag mapping end*/
}

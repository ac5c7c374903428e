/*
 * Binds the header_explain views to a view model, keeping the instruction TextView in step with
 * the current value of the model's bubbleText LiveData. Setting the model sets a bit in
 * mDirtyFlags under a lock and requests a rebind, and so does each LiveData change.
 * executeBindings later snapshots and clears those bits. It then re-registers the observer on the
 * model's current LiveData and writes that value into the text view.
 */
package com.privoria.phone2phone.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.privoria.phone2phone.R;

public class HeaderExplainBindingImpl extends HeaderExplainBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views without a binding tag are found by id: logo_device fills slot 2 of the bindings
        // array, while slots 0 and 1 come from tagged views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.logo_device, 2);
    }

    public HeaderExplainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the hierarchy into a three-slot array that the private constructor
        // unpacks by index (0 container, 1 text, 2 logo).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private HeaderExplainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags used only for lookup, then invalidateAll forces the first bind so the
        // text is set even before a model arrives.
        this.headerExplain.setTag(null);
        this.textInstructions.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing earlier bits; 0x4 alone is enough because
                // executeBindings rebinds when any of the low three bits is set.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 2 is accepted; any other id returns false and the argument is ignored.
        if (2 == variableId) {
            setViewmodel((com.privoria.phone2phone.viewmodel.TransferTransactionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewmodel(@Nullable com.privoria.phone2phone.viewmodel.TransferTransactionViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // If invalidateAll and setViewmodel both happen before the next bind, the flags are
            // 0x4 | 0x2 = 0x6, and 0x6 & 0x7 is nonzero, so the text is rebound once.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the bubbleText LiveData registered in executeBindings; returning true
        // makes the base class request a rebind, while unknown ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelBubbleText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelBubbleText(androidx.lifecycle.LiveData<java.lang.String> ViewmodelBubbleText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing inside the lock means a change flagged while the views update sets a fresh
            // bit and triggers another pass instead of being lost.
            mDirtyFlags = 0;
        }
        java.lang.String viewmodelBubbleTextGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelBubbleText = null;
        com.privoria.phone2phone.viewmodel.TransferTransactionViewModel viewmodel = mViewmodel;

        if ((dirtyFlags & 0x7L) != 0) {



                if (viewmodel != null) {
                    // read viewmodel.bubbleText
                    viewmodelBubbleText = viewmodel.getBubbleText();
                }
                // Moves the observer in slot 0 to the current LiveData; when the model or its
                // LiveData is null, the old observer is dropped and nothing is watched.
                updateLiveDataRegistration(0, viewmodelBubbleText);


                if (viewmodelBubbleText != null) {
                    // read viewmodel.bubbleText.getValue()
                    viewmodelBubbleTextGetValue = viewmodelBubbleText.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // With no model, no LiveData or an unset value, null is passed here, which clears the
            // instruction text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textInstructions, viewmodelBubbleTextGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.bubbleText
        flag 1 (0x2L): viewmodel
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}

/*
 * Implements the layout_result binding. It maps the root ConstraintLayout, the scroll view and the
 * categories table from the inflated tree, and shows or hides the scroll view from the viewmodel's
 * dataTableVisibility LiveData. Setting the viewmodel or receiving a new LiveData value only sets
 * a bit in mDirtyFlags and requests a rebind; executeBindings then reads the value and applies the
 * visibility.
 */
package com.privoria.phone2phone.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privoria.phone2phone.R;
import com.privoria.phone2phone.viewmodel.TransferTransactionViewModel;

public class LayoutResultBindingImpl extends LayoutResultBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no includes here. Only categoriesTableLayout is found by id, into slot 2,
        // while slots 0 and 1 are located by the tags cleared in the constructor.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.categoriesTableLayout, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LayoutResultBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private LayoutResultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, id 0, which executeBindings uses for the dataTableVisibility LiveData
        // registration.
        super(bindingComponent, root, 1
            , (com.privoria.phone2phone.customelements.views.CategoriesTable) bindings[2]
            , (ScrollView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the tags that mapBindings used to locate these views; the categories table was
        // found by id, so its tag is not touched.
        this.scrollView.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value of mDirtyFlags with flag 0x4 and schedules the first
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Only variable id 2, the viewmodel, belongs to this layout; any other id returns false.
        if (2 == variableId) {
            setViewmodel((TransferTransactionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable TransferTransactionViewModel Viewmodel) {
        // Sets flag 0x2, which falls inside the 0x7 mask, so the next pass rereads
        // dataTableVisibility from the new viewmodel and re-registers on it.
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelDataTableVisibility((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelDataTableVisibility(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelDataTableVisibility, int fieldId) {
        // Only fieldId 0 counts. Returning true makes the base class request a rebind, in which
        // flag 0x1 causes the scroll view's visibility to be recomputed.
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
        // Snapshot-and-clear under the lock, so a bit set during this pass survives for the next
        // one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewmodelDataTableVisibilityGetValue = null;
        boolean viewmodelDataTableVisibilityUnboxed = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelDataTableVisibility = null;
        com.privoria.phone2phone.viewmodel.TransferTransactionViewModel viewmodel = mViewmodel;

        // 0x7 covers all three flags, so any dirty state rereads the value. For example, after
        // invalidateAll (0x4) with a null viewmodel, the registration is dropped, safeUnbox gives
        // false and booleanToVisibility receives false.
        if ((dirtyFlags & 0x7L) != 0) {



            if (viewmodel != null) {
                // read viewmodel.dataTableVisibility
                viewmodelDataTableVisibility = viewmodel.getDataTableVisibility();
            }
            // Registers on local field 0, tying later emissions to
            // onChangeViewmodelDataTableVisibility; a null LiveData removes any previous
            // registration.
            updateLiveDataRegistration(0, viewmodelDataTableVisibility);


            if (viewmodelDataTableVisibility != null) {
                // read viewmodel.dataTableVisibility.getValue()
                viewmodelDataTableVisibilityGetValue = viewmodelDataTableVisibility.getValue();
            }


            // read safeUnbox(viewmodel.dataTableVisibility.getValue())
            viewmodelDataTableVisibilityUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelDataTableVisibilityGetValue);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.scrollView.setVisibility(com.privoria.phone2phone.utils.binding.BindingConverters.booleanToVisibility(viewmodelDataTableVisibilityUnboxed));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.dataTableVisibility
        flag 1 (0x2L): viewmodel
        flag 2 (0x4L): null
    flag mapping end*/
}

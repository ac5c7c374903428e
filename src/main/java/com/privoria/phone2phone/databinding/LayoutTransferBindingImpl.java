/*
 * Binds a transfer-progress layout to a TransferTransactionViewModel by observing four of its
 * LiveData fields and applying them to a progress bar, two text views and the root's visibility.
 * State is shared through mDirtyFlags, a bitmask with a bit for each LiveData (bits 0 to 3), one
 * for the view model itself (bit 4) and one for a full refresh (bit 5). setViewmodel and the
 * onChange handlers only set bits and request a rebind. executeBindings later takes and clears the
 * mask, re-registers the observers and pushes only the values whose bits are set.
 */
package com.privoria.phone2phone.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privoria.phone2phone.R;

public class LayoutTransferBindingImpl extends LayoutTransferBinding  {

    /**
     * Stays null because the layout has no included sub-layouts, so mapBindings has none to
     * resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array. These three views land in slots 4, 5 and
        // 6; slots 0 to 3 are the other views the private constructor reads without an id entry
        // here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_general, 4);
        sViewsWithIds.put(R.id.circle_progress_bar_background, 5);
        sViewsWithIds.put(R.id.text_progressRestauration, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LayoutTransferBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for a 7-slot array (slots 0 to 6), which matches the indexes the
        // private constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private LayoutTransferBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 tells the base class how many local LiveData observers to keep, matching local
        // field ids 0 to 3 used by onFieldChange and updateLiveDataRegistration. The casts hand
        // the base class its view fields by slot.
        super(bindingComponent, root, 4
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.ProgressBar) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (com.romainpiel.shimmer.ShimmerTextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        // Tags used while mapping are cleared from each bound view, and setRootTag then stores
        // this binding on the root view.
        this.circleProgressBar.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textProgress.setTag(null);
        this.textProgressTransfert.setTag(null);
        setRootTag(root);
        // Forces a first full bind and replaces the all-ones starting value of mDirtyFlags with
        // 0x20.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is part of every mask executeBindings tests (0x31, 0x32, 0x34, 0x38), so
                // all four view updates run on the next pass.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including changes that arrived after the last bind.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for every id except 2, so callers can tell the variable was not applied.
        boolean variableSet = true;
        // variable id of "viewmodel"
        if (2 == variableId) {
            setViewmodel((com.privoria.phone2phone.viewmodel.TransferTransactionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.privoria.phone2phone.viewmodel.TransferTransactionViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x10 is in all four masks, so swapping the view model rereads and re-registers
            // all four LiveData fields.
            mDirtyFlags |= 0x10L;
        }
        // notifyPropertyChanged informs observers of this binding, and requestRebind schedules
        // executeBindings rather than running it now.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids are the slots given to updateLiveDataRegistration in executeBindings. An
        // unknown id returns false and marks nothing dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelProgressText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewmodelProgrssBarValue((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewmodelTransferProgressVisibility((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewmodelProgressBarTextValue((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    // fieldId 0 means every property changed
    private boolean onChangeViewmodelProgressText(androidx.lifecycle.LiveData<java.lang.String> ViewmodelProgressText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Marks only progressText dirty. Returning true tells the base class to
                    // request a rebind.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelProgrssBarValue(androidx.lifecycle.LiveData<java.lang.Integer> ViewmodelProgrssBarValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x2: only the progress bar update depends on it.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTransferProgressVisibility(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelTransferProgressVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x4: only the root visibility update depends on it.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelProgressBarTextValue(androidx.lifecycle.LiveData<java.lang.String> ViewmodelProgressBarTextValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x8: only the textProgress update depends on it.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is taken and cleared under the lock, so a change arriving during binding
            // sets a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewmodelProgressTextGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewmodelProgrssBarValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelTransferProgressVisibility = null;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelProgressBarTextValue = null;
        java.lang.Integer viewmodelProgrssBarValueGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelProgressText = null;
        java.lang.Boolean viewmodelTransferProgressVisibilityGetValue = null;
        java.lang.String viewmodelProgressBarTextValueGetValue = null;
        // Read once into a local, so every block below works with the same view model even if
        // setViewmodel runs meanwhile.
        com.privoria.phone2phone.viewmodel.TransferTransactionViewModel viewmodel = mViewmodel;
        int androidxDatabindingViewDataBindingSafeUnboxViewmodelProgrssBarValueGetValue = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewmodelTransferProgressVisibilityGetValue = false;
        int viewmodelTransferProgressVisibilityViewVISIBLEViewGONE = 0;

        // 0x3f covers all six flags. With no bit set, nothing is read from the view model.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x31 is the progressText bit plus the view model bit plus the full-refresh bit. The
            // other blocks follow the same pattern with their own bit.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.progressText
                        viewmodelProgressText = viewmodel.getProgressText();
                    }
                    // Called even when the LiveData is null, so an observer left on a previous
                    // view model's LiveData is released and slot 0 follows the current one.
                    updateLiveDataRegistration(0, viewmodelProgressText);


                    // A null view model or LiveData leaves the text null, and that null is what
                    // setText receives below.
                    if (viewmodelProgressText != null) {
                        // read viewmodel.progressText.getValue()
                        viewmodelProgressTextGetValue = viewmodelProgressText.getValue();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.progrssBarValue
                        viewmodelProgrssBarValue = viewmodel.getProgrssBarValue();
                    }
                    updateLiveDataRegistration(1, viewmodelProgrssBarValue);


                    // If the LiveData or its value is null, safeUnbox turns the null Integer into
                    // 0, so the bar shows 0 progress.
                    if (viewmodelProgrssBarValue != null) {
                        // read viewmodel.progrssBarValue.getValue()
                        viewmodelProgrssBarValueGetValue = viewmodelProgrssBarValue.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.progrssBarValue.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewmodelProgrssBarValueGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelProgrssBarValueGetValue);
            }
            if ((dirtyFlags & 0x34L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.transferProgressVisibility
                        viewmodelTransferProgressVisibility = viewmodel.getTransferProgressVisibility();
                    }
                    updateLiveDataRegistration(2, viewmodelTransferProgressVisibility);


                    // A null value becomes false through safeUnbox and is then converted by
                    // BindingConverters.booleanToVisibility for the root view.
                    if (viewmodelTransferProgressVisibility != null) {
                        // read viewmodel.transferProgressVisibility.getValue()
                        viewmodelTransferProgressVisibilityGetValue = viewmodelTransferProgressVisibility.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.transferProgressVisibility.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewmodelTransferProgressVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelTransferProgressVisibilityGetValue);
                    // read BindingConverters.booleanToVisibility(androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.transferProgressVisibility.getValue()))
                    viewmodelTransferProgressVisibilityViewVISIBLEViewGONE = com.privoria.phone2phone.utils.binding.BindingConverters.booleanToVisibility(androidxDatabindingViewDataBindingSafeUnboxViewmodelTransferProgressVisibilityGetValue);
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.progressBarTextValue
                        viewmodelProgressBarTextValue = viewmodel.getProgressBarTextValue();
                    }
                    updateLiveDataRegistration(3, viewmodelProgressBarTextValue);


                    if (viewmodelProgressBarTextValue != null) {
                        // read viewmodel.progressBarTextValue.getValue()
                        viewmodelProgressBarTextValueGetValue = viewmodelProgressBarTextValue.getValue();
                    }
            }
        }
        // Example: after only progrssBarValue changes the mask is 0x2. 0x2 & 0x32 is nonzero while
        // 0x2 & 0x31, 0x34 and 0x38 are zero, so only the progress bar is updated.
        if ((dirtyFlags & 0x32L) != 0) {

            this.circleProgressBar.setProgress(androidxDatabindingViewDataBindingSafeUnboxViewmodelProgrssBarValueGetValue);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            // Visibility is applied to the whole root layout, so hiding it hides every view in
            // this binding.
            this.mboundView0.setVisibility(viewmodelTransferProgressVisibilityViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            // progressBarTextValue goes to textProgress, while progressText goes to
            // textProgressTransfert below. Keep this pairing when editing.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textProgress, viewmodelProgressBarTextValueGetValue);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textProgressTransfert, viewmodelProgressTextGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.progressText
        flag 1 (0x2L): viewmodel.progrssBarValue
        flag 2 (0x4L): viewmodel.transferProgressVisibility
        flag 3 (0x8L): viewmodel.progressBarTextValue
        flag 4 (0x10L): viewmodel
        flag 5 (0x20L): null
    flag mapping end*/
}

/*
 * Binds the footer's two buttons and its root layout to four Boolean LiveData values on the view
 * model, and routes the buttons' clicks to the event handler. Setters and LiveData change
 * callbacks only set bits in mDirtyFlags and ask for a rebind. executeBindings later takes and
 * clears those bits under the object lock and updates only the views whose bits are set. Bits 0x1
 * to 0x8 stand for the four LiveData, 0x10 for the handler, 0x20 for the view model and 0x40 for a
 * full rebind. Clicks reach _internalCallbackOnClick through two OnClickListener callbacks that
 * read the handler at click time.
 */
package com.privoria.phone2phone.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.privoria.phone2phone.generated.callback.OnClickListener;
import com.privoria.phone2phone.utils.binding.BindingConverters;
import com.privoria.phone2phone.viewmodel.P2PEventhandler;
import com.privoria.phone2phone.viewmodel.TransferTransactionViewModel;

public class FooterBindingImpl extends FooterBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    
    /**
     * Root ConstraintLayout, views[0] of the mapped array; its visibility follows
     * footerVisibility.
     */
    @NonNull
    private final ConstraintLayout boundView0;
    @Nullable
    private final View.OnClickListener callback1;
    @Nullable
    private final View.OnClickListener callback2;
    
    /**
     * Pending-work bits guarded by synchronized(this); the constructor's invalidateAll overwrites
     * this starting value with 0x40.
     */
    private long mDirtyFlags = -1L;
    
    public FooterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the number of views to map: the root at index 0, btnValidate at 1 and btnRetry at
        // 2; no includes and no extra ID views are declared.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    
    private FooterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] views) {
        // 4 is the count of local observable fields, matching the LiveData slots 0 to 3 used by
        // updateLiveDataRegistration and onFieldChange; note that views[2] is passed as btnRetry
        // and views[1] as btnValidate.
        super(bindingComponent, root, 4, (Button) views[2], (Button) views[1]);
        // The tags used to locate views during mapping are cleared once the views are held in
        // fields.
        btnRetry.setTag(null);
        btnValidate.setTag(null);
        boundView0 = (ConstraintLayout) views[0];
        boundView0.setTag(null);
        setRootTag(root);
        // Source IDs 1 and 2 come back in _internalCallbackOnClick: 1 is wired to btnValidate and
        // 2 to btnRetry.
        callback1 = new OnClickListener(this, 1);
        callback2 = new OnClickListener(this, 2);
        // Schedules the first full bind so every view gets its initial state and listeners.
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment, not OR: any earlier bits are replaced by 0x40, which every mask in
            // executeBindings includes, so everything is rebound.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including a handler-only 0x10 change, even though no
            // view depends on that bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only IDs 1 and 2 are accepted, and any other ID returns false; a value of the wrong type
        // throws ClassCastException from the cast.
        if (1 == variableId) {
            setHandler((P2PEventhandler) variable);
        }
        else if (2 == variableId) {
            setViewmodel((TransferTransactionViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
    
    @Override
    public void setHandler(@Nullable P2PEventhandler handler) {
        this.mHandler = handler;
        synchronized (this) {
            // 0x10 appears in no mask in executeBindings, so a new handler changes no view; clicks
            // pick it up because the callbacks read mHandler when they fire.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    
    @Override
    public void setViewmodel(@Nullable TransferTransactionViewModel viewmodel) {
        this.mViewmodel = viewmodel;
        synchronized (this) {
            // 0x20 is in all four LiveData masks, so the next bind re-reads every LiveData from
            // the new view model and re-registers the observers. It leaves the click listeners
            // alone because 0x20 & 0x40 is 0.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration; unknown slots return
        // false and mark nothing.
        switch (localFieldId) {
            case 0:
                return onChangeViewmodelFooterValidateEnable((LiveData<Boolean>) object, fieldId);
            case 1:
                return onChangeViewmodelFooterVisibility((LiveData<Boolean>) object, fieldId);
            case 2:
                return onChangeViewmodelFooterRetryVisibility((LiveData<Boolean>) object, fieldId);
            case 3:
                return onChangeViewmodelFooterValidateVisibility((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    
    private boolean onChangeViewmodelFooterValidateEnable(LiveData<Boolean> viewmodelFooterValidateEnable, int fieldId) {
        // Only fieldId 0, a change of the LiveData value itself, marks bit 0x1; a true result
        // tells ViewDataBinding to schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeViewmodelFooterVisibility(LiveData<Boolean> viewmodelFooterVisibility, int fieldId) {
        // Same pattern as above for slot 1, setting bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeViewmodelFooterRetryVisibility(LiveData<Boolean> viewmodelFooterRetryVisibility, int fieldId) {
        // Same pattern as above for slot 2, setting bit 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeViewmodelFooterValidateVisibility(LiveData<Boolean> viewmodelFooterValidateVisibility, int fieldId) {
        // Same pattern as above for slot 3, setting bit 0x8.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags under the lock means any change that arrives while the
            // views are updated sets fresh bits and is bound on the next pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewmodelFooterValidateEnableGetValue = null;
        boolean viewmodelFooterValidateEnableGetValue1 = false;
        com.privoria.phone2phone.viewmodel.P2PEventhandler handler = mHandler;
        boolean viewmodelFooterVisibilityGetValue = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelFooterValidateVisibility = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelFooterRetryVisibility = null;
        java.lang.Boolean viewmodelFooterValidateVisibilityGetValue = null;
        boolean viewmodelFooterRetryVisibilityGetValue1 = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelFooterValidateEnable = null;
        boolean viewmodelFooterValidateVisibilityGetValue1 = false;
        com.privoria.phone2phone.viewmodel.TransferTransactionViewModel viewmodel = mViewmodel;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelFooterVisibility = null;
        java.lang.Boolean viewmodelFooterRetryVisibilityGetValue = null;
        java.lang.Boolean viewmodelFooterVisibilityGetValue1 = null;
        
        // 0x6f is the union of the four read masks below, so a handler-only change (0x10) skips
        // every read.
        if ((dirtyFlags & 0x6fL) != 0L) {
            // Each mask is 0x40 | 0x20 plus one LiveData bit, so a full rebind or a new view model
            // re-reads all four values while a single LiveData change re-reads only its own. For
            // example, when slot 2 changes the flags become 0x4, and only the 0x64 blocks and the
            // retry visibility update run.
            if ((dirtyFlags & 0x61L) != 0L) {
                // With a null view model the LiveData stays null, the slot's registration is
                // cleared with null, and safeUnbox turns the missing value into false.
                if(viewmodel != null) {
                    // read viewmodel.footerValidateEnable
                    viewmodelFooterValidateEnable = viewmodel.getFooterValidateEnable();
                }
                // Observes this LiveData in slot 0 so that later value changes reach
                // onFieldChange, replacing any LiveData previously registered in that slot.
                updateLiveDataRegistration(0, viewmodelFooterValidateEnable);
                // read viewmodel.footerValidateEnable.getValue()
                viewmodelFooterValidateEnableGetValue = (viewmodelFooterValidateEnable != null) ? viewmodelFooterValidateEnable.getValue() : null;
                // read safeUnbox(viewmodel.footerValidateEnable.getValue())
                viewmodelFooterValidateEnableGetValue1 = ViewDataBinding.safeUnbox(viewmodelFooterValidateEnableGetValue);
            }
            if ((dirtyFlags & 0x62L) != 0L) {
                if(viewmodel != null) {
                    // read viewmodel.footerVisibility
                    viewmodelFooterVisibility = viewmodel.getFooterVisibility();
                }
                updateLiveDataRegistration(1, viewmodelFooterVisibility);
                // read viewmodel.footerVisibility.getValue()
                viewmodelFooterVisibilityGetValue1 = (viewmodelFooterVisibility != null) ? viewmodelFooterVisibility.getValue() : null;
                // read safeUnbox(viewmodel.footerVisibility.getValue())
                viewmodelFooterVisibilityGetValue = ViewDataBinding.safeUnbox(viewmodelFooterVisibilityGetValue1);
            }
            if ((dirtyFlags & 0x64L) != 0L) {
                if(viewmodel != null) {
                    // read viewmodel.footerRetryVisibility
                    viewmodelFooterRetryVisibility = viewmodel.getFooterRetryVisibility();
                }
                updateLiveDataRegistration(2, viewmodelFooterRetryVisibility);
                // read viewmodel.footerRetryVisibility.getValue()
                viewmodelFooterRetryVisibilityGetValue = (viewmodelFooterRetryVisibility != null) ? viewmodelFooterRetryVisibility.getValue() : null;
                // read safeUnbox(viewmodel.footerRetryVisibility.getValue())
                viewmodelFooterRetryVisibilityGetValue1 = ViewDataBinding.safeUnbox(viewmodelFooterRetryVisibilityGetValue);
            }
            if ((dirtyFlags & 0x68L) != 0L) {
                if(viewmodel != null) {
                    // read viewmodel.footerValidateVisibility
                    viewmodelFooterValidateVisibility = viewmodel.getFooterValidateVisibility();
                }
                updateLiveDataRegistration(3, viewmodelFooterValidateVisibility);
                // read viewmodel.footerValidateVisibility.getValue()
                viewmodelFooterValidateVisibilityGetValue = (viewmodelFooterValidateVisibility != null) ? viewmodelFooterValidateVisibility.getValue() : null;
                // read safeUnbox(viewmodel.footerValidateVisibility.getValue())
                viewmodelFooterValidateVisibilityGetValue1 = ViewDataBinding.safeUnbox(viewmodelFooterValidateVisibilityGetValue);
            }
        }
        if ((dirtyFlags & 0x64L) != 0L) {
            this.btnRetry.setVisibility(BindingConverters.booleanToVisibility(viewmodelFooterRetryVisibilityGetValue1));
        }
        // Listeners are set only on a full rebind (0x40), since the callback objects never change
        // after construction.
        if ((dirtyFlags & 0x40L) != 0L) {
            // btnRetry gets source 2 and btnValidate gets source 1, matching the cases in
            // _internalCallbackOnClick.
            this.btnRetry.setOnClickListener(callback2);
            this.btnValidate.setOnClickListener(callback1);
        }
        if ((dirtyFlags & 0x68L) != 0L) {
            this.btnValidate.setVisibility(BindingConverters.booleanToVisibility(viewmodelFooterValidateVisibilityGetValue1));
        }
        if ((dirtyFlags & 0x61L) != 0L) {
            // Uses the unboxed value, so a null LiveData value disables the button.
            this.btnValidate.setEnabled(viewmodelFooterValidateEnableGetValue1);
        }
        if ((dirtyFlags & 0x62L) != 0L) {
            // Shows or hides the whole footer through the root layout.
            this.boundView0.setVisibility(BindingConverters.booleanToVisibility(viewmodelFooterVisibilityGetValue));
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // sourceId is the ID given to each OnClickListener in the constructor; unknown IDs do
        // nothing.
        switch (sourceId) {
            case 2: {
                // localize variables for thread safety
                // handler
                com.privoria.phone2phone.viewmodel.P2PEventhandler handler = mHandler;
                // handler.onButtonRetryClick()
                boolean handlerJavaLangObjectNull = false;

                // Reading mHandler once into a local means the null check and the call use the
                // same reference even if setHandler runs on another thread.
                handlerJavaLangObjectNull = (handler) != (null);
                // A null handler makes the click do nothing.
                if (handlerJavaLangObjectNull) {
                    handler.onButtonRetryClick();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // handler
                com.privoria.phone2phone.viewmodel.P2PEventhandler handler = mHandler;
                // handler.onButtonValidClick()
                boolean handlerJavaLangObjectNull = false;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onButtonValidClick();
                }
                break;
            }
        }
    }
}

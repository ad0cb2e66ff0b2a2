/*
 * Concrete binding for fragment_1_tab with no variables or expressions: it locates all 31 views in
 * one pass and hands them to Fragment1TabBinding. The public constructor runs mapBindings over the
 * root using sViewsWithIds, which maps each view id to a slot in the returned array. The private
 * constructor then casts each slot to the parent's parameter type. The dirty-flag methods keep
 * ViewDataBinding's rebind cycle working, but executeBindings has nothing to apply, so a rebind
 * only clears mDirtyFlags.
 */
package com.branevan.page29_tab1.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.branevan.page29_tab1.R;

public class Fragment1TabBindingImpl extends Fragment1TabBinding {

    /**
     * No included layouts are mapped, so mapBindings receives null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot 0 is absent because the root is not looked up by id; the constructor reads it from
        // bindings[0]. The ids therefore fill slots 1 to 30. For example, R.id.pager_img maps to
        // 1, so bindings[1] becomes pagerImg.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pager_img, 1);
        sViewsWithIds.put(R.id.image1, 2);
        sViewsWithIds.put(R.id.item_btn1, 3);
        sViewsWithIds.put(R.id.image2, 4);
        sViewsWithIds.put(R.id.item_btn2, 5);
        sViewsWithIds.put(R.id.image3, 6);
        sViewsWithIds.put(R.id.item_btn3, 7);
        sViewsWithIds.put(R.id.image4, 8);
        sViewsWithIds.put(R.id.item_btn4, 9);
        sViewsWithIds.put(R.id.item_bg1, 10);
        sViewsWithIds.put(R.id.item_image1, 11);
        sViewsWithIds.put(R.id.item_title1, 12);
        sViewsWithIds.put(R.id.item_synopsis1, 13);
        sViewsWithIds.put(R.id.text1, 14);
        sViewsWithIds.put(R.id.space1, 15);
        sViewsWithIds.put(R.id.item_btn5, 16);
        sViewsWithIds.put(R.id.item_bg2, 17);
        sViewsWithIds.put(R.id.item_image2, 18);
        sViewsWithIds.put(R.id.item_title2, 19);
        sViewsWithIds.put(R.id.item_synopsis2, 20);
        sViewsWithIds.put(R.id.text2, 21);
        sViewsWithIds.put(R.id.space2, 22);
        sViewsWithIds.put(R.id.item_btn6, 23);
        sViewsWithIds.put(R.id.item_bg3, 24);
        sViewsWithIds.put(R.id.item_image3, 25);
        sViewsWithIds.put(R.id.item_title3, 26);
        sViewsWithIds.put(R.id.item_synopsis3, 27);
        sViewsWithIds.put(R.id.text3, 28);
        sViewsWithIds.put(R.id.space3, 29);
        sViewsWithIds.put(R.id.item_btn7, 30);
    }

    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    public Fragment1TabBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 31 is the array size: the root's slot 0 plus the 30 id slots registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private Fragment1TabBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked. The casts follow Fragment1TabBinding's
        // alphabetical parameter order, so the slot numbers jump around; for example, slots 2, 4,
        // 6 and 8 become image1 to image4.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[23]
            , (android.view.View) bindings[30]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[26]
            , (com.jude.rollviewpager.RollPagerView) bindings[1]
            , (android.widget.Space) bindings[15]
            , (android.widget.Space) bindings[22]
            , (android.widget.Space) bindings[29]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[28]
            );
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // Clears the root's tag before setRootTag associates this binding with root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets a dirty bit and requests one pass through executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning the flags rather than OR-ing them means the all-bits starting value
                // drops to the single bit 0x1 on the first call.
                mDirtyFlags = 0x1L;
        }
        // The flag is set before the request, so hasPendingBindings already reports true while the
        // rebind waits.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from invalidateAll until executeBindings clears the flags. It is also
            // true before the constructor's invalidateAll runs, while every bit is still set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The binding declares no variables, so every id is reported as set and the value is
        // discarded.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the local field count is 0, so no change ever
        // marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, a rebind only resets the flags, which turns
            // hasPendingBindings false.
            mDirtyFlags = 0;
        }
    }

    // all bits set until the first invalidateAll()
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

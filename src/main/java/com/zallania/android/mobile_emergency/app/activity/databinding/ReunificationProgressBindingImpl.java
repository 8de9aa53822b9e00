/*
 * Implements ReunificationProgressBinding for the activity_reunification_progress layout. It
 * resolves 28 views into an array, hands nineteen to the parent constructor and keeps the root
 * RelativeLayout and eight unnamed TextViews for itself. setStudent marks a dirty bit and requests
 * a rebind. The library later calls executeBindings, which takes and clears the bits under a lock
 * and reads code, displayName, state and city from the student once. It then passes those strings,
 * and the student itself, through static ReunifyBindingAdapters methods onto the views. Nothing
 * inside the record is observed, so only setStudent or invalidateAll refresh the screen.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.R;

public class ReunificationProgressBindingImpl extends ReunificationProgressBinding {

    /**
     * Null because this layout declares no included layouts whose bindings need building.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Assigns views found by id to fixed slots 18 to 27 of the bindings array. Slots 0 to 17
        // are filled from the binding tags in the layout, so the two numberings must not overlap
        // or two views would claim one slot.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_view, 18);
        sViewsWithIds.put(R.id.back_btn, 19);
        sViewsWithIds.put(R.id.release_process_split_view, 20);
        sViewsWithIds.put(R.id.release_process_info_view, 21);
        sViewsWithIds.put(R.id.transfer_process_split_view, 22);
        sViewsWithIds.put(R.id.transfer_process_info_view, 23);
        sViewsWithIds.put(R.id.kidhold_process_split_view, 24);
        sViewsWithIds.put(R.id.kidhold_process_info_view, 25);
        sViewsWithIds.put(R.id.missing_progress_view, 26);
        sViewsWithIds.put(R.id.tv_ok, 27);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final TextView mboundView10;
    @NonNull
    private final TextView mboundView13;
    @NonNull
    private final TextView mboundView14;
    @NonNull
    private final TextView mboundView16;
    @NonNull
    private final TextView mboundView17;
    @NonNull
    private final TextView mboundView5;
    @NonNull
    private final TextView mboundView6;
    @NonNull
    private final TextView mboundView9;
    /**
     * Bit 0x1 means the student changed and bit 0x2 means a full invalidation. The initial -1
     * marks everything dirty until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;

    public ReunificationProgressBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree once into an array of 28 entries; this size must exceed the
        // highest slot used, 27, or the casts below would index past the end.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private ReunificationProgressBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because nothing observable is watched, as onFieldChange shows. The
        // casts follow the parent's parameter order by position, so bindings[19], the back_btn
        // slot, becomes backButton, and bindings[27], the tv_ok slot, becomes kidholdTitleText.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[19]
            , (android.widget.LinearLayout) bindings[25]
            , (android.view.View) bindings[24]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[21]
            , (android.view.View) bindings[20]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[23]
            , (android.view.View) bindings[22]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[11]
            );
        // Clears the binding tag the layout used to assign the slot. Only views in slots below 18
        // are cleared, because the id-mapped slots carry no such tag.
        this.releaseInfoLayout.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView16 = (android.widget.TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.kidholdInfoLayout.setTag(null);
        this.kidholdProgressLayout.setTag(null);
        this.footerLayout.setTag(null);
        this.releaseTitleText.setTag(null);
        this.transferTitleText.setTag(null);
        this.missingTitleText.setTag(null);
        this.statusText.setTag(null);
        this.timeText.setTag(null);
        // Records this binding on the root view so a later bind or DataBindingUtil lookup on the
        // same root finds it instead of building another.
        setRootTag(root);
        // Schedules a first pass so the views are filled even if setStudent never runs; with a
        // null student every adapter then receives null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x2 already lies inside the 0x3 mask that
                // executeBindings tests, so an earlier 0x1 bit would add nothing.
                mDirtyFlags = 0x2L;
        }
        // Only schedules the work; the views change when executeBindings runs, not before this
        // method returns.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A non-zero value means a setStudent or invalidateAll has happened since the last
            // executeBindings cleared the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 42 is accepted. Any other id returns false and changes nothing, which tells
        // callers setting variables by id that this layout lacks that variable.
        if (42 == variableId) {
            setStudent((com.zallania.jalsatec.entity.AlertRecord) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStudent(@Nullable com.zallania.jalsatec.entity.AlertRecord Student) {
        // The field write is outside the lock and only the flag update is guarded.
        // notifyPropertyChanged uses the same id 42 that setVariable checks, so listeners hear of
        // every call, even one that sets the same object again.
        this.student = Student;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every change: with zero local fields registered, edits inside an
        // AlertRecord do not reach the views until setStudent or invalidateAll runs again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under one lock means a setStudent that arrives while the
        // rest of this method runs sets a fresh bit and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String studentCode = null;
        java.lang.String studentDisplayName = null;
        java.lang.String studentState = null;
        // Read once into a local so the whole pass uses one object even if setStudent replaces the
        // field meanwhile.
        com.zallania.jalsatec.entity.AlertRecord student = this.student;
        java.lang.String studentCity = null;

        // The 0x3 mask takes both bits: flags 0x1 after setStudent or 0x2 after invalidateAll both
        // pass, while 0 skips all work.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null student leaves all four strings null; the adapters below are still called
                // and receive those nulls.
                if (student != null) {
                    // read student.code
                    studentCode = student.getCode();
                    // read student.displayName
                    studentDisplayName = student.getDisplayName();
                    // read student.state
                    studentState = student.getState();
                    // read student.city
                    studentCity = student.getCity();
                }
        }
        // Where two adapters touch one view, they run in this order. For example, mboundView10
        // gets its text first and then its color, and statusText gets its title and then a
        // transfer color.
        if ((dirtyFlags & 0x3L) != 0) {

            // The visibility, color and style adapters take only the city string, while the text
            // adapters take displayName, code, state or the whole student object.
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressKidHoldViewVisibility(this.releaseInfoLayout, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressTimeText(this.mboundView10, studentDisplayName);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressKidHoldInfoTextColor(this.mboundView10, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressKidHoldTextStyle(this.mboundView13, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressTimeText(this.mboundView14, studentCode);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressMissingInfoTextColor(this.mboundView14, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressMissingTextStyle(this.mboundView16, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressReleaseInfoTextColor(this.mboundView17, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressReleaseTextStyle(this.mboundView5, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressTimeText(this.mboundView6, studentState);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressTransferInfoTextColor(this.mboundView6, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressTransferTextStyle(this.mboundView9, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReleaseProgressViewVisibility(this.kidholdInfoLayout, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setReleaseProgressViewVisibility(this.kidholdProgressLayout, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressTransferViewVisibility(this.footerLayout, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressReleaseText(this.releaseTitleText, student);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressTransferText(this.transferTitleText, student);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressMissingInfoTextColor(this.transferTitleText, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressPickedTitleText(this.missingTitleText, student);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressTitleText(this.statusText, student);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressTransferInfoTextColor(this.statusText, studentCity);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressKidHoldText(this.timeText, student);
            com.zallania.jalsatec.activity.BindingAdapter.ReunifyBindingAdapters.setProgressKidHoldInfoTextColor(this.timeText, studentCity);
        }
    }
}

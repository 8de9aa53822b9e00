/*
 * Binds a layout of 96 mapped views to five variables. sendEnabled, listener, alertEntity and
 * alertId each set a bit in mDirtyFlags and request a rebind, while message is only stored.
 * executeBindings takes and clears those bits under the object lock, then reruns only the steps
 * whose inputs changed. These steps are static ConfirmSendAlertBindingAdapter methods fed the
 * alert, one text set from the alert's reason, click wiring through ten nested listener classes
 * that forward to the listener's handlers, and two adapters fed the unboxed alertId and
 * sendEnabled. The constructor stores every view before invalidateAll marks all steps dirty.
 */
package com.zallania.android.mobile_emergency.app.activity.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallania.android.mobile_emergency.app.activity.R;

/**
 * Inherits the variable fields, such as message and alertEntity, and every view passed to the
 * superclass constructor. This class adds the views the superclass does not receive, the cached
 * click listeners and the dirty bits.
 */
public class ActivityConfirmSendAlertBindingImpl extends ActivityConfirmSendAlertBinding {

    /**
     * Stays null, so mapBindings is given no table of included layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Pairs each layout id with its slot in the 96-slot bindings array, and mapBindings fills
        // slots 46 to 95 by finding these ids under the root. Slots 0 to 45 hold the views that
        // expressions touch and are filled from those views' binding tags instead. A slot number
        // here must match the index the constructor casts from, or that field receives the wrong
        // view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_view, 46);
        sViewsWithIds.put(R.id.back_btn, 47);
        sViewsWithIds.put(R.id.tv_common_title, 48);
        sViewsWithIds.put(R.id.scroll_view, 49);
        sViewsWithIds.put(R.id.group_info_view, 50);
        sViewsWithIds.put(R.id.group_name_view, 51);
        sViewsWithIds.put(R.id.iv_selected_group_right_arrow, 52);
        sViewsWithIds.put(R.id.broadcast_alert_tag_view, 53);
        sViewsWithIds.put(R.id.drill_view, 54);
        sViewsWithIds.put(R.id.check_in_view, 55);
        sViewsWithIds.put(R.id.iv_check_in_icon, 56);
        sViewsWithIds.put(R.id.roster_event_vew, 57);
        sViewsWithIds.put(R.id.iv_roster_event_icon, 58);
        sViewsWithIds.put(R.id.progress_loading, 59);
        sViewsWithIds.put(R.id.et_alert_location_details, 60);
        sViewsWithIds.put(R.id.et_information, 61);
        sViewsWithIds.put(R.id.slide_view, 62);
        sViewsWithIds.put(R.id.pop_frame_view, 63);
        sViewsWithIds.put(R.id.pop_bg_view, 64);
        sViewsWithIds.put(R.id.current_group_content_view, 65);
        sViewsWithIds.put(R.id.pop_title_view, 66);
        sViewsWithIds.put(R.id.tv_pop_title, 67);
        sViewsWithIds.put(R.id.iv_close_pop, 68);
        sViewsWithIds.put(R.id.tv_pop_group_name, 69);
        sViewsWithIds.put(R.id.tv_pop_receive_name, 70);
        sViewsWithIds.put(R.id.pop_choose_frame_view, 71);
        sViewsWithIds.put(R.id.select_group_content_view, 72);
        sViewsWithIds.put(R.id.choose_back_btn, 73);
        sViewsWithIds.put(R.id.tv_pop_choose_title, 74);
        sViewsWithIds.put(R.id.filter_lay, 75);
        sViewsWithIds.put(R.id.filter_search_split_view, 76);
        sViewsWithIds.put(R.id.editable_search_view, 77);
        sViewsWithIds.put(R.id.et_search_content, 78);
        sViewsWithIds.put(R.id.iv_clear_et_search, 79);
        sViewsWithIds.put(R.id.clickable_search_view, 80);
        sViewsWithIds.put(R.id.tv_search_hint, 81);
        sViewsWithIds.put(R.id.select_all_view, 82);
        sViewsWithIds.put(R.id.tv_select_all, 83);
        sViewsWithIds.put(R.id.iv_select_all, 84);
        sViewsWithIds.put(R.id.lv_groups, 85);
        sViewsWithIds.put(R.id.lv_search_groups, 86);
        sViewsWithIds.put(R.id.search_no_data_view, 87);
        sViewsWithIds.put(R.id.pop_bottom_view, 88);
        sViewsWithIds.put(R.id.selected_view, 89);
        sViewsWithIds.put(R.id.selected_pop_bg_view, 90);
        sViewsWithIds.put(R.id.selected_pop_view, 91);
        sViewsWithIds.put(R.id.tv_pop_selected_title, 92);
        sViewsWithIds.put(R.id.iv_close_selected_pop, 93);
        sViewsWithIds.put(R.id.lv_selected_groups, 94);
        sViewsWithIds.put(R.id.selected_no_data_view, 95);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout broadcastAlertInfoView;
    /**
     * titleTextView, like broadcastAlertInfoView above and the other private views here, sits in a
     * slot the superclass constructor skips, so only this class can reach it.
     */
    @NonNull
    private final android.widget.TextView titleTextView;
    @NonNull
    private final android.widget.ImageView iconImageView;
    /**
     * Bound for clicks only; no alert adapter is applied to it.
     */
    @NonNull
    private final android.widget.LinearLayout relTimeLocationView;
    /**
     * contentLayout2 and revGroupsView receive the same setBroadcastViewVisibility call as
     * broadcastAlertInfoView, so all three follow one alert-driven rule.
     */
    @NonNull
    private final android.widget.RelativeLayout contentLayout2;
    @NonNull
    private final android.widget.LinearLayout revGroupsView;
    @NonNull
    private final android.widget.LinearLayout checkInRowView;
    @NonNull
    private final android.widget.LinearLayout sectionLayout2;
    /**
     * Bound for clicks only, through sendLocationInfoListener.
     */
    @NonNull
    private final android.widget.LinearLayout sendLocationView;
    @NonNull
    private final android.widget.FrameLayout popFrameLayout;
    /**
     * Bound for clicks only, and it shares its selectLocation handler object with the inherited
     * cardView.
     */
    @NonNull
    private final android.widget.LinearLayout selectLocationView;
    @NonNull
    private final android.widget.LinearLayout groupListLayout;
    @NonNull
    private final android.widget.ImageView arrowImageView;
    @NonNull
    private final android.widget.TextView labelTextView;
    /**
     * The only private view whose update takes alertId and sendEnabled rather than the alert.
     */
    @NonNull
    private final android.widget.TextView hintTextView;
    @NonNull
    private final android.widget.LinearLayout rowLayout2;
    @NonNull
    private final android.widget.ImageView checkImageView;
    @NonNull
    private final android.widget.ImageView closeImageView;
    // listeners
    private OnClickListenerImpl targetGroupInfoListener;
    /**
     * Each cache, like targetGroupInfoListener above, stays null until the first pass that has a
     * non-null listener. After that it is reused and never cleared.
     */
    private OnClickListenerImpl1 relTimeLocationInfoListener;
    private OnClickListenerImpl2 checkInInfoListener;
    private OnClickListenerImpl3 targetGroupsListener;
    private OnClickListenerImpl4 selectLocationListener;
    private OnClickListenerImpl5 sendLocationInfoListener;
    private OnClickListenerImpl6 drillInfoListener;
    private OnClickListenerImpl7 rosterEventInfoListener;
    private OnClickListenerImpl8 broadcastAlertInfoListener;
    private OnClickListenerImpl9 broadcastAlertRevGroupsListener;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): sendEnabled
        flag 2 (0x4L): listener
        flag 3 (0x8L): alertEntity
        flag 4 (0x10L): alertId
        flag 5 (0x20L): invalidateAll
    flag mapping end*/


    public ActivityConfirmSendAlertBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Walks the view tree once into an array of 96 slots and hands it to the private
        // constructor. That constructor only casts and stores entries from the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 96, sIncludes, sViewsWithIds));
    }
    private ActivityConfirmSendAlertBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // These casts must follow the superclass constructor's parameter order and types, and a
        // slot holding a view of another type throws ClassCastException here. Slots 10, 12 to 14,
        // 17, 18, 21, 26, 27, 29, 30, 32, 34 to 37, 41 and 44 are not passed on; they are stored
        // in this class's own fields below.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[47]
            , (android.widget.LinearLayout) bindings[53]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.RelativeLayout) bindings[55]
            , (android.widget.ImageView) bindings[73]
            , (android.widget.RelativeLayout) bindings[80]
            , (android.widget.LinearLayout) bindings[65]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.RelativeLayout) bindings[54]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[77]
            , (android.widget.EditText) bindings[60]
            , (android.widget.EditText) bindings[61]
            , (android.widget.EditText) bindings[78]
            , (android.widget.LinearLayout) bindings[75]
            , (android.view.View) bindings[76]
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.LinearLayout) bindings[50]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[51]
            , (android.widget.ImageView) bindings[56]
            , (android.widget.ImageView) bindings[79]
            , (android.widget.ImageView) bindings[68]
            , (android.widget.ImageView) bindings[93]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[58]
            , (android.widget.ImageView) bindings[84]
            , (android.widget.ImageView) bindings[52]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.ListView) bindings[85]
            , (android.widget.ListView) bindings[86]
            , (android.widget.ListView) bindings[94]
            , (androidx.cardview.widget.CardView) bindings[28]
            , (android.widget.LinearLayout) bindings[64]
            , (android.widget.LinearLayout) bindings[88]
            , (android.widget.FrameLayout) bindings[71]
            , (android.widget.FrameLayout) bindings[63]
            , (android.widget.RelativeLayout) bindings[66]
            , (android.widget.ProgressBar) bindings[59]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.RelativeLayout) bindings[57]
            , (android.widget.ScrollView) bindings[49]
            , (android.widget.LinearLayout) bindings[87]
            , (android.widget.LinearLayout) bindings[82]
            , (android.widget.LinearLayout) bindings[72]
            , (android.widget.LinearLayout) bindings[95]
            , (android.widget.LinearLayout) bindings[90]
            , (android.widget.LinearLayout) bindings[91]
            , (android.widget.LinearLayout) bindings[89]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.LinearLayout) bindings[62]
            , (com.jalsatec.slideview.SlideView) bindings[38]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[46]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[74]
            , (android.widget.TextView) bindings[69]
            , (android.widget.TextView) bindings[70]
            , (android.widget.TextView) bindings[92]
            , (android.widget.TextView) bindings[67]
            , (android.widget.TextView) bindings[81]
            , (android.widget.TextView) bindings[83]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[45]
            );
        // Clears the tag of each expression-bound view now that mapBindings has located it, so the
        // mapping tag no longer sits on the view.
        this.actionLayout.setTag(null);
        this.contentLayout.setTag(null);
        this.sendLayout.setTag(null);
        this.phoneLayout.setTag(null);
        this.cancelLayout.setTag(null);
        this.dateLayout.setTag(null);
        this.listLayout.setTag(null);
        this.arrowImage5.setTag(null);
        this.iconImage2.setTag(null);
        this.photoLayout.setTag(null);
        this.cardView.setTag(null);
        // Each private view is read from its slot and has its tag cleared straight away, matching
        // the treatment of the inherited views above.
        this.broadcastAlertInfoView = (android.widget.LinearLayout) bindings[10];
        this.broadcastAlertInfoView.setTag(null);
        this.titleTextView = (android.widget.TextView) bindings[12];
        this.titleTextView.setTag(null);
        this.iconImageView = (android.widget.ImageView) bindings[13];
        this.iconImageView.setTag(null);
        this.relTimeLocationView = (android.widget.LinearLayout) bindings[14];
        this.relTimeLocationView.setTag(null);
        this.contentLayout2 = (android.widget.RelativeLayout) bindings[17];
        this.contentLayout2.setTag(null);
        this.revGroupsView = (android.widget.LinearLayout) bindings[18];
        this.revGroupsView.setTag(null);
        this.checkInRowView = (android.widget.LinearLayout) bindings[21];
        this.checkInRowView.setTag(null);
        this.sectionLayout2 = (android.widget.LinearLayout) bindings[26];
        this.sectionLayout2.setTag(null);
        this.sendLocationView = (android.widget.LinearLayout) bindings[27];
        this.sendLocationView.setTag(null);
        this.popFrameLayout = (android.widget.FrameLayout) bindings[29];
        this.popFrameLayout.setTag(null);
        this.selectLocationView = (android.widget.LinearLayout) bindings[30];
        this.selectLocationView.setTag(null);
        this.groupListLayout = (android.widget.LinearLayout) bindings[32];
        this.groupListLayout.setTag(null);
        this.arrowImageView = (android.widget.ImageView) bindings[34];
        this.arrowImageView.setTag(null);
        this.labelTextView = (android.widget.TextView) bindings[35];
        this.labelTextView.setTag(null);
        this.hintTextView = (android.widget.TextView) bindings[36];
        this.hintTextView.setTag(null);
        this.rowLayout2 = (android.widget.LinearLayout) bindings[37];
        this.rowLayout2.setTag(null);
        this.checkImageView = (android.widget.ImageView) bindings[41];
        this.checkImageView.setTag(null);
        this.closeImageView = (android.widget.ImageView) bindings[44];
        this.closeImageView.setTag(null);
        this.scrollContentLayout.setTag(null);
        this.extraLayout1.setTag(null);
        this.slideView.setTag(null);
        this.slideLayout.setTag(null);
        this.slideIcon.setTag(null);
        this.hintText.setTag(null);
        this.footerBarLayout.setTag(null);
        this.detailText1.setTag(null);
        this.detailText2.setTag(null);
        this.detailText4.setTag(null);
        this.detailText5.setTag(null);
        this.detailText13.setTag(null);
        this.detailText14.setTag(null);
        this.detailText15.setTag(null);
        this.detailText16.setTag(null);
        this.detailText17.setTag(null);
        this.detailText18.setTag(null);
        // Records this binding on the root view, so code holding only the root can look the
        // binding up.
        setRootTag(root);
        // Runs last so every view field is assigned before a rebind can read it. It replaces the
        // all-ones starting value of mDirtyFlags with 0x20, and 0x20 lies in each mask
        // executeBindings tests (0x39, 0x28, 0x24, 0x31). As a result, the first pass updates
        // every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any bits already set are dropped. Nothing is lost,
                // because bit 0x20 alone selects every step of executeBindings.
                mDirtyFlags = 0x20L;
        }
        // Called after the lock is released, so the rebind request runs without this method
        // holding the object's monitor.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the bits under the same lock the setters and executeBindings use. Any set bit,
            // including 0x20 right after construction, means a pass is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes by numeric variable id to the matching setter, and each setter except setMessage
        // passes that same id to notifyPropertyChanged. A value of the wrong type throws
        // ClassCastException at the cast, and null passes the cast and reaches the setter. Any
        // other id returns false and changes nothing.
        boolean variableSet = true;
        if (14 == variableId) {
            setSendEnabled((java.lang.Boolean) variable);
        }
        else if (1 == variableId) {
            setMessage((java.lang.String) variable);
        }
        else if (10 == variableId) {
            setListener((com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener) variable);
        }
        else if (2 == variableId) {
            setAlertEntity((com.zallania.jalsatec.entity.Alert) variable);
        }
        else if (46 == variableId) {
            setAlertId((java.lang.Long) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMessage(@Nullable java.lang.String Message) {
        // Only stores the value; it sets no dirty bit, calls no notifyPropertyChanged and requests
        // no rebind. executeBindings never reads message, so setting it leaves every view
        // unchanged.
        this.message = Message;
    }
    @Override
    public void setAlertEntity(@Nullable com.zallania.jalsatec.entity.Alert AlertEntity) {
        // The field is written before bit 0x8 is set under the lock, so whichever pass consumes
        // the bit also reads the new alert. Because 0x8 & 0x28 and 0x8 & 0x39 are nonzero, the
        // next pass reruns the adapter step, the unboxing and the photoLayout step. Because 0x8 &
        // 0x24 and 0x8 & 0x31 are 0, it skips the click wiring and the hintTextView update.
        this.alertEntity = AlertEntity;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener Listener) {
        // Bit 0x4 appears only in mask 0x24, so the next pass rewires the click listeners and
        // reruns no adapter: 0x4 & 0x39 = 0 and 0x4 & 0x28 = 0.
        this.listener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setSendEnabled(@Nullable java.lang.Boolean SendEnabled) {
        // Bit 0x1 lies in masks 0x39 and 0x31, so the next pass re-unboxes sendEnabled and updates
        // photoLayout and hintTextView. A null Boolean unboxes to false.
        this.sendEnabled = SendEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setAlertId(@Nullable java.lang.Long AlertId) {
        // Bit 0x10 drives the same two steps as sendEnabled. For example, setAlertId(null) leads
        // to AlertIdLong 0 in the next pass.
        this.alertId = AlertId;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false, so no observable-field callback marks this binding dirty; only the
        // setters do.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes the pending bits and zeroes them in one locked step. A setter that runs after
            // this sets its bit again and requests another pass, so its change waits for that pass
            // rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Copies the variables into locals once, so every step in this pass uses the same values
        // even if a setter writes a field meanwhile.
        java.lang.Boolean sendEnabled = this.sendEnabled;
        com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener listener = this.listener;
        com.zallania.jalsatec.entity.Alert alertEntity = this.alertEntity;
        java.lang.Long alertId = this.alertId;
        // 0x39 joins sendEnabled (0x1), alertEntity (0x8), alertId (0x10) and invalidateAll
        // (0x20). The listener bit 0x4 is left out because nothing read in the block it guards
        // depends on the listener.
        long dirtyFlagsOrZero = dirtyFlags & 0x39L;
        // These defaults stand when their block is skipped, but each later use sits behind a mask
        // whose bits all lie in the mask guarding its assignment. 0x28 and 0x31 fall within 0x39,
        // and the click locals are both set and used under 0x24.
        boolean SendEnabled = false;
        java.lang.String AlertEntityReason = null;
        long AlertIdLong = 0;
        OnClickListenerImpl targetGroupInfoClick = null;
        OnClickListenerImpl1 relTimeLocationInfoClick = null;
        OnClickListenerImpl2 checkInInfoClick = null;
        OnClickListenerImpl3 targetGroupsClick = null;
        OnClickListenerImpl4 selectLocationClick = null;
        OnClickListenerImpl5 sendLocationInfoClick = null;
        OnClickListenerImpl6 drillInfoClick = null;
        OnClickListenerImpl7 rosterEventInfoClick = null;
        OnClickListenerImpl8 broadcastAlertInfoClick = null;
        OnClickListenerImpl9 broadcastAlertRevGroupsClick = null;
        // safeUnbox turns a null Boolean into false and a null Long into 0, so the adapters below
        // always receive primitives.
        if (dirtyFlagsOrZero != 0) {
            // read sendEnabled
            SendEnabled = androidx.databinding.ViewDataBinding.safeUnbox(sendEnabled);
            // read alertId
            AlertIdLong = androidx.databinding.ViewDataBinding.safeUnbox(alertId);
            // The reason is read only when the alert or invalidateAll bit is set. With a null
            // alert it stays null, and the text view below is given null.
            if ((dirtyFlags & 0x28L) != 0) {
                if (alertEntity != null) {
                    // read alertEntity.reason
                    AlertEntityReason = alertEntity.getReason();
                }
            }
        }
        // without a listener every view gets a null click listener
        if ((dirtyFlags & 0x24L) != 0 && listener != null) {
            // Each handler object is created on the first pass that has a listener and reused
            // afterwards, with setValue swapping in the current listener. Since listener is
            // non-null here, setValue returns the object itself. The same pattern repeats for all
            // ten listener fields.
            if (this.targetGroupInfoListener == null) {
                this.targetGroupInfoListener = new OnClickListenerImpl();
                targetGroupInfoClick = this.targetGroupInfoListener.setValue(listener);
            } else {
                targetGroupInfoClick = this.targetGroupInfoListener.setValue(listener);
            }
            if (this.relTimeLocationInfoListener == null) {
                this.relTimeLocationInfoListener = new OnClickListenerImpl1();
                relTimeLocationInfoClick = this.relTimeLocationInfoListener.setValue(listener);
            } else {
                relTimeLocationInfoClick = this.relTimeLocationInfoListener.setValue(listener);
            }
            if (this.checkInInfoListener == null) {
                this.checkInInfoListener = new OnClickListenerImpl2();
                checkInInfoClick = this.checkInInfoListener.setValue(listener);
            } else {
                checkInInfoClick = this.checkInInfoListener.setValue(listener);
            }
            if (this.targetGroupsListener == null) {
                this.targetGroupsListener = new OnClickListenerImpl3();
                targetGroupsClick = this.targetGroupsListener.setValue(listener);
            } else {
                targetGroupsClick = this.targetGroupsListener.setValue(listener);
            }
            if (this.selectLocationListener == null) {
                this.selectLocationListener = new OnClickListenerImpl4();
                selectLocationClick = this.selectLocationListener.setValue(listener);
            } else {
                selectLocationClick = this.selectLocationListener.setValue(listener);
            }
            if (this.sendLocationInfoListener == null) {
                this.sendLocationInfoListener = new OnClickListenerImpl5();
                sendLocationInfoClick = this.sendLocationInfoListener.setValue(listener);
            } else {
                sendLocationInfoClick = this.sendLocationInfoListener.setValue(listener);
            }
            if (this.drillInfoListener == null) {
                this.drillInfoListener = new OnClickListenerImpl6();
                drillInfoClick = this.drillInfoListener.setValue(listener);
            } else {
                drillInfoClick = this.drillInfoListener.setValue(listener);
            }
            if (this.rosterEventInfoListener == null) {
                this.rosterEventInfoListener = new OnClickListenerImpl7();
                rosterEventInfoClick = this.rosterEventInfoListener.setValue(listener);
            } else {
                rosterEventInfoClick = this.rosterEventInfoListener.setValue(listener);
            }
            if (this.broadcastAlertInfoListener == null) {
                this.broadcastAlertInfoListener = new OnClickListenerImpl8();
                broadcastAlertInfoClick = this.broadcastAlertInfoListener.setValue(listener);
            } else {
                broadcastAlertInfoClick = this.broadcastAlertInfoListener.setValue(listener);
            }
            if (this.broadcastAlertRevGroupsListener == null) {
                this.broadcastAlertRevGroupsListener = new OnClickListenerImpl9();
                broadcastAlertRevGroupsClick = this.broadcastAlertRevGroupsListener.setValue(listener);
            } else {
                broadcastAlertRevGroupsClick = this.broadcastAlertRevGroupsListener.setValue(listener);
            }
        }
        // Each call here passes the whole alert, possibly null, to a static
        // ConfirmSendAlertBindingAdapter method. Several methods serve more than one view:
        // setBroadcastViewVisibility goes to three views, and setAlertImage,
        // setDrillViewVisibility, setAlertBackgroundColor and setAlertLocationDetails each go to
        // two.
        if ((dirtyFlags & 0x28L) != 0) {
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setAlertBackgroundColor(this.actionLayout, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setDrillViewVisibility(this.cancelLayout, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.updateRelTimeLocationVisibility(this.dateLayout, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.updateRightArrowVisibility(this.arrowImage5, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setAlertImage(this.iconImage2, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setBroadcastViewVisibility(this.broadcastAlertInfoView, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setTargetGroupName(this.titleTextView, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setE911Icon(this.iconImageView, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setBroadcastViewVisibility(this.contentLayout2, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setBroadcastViewVisibility(this.revGroupsView, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.updateLocationViewVisibility(this.checkInRowView, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.updateLocationInputVisibility(this.sectionLayout2, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setTargetGroupInfoIconVisibility(this.groupListLayout, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setSelectedAlertGroupsRightIcon(this.arrowImageView, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setTargetGroupTagName(this.labelTextView, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setE911ViewBackground(this.rowLayout2, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setAlertLocationSelectedIcon(this.checkImageView, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.updateRightLocationIconVisibility(this.closeImageView, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setSlideColor(this.slideView, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setDrillViewVisibility(this.slideLayout, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setAlertImage(this.slideIcon, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setAlertLocationDetails(this.hintText, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setAlertBackgroundColor(this.footerBarLayout, alertEntity);
            // The only view in this step set through the library's TextViewBindingAdapter rather
            // than an alert adapter; it shows the reason read above.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailText1, AlertEntityReason);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setTargetGroupCount(this.detailText2, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setAlertLocationDetails(this.detailText4, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setE911Text(this.detailText5, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setSelectedBroadcastGroupName(this.detailText13, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setSelectedBroadcastGroupCount(this.detailText14, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.updateReceiverGroupNamesVisibility(this.detailText15, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.updateAlertReceiverTextColor(this.detailText16, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.setAlertLocationSelectedText(this.detailText17, alertEntity);
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.updateSaveSelectBtnBackground(this.detailText18, alertEntity);
        }
        // Runs on a listener change or on invalidateAll even when listener is null, so every such
        // pass replaces whatever handler each view held before.
        if ((dirtyFlags & 0x24L) != 0) {
            this.broadcastAlertInfoView.setOnClickListener(broadcastAlertInfoClick);
            // cardView and selectLocationView receive the same selectLocationClick object, so both
            // forward to selectLocation.
            this.cardView.setOnClickListener(selectLocationClick);
            this.extraLayout1.setOnClickListener(relTimeLocationInfoClick);
            this.listLayout.setOnClickListener(targetGroupInfoClick);
            this.relTimeLocationView.setOnClickListener(targetGroupsClick);
            this.revGroupsView.setOnClickListener(broadcastAlertRevGroupsClick);
            this.sendLocationView.setOnClickListener(sendLocationInfoClick);
            this.selectLocationView.setOnClickListener(selectLocationClick);
            this.sendLayout.setOnClickListener(checkInInfoClick);
            this.phoneLayout.setOnClickListener(drillInfoClick);
            this.scrollContentLayout.setOnClickListener(rosterEventInfoClick);
        }
        // photoLayout is the only view fed all three inputs, so any change to the alert, alertId
        // or sendEnabled reruns it. For example, setSendEnabled(true) leaves bit 0x1, and 0x1 &
        // 0x39 is nonzero, so the adapter reruns with the current alert and alertId.
        if (dirtyFlagsOrZero != 0) {
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.updateLoadingAlertVisibility(this.photoLayout, alertEntity, AlertIdLong, SendEnabled);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // The mask leaves out the alert bit: 0x8 & 0x31 is 0, so changing only alertEntity
            // never reruns this update, which uses just alertId and sendEnabled.
            com.zallania.jalsatec.activity.BindingAdapter.ConfirmSendAlertBindingAdapter.updateRelTimeAlertDescription(this.hintTextView, AlertIdLong, SendEnabled);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The listener that onClick forwards to, here showTargetGroupInfoDialog for clicks on
         * listLayout. These nested classes are static, so they hold no reference to the binding,
         * only to this value.
         */
        private com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value;
        public OnClickListenerImpl setValue(com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value) {
            this.value = value;
            // Returns null for a null listener and this object otherwise, so the result can go
            // straight to setOnClickListener and clear the handler. Within this class, setValue is
            // only given a non-null listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Calls value without a null check; every object this binding attaches to a view was
            // given a non-null listener in the pass that attached it.
            this.value.showTargetGroupInfoDialog(arg0); 
        }
    }
    /**
     * Forwards clicks to showRelTimeLocationInfoDialog, and it is attached to extraLayout1.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value;
        public OnClickListenerImpl1 setValue(com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.showRelTimeLocationInfoDialog(arg0); 
        }
    }
    /**
     * Forwards clicks to showCheckInInfoDialog, and it is attached to sendLayout.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value;
        public OnClickListenerImpl2 setValue(com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.showCheckInInfoDialog(arg0); 
        }
    }
    /**
     * Forwards clicks to showTargetGroups, and it is attached to relTimeLocationView.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value;
        public OnClickListenerImpl3 setValue(com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.showTargetGroups(arg0); 
        }
    }
    /**
     * Forwards clicks to selectLocation, and one object serves both cardView and
     * selectLocationView.
     */
    public static class OnClickListenerImpl4 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value;
        public OnClickListenerImpl4 setValue(com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.selectLocation(arg0); 
        }
    }
    /**
     * Forwards clicks to showSendLocationInfoDialog, and it is attached to sendLocationView.
     */
    public static class OnClickListenerImpl5 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value;
        public OnClickListenerImpl5 setValue(com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.showSendLocationInfoDialog(arg0); 
        }
    }
    /**
     * Forwards clicks to showDrillInfoDialog, and it is attached to phoneLayout.
     */
    public static class OnClickListenerImpl6 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value;
        public OnClickListenerImpl6 setValue(com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.showDrillInfoDialog(arg0); 
        }
    }
    /**
     * Forwards clicks to showRosterEventInfoDialog, and it is attached to scrollContentLayout.
     */
    public static class OnClickListenerImpl7 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value;
        public OnClickListenerImpl7 setValue(com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.showRosterEventInfoDialog(arg0); 
        }
    }
    /**
     * Forwards clicks to showBroadcastALertInfoDialog, and it is attached to
     * broadcastAlertInfoView.
     */
    public static class OnClickListenerImpl8 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value;
        public OnClickListenerImpl8 setValue(com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.showBroadcastALertInfoDialog(arg0); 
        }
    }
    /**
     * Forwards clicks to showBroadcastAlertRevGroups, and it is attached to revGroupsView.
     */
    public static class OnClickListenerImpl9 implements android.view.View.OnClickListener{
        private com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value;
        public OnClickListenerImpl9 setValue(com.zallania.jalsatec.dataBindingEventHandler.ConfirmSendAlertEventHandlerListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.showBroadcastAlertRevGroups(arg0); 
        }
    }
}

/*
 * Picks the generated binding class for each of this module's 25 layouts, and answers the reverse
 * and name lookups that the data binding runtime asks of a mapper. getDataBinder turns a layout
 * resource id into a small local number through layoutIdMap. It then checks that the inflated root
 * view carries the exact tag string for that layout and builds the matching binding; unknown ids
 * yield null. getLayoutId maps a tag string to a resource id through InnerLayoutIdLookup, and
 * convertBrIdToString maps a property id to its name through InnerBrLookup. collectDependencies
 * supplies the mappers of two other modules.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityConfirmSendAlertBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityMusterEventListBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityMusterManualAddMemberBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityMusterMemberDetailsBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityMusterMemberSubmitBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityMusterPicFileSelectBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityMusterPointDetailsBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityMusterReportedPointDetailsBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityMusterSelectDepartmentBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityMusteringDetailsManagerBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityMusteringTemplateCreateBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityMusterpointEditBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityReunifyScanStuIdResultBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityRiskReportBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityStartMusterEventBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.MusterManagerMyreportActivityBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.MusterManagerStaticsActivityBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ReunificationStudentViewBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.DeleteOptionItemBinding;
import com.zallania.android.mobile_emergency.app.activity.databinding.MyReportedPointSummaryBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.MyReportedPointItemBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.ReunificationProgressBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.AdapterReunifyParentItemBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.MmanagePointItemBindingImpl;
import com.zallania.android.mobile_emergency.app.activity.databinding.MusterUsersPointItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each override answers only for layouts registered in this class: getDataBinder returns null and
 * getLayoutId returns 0 for anything else.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers run from 1 to 25 without gaps or repeats. None may be 0, because
   * SparseIntArray.get returns 0 for an unregistered key and getDataBinder treats anything not
   * above 0 as a layout it does not own. Adding a layout takes a new constant here, a put in the
   * static block, a case in getDataBinder and an entry in InnerLayoutIdLookup.
   */
  private static final int LAYOUT_CONFIRMSENDALERT = 1;

  private static final int LAYOUT_MUSTEREVENTLIST = 2;

  private static final int LAYOUT_MUSTERMANUALADDMEMBER = 3;

  private static final int LAYOUT_MUSTERMEMBERDETAILS = 4;

  private static final int LAYOUT_MUSTERMEMBERSUBMIT = 5;

  private static final int LAYOUT_MUSTERPICFILESELECT = 6;

  private static final int LAYOUT_MUSTERPOINTDETAILS = 7;

  private static final int LAYOUT_MUSTERREPORTEDPOINTDETAILS = 8;

  private static final int LAYOUT_MUSTERSELECTDEPARTMENT = 9;

  private static final int LAYOUT_MUSTERINGDETAILSMANAGER = 10;

  private static final int LAYOUT_MUSTERINGTEMPLATECREATE = 11;

  private static final int LAYOUT_MUSTERPOINTEDIT = 12;

  /**
   * Constant names and numbers follow the alphabetical order of the layout file names. That is why
   * this one, for activity_reunification_progress, sits between the musterpoint and reunify
   * constants.
   */
  private static final int LAYOUT_REUNIFICATIONPROGRESS = 13;

  private static final int LAYOUT_REUNIFYSCANSTUIDRESULT = 14;

  private static final int LAYOUT_RISKREPORT = 15;

  private static final int LAYOUT_STARTMUSTEREVENT = 16;

  private static final int LAYOUT_ADAPTERREUNIFYPARENTITEM = 17;

  private static final int LAYOUT_MMANAGEPOINTITEM = 18;

  private static final int LAYOUT_MUSTERMANAGERMYREPORTACTIVITY = 19;

  private static final int LAYOUT_MUSTERMANAGERSTATICSACTIVITY = 20;

  private static final int LAYOUT_MUSTERUSERSPOINTITEM = 21;

  /**
   * Constants are named after layout files, not binding classes. For this one getDataBinder builds
   * DeleteOptionItemBinding, so look in the switch to find which class a layout gets.
   */
  private static final int LAYOUT_MUSTERINGPOINTEDITVIEW = 22;

  private static final int LAYOUT_MYREPORTPOINTITEM = 23;

  private static final int LAYOUT_MYREPORTEDPOINTITEM = 24;

  private static final int LAYOUT_REUNIFICATIONSTUDENTVIEW = 25;

  /**
   * Sized for exactly the 25 puts in the static block below, so it never grows. Keys are framework
   * resource ids and values are the local numbers above.
   */
  private static final SparseIntArray layoutIdMap = new SparseIntArray(25);

  static {
    // A layout left out here is never bound by this class, even if getDataBinder has a case for
    // it, because its lookup yields 0 and fails the greater-than-zero test.
    layoutIdMap.put(R.layout.activity_confirm_send_alert, LAYOUT_CONFIRMSENDALERT);
    layoutIdMap.put(R.layout.activity_muster_event_list, LAYOUT_MUSTEREVENTLIST);
    layoutIdMap.put(R.layout.activity_muster_manual_add_member, LAYOUT_MUSTERMANUALADDMEMBER);
    layoutIdMap.put(R.layout.activity_muster_member_details, LAYOUT_MUSTERMEMBERDETAILS);
    layoutIdMap.put(R.layout.activity_muster_member_submit, LAYOUT_MUSTERMEMBERSUBMIT);
    layoutIdMap.put(R.layout.activity_muster_pic_file_select, LAYOUT_MUSTERPICFILESELECT);
    layoutIdMap.put(R.layout.activity_muster_point_details, LAYOUT_MUSTERPOINTDETAILS);
    layoutIdMap.put(R.layout.activity_muster_reported_point_details, LAYOUT_MUSTERREPORTEDPOINTDETAILS);
    layoutIdMap.put(R.layout.activity_muster_select_department, LAYOUT_MUSTERSELECTDEPARTMENT);
    layoutIdMap.put(R.layout.activity_mustering_details_manager, LAYOUT_MUSTERINGDETAILSMANAGER);
    layoutIdMap.put(R.layout.activity_mustering_template_create, LAYOUT_MUSTERINGTEMPLATECREATE);
    layoutIdMap.put(R.layout.activity_musterpoint_edit, LAYOUT_MUSTERPOINTEDIT);
    layoutIdMap.put(R.layout.activity_reunification_progress, LAYOUT_REUNIFICATIONPROGRESS);
    layoutIdMap.put(R.layout.activity_reunify_scan_stu_id_result, LAYOUT_REUNIFYSCANSTUIDRESULT);
    layoutIdMap.put(R.layout.activity_risk_report, LAYOUT_RISKREPORT);
    layoutIdMap.put(R.layout.activity_start_muster_event, LAYOUT_STARTMUSTEREVENT);
    layoutIdMap.put(R.layout.adapter_reunify_parent_item, LAYOUT_ADAPTERREUNIFYPARENTITEM);
    layoutIdMap.put(R.layout.mmanage_point_item, LAYOUT_MMANAGEPOINTITEM);
    layoutIdMap.put(R.layout.muster_manager_myreport_activity, LAYOUT_MUSTERMANAGERMYREPORTACTIVITY);
    layoutIdMap.put(R.layout.muster_manager_statics_activity, LAYOUT_MUSTERMANAGERSTATICSACTIVITY);
    layoutIdMap.put(R.layout.muster_users_point_item, LAYOUT_MUSTERUSERSPOINTITEM);
    layoutIdMap.put(R.layout.mustering_point_edit_view, LAYOUT_MUSTERINGPOINTEDITVIEW);
    layoutIdMap.put(R.layout.my_report_point_item, LAYOUT_MYREPORTPOINTITEM);
    layoutIdMap.put(R.layout.my_reported_point_item, LAYOUT_MYREPORTEDPOINTITEM);
    layoutIdMap.put(R.layout.reunification_student_view, LAYOUT_REUNIFICATIONSTUDENTVIEW);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two mappers added: the base adapters mapper of the data binding
    // library and the mapper of the jalsatec.linku.com.base module. Listing them lets their
    // layouts and properties be resolved alongside this module's.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new jalsatec.linku.com.base.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Reads InnerBrLookup: 39 gives riskReportEntity and 0 gives _all. Any id outside 0 to 48 has
    // no entry, so SparseArray.get returns null.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Example: R.layout.activity_risk_report becomes local number 15, and case LAYOUT_RISKREPORT
   * requires the tag layout/activity_risk_report_0, then returns a new
   * ActivityRiskReportBindingImpl built on the view. A tag such as layout/activity_risk_report_1
   * throws IllegalArgumentException instead. For an id not in layoutIdMap nothing is checked and
   * null is returned.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // An unregistered id comes back as 0 from SparseIntArray.get, which skips the whole block and
    // ends in the null return.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only once the layout is known to belong here. A registered layout whose
      // root view has no tag cannot be matched to a binding, so the call throws RuntimeException
      // rather than returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case either returns a binding or throws. layoutIdMap only produces the numbers 1 to
      // 25, and all of them have cases, so a registered layout never reaches the null return.
      switch(localizedLayoutId) {
        case  LAYOUT_CONFIRMSENDALERT: {
          // Calling equals on the literal means a tag that is not a String simply fails to match.
          // Only this exact string, the same one InnerLayoutIdLookup holds for the layout, is
          // accepted.
          if ("layout/activity_confirm_send_alert_0".equals(tag)) {
            return new ActivityConfirmSendAlertBindingImpl(bindingComponent, view);
          }
          // The message names the expected layout and echoes the tag actually found, so a view
          // inflated from a different layout shows up directly in the exception.
          throw new IllegalArgumentException("The tag for activity_confirm_send_alert is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTEREVENTLIST: {
          if ("layout/activity_muster_event_list_0".equals(tag)) {
            return new ActivityMusterEventListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_muster_event_list is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERMANUALADDMEMBER: {
          if ("layout/activity_muster_manual_add_member_0".equals(tag)) {
            return new ActivityMusterManualAddMemberBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_muster_manual_add_member is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERMEMBERDETAILS: {
          if ("layout/activity_muster_member_details_0".equals(tag)) {
            return new ActivityMusterMemberDetailsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_muster_member_details is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERMEMBERSUBMIT: {
          if ("layout/activity_muster_member_submit_0".equals(tag)) {
            return new ActivityMusterMemberSubmitBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_muster_member_submit is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERPICFILESELECT: {
          if ("layout/activity_muster_pic_file_select_0".equals(tag)) {
            return new ActivityMusterPicFileSelectBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_muster_pic_file_select is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERPOINTDETAILS: {
          if ("layout/activity_muster_point_details_0".equals(tag)) {
            return new ActivityMusterPointDetailsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_muster_point_details is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERREPORTEDPOINTDETAILS: {
          if ("layout/activity_muster_reported_point_details_0".equals(tag)) {
            return new ActivityMusterReportedPointDetailsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_muster_reported_point_details is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERSELECTDEPARTMENT: {
          if ("layout/activity_muster_select_department_0".equals(tag)) {
            return new ActivityMusterSelectDepartmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_muster_select_department is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERINGDETAILSMANAGER: {
          if ("layout/activity_mustering_details_manager_0".equals(tag)) {
            return new ActivityMusteringDetailsManagerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_mustering_details_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERINGTEMPLATECREATE: {
          if ("layout/activity_mustering_template_create_0".equals(tag)) {
            return new ActivityMusteringTemplateCreateBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_mustering_template_create is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERPOINTEDIT: {
          if ("layout/activity_musterpoint_edit_0".equals(tag)) {
            return new ActivityMusterpointEditBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_musterpoint_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_REUNIFICATIONPROGRESS: {
          if ("layout/activity_reunification_progress_0".equals(tag)) {
            return new ReunificationProgressBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_reunification_progress is invalid. Received: " + tag);
        }
        case  LAYOUT_REUNIFYSCANSTUIDRESULT: {
          if ("layout/activity_reunify_scan_stu_id_result_0".equals(tag)) {
            return new ActivityReunifyScanStuIdResultBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_reunify_scan_stu_id_result is invalid. Received: " + tag);
        }
        case  LAYOUT_RISKREPORT: {
          if ("layout/activity_risk_report_0".equals(tag)) {
            return new ActivityRiskReportBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_risk_report is invalid. Received: " + tag);
        }
        case  LAYOUT_STARTMUSTEREVENT: {
          if ("layout/activity_start_muster_event_0".equals(tag)) {
            return new ActivityStartMusterEventBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_start_muster_event is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERREUNIFYPARENTITEM: {
          if ("layout/adapter_reunify_parent_item_0".equals(tag)) {
            return new AdapterReunifyParentItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for adapter_reunify_parent_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MMANAGEPOINTITEM: {
          if ("layout/mmanage_point_item_0".equals(tag)) {
            return new MmanagePointItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for mmanage_point_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERMANAGERMYREPORTACTIVITY: {
          if ("layout/muster_manager_myreport_activity_0".equals(tag)) {
            return new MusterManagerMyreportActivityBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for muster_manager_myreport_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERMANAGERSTATICSACTIVITY: {
          if ("layout/muster_manager_statics_activity_0".equals(tag)) {
            return new MusterManagerStaticsActivityBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for muster_manager_statics_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERUSERSPOINTITEM: {
          if ("layout/muster_users_point_item_0".equals(tag)) {
            return new MusterUsersPointItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for muster_users_point_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSTERINGPOINTEDITVIEW: {
          if ("layout/mustering_point_edit_view_0".equals(tag)) {
            return new DeleteOptionItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for mustering_point_edit_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MYREPORTPOINTITEM: {
          if ("layout/my_report_point_item_0".equals(tag)) {
            return new MyReportedPointSummaryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for my_report_point_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MYREPORTEDPOINTITEM: {
          if ("layout/my_reported_point_item_0".equals(tag)) {
            return new MyReportedPointItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for my_reported_point_item is invalid. Received: " + tag);
        }
        case  LAYOUT_REUNIFICATIONSTUDENTVIEW: {
          if ("layout/reunification_student_view_0".equals(tag)) {
            return new ReunificationStudentViewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for reunification_student_view is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for a layout id absent from layoutIdMap; null tells the caller that this mapper
    // cannot bind that layout.
    return null;
  }

  /**
   * Resolves a view tag string to its R.layout id through InnerLayoutIdLookup; for example,
   * layout/activity_start_muster_event_0 gives R.layout.activity_start_muster_event. A null tag,
   * or one this module never registered, yields 0, which is never a valid resource id.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null test must come before unboxing, because returning a null Integer as an int would
    // throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Overload for several root views, which returns null on every path. Its only other effect is to
   * throw RuntimeException when the layout is registered here and the first view has no tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Returns before views[0] is read, so a null or empty array never throws.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // no layout of this module binds to multiple views
    return null;
  }

  /**
   * Property names indexed by numeric property id, 0 to 48 without gaps, hence the capacity of 49.
   * Because this is a nested class, its table is built the first time convertBrIdToString reads
   * sKeys, not when the mapper itself is loaded.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(49);

    static {
      // Id 0 is the catch-all that the data binding library uses to report a change to every
      // property of a binding.
      sKeys.put(0, "_all");
      // From here the names are sorted by character code, so uppercase letters sort before
      // lowercase. That is why musterUserEntity is 23 and musteringCreateHandler only 24.
      sKeys.put(1, "address");
      sKeys.put(2, "alertEntity");
      sKeys.put(3, "comment");
      sKeys.put(4, "completeListCount");
      sKeys.put(5, "contact");
      sKeys.put(6, "distance");
      sKeys.put(7, "email");
      sKeys.put(8, "event");
      sKeys.put(9, "eventHandler");
      sKeys.put(10, "eventHandlerListener");
      sKeys.put(11, "group");
      sKeys.put(12, "handlerEvent");
      sKeys.put(13, "information");
      sKeys.put(14, "isAutoLocating");
      sKeys.put(15, "isMyReport");
      sKeys.put(16, "isOffline");
      sKeys.put(17, "isPrivateEdit");
      sKeys.put(18, "musterPointEditActivityHandler");
      sKeys.put(19, "musterPointEntity");
      sKeys.put(20, "musterTemplate");
      sKeys.put(21, "musterTemplateEntity");
      sKeys.put(22, "musterUser");
      sKeys.put(23, "musterUserEntity");
      sKeys.put(24, "musteringCreateHandler");
      sKeys.put(25, "musteringEntity");
      sKeys.put(26, "musteringPointEntity");
      sKeys.put(27, "myMusterUserEntity");
      sKeys.put(28, "myReportUserEntity");
      sKeys.put(29, "nfcScannerType");
      sKeys.put(30, "notificationApp");
      sKeys.put(31, "notificationEmail");
      sKeys.put(32, "notificationSMS");
      sKeys.put(33, "ongingListCount");
      sKeys.put(34, "operateListener");
      sKeys.put(35, "pointName");
      sKeys.put(36, "pointReportCount");
      sKeys.put(37, "pointTag");
      sKeys.put(38, "releaseHandler");
      sKeys.put(39, "riskReportEntity");
      sKeys.put(40, "riskReportEventHandler");
      sKeys.put(41, "scanType");
      sKeys.put(42, "student");
      sKeys.put(43, "subject");
      sKeys.put(44, "templateName");
      sKeys.put(45, "transferHandler");
      sKeys.put(46, "updateTime");
      sKeys.put(47, "user");
      sKeys.put(48, "userName");
    }
  }

  /**
   * Maps tag strings to R.layout ids, the reverse direction of layoutIdMap; it is read only by
   * getLayoutId and built on that method's first call. It holds 25 entries, one per registered
   * layout, matching its initial capacity.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(25);

    static {
      // Each key must equal the literal that the matching switch case in getDataBinder compares
      // against. If the two drift apart, getLayoutId and getDataBinder disagree about the same
      // view.
      sKeys.put("layout/activity_confirm_send_alert_0", R.layout.activity_confirm_send_alert);
      sKeys.put("layout/activity_muster_event_list_0", R.layout.activity_muster_event_list);
      sKeys.put("layout/activity_muster_manual_add_member_0", R.layout.activity_muster_manual_add_member);
      sKeys.put("layout/activity_muster_member_details_0", R.layout.activity_muster_member_details);
      sKeys.put("layout/activity_muster_member_submit_0", R.layout.activity_muster_member_submit);
      sKeys.put("layout/activity_muster_pic_file_select_0", R.layout.activity_muster_pic_file_select);
      sKeys.put("layout/activity_muster_point_details_0", R.layout.activity_muster_point_details);
      sKeys.put("layout/activity_muster_reported_point_details_0", R.layout.activity_muster_reported_point_details);
      sKeys.put("layout/activity_muster_select_department_0", R.layout.activity_muster_select_department);
      sKeys.put("layout/activity_mustering_details_manager_0", R.layout.activity_mustering_details_manager);
      sKeys.put("layout/activity_mustering_template_create_0", R.layout.activity_mustering_template_create);
      sKeys.put("layout/activity_musterpoint_edit_0", R.layout.activity_musterpoint_edit);
      sKeys.put("layout/activity_reunification_progress_0", R.layout.activity_reunification_progress);
      sKeys.put("layout/activity_reunify_scan_stu_id_result_0", R.layout.activity_reunify_scan_stu_id_result);
      sKeys.put("layout/activity_risk_report_0", R.layout.activity_risk_report);
      sKeys.put("layout/activity_start_muster_event_0", R.layout.activity_start_muster_event);
      sKeys.put("layout/adapter_reunify_parent_item_0", R.layout.adapter_reunify_parent_item);
      sKeys.put("layout/mmanage_point_item_0", R.layout.mmanage_point_item);
      sKeys.put("layout/muster_manager_myreport_activity_0", R.layout.muster_manager_myreport_activity);
      sKeys.put("layout/muster_manager_statics_activity_0", R.layout.muster_manager_statics_activity);
      sKeys.put("layout/muster_users_point_item_0", R.layout.muster_users_point_item);
      sKeys.put("layout/mustering_point_edit_view_0", R.layout.mustering_point_edit_view);
      sKeys.put("layout/my_report_point_item_0", R.layout.my_report_point_item);
      sKeys.put("layout/my_reported_point_item_0", R.layout.my_reported_point_item);
      sKeys.put("layout/reunification_student_view_0", R.layout.reunification_student_view);
    }
  }
}

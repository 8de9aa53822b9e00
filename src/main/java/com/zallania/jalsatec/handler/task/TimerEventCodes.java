/*
 * Holds the integer codes that TimerEventHandler.handleTimerEvent switches on, and one mutable
 * static timestamp. Every code is negative and distinct. A code that matches none of the handler's
 * cases goes to its default branch, where it is compared with alert and tip request ids and is
 * otherwise treated as a chat message id.
 */
package com.zallania.jalsatec.handler.task;

public class TimerEventCodes {

  /**
   * This field is public, static and not final, starts at 0, and any class can overwrite it.
   */
  public static long latestTimestamp = 0;

  /**
   * No constant uses -1002, -1010, -1016, -1018 or -1023. A new code must not repeat an existing
   * value, because duplicate case labels in the handler's switch will not compile.
   */
  public static final int BACKGROUND_TIMER_1001 = -1001;
  public static final int BG_LOGIN_TIMER = -1003;
  public static final int ACCOUNT_INFO_TIMER = -1004;
  public static final int ACCOUNT_UPDATE_TIMER = -1005;
  public static final int CHAT_TIMER_1006 = -1006;
  public static final int CHAT_TIMER_1007 = -1007;
  public static final int STOP_ALERT_SOUND_TIMER = -1008;
  public static final int CIRCLE_EDIT_TIMER = -1009;
  public static final int CHAT_TIMER_1011 = -1011;
  public static final int SUBSCRIBE_TIMER = -1012;
  public static final int CREATE_GROUP_TIMER = -1013;
  public static final int CHAT_TIMER_1014 = -1014;
  /**
   * This code is separate from STOP_ALERT_SOUND_TIMER. That code posts what=12 to MainActivity,
   * while this one stops vibration and the alert sound directly, and CHAT_TIMER_1014 also reaches
   * it by falling through.
   */
  public static final int STOP_ALERT_SOUND_TIMER1 = -1015;
  public static final int MAIN_TIMER_1017 = -1017;
  public static final int TIP_TYPE_TIMER = -1019;
  public static final int TIMER_1020 = -1020;
  public static final int TIMER_1021 = -1021;
  public static final int CONNECT_TIMER = -1022;
  public static final int MY_SETTINGS_TIMER = -1024;
  public static final int NOTICE_GROUPS_TIMER = -1025;
  public static final int LOGIN_TIMER = -1026;
  public static final int TIMER_1027 = -1027;
  public static final int TIMER_1028 = -1028;
  public static final int TIMER_1029 = -1029;
  public static final int MAIN_TIMER_1030 = -1030;
  public static final int TIMER_1031 = -1031;
  public static final int TIMER_1032 = -1032;
  public static final int TIMER_1033 = -1033;
  public static final int NOTICE_SENDER_TIMER = -1034;
  public static final int TIMER_1035 = -1035;
  public static final int SELECT_TIP_FILES_TIMER = -1036;
  public static final int DETAILS_TIMER = -1037;
  public static final int CHAT_GROUP_TIMER = -1038;
  public static final int WAKE_LOCK_TIMER = -1039;
  /**
   * BUSINESS_MAIN_TIMER_1040 and BUSINESS_MAIN_TIMER_1041 both post the same what=37 to
   * BusinessMainActivity.
   */
  public static final int BUSINESS_MAIN_TIMER_1040 = -1040;
  public static final int BUSINESS_MAIN_TIMER_1041 = -1041;

  public static final int SUBTASK_DETAILS_TIMER = -1042;

  public static final int PING_TIMER = -1043;
  public static final int ENTRY_BADGE_TIMER = -1044;
  public static final int MUSTER_POINT_TIMER = -1045;
  public static final int TIMER_1046 = -1046;
  public static final int BG_LOCATION_TIMER = -1047;
  /**
   * BG_LOCATION_TIMER and this code share one case and send the same message.
   */
  public static final int BG_LOCATION_TIMER_1048 = -1048;
  public static final int APP_TIMER = -1049;
  public static final int GEOFENCING_TIMER = -1050;
  public static final int GEOFENCING_STOP_TIMER = -1051;
}

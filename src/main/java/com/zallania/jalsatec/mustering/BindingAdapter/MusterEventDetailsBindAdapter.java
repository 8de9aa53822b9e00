/*
 * Data-binding adapters that set visibility, text, icons and colors on muster-event and NFC-scan
 * views. Their inputs are MusterSummary, MusterPoint, MusterUser and GroupEntity objects, plus
 * integer scan states. Many adapters branch on the summary's start time: a positive value uses
 * fields stored on the summary, while zero runs live queries through a new MusterUsersDao on each
 * binding pass. Several read shared static state, namely MusterEventDetailsActivity.groupEntity,
 * Constants.isOffline and Constants.shortNum. The NFC-scan adapters share one state code from 1 to
 * 4, so titles, descriptions, images and buttons change together when that value changes.
 */
package com.zallania.jalsatec.mustering.BindingAdapter;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.bumptech.glide.Glide;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

public class MusterEventDetailsBindAdapter {

 /**
  * With requireAll = true, data binding calls this only when both attributes are set in the
  * layout. Scanner type 1 picks one icon set and any other value picks the other. States 1 and 2
  * load through Glide, while states 3 and 4 set the same failure or success resource for both
  * scanner types. Any other state leaves the current image unchanged, and exceptions are only
  * printed.
  */
 @BindingAdapter(requireAll = true, value = {"imageNfcScannerType", "imageScanType"})
 public static void setNfcScanImage(ImageView scanImage, int imageNfcScannerType, int imageScanType) {
  try {
   if (imageNfcScannerType == 1) {
    if (imageScanType == 1) {
     Glide.with(scanImage.getContext()).load(R.mipmap.nfc_reading_icon2).into(scanImage);
    } else if (imageScanType == 2) {
     Glide.with(scanImage.getContext()).load(R.mipmap.nfc_posting_icon).into(scanImage);
    } else if (imageScanType == 3) {
     scanImage.setImageResource(R.mipmap.scan_failed_icon);
    } else if (imageScanType == 4) {
     scanImage.setImageResource(R.mipmap.muster_scan_success_icon);
    }
   } else {
    if (imageScanType == 1) {
     Glide.with(scanImage.getContext()).load(R.mipmap.external_nfc_read).into(scanImage);
    } else if (imageScanType == 2) {
     Glide.with(scanImage.getContext()).load(R.mipmap.external_nfc_reading).into(scanImage);
    } else if (imageScanType == 3) {
     scanImage.setImageResource(R.mipmap.scan_failed_icon);
    } else if (imageScanType == 4) {
     scanImage.setImageResource(R.mipmap.muster_scan_success_icon);
    }
   }

  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 /**
  * The user-name line shows only in scan state 4; every other state removes it from layout with
  * GONE.
  */
 @BindingAdapter("setNFCScanResultUserName")
 public static void setNfcScanUserNameVisibility(TextView scanUserNameText, int scanType) {
  if (scanType == 4) {
   scanUserNameText.setVisibility(View.VISIBLE);
  } else {
   scanUserNameText.setVisibility(View.GONE);
  }
 }

 /**
  * The description shows the MusterUser's user name.
  */
 @BindingAdapter("setNFCScanDescriptionTextVew")
 public static void setNfcScanDescription(TextView scanDescriptionText, MusterUser musterUserEntity) {
  scanDescriptionText.setText(musterUserEntity.getUserName());
 }


 /**
  * Scan states 1 to 4 each map to their own string resource; any other value leaves the previous
  * title in place.
  */
 @BindingAdapter("setNFCScanTitle")
 public static void setNfcScanTitle(TextView scanTitleText, int scanType) {

  if (scanType == 1) {
   scanTitleText.setText(R.string.muster_str72);
  } else if (scanType == 2) {
   scanTitleText.setText(R.string.muster_str74);
  } else if (scanType == 3) {
   scanTitleText.setText(R.string.muster_str78);
  } else if (scanType == 4) {
   scanTitleText.setText(R.string.muster_str103);
  }

 }

 /**
  * Three outcomes: states 3 and 4 show the button, state 1 removes it from layout, and any other
  * state, for example 2, hides it while keeping its space (INVISIBLE).
  */
 @BindingAdapter("setNFCScanTryAgainBtnVisibility")
 public static void setNfcScanTryAgainVisibility(View scanTryAgainBtn, int scanType) {
  if (scanType == 3 || scanType == 4) {
   scanTryAgainBtn.setVisibility(View.VISIBLE);
  } else if (scanType == 1) {
   scanTryAgainBtn.setVisibility(View.GONE);
  } else {
   scanTryAgainBtn.setVisibility(View.INVISIBLE);
  }
 }


 /**
  * Concatenating with an empty string renders the long as plain decimal text; for example, 12
  * becomes "12".
  */
 @BindingAdapter("setPointReportCount")
 public static void setPointReportCountText(TextView pointReportCountText, long musterUserEntities) {
  pointReportCountText.setText("" + musterUserEntities);
 }

 /**
  * A summary start time of 0 selects a live count from MusterUsersDao for this point's id and sign
  * time. Otherwise the point's update time is shown as the number, with no query.
  */
 @BindingAdapter(requireAll = true, value = {"pointCountMusterEvent", "pointCountPointEntity"})
 public static void setPointCountText(TextView pointCountText, MusterSummary musterSummary, MusterPoint musterPoint) {
  if (musterSummary.getStartTime() == 0) {
   long temCount = new MusterUsersDao().getReportedCountByPoint(musterPoint.getPointId(), musterPoint.getSignTime());
   pointCountText.setText("" + temCount);
  } else {
   pointCountText.setText("" + musterPoint.getUpdateTime());
  }
 }

 @BindingAdapter("setPointName")
 public static void setPointNameText(TextView pointNameText, MusterPoint musterPoint) {
  pointNameText.setText(musterPoint.getName());
 }

 /**
  * The button is hidden whenever the summary start time is positive. Otherwise it is hidden only
  * when the shared group has revision 0 and the user's department id differs from
  * Constants.shortNum. A null shared group, or a nonzero revision, shows it.
  */
 @BindingAdapter(requireAll = true, value = {"submitBtnMusteringEntity", "submitBtnMusterUser"})
 public static void setSubmitButtonVisibility(TextView submitButton, MusterSummary musteringEntity, MusterUser musterUser) {
  if (musteringEntity.getStartTime() > 0) {
   submitButton.setVisibility(View.GONE);
  } else {
   GroupEntity group = MusterEventDetailsActivity.groupEntity;
   if (group != null) {
    if (group.getRevision() == 0) {
     if (musterUser.getDepartmentId() != Constants.shortNum) {
      submitButton.setVisibility(View.GONE);
     } else {
      submitButton.setVisibility(View.VISIBLE);
     }
    } else {
     submitButton.setVisibility(View.VISIBLE);
    }
   } else {
    submitButton.setVisibility(View.VISIBLE);
   }
  }
 }

 /**
  * In offline mode the progress view is always removed. Online, it shows only while the DAO
  * reports at least one submitting record for the summary's end time.
  */
 @BindingAdapter("setSubmittingSynProgressVisibility")
 public static void setSubmittingSynProgressVisibility(View musterListProgress, MusterSummary musterListProgress1) {
  if (Constants.isOffline) {
   musterListProgress.setVisibility(View.GONE);
  } else {
   if (new MusterUsersDao().getSubmittingCount(musterListProgress1.getEndTime()) > 0) {
    musterListProgress.setVisibility(View.VISIBLE);
   } else {
    musterListProgress.setVisibility(View.GONE);
   }
  }
 }

 /**
  * Visible only when all three hold: the group is non-null, its share mode is nonzero, the start
  * time is not positive, and its display order is exactly 1. Any other combination, including a
  * null group, gives GONE.
  */
 @BindingAdapter(requireAll = true, value = {"endGroupEntity", "endMusteringEntity"})
 public static void setEndButtonVisibility(TextView endBtn, GroupEntity endGroupEntity, MusterSummary endMusteringEntity) {
  if (endGroupEntity != null) {
   if (endGroupEntity.getShareMode() != 0) {
    if (endMusteringEntity.getStartTime() > 0) {
     endBtn.setVisibility(View.GONE);
    } else {
     if (endGroupEntity.getDisplayOrder() == 1) {
      endBtn.setVisibility(View.VISIBLE);
     } else {
      endBtn.setVisibility(View.GONE);
     }
    }
   } else {
    endBtn.setVisibility(View.GONE);
   }
  } else {
   endBtn.setVisibility(View.GONE);
  }
 }


 /**
  * The radio icon shows checked when the user's push time equals the point's sign time.
  * Exceptions, such as a null argument, are printed and leave the icon as it was.
  */
 @BindingAdapter(requireAll = true, value = {"userEntity", "pointEntity"})
 public static void setUserPointSelectIcon(ImageView userPointIcon, MusterUser userEntity, MusterPoint pointEntity) {
  try {
   if (userEntity.getPushTime() == pointEntity.getSignTime()) {
    userPointIcon.setImageResource(R.mipmap.radio_btn_check);
   } else {
    userPointIcon.setImageResource(R.mipmap.radio_btn_no_check);
   }
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 /**
  * Same radio logic, but it compares the summary's last check time with the point's sign time, so
  * only the matching point appears checked.
  */
 @BindingAdapter(requireAll = true, value = {"musteringEntity", "pointEntity"})
 public static void setMusterPointSelectIcon(ImageView pointSelectIcon, MusterSummary musteringEntity, MusterPoint pointEntity) {
  try {
   if (musteringEntity.getLastCheckTime() == pointEntity.getSignTime()) {
    pointSelectIcon.setImageResource(R.mipmap.radio_btn_check);
   } else {
    pointSelectIcon.setImageResource(R.mipmap.radio_btn_no_check);
   }
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 /**
  * The boolean argument is not used. The adapter installs a click listener so that tapping the
  * view removes it with GONE.
  */
 @BindingAdapter("initMyProgressViewTouch")
 public static void initProgressViewTouch(View view, boolean isC) {
  view.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    view.setVisibility(View.GONE);
   }
  });
 }

 /**
  * When the user's reply time matches this point's sign time, the select icon is shown. A
  * non-matching point gets the unchecked resource but is made INVISIBLE, so it keeps its row space
  * without showing.
  */
 @BindingAdapter(requireAll = true, value = {"myMusterUserEntity", "reportedPointEntity"})
 public static void setMyReportedPointIcon(ImageView pointSelectIcon, MusterUser myMusterUserEntity,
                                           MusterPoint reportedPointEntity) {
  try {
   if (myMusterUserEntity.getReplyTime() == reportedPointEntity.getSignTime()) {
    pointSelectIcon.setImageResource(R.mipmap.blue_select_icon);
    pointSelectIcon.setVisibility(View.VISIBLE);
   } else {
    pointSelectIcon.setImageResource(R.mipmap.radio_btn_no_check);
    pointSelectIcon.setVisibility(View.INVISIBLE);
   }
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 /**
  * The layout is removed unless the group is non-null, its share mode is nonzero and the start
  * time is not positive. Beyond that, it is shown only when the summary priority is 1.
  */
 @BindingAdapter(requireAll = true, value = {"groupEntity", "musteringEntity"})
 public static void setGroupMusteringLayoutVisibility(RelativeLayout groupMusteringLayout, GroupEntity groupEntity,
                                                      MusterSummary musteringEntity) {
  if (groupEntity != null) {
   if (groupEntity.getShareMode() != 0) {
    if (musteringEntity.getStartTime() > 0) {
     groupMusteringLayout.setVisibility(View.GONE);
    } else {
     // Display order 0 or 1 with revision 0 and sort index 0 always hides the layout. For example,
     // display order 2 with revision 0 and sort index 0 skips this and goes on to the priority
     // check.
     if ((groupEntity.getDisplayOrder() == 1 && groupEntity.getRevision() == 0 && groupEntity.getSortIndex() == 0) ||
         (groupEntity.getDisplayOrder() == 0 && groupEntity.getRevision() == 0 && groupEntity.getSortIndex() == 0)) {
      groupMusteringLayout.setVisibility(View.GONE);
     } else {
      if (musteringEntity.getPriority() == 1) {
       groupMusteringLayout.setVisibility(View.VISIBLE);
      } else {
       groupMusteringLayout.setVisibility(View.GONE);
      }
     }
    }
   } else {
    groupMusteringLayout.setVisibility(View.GONE);
   }
  } else {
   groupMusteringLayout.setVisibility(View.GONE);
  }

 }

 @BindingAdapter("musterEventDetailsTabChangeListener")
 public static void onMusterEventDetailsTabChange(View v, MusterSummary musteringEntity) {

 }

 /**
  * Hidden when the summary start time is positive, or when the shared group exists with revision
  * 0. It is visible when that group is null or has a nonzero revision.
  */
 @BindingAdapter("reportByBtnVisibility")
 public static void setReportByButtonVisibility(ImageView reportBtn, MusterSummary musteringEntity) {
  if (musteringEntity.getStartTime() > 0) {
   reportBtn.setVisibility(View.GONE);
  } else {
   GroupEntity group = MusterEventDetailsActivity.groupEntity;
   if (group != null) {
    if (group.getRevision() == 0) {
     reportBtn.setVisibility(View.GONE);
    } else {
     reportBtn.setVisibility(View.VISIBLE);
    }
   } else {
    reportBtn.setVisibility(View.VISIBLE);
   }
  }
 }

 /**
  * Unlike setEndButtonVisibility, this depends only on the start time: positive hides the button,
  * and zero or negative shows it.
  */
 @BindingAdapter("setEndVisibilityGONE")
 public static void setEndVisibilityGone(TextView endBtn, MusterSummary musteringEntity) {
  if (musteringEntity.getStartTime() > 0) {
   endBtn.setVisibility(View.GONE);
  } else {
   endBtn.setVisibility(View.VISIBLE);
  }
 }

 /**
  * With a positive start time, the "[%1]" placeholder in the resource string is replaced by the
  * summary's remark and the text is shown. Otherwise the view is removed and its text is not
  * updated.
  */
 @BindingAdapter("setMusterEndUserName")
 public static void setMusterEndUserNameText(TextView musterEndUserNameText, MusterSummary musteringEntity) {
  if (musteringEntity.getStartTime() > 0) {
   String str = musterEndUserNameText.getResources().getString(R.string.muster_str36);
   str = str.replace("[%1]", musteringEntity.getRemark());
   musterEndUserNameText.setText(str);
   musterEndUserNameText.setVisibility(View.VISIBLE);
  } else {
   musterEndUserNameText.setVisibility(View.GONE);
  }
 }

 /**
  * A sender of only whitespace hides the view, but the raw sender text is still set in both cases.
  */
 @BindingAdapter("setMusterInformation")
 public static void setMusterInformationText(TextView musterInformationText, MusterSummary musteringEntity) {
  if (musteringEntity.getSender().trim().equals("")) {
   musterInformationText.setVisibility(View.GONE);
  } else {
   musterInformationText.setVisibility(View.VISIBLE);
  }
  musterInformationText.setText(musteringEntity.getSender());
 }

 /**
  * A positive start time shows the summary's stored pending count. Otherwise the count is queried
  * live from the DAO by end time. In both branches a count above zero gets one text color and zero
  * gets #BFBFBF.
  */
 @BindingAdapter("setMusterReportedCount")
 public static void setMusterReportedCountText(TextView reportedCountText, MusterSummary musteringEntity) {
  if (musteringEntity.getStartTime() > 0) {
   reportedCountText.setText("" + musteringEntity.getPendingCount());

   if (musteringEntity.getPendingCount() > 0) {
    reportedCountText.setTextColor(Color.parseColor("#666B71"));
   } else {
    reportedCountText.setTextColor(Color.parseColor("#BFBFBF"));
   }
  } else {
   long temCount = new MusterUsersDao().getPendingReportCount(musteringEntity.getEndTime());
   reportedCountText.setText("" + temCount);

   if (temCount > 0) {
    reportedCountText.setTextColor(Color.parseColor("#666B71"));
   } else {
    reportedCountText.setTextColor(Color.parseColor("#BFBFBF"));
   }
  }
 }

 /**
  * With a positive start time the view shows a range of two formatted values, finish time first
  * and start time second. Otherwise it shows only the formatted finish time.
  */
 @BindingAdapter("setMusterStartTime")
 public static void setMusterStartTimeText(TextView musterDate, MusterSummary musteringEntity) {
  if (musteringEntity.getStartTime() > 0) {
   String endTimeStr = DateFormatUtils.timeMillisFormat(musterDate.getContext(), musteringEntity.getFinishTime());
   String endTime = DateFormatUtils.timeMillisFormat(musterDate.getContext(), musteringEntity.getStartTime());
   musterDate.setText(endTimeStr + " - " + endTime);
  } else {
   String time = DateFormatUtils.timeMillisFormat(musterDate.getContext(), musteringEntity.getFinishTime());
   musterDate.setText(time);
  }
 }

 /**
  * Always replaces "[%1]" in the resource string with the summary's status text, whatever the
  * start time.
  */
 @BindingAdapter("setMusterStartUserName")
 public static void setMusterStartUserNameText(TextView musterStartUserNameText, MusterSummary musteringEntity) {
  String str = musterStartUserNameText.getResources().getString(R.string.muster_str35);
  str = str.replace("[%1]", musteringEntity.getStatusText());
  musterStartUserNameText.setText(str);
 }

 /**
  * A start time of exactly 0 picks the first string and color; any other value, negative included,
  * picks the second pair.
  */
 @BindingAdapter("setMusterStatueTextView")
 public static void setMusterStatusText(TextView musterStatus, MusterSummary musteringEntity) {
  if (musteringEntity.getStartTime() == 0) {
   musterStatus.setText(musterStatus.getResources().getString(R.string.muster_str34));
   musterStatus.setTextColor(Color.parseColor("#FF2424"));
  } else {
   musterStatus.setText(musterStatus.getResources().getString(R.string.muster_str66));
   musterStatus.setTextColor(Color.parseColor("#C0C4C7"));
  }
 }

 @BindingAdapter("setMusterSubject")
 public static void setMusterSubjectText(TextView musterSubjectText, MusterSummary musteringEntity) {
  musterSubjectText.setText(musteringEntity.getSubject());
 }

 /**
  * isAdmin chooses between two title strings.
  */
 @BindingAdapter("setMusterSubmitTitle")
 public static void setMusterSubmitTitleText(TextView submitTitle, boolean isAdmin) {
  if (isAdmin) {
   submitTitle.setText(R.string.muster_str40);
  } else {
   submitTitle.setText(R.string.muster_str61);
  }
 }

 /**
  * Hidden when the start time is positive. Offline, with a shared group of revision 0, the view
  * shows only if the DAO counts at least one submitting record; any other offline case shows it.
  * Online, visibility follows the submitting count alone.
  */
 @BindingAdapter("setMusterSubmittingVisibility")
 public static void setMusterSubmittingViewVisibility(View submittingView, MusterSummary musteringEntity) {
  if (musteringEntity.getStartTime() > 0) {
   submittingView.setVisibility(View.GONE);
  } else {
   if (Constants.isOffline) {
    // The count is queried on every offline pass, even when the group check below does not use it.
    long temCount = new MusterUsersDao().getSubmittingCount(musteringEntity.getEndTime());
    GroupEntity group = MusterEventDetailsActivity.groupEntity;
    if (group != null) {
     if (group.getRevision() == 0) {
      if (temCount == 0) {
       submittingView.setVisibility(View.GONE);
      } else {
       submittingView.setVisibility(View.VISIBLE);
      }
     } else {
      submittingView.setVisibility(View.VISIBLE);
     }
    } else {
     submittingView.setVisibility(View.VISIBLE);
    }
   } else {
    if (new MusterUsersDao().getSubmittingCount(musteringEntity.getEndTime()) > 0) {
     submittingView.setVisibility(View.VISIBLE);
    } else {
     submittingView.setVisibility(View.GONE);
    }
   }
  }
 }

 /**
  * The count is always queried live by the summary's end time, with no start-time check. A value
  * above zero gets #FAAD14 and zero gets #BFBFBF.
  */
 @BindingAdapter("setMusterSubmittingCount")
 public static void setMusterSubmittingCountText(TextView submittingCountText, MusterSummary musteringEntity) {
  long temCount = new MusterUsersDao().getSubmittingCount(musteringEntity.getEndTime());
  if (temCount > 0) {
   submittingCountText.setTextColor(Color.parseColor("#FAAD14"));
  } else {
   submittingCountText.setTextColor(Color.parseColor("#BFBFBF"));
  }
  submittingCountText.setText("" + temCount);
 }

 /**
  * Sign state 0 removes the description; any other value shows it.
  */
 @BindingAdapter("setMusterSubmittingDescriptionVisibility")
 public static void setMusterSubmittingDescriptionVisibility(View submittingDescription, MusterUser musterUserEntity) {
  if (musterUserEntity.getSignState() == 0) {
   submittingDescription.setVisibility(View.GONE);
  } else {
   submittingDescription.setVisibility(View.VISIBLE);
  }
 }

 /**
  * Same structure as the reported count: a positive start time shows the summary's abnormal count,
  * otherwise the DAO's unreported count is used. Any count above zero is colored #FF2424.
  */
 @BindingAdapter("setMusterUnreportedCount")
 public static void setMusterUnreportedCountText(TextView unreportedCountText, MusterSummary musteringEntity) {
  if (musteringEntity.getStartTime() > 0) {
   unreportedCountText.setText("" + musteringEntity.getAbnormalCount());

   if (musteringEntity.getAbnormalCount() > 0) {
    unreportedCountText.setTextColor(Color.parseColor("#FF2424"));
   } else {
    unreportedCountText.setTextColor(Color.parseColor("#BFBFBF"));
   }
  } else {
   long count = new MusterUsersDao().getUnReportedCount(musteringEntity.getEndTime());
   unreportedCountText.setText("" + count);

   if (count > 0) {
    unreportedCountText.setTextColor(Color.parseColor("#FF2424"));
   } else {
    unreportedCountText.setTextColor(Color.parseColor("#BFBFBF"));
   }
  }
 }

 /**
  * A reply time of 0 selects one background and any other value the second.
  */
 @BindingAdapter("setMyReportedDescriptionBg")
 public static void setMyReportedDescriptionBackground(LinearLayout reportedDescriptionLayout,
                                                       MusterUser myMusterUserEntity) {
  if (myMusterUserEntity.getReplyTime() == 0) {
   reportedDescriptionLayout.setBackgroundColor(Color.parseColor("#FFFBE6"));
  } else {
   reportedDescriptionLayout.setBackgroundColor(Color.parseColor("#F6FFED"));
  }
 }

 /**
  * A reply time of 0 gives the first fixed message. Otherwise a location time that is neither 0
  * nor Constants.shortNum gives an address message, and anything else gives the second fixed
  * message.
  */
 @BindingAdapter("setMyReportedDescriptionText")
 public static void setMyReportedDescriptionText(TextView myReportedDescriptionText, MusterUser myMusterUserEntity) {
  if (myMusterUserEntity.getReplyTime() == 0) {
   myReportedDescriptionText.setText(R.string.muster_str41);
  } else {
   if (myMusterUserEntity.getLocationTime() != 0 && myMusterUserEntity.getLocationTime() != Constants.shortNum) {
    String temStr0 = myReportedDescriptionText.getContext().getString(R.string.muster_str121);
    if (temStr0 != null && !temStr0.equals("")) {
     // Escaping < and > and turning newlines into <br> makes Html.fromHtml show the resource text
     // as written, with its line breaks kept. For example, "a\nb" becomes "a<br>b".
     temStr0 = temStr0.replace("<", "&lt;");
     temStr0 = temStr0.replace(">", "&gt;");
     temStr0 = temStr0.replace("\n", "<br>");
    }

    // The address is put in place of "[%1]" wrapped in <b> tags, so it appears bold once the HTML
    // is parsed.
    String temStr = temStr0.replace("[%1]", "<b>" + myMusterUserEntity.getAddress() + "</b>");
    myReportedDescriptionText.setText(Html.fromHtml(temStr));
   } else {
    myReportedDescriptionText.setText(R.string.muster_str42);
   }
  }
 }

 /**
  * States 1, 3 and 4 show the bottom view; any other state, such as 2, makes it INVISIBLE so the
  * layout keeps its space.
  */
 @BindingAdapter("setNFCScanBottomViewVisibility")
 public static void setNfcScanBottomViewVisibility(View viewFinder, int scanType) {
  if (scanType == 1 || scanType == 3 || scanType == 4) {
   viewFinder.setVisibility(View.VISIBLE);
  } else {
   viewFinder.setVisibility(View.INVISIBLE);
  }
 }

 /**
  * Uses the same state rule as the bottom view, so the cancel button and the bottom view are
  * always shown or hidden together.
  */
 @BindingAdapter("setNFCScanCancelBtn")
 public static void setNfcScanCancelButton(TextView cancelBtn, int scanType) {
  if (scanType == 1 || scanType == 3 || scanType == 4) {
   cancelBtn.setVisibility(View.VISIBLE);
  } else {
   cancelBtn.setVisibility(View.INVISIBLE);
  }
 }

 /**
  * States 1 and 2 use different strings for scanner type 1 than for other scanner types; state 3
  * uses the same string for both. Any other state removes the description, and binding runs only
  * when both attributes are present.
  */
 @BindingAdapter(requireAll = true, value = {"scanDescriptionTextNfcScannerType", "scanDescriptionTextScanType"})
 public static void setScanDescriptionText(TextView scanDescriptionText, int nfcScannerType, int scanType) {
  if (nfcScannerType == 1) {
   if (scanType == 1) {
    scanDescriptionText.setVisibility(View.VISIBLE);
    scanDescriptionText.setText(R.string.muster_str73);
   } else if (scanType == 2) {
    scanDescriptionText.setVisibility(View.VISIBLE);
    scanDescriptionText.setText(R.string.muster_str75);
   } else if (scanType == 3) {
    scanDescriptionText.setVisibility(View.VISIBLE);
    scanDescriptionText.setText(R.string.muster_str77);
   } else {
    scanDescriptionText.setVisibility(View.GONE);
   }
  } else {
   if (scanType == 1) {
    scanDescriptionText.setVisibility(View.VISIBLE);
    scanDescriptionText.setText(R.string.muster_str136);
   } else if (scanType == 2) {
    scanDescriptionText.setVisibility(View.VISIBLE);
    scanDescriptionText.setText(R.string.muster_str137);
   } else if (scanType == 3) {
    scanDescriptionText.setVisibility(View.VISIBLE);
    scanDescriptionText.setText(R.string.muster_str77);
   } else {
    scanDescriptionText.setVisibility(View.GONE);
   }
  }
 }


}

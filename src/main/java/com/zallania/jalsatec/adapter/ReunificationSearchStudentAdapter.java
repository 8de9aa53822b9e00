/*
 * Backs a list of AlertRecord search results, drawing each row with a highlighted name, a state
 * label, extra info text and swipe-menu actions chosen from the record's state string and the
 * adapter's operateType. Most actions put the record's contact id into
 * ReunificationOperateActivity.nameIndexMap and send a Message code to
 * ChatActivity.messageHandler, and the map entry makes the row show its submitted view instead of
 * the state label. Tapping a row either forwards the contact id to
 * ReunificationSearchStudentActivity.messageHandler or, when that handler is null, shows a loading
 * dialog and requests guardian and medial info through HttpAPIUtils. The HTTP callbacks repost the
 * reply or failure to the adapter's Handler, which updates selectedStudent and opens a
 * ReunificationInfoDialog. The click handler, the HTTP callbacks and the loading dialog's cancel
 * listener share the pendingReplies and staleReplies counters, which decide which replies are
 * acted on.
 */
package com.zallania.jalsatec.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationSearchStudentActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyGreeterOperateDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.MyMissTypeDialog;
import com.zallania.jalsatec.dialog.ReunificationInfoDialog;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.jalsatec.widget.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import logging.Logger;

/**
 * Every row is built in getView from the record at that position, and every visibility and
 * listener is set again on each bind, so recycled views carry nothing over from the record they
 * showed before.
 */
public class ReunificationSearchStudentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Replaced in the constructor by the caller's list, and the same object is used from then on.
     * The adapter only reads it by position, so a caller that changes the list must call
     * notifyDataSetChanged.
     */
    private List<AlertRecord> students = new ArrayList<AlertRecord>();
    Context context;
    /**
     * Selects which swipe actions a row offers, through the range checks in getView. In the reply
     * handler the value 6 also hides the comment button of the info dialog.
     */
    int operateType;
    /**
     * Part of each name matched case-insensitively by this key is highlighted. A null or empty key
     * turns highlighting off.
     */
    String searchKey = "";
    /**
     * Only the released action uses this listener, handing it the row's record through
     * onNodeClick. While it is null, that action only closes the swipe menu.
     */
    ReunificationOperateAdapter4.ItemClickListener listener;
    /**
     * Created with the no-argument Handler constructor, so it belongs to the looper of the thread
     * that built the adapter. What 1 carries a lookup reply under "data" and what 2 reports a
     * failed lookup. Parsing and dialogs therefore run on that thread.
     */
    Handler handler;
    HttpAPIUtils httpApi;
    /**
     * Shown while a lookup is outstanding. The reply handler acts on a reply only while this
     * dialog is still showing.
     */
    ContentDialog loadingDialog;
    /**
     * There is one timestamp for each state "1" to "4". A row tap less than 1000 ms after the last
     * accepted tap on a row of the same state is ignored. For example, a tap on a state-"2" row at
     * 5000 ms followed by another state-"2" tap at 5600 ms gives 600 < 1000, so the second tap is
     * dropped, while a state-"3" tap at 5600 ms is still accepted.
     */
    long lastClickTime1 = 0, lastClickTime2 = 0, lastClickTime3 = 0, lastClickTime4 = 0;
    /**
     * This is the record of the latest row tap that started a lookup. It is the same object held
     * in students, so the flags the reply handler writes into it also change the listed record.
     */
    AlertRecord selectedStudent = null;
    /**
     * Lookups sent whose reply or failure is still due, and how many of them had their loading
     * dialog cancelled. The handler drops that many replies before acting on one.
     */
    int pendingReplies = 0, staleReplies = 0;
    /**
     * Holds the contact id of the row whose swipe menu is open, or "" when none is open. getView
     * expands only the row whose contact equals this id and closes every other row, so a recycled
     * view never shows an open menu for a different record.
     */
    String openedSwipeId = "";

    /**
     * Must run on a thread with a Looper, because the Handler below binds to the current thread.
     * It builds, in order, the reply handler, the HTTP client whose callbacks post to that
     * handler, and the cancellable loading dialog.
     */
    public ReunificationSearchStudentAdapter(Context context, List<AlertRecord> students, String key, int operateType) {
        inflater = LayoutInflater.from(context);
        this.students = students;
        this.context = context;
        this.searchKey = key;
        this.operateType = operateType;

        handler = new Handler() {

            public void handleMessage(Message msg) {
                // A failed lookup never produces a reply, so it leaves the pending count. When a
                // cancel has marked replies as stale, the failure also uses up one stale slot.
                if (msg.what == 2) {
                    pendingReplies--;
                    if (staleReplies > 0) {
                        staleReplies--;
                    }
                }
                // A reply is dropped while staleReplies is positive, and each dropped reply lowers
                // that count by one. For example, tap A gives pending 1, a cancel gives stale 1,
                // and tap B gives pending 2 with the dialog shown again. A's reply then leaves
                // pending 1 and stale 0 and is dropped, and B's reply finds stale 0 and is
                // handled.
                if (msg.what == 1) {
                    pendingReplies--;
                    try {
                        if (staleReplies > 0) {
                            staleReplies--;
                        } else if (selectedStudent != null && loadingDialog.isShowing()) {
                            // The loading dialog is dismissed before parsing, so a JSONException
                            // further down leaves no dialog on screen and opens no info dialog.
                            loadingDialog.dismiss();
                            Bundle bundle = msg.getData();
                            String data = bundle.getString("data");
                            // The four integer flags are copied into the record only when
                            // resultCode is 1. With any other code the info dialog still opens,
                            // showing the record's earlier flag values. A missing key throws
                            // JSONException and ends the handling.
                            JSONObject res = new JSONObject(data);
                            if (res.getInt("resultCode") == 1) {
                                JSONObject guardian_MedialObject = res.getJSONObject("data");
                                int alertGuardian = guardian_MedialObject.getInt("alertGuardian");
                                int alertMedial = guardian_MedialObject.getInt("alertMedial");
                                int alertGuardianIsExpires = guardian_MedialObject.getInt("alertGuardianIsExpires");
                                int alertMedialIsExpires = guardian_MedialObject.getInt("alertMedialIsExpires");
                                selectedStudent.setAlertMedial(alertMedial);
                                selectedStudent.setAlertGuardian(alertGuardian);
                                selectedStudent.setGuardianExpires(alertGuardianIsExpires);
                                selectedStudent.setMedialExpires(alertMedialIsExpires);

                            }
                            // Chooses the info dialog by the record's state string, using create
                            // arguments (false, 4) for "1", (false, 1) for "2", (false, 2) for "3"
                            // and (true, 3) for "4". Disabled records and any other state value
                            // open no dialog.
                            if (selectedStudent.getCity().equals("1")) {
                                if (selectedStudent != null && (!selectedStudent.isDisabled())) {
                                    // State "1" gets a dialog with only an OK button; the negative
                                    // button is hidden.
                                    ReunificationInfoDialog.Builder builder = new ReunificationInfoDialog.Builder(
                                            ReunificationSearchStudentAdapter.this.context);
                                    builder.setMessage(selectedStudent.getDescription());
                                    builder.setContact(selectedStudent);
                                    builder.setNegativeHidden(true);
                                    builder.setPositiveButton(R.string.ok,
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create(false, 4).show();
                                }
                            } else if (selectedStudent.getCity().equals("2")) {
                                if (selectedStudent != null && (!selectedStudent.isDisabled())) {
                                    ReunificationInfoDialog.Builder builder = new ReunificationInfoDialog.Builder(
                                            ReunificationSearchStudentAdapter.this.context);
                                    builder.setMessage(selectedStudent.getDescription());
                                    builder.setContact(selectedStudent);
                                    // With operateType 6 the dialog offers no comment action.
                                    // Every other value adds a positive button that leads to the
                                    // comment editor.
                                    if (operateType == 6) {
                                        builder.setPositiveHidden(true);

                                    } else {
                                        // The comment editor is an edit dialog titled with the
                                        // record's name, prefilled with getReporter() and limited
                                        // to 200 characters. The info dialog is dismissed right
                                        // after the editor is shown.
                                        builder.setPositiveButton(R.string.REUNIFY_Reunification_comment_text,
                                                new android.content.DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        MyEditDialog.Builder builder = new MyEditDialog.Builder(
                                                                ReunificationSearchStudentAdapter.this.context);
                                                        builder.setTitle(selectedStudent.getDescription());
                                                        builder.setCancelable(true);
                                                        builder.setText(selectedStudent.getReporter());
                                                        builder.setMaxLength(200);
                                                        builder.setHint(ReunificationSearchStudentAdapter.this.context.getResources().getString(R.string.REUNIFY_Reunification_comment_hint_text));
                                                        builder.setPositiveButton(
                                                                R.string.ok,
                                                                new android.content.DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface di,
                                                                            int which) {
                                                                        // Without a ChatActivity handler the comment is not
                                                                        // sent anywhere.
                                                                        if (ChatActivity.messageHandler == null) return;
                                                                        // The text is read from the static
                                                                        // MyEditDialog.currentText at the moment OK is
                                                                        // pressed and trimmed. It is then sent as code 164,
                                                                        // together with the selected record under "node".
                                                                        String info = MyEditDialog.currentText.trim();
                                                                        Message msg = new Message();
                                                                        msg.getData().putString("info", info);
                                                                        // putSerializable stores the record in the message
                                                                        // bundle, so the receiver works on the record
                                                                        // carried by the message.
                                                                        msg.getData().putSerializable("node", selectedStudent);
                                                                        msg.what = 164;
                                                                        ChatActivity.messageHandler.sendMessage(msg);
                                                                    }
                                                                });
                                                        builder.setNegativeButton(
                                                                R.string.cancel,
                                                                new android.content.DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface diss,
                                                                            int which) {
                                                                        diss.dismiss();
                                                                    }
                                                                });
                                                        MyMessageDialog md = builder.create();
                                                        md.show();
                                                        dialog.dismiss();
                                                    }
                                                });

                                    }

                                    // Here the negative button is also labelled OK and only closes
                                    // the dialog.
                                    builder.setNegativeButton(R.string.ok,
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create(false, 1).show();
                                }
                            } else if (selectedStudent.getCity().equals("3")) {
                                if (selectedStudent != null && (!selectedStudent.isDisabled())) {
                                    ReunificationInfoDialog.Builder builder = new ReunificationInfoDialog.Builder(
                                            ReunificationSearchStudentAdapter.this.context);
                                    builder.setMessage(selectedStudent.getDescription());
                                    builder.setContact(selectedStudent);
                                    if (operateType == 6) {
                                        builder.setPositiveHidden(true);

                                    } else {
                                        // This is the same comment editor as for state "2": it
                                        // sends code 164 with the trimmed static text and the
                                        // selected record.
                                        builder.setPositiveButton(R.string.REUNIFY_Reunification_comment_text,
                                                new android.content.DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {

                                                        MyEditDialog.Builder builder = new MyEditDialog.Builder(
                                                                ReunificationSearchStudentAdapter.this.context);
                                                        builder.setTitle(selectedStudent.getDescription());
                                                        builder.setCancelable(true);
                                                        builder.setText(selectedStudent.getReporter());
                                                        builder.setMaxLength(200);
                                                        builder.setHint(ReunificationSearchStudentAdapter.this.context.getResources().getString(R.string.REUNIFY_Reunification_comment_hint_text));
                                                        builder.setPositiveButton(
                                                                R.string.ok,
                                                                new android.content.DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface di,
                                                                            int which) {
                                                                        if (ChatActivity.messageHandler == null) return;
                                                                        String info = MyEditDialog.currentText.trim();
                                                                        Message msg = new Message();
                                                                        msg.getData().putString("info", info);
                                                                        msg.getData().putSerializable("node", selectedStudent);
                                                                        msg.what = 164;
                                                                        ChatActivity.messageHandler.sendMessage(msg);
                                                                    }
                                                                });
                                                        builder.setNegativeButton(
                                                                R.string.cancel,
                                                                new android.content.DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface diss,
                                                                            int which) {
                                                                        diss.dismiss();
                                                                    }
                                                                });
                                                        MyMessageDialog md = builder.create();
                                                        md.show();
                                                        dialog.dismiss();
                                                    }
                                                });

                                    }
                                    builder.setNegativeButton(R.string.ok,
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create(false, 2).show();
                                }
                            } else if (selectedStudent.getCity().equals("4")) {
                                if (selectedStudent != null && (!selectedStudent.isDisabled())) {
                                    ReunificationInfoDialog.Builder builder = new ReunificationInfoDialog.Builder(
                                            ReunificationSearchStudentAdapter.this.context);
                                    builder.setMessage(selectedStudent.getDescription());
                                    builder.setContact(selectedStudent);
                                    if (operateType == 6) {
                                        builder.setPositiveHidden(true);

                                    } else {
                                        // This is the same comment editor, sending code 164 on OK.
                                        builder.setPositiveButton(R.string.REUNIFY_Reunification_comment_text,
                                                new android.content.DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {

                                                        MyEditDialog.Builder builder = new MyEditDialog.Builder(
                                                                ReunificationSearchStudentAdapter.this.context);
                                                        builder.setTitle(selectedStudent.getDescription());
                                                        builder.setCancelable(true);
                                                        builder.setText(selectedStudent.getReporter());
                                                        builder.setMaxLength(200);
                                                        builder.setHint(ReunificationSearchStudentAdapter.this.context.getResources().getString(R.string.REUNIFY_Reunification_comment_hint_text));
                                                        builder.setPositiveButton(
                                                                R.string.ok,
                                                                new android.content.DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface di,
                                                                            int which) {
                                                                        if (ChatActivity.messageHandler == null) return;
                                                                        String info = MyEditDialog.currentText.trim();
                                                                        Message msg = new Message();
                                                                        msg.getData().putString("info", info);
                                                                        msg.getData().putSerializable("node", selectedStudent);
                                                                        msg.what = 164;
                                                                        ChatActivity.messageHandler.sendMessage(msg);
                                                                    }
                                                                });
                                                        builder.setNegativeButton(
                                                                R.string.cancel,
                                                                new android.content.DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface diss,
                                                                            int which) {
                                                                        diss.dismiss();
                                                                    }
                                                                });
                                                        MyMessageDialog md = builder.create();
                                                        md.show();
                                                        dialog.dismiss();
                                                    }
                                                });

                                    }

                                    builder.setNegativeButton(R.string.ok,
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {

                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create(true, 3).show();
                                }
                            }

                        }

                    } catch (JSONException e) {
                        // JSON errors are only printed. By this point the loading dialog is
                        // already gone and no info dialog opens.
                        e.printStackTrace();
                    }

                }
                // Every message, including codes this handler ignores, is also passed to the base
                // Handler.
                super.handleMessage(msg);
            }

        };
        // Only two callbacks are overridden here. The reply is wrapped as what 1 under "data" and
        // posted, so the JSON work and the dialogs run on the handler's thread, whichever thread
        // HttpAPIUtils calls from.
        httpApi = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void getStudentGuardianMedialInfo_res(String res) {
                if (handler != null) {
                    Message m = new Message();
                    m.what = 1;
                    m.getData().putString("data", res);
                    handler.sendMessage(m);
                }
                // After posting, the base callback still receives the same response.
                super.getStudentGuardianMedialInfo_res(res);
            }

            @Override
            public void requestFailed(long id, int reqType) {
                // A failed lookup gets no reply, so it is no longer waited for.
                if (handler != null && reqType == 38) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
        // The loading dialog can be dismissed by the user. Doing so also discards the pending
        // replies, which the handler then drops.
        loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Assigning rather than adding marks every reply still due at cancel time as
                // stale. A reply that arrives after this, even after a new tap, is matched against
                // these slots first.
                staleReplies = pendingReplies;
            }
        });

    }

    /**
     * When Constants.isOffline is set, shows a dismissable network-error dialog and returns true,
     * so the calling action returns before it changes nameIndexMap or sends anything. Otherwise it
     * returns false and shows nothing.
     */
    public boolean checkOffline() {
        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();

                        }
                    });
            builder.setCancelable(true);
            Dialog d = builder.create();
            d.show();
            return true;
        } else {
            return false;
        }
    }

    public void setListener(ReunificationOperateAdapter4.ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Redrawing with an empty id makes getView call quickClose on every visible row.
     */
    public void clearOpenedSwipe() {
        openedSwipeId = "";
        notifyDataSetChanged();
    }

    /**
     * Only stores the key. The caller must trigger a redraw for the highlighting to change.
     */
    public void setSearchKey(String key) {
        this.searchKey = key;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // Getting the record first means an out-of-range position throws from the list before any
        // view work.
        final AlertRecord student = students.get(position);
        ViewHolder holder;

        // The row is inflated without a parent and its child views are cached in a ViewHolder in
        // the tag. Recycled rows reuse the holder, which is why every visibility and listener is
        // set again below.
        if (view == null) {
            view = inflater.inflate(R.layout.search_student_adapter_item, null);
            holder = new ViewHolder();

            holder.swipeMenu = (SwipeMenuLayout) view.findViewById(R.id.swipeMenuLayout);
            holder.searchItem = (RelativeLayout) view.findViewById(R.id.serach_stu_item);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_lay);
            holder.stateView = (TextView) view.findViewById(R.id.tv_state);
            holder.submitView = (TextView) view.findViewById(R.id.tv_submit);
            holder.missInfoView = (TextView) view.findViewById(R.id.tv_miss_info);
            holder.moreView = (TextView) view.findViewById(R.id.tv_more);
            holder.checkInView = (TextView) view.findViewById(R.id.tv_check_in);
            holder.kidholdView = (TextView) view.findViewById(R.id.tv_move_to_kidhold);
            holder.missingView = (TextView) view.findViewById(R.id.tv_move_to_missing);
            holder.releasedView = (TextView) view.findViewById(R.id.tv_move_to_released);
            holder.transferView = (TextView) view.findViewById(R.id.tv_move_to_transfer);
            holder.transferOffView = (TextView) view.findViewById(R.id.tv_move_to_transfer_off);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The listener is registered again on each bind with this record's contact id, so opening
        // or closing the menu updates openedSwipeId for the record currently shown.
        holder.swipeMenu.setSwipeMenuStateListener(student.getContact(), new SwipeMenuLayout.SwipeMenuStateListener() {
            @Override
            public void swipeMenuCLose(String id) {
                openedSwipeId = "";
            }

            @Override
            public void swipeMenuOpen(String id) {
                openedSwipeId = id;
            }
        });
        // A null or empty openedSwipeId, or a record without a contact id, always closes the menu.
        if (openedSwipeId != null && (!openedSwipeId.equals("")) && student.getContact() != null && openedSwipeId.equals(student.getContact())) {
            holder.swipeMenu.smoothExpand();
        } else {
            holder.swipeMenu.quickClose();
        }
        String name = student.getDescription();
        // The colour is reset to black on every bind, before deciding between highlighted and
        // plain text.
        holder.nameView.setTextColor(ReunificationSearchStudentAdapter.this.context.getResources().getColor(R.color.black));
        // Only the first match is highlighted, using an index taken from the lowercased strings.
        // For example, name "Anna Smith" with key "SMI" gives start 5 and length 3, so the span
        // covers characters 5 to 8, "Smi".
        if (searchKey != null && !searchKey.equals("") && name != null && name.toLowerCase().contains(searchKey.toLowerCase())) {
            int start = name.toLowerCase().indexOf(searchKey.toLowerCase());
            int end = searchKey.length();
            SpannableUtil.initTextViewColor(name, holder.nameView, ReunificationSearchStudentAdapter.this.context, start, start + end, R.style.blue_search_text_style);
        } else {
            holder.nameView.setText(name);
        }
        String state = student.getCity();
        if (state != null) {
            // For state "1" with a non-empty detail, the trimmed detail is shown. When it starts
            // with one of five English words, that word is swapped for a localized string.
            // String.replace swaps every occurrence of the word in the text, so "Hospital: City
            // Hospital" has both occurrences replaced.
            if (student.getDetail() != null && !student.getDetail().equals("") && state.equals("1")) {
                String info = student.getDetail().trim();
                if (info.indexOf("Hospital") == 0) {
                    info = info.replace("Hospital", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str10));

                } else if (info.indexOf("Fatality") == 0) {
                    info = info.replace("Fatality", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str11));

                } else if (info.indexOf("Absent") == 0) {
                    info = info.replace("Absent", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str12));

                } else if (info.indexOf("Unknown") == 0) {
                    info = info.replace("Unknown", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str13));

                } else if (info.indexOf("Other") == 0) {
                    info = info.replace("Other", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str14));
                }
                holder.missInfoView.setText(info);
                holder.missInfoView.setVisibility(View.VISIBLE);
            } else {

                // Other states show the trimmed reporter text when there is any. State "1" without
                // a detail, or any state without reporter text, hides the info line.
                if (student.getReporter() != null && !student.getReporter().equals("") && !state.equals("1")) {
                    String info = student.getReporter().trim();
                    holder.missInfoView.setText(info);
                    holder.missInfoView.setVisibility(View.VISIBLE);
                } else {
                    holder.missInfoView.setVisibility(View.GONE);
                }
            }
            // The label maps "1" to str5, "2" to str2, "3" to str3, "4" to str4 and "" to empty
            // text. Any other value leaves the text unchanged. A null state skips this whole
            // block.
            holder.stateView.setVisibility(View.VISIBLE);
            if (state.equals("1")) {
                holder.stateView
                        .setText(R.string.REUNIFY_ReunificationOperateActivity_str5);

            } else if (state.equals("2")) {
                holder.stateView
                        .setText(R.string.REUNIFY_ReunificationOperateActivity_str2);

            } else if (state.equals("3")) {
                holder.stateView
                        .setText(R.string.REUNIFY_ReunificationOperateActivity_str3);

            } else if (state.equals("4")) {
                holder.stateView
                        .setText(R.string.REUNIFY_ReunificationOperateActivity_str4);

            } else if (state.equals("")) {
                holder.stateView.setText("");
            }
        }
        // The key is the contact id concatenated with "", so a null contact is looked up as
        // "null". A marked record shows the submitted view and hides the state label, overriding
        // the visibility set just above.
        if (ReunificationOperateActivity.nameIndexMap
                .get(student.getContact() + "") != null) {
            holder.submitView.setVisibility(View.VISIBLE);
            holder.stateView.setVisibility(View.GONE);
        } else {
            holder.submitView.setVisibility(View.GONE);
            holder.stateView.setVisibility(View.VISIBLE);
        }

        // All seven action buttons are hidden first, and then only the branch for the row's state
        // shows the ones its operateType allows.
        holder.moreView.setVisibility(View.GONE);
        holder.checkInView.setVisibility(View.GONE);
        holder.transferView.setVisibility(View.GONE);
        holder.missingView.setVisibility(View.GONE);
        holder.kidholdView.setVisibility(View.GONE);
        holder.releasedView.setVisibility(View.GONE);
        holder.transferOffView.setVisibility(View.GONE);
        //more更多
        if ("1".equals(state)) {
            // State "1" can offer "more" and check-in. For example, operateType 9 falls in 8 to
            // 14, so "more" shows, but 9 is not in the check-in set below, so only "more" appears.
            if (operateType == 1 || operateType == 2 || operateType == 7 || (operateType >= 8 && operateType <= 14) || (operateType >= 18 && operateType <= 25) || (operateType >= 27 && operateType <= 31)) {
                holder.moreView.setVisibility(View.VISIBLE);
                holder.moreView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Each action first closes the swipe menu and then checks the offline
                        // flag, so an offline tap still closes the menu.
                        holder.swipeMenu.quickClose();
                        if (checkOffline()) {
                            return;
                        }
                        // The type dialog takes the record's name as its title. Its choice is read
                        // from the static fields MyMissTypeDialog.selected and selectedText when
                        // OK is pressed.
                        MyMissTypeDialog.Builder builder = new MyMissTypeDialog.Builder(
                                context);
                        builder.setTitle(student.getDescription() + "");

                        builder.setPositiveButton(R.string.ok,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // When a type is picked and its text is non-empty, the
                                        // trimmed text is sent; otherwise the info string is
                                        // empty. Both branches mark the record, send code 57 and
                                        // redraw.
                                        if (ChatActivity.messageHandler == null) return;
                                        if (MyMissTypeDialog.selected && !MyMissTypeDialog.selectedText.equals("")) {
                                            ReunificationOperateActivity.nameIndexMap.put(student.getContact() + "", student.getContact() + "");
                                            Logger.log("jdoe", "more");
                                            Message m = new Message();
                                            m.getData().putSerializable("node", student);
                                            m.getData().putString("info", MyMissTypeDialog.selectedText.trim());
                                            m.what = 57;
                                            ChatActivity.messageHandler.sendMessage(m);
                                            notifyDataSetChanged();
                                        } else {
                                            ReunificationOperateActivity.nameIndexMap.put(student.getContact() + "", student.getContact() + "");
                                            Logger.log("jdoe", "more");
                                            Message m = new Message();
                                            m.getData().putSerializable("node", student);
                                            m.getData().putString("info", "");
                                            m.what = 57;
                                            ChatActivity.messageHandler.sendMessage(m);
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }

                                });
                        // With a null detail no dialog is created, so the tap only closes the
                        // menu.
                        if (student.getDetail() != null) {
                            Dialog d = builder.createDialog(student.getDetail());
                            d.show();
                        }

                    }

                });


            }
            // Check-in marks the record, sends code 51 with the record under "node" and redraws.
            // With no ChatActivity handler nothing is marked or sent.
            if (operateType == 2 || operateType == 7 || operateType == 8 || (operateType >= 12 && operateType <= 14) || (operateType >= 18 && operateType <= 20) || (operateType >= 24 && operateType <= 25) || (operateType >= 27 && operateType <= 29) || operateType == 31) {
                holder.checkInView.setVisibility(View.VISIBLE);
                holder.checkInView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        holder.swipeMenu.quickClose();
                        if (checkOffline()) {
                            return;
                        }
                        if (ChatActivity.messageHandler != null) {
                            ReunificationOperateActivity.nameIndexMap.put(student.getContact() + "", student.getContact() + "");
                            Message m = new Message();
                            m.getData().putSerializable("node", student);
                            m.what = 51;
                            ChatActivity.messageHandler.sendMessage(m);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if ("2".equals(state)) {
            // State "2" can offer transfer and missing. Transfer opens a MyGreeterOperateDialog
            // for this record and, on OK, uses the dialog's static selectedContact.
            if (operateType == 3 || operateType == 4 || operateType == 7 || (operateType >= 9 && operateType <= 10) || (operateType >= 12 && operateType <= 13) || (operateType >= 15 && operateType <= 19) || (operateType >= 21 && operateType <= 31)) {
                holder.transferView.setVisibility(View.VISIBLE);
                holder.transferView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        holder.swipeMenu.quickClose();
                        if (checkOffline()) {
                            return;
                        }
                        MyGreeterOperateDialog.Builder builder = new MyGreeterOperateDialog.Builder(
                                context);
                        builder.setContact(student);
                        builder.setTitle(student.getDescription());

                        builder.setPositiveButton(R.string.ok,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Nothing is marked or sent unless a handler exists and a
                                        // contact was chosen in the dialog.
                                        if (ChatActivity.messageHandler != null && MyGreeterOperateDialog.selectedContact != null) {
                                            ReunificationOperateActivity.nameIndexMap.put(student.getContact() + "", student.getContact() + "");
                                            // The chosen contact is sent instead of the row's
                                            // record. Its record id is set to this row's contact
                                            // id so the receiver can link the two.
                                            MyGreeterOperateDialog.selectedContact.setRecordId(student.getContact());
                                            Message m = new Message();
                                            m.getData().putSerializable("node", MyGreeterOperateDialog.selectedContact);
                                            Logger.log("msmith", "MyGreeterOperateDialoggetGuardian_id()" + MyGreeterOperateDialog.selectedContact.getGuardian_id());
                                            // The code depends on the chosen contact's guardian
                                            // id: exactly "-1" sends 61, and anything else, null
                                            // included, sends 53. No redraw follows here, so the
                                            // submitted view appears at the next redraw.
                                            if (MyGreeterOperateDialog.selectedContact.getGuardian_id() != null && MyGreeterOperateDialog.selectedContact.getGuardian_id().equals("-1")) {
                                                m.what = 61;
                                            } else {
                                                m.what = 53;
                                            }

                                            ChatActivity.messageHandler.sendMessage(m);
                                        }
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                    }
                                });
                        Dialog d = builder.create();
                        d.show();
                    }
                });
            }
            // The missing action marks the record, sends code 56 and redraws.
            if (operateType == 2 || operateType == 7 || operateType == 8 || (operateType >= 12 && operateType <= 14) || (operateType >= 18 && operateType <= 20) || (operateType >= 24 && operateType <= 25) || (operateType >= 27 && operateType <= 29) || operateType == 31) {
                holder.missingView.setVisibility(View.VISIBLE);
                holder.missingView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        holder.swipeMenu.quickClose();
                        if (checkOffline()) {
                            return;
                        }
                        if (ChatActivity.messageHandler != null) {
                            ReunificationOperateActivity.nameIndexMap.put(student.getContact() + "", student.getContact() + "");
                            Message m = new Message();
                            m.getData().putSerializable("node", student);
                            m.what = 56;
                            ChatActivity.messageHandler.sendMessage(m);
                            notifyDataSetChanged();

                        }
                    }
                });
            }
        } else if ("3".equals(state)) {
            // State "3" can offer released and kidhold. Released hands the record to the listener
            // and neither marks it nor sends a message.
            if (operateType == 5 || operateType == 7 || operateType == 11 || operateType == 14 || operateType == 16 || operateType == 17 || operateType == 20 || (operateType >= 22 && operateType <= 23) || (operateType >= 25 && operateType <= 26) || (operateType >= 28 && operateType <= 31)) {
                holder.releasedView.setVisibility(View.VISIBLE);
                holder.releasedView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        holder.swipeMenu.quickClose();
                        if (checkOffline()) {
                            return;
                        }
                        if (listener != null) {
                            listener.onNodeClick(student);

                        }
                    }
                });

            }
            // Kidhold marks the record, sends code 62 with the record and redraws.
            if (operateType == 3 || operateType == 4 || operateType == 7 || (operateType >= 9 && operateType <= 10) || (operateType >= 12 && operateType <= 13) || (operateType >= 15 && operateType <= 19) || (operateType >= 21 && operateType <= 31)) {
                holder.kidholdView.setVisibility(View.VISIBLE);
                holder.kidholdView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        holder.swipeMenu.quickClose();
                        if (checkOffline()) {
                            return;
                        }
                        ReunificationOperateActivity.nameIndexMap.put(student.getContact() + "", student.getContact() + "");
                        Message m = new Message();
                        m.getData().putSerializable("node", student);
                        m.what = 62;
                        ChatActivity.messageHandler.sendMessage(m);
                        notifyDataSetChanged();
                    }
                });
            }
        } else if ("4".equals(state)) {
            // State "4" offers only transfer-off, which marks the record, sends code 63 and
            // redraws.
            if (operateType == 5 || operateType == 7 || operateType == 11 || operateType == 14 || (operateType >= 16 && operateType <= 17) || operateType == 20 || (operateType >= 22 && operateType <= 23) || (operateType >= 25 && operateType <= 26) || (operateType >= 28 && operateType <= 31)) {
                holder.transferOffView.setVisibility(View.VISIBLE);
                holder.transferOffView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        holder.swipeMenu.quickClose();
                        if (checkOffline()) {
                            return;
                        }
                        ReunificationOperateActivity.nameIndexMap.put(student.getContact() + "", student.getContact() + "");
                        Message m = new Message();
                        m.getData().putSerializable("node", student);
                        m.what = 63;
                        ChatActivity.messageHandler.sendMessage(m);
                        notifyDataSetChanged();
                    }
                });
            }
        }
        // A row tap is debounced by its own state's timestamp and then handled for records that
        // are not disabled. Rows whose state is not "1" to "4" ignore taps.
        holder.searchItem
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        {
                            if ("1".equals(student.getCity())) {
                                long currentTime = System.currentTimeMillis();
                                if ((currentTime - lastClickTime1) < 1000) {
                                    return;
                                }
                                // The timestamp is taken before the disabled check, so a tap on a
                                // disabled row also starts that state's 1000 ms window.
                                lastClickTime1 = System.currentTimeMillis();
                                if (student != null
                                        && (!student
                                        .isDisabled())) {
                                    // When the search activity's static handler exists, the tap is
                                    // forwarded to it as code 8 with the contact id under "stuId",
                                    // and no lookup is made here.
                                    if (ReunificationSearchStudentActivity.messageHandler != null) {
                                        Message m = new Message();
                                        m.what = 8;
                                        m.getData().putString("stuId", student.getContact());
                                        ReunificationSearchStudentActivity.messageHandler.sendMessage(m);
                                    } else {
                                        if (loadingDialog != null) {
                                            loadingDialog.show();
                                        }
                                        // The tapped record is stored before the request goes out,
                                        // and the reply handler updates that stored record. The
                                        // reply of a lookup whose dialog was cancelled is dropped,
                                        // so it is not applied to a row tapped after it.
                                        selectedStudent = student;
                                        String stu_alertId = selectedStudent.getContact();
                                        String stu_name = selectedStudent.getDescription();
                                        // The count is raised before the request goes out, so it
                                        // already includes this lookup whenever its reply or
                                        // failure is handled.
                                        pendingReplies++;
                                        // The lookup takes the current group's id from
                                        // ChatActivity.currentGroup2 and Constants.shortNum,
                                        // together with the record's name and contact id. The
                                        // reply comes back through
                                        // getStudentGuardianMedialInfo_res.
                                        httpApi.getStudentGuardianMedialInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, stu_name, stu_alertId);
                                    }
                                }
                            } else if ("2".equals(student.getCity())) {
                                // This is the same flow as state "1", timed against
                                // lastClickTime2.
                                long currentTime = System.currentTimeMillis();
                                if ((currentTime - lastClickTime2) < 1000) {
                                    return;
                                }
                                lastClickTime2 = System.currentTimeMillis();
                                if (student != null
                                        && (!student
                                        .isDisabled())) {
                                    if (ReunificationSearchStudentActivity.messageHandler != null) {
                                        Message m = new Message();
                                        m.what = 8;
                                        m.getData().putString("stuId", student.getContact());
                                        ReunificationSearchStudentActivity.messageHandler.sendMessage(m);
                                    } else {
                                        if (loadingDialog != null) {
                                            loadingDialog.show();
                                        }
                                        selectedStudent = student;
                                        String stu_alertId = selectedStudent.getContact();
                                        String stu_name = selectedStudent.getDescription();
                                        // Counted as pending before the request, as for state "1".
                                        pendingReplies++;
                                        httpApi.getStudentGuardianMedialInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, stu_name, stu_alertId);
                                    }
                                }

                            } else if ("3".equals(student.getCity())) {
                                // This is the same flow, timed against lastClickTime3.
                                long currentTime = System.currentTimeMillis();
                                if ((currentTime - lastClickTime3) < 1000) {
                                    return;
                                }
                                lastClickTime3 = System.currentTimeMillis();
                                if (student != null
                                        && (!student
                                        .isDisabled())) {
                                    if (ReunificationSearchStudentActivity.messageHandler != null) {
                                        Message m = new Message();
                                        m.what = 8;
                                        m.getData().putString("stuId", student.getContact());
                                        ReunificationSearchStudentActivity.messageHandler.sendMessage(m);
                                    } else {
                                        if (loadingDialog != null) {
                                            loadingDialog.show();
                                        }
                                        selectedStudent = student;
                                        String stu_alertId = selectedStudent.getContact();
                                        String stu_name = selectedStudent.getDescription();
                                        pendingReplies++;
                                        httpApi.getStudentGuardianMedialInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, stu_name, stu_alertId);
                                    }
                                }


                            } else if ("4".equals(student.getCity())) {
                                // This is the same flow, timed against lastClickTime4.
                                long currentTime = System.currentTimeMillis();
                                if ((currentTime - lastClickTime4) < 1000) {
                                    return;
                                }
                                lastClickTime4 = System.currentTimeMillis();
                                if (student != null
                                        && (!student
                                        .isDisabled())) {
                                    if (ReunificationSearchStudentActivity.messageHandler != null) {
                                        Message m = new Message();
                                        m.what = 8;
                                        m.getData().putString("stuId", student.getContact());
                                        ReunificationSearchStudentActivity.messageHandler.sendMessage(m);
                                    } else {
                                        if (loadingDialog != null) {
                                            loadingDialog.show();
                                        }
                                        selectedStudent = student;
                                        String stu_alertId = selectedStudent.getContact();
                                        String stu_name = selectedStudent.getDescription();
                                        pendingReplies++;
                                        httpApi.getStudentGuardianMedialInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, stu_name, stu_alertId);
                                    }
                                }
                            }
                        }
                    }

                });
        return view;
    }

    /**
     * Holds the child views of one inflated row so a recycled view is not searched again with
     * findViewById.
     */
    private class ViewHolder {
        SwipeMenuLayout swipeMenu;
        RelativeLayout searchItem;
        TextView nameView;
        TextView stateView;
        TextView missInfoView;
        TextView submitView;
        RelativeLayout itemLayout;
        TextView moreView;
        TextView checkInView;
        TextView transferView;
        TextView releasedView;
        TextView missingView;
        TextView kidholdView;
        TextView transferOffView;
    }

    /**
     * Declares a single callback that receives the chosen AlertRecord.
     */
    public interface StudentSelectCallback {
        void onStudentSelected(AlertRecord student);
    }
}

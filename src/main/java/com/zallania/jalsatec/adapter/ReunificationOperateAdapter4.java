/*
 * Shows a list of AlertRecord entries as a flattened tree inside one mutable list. Urgent records
 * with sort order 1 or 2 act as expandable headers; expanding one splices its related alerts into
 * `nodes` right after it, and collapsing removes them. Non-urgent records are leaf rows with a
 * swipe menu whose action buttons depend on operateType and roleType, and each action posts a
 * Message to ChatActivity.messageHandler. Expansion state lives in expandedKeys; both getView and
 * the overridden notifyDataSetChanged rebuild each header's active flag and its children from it.
 * Tapping a leaf either posts what 23 to ReunificationOperateActivity.uiHandler or, when that
 * handler is null, shows a loading dialog and sends a getStudentGuardianMedialInfo request; the
 * reply comes back through the adapter's Handler, which opens an info dialog. Touch events go to
 * TouchCallback, and while `touching` is true notifyDataSetChanged does nothing at all.
 */
package com.zallania.jalsatec.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyGreeterOperateDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.MyMissTypeDialog;
import com.zallania.jalsatec.dialog.ReunificationInfoDialog;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.widget.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import logging.Logger;

/**
 * The constructor stores the caller's list reference itself, so every insertion and removal done
 * here while expanding or collapsing headers changes the caller's list too. Code that holds that
 * list sees rows appear and disappear as the user opens and closes headers.
 */
public class ReunificationOperateAdapter4 extends BaseAdapter {
    /**
     * 是否展示子标题
     */
    boolean showSubtitle;
    /**
     * Picks which swipe buttons a leaf row shows and which info dialog a lookup reply opens. Only
     * 1 to 4 are handled. With any other value, leaf rows show no action buttons, a leaf tap does
     * nothing, and no dialog follows a reply.
     */
    int operateType;
    /**
     * Compared against fixed lists and ranges to decide each swipe button's visibility separately.
     * For example, 9 gets the "more" button under operateType 1 but not the check-in button. The
     * value 6 also hides the comment button in every reply dialog that has one.
     */
    int roleType;
    Context context;
    /**
     * Called on swipe start, move and expand changes, and by every action button. It is
     * dereferenced without a null check, so it must be set before any row is touched or any button
     * is pressed.
     */
    TouchCallback touchListener;
    /**
     * Read only by the released button under operateType 3. When it is null, that tap just closes
     * the menu.
     */
    ItemClickListener itemClickListener;
    List<AlertRecord> nodes;
    /**
     * Set to true on down and move events and to false on up, cancel and outside events. While it
     * is true, notifyDataSetChanged skips both the tree re-sync and the base refresh, so the list
     * does not change under the user's finger.
     */
    boolean touching = false;
    /**
     * Each operateType has its own timestamp. A leaf tap that comes less than 1000 ms after the
     * last accepted tap for the same type is dropped. For example, after an accepted tap at 5000
     * ms, a tap at 5800 ms is ignored and a tap at 6000 ms is accepted.
     */
    long lastClickTimeLevel1 = 0, lastClickTimeLevel2 = 0, lastClickTimeLevel3 = 0, lastClickTimeLevel4 = 0;
    /**
     * 1, 2 and 3 change leaf indentation, and 1 and 2 also choose how header counts are computed.
     * It is set only through setPaddingType, so it stays 0 until a caller sets it.
     */
    int paddingType = 0;
    /**
     * Only the keys matter; every value put here is "". A sort-order-1 header's key is its title,
     * "_" and its max retry value; a sort-order-2 header uses its remark instead. For example,
     * title T1 and max retry M give "T1_M". A header is open exactly when its key is present.
     */
    Map<String, String> expandedKeys = new HashMap<String, String>();
    HttpAPIUtils httpUtils;
    /**
     * The leaf whose lookup was sent last. Replies carry no link to their request, so the values
     * from whichever reply is handled are written into the node selected at that moment.
     */
    AlertRecord selectedNode = null;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * created the adapter. The HTTP callbacks post here, so the counters and dialogs are touched
     * only on that thread.
     */
    Handler handler;
    /**
     * Static, so it is shared by every instance of the adapter. It holds the contact of the row
     * whose swipe menu was last opened, and getView reopens only that row. The value "" means no
     * menu should stay open.
     */
    public static String expandedStudentId = "";
    /**
     * Shown when a lookup starts. Dismissing it in the reply handler also acts as a gate, because
     * a reply is applied only while this dialog is still showing.
     */
    ContentDialog loadingDialog;
    /**
     * Lookups sent whose reply or failure has not come yet, and how many of them were abandoned by
     * cancelling the loading dialog. Each abandoned lookup's reply is skipped when it arrives.
     */
    int pendingReplies = 0, cancelledReplies = 0;

    /**
     * The handler must exist before httpUtils is built, because the HTTP callbacks post to it. The
     * loading dialog's cancel listener is what links user cancellation to the reply counters. The
     * item click listener is not set here; use setItemClickListener.
     */
    public ReunificationOperateAdapter4(Context context, List<AlertRecord> nodes, int roleType, boolean showSubtitle, int operateType, TouchCallback callback) {
        this.showSubtitle = showSubtitle;
        this.operateType = operateType;
        this.roleType = roleType;
        this.context = context;
        this.nodes = nodes;
        this.touchListener = callback;

        // Clears any open-menu marker left by an earlier adapter instance, since the field is
        // static and would otherwise reopen that row here.
        expandedStudentId = "";
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 2 means a lookup failed. It is no longer pending, and if any lookups were
                // abandoned it uses up one of them, because the failed lookup may be one of those.
                // Example: with two pending lookups, cancelling sets cancelled to 2; a failure
                // leaves pending 1 and cancelled 1; the next reply then brings both to 0 and is
                // skipped.
                if (msg.what == 2) {
                    pendingReplies--;
                    if (cancelledReplies > 0) {
                        cancelledReplies--;
                    }
                }
                if (msg.what == 1) {
                    pendingReplies--;
                    try {
                        // Abandoned lookups are used up in arrival order. Any reply handled while
                        // cancelledReplies is positive is dropped, whichever request it answers.
                        if (cancelledReplies > 0) {
                            cancelledReplies--;
                        } else if (selectedNode != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            // The "data" key is filled by the getStudentGuardianMedialInfo_res
                            // callback below. If any key is missing, JSONException skips the rest
                            // of this block. By then the loading dialog is already dismissed, so
                            // no info dialog appears.
                            String message = msg.getData().getString("data");
                            JSONObject json = new JSONObject(message);
                            int resultCode = json.getInt("resultCode");
                            // Only resultCode 1 copies the returned values into the node. Any
                            // other code still opens the dialog below, using the values the node
                            // already held.
                            if (resultCode == 1) {
                                JSONObject data = json.getJSONObject("data");
                                int alertGuardian = data.getInt("alertGuardian");
                                int alertMedial = data.getInt("alertMedial");
                                //赋值父母和医院是否过期到selectedNode
                                int alertGuardianIsExpires = data.getInt("alertGuardianIsExpires");
                                int alertMedialIsExpires = data.getInt("alertMedialIsExpires");
                                // alertMedial is stored through setPageIndex and alertGuardian
                                // through setPriority. The two expiry flags go into their own
                                // setters.
                                selectedNode.setPageIndex(alertMedial);
                                selectedNode.setPriority(alertGuardian);
                                selectedNode.setAlertGuardianIsExpires(alertGuardianIsExpires);
                                selectedNode.setAlertMedialIsExpires(alertMedialIsExpires);
                            }
                            // Every operateType builds a ReunificationInfoDialog from selectedNode
                            // but passes different create arguments: type 1 uses (false, 4), type
                            // 2 (false, 1), type 3 (false, 2) and type 4 (true, 3).
                            if (operateType == 1) {
                                ReunificationInfoDialog.Builder builder = new ReunificationInfoDialog.Builder(
                                        context);
                                selectedNode.getDescription();
                                builder.setContact(selectedNode);
                                // Type 1 shows only a single OK button and no comment action,
                                // whatever the roleType.
                                builder.setNegativeHidden(true);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                Dialog dialog = builder.create(false, 4);
                                dialog.show();
                            } else if (operateType == 2) {
                                if (selectedNode != null) {
                                    ReunificationInfoDialog.Builder builder = new ReunificationInfoDialog.Builder(
                                            context);
                                    builder.setMessage(selectedNode.getDescription());
                                    builder.setContact(selectedNode);

                                    // roleType 6 gets no comment button. Every other role gets a
                                    // button that replaces this dialog with a MyEditDialog.
                                    if (roleType == 6) {
                                        builder.setPositiveHidden(true);
                                    } else {
                                        builder.setPositiveButton(R.string.REUNIFY_Reunification_comment_text, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The edit dialog is titled with the node's
                                                // description, prefilled with its reporter text and
                                                // limited to 200 bytes of input.
                                                MyEditDialog.Builder builder = new MyEditDialog.Builder(
                                                        context);
                                                builder.setTitle(selectedNode.getDescription());
                                                builder.setCurrentText(selectedNode.getReporter());
                                                builder.setHasHint(true);
                                                int text_length = 200;
                                                builder.setMaxByteLength(text_length);
                                                String com_hint = context.getResources().getString(R.string.REUNIFY_Reunification_comment_hint_text);
                                                builder.setHint(com_hint);
                                                // In this edit dialog the button labelled ok is the
                                                // negative button, and it is the one that sends. The
                                                // positive button is labelled cancel and only
                                                // dismisses.
                                                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // When offline, an error dialog is shown and nothing
                                                        // is sent.
                                                        if (checkOffline()) {
                                                            return;
                                                        }
                                                        if (ChatActivity.messageHandler == null) return;
                                                        // The text is read from MyEditDialog's static
                                                        // currentText and trimmed. It is posted as what 164
                                                        // with "info" and the selected node under "node".
                                                        String input = MyEditDialog.currentText.trim();
                                                        Message m = new Message();
                                                        m.getData().putString("info", input);
                                                        m.getData().putSerializable("node", selectedNode);
                                                        m.what = 164;
                                                        ChatActivity.messageHandler.sendMessage(m);
                                                    }
                                                });
                                                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                MyMessageDialog myEditDialog = builder.create();
                                                myEditDialog.show();
                                                // The info dialog is dismissed only after the edit
                                                // dialog is shown, so the edit dialog takes its
                                                // place.
                                                dialog.dismiss();
                                            }
                                        });
                                    }

                                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    Dialog dialog = builder.create(false, 1);
                                    dialog.show();
                                }
                            } else if (operateType == 3) {
                                if (selectedNode != null) {
                                    ReunificationInfoDialog.Builder builder = new ReunificationInfoDialog.Builder(
                                            context);
                                    builder.setMessage(selectedNode.getDescription());
                                    builder.setContact(selectedNode);
                                    if (roleType == 6) {
                                        builder.setPositiveHidden(true);
                                    } else {
                                        // Same comment flow as operateType 2: a 200-byte edit
                                        // dialog prefilled with the reporter text, which posts
                                        // what 164 on ok.
                                        builder.setPositiveButton(R.string.REUNIFY_Reunification_comment_text, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (roleType == 6) {
                                                } else {
                                                    MyEditDialog.Builder builder = new MyEditDialog.Builder(
                                                            context);
                                                    builder.setTitle(selectedNode.getDescription());
                                                    builder.setHasHint(true);
                                                    int text_length = 200;
                                                    builder.setMaxByteLength(text_length);
                                                    builder.setCurrentText(selectedNode.getReporter());
                                                    String com_hint = context.getResources().getString(R.string.REUNIFY_Reunification_comment_hint_text);
                                                    builder.setHint(com_hint);
                                                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if (checkOffline()) {
                                                                return;
                                                            }
                                                            if (ChatActivity.messageHandler == null) return;
                                                            String input = MyEditDialog.currentText.trim();
                                                            Message m = new Message();
                                                            m.getData().putString("info", input);
                                                            m.getData().putSerializable("node", selectedNode);
                                                            m.what = 164;
                                                            ChatActivity.messageHandler
                                                                    .sendMessage(m);
                                                        }
                                                    });
                                                    // The cancel-labelled button only closes the edit
                                                    // dialog. Nothing is posted.
                                                    builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    builder.create().show();
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                    }

                                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    Dialog dialog = builder.create(false, 2);
                                    dialog.show();
                                }
                            } else if (operateType == 4) {
                                if (selectedNode != null) {
                                    ReunificationInfoDialog.Builder builder = new ReunificationInfoDialog.Builder(
                                            context);
                                    builder.setMessage(selectedNode.getDescription());
                                    builder.setContact(selectedNode);
                                    if (roleType == 6) {
                                        builder.setPositiveHidden(true);
                                    } else {
                                        // Same comment flow as operateTypes 2 and 3. Only the
                                        // create arguments further down differ.
                                        builder.setPositiveButton(R.string.REUNIFY_Reunification_comment_text, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (roleType == 6) {
                                                } else {
                                                    MyEditDialog.Builder builder = new MyEditDialog.Builder(
                                                            context);
                                                    builder.setTitle(selectedNode.getDescription());
                                                    builder.setHasHint(true);
                                                    int text_length = 200;
                                                    builder.setMaxByteLength(text_length);
                                                    builder.setCurrentText(selectedNode.getReporter());
                                                    String com_hint = context.getResources().getString(R.string.REUNIFY_Reunification_comment_hint_text);
                                                    builder.setHint(com_hint);
                                                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if (checkOffline()) {
                                                                return;
                                                            }
                                                            if (ChatActivity.messageHandler == null) return;
                                                            String input = MyEditDialog.currentText.trim();
                                                            Message m = new Message();
                                                            m.getData().putString("info", input);
                                                            m.getData().putSerializable("node", selectedNode);
                                                            m.what = 164;
                                                            ChatActivity.messageHandler
                                                                    .sendMessage(m);
                                                        }
                                                    });
                                                    builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    builder.create().show();
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                    }

                                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // operateType 4 is the only case that passes true as create's
                                    // first argument.
                                    Dialog dialog = builder.create(true, 3);
                                    dialog.show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                super.handleMessage(msg);
            }
        };
        // The reply body is forwarded as what 1 under "data". Only failures whose reqType is 38
        // are forwarded, as what 2. Other failure types leave the pending count unchanged.
        httpUtils = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void getStudentGuardianMedialInfo_res(String message) {
                if (handler != null) {
                    Message m = new Message();
                    m.what = 1;
                    m.getData().putString("data",
                            message);
                    handler.sendMessage(m);
                }
                // The base callback still runs after the reply is queued.
                super.getStudentGuardianMedialInfo_res(message);
            }

            @Override
            public void requestFailed(long id, int reqType) {
                // A failed lookup gets no reply, so it is no longer waited for.
                if (handler != null && reqType == 38) {
                    // Posted instead of handled here so that counter updates stay on the handler's
                    // thread, the same thread as the reply handling.
                    handler.sendEmptyMessage(2);
                }
            }
        });

        loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
        // Cancelling the loading dialog is how a user abandons a lookup. The handler then ignores
        // that lookup's reply when it arrives.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Every lookup still pending at the moment of cancelling becomes abandoned. For
                // example, with 3 pending, the next three replies or failures are consumed without
                // opening a dialog.
                cancelledReplies = pendingReplies;
            }
        });
    }

    /**
     * The callback given at construction or through setTouchListener.
     */
    public TouchCallback getTouchListener() {
        return touchListener;
    }

    public int getPaddingType() {
        return paddingType;
    }

    /**
     * Returns true and shows a network error dialog with one OK button when Constants.isOffline is
     * set. Every action handler returns early on true, so no message is posted while offline.
     */
    public boolean checkOffline() {
        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                    context);
            builder.setMessageRes(R.string.network_error);
            builder.setTitleRes(R.string.dialog_title);
            builder.setPositiveButtonRes(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeHidden(true);
            Dialog dialog = builder.buildAlertDialog();
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Reports whether a touch sequence is in progress, the same flag that blocks
     * notifyDataSetChanged.
     */
    public boolean isTouching() {
        return touching;
    }

    /**
     * Replaces the callback used by all row listeners, including ones already attached, because
     * they read this field when events arrive.
     */
    public void setTouchListener(TouchCallback touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Setting true from outside also suppresses notifyDataSetChanged until it is set back to
     * false.
     */
    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    /**
     * Takes effect the next time rows are bound.
     */
    public void setPaddingType(int paddingType) {
        this.paddingType = paddingType;
    }

    @Override
    public int getCount() {
        // Counts the current flattened list, which includes every child row currently spliced in.
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions refer to the flattened list, so the same record can move to a different
        // position after headers open or close.
        return null == nodes ? null : nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids shift whenever rows are inserted or removed above.
        return null == nodes ? 0 : position;
    }

    /**
     * Returns 1 for an urgent record whose sort order is below 3 and 0 for all other records. If
     * reading the record throws, it logs the error, asks for a refresh and returns 0.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (nodes.get(position).isUrgent() && nodes.get(position).getSortOrder() < 3) {
                return 1;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            notifyDataSetChanged();
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        // expandedKeys decides a header's open state, not the record's own flag. The flag is
        // rewritten from the key on every bind.
        final AlertRecord node = nodes.get(position);
        if (node.isUrgent() && node.getSortOrder() == 1) {
            if (expandedKeys.get(node.getTitle() + "_" + node.getMaxRetry()) != null) {
                node.setActive(true);
            } else {
                node.setActive(false);
            }
        } else if (node.isUrgent() && node.getSortOrder() == 2) {
            if (expandedKeys.get(node.getTitle() + "_" + node.getRemark()) != null) {
                node.setActive(true);
            } else {
                node.setActive(false);
            }
        }
        final ViewHolder holderView;
        // Standard holder reuse: views are looked up once per inflated row and cached in its tag.
        if (convertView == null) {
            holderView = new ViewHolder();
            ret = LayoutInflater.from(context).inflate(R.layout.reunification_operate_adapter4_item, null);
            holderView.chooseLayout = (LinearLayout) ret.findViewById(R.id.lay_choose_student_dapter_item1);
            holderView.swipeMenuLayout = ret.findViewById(R.id.swipeMenuLayout);
            holderView.titleView = (TextView) ret.findViewById(R.id.tv_node_title);
            holderView.dirIconView = (ImageView) ret.findViewById(R.id.iv_dir_icon);
            holderView.missInfoView = (TextView) ret.findViewById(R.id.tv_miss_info);
            holderView.countView = (TextView) ret.findViewById(R.id.tv_count);
            holderView.stateView = (TextView) ret.findViewById(R.id.tv_state);
            holderView.moreView = (TextView) ret.findViewById(R.id.tv_more);
            holderView.checkInView = (TextView) ret.findViewById(R.id.tv_check_in);
            holderView.kidHoldView = (TextView) ret.findViewById(R.id.tv_move_to_kidhold);
            holderView.missingView = (TextView) ret.findViewById(R.id.tv_move_to_missing);
            holderView.releasedView = (TextView) ret.findViewById(R.id.tv_move_to_released);
            holderView.transferView = (TextView) ret.findViewById(R.id.tv_move_to_transfer);
            holderView.transferOffView = (TextView) ret.findViewById(R.id.tv_move_to_transfer_off);
            holderView.detailsView = (RelativeLayout) ret.findViewById(R.id.details_view);
            ret.setTag(holderView);
        } else {
            holderView = (ViewHolder) convertView.getTag();
            convertView.setTag(holderView);
        }
        // The listener is registered with the node's contact. Opening a menu records that contact
        // in the static expandedStudentId so that later binds keep the row open.
        holderView.swipeMenuLayout.setSwipeMenuStateListener(node.getContact(), new SwipeMenuLayout.SwipeMenuStateListener() {
            @Override
            public void swipeMenuOpen(String nodeId) {
                expandedStudentId = node.getContact();
                Logger.log("devuser1", "Adapter swipeMenuOpen expandReunificationStudentId=" + expandedStudentId);
            }

            @Override
            public void swipeMenuCLose(String nodeId) {

            }
        });
        Logger.log("devuser1", "Adapter expandReunificationStudentId=" + expandedStudentId);
        // Only the row whose contact matches is reopened. Every other row, including recycled
        // views that were open for a different record, is closed at once.
        if (expandedStudentId != null && !expandedStudentId.equals("") && expandedStudentId.equals(node.getContact())) {
            holderView.swipeMenuLayout.smoothExpand();
        } else {
            holderView.swipeMenuLayout.quickClose();
        }
        // The title defaults to the max retry value. Leaf rows overwrite it with their description
        // further down.
        holderView.titleView.setText(node.getMaxRetry());
        if (node.isUrgent() && node.getSortOrder() == 1) {
            // Header rows never swipe and show no state label. The folder icon shows open or
            // closed according to the flag restored above.
            holderView.swipeMenuLayout.setSwipeEnable(false);
            holderView.titleView.setText(node.getMaxRetry());
            holderView.stateView.setVisibility(View.GONE);
            holderView.dirIconView.setVisibility(View.VISIBLE);
            if (node.isActive()) {
                holderView.dirIconView.setImageResource(R.mipmap.open_icon);
            } else {
                holderView.dirIconView.setImageResource(R.mipmap.close_icon);
            }
            holderView.chooseLayout.setPadding(0, 0, 0, 0);

            // With paddingType 1 the count is the number of grandchildren. For example, two
            // children holding 3 and 2 related alerts show "5". With paddingType 2 it is the
            // number of direct children. Any other value leaves the count text as it was.
            if (paddingType == 1) {
                List<AlertRecord> levelNode1 = node.getRelatedAlerts();
                int itemCount = 0;
                for (int k = 0; k < levelNode1.size(); k++) {
                    itemCount += levelNode1.get(k).getRelatedAlerts().size();
                }
                holderView.countView.setText("" + itemCount);
            } else if (paddingType == 2) {
                holderView.countView.setText("" + node.getRelatedAlerts().size());
            }
            holderView.countView.setVisibility(View.VISIBLE);

            holderView.titleView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
            // Keeps the list in line with the open state while binding. An open header whose next
            // row has a sort order at or below its own does not have its children inserted yet, so
            // they are added. For example, an open header at 0 with 3 children and another header
            // at 1 gets those children at 1 to 3.
            if (position + 1 < nodes.size()) {
//				treeNode当级别在目录节点范围内为打开状态时
                if (nodes.get(position + 1).getSortOrder() <= node.getSortOrder() && node.isActive()
                        && node.getRelatedAlerts().size() > 0) {
                    nodes.addAll(position + 1, node.getRelatedAlerts());
                    notifyDataSetChanged();
                } else if (!node.isActive()) {
                    // A closed header drops the rows that follow it as long as their repeat count
                    // is greater than its own, and clears each removed row's active flag. The
                    // check on size stops the loop at the end of the list.
                    while (position + 1 < nodes.size()
                            && node.getRepeatCount() < nodes.get(position + 1).getRepeatCount()) {
                        nodes.get(position + 1).setActive(false);
                        nodes.remove(position + 1);
                    }
                    notifyDataSetChanged();
                }
            } else {
                // A header in the last row has no next row to compare with, so an open header with
                // children simply gets them appended.
                if (node.isActive() && node.getRelatedAlerts().size() > 0) {
                    nodes.addAll(position + 1, node.getRelatedAlerts());
                    notifyDataSetChanged();
                }
            }
        } else if (node.isUrgent() && node.getSortOrder() == 2) {
            holderView.swipeMenuLayout.setSwipeEnable(false);
            holderView.titleView.setText(node.getMaxRetry());
            holderView.stateView.setVisibility(View.GONE);
            holderView.dirIconView.setVisibility(View.VISIBLE);
            if (node.isActive()) {
                holderView.dirIconView.setImageResource(R.mipmap.open_icon);
            } else {
                holderView.dirIconView.setImageResource(R.mipmap.close_icon);
            }
            // Sort-order-2 headers are indented by half of check_icon_width, and their count is
            // always the number of direct children.
            int left = (int) context.getResources().getDimension(R.dimen.check_icon_width) / 2;
            holderView.chooseLayout.setPadding(left, 0, 0, 0);

            holderView.countView.setText("" + node.getRelatedAlerts().size());
            holderView.countView.setVisibility(View.VISIBLE);

            holderView.titleView.setTextColor(context.getResources().getColor(R.color.normal_black_color));
            if (position + 1 < nodes.size()) {
//				treeNode当级别在目录节点范围内为打开状态时
                if (nodes.get(position + 1).getSortOrder() <= node.getSortOrder() && node.isActive()
                        && node.getRelatedAlerts().size() > 0) {
                    nodes.addAll(position + 1, node.getRelatedAlerts());
                    notifyDataSetChanged();
                } else if (!node.isActive()) {
                    while (position + 1 < nodes.size()
                            && node.getRepeatCount() < nodes.get(position + 1).getRepeatCount()) {
                        nodes.get(position + 1).setActive(false);
                        nodes.remove(position + 1);
                    }
                    notifyDataSetChanged();
                }
            } else {
                if (node.isActive() && node.getRelatedAlerts().size() > 0) {
                    nodes.addAll(position + 1, node.getRelatedAlerts());
                    notifyDataSetChanged();
                }
            }
        } else if (!node.isUrgent()) {
            // Leaf rows can swipe, show no count by default, and keep the folder icon's space by
            // making it invisible rather than gone.
            holderView.swipeMenuLayout.setSwipeEnable(true);
            holderView.countView.setVisibility(View.GONE);
            holderView.titleView.setText(node.getDescription());
            holderView.titleView.setTextColor(context.getResources().getColor(R.color.reunification_select_building_text_color));
            holderView.dirIconView.setVisibility(View.INVISIBLE);
            int left = (int) context.getResources().getDimension(R.dimen.item_left_padding);
            Logger.log("devuser1", "paddingtype=" + paddingType + " left=" + left + "treeNode.getListLevel=" + node.getSortOrder());
            // paddingType 1 indents by item_left_padding. With 2 the remark is shown in
            // parentheses, for example "(3)", and there is no indent. With 3 the icon is removed
            // and a negative padding of the same size pulls the row left.
            if (paddingType == 1) {
                holderView.chooseLayout.setPadding(left, 0, 0, 0);
            } else if (paddingType == 2) {
                holderView.countView.setVisibility(View.VISIBLE);
                holderView.countView.setText("(" + node.getRemark() + ")");
                holderView.chooseLayout.setPadding(0, 0, 0, 0);
            } else if (paddingType == 3) {
                holderView.dirIconView.setVisibility(View.GONE);
                holderView.chooseLayout.setPadding(-left, 0, 0, 0);
            }

            // The state label shows when the contact is a key in nameIndexMap. Every action below
            // puts the contact there, so an acted-on row shows its state after the refresh that
            // follows.
            if (ReunificationOperateActivity.nameIndexMap.get(node.getContact() + "") != null) {
                holderView.stateView.setVisibility(View.VISIBLE);
            } else {
                holderView.stateView.setVisibility(View.GONE);
            }
            // This call comes after the colour set a few lines above, so leaf titles end up in
            // describe_info_color.
            holderView.titleView.setTextColor(context.getResources().getColor(R.color.describe_info_color));

            // All buttons are hidden first, because a recycled view may still show buttons for
            // another row's role and type combination.
            holderView.moreView.setVisibility(View.GONE);
            holderView.checkInView.setVisibility(View.GONE);
            holderView.transferView.setVisibility(View.GONE);
            holderView.missingView.setVisibility(View.GONE);
            holderView.kidHoldView.setVisibility(View.GONE);
            holderView.releasedView.setVisibility(View.GONE);
            holderView.transferOffView.setVisibility(View.GONE);
            if (operateType == 1) {
                // Roles 1, 2, 7, 8 to 14, 18 to 25 and 27 to 31 get the "more" button under
                // operateType 1.
                if (roleType == 1 || roleType == 2 || roleType == 7
                        || (roleType >= 8 && roleType <= 14) || (roleType >= 18 && roleType <= 25) || (roleType >= 27 && roleType <= 31)) {
                    holderView.moreView.setVisibility(View.VISIBLE);
                    holderView.moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every action button first clears the open-menu marker, reports the
                            // menu as closed and closes it. This happens before the offline check,
                            // so the menu closes even when nothing is sent.
                            expandedStudentId = "";
                            touchListener.onSwipeExpandChanged(false);
                            holderView.swipeMenuLayout.quickClose();
                            if (checkOffline()) {
                                return;
                            }
                            // The dialog is built from the trimmed detail text, so a leaf with a
                            // null detail cannot open it.
                            MyMissTypeDialog.Builder builder = new MyMissTypeDialog.Builder(
                                    context);
                            builder.setTitle(node.getDescription());
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            // Both branches send what 57. The trimmed dialog text
                                            // is attached only when a type was picked and its text
                                            // is non-empty; otherwise "info" is an empty string.
                                            if (ChatActivity.messageHandler == null) return;
                                            // MyMissTypeDialog's static selected and selectedText
                                            // hold the choice made in the dialog that was just
                                            // closed.
                                            if (MyMissTypeDialog.selected && !MyMissTypeDialog.selectedText.equals("")) {
                                                // The contact is recorded in nameIndexMap before
                                                // posting, so the refresh right after shows the
                                                // state label.
                                                ReunificationOperateActivity.nameIndexMap.put(node.getContact() + "", node.getContact() + "");
                                                Logger.log("devuser1","more");
                                                Message message = new Message();
                                                message.getData().putSerializable("node", node);
                                                message.getData().putString("info", MyMissTypeDialog.selectedText.trim());
                                                message.what = 57;
                                                ChatActivity.messageHandler.sendMessage(message);
                                                notifyDataSetChanged();
                                            } else {
                                                ReunificationOperateActivity.nameIndexMap.put(node.getContact() + "", node.getContact() + "");
                                                Logger.log("devuser1","more");
                                                Message message = new Message();
                                                message.getData().putSerializable("node", node);
                                                message.getData().putString("info", "");
                                                message.what = 57;
                                                ChatActivity.messageHandler.sendMessage(message);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });
                            builder.setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    });
                            Dialog dialog = builder
                                    .createDialog(node.getDetail().trim());
                            dialog.show();
                        }
                    });
                }
                // The check-in button posts what 51 with the node. Role 9, for example, gets
                // "more" but not check-in.
                if (roleType == 2
                        || roleType == 7
                        || roleType == 8
                        || (roleType >= 12 && roleType <= 14)
                        || (roleType >= 18 && roleType <= 20)
                        || (roleType >= 24 && roleType <= 25)
                        || (roleType >= 27 && roleType <= 29) || roleType == 31) {
                    holderView.checkInView.setVisibility(View.VISIBLE);
                    holderView.checkInView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expandedStudentId = "";
                            touchListener.onSwipeExpandChanged(false);
                            holderView.swipeMenuLayout.quickClose();
                            if (checkOffline()) {
                                return;
                            }
                            if (ChatActivity.messageHandler != null) {
                                ReunificationOperateActivity.nameIndexMap.put(node.getContact() + "", node.getContact() + "");
                                Message msg = new Message();
                                msg.getData().putSerializable("node", node);
                                msg.what = 51;
                                ChatActivity.messageHandler.sendMessage(msg);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else if (operateType == 2) {
                // Under operateType 2 the transfer button opens a MyGreeterOperateDialog for the
                // node. The missing button below posts directly.
                if (roleType == 3 || roleType == 4 || roleType == 7
                        || (roleType >= 9 && roleType <= 10) || (roleType >= 12 && roleType <= 13) || (roleType >= 15 && roleType <= 19) || (roleType >= 21 && roleType <= 31)) {
                    holderView.transferView.setVisibility(View.VISIBLE);
                    holderView.transferView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expandedStudentId = "";
                            touchListener.onSwipeExpandChanged(false);
                            holderView.swipeMenuLayout.quickClose();
                            if (checkOffline()) {
                                return;
                            }
                            MyGreeterOperateDialog.Builder builder = new MyGreeterOperateDialog.Builder(
                                    context);
                            builder.setContact(node);
                            builder.setTitle(node.getDescription());
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            // Nothing is sent unless a contact was picked in the
                                            // dialog, whose static selectedContact holds it.
                                            if (ChatActivity.messageHandler != null && MyGreeterOperateDialog.selectedContact != null) {
                                                ReunificationOperateActivity.nameIndexMap.put(node.getContact() + "", node.getContact() + "");
                                                // The picked record is sent in place of the row's
                                                // node, carrying the row's contact. An address of
                                                // "-1" sends what 61; any other address, including
                                                // null, sends what 53.
                                                MyGreeterOperateDialog.selectedContact.setContact(node.getContact());
                                                Message message = new Message();
                                                message.getData().putSerializable("node", MyGreeterOperateDialog.selectedContact);
                                                if (MyGreeterOperateDialog.selectedContact.getAddress()!=null && MyGreeterOperateDialog.selectedContact.getAddress().equals("-1")){
                                                    message.what = 61;
                                                }else {
                                                    message.what = 53;
                                                }
                                                ChatActivity.messageHandler.sendMessage(message);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });
                            builder.setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                    });
                }
                // The missing button posts what 56 with the node. It appears for the same role
                // list as the check-in button.
                if (roleType == 2
                        || roleType == 7 || roleType == 8
                        || (roleType >= 12 && roleType <= 14)
                        || (roleType >= 18 && roleType <= 20)
                        || (roleType >= 24 && roleType <= 25)
                        || (roleType >= 27 && roleType <= 29) || roleType == 31) {
                    holderView.missingView.setVisibility(View.VISIBLE);
                    holderView.missingView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expandedStudentId = "";
                            touchListener.onSwipeExpandChanged(false);
                            holderView.swipeMenuLayout.quickClose();
                            if (checkOffline()) {
                                return;
                            }
                            if (ChatActivity.messageHandler != null) {
                                ReunificationOperateActivity.nameIndexMap.put(node.getContact() + "", node.getContact() + "");
                                Message message = new Message();
                                message.getData().putSerializable("node", node);
                                message.what = 56;
                                ChatActivity.messageHandler.sendMessage(message);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else if (operateType == 3) {
                // Under operateType 3 the released button hands the node to itemClickListener
                // instead of posting a message.
                if (roleType == 5 || roleType == 7 || roleType == 11 || roleType == 14
                        || roleType == 16 || roleType == 17 || roleType == 20 || (roleType >= 22 && roleType <= 23) ||
                        (roleType >= 25 && roleType <= 26) || (roleType >= 28 && roleType <= 31)) {
                    holderView.releasedView.setVisibility(View.VISIBLE);
                    holderView.releasedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expandedStudentId = "";
                            touchListener.onSwipeExpandChanged(false);
                            holderView.swipeMenuLayout.quickClose();
                            if (checkOffline()) {
                                return;
                            }
                            if (itemClickListener != null) {
                                itemClickListener.onNodeClick(node);
                            }
                        }
                    });
                }
                // The kid-hold button posts what 62 with the node and refreshes the list.
                if (roleType == 3
                        || roleType == 4 || roleType == 7 || (roleType >= 9 && roleType <= 10)
                        || (roleType >= 12 && roleType <= 13) || (roleType >= 15 && roleType <= 19) || (roleType >= 21 && roleType <= 31)) {
                    holderView.kidHoldView.setVisibility(View.VISIBLE);
                    holderView.kidHoldView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expandedStudentId = "";
                            touchListener.onSwipeExpandChanged(false);
                            holderView.swipeMenuLayout.quickClose();
                            if (checkOffline()) {
                                return;
                            }
                            ReunificationOperateActivity.nameIndexMap.put(node.getContact() + "", node.getContact() + "");
                            Message message = new Message();
                            message.getData().putSerializable("node", node);
                            message.what = 62;
                            ChatActivity.messageHandler.sendMessage(message);
                            notifyDataSetChanged();
                        }
                    });
                }
            } else if (operateType == 4) {
                // Under operateType 4 the transfer-off button posts what 63 with the node. It uses
                // the same role list as the released button.
                if (roleType == 5
                        || roleType == 7
                        || roleType == 11
                        || roleType == 14
                        || (roleType >= 16 && roleType <= 17)
                        || roleType == 20
                        || (roleType >= 22 && roleType <= 23)
                        || (roleType >= 25 && roleType <= 26)
                        || (roleType >= 28 && roleType <= 31)) {
                    holderView.transferOffView.setVisibility(View.VISIBLE);
                    holderView.transferOffView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expandedStudentId = "";
                            touchListener.onSwipeExpandChanged(false);
                            holderView.swipeMenuLayout.quickClose();
                            if (checkOffline()) {
                                return;
                            }
                            ReunificationOperateActivity.nameIndexMap.put(node.getContact() + "", node.getContact() + "");
                            Message message = new Message();
                            message.getData().putSerializable("node", node);
                            message.what = 63;
                            ChatActivity.messageHandler.sendMessage(message);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }
        // With showSubtitle set, a non-empty detail is shown, trimmed. When it starts with one of
        // the listed words, String.replace swaps every occurrence of that word for the localized
        // string. For example, "Hospital North" becomes the localized word followed by " North".
        // Only the first word in list order that matches at index 0 is replaced.
        if (node.getDetail() != null && !node.getDetail().equals("") && showSubtitle) {
            String subTitle = node.getDetail().trim();
            if (subTitle.indexOf("Hospital") == 0) {
                subTitle = subTitle.replace("Hospital", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str10));
            } else if (subTitle.indexOf("Fatality") == 0) {
                subTitle = subTitle.replace("Fatality", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str11));
            }
            else if (subTitle.indexOf("Absent") == 0) {
                subTitle = subTitle.replace("Absent", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str12));
            }
            else if (subTitle.indexOf("Unknown") == 0) {
                subTitle = subTitle.replace("Unknown", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str13));
            }
            else if (subTitle.indexOf("Other") == 0) {
                subTitle = subTitle.replace("Other", context.getString(R.string.REUNIFY_ReunificationOperateActivity_str14));
            }
            holderView.missInfoView.setText(subTitle);
            holderView.missInfoView.setVisibility(View.VISIBLE);
        } else if (node.getReporter() != null && !node.getReporter().equals("") && !showSubtitle) {
            holderView.missInfoView.setVisibility(View.VISIBLE);
            String subTitle = node.getReporter().trim();
            holderView.missInfoView.setText(subTitle);
        } else {
            holderView.missInfoView.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, so the press coordinates and times live per
        // bind and refer to the node just bound.
        holderView.chooseLayout.setOnTouchListener(new View.OnTouchListener() {
            //			定义手指开始触摸的坐标
            int downX;
            int downY;
            //			定义触摸时间
            long downTime;
            //			定义手指离开时的时间
            long upTime;
            // 定义是否为点击事件
            boolean isClick = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            // Pressing a header closes any open swipe menu and clears both the
                            // static marker and SwipeMenuLayout.isExpand.
                            if (node.isUrgent() && node != null) {
                                expandedStudentId = "";
                                SwipeMenuLayout.isExpand = false;
                                if (holderView.swipeMenuLayout != null) {
                                    holderView.swipeMenuLayout.quickClose();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        isClick = false;
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        upTime = System.currentTimeMillis();
                        // A tap means the finger moved less than 25 px on each axis and was lifted
                        // within 500 ms. For example, down at (100, 200), up at (110, 215) after
                        // 300 ms counts as a tap.
                        if (Math.abs(downX - event.getRawX()) < 25 && Math.abs(downY - event.getRawY()) < 25 && upTime - downTime <= 500) {
                            isClick = true;
                        } else {
                            isClick = false;
                        }
                        System.out.println("执行顺序up");
                        break;
                }
                Logger.log("devuser1", "lay_choose_student_dapter_item1 onTouch action=" + event.getAction() + " isclick=" + isClick);
                // Down and move events mark a touch in progress, so refreshes wait until the
                // finger is lifted.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                    touchListener.onSwipeStart();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touching = true;
                    touchListener.onSwipeMove();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // touching is cleared before a tap is handled, so the notifyDataSetChanged
                    // calls below really rebuild the list.
                    touching = false;
                    touchListener.onSwipeExpandChanged(SwipeMenuLayout.isExpand);
                    // A tap always reports the menu as closed, after first reporting the real
                    // expand state.
                    if (isClick) {
                        touchListener.onSwipeExpandChanged(false);
                        if (node.isUrgent()) {
                            holderView.swipeMenuLayout.setSwipeEnable(false);
                            if (node.isActive()) {
                                // Collapsing removes the header's key, then collects the rows that
                                // follow it while their sort order is greater than the header's,
                                // stopping at the first row that is not. removeAll then drops
                                // every list element equal to a collected row.
                                node.setActive(false);
                                if (node.getSortOrder() == 1) {
                                    expandedKeys.remove(node.getTitle() + "_" + node.getMaxRetry());
                                } else if (node.getSortOrder() == 2) {
                                    expandedKeys.remove(node.getTitle() + "_" + node.getRemark());
                                }
                                holderView.dirIconView
                                        .setImageResource(R.mipmap.close_icon);
                                List<AlertRecord> templist = new ArrayList<AlertRecord>();
                                templist.clear();
                                for (int i = position + 1; i < nodes.size(); i++) {
                                    if (node.getSortOrder() < nodes.get(i).getSortOrder()) {
                                        templist.add(nodes.get(i));
                                    } else {
                                        break;
                                    }
                                }
                                Logger.log("devuser2", "templist" + templist.size());
                                nodes.removeAll(templist);
                                ReunificationOperateAdapter4.this
                                        .notifyDataSetChanged();
                            } else {
                                // Expanding stores the key, then inserts the children right after
                                // the header.
                                node.setActive(true);
                                if (node.getSortOrder() == 1) {
                                    expandedKeys.put(node.getTitle() + "_" + node.getMaxRetry(), "");
                                } else if (node.getSortOrder() == 2) {
                                    expandedKeys.put(node.getTitle() + "_" + node.getRemark(), "");
                                }
                                holderView.dirIconView
                                        .setImageResource(R.mipmap.open_icon);
                                List<AlertRecord> nextNodes = new ArrayList<AlertRecord>();
                                nextNodes.clear();
                                // For a sort-order-1 header, each closed sort-order-2 child has
                                // its own related alerts removed from the copy, so only open
                                // subtrees are inserted. The copy keeps the record's own child
                                // list unchanged.
                                if (node.getSortOrder() == 1) {
                                    List<AlertRecord> levelNode1 = new ArrayList<AlertRecord>();
                                    levelNode1.clear();
                                    levelNode1.addAll(node.getRelatedAlerts());
                                    for (int k = 0; k < levelNode1.size(); k++) {
                                        if (levelNode1.get(k).getSortOrder() == 2 && !levelNode1.get(k).isActive()) {
                                            levelNode1.removeAll(levelNode1.get(k).getRelatedAlerts());
                                        }
                                    }
                                    nextNodes.addAll(levelNode1);
                                    nodes.addAll(position + 1, nextNodes);
                                } else if (node.getSortOrder() == 2) {
                                    nextNodes.addAll(node.getRelatedAlerts());
                                    nodes.addAll(position + 1, nextNodes);
                                }
                                // The refresh then runs the full re-sync, which also adds the
                                // children of any open sort-order-2 header that was just inserted.
                                ReunificationOperateAdapter4.this
                                        .notifyDataSetChanged();
                            }
                        } else {
                            // A tap on a leaf is throttled per operateType. When uiHandler exists,
                            // the tap only posts what 23 with the node's category under "stuId"
                            // and returns. Only without uiHandler does it start a lookup.
                            holderView.swipeMenuLayout.setSwipeEnable(true);
                            if (operateType == 1) {
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - lastClickTimeLevel1 < 1000) {
                                    return false;
                                }
                                lastClickTimeLevel1 = System.currentTimeMillis();
                                if (ReunificationOperateActivity.uiHandler != null) {
                                    Message m = new Message();
                                    m.what = 23;
                                    m.getData().putString("stuId", node.getCategory());
                                    ReunificationOperateActivity.uiHandler.sendMessage(m);
                                    return false;
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.show();
                                }
                                selectedNode = node;
                                String stuId = selectedNode.getCategory();
                                String libphonenumber = selectedNode.getTitle();
                                // The count is raised before the request is sent, so it already
                                // includes this lookup when its reply or failure is handled. The
                                // request sends the current group id, Constants.shortNum, the
                                // node's title and its category.
                                pendingReplies++;
                                httpUtils.getStudentGuardianMedialInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, libphonenumber, stuId);
                            } else if (operateType == 2) {
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - lastClickTimeLevel2 < 1000) {
                                    return false;
                                }
                                lastClickTimeLevel2 = System.currentTimeMillis();
                                if (ReunificationOperateActivity.uiHandler != null) {
                                    Message m = new Message();
                                    m.what = 23;
                                    m.getData().putString("stuId", node.getCategory());
                                    ReunificationOperateActivity.uiHandler.sendMessage(m);
                                    return false;
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.show();
                                }
                                selectedNode = node;
                                String stuId = selectedNode.getCategory();
                                String libphonenumber = selectedNode.getTitle();
                                // Same lookup as operateType 1, with its own throttle timestamp.
                                pendingReplies++;
                                httpUtils.getStudentGuardianMedialInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, libphonenumber, stuId);
                            } else if (operateType == 3) {
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - lastClickTimeLevel3 < 1000) {
                                    return false;
                                }
                                lastClickTimeLevel3 = System.currentTimeMillis();
                                if (ReunificationOperateActivity.uiHandler != null) {
                                    Message m = new Message();
                                    m.what = 23;
                                    m.getData().putString("stuId", node.getCategory());
                                    ReunificationOperateActivity.uiHandler.sendMessage(m);
                                    return false;
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.show();
                                }
                                selectedNode = node;
                                String stuId = selectedNode.getCategory();
                                String libphonenumber = selectedNode.getTitle();
                                // Same lookup as operateType 1, with its own throttle timestamp.
                                pendingReplies++;
                                httpUtils.getStudentGuardianMedialInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, libphonenumber, stuId);
                            } else if (operateType == 4) {
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - lastClickTimeLevel4 < 1000) {
                                    return false;
                                }
                                lastClickTimeLevel4 = System.currentTimeMillis();
                                if (ReunificationOperateActivity.uiHandler != null) {
                                    Message m = new Message();
                                    m.what = 23;
                                    m.getData().putString("stuId", node.getCategory());
                                    ReunificationOperateActivity.uiHandler.sendMessage(m);
                                    return false;
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.show();
                                }
                                selectedNode = node;
                                String stuId = selectedNode.getCategory();
                                String libphonenumber = selectedNode.getTitle();
                                // Same lookup as operateType 1, with its own throttle timestamp.
                                pendingReplies++;
                                httpUtils.getStudentGuardianMedialInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, libphonenumber, stuId);
                            }
                        }
                    }
                } else {
                    // Any other action, such as cancel or outside, ends the touch and reports the
                    // current expand state.
                    touching = false;
                    touchListener.onSwipeExpandChanged(SwipeMenuLayout.isExpand);
                }
                // Returning false leaves the event unconsumed, so it still reaches the swipe
                // layout and other handlers.
                return false;
            }
        });
        // Mirrors the row listener for the swipe layout, including cancel and outside events, so
        // touching is reset even when a gesture is taken over.
        holderView.swipeMenuLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                    touchListener.onSwipeStart();
                    Logger.log("devuser2", "MotionEvent.ACTION_DOWN");
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touching = true;
                    touchListener.onSwipeMove();
                    Logger.log("devuser2", "MotionEvent.ACTION_MOVE");
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touching = false;
                    Logger.log("devuser2", "holderView.swipeMenuLayout.isExpand" + SwipeMenuLayout.isExpand);
                    touchListener.onSwipeExpandChanged(SwipeMenuLayout.isExpand);
                    Logger.log("devuser2", "MotionEvent.ACTION_UP");
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touching = false;
                    touchListener.onSwipeExpandChanged(SwipeMenuLayout.isExpand);
                    Logger.log("devuser2", "MotionEvent.ACTION_OUTSIDE");
                }
                return false;
            }
        });
        return ret;
    }

    /**
     * Only the released button under operateType 3 reads this listener.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 判断当前记录是否已经展开，如果当前正在编辑，则不会刷新界面
     */
    @Override
    public void notifyDataSetChanged() {
        // A refresh requested while touching is dropped rather than deferred. It takes effect only
        // when notifyDataSetChanged is called again after the touch ends.
        if (!touching) {
            // The loop reads the size on each pass, so rows inserted during the pass are visited
            // later in it and can insert their own children.
            for (int i = 0; i < nodes.size(); i++) {
                AlertRecord node = nodes.get(i);
                if (node.isUrgent() && node.getSortOrder() == 1) {
                    if (expandedKeys.get(node.getTitle() + "_" + node.getMaxRetry()) != null) {
                        node.setActive(true);
                    } else {
                        node.setActive(false);
                    }
                } else if (node.isUrgent() && node.getSortOrder() == 2) {
                    if (expandedKeys.get(node.getTitle() + "_" + node.getRemark()) != null) {
                        node.setActive(true);
                    } else {
                        node.setActive(false);
                    }
                }

                if (node.isUrgent() && node.getSortOrder() == 1) {
                    if (i + 1 < nodes.size()) {
//				treeNode当级别在目录节点范围内为打开状态时
                        if (nodes.get(i + 1).getSortOrder() <= node.getSortOrder() && node.isActive()
                                && node.getRelatedAlerts().size() > 0) {
                            // Same insert-or-trim rule as in getView, applied to every header in
                            // the list in one pass.
                            nodes.addAll(i + 1, node.getRelatedAlerts());
                        } else if (!node.isActive()) {
                            while (i + 1 < nodes.size()
                                    && node.getRepeatCount() < nodes.get(i + 1).getRepeatCount()) {
                                nodes.get(i + 1).setActive(false);
                                nodes.remove(i + 1);
                            }
                        }
                    } else {
                        if (node.isActive() && node.getRelatedAlerts().size() > 0) {
                            nodes.addAll(i + 1, node.getRelatedAlerts());
                        }
                    }
                } else if (node.isUrgent() && node.getSortOrder() == 2) {
                    if (i + 1 < nodes.size()) {
//				treeNode当级别在目录节点范围内为打开状态时
                        if (nodes.get(i + 1).getSortOrder() <= node.getSortOrder() && node.isActive()
                                && node.getRelatedAlerts().size() > 0) {
                            nodes.addAll(i + 1, node.getRelatedAlerts());
                            // After inserting a sort-order-2 header's children, the whole pass
                            // restarts from the top. Each open header gets its children inserted
                            // again as long as the row after it still has a sort order at or below
                            // its own.
                            notifyDataSetChanged();
                        } else if (!node.isActive()) {
                            while (i + 1 < nodes.size()
                                    && node.getRepeatCount() < nodes.get(i + 1).getRepeatCount()) {
                                nodes.get(i + 1).setActive(false);
                                nodes.remove(i + 1);
                            }
                        }
                    } else {
                        if (node.isActive() && node.getRelatedAlerts().size() > 0) {
                            nodes.addAll(i + 1, node.getRelatedAlerts());
                        }
                    }
                }
            }
            // The base refresh runs once, after the list has been re-synced.
            super.notifyDataSetChanged();
        }
    }

    /**
     * Receives the leaf node when its released button is pressed.
     */
    public interface ItemClickListener {
        void onNodeClick(AlertRecord node);
    }

    /**
     * onSwipeExpandChanged receives SwipeMenuLayout.isExpand on lifts and cancels, and false after
     * taps and button presses.
     */
    public interface TouchCallback {
        public void onSwipeStart();

        public void onSwipeExpandChanged(boolean swipeMenuLayout);

        public void onSwipeMove();
    }

    /**
     * Caches the row's views in the inflated view's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        LinearLayout chooseLayout;
        SwipeMenuLayout swipeMenuLayout;
        ImageView dirIconView;
        TextView titleView, missInfoView, countView, stateView, checkInView, moreView, missingView, releasedView, kidHoldView, transferView, transferOffView;
        RelativeLayout detailsView;
    }
}

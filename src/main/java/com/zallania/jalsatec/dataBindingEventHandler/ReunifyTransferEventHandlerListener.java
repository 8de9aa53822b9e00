/*
 * Turns clicks on one bound AlertRecord row into requests posted to ChatActivity's static
 * messageHandler, then writes the outcome back into the row's MutableLiveData. Each state-changing
 * action follows the same path. It refuses with a network-error dialog when Constants.isOffline is
 * set, shows a loading view or a lazily built loading dialog, records the rfid in
 * ReunificationOperateActivity.nameIndexMap, stores an OperateCallback in the static
 * pendingCallbacks map under that rfid, and only then sends a Message carrying the record and an
 * action code. Whoever invokes that callback later decides the result: onSuccess hides the loading
 * indicator, edits the record's state or guardian fields and republishes it with setValue, while
 * onFail only hides the indicator. The comment actions skip the callback map and update the record
 * at once. Several branches read ReunificationOperateActivity.currentTab and Constants.shortNum,
 * which are shared static state.
 */
package com.zallania.jalsatec.dataBindingEventHandler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.ShowPictureActivity;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationProgressActivity;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.MyMissTypeDialog;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import api.OperateCallback;
import logging.Logger;

/**
 * One instance serves one bound row; the four constructors differ only in whether a Contact and a
 * loading View are supplied, and that choice changes which loading indicator is used and whether
 * the transfer actions copy guardian details into the record.
 */
public class ReunifyTransferEventHandlerListener {
    Context context;
    MutableLiveData<AlertRecord> nodeData;
    /**
     * Built lazily by the first action that needs it and then reused, so it stays null for the
     * whole life of an instance that was given a loadingView.
     */
    ContentDialog loadingDialog;
    /**
     * When non-null this view is always used in preference to loadingDialog, both for showing and
     * for hiding the loading state.
     */
    View loadingView;


    // Callbacks for pending operations, keyed by node id
    public static Map<String, OperateCallback> pendingCallbacks=new HashMap<>();
    /**
     * Leaves contact and loadingView null, so actions fall back to the loading dialog and the
     * transfer actions do not overwrite guardian fields.
     */
    public ReunifyTransferEventHandlerListener(Context context, MutableLiveData<AlertRecord> nodeData) {
        this.context = context;
        this.nodeData = nodeData;
    }

    /**
     * Exposes the same LiveData instance the callbacks republish into, so observers of it see
     * every state change made here.
     */
    public MutableLiveData<AlertRecord> getNodeData() {return nodeData;}

    /**
     * Used only when ChatActivity.messageHandler is null, to undo the indicator just shown; the
     * view wins if present, the dialog is dismissed only if it is showing, and with neither set
     * nothing happens.
     */
    private void hideLoading() {
        if(loadingView!=null)
        {
            loadingView.setVisibility(View.GONE);
        }
        else if(loadingDialog!=null&&loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * Read only by onTransferOtherClick and onTransferClick, which copy its name and id onto the
     * record before it is sent.
     */
    Contact contact;
    /**
     * Supplies the contact used by the transfer actions, with loading shown through the dialog.
     */
    public ReunifyTransferEventHandlerListener(Context context, MutableLiveData<AlertRecord> nodeData, Contact contact) {
        this.context = context;
        this.nodeData = nodeData;
        this.contact = contact;
    }

    /**
     * Supplies a loading view, so no ContentDialog is ever created by this instance.
     */
    public ReunifyTransferEventHandlerListener(Context context, MutableLiveData<AlertRecord> nodeData, View loadingView) {
        this.context = context;
        this.nodeData = nodeData;
        this.loadingView = loadingView;
    }
    /**
     * Supplies both a contact for the transfer actions and a loading view that replaces the
     * dialog.
     */
    public ReunifyTransferEventHandlerListener(Context context, MutableLiveData<AlertRecord> nodeData, Contact contact, View loadingView) {
        this.context = context;
        this.nodeData = nodeData;
        this.contact = contact;
        this.loadingView = loadingView;
    }

    /**
     * Builds the cached file name from photoId, an underscore and photoName; for photoId 12 and
     * photoName a.jpg it looks for a hidden file named .12_a.jpg in the cache folder under the SD
     * path. When the file is absent the click does nothing, and nodeData must already hold a
     * record.
     */
    public void onIconClick(View view) {
        String filename=nodeData.getValue().getPhotoId()+"_"+nodeData.getValue().getPhotoName();
        File file=new File(FileUtils.getSDPath()+"/JalsaTec/cache/."+filename);
        if(file.exists())
        {
            Intent intent=new Intent();
            intent.setClass(context, ShowPictureActivity.class);
            intent.putExtra("path",file.getAbsolutePath());
            intent.putExtra("isShowSinglePic",true);
            // FLAG_ACTIVITY_NEW_TASK lets the viewer start even when the stored context is not an
            // Activity, as Android requires for non-activity contexts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Asks the handler for action code 56 and, once the stored callback reports success, sets the
     * record's state to "1".
     */
    public void onMissingClick(View view) {

        // The offline check comes first so no loading indicator is shown and no callback is
        // registered when the request could not be sent.
        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(view.getContext());
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
            return;
        }

        // The dialog is cancelable and closes on an outside touch; closing it that way does not
        // remove the pending callback, which can still fire later.
        if(loadingView!=null)
        {
            loadingView.setVisibility(View.VISIBLE);
        }
        else if(loadingDialog==null){
            loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();

        }
        else
        {
            loadingDialog.show();
        }
        // Without a live handler nothing is sent, so the indicator just shown is hidden again and
        // the record is left unchanged.
        if (ChatActivity.messageHandler != null) {
            // Key and value are both the rfid turned into a string with an empty-string prefix,
            // the same key used for pendingCallbacks below.
            ReunificationOperateActivity.nameIndexMap.put(""+nodeData.getValue().getRfid(),""+nodeData.getValue().getRfid());
            // HashMap.put replaces any earlier callback under the same rfid, so if the row is
            // clicked again before a reply only the newest callback survives to be run.
            pendingCallbacks.put(""+nodeData.getValue().getRfid(),new OperateCallback() {
                @Override
                public void onSuccess(String id) {

                    if(loadingView!=null)
                    {
                        loadingView.setVisibility(View.GONE);
                    }
                    else if(loadingDialog!=null)
                    {
                        if(loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                    // The record is changed in place and then passed to setValue; LiveData
                    // dispatches even for the same object, and setValue has to run on the main
                    // thread, so onSuccess must be invoked there.
                    AlertRecord node=nodeData.getValue();
                    Logger.log("cg","listener setState6");
                    node.setState("1");
                    nodeData.setValue(node);
                }

                @Override
                public void onFail(String id) {

                    if(loadingView!=null)
                    {
                        loadingView.setVisibility(View.GONE);
                    }
                    else if(loadingDialog!=null)
                    {
                        if(loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                }
            });
            // The callback is stored before this message is posted so it already exists when a
            // reply for this rfid comes back; the code in what is the only thing that tells this
            // request apart from the others sent here (51, 52, 53, 56, 57, 61, 62, 63, 164).
            Message message = new Message();
            message.getData().putSerializable("node", nodeData.getValue());
            message.what = 56;
            ChatActivity.messageHandler.sendMessage(message);
        } else {
            hideLoading();
        }
    }

    /**
     * Same request flow with action code 51; on success the state becomes "2" and the record also
     * takes the current Constants.shortNum as its short number.
     */
    public void onKidholdClick(View view)
    {
        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(view.getContext());
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
            return;
        }

        if(loadingView!=null)
        {
            loadingView.setVisibility(View.VISIBLE);
        }
        else if(loadingDialog==null){
            loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();

        }
        else
        {
            loadingDialog.show();
        }
        if (ChatActivity.messageHandler != null) {
            ReunificationOperateActivity.nameIndexMap.put(""+nodeData.getValue().getRfid(),""+nodeData.getValue().getRfid());
            pendingCallbacks.put(""+nodeData.getValue().getRfid(),new OperateCallback() {
                @Override
                public void onSuccess(String id) {

                    if(loadingView!=null)
                    {
                        loadingView.setVisibility(View.GONE);
                    }
                    else if(loadingDialog!=null)
                    {
                        if(loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                    AlertRecord node=nodeData.getValue();
                    Logger.log("cg","listener setState5");
                    node.setState("2");
                    // Constants.shortNum is read when the reply arrives, not when the button was
                    // pressed, so a change in between is what gets stored.
                    node.setShortNum("" + Constants.shortNum);
                    nodeData.setValue(node);
                }

                @Override
                public void onFail(String id) {

                    if(loadingView!=null)
                    {
                        loadingView.setVisibility(View.GONE);
                    }
                    else if(loadingDialog!=null)
                    {
                        if(loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                }
            });
            Message message = new Message();
            message.getData().putSerializable("node", nodeData.getValue());
            message.what = 51;
            ChatActivity.messageHandler.sendMessage(message);
        } else {
            hideLoading();
        }
    }

    /**
     * Same request flow with action code 62; on success the state becomes "2" but, unlike
     * onKidholdClick, the short number is left as it was.
     */
    public void onBackKidholdClick(View view) {


        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(view.getContext());
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
            return;
        }

        if(loadingView!=null)
        {
            loadingView.setVisibility(View.VISIBLE);
        }
        else if(loadingDialog==null){
            loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();

        }
        else
        {
            loadingDialog.show();
        }
        if (ChatActivity.messageHandler != null) {
            ReunificationOperateActivity.nameIndexMap.put(""+nodeData.getValue().getRfid(),""+nodeData.getValue().getRfid());
            pendingCallbacks.put(""+nodeData.getValue().getRfid(),new OperateCallback() {
                @Override
                public void onSuccess(String id) {

                    if(loadingView!=null)
                    {
                        loadingView.setVisibility(View.GONE);
                    }
                    else if(loadingDialog!=null)
                    {
                        if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    }
                    AlertRecord node=nodeData.getValue();
                    Logger.log("cg","listener setState4");
                    node.setState("2");
                    nodeData.setValue(node);
                }

                @Override
                public void onFail(String id) {

                    if(loadingView!=null)
                    {
                        loadingView.setVisibility(View.GONE);
                    }
                    else if(loadingDialog!=null)
                    {
                        if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    }
                }
            });
            Message message = new Message();
            message.getData().putSerializable("node", nodeData.getValue());
            message.what = 62;
            ChatActivity.messageHandler.sendMessage(message);

        } else {
            hideLoading();
        }
    }

    /**
     * Same request flow with action code 63; on success the state becomes "3" and no other field
     * is touched.
     */
    public void onBackTransferClick(View view) {


        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(view.getContext());
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
            return;
        }

        if(loadingView!=null)
        {
            loadingView.setVisibility(View.VISIBLE);
        }
        else if(loadingDialog==null){
            loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();

        }
        else
        {
            loadingDialog.show();
        }
        if (ChatActivity.messageHandler != null) {
            ReunificationOperateActivity.nameIndexMap.put(""+nodeData.getValue().getRfid(),""+nodeData.getValue().getRfid());
            pendingCallbacks.put(""+nodeData.getValue().getRfid(),new OperateCallback() {
                @Override
                public void onSuccess(String id) {

                    if(loadingView!=null)
                    {
                        loadingView.setVisibility(View.GONE);
                    }
                    else if(loadingDialog!=null)
                    {
                        if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    }
                    AlertRecord node=nodeData.getValue();
                    Logger.log("cg","listener setState3");
                    node.setState("3");
                    nodeData.setValue(node);
                }

                @Override
                public void onFail(String id) {

                    if(loadingView!=null)
                    {
                        loadingView.setVisibility(View.GONE);
                    }
                    else if(loadingDialog!=null)
                    {
                        if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    }
                }
            });
            Message message = new Message();
            message.getData().putSerializable("node", nodeData.getValue());
            message.what = 63;
            ChatActivity.messageHandler.sendMessage(message);

        } else {
            hideLoading();
        }
    }

    /**
     * Same request flow with action code 61; on success the state becomes "3" and
     * Constants.shortNum is stored as either the from or the to guardian number depending on the
     * current tab.
     */
    public void onTransferOtherClick(View view) {

        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(view.getContext());
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
            return;
        }

        if(loadingView!=null)
        {
            loadingView.setVisibility(View.VISIBLE);
        }
        else if(loadingDialog==null){
            loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();

        }
        else
        {
            loadingDialog.show();
        }
        if (ChatActivity.messageHandler != null) {
            ReunificationOperateActivity.nameIndexMap.put(""+nodeData.getValue().getRfid(),""+nodeData.getValue().getRfid());
            pendingCallbacks.put(""+nodeData.getValue().getRfid(),new OperateCallback() {
                @Override
                public void onSuccess(String id) {

                    if(loadingView!=null)
                    {
                        loadingView.setVisibility(View.GONE);
                    }
                    else if(loadingDialog!=null)
                    {
                        if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    }
                    AlertRecord node=nodeData.getValue();
                    Logger.log("cg","listener setState2");
                    node.setState("3");
                    // Which guardian number is updated depends on the current tab
                    int cur_tab= ReunificationOperateActivity.currentTab;
                    if(cur_tab==3||cur_tab==7||cur_tab==9||cur_tab==12||
                            cur_tab==15||cur_tab==16||cur_tab==18||cur_tab==21||cur_tab==22||
                            (cur_tab>=24&&cur_tab<=28)
                            ||(cur_tab>=30&&cur_tab<=31))
                    {
                        node.setFromGuardianNum("" + Constants.shortNum);
                    }else if(cur_tab==4||cur_tab==7||cur_tab==10||cur_tab==13||
                            cur_tab==15||cur_tab==17||cur_tab==19||cur_tab==21||
                            cur_tab==23||cur_tab==24
                            ||(cur_tab>=26&&cur_tab<=27)
                            ||(cur_tab>=29&&cur_tab<=31))
                    {
                        node.setToGuardianNum("" + Constants.shortNum);
                    }else {
                        node.setFromGuardianNum("" + Constants.shortNum);
                    }
                    nodeData.setValue(node);
                }

                @Override
                public void onFail(String id) {

                    if(loadingView!=null)
                    {
                        loadingView.setVisibility(View.GONE);
                    }
                    else if(loadingDialog!=null)
                    {
                        if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    }
                }
            });
            // These fields are written straight onto the LiveData's current object before the
            // message is built, so the request carries them; observers are not notified until
            // onSuccess calls setValue.
            if(contact!=null)
            {
                nodeData.getValue().setStudentGuardianName(contact.getName());
                nodeData.getValue().setStudentGuardianId(""+contact.getId());
                nodeData.getValue().setStudentGuardianPicEnable(true);
                // The record's remove flag mirrors the contact's exclude-login flag, so a contact
                // marked that way is sent with it set.
                nodeData.getValue().setIsRemove(contact.isExcludeLogin());
            }
            Message message = new Message();
            message.getData().putSerializable("node", nodeData.getValue());
            message.what = 61;
            ChatActivity.messageHandler.sendMessage(message);

        } else {
            hideLoading();
        }
    }

    public void onOperateClick(View view) {

    }

    /**
     * Same request flow as the other actions, but the action code depends on the current tab: 52
     * for tabs 4, 10, 13, 17, 19, 23 and 29, and 53 for every other tab. On success the state
     * becomes "3" and the guardian number is chosen with the same tab tests.
     */
    public void onTransferClick(View view) {
        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(view.getContext());
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
            return;
        }

        if(loadingView!=null)
        {
            loadingView.setVisibility(View.VISIBLE);
        }
        else if(loadingDialog==null){
            loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();

        }
        else
        {
            loadingDialog.show();
        }
        if (ChatActivity.messageHandler != null) {
            ReunificationOperateActivity.nameIndexMap.put(""+nodeData.getValue().getRfid(),""+nodeData.getValue().getRfid());
            pendingCallbacks.put(""+nodeData.getValue().getRfid(),new OperateCallback() {
                @Override
                public void onSuccess(String id) {

                    if(loadingView!=null)
                    {
                        loadingView.setVisibility(View.GONE);
                    }
                    else if(loadingDialog!=null)
                    {
                        if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    }
                    AlertRecord node=nodeData.getValue();
                    Logger.log("cg","listener setState1");
                    node.setState("3");
                    // Which guardian number is updated depends on the current tab
                    int cur_tab= ReunificationOperateActivity.currentTab;
                    // Mirrors the test used to pick the action code below, so a tab that sent code
                    // 52 also stores the to number, as long as currentTab has not changed before
                    // the reply arrives.
                    if(cur_tab==3||cur_tab==7||cur_tab==9||cur_tab==12||
                            cur_tab==15||cur_tab==16||cur_tab==18||cur_tab==21||cur_tab==22||
                            (cur_tab>=24&&cur_tab<=28)
                            ||(cur_tab>=30&&cur_tab<=31))
                    {
                        node.setFromGuardianNum("" + Constants.shortNum);
                    }else if(cur_tab==4||cur_tab==7||cur_tab==10||cur_tab==13||
                            cur_tab==15||cur_tab==17||cur_tab==19||cur_tab==21||
                            cur_tab==23||cur_tab==24
                            ||(cur_tab>=26&&cur_tab<=27)
                            ||(cur_tab>=29&&cur_tab<=31))
                    {
                        node.setToGuardianNum("" + Constants.shortNum);
                    }else {
                        node.setFromGuardianNum("" + Constants.shortNum);
                    }


                    nodeData.setValue(node);
                }

                @Override
                public void onFail(String id) {

                    if(loadingView!=null)
                    {
                        loadingView.setVisibility(View.GONE);
                    }
                    else if(loadingDialog!=null)
                    {
                        if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    }
                }
            });
            // Besides the fields onTransferOtherClick copies, this also sets the guardian name,
            // but it does not touch the remove flag.
            if(contact!=null)
            {
                nodeData.getValue().setStudentGuardianName(contact.getName());
                nodeData.getValue().setGuardianName(contact.getName());
                nodeData.getValue().setStudentGuardianId(""+contact.getId());
                nodeData.getValue().setStudentGuardianPicEnable(true);
                Logger.log("cg","ontransfer getContactName="+contact.getName());
            }
            Logger.log("cg","ontransfer getGuardian_name="+nodeData.getValue().getGuardianName());
            Message message = new Message();
            message.getData().putSerializable("node", nodeData.getValue());
            // The tab is read here at click time, while onSuccess reads it again later; the first
            // test wins, so tab 7 sends 53, tab 4 sends 52, and a tab in neither list, such as 5,
            // also sends 53.
            int cur_tab= ReunificationOperateActivity.currentTab;
            if (cur_tab == 3 || cur_tab == 7 || cur_tab == 9 || cur_tab == 12
                    || cur_tab == 15 || cur_tab == 16 || cur_tab == 18 || cur_tab == 21
                    || cur_tab == 22 || (cur_tab >= 24
                    && cur_tab <= 28)|| (cur_tab >= 30&&cur_tab<=31)) {
                message.what = 53;
            } else if (cur_tab == 4 || cur_tab == 7
                    || cur_tab == 10 || cur_tab == 13
                    || cur_tab == 15 || cur_tab == 17
                    ||cur_tab==19 || cur_tab == 21 || cur_tab == 23
                    ||cur_tab==24||(cur_tab >= 26&&cur_tab<=27)||(cur_tab >= 29&&cur_tab<=31))
            {
                message.what = 52;
            }
            else
            {
                message.what = 53;
            }
            ChatActivity.messageHandler.sendMessage(message);
        } else {
            hideLoading();
        }
    }

    /**
     * Opens the progress screen with the whole record passed as the serializable extra named
     * student; no loading indicator or network check is involved.
     */
    public void onProcessClick(View view) {
        Intent intent = new Intent(view.getContext(), ReunificationProgressActivity.class);
        intent.putExtra("student", nodeData.getValue());
        view.getContext().startActivity(intent);
    }

    /**
     * Picks one of two dialogs. When the tab is 1, 2, 7, 8 to 14, 18 to 25 or 27 to 31 and the
     * state is "1", a missing-type picker is shown; otherwise, unless the tab is 6, a free-text
     * comment editor is shown. Both send their result directly with no pending callback and update
     * the record locally without waiting for a reply.
     */
    public void onComment(View view) {
        AlertRecord node = nodeData.getValue();
        int cur_tab = ReunificationOperateActivity.currentTab;
        // As an example, tab 9 with state "1" opens the picker, tab 9 with state "2" opens the
        // editor, and tab 6 with any state other than "1" shows nothing.
        if ((cur_tab == 2 || cur_tab == 1
                || cur_tab == 7
                ||  (cur_tab >= 8 && cur_tab <= 14)
                || (cur_tab >= 18&&cur_tab<=25)
                ||(cur_tab>=27&&cur_tab<=31)) && node.getState().equals("1")) {
            MyMissTypeDialog.Builder builder = new MyMissTypeDialog.Builder(context);
            builder.setTitle("" + node.getStudentName());
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // The network check runs only after the user confirms, so a choice made while
                    // offline is dropped and the record is not changed.
                    if (Constants.isOffline) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(view.getContext());
                        builder.setMessage(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        return;
                    }

                    // With no handler the confirmation is dropped silently, with no message and no
                    // local update.
                    if (ChatActivity.messageHandler == null) return;
                    // The choice is read from static fields of the dialog class. The empty test
                    // uses the untrimmed text, so a selection of a single space passes it and is
                    // then sent and stored as an empty string after trimming.
                    if (MyMissTypeDialog.selected&&!MyMissTypeDialog.selectedText.equals("")) {
                        ReunificationOperateActivity.nameIndexMap.put(""+node.getRfid(),""+node.getRfid());
                        Logger.log("lujingang", "more");
                        Message message = new Message();
                        message.getData().putSerializable("node", node);
                        message.getData().putString("info", MyMissTypeDialog.selectedText.trim());
                        message.what = 57;
                        ChatActivity.messageHandler.sendMessage(message);
                        // The record is updated only after the message is posted, and both comment
                        // fields are set to the same trimmed text.
                        node.setComment(MyMissTypeDialog.selectedText.trim());
                        node.setMissingComment(MyMissTypeDialog.selectedText.trim());
                        nodeData.setValue(node);
                    } else {
                        ReunificationOperateActivity.nameIndexMap.put(""+node.getRfid(),""+node.getRfid());
                        Logger.log("lujingang", "more");
                        Message message = new Message();
                        message.getData().putSerializable("node", node);
                        message.getData().putString("info", "");
                        message.what = 57;
                        ChatActivity.messageHandler.sendMessage(message);

                        node.setMissingComment("");
                        node.setComment("");
                        nodeData.setValue(node);
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The picker is built with the record's trimmed missing type, and when that type is
            // null no dialog appears at all.
            if(node.getMissingType()!=null)
                builder.createDialog(node.getMissingType().trim()).show();
        } else {
            // The node null check guards only this branch; the editor is prefilled with the
            // current comment and limits input to 200 characters.
            if (node != null && !(ReunificationOperateActivity.currentTab == 6)) {
                MyEditDialog.Builder builder = new MyEditDialog.Builder(context);
                builder.setTitle(node.getStudentName());
                builder.setText(node.getComment());
                builder.setCancelable(true);
                builder.setMaxLength(200);
                builder.setHint(context.getResources().getString(R.string.REUNIFY_Reunification_comment_hint_text));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // As in the picker, the offline check runs after the dialog is dismissed,
                        // so text typed while offline is discarded.
                        if (Constants.isOffline) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(view.getContext());
                            builder.setMessage(R.string.network_error);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                            return;
                        }

                        if (ChatActivity.messageHandler == null) return;
                        // The text comes from a static field of the dialog class, read after
                        // dismissal. Unlike the picker branch, the record is updated and
                        // republished before the message with code 164 is sent.
                        String string = MyEditDialog.currentText.trim();
                        node.setComment(string);
                        nodeData.setValue(node);
                        Logger.log("cg", "Comment onChange setValue=" + string + " state=" + node.getState());
                        Message message = new Message();
                        message.getData().putString("info", string);
                        message.getData().putSerializable("node", node);
                        message.what = 164;
                        ChatActivity.messageHandler.sendMessage(message);
                    }

                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }
}

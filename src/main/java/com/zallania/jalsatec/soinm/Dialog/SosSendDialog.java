/*
 * Shows a bottom-anchored SOS send dialog. Builder.show3 builds the alert list with an emergency
 * entry first and wires list actions to NoticeSender, which returns a sequence number for each
 * alert or panic message it sends. Those numbers and the pending alert live in static fields.
 * Result messages posted to the static messageHandler are matched against them and reported as
 * success, failure or cancellation to the static DialogCallback. show3 must run before results
 * come in, because it sets the callback, resets the pending state and creates the dialog that
 * installs the handler. When offline, the Builder's showError and showNetworkError pop up one
 * message dialog at a time.
 */
package com.zallania.jalsatec.soinm.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.soinm.adapter.SonimSOSSendAdapter;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * All send state is static, so only one SOS dialog's state is live at a time: each themed
 * construction replaces messageHandler and each show3 replaces the callback.
 */
public class SosSendDialog extends Dialog {
    public static Alert selectedEntity = null;
    /**
     * The alert whose send is in flight; the handler passes it to onSendSucceeded and
     * onSendFailed.
     */
    public static Alert pendingEntity = null;
    /**
     * Sequence number from NoticeSender.sendAlertMessage. 0 means no alert send is pending, which
     * is what onAlertSend checks before sending.
     */
    public static int pendingSeq = 0;
    /**
     * Sequence number of the last panic start or panic quit message.
     */
    public static int pendingSeq2 = 0;
    /**
     * True after a panic start was sent, false after a panic quit. A failed panic result reports
     * this value so the callback knows which request failed.
     */
    public static boolean sendFlag = false;
    public static boolean isReady = false;
    public static boolean showErrorState = false;
    public static Handler messageHandler = null;
    Context context;
    private static DialogCallback callback;

    public interface DialogCallback {
        void onEntitySelected(Alert entity);
        void onBackPressed();
        void onSendCancelled();
        void onSendSucceeded(Alert entity);
        void onSendFailed(Alert entity);
        void onSendResult(boolean state);
        void setSendingState(boolean state);
        void onCancelSucceeded();

    }

    /**
     * Unlike the themed constructor, this one installs no messageHandler and resets no send state.
     */
    public SosSendDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The handler reads the callback at each message, so results go to whatever callback show3 set
     * last.
     */
    static DialogCallback getCallback() {
        return SosSendDialog.callback;
    }

    static void setCallback(DialogCallback callback) {
        SosSendDialog.callback = callback;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     * Failures such as no app handling the intent are printed, not thrown.
     */
    public void dial(String number, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            context.startActivity(intent);
        } catch (Exception ef) {
            ef.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.log("jdoe","SonimSOSSendDialog dispatchKeyEvent"+event.getKeyCode()+"action="+event.getAction()+"isShowErrorState="+showErrorState);
        // Only ACTION_UP counts, so a single back press reports once. The event still goes to
        // super, so the dialog's normal back handling also runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (isShowing()) {
                if (callback != null) {
                    callback.onBackPressed();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The themed constructor used by show3. It clears pendingSeq and the error state and replaces
     * the static messageHandler, so results reach the newest dialog.
     */
    public SosSendDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        pendingSeq = 0;
        showErrorState = false;
        // Handles send results, matched against the pending message sequences
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                // what 1 is an alert send result: result 1 means success. Only a message whose
                // msgSeq equals pendingSeq is acted on; stale sequences are ignored.
                if (what == 1) {
                    int result = msg.getData().getInt("result");
                    int msgSeq = msg.getData().getInt("msgSeq");
                    // On success pendingSeq stays set, so onAlertSend sends nothing more until
                    // show3 resets it.
                    if (result == 1 && msgSeq == pendingSeq && context != null) {
                        try {
                            if (SosSendDialog.this.isShowing()) {
                                SosSendDialog.this.dismiss();
                            }
                            if (SosSendDialog.getCallback() != null) {
                                SosSendDialog.getCallback().onSendSucceeded(pendingEntity);
                            }
                        } catch (Exception ef) {
                            ef.printStackTrace();
                        }
                    } else if (result != 1 && msgSeq == pendingSeq && context != null) {
                        try {
                            // Clearing pendingSeq lets the user send an alert again after a
                            // failure.
                            pendingSeq = 0;
                            if (SosSendDialog.getCallback() != null) {
                                SosSendDialog.getCallback().onSendFailed(pendingEntity);
                            }
                        } catch (Exception ef) {
                            ef.printStackTrace();
                        }
                    }
                } else if (what == 2) {
                    try {
                        int result = msg.getData().getInt("result");
                        int msgSeq = msg.getData().getInt("msgSeq");
                        if (result == 1 && msgSeq == pendingSeq2 && context != null) {
                            try {
                                if (SosSendDialog.this.isShowing()) {
                                    SosSendDialog.this.dismiss();
                                }
                                if (SosSendDialog.getCallback() != null) {
                                    SosSendDialog.getCallback().onCancelSucceeded();
                                }
                            } catch (Exception ef) {
                                ef.printStackTrace();
                            }
                        } else if (result != 1 && msgSeq == pendingSeq2 && context != null) {
                            // On failure the callback gets sendFlag. For example, after
                            // onPanicSend sendFlag is true, so a failed start reports
                            // onSendResult(true).
                            pendingSeq2 = 0;
                            try {
                                if (SosSendDialog.getCallback() != null) {
                                    SosSendDialog.getCallback().onSendResult(sendFlag);
                                }
                            } catch (Exception ef) {
                                ef.printStackTrace();
                            }
                        }
                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }
                } else if (what == 3) {
                    try {
                        if (SosSendDialog.getCallback() != null) {
                            SosSendDialog.getCallback().onSendCancelled();
                        }
                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }
                } else if (what == 4 && msg.getData().getInt("msgSeq") == pendingSeq && context != null) {
                    try {
                        pendingSeq = 0;
                        if (SosSendDialog.getCallback() != null) {
                            SosSendDialog.getCallback().onSendFailed(pendingEntity);
                        }
                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Collects texts and listeners and builds the dialog in show3. It keeps the views, adapter and
     * popup it creates, so the show and hide helpers work only after show3.
     */
    public static class Builder {

        private Context context;
        private String      messageText= "";
        private String      buttonText;
        private String      altButtonText;
        private OnClickListener buttonListener;
        private OnClickListener altButtonListener;
        LinearLayout loadingLayout;
        ListView listView;
        LinearLayout listLayout;
        ImageView imageView;
        List<View> views = new ArrayList<View>();
        SosSendDialog dialog;
        SonimSOSSendAdapter adapter;
        /**
         * The single popup shared by showError and showNetworkError. While it is showing, neither
         * opens another.
         */
        MyMessageDialog messageDialog;
        ImageView iconView;

        public Builder(Context context) {
            this.context 		= context;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param buttonStringId
         * @param listener
         * @return Builder
         */
        public Builder setPositiveButton(int buttonStringId, OnClickListener listener) {
            // getText returns a CharSequence, so the resource must be a plain string for this
            // String cast to succeed. The same holds for the other resource-id setters.
            this.buttonText 	  = (String) context.getText(buttonStringId);
            this.buttonListener = listener;
            return this;
        }

        public Builder setPositiveButton(String buttonpositiveButtonText, OnClickListener listener) {
            this.buttonText 	  = buttonpositiveButtonText;
            this.buttonListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param buttonStringId
         * @param listener
         * @return Builder
         */
        public Builder setNegativeButton(int buttonStringId, OnClickListener listener) {
            this.altButtonText 	   = (String) context.getText(buttonStringId);
            this.altButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.altButtonText 	   = negativeButtonText;
            this.altButtonListener = listener;
            return this;
        }

        /**
         * Set the dialog message string
         *
         * @param messageId
         * @return Builder
         */
        public Builder setMessage(int messageId) {
            this.messageText = (String) context.getText(messageId);
            return this;
        }

        public Builder setMessage(String messageText) {
            this.messageText = messageText;
            return this;
        }

        /**
         * Opens the dialer with 911 filled in. It does not place the call itself.
         */
        public void dialEmergency() {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "911"));
                context.startActivity(intent);
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        }

        public void dialNumber(String number, Context context) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                context.startActivity(intent);
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        }

        /**
         * Refreshes the list, then, only when offline and no popup is showing, picks one of two
         * popups. An alert with a known emergency reason gets a prompt to dial 911; anything else
         * gets a network error.
         */
        public void showError(Alert entity) {

            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }

            if (Constants.isOffline) {
                // An open popup is left as it is; no second popup is stacked on it.
                if (messageDialog != null && messageDialog.isShowing()) {
                }else{
                    // The reason is lowercased and trimmed before lookup, so " Fire " is looked up
                    // as "fire". A null entity or an unknown reason falls to the network error.
                    if(entity == null || MainActivity.emergencyReasons.get(entity.getReason().toLowerCase().trim()) == null){
                        //pop-up network error
                        MyMessageDialog.Builder Builder = new MyMessageDialog.Builder(context);
                        Builder.setMessageRes(R.string.network_error);
                        Builder.setTitleRes(R.string.dialog_title);
                        Builder.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Builder.setNegativeHidden(true);
                        messageDialog = Builder.buildAlertDialog();
                        messageDialog.show();
                    }else{

                        //pop-up dial 911 dialog
                        MyMessageDialog.Builder Builder = new MyMessageDialog.Builder(context);
                        Builder.setMessageRes(R.string.fast_alert_str12);
                        Builder.setTitleRes(R.string.fast_alert_str10);
                        Builder.setPositiveButtonRes(R.string.fast_alert_str11,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialEmergency();
                            }
                        });
                        Builder.setNegativeButtonRes(R.string.cancel,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        if (messageDialog != null && messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }
                        Builder.setPositiveTextColor(context.getResources().getColor(R.color.red));
                        messageDialog = Builder.buildAlertDialog();
                        // Not cancelable, so only the dial or cancel button closes the 911 prompt.
                        messageDialog.setCancelable(false);
                        messageDialog.show();
                    }
                }
            }

        }

        /**
         * The same offline network-error popup as in showError, without the emergency-reason
         * check.
         */
        public void showNetworkError() {

            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }

            if (Constants.isOffline) {
                if (messageDialog != null && messageDialog.isShowing()) {
                }else{
                    //pop-up network error
                    MyMessageDialog.Builder Builder = new MyMessageDialog.Builder(context);
                    Builder.setMessageRes(R.string.network_error);
                    Builder.setTitleRes(R.string.dialog_title);
                    Builder.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Builder.setNegativeHidden(true);
                    messageDialog = Builder.buildAlertDialog();
                    messageDialog.show();
                }
            }

        }

        public void showLoading(){
            if (listLayout != null) {
                // Measured sizes are 0 until the list layout has been measured, so calling this
                // too early gives the overlay a 0 by 0 size.
                int width = listLayout.getMeasuredWidth();
                int height = listLayout.getMeasuredHeight();
                if (loadingLayout!=null){
                    // Sizing the loading overlay to the list's measured size makes it cover
                    // exactly the list area.
                    RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(width,height);
                    loadingLayout.setLayoutParams(linearParams);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        public void hideLoading(){
            // listLayout and loadingLayout are both set in show3, so before show3 this does
            // nothing.
            if (listLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Builds and returns the dialog without showing it; the caller calls show(). It inserts
         * entries into the caller's alertEntities list, so the same list passed twice gains extra
         * entries.
         */
        public SosSendDialog show3(List<Alert> alertEntities, int screenWidth, DialogCallback callback) {
            setCallback(callback);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            selectedEntity = null;
            pendingEntity = null;
            sendFlag = false;
            // Index 0 always holds a status-1 entry, the emergency entry, which the adapter
            // renders from the list.
            Alert emergency = new Alert();
            emergency.setStatus(1);
            alertEntities.add(0, emergency);
            GroupEntity currentGroup = Constants.avalialeGroupEntity;
            // With do-not-disturb on in the current group, a status-2 entry goes at index 1, right
            // after the emergency entry.
            if(currentGroup != null && currentGroup.isDoNotDisturb()){
                Alert lockEntity = new Alert();
                lockEntity.setStatus(2);
                alertEntities.add(1, lockEntity);
            }
            // Clears both pending sequences so results for messages sent from an earlier dialog no
            // longer match.
            pendingSeq = 0;
            pendingSeq2 = 0;
            // Constructing the themed dialog here replaces messageHandler, so results arrive only
            // after this point.
            dialog = new SosSendDialog(context,R.style.MyDialogTheme);
            View view = inflater.inflate(R.layout.sonim_sos_send_dialog, null);
            listView = (ListView) view.findViewById(R.id.lv_view);
            loadingLayout = (LinearLayout)view.findViewById(R.id.lay_loading);
            listLayout = (LinearLayout) view.findViewById(R.id.lay_listview);
            // Stretches the list to the given screen width, with its height wrapping the content.
            LinearLayout.LayoutParams linearParams=new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.width = screenWidth;
            Logger.log("jdoe","screenWidth="+screenWidth+" alertEntities.size="+alertEntities.size());
            listLayout.setLayoutParams(linearParams);

            // When no group is available or the user is not logged in, the list is cut to a single
            // emergency entry, which also drops the do-not-disturb entry.
            if(Constants.avalialeGroupEntity == null || !Constants.isLogin){
                alertEntities.clear();
                Alert emergency_temp = new Alert();
                emergency_temp.setStatus(1);
                alertEntities.add(0, emergency_temp);
            }
            adapter = new SonimSOSSendAdapter(context, alertEntities, new SonimSOSSendAdapter.SosSendListener() {
                @Override
                public void onPanicSend(Alert entity) {
                    if(!Constants.isOffline) {
                        pendingSeq2 = NoticeSender.sendPanicStart(Constants.avalialeGroupEntity,context);
                        sendFlag = true;
                    }
                    if (callback != null) {
                        callback.setSendingState(false);
                    }
                }

                @Override
                public void onPanicCancel(Alert entity) {
                    // The mirror of onPanicSend: it sends a panic quit and reports
                    // setSendingState(true), even when offline.
                    if (!Constants.isOffline) {
                        pendingSeq2 = NoticeSender.sendPanicQuitMessage(Constants.avalialeGroupEntity,context);
                        sendFlag = false;
                    }
                    if (callback != null) {
                        callback.setSendingState(true);
                    }
                }

                @Override
                public void onAlertSend(Alert entity) {
                    // A new alert is sent only when none is pending. pendingEntity is replaced only
                    // then, so a later result callback reports the alert that was sent.
                    if (!Constants.isOffline && pendingSeq==0) {
                        pendingEntity = entity;
                        pendingSeq = NoticeSender.sendAlertMessage(entity, Constants.avalialeGroupEntity, context);
                    }

                    if (callback != null) {
                        callback.onEntitySelected(entity);
                    }
                }

                @Override
                public void onCallClick(Alert entity) {

                    dialNumber("911", context);
                    if (callback != null) {
                        callback.onBackPressed();
                    }
                }
            });
            listView.setAdapter(adapter);
            // The list always holds at least the emergency entry, so this sets showErrorState
            // whenever the app is offline.
            for (int i=0;i<alertEntities.size();i++){
                if (Constants.isOffline){
                    showErrorState = true;
                }
            }

            Logger.log("jdoe","SonimSOSSendDialog views.size=="+views.size());
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            window.getAttributes();
            // Anchors the dialog to the bottom of the screen.
            window.setGravity(Gravity.BOTTOM);
            return dialog;
        }

        public Alert getSelectedEntity() {
            return selectedEntity;
        }

        /**
         * Compares class names only. For example, if the builder was made with MainActivity and
         * Constants.mContext is now a different activity class, this returns true; two instances
         * of the same class count as unchanged.
         */
        public boolean isContextChanged() {
            try {
                if (context == null || Constants.mContext == null || !Constants.mContext.getClass().getName().equals(context.getClass().getName())) {
                    return true;
                }
            } catch (Exception ef) {
                return false;
            }
            return false;
        }

    }
}
